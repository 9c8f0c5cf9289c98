package com.ralneria.coolplay.utils;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import androidx.fragment.app.FragmentActivity;

/**
 * Whether the screen has a notch (display cutout).
 */
public class NotchUtils {

    /**
     * Needs the window attached; before that, and below Android 9, it answers false.
     */
    public static boolean hasNotchScreen(FragmentActivity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
