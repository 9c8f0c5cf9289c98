/*
 * Holds the app's shared constant table: status codes, message and push type numbers, server error
 * codes, intent extra keys, broadcast action names and menu labels. The class has no methods or
 * state; code elsewhere compares incoming numbers and strings against these fields to choose a
 * branch. Values are grouped loosely by domain, but the same number often means different things
 * in different groups (for example 6 is both an IM receive-ack type and an IM coupon type). So a
 * value can only be read correctly together with the field or channel it came from.
 */
package com.ralneria.coolplay;

/**
 * Extending EaseConstant makes the inherited constants reachable through Constant as well, so
 * callers can use one class name for both sets; a field declared here with the same name as an
 * inherited one hides it when accessed through Constant.
 */
public class Constant extends EaseConstant {

    /**
     * A String "0", not an int, so it has to be compared with equals; comparing it with == or with
     * the number 0 does not match.
     */
    public static final String SEND_MESSAGE_TO_SYSTEM = "0";
    public static final String PROVINCE_JSON_DATA = "province.json";
    /**
     * The trailing colon is part of the value, so any key built on this prefix or matched against
     * it must keep the colon; the follow-list prefix on the next line has the same form.
     */
    public static final String USER_FANS_LIST = "USER_FANS_LIST:";
    public static final String USER_FOLLOW_LIST = "USER_FOLLOW_LIST:";
    public static final String EXTRA_INFO_IS_SHOW_FANS = "IS_SHOW_FANS";
    /**
     * Task statuses use two ranges: 0 to 8 for initial, finished and cancelled outcomes, and 21 to
     * 26 for states that wait on the other party. Code that checks a status with a range test
     * instead of exact values has to allow for the gap from 9 to 20.
     */
    public static final int TASK_STATUS_INIT = 0;
    public static final int TASK_STATUS_CONFIRM_FAIL = 1;//发布者拒绝雇员完成任务,在被发现任务失败提醒中使用
    public static final int TASK_STATUS_EMPLOYEE_CANCEL = 2;//雇员取消任务
    public static final int TASK_STATUS_EMPLOYEE_AGREE_CANCEL = 3;//发布者同意雇员取消
    public static final int TASK_STATUS_CHECK_SUCCESS = 4;//审核通过:已通过审核
    public static final int TASK_STATUS_EXPIRY_AUTO_CANCEL = 5;//任务到期自动取消
    public static final int TASK_STATUS_EXPIRY_AUTO_FINISH = 6;//任务到期自动完成
    /**
     * Deprecated but still defined, so an old task record holding 7 can still be matched by name;
     * new code should not produce this status.
     */
    @Deprecated
    public static final int TASK_STATUS_OTHER_ONE_COMPLETE = 7;//任务组其它人已经完成
    public static final int TASK_STATUS_END = 8;//任务已结束
    /**
     * The second task range starts here at 21, not at 9.
     */
    public static final int TASK_STATUS_CONFIRM = 21;//待审核
    public static final int TASK_STATUS_EMPLOYER_CANCEL = 22;//发布者取消任务
    public static final int TASK_STATUS_EMPLOYEE_REFUSE_CANCEL = 23;//雇员拒绝发布者取消
    public static final int TASK_STATUS_APPLY_FINISH_TASK = 24;//雇员申请完成任务
    public static final int TASK_STATUS_EMPLOYER_REFUSE_FINISH_APPLY = 25;//发布者拒绝雇员完成任务申请
    public static final int TASK_STATUS_AUTO_CONFIRM = 26;//发布者自动完成任务
    /**
     * These account strings are compared as exact, case-sensitive values, and their case styles
     * differ: snake case for the removed account, camel case for the lock.
     */
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_LOCK = "accountLock";
    public static final String CHAT_ROOM = "item_chatroom";

    /**
     * The send-state numbering differs from the upload and download blocks below. Here 0 is
     * failure and 1 is success, while for uploads and downloads 2 is success and 3 is failure, so
     * one state-to-text helper cannot serve all three.
     */
    public static final int IM_SEND_STATE_FAIL = 0;
    public static final int IM_SEND_STATE_SUCCESS = 1;
    public static final int IM_SEND_STATE_SENDING = 2;
    /**
     * Although INIT comes first in a message's life, its value is the highest in this block, so
     * ordering by number does not follow the send lifecycle.
     */
    public static final int IM_SEND_STATE_INIT = 3;//初始状态,未发送

    /**
     * Upload states follow the lifecycle order: 0 init, 1 in progress, then 2 success or 3
     * failure. A value of 2 or more therefore means the upload has finished.
     */
    public static final int MESSAGE_UPLOAD_STATE_INIT = 0;
    public static final int MESSAGE_UPLOAD_STATE_UPLOADING = 1;
    public static final int MESSAGE_UPLOAD_STATE_SUCCESS = 2;
    public static final int MESSAGE_UPLOAD_STATE_FAIL = 3;

    /**
     * Same layout as the upload states, so a download with a value of 2 or more has finished,
     * whether it succeeded or failed.
     */
    public static final int MESSAGE_DOWNLOAD_STATE_INIT = 0;
    public static final int MESSAGE_DOWNLOAD_STATE_LOADING = 1;
    public static final int MESSAGE_DOWNLOAD_STATE_SUCCESS = 2;
    public static final int MESSAGE_DOWNLOAD_STATE_FAIL = 3;

    /**
     * 0 unread and 1 read, the same coding as the notify-message status constants further down.
     */
    public static final int MESSAGE_READ_STATE_UNREAD = 0;
    public static final int MESSAGE_READ_STATE_READ = 1;

    public static final int MESSAGE_INVISIBLE = 0;
    public static final int MESSAGE_VISIBLE = 1;

