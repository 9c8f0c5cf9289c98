/*
 * Computes preview sizes for image messages in pixels, scaling fixed constants by the system
 * display density. The preview methods take an original size and fall back to a default square
 * when either side is not positive. They then fit that size between a minimum short side and a
 * maximum long side. Default sizes snap to the nearest entry of a fixed CDN size table. GIF
 * defaults snap to a separate GIF table.
 */
package com.ralneria.coolplay.im;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 图片消息打包
 *
 */
public class ImageMsgPacker {
    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;
    private static final int mMaxWidth = 200;
    private static final int mMaxHeight = 200;
    private static final int mMinWidth = 120;
    private static final int mMinHeight = 120;
    private static final int mMaxNeedServerToGiveThumnailWidth = 200;
    private static final int mMaxNeedServerToGiveThumnailHeight = 200;
    /**
     * Candidate default sizes; getNearestInt returns one of these, so the default image side is
     * always a table value regardless of density.
     */
    private static int[] CDN_SIZE = {72, 100, 160, 200, 300};

    private static final int DEFAULT_GIF_WIDTH = 80;
    private static final int DEFAULT_GIF_HEIGHT = 80;
    private static int[] GIF_SIZE = {80, 90, 120};

    /**
     * Multiplier applied by every size getter; with density 2 the minimum width becomes 240 and
     * the maximum height 400.
     */
    private float density = 0;

    public ImageMsgPacker(Context context) {
        // 使用系统资源的屏幕密度
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;
    }

    public Rect getOriImageSize() {
        return new Rect(0, 0, getDefaultWidth(), getDefaultHeight());
    }

    public Rect getPreImageSize(Rect oriImageSize) {
        int width = oriImageSize.width();
        int height = oriImageSize.height();
        // Left and top stay 0; only right and bottom are overwritten below, so the rect's width
        // and height equal the resized size.
        Rect rect = new Rect(0, 0, width, height);
        if (width <= 0 || height <= 0) {
            width = getDefaultWidth();
            height = getDefaultHeight();
        }
        // Pairs the minimum width with the maximum height, so the short side is pushed up to at
        // least minWidth and the long side capped at maxHeight.
        int[] resizedDimension = getResizedDimensionOfThumbnail(width, height, getMinWidth(),
                getMaxHeight());
        rect.right = resizedDimension[0];
        rect.bottom = resizedDimension[1];
        return rect;
    }

    public Rect getNeedServerToGivePreImageSize(Rect oriImageSize) {
        int width = oriImageSize.width();
        int height = oriImageSize.height();
        Rect rect = new Rect(0, 0, width, height);
        if (width <= 0 || height <= 0) {
            width = getDefaultWidth();
            height = getDefaultHeight();
        }
        // Same fit as getPreImageSize but capped by the server-thumbnail height constant, which
        // currently has the same 200 base as mMaxHeight.
        int[] resizedDimension = getResizedDimensionOfThumbnail(width, height, getMinWidth(),
                getMaxNeedServerToGiveThumnailHeight());
        rect.right = resizedDimension[0];
        rect.bottom = resizedDimension[1];
        return rect;
    }

    /**
     * Portrait or square input is scaled to fit, and landscape input is handled by swapping sides.
     * With density 2 (min 240, max 400), 800x1000 gives scale 2.5 and width 320, so the result is
     * 320x400. For 300x800, width 150 is too small, so it rescales to width 240 and height 640,
     * which is capped to 240x400. Callers guarantee positive sizes, so width is never zero here.
     */
    private int[] getResizedDimensionOfThumbnail(int width, int height, int minWidth,
                                                 int maxHeight) {
        int[] newSize = new int[2];
        if (width <= height) {
            if (height > maxHeight) {
                double scale = (double) height / maxHeight;
                int scaleWidth = (int) (width / scale);
                if (scaleWidth > minWidth) {
                    newSize[0] = scaleWidth;
                    newSize[1] = maxHeight;
                } else {
                    // Scaling up to minWidth can overshoot maxHeight; in that case both bounds are
                    // applied and the aspect ratio is not kept.
                    double scale2 = minWidth / (double) width;
                    int scaleHeight = (int) (height * scale2);
                    if (scaleHeight > maxHeight) {
                        newSize[0] = minWidth;
                        newSize[1] = maxHeight;
                    } else {
                        newSize[0] = minWidth;
                        newSize[1] = scaleHeight;
                    }
                }
            } else {
                if (width < minWidth) {
                    double scale = (double) minWidth / width;
                    int scaleHeight = (int) (height * scale);
                    if (scaleHeight > maxHeight) {
                        newSize[0] = minWidth;
                        newSize[1] = maxHeight;
                    } else {
                        newSize[0] = minWidth;
                        newSize[1] = scaleHeight;
                    }
                } else {
                    // Already within bounds, so the original size is kept unchanged.
                    newSize[0] = width;
                    newSize[1] = height;
                }
            }
        } else {
            // 横图：交换宽高后计算，再换回来
            int[] tempSize = getResizedDimensionOfThumbnail(height, width, minWidth, maxHeight);
            newSize[0] = tempSize[1];
            newSize[1] = tempSize[0];
        }
        return newSize;
    }

    public int getDefaultWidth() {
        return getNearestInt((int) (DEFAULT_WIDTH * density));
    }

    public int getDefaultHeight() {
        return getNearestInt((int) (DEFAULT_HEIGHT * density));
    }

    public int getMaxWidth() {
        // Truncates toward zero, so density 1.5 turns 200 into 300 but 120 at 1.33 into 159.
        return (int) (mMaxWidth * density);
    }

    public int getMaxHeight() {
        return (int) (mMaxHeight * density);
    }

    public int getMaxNeedServerToGiveThumnailWidth() {
        return (int) (mMaxNeedServerToGiveThumnailWidth * density);
    }

    public int getMaxNeedServerToGiveThumnailHeight() {
        return (int) (mMaxNeedServerToGiveThumnailHeight * density);
    }

    public int getMinWidth() {
        return (int) (mMinWidth * density);
    }

    public int getMinHeight() {
        return (int) (mMinHeight * density);
    }

    /**
     * Returns the table entry closest to value. Density 1.5 gives 150, nearest 160 (distance 10).
     * On a tie the strict less-than keeps the earlier, smaller entry.
     */
    private int getNearestInt(int value) {
        int product = 0;
        int index = Math.abs(value - CDN_SIZE[0]);
        for (int i = 1; i < CDN_SIZE.length; i++) {
            if (Math.abs(value - CDN_SIZE[i]) < index) {
                index = Math.abs(value - CDN_SIZE[i]);
                product = i;
            }
        }
        return CDN_SIZE[product];
    }

    private int getNearestGifSize(int value) {
        int product = 0;
        int index = Math.abs(value - GIF_SIZE[0]);
        for (int i = 1; i < GIF_SIZE.length; i++) {
            if (Math.abs(value - GIF_SIZE[i]) < index) {
                index = Math.abs(value - GIF_SIZE[i]);
                product = i;
            }
        }
        return GIF_SIZE[product];
    }

    public int getDefaultGifWidth() {
        // Takes the larger of the scaled minimum and 80, then snaps to the GIF table; with density
        // 2, max(240, 80) is 240, which snaps to 120.
        return getNearestGifSize(Math.max(getMinWidth(), DEFAULT_GIF_WIDTH));
    }

    public int getDefaultGifHeight() {
        return getNearestGifSize(Math.max(getMinHeight(), DEFAULT_GIF_HEIGHT));
    }


    public String getDefaultImageFormat() {
        return "jpg";
    }

}
