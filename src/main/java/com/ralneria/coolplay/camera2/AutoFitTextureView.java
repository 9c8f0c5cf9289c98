package com.ralneria.coolplay.camera2;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * @del相机页面，自动调整高宽的TextureView
 */

public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        mRatioWidth = width;
        mRatioHeight = height;
        // Width the content would need at the current view height to keep the given ratio. For
        // example, a 4:3 ratio in a 1080x1920 view gives 2560.
        float liLenght = (float) mRatioWidth / mRatioHeight * getHeight();
        // 按宽高比计算横向拉伸倍数，以视图中心为基准
        float scale = 1;
        // The required width is divided by the view width, so the preview keeps the given ratio:
        // it is enlarged when the required width is larger and narrowed when it is smaller.
        if (liLenght > getWidth()) scale = liLenght / getWidth();
        else scale = liLenght / getWidth();
        Matrix matrix = new Matrix();
        // Only the x axis is scaled, around the view centre, so the left and right change by equal
        // amounts.
        matrix.postScale(scale, 1, getWidth() / 2, getHeight() / 2);
        setTransform(matrix);
    }
}