    /**
     * Login progresses 0, 1, then 2 or 3; LOGOUT is 4, so "logged out after success" stays
     * distinct from "never logged in", which is 0.
     */
    public static final int LOGIN_STATUS_NOT_LOGIN = 0;
    public static final int LOGIN_STATUS_LOGINING = 1;
    public static final int LOGIN_STATUS_LOGIN_SUCCESS = 2;
    public static final int LOGIN_STATUS_LOGIN_FAIL = 3;
    public static final int LOGIN_STATUS_LOGOUT = 4;

    /**
     * Action names are matched on the string value, not on the field name, so the sender and the
     * receiver must both use the same constant.
     */
    public static final String ACTION_GROUP_CHANGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
    public static final String ACTION_CONTACT_GROUP_MODEL_CHANGED = "action_contact_group_model_changed";
    public static final String ACTION_TOPIC_EDIT_CHANGED = "action_topic_edit_changed";
    public static final String ACTION_TOPIC_PUBLISH_NEW = "action_topic_publish_new";
    /**
     * The field name says result but the value says request; any code that registers for this
     * action by its literal text must use the value as written.
     */
    public static final String ACTION_RESULT_LOCATION = "action_request_location";
    public static final String ACTION_MESSAGE_FOR_CONTACT = "action_message_for_contact";
    public static final String ACTION_USER_INFO_CHANGE = "USER_INFO_CHANGE";
    public static final String ACTION_FOUND_COUPON = "ACTION_FOUND_COUPON";
    public static final String ACTION_NEW_COUPON = "ACTION_NEW_COUPON";
    public static final String EXTRA_INFO_LIVE_ROOM = "liveRoom";

    /**
     * Normal rows use 0 and the placeholder rows use negative values, so an adapter can treat any
     * negative type as a non-data row; example: no data is -1 and a request error is -2.
     */
    public static final int ITEM_TYPE_NORMAL = 0;            // 正常item类型
    public static final int ITEM_TYPE_NO_DATA = -1;         // 无数据item类型
    public static final int ITEM_TYPE_REQUEST_ERROR = -2;   // 数据请求错误item类型

    /**
     * The three offer error codes are 1031 to 1033 but are declared out of numeric order, 1032,
     * 1033, 1031; match them by field, not by position.
     */
    public static final int OFFER_ERROR_NOT_START = 1032;
    public static final int OFFER_ERROR_HAD_STOPED = 1033;
    public static final int OFFER_ERROR_AMOUNT_LOWER = 1031;
    /**
     * FORBID is -1, below the normal range of 0 to 2, so a check such as status >= STOPPED leaves
     * out a forbidden room.
     */
    public static final int LIVE_ROOM_STATUS_STOPPED = 0;//暂停
    public static final int LIVE_ROOM_STATUS_STARTED = 1;//直播
    public static final int LIVE_ROOM_STATUS_AUCTION = 2;//竞价倒计时
    public static final int LIVE_ROOM_STATUS_FORBID = -1;

    /**
     * Notify message kinds run from 101 to 106 and overlap the live-room IM types from 100 to 106
     * below, so the channel decides which table applies.
     */
    public static final int NOTIFY_MESSAGE_CONTACT = 101;
    public static final int NOTIFY_MESSAGE_ADVERTISEMENT = 102;
    public static final int NOTIFY_MESSAGE_TASK = 103;
    public static final int NOTIFY_MESSAGE_TRANSFER_AUTHORITY = 104;
    public static final int NOTIFY_MESSAGE_ORDER = 105;//订单或钱包消息或捐赠或支付成功消息
    public static final int NOTIFY_MESSAGE_AUCTION = 106;//拍卖

    /**
     * IM type values skip 4 and reuse several numbers; the pairs below share a value.
     */
    public static final int IM_TYPE_TEXT = 0;
    public static final int IM_TYPE_IMAGE = 1;
    public static final int IM_TYPE_AUDIO = 2;
    public static final int IM_TYPE_VIDEO = 3;
    public static final int IM_TYPE_GEO = 5;
    public static final int IM_TYPE_HEAT_BRAT = 8;
    /**
     * RECEIVED_ACK and COUPON are both 6. Java does not allow both as case labels in one switch,
     * so the code handling a message has to know which meaning applies.
     */
    public static final int IM_TYPE_RECEIVED_ACK = 6;
    public static final int IM_TYPE_COUPON = 6;
    /**
     * TRANSFER and SEND_ACK are both 7, the same kind of overlap as the pair at 6.
     */
    public static final int IM_TYPE_TRANSFER = 7;
    public static final int IM_TYPE_SEND_ACK = 7;
    /**
     * MESSAGE_READ_ACK shares 8 with HEAT_BRAT, declared above.
     */
    public static final int IM_TYPE_MESSAGE_READ_ACK = 8;
    public static final int IM_TYPE_LOGIN = 10;
    public static final int IM_TYPE_OFF_LINE_RECEIVED_ACK = 11;
    /**
     * CONNECT and PUSH are both 9, and LOGIN is 10, so the numbers 8 to 11 mix connection control
     * with content types.
     */
    public static final int IM_TYPE_CONNECT = 9;
    public static final int IM_TYPE_PUSH = 9;
    /**
     * Live-room IM types run from 100 to 106 in no order by meaning: join is 100, quit 101, chat
     * 102, removal 103, temporary join 104, barrage 105 and account-change join 106.
     */
    public static final int IM_TYPE_JOIN_LIVE_ROOM = 100;
    public static final int IM_TYPE_JOIN_LIVE_ROOM_TEMP = 104;
    public static final int IM_TYPE_JOIN_LIVE_ROOM_CHANGE_ACCOUNT = 106;
    public static final int IM_TYPE_QUIT_LIVE_ROOM = 101;
    public static final int IM_TYPE_LIVE_ROOM_MEMBER_BE_REMOVE = 103;
    public static final int IM_TYPE_LIVE_ROOM_CHART_MESSAGE = 102;
    public static final int IM_TYPE_LIVE_ROOM_CHART_BARRAGE_MESSAGE = 105;


