/*
 * Stand-in for the camera preview and recorder view (device: camera, microphone, OpenGL ES
 * filter rendering, MediaCodec encoders). There is no camera: the preview stays black and each
 * recorded clip is an empty file under PathUtils.getBasePath(). The rest is kept: clip list and
 * recorded time (scaled by the speed mode), flash and camera-facing state, filter choice and
 * swipes (through the SlideGpuFilterGroup stand-in), and mergeAndEdit, which hands over the single
 * clip or joins several with an FFmpeg concat command.
 */
package com.cyranor.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyranor.media.camera2.ICamera;
import com.cyranor.media.filter.gpufilter.SlideGpuFilterGroup;
import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;
import com.cyranor.media.recorder.SpeedMode;
import com.cyranor.media.utils.PathUtils;
import com.github.xch168.ffmpeg_cmd.FFmpegCmd;
import com.github.xch168.ffmpeg_cmd.FFmpegUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览与分段录制
 */
public class CameraView extends View {

    private static final String TAG = "CameraView";
    private static final int PROGRESS_INTERVAL_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SlideGpuFilterGroup mFilterGroup;
    private final GestureDetector mGestureDetector;

    // 已录制的片段及其时长（毫秒，按倍速折算后）
    private final List<String> mClipPaths = new ArrayList<>();
    private final List<Long> mClipDurations = new ArrayList<>();

    private CameraCallBack mCameraCallBack;
    private SpeedMode mSpeedMode = SpeedMode.MODE_NORMAL;
    private int mRecordSeconds;
    private int mRenderMode;
    private boolean mAudioEnable;
    private ICamera.FlashState mFlashState = ICamera.FlashState.CLOSE;
    private boolean mFrontCamera;
    private boolean mPreviewing;

