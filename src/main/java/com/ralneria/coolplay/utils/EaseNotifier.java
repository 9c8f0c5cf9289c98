/*
 * Gives one alert per burst of incoming messages. A call within a second of the last accepted one
 * returns at once, and the time is stored before the ringer check, so a call skipped in silent
 * mode still opens a new one-second window. Vibration runs in vibrate and normal ringer modes,
 * while the sound plays only in normal mode. The Ringtone is looked up once and reused.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

/**
 * Vibrates and plays the notification sound when a message arrives, at most once per
 * NOTIFY_INTERVAL and never in silent mode.
 */
public class EaseNotifier {
    private static final String TAG = "EaseNotifier";
    private static final long NOTIFY_INTERVAL = 1000;
    /**
     * Waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms; the repeat index -1 passed
     * below plays the pattern once.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 180, 80, 120};

    private final Context appContext;
    private final AudioManager audioManager;
    private final Vibrator vibrator;
    private Ringtone ringtone;
    private long lastNotifyTime;

    public EaseNotifier(Context context) {
        // Holding the application context keeps this long-lived object from pinning the Context it
        // was given.
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrateAndPlayTone() {
        long now = System.currentTimeMillis();
        // Example: accepted at 10 000 ms, a call at 10 600 ms gives 600 < 1000 and is dropped.
        if (now - lastNotifyTime < NOTIFY_INTERVAL) {
            return;
        }
        lastNotifyTime = now;
        try {
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                Log.e(TAG, "in silent mode now");
                return;
            }
            if (vibrator != null) {
                vibrator.vibrate(VIBRATION_PATTERN, -1);
            }
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // If getRingtone returns null, the lookup is tried again on the next accepted
                // call.
                if (ringtone == null) {
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(appContext, uri);
                }
                // Skipping play while the tone still sounds keeps it from restarting from the
                // start.
                if (ringtone != null && !ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "vibrateAndPlayTone: ", e);
        }
    }
}