    public static final String REPEAT_LOGIN = "repeatLogin";
    public static final String SYNC_USER_INFO = "asyncUserInfo";

    /**
     * A temporary user is -1, so any negative type marks a temporary account, and 0 or more marks
     * a registered one.
     */
    public static final int USER_TYPE_TEMP = -1;
    public static final int USER_TYPE_NORMAL = 0;
    public static final int USER_TYPE_ALI = 1;


    public static final int USER_STATUS_NORMAL = 0;
    public static final int USER_STATUS_HIDE_PHONE = 1;


    /**
     * Coupon types: 0 is a fund coupon, 1 a single coupon, 2 and 3 split coupons, and 4 and 5
     * child coupons.
     */
    public static final int COUPON_TYPE_ALI_FUND = 0;
    public static final int COUPON_TYPE_SINGLE = 1;
    public static final int COUPON_TYPE_MULTIPLE_AVERAGE = 2;
    public static final int COUPON_TYPE_MULTIPLE_RANDOM = 3;
    /**
     * The child types swap the order used by the split types. Average is 2 but child average is 5,
     * and random is 3 but child random is 4, so random and average cannot be mapped by adding a
     * fixed offset.
     */
    public static final int COUPON_TYPE_CHILD_RANDOM = 4;
    public static final int COUPON_TYPE_CHILD_AVERAGE = 5;


    /**
     * Conversation types run without gaps from 0 to 6, so a value outside this range is not a
     * known conversation kind.
     */
    public static final int CONVERSATION_TYPE_C2C = 0;
    public static final int CONVERSATION_TYPE_CONTACT = 1;
    public static final int CONVERSATION_TYPE_TASK = 2;
    public static final int CONVERSATION_TYPE_ADVERTISEMENT = 3;
    public static final int CONVERSATION_TYPE_SYSTEM = 4;
    public static final int CONVERSATION_TYPE_WITHDRAW = 5;
    public static final int CONVERSATION_TYPE_TRANSFER_AUTHORITY = 6;


    /**
     * Fixed item names share an "item_" prefix with CHAT_ROOM above, which keeps them apart from
     * real user names in the same list.
     */
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String ACTION_AUTO_LOGIN_SUCCESS = "ACTION_AUTO_LOGIN_SUCCESS";
    /**
     * As with several actions here, the value, onRestLoginSuccess, does not match the field name;
     * broadcasts are matched on the value.
     */
    public static final String ACTION_ON_LOGIN_SUCCESS = "onRestLoginSuccess";
    public static final String ACTION_ON_AUDIO_CONNECT = "ACTION_ON_AUDIO_CONNECT";
    public static final String ACTION_ON_INVITE_RECEIVED = "onInviteReceived";
    public static final String ACTION_ON_INVITE_RECEIVED_BY_PEER = "onInviteReceivedByPeer";
    public static final String ACTION_ON_INVITE_ACCEPTED_BY_PEER = "onInviteAcceptedByPeer";
    public static final String ACTION_ON_CALL_BUSY = "ACTION_ON_CALL_BUSY";
    public static final String ACTION_ON_CALL_CANCEL = "ACTION_ON_CALL_CANCEL";
    public static final String ACTION_ON_CALL_ERROR = "ACTION_ON_CALL_ERROR";
    public static final String ACTION_ON_CALL_BE_REFUSE = "ACTION_ON_CALL_BE_REFUSE";
    public static final String ACTION_ON_HANG_UP = "ACTION_ON_HANG_UP";
    public static final String ACTION_ON_INVITE_END_BY_PEER = "onInviteEndByPeer";
    /**
     * The value names a channel receive event, not a price change, so anything keyed on this text
     * sees it under that name.
     */
    public static final String ACTION_ON_LIVE_ROOM_ADVERTISEMENT_PRICE_CHANGE = "onMessageChannelReceive";
    public static final String ACTION_CHANNEL_QUERY_USER_NUM_RESULT = "channel_query_user_num";
    public static final String ACTION_LOGIN_USER_INFO_CHANGE = "ACTION_LOGIN_USER_INFO_CHANGE";

    /**
     * These strings are user-visible Chinese labels. The delete label here and
     * BOTTOM_ITEM_NAME_DELETE hold the same text, so comparing a chosen label cannot tell which of
     * the two menus it came from.
     */
    public static final String MESSAGE_LONG_CLICK_DIALOG_ITEM_DELETE = "删除";
    public static final String MESSAGE_LONG_CLICK_DIALOG_ITEM_RECALL = "撤回";
    public static final String MESSAGE_LONG_CLICK_DIALOG_ITEM_COPY = "复制";
    public static final String MESSAGE_LONG_CLICK_DIALOG_ITEM_FORWARD = "转发";
    public static final String BOTTOM_ITEM_SURRENDER_MANAGER = "移交管理职务";
    public static final String BOTTOM_ITEM_NAME_EDIT = "编辑";
    public static final String BOTTOM_ITEM_NAME_REVOKE_REWARD = "撤回悬赏";
    public static final String BOTTOM_ITEM_NAME_ACCUSATION = "举报";
    /**
     * Same text as MESSAGE_LONG_CLICK_DIALOG_ITEM_DELETE, so a change to one label leaves the
     * other unchanged.
     */
    public static final String BOTTOM_ITEM_NAME_DELETE = "删除";
    public static final String BOTTOM_ITEM_NAME_MANAGE_DONATION = "管理捐赠";
    public static final String BOTTOM_ITEM_EXIT_MANAGER = "放弃管理职务";

    public static final String EXTRA_TOPIC_DELETE = "EXTRA_TOPIC_DELETE";
    public static final String EXTRA_TOPIC_CHANGE = "EXTRA_TOPIC_CHANGE";
    public static final String EXTRA_TOPIC_TRANSFER = "EXTRA_TOPIC_TRANSFER";

