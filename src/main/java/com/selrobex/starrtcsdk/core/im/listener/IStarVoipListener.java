package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * One-to-one calls relayed by the server. The XHIMMessage events come from the peer's control
 * messages; the String events from the local call engine.
 */
public interface IStarVoipListener {

    /**
     * Incoming call (control code 1000 video, 1100 audio).
     */
    void onCalling(XHIMMessage msg);

    /**
     * The peer accepted this side's call (code 1004).
     */
    void onAccepted(XHIMMessage msg);

    /**
     * The peer cancelled its call before it was answered (code 1001).
     */
    void onCancelled(XHIMMessage msg);

    /**
     * The peer refused this side's call (code 1002).
     */
    void onRefused(XHIMMessage msg);

    /**
     * The peer is in another call (code 1003).
     */
    void onBusy(XHIMMessage msg);

    /**
     * Another caller came in while a call was in progress; it was answered busy.
     */
    void onMiss(XHIMMessage msg);

    void onCallingSuccess(String data);

    void onCallingFailed(String errMsg);

    void onResponseSuccess(String data);

    void onResponseFailed(String errMsg);

    void onError(String errMsg);

    /**
     * The call has ended and its media is stopped.
     */
    void onStop(String data);

    void onRealtimeData(byte[] data);

    void onTransState(int state);

    // The same events under other names.

    default void onAudioCalling(XHIMMessage msg) {
        onCalling(msg);
    }

    default void onVideoCalling(XHIMMessage msg) {
        onCalling(msg);
    }

    default void onCallingOk(String data) {
        onCallingSuccess(data);
    }

    default void onResponseOk(String data) {
        onResponseSuccess(data);
    }

    /**
     * The peer ended the call by control message. The end itself is reported by onStop once the
     * media has stopped, so nothing more is needed here by default.
     */
    default void onHangup(XHIMMessage msg) {
    }
}
