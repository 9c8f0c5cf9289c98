// Stand-in for the EasyPhotos library's setting.Setting (not served by the registry).
// The settings of the album being shown (one album at a time).
package com.huantansheng.easyphotos.setting;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class Setting {

    /** Authority of the app's FileProvider, for the camera's output file. */
    public static String fileProviderAuthority;
    public static int count = 1;
    public static boolean isShowCamera;
    public static ArrayList<Photo> selectedPhotos = new ArrayList<>();
    public static ImageEngine imageEngine;
    /** Whether the "original" tick is shown, usable, ticked, and what a tap says when unusable. */
    public static boolean showOriginalMenu;
    public static boolean originalMenuUsable;
    public static boolean selectedOriginal;
    public static String originalMenuUnusableHint = "";

    private Setting() {
    }

    public static void clear() {
        fileProviderAuthority = null;
        count = 1;
        isShowCamera = false;
        selectedPhotos = new ArrayList<>();
        imageEngine = null;
        showOriginalMenu = false;
        originalMenuUsable = false;
        selectedOriginal = false;
        originalMenuUnusableHint = "";
    }
}
