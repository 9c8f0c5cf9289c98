// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not served by the registry); the app's
// IJKVideoPlayer builds on it. A plain player view: the engine from PlayerFactory draws into a
// TextureView sized by GSYVideoType; a thumbnail layer, a start button, a loading mark, top and
// bottom bars (seek bar, times) and a thin bottom progress line. A tap shows or hides the bars, a
// double tap pauses or resumes. The cache flag of setUp is kept but nothing is cached.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.Locale;

import moe.codeest.enviews.ENDownloadView;

public class StandardGSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    /**
     * No buffering state exists here, so a stall while more data loads stays in the playing state;
     * the library also has a state for buffering.
     */
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 3;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 4;
    public static final int CURRENT_STATE_ERROR = 5;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mNeedLockFull;
    protected boolean mLooping;
    protected boolean mCache;
    protected String mUrl;
    protected String mTitle;

    protected FrameLayout mTextureViewContainer;
    protected RelativeLayout mThumbImageViewLayout;
    protected View mThumbImageView;
    protected ImageView mStartButton;
    protected View mLoadingProgressBar;
    protected ViewGroup mTopContainer;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ProgressBar mBottomProgressBar;
    protected ImageView mLockScreen;

    /**
     * Each view creates and owns its own engine, so several views can play at once; in the library
     * playback goes through a shared GSYVideoManager, and starting one video stops the one that
     * was playing.
     */
    private IPlayerManager playerManager;
    private float speed = 1f;
    private RenderView renderView;
    private Surface surface;
    private int bufferPercent;
    private Handler handler;
    private GestureDetector gestureDetector;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                long duration = getDuration();
                long position = playerManager == null ? 0 : playerManager.getCurrentPosition();
                int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
                setProgressAndTime(progress, bufferPercent, (int) position, (int) duration, false);
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Here the flag only decides whether the lock icon may show; the library makes its fullscreen
     * view through startWindowFullscreen, which this stub does not have.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the views; subclasses add theirs after calling super.
     */
    protected void init(Context context) {
        // The views are built in code here, while the library inflates them from a layout resource
        // chosen by getLayoutId, so a subclass cannot swap the layout that way with this stub.
        handler = new Handler(Looper.getMainLooper());
        setBackgroundColor(Color.BLACK);

        mTextureViewContainer = new FrameLayout(context);
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        top.setPadding(dp(6), dp(6), dp(6), dp(6));
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        top.addView(mBackButton, new LinearLayout.LayoutParams(dp(24), dp(24)));
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTopContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        bottom.setPadding(dp(6), dp(6), dp(6), dp(6));
        mCurrentTimeTextView = timeText(context);
        mProgressBar = new SeekBar(context);
        mTotalTimeTextView = timeText(context);
        bottom.addView(mCurrentTimeTextView);
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(mTotalTimeTextView);
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(getDuration() * seekBar.getProgress() / 100);
            }
        });

        mBottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBottomProgressBar.setMax(100);
        addView(mBottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.BOTTOM));

        // The lock icon gets no click listener here, so tapping it does nothing; in the library it
        // locks and unlocks the controls in fullscreen.
        mLockScreen = new ImageView(context);
        mLockScreen.setImageResource(android.R.drawable.ic_lock_lock);
        LayoutParams lockLp = new LayoutParams(dp(32), dp(32), Gravity.START | Gravity.CENTER_VERTICAL);
        lockLp.leftMargin = dp(12);
        addView(mLockScreen, lockLp);

        ENDownloadView loading = new ENDownloadView(context);
        mLoadingProgressBar = loading;
        addView(loading, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        mStartButton = new ImageView(context);
        addView(mStartButton, new LayoutParams(dp(48), dp(48), Gravity.CENTER));
        mStartButton.setOnClickListener(v -> clickStartIcon());

        // Only taps reach this detector; the library's player also reads drags on the picture to
        // seek and to change volume and brightness, which this stub ignores.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickUiToggle();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return true;
            }
        });
        mTextureViewContainer.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        mThumbImageViewLayout.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        changeUiToNormal();
    }

    /**
     * Puts a view (e.g. a cover picture) into the thumbnail layer, shown until the video plays.
     */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        if (view != null) {
            mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (playerManager != null) {
            releasePlayer();
        }
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title == null ? "" : title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return url != null && url.length() > 0;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (playerManager != null) {
            playerManager.setLooping(looping);
        }
    }

    public boolean isLooping() {
        return mLooping;
    }

    /**
     * Playback speed, 1 = normal: applied by the engine now and for the next playbacks.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (playerManager != null) {
            playerManager.setSpeed(speed);
        }
    }

    /**
     * Opens the url set by setUp with the engine PlayerFactory names and plays it once prepared.
     */
    public void startPlayLogic() {
        if (mUrl == null || mUrl.length() == 0) {
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        releasePlayer();
        addRenderView();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        playerManager = PlayerFactory.getPlayManager();
        final IPlayerManager manager = playerManager;
        Debuger.printfLog("startPlayLogic " + manager.getClass().getSimpleName() + " " + mUrl);
        try {
            manager.prepare(getContext(), mUrl, mLooping, new IPlayerManager.Listener() {
                @Override
                public void onPrepared() {
                    if (manager == playerManager) {
                        StandardGSYVideoPlayer.this.onPrepared();
                    }
                }

                @Override
                public void onCompletion() {
                    if (manager == playerManager) {
                        onAutoCompletion();
                    }
                }

                @Override
                public void onError(int what, int extra) {
                    if (manager == playerManager) {
                        Debuger.printfLog("play error " + what + "/" + extra + " " + mUrl);
                        releasePlayer();
                        setStateAndUi(CURRENT_STATE_ERROR);
                    }
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    if (renderView != null) {
                        renderView.setVideoSize(width, height);
                    }
                }

                @Override
                public void onBufferingUpdate(int percent) {
                    bufferPercent = percent;
                }
            });
            manager.setSpeed(speed);
            if (surface != null) {
                manager.setSurface(surface);
            }
        } catch (Exception e) {
            Debuger.printfLog("cannot play " + mUrl + ": " + e);
            releasePlayer();
            setStateAndUi(CURRENT_STATE_ERROR);
        }
    }

    public void onPrepared() {
        if (playerManager == null) {
            return;
        }
        playerManager.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /**
     * The video played to its end by itself.
     */
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    /**
     * Playback has been stopped and its engine freed.
     */
    public void onCompletion() {
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && playerManager != null) {
            playerManager.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE && playerManager != null) {
            playerManager.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * Stops and frees the engine; the view shows its first look again.
     */
    public void onVideoReset() {
        releasePlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        releasePlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
        onCompletion();
    }

    public void seekTo(long position) {
        if (playerManager != null && position >= 0) {
            playerManager.seekTo(position);
        }
    }

    public long getDuration() {
        return playerManager == null ? 0 : playerManager.getDuration();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        if (mCurrentState != CURRENT_STATE_NORMAL) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        super.onDetachedFromWindow();
    }

    // ---- UI, overridable ----

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        handler.removeCallbacks(progressTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                handler.post(progressTask);
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                handler.post(progressTask);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                setProgressAndTime(100, 100, (int) getDuration(), (int) getDuration(), true);
                changeUiToCompleteShow();
                break;
            default:
                changeUiToError();
                break;
        }
    }

    /**
     * forceChange is ignored, so the 300 ms progress task overwrites the seek bar even while the
     * user is dragging it; the library skips these updates while its bar is being touched.
     */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        mProgressBar.setProgress(progress);
        mProgressBar.setSecondaryProgress(secProgress);
        mBottomProgressBar.setProgress(progress);
        mBottomProgressBar.setSecondaryProgress(secProgress);
        mCurrentTimeTextView.setText(formatTime(currentTime));
        mTotalTimeTextView.setText(formatTime(totalTime));
    }

    protected void touchDoubleUp() {
        clickStartIcon();
    }

    /**
     * A tap shows the bars when hidden and hides them when shown.
     */
    protected void onClickUiToggle() {
        boolean shown = mBottomContainer.getVisibility() == VISIBLE;
        setViewShowState(mTopContainer, shown ? INVISIBLE : VISIBLE);
        setViewShowState(mBottomContainer, shown ? INVISIBLE : VISIBLE);
        setViewShowState(mStartButton, shown ? INVISIBLE : VISIBLE);
        setViewShowState(mBottomProgressBar, shown ? VISIBLE : INVISIBLE);
        setViewShowState(mLockScreen, (!shown && mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
    }

    protected void changeUiToNormal() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        resetLoading();
        updateStartImage();
        setProgressAndTime(0, 0, 0, 0, true);
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).start();
        }
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        setViewShowState(mLockScreen, GONE);
        resetLoading();
        updateStartImage();
    }

    protected void changeUiToPauseShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        resetLoading();
        updateStartImage();
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        resetLoading();
        updateStartImage();
    }

    protected void changeUiToError() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        resetLoading();
        updateStartImage();
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The start button shows pause while playing and play otherwise.
     */
    protected void updateStartImage() {
        mStartButton.setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                startPlayLogic();
                break;
        }
    }

    // ---- internals ----

    private void resetLoading() {
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
    }

    private void addRenderView() {
        mTextureViewContainer.removeAllViews();
        renderView = new RenderView(getContext());
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                if (playerManager != null) {
                    playerManager.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (playerManager != null) {
                    playerManager.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        mTextureViewContainer.addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        bufferPercent = 0;
        if (playerManager != null) {
            IPlayerManager old = playerManager;
            playerManager = null;
            try {
                old.release();
            } catch (RuntimeException e) {
                Debuger.printfLog("release failed: " + e);
            }
        }
    }

    private TextView timeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        tv.setPadding(dp(4), 0, dp(4), 0);
        return tv;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private static String formatTime(long ms) {
        long total = Math.max(0, ms) / 1000;
        long h = total / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * The picture surface; sized to the video as GSYVideoType says (fitted or filling).
     */
    private static class RenderView extends TextureView {
        private int videoWidth;
        private int videoHeight;

        RenderView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int pw = getMeasuredWidth();
            int ph = getMeasuredHeight();
            if (videoWidth <= 0 || videoHeight <= 0 || pw <= 0 || ph <= 0) {
                return;
            }
            float sx = (float) pw / videoWidth;
            float sy = (float) ph / videoHeight;
            // Any show type other than SCREEN_TYPE_FULL is fitted here; the library's GSYVideoType
            // has further types, such as fixed 16:9 and 4:3 ratios, that this measure does not
            // handle.
            float s = GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_FULL ? Math.max(sx, sy) : Math.min(sx, sy);
            setMeasuredDimension(Math.round(videoWidth * s), Math.round(videoHeight * s));
        }
    }
}
