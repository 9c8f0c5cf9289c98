// Stand-in for GSYVideoPlayer's utils.Debuger (not served by the registry).
// Switches the player stand-in's debug log on.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static final String TAG = "GSYVideoPlayer";
    private static volatile boolean debug;

    private Debuger() {
    }

    public static void enable() {
        debug = true;
    }

    public static void printfLog(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }
}
