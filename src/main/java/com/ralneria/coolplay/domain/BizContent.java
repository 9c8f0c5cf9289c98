/*
 * Holds the subject, body, product code, timeout and total amount of an order's biz_content.
 * JSONField names map productCode, timeoutExpress and totalAmount to the snake_case keys
 * product_code, timeout_express and total_amount. subject and body keep their own names. The
 * fields start null, and the plain accessors hold no checks.
 */
package com.ralneria.coolplay.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Alipay biz_content of a payment order.
 */
public class BizContent {

    private String subject;
    private String body;
    @JSONField(name = "product_code")
    private String productCode;
    @JSONField(name = "timeout_express")
    private String timeoutExpress;
    /**
     * Boxed, so a total that is never set stays null instead of defaulting to 0.
     */
    @JSONField(name = "total_amount")
    private Double totalAmount;

    public BizContent() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTimeoutExpress() {
        return timeoutExpress;
    }

    public void setTimeoutExpress(String timeoutExpress) {
        this.timeoutExpress = timeoutExpress;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

}
