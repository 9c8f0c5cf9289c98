/*
 * Drives the registration screen for RegisterContrack.View. It sends a phone number for an SMS
 * code, registers a user with that code, and uploads an avatar. Each request runs asynchronously
 * through a Retrofit or OSS callback that reports back by calling view methods. Register and
 * send-code disable their button and show a progress dialog before the request, and their failure
 * branches dismiss the dialog and re-enable the button. A successful registration spreads the
 * reply's data into process-wide state: the user profile, the local contact and user tables, the
 * server time offset and static URL prefixes. The count field is shared with the countdown timer
 * that startCount runs after a code is sent.
 */
package com.ralneria.coolplay.contrack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MLOC;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.IMImageUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 实现注册额MVP Presenter接口，在接口中保存对应的View
 */
public class RegisterPresenterImpl implements RegisterContrack.Presenter {

    /**
     * Receives every UI update, including those made from network callbacks and from the
     * countdown's Timer thread.
     */
    private RegisterContrack.View view;
    private static final String TAG = "RegisterPresenter";

    /**
     * Source of string resources, the host for ConfirmDialog and the context for
     * LocalBroadcastManager.
     */
    private Context context;
    public RegisterPresenterImpl(RegisterContrack.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void start() {

    }

    /**
     * 真正的注册方法，请求服务器
     * @param user
     */
    @Override
    public void register(final User user, String mobileCode) {
        // Disabling first stops a second submit while this request is in flight. Each failure path
        // below re-enables the button, while the success path leaves it disabled and the dialog
        // showing and ends with showRegisterSuccess.
        view.setRegisterButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.Is_the_registered));
        // The SMS code is passed as a separate argument beside the user body. enqueue returns at
        // once, so the callback runs later.
        RetrofitManager.getInstance().createRequest(UserService.class).register(mobileCode,user).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // A non-2xx status or an empty body counts as a failure and gets the generic busy
                // message.
                if (!response.isSuccessful() || result ==null ) {
                    Log.d(TAG, response.code()+response.message());
                    view.showToast(context.getString(R.string.system_busy));
                    view.disMissProgressDialog();
                    view.setRegisterButtonStatus(true);
                    return;
                }

                // Business errors arrive inside a 2xx reply, and their code picks the follow-up.
                // Expired, used and wrong codes call showRegisterFail. Code 2 opens a dialog and
                // points the user to password retrieval.
                if (result.isError()) {
                    view.disMissProgressDialog();
                    view.setRegisterButtonStatus(true);
                    Log.e(TAG, result.getCode() + result.getErrMsg());
                    switch (result.getCode()) {
                        //验证码已过期
                        case Constant.MOBILE_CODE_EXPIRE:
                            view.showToast(context.getString(R.string.mobile_code_expire));
                            view.showRegisterFail();
                            break;
                        //验证码已被使用
                        case Constant.MOBILE_CODE_USED:
                            view.showToast(context.getString(R.string.mobile_code_used));
                            view.showRegisterFail();
                            break;
                            //该手机号码已经被注册
                        case 2:
                            new ConfirmDialog(context,"提示",context.getString(R.string.phone_number_engaged)).show();
                            view.showSendMobileCodeFail();
                            view.showRetrievePassWord();
                            break;
                        //验证码错误
                        case Constant.MOBILE_CODE_ERROR:
                            view.showToast(context.getString(R.string.mobile_code_error));
                            view.showRegisterFail();
                            break;
                        // Unknown codes only toast. No fail callback is made, so the view keeps
                        // its current state apart from the restored button.
                        default:
                            view.showToast(context.getString(R.string.system_busy));
                            break;
                    }
                    return;
                }

                // A success reply without data closes the dialog and re-enables the button. No
                // success callback runs, so the view stays on this screen and the user can retry.
                if (result.getData() == null) {
                    view.disMissProgressDialog();
                    view.setRegisterButtonStatus(true);
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }

