// Stand-in for the EasyPhotos library's album builder (not served by the registry).
// Collects the album settings, then opens ui.AlbumActivity: start(callback) hands the choice to
// the callback, start(requestCode) returns it to onActivityResult.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;
import com.huantansheng.easyphotos.ui.AlbumActivity;

import java.util.ArrayList;

public class AlbumBuilder {

    private final Activity activity;
    private final Fragment fragment;

    private AlbumBuilder(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static AlbumBuilder create(Activity activity, Fragment fragment, boolean isShowCamera, ImageEngine imageEngine) {
        Setting.clear();
        Setting.isShowCamera = isShowCamera;
        Setting.imageEngine = imageEngine;
        return new AlbumBuilder(activity, fragment);
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        Setting.fileProviderAuthority = authority;
        return this;
    }

    /**
     * At most this many photos can be chosen.
     */
    public AlbumBuilder setCount(int count) {
        Setting.count = Math.max(1, count);
        return this;
    }

    /**
     * These photos start chosen.
     */
    public AlbumBuilder setSelectedPhotos(ArrayList<Photo> selectedPhotos) {
        Setting.selectedPhotos = selectedPhotos == null ? new ArrayList<>() : new ArrayList<>(selectedPhotos);
        return this;
    }

    /**
     * Shows the "original" tick: ticked at first or not, usable or not (a tap on an unusable one
     * shows unusableHint).
     */
    public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
        Setting.showOriginalMenu = true;
        Setting.selectedOriginal = isChecked;
        Setting.originalMenuUsable = usable;
        Setting.originalMenuUnusableHint = unusableHint == null ? "" : unusableHint;
        return this;
    }

    public void start(SelectCallback callback) {
        Intent intent = new Intent(context(), AlbumActivity.class);
        intent.putExtra(AlbumActivity.EXTRA_CALLBACK_ID, AlbumActivity.registerCallback(callback));
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    public void start(int requestCode) {
        Intent intent = new Intent(context(), AlbumActivity.class);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private Context context() {
        return fragment != null ? fragment.requireContext() : activity;
    }
}
