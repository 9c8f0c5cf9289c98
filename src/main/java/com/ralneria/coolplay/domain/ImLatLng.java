/*
 * Plain holder of a latitude, a longitude and an address for a chat location; it is not
 * Parcelable, and the primitive coordinates stay 0.0 when never set.
 */
package com.ralneria.coolplay.domain;

/**
 * Location sent in a chat message.
 */
public class ImLatLng {

    private double latitude;
    private double longitude;
    private String address;

    public ImLatLng() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
