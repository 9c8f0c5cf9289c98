/*
 * Plain mutable holder for one clip's path, uri, size, rotation and length in milliseconds.
 */
package com.cyranor.video.media;

import android.net.Uri;

/**
 * 一段视频的信息
 */
public class VideoInfo {
    public String path;
    public Uri uri;
    // 旋转角度 0/90/180/270
    public int rotation;
    public int width;
    public int height;
    // 时长，毫秒
    public int duration;
}
