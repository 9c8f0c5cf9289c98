package com.selrobex.starrtcsdk.core.im.listener;

import org.json.JSONObject;

/**
 * Live stream events, for the pushing side (SRC) and the watching side (VDN).
 */
public interface IStarLiveListener {

    void onCreateChannel(boolean success, String data);

    void onPushStart(boolean success, String data);

    void onAddUploader(JSONObject uploader);

    void onRemoveUploader(JSONObject uploader);

    void onApplySuccess(String data);

    void onApplyFailed(String errMsg);

    void onError(String errMsg);

    void onOnlineNumber(int onlineNumber);

    void onPushRtmpSuccess(String data);

    void onPushRtmpFailed(String errMsg);

    void onStopPushRtmpSuccess(String data);

    void onStopPushRtmpFailed(String errMsg);

    void onRealtimeData(byte[] data, String upId);

    /**
     * @param side 0 for the watching side, 1 for the pushing side
     */
    void onStop(int side);

    void onNetworkBad();

    void onChannelClosed();

    void onChannelLeave();

    // The same events under other names.

    default void onChannelCreated(boolean success, String data) {
        onCreateChannel(success, data);
    }

    default void onUploaderAdded(JSONObject uploader) {
        onAddUploader(uploader);
    }

    default void onUploaderRemoved(JSONObject uploader) {
        onRemoveUploader(uploader);
    }

    default void onStopped(int side) {
        onStop(side);
    }
}
