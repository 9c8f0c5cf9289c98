/*
 * Integer codes that classify account statement entries. A STATEMENT_TYPE names the kind of entry,
 * and each STATEMENT_SUBTYPE group below refines one of those kinds. Subtype numbering restarts at
 * 0 in every group, so the same number recurs: for example, 0 is both sending a single coupon and
 * donating to a school. A subtype therefore means something only together with its type.
 */
package com.ralneria.coolplay.constant;

public class StatementConstant {


    //流水类型
    public static final int STATEMENT_TYPE_RECHARGE = 0; //充值
    public static final int STATEMENT_TYPE_TRANSFER = 1; //金额转赠
    public static final int STATEMENT_TYPE_DONATION = 2; //慈善
    public static final int STATEMENT_TYPE_COUPON = 3; //优惠券
    public static final int STATEMENT_TYPE_COIN_TRANSFER = 4; //虚拟币转赠
    public static final int STATEMENT_TYPE_ADVERTISEMENT_DEPOSIT = 5; //广告押金
    public static final int STATEMENT_TYPE_REWARD_DEPOSIT = 6; // 悬赏押金
    public static final int STATEMENT_TYPE_REWARD_TASK = 7; // 任务
    public static final int STATEMENT_TYPE_ADVERTISEMENT_ORDER = 8; // 广告下单
    public static final int STATEMENT_TYPE_LIVE = 9; // 直播奖金，处罚，分润
    /**
     * 10 stands for all types rather than one kind of entry, and DEPOSIT continues the sequence at
     * 11.
     */
    public static final int STATEMENT_TYPE_ALL = 10; // 全部
    public static final int STATEMENT_TYPE_DEPOSIT = 11; // 押金

    //优惠券类型
    public static final int STATEMENT_SUBTYPE_SEND_SINGLE_COUPON = 0; //发送单人优惠券
    /**
     * Coupon subtypes run from 0 to 9, and from 6 upward they also cover receiving and revoking
     * donations.
     */
    public static final int STATEMENT_SUBTYPE_SEND_MULTIPLE_COUPON = 1; //发送多人优惠券
    public static final int STATEMENT_SUBTYPE_SINGLE_COUPON_EXPIRED = 2; //单人优惠券过期
    public static final int STATEMENT_SUBTYPE_MULTIPLE_COUPON_EXPIRED = 3; //多人优惠券过期
    public static final int STATEMENT_SUBTYPE_RECEIVE_SINGLE_COUPON = 4; //接受单人优惠券
    public static final int STATEMENT_SUBTYPE_RECEIVE_MULTIPLE_COUPON = 5; //接受多人优惠券
    public static final int STATEMENT_SUBTYPE_RECEIVE_DONATION_PERSON = 6; //接收个人捐赠
    public static final int STATEMENT_SUBTYPE_RECEIVE_DONATION_TOPIC = 7; // 接收话题捐赠
    public static final int STATEMENT_SUBTYPE_REVOKE_DONATION_ACTIVE = 8; // 话题捐赠主动撤销
    public static final int STATEMENT_SUBTYPE_REVOKE_DONATION_PASSIVE = 9; // 话题捐赠被动撤销


    //虚拟币转赠类型
    public static final int STATEMENT_SUBTYPE_SEND_DONATION_TO_SCHOOL = 0; // 捐赠给学校
    /**
     * Subtypes for STATEMENT_TYPE_COIN_TRANSFER, one for each place the coins are donated to; they
     * reuse 0 to 5 from the coupon group.
     */
    public static final int STATEMENT_SUBTYPE_SEND_DONATION_TO_INDUSTRY = 1; // 捐赠给行业
    public static final int STATEMENT_SUBTYPE_SEND_DONATION_TO_AREA = 2; // 捐赠给地区
    public static final int STATEMENT_SUBTYPE_SEND_DONATION_TO_EXPOSE = 3; // 捐赠给曝光
    public static final int STATEMENT_SUBTYPE_SEND_DONATION_TO_REWARD = 4; // 捐赠给悬赏
    public static final int STATEMENT_SUBTYPE_SEND_DONATION_TO_PERSON = 5; // 捐赠给个人


    //广告押金类型
    public static final int STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_PUT = 0; // 广告押金放入
    /**
     * Subtypes for STATEMENT_TYPE_ADVERTISEMENT_DEPOSIT: putting the deposit in, increasing it,
     * revoking it, and deducting from it when an offer succeeds.
     */
    public static final int STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_INCREASE = 1; // 广告押金增加
    public static final int STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_REVOKE = 2; // 广告押金撤销
    public static final int STATEMENT_SUBTYPE_ADVERTISEMENT_OFFER_SUCCESS_DEPOSIT_REDUCE = 3; // 广告报价成功扣除押金


    //悬赏押金类型
    public static final int STATEMENT_SUBTYPE_REWARD_PUBLISH = 0; // 悬赏发布时扣除押金
    /**
     * Subtypes for STATEMENT_TYPE_REWARD_DEPOSIT, where 0 and 2 take deposit and 1, 3, 4 and 5
     * return it.
     */
    public static final int STATEMENT_SUBTYPE_REWARD_CANCEL = 1; // 手动取消悬赏返还押金
    public static final int STATEMENT_SUBTYPE_REWARD_AMOUNT_INCREASE = 2; // 悬赏金额增长扣除押金
    public static final int STATEMENT_SUBTYPE_REWARD_AMOUNT_REDUCE = 3; // 悬赏金额减少返还押金
    public static final int STATEMENT_SUBTYPE_REWARD_COMPLETE = 4; // 悬赏成功返还押金
    public static final int STATEMENT_SUBTYPE_REWARD_TASK_COMPLETE = 5; // 接受悬赏任务成功返还押金

    //悬赏任务类型
    public static final int STATEMENT_SUBTYPE_REWARD_TASK_INCOME = 0; //悬赏任务进账
    /**
     * Subtypes for STATEMENT_TYPE_REWARD_TASK, where 0 is money coming in and 1 is money going
     * out.
     */
    public static final int STATEMENT_SUBTYPE_REWARD_TASK_PAY = 1; //悬赏任务扣款

    //直播类型
    public static final int STATEMENT_SUBTYPE_LIVE_REWARD = 0; //直播奖金
    /**
     * Subtypes for STATEMENT_TYPE_LIVE, matching the bonus, penalty and profit share named on that
     * type.
     */
    public static final int STATEMENT_SUBTYPE_LIVE_MULCT = 1; //直播处罚
    public static final int STATEMENT_SUBTYPE_LIVE_PROFIT = 2; //分润
}
