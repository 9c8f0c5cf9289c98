package com.cyranor.picker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体库中的一个图片或视频
 */
public class MediaData implements Parcelable {

    private long id;
    private String name;
    private String path;
    private Uri uri;
    private String mimeType;
    // 时长，毫秒；图片为 0
    private long duration;
    private long size;

    public MediaData(long id, String name, String path, Uri uri, String mimeType, long duration, long size) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.mimeType = mimeType;
        this.duration = duration;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    protected MediaData(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
        duration = in.readLong();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
