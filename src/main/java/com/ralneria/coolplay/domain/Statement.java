/*
 * Carries one 流水 row as a mutable bean: ids, a title, type and subtype codes, an amount, optional
 * picture and video strings, and the creation time. Unlike Task and Topic_1, it has no Parcel
 * support of its own.
 */
package com.ralneria.coolplay.domain;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 流水: one balance or deposit statement row.
 */
public class Statement {

    private String id;
    private String targetId;
    private String title;
    private Integer type;
    private Integer subtype;
    /**
     * BigDecimal keeps the amount exact in decimal, where Task and Reward use Double. Compare
     * amounts with compareTo, because equals also weighs the scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal amount;
    private String picture;
    private String video;
    private Date created;

    public Statement() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubtype() {
        return subtype;
    }

    public void setSubtype(Integer subtype) {
        this.subtype = subtype;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

}