                // The untyped data field is read as a fastjson JSONObject. It carries userInfo and
                // contact, plus optional serviceTime and URL prefix keys read below.
                JSONObject data = (JSONObject) result.getData();
                // Example: server time 1,000,500 ms and local time 1,000,000 ms give an offset of
                // +500, so local time plus timeOffset matches server time at that moment.
                if (data.containsKey("serviceTime")){
                    //记录服务端和本地时间差值
                    MyApplication.timeOffset = data.getLong("serviceTime") - System.currentTimeMillis();
                }

                // These helper calls run before the reply is stored.
                // transformTempUserMessageAndConversation, further down, works on the same helper
                // after the new user's info has been saved.
                Helper.getInstance().cashTempUserMessageAndConversation();
                Helper.getInstance().reset();
                view.showToast(context.getString(R.string.register_success));
                Log.d(TAG, "注册完成：" + data.toString());
                // userInfo is a nested JSON string parsed separately into a User. Its uId is later
                // copied onto the caller's user object.
                User userInfo = JSON.parseObject(data.getString("userInfo"),User.class);
                UserProfileManager.getInstance().saveLoginUserInfo(userInfo);
                //将从后台返回的联系人信息保存至本地数据库
                Contact contact = data.getObject("contact", Contact.class);
                // Database writes are wrapped so that an exception here is only printed.
                // Registration still goes on to copy the uid, apply the URL prefixes and report
                // success.
                try {
                    DBManager.getInstance().getDaoSession().getContactDao().insertOrReplace(contact);
                    // The contact's embedded user is written to the user table separately, and
                    // skipped when absent.
                    User userForContact = contact.getUser();
                    if (userForContact != null) {
                        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplaceInTx(userForContact);
                    }
                    //以临时id为key 替换新创建的数据库数据 以服务器返回的id为key存储数据库
                    Helper.getInstance().transformTempUserMessageAndConversation(userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //将服务器返回的uid保存至注册用户
                user.setUId(userInfo.getUId());

                // These optional values overwrite static fields, so every later reader in the
                // process sees them. Missing keys leave the previous values in place.
                if (data.containsKey("topic_video_pre")){
                    AliOssService.TOPIC_VIDEO_PRE_URL = data.getString("topic_video_pre");
                }
                if (data.containsKey("topic_image_pre")){
                    AliOssService.TOPIC_IMAGE_PRE_URL = data.getString("topic_image_pre");
                }
                if (data.containsKey("live_host")){
                    MLOC.LIVE_HOST = data.getString("live_host");
                }

                // Only reached after the profile and database have been updated. The progress
                // dialog is not dismissed on this path.
                view.showRegisterSuccess();
            }
            // A transport or conversion failure only restores the UI and shows no message.
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.disMissProgressDialog();
                view.setRegisterButtonStatus(true);
            }
        });
    }


    @Override
    public void pickAvatar() {

    }

    @Override
    public void uploadAvatar() {
        // The avatar is read from a file named by the avatar_name string under the helper's base
        // path. Its existence is not checked here.
        String picPath = Helper.getInstance().getBasePath() + File.separator+context.getString(R.string.avatar_name);
        // A newly generated image name becomes the OSS object key for this upload.
        String objectKey = IMImageUtils.genImageName();
        //上传头像到阿里OSS服务器端
        AliOssService.getInstance().uploadUserAvatar(objectKey, picPath, new AliOssService.OssListener() {
            @Override
            public void onSuccess(String path) {
                Log.d(TAG, "onUploadComplete: 头像上传完成" + path);
                // The returned object path is appended to the avatar URL prefix, giving the full
                // address that is saved to the server.
                String uri = AliOssService.USER_AVATAR_PRE_URL + path;
                saveToService(uri);
            }

            @Override
            public void onProgressChange(int progress) {

            }

            // A failed upload is only logged, and the view is not told.
            @Override
            public void onFailure(String path, String errMsg) {
                //上传失败
                Log.e(TAG, "onFailure: 上传头像文件失败" + errMsg);
            }
        });
    }

    /**
     * 将本地头像地址保存至服务端
     * @param fullUrl 完整地址
     */
    private void saveToService(final String fullUrl) {
        // The local profile takes the new address before the server call and again on success. The
        // avatar therefore changes locally even if the server update fails.
        UserProfileManager.getInstance().setUserAvatar(fullUrl);
        // The request body is a fresh User with only the avatar set.
        User userInfo = new User();
        userInfo.setAvatar(fullUrl);
        RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(userInfo).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }
                Log.i(TAG, "onResponse: 头像地址保存到服务端完成");
                UserProfileManager.getInstance().setUserAvatar(fullUrl);
                // Receivers of ACTION_HEAD_LOAD are notified only after the server has accepted
                // the new address.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_HEAD_LOAD"));
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: 头像地址保存到服务端失败" + t.getMessage());
            }
        });
    }

    /**
     * Seconds left in the resend countdown. It is written by startCount and decremented by its
     * timer task.
     */
    private int count = 120;

    @Override
    public void sendMobileCode(String mobile) {
        // The button stays disabled while the request runs and, on success, for the whole
        // countdown.
        view.setSendMobileCodeButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.mobile_code_sending));
        RetrofitManager.getInstance().createRequest(UserService.class).sendMobileCode(mobile).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                view.disMissProgressDialog();

                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    view.setSendMobileCodeButtonStatus(true);
                    view.showToast(context.getString(R.string.system_busy));
                    view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                // On success the button stays disabled, and startCount re-enables it when the
                // countdown ends.
                if (result.isOK()) {
                    view.showToast(context.getString(R.string.SMScode_sended));
                    startCount();
                    return;
                }
                view.setSendMobileCodeButtonStatus(true);
                view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                Log.e(TAG, "onResponse: " + result.getErrMsg());

                // The error code decides the follow-up. A registered number also offers password
                // retrieval, too-frequent sends show the remaining wait taken from the data field,
                // and a bad format only toasts. Unknown codes fall back to the busy message.
                switch (result.getCode()){
                        //该手机号码已经被注册
                    case Constant.SEND_MOBILE_CODE_FAIL_ENGAGED:
                        new ConfirmDialog(context,"提示",context.getString(R.string.phone_number_engaged)).show();
                        view.showSendMobileCodeFail();
                        view.showRetrievePassWord();
                        break;
                        //发送过于频繁，提示剩余等待时间
                    case Constant.SEND_MOBILE_CODE_FAIL_HAVE_NO_COUNT:
                        // The data value's string form fills the placeholder in the remaining-time
                        // template; for example, data 45 becomes "45" in the message.
                        new ConfirmDialog(context,"提示",String.format(context.getString(R.string.send_mobile_code_remain_time) ,result.getData().toString())).show();
                        view.showSendMobileCodeFail();
                        break;
                    case Constant.PHONE_NUMBER_FORMAT_ERROR:
                        view.showToast("手机号格式错误");
                        view.showSendMobileCodeFail();
                        break;
                    default:
                        view.showToast(context.getString(R.string.system_busy));
                        break;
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
     * Ticks every 1000 ms on a Timer thread, starting immediately. From 120 the button shows 120,
     * 119 and so on down to 1. The 121st tick, about 120 seconds after the first, finds count at
     * 0, cancels the timer and restores the resend text and the button.
     */
    public void startCount() {
        // Reset so that each countdown starts from 120, wherever the previous one stopped.
        this.count  = 120;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    view.setSendMobileCodeButtonText(count+"");
                    count--;
                }else {
                    timer.cancel();
                    //重新发送短信
                    view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code) );
                    view.setSendMobileCodeButtonStatus(true);
                }
            }
        },0,1000);
    }
}
