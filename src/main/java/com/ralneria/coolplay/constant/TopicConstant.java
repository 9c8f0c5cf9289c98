/*
 * Integer codes for topics in three separate sets: topic kind from 0 to 12, topic status, and
 * reward status. Negative status codes cover publishing, failed publishing and editing. 0 means
 * deleted and 1 means normal, while 6 to 10 cover review and suspension.
 */
package com.ralneria.coolplay.constant;

public class TopicConstant {

    //话题类型
    public static final int TOPIC_TYPE_LOST_PEOPLE = 0; //寻人
    public static final int TOPIC_TYPE_REWARD = 1; // 有奖
    public static final int TOPIC_TYPE_FOUND = 2; // 发现
    public static final int TOPIC_TYPE_EXPOSE = 3; // 曝光
    public static final int TOPIC_TYPE_GIFT = 4; // 赠送
    public static final int TOPIC_TYPE_SHOW = 5; // 秀
    public static final int TOPIC_TYPE_AUCTION = 6; // 拍卖
    public static final int TOPIC_TYPE_GOODS = 7; // 二手
    public static final int TOPIC_TYPE_SCHOOL = 8; // 学校
    public static final int TOPIC_TYPE_AREA = 9; // 地区
    public static final int TOPIC_TYPE_INDUSTRY = 10; // 行业
    public static final int TOPIC_TYPE_USER_INFO = 11; // 用户信息
    public static final int TOPIC_TYPE_OTHER= 12; // 其他

    //话题状态
    public static final int TOPIC_STATUS_PUBLISHING = -1; // 发布中
    public static final int TOPIC_STATUS_PUBLISH_FAIL = -2; // 发布失败
    public static final int TOPIC_STATUS_EDITING = -3; // 编辑中
    /**
     * A zero status means deleted, so it cannot double as an unset default.
     */
    public static final int TOPIC_STATUS_DELETE = 0; // 删除
    public static final int TOPIC_STATUS_NORMAL = 1; // 正常
    /**
     * Status codes 2 to 5 are unassigned.
     */
    public static final int TOPIC_STATUS_PUBLISH_WAIT_VERIFY = 6; // 发布待审核
    public static final int TOPIC_STATUS_PUBLISH_VERIFY_FAIL = 7; // 发布审核失败
    public static final int TOPIC_STATUS_UPDATE_WAIT_VERIFY = 8; // 更新待审核
    public static final int TOPIC_STATUS_UPDATE_VERIFY_FAIL = 9; // 更新审核失败
    public static final int TOPIC_STATUS_ISOLATION = 10; // 封停


    //悬赏状态
    public static final int REWARD_STATUS_NORMAL = 1; // 正常
    /**
     * Reward statuses start at 1 and share numbers with topic statuses, so they must be read only
     * as reward states.
     */
    public static final int REWARD_STATUS_EXECUTING = 2; // 正在执行
    public static final int REWARD_STATUS_COMPLETE = 3; // 任务完成
    public static final int REWARD_STATUS_CANCEL = 4; // 取消任务
}
