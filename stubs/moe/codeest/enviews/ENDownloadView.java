// Stand-in for the ENViews library's ENDownloadView (not served by the registry).
// A round loading mark: at rest it shows a ring with a down arrow; after start() an arc turns
// round the ring until reset() brings it back to rest.
package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Draws a ring inset by the 3dp stroke and centred on the shorter side; while the one-second
 * looping animator runs, a quarter arc turns round it, otherwise a down arrow shows. start() does
 * nothing while spinning, and detaching resets.
 */
public class ENDownloadView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator spin;
    private float angle;

    public ENDownloadView(Context context) {
        this(context, null);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public void start() {
        if (spin != null) {
            return;
        }
        spin = ValueAnimator.ofFloat(0, 360);
        spin.setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        spin.start();
    }

    public void reset() {
        if (spin != null) {
            spin.cancel();
            spin = null;
        }
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, ringPaint);
        if (spin != null) {
            canvas.drawArc(oval, angle - 90, 90, false, arcPaint);
        } else {
            float cx = oval.centerX();
            float cy = oval.centerY();
            float h = size / 4f;
            canvas.drawLine(cx, cy - h, cx, cy + h, arcPaint);
            canvas.drawLine(cx - h * 0.6f, cy + h * 0.4f, cx, cy + h, arcPaint);
            canvas.drawLine(cx + h * 0.6f, cy + h * 0.4f, cx, cy + h, arcPaint);
        }
    }
}
