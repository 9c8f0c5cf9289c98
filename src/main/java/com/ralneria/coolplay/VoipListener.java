/*
 * Turns VoIP SDK events into app actions. An incoming call starts AudioRingingActivity in a new
 * task, with the caller's id as "userId". Cancel, refuse, busy, calling success, stop and each
 * failure callback send a local broadcast whose action comes from Constant. Accepted, missed and
 * response-success events are only logged, and realtime data and transport state are ignored.
 * Because LocalBroadcastManager is used, only receivers inside this app get the broadcasts.
 */
package com.ralneria.coolplay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.activity.AudioRingingActivity;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * The app's VoIP listener, registered with the SDK's VoIP manager at start (MyApplication): an
 * incoming call opens AudioRingingActivity with the caller's userId, and the other call events
 * become the local broadcasts the call screens listen for.
 */
public class VoipListener implements IStarVoipListener {

    private static final String TAG = "VoipListener";

    private final Context context;

    public VoipListener(Context context) {
        // The application context is kept so this long-lived listener does not hold an Activity,
        // and so it can start activities and broadcasts at any time.
        this.context = context.getApplicationContext();
    }

    private void broadcast(String action) {
        // Each broadcast is a bare action with no extras, so receivers learn only which event
        // happened.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    @Override
    public void onCalling(XHIMMessage msg) {
        Intent intent = new Intent(context, AudioRingingActivity.class);
        intent.putExtra("userId", msg.fromId);
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onAccepted(XHIMMessage msg) {
        Log.d(TAG, "onAccepted " + msg.fromId);
    }

    @Override
    public void onCancelled(XHIMMessage msg) {
        broadcast(Constant.ACTION_ON_CALL_CANCEL);
    }

    @Override
    public void onRefused(XHIMMessage msg) {
        broadcast(Constant.ACTION_ON_CALL_BE_REFUSE);
    }

    @Override
    public void onBusy(XHIMMessage msg) {
        broadcast(Constant.ACTION_ON_CALL_BUSY);
    }

    @Override
    public void onMiss(XHIMMessage msg) {
        Log.d(TAG, "onMiss " + msg.fromId);
    }

    @Override
    public void onCallingSuccess(String data) {
        broadcast(Constant.ACTION_ON_AUDIO_CONNECT);
    }

    @Override
    public void onCallingFailed(String errMsg) {
        // Calling failures, response failures and general errors all send ACTION_ON_CALL_ERROR,
        // and the error message is not passed on, so receivers cannot tell these cases apart.
        broadcast(Constant.ACTION_ON_CALL_ERROR);
    }

    @Override
    public void onResponseSuccess(String data) {
        Log.d(TAG, "onResponseSuccess");
    }

    @Override
    public void onResponseFailed(String errMsg) {
        broadcast(Constant.ACTION_ON_CALL_ERROR);
    }

    @Override
    public void onError(String errMsg) {
        broadcast(Constant.ACTION_ON_CALL_ERROR);
    }

    @Override
    public void onStop(String data) {
        broadcast(Constant.ACTION_ON_HANG_UP);
    }

    @Override
    public void onRealtimeData(byte[] data) {
    }

    @Override
    public void onTransState(int state) {
    }
}
