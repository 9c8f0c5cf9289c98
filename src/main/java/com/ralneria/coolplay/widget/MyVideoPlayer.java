/*
 * Plays one video in a TextureView over a zoomable cover image, with play, back and title
 * controls, and animates the player in from or out to a thumbnail's position. init(videoPath,
 * coverPath) loads the cover and waits for the texture. When the texture becomes available,
 * initVideo builds a MediaPlayer and prepares it asynchronously; when it is destroyed, stopVideo
 * releases the player and surface. mPrepared and mStartWhenPrepared let startVideo be called
 * before preparation ends, in which case playback begins from onPrepared. The play icon toggles
 * playback, tapping the video pauses it, and a one-shot Timer can hide the icon after 2.5 seconds.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JZTextureView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyVideoPlayer extends ConstraintLayout {

    private static final String TAG = "MyVideoPlayer";
    //初始大图动画时间
    private int ANIMATE_DURING=400;

    private Context context;

    private JZTextureView surfaceView;
    public PhotoView ivCover;
    public ConstraintLayout container;
    public ImageView ivPlay;
    public ImageView ivBack;
    public TextView tvTitle;

    /**
     * Null whenever no player exists: before the texture is ready, after stopVideo, and after a
     * failed setup. startVideo, pauseVideo, stopVideo and the play icon all check it first.
     */
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * True only from onPrepared until stopVideo; while it is false, startVideo queues the request
     * and stopVideo skips stop().
     */
    private boolean mPrepared;
    // 准备完成前就调用了 start
    private boolean mStartWhenPrepared;
    private String videoPath;
    private DismissControlViewTimerTask mDismissControlViewTimerTask;
    /**
     * A cancelled Timer cannot schedule again, so startDismissControlViewTimer makes a new one
     * each time.
     */
    private Timer timer;

    public MyVideoPlayer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated with this view as the parent, so the layout's children are attached directly
        // into this ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.tx_video_player, this);
        surfaceView = findViewById(R.id.surface_view);
        ivCover = (PhotoView) findViewById(R.id.iv_cover);
        ivCover.setAnimaDuring(ANIMATE_DURING);
        ivCover.setEnabled(false);
        container = (ConstraintLayout) findViewById(R.id.container);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Toggles by the player's state. The tap is ignored before the player exists, and while
        // the player is still preparing it queues a start.
        ivPlay.setOnClickListener(view -> {
            if (mMediaPlayer == null)
                return;
            if (mMediaPlayer.isPlaying())
                pauseVideo();
            else
                startVideo();
        });
        // Tapping the video only pauses; resuming goes through the play icon, which pauseVideo
        // shows.
        surfaceView.setOnClickListener(view -> pauseVideo());
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        ivBack.setOnClickListener(backClickListener);
    }
    public void init(String videoPath, String coverPath) {
        this.videoPath = videoPath;
        // The player is created only from this listener, so playback can begin only after the
        // TextureView reports its surface available.
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                //初始化播放器
                initVideo(videoPath);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                //销毁播放器
                stopVideo();
                // Shown again so that, once the view is back on screen, it gets a new surface and
                // onSurfaceTextureAvailable creates a new player.
                surfaceView.setVisibility(View.VISIBLE);
                // Returning true lets TextureView release the SurfaceTexture; the player and its
                // Surface were already released by stopVideo.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        //拼接封面地址
        if (coverPath == null || !coverPath.contains("/"))
            coverPath = AliOssService.TOPIC_IMAGE_PRE_URL + coverPath;
        // A cover path without '/' is treated as a bare name and prefixed with the OSS image URL
        // base; any other path is loaded as given.
        GlideLoadUtils.glideLoad(context, coverPath, ivCover);
    }

    /**
     * This runs from the surface callback. prepareAsync() returns at once and the source is
     * readied in the background. Playback is not started here but waits for startVideo. Exceptions
     * are logged and the player is released.
     */
    private void initVideo(String videoPath) {
        // The flags are reset because this runs again each time a new surface arrives, after
        // stopVideo has released the previous player.
        mPrepared = false;
        mStartWhenPrepared = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //播放失败
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // On an error, the cover and play icon are shown, then the player and surface are
                // released.
                Log.e(TAG, "onError: 播放器出现错误  :" + i1);
                finishVideo();
                stopVideo();
                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //就是重新播放
                mMediaPlayer.seekTo(0);
                // Completion seeks to 0 and starts again, so the video loops until it is paused or
                // stopped.
                mMediaPlayer.start();
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                Log.i(TAG, "onInfo:执行了，，， ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
                // Any info event hides the cover to reveal the video frames. Only finishVideo and
                // stopVideo show it again.
                ivCover.setVisibility(View.GONE);
                return false;
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.i(TAG, "onPrepared: 播放器准备好了");
                mPrepared = true;
                // A start requested during preparation is honoured here; the flag is cleared first
                // so it fires only once for this player.
                if (mStartWhenPrepared) {
                    mStartWhenPrepared = false;
                    startVideo();
                }
            }
        });
        //需要SurfaceTexture 是 TextureView
        mSurface = new Surface(surfaceView.getSurfaceTexture());
        // The Surface wraps the TextureView's current SurfaceTexture; stopVideo releases it
        // together with the player.
        mMediaPlayer.setSurface(mSurface);
        try {
            mMediaPlayer.setDataSource(videoPath);
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // After a setup failure the player is released and nulled, so the controls do nothing
            // until a new surface arrives. The Surface stays until stopVideo.
            releaseFailedPlayer();
        } catch (SecurityException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        }


    }

    private void releaseFailedPlayer() {
        mMediaPlayer.release();
        mMediaPlayer = null;
    }


    public void startVideo() {
        if (mMediaPlayer == null) return;
        // Not ready yet, so the request is remembered; onPrepared calls back here once preparation
        // ends.
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        mMediaPlayer.start();
        ivPlay.setVisibility(View.GONE);

    }

    public void pauseVideo() {
        // Cleared even when nothing is playing, so a pause before preparation ends cancels a
        // queued start.
        mStartWhenPrepared = false;
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying())
            return;
        mMediaPlayer.pause();
        ivPlay.setVisibility(View.VISIBLE);

    }

    public void finishVideo() {
        ivCover.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.VISIBLE);
    }


    public void stopVideo() {
        if (mMediaPlayer != null) {
            // MediaPlayer allows stop() only once prepared, so a player that is still preparing is
            // released directly.
            if (mPrepared)
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        ivCover.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.VISIBLE);
        // The TextureView stays hidden while no player exists; the destroyed callback makes it
        // visible again.
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void startDismissControlViewTimer() {
        //2.5秒后隐藏播放图标
        cancelDismissControlViewTimer();
        timer = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        // One-shot, 2500 ms after this call; the task runs on the Timer's own background thread.
        timer.schedule(mDismissControlViewTimerTask, 2500);
    }

    public void cancelDismissControlViewTimer() {
        if (timer != null)
            timer.cancel();
        if (mDismissControlViewTimerTask != null)
            mDismissControlViewTimerTask.cancel();
    }

    /**
     * Runs on the Timer thread, which is why dissmissControlView posts the visibility change
     * instead of setting it directly.
     */
    public class DismissControlViewTimerTask extends TimerTask {

        @Override
        public void run() {
            //消失播放图标
            dissmissControlView();
        }
    }

    public void animateExit(Info originalInfo) {
        Info info = PhotoView.getBigImageViewInfo(ivCover);
        // Both the thumbnail's info and the cover's current image info are needed; if either is
        // null, nothing animates.
        if (originalInfo == null || info == null) return;
        RectF rectF = info.getmImgRect();
        RectF originalRectF = originalInfo.getmBaseRect();
        // This scale shrinks the shown image to the thumbnail size: for example, a 1080 px wide
        // image and a 270 px thumbnail give 0.25.
        float scaleX = originalRectF.width() / rectF.width();
        float scaleY = originalRectF.height() / rectF.height();

        // The distance between the centres of the cover and the thumbnail; the views move by its
        // negative so they end over the thumbnail.
        float offsetY = info.getmRect().centerY() - originalInfo.getmRect().centerY();
        float offsetX = info.getmRect().centerX() - originalInfo.getmRect().centerX();
        ViewAnimator.animate(ivPlay)
                .scale(1F, 0.7f)
                .translationY(0, -offsetY)
                .translationX(0, -offsetX)
                .duration(ANIMATE_DURING)
                .start();
        // The container shrinks and fades out in half the duration while ivCover animates into the
        // thumbnail's rectangle.
        ViewAnimator.animate(container)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .alpha(1f, 0)
                .translationY(0, -offsetY)
                .translationX(0, -offsetX)
                .duration(ANIMATE_DURING / 2)
                .start();
        // The end callback is empty, so nothing is hidden or reset when the exit animation
        // finishes.
        ivCover.animaTo(originalInfo, () -> {
        });
    }

    public void animateEnter(Info info) {
        if (info == null) return;
        Rect rect = new Rect();
        // The cover's hit rect, its bounds in this layout, is the target. The same scale and
        // centre-offset math as animateExit runs the other way, from the thumbnail up to full
        // size.
        ivCover.getHitRect(rect);
        RectF originalRectF = info.getmBaseRect();
        float scaleX = originalRectF.width() / rect.width();
        float scaleY = originalRectF.height() / rect.height();
        float offsetY = rect.centerY() - info.getmRect().centerY();
        float offsetX = rect.centerX() - info.getmRect().centerX();

        ViewAnimator.animate(ivPlay)
                .scale(0.7f, 1.0f)
                .translationY(-offsetY, 0)
                .translationX(-offsetX, 0)
                .duration(ANIMATE_DURING)
                .start();
        ViewAnimator.animate(container)
                .scaleX(scaleX, 1.0f)
                .scaleY(scaleY, 1.0f)
                .alpha(0, 1.0f)
                .translationY(-offsetY, 0)
                .translationX(-offsetX, 0)
                .duration(ANIMATE_DURING)
                .start();
        ivCover.animaFrom(info);
    }

    public void dissmissControlView() {
        // Posted because the timer task calls this from a background thread, and views may only be
        // changed on the UI thread.
        post(() -> ivPlay.setVisibility(View.INVISIBLE));
    }
}
