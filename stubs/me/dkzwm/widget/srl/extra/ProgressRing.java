// Part of the SmoothRefreshLayout stand-in (the served 1.7.2.4 lacks members the app uses, so the
// whole package part is a stand-in): the round progress mark MaterialHeader and MaterialFooter
// draw. While pulled it grows with the pull; while refreshing it turns.
package me.dkzwm.widget.srl.extra;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Draws a 12 dp-radius arc centred in the host view. setPercent clamps the value to 0..1 and
 * sweeps up to 300 degrees from the top. start spins a fixed 270-degree arc once every 900 ms
 * until stop is called.
 */
public class ProgressRing {

    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator spin;
    private float percent;
    private float angle;

    public ProgressRing(View host, int color) {
        this.host = host;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * host.getResources().getDisplayMetrics().density);
        paint.setColor(color);
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(1, percent));
        host.invalidate();
    }

    public void start() {
        if (spin != null) {
            return;
        }
        spin = ValueAnimator.ofFloat(0, 360);
        spin.setDuration(900);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            host.invalidate();
        });
        spin.start();
    }

    public void stop() {
        if (spin != null) {
            spin.cancel();
            spin = null;
        }
        angle = 0;
        host.invalidate();
    }

    public void draw(Canvas canvas) {
        float density = host.getResources().getDisplayMetrics().density;
        float radius = 12 * density;
        float cx = host.getWidth() / 2f;
        float cy = host.getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (spin != null) {
            canvas.drawArc(oval, angle - 90, 270, false, paint);
        } else if (percent > 0) {
            canvas.drawArc(oval, -90, 300 * percent, false, paint);
        }
    }
}
