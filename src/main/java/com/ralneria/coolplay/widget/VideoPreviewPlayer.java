/*
 * Video player that loops a segment from videoStartTime to videoEndTime. When playback passes the
 * end or completes, it seeks back to the start. The end defaults to the full duration once the
 * media is prepared, and an optional callback is told when preparation finishes.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

@Deprecated
public class VideoPreviewPlayer extends IJKVideoPlayer {

    private static final String TAG = "VideoPreviewPlayer";
    /**
     * Same units as the player's currentTime and getDuration. Both are 0 until set or prepared.
     */
    private long videoStartTime;
    private long videoEndTime;

    public VideoPreviewPlayer(Context context, Boolean full_flag) {
        super(context, full_flag);
    }

    public VideoPreviewPlayer(Context context) {
        super(context);
    }

    public VideoPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public void setVideoEndTime(long videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime,boolean fromUesr) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime,fromUesr);

        // Example: with start 2000 and end 5000, a progress update at 5100 seeks back to 2000.
        // Before preparation the end is 0, so any positive time seeks to the start.
        if (currentTime > videoEndTime)
            seekTo(videoStartTime);
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();

        Log.i(TAG, "onAutoCompletion: 自动完成？？？？？？？？？？？？？？？？？");

        // Always restarts the segment after auto completion, even when the start is 0.
        seekTo(videoStartTime);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();

        Log.i(TAG, "onCompletion: 播放完成，，，，，，，，，，，，，，，，，");

        // Unlike auto completion, this seeks only when a non-zero start was set.
        if (videoStartTime != 0)
            seekTo(videoStartTime);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // This replaces any end set earlier with the full duration, so the end must be set after
        // preparation to take effect.
        videoEndTime = getDuration();

        Log.i(TAG, "init: video duration :" + videoEndTime);

        // The callback is optional and may be set at any time before preparation finishes.
        if (mediaCallback != null) {
            mediaCallback.onVideoPrepare();
        }
    }

    public void setMediaCallback(MediaCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    public interface MediaCallback {
        void onVideoPrepare();
    }

    private MediaCallback mediaCallback;
}
