/*
 * Hosts the video cover picking screen in a full-screen window. The static starters put a
 * VideoTranscodeInfo, and optionally a MediaData, into the intent. onCreate reads them back and,
 * on first creation only, places a VideoCoverPickFragment built from the same data. The task id
 * from the transcode info is kept so that leaving with back deletes the matching video processing
 * task through FileProcessHelper.
 */
package com.ralneria.coolplay.media.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyranor.picker.model.MediaData;
import com.cyranor.video.bean.VideoTranscodeInfo;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.media.FileProcessHelper;

/**
 * 挑选视频封面的Activity
 */
public class VideoCoverPickActivity extends BaseActivity {

    private static final String TAG = "VideoCoverPickActivity";
    /**
     * Used as the tag of the hosted fragment when it is placed in the content container.
     */
    private static final String FRAGMENT_VIDEO_CROP = "fragment_video_cover_pick";

    /**
     * Null when the intent has no transcode info; onBackPressed treats both null and 0 as having
     * no task to delete.
     */
    private Long taskId;

    public static void startActivity(Context context, VideoTranscodeInfo videoTranscodeInfo) {
        Intent intent = new Intent(context, VideoCoverPickActivity.class);

        intent.putExtra("video_transcode_info", videoTranscodeInfo);
        context.startActivity(intent);
    }

    /**
     * With media data present, the fragment previews the video from its uri instead of the source
     * path.
     */
    public static void startActivity(Context context, VideoTranscodeInfo videoTranscodeInfo, MediaData mediaData) {
        Intent intent = new Intent(context, VideoCoverPickActivity.class);

        intent.putExtra("video_transcode_info", videoTranscodeInfo);
        intent.putExtra("trace_list", mediaData);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is set before the layout is inflated, so the screen opens full-screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cover_pick);


        VideoTranscodeInfo startInfo = getIntent().getParcelableExtra("video_transcode_info");
        if(startInfo != null){
            taskId=startInfo.getTaskId();
        }

        // Only on first creation; a recreated activity keeps the fragment its fragment manager
        // restored instead of building a new one.
        if(savedInstanceState == null) {
            Intent intent = getIntent();

            // 转码信息
            VideoTranscodeInfo info = intent.getParcelableExtra("video_transcode_info");
            if(info != null){
                // taskId is also read above on every create, so a recreation keeps it and a
                // back press still deletes the task.
                taskId=info.getTaskId();
            }else {
                Log.e(TAG, "onCreate: 转码信息为空");
                // Leaves the screen with an empty container, since no fragment is placed.
                return;
            }

            // 视频资源
            MediaData data = intent.getParcelableExtra("trace_list");

            Fragment fragment;
            // Without trace_list the fragment only gets the transcode info.
            if(data == null) {
                fragment = VideoCoverPickFragment.newInstance(info);
                 }
            else {
                fragment = VideoCoverPickFragment.newInstance(info, data);
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, fragment, FRAGMENT_VIDEO_CROP)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the task deletion below follows it either way.
        super.onBackPressed();
        // The fragment's own back button also ends up here, so both exits delete the task.
        if(taskId!=null && taskId!=0){
            // 删除对应的视频处理任务
            boolean result = FileProcessHelper.getInstance().deleteTaskByTaskId(taskId);
            // The result is only logged, and a failed delete does not keep the user on the screen.
            if(result){
                Log.i(TAG, "onBackPressed: 删除视频处理任务成功" + "  taskId：" + taskId);

            }else{
                Log.e(TAG, "onBackPressed: 删除视频处理任务失败" + "  taskId：" + taskId);
            }
        }
    }
}
