/*
 * The fields recording, recorder, voiceFile, startTime and pendingCallback hold the recording
 * state. startRecording sets them only once the MediaRecorder has started. stopRecorder clears
 * recording, hides the view and releases the recorder. Touch events and media keys both lead to
 * startRecording, finishRecording or discardRecording, and each returns at once when the recording
 * state does not fit. A Runnable on the main thread checks every 200 ms and finishes at the length
 * limit, reporting to the callback saved at start. Detaching from the window discards a recording
 * in progress.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Voice message recorder with its on-screen hint. Holding the "press to speak" button records into
 * an AMR file; sliding the finger up off the button and letting go cancels, letting go on it sends.
 * A headset or media key starts the recording on one press and finishes it on the next. Recordings
 * under one second are dropped. The view itself is the hint box shown while recording.
 */
public class EaseVoiceRecorderView extends RelativeLayout {

    private static final String TAG = "EaseVoiceRecorderView";
    /**
     * Shorter recordings are deleted and a toast is shown instead of calling back.
     */
    private static final int MIN_LENGTH_MILLIS = 1000;
    /** recordings stop by themselves after a minute */
    private static final int MAX_LENGTH_MILLIS = 60 * 1000;

    private final TextView tvHint;
    /**
     * Bound to the main looper, so tick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * Uses SystemClock.elapsedRealtime, so changes to the wall clock do not change measured
     * lengths.
     */
    private long startTime;
    private boolean recording;
    /**
     * Callback saved at start, so the automatic stop in tick has one to report to.
     */
    private EaseVoiceRecorderCallback pendingCallback;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once recording has ended, which ends the polling loop.
            if (!recording) {
                return;
            }
            long length = SystemClock.elapsedRealtime() - startTime;
            // Checked every 200 ms, so an automatic stop lands up to about 200 ms after the limit.
            if (length >= MAX_LENGTH_MILLIS) {
                finishRecording(pendingCallback);
                return;
            }
            handler.postDelayed(this, 200);
        }
    };

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tvHint = new TextView(context);
        tvHint.setTextColor(Color.WHITE);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvHint.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        tvHint.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(8 * density);
        tvHint.setBackground(background);
        // A 150 dp square hint box, centred in this layout.
        LayoutParams lp = new LayoutParams((int) (150 * density), (int) (150 * density));
        lp.addRule(CENTER_IN_PARENT);
        addView(tvHint, lp);
        // Hidden until a recording actually starts.
        setVisibility(INVISIBLE);
    }

    /**
     * Drives recording from the touches on the press-to-speak button. Returns true while the
     * touch belongs to the recorder.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording(recorderCallback);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only updates the hint while recording, so a failed start shows nothing.
                if (recording) {
                    // Y is relative to the button, so a negative value means the finger is above
                    // its top edge.
                    showHint(event.getY() < 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Same rule as the hint: lifting above the button discards. Lifting anywhere else,
                // including below or beside it, finishes and sends.
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    finishRecording(recorderCallback);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                discardRecording();
                return true;
            // Any other action discards and returns false, giving up the gesture.
            default:
                discardRecording();
                return false;
        }
    }

    /**
     * A headset / media key press toggles recording.
     */
    public void OnMediaButtonKeyEvent(KeyEvent event, EaseVoiceRecorderCallback recorderCallback) {
        // Only the first key-down of a press counts, so holding the key does not keep toggling.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
            return;
        }
        if (recording) {
            finishRecording(recorderCallback);
        } else {
            startRecording(recorderCallback);
        }
    }

    private void startRecording(EaseVoiceRecorderCallback callback) {
        if (recording) {
            return;
        }
        File dir = new File(getContext().getFilesDir(), "voice");
        // A failed mkdirs is only logged; setup goes on and any resulting failure lands in the
        // catch below.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "startRecording: 无法创建录音目录 " + dir);
        }
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder, then
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            // 8000 Hz is the sampling rate AMR-NB works at.
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecording: 录音失败", e);
            releaseRecorder();
            Toast.makeText(getContext(), "录音失败，请检查麦克风权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // State is set only after start succeeded.
        recording = true;
        pendingCallback = callback;
        startTime = SystemClock.elapsedRealtime();
        setVisibility(VISIBLE);
        showHint(false);
        handler.postDelayed(tick, 200);
    }

    private void showHint(boolean willCancel) {
        tvHint.setText(willCancel ? "松开手指，取消发送" : "手指上滑，取消发送");
        tvHint.setTextColor(willCancel ? Color.parseColor("#FF6A6A") : Color.WHITE);
    }

    private long stopRecorder() {
        // Length is taken before stopping, so the time stop takes is not counted.
        long length = SystemClock.elapsedRealtime() - startTime;
        recording = false;
        // Clearing the flag and removing tick first means no queued tick can call finishRecording
        // again.
        handler.removeCallbacks(tick);
        setVisibility(INVISIBLE);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was captured yet; the file is unusable then
            Log.e(TAG, "stopRecorder: ", e);
            // A length of 0 sends finishRecording down its too-short path, so the file is deleted.
            length = 0;
        }
        releaseRecorder();
        return length;
    }

    private void finishRecording(EaseVoiceRecorderCallback callback) {
        if (!recording) {
            return;
        }
        long length = stopRecorder();
        if (length < MIN_LENGTH_MILLIS) {
            deleteVoiceFile();
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        if (callback != null) {
            // Seconds are truncated: 1999 ms passes the check and reports 1, and 59 500 ms reports
            // 59.
            callback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), (int) (length / 1000));
        }
    }

    private void discardRecording() {
        if (!recording) {
            return;
        }
        stopRecorder();
        deleteVoiceFile();
    }

    private void deleteVoiceFile() {
        // Does nothing when there is no file or it is already gone.
        if (voiceFile != null && voiceFile.exists() && !voiceFile.delete()) {
            Log.w(TAG, "deleteVoiceFile: 删除失败 " + voiceFile);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ensures the recorder is released and any partial file deleted when the view leaves the
        // window.
        discardRecording();
        super.onDetachedFromWindow();
    }

    public interface EaseVoiceRecorderCallback {
        /**
         * 录音完成
         *
         * @param voiceFilePath   录音文件路径
         * @param voiceTimeLength 录音时长（秒）
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
