/*
 * Holds one withdrawal transfer record and moves it between Android components as a Parcelable.
 * The record covers who requested it, the order and Alipay account it pays to, the amount and a
 * status code. It also keeps the receiving user and when the transfer was created and paid.
 * CREATOR calls the Parcel constructor, which must read fields in exactly the order writeToParcel
 * wrote them, so a new field has to go at the same position in both.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 提现转账: a withdrawal paid to an Alipay account.
 */
public class Transfer implements Parcelable {

    private String id;
    private String uId;
    private String orderId;
    private String aliAccount;
    private Double amount;
    private Integer status;
    private User targetUser;
    private Date createDate;
    private Date payDate;

    public Transfer() {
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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    /**
     * Android looks up this field by name when it rebuilds a Transfer from a Parcel, for example
     * from an Intent extra or a Bundle; newArray only allocates the empty array.
     */
    public static final Creator<Transfer> CREATOR = new Creator<Transfer>() {
        @Override
        public Transfer createFromParcel(Parcel source) {
            return new Transfer(source);
        }

        @Override
        public Transfer[] newArray(int size) {
            return new Transfer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Transfer(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.uId);
        dest.writeString(this.orderId);
        dest.writeString(this.aliAccount);
        // writeValue writes a type tag before the number, so a null amount or status comes back as
        // null instead of turning into 0.
        dest.writeValue(this.amount);
        dest.writeValue(this.status);
        // The nested user is written through User's own writeToParcel; a null user writes a null
        // marker and reads back as null.
        dest.writeParcelable(this.targetUser, flags);
        // Dates travel as epoch milliseconds with -1 standing for null; the constructor maps -1
        // back to null.
        dest.writeLong(this.createDate != null ? this.createDate.getTime() : -1);
        dest.writeLong(this.payDate != null ? this.payDate.getTime() : -1);
    }

    protected Transfer(Parcel in) {
        this.id = in.readString();
        this.uId = in.readString();
        this.orderId = in.readString();
        this.aliAccount = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        // The User class loader is passed so the nested User.CREATOR can be found while reading.
        this.targetUser = in.readParcelable(User.class.getClassLoader());
        long tmpCreateDate = in.readLong();
        this.createDate = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
        long tmpPayDate = in.readLong();
        this.payDate = tmpPayDate == -1 ? null : new Date(tmpPayDate);
    }
}
