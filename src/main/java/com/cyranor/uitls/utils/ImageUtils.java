package com.cyranor.uitls.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片读取与保存
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * 解码图片文件，失败返回 null
     */
    public static Bitmap getBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按文件头判断图片格式："JPEG"、"PNG"、"GIF"、"BMP"、"WEBP"，无法识别返回 null
     */
    public static String getImageType(String path) {
        if (path == null) {
            return null;
        }
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(path)) {
            read = in.read(head);
        } catch (IOException e) {
            Log.e(TAG, "getImageType: 读取文件失败 " + e.getMessage());
            return null;
        }
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "JPEG";
        }
        if (read >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "PNG";
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "GIF";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "BMP";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "WEBP";
        }
        return null;
    }

    /**
     * 以最高质量保存
     */
    public static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        save(bitmap, path, format, 100);
    }

    /**
     * 保存图片，父目录不存在时创建；成功返回 true
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "save: 保存图片失败 " + path + " " + e.getMessage());
            return false;
        }
    }
}
