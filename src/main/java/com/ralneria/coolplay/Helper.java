/*
 * Keeps the app's shared login, network and contact state in one lazily created instance. init
 * records connectivity and starts tryLogin. tryLogin runs autoLogin up to three times, and every
 * server error or network failure in a login callback goes back through tryLogin. A successful
 * login fetches the profile, starts a delayed socket login and requests an auth key whose callback
 * logs the RTC SDK in. A connectivity receiver restarts the chain when the network returns after
 * the status became failed, and logout/reset close the database and clear the profile, caches and
 * queued location requests.
 */
package com.ralneria.coolplay;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.greendao.DaoSession;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.task.ICallback;
import com.ralneria.coolplay.task.RequestLocationQueue;
import com.ralneria.coolplay.task.StarHttpUtil;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.selrobex.starrtcsdk.api.XHCustomConfig;
import com.selrobex.starrtcsdk.core.SelroBexCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Helper {
    protected static final String TAG = "Helper";
    /**
     * Set to true only by the success paths of login and tempLogin, or through setLoginSuccess;
     * logout sets it back to false.
     */
    private boolean loginSuccess = false;       // 登录成功

    /**
     * Becomes logging-in in init and in the connectivity receiver, and success in the login
     * callbacks. It becomes failed when tryLogin runs out of attempts or login finds no network.
     * logout leaves it unchanged.
     */
    private int loginStatus = Constant.LOGIN_STATUS_NOT_LOGIN;          // 1 登录中 2 登录成功  3 登录失败。

    /**
     * Counts autoLogin attempts since startup; only the connectivity receiver resets it to zero.
     */
    private int tryLoginCount;
    private Context appContext;
    private String userID;
    private String token;
    public LocalBroadcastManager broadcastManager;

    private Integer serviceVersion;             // 服务器新版本
    private String apkUrl;                      // 下载新apk的HTTP路径
    private String updateLog;                   // 版本日志

    private BroadcastReceiver receiver;
    /**
     * A snapshot taken in init and refreshed on each connectivity broadcast; isNetworkConnected
     * returns this value instead of asking the system again.
     */
    private boolean networkConnected;           // 网络是否可用
    private List<String> locationTaskList = new ArrayList<String>();  // 需要定位处理的请求列表

    public SettingModel settingModel = null;     // 获取模型层
    /**
     * Built once from the contact table and kept until refreshCache or removeLoginUserInfo sets it
     * to null, so later database changes are not seen until then.
     */
    private Map<String, User> mapContactList;//缓存的好友列表
    /**
     * One list instance reused by getContactList, which clears and refills it on every call.
     */
    private List<Contact> contactList;//缓存的好友列表
    private NotificationManager notificationManager;
    private final static int NOTIFY_ID = 8;
    private static final String CHANNEL_ID = "video_chat";
    private static final String CHANNEL_NAME = "音视频通话";
    /**
     * Bound to the main looper and passed to the SDK in selroBexLogin.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by cashTempUserMessageAndConversation and read by
     * transformTempUserMessageAndConversation, which clears all three temp fields after use.
     */
    private User tempUserInfo;
    private List<ConversationData> tempUserConversationDataList = null;
    private List<Message> tempUserMessages = null;
    boolean isStartingCall;

    private String filePath;
    private String basePath;

    private Helper() {
    }

    private static Helper instance;

    /**
     * synchronized so two threads calling at once cannot create two instances; the fields
     * themselves have no locking.
     */
    public static synchronized Helper getInstance() {
        if (instance == null) {
            instance = new Helper();
        }
        return instance;
    }

    // 初始化
    public void init(Application ctx) {
        // These assignments come before tryLogin because login reads networkConnected and shows
        // its toast through appContext; broadcastManager must also exist before any login callback
        // sends a broadcast.
        networkConnected = Utils.isNetworkConnected(ctx);
        settingModel = new SettingModel(ctx);
        appContext = ctx;
        broadcastManager = LocalBroadcastManager.getInstance(appContext);

        // The receiver is registered after the first attempt. If that attempt fails for lack of
        // network, the status is already failed when the next connectivity change arrives, so the
        // retry still starts.
        loginStatus = Constant.LOGIN_STATUS_LOGINING;
        tryLogin();// 开始登录
        initBroadCast();

    }

    public boolean isStartingCall() {
        return isStartingCall;
    }

    public void setStartingCall(boolean startingCall) {
        isStartingCall = startingCall;
    }

    public boolean isLoggedIn() {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean flag) {
        loginSuccess = flag;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void logout() {
        loginSuccess = false;
        reset();
        // Local state is cleared before the IM client logs out.
        IMSClientBootstrap.getInstance().logout();
    }

    public SettingModel getModel() {
        return settingModel;
    }


    /**
     * Searches the contacts as stored now (getContactList); returns null when no contact matches.
     */
    public Contact getContact(String tId) {
        // Each call reloads all contacts from the database and scans them linearly.
        // TextUtils.equals treats two nulls as equal, so a null tId matches a contact whose tId is
        // null.
        for (Contact contact : getContactList()) {
            if (TextUtils.equals(contact.gettId(), tId)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Looks in the cached map first and falls back to the user table. A user found only in the
     * database is not added to the map, so later calls query again.
     */
    public User getContactUserInfo(String uId) {
        if (mapContactList == null) {
            initContactMap();
        }
        User contact;
        contact = mapContactList.get(uId);
        if (contact == null) {
            contact = queryUserInfoById(uId);
        }
        return contact;
    }

    public User queryUserInfoById(String loginId) {
        return DBManager.getInstance().getDaoSession().getUserDao().load(loginId);
    }


    /**
     * True only when a contact whose target user has this uId is not a temp contact and has mutual
     * status; contacts with no target user are logged and skipped.
     */
    public boolean isNormalContact(String loginId) {
        for (Contact contact : getContactList()) {
            User user = contact.getTargetUser();
            if (user == null) {
                Log.e(TAG, "isNormalContact: 联系人中没有用户信息" + contact.toString());
                continue;
            }

            // A missing type is defaulted to normal on the loaded object only; nothing here calls
            // the DAO to store it.
            if (contact.getType() == null) {
                contact.setType(Constant.CONTACT_TYPE_NORMAL);
            }

            // getuId is dereferenced and must be non-null; a null loginId never matches. For a
            // matching contact, getStatus must also be non-null.
            if (user.getuId().equals(loginId)) {
                if (contact.getType() != Constant.CONTACT_TYPE_TEMP && contact.getStatus().equals(Constant.CONTACT_STATUS_MUTUAL)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isNormalContact, but true when the non-temp contact is in either the
     * active-delete or the passive-delete status.
     */
    public boolean isSingleContact(String loginID) {
        for (Contact contact : getContactList()) {
            User user = contact.getTargetUser();
            if (user == null) {
                Log.e(TAG, "isNormalContact: 联系人中没有用户信息" + contact.toString());
                continue;
            }

            if (contact.getType() == null) {
                contact.setType(Constant.CONTACT_TYPE_NORMAL);
            }

            if (user.getuId().equals(loginID)) {
                if (contact.getType() != Constant.CONTACT_TYPE_TEMP && (contact.getStatus().equals(Constant.CONTACT_STATUS_ACTIVE_DELETE) || contact.getStatus().equals(Constant.CONTACT_STATUS_PASSIVE_DELETE))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first call builds the map; later calls return it as cached, even when it is empty
     * because there were no contacts.
     */
    public Map<String, User> getMapContactList() {
        if (mapContactList == null) {
            mapContactList = new HashMap<>();
            initContactMap();
        }
        return mapContactList;
    }

    /**
     * Puts entries into the existing map without clearing it, so repeated calls only add or
     * overwrite. When two contacts share a uId, the later one in the loaded order wins.
     */
    public void initContactMap() {
        List<Contact> contacts = getContactList();
        if (mapContactList == null) {
            mapContactList = new HashMap<>();
        }
        for (Contact contact : contacts) {
            User user = contact.getTargetUser();
            if (user == null) {
                continue;
            }
            mapContactList.put(user.getuId(), contact.getTargetUser());
        }
    }

    /**
     * Returns the same shared instance each time. A caller holding an earlier result sees it
     * replaced, and refilling it while another loop iterates over it changes that list
     * mid-iteration.
     */
    public List<Contact> getContactList() {
        if (contactList == null) {
            contactList = new ArrayList<>();
        } else {
            contactList.clear();
        }
        List<Contact> contacts = DBManager.getInstance().getDaoSession().getContactDao().loadAll();
        contactList.addAll(contacts);

        return contactList;
    }

    /**
     * Setting both fields to null makes getMapContactList rebuild the map from a fresh database
     * read.
     */
    public void refreshCache() {
        mapContactList = null;
        contactList = null;
        getMapContactList();
    }

    /**
     * Takes the snapshot only when the current login user is a temp user; otherwise the three temp
     * fields keep whatever they held before. It must run before
     * transformTempUserMessageAndConversation, which reads tempUserInfo.
     */
    public void cashTempUserMessageAndConversation() {
        tempUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        if (Utils.isTempUser(tempUserInfo)) {
            DaoSession session = DBManager.getInstance().getDaoSession();
            tempUserMessages = session.getMessageDao().loadAll();
            tempUserConversationDataList = session.getConversationDataDao().loadAll();
        }
    }

    /**
     * Re-owns the temp user's local data for a real account. For example, with temp uId t1 and new
     * uId u9, messages whose fromId is t1 get u9, while messages from anyone else are kept as they
     * are. Both lists are then written with insert-or-replace into the session DBManager returns
     * at that moment, and conversations are written unchanged.
     */
    public void transformTempUserMessageAndConversation(User user) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        if (tempUserMessages != null && tempUserMessages.size() != 0) {
            for (Message msg : tempUserMessages) {
                // tempUserInfo is non-null here only if cashTempUserMessageAndConversation ran for
                // a temp user beforehand.
                if (TextUtils.equals(msg.getFromId(), tempUserInfo.getuId())) {
                    msg.setFromId(user.getuId());
                }
            }
            session.getMessageDao().insertOrReplaceInTx(tempUserMessages);
            tempUserMessages = null;
        }

        if (tempUserConversationDataList != null && tempUserConversationDataList.size() != 0) {
            session.getConversationDataDao().insertOrReplaceInTx(tempUserConversationDataList);
            tempUserConversationDataList = null;
        }
        tempUserInfo = null;
    }

    /**
     * Order: close the database, clear the profile and caches, then drop queued location requests.
     * The database goes first: opening it to close it reads the profile, which must not be cached
     * again once cleared.
     */
    public synchronized void reset() {
        DBManager.getInstance().closeDB();
        removeLoginUserInfo();
        RequestLocationQueue.getInstance().clear();
    }

    public void removeLoginUserInfo() {
        UserProfileManager.getInstance().reset();
        userID = null;
        token = null;
        mapContactList = null;
        // Clearing before dropping the reference also empties the list for any caller that still
        // holds it from getContactList.
        if (contactList != null) {
            contactList.clear();
            contactList = null;
        }
        locationTaskList.clear();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Needs a stored login user, because getToken is called on the result directly. With no
        // token it returns and leaves loginStatus unchanged.
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        Log.d(TAG, "正常用户登录");
        // This local shadows the token field, which is not updated here.
        String token = user.getToken();
        if (TextUtils.isEmpty(token)) {
            Log.i(TAG, "autoLogin: 没有token,不尝试自动登录");
            return;
        }
        Log.i(TAG, "autoLogin: 尝试自动登录");
        //自动登录
        this.login();
    }

    /**
     * 临时用户登录
     */
    private void tempLogin(String tempUserId, int tempLoginCount) {
        // Without network it only shows a toast. Unlike login, it does not mark the status as
        // failed.
        if (!getInstance().isNetworkConnected()) {
            Toast.makeText(appContext, appContext.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("uId", tempUserId);
        map.put("count", tempLoginCount);
        RetrofitManager.getInstance().createRequest(UserService.class).tempLogin(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "游客临时登录失败:" + response.message());
                    // Each failure path retries through tryLogin, which goes to autoLogin rather
                    // than calling tempLogin again.
                    tryLogin();
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "游客临时登录失败:" + result.getErrMsg());
                    tryLogin();
                    return;
                }

                Log.i(TAG, "游客临时登录完成");
                //设置推荐联系列表
                PreferenceManager.getInstance().setSettingContactGroup(false);
                JSONObject data = (JSONObject) result.getData();
                User user = new User();
                user.setuId(tempUserId);
                // The display name uses the last five characters of the id; for example, ab1234567
                // gives 34567. The id must be at least five characters long, or substring throws.
                user.setUsername("游客" + tempUserId.substring(tempUserId.length() - 5));
                user.setType(Constant.USER_TYPE_TEMP);
                String robotToken = data.getString("token");
                String avatar = data.getString("avatar");
                user.setToken(robotToken);
                user.setAvatar(avatar);
                //设置登录用户信息
                UserProfileManager.getInstance().saveLoginUserInfo(user);

                // The returned contact and its user are both stored, so contact lookups can find
                // them right after login.
                Contact contact = data.getObject("contact", Contact.class);
                DBManager.getInstance().getDaoSession().getContactDao().insertOrReplace(contact);
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplaceInTx(contact.getUser());

                loginSuccess = true;

                //发送自动登陆成功广播
                broadcastManager.sendBroadcast(new Intent("ACTION_AUTO_LOGIN_SUCCESS"));
                if (data.containsKey("topic_video_pre")) {
                    AliOssService.TOPIC_VIDEO_PRE_URL = data.getString("topic_video_pre");
                }
                if (data.containsKey("topic_image_pre")) {
                    AliOssService.TOPIC_IMAGE_PRE_URL = data.getString("topic_image_pre");
                }
                if (data.containsKey("live_host")) {
                    MLOC.resetLiveHost(data.getString("live_host"));
                }
                loginStatus = Constant.LOGIN_STATUS_LOGIN_SUCCESS;
                // The stored count goes up by one after each successful temp login and is meant to
                // be sent as count on the next call.
                PreferenceManager.getInstance().setTempLoginCount(tempLoginCount + 1);
                if (data.containsKey("versionInfo")) {
                    setVersionInfo(data.getJSONObject("versionInfo"));
                }

                if (data.containsKey("serviceTime")) {
                    // The offset is server time minus local time in milliseconds. If the server
                    // reads 1000 ms ahead, the offset is +1000, and adding it to
                    // System.currentTimeMillis() approximates server time.
                    MyApplication.timeOffset = data.getLong("serviceTime") - System.currentTimeMillis();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "游客临时登录失败:" + t.getMessage());

                tryLogin();

            }
        });
    }

    /**
     * 自动登录IMSocket
     */
    private void imLogin() {
        // A background thread waits three seconds and then logs the socket in. If the wait is
        // interrupted, the stack trace is printed and the login still goes ahead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SocketClient.getInstance().login();
            }
        }).start();
    }

    /**
     * 自动登录
     */
    private void login() {
        // Marks the login as failed so the connectivity receiver retries; the user sees a toast.
        if (!getInstance().isNetworkConnected()) {
            loginStatus = Constant.LOGIN_STATUS_LOGIN_FAIL;
            Toast.makeText(appContext, appContext.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        // Failed HTTP status, empty body, an error result and network failure all go to tryLogin,
        // which counts the attempt.
        RetrofitManager.getInstance().createRequest(UserService.class).autoLogin().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "自动登录失败:" + response.message());
                    tryLogin();
                    return;
                }
                if (result.isError()) {
                    tryLogin();
                    return;
                }
                Log.i(TAG, "自动登录完成");

                // On success the profile fetch, the socket login and the auth-key request are
                // started in that order. None of them waits for another.
                loginSuccess = true;
                loginStatus = Constant.LOGIN_STATUS_LOGIN_SUCCESS;
                getUserInfo(UserProfileManager.getInstance().getUserID());
                imLogin();
                getStatRtcAuthKey(UserProfileManager.getInstance().getUserID());

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "自动登录失败:" + t.getMessage());
                tryLogin();
            }
        });
    }

    public void getUserInfo(String uId) {
        // Integer.valueOf throws NumberFormatException when uId is null or not numeric, so the
        // stored user id must be a decimal number.
        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(Integer.valueOf(uId)).enqueue(new HttpCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                //设置服务器返回的登录用户信息
                UserProfileManager.getInstance().saveLoginUserInfo(user);
                // Both a local broadcast and an EventBus event are sent, so listeners of either
                // kind refresh their user info.
                broadcastManager.sendBroadcast(new Intent("ACTION_AUTO_LOGIN_SUCCESS"));
                EventBus.getDefault().post(new UserInfoChangeEvent());
            }

            @Override
            public void onError(int error, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Three attempts in all, counting the first one from init. The count goes 0→1 on the first
     * attempt, 1→2 on the second failure and 2→3 on the third; the next failure finds 3, which is
     * not below 3, and marks the login as failed.
     */
    private void tryLogin() {
        //登录失败，尝试3次
        if (tryLoginCount < 3) {
            tryLoginCount++;
            Log.i(TAG, "tryLogin: 第 " + tryLoginCount + "次登录");
            this.autoLogin();
        } else {
            loginStatus = Constant.LOGIN_STATUS_LOGIN_FAIL;
        }
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter registers only CONNECTIVITY_ACTION.
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:

                        networkConnected = Utils.isNetworkConnected(context);
                        if (networkConnected) {
                            //网络连接以后 如果 登录状态是 3 ,进行登录

                            if (loginStatus == Constant.LOGIN_STATUS_LOGIN_FAIL) {
                                // The count is reset so the full three attempts are available
                                // again. The status is set to logging-in before tryLogin so
                                // further connectivity broadcasts do not start a second chain
                                // while this one runs.
                                tryLoginCount = 0;
                                Log.i(TAG, "onReceive: 网络恢复，登录状态为登录失败， 重试登录...");
                                loginStatus = Constant.LOGIN_STATUS_LOGINING;
                                tryLogin();

                            }
                        }
                        break;
                    case Intent.ACTION_TIME_TICK:
                        Log.i(TAG, "onReceive: 时间变化");

                        break;
                }

            }
        };
        IntentFilter fil = new IntentFilter();
        fil.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so it lives as long as the process rather than
        // any one screen.
        appContext.registerReceiver(receiver, fil);
    }

    /**
     * Taken from the JVM system property when it is set, otherwise from the built-in default
     * endpoint.
     */
    private static final String LOGIN_URL = System.getProperty("coolplay.star.loginUrl", "https://api.selrobex.com/public/authKey");

    // The SDK core that the call screens use logs in as MLOC.userId with MLOC.authKey; its events
    // come on the main thread.
    public void selroBexLogin() {
        // The context and both schedule URLs must be set before initSDK. login reads MLOC.authKey,
        // which getStatRtcAuthKey stores just before it calls this method.
        SelroBexCore.context = appContext;
        XHCustomConfig config = XHCustomConfig.getInstance(appContext);
        config.setImScheduleUrl(MLOC.IM_SCHEDULE_URL);
        config.setVoipServerUrl(MLOC.VOIP_SCHEDULE_URL);
        SelroBexCore.getInstance().initSDK(MLOC.appId, MLOC.userId, null, handler);
        // Uses whatever MLOC.userId and MLOC.authKey hold at the time of the call.
        SelroBexCore.getInstance().login(MLOC.authKey);
    }

    /**
     * 获取APP版本信息
     *
     * @param context
     */
    public void getVersionInfo(final Context context) {
        RetrofitManager.getInstance().createRequest(UserService.class).getVersion().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "获取版本失败：" + response.message());
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "获取版本失败：" + result.getErrMsg());
                    return;
                }
                // The response is parsed the same way as in setVersionInfo. The dialog logic only
                // runs when all three fields are present, because checkUpdate returns early
                // otherwise.
                JSONObject version = (JSONObject) result.getData();
                Log.d(TAG, "获取版本信息完成：" + version);
                if (version == null || version.size() == 0) {
                    return;
                }
                Log.d(TAG, "获取版本信息完成：" + version);
                serviceVersion = version.getInteger("version_code");
                updateLog = version.getString("description");
                apkUrl = version.getString("url");
                checkUpdate(context);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "获取版本失败：" + t.getMessage());
            }
        });

    }

    /**
     * 同步用户信息
     */
    public void syncUserInfo() {
        // Reads the token from the stored login user, which must exist. Without network it shows a
        // toast and sends nothing.
        if (!getInstance().isNetworkConnected()) {
            Toast.makeText(appContext, appContext.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject body = new JSONObject();
        body.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());

        RetrofitManager.getInstance().createRequest(UserService.class).syncUserInfo(body).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "同步用户信息失败:" + response.message());
                    return;
                }
                // Only an OK result replaces the stored profile and sends USER_INFO_CHANGE. An
                // error result is ignored without logging.
                if (result.isOK()) {
                    Log.i(TAG, "同步用户信息完成");
                    JSONObject data = (JSONObject) result.getData();
                    //设置服务器返回的登录用户信息
                    User user = data.getObject("userInfo", User.class);
                    UserProfileManager.getInstance().saveLoginUserInfo(user);
                    broadcastManager.sendBroadcast(new Intent("USER_INFO_CHANGE"));

                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "同步用户信息失败:" + t.getMessage());
            }
        });

    }

    /**
     * Only stores the values. Unlike getVersionInfo it does not call checkUpdate, so a later
     * checkUpdate call uses them.
     */
    public void setVersionInfo(JSONObject version) {
        if (version == null || version.size() == 0) {
            return;
        }
        Log.d(TAG, "获取版本信息完成：" + version);
        serviceVersion = version.getInteger("version_code");
        updateLog = version.getString("description");
        apkUrl = version.getString("url");
    }

    /**
     * 检查升级
     *
     * @param context
     */
    public void checkUpdate(Context context) {
        // All three values must have arrived from the server. Before any version info is received,
        // this returns without building an UpdateManager.
        if (serviceVersion == null || updateLog == null || apkUrl == null) {
            return;
        }
        UpdateManager updateManager = new UpdateManager(serviceVersion, apkUrl, updateLog, context);
        updateManager.checkUpdate();
    }

    public void getStatRtcAuthKey(String userid) {
        // userid and appId are appended as they are, without URL encoding.
        String url = LOGIN_URL + "?userid=" + userid + "&appid=" + MLOC.appId;
        Log.i(TAG, "getStatRtcAuthKey: url: " + url);

        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("starUid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = body.toString();

        StarHttpUtil httpUtil = new StarHttpUtil(StarHttpUtil.REQUEST_METHOD_GET);
        httpUtil.addListener(new ICallback() {
            @Override
            public void callback(boolean success, String code, String responseStr) {
                // Success requires both the transport flag and code 1. The response text becomes
                // the auth key, and the user id is stored with it before the SDK login.
                if (!success || !code.equals("1")) {
                    Log.e(TAG, "callback: 星盒获取授权key 失败" );
                    return;
                }
                MLOC.authKey = responseStr;
                MLOC.userId = userid;
                selroBexLogin();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString(StarHttpUtil.URL, url);
        bundle.putString(StarHttpUtil.DATA, data);

        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // tasks on AsyncTask's default serial executor.
        httpUtil.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

    }

    protected void showToast(Context context, String text) {
        // context must be an Activity, or the cast throws ClassCastException. Despite the method's
        // name, a long Snackbar is shown on the window's decor view, not a toast.
        Snackbar.make(((Activity)context).getWindow().getDecorView(),text,Snackbar.LENGTH_LONG).show();
    }

    public String getFilePath() {
        // Computed once and cached. It becomes the base path plus /file, giving <external
        // storage>/Android/data/<package name>/file.
        if (TextUtils.isEmpty(filePath)) {
            filePath = getBasePath() + "/file";
        }
        return filePath;
    }

    public String getSavePicturePath() {
        // Rebuilt on every call, and unlike the other paths it ends with a separator.
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + "/mytx/";
    }

    public String getBasePath() {
        if (TextUtils.isEmpty(basePath)) {
            // Reads appContext, so init must have run first or this throws NullPointerException;
            // the result is cached after the first call.
            basePath = Environment.getExternalStorageDirectory() + "/Android/data/" + appContext.getPackageName();
        }
        return basePath;
    }

    public boolean isNetworkConnected() {
        // Returns the cached flag kept by init and the receiver, not a live query.
        return networkConnected;
    }

}
