package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Penalty countdown of a live room: the seconds left (counted down once a second) and the
 * room's penalty progress in percent. When the time runs out the listener's onTimeOut is called
 * once and the view hides. The view is hidden while no countdown runs.
 */
public class LiveCountDownView extends LinearLayout {

    private final TextView tvTime;
    private final ProgressBar progressBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractionListener listener;
    private boolean started;
    private int remainingSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            remainingSeconds--;
            showTime();
            if (remainingSeconds <= 0) {
                stopCount();
                if (listener != null) {
                    listener.onTimeOut();
                }
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    public LiveCountDownView(Context context) {
        this(context, null);
    }

    public LiveCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (6 * density);
        setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#66000000"));
        background.setCornerRadius(16 * density);
        setBackground(background);

        tvTime = new TextView(context);
        tvTime.setTextColor(Color.WHITE);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(tvTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LayoutParams barLp = new LayoutParams((int) (80 * density), (int) (6 * density));
        barLp.leftMargin = padding;
        addView(progressBar, barLp);
        setVisibility(GONE);
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts counting down from duration seconds with the given progress; a running countdown is
     * restarted.
     */
    public void startCount(Integer duration, Integer progress) {
        handler.removeCallbacks(tick);
        remainingSeconds = duration == null ? 0 : duration;
        setProgress(progress);
        started = true;
        setVisibility(VISIBLE);
        showTime();
        if (remainingSeconds <= 0) {
            tick.run();
        } else {
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * The penalty progress in percent, kept within 0 to 100; null counts as 0.
     */
    public void setProgress(Integer progress) {
        int value = progress == null ? 0 : Math.max(0, Math.min(100, progress));
        progressBar.setProgress(value);
    }

    /**
     * Stops counting and hides the view; the time left stays as it was.
     */
    public void stopCount() {
        started = false;
        handler.removeCallbacks(tick);
        setVisibility(GONE);
    }

    /**
     * Stops counting and resets time and progress.
     */
    public void clear() {
        stopCount();
        remainingSeconds = 0;
        progressBar.setProgress(0);
        showTime();
    }

    private void showTime() {
        int seconds = Math.max(0, remainingSeconds);
        tvTime.setText(String.format(Locale.CHINA, "倒计时 %02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface InteractionListener {
        /**
         * 倒计时结束
         */
        void onTimeOut();
    }
}
