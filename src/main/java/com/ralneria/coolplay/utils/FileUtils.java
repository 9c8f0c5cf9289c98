package com.ralneria.coolplay.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * File copies, deletes and the free space of the external storage.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Copies src to dest, making dest's folder when needed. Errors are logged.
     */
    public static void copyFile(File src, File dest) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            writeStream(in, dest);
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + src + " -> " + dest, e);
        } finally {
            close(in);
        }
    }

    /**
     * Copies the content a Uri points at (content:// or file://) to dest. Errors are logged.
     */
    public static void copyFile(Context context, Uri uri, File dest) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                Log.e(TAG, "copyFile: cannot open " + uri);
                return;
            }
            writeStream(in, dest);
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + uri + " -> " + dest, e);
        } finally {
            close(in);
        }
    }

    /**
     * Copies src to dest through file channels.
     */
    public static void copyFileFast(File src, File dest) throws IOException {
        makeParent(dest);
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            long size = inChannel.size();
            long position = 0;
            while (position < size) {
                position += inChannel.transferTo(position, size - position, outChannel);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (!file.delete()) {
            Log.w(TAG, "deleteFile: could not delete " + file);
        }
    }

    /**
     * @return the free space of the external storage in MB, or -1 when it is not mounted
     */
    public static long getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        File path = Environment.getExternalStorageDirectory();
        if (path == null) {
            return -1;
        }
        StatFs sf = new StatFs(path.getPath());
        return sf.getAvailableBytes() / 1024 / 1024;
    }

    /**
     * @return a stream on the file, or null when it does not exist
     */
    public static InputStream readFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readFile: " + path, e);
            return null;
        }
    }

    /**
     * Writes the stream to folder/fileName and closes the stream. Errors are logged.
     */
    public static void writeFile(String folder, String fileName, InputStream in) {
        try {
            writeStream(in, new File(folder, fileName));
        } catch (IOException e) {
            Log.e(TAG, "writeFile: " + folder + File.separator + fileName, e);
        } finally {
            close(in);
        }
    }

    private static void writeStream(InputStream in, File dest) throws IOException {
        makeParent(dest);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            close(out);
        }
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
