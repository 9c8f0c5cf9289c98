/*
 * Holds the figures of one live session: its id, the room id, the anchor id, three counters and
 * three money amounts. Beyond getters and setters, it only implements Parcelable, writing the nine
 * fields and reading them back in the same order. Every numeric field is boxed and goes through
 * writeValue/readValue, so a value the server left out stays null after the round trip instead of
 * turning into 0.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播流水: one live session of a room.
 */
public class LiveRecord implements Parcelable {

    private String id;
    private String rId;//直播间id
    private String anchorId;
    private Integer audienceSize;
    private Integer duration;
    private Integer progress;
    private Double mulct;
    private Double userProfit;
    private Double donationAmount;

    public LiveRecord() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public Integer getAudienceSize() {
        return audienceSize;
    }

    public void setAudienceSize(Integer audienceSize) {
        this.audienceSize = audienceSize;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Double getMulct() {
        return mulct;
    }

    public void setMulct(Double mulct) {
        this.mulct = mulct;
    }

    public Double getUserProfit() {
        return userProfit;
    }

    public void setUserProfit(Double userProfit) {
        this.userProfit = userProfit;
    }

    public Double getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(Double donationAmount) {
        this.donationAmount = donationAmount;
    }

    /**
     * Android finds this static CREATOR by name when it unparcels a LiveRecord, for instance as
     * LiveRoom.liveRecord through readParcelable.
     */
    public static final Creator<LiveRecord> CREATOR = new Creator<LiveRecord>() {
        @Override
        public LiveRecord createFromParcel(Parcel source) {
            return new LiveRecord(source);
        }

        @Override
        public LiveRecord[] newArray(int size) {
            return new LiveRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match LiveRecord(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.rId);
        dest.writeString(this.anchorId);
        // writeValue stores a type tag before each Integer, so null and 0 stay distinct; the
        // reader casts the result back to Integer.
        dest.writeValue(this.audienceSize);
        dest.writeValue(this.duration);
        dest.writeValue(this.progress);
        // The amounts are Doubles written in the same tagged way; reordering any line here without
        // changing LiveRecord(Parcel) would read one field's value into another.
        dest.writeValue(this.mulct);
        dest.writeValue(this.userProfit);
        dest.writeValue(this.donationAmount);
    }

    /**
     * Reads in the same order that writeToParcel wrote; it is protected and reached through
     * CREATOR.
     */
    protected LiveRecord(Parcel in) {
        this.id = in.readString();
        this.rId = in.readString();
        this.anchorId = in.readString();
        this.audienceSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.progress = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mulct = (Double) in.readValue(Double.class.getClassLoader());
        this.userProfit = (Double) in.readValue(Double.class.getClassLoader());
        this.donationAmount = (Double) in.readValue(Double.class.getClassLoader());
    }
}
