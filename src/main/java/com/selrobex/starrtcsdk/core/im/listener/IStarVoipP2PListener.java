package com.selrobex.starrtcsdk.core.im.listener;

/**
 * One-to-one calls over a direct (P2P) link. The String argument is the peer's user id.
 */
public interface IStarVoipP2PListener {

    void onCalling(String fromId);

    void onAccepted(String fromId);

    void onAnswered(String fromId);

    void onCancelled(String fromId);

    void onRefused(String fromId);

    void onBusy(String fromId);

    void onStop(String data);

    void onConnectSuccess();

    void onConnectFailed();

    void onConnectError(String errMsg);

    // The same events under other names.

    default void onP2PConnectOk() {
        onConnectSuccess();
    }

    default void onP2PConnectFailed() {
        onConnectFailed();
    }

    default void onP2PConnectError(String errMsg) {
        onConnectError(errMsg);
    }
}
