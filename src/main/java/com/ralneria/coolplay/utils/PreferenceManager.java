/*
 * Keeps app settings, current-user session data, call media parameters, and cached or draft
 * content in one private SharedPreferences file named "saveInfo". init must run once with a
 * Context before getInstance, which throws until it has. Reads go through the static
 * SharedPreferences. Writes go through one shared Editor made in the constructor; some setters
 * commit synchronously and others apply asynchronously. Lists and objects are stored as fastjson
 * strings and parsed back on read. removeCurrentUserInfo and removeTopicDraft each clear a fixed
 * group of keys in a single commit.
 */
package com.ralneria.coolplay.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyranor.video.bean.VideoTranscodeInfo;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.OrderReceiveInfo;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SharedPreferences管理类.
 */
public class PreferenceManager {

    /**
     * Singleton created by init and returned by getInstance; it stays null until init has run.
     */
    private static PreferenceManager mPreferencemManager;
    /**
     * Static so that every accessor reads the same preferences file; assigned only in the
     * constructor.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * One Editor shared by every setter, so a commit or apply also writes any edits still pending
     * on it from another call.
     */
    private static SharedPreferences.Editor editor;

    /**
     * The string values, not the field names, are the keys on disk, so editing a value makes data
     * saved under the old text unreadable.
     */
    private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";

    private String SHARED_KEY_SETTING_DELETE_NOTIFY = "shared_key_setting_delete_notify";

    private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";

    private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";

    private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

    private String SHARED_KEY_SETTING_VOICE_AUTO_PLAY = "shared_key_setting_voice_auto_play";

    private String SHARED_KEY_CONTACT_GROUP_MODEL = "SHARED_KEY_CONTACT_GROUP_MODEL";

    private String SHARED_KEY_IS_FIRST_OPEN_APP = "SHARED_KEY_IS_FIRST_OPEN_APP";

    private String SHARED_KEY_IS_OPEN_RECEIVE_TASK = "SHARED_KEY_IS_OPEN_RECEIVE_TASK_RECORD_FRAGMENT";


    private static String SHARED_KEY_CURRENTUSER_NICK = "SHARED_KEY_CURRENTUSER_NICK";
    private static String SHARED_KEY_CURRENTUSER_AVATAR = "SHARED_KEY_CURRENTUSER_AVATAR";
    private static String SHARED_KEY_CURRENTUSER_AREA = "SHARED_KEY_CURRENTUSER_AREA";
    private static String SHARED_KEY_CURRENTUSER_USERNAME = "SHARED_KEY_CURRENTUSER_USERNAME";
    private static String SHARED_KEY_CURRENTUSER_USERID = "SHARED_KEY_CURRENTUSER_USERID";
    private static String SHARED_KEY_CURRENTUSER_SEX = "SHARED_KEY_CURRENTUSER_SEX";
    private static String SHARED_KEY_CURRENTUSER_PHONE_NUMBER = "SHARED_KEY_CURRENTUSER_PHONE_NUMBER";
    private static String SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED = "SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED";
    /**
     * Data already saved lives under this exact key text, so it must not be changed to match the
     * field name.
     */
    private static String SHARED_KEY_CURRENTUSER_INSTALLATION_ID = "HARED_KEY_CURRENTUSER_INSTALLATION_ID";
    private static String SHARED_KEY_SETTING_DELETE_MESSAGES_WHEN_EXIT_GROUP = "shared_key_setting_delete_messages_when_exit_group";
    private static String SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION = "shared_key_setting_auto_accept_group_invitation";
    private static String SHARED_KEY_SETTING_OFFLINE_PUSH_CALL = "shared_key_setting_offline_push_call";
    private static String SHARED_KEY_CALL_MIN_VIDEO_KBPS = "SHARED_KEY_CALL_MIN_VIDEO_KBPS";
    /**
     * The key text uses mixed case; reads and writes both go through this field, so they stay in
     * agreement.
     */
    private static String SHARED_KEY_CALL_MAX_VIDEO_KBPS = "SHARED_KEY_CALL_Max_VIDEO_KBPS";
    private static String SHARED_KEY_CALL_MAX_FRAME_RATE = "SHARED_KEY_CALL_MAX_FRAME_RATE";
    private static String SHARED_KEY_CALL_AUDIO_SAMPLE_RATE = "SHARED_KEY_CALL_AUDIO_SAMPLE_RATE";
    private static String SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION = "SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION";
    private static String SHARED_KEY_CALL_FRONT_CAMERA_RESOLUTION = "SHARED_KEY_FRONT_CAMERA_RESOLUTIOIN";
    private static String SHARED_KEY_CALL_FIX_SAMPLE_RATE = "SHARED_KEY_CALL_FIX_SAMPLE_RATE";
    private static String SHARED_KEY_USER_INFO = "SHARED_KEY_USER_INFO";

