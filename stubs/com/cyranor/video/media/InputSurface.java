/*
 * Stand-in for the EGL input surface of a MediaCodec video encoder (device: GL/EGL). It only
 * holds the encoder's Surface and keeps track of the calls; nothing is rendered.
 */
package com.cyranor.video.media;

import android.view.Surface;

/**
 * 编码器的 EGL 输入 Surface
 */
public class InputSurface {

    private Surface mSurface;
    private long mPresentationTimeNs;
    private boolean mCurrent;

    public InputSurface(Surface surface) {
        if (surface == null) {
            throw new NullPointerException("surface is null");
        }
        mSurface = surface;
    }

    public void makeCurrent() {
        mCurrent = true;
    }

    public void releaseEGLContext() {
        mCurrent = false;
    }

    public void setPresentationTime(long nsecs) {
        mPresentationTimeNs = nsecs;
    }

    /**
     * The real surface posts the drawn frame to the encoder; the stand-in has none to post.
     */
    public boolean swapBuffers() {
        return mCurrent && mSurface != null;
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mCurrent = false;
    }
}
