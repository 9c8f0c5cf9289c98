/*
 * Frame that lets a two-finger pinch resize its first child and takes multi-touch input away from
 * its children. Multi-pointer events are intercepted and fed to a ScaleGestureDetector. Its
 * listener records the child's scale when a pinch begins and multiplies that by the detector's
 * factor on each move. Single-pointer events that reach this view are consumed with no effect.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

public class ScaleView extends FrameLayout {

    private boolean needToHandle;

    private ScaleGestureDetector scaleGestureDetector;

    private long lastMultiTouchTime;

    public ScaleView(Context context) {
        super(context);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        scaleGestureDetector = new ScaleGestureDetector(context,new ScaleGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from the children once a second finger is down; single-finger touches
        // still go to them.
        return ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only multi-pointer events reach the detector. Returning true otherwise makes this view
        // the target after the first ACTION_DOWN, so it keeps getting the rest of the stream.
        if (event.getPointerCount()>1){
            int action = event.getAction();

            // The switch compares the raw getAction() value, which includes the pointer index. The
            // pointer-up case is ACTION_POINTER_UP 6 | (1 << 8) = 262, so it matches only when the
            // pointer at index 1 lifts.
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    needToHandle = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // second pointer going up
                case MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT):
                    needToHandle = true;
                    break;
            }

            return scaleGestureDetector.onTouchEvent(event);
        }

        return true;
    }

    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * The child's scale when the current pinch began; 1f until the first onScaleBegin.
         */
        private float scaleAtStart = 1f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float previousSpan = detector.getPreviousSpan();
            float currentSpan = detector.getCurrentSpan();

            // onScale returns false, so the detector keeps its previous span and the factor is
            // measured from the gesture start. For example, a start span of 200 and a current span
            // of 300 give 1.5, which is multiplied into the child's scale at the gesture start.
            float scaleFactor = detector.getScaleFactor();
            View child = getChildAt(0);
            // Both axes use the X scale captured at the start, so the child stays uniformly
            // scaled.
            ViewHelper.setScaleX(child,scaleAtStart * scaleFactor);
            ViewHelper.setScaleY(child,scaleAtStart * scaleFactor);

            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector deliver onScale calls for this gesture.
            scaleAtStart = ViewHelper.getScaleX(getChildAt(0));
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            lastMultiTouchTime = System.currentTimeMillis();
        }
    }

}
