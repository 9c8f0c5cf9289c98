/*
 * Adapts the image selector's ImageLoader to Glide: each path is loaded centre-cropped into the
 * view, with a placeholder drawable shown until it arrives and no activity check.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralneria.coolplay.R;
import com.yancy.imageselector.ImageLoader;

public class GlideLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .placeholder(R.mipmap.imageselector_photo)
                .centerCrop()
                .into(imageView);
    }
}
