/*
 * Runs the login screen's logic. It sends password, SMS-code or Alipay logins through Retrofit
 * services and passes a successful response to analysisResult, which stores the user, session
 * token, contacts and server-supplied settings before telling the view. Each request disables the
 * relevant button first, and the failure branches re-enable it and report a message. The Alipay
 * path has two steps: alipayAuthUrl fetches an auth string, and a background thread runs AuthTask.
 * mHandler then receives that thread's result and calls aliAuthLogin with the auth code, while
 * sendMobileCode starts a 60-tick countdown on the main-looper handler used by startCount.
 */
package com.ralneria.coolplay.contrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MLOC;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.ContactDao;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.HttpEncryptUtil;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenterImpl implements LoginConstrack.Presenter {
    private Context context;
    private static final String TAG = "LoginPresenterImpl";

    private LoginConstrack.View view;
    private int passwordErrorCount;
    /**
     * Seconds left in the resend countdown; startCount sets it and countdownRunnable reads and
     * decrements it.
     */
    private int count;
    /**
     * Bound to the main looper, so countdown ticks update the view on the UI thread whichever
     * thread calls startCount.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created once and reused, so the same instance is both re-posted each tick and passed to
     * removeCallbacks.
     */
    private Runnable countdownRunnable;

    /**
     * The context supplies strings and toasts, and alipayAuthUrl casts it to Activity for
     * AuthTask, so the Alipay path needs an Activity here.
     */
    public LoginPresenterImpl(LoginConstrack.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void login(final User loginUser) {
        // The offline check returns before any view state changes, so the login button stays
        // enabled and no dialog appears.
        if (!Utils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject params = new JSONObject();
        params.put("phone", loginUser.getPhone());

        String hashedPassword;
        try {
            // The password is encrypted with the public key before sending; if encryption throws,
            // an empty string is sent instead of aborting the login.
            hashedPassword = HttpEncryptUtil.appEncrypt(loginUser.getPassword(), HttpEncryptUtil.PUBLIC_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            hashedPassword = "";
        }
        params.put("password", hashedPassword);
        // Both values go as integers here, while loginByMobileCode sends platform as the string
        // "android".
        params.put("app_code", 1);
        params.put("platform", 1);

        // Disabling the button before enqueueing blocks a second tap while the call is in flight;
        // every non-success branch below re-enables it.
        view.setLoginButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.logining));

        RetrofitManager.getInstance().createRequest(UserService.class).passwordLogin(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Retrofit gives a null body for non-2xx responses, so both the HTTP status and
                // the body are checked before the result is read.
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        view.disMissProgressDialog();
                        view.setLoginButtonStatus(true);
                        Log.e(TAG, "login:" + result.getCode() + result.getErrMsg());
                        view.showToast(result.getErrMsg());
                    } else {
                        // On success the progress dialog is left open here; analysisResult closes
                        // it only when the data is null, otherwise showLoginSuccess follows.
                        analysisResult(result, loginUser);
                    }
                } else {
                    view.disMissProgressDialog();
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, response.code() + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.disMissProgressDialog();
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.showToast(context.getString(R.string.system_busy));
                view.setLoginButtonStatus(true);
            }
        });
    }

    private void loginIM(User user, String sessionToken) {

    }

    /**
     * Shared by all three login paths; loginUser is the form's user for phone logins and null for
     * Alipay.
     */
    private void analysisResult(CommonResult result, User loginUser) {
        // Set before the data check, so it is already true even when the response carries no data.
        Helper.getInstance().setLoginSuccess(true);
        if (result.getData() != null) {
            // Temporary messages and conversations are cached before reset and handed to the new
            // user further down, after the user and contacts are saved.
            Helper.getInstance().cashTempUserMessageAndConversation();
            Helper.getInstance().reset();

            JSONObject userInfo = (JSONObject) result.getData();
            if (userInfo.containsKey("serviceTime")) {
                // Stores server time minus local time: a serviceTime of 1,000,500 read when the
                // local clock shows 1,000,000 gives an offset of 500 ms.
                MyApplication.timeOffset = userInfo.getLong("serviceTime") - System.currentTimeMillis();
            }
            Log.d(TAG, userInfo.toString());
            User user = userInfo.getObject("base", User.class);
            // loginUser is null for Alipay auth login
            if (loginUser != null) {
                // For phone logins the number the user typed replaces whatever phone the server
                // returned in "base".
                user.setPhone(loginUser.getPhone());
            }
            // When the user has no phone or Alipay account, an empty value is written to the
            // profile store.
            if (TextUtils.isEmpty(user.getPhone())) {
                UserProfileManager.getInstance().setUserPhoneNumber("");
            }
            if (TextUtils.isEmpty(user.getAliAccount())) {
                UserProfileManager.getInstance().setLoginUserAliAccount("");
            }
            JSONObject sessionJsonObject = userInfo.getJSONObject("session");
            // The session token comes from the separate "session" object, not from "base".
            user.setToken(sessionJsonObject.getString("token"));
            Log.i(TAG, "userInfo: " + user);
            user.setType(Constant.USER_TYPE_NORMAL);
            PreferenceManager.getInstance().setType(Constant.USER_TYPE_NORMAL);
            UserProfileManager.getInstance().saveLoginUserInfo(user);
            Helper.getInstance().getStatRtcAuthKey(user.getuId());
            ContactDao contactDao = DBManager.getInstance().getDaoSession().getContactDao();
            // The contact table is emptied on every successful login, so only the contacts in this
            // response remain afterwards.
            contactDao.deleteAll();
            Contact sysContact = userInfo.getObject("contact", Contact.class);
            // The "contact" entry is optional; when present it and its user are saved with
            // insert-or-replace.
            if (sysContact != null) {
                contactDao.insertOrReplace(sysContact);
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplaceInTx(sysContact.getUser());
            }
            String contacts = userInfo.getString("contacts");
            List<Contact> contactList = JSONObject.parseArray(contacts, Contact.class);
            // A null or empty contacts array skips the insert, leaving the table holding at most
            // the system contact.
            if (contactList != null && contactList.size() != 0) {
                List<User> users = new ArrayList<>();
                for (Contact contact : contactList) {
                    // Contacts arriving without a type default to the normal contact type.
                    if (contact.getType() == null) {
                        contact.setType(Constant.CONTACT_TYPE_NORMAL);
                    }
                    // Each contact's tId is copied from its embedded user's uId, and those users
                    // are collected for one batch write.
                    contact.settId(contact.getUser().getuId());
                    users.add(contact.getUser());
                }

                contactDao.insertInTx(contactList);
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplaceInTx(users);
            }

            Helper.getInstance().transformTempUserMessageAndConversation(user);
            // These prefixes and the live host change only when their keys are present; otherwise
            // the values already held stay in use.
            if (userInfo.containsKey("topic_video_pre")) {
                AliOssService.TOPIC_VIDEO_PRE_URL = userInfo.getString("topic_video_pre");
            }
            if (userInfo.containsKey("topic_image_pre")) {
                AliOssService.TOPIC_IMAGE_PRE_URL = userInfo.getString("topic_image_pre");
            }
            if (userInfo.containsKey("live_host")) {
                MLOC.resetLiveHost(userInfo.getString("live_host"));
            }
            view.showLoginSuccess();
        } else {
            // With no data, the dialog closes and the button re-enables without any message shown.
            view.disMissProgressDialog();
            view.setLoginButtonStatus(true);
        }
    }

    @Override
    public void start() {

    }

    /**
     * Unlike the phone logins, this path does no connectivity check and shows no progress dialog
     * before requesting the auth string.
     */
    @Override
    public void alipayAuthUrl() {
        JSONObject params = new JSONObject();
        view.setLoginButtonStatus(false);
        RetrofitManager.getInstance().createRequest(AliService.class).getAuthUrl().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                final CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        view.setLoginButtonStatus(true);
                        Log.e(TAG, "获取授权链接出错 " + result.getErrMsg());
                        view.showToast(result.getErrMsg());
                    } else {
                        // The response data is read directly as the auth string handed to
                        // AuthTask.
                        final String finaAliPayAuthUrl = (String) result.getData();

                        Log.d(TAG, "支付宝登录授权链接:" + finaAliPayAuthUrl);

                        // AuthTask runs on a new thread rather than the callback thread, and its
                        // result is passed back through mHandler for the UI work.
                        Runnable authRunnable = new Runnable() {
                            @Override
                            public void run() {
                                //构造AuthTask对象
                                AuthTask authTask = new AuthTask((Activity) context);


                                //调用授权接口，获取授权结果
                                Map<String, String> authResult = authTask.authV2(finaAliPayAuthUrl, true);
                                AuthResult aliPayAuthResult = new AuthResult(authResult, true);
                                Log.i(TAG, "run: 支付宝响应状态码:" + authResult.get("resultStatus"));
                                Log.i(TAG, "run: 支付宝响应数据:" + authResult.get("result"));
                                Message msg = new Message();
                                msg.what = SDK_AUTH_FLAG;
                                // The raw result map is sent, and handleMessage wraps it in
                                // AuthResult again on the handler's thread.
                                msg.obj = authResult;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread authThread = new Thread(authRunnable);
                        authThread.start();

                    }
                } else {
                    view.disMissProgressDialog();
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, "授权链接错误" + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.disMissProgressDialog();
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.showToast(context.getString(R.string.system_busy));
                view.setLoginButtonStatus(true);
            }
        });
    }

    /**
     * Same flow as login, but the code goes in plain text and the dialog closes at the start of
     * onResponse for every outcome, success included.
     */
    @Override
    public void loginByMobileCode(final User loginUser, String mobileCode) {
        if (!Utils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject params = new JSONObject();
        params.put("phone", loginUser.getPhone());

        // The code is sent as typed, so leading zeros are kept.
        params.put("sms_code", mobileCode);
        params.put("app_code", 1);
        params.put("platform", "android");

        view.setLoginButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.logining));

        RetrofitManager.getInstance().createRequest(UserService.class).mobileCodeLogin(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        view.setLoginButtonStatus(true);
                        Log.e(TAG, "login:" + result.getCode() + result.getErrMsg());
                        view.showToast(result.getErrMsg());
                    } else {
                        analysisResult(result, loginUser);
                    }
                } else {
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, response.code() + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.disMissProgressDialog();
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.showToast(context.getString(R.string.system_busy));
                view.setLoginButtonStatus(true);
            }
        });
    }

    /**
     * No connectivity check here; the send button stays disabled until the request fails or the
     * countdown ends.
     */
    @Override
    public void sendMobileCode(String phone) {
        view.showProgressDialog(context.getString(R.string.mobile_code_sending));
        view.setSendMobileCodeButtonStatus(false);
        //联网请求
        RetrofitManager.getInstance().createRequest(UserService.class).sendMobileCode(phone).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isOK()) {
                        view.showToast(context.getString(R.string.SMScode_sended));
                        // After a successful send the button stays disabled; only the end of the
                        // countdown re-enables it.
                        startCount();
                    } else {
                        view.setSendMobileCodeButtonStatus(true);
                        view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        view.showToast(result.getErrMsg());
                    }
                } else {
                    view.setSendMobileCodeButtonStatus(true);
                    view.showToast(context.getString(R.string.system_busy));
                    view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.disMissProgressDialog();
                view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.showToast(context.getString(R.string.system_busy));
                view.setSendMobileCodeButtonStatus(true);
            }
        });
    }

    /**
     * The message what value that marks auth results; handleMessage ignores any other value.
     */
    private static final int SDK_AUTH_FLAG = 2;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // Statuses are compared as strings. The four matched failure cases only
                    // re-enable the button; any other status, unlisted ones included, falls to the
                    // final branch and is treated as success.
                    if (TextUtils.equals(resultStatus, "4000") && TextUtils.equals(authResult.getResultCode(), "1005")) {
                        Toast.makeText(context, "支付宝账户已经冻结", Toast.LENGTH_SHORT).show();
                        view.setLoginButtonStatus(true);
                    } else if (TextUtils.equals(resultStatus, "4000") && TextUtils.equals(authResult.getResultCode(), "202")) {
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                        view.setLoginButtonStatus(true);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 取消
                        Log.i(TAG, "handleMessage: 用户取消了授权登录操作");
                        view.setLoginButtonStatus(true);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT).show();
                        view.setLoginButtonStatus(true);
                    } else {
                        // 用户登录授权成功
                        view.showProgressDialog("登录中...");
                        Log.i(TAG, "支付宝登录授权成功:" + authResult.getAuthCode());
                        final String auth_code = authResult.getAuthCode();
                        Map<String, String> params = new HashMap<>();
                        params.put("auth_code", auth_code);
                        // The stored token is cleared before the server login, and analysisResult
                        // later stores the new one.
                        UserProfileManager.getInstance().setUserToken("");
                        aliAuthLogin(params);
                    }
                    break;
                }
                default:
                    break;
            }
        }


    };

    /**
     * 调用服务器端授权登录接口
     */
    private void aliAuthLogin(Map<String, String> params) {
        Log.i(TAG, "调用服务器端的授权登录接口");
        RetrofitManager.getInstance().createRequest(AliService.class).aliAuthLogin(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                final CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    // Server-reported errors here are only logged and re-enable the button; no
                    // toast is shown.
                    if (result.isError()) {
                        Log.e(TAG, "支付宝授权登录出错" + result.getErrMsg());
                        view.disMissProgressDialog();
                        view.setLoginButtonStatus(true);
                    } else {
                        Log.i(TAG, "onResponse:支付宝授权登录成功");
                        analysisResult(result, null);
                    }
                } else {
                    view.disMissProgressDialog();
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, "支付宝授权登录错误" + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.disMissProgressDialog();
                view.showToast(context.getString(R.string.system_busy));
                view.setLoginButtonStatus(true);
            }
        });
    }

    private int loginToAliTryCount = 0;

    /**
     * Splits a minute count into hours and minutes for the lockout message: 135 gives 2 hours and
     * 15 minutes.
     */
    private String expire(int expire) {
        int hour = expire / 60;
        int minute = expire % 60;
        return String.format("连续登录错误次数超过限制，还有%d 小时%d分钟后才能重新登录，也可以通过手机号重置密码立即登录", hour, minute);
    }

    /**
     * Each run shows the current count, decrements it and re-posts itself one second later.
     * Starting from 60, that shows "60" down to "1"; the run that finds 0 restores the resend
     * label and enables the button.
     */
    public void startCount() {
        count = 60;
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (count > 0) {
                        view.setSendMobileCodeButtonText("" + count);
                        count--;
                        handler.postDelayed(countdownRunnable, 1000);
                    } else {
                        handler.removeCallbacks(countdownRunnable);
                        view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                        view.setSendMobileCodeButtonStatus(true);
                    }
                }
            };
        }
        // post rather than postDelayed, so the first tick shows "60" right away.
        handler.post(countdownRunnable);
    }
}
