package com.cyranor.video.common;

/**
 * 分配管理器
 */
public interface Allocator<T> {

    /**
     * 分配资源对象
     * @param recycler  回收器
     * @param recycled  资源对象
     * @return          返回可复用的资源
     */
    T allocate(Recycler<T> recycler, T recycled);

    /**
     * 资源回收
     * @param shareable 资源
     */
    void recycle(T shareable);

    /**
     * 资源释放
     * @param recycled  资源
     */
    void release(T recycled);
}
