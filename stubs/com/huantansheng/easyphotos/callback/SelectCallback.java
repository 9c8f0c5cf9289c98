// Stand-in for the EasyPhotos library's callback.SelectCallback (not served by the registry).
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    /**
     * The photos chosen in the album (in the order chosen) and whether "original" was ticked.
     */
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);
}
