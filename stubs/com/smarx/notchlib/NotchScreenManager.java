// Stand-in for the NotchScreenTool library's NotchScreenManager (not served by the registry).
// Reads the display cutout from the window insets of the activity's decor view (API 28+); before
// API 28 there is no cutout API and the answer is "no notch".
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * The insets exist only once the window is attached: before that the answer is posted to the
     * decor view and given after attachment.
     */
    public void getNotchInfo(final Activity activity, final INotchScreen.NotchScreenCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        if (decor.isAttachedToWindow()) {
            callback.onResult(read(decor));
        } else {
            decor.post(() -> callback.onResult(read(decor)));
        }
    }

    private static INotchScreen.NotchScreenInfo read(View decor) {
        INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                info.hasNotch = true;
                info.notchRects.addAll(cutout.getBoundingRects());
            }
        }
        return info;
    }
}
