/*
 * Full-screen host for VideoCutFragment_v1. It takes the selected video's MediaData from the
 * "path" extra, finishes at once when there is no usable path, and otherwise puts the fragment,
 * under a fixed tag, over the whole content area. Back presses go to that fragment first.
 */
package com.ralneria.coolplay.media.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyranor.picker.model.MediaData;
import com.ralneria.coolplay.activity.BaseActivity;

/**
 * 裁剪视频的Activity。启动参数 "path"：相册中选中的 MediaData
 */
public class VideoCutActivity extends BaseActivity {

    private static final String TAG = "VideoCutActivity";
    private static final String FRAGMENT_VIDEO_CUT = "fragment_video_cut";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate so that the window starts without a
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment, so it is added only on a
        // first launch.
        if (savedInstanceState == null) {
            MediaData mediaData = getIntent().getParcelableExtra("path");
            // A missing object and an empty path are both treated as having no video.
            if (mediaData == null || TextUtils.isEmpty(mediaData.getPath())) {
                Log.e(TAG, "onCreate: 没有视频");
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, VideoCutFragment_v1.newInstance(mediaData.getPath()),
                            FRAGMENT_VIDEO_CUT)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Looked up by the same tag used when it was added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEO_CUT);
        // While a clip job runs the fragment asks first and finishes the screen itself.
        if (fragment instanceof VideoCutFragment_v1 && ((VideoCutFragment_v1) fragment).onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
