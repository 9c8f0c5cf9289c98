/*
 * Holds one 打赏 record as a plain mutable bean. It carries the ids uId, rId, lId and tId, an
 * amount, an audience count and the giving User, and each has its own getter and setter. Nothing
 * here validates or links the ids, so whoever fills the bean decides what they contain.
 */
package com.ralneria.coolplay.domain;

/**
 * 打赏: a present given in a live room.
 */
public class Reward {

    private String uId;
    private String rId;
    private String lId;
    private String tId;
    /**
     * A boxed Double, so it stays null when never set, unlike audienceSize, which starts at 0.
     */
    private Double amount;
    private int audienceSize;
    private User user;

    public Reward() {
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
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

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public int getAudienceSize() {
        return audienceSize;
    }

    public void setAudienceSize(int audienceSize) {
        this.audienceSize = audienceSize;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
