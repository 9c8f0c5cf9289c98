/*
 * Shows one video over its cover image, playing it through a MediaPlayerWrapper onto a TextureView
 * surface. The caller sets title and back action, then calls init(videoPath, coverUrl), which
 * loads the cover and waits for the texture. When the surface is available a player is built and
 * prepared, and its callbacks report rotation and size back to this view. The play button toggles
 * start and pause, a tap on the video pauses it, and the cover hides once frames arrive while
 * playing. Destroying the surface tears down player and Surface, and animateEnter and animateExit
 * morph the container to and from a thumbnail's bounds.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JZTextureView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.cyranor.video.media.VideoInfo;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.media.MediaPlayerWrapper;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyVideoPlayerV2 extends ConstraintLayout implements MediaPlayerWrapper.IMediaCallback {

    private static final String TAG = "MyVideoPlayer";
    /**
     * Animation length in milliseconds, shared by the cover's own zoom and the container and
     * play-button animations; animateExit fades the container in half of it, 200 ms.
     */
    private int ANIMATE_DURING = 400;
    public ConstraintLayout container;
    public PhotoView ivCover;
    public ImageView ivPlay, ivBack;
    private JZTextureView surfaceView;
    private String videoPath;
    private DismissControlViewTimerTask mDismissControlViewTimerTask;
    private Timer timer;

    /**
     * Null until the texture surface is available and again after stopVideo, so the start, pause
     * and stop paths check it first.
     */
    private MediaPlayerWrapper mMediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture for the player; stopVideo releases it after the
     * player that draws into it.
     */
    private Surface mSurface;
    private Context context;
    private int videoHeight;
    private int videoWidth;
    public TextView tvTitle;
    /**
     * Rotation in degrees last reported by onRotate, 0 until then; onVideoPrepare reads it to
     * decide whether to swap width and height.
     */
    private int rotate;

    public MyVideoPlayerV2(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyVideoPlayerV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyVideoPlayerV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflates the layout into this view itself, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.tx_video_player_v2, this);
        surfaceView = findViewById(R.id.surface_view);
        ivCover = findViewById(R.id.iv_cover);
        ivCover.setAnimaDuring(ANIMATE_DURING);
        ivCover.setEnabled(false);
        container = findViewById(R.id.container);
        ivPlay = findViewById(R.id.iv_play);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        // Toggles playback; before the player exists, while the surface is not yet available, taps
        // do nothing.
        ivPlay.setOnClickListener((View v) -> {
            if (mMediaPlayer == null)  return;
            if (mMediaPlayer.isPlaying()){
                pauseVideo();
            } else {
                startVideo();
            }
        });
        // A tap on the video only pauses; resuming goes through the play button, which pauseVideo
        // makes visible again.
        surfaceView.setOnClickListener((View v) -> {
            pauseVideo();
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setBackClickListener(OnClickListener onClickListener) {
        ivBack.setOnClickListener(onClickListener);
    }

    /**
     * The player is created only from onSurfaceTextureAvailable, so playback depends on this
     * listener being in place when the texture's surface is created.
     */
    public void init(String videoPath, String coverUrl) {
        this.videoPath = videoPath;
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                initVideo(videoPath);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Tears the player down when the surface goes away. Returning true tells
                // TextureView to release the SurfaceTexture itself.
                stopVideo();
               return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Runs for each new frame drawn into the texture; the cover hides only while the
                // player reports playing, so a prepared but unstarted video keeps its cover.
                Log.i(TAG, "onSurfaceTextureUpdated: ===============================================================");
                if (mMediaPlayer.isPlaying()){
                    ivCover.setVisibility(View.GONE);
                }
            }
        });

        // A cover value without a slash is treated as a bare name and prefixed with the topic
        // image base URL, so "abc.jpg" becomes that base plus "abc.jpg", while "img/abc.jpg" is
        // loaded as given.
        if (coverUrl == null || !coverUrl.contains("/")) {
            coverUrl = AliOssService.TOPIC_IMAGE_PRE_URL + coverUrl;
        }
        GlideLoadUtils.glideLoad(context, coverUrl, ivCover);
    }

    /**
     * Builds a fresh player each time the surface becomes available, binds it to a new Surface
     * over the current texture and prepares a one-item playlist; size and rotation then arrive
     * through the callbacks below.
     */
    private void initVideo(String videoPath) {
        mMediaPlayer = new MediaPlayerWrapper();
        mMediaPlayer.setListener(this);
        mSurface = new Surface(surfaceView.getSurfaceTexture());
        mMediaPlayer.setSurface(mSurface);
        // Any setup exception is printed and swallowed, leaving mMediaPlayer set but possibly
        // unprepared.
        try {
            List<String> list = new ArrayList<>();
            list.add(videoPath);
            mMediaPlayer.setDataSource(list);
            mMediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the play button as soon as start is requested; does nothing before initVideo or after
     * stopVideo.
     */
    public void startVideo() {
        if (mMediaPlayer == null)  return;
        mMediaPlayer.start();
        ivPlay.setVisibility(GONE);
    }


    public void pauseVideo() {
        // A player that is not playing is not paused, so the play button reappears only on a real
        // pause.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            ivPlay.setVisibility(VISIBLE);
        }
    }

    /**
     * Restores the cover and play button without touching the player.
     */
    public void finishVideo(){
        ivCover.setVisibility(VISIBLE);
        ivPlay.setVisibility(VISIBLE);
    }


    /**
     * Releases the player before the Surface it renders into and nulls both, so repeated calls do
     * nothing more; afterwards startVideo is ignored until a new surface triggers initVideo.
     */
    public void stopVideo(){
        if (mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        ivCover.setVisibility(VISIBLE);
        ivPlay.setVisibility(VISIBLE);
        surfaceView.setVisibility(INVISIBLE);
    }


    /**
     * Cancels any earlier countdown so only one hide is pending; a new Timer is needed because a
     * cancelled Timer cannot schedule again. The play button hides 2500 ms later.
     */
    public void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        timer = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        timer.schedule(mDismissControlViewTimerTask, 2500);

    }

    /**
     * Does nothing when no countdown was started, since both fields are null-checked.
     */
    public void cancelDismissControlViewTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }

    }

    /**
     * Runs on the Timer's background thread, so it only forwards to dissmissControlView, which
     * posts the view change.
     */
    public class DismissControlViewTimerTask extends TimerTask {

        @Override
        public void run() {
            dissmissControlView();
        }
    }


    /**
     * Scale is the thumbnail's base rect over the cover's image rect, e.g. 300 px over 1080 px
     * gives about 0.28; translation is the gap between the two view centers, applied negated so
     * the container moves toward the thumbnail. Returns without animating if either info is
     * missing.
     */
    public void animateExit(Info info) {
        Info to = PhotoView.getBigImageViewInfo(ivCover);
        if (info == null || to == null) return;
        RectF toImageRectF = to.getmImgRect();
        RectF fromImageRecf = info.getmBaseRect();
        float scaleX = fromImageRecf.width() / toImageRectF.width();
        float scaleY = fromImageRecf.height() / toImageRectF.height();
        float translateY = to.getmRect().centerY() - info.getmRect().centerY();
        float translateX = to.getmRect().centerX() - info.getmRect().centerX();
        ViewAnimator.animate(ivPlay).scale(1f, 0.7f).translationY(0, -translateY).translationX(0, -translateX).duration(ANIMATE_DURING).start();
        // The container fades out in half the duration, leaving the cover's animaTo to finish the
        // morph.
        ViewAnimator.animate(container)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .alpha(1, 0)
                .translationY(0, -translateY)
                .translationX(0,-translateX)
                .duration(ANIMATE_DURING/2)
                .start();
        ivCover.animaTo(info, new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    /**
     * 播放器进入动画
     *
     * @param info
     */
    public void animateEnter(Info info) {
        if (info == null) return;
        Rect rect = new Rect();
        // The cover's hit rect gives its bounds in parent coordinates, used as the end state; for
        // a 360 px thumbnail and a 1080 px cover, scaleX starts at 0.333 and grows to 1 while the
        // container fades in.
        ivCover.getHitRect(rect);
        RectF fromRectF = info.getmBaseRect();
        float scaleX = fromRectF.width() / rect.width();
        float scaleY = fromRectF.height() / rect.height();
        float translateY = rect.centerY() - info.getmRect().centerY();
        float translateX = rect.centerX() - info.getmRect().centerX();
        ViewAnimator.animate(ivPlay).scale(0.7f,1f).translationY(-translateY, 0).translationX(-translateX, 0).duration(ANIMATE_DURING).start();
        ViewAnimator.animate(container)
                .scaleX(scaleX, 1.0f)
                .scaleY(scaleY, 1.0f)
                .alpha(0, 1)
                .translationY(-translateY,0)
                .translationX(-translateX,0)
                .duration(ANIMATE_DURING)
                .start();
        // The cover runs its own zoom from the thumbnail in parallel.
        ivCover.animaFrom(info);
    }


    /**
     *
     * ======================= 播放器 回调============================
     */
    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPrepare() {
        // For 90 or 270 degrees width and height swap: a 1920x1080 stream rotated 90 is sized 1080
        // wide by 1920 high.
        if (rotate == 90 || rotate == 270) {
            videoWidth = mMediaPlayer.getVideoHeight();
            videoHeight = mMediaPlayer.getVideoWidth();
        } else {
            videoHeight = mMediaPlayer.getVideoHeight();
            videoWidth = mMediaPlayer.getVideoWidth();
        }

        Log.i(TAG, "onVideoPrepare: 播放器准备好了，videoHeight：" +videoHeight+"videoWidth:" +videoWidth);
        surfaceView.setVideoSize(videoWidth, videoHeight);
    }

    /**
     * Scales so the tighter side meets a 1080 by 2160 box exactly: a 1920x1080 video gives ratios
     * 1.78 and 0.5, takes 0.5, and lays out at 3840 by 2160.
     */
    private void calculateVideoViewLayoutParams(int videoHeight, int videoWidth) {
        Log.i(TAG, "calculateVideoViewLayoutParams: videoHeight:" + videoHeight+"videoWidth:" + videoWidth);
        int heightMax,  widthMax;
        widthMax = 1080;
        heightMax = 2160;
        float ratio_width = (float) videoWidth / widthMax;
        float ratio_height = (float) videoHeight / heightMax;
        float ratio = Math.min(ratio_width, ratio_height);
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = (int) (videoWidth / ratio);
        layoutParams.height = (int) (videoHeight / ratio);
        Log.i(TAG, "calculateVideoViewLayoutParams: layoutParams.height :" + layoutParams.height +"layoutParams.width:" + layoutParams.width);
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void onRotate(int rotationDegrees) {
        rotate = rotationDegrees;
        surfaceView.setRotation(rotationDegrees         );
    }


    /***
     * 切换视频
     * @param videoInfo
     */
    @Override
    public void onVideoChanged(VideoInfo videoInfo) {
    }

    @Override
    public void onVideoPause() {

    }

    public void dissmissControlView() {
        // Posting moves the visibility change onto the view's UI thread, since the timer task
        // calls this from a background thread.
        post(() -> ivPlay.setVisibility(INVISIBLE));
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
    }
}
