/*
 * Keeps its state in checked, while thumbPosition (0 to 1) drives all drawing. setChecked, which
 * taps reach through toggle, updates the state, notifies the listener and starts a 200 ms
 * ValueAnimator that moves thumbPosition and invalidates on each frame. onDraw derives both the
 * thumb's x position and the track colour from thumbPosition, so the colour fades between off and
 * on while the thumb slides. The listener runs at once, before the animation has finished.
 */
package com.ralneria.coolplay.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * On/off switch drawn as a rounded track with a round thumb that slides from left (off) to right
 * (on). A tap switches it and tells the listener; setChecked switches it from code. The start
 * state can be given with android:checked.
 */
public class SwitchButton extends View implements Checkable {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private boolean checked;
    /** 0 = thumb at the left (off), 1 = at the right (on) */
    private float thumbPosition;
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        // A soft 2 dp shadow, shifted 1 px down at low alpha, so the white thumb stands out
        // against a light track.
        thumbPaint.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 1, 0x33000000);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
            checked = a.getBoolean(0, false);
            a.recycle();
        }
        // Starts at the end position without any animation, so a switch inflated as checked is
        // drawn on from the first frame.
        thumbPosition = checked ? 1 : 0;
        setClickable(true);
        // The view registers itself as its own click listener, so a caller's setOnClickListener
        // replaces this one and taps stop toggling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // A repeated value starts no animation and fires no callback, so code can set the same
        // state without the listener hearing it again.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // checked changes immediately; only the drawing lags behind while the thumb animates.
        animateThumb(checked ? 1 : 0);
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void animateThumb(float target) {
        // Cancelling leaves thumbPosition wherever the old animation had reached, and the new
        // animation starts from there, so a quick second tap reverses the thumb smoothly partway
        // through.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 x 30 dp, e.g. 150 x 90 px at density 3; resolveSize lets an exact
        // or smaller parent size take precedence.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float padding = 2 * getResources().getDisplayMetrics().density;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        trackRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        // At thumbPosition 0.5 each colour channel lies halfway between the off and on colours.
        trackPaint.setColor(blend(COLOR_OFF, COLOR_ON, thumbPosition));
        canvas.drawRoundRect(trackRect, height / 2, height / 2, trackPaint);
        // The thumb fills the track height less a 2 dp inset on each side, and its centre travels
        // from startX to endX. Example at density 3 with a 90 px track: the inset is 6, the radius
        // is 39, startX is left + 45 and endX is right - 45.
        float radius = height / 2 - padding;
        float startX = trackRect.left + padding + radius;
        float endX = trackRect.right - padding - radius;
        canvas.drawCircle(startX + (endX - startX) * thumbPosition, trackRect.centerY(), radius, thumbPaint);
    }

    private static int blend(int from, int to, float ratio) {
        // Interpolates each channel linearly and truncates it to an int; alpha is not carried
        // over, because Color.rgb returns an opaque colour.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }

    /**
     * Called from setChecked only after checked has actually changed, whether by a tap or from
     * code.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
