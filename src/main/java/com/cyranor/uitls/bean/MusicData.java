package com.cyranor.uitls.bean;

import android.net.Uri;

/**
 * 本地音乐（读自媒体库）
 */
public class MusicData {

    private String mName;
    private String mPath;
    private Uri mUri;
    // 时长，毫秒
    private long mDuration;

    public MusicData(String name, String path, Uri uri, long duration) {
        mName = name;
        mPath = path;
        mUri = uri;
        mDuration = duration;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public void setmPath(String path) {
        mPath = path;
    }

    public Uri getUri() {
        return mUri;
    }

    public long getDuration() {
        return mDuration;
    }
}
