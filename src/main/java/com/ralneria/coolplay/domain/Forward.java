/*
 * Carries one forward of a topic: the ids involved, the reason, the place and its coordinates, two
 * amounts, media references, counters, the praise flag, the related users, an attached topic, a
 * file list and the creation time. Apart from getters and setters, its only logic is Parcelable
 * support. writeToParcel and Forward(Parcel) must visit the twenty fields in the same order with
 * matching write/read pairs, since a Parcel has no field names. Nested objects (LatLng, User,
 * Topic_1, MyFile) are flattened by their own Parcelable code, so their formats must stay stable
 * too.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;


import java.util.Date;
import java.util.List;

/**
 * 转发: a forward of a topic with a donation.
 */
public class Forward implements Parcelable {

    private String fId;
    private String tId;//被转发的主题
    private String oId;
    private String reason;
    private String address;
    private LatLng location;
    private Double amount;
    private Double donationAmount;
    private String receipt;
    private List<String> pictures;
    private String video;
    private String videoCover;
    private Integer commentSize;
    private Integer praiseSize;
    /**
     * Primitive, so a forward parsed without this value counts as not praised; in the parcel it
     * travels as one byte.
     */
    private boolean hadPraise;
    private User managerUser;
    private User targetUser;
    private Topic_1 attachTopic;
    /**
     * Written with writeTypedList, so MyFile must expose a CREATOR; a null list reads back as null
     * and an empty list as empty.
     */
    private List<MyFile> myFileList;
    private Date created;

    public Forward() {
    }

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(Double donationAmount) {
        this.donationAmount = donationAmount;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public Integer getCommentSize() {
        return commentSize;
    }

    public void setCommentSize(Integer commentSize) {
        this.commentSize = commentSize;
    }

    public Integer getPraiseSize() {
        return praiseSize;
    }

    public void setPraiseSize(Integer praiseSize) {
        this.praiseSize = praiseSize;
    }

    public boolean isHadPraise() {
        return hadPraise;
    }

    public void setHadPraise(boolean hadPraise) {
        this.hadPraise = hadPraise;
    }

    public User getManagerUser() {
        return managerUser;
    }

    public void setManagerUser(User managerUser) {
        this.managerUser = managerUser;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public Topic_1 getAttachTopic() {
        return attachTopic;
    }

    public void setAttachTopic(Topic_1 attachTopic) {
        this.attachTopic = attachTopic;
    }

    public List<MyFile> getMyFileList() {
        return myFileList;
    }

    public void setMyFileList(List<MyFile> myFileList) {
        this.myFileList = myFileList;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Android looks up this static field by name to rebuild a Forward from a Parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<Forward> CREATOR = new Creator<Forward>() {
        @Override
        public Forward createFromParcel(Parcel source) {
            return new Forward(source);
        }

        @Override
        public Forward[] newArray(int size) {
            return new Forward[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Forward(Parcel).
        dest.writeString(this.fId);
        dest.writeString(this.tId);
        dest.writeString(this.oId);
        dest.writeString(this.reason);
        dest.writeString(this.address);
        // writeParcelable records the class name before the data, so a null location is allowed
        // and readParcelable returns it as null.
        dest.writeParcelable(this.location, flags);
        // Boxed numbers go through writeValue, which writes a type tag first; this keeps null
        // distinct from zero at the cost of a few bytes per field.
        dest.writeValue(this.amount);
        dest.writeValue(this.donationAmount);
        dest.writeString(this.receipt);
        // A null picture list is written as length -1, and createStringArrayList returns it as
        // null, not as an empty list.
        dest.writeStringList(this.pictures);
        dest.writeString(this.video);
        dest.writeString(this.videoCover);
        dest.writeValue(this.commentSize);
        dest.writeValue(this.praiseSize);
        // The flag is stored as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.hadPraise ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.managerUser, flags);
        dest.writeParcelable(this.targetUser, flags);
        dest.writeParcelable(this.attachTopic, flags);
        dest.writeTypedList(this.myFileList);
        // Epoch milliseconds, with -1 standing for a null date; the constructor maps -1 back to
        // null.
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
    }

    protected Forward(Parcel in) {
        this.fId = in.readString();
        this.tId = in.readString();
        this.oId = in.readString();
        this.reason = in.readString();
        this.address = in.readString();
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        // The casts rely on readValue returning the boxed type that writeValue stored in this
        // slot; if the two orders drift apart, the mismatch shows up here as a ClassCastException
        // or as misread data.
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.donationAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.receipt = in.readString();
        this.pictures = in.createStringArrayList();
        this.video = in.readString();
        this.videoCover = in.readString();
        this.commentSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.praiseSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.hadPraise = in.readByte() != 0;
        this.managerUser = in.readParcelable(User.class.getClassLoader());
        this.targetUser = in.readParcelable(User.class.getClassLoader());
        this.attachTopic = in.readParcelable(Topic_1.class.getClassLoader());
        this.myFileList = in.createTypedArrayList(MyFile.CREATOR);
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
    }
}
