package com.cyranor.media.utils;

/**
 * The same bitmap saving as com.cyranor.uitls.utils.BitmapUtils, reached under this package.
 */
public class BitmapUtils extends com.cyranor.uitls.utils.BitmapUtils {
}