    public static final String EXTRA_TRANSFER_INFO = "EXTRA_TRANSFER_INFO";
    public static final String EXTRA_INFO_TOPIC = "topic";
    public static final String EXTRA_INFO_TASK = "EXTRA_INFO_TASK";
    public static final String EXTRA_INFO_TOPIC_PUBLISH_TASK_ID = "EXTRA_INFO_TOPIC_PUBLISH_TASK_ID";
    public static final String EXTRA_INFO_TRANSFER = "EXTRA_INFO_TRANSFER";
    // 0为申请授权 1为同意授权
    public static final int APPLY_AUTHORITY_TRANSFER = 0;
    /**
     * Applying for and accepting a transfer of authority are coded 0 and 1.
     */
    public static final int ACCEPT_AUTHORITY_TRANSFER = 1;


    /**
     * Both forward keys are lowercase, unlike most EXTRA_ keys in uppercase; the sender and the
     * reader must use the same constant.
     */
    public static final String EXTRA_INFO_FORWARD = "forward";
    public static final String EXTRA_INFO_FORWARD_MESSAGE = "forward_message";

    /**
     * Contact types: 0 normal and 1 temporary. User types code temporary as -1, so the two cannot
     * be converted directly.
     */
    public static final int CONTACT_TYPE_NORMAL = 0;
    public static final int CONTACT_TYPE_TEMP = 1;


    public static final String EXTRA_INFO_MESSAGE = "EXTRA_INFO_MESSAGE";
    public static final String EXTRA_INFO_COUPON = "EXTRA_INFO_COUPON";
    public static final String EXTRA_INFO_CHILD_COUPON = "EXTRA_INFO_CHILD_COUPON";
    public static final String EXTRA_INFO_ORDER = "EXTRA_INFO_ORDER";
    /**
     * Holds the same text, "topic", as EXTRA_INFO_TOPIC, so both fields refer to one key and
     * writing through one overwrites the other.
     */
    public static final String TOPIC_NAME = "topic";

    public static final int ALI_IM_MESSAGE_TYPE_TRANSPARENT_MESSAGE = 1;

    /**
     * Contact statuses are strings "0" to "2", so they are compared with equals; the value "0"
     * also equals CONTACT_NO_AUTHORITY below.
     */
    public static final String CONTACT_STATUS_MUTUAL = "0";
    public static final String CONTACT_STATUS_ACTIVE_DELETE = "1";
    public static final String CONTACT_STATUS_PASSIVE_DELETE = "2";
    /**
     * The authority flags reuse "0" and "1", the same text as two contact statuses, so the field
     * being read decides the meaning.
     */
    public static final String CONTACT_NO_AUTHORITY = "0";
    public static final String CONTACT_HAVE_AUTHORITY = "1";
    /**
     * Message category codes are spread across 0, 1, 2, 4 and 5: tribe 0, C2C 1, notify 2, live
     * room 4 and account 5.
     */
    public static final int ACCOUNT_MESSAGE = 5;
    public static final int TRIBE_MESSAGE = 0;


    public static final int C2C_MESSAGE = 1;
    public static final int NOTIFY_MESSAGE = 2;
    public static final int LIVE_ROOM_MESSAGE = 4;
    public static final String INVITE_TYPE_VIDEO_CALL = "video_call";
    public static final String INVITE_TYPE_AUDIO_CALL = "voice_call";


    /**
     * Invite message statuses start at 2: apply 2, agreed 3, refused 4.
     */
    public static final int INVITE_MESSAGE_STATUS_APPLY = 2;
    public static final int INVITE_MESSAGE_STATUS_AGREED = 3;
    public static final int INVITE_MESSAGE_STATUS_REFUSED = 4;

    /**
     * Matches NOTIFY_MESSAGE and C2C-adjacent values numerically, so it is read only in the
     * offline-message context.
     */
    public static final int MULTIPLE_OFF_LINE_MESSAGE = 2;

    // token过期
    public static final int TOKEN_INVALID = 1004;
    // 手机号已经存在
    public static final int PHONE_NUMBER_INVALID = 3;
    // 用户不存在
    public static final int USER_NAME_INVALID = 1003;
    // 密码错误
    public static final int PASS_WORD_WRONG = 1002;
    // 短信发送次数已用完
    public static final int SEND_MOBILE_CODE_FAIL_HAVE_NO_COUNT = 0;
    // 短信发送失败
    public static final int SEND_MOBILE_CODE_FAIL_ENGAGED = 2;
    //验证码有效期已过
    public static final int MOBILE_CODE_EXPIRE = 1000;
    //验证码错误
    public static final int MOBILE_CODE_ERROR = 10009;
    //验证码已使用
    public static final int MOBILE_CODE_USED = 1008;
    //手机号已被使用
    public static final int MOBILE_INVALID = 1006;
    //手机号格式错误
    public static final int PHONE_NUMBER_FORMAT_ERROR = 10010;
    //未成为有效用户前无法搜索
    public static final int NO_AUTHORITY = 1009;
    //没有更多联系人用于解绑
    public static final int NOT_HAVE_MORE_CHILD_CONTACT = 1010;
    //校验签名与接口不匹配
    public static final int VALIDATE_SIGN_FAIL = 1011;
    //您已经被Ta设置为一级联系人
    public static final int REFUSE_ADD_CONTACT = 1007;
    /**
     * Shares 1049 with TOPIC_TYPE_ERROR, so a 1049 response code must be read against the request
     * that produced it.
     */
    public static final int REFUSE_ADD_CONTACT_IS_HAVE = 1049;

    /**
     * 动态通知状态
     */
    // 0未读 1已读
    public static final int NOTIFY_MESSAGE_STATUS_UNREAD = 0;
    public static final int NOTIFY_MESSAGE_STATUS_READED = 1;
    /**
     * Sits in the notify-status group yet holds 2, the value used for a system notice, next to the
     * unread and read flags 0 and 1.
     */
    public static final int NOTIFY_MESSAGE_SYSTEM = 2;

