/*
 * Holds one 任务 with its ids, status and amounts, the related Topic_1 and User, a list of Trace
 * steps and three dates, and lets Android pass it between components through a Parcel.
 * writeToParcel flattens the fields in a fixed order, and the protected Task(Parcel) constructor,
 * reached through CREATOR, reads them back in that same order. The nested Topic_1, User and Trace
 * objects are flattened by their own Parcelable code, and null wrappers, objects, lists and dates
 * come back as null.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * 任务: a reward task received by a user.
 */
public class Task implements Parcelable {

    private String id;
    private String uId;//雇员
    private String tId;//主题
    private String employerId;
    private String title;
    /**
     * Status and the two amounts are boxed, so an unset value can be told apart from 0. They are
     * written with writeValue, which also records null.
     */
    private Integer status;
    private Double amount;
    private Double donationAmount;
    private Topic_1 targetTopic;
    private User targetUser;
    private List<Trace> traceList;
    private Date expiryDate;
    private Date updated;
    private Date created;

    public Task() {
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

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getEmployerId() {
        return employerId;
    }

    public void setEmployerId(String employerId) {
        this.employerId = employerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Topic_1 getTargetTopic() {
        return targetTopic;
    }

    public void setTargetTopic(Topic_1 targetTopic) {
        this.targetTopic = targetTopic;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public List<Trace> getTraceList() {
        return traceList;
    }

    public void setTraceList(List<Trace> traceList) {
        this.traceList = traceList;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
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
     * Android looks up this public static CREATOR field to rebuild a Task from a Parcel or to make
     * a Task array of the requested size.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * Returning 0 tells Android the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Task(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.uId);
        dest.writeString(this.tId);
        dest.writeString(this.employerId);
        dest.writeString(this.title);
        dest.writeValue(this.status);
        dest.writeValue(this.amount);
        dest.writeValue(this.donationAmount);
        // writeParcelable stores the object's class name before its fields, so the reader needs a
        // class loader to find that class. A null object is written as a marker that reads back as
        // null.
        dest.writeParcelable(this.targetTopic, flags);
        dest.writeParcelable(this.targetUser, flags);
        // writeTypedList writes the list size and then each Trace without its class name. A null
        // list is written as size -1, and createTypedArrayList returns null for it.
        dest.writeTypedList(this.traceList);
        // Dates are written as epoch milliseconds, with -1 standing for null; the constructor
        // turns -1 back into null.
        dest.writeLong(this.expiryDate != null ? this.expiryDate.getTime() : -1);
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
    }

    protected Task(Parcel in) {
        this.id = in.readString();
        this.uId = in.readString();
        this.tId = in.readString();
        this.employerId = in.readString();
        this.title = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.donationAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.targetTopic = in.readParcelable(Topic_1.class.getClassLoader());
        this.targetUser = in.readParcelable(User.class.getClassLoader());
        // Trace.CREATOR must be passed here because writeTypedList stored no class names to look
        // up.
        this.traceList = in.createTypedArrayList(Trace.CREATOR);
        long tmpExpiryDate = in.readLong();
        this.expiryDate = tmpExpiryDate == -1 ? null : new Date(tmpExpiryDate);
        long tmpUpdated = in.readLong();
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
    }
}
