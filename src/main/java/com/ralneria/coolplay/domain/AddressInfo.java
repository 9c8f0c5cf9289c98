/*
 * Holds an area code together with province, city and district names; each field starts null and
 * is filled through setters, with no check that the parts agree.
 */
package com.ralneria.coolplay.domain;

/**
 * Administrative area of a place, sent with an activity.
 */
public class AddressInfo {

    /**
     * An Integer rather than an int, so an absent code stays null instead of becoming 0.
     */
    private Integer adcode;//区域编码
    private String province;
    private String city;
    private String district;

    public AddressInfo() {
    }

    public Integer getAdcode() {
        return adcode;
    }

    public void setAdcode(Integer adcode) {
        this.adcode = adcode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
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

}
