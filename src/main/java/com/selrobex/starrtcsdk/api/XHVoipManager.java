package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.function.Consumer;

/**
 * One-to-one calls relayed by the server. Keeps the state of the one call this side can be in:
 * calling out, ringing (an incoming call not yet answered), or talking. The peer's id names the
 * call's stream (BusinessIndexUtils). The manager listens to the core's call events to follow the
 * state and to answer the pending call or accept request, and hands each event on to the app's
 * listener (addListener). A stop is handed on only when it ends a call still going here, so the
 * app hears of each call's end once: an end this side made, or one already reported as a cancel,
 * refusal, busy or failure, gives no stop.
 */
public class XHVoipManager {

    private static final String TAG = "XHVoipManager";

    private enum CallState {
        IDLE, CALLING, RINGING, TALKING
    }

    private final SelroBexCore core;
    private XHConstants.XHRtcMediaTypeEnum rtcMediaType = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
    private IXHRecorder recorder;

    private CallState state = CallState.IDLE;
    private String peerId;
    private StarVideoPusher pusher;
    /**
     * Waits for the outcome of audioCall (calling success or failure) or of accept (response
     * success or failure); answered once, then cleared.
     */
    private IXHResultCallback pendingCallback;
    /**
     * The app's listener: one slot, as the core's listeners.
     */
    private volatile IStarVoipListener appListener;

    private final IStarVoipListener listener = new IStarVoipListener() {
        @Override
        public void onCalling(XHIMMessage msg) {
            synchronized (XHVoipManager.this) {
                if (state == CallState.IDLE) {
                    state = CallState.RINGING;
                    peerId = msg.fromId;
                }
            }
            toApp(app -> app.onCalling(msg));
        }

        @Override
        public void onAccepted(XHIMMessage msg) {
            synchronized (XHVoipManager.this) {
                if (state == CallState.CALLING) {
                    state = CallState.TALKING;
                }
            }
            toApp(app -> app.onAccepted(msg));
        }

        @Override
        public void onCancelled(XHIMMessage msg) {
            endCall("对方已取消");
            toApp(app -> app.onCancelled(msg));
        }

        @Override
        public void onRefused(XHIMMessage msg) {
            endCall("对方已拒绝");
            toApp(app -> app.onRefused(msg));
        }

        @Override
        public void onBusy(XHIMMessage msg) {
            endCall("对方正忙");
            toApp(app -> app.onBusy(msg));
        }

        @Override
        public void onMiss(XHIMMessage msg) {
            StarLog.d(TAG, "missed call from " + msg.fromId);
            toApp(app -> app.onMiss(msg));
        }

        @Override
        public void onCallingSuccess(String data) {
            IXHResultCallback callback;
            synchronized (XHVoipManager.this) {
                if (state == CallState.CALLING) {
                    state = CallState.TALKING;
                }
                callback = takePendingCallback();
            }
            if (callback != null) {
                callback.success(data);
            }
            toApp(app -> app.onCallingSuccess(data));
        }

        @Override
        public void onCallingFailed(String errMsg) {
            endCall(errMsg);
            toApp(app -> app.onCallingFailed(errMsg));
        }

        @Override
        public void onResponseSuccess(String data) {
            IXHResultCallback callback;
            synchronized (XHVoipManager.this) {
                callback = takePendingCallback();
            }
            if (callback != null) {
                callback.success(data);
            }
            toApp(app -> app.onResponseSuccess(data));
        }

        @Override
        public void onResponseFailed(String errMsg) {
            endCall(errMsg);
            toApp(app -> app.onResponseFailed(errMsg));
        }

        @Override
        public void onError(String errMsg) {
            endCall(errMsg);
            toApp(app -> app.onError(errMsg));
        }

        @Override
        public void onStop(String data) {
            boolean going;
            synchronized (XHVoipManager.this) {
                going = state != CallState.IDLE;
            }
            endCall("通话已结束");
            if (going) {
                toApp(app -> app.onStop(data));
            }
        }

        @Override
        public void onRealtimeData(byte[] data) {
            toApp(app -> app.onRealtimeData(data));
        }

        @Override
        public void onTransState(int transState) {
            StarLog.d(TAG, "trans state " + transState);
            toApp(app -> app.onTransState(transState));
        }
    };

    XHVoipManager(SelroBexCore core) {
        this.core = core;
        core.addVoipMessageListener(listener);
    }

    /**
     * The app's listener of call events; a later one replaces it.
     */
    public void addListener(IStarVoipListener listener) {
        appListener = listener;
    }

    private void toApp(Consumer<IStarVoipListener> event) {
        IStarVoipListener app = appListener;
        if (app != null) {
            event.accept(app);
        }
    }

