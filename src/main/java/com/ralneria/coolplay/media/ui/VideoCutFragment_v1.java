/*
 * Previews a video on loop and lets the user pick a time range and a playback speed, then produces
 * the clipped file and opens VideoEditActivity with its path. The range slider reports range and
 * speed through listener callbacks that store them in fields and drive the preview player, and the
 * player reports the duration back to size the slider. On confirm, a normal-speed range is cut by
 * an FFmpeg command whose callbacks arrive off the main thread, while any other speed goes through
 * VideoModifyTempoAsync. The executing flag stops a second job from starting and makes the back
 * handler ask before cancelling.
 */
package com.ralneria.coolplay.media.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyranor.media.CainCommandEditor;
import com.cyranor.media.recorder.SpeedMode;
import com.cyranor.media.utils.PathUtils;
import com.cyranor.video.media.VideoModifyTempoAsync;
import com.cyranor.video.widget.CircleProgressView;
import com.cyranor.video.widget.VideoRangeSlider;
import com.github.xch168.ffmpeg_cmd.FFmpegCmd;
import com.github.xch168.ffmpeg_cmd.FFmpegUtils;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.VideoPreviewPlayer;

import java.io.File;
import java.io.IOException;

@Deprecated
public class VideoCutFragment_v1 extends Fragment
        implements View.OnClickListener, VideoRangeSlider.OnVideoRangeChangeListener, VideoPreviewPlayer.MediaCallback {
    private static final String TAG = "VideoCutFragment";

    /**
     * Host activity, captured on attach and cleared on detach; the FFmpeg callbacks copy it into a
     * local and stop if it is null, so they do nothing once the fragment has detached.
     */
    private Activity mActivity;
    private View mContentView;

    private VideoPreviewPlayer videoPreviewView;
    private VideoRangeSlider videoRangeSlider;
    private TextView mTextVideoCropSelected;

    /**
     * Released in onDestroy when non-null, the surface before its texture.
     */
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;

    private AudioManager mAudioManager;
    private String mVideoPath;

    /**
     * Duration reported by the player in onVideoPrepare; it stays 0 until then, and clipVideo
     * compares the chosen range against it to detect an untrimmed selection.
     */
    private long videoDurationMs;

    /**
     * Range bounds exactly as the slider reports them; the tempo path in clipVideo multiplies them
     * by 1000 before use.
     */
    private int videoStartTime;
    private int videoEndTime;

    /**
     * MODE_NORMAL selects the FFmpeg cut path in clipVideo, and any other mode selects the
     * tempo-changing path.
     */
    private SpeedMode speed = SpeedMode.MODE_NORMAL;

    private ProgressBar progressBar;
    private TextView tv_percent;

    /**
     * True while a clip job runs; it blocks re-entry into clipVideo, is reset by completion and
     * failure callbacks and in onStart, and makes onBack show a cancel prompt.
     */
    private boolean executing;
    /**
     * Kept so onBack can interrupt a running tempo job.
     */
    private VideoModifyTempoAsync videoModifyTempo;

    /**
     * The path travels in the arguments bundle under the key videoPath, which onActivityCreated
     * reads back.
     */
    public static VideoCutFragment_v1 newInstance(String videoPath) {
        VideoCutFragment_v1 fragment = new VideoCutFragment_v1();
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    private LinearLayout mLayoutProgress;
    private CircleProgressView mCvCropProgress;

    /**
     * mRotating blocks a new rotation while one is animating; mCurrentRotate grows by 90 degrees
     * after each finished animation.
     */
    private boolean mRotating;
    private float mCurrentRotate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_video_crop_v1, container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments there is no path, so setup stops before any view gets a listener.
        if (getArguments() == null) {
            Log.e(TAG, "onActivityCreated: video source path not found");
            return;
        }
        mVideoPath = getArguments().getString("videoPath");

        // Focus is requested once, with no listener, and abandoned in onDestroy.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        mContentView.findViewById(R.id.video_crop_back).setOnClickListener(this);
        mContentView.findViewById(R.id.video_crop_ok).setOnClickListener(this);

        videoPreviewView = (VideoPreviewPlayer) mContentView.findViewById(R.id.video_preview_view);
        videoPreviewView.setUp(mVideoPath, false, "");
        videoPreviewView.setMediaCallback(this);
        // Looping keeps the preview cycling while the user adjusts the range.
        videoPreviewView.setLooping(true);
        videoPreviewView.startPlayLogic();

        videoRangeSlider = (VideoRangeSlider) mContentView.findViewById(R.id.video_range_slider);
        videoRangeSlider.setDataSource(mVideoPath);
        videoRangeSlider.setOnVideoRangeChangeListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            videoRangeSlider.hideSpeedBar();
        }

        mTextVideoCropSelected = mContentView.findViewById(R.id.tv_video_cut_selected);

        mContentView.findViewById(R.id.tv_video_cut_speed_bar_visible).setOnClickListener(this);

        mContentView.findViewById(R.id.tv_video_cut_rotation).setOnClickListener(this);

        mLayoutProgress = mContentView.findViewById(R.id.layout_progress);
        mLayoutProgress.setVisibility(View.GONE);
        mCvCropProgress = mLayoutProgress.findViewById(R.id.cv_crop_progress);

        progressBar = (ProgressBar) mContentView.findViewById(R.id.progress_bar);
        tv_percent = (TextView) mContentView.findViewById(R.id.tv_percent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Cleared on each start, so the flag is false whenever the screen comes back into view.
        executing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        if (videoPreviewView != null) {
            videoPreviewView.setShowVideoPlayIcon(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        if (videoPreviewView != null) {
            videoPreviewView.setShowVideoPlayIcon(false);
            videoPreviewView.onVideoPause();
        }
    }

    @Override
    public void onDestroyView() {
        mContentView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Audio focus, the player and the surface objects are each released only if present and
        // then nulled.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
        if (videoPreviewView != null) {
            videoPreviewView.release();
            videoPreviewView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        super.onDestroy();
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_crop_back) {
            mActivity.onBackPressed();
        } else if (id == R.id.video_crop_ok) {
            clipVideo();
        }
    }

    /**
     * Starts at most one clip job: pauses the preview, then takes one of three paths depending on
     * the selected range and speed.
     */
    private void clipVideo() {
        if (executing) {
            return;
        }
        executing = true;
        videoPreviewView.onVideoPause();
        // 原始视频区间
        if (videoStartTime == 0 && videoEndTime == videoDurationMs) {
            Intent intent = new Intent(mActivity, VideoEditActivity.class);
            intent.putExtra("videoPath", mVideoPath);
            startActivity(intent);
            return;
        }
        // 标准模式
        if (speed == SpeedMode.MODE_NORMAL) {
            progressBar.setVisibility(View.VISIBLE);

            long mCurrentTimeMillis = System.currentTimeMillis();
            // Older clip outputs are cleared first, and the current time in the file name gives
            // each run a new output path.
            PathUtils.clearClipMP4Files();
            String videoOutPutPath = PathUtils.getBasePath() + File.separator + "clip_"
                    + System.currentTimeMillis() + ".mp4";
            String[] commandLine = CainCommandEditor.videoCut(mVideoPath, videoOutPutPath,
                    videoStartTime, videoEndTime);
            // The activity is copied into a local before its null check, so a detach during the
            // job cannot turn it null between the check and its use; view changes are posted with
            // runOnUiThread.
            FFmpegUtils.getInstance().execCmd(commandLine, new FFmpegCmd.OnCmdExecListener() {
                @Override
                public void onSuccess() {
                    // Reset before the activity check, so the flag clears even when the fragment
                    // has already detached.
                    executing = false;
                    final Activity activity = mActivity;
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    Log.i(TAG, "onSuccess: FFmpeg裁剪音视频完成，地址是：" + videoOutPutPath + "合并所花时间是："+ (System.currentTimeMillis()-mCurrentTimeMillis));
                    Intent intent = new Intent(activity, VideoEditActivity.class);
                    intent.putExtra("videoPath", videoOutPutPath);
                    activity.startActivity(intent);
                }

                @Override
                public void onFailure() {
                    executing = false;
                    Log.e(TAG, "onFailure: 合并错误，");
                    final Activity activity = mActivity;
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                @Override
                public void onProgress(float value) {
                    // 子线程回调，切回主线程更新UI
                    final Activity activity = mActivity;
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The float is shown as is, so a value of 42.5 appears as 42.5%.
                            tv_percent.setText(value + "%");
                        }
                    });
                }
            });
        } else {
            // 执行截取操作
            executing = true;
            progressBar.setVisibility(View.VISIBLE);
            tv_percent.setVisibility(View.VISIBLE);
            videoModifyTempo = new VideoModifyTempoAsync(mActivity, mVideoPath);
            videoModifyTempo.setOnVideoCutFinishListener(new VideoModifyTempoAsync.OnVideoCutFinishListener() {
                @Override
                public void onFinish(String path) {
                    // These callbacks update views directly, without posting to the main thread.
                    executing = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    tv_percent.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(mActivity, VideoEditActivity.class);
                    intent.putExtra("videoPath", path);
                    startActivity(intent);
                }

                @Override
                public void onProgress(int progress) {
                    Log.d(TAG, "onProgress: 编解码进度" + progress);
                    tv_percent.setText(progress + "%");
                }
            });
            try {
                // Arguments are start and length, each times 1000: a range from 2000 to 5000
                // becomes start 2000000 and length 3000000, along with the speed factor of the
                // chosen mode.
                videoModifyTempo.clipVideo(videoStartTime * 1000L, (videoEndTime - videoStartTime) * 1000L, speed.getSpeed());
            } catch (IOException e) {
                e.printStackTrace();
                executing = false;
                progressBar.setVisibility(View.INVISIBLE);
                tv_percent.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Animates a quarter turn over 400 ms. Each frame adds fraction times 90 to the resting angle,
     * so from 90 at fraction 0.5 it passes 135 to setupMatrix, using the view size read once
     * before the animation starts.
     */
    private void rotateVideo() {
        if (mRotating) {
            return;
        }
        int width = videoPreviewView.getWidth();
        int height = videoPreviewView.getHeight();

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 1f);
        rotateAnimator.setDuration(400);
        rotateAnimator.addUpdateListener((animation) -> {
            float floatValue = (float) animation.getAnimatedValue();
            float rotate = mCurrentRotate + floatValue * 90;
            setupMatrix(width, height, (int) (rotate));
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set when the animation starts, so the guard above only applies once it is
                // running.
                mRotating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRotating = false;
                // The resting angle advances only at the end, so every frame of a run counts from
                // the previous resting angle.
                mCurrentRotate += 90;

            }
        });
        animatorSet.playSequentially(rotateAnimator);
        animatorSet.start();
    }

    /**
     * Computes a matrix that rotates a width by height rectangle about its center and fits it back
     * inside the preview bounds, for example a 1080 by 1920 rectangle turned 90 degrees has 1920
     * by 1080 bounds. The matrix is a local value.
     */
    private void setupMatrix(int width, int height, int rotate) {
        // 计算矩阵
        Matrix newMatrix = new Matrix();
        // 构建视频预览区域和渲染区域
        RectF previewRectF = new RectF(0f, 0f, width, height);
        RectF videoRectF = new RectF(0f, 0f, width, height);
        RectF videoSrc = new RectF(videoRectF);
        // 视频旋转
        newMatrix.postRotate(rotate, videoSrc.centerX(), videoSrc.centerY());
        // 新的视频矩形
        newMatrix.mapRect(videoRectF);
        // 缩放到合适的大小
        newMatrix.setRectToRect(previewRectF, videoRectF, Matrix.ScaleToFit.CENTER);
        // The fitted preview rectangle becomes the target for the final center fit of the source
        // rectangle.
        newMatrix.mapRect(previewRectF);
        // 中心对齐
        newMatrix.setRectToRect(videoSrc, previewRectF, Matrix.ScaleToFit.CENTER);
        // 重新旋转矩阵
        newMatrix.postRotate(rotate, videoSrc.centerX(), videoSrc.centerY());
    }

    @Override
    public void onSpeedChange(SpeedMode speed) {
        // Applied to the preview at once, so playback runs at the speed that will be used for the
        // clip.
        this.speed = speed;
        videoPreviewView.setSpeed(speed.getSpeed());
    }

    @Override
    public void onRangeChangeStart() {
        // Playback stops while a handle is dragged and resumes in onRangeChangeEnd.
        videoPreviewView.setShowVideoPlayIcon(false);
        videoPreviewView.onVideoPause();
    }

    @Override
    public void onRangeChange(int type, int start, int end) {
        this.videoStartTime = start;
        this.videoEndTime = end;

        videoPreviewView.setVideoStartTime(start);
        videoPreviewView.setVideoEndTime(end);

        Log.i(TAG, "onEndRangeChange:videoStartTime " + start);
        Log.i(TAG, "onEndRangeChange: videoEndTime  " + end);
        // 1: start slider moved, 2: end slider moved
        switch (type) {
            case 1:
                videoPreviewView.seekTo(start);
                break;
            case 2:
                videoPreviewView.seekTo(end);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRangeChangeEnd() {
        videoPreviewView.setShowVideoPlayIcon(true);
        videoPreviewView.startPlayLogic();
    }

    @Override
    public void onVideoPrepare() {
        // A zero duration leaves the slider without a length, so the range cannot be matched
        // against it.
        this.videoDurationMs = videoPreviewView.getDuration();
        if (videoDurationMs != 0) {
            videoRangeSlider.setDuration(videoDurationMs);
        } else {
            Log.e(TAG, "onVideoPrepare: 获取的时长为0");
        }
    }

    /**
     * Returns true when it consumes the back press. While a job runs it shows a confirm dialog,
     * and on confirm it interrupts the tempo job if one exists and finishes the activity.
     * Otherwise it returns false and the host handles back.
     */
    public boolean onBack() {
        if (executing) {
            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, "提示", "视频处理中，确认取消？");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    if (videoModifyTempo != null) {
                        videoModifyTempo.interrupt();
                    }
                    mActivity.finish();
                }
            });
            confirmDialog.show();
            return true;
        }
        return false;
    }
}
