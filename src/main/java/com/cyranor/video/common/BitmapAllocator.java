/*
 * Hands out fixed-size ShareableBitmap objects tied to a recycler, reusing a returned bitmap after
 * resetting it. release frees the bitmap's pixel data, while recycle does nothing.
 */
package com.cyranor.video.common;

import com.cyranor.video.media.ShareableBitmap;

/**
 * 位图管理器
 */
public class BitmapAllocator implements Allocator<ShareableBitmap> {

    private final int width;
    private final int height;

    public BitmapAllocator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public ShareableBitmap allocate(Recycler<ShareableBitmap> recycler, ShareableBitmap recycled) {
        // A returned bitmap keeps its old size, so width and height apply only to newly created
        // bitmaps.
        if (recycled != null) {
            recycled.reset();
            return recycled;
        }
        return new ShareableBitmap(recycler, width, height);
    }

    @Override
    public void release(ShareableBitmap shareable) {
        shareable.getData().recycle();
    }

    @Override
    public void recycle(ShareableBitmap shareable) {
        // Empty
    }
}