    public synchronized void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaType) {
        this.rtcMediaType = rtcMediaType;
    }

    /**
     * The frame source of the next call's pusher.
     */
    public synchronized void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Calls targetId with audio only. The callback answers when the server has connected the call,
     * or when it fails, is refused, found busy or ends first.
     */
    public void audioCall(Context context, String targetId, IXHResultCallback callback) {
        String error;
        synchronized (this) {
            error = checkCanStart();
            if (error == null) {
                rtcMediaType = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY;
                int voipId = BusinessIndexUtils.getIndex(targetId);
                core.addVoipMessageListener(listener);
                core.applyGlobalSetting(rtcMediaType);
                pusher = createPusher(context, voipId);
                peerId = targetId;
                state = CallState.CALLING;
                pendingCallback = callback;
                core.startVoipCallPusher(voipId, targetId, pusher);
            }
        }
        if (error != null) {
            callback.failed(error);
        }
    }

    /**
     * Answers the incoming call of fromId. The callback answers when the server has accepted the
     * response, or when it fails or the call ends first.
     */
    public void accept(Context context, String fromId, IXHResultCallback callback) {
        String error;
        synchronized (this) {
            error = core.getUserId() == null ? "未登录" : null;
            if (error == null && (state == CallState.CALLING || state == CallState.TALKING)) {
                error = "正在通话中";
            }
            if (error == null && state == CallState.RINGING && !fromId.equals(peerId)) {
                error = "没有该用户的来电";
            }
            if (error == null) {
                int voipId = BusinessIndexUtils.getIndex(fromId);
                core.addVoipMessageListener(listener);
                core.applyGlobalSetting(rtcMediaType);
                pusher = createPusher(context, voipId);
                peerId = fromId;
                state = CallState.TALKING;
                pendingCallback = callback;
                core.startVoipReceive(voipId, fromId, pusher);
            }
        }
        if (error != null) {
            callback.failed(error);
        }
    }

    /**
     * Refuses the ringing call: the caller gets code 1002.
     */
    public void refuse(IXHResultCallback callback) {
        boolean refused = false;
        synchronized (this) {
            if (state == CallState.RINGING && peerId != null) {
                core.stopVoipCallPusher(BusinessIndexUtils.getIndex(peerId), peerId, pusher);
                resetCall();
                refused = true;
            }
        }
        if (refused) {
            callback.success(null);
        } else {
            callback.failed("没有来电");
        }
    }

    /**
     * Ends the call in whatever state it is: an unanswered outgoing call is cancelled (code 1001),
     * a ringing one refused (code 1002), and a call in progress stopped, which tells the peer
     * through the call engine.
     */
    public void hangup(IXHResultCallback callback) {
        boolean ended = true;
        synchronized (this) {
            switch (state) {
                case CALLING:
                    core.cancelVoipCall(BusinessIndexUtils.getIndex(peerId), peerId, pusher);
                    break;
                case RINGING:
                    core.stopVoipCallPusher(BusinessIndexUtils.getIndex(peerId), peerId, pusher);
                    break;
                case TALKING:
                    core.stopVoipPusher(BusinessIndexUtils.getIndex(peerId), true, pusher);
                    break;
                default:
                    ended = false;
                    break;
            }
            if (ended) {
                resetCall();
            }
        }
        if (ended) {
            callback.success(null);
        } else {
            callback.failed("没有进行中的通话");
        }
    }

    /**
     * Binds the local and the peer's player (either may be null, e.g. for audio calls) to the
     * current call's streams.
     */
    public void setupView(StarPlayer selfPlayer, StarPlayer targetPlayer, IXHResultCallback callback) {
        String target;
        synchronized (this) {
            target = state == CallState.IDLE ? null : peerId;
        }
        if (target == null) {
            callback.failed("没有进行中的通话");
            return;
        }
        core.startVoipPlayback(BusinessIndexUtils.getIndex(target), selfPlayer, targetPlayer);
        callback.success(null);
    }

    private String checkCanStart() {
        if (core.getUserId() == null) {
            return "未登录";
        }
        if (state != CallState.IDLE) {
            return "正在通话中";
        }
        return null;
    }

    private StarVideoPusher createPusher(Context context, int voipId) {
        StarVideoPusher p = new StarVideoPusher(context, new StarAudioConfig(), SelroBexCore.cropTypeEnum,
                "PUSHER_TYPE_VOIP", rtcMediaType, voipId);
        if (recorder != null) {
            p.setRecorder(recorder);
        }
        return p;
    }

    private IXHResultCallback takePendingCallback() {
        IXHResultCallback callback = pendingCallback;
        pendingCallback = null;
        return callback;
    }

    private void resetCall() {
        state = CallState.IDLE;
        peerId = null;
        pusher = null;
    }

    /**
     * The call is over: back to idle, and a request still waiting is answered with errMsg.
     */
    private void endCall(String errMsg) {
        IXHResultCallback callback;
        synchronized (this) {
            resetCall();
            callback = takePendingCallback();
        }
        if (callback != null) {
            callback.failed(errMsg);
        }
    }
}
