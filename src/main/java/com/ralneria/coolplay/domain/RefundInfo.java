package com.ralneria.coolplay.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 退款信息 of an activity.
 */
public class RefundInfo {

    @JSONField(name = "total_fee")
    public Long totalFee;//分
    @JSONField(name = "refund_fee")
    public Long refundFee;//分

    public RefundInfo() {
    }

}
