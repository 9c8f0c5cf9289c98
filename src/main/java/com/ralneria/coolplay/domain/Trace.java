/*
 * Records one step in a task's history (a name, a status code, a reason, picture strings and a
 * date) and carries it through a Parcel so that Task can pass its traceList along. writeToParcel
 * and the protected Trace(Parcel) constructor share one field order, and Task rebuilds its list
 * with Trace.CREATOR.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * One step of a task's history.
 */
public class Trace implements Parcelable {

    private String name;
    private Integer status;
    private String reason;
    private List<String> pictures;
    private Date date;

    public Trace() {
    }

    /**
     * The int status is boxed into the Integer field; name, reason and pictures stay null.
     */
    public Trace(int status, Date date) {
        this.status = status;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public static final Creator<Trace> CREATOR = new Creator<Trace>() {
        @Override
        public Trace createFromParcel(Parcel source) {
            return new Trace(source);
        }

        @Override
        public Trace[] newArray(int size) {
            return new Trace[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Trace(Parcel).
        dest.writeString(this.name);
        // writeValue keeps a null status as null on the reading side.
        dest.writeValue(this.status);
        dest.writeString(this.reason);
        dest.writeStringList(this.pictures);
        // A null date is sent as -1 and turned back into null by the constructor.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    protected Trace(Parcel in) {
        this.name = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.reason = in.readString();
        this.pictures = in.createStringArrayList();
        long tmpDate = in.readLong();
        // Builds a new Date from the millisecond count, so the rebuilt Trace holds its own Date
        // object.
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }
}
