/*
 * Holds one donation record as a mutable bean that can pass between Android components as a
 * Parcelable. writeToParcel writes id, mId, tId, oId, amount, type, status, extra, the two dates,
 * targetUser and attachTopic in that order, and the protected Parcel constructor reads them back
 * in the same order. fId, praiseSize and hasPraise are never written, so a copy rebuilt from a
 * parcel has them null. Some string setters trim their input, and toString prints every field.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Donation implements Parcelable {

    private String id;

    private String mId;

    private String tId;

    private String fId;

    private String oId;

    private Double amount;

    /**
     * Not parceled: after a parcel round trip this is null.
     */
    private Integer praiseSize;

    private Integer type;

    private Integer status;

    private String extra;

    private Date updated;

    private Date created;


    /**
     * 赞赏目标用户
     */
    private User targetUser;

    /**
     * 话题 扩展字段
     */
    private Topic_1 attachTopic;

    /**
     * 记录本人是否赞赏
     */
    private Boolean hasPraise;



    /**
     * Takes neither fId, praiseSize, targetUser, attachTopic nor hasPraise, which stay null until
     * set; strings are stored as given, without the trimming some setters apply.
     */
    public Donation(String id, String mId, String tId, String oId, Double amount, Integer type, Integer status, String extra, Date updated, Date created) {
        this.id = id;
        this.mId = mId;
        this.tId = tId;
        this.oId = oId;
        this.amount = amount;
        this.type = type;
        this.status = status;
        this.extra = extra;
        this.updated = updated;
        this.created = created;
    }

    /**
     * Leaves every field null; values are filled in through the setters.
     */
    public Donation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // A null id stays null; any other value is trimmed, so " d9 " becomes "d9". setmId,
        // settId, setoId and setExtra follow the same rule.
        this.id = id == null ? null : id.trim();
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId == null ? null : mId.trim();
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId == null ? null : tId.trim();
    }

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        // Unlike the other id setters, this one does not trim.
        this.fId = fId;
    }

    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId == null ? null : oId.trim();
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getPraiseSize() {
        return praiseSize;
    }

    public void setPraiseSize(Integer praiseSize) {
        this.praiseSize = praiseSize;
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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra == null ? null : extra.trim();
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

    public Boolean getHasPraise() {
        return hasPraise;
    }

    /**
     * Not part of the parcel, so a value set here is lost when the donation is passed through a
     * Parcel.
     */
    public void setHasPraise(Boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    /**
     * Android uses this to rebuild donations from a Parcel; createFromParcel defers to the
     * protected constructor and newArray makes an empty array of the given size.
     */
    public static final Creator<Donation> CREATOR = new Creator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel in) {
            return new Donation(in);
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in Donation(Parcel) field for field; fId,
        // praiseSize and hasPraise are not included.
        dest.writeString(this.id);
        dest.writeString(this.mId);
        dest.writeString(this.tId);
        dest.writeString(this.oId);
        // writeValue tags the value with its type, so a null amount, type or status is written as
        // null.
        dest.writeValue(this.amount);
        dest.writeValue(this.type);
        dest.writeValue(this.status);
        dest.writeString(this.extra);
        // Dates go as epoch milliseconds, with -1 written for null.
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
        dest.writeParcelable(this.targetUser, flags);
        // Both nested objects are written as parcelables with the same flags; they are read back
        // with the User and Topic_1 class loaders.
        dest.writeParcelable(this.attachTopic, flags);
    }

    /**
     * Reads the same sequence writeToParcel wrote; fields it does not read remain null.
     */
    protected Donation(Parcel in) {
        this.id = in.readString();
        this.mId = in.readString();
        this.tId = in.readString();
        this.oId = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.extra = in.readString();
        long tmpUpdated = in.readLong();
        // -1 turns back into null; any other long becomes a Date at that millisecond.
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        this.targetUser = in.readParcelable(User.class.getClassLoader());
        this.attachTopic = in.readParcelable(Topic_1.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Includes fId, praiseSize and hasPraise, which are set only through setters, and relies
        // on the toString of targetUser and attachTopic.
        return "Donation{" +
                "id='" + id + '\'' +
                ", mId='" + mId + '\'' +
                ", tId='" + tId + '\'' +
                ", fId='" + fId + '\'' +
                ", oId='" + oId + '\'' +
                ", amount=" + amount +
                ", praiseSize=" + praiseSize +
                ", type=" + type +
                ", status=" + status +
                ", extra='" + extra + '\'' +
                ", updated=" + updated +
                ", created=" + created +
                ", targetUser=" + targetUser +
                ", attachTopic=" + attachTopic +
                ", hasPraise=" + hasPraise +
                '}';
    }
}
