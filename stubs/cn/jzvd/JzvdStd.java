// Stand-in for the JiaoZiVideoPlayer library's JzvdStd (its served versions lack
// resetAllVideos(), hideAllViewAdaptFullScreen() and thumbImageView together, so the whole package
// is a stand-in). Jzvd with a thumbnail shown until the video plays, a top bar (back button,
// title, battery mark) and a thin progress line along the bottom.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JzvdStd extends Jzvd {

    public ImageView thumbImageView;
    public ImageView backButton;
    public ImageView batteryLevel;
    public TextView titleTextView;
    public ProgressBar bottomProgressBar;
    public LinearLayout topContainer;
    private boolean controlsHidden;

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // above the picture, below the controls
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbImageView.setOnClickListener(v -> onClick(startButton));

        topContainer = new LinearLayout(context);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(6);
        topContainer.setPadding(pad, pad, pad, pad);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        batteryLevel = new ImageView(context);
        // The battery mark is a fixed icon in this stub, while the library's JzvdStd sets it from
        // the battery level the device reports.
        batteryLevel.setImageResource(android.R.drawable.ic_lock_idle_charging);
        topContainer.addView(backButton, new LinearLayout.LayoutParams(dp(24), dp(24)));
        topContainer.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topContainer.addView(batteryLevel, new LinearLayout.LayoutParams(dp(20), dp(20)));
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setMax(100);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.BOTTOM));
        bottomProgressBar.setVisibility(INVISIBLE);
        bringChildToFront(startButton);
        resetProgressAndTime();
    }

    /**
     * Resets the one player that plays (or played last); it shows its thumbnail again.
     */
    public static void resetAllVideos() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.reset();
        }
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        super.setUp(jzDataSource, screen);
        titleTextView.setText(jzDataSource == null ? "" : jzDataSource.title);
        backButton.setVisibility(screen == SCREEN_FULLSCREEN ? VISIBLE : GONE);
        backButton.setOnClickListener(v -> {
            if (getContext() instanceof android.app.Activity) {
                ((android.app.Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Leaves only the picture (and its thumbnail until it plays): no bars, no buttons.
     */
    public void hideAllViewAdaptFullScreen() {
        controlsHidden = true;
        topContainer.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
        bottomProgressBar.setVisibility(GONE);
        startButton.setVisibility(GONE);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgress(0);
        }
    }

    @Override
    protected void onStateNormal() {
        super.onStateNormal();
        thumbImageView.setVisibility(VISIBLE);
        showControls(true);
    }

    @Override
    protected void onStatePreparing() {
        super.onStatePreparing();
        thumbImageView.setVisibility(VISIBLE);
    }

    @Override
    protected void onStatePlaying() {
        super.onStatePlaying();
        thumbImageView.setVisibility(GONE);
        // This stub hides the controls as soon as playing starts, while the library's JzvdStd
        // keeps them up and hides them after a short delay.
        showControls(false);
    }

    @Override
    protected void onStatePause() {
        super.onStatePause();
        showControls(true);
    }

    @Override
    protected void onStateAutoComplete() {
        super.onStateAutoComplete();
        thumbImageView.setVisibility(VISIBLE);
        showControls(true);
    }

    @Override
    protected void onStateError() {
        super.onStateError();
        thumbImageView.setVisibility(VISIBLE);
        showControls(true);
    }

    @Override
    protected void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        bottomProgressBar.setProgress(progress);
    }

    /**
     * While playing only the thin progress line shows; otherwise the bars and the button do.
     */
    private void showControls(boolean show) {
        if (controlsHidden) {
            startButton.setVisibility(GONE);
            return;
        }
        topContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        bottomContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        bottomProgressBar.setVisibility(show ? INVISIBLE : VISIBLE);
    }
}
