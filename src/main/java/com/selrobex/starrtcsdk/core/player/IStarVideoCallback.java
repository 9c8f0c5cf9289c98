package com.selrobex.starrtcsdk.core.player;

/**
 * Life cycle of a player's view. Each implementer overrides the events it waits for.
 */
public interface IStarVideoCallback {

    /**
     * The player's view has been created.
     */
    default void onCreated() {
    }

    /**
     * The player's view can be rendered into.
     */
    default void onReady() {
    }

    default void onError(int errorCode) {
    }
}
