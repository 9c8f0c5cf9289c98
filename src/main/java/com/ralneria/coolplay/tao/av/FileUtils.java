package com.ralneria.coolplay.tao.av;

import java.io.File;

/**
 * File copy used by the video screens, on paths.
 */
public class FileUtils {

    /**
     * Copies the file at srcPath to destPath. Errors are logged.
     */
    public static void copyFile(String srcPath, String destPath) {
        com.ralneria.coolplay.utils.FileUtils.copyFile(new File(srcPath), new File(destPath));
    }
}
