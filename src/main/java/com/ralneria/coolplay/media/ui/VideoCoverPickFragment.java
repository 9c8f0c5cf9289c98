/*
 * Lets the user pick a video frame as a cover and passes it on to publishing. onActivityCreated
 * reads the arguments from newInstance, sizes the preview to fit a 720x1280 box and wires the
 * buttons and the thumbnail seek bar. Seek bar progress is turned into a millisecond timestamp
 * that the preview seeks to. On confirm, the preview captures its current frame, which is saved as
 * a JPEG, and TopicPublishActivity is opened with the file path and the transcode info. onPause
 * pauses the preview, onDestroy releases it, and the back button defers to the host activity.
 */
package com.ralneria.coolplay.media.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyranor.media.utils.BitmapUtils;
import com.cyranor.media.utils.PathUtils;
import com.cyranor.picker.model.MediaData;
import com.cyranor.video.bean.VideoTranscodeInfo;
import com.cyranor.video.widget.ImageSeekBar;
import com.cyranor.video.widget.VideoPreviewView;
import com.cyranor.video.widget.VideoThumbSeekBar;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicPublishActivity;

import java.io.File;

/**
 * 挑选封面的fragment
 */
public class VideoCoverPickFragment extends Fragment
        implements View.OnClickListener, ImageSeekBar.OnSeekBarChangeListener {
    private static final String TAG = "VideoCoverPickFragment";

    /**
     * Set in onAttach and cleared in onDetach; the button and capture callbacks use it to reach
     * the host.
     */
    private Activity mActivity;
    private View mContentView;

    private ProgressBar progressBar;



    // 预览视频
    private VideoPreviewView videoPreviewView;

    /**
     * The thumbnail seek bar the user scrubs; it reports progress to this fragment.
     */
    private VideoThumbSeekBar videoRangeSlider;

    private VideoTranscodeInfo transcodeInfo;

    private MediaData mediaData;

    // 视频总时长
    private int videoDurationMs;

    // 选取封面的时间戳
    private int pickVideoCoverTimestamp;

    /**
     * Without media data, the preview later plays the video from the transcode info's source path.
     */
    public static VideoCoverPickFragment newInstance(VideoTranscodeInfo videoTranscodeInfo) {
        VideoCoverPickFragment fragment = new VideoCoverPickFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_transcode_info", videoTranscodeInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoCoverPickFragment newInstance(VideoTranscodeInfo videoTranscodeInfo, MediaData mediaData) {
        VideoCoverPickFragment fragment = new VideoCoverPickFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_transcode_info", videoTranscodeInfo);
        args.putParcelable("trace_list", mediaData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_video_cover_pick, container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the method returns before any listener is set, so the buttons and seek
        // bar do nothing.
        Bundle bundle = getArguments();
        if(bundle != null) {
            transcodeInfo = bundle.getParcelable("video_transcode_info");
            mediaData= bundle.getParcelable("trace_list");

        } else{
            Log.e(TAG, "onActivityCreated: arguments cat't be null");
            return;
        }

        mContentView.findViewById(R.id.video_crop_back).setOnClickListener(this);
        mContentView.findViewById(R.id.video_crop_ok).setOnClickListener(this);

        videoPreviewView = (VideoPreviewView)mContentView.findViewById(R.id.video_preview_view);
        // The preview source is the media data's uri when present, otherwise the source path.
        if(mediaData==null){
            videoPreviewView.setVideoPath(transcodeInfo.getVideoSourcePath());}
        else {
            videoPreviewView.setVideoUri(mediaData.getUri());
        }
        // Size and rotation are read from the preview after its source is set.
        int videoHeight = videoPreviewView.getVideoHeight();
        int videoWidth = videoPreviewView.getVideoWidth();
        int rotation = videoPreviewView.getVideoRotation();

        ViewGroup.LayoutParams layoutParams = videoPreviewView.getLayoutParams();
        // At 90 or 270 degrees the stored width is passed as the height, because the helper takes
        // height first; a stored 1920x1080 video at 90 degrees is sized as 1080 wide by 1920 high.
        if(rotation == 90 || rotation == 270) {
            calculateVideoViewLayoutParams(videoWidth, videoHeight, layoutParams);
        } else {
            calculateVideoViewLayoutParams(videoHeight, videoWidth, layoutParams);
        }
        // Applies the filter type recorded in the transcode info to the preview.
        videoPreviewView.changeDynamicFilter(transcodeInfo.getFilterType());
        // With autoplay off the preview stays on the frame the seek bar selects.
        videoPreviewView.setAutoPlay(false);
        // Duration in milliseconds, used to turn seek bar progress into a timestamp.
        videoDurationMs = videoPreviewView.getVideoDuration();

        videoRangeSlider = (VideoThumbSeekBar)mContentView.findViewById(R.id.video_thumb_seek_bar);
        // Thumbnails always come from the source path, even when the preview plays from a uri.
        videoRangeSlider.setDataSource(transcodeInfo.getVideoSourcePath());
        videoRangeSlider.setOnSeekBarChangeListener(this);

        progressBar = (ProgressBar) mContentView.findViewById(R.id.progress_bar);
    }

    /**
     * 重新计算控件大小
     * @param videoHeight 视频高度
     * @param videoWidth 视频宽度
     * @param layoutParams 视频布局参数
     */
    private void calculateVideoViewLayoutParams(int videoHeight, int videoWidth,
                                                ViewGroup.LayoutParams layoutParams) {
        Log.i(TAG, "calculateVideoViewLayoutParams: videoHeight:" + videoHeight + "videoWidth:" + videoWidth);

        float maxWidth = 720;
        float maxHeight = 1280;
        // The larger ratio is used, so the view fits in the 720x1280 box: one side equals its
        // limit and the other is at most as large. For example, 1080x1920 gives scale 1.5 and a
        // 720x1280 view, while 1280x720 gives scale 1.78 and a 720x405 view. Two zero dimensions
        // make scale 0, and the float divisions then give NaN instead of throwing.
        float scale = Math.max(videoWidth / maxWidth, videoHeight / maxHeight);

        // The casts truncate toward zero, and a NaN scale casts to 0, giving a 0x0 view.
        int resultWidth = (int) (videoWidth / scale);
        int resultHeight = (int) (videoHeight / scale);

        layoutParams.width = resultWidth;
        layoutParams.height = resultHeight;
        Log.i(TAG, "calculateVideoViewLayoutParams: 计算后控件的宽高是" +
                " layoutParams.width:" + layoutParams.width +
                "layoutParams.height:" + layoutParams.height);
        // Sets the params back on the view so the new size is applied.
        videoPreviewView.setLayoutParams(layoutParams);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The preview view is null if the arguments were missing or the fragment was already
        // destroyed.
        if (videoPreviewView != null) {
            videoPreviewView.pause();
        }
    }



    @Override
    public void onDestroyView() {
        // Only the root view is dropped here; the preview view is released later in onDestroy.
        mContentView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the preview and clears the field so onPause and later calls skip it.
        if (videoPreviewView != null) {
            videoPreviewView.onDestroy();
            videoPreviewView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_crop_back) {
            // Routes through the activity's back handling, which also deletes the pending video
            // task.
            mActivity.onBackPressed();
        } else if (id == R.id.video_crop_ok) {  //点击✔向TopicPublishActivity跳转
            progressBar.setVisibility(View.VISIBLE);
            // The listener is set before the capture is requested, so it is in place when the
            // frame arrives.
            videoPreviewView.setScreenCaptureListener(new VideoPreviewView.ScreenCaptureListener() {
                @Override
                public void onScreenCaptureFinish(Bitmap bitmap) {
                    // 将封面保存到指定目录
                    if (bitmap == null) {
                        // On a missing frame nothing is saved and no page is opened.
                        Log.e(TAG, "onClick: 没有获取到封面图片");
                        return;
                    }
                    // The file name carries the current time in milliseconds, so each confirm
                    // writes a new file under the base path.
                    String videoCoverPath = PathUtils.getBasePath() + File.separator + "video_cover_"
                            + System.currentTimeMillis() + ".jpg";
                    BitmapUtils.saveBitmap(mActivity, videoCoverPath, bitmap);
                    Log.i(TAG, "onClick: 图片封面保存完成" + videoCoverPath);

                    // 跳转到发布页面
                    Intent intent = new Intent(mActivity, TopicPublishActivity.class);
                    intent.putExtra("videoCoverPath", videoCoverPath);
                    intent.putExtra("video_transcode_info",transcodeInfo);

                    // Starts the publish page with the cover path and the same transcode info this
                    // fragment received.
                    mActivity.startActivity(intent);

                }
            });
            // Requests the capture of the current frame; the result arrives in the listener above.
            videoPreviewView.getCaptureBitmap();
        }
    }



    /**
     * OnSeekBarChangeListener 实现
     */
    @Override
    public void onProgressChanged(ImageSeekBar seekBar, int progress, float progressFloat) {
        // Pausing first keeps the preview on the frame that was sought.
        if (videoPreviewView.isPlaying()) {
            videoPreviewView.pause();
        }
        // Duration times the progress fraction, truncated: 10000 ms at 0.25 gives 2500 ms.
        pickVideoCoverTimestamp = (int) (videoDurationMs * progressFloat);
        videoPreviewView.seekTo(pickVideoCoverTimestamp);
    }

    /**
     * Touch start and stop need no handling; all seeking happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(ImageSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(ImageSeekBar seekBar) {

    }
}
