/*
 * Holds one coupon record as a mutable bean and lets it pass between Android components as a
 * Parcelable. writeToParcel writes every field in a fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order, so the two methods
 * must always change together. Boxed numbers go through writeValue and readValue so that null
 * survives, dates go as millisecond longs with -1 marking null, and location and targetUser travel
 * as nested parcelables. Six string setters trim their input; the constructors store strings as
 * given.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Coupon implements Parcelable {

    private String id;

    private String uId;//发送者id

    private String tId;//目标id

    private String parentId;//父优惠券id

    private String outRequestNo;//外部请求号

    /**
     * Boxed rather than primitive so that "not set" stays null, both in memory and after a parcel
     * round trip through writeValue and readValue.
     */
    private Double amount;//总金额

    /**
     * Both counts are plain boxed values: the setters store any number, including null, and
     * nothing here checks them against each other.
     */
    private Integer totalCount;// 总个数

    private Integer receivedCount;// 已领取个数

    private Double balance;//剩余金额

    private String authNo;

    private String operationId;

    private Integer type;

    private Integer status;

    private Date updated;

    private Date created;

    private String greeting;


    private User targetUser;

    /**
     * A primitive int, so a coupon built by the no-arg constructor has chatType 0 until it is set;
     * it is parceled with writeInt and cannot be null.
     */
    private int chatType;//聊天类型

    private String liveRoomId;//直播间ID

    private String topicId;//话题ID

    /**
     * Parceled as a single byte, 1 for true and 0 for false.
     */
    private boolean isSendMessage;//记录是否发送过消息

    private LatLng location;


    private Date expiryDate;


    /**
     * Stores every argument as given, with no trimming, unlike setId, setuId and the other
     * trimming setters. The parameter order differs from the field order and from the parcel
     * order, so callers must match arguments by position with care.
     */
    public Coupon(String id, String uId, String tId, String parentId, Integer totalCount, Integer receivedCount, String outRequestNo, Double amount, Double balance, String authNo, String operationId, LatLng location, Integer status, Integer type, Date updated, Date created, String greeting, User targetUser, String liveRoomId, String topicId, int chatType, boolean isSendMessage, Date expiryDate) {
        this.id = id;
        this.uId = uId;
        this.tId = tId;
        this.parentId = parentId;
        this.totalCount = totalCount;
        this.receivedCount = receivedCount;
        this.outRequestNo = outRequestNo;
        this.amount = amount;
        this.balance = balance;
        this.authNo = authNo;
        this.operationId = operationId;
        this.location = location;
        this.status = status;
        this.type = type;
        this.updated = updated;
        this.created = created;
        this.greeting = greeting;
        this.targetUser = targetUser;
        this.liveRoomId = liveRoomId;
        this.topicId = topicId;
        this.chatType = chatType;
        this.isSendMessage = isSendMessage;
        this.expiryDate = expiryDate;
    }

    /**
     * Leaves every reference field null, chatType at 0 and isSendMessage false; values are then
     * filled in through the setters.
     */
    public Coupon() {
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Sets only id, untrimmed; all other fields keep their defaults.
     */
    public Coupon(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // A null id stays null; any other value loses leading and trailing whitespace, so " c1 "
        // is stored as "c1".
        this.id = id == null ? null : id.trim();
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId == null ? null : uId.trim();
    }

    public String getOutRequestNo() {
        return outRequestNo;
    }

    public void setOutRequestNo(String outRequestNo) {
        this.outRequestNo = outRequestNo == null ? null : outRequestNo.trim();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        // Unlike setId, this setter stores the value without trimming.
        this.parentId = parentId;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getReceivedCount() {
        return receivedCount;
    }

    public void setReceivedCount(Integer receivedCount) {
        this.receivedCount = receivedCount;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getAuthNo() {
        return authNo;
    }

    public void setAuthNo(String authNo) {
        this.authNo = authNo == null ? null : authNo.trim();
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId == null ? null : operationId.trim();
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId == null ? null : tId.trim();
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public boolean isSendMessage() {
        return isSendMessage;
    }

    /**
     * Pairs with the isSendMessage() getter and writes the same flag that the parcel stores as one
     * byte.
     */
    public void setSendMessage(boolean sendMessage) {
        isSendMessage = sendMessage;
    }

    /**
     * Android uses this to rebuild coupons from a Parcel; createFromParcel defers to the protected
     * Parcel constructor, and newArray makes an empty array of the requested size.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no special contents such as file descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Coupon(Parcel); adding, removing or moving a
        // line here without the same change there shifts every later field.
        dest.writeString(this.id);
        dest.writeString(this.uId);
        dest.writeString(this.tId);
        dest.writeString(this.parentId);
        // writeValue writes a type tag with the value, so a null Integer or Double is written as
        // null instead of throwing as writeInt would.
        dest.writeValue(this.totalCount);
        dest.writeValue(this.receivedCount);
        dest.writeString(this.outRequestNo);
        dest.writeValue(this.amount);
        dest.writeValue(this.balance);
        dest.writeString(this.authNo);
        dest.writeString(this.operationId);
        // The flags are passed on to the nested parcelable; it is read back with LatLng's class
        // loader.
        dest.writeParcelable(this.location, flags);
        dest.writeValue(this.status);
        dest.writeValue(this.type);
        // Dates become epoch milliseconds: a created time of 1500 ms is written as 1500, and a
        // null date is written as -1.
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
        dest.writeString(this.greeting);
        dest.writeParcelable(this.targetUser, flags);
        dest.writeString(this.liveRoomId);
        dest.writeString(this.topicId);
        dest.writeInt(this.chatType);
        // Parcel has no single-boolean write here, so the flag is stored as one byte.
        dest.writeByte(this.isSendMessage ? (byte) 1 : (byte) 0);
        dest.writeLong(this.expiryDate != null ? this.expiryDate.getTime() : -1);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; it is protected and is reached
     * from CREATOR.
     */
    protected Coupon(Parcel in) {
        this.id = in.readString();
        this.uId = in.readString();
        this.tId = in.readString();
        this.parentId = in.readString();
        // readValue returns the boxed object or null, so the cast keeps a null count as null.
        this.totalCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.receivedCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.outRequestNo = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.balance = (Double) in.readValue(Double.class.getClassLoader());
        this.authNo = in.readString();
        this.operationId = in.readString();
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpUpdated = in.readLong();
        // The -1 marker turns back into null; any other long becomes a Date at that many
        // milliseconds.
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        this.greeting = in.readString();
        this.targetUser = in.readParcelable(User.class.getClassLoader());
        this.liveRoomId = in.readString();
        this.topicId = in.readString();
        this.chatType = in.readInt();
        // Any nonzero byte reads as true, matching the 1/0 written by writeToParcel.
        this.isSendMessage = in.readByte() != 0;
        long tmpExpiryDate = in.readLong();
        this.expiryDate = tmpExpiryDate == -1 ? null : new Date(tmpExpiryDate);
    }
}
