package com.selrobex.starrtcsdk.core.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * The Android API level of the device, e.g. 23 for Android 6.0.
     */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