    /**
     * 状态码
     */
    // 支付密码错误
    public static final int PAY_PASSWORD_ERROR = 1024;
    // 密码错误次数限制
    public static final int LOGIN_ERROR_LIMIT = 1025;
    // 当前手机号已于24小时内修改过
    public static final int FORBID_MODIFY_PHONE_NUMBER_24 = 1026;
    // 支付密码已于24小时内修改过
    public static final int FORBID_MODIFY_PAY_PASSWORD_24 = 1027;
    // 找回密码短信错误次数太多
    public static final int RETRIEVE_PAY_PASSWORD_ERROR_LIMIT = 1028;
    // 未设置支付密码
    public static final int NO_PAY_PASSWORD = 1029;
    // 提现需要设置支付密码
    public static final int NEED_SETUP_PAY_PASSWORD_BEFORE = 1030;
    //重复设置支付密码
    public static final int SETUP_PAY_PASSWORD_REPEAT = 1023;
    //订单不合法
    public static final int ORDER_STATUS_ERROR = 1037;

    /**
     * parse服务器返回码
     */
    //阿里帐号已存在
    public static final Integer RETURN_HTTP_STATUS_ALI_USER_EXIST = 201;
    //转账订单不存在
    public static final int RETURN_HTTP_STATUS_TRANSFER_ORDER_NOT_EXIST = 202;



    /***** 任务建议参数设置********/


    public static final int TOPIC_TYPE_LOST_PEOPLE = 0;

    //悬赏找人
    public static final int TOPIC_TYPE_REWARD = 1;
    // 悬赏任务正在进行中
    @Deprecated
    public static final int TOPIC_STATUS_REWARD_EXECUTING = 4;
    // 悬赏任务结束
    @Deprecated
    public static final int TOPIC_STATUS_REWARD_COMPLETE = 2;
    // 悬赏任务取消
    @Deprecated
    public static final int TOPIC_STATUS_REWARD_CANCEL = 3;
    // 悬赏任务有效
    public static final int TOPIC_STATUS_NORMAL = 1;
    // 悬赏任务已删除
    public static final int TOPIC_STATUS_DELETE = 0;
    // 悬赏任无效
    public static final int TOPIC_STATUS_ERROR = 1038;
    // 悬赏任务上链中
    public static final int TOPIC_STATUS_PUBLISHING = -1;
    // 悬赏任务上链失败
    public static final int TOPIC_STATUS_PUBLISH_FAIL = -2;
    /**
     * Publishing, publish failure and editing are negative, -1 to -3, while settled topic states
     * are 0 and up; sorting by status therefore puts transient states first.
     */
    public static final int TOPIC_STATUS_EDITING = -3;
    // 悬赏任务上链待审核
    public static final int TOPIC_STATUS_PUBLISH_WAIT_VERIFY = 6;
    // 悬赏任务上链审核不通过
    public static final int TOPIC_STATUS_PUBLISH_VERIFY_FAIL = 7;
    // 更新话题 待审核
    public static final int TOPIC_STATUS_UPDATE_WAIT_VERIFY = 8;
    // 更新话题 审核不通过
    public static final int TOPIC_STATUS_UPDATE_VERIFY_FAIL = 9;
    /**
     * Topic statuses jump from 1 to 6 through 10, with the deprecated reward values 2 to 4 in
     * between; 1038 is an error code, not a lifecycle state.
     */
    public static final int TOPIC_STATUS_ISOLATION = 10;


    // 酬金寻物
    public static final int TOPIC_TYPE_FOUND = 2;
    // 展会信息
    public static final int TOPIC_TYPE_EXPOSE = 3;
    //礼物
    public static final int TOPIC_TYPE_GIFT = 4;

    /***** 任务建议参数设置********/

    /*** 追溯类型 **/
    // 非追溯
    public static final int DONATION_STATUS_COULD_NOT_REVOKE = 0;
    //追溯可用
    public static final int DONATION_STATUS_COULD_REVOKE = 1;
    //主动撤销
    public static final int DONATION_STATUS_ACTIVE_REVOKE = 2;
    //已转发
    public static final int DONATION_STATUS_FORWARD = 3;
    //被动撤销
    public static final int DONATION_STATUS_PASSIVE_REVOKE = 4;
    //自动转发
    public static final int DONATION_STATUS_AUTOMATIC_FORWARD = 5;
    //错误
    public static final int DONATION_STATUS_ERROR = 1048;
    //捐赠直播收益
    @Deprecated
    public static final int DONATION_TYPE_LIVE_PROFIT = 5;
    //捐赠乡亲父老 后升级为悬赏找人
    @Deprecated
    public static final int DONATION_TYPE_TO_TOPIC = 1;
    //分成捐赠乡亲父老 后升级为酬金
    @Deprecated
    public static final int DONATION_TYPE_TO_TOPIC_SPLIT = 6;
    //捐赠朋友同事
    public static final int DONATION_TYPE_TO_PERSON = 30;
    //捐赠悬赏找人
    public static final int DONATION_TYPE_TO_REWORD = 1;
    //捐赠广告
    public static final int DONATION_TYPE_ADVERTISEMENT = 31;
    //捐赠扬我声名
    public static final int DONATION_TYPE_TO_EXPOSURE = 3;
    //捐赠书声琅琅(母校)
    public static final int DONATION_TYPE_TO_SCHOOL = 8;
    //捐赠飞地
    public static final int DONATION_TYPE_TO_AREA = 9;
    //捐赠行业
    public static final int DONATION_TYPE_TO_INDUSTRY = 10;

