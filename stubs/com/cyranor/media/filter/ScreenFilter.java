/*
 * Stand-in for the GL filter that draws the final texture onto the screen surface (device: OpenGL
 * ES renderer). It keeps the draw area; no GL calls are made.
 */
package com.cyranor.media.filter;

import android.content.Context;

/**
 * 上屏滤镜
 */
public class ScreenFilter {

    private final Context mContext;
    private int mWidth;
    private int mHeight;
    private int mX;
    private int mY;

    public ScreenFilter(Context context) {
        mContext = context;
    }

    public void prepare(int width, int height, int x, int y) {
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
    }

    public int onDrawFrame(int textureId) {
        return textureId;
    }

    public void release() {
    }
}
