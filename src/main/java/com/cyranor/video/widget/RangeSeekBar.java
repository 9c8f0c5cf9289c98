/*
 * Two-thumb range selector. Positions are integer indices on a scale of 0..max (default 100).
 * indexToX and xToIndex convert between indices and pixels along a track that is inset by the
 * padding and by one thumb width at each end. On touch down the nearer thumb is grabbed and jumps
 * to the finger. Drags move only that thumb and never past the other one. The listener hears the
 * grab, each index change together with the touch action, and the release with the final indices.
 * setMax resets both thumbs to the ends without a callback.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块范围选择条。滑块位置以 0..max 的刻度表示（默认 max 为 100，即百分比），
 * 左滑块不会越过右滑块
 */
public class RangeSeekBar extends View {

    public static final int THUMB_LEFT = 0;
    public static final int THUMB_RIGHT = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mMax = 100;
    private int mLeftIndex = 0;
    /**
     * The default of 100 matches the default mMax, so the whole scale starts selected.
     */
    private int mRightIndex = 100;
    /**
     * -1 while no drag is in progress; otherwise THUMB_LEFT or THUMB_RIGHT.
     */
    private int mTouchThumb = -1;
    private final float mThumbWidth;

    private OnRangeChangeListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the scale and moves the thumbs to both ends.
     */
    public void setMax(int max) {
        // A max below 1 is raised to 1, which keeps indexToX from dividing by zero.
        mMax = Math.max(1, max);
        mLeftIndex = 0;
        mRightIndex = mMax;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    private float trackWidth() {
        // One thumb width is excluded at each end because the left thumb is drawn left of its
        // index and the right thumb right of it.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - mThumbWidth * 2);
    }

    private float indexToX(int index) {
        // Example: left padding 0, thumb 12 and view width 224 give a track of 200; with max 100,
        // index 50 maps to 12 + 200 * 50 / 100 = 112.
        return getPaddingLeft() + mThumbWidth + trackWidth() * index / mMax;
    }

    private int xToIndex(float x) {
        float ratio = (x - getPaddingLeft() - mThumbWidth) / trackWidth();
        // The ratio is clamped to the track and then rounded to an index. In the example above,
        // x=62 gives (62 - 12) / 200 = 0.25, which is index 25.
        return Math.round(Math.max(0, Math.min(1, ratio)) * mMax);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = indexToX(mLeftIndex);
        float right = indexToX(mRightIndex);
        // Shade outside the range, frame the range, and draw both thumbs.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // Shading runs from the track start to the left index and from the right index to the
        // track end.
        canvas.drawRect(getPaddingLeft() + mThumbWidth, top, left, bottom, mPaint);
        canvas.drawRect(right, top, getWidth() - getPaddingRight() - mThumbWidth, bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mThumbWidth / 4);
        canvas.drawRect(left, top, right, bottom, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The two thumbs sit just outside the framed range, so at equal indices they meet without
        // overlapping.
        mRect.set(left - mThumbWidth, top, left, bottom);
        canvas.drawRect(mRect, mPaint);
        mRect.set(right, top, right + mThumbWidth, bottom);
        canvas.drawRect(mRect, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftX = indexToX(mLeftIndex);
                float rightX = indexToX(mRightIndex);
                // The nearer thumb is taken; on a tie the right one, or the left one when both
                // sit at max, so two thumbs at either end can still be separated.
                float leftDist = Math.abs(x - leftX);
                float rightDist = Math.abs(x - rightX);
                mTouchThumb = leftDist < rightDist || (leftDist == rightDist && mRightIndex == mMax)
                        ? THUMB_LEFT : THUMB_RIGHT;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onKeyDown(mTouchThumb);
                }
                // On a press the grabbed thumb moves at once to the touch point, and that change
                // is reported with ACTION_DOWN.
                moveThumb(x, event.getActionMasked());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x, event.getActionMasked());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release is reported only after a thumb was grabbed. ACTION_CANCEL counts as a
                // release.
                if (mTouchThumb != -1 && mListener != null) {
                    mListener.onKeyUp(mTouchThumb, mLeftIndex, mRightIndex);
                }
                mTouchThumb = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x, int action) {
        if (mTouchThumb == -1) {
            return;
        }
        int index = xToIndex(x);
        if (mTouchThumb == THUMB_LEFT) {
            // The left thumb stops at the right thumb's index, which keeps left <= right. Equal
            // indices are allowed and give an empty range.
            index = Math.min(index, mRightIndex);
            // An index that does not change causes no redraw and no callback.
            if (index == mLeftIndex) {
                return;
            }
            mLeftIndex = index;
        } else {
            // This mirrors the left-thumb case: the right thumb never drops below the left index.
            index = Math.max(index, mLeftIndex);
            if (index == mRightIndex) {
                return;
            }
            mRightIndex = index;
        }
        invalidate();
        if (mListener != null) {
            mListener.onRangeChange(this, action, mLeftIndex, mRightIndex);
        }
    }

    public interface OnRangeChangeListener {
        /**
         * 按下滑块
         *
         * @param thumbIndex THUMB_LEFT 或 THUMB_RIGHT
         */
        void onKeyDown(int thumbIndex);

        /**
         * 抬起滑块
         */
        void onKeyUp(int thumbIndex, int lThumbIndex, int rThumbIndex);

        /**
         * 滑块位置改变
         *
         * @param action MotionEvent 的动作
         */
        void onRangeChange(RangeSeekBar rangeSeekBar, int action, int lThumbIndex, int rThumbIndex);
    }
}