    /**
     * Name of the single preferences file that holds every key in this class.
     */
    private static final String PREFERENCE_NAME = "saveInfo";
    private static final String CURRENT_USER_TOKEN = "token";
    private static final String CURRENT_USER_SEARCH_HISTORY_TOPIC = "search_history_topic";
    private static final String CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM = "search_history_live_room";
    private static final String CURRENT_USER_ALI_UID = "ali_uid";
    private static final String CURRENT_USER_BALANCE = "balance";
    private static final String CURRENT_USER_WAN_TU_TOKEN = "wanTuToken";
    private static final String CURRENT_USER_PAY_LIMIT = "pay_limit";
    private static final String TEMP_LOGIN_COUNT = "tempLoginCount";
    private static final String CURRENT_USER_ALI_ACCOUNT = "ali_account";
    private static final String HIDE_PHONE = "hide_phone";//用户搜索手机号码权限
    private static final String CURRENT_USER_DEPOSIT = "deposit";//用户保证金
    private static final String CURRENT_USER_ORDER_RECEIVE_INFO = "order_receive_info";//抢单提示信息
    private static final String CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER = "live_room_supper_manager";//用户在直播间是否是管理员
    private static final String LOGIN_USER_TYPE = "type";//登录用户的类型
    private static final String LOGIN_USER_STATUS = "status";//登录用户注册的状态
    private static final String HOTTEST_TOPIC_CACHE = "hottest_topic";//话题界面最热的话题
    private static final String NEARBY_TOPIC_CACHE = "nearby_topic";//话题界面附近的话题
    private static final String TOPIC_PUBLISH_DRAFT = "topic_publish_draft";//话题草稿
    private static final String VIDEO_TRANSCODE_INFO = "video_transcode_info";//视频转码信息
    private static final String TOPIC_PUBLISH_DRAFT_FILES = "topic_publish_draft_files";//话题草稿中的文件

    /**
     * Lint flags edit() without a commit here; the editor is kept and committed or applied later
     * by each setter.
     */
    @SuppressLint("CommitPrefEdits")
    private PreferenceManager(Context cxt) {
        // MODE_PRIVATE limits the file to this app's user id.
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * 初始化PreferenceManager
     *
     * @param cxt
     */
    public synchronized static void init(Context cxt) {
        // Only the first call builds the instance; later calls, even with another Context, are
        // ignored.
        if (mPreferencemManager == null) {
            mPreferencemManager = new PreferenceManager(cxt);
        }
    }

    /**
     * 获取PreferenceManager实例
     *
     * @return
     */
    public synchronized static PreferenceManager getInstance() {
        if (mPreferencemManager == null) {
            // Reached when getInstance runs before init; the message text is shown to whoever
            // catches it.
            throw new RuntimeException("please setupView first!");
        }
        return mPreferencemManager;
    }


    /**
     * Each commit-style setter writes to disk synchronously before returning; the boolean result
     * of commit is ignored.
     */
    public void setSettingMsgNotification(boolean paramBoolean) {
        editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean);
        editor.commit();
    }

    public boolean getSettingMsgNotification() {
        // Notifications count as on until the user turns them off.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
    }