    private boolean mRecording;
    private boolean mOperateStarted;
    private long mRecordStartAt;
    private String mCurrentClip;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) {
                return;
            }
            if (mCameraCallBack != null) {
                mCameraCallBack.setProgress(getRecordedMs() / 1000f);
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mFilterGroup = new SlideGpuFilterGroup(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mCameraCallBack != null) {
                    mCameraCallBack.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    mFilterGroup.scrollToRight();
                } else {
                    mFilterGroup.scrollToLeft();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * 打开相机与渲染环境
     */
    public void setup() {
        mFilterGroup.init();
        mPreviewing = true;
    }

    public void onResume() {
        mPreviewing = true;
    }

    public void onPause() {
        // Leaving the screen ends a running clip, as closing the camera would.
        if (mRecording) {
            stopRecord();
        }
        mPreviewing = false;
    }

    public void release() {
        if (mRecording) {
            stopRecord();
        }
        mHandler.removeCallbacksAndMessages(null);
        mPreviewing = false;
    }

    public void setRecordSeconds(int seconds) {
        mRecordSeconds = seconds;
    }

    public void setSpeedMode(SpeedMode speedMode) {
        mSpeedMode = speedMode;
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
    }

    public void setCameraCallBack(CameraCallBack callBack) {
        mCameraCallBack = callBack;
    }

    public void setOnFilterChangeListener(SlideGpuFilterGroup.OnFilterChangeListener listener) {
        mFilterGroup.setOnFilterChangeListener(listener);
    }

    public void changeDynamicFilter(MagicFilterType type) {
        mFilterGroup.changeDynamicFilter(type);
    }

    /**
     * The flash is a rear-camera light; on the front camera the state is kept for the switch back.
     */
    public void setFlashLight(ICamera.FlashState state) {
        mFlashState = state;
    }

    public void switchCamera() {
        if (mRecording) {
            return;
        }
        mFrontCamera = !mFrontCamera;
    }

    /**
     * 是否正在录制或合成，此时不能退出
     */
    public boolean ismOperateStarted() {
        return mOperateStarted;
    }

    /**
     * 已录制的总时长（毫秒），包括正在录制的片段
     */
    private long getRecordedMs() {
        long total = 0;
        for (Long duration : mClipDurations) {
            total += duration;
        }
        if (mRecording) {
            total += (long) ((SystemClock.uptimeMillis() - mRecordStartAt) / mSpeedMode.getSpeed());
        }
        return total;
    }

    public void startRecord() {
        if (mRecording) {
            return;
        }
        if (mRecordSeconds > 0 && getRecordedMs() >= mRecordSeconds * 1000L) {
            if (mCameraCallBack != null) {
                mCameraCallBack.showToast("已达到最长录制时间");
            }
            return;
        }
        mCurrentClip = PathUtils.getBasePath() + File.separator + "record_" + System.currentTimeMillis() + ".mp4";
        mRecording = true;
        mOperateStarted = true;
        mRecordStartAt = SystemClock.uptimeMillis();
        mHandler.post(mProgressTask);
    }

    public void stopRecord() {
        if (!mRecording) {
            return;
        }
        long duration = (long) ((SystemClock.uptimeMillis() - mRecordStartAt) / mSpeedMode.getSpeed());
        mRecording = false;
        mHandler.removeCallbacks(mProgressTask);
        File clip = new File(mCurrentClip);
        try {
            // No encoder: the clip file is created empty.
            if (!clip.exists() && !clip.createNewFile()) {
                throw new IOException("cannot create " + clip);
            }
            mClipPaths.add(mCurrentClip);
            mClipDurations.add(duration);
        } catch (IOException e) {
            Log.e(TAG, "stopRecord: 保存片段失败 " + e.getMessage());
            if (mCameraCallBack != null) {
                mCameraCallBack.showToast("保存视频失败");
            }
        }
        mCurrentClip = null;
        mOperateStarted = false;
        if (mCameraCallBack != null) {
            mCameraCallBack.setProgress(getRecordedMs() / 1000f);
        }
    }

    public void deleteLastVideo() {
        if (mRecording || mClipPaths.isEmpty()) {
            return;
        }
        int last = mClipPaths.size() - 1;
        new File(mClipPaths.remove(last)).delete();
        mClipDurations.remove(last);
        if (mCameraCallBack != null) {
            mCameraCallBack.setProgress(getRecordedMs() / 1000f);
        }
    }

    public void deleteAllVideo() {
        if (mRecording) {
            stopRecord();
        }
        for (String path : mClipPaths) {
            new File(path).delete();
        }
        mClipPaths.clear();
        mClipDurations.clear();
    }

    /**
     * 结束录制并合成：只有一段时直接交出，多段时用 FFmpeg 按顺序拼接，
     * 结果经 onVideoRecordComplete 交给界面
     */
    public void mergeAndEdit() {
        if (mRecording) {
            stopRecord();
        }
        if (mClipPaths.isEmpty()) {
            if (mCameraCallBack != null) {
                mCameraCallBack.showToast("请先录制视频");
            }
            return;
        }
        if (mClipPaths.size() == 1) {
            if (mCameraCallBack != null) {
                mCameraCallBack.onVideoRecordComplete(mClipPaths.get(0));
            }
            return;
        }
        final String output = PathUtils.getBasePath() + File.separator + "merge_" + System.currentTimeMillis() + ".mp4";
        final File listFile = new File(PathUtils.getBasePath(), "temp_concat_" + System.currentTimeMillis() + ".txt");
        try (Writer writer = new FileWriter(listFile)) {
            for (String path : mClipPaths) {
                writer.write("file '" + path.replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "mergeAndEdit: 写入合成列表失败 " + e.getMessage());
            if (mCameraCallBack != null) {
                mCameraCallBack.showToast("视频合成失败");
            }
            return;
        }
        mOperateStarted = true;
        if (mCameraCallBack != null) {
            mCameraCallBack.showProgressDialog();
        }
        FFmpegUtils.getInstance().execCmd(CainCommandEditor.mergeVideo(listFile.getAbsolutePath(), output),
                new FFmpegCmd.OnCmdExecListener() {
                    @Override
                    public void onSuccess() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishMerge();
                                if (mCameraCallBack != null) {
                                    mCameraCallBack.onVideoRecordComplete(output);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishMerge();
                                if (mCameraCallBack != null) {
                                    mCameraCallBack.showToast("视频合成失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    private void finishMerge() {
                        listFile.delete();
                        mOperateStarted = false;
                        if (mCameraCallBack != null) {
                            mCameraCallBack.hideProgressDialog();
                        }
                    }
                });
    }

    public interface CameraCallBack {
        /**
         * 已录制时长，秒
         */
        void setProgress(float currentTime);

        void showProgressDialog();

        void hideProgressDialog();

        void showToast(String msg);

        /**
         * 单击了预览画面
         */
        void onSingleTapUp();

        /**
         * 录制并合成完成
         */
        void onVideoRecordComplete(String recordVideoPath);
    }
}
