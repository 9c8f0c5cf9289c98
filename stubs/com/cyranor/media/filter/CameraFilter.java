/*
 * Stand-in for the GL filter that draws the camera's external OES texture into a 2D texture
 * (device: OpenGL ES renderer). It keeps the draw area and the transform matrix; no GL calls are
 * made, and the input texture id is passed on unchanged.
 */
package com.cyranor.media.filter;

import android.content.Context;

/**
 * 相机纹理滤镜
 */
public class CameraFilter {

    private final Context mContext;
    private final float[] mMatrix = new float[16];
    private int mWidth;
    private int mHeight;
    private int mX;
    private int mY;

    public CameraFilter(Context context) {
        mContext = context;
    }

    public void prepare(int width, int height, int x, int y) {
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
    }

    public void setMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mMatrix, 0, Math.min(matrix.length, mMatrix.length));
    }

    /**
     * @return the texture the result was drawn into
     */
    public int onDrawFrame(int textureId) {
        return textureId;
    }

    public void release() {
    }
}