    /***强制转发limit***/
    public static final int DONATION_FORWARD_NO_AUTHORIZATION = 1020;//未授权
    /**
     * The forced-forward codes 1020 to 1022 follow the lock and coupon error codes 1015 to 1019 in
     * the server's 10xx range.
     */
    public static final int DONATION_FORWARD_REPEAT = 1021;      //重复捐赠
    public static final int DONATION_FORWARD_NO_DATA = 1022;     //无数据


    /******错误码*********/
    public static final int GET_LOCK_FAIL = 1015;
    /**
     * Server error codes cluster in 10xx for general failures, 70xx for balance and live-room
     * failures, and 80xx for coupon receipt failures.
     */
    public static final int FUND_COUPON_EOOR = 1016;
    public static final int FUND_COUPON_STATUS_EXPIRED = 1017;
    public static final int FUND_COUPON_TARGET_USER_MISMATCHING = 1018;
    public static final int UNKNOWN_ERROR = 1019;
    /**
     * Balance codes are 7001 and 7002, while LIVE_ROOM_HAD_STARTED at 7000 and OFFER_BUSY at 7003
     * sit in the same 70xx block.
     */
    public static final int BALANCE_NOT_ENOUGH = 7001;
    public static final int BALANCE_HAD_LOCK = 7002;
    /**
     * 8000 means already received and 8001 means nothing left; COUPON_STATUS below codes the same
     * two outcomes as 1 and 2.
     */
    public static final int RECEIVE_COUPON_ERROR_RECEIVED = 8000;
    public static final int RECEIVE_COUPON_ERROR_REMAIN_ZERO = 8001;
    public static final int LIVE_ROOM_HAD_STARTED = 7000;
    public static final int OFFER_BUSY = 7003;
    public static final int LIVE_STATUS_ERROR = 7005;
    public static final int PARAMETER_INVALID = 1047;
    /**
     * Declared as Integer, not int, so it is not a compile-time constant and cannot be a switch
     * case label. Compare it with equals, or against an int so that unboxing applies.
     */
    public static final Integer COMMENT_SIZE_UPDATED_FAILED = 1053;
    public static final int CREATED_LIVE_ROOM_LIMIT = 1054;
    public static final int ILLEGAL_ACCESS = 1035;
    public static final int ORDER_INVALID = 1036;
    public static final int REWARD_TASK_INVALID = 1039;
    public static final int REWARD_TASK_STATUS_ERROR = 1040;
    public static final int REWARD_TASK_RECEIVED = 1041;
    public static final int REWARD_TOPIC_STATUS_ERROR = 1044;
    public static final int REWARD_TOPIC_ALREADY_CANCEL = 1045;
    public static final int REWARD_TOPIC_ALREADY_DELETE = 1046;
    /**
     * Equals REFUSE_ADD_CONTACT_IS_HAVE; see that field.
     */
    public static final int TOPIC_TYPE_ERROR = 1049;
    public static final int DOC_ID_INVALID = 1052;
    public static final int ADVERTISEMENT_UPDATE_LIMIT = 1051;
    /**
     * The only negative server-side code in this block.
     */
    public static final int ALI_IM_LOGIN_REPEAT = -4;


    /*****广告状态******/
    // 正常
    public static final int ADVERTISEMENT_STATUS_NORMAL = 0;
    // 下架
    public static final int ADVERTISEMENT_STATUS_REVOKE = 1;
    //'广告参数错误';
    public static final int ADVERTISEMENT_STATUS_ERROR = 1050;
    // 删除
    public static final int ADVERTISEMENT_STATUS_DELETE = -1;


    /*****task 任务type****/
    // 雇员完成任务
    public static final int PUSH_MESSAGE_TASK_INFO = 35;
    /**
     * 消息推送类型
     **/
    // 申请添加联系人
    public static final int PUSH_MESSAGE_REQUEST_ADD_CONTACT = 0;
    // 接受添加联系人
    public static final int PUSH_MESSAGE_ACCEPT_ADD_CONTACT = 1;
    // 拒绝添加联系人
    public static final int PUSH_MESSAGE_REFUSE_ADD_CONTACT = 2;
    // 拒绝绑定联系人
    public static final int PUSH_MESSAGE_REFUSE_BINDING_CONTACT = 3;
    // 系统消息
    public static final int PUSH_MESSAGE_SYSTEM_MESSAGE = 2;
    // 取消绑定
    public static final int PUSH_MESSAGE_DELETE_CONTACT = 11;
    //更新联系人信息相关 12
    public static final int PUSH_MESSAGE_CONTACT_INFO_CHANGE = 12;
    /**
     * Push types from 11 up are spread over 11 to 42 with some numbers skipped; the small values 0
     * to 3 also reuse 2 for both a refused contact and a system message.
     */
    public static final int PUSH_MESSAGE_LOCATION_REQUEST = 13;
    public static final int PUSH_MESSAGE_LOCATION_RESULT = 14;
    public static final int PUSH_MESSAGE_SYNC_USER_INFO = 15;
    public static final int PUSH_MESSAGE_CONTACT_USER_INFO_CHANGE = 16;
    public static final int PUSH_MESSAGE_ADVERTISEMENT_OFFER_SUCCESS = 17;
    public static final int PUSH_MESSAGE_OFFER_FAIL = 18;
    public static final int PUSH_MESSAGE_PERSON_RECEIVED_DONATION = 20;
    public static final int PUSH_MESSAGE_PERSON_RECEIVED_FORWARD = 21;
    public static final int PUSH_MESSAGE_NEW_TOPIC = 22;
    public static final int PUSH_MESSAGE_FOUND_COUPON = 23;
    public static final int PUSH_MESSAGE_OFFER_TO_TOPIC_SUCCESS = 24;
    public static final int PUSH_MESSAGE_OFFER_TO_TOPIC_FAIL = 25;
    public static final int PUSH_MESSAGE_ORDER_CANCEL = 26;
    public static final int PUSH_MESSAGE_ORDER_RECEIVE = 27;
    public static final int PUSH_MESSAGE_ORDER_REFUND = 28;
    public static final int PUSH_MESSAGE_ORDER_AGREE_REFUND = 29;
    public static final int PUSH_MESSAGE_ORDER_REFUSE_REFUND = 30;
    public static final int PUSH_MESSAGE_ORDER_INFO = 31;
    public static final int PUSH_MESSAGE_APPLY_WITHDRAW = 32;
    public static final int PUSH_MESSAGE_WITHDRAW_COMPLETE = 33;
    public static final int PUSH_MESSAGE_ADVERTISEMENT_DEPOSIT_NOT_ENOUGH = 38;
    public static final int PUSH_MESSAGE_ADVERTISEMENT_NEED_SET_SHOW_CONTENT = 39;
    /**
     * Declared out of order: 42, 41, 40. The push types 35, 37, 38 and 39 are declared elsewhere
     * in the class.
     */
    public static final int PUSH_MESSAGE_TOPIC_WORD_FILTER_VERIFY = 42;
    public static final int PUSH_MESSAGE_LIVE_ERROR_REPORT = 41;
    public static final int PUSH_MESSAGE_LIVE_ACCUSATION = 40;

