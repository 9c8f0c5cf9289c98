/*
 * Binds an account through the registration view contract. It sends a binding SMS code to a phone
 * number, then submits that code with the user info, and reports each stage through
 * RegisterContrack.View. A successful bind logs out of the IM client and, when a token is
 * returned, replaces the login token, closes and refills the contact data, and refreshes the
 * helper cache. It then saves the returned user as the logged-in user and logs the IM client back
 * in. Avatar picking and uploading do nothing here. The send-code path and countdown follow the
 * registration presenter, with a network check before any request.
 */
package com.ralneria.coolplay.contrack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.ContactDao;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 实现注册额MVP Presenter接口，在接口中保存对应的View
 */
public class UpdateUserInfoPresenterImpl implements RegisterContrack.Presenter {

    /**
     * Receives every UI update, including those made from network callbacks and from the
     * countdown's Timer thread.
     */
    private RegisterContrack.View view;
    private static final String TAG = "UpdataUserInfoPresenter";

    private Context context;
    public UpdateUserInfoPresenterImpl(RegisterContrack.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void start() {

    }

    /**
     * 绑定账户，请求服务器
     * @param user
     */
    @Override
    public void register(final User user, String mobileCode) {
        // The code and the user travel together in one map body under mobileCode and userInfo,
        // unlike the registration call, which passes them as separate arguments.
        Map<String,Object> params = new HashMap<>();
        params.put("mobileCode", mobileCode);
        params.put("userInfo",user);
        view.setRegisterButtonStatus(false);
        view.showProgressDialog("正在绑定");
        RetrofitManager.getInstance().createRequest(UserService.class).userBindAccount(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The dialog and button are restored before the body is inspected, so every
                // response, success included, leaves the button enabled.
                view.disMissProgressDialog();
                view.setRegisterButtonStatus(true);
                CommonResult result = response.body();
                // A non-2xx status or an empty body gets the generic busy message and changes no
                // stored state.
                if (!response.isSuccessful() || result ==null ) {
                    Log.d(TAG, response.code()+response.message());
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }

                // Error codes are handled as in registration. Expired, used and wrong codes call
                // showRegisterFail, code 2 offers password retrieval, and anything else only
                // toasts.
                if (result.isError()) {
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
                        default:
                            view.showToast(context.getString(R.string.system_busy));
                            break;
                    }
                    return;
                }
                //通知服务器断开连接 然后重新连接
                IMSClientBootstrap.getInstance().logout();

                // data holds userInfo, and for a bind to an existing account it also holds a token
                // and a contacts list.
                JSONObject data = (JSONObject) result.getData();
                User userInfo = data.getObject("userInfo",User.class);
                Log.i(TAG,"userInfo: "+userInfo);

                // A token means the current login data is removed and the database closed before
                // the new token and contacts are stored. Without a token, only the user info below
                // is saved.
                if (data.containsKey("token")){
                    //绑定历史账户
                    Helper.getInstance().removeLoginUserInfo();
                    //关闭当前数据库
                    DBManager.getInstance().closeDB();
                    String token = data.getString("token");
                    Log.d(TAG,"1111  token received");
                    UserProfileManager.getInstance().setUserToken(token);
                    //解析联系人列表
                    List<Contact> contact = JSONObject.parseArray(data.getString("contacts") ,Contact.class);
                    //将联系人信息保存到数据库
                    if (contact !=null && contact.size() !=0){
                        // Reached only with a non-empty list. The old contacts are deleted so the
                        // table holds just the returned ones. An empty or missing list leaves the
                        // existing contacts untouched.
                        ContactDao contactDao =  DBManager.getInstance().getDaoSession().getContactDao();
                        contactDao.deleteAll();
                        List<User> list = new ArrayList<>();
                        for (Contact userContact : contact){
                            // Each contact's tId is taken from its embedded user's uId, and that
                            // user is collected for the user table.
                            userContact.settId(userContact.getUser().getuId());
                            list.add(userContact.getUser());
                        }
                        // Contacts and users are written in two separate batches after the loop.
                        contactDao.insertOrReplaceInTx(contact);

                        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplaceInTx(list);
                        //刷新缓存
                        Helper.getInstance().refreshCache();
                        // Sent after the cache refresh, so receivers of action_contact_changed run
                        // once the helper cache has been reloaded.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_contact_changed"));
                    }
                }

                // The returned user is saved whether or not a token came back. The IM client then
                // logs in again, following the logout above.
                UserProfileManager.getInstance().saveLoginUserInfo(userInfo);
                //通知服务端登录
                IMSClientBootstrap.getInstance().login();

                view.showToast("绑定成功");
                view.showRegisterSuccess();
            }
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.disMissProgressDialog();
                view.setRegisterButtonStatus(true);
            }
        });
    }


    /**
     * Seconds left in the resend countdown. It is written by startCount and decremented by its
     * timer task.
     */
    private int count = 120;

    @Override
    public void pickAvatar() {

    }

    @Override
    public void uploadAvatar() {

    }

    @Override
    public void sendMobileCode(String mobile) {
       // The network is checked before the button is disabled or the dialog shown, so an early
       // return leaves nothing to restore.
       if (!Helper.getInstance().isNetworkConnected()){
           Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
           return;
       }
       view.setSendMobileCodeButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.mobile_code_sending));
        // Uses the binding-code endpoint. The response handling below matches the registration
        // presenter's.
        RetrofitManager.getInstance().createRequest(UserService.class).sendBindingMobileCode(mobile).enqueue(new Callback<CommonResult>() {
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
                // On success the button stays disabled until the countdown re-enables it.
                if (result.isOK()) {
                    view.showToast(context.getString(R.string.SMScode_sended));
                    startCount();
                    return;
                }
                view.setSendMobileCodeButtonStatus(true);
                view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                Log.e(TAG, "onResponse: " + result.getErrMsg());

                // A registered number also offers password retrieval, too-frequent sends show the
                // remaining wait taken from the data field, and a bad format only toasts.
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
                        // template.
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
     * Ticks every 1000 ms on a Timer thread, starting immediately. From 120 the button shows 120
     * down to 1. The 121st tick finds count at 0, cancels the timer and restores the resend text
     * and the button.
     */
    public void startCount() {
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
