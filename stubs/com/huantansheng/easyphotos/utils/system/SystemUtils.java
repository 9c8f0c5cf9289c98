// Stand-in for the EasyPhotos library's utils.system.SystemUtils (not served by the registry).
package com.huantansheng.easyphotos.utils.system;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class SystemUtils {

    private static final SystemUtils INSTANCE = new SystemUtils();

    private SystemUtils() {
    }

    public static SystemUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Dark status bar icons (for a light status bar) when dark is true, light ones otherwise.
     */
    public void setStatusDark(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