    /**
     * The Boolean parameter is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setSettingMsgDeleteNotify(Boolean paramBoolean) {
        editor.putBoolean(SHARED_KEY_SETTING_DELETE_NOTIFY, paramBoolean);
        editor.commit();
    }

    public boolean getSettingMsgDeleteNotify() {
        // Defaults to false, unlike the sound, vibrate and speaker flags, which default to true.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_DELETE_NOTIFY, false);
    }

    public void setSettingMsgSound(boolean paramBoolean) {
        editor.putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean);
        editor.commit();
    }

    public boolean getSettingMsgSound() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
    }

    public void setSettingMsgVibrate(boolean paramBoolean) {
        editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean);
        editor.commit();
    }

    public boolean getSettingMsgVibrate() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
    }

    public void setSettingMsgSpeaker(boolean paramBoolean) {
        editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, paramBoolean);
        editor.commit();
    }

    public boolean getSettingMsgSpeaker() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
    }

    public void setSettingVoiceAutoPlay(boolean paramBoolean) {
        editor.putBoolean(SHARED_KEY_SETTING_VOICE_AUTO_PLAY, paramBoolean);
        editor.commit();
    }

    public boolean getSettingVoiceAutoPlay() {
        // Voice auto-play is off until it is set.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VOICE_AUTO_PLAY, false);
    }

    public void setSettingContactGroup(boolean paramBoolean) {
        editor.putBoolean(SHARED_KEY_CONTACT_GROUP_MODEL, paramBoolean);
        editor.commit();
    }

    public boolean getSettingContactGroup() {
        return mSharedPreferences.getBoolean(SHARED_KEY_CONTACT_GROUP_MODEL, false);
    }

    /**
     * 退群时删除群消息开关
     *
     * @param deleteMsgs
     */
    public void setDeleteMessagesAsExitGroup(boolean deleteMsgs) {
        editor.putBoolean(SHARED_KEY_SETTING_DELETE_MESSAGES_WHEN_EXIT_GROUP, deleteMsgs);
        editor.commit();
    }

    /**
     * 退群时删除群消息开关
     *
     * @return
     */
    public boolean isDeleteMessagesAsExitGroup() {
        // Defaults to true, so group messages are deleted on exit unless the user opts out.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_DELETE_MESSAGES_WHEN_EXIT_GROUP, true);
    }

    /**
     * 自动接受加群邀请
     *
     * @param aao
     */
    public void setAutoAcceptGroupInvitation(boolean aao) {
        editor.putBoolean(SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION, aao);
        editor.commit();
    }

    /**
     * 自动接受加群邀请
     *
     * @return
     */
    public boolean isAutoAcceptGroupInvitation() {
        // Defaults to true when no choice has been saved.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION, true);
    }

    /**
     * 保存当前用户的nick
     *
     * @param nick
     */
    public void setUserNick(String nick) {
        editor.putString(SHARED_KEY_CURRENTUSER_NICK, nick);
        editor.commit();
    }

    /**
     * 保存当前用户的avatar
     *
     * @param avatar
     */
    public void setUserAvatar(String avatar) {
        editor.putString(SHARED_KEY_CURRENTUSER_AVATAR, avatar);
        editor.commit();
    }

