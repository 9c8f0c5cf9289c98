/*
 * Single-thumb seek bar drawn as a white outlined frame, meant to lie over a thumbnail strip.
 * Touch positions become a 0..1 float progress that places the frame along a track set by the
 * padding and the frame width. Each change redraws and is reported to the listener both as an int
 * 0..100 and as the float. The listener also hears when a drag starts and ends. Progress only
 * changes through touch and starts at 0.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 覆盖在缩略图上的单滑块进度条，滑块是一个白色框。进度 0..100，同时给出 0..1 的小数进度
 */
public class ImageSeekBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbWidth;
    private float mProgress;
    private OnSeekBarChangeListener mListener;

    public ImageSeekBar(Context context) {
        this(context, null);
    }

    public ImageSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbWidth = 40 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public float getProgressFloat() {
        return mProgress;
    }

    private float trackWidth() {
        // The track is the distance the frame's left edge can travel: width minus both paddings
        // minus one frame width. It is never below 1, so the ratio in updateProgress cannot divide
        // by zero.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - mThumbWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At progress 0 the frame sits flush with the left padding; at 1 its right edge meets the
        // right padding.
        float left = getPaddingLeft() + trackWidth() * mProgress;
        canvas.drawRect(left, getPaddingTop(), left + mThumbWidth, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the frame is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    // The start is reported before the first progress change of the drag, because
                    // a press also moves the frame to the touch point.
                    mListener.onStartTrackingTouch(this);
                }
                updateProgress(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateProgress(float x) {
        // The touch point is the centre of the thumb frame.
        float ratio = (x - getPaddingLeft() - mThumbWidth / 2) / trackWidth();
        float progress = Math.max(0, Math.min(1, ratio));
        // If the value is unchanged after clamping, for example when dragging beyond either end,
        // both the redraw and the callback are skipped.
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            // The float is scaled to 0..100 and rounded, so 0.5 is reported as 50 along with 0.5.
            mListener.onProgressChanged(this, Math.round(progress * 100), progress);
        }
    }

    public interface OnSeekBarChangeListener {
        /**
         * @param progress      0..100
         * @param progressFloat 0..1
         */
        void onProgressChanged(ImageSeekBar seekBar, int progress, float progressFloat);

        void onStartTrackingTouch(ImageSeekBar seekBar);

        void onStopTrackingTouch(ImageSeekBar seekBar);
    }
}
