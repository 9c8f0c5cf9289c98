/*
 * Stand-in for the GL video preview (device: hardware video decoding and OpenGL ES filter
 * rendering). The video's size, rotation and duration are read with MediaMetadataRetriever;
 * playback is a clock (start, pause, seek, end of video) with no picture or sound; the filter
 * choice and swipes go through the SlideGpuFilterGroup stand-in. A screen capture returns the
 * retriever's frame at the current position, or a blank frame of the video's size when there is
 * none.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyranor.media.filter.gpufilter.SlideGpuFilterGroup;
import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;
import com.cyranor.video.media.MediaPlayerWrapper;
import com.cyranor.video.media.VideoInfo;

/**
 * 带滤镜的视频预览
 */
public class VideoPreviewView extends View {

    private static final String TAG = "VideoPreviewView";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SlideGpuFilterGroup mFilterGroup;
    private final GestureDetector mGestureDetector;
    private final VideoInfo mInfo = new VideoInfo();
    private MediaMetadataRetriever mRetriever;

    private boolean mAutoPlay = true;
    private boolean mPlaying;
    // 暂停时的位置，播放时为开始计时的位置，毫秒
    private int mPositionMs;
    private long mStartedAt;
    private float mVolume = 1.0f;

    private MediaPlayerWrapper.IMediaCallback mMediaCallback;
    private VideoPreviewCallBack mPreviewCallBack;
    private ScreenCaptureListener mScreenCaptureListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mPositionMs = 0;
            if (mMediaCallback != null) {
                mMediaCallback.onCompletion();
            }
            if (mPreviewCallBack != null) {
                mPreviewCallBack.onVideoPause();
            }
        }
    };

    public VideoPreviewView(Context context) {
        this(context, null);
    }

    public VideoPreviewView(Context context, AttributeSet attrs) {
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
                // The host may use the tap, e.g. to close a panel; otherwise a tap pauses.
                if (mPreviewCallBack != null && mPreviewCallBack.onSingleTapUp()) {
                    return true;
                }
                if (mPlaying) {
                    pause();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    // A swipe here only moves the filter group's index and tells its listener;
                    // nothing is redrawn.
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

    public void setVideoPath(String path) {
        mInfo.path = path;
        mInfo.uri = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            Log.e(TAG, "setVideoPath: 无法打开视频 " + path + " " + e.getMessage());
        }
        onSourceSet(retriever);
    }

    public void setVideoUri(Uri uri) {
        mInfo.path = null;
        mInfo.uri = uri;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
        } catch (RuntimeException e) {
            Log.e(TAG, "setVideoUri: 无法打开视频 " + uri + " " + e.getMessage());
        }
        onSourceSet(retriever);
    }

    private void onSourceSet(MediaMetadataRetriever retriever) {
        releaseRetriever();
        mRetriever = retriever;
        mInfo.width = readInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        mInfo.height = readInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        mInfo.rotation = readInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        mInfo.duration = readInt(MediaMetadataRetriever.METADATA_KEY_DURATION);
        mHandler.removeCallbacks(mCompletion);
        mPlaying = false;
        mPositionMs = 0;
        // Prepared after the caller's current work, so setAutoPlay(false) right after this call
        // still counts.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaCallback != null) {
                    mMediaCallback.onVideoChanged(mInfo);
                    mMediaCallback.onVideoPrepare();
                }
                if (mAutoPlay && !mPlaying) {
                    start();
                }
            }
        });
    }

    private int readInt(int key) {
        if (mRetriever == null) {
            return 0;
        }
        try {
            String value = mRetriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int getVideoDuration() {
        return mInfo.duration;
    }

    public int getVideoWidth() {
        return mInfo.width;
    }

    public int getVideoHeight() {
        return mInfo.height;
    }

    public int getVideoRotation() {
        return mInfo.rotation;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private int currentPosition() {
        if (!mPlaying) {
            return mPositionMs;
        }
        // The position is the clock's elapsed time, capped at the duration, since no decoder
        // reports one.
        long position = mPositionMs + SystemClock.uptimeMillis() - mStartedAt;
        return (int) Math.min(position, mInfo.duration);
    }

    public void start() {
        if (mPlaying) {
            return;
        }
        if (mPositionMs >= mInfo.duration) {
            mPositionMs = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mCompletion);
        // The end of the video is a delayed main-thread callback after the remaining milliseconds,
        // e.g. duration 10000 at position 4000 fires after 6000 ms and resets the position to 0.
        mHandler.postDelayed(mCompletion, Math.max(0, mInfo.duration - mPositionMs));
        if (mMediaCallback != null) {
            mMediaCallback.onVideoStart();
        }
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPositionMs = currentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
        if (mMediaCallback != null) {
            mMediaCallback.onVideoPause();
        }
        if (mPreviewCallBack != null) {
            mPreviewCallBack.onVideoPause();
        }
    }

    public void seekTo(int positionMs) {
        mPositionMs = Math.max(0, Math.min(positionMs, mInfo.duration));
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletion);
            mHandler.postDelayed(mCompletion, Math.max(0, mInfo.duration - mPositionMs));
        }
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public void changeDynamicFilter(MagicFilterType type) {
        mFilterGroup.changeDynamicFilter(type);
    }

    public void setOnFilterChangeListener(SlideGpuFilterGroup.OnFilterChangeListener listener) {
        mFilterGroup.setOnFilterChangeListener(listener);
    }

    public void setIMediaCallback(MediaPlayerWrapper.IMediaCallback callback) {
        mMediaCallback = callback;
    }

    public void setCameraCallBack(VideoPreviewCallBack callBack) {
        mPreviewCallBack = callBack;
    }

    public void setScreenCaptureListener(ScreenCaptureListener listener) {
        mScreenCaptureListener = listener;
    }

    /**
     * 截取当前画面，结果在主线程交给 ScreenCaptureListener
     */
    public void getCaptureBitmap() {
        final long positionUs = currentPosition() * 1000L;
        final MediaMetadataRetriever retriever = mRetriever;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                if (retriever != null) {
                    try {
                        frame = retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "getCaptureBitmap: " + e.getMessage());
                    }
                }
                if (frame == null) {
                    boolean swap = mInfo.rotation == 90 || mInfo.rotation == 270;
                    // A rotation of 90 or 270 swaps width and height for the blank frame, and an
                    // unknown size gives 720 by 1280.
                    int width = mInfo.width > 0 ? (swap ? mInfo.height : mInfo.width) : 720;
                    int height = mInfo.height > 0 ? (swap ? mInfo.width : mInfo.height) : 1280;
                    frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.BLACK);
                }
                final Bitmap result = frame;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScreenCaptureListener != null) {
                            mScreenCaptureListener.onScreenCaptureFinish(result);
                        }
                    }
                });
            }
        }, "VideoCapture").start();
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        releaseRetriever();
    }

    private void releaseRetriever() {
        if (mRetriever != null) {
            try {
                mRetriever.release();
            } catch (Exception e) {
                Log.w(TAG, "releaseRetriever: " + e.getMessage());
            }
            mRetriever = null;
        }
    }

    public interface ScreenCaptureListener {
        void onScreenCaptureFinish(Bitmap bitmap);
    }

    public interface VideoPreviewCallBack {
        /**
         * @return true 表示点击已被处理，预览不再暂停
         */
        boolean onSingleTapUp();

        void onVideoPause();
    }
}
