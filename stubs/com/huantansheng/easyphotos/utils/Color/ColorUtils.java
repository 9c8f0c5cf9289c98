// Stand-in for the EasyPhotos library's utils.Color.ColorUtils (not served by the registry).
package com.huantansheng.easyphotos.utils.Color;

import android.graphics.Color;

public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Whether the colour is white or nearly so (light enough to need dark text on it).
     */
    public static boolean isWhiteColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance >= 0.8;
    }
}
