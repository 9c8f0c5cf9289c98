/*
 * Plugs Glide into the photo picker library's ImageEngine through one lazily created shared
 * instance. It loads plain images, shows GIFs either as a still bitmap or animated, and fetches a
 * size-limited bitmap while blocking. Each method first casts the context to Activity and checks
 * GlideLoadUtils.isActivityAlive, so nothing loads for a null, finishing or destroyed activity.
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 自定义选择图片的glide引擎
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance = null;

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        // The outer test skips the lock once the instance exists, and the inner test stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    //加载图片
    @Override
    public void loadPhoto(Context context, Uri uri, final ImageView imageView) {
        // A context that is not an Activity throws ClassCastException at this cast, while null
        // passes the cast and fails the check.
        if (GlideLoadUtils.isActivityAlive((Activity)context)) {
            Glide.with(context).load(uri) // Uri类型
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    //加载显示Gif动图
    @Override
    public void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView) {
        if (GlideLoadUtils.isActivityAlive((Activity)context)) {
            // asBitmap decodes a single frame, so an animated GIF appears as a still picture.
            Glide.with(context).asBitmap() // 强制Glide返回一个Bitmap对象
                    .load(gifUri)
                    .into(imageView);
        }

    }

    //加载显示Gif动图
    @Override
    public void loadGif(Context context, Uri gifUri, ImageView imageView) {
        if (GlideLoadUtils.isActivityAlive((Activity)context)) {
            Glide.with(context).asGif() // 强制Glide返回一个Gif对象
                    .load(gifUri)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    //获取缓存的图片
    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int maxWidth, int maxHeight)
            throws Exception {
        // get() blocks the calling thread until Glide has decoded the bitmap, downsampled to fit
        // maxWidth by maxHeight, and load failures surface as exceptions from it.
        if (GlideLoadUtils.isActivityAlive((Activity)context)) {
            return Glide.with(context).asBitmap()
                    .load(uri)
                    .submit(maxWidth, maxHeight)
                    .get();
        }
        return null;
    }
}
