/*
 * Shows short toasts on the application context from any thread, either at once on the main thread
 * or by posting the same call to a handler bound to the main looper.
 */
package com.ralneria.coolplay.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralneria.coolplay.MyApplication;

/**
 * Short toasts from anywhere (also from worker threads), on the application context.
 */
public class ToastUtil {

    /**
     * One handler is shared by all callers.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final String message) {
        // Comparing loopers tells whether the caller is on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.applicationContext, message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.applicationContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(int resId) {
        // The text is looked up first, then it follows the same thread check.
        show(MyApplication.applicationContext.getString(resId));
    }
}
