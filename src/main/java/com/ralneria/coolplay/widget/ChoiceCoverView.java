/*
 * Keeps one position value, leftX, as the frame's state. onTouchEvent shifts it by the finger's
 * sideways movement, clamps it inside the view and requests a redraw. onDraw then paints the two
 * dimmed bands and the border from it. The frame width is recomputed from the current view width
 * each time it is used, in both drawing and clamping. Listeners hear of each real change in
 * position and of the start and end of each drag.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Selection frame laid over a strip of ten video thumbnails. The frame is one thumbnail wide (a
 * tenth of the view) and is dragged sideways with the finger; the parts of the strip outside it are
 * dimmed. While it moves, the listener gets the frame's left and right edge in pixels; touching
 * down and lifting the finger are reported as scroll state changes.
 */
public class ChoiceCoverView extends View {

    /**
     * Both the frame width and the rightmost drag limit come from frameWidth, so changing this
     * count changes both.
     */
    private static final int ITEM_COUNT = 10;

    private final Paint borderPaint;
    private final Paint maskPaint;
    /**
     * Left edge of the frame in view pixels; starts at 0 and is clamped by the move handler to 0
     * through width minus one frame width.
     */
    private float leftX;
    /**
     * X of the previous touch event, so each move applies only the distance since the last event,
     * not since touch down.
     */
    private float lastTouchX;
    /**
     * True from touch down until up or cancel; move events are ignored and no end notification is
     * sent outside this window.
     */
    private boolean dragging;
    private OnScrollBorderListener onScrollBorderListener;

    public ChoiceCoverView(Context context) {
        this(context, null);
    }

    public ChoiceCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The width is in dp scaled to pixels: at density 2 the border is 6 px wide.
        borderPaint.setStrokeWidth(3 * density);
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99000000"));
    }

    public void setOnScrollBorderListener(OnScrollBorderListener onScrollBorderListener) {
        this.onScrollBorderListener = onScrollBorderListener;
    }

    private float frameWidth() {
        // Float division keeps fractions: a 1085 px view gives a 108.5 px frame. Before layout the
        // width is 0, so the frame is 0 wide.
        return (float) getWidth() / ITEM_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = leftX + frameWidth();
        // Left dim band from 0 to the frame's left edge, and right band from its right edge to the
        // end; a band is empty when the frame touches that edge.
        canvas.drawRect(0, 0, leftX, getHeight(), maskPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), maskPaint);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke to keep
        // the whole border inside the frame; a 6 px stroke gives a 3 px inset.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(leftX + half, half, right - half, getHeight() - half, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                dragging = true;
                // Keeps parents from taking over the gesture, so a sideways drag stays with this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onScrollBorderListener != null) {
                    onScrollBorderListener.onScrollStateChange();
                }
                // Returning true for down is what makes the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = event.getX() - lastTouchX;
                    lastTouchX = event.getX();
                    // Example with width 1000, frame 100, leftX 850: dx +80 gives 930, clamped to
                    // 900; dx -900 gives -50, clamped to 0.
                    float newLeft = Math.max(0, Math.min(getWidth() - frameWidth(), leftX + dx));
                    // Pushing further against an edge leaves leftX unchanged after clamping, so no
                    // redraw or callback happens then.
                    if (newLeft != leftX) {
                        leftX = newLeft;
                        invalidate();
                        if (onScrollBorderListener != null) {
                            onScrollBorderListener.OnScrollBorder(leftX, leftX + frameWidth());
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (onScrollBorderListener != null) {
                        onScrollBorderListener.onScrollStateChange();
                    }
                }
                return true;
        }
        // Actions not handled above, such as extra pointers, get View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * OnScrollBorder fires only when the frame actually moved. onScrollStateChange fires once on
     * touch down and once on lift or cancel, with no argument telling which.
     */
    public interface OnScrollBorderListener {
        /**
         * 选择框的左右边界（像素）
         */
        void OnScrollBorder(float leftX, float rightX);

        /**
         * 开始或结束拖动
         */
        void onScrollStateChange();
    }
}
