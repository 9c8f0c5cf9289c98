// Stand-in for the EasyPhotos library's EasyPhotos (not served by the registry).
// Opens the album picker (ui.AlbumActivity) for an activity or an androidx fragment.
package com.huantansheng.easyphotos;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /** Result extra (ArrayList of Photo) of start(requestCode). */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    /** Result extra (boolean) of start(requestCode): "original" ticked. */
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    private EasyPhotos() {
    }

    /**
     * isShowCamera puts a "take a picture" cell first in the grid.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return AlbumBuilder.create(activity, null, isShowCamera, imageEngine);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, ImageEngine imageEngine) {
        return AlbumBuilder.create(null, fragment, isShowCamera, imageEngine);
    }
}