    /**
     * 获取当前用户的昵称
     *
     * @return
     */
    public String getUserNick() {
        // Returns null, not an empty string, when no nick has been saved.
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_NICK, null);
    }

    public String getUserArea() {
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_AREA, null);
    }

    public void setUserArea(String area) {
        editor.putString(SHARED_KEY_CURRENTUSER_AREA, area);
        editor.commit();
    }

    public String getUserAvatar() {
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_AVATAR, null);
    }

    public void setUserName(String username) {
        editor.putString(SHARED_KEY_CURRENTUSER_USERNAME, username);
        editor.commit();
    }

    public String getUsername() {
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERNAME, null);
    }

    public void setUserID(String userID) {
        editor.putString(SHARED_KEY_CURRENTUSER_USERID, userID);
        editor.commit();
    }

    /**
     * Stores the whole User as one JSON string; the separate nick, avatar and id keys are not
     * touched by this call.
     */
    public void setUserInfo(User user) {
        editor.putString(SHARED_KEY_USER_INFO, JSONObject.toJSONString(user));
        editor.commit();
    }

    public User getUserInfo() {
        String userInfo = mSharedPreferences.getString(SHARED_KEY_USER_INFO, null);
        // When nothing is stored, an empty User is returned instead of null, so callers can read
        // fields without a null check in that case.
        if (TextUtils.isEmpty(userInfo)) {
            return new User();
        } else {
            // Parses the JSON saved by setUserInfo back into a User.
            return JSONObject.parseObject(userInfo, User.class);
        }
    }

    public String getUserId() {
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERID, null);
    }

    /**
     * putInt unboxes the Integer, so a null gender throws NullPointerException.
     */
    public void setUserGender(Integer gender) {
        editor.putInt(SHARED_KEY_CURRENTUSER_SEX, gender);
        editor.commit();
    }

    public Integer getUserGender() {
        // Returns 0 when no gender has been saved.
        return mSharedPreferences.getInt(SHARED_KEY_CURRENTUSER_SEX, 0);
    }

    public void setCurrentuserPhoneNumber(String phoneNumber) {
        editor.putString(SHARED_KEY_CURRENTUSER_PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    public String getCurrentuserPhoneNumber() {
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_PHONE_NUMBER, null);
    }

    public void setCurrentuserInstallationId(String installationId) {
        editor.putString(SHARED_KEY_CURRENTUSER_INSTALLATION_ID, installationId);
        editor.commit();
    }

    public String getCurrentuserInstallationId() {
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_INSTALLATION_ID, null);
    }

    public void setCurrentUserPhoneNumberVerified(boolean verified) {
        editor.putBoolean(SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED, verified);
        editor.commit();
    }

    public boolean getCurrentUserPhoneNumberVerified() {
        return mSharedPreferences.getBoolean(SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED, false);
    }

    /**
     * 移除当前保存用户信息
     */
    public void removeCurrentUserInfo() {
        // Clears the session keys listed here. Area, phone number and its verified flag,
        // installation id, type, status, HIDE_PHONE, order receive info, the temp login count,
        // message and call settings, the topic draft and the topic caches are kept.
        editor.remove(CURRENT_USER_TOKEN);
        editor.remove(CURRENT_USER_SEARCH_HISTORY_TOPIC);
        editor.remove(CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM);
        editor.remove(CURRENT_USER_ALI_UID);
        editor.remove(CURRENT_USER_BALANCE);
        editor.remove(CURRENT_USER_WAN_TU_TOKEN);
        editor.remove(SHARED_KEY_CURRENTUSER_NICK);
        editor.remove(SHARED_KEY_CURRENTUSER_AVATAR);
        editor.remove(SHARED_KEY_CURRENTUSER_USERID);
        editor.remove(SHARED_KEY_CURRENTUSER_SEX);
        editor.remove(CURRENT_USER_PAY_LIMIT);
        // The contact group model setting is cleared along with the user data, although the other
        // message settings are kept.
        editor.remove(SHARED_KEY_CONTACT_GROUP_MODEL);
        editor.remove(CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER);
        editor.remove(SHARED_KEY_USER_INFO);
        editor.remove(CURRENT_USER_ALI_ACCOUNT);
        editor.remove(CURRENT_USER_DEPOSIT);
        editor.remove(SHARED_KEY_CURRENTUSER_USERNAME);
        // One commit writes all the removals together, so readers never see only part of the user
        // data cleared.
        editor.commit();
    }

    /**
     * 是否启用离线电话推送
     *
     * @param enabled
     */
    public void setPushCall(boolean enabled) {
        // apply updates the in-memory value at once and writes to disk in the background, so
        // getters see the new value immediately.
        editor.putBoolean(SHARED_KEY_SETTING_OFFLINE_PUSH_CALL, enabled).apply();
    }

    /**
     * 是否启用离线电话推送
     *
     * @return
     */
    public boolean isPushCall() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_OFFLINE_PUSH_CALL, false);
    }

    /**
     * 获取视频最小码率
     *
     * @return
     */
    public int getCallMinVideoKbps() {
        // -1 is returned when no value has been saved, which lets callers tell "unset" apart from
        // any saved non-negative rate.
        return mSharedPreferences.getInt(SHARED_KEY_CALL_MIN_VIDEO_KBPS, -1);
    }

    /**
     * 设置视频最小码率
     *
     * @param minBitRate
     */
    public void setCallMinVideoKbps(int minBitRate) {
        editor.putInt(SHARED_KEY_CALL_MIN_VIDEO_KBPS, minBitRate).apply();
    }

    /**
     * 获取视频最大码率
     *
     * @return
     */
    public int getCallMaxVideoKbps() {
        return mSharedPreferences.getInt(SHARED_KEY_CALL_MAX_VIDEO_KBPS, -1);
    }

    /**
     * 设置视频最大码率
     *
     * @param bitRate
     */
    public void setCallMaxVideoKbps(int bitRate) {
        editor.putInt(SHARED_KEY_CALL_MAX_VIDEO_KBPS, bitRate).apply();
    }

    /**
     * 用来获取视频最大帧率
     */
    public int getCallMaxFrameRate() {
        // Like the bitrate getters, -1 means no frame rate has been saved.
        return mSharedPreferences.getInt(SHARED_KEY_CALL_MAX_FRAME_RATE, -1);
    }

    /**
     * 用来保存视频最大帧率
     *
     * @param bitRate
     */
    public void setCallMaxFrameRate(int bitRate) {
        editor.putInt(SHARED_KEY_CALL_MAX_FRAME_RATE, bitRate).apply();
    }

    /**
     * 用来获取音频采样率
     *
     * @return
     */
    public int getCallAudioSampleRate() {
        // -1 means no sample rate has been saved.
        return mSharedPreferences.getInt(SHARED_KEY_CALL_AUDIO_SAMPLE_RATE, -1);
    }

    /**
     * 用来保存音频采样率
     *
     * @param sampleRate
     */
    public void setCallAudioSampleRate(int sampleRate) {
        editor.putInt(SHARED_KEY_CALL_AUDIO_SAMPLE_RATE, sampleRate).apply();
    }

    /**
     * 用来获取后置摄像头分辨率
     *
     * @return
     */
    public String getCallBackCameraResolution() {
        // An empty string, not null, means no back camera resolution has been saved.
        return mSharedPreferences.getString(SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION, "");
    }

    /**
     * 用来保存后置摄像头分辨率
     */
    public void setCallBackCameraResolution(String resolution) {
        editor.putString(SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION, resolution).apply();
    }

    /**
     * 用来获取前置摄像头分辨率
     *
     * @return
     */
    public String getCallFrontCameraResolution() {
        // An empty string, not null, means no front camera resolution has been saved.
        return mSharedPreferences.getString(SHARED_KEY_CALL_FRONT_CAMERA_RESOLUTION, "");
    }

    /**
     * 用来保存前置摄像头分辨率
     *
     * @param resolution
     */
    public void setCallFrontCameraResolution(String resolution) {
        editor.putString(SHARED_KEY_CALL_FRONT_CAMERA_RESOLUTION, resolution).apply();
    }

    /**
     * 是否固定视频分辨率
     *
     * @return
     */
    public boolean isCallFixedVideoResolution() {
        // The flag is stored under SHARED_KEY_CALL_FIX_SAMPLE_RATE, and its setter below uses the
        // same key, so the two stay paired.
        return mSharedPreferences.getBoolean(SHARED_KEY_CALL_FIX_SAMPLE_RATE, false);
    }

    /**
     * 是否固定视频分辨率
     *
     * @param fixed
     */
    public void setCallFixedVideoResolution(boolean fixed) {
        editor.putBoolean(SHARED_KEY_CALL_FIX_SAMPLE_RATE, fixed).apply();
    }

    /**
     * 设置当前用户的token
     *
     * @param token
     */
    public void setCurrentUserToken(String token) {
        editor.putString(CURRENT_USER_TOKEN, token);
        editor.commit();
    }

    /**
     * 获取当前用户的token
     *
     * @return
     */
    public String getCurrentUserToken() {
        // Returns null when no token has been saved, and again after removeCurrentUserInfo.
        return mSharedPreferences.getString(CURRENT_USER_TOKEN, null);
    }

    public void setWanTuToken(String wanTuToken) {
        editor.putString(CURRENT_USER_WAN_TU_TOKEN, wanTuToken);
        editor.commit();
    }

    public String getWanTuToken() {
        // Unlike the user token, this returns an empty string rather than null when nothing is
        // stored.
        return mSharedPreferences.getString(CURRENT_USER_WAN_TU_TOKEN, "");
    }

    /**
     * 设置当前用户余额
     *
     * @param balance
     */
    public void setUserBalance(double balance) {
        // The double is narrowed to float, which keeps about seven significant digits; for
        // example, 12345678.91 is saved as 12345679.0.
        editor.putFloat(CURRENT_USER_BALANCE, (float) balance);
        editor.commit();
    }

    /**
     * 获取用户余额
     *
     * @return
     */
    public double getUserBalance() {
        // Returns 0 when no balance has been saved.
        float f = mSharedPreferences.getFloat(CURRENT_USER_BALANCE, 0);
        // new BigDecimal(float) takes the float's exact binary value; for example, 12.345f is
        // really 12.3450002670288...
        BigDecimal b = new BigDecimal(f);
        // HALF_DOWN rounds to two places. The 12.345f above is just over the halfway point, so it
        // becomes 12.35, and 0.1f (0.1000000015) becomes 0.10.
        return b.setScale(2, RoundingMode.HALF_DOWN).doubleValue();
    }

    /**
     * 保存当前用户的阿里账户id
     *
     * @param uid
     */
    public void setCurrentUserAliUid(String uid) {
        editor.putString(CURRENT_USER_ALI_UID, uid);
        editor.commit();
    }

    /**
     * 保存当前用户的阿里账户
     *
     * @param alipay
     */
    public void setCurrentUserAliAccount(String alipay) {
        editor.putString(CURRENT_USER_ALI_ACCOUNT, alipay);
        editor.commit();
    }

    /**
     * 获取用户的阿里账户
     *
     * @return
     */
    public String getCurrentUserAliAccount() {
        // An empty string, not null, is returned when nothing is saved. This key is cleared by
        // removeCurrentUserInfo.
        return mSharedPreferences.getString(CURRENT_USER_ALI_ACCOUNT, "");
    }

    /**
     * 获取用户的阿里账户id
     *
     * @return
     */
    public String getCurrentUserAliUid() {
        // Returns an empty string, not null, when no uid is stored.
        return mSharedPreferences.getString(CURRENT_USER_ALI_UID, "");
    }

    /**
     * 获取当前用户的搜索话题记录
     *
     * @return
     */
    public List<String> getCurrentUserSearchHistoryTopic() {
        // A null default is passed on to fastjson's parseArray, which gives null for null text, so
        // callers receive null when no history has been saved.
        String searchHistory = mSharedPreferences.getString(CURRENT_USER_SEARCH_HISTORY_TOPIC, null);
        return JSONObject.parseArray(searchHistory, String.class);
    }

    /**
     * 设置当前用户的搜索话题记录
     *
     * @param searchHistoryTopic
     */
    public void setCurrentUserSearchHistoryTopic(List<String> searchHistoryTopic) {
        // The whole list is stored as one JSON array string and replaces any earlier history.
        String jsonString = JSONObject.toJSONString(searchHistoryTopic);
        editor.putString(CURRENT_USER_SEARCH_HISTORY_TOPIC, jsonString);
        editor.commit();
    }

    /**
     * 获取当前用户的搜索直播记录
     *
     * @return
     */
    public List<String> getCurrentUserSearchHistoryLiveRoom() {
        // As with the topic history, this returns null when nothing has been saved.
        String searchHistory = mSharedPreferences.getString(CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM, null);
        return JSONArray.parseArray(searchHistory, String.class);
    }

    /**
     * 设置当前用户的搜索直播记录
     *
     * @param searchHistoryLiveRoom
     */
    public void setCurrentUserSearchHistoryLiveRoom(List<String> searchHistoryLiveRoom) {
        // Serialized with JSONObject but read back with JSONArray.parseArray; both produce and
        // accept the same JSON array text.
        String jsonString = JSONObject.toJSONString(searchHistoryLiveRoom);
        editor.putString(CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM, jsonString);
        editor.commit();
    }

    /**
     * 设置当前用户的支付权限
     *
     * @param payLimit
     */
    public void setCurrentUserPayLimit(int payLimit) {
        editor.putInt(CURRENT_USER_PAY_LIMIT, payLimit);
        editor.commit();
    }

    /**
     * 获取当前用户的支付权限
     *
     * @return
     */
    public int getCurrentUserPayLimit() {
        // -1 is returned when no pay limit has been saved.
        return mSharedPreferences.getInt(CURRENT_USER_PAY_LIMIT, -1);
    }

    /**
     * 用来获取临时登录次数
     *
     * @return
     */
    public int getTempLoginCount() {
        // Starts at 1, not 0, when no count has been saved.
        return mSharedPreferences.getInt(TEMP_LOGIN_COUNT, 1);
    }

    /**
     * 用来保存临时登录次数
     *
     * @param count
     */
    public void setTempLoginCount(int count) {
        editor.putInt(TEMP_LOGIN_COUNT, count);
        editor.commit();
    }

    /**
     * 设置是否允许别人查到你的信息
     *
     * @param hide
     */
    public void setSearchUserInfo(boolean hide) {
        // Stored under the HIDE_PHONE key; the getter below reads the same key.
        editor.putBoolean(HIDE_PHONE, hide);
        editor.commit();
    }

    /**
     * 是否允许别人查到你的信息
     *
     * @return
     */
    public boolean isSearchUserInfo() {
        // False until a value is saved.
        return mSharedPreferences.getBoolean(HIDE_PHONE, false);
    }

    /**
     * 保存当前用户的保证金
     *
     * @param deposit
     */
    public void setUserDeposit(double deposit) {
        // Narrowed to float like the balance, so it keeps about seven significant digits.
        editor.putFloat(CURRENT_USER_DEPOSIT, (float) deposit);
        editor.commit();
    }

    /**
     * 获取当前用户的保证金
     *
     * @return
     */
    public double getUserDeposit() {
        // The float is widened to double without rounding, so 0.1 saved here reads back as
        // 0.10000000149011612, unlike getUserBalance.
        return mSharedPreferences.getFloat(CURRENT_USER_DEPOSIT, 0);
    }

    /**
     * 获取抢单提示信息
     *
     * @return
     */
    public List<OrderReceiveInfo> getOrderReceiveInfoList() {
        String orderReceiveInfo = mSharedPreferences.getString(CURRENT_USER_ORDER_RECEIVE_INFO, null);
        // The null check makes an unsaved list come back empty instead of null.
        if (orderReceiveInfo != null) {
            return JSONObject.parseArray(orderReceiveInfo, OrderReceiveInfo.class);
        }
        // Collections.emptyList is immutable, so callers that add to the result throw
        // UnsupportedOperationException when nothing was saved.
        return Collections.emptyList();
    }

    /**
     * 保存抢单提示信息
     *
     * @param orderReceiveInfoList
     */
    public void setOrderReceiveInfoList(List<OrderReceiveInfo> orderReceiveInfoList) {
        // Replaces the whole saved list with the JSON of the given one.
        String jsonString = JSONObject.toJSONString(orderReceiveInfoList);
        editor.putString(CURRENT_USER_ORDER_RECEIVE_INFO, jsonString);
        editor.commit();
    }

    /**
     * 是否是直播间管理员
     *
     * @param liveRoomSupperManager
     */
    public void setLiveRoomSupperManager(boolean liveRoomSupperManager) {
        editor.putBoolean(CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER, liveRoomSupperManager);
        editor.commit();
    }

    /**
     * 是否是直播间管理员
     *
     * @return
     */
    public boolean getLiveRoomSupperManager() {
        // False until a value is saved; the key is also cleared by removeCurrentUserInfo.
        return mSharedPreferences.getBoolean(CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER, false);
    }

    /**
     * 保存登录用户的类型
     *
     * @param type
     */
    public void setType(Integer type) {
        // The Integer is unboxed by putInt, so a null type throws NullPointerException.
        editor.putInt(LOGIN_USER_TYPE, type);
        editor.commit();
    }

    /**
     * 获取登录用户的类型
     *
     * @return
     */
    public int getType() {
        // -1 is returned when no type has been saved; removeCurrentUserInfo does not clear it.
        return mSharedPreferences.getInt(LOGIN_USER_TYPE, -1);
    }

    /**
     * 保存登录用户注册的状态
     *
     * @param status
     */
    public void setStatus(int status) {
        editor.putInt(LOGIN_USER_STATUS, status);
        editor.commit();
    }

    /**
     * 获取登录用户注册的状态
     *
     * @return
     */
    public int getStatus() {
        // 0 is returned when no status has been saved.
        return mSharedPreferences.getInt(LOGIN_USER_STATUS, 0);
    }

    /**
     * App是否第一次启动
     *
     * @return
     */
    public boolean isFirstOpenApp() {
        // Reads true until setIsFirstOpenApp(false) has stored a value.
        return mSharedPreferences.getBoolean(SHARED_KEY_IS_FIRST_OPEN_APP, true);
    }

    public void setIsFirstOpenApp(boolean isFirst) {
        editor.putBoolean(SHARED_KEY_IS_FIRST_OPEN_APP, isFirst).apply();
    }


    public boolean isOpenTaskReceiveFragment() {
        // Defaults to true when no value has been saved.
        return mSharedPreferences.getBoolean(SHARED_KEY_IS_OPEN_RECEIVE_TASK, true);
    }

    public void setIsOpenTaskReceiveFragment(boolean isReceiveFragment) {
        editor.putBoolean(SHARED_KEY_IS_OPEN_RECEIVE_TASK, isReceiveFragment).apply();
    }

    /**
     * 保存发布话题的草稿
     *
     * @param topic
     */
    public void setTopicPublishDraft(Topic topic) {
        String jsonString = JSONObject.toJSONString(topic);
        // Saved asynchronously with apply(). myFiles is left out of the topic's JSON, so it is kept
        // under its own key. removeTopicDraft clears these keys and VIDEO_TRANSCODE_INFO together.
        editor.putString(TOPIC_PUBLISH_DRAFT, jsonString)
                .putString(TOPIC_PUBLISH_DRAFT_FILES, JSONObject.toJSONString(topic.myFiles)).apply();
    }

    /**
     * 获取发布话题的草稿
     *
     * @return
     */
    public Topic getTopicPublishDraft() {
        // An empty string is treated like a missing draft, and both return null.
        String topicPublishDraft = mSharedPreferences.getString(TOPIC_PUBLISH_DRAFT, null);
        if (TextUtils.isEmpty(topicPublishDraft)) {
            return null;
        } else {
            // The topic is rebuilt from its JSON first, and its file list is filled in afterwards.
            Topic topic = JSONObject.parseObject(topicPublishDraft, Topic.class);
            // Reads the list saved under TOPIC_PUBLISH_DRAFT_FILES; fastjson returns null for a
            // null string, which is why it is checked below.
            List<MyFile> files = JSONArray.parseArray(mSharedPreferences.getString(TOPIC_PUBLISH_DRAFT_FILES, null), MyFile.class);
            if (files != null) {
                // The parsed list is copied into a new ArrayList; if no files were stored, myFiles
                // keeps whatever the topic JSON produced.
                topic.myFiles = new ArrayList<>(files);
            }
            return topic;
        }
    }

    /**
     * 保存视频转码信息
     *
     * @param videoTranscodeInfo
     */
    public void setVideoTranscodeInfo(VideoTranscodeInfo videoTranscodeInfo) {
        // Saved asynchronously with apply, but the in-memory value is readable at once through
        // getVideoTranscodeInfo.
        editor.putString(VIDEO_TRANSCODE_INFO, JSONObject.toJSONString(videoTranscodeInfo)).apply();
    }

    /**
     * 获取视频转码信息
     *
     * @return
     */
    public VideoTranscodeInfo getVideoTranscodeInfo() {
        String transcodeInfo = mSharedPreferences.getString(VIDEO_TRANSCODE_INFO, null);
        // Returns null both when nothing is stored and when an empty string is stored.
        if (TextUtils.isEmpty(transcodeInfo)) {
            return null;
        } else {
            return JSONObject.parseObject(transcodeInfo, VideoTranscodeInfo.class);
        }
    }


    /**
     * 移除话题发布草稿
     */
    public void removeTopicDraft() {
        // The draft, its files and the transcode info are removed in one synchronous commit, so
        // getTopicPublishDraft returns null right after this call.
        editor.remove(TOPIC_PUBLISH_DRAFT);
        editor.remove(TOPIC_PUBLISH_DRAFT_FILES);
        editor.remove(VIDEO_TRANSCODE_INFO);
        editor.commit();
    }

    /**
     * 设置最热的话题
     *
     * @param topicList
     */
    public void setHottestTopicCache(List<Topic_1> topicList) {
        // Replaces the cached list with the JSON of the given one; it is written with apply, and
        // removeCurrentUserInfo does not clear it.
        editor.putString(HOTTEST_TOPIC_CACHE, JSONObject.toJSONString(topicList)).apply();
    }

    /**
     * 获取最热的话题
     */
    public List<Topic_1> getHottestTopicCache() {
        String hottestTopic = mSharedPreferences.getString(HOTTEST_TOPIC_CACHE, null);
        // A missing cache gives an immutable empty list rather than null.
        if (hottestTopic != null) {
            return JSONObject.parseArray(hottestTopic, Topic_1.class);
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * 设置附近的话题
     *
     * @param topicList
     */
    public void setNearbyTopicCache(List<Topic_1> topicList) {
        // Stored under NEARBY_TOPIC_CACHE, separate from the hottest list, and also written with
        // apply.
        editor.putString(NEARBY_TOPIC_CACHE, JSONObject.toJSONString(topicList)).apply();
    }

    /**
     * 获取附近的话题
     */
    public List<Topic_1> getNearbyTopicCache() {
        // Reads the nearby cache key despite the local variable's name.
        String hottestTopic = mSharedPreferences.getString(NEARBY_TOPIC_CACHE, null);
        if (hottestTopic != null) {
            return JSONObject.parseArray(hottestTopic, Topic_1.class);
        } else {
            // As with the hottest cache, an immutable empty list is returned when nothing is
            // cached.
            return Collections.emptyList();
        }
    }
}
