/*
 * Stand-in for the GL filter group that renders colour filters and slides between them (device:
 * OpenGL ES renderer). The filter order and the switching (by swipe or by type) are kept, and the
 * listener is told of each swipe at once; no GL drawing is done and textures pass through.
 */
package com.cyranor.media.filter.gpufilter;

import android.content.Context;

import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;

/**
 * 可左右滑动切换的滤镜组
 */
public class SlideGpuFilterGroup {

    /**
     * Same order as FilterHelper.getFilterList(), so an index here selects the same list item.
     */
    private static final MagicFilterType[] TYPES = {
            MagicFilterType.FREUD, MagicFilterType.HEFE, MagicFilterType.HUDSON,
            MagicFilterType.N1977, MagicFilterType.COOL, MagicFilterType.ANTIQUE,
            MagicFilterType.INKWELL, MagicFilterType.WARM, MagicFilterType.NASHVILLE,
            MagicFilterType.BRANNAN
    };

    public enum Direction {
        LEFT,
        RIGHT
    }

    private final Context mContext;
    // -1：无滤镜
    private int mCurrentIndex = -1;
    private int mOutputTexture;
    private int mWidth;
    private int mHeight;
    private OnFilterChangeListener mListener;

    public SlideGpuFilterGroup(Context context) {
        mContext = context;
    }

    public void init() {
    }

    public void onSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void onDrawFrame(int textureId) {
        mOutputTexture = textureId;
    }

    public int getOutputTexture() {
        return mOutputTexture;
    }

    /**
     * 切到上一个滤镜，从无滤镜向左切到最后一个
     */
    public synchronized void scrollToLeft() {
        mCurrentIndex = mCurrentIndex <= 0 ? TYPES.length - 1 : mCurrentIndex - 1;
        notifyFilterChange();
    }

    /**
     * 切到下一个滤镜，最后一个之后回到第一个
     */
    public synchronized void scrollToRight() {
        mCurrentIndex = (mCurrentIndex + 1) % TYPES.length;
        notifyFilterChange();
    }

    /**
     * Selects the filter of this type without calling the listener; NONE or an unknown type
     * selects no filter.
     */
    public synchronized void changeDynamicFilter(MagicFilterType type) {
        mCurrentIndex = -1;
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                mCurrentIndex = i;
                break;
            }
        }
    }

    public synchronized MagicFilterType getCurrentType() {
        return mCurrentIndex < 0 ? MagicFilterType.NONE : TYPES[mCurrentIndex];
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        mListener = listener;
    }

    private void notifyFilterChange() {
        if (mListener != null) {
            mListener.onFilterChange(TYPES[mCurrentIndex], mCurrentIndex);
        }
    }

    public interface OnFilterChangeListener {
        /**
         * @param currentIndex 滤镜在 FilterHelper 列表中的下标
         */
        void onFilterChange(MagicFilterType type, int currentIndex);
    }
}
