/*
 * Plays the video at the "videoPath" extra on a looping, full-height player with a translucent
 * status bar, using the same path to load the thumbnail. Playback starts in onCreate, and every
 * video player is reset when the activity is destroyed.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.widget.ImageView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.LinkedHashMap;

import qiu.niorgai.StatusBarCompat;

public class FullScreenVideoPlayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);

        String path = getIntent().getStringExtra("videoPath");

        JzvdStd videoPlayer = findViewById(R.id.video_player);

        StatusBarCompat.translucentStatusBar(this, true);

        // The player's height is forced to the full screen height in pixels, so it fills the
        // display.
        int height = getResources().getDisplayMetrics().heightPixels;
        videoPlayer.getLayoutParams().height = height;

        LinkedHashMap dataSourceTmp = new LinkedHashMap();
        // A single source is registered under one quality label, so there is nothing to switch
        // between.
        dataSourceTmp.put("高清", path);

        JZDataSource jzDataSource = new JZDataSource(dataSourceTmp, "");
        // Looping replays the video when it ends instead of stopping on the last frame.
        jzDataSource.looping = true;
        videoPlayer.setUp(jzDataSource, 1);

        videoPlayer.hideAllViewAdaptFullScreen();

        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        JzvdStd.setVideoImageDisplayType(JzvdStd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);

        //加载缩略图
        GlideLoadUtils.glideLoad(this, path, videoPlayer.thumbImageView);

        videoPlayer.startVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting all players stops playback, so it does not keep running after the screen
        // closes.
        JzvdStd.resetAllVideos();
    }
}
