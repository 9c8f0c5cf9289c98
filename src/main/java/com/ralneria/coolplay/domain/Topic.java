/*
 * Models one 活动 that is exchanged with the server through fastjson and passed between Android
 * components as a Parcelable. JSONField names map the snake_case JSON keys onto the camelCase
 * fields, and myFiles is kept out of JSON entirely. writeToParcel writes every field, myFiles
 * included, in one fixed order, and the protected Topic(Parcel) constructor reads them back in
 * that order through CREATOR. addressInfo is the one field that travels as a JSON string instead
 * of as parcel data.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动.
 */
public class Topic implements Parcelable {

    /**
     * fastjson reads and writes this field under the key activity_id rather than activityId; the
     * other JSONField names below map their keys the same way.
     */
    @JSONField(name = "activity_id")
    private String activityId;
    private String uid;
    private String type;
    private String title;
    private String description;
    private List<String> picture;
    /**
     * Declared as an ArrayList while picture is a List; both accept what createStringArrayList
     * returns.
     */
    private ArrayList<String> tag;
    private String address;
    private String locate;
    @JSONField(name = "address_info")
    private AddressInfo addressInfo;
    private Double latitude;
    private Double longitude;
    /**
     * Kept as the raw string from JSON rather than parsed into a Date, so it is parcelled with
     * writeString.
     */
    @JSONField(name = "start_time")
    private String startTime;
    /**
     * Plain ints default to 0 when the JSON omits them, so a missing duration, cost or limit
     * cannot be told apart from a real 0.
     */
    private int duration;
    /**
     * For example, a cost of 1250 means 12.50 元.
     */
    private int cost;//分
    @JSONField(name = "limit_of_number")
    private int limitOfNumber;
    /**
     * Boxed, unlike limitOfNumber, so a missing count stays null; it is parcelled with writeValue
     * to keep that null.
     */
    @JSONField(name = "number_of_join")
    private Integer numberOfJoin;
    private int status;
    private User user;
    @JSONField(name = "join_at")
    private String joinAt;
    @JSONField(name = "created_at")
    private String createdAt;
    @JSONField(name = "forbid_exit_at")
    public String forbidExitAt;//禁止退出时间
    /**
     * fastjson neither writes nor reads this field, so it is absent from any JSON that fastjson
     * makes of a Topic, yet writeToParcel still carries it through a Parcel.
     */
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<MyFile> myFiles;//待上传的文件

    public Topic() {
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getPicture() {
        return picture;
    }

    public void setPicture(List<String> picture) {
        this.picture = picture;
    }

    public ArrayList<String> getTag() {
        return tag;
    }

    public void setTag(ArrayList<String> tag) {
        this.tag = tag;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocate() {
        return locate;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getLimitOfNumber() {
        return limitOfNumber;
    }

    public void setLimitOfNumber(int limitOfNumber) {
        this.limitOfNumber = limitOfNumber;
    }

    public Integer getNumberOfJoin() {
        return numberOfJoin;
    }

    public void setNumberOfJoin(Integer numberOfJoin) {
        this.numberOfJoin = numberOfJoin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getJoinAt() {
        return joinAt;
    }

    public void setJoinAt(String joinAt) {
        this.joinAt = joinAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Android finds this public static field to rebuild a Topic from a Parcel or to size a Topic
     * array.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Topic(Parcel).
        dest.writeString(this.activityId);
        dest.writeString(this.uid);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // writeStringList records a null list as size -1, which createStringArrayList reads back
        // as null.
        dest.writeStringList(this.picture);
        dest.writeStringList(this.tag);
        dest.writeString(this.address);
        dest.writeString(this.locate);
        // AddressInfo is flattened to a JSON string instead of being written as a Parcelable. A
        // null addressInfo is written as a null string, so the reader can skip parsing.
        dest.writeString(this.addressInfo == null ? null : JSON.toJSONString(this.addressInfo));
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.startTime);
        dest.writeInt(this.duration);
        dest.writeInt(this.cost);
        dest.writeInt(this.limitOfNumber);
        // writeValue writes a type tag before the value, so readValue can return either the
        // Integer or null.
        dest.writeValue(this.numberOfJoin);
        dest.writeInt(this.status);
        // The User is written with its class name, which readParcelable resolves through User's
        // class loader.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.joinAt);
        dest.writeString(this.createdAt);
        dest.writeString(this.forbidExitAt);
        // myFiles goes last as a typed list without class names, which is why the constructor must
        // pass MyFile.CREATOR.
        dest.writeTypedList(this.myFiles);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reading one field out of
     * place shifts every field after it.
     */
    protected Topic(Parcel in) {
        this.activityId = in.readString();
        this.uid = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.picture = in.createStringArrayList();
        this.tag = in.createStringArrayList();
        this.address = in.readString();
        this.locate = in.readString();
        String tmpAddressInfo = in.readString();
        // Turns the string written by writeToParcel back into an AddressInfo; a null string leaves
        // the field null.
        this.addressInfo = tmpAddressInfo == null ? null : JSON.parseObject(tmpAddressInfo, AddressInfo.class);
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.startTime = in.readString();
        this.duration = in.readInt();
        this.cost = in.readInt();
        this.limitOfNumber = in.readInt();
        this.numberOfJoin = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = in.readInt();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.joinAt = in.readString();
        this.createdAt = in.readString();
        this.forbidExitAt = in.readString();
        this.myFiles = in.createTypedArrayList(MyFile.CREATOR);
    }
}
