/*
 * Glide bitmap transformation that center-crops the source to the target's aspect ratio and paints
 * it through a shader as a rounded rectangle. It then paints square patches back over each corner
 * whose setNeedCorner flag is false. The flags start false, so all four corners stay square until
 * setNeedCorner enables some.
 */
package com.ralneria.coolplay.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 可以对图片进行裁剪+圆角处理
 */

public class RoundedCornersTransform extends BitmapTransformation {
    /**
     * Corner radius in output pixels; transform rescales it to the cropped bitmap's size.
     */
    private float radius;
    private boolean isLeftTop;
    private boolean isRightTop;
    private boolean isLeftBottom;
    private boolean isRightBotoom;

    /** 是否需要四角，默认都没有 */
    public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBotoom) {
        this.isLeftTop = leftTop;
        this.isRightTop = rightTop;
        this.isLeftBottom = leftBottom;
        this.isRightBotoom = rightBotoom;
    }

    public RoundedCornersTransform(float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        int width;
        int height;
        // Example: a 400x400 source for a 200x100 target keeps width 400 and takes height 200. A
        // 400x100 source would need height 200, which is too tall, so it clamps to height 100 and
        // width 200.
        if (outWidth > outHeight) {
            float h = ((float) outHeight) / ((float) outWidth);
            width = bitmap.getWidth();
            height = (int) (width * h);
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = (int) (height * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {
            float h = (float) outWidth / (float) outHeight;
            height = bitmap.getHeight();
            width = (int) (height * h);
            if (width > bitmap.getWidth()) {
                width = bitmap.getWidth();
                height = (int) (width * ((float) outHeight / (float) outWidth));
            }
        } else {
            width = Math.min(bitmap.getWidth(), bitmap.getHeight());
            height = width;
        }
        // Scales the radius from output size to crop size: a crop 200 high for a 100-high target
        // doubles it, so the corner looks the requested size once Glide scales the image down.
        float radius = (float) height / outHeight * this.radius;
        // A pooled bitmap is reused when available, and a new one is created only when the pool
        // returns null.
        Bitmap bitmap1 = pool.get(width, height, Bitmap.Config.ARGB_8888);

        if (bitmap1 == null) {
            bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap1);
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Half the excess on each axis, shifted out through the shader matrix so the crop is
        // centered. For example, a 400x400 source cropped to 400x200 is shifted up by 100.
        int w = (bitmap.getWidth() - width) / 2;
        int h = (bitmap.getHeight() - height) / 2;
        if (w != 0 || h != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-w, -h);
            bitmapShader.setLocalMatrix(matrix);
        }
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Each patch uses the same image shader, so it restores the source pixels over the rounded
        // corner and leaves that corner square.
        if (!isLeftTop) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!isRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }
        if (!isLeftBottom) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (!isRightBotoom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        return bitmap1;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