    /*****直播间消息推送类型*****/
    public static final int LIVE_ROOM_PUSH_MESSAGE_NORMAL = 0;//普通消息
    /**
     * Live-room push types run from 0 to 14 and overlap the general push types, so the live-room
     * channel has to be known before these values are read.
     */
    public static final int LIVE_ROOM_PUSH_MESSAGE_LIVE_START = 1;//直播开始
    public static final int LIVE_ROOM_PUSH_MESSAGE_LIVE_STOP = 2;//直播结束
    public static final int LIVE_ROOM_PUSH_MESSAGE_RECEIVED_REWARD = 3;//收到悬赏任务
    public static final int LIVE_ROOM_PUSH_MESSAGE_RECEIVED_MULCT = 4;//收到处罚
    public static final int LIVE_ROOM_PUSH_MESSAGE_RECEIVED_OFFER = 5;//收到竞价
    public static final int LIVE_ROOM_PUSH_MESSAGE_RECEIVED_DONATION = 6;//收到捐赠
    public static final int LIVE_ROOM_PUSH_MESSAGE_ADVERTISEMENT_CHANGE = 7;//广告牌更新
    public static final int LIVE_ROOM_PUSH_MESSAGE_ADVERTISEMENT_MAX_PRICE_CHANGE = 8;//广告牌最高价通知
    public static final int LIVE_ROOM_PUSH_MESSAGE_RECEIVED_FUND_COUPON = 9;//收到资金券
    public static final int LIVE_ROOM_PUSH_MESSAGE_RECEIVED_COUPON_WAS_EMPTY = 10; //资金券已领取完
    public static final int LIVE_ROOM_PUSH_MESSAGE_MANAGER_CHANGE = 11; //管理员变更
    public static final int LIVE_ROOM_PUSH_MESSAGE_MANAGER_REMOVE = 12; //管理员职务被去除
    public static final int LIVE_ROOM_PUSH_MESSAGE_FORBID_LIVE = 13; //直播间被禁播
    public static final int LIVE_ROOM_PUSH_MESSAGE_OPEN_LIVE = 14; //直播间解封
    /**
     * A general push type, 37, declared inside the live-room block; it belongs to the same
     * numbering as PUSH_MESSAGE_TASK_INFO, 35.
     */
    public static final int PUSH_MESSAGE_TOPIC_VERIFY = 37;//审核

    /**
     * Recharge failure is -1, so a check such as status > INIT tests only for success.
     */
    public static final int RECHARGE_STATUS_ERROR = -1; //充值失败
    public static final int RECHARGE_STATUS_INIT = 0; //充值待处理
    public static final int RECHARGE_STATUS_SUCCESS = 1; //充值成功

    public static final int ORIGINAL_PAY_PASSWORD_ = -1;

    /**
     * Holds the same text as EXTRA_TRACE_LIST, "trace_list", so both fields name one key.
     */
    public static final String VIDEO_MEDIA_DATA = "trace_list";

    /** 高德云搜索类型 **/
    public static final int AMAP_SAERCH_TYPE_LOCAL = 0;
    /**
     * Search types 0 to 2 for local, nearby and statistics queries.
     */
    public static final int AMAP_SAERCH_TYPE_AROUND = 1;
    public static final int AMAP_SAERCH_TYPE_STATISTICS = 2;

    /** 评论类型 **/
    public static final int COMMENT_TYPE_NORMAL = 0;
    /**
     * FOOTER, 3, marks a non-comment row that sits after the real comment kinds 0 to 2.
     */
    public static final int COMMENT_TYPE_CHILD = 1;
    public static final int COMMENT_TYPE_CHILD_REPLY = 2;
    public static final int COMMENT_TYPE_FOOTER = 3;

    /*** 订单状态 ***/
    public static final int ORDER_STATUS_CONFLICT = -1;//拍卖订单交易被禁止
    /**
     * Order statuses run from -1 to 12, then 16 and 17; 13 to 15 have no field.
     */
    public static final int ORDER_STATUS_INIT = 0;//待付款
    public static final int ORDER_STATUS_OFFER_SUCCESS = 1;//竞价成功,待授权
    public static final int ORDER_STATUS_OFFER_FAIL = 2;//竞价失败
    public static final int ORDER_STATUS_PAID = 3;//已付款,资金托管中
    public static final int ORDER_STATUS_EXPIRED = 4;//订单已过期
    public static final int ORDER_STATUS_BUYER_CANCELLED = 5;//买方主动取消资金退回买方
    public static final int ORDER_STATUS_TRADE_SUCCESS = 6;//交易成功,资金到账卖方
    public static final int ORDER_STATUS_CANCEL_REFUND = 7;//交易取消（退款）
    public static final int ORDER_STATUS_REFUNDING = 8;//退款中
    public static final int ORDER_STATUS_REFUND_COMPLETED = 9;//退款完成
    public static final int ORDER_STATUS_REFUSE_REFUND = 10;//拒绝退款
    public static final int ORDER_STATUS_SELLER_CANCELLED = 11;//卖方主动取消,资金退回买方
    public static final int ORDER_STATUS_SELLER_CANCEL_ON_PAID = 12;//卖方主动取消,待付款
    /**
     * Jumps to 16 after SELLER_CANCEL_ON_PAID at 12.
     */
    public static final int ORDER_STATUS_AGREE_REFUND = 16;//同意退款
    public static final int ORDER_STATUS_SENT = 17;//已发货

