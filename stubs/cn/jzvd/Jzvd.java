// Stand-in for the JiaoZiVideoPlayer library's Jzvd (its served versions lack members the app
// uses, so the whole package is a stand-in). A plain video player view: a JZTextureView showing
// an android.media.MediaPlayer, a start/pause button, a seek bar with times. One player plays at
// a time: starting one resets the one that played before.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class Jzvd extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "Jzvd";

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_AUTO_COMPLETE = 5;
    public static final int STATE_ERROR = 6;

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;
    public static final int SCREEN_TINY = 2;

    public static final int VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER = 0;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT = 1;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP = 2;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL = 3;

    /** How every player sizes its picture (see JZTextureView). */
    public static int VIDEO_IMAGE_DISPLAY_TYPE = VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER;

    /** The player that plays (or last played) now. */
    public static Jzvd CURRENT_JZVD;
    private static boolean pausedByLifecycle;

    public int state = STATE_NORMAL;
    public int screen = SCREEN_NORMAL;
    public JZDataSource jzDataSource;

    public FrameLayout textureViewContainer;
    public JZTextureView textureView;
    public ImageView startButton;
    public ImageView fullscreenButton;
    public SeekBar progressBar;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    public LinearLayout bottomContainer;

    protected MediaPlayer mediaPlayer;
    private Surface surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING || state == STATE_PAUSE) {
                updateProgress();
                handler.postDelayed(this, 300);
            }
        }
    };

    public Jzvd(Context context) {
        this(context, null);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureViewContainer = new FrameLayout(context);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureViewContainer.setOnClickListener(this);

        bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        bottomContainer.setBackgroundColor(0x66000000);
        int pad = dp(6);
        bottomContainer.setPadding(pad, pad, pad, pad);
        currentTimeTextView = timeText(context);
        progressBar = new SeekBar(context);
        totalTimeTextView = timeText(context);
        fullscreenButton = new ImageView(context);
        // The fullscreen button gets no click listener in this stub, so tapping it does nothing,
        // while the library's Jzvd opens a full-screen player from it.
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        bottomContainer.addView(currentTimeTextView);
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomContainer.addView(totalTimeTextView);
        bottomContainer.addView(fullscreenButton, new LinearLayout.LayoutParams(dp(24), dp(24)));
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSE)) {
                    long duration = safeDuration();
                    mediaPlayer.seekTo((int) (duration * seekBar.getProgress() / 100));
                }
            }
        });

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(dp(48), dp(48), Gravity.CENTER));
        resetProgressAndTime();
    }

    public void setUp(JZDataSource jzDataSource, int screen) {
        if (this.jzDataSource != null && mediaPlayer != null) {
            reset();
        }
        this.jzDataSource = jzDataSource;
        this.screen = screen;
        onStateNormal();
    }

    public static void setVideoImageDisplayType(int type) {
        VIDEO_IMAGE_DISPLAY_TYPE = type;
        if (CURRENT_JZVD != null && CURRENT_JZVD.textureView != null) {
            CURRENT_JZVD.textureView.requestLayout();
        }
    }

    /**
     * Plays the data source from the start; the player that played before is reset.
     */
    public void startVideo() {
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            CURRENT_JZVD.reset();
        }
        CURRENT_JZVD = this;
        releasePlayer();
        Object url = jzDataSource == null ? null : jzDataSource.getCurrentUrl();
        if (url == null) {
            onStateError();
            return;
        }
        textureViewContainer.removeAllViews();
        textureView = new JZTextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        onStatePreparing();
        try {
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            String s = url.toString();
            if (s.startsWith("/")) {
                player.setDataSource(s);
            } else {
                player.setDataSource(getContext(), Uri.parse(s));
            }
            player.setLooping(jzDataSource.looping);
            player.setOnPreparedListener(mp -> {
                if (mp != mediaPlayer) {
                    return;
                }
                state = STATE_PREPARED;
                mp.start();
                onStatePlaying();
            });
            player.setOnCompletionListener(mp -> {
                if (mp == mediaPlayer) {
                    onStateAutoComplete();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mp == mediaPlayer) {
                    Log.e(TAG, "play error " + what + "/" + extra + ": " + s);
                    releasePlayer();
                    onStateError();
                }
                return true;
            });
            player.setOnVideoSizeChangedListener((mp, w, h) -> {
                if (textureView != null) {
                    textureView.setVideoSize(w, h);
                }
            });
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            releasePlayer();
            onStateError();
        }
    }

    /**
     * Stops playing and frees the player; the view goes back to its first look.
     */
    public void reset() {
        releasePlayer();
        textureViewContainer.removeAllViews();
        textureView = null;
        surface = null;
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
        onStateNormal();
    }

    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(formatTime(0));
        totalTimeTextView.setText(formatTime(0));
    }

    /**
     * The back key is not taken by the player: it never opens a window of its own.
     */
    public static boolean backPress() {
        // This stub always returns false, unlike the library, whose backPress closes a full-screen
        // or tiny player it opened and returns true when it did.
        return false;
    }

    public static void goOnPlayOnPause() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PLAYING) {
            CURRENT_JZVD.pause();
            pausedByLifecycle = true;
        }
    }

    public static void goOnPlayOnResume() {
        if (CURRENT_JZVD != null && pausedByLifecycle && CURRENT_JZVD.state == STATE_PAUSE) {
            CURRENT_JZVD.resume();
        }
        pausedByLifecycle = false;
    }

    @Override
    public void onClick(View v) {
        // In this stub a tap on the picture pauses or resumes, while in the library's JzvdStd such
        // a tap shows or hides the controls.
        if (v == startButton || v == textureViewContainer) {
            switch (state) {
                case STATE_PLAYING:
                    pause();
                    break;
                case STATE_PAUSE:
                    resume();
                    break;
                case STATE_PREPARING:
                case STATE_PREPARED:
                    break;
                default:
                    if (v == startButton) {
                        startVideo();
                    }
                    break;
            }
        }
    }

    protected void pause() {
        if (mediaPlayer != null && state == STATE_PLAYING) {
            mediaPlayer.pause();
            onStatePause();
        }
    }

    protected void resume() {
        if (mediaPlayer != null && state == STATE_PAUSE) {
            mediaPlayer.start();
            onStatePlaying();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (CURRENT_JZVD == this) {
            reset();
        }
        super.onDetachedFromWindow();
    }

    // ---- states; subclasses add their own views ----

    protected void onStateNormal() {
        state = STATE_NORMAL;
        handler.removeCallbacks(progressTask);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
        resetProgressAndTime();
    }

    protected void onStatePreparing() {
        state = STATE_PREPARING;
        startButton.setVisibility(INVISIBLE);
    }

    protected void onStatePlaying() {
        state = STATE_PLAYING;
        startButton.setImageResource(android.R.drawable.ic_media_pause);
        startButton.setVisibility(INVISIBLE);
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    protected void onStatePause() {
        state = STATE_PAUSE;
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    protected void onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE;
        handler.removeCallbacks(progressTask);
        progressBar.setProgress(100);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    protected void onStateError() {
        state = STATE_ERROR;
        handler.removeCallbacks(progressTask);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    protected void onProgress(int progress, long position, long duration) {
        progressBar.setProgress(progress);
        currentTimeTextView.setText(formatTime(position));
        totalTimeTextView.setText(formatTime(duration));
    }

    private void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }
        long duration = safeDuration();
        long position;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        onProgress(progress, position, duration);
    }

    private long safeDuration() {
        try {
            return mediaPlayer == null ? 0 : Math.max(0, mediaPlayer.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            try {
                old.release();
            } catch (RuntimeException ignored) {
                // already released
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

    protected int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    static String formatTime(long ms) {
        long total = ms / 1000;
        long h = total / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
