/*
 * A latitude/longitude pair that can travel in a Parcel; writeToParcel and LatLng(Parcel) write
 * and read the two doubles in the same order, latitude first. Both coordinates are primitives, so
 * an unset point is 0.0, 0.0 and can never be null.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geographic point.
 */
public class LatLng implements Parcelable {

    private double latitude;
    private double longitude;

    public LatLng() {
    }

    /**
     * Stores the values as given; nothing checks them against the -90..90 or -180..180 ranges.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match LatLng(Parcel).
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected LatLng(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }
}
