/*
 * Describes one withdrawal request as the backend's JSON sends it, with the snake_case keys mapped
 * to camelCase fields by @JSONField. It moves between screens as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, since CREATOR rebuilds the object by
 * reading the stream back in sequence.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 提现.
 */
public class Withdraw implements Parcelable {

    private String id;
    /**
     * A whole number of 分, so 1250 stands for 12.50 yuan; boxed, so a missing amount stays null.
     */
    private Long amount;//分
    @JSONField(name = "alipay_account")
    private String alipayAccount;
    @JSONField(name = "we_account")
    private String weAccount;
    /**
     * Review status and withdraw status are separate integer codes; both are boxed, so a missing
     * code reads as null rather than 0.
     */
    @JSONField(name = "review_status")
    private Integer reviewStatus;
    @JSONField(name = "withdraw_status")
    private Integer withdrawStatus;
    private String result;
    /**
     * Kept as the backend's text and never parsed into a Date, so it is parcelled as a plain
     * string.
     */
    @JSONField(name = "updated_at")
    private String updatedAt;

    public Withdraw() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getWeAccount() {
        return weAccount;
    }

    public void setWeAccount(String weAccount) {
        this.weAccount = weAccount;
    }

    public Integer getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(Integer reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public Integer getWithdrawStatus() {
        return withdrawStatus;
    }

    public void setWithdrawStatus(Integer withdrawStatus) {
        this.withdrawStatus = withdrawStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public static final Creator<Withdraw> CREATOR = new Creator<Withdraw>() {
        @Override
        public Withdraw createFromParcel(Parcel source) {
            return new Withdraw(source);
        }

        @Override
        public Withdraw[] newArray(int size) {
            return new Withdraw[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Withdraw(Parcel).
        dest.writeString(this.id);
        // writeValue tags the type, so a null amount or status code comes back as null.
        dest.writeValue(this.amount);
        dest.writeString(this.alipayAccount);
        dest.writeString(this.weAccount);
        dest.writeValue(this.reviewStatus);
        dest.writeValue(this.withdrawStatus);
        dest.writeString(this.result);
        dest.writeString(this.updatedAt);
    }

    protected Withdraw(Parcel in) {
        this.id = in.readString();
        // Reads each field in the order writeToParcel wrote it; the Long loader pairs with the
        // tagged value written for amount.
        this.amount = (Long) in.readValue(Long.class.getClassLoader());
        this.alipayAccount = in.readString();
        this.weAccount = in.readString();
        this.reviewStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.withdrawStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.result = in.readString();
        this.updatedAt = in.readString();
    }
}
