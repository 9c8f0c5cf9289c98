/*
 * Shows the multi-video screen. On a fresh start it reads the "path" string list from the
 * launching intent and puts a MultiVideoFragment built from that list in the window's content
 * area. If the list is missing or empty, it logs an error and closes the activity.
 */
package com.cyranor.video.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.video.fragment.MultiVideoFragment;

import java.util.ArrayList;

/**
 * 多个视频合成页面。启动参数 "path"：视频路径列表 ArrayList&lt;String&gt;
 */
public class MultiVideoActivity extends AppCompatActivity {

    private static final String TAG = "MultiVideoActivity";
    private static final String FRAGMENT_TAG = "fragment_multi_video";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager restores the fragment itself after a recreation.
        if (savedInstanceState == null) {
            ArrayList<String> paths = getIntent().getStringArrayListExtra("path");
            if (paths == null || paths.isEmpty()) {
                Log.e(TAG, "onCreate: 没有视频路径");
                finish();
                return;
            }
            // Using replace on android.R.id.content makes the fragment fill the window without a
            // layout file, and the tag lets the fragment be looked up by name later.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, MultiVideoFragment.newInstance(paths), FRAGMENT_TAG)
                    .commit();
        }
    }
}
