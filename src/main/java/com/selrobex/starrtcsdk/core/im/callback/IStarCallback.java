package com.selrobex.starrtcsdk.core.im.callback;

/**
 * Generic result callback of the socket layer: success flag, a result kind ("login", "data",
 * "socketConnectType" ...) and the result text.
 */
public interface IStarCallback {

    void onCallback(boolean success, String type, String data);

    /**
     * Same result under another name; forwards to onCallback.
     */
    default void onResult(boolean success, String type, String data) {
        onCallback(success, type, data);
    }
}
