/*
 * Counts references to a shared object in a thread-safe way, starting at one. ref adds a holder
 * and release drops one. The release that brings the count to zero calls onLastRef. reset then
 * sets the count back to one so the object can be reused.
 */
package com.cyranor.video.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 原子引用计数器
 */
public abstract class AtomicRefCounted implements Releasable {

    private final AtomicInteger _RefCount = new AtomicInteger();

    public AtomicRefCounted() {
        _RefCount.set(1);
    }

    /**
     * 重置计数器
     */
    public void reset() {
        Assert.assertEquals(0, _RefCount.get());
        _RefCount.set(1);
    }

    /**
     * 计数器递增
     */
    public final void ref() {
        Assert.assertGreaterThan(_RefCount.incrementAndGet(), 1);
    }

    /**
     * 计数器递减，递减为0时表示可释放
     */
    @Override
    public final void release() {
        final int ref = _RefCount.decrementAndGet();
        if (ref == 0) {
            onLastRef();
        } else {
            Assert.assertGreaterThan(ref, 0);
        }
    }

    protected abstract void onLastRef();
}
