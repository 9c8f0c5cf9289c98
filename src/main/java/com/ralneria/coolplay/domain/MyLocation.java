/*
 * Plain holder of a coordinate pair plus a place name, an address and administrative names, built
 * either empty and filled through setters or in one call with all nine values.
 */
package com.ralneria.coolplay.domain;

/**
 * A located or picked place.
 */
public class MyLocation {

    /**
     * Latitude and longitude are primitives, so a location built with the empty constructor reads
     * as 0.0, 0.0, which cannot be told apart from a real point at those coordinates.
     */
    private double latitude;
    private double longitude;
    /**
     * Each text field is null after the empty constructor and stays null until its setter runs.
     */
    private String poiName;
    private String address;
    private String country;
    private String city;
    private String district;
    private String adCode;
    private String province;

    public MyLocation() {
    }

    /**
     * Arguments run latitude, longitude, then the seven strings in field order; because all seven
     * are Strings, swapping two of them, say city and district, still compiles and stores each in
     * the other's field.
     */
    public MyLocation(double latitude, double longitude, String poiName, String address, String country,
            String city, String district, String adCode, String province) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiName = poiName;
        this.address = address;
        this.country = country;
        this.city = city;
        this.district = district;
        this.adCode = adCode;
        this.province = province;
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

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

}
