/*
 * Mutable holder of three string ids, a double amount and an int audience count, built empty and
 * filled through setters; no setter checks its value, so null ids, negative amounts or a zero
 * audience are kept as given.
 */
package com.ralneria.coolplay.domain;

/**
 * 处罚: a penalty an audience member gives the anchor.
 */
public class Mulct {

    private String rId;
    private String lId;
    private String tId;
    /**
     * Primitive, so an amount that was never set reads as 0.0, not null.
     */
    private double amount;
    private int audienceSize;

    public Mulct() {
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getlId() {
        return lId;
    }

    public void setlId(String lId) {
        this.lId = lId;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getAudienceSize() {
        return audienceSize;
    }

    public void setAudienceSize(int audienceSize) {
        this.audienceSize = audienceSize;
    }

}
