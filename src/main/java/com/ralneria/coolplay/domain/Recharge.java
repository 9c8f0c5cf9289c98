/*
 * Record of one recharge with id, trade number, amount, status and payment time, built empty and
 * filled through setters; amount and status are boxed, so a missing value stays null instead of 0.
 */
package com.ralneria.coolplay.domain;

import java.util.Date;

/**
 * 充值记录.
 */
public class Recharge {

    private String id;
    private String tradeNo;
    private Double amount;
    private Integer status;
    private Date gmtPayment;

    public Recharge() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the stored Date itself, so a caller changing it also changes this record.
     */
    public Date getGmtPayment() {
        return gmtPayment;
    }

    public void setGmtPayment(Date gmtPayment) {
        this.gmtPayment = gmtPayment;
    }

}
