package com.selrobex.starrtcsdk.core.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions through StarLog (and so into the SDK log file) before handing them to
 * the handler that was installed before, which normally ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean installed;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Installs the handler once; later calls only update the context.
     */
    public synchronized void init(Context context) {
        this.context = context;
        if (installed) {
            return;
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        installed = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StarLog.e(TAG, "uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
