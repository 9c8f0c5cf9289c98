/*
 * Holds one coin transfer's ids, amount, receiving user and creation time, and flattens them into
 * an Android Parcel so the object can pass between components. writeToParcel and the Parcel
 * constructor form a pair: the constructor must read the fields in exactly the order they were
 * written. Nulls survive the round trip. Strings and the boxed amount carry their own null marker,
 * targetUser is written as a nested Parcelable, and a missing date is encoded as -1.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A coin transfer between two users (sent in chat as a transfer message).
 */
public class CoinTransfer implements Parcelable {

    private String id;
    private String uId;//转出者
    private String tId;//接收者
    private Double amount;
    private User targetUser;
    private Date created;

    public CoinTransfer() {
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

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public static final Creator<CoinTransfer> CREATOR = new Creator<CoinTransfer>() {
        @Override
        public CoinTransfer createFromParcel(Parcel source) {
            return new CoinTransfer(source);
        }

        @Override
        public CoinTransfer[] newArray(int size) {
            return new CoinTransfer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match CoinTransfer(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.uId);
        dest.writeString(this.tId);
        // writeValue writes a type tag before the number, so a null amount reads back as null
        // rather than 0.0; writeDouble could not carry null.
        dest.writeValue(this.amount);
        dest.writeParcelable(this.targetUser, flags);
        // Dates travel as epoch milliseconds, and -1 is reserved to mean null, so the reader turns
        // it back into a missing date.
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
    }

    protected CoinTransfer(Parcel in) {
        this.id = in.readString();
        this.uId = in.readString();
        this.tId = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.targetUser = in.readParcelable(User.class.getClassLoader());
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
    }
}
