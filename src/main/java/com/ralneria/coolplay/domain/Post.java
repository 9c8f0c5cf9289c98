/*
 * Holds one post with its author id, name and avatar, text, picture list, like and comment counts,
 * a creation time string and a verify flag. Most fields are public and read directly, and fastjson
 * maps like_count, comment_count and created_at onto their camelCase fields. The class travels as
 * a Parcelable whose writer and reader walk the same ten fields in the same sequence.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 帖子.
 */
public class Post implements Parcelable {

    /**
     * Public fields can be read and set directly; accessors exist only for uid, content and
     * pictures.
     */
    public String id;
    public Integer uid;
    public String nickname;
    public String avatar;
    public String content;
    public List<String> pictures;
    @JSONField(name = "like_count")
    public Integer likeCount;
    @JSONField(name = "comment_count")
    public Integer commentCount;
    @JSONField(name = "created_at")
    public String createdAt;
    public boolean isVerify;

    public Post() {
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Post(Parcel).
        dest.writeString(this.id);
        // uid and the two counts go through writeValue, so a null Integer survives the round trip.
        dest.writeValue(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        // A null picture list is written as null and createStringArrayList returns null for it;
        // otherwise the reader gets a new ArrayList.
        dest.writeStringList(this.pictures);
        dest.writeValue(this.likeCount);
        dest.writeValue(this.commentCount);
        dest.writeString(this.createdAt);
        // isVerify is a primitive boolean stored as one byte, 1 or 0.
        dest.writeByte(this.isVerify ? (byte) 1 : (byte) 0);
    }

    protected Post(Parcel in) {
        this.id = in.readString();
        this.uid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        this.pictures = in.createStringArrayList();
        this.likeCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.commentCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createdAt = in.readString();
        this.isVerify = in.readByte() != 0;
    }
}
