package com.cyranor.picker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyranor.picker.model.MediaData;
import com.cyranor.picker.selector.OnMediaSelector;
import com.cyranor.video.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从媒体库挑选图片/视频：列出设备上的媒体（新的在前），可多选，确定后回调 OnMediaSelector
 */
public class MediaPicker {

    private static final String TAG = "MediaPicker";

    private final Context context;
    private boolean showImage = true;
    private boolean showVideo = true;
    private OnMediaSelector mediaSelector;

    private MediaPicker(Context context) {
        this.context = context;
    }

    public static MediaPicker from(Fragment fragment) {
        return new MediaPicker(fragment.requireActivity());
    }

    public MediaPicker showImage(boolean show) {
        this.showImage = show;
        return this;
    }

    public MediaPicker showVideo(boolean show) {
        this.showVideo = show;
        return this;
    }

    public MediaPicker setMediaSelector(OnMediaSelector selector) {
        this.mediaSelector = selector;
        return this;
    }

    public void show() {
        final List<MediaData> mediaList = new ArrayList<>();
        if (showVideo) {
            mediaList.addAll(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true));
        }
        if (showImage) {
            mediaList.addAll(query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false));
        }
        if (mediaList.isEmpty()) {
            Toast.makeText(context, showVideo && !showImage ? "没有找到视频" : "没有找到图片或视频",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Newest first across both kinds; ids grow with insertion.
        Collections.sort(mediaList, new Comparator<MediaData>() {
            @Override
            public int compare(MediaData o1, MediaData o2) {
                return Long.compare(o2.getId(), o1.getId());
            }
        });
        String[] items = new String[mediaList.size()];
        for (int i = 0; i < items.length; i++) {
            MediaData data = mediaList.get(i);
            items[i] = data.isVideo() ? data.getName() + "  " + TimeUtil.format(data.getDuration()) : data.getName();
        }
        final boolean[] checked = new boolean[items.length];
        new AlertDialog.Builder(context)
                .setTitle(showVideo && !showImage ? "选择视频" : "选择图片或视频")
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    List<MediaData> selected = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            selected.add(mediaList.get(i));
                        }
                    }
                    if (selected.isEmpty()) {
                        Toast.makeText(context, "请至少选择一个", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mediaSelector != null) {
                        mediaSelector.onMediaSelect(context, selected);
                    }
                })
                .show();
    }

    private List<MediaData> query(Uri contentUri, boolean video) {
        List<MediaData> list = new ArrayList<>();
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE};
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long duration = video ? cursor.getLong(5) : 0;
                // Videos whose duration the media store does not know cannot be cut and are skipped.
                if (video && duration <= 0) {
                    continue;
                }
                list.add(new MediaData(id, cursor.getString(2), cursor.getString(1),
                        ContentUris.withAppendedId(contentUri, id), cursor.getString(3), duration,
                        cursor.getLong(4)));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "query: 读取媒体库失败 " + e.getMessage());
        }
        return list;
    }
}
