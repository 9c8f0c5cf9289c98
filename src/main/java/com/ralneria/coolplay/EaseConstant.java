/*
 * String keys and integer codes shared by chat, upload-progress and avatar code, so each side
 * compares identical values; the two request codes differ, letting a result callback tell picking
 * from cropping.
 */
package com.ralneria.coolplay;

public class EaseConstant {

    /**
     * Extra keys are matched by exact string, so renaming one breaks any reader using the old key.
     */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_TARGET_USER = "target_user";
    public static final String EXTRA_TARGET_USER_INFO = "chatTargetInfo";

    public static final int CHATTYPE_SINGLE = 1;

    /**
     * Receivers must match this exact action string.
     */
    public static final String ACTION_SEND_MESSAGE_PROGRESS_CHANGE = "com.alibaba.mobileim.wx.uploadvideo.progress";
    public static final String UPLOAD_MSG_ID = "upload_msg_id";
    public static final String UPLOAD_PROGRESS = "upload_progress";

    // 选择头像的请求码
    public static final int REQUEST_CODE_PICK_AVATAR = 9527;

    // 裁剪图片需要跳转的intent code
    public static final int REQUEST_CODE_CROP = 9528;


}
