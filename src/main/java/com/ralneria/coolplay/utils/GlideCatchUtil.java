/*
 * Reports and clears the images Glide keeps, through one lazily made instance that takes the
 * application context from MyApplication. The size is the sum of file lengths under the app's
 * cache folder named by Glide's default internal disk cache directory, shown in 1024-based units.
 * Clearing follows Glide's threading: memory only from the main thread, disk away from it.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.ralneria.coolplay.MyApplication;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of Glide's image caches (memory and the internal disk cache).
 */
public class GlideCatchUtil {
    private static final String TAG = "GlideCatchUtil";
    private static GlideCatchUtil instance;

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    private Context context() {
        return MyApplication.applicationContext;
    }

    private File cacheDir() {
        // The measured folder matches where Glide writes only when the default internal disk cache
        // is in use.
        return new File(context().getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
    }

    /**
     * @return the size of the disk cache, e.g. "0.0B", "12.35KB", "3.2MB"
     */
    public String getCacheSize() {
        try {
            return formatSize(getFolderSize(cacheDir()));
        } catch (Exception e) {
            Log.e(TAG, "getCacheSize: ", e);
            // formatSize(0) gives "0.0B".
            return formatSize(0);
        }
    }

    /**
     * Clears the memory cache and, on a worker thread, the disk cache.
     */
    public void clearImageAllCache() {
        clearImageMemoryCache();
        clearImageDiskCache();
    }

    private void clearImageMemoryCache() {
        // From any other thread the memory step is skipped without notice, and only the disk cache
        // is cleared.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context()).clearMemory();
        }
    }

    private void clearImageDiskCache() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the blocking disk work moves to a new thread and returns at once;
            // from a worker thread it runs inline and blocks the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context()).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(context()).clearDiskCache();
        }
    }

    private long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles is null for a plain file or a missing or unreadable folder; a file counts
            // its length, anything else 0.
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private static String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Below 1024 bytes the double is printed as is, e.g. 512 gives "512.0B".
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Example: 12 646 bytes / 1024 = 12.3496…, rounded half-up to two places gives
            // "12.35KB". Going through Double.toString keeps BigDecimal from using the double's
            // full binary expansion.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
