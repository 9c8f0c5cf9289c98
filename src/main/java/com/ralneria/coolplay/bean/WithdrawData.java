/*
 * Holds a list of orders and a next string in public fields.
 */
package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Orders;

import java.util.List;

/**
 * 资产明细 / 提现记录列表
 */
public class WithdrawData {

    public List<Orders> list;
    public String next;

}
