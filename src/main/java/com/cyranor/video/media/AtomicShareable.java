/*
 * A reference-counted shared object that keeps a recycler for its subclasses, which decide in
 * onLastRef what happens when the count reaches zero.
 */
package com.cyranor.video.media;

import com.cyranor.video.common.AtomicRefCounted;
import com.cyranor.video.common.Recycler;

/**
 *
 * 可共享对象
 */
public abstract class AtomicShareable<T> extends AtomicRefCounted {

    protected final Recycler<T> _Recycler;

    public AtomicShareable(Recycler<T> recycler) {
        _Recycler = recycler;
    }

    @Override
    protected abstract void onLastRef();
}
