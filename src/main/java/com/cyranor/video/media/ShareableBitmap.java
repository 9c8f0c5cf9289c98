/*
 * Adds the reference counting of AtomicShareable to a bitmap, either a new ARGB_8888 bitmap of the
 * given size or one passed in. When the last reference goes, the whole object is handed back to
 * its recycler for reuse, or the pixel memory is freed when there is no recycler.
 */
package com.cyranor.video.media;

import android.graphics.Bitmap;

import com.cyranor.video.common.Recycler;

/**
 * 可共享、可复用的位图：最后一个引用释放时交回回收器，没有回收器时直接回收位图
 */
public class ShareableBitmap extends AtomicShareable<ShareableBitmap> {

    private final Bitmap mData;

    public ShareableBitmap(Recycler<ShareableBitmap> recycler, int width, int height) {
        super(recycler);
        mData = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Wraps a bitmap that already exists, e.g. a decoded video frame.
     */
    public ShareableBitmap(Recycler<ShareableBitmap> recycler, Bitmap data) {
        super(recycler);
        mData = data;
    }

    public Bitmap getData() {
        return mData;
    }

    @Override
    protected void onLastRef() {
        if (_Recycler != null) {
            _Recycler.recycle(this);
        } else {
            // Once recycled, the bitmap can no longer be drawn, so getData() must not be used
            // after the last reference is released.
            mData.recycle();
        }
    }
}
