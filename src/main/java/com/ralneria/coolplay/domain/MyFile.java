/*
 * Describes one media entry that is either a local Uri or a remote url, with an optional video
 * cover, int type and status codes, a video status, a position and a compress flag. Constructors
 * cover the empty case, a type-only entry, a remote url with or without a cover, and a local Uri.
 * The object moves between components as a Parcelable and to and from JSON through fastjson. The
 * uri and orderNum fields are left out of JSON but kept in the parcel, so they survive a parcel
 * hand-off and are lost in a JSON round trip.
 */
package com.ralneria.coolplay.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A picture or video chosen for upload, or one already uploaded.
 */
public class MyFile implements Parcelable {

    private String id;
    private String url;
    /**
     * The serialize and deserialize flags keep this Uri out of JSON in both directions, so JSON
     * output carries url and never uri.
     */
    @JSONField(serialize = false, deserialize = false)
    private Uri uri;
    private String videoCover;
    private Integer type;//0图片 1视频 2,3,4 选择按钮
    private Integer status;//0本地 2远程 ...
    /**
     * Primitive int, so it starts at 0 and cannot be null, unlike type and status.
     */
    private int videoStatus;
    @JSONField(serialize = false, deserialize = false)
    private Integer orderNum;
    private boolean compress;

    public MyFile() {
    }

    /**
     * Sets only type; url, uri and status stay null.
     */
    public MyFile(int type) {
        this.type = type;
    }

    public MyFile(String url, int type, int status) {
        this.url = url;
        this.type = type;
        this.status = status;
    }

    public MyFile(String url, String videoCover, int type, int status) {
        this.url = url;
        this.videoCover = videoCover;
        this.type = type;
        this.status = status;
    }

    /**
     * Sets the local Uri; url stays null until setUrl is called.
     */
    public MyFile(Uri uri, int type, int status) {
        this.uri = uri;
        this.type = type;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray gives the platform a
     * typed array when it unmarshals several MyFile objects.
     */
    public static final Creator<MyFile> CREATOR = new Creator<MyFile>() {
        @Override
        public MyFile createFromParcel(Parcel source) {
            return new MyFile(source);
        }

        @Override
        public MyFile[] newArray(int size) {
            return new MyFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match MyFile(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.videoCover);
        // The boxed Integer fields go through writeValue because it records null, which writeInt
        // cannot.
        dest.writeValue(this.type);
        dest.writeValue(this.status);
        dest.writeInt(this.videoStatus);
        dest.writeValue(this.orderNum);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.compress ? (byte) 1 : (byte) 0);
    }

    protected MyFile(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.videoCover = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.videoStatus = in.readInt();
        this.orderNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.compress = in.readByte() != 0;
    }
}
