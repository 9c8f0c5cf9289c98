/*
 * Registers an app-wide Glide module whose only customization caps the shared bitmap pool size.
 */
package com.ralneria.coolplay;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CustomAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The limit is 30 * 1024 * 1024 = 31457280 bytes (30 MiB); least recently used bitmaps are
        // evicted beyond it.
        builder.setBitmapPool(new LruBitmapPool(30 * 1024 * 1024));
    }
}
