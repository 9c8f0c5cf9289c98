package com.cyranor.video.common;

/**
 * Gives objects back so that Allocator.allocate can reuse them.
 */
public interface Recycler<T> {

    /**
     * 资源回收
     * @param recycled
     */
    void recycle(T recycled);
}
