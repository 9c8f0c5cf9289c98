/*
 * Extends Topic_1 with the underscore-named fields of a cloud map search record, plus nick and
 * avatar. JSONField annotations pin the keys _id, _name, _address and _location, so fastjson binds
 * exactly those names. As a Parcelable, this class writes the Topic_1 fields first through
 * super.writeToParcel and reads them first through super(in). Its own six strings then follow in
 * one fixed order.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A record of the Amap cloud map search (its own field names start with an underscore),
 * mapped onto the Topic_1 fields the result list shows.
 */
public class AmapTopic extends Topic_1 {

    private String _id;
    private String _name;
    private String _address;
    private String _location;//"经度,纬度"
    private String nick;
    private String avatar;

    public AmapTopic() {
    }

    /**
     * The same key name is set on the getter and on the setter, so parsing and serialising both
     * use _id.
     */
    @JSONField(name = "_id")
    public String get_id() {
        return _id;
    }

    @JSONField(name = "_id")
    public void set_id(String id) {
        this._id = id;
    }

    @JSONField(name = "_name")
    public String get_name() {
        return _name;
    }

    @JSONField(name = "_name")
    public void set_name(String name) {
        this._name = name;
    }

    @JSONField(name = "_address")
    public String get_address() {
        return _address;
    }

    @JSONField(name = "_address")
    public void set_address(String address) {
        this._address = address;
    }

    @JSONField(name = "_location")
    public String get_location() {
        return _location;
    }

    @JSONField(name = "_location")
    public void set_location(String location) {
        this._location = location;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public static final Creator<AmapTopic> CREATOR = new Creator<AmapTopic>() {
        @Override
        public AmapTopic createFromParcel(Parcel source) {
            return new AmapTopic(source);
        }

        @Override
        public AmapTopic[] newArray(int size) {
            return new AmapTopic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match AmapTopic(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeString(this._id);
        dest.writeString(this._name);
        dest.writeString(this._address);
        dest.writeString(this._location);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
    }

    protected AmapTopic(Parcel in) {
        // Consumes the Topic_1 part of the parcel, so the reads below start right after it, in the
        // order writeToParcel used.
        super(in);
        this._id = in.readString();
        this._name = in.readString();
        this._address = in.readString();
        this._location = in.readString();
        this.nick = in.readString();
        this.avatar = in.readString();
    }
}
