/*
 * Full-screen host for VideoRecordFragment. On a first launch it checks the camera, microphone and
 * storage permissions, and shows the fragment at once if all are granted. Otherwise it requests
 * the missing ones and shows the fragment when the answer comes back, whether or not anything was
 * granted. Back presses go to the fragment.
 */
package com.ralneria.coolplay.media.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralneria.coolplay.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制视频的Activity。不读取启动参数，也不返回结果：录完后经 VideoEditActivity、
 * VideoCoverPickActivity 把结果带回发布页
 */
public class VideoRecordActivityV4 extends BaseActivity {

    private static final String FRAGMENT_VIDEO_RECORD = "fragment_video_record";
    /**
     * Matches the request code in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * All four are checked together; only the ones not yet granted are requested.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Collects only the permissions not yet granted, so the system dialog asks for no more
            // than those.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            showRecordFragment();
        } else {
            // The fragment is added whatever the answer; it shows its own dialog when the camera
            // or storage is still refused.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tag check stops a second fragment being added if the result arrives when one is
        // already shown.
        if (requestCode == REQUEST_CODE_PERMISSIONS
                && getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEO_RECORD) == null) {
            showRecordFragment();
        }
    }

    private void showRecordFragment() {
        // commitAllowingStateLoss does not throw if the activity state has already been saved when
        // the permission result arrives.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, VideoRecordFragment.newInstance(), FRAGMENT_VIDEO_RECORD)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Looked up by the tag used in showRecordFragment; before the permission answer there is
        // none, so the default back runs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEO_RECORD);
        if (fragment instanceof VideoRecordFragment) {
            // The fragment decides: close the filter panel, ask before dropping clips, or finish.
            ((VideoRecordFragment) fragment).onBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
