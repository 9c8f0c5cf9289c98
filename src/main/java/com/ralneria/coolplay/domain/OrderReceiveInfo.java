/*
 * Contact name, phone and address for receiving an order, created either empty for setter-based
 * filling or with all three values at once; no value is checked, so null or blank strings are
 * stored unchanged.
 */
package com.ralneria.coolplay.domain;

/**
 * 收货信息.
 */
public class OrderReceiveInfo {

    private String contact;
    private String phone;
    private String address;

    public OrderReceiveInfo() {
    }

    public OrderReceiveInfo(String contact, String phone, String address) {
        this.contact = contact;
        this.phone = phone;
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
