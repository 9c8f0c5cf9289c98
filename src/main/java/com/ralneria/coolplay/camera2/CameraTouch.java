/*
 * Turns a two-finger pinch into a zoom factor sent to CallBack. onScaleStart clears the reference
 * distance, onScale measures against it, and onScaleEnd stores the result so the next pinch
 * continues from it.
 */
package com.ralneria.coolplay.camera2;

import android.util.Log;
import android.view.MotionEvent;

/**
 * @del 相机放大缩小
 */

public class CameraTouch {
    private float mScale;     // 当前放大倍数
    private float mOldScale = 1f; // 上次的放大倍数
    private float mOldSpan;     // 上次缩放大小
    private float mSpan = 0;    // 当前缩放大小
    private float mFirstDistance = 0;

    public void onScale(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // The first two-finger event of a pinch fixes the reference distance, which holds
            // until onScaleStart or resetScale clears it.
            if (mFirstDistance == 0) mFirstDistance = distance(event);
            float v = distance(event);
            if (v > mFirstDistance) {  // 放大
                // Spreading adds 1 per 80 pixels to the stored span, e.g. span 0, start 100, now
                // 180 gives 1.0.
                mScale = mSpan + (v - mFirstDistance) / 80;  // 放大逻辑
                this.mOldSpan = mScale;
                if (callBack != null) callBack.onScaleChange(mScale);
            } else if (v < mFirstDistance) {
                // Pinching scales the stored factor down in proportion, e.g. 50/100 of 2.0 gives
                // 1.0; an unchanged distance sends no callback.
                mScale = v / mFirstDistance * mOldScale;  // 缩小逻辑

                this.mOldSpan = mScale;
                if (callBack != null) callBack.onScaleChange(mScale);
            }
        }
    }

    public void onScaleStart(MotionEvent event) {
        mFirstDistance = 0;
        Log.e("scale", "scale:start");
    }

    public void onScaleEnd(MotionEvent event) {
        // Clamped so that the next shrink starts from at least 1.
        this.mOldScale = mScale < 1f ? 1f : mScale;
        this.mSpan = mOldSpan;
        if (event != null) Log.e("scale", "scale:end");
    }

    /** 恢复初始参数 */
    public void resetScale() {
        this.mOldScale = 1f;
        this.mSpan = 0;
        this.mFirstDistance = 0;
    }

    public void setScale(float value) {
        mScale = value;
        mOldSpan = value;
        // Committing through onScaleEnd makes the next pinch start from this value; passing null
        // only skips the log line.
        onScaleEnd(null);
    }

    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onScaleChange(float scale);
    }

    private void setScaleMax(int max) {
    }
}
