package com.ralneria.coolplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of the chat and of shares: sampling, scaling, rotating and JPEG compression.
 */
public class IMThumbnailUtils {
    private static final String TAG = "IMThumbnailUtils";

    /**
     * Largest side of a chat preview, as a share of the screen width.
     */
    private static final float PREVIEW_SCREEN_RATIO = 0.4f;

    /**
     * Compresses bitmap as JPEG, lowering the quality until the bytes fit in maxSize (or the
     * quality reaches 10).
     *
     * @param needRecycle recycle bitmap afterwards
     */
    public static byte[] compressByQuality(Bitmap bitmap, long maxSize, boolean needRecycle) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSize && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (needRecycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Decodes the image at filePath sampled down to about maxWidth x maxHeight and rotates it by
     * degree.
     *
     * @param scaleToFit scale the result down so that it fits in maxWidth x maxHeight
     * @param saveFile   also write the result as JPEG to savePath
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap compressFileAndRotateToBitmapThumb(String filePath, int maxWidth, int maxHeight, int degree,
            String savePath, boolean scaleToFit, boolean saveFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        boolean swap = degree == 90 || degree == 270;
        int width = swap ? options.outHeight : options.outWidth;
        int height = swap ? options.outWidth : options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = findBestSampleSize(width, height, maxWidth, maxHeight);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "compressFileAndRotateToBitmapThumb: ", e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        if (scaleToFit && maxWidth > 0 && maxHeight > 0
                && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            Bitmap scaled = scaleBitmap(Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true, bitmap);
            if (scaled != null && scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (saveFile && savePath != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(savePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.e(TAG, "compressFileAndRotateToBitmapThumb: save " + savePath, e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * @return the largest power of two that keeps the sampled image at least as large as the
     * desired size (a desired side of 0 leaves that side free)
     */
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        if (actualWidth <= 0 || actualHeight <= 0) {
            return 1;
        }
        double wr = desiredWidth > 0 ? (double) actualWidth / desiredWidth : 1;
        double hr = desiredHeight > 0 ? (double) actualHeight / desiredHeight : 1;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    /**
     * @return the factor that brings the larger side of a chat preview down to the preview size,
     * or 1 when the image is small enough
     */
    public static float getScale(int width, int height, Context context) {
        int max = (int) (context.getResources().getDisplayMetrics().widthPixels * PREVIEW_SCREEN_RATIO);
        int larger = Math.max(width, height);
        if (larger <= max || larger <= 0 || max <= 0) {
            return 1;
        }
        return (float) max / larger;
    }

    /**
     * @param filter use bilinear filtering
     * @return source scaled to width x height, or null when it cannot be made
     */
    public static Bitmap scaleBitmap(int width, int height, boolean filter, Bitmap source) {
        if (source == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(source, width, height, filter);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            Log.e(TAG, "scaleBitmap: ", e);
            return null;
        }
    }
}
