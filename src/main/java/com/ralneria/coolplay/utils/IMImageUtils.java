/*
 * Image helpers for the chat. Naming defers to IDUtils. getOrientation maps an image's EXIF
 * orientation tag to clockwise degrees for the caller to rotate by, falling back to 0 when nothing
 * can be read. toRoundBitmap crops the centred square of a bitmap and masks it with a circle into
 * a new ARGB bitmap.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers of the chat: names, EXIF rotation and round avatars.
 */
public class IMImageUtils {
    private static final String TAG = "IMImageUtils";

    /**
     * @return a new unique image name without extension
     */
    public static String genImageName() {
        return IDUtils.genImageName();
    }

    /**
     * Reads the EXIF orientation of the image at path, or of uri when path is null.
     *
     * @return the rotation in degrees (0, 90, 180 or 270)
     */
    public static int getOrientation(String path, Context context, Uri uri) {
        ExifInterface exif = null;
        InputStream in = null;
        try {
            // A non-null path wins; the uri is used only when path is null and a context is given.
            if (path != null) {
                exif = new ExifInterface(path);
            } else if (uri != null && context != null) {
                in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    exif = new ExifInterface(in);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getOrientation: ", e);
        } finally {
            // ExifInterface reads the tags while it is constructed, so the stream can be closed
            // before getAttributeInt below.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (exif == null) {
            return 0;
        }
        // A missing tag defaults to ORIENTATION_NORMAL, and mirrored or transposed values also
        // fall to the default, so both give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * @return the largest centred circle of bitmap, on a transparent square
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        // Example: 400x300 gives size 300, left 50 and top 0, so the source square spans x 50 to
        // 350.
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect src = new Rect(left, top, left + size, top + size);
        Rect dst = new Rect(0, 0, size, size);
        // Clears the new bitmap to fully transparent so everything outside the circle keeps alpha
        // 0.
        canvas.drawARGB(0, 0, 0, 0);
        // The oval must be drawn first: SRC_IN then keeps bitmap pixels only where this oval is
        // opaque, and the anti-aliased edge gives a soft rim.
        canvas.drawOval(new RectF(dst), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
