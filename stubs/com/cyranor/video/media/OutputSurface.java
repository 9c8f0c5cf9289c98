/*
 * Stand-in for the GL output surface a MediaCodec video decoder renders into (device: GL/EGL,
 * SurfaceTexture). It offers a Surface for the decoder; frames are not drawn anywhere.
 */
package com.cyranor.video.media;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * 解码器的输出 Surface
 */
public class OutputSurface {

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public OutputSurface() {
        mSurfaceTexture = new SurfaceTexture(0);
        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * The real surface waits for the decoder's next frame; the stand-in returns at once.
     */
    public void awaitNewImage() {
    }

    /**
     * The real surface draws the frame with GL into the current EGL surface; the stand-in has no
     * GL.
     */
    public void drawImage() {
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