    /*** 快递状态 ***/
    public static final int ORDER_SEND_STATUS_WAIT_SEND = 0;//待发货
    /**
     * Shipping states follow the delivery order: 0 waiting, 1 sent, 2 received.
     */
    public static final int ORDER_SEND_STATUS_SENT = 1;//已发货
    public static final int ORDER_SEND_STATUS_RECEIVED = 2;//已托管收货

    /*** 退款快递状态 ***/
    public static final int ORDER_REFUND_STATUS_NOT_RECEIVED_REFUND_ALL = 0;//未退单
    /**
     * 0 means not returned, while 1 and 2 both mean returned, with a full or partial refund.
     */
    public static final int ORDER_REFUND_STATUS_RECEIVED_REFUND_ALL = 1;//已退单全款
    public static final int ORDER_REFUND_STATUS_RECEIVED_REFUND_PART = 2;//已退单部分

    /*** 资金到账状态 ***/
    public static final int ORDER_TRANSFER_APPLY_STATUS = 1;//等待到账
    /**
     * Transfer states start at 1, not 0: 1 pending, 2 failed, 3 done.
     */
    public static final int ORDER_TRANSFER_ERROR_STATUS = 2;//到账失败
    public static final int ORDER_TRANSFER_SUCCESS_STATUS = 3;//已到账

    /*** topic order 兼容广告 ***/
    public static final int ORDER_TYPE_TO_ADVERTISEMENT = 0;
    /**
     * Two order types: 0 for advertisement orders and 1 for auction-topic orders.
     */
    public static final int ORDER_TYPE_TO_AUCTION_TOPIC = 1;

    /*** 我的文件类型 ***/
    public static final int MY_FILE_TYPE_PICTURE = 0;
    /**
     * File types: 0 picture and 1 video.
     */
    public static final int MY_FILE_TYPE_VIDEO = 1;

    /**
     * Topic types continue from the 0 to 4 block above with 5 to 12, so the full range is 0 to 12
     * with no gaps.
     */
    public static final int TOPIC_TYPE_SHOW = 5;
    public static final int TOPIC_TYPE_AUCTION = 6;
    public static final int TOPIC_TYPE_GOODS = 7;
    /**
     * School 8, area 9 and industry 10 match the donation types for those targets, just as reward
     * 1 and exposure 3 do; donations to a person, 30, or an advertisement, 31, have no matching
     * topic type.
     */
    public static final int TOPIC_TYPE_SCHOOL = 8;
    public static final int TOPIC_TYPE_AREA = 9;
    public static final int TOPIC_TYPE_INDUSTRY = 10;
    public static final int TOPIC_TYPE_USER_INFO = 11;
    public static final int TOPIC_TYPE_OTHER = 12;

    /**
     * Value is camel case, unlike the uppercase extra keys near it; it is matched as exact text.
     */
    public static final String REFRESH_TOPIC = "refreshTopic";

    public static final String EXTRA_TOPIC_BACK_OUT = "EXTRA_TOPIC_BACK_OUT";

    /**
     * Same text as VIDEO_MEDIA_DATA.
     */
    public static final String EXTRA_TRACE_LIST = "trace_list";

    /**
     * Video and frame-picture keys are snake case, while the cover key is camel case; each reader
     * must use the matching constant.
     */
    public static final String EXTRA_INFO_VIDEO_PATH = "video_path";
    public static final String EXTRA_INFO_FRAME_PICTURE_PATH = "frame_picture_path";
    public static final String EXTRA_VIDEO_COVER_PATH = "videoCoverPath";

    /**
     * Manager remove and transfer actions use the field name as their value, unlike several
     * earlier actions.
     */
    public static final String ACTION_TOPIC_MANAGER_REMOVE = "ACTION_TOPIC_MANAGER_REMOVE";
    public static final String ACTION_TOPIC_MANAGER_TRANSFER = "ACTION_TOPIC_MANAGER_TRANSFER";

    /**
     * Coupon statuses 0 to 2 follow receipt progress; EXPIRED is -1, so a check of status >= 0
     * leaves out expired coupons.
     */
    public static final int COUPON_STATUS_RECEIVABLE = 0;
    public static final int COUPON_STATUS_RECEIVED = 1;
    public static final int COUPON_STATUS_REMAIN_ZERO = 2;
    public static final int COUPON_STATUS_EXPIRED = -1;

    /**
     * 视频转码SDK信息
     **/
    public static final String EXTRA_VIDEO_TRANSCODE_INFO = "video_transcode_info";

    /**
     * Task-message action, matched on its uppercase value.
     */
    public static final String ACTION_RECEIVED_TASK_MESSAGE = "ACTION_RECEIVED_TASK_MESSAGE";

    /**
     * Value equals the field name, like the actions around it.
     */
    public static final String ACTION_HEAD_LOAD = "ACTION_HEAD_LOAD";

    /**
     * The last action; a receiver registered for this exact text is expected to refresh on a push.
     */
    public static final String ACTION_PUSH_MESSAGE_REFRESH = "ACTION_PUSH_MESSAGE_REFRESH";
}
