/*
 * Holds one paid advertisement slot (id, advertisement id, title, amount, start and end date) as a
 * Parcelable. writeToParcel and the Parcel constructor handle the six fields in one shared order,
 * so both must change together.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 广告订单: one paid advertisement time slot.
 */
public class AdvertisementOrder implements Parcelable {

    private String id;
    private String aId;//广告id
    private String title;
    private Double amount;
    private Date startDate;
    private Date endDate;

    public AdvertisementOrder() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild objects from a parcel; it
     * hands each parcel to the protected constructor.
     */
    public static final Creator<AdvertisementOrder> CREATOR = new Creator<AdvertisementOrder>() {
        @Override
        public AdvertisementOrder createFromParcel(Parcel source) {
            return new AdvertisementOrder(source);
        }

        @Override
        public AdvertisementOrder[] newArray(int size) {
            return new AdvertisementOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match AdvertisementOrder(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.aId);
        dest.writeString(this.title);
        // writeValue keeps a null amount null across the parcel instead of turning it into 0.
        dest.writeValue(this.amount);
        // Each date is sent as epoch milliseconds, and a null date is sent as -1.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
    }

    /**
     * Reads the six values in the order writeToParcel wrote them; the two dates turn back into
     * null when the stored value is -1.
     */
    protected AdvertisementOrder(Parcel in) {
        this.id = in.readString();
        this.aId = in.readString();
        this.title = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        long tmpStartDate = in.readLong();
        // For example, a stored 5000 becomes new Date(5000), while a stored -1 leaves startDate
        // null.
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
    }
}
