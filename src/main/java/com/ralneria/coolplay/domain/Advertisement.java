/*
 * Holds one advertisement with its owner, room, order, content, money amounts, hour slots and
 * timestamps, and can travel between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in exactly that order, so
 * the two must always change together. Boxed numbers and the hour list go through writeValue so
 * that nulls survive. The nested LiveRoom and MyFile go through writeParcelable. Dates travel as
 * epoch milliseconds, with -1 standing for null.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * 广告: an advertisement placed in a live room.
 */
public class Advertisement implements Parcelable {

    private String id;
    private String uId;//投放者
    private String rId;//直播间id
    private String oId;//订单id
    private String title;
    private String picture;
    private String video;
    private Double amount;
    private Double deposit;//保证金
    private Integer status;
    private List<Integer> time;//投放的时段(小时)
    private Integer updateCount;//修改次数
    private String forwardTopicId;
    private String forwardUrl;
    private LiveRoom liveRoom;
    private MyFile myFile;//设置的展示内容（setAdvertisement 带上传后的文件）
    private Date updated;
    private Date created;

    public Advertisement() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<Integer> getTime() {
        return time;
    }

    public void setTime(List<Integer> time) {
        this.time = time;
    }

    public Integer getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(Integer updateCount) {
        this.updateCount = updateCount;
    }

    public String getForwardTopicId() {
        return forwardTopicId;
    }

    public void setForwardTopicId(String forwardTopicId) {
        this.forwardTopicId = forwardTopicId;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public MyFile getMyFile() {
        return myFile;
    }

    public void setMyFile(MyFile myFile) {
        this.myFile = myFile;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild Advertisement objects from a
     * parcel; it hands each parcel to the protected constructor.
     */
    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel source) {
            return new Advertisement(source);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Advertisement(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.uId);
        dest.writeString(this.rId);
        dest.writeString(this.oId);
        dest.writeString(this.title);
        dest.writeString(this.picture);
        dest.writeString(this.video);
        // writeValue stores a type tag before each value, so a null Double or Integer reads back
        // as null rather than 0.
        dest.writeValue(this.amount);
        dest.writeValue(this.deposit);
        dest.writeValue(this.status);
        // The hour list is also written through writeValue, which records it as a list followed by
        // each of its elements.
        dest.writeValue(this.time);
        dest.writeValue(this.updateCount);
        dest.writeString(this.forwardTopicId);
        dest.writeString(this.forwardUrl);
        // A nested object is written as its class name followed by its own fields; a null is
        // written as a null marker and reads back as null.
        dest.writeParcelable(this.liveRoom, flags);
        dest.writeParcelable(this.myFile, flags);
        // A Date is written as its milliseconds, and a null date is written as -1.
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; if one read is added, dropped or
     * moved, every later read lands on the wrong field.
     */
    protected Advertisement(Parcel in) {
        this.id = in.readString();
        this.uId = in.readString();
        this.rId = in.readString();
        this.oId = in.readString();
        this.title = in.readString();
        this.picture = in.readString();
        this.video = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.deposit = (Double) in.readValue(Double.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.time = (List<Integer>) in.readValue(Integer.class.getClassLoader());
        this.updateCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.forwardTopicId = in.readString();
        this.forwardUrl = in.readString();
        this.liveRoom = in.readParcelable(LiveRoom.class.getClassLoader());
        this.myFile = in.readParcelable(MyFile.class.getClassLoader());
        long tmpUpdated = in.readLong();
        // -1 maps back to null, mirroring writeToParcel; any other value, for example 5000,
        // becomes new Date(5000).
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
    }
}
