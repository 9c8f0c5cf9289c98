package com.cyranor.media.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 音视频处理的工作目录：录制片段、裁剪结果、封面、波形图和临时文件都放在这里
 */
public class PathUtils {

    private static final String TAG = "PathUtils";

    private static final String DIR_NAME = "media";

    private static String basePath;

    /**
     * Called once from the Application. The app's external files folder is used, and its internal
     * files folder when no external storage is mounted.
     */
    public static void initBasePath(Context context) {
        File dir = context.getExternalFilesDir(DIR_NAME);
        if (dir == null) {
            dir = new File(context.getFilesDir(), DIR_NAME);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "initBasePath: 创建目录失败 " + dir.getAbsolutePath());
        }
        basePath = dir.getAbsolutePath();
    }

    public static String getBasePath() {
        if (basePath == null) {
            throw new IllegalStateException("PathUtils.initBasePath(context) has not been called");
        }
        return basePath;
    }

    /**
     * 清除裁剪出来的视频 clip_*.mp4
     */
    public static void clearClipMP4Files() {
        deleteFiles("clip_", ".mp4");
    }

    /**
     * 清除临时文件 temp_*（背景音乐副本、波形图等）
     */
    public static void clearTempFiles() {
        deleteFiles("temp_", null);
    }

    /**
     * 清除波形图 temp_*.png
     */
    public static void clearTempPNGFiles() {
        deleteFiles("temp_", ".png");
    }

    private static void deleteFiles(String prefix, String suffix) {
        File[] files = new File(getBasePath()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.startsWith(prefix) && (suffix == null || name.endsWith(suffix))) {
                if (!file.delete()) {
                    Log.w(TAG, "deleteFiles: 删除失败 " + file.getAbsolutePath());
                }
            }
        }
    }
}
