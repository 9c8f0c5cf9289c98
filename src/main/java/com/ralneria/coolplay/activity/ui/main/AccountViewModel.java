/*
 * Runs the network and Alipay steps behind the account settings screen: binding Alipay, unbinding
 * it, and deleting the account. Binding fetches auth info, runs the Alipay SDK on a worker thread,
 * then sends the resulting auth code to the server. Unbinding and deletion are each a single
 * request. Results reach the user through toasts. Successful bind and unbind outcomes are also
 * posted to aliAuth, which AccountSettingFragment observes to restyle its button, and are followed
 * by a Helper.getUserInfo call for the same user.
 */
package com.ralneria.coolplay.activity.ui.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountViewModel extends ViewModel {
    private static final String TAG = "AccountViewModel";
    /**
     * Package-private so the fragment in the same package can observe it. It holds no value until
     * the first successful bind or unbind. true means bound and false means unbound.
     */
    MutableLiveData<Boolean> aliAuth = new MutableLiveData<>();

    /**
     * The context is handed on to authAlipay and must therefore be an Activity. On success the
     * auth info string starts the Alipay flow. On error only the message is shown as a toast.
     */
    public void getAuthUrl(Context context){
        RetrofitManager.getInstance().createRequest(AliService.class)
                .getAuthUrlv1()
                .enqueue(new HttpCallBack<AuthData>() {
                    @Override
                    public void onSuccess(AuthData authData) {
                        authAlipay(authData.getAuthInfo(),context);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(msg);
                    }
                });
    }


    /**
     * The context must be an Activity because it is cast for AuthTask. authV2 blocks until the
     * user finishes or leaves the Alipay flow, so it runs on a new Thread. resultStatus is mapped
     * in two steps, first to 0–3 or -1 and then to actions. Only code 0 continues, and the rest
     * only log. For example, "4000" maps to 3 and logs the system-error message.
     */
    private void authAlipay(final String authUrl, final Context context) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask((Activity) context);
                Map<String,String> authResult = authTask.authV2(authUrl, true);
                // Built before the status check so its auth code is ready for the success branch.
                AuthResult result = new AuthResult(authResult, true);
                String resultStatus = authResult.get("resultStatus");
                Log.i(TAG, "run: 支付宝响应状态码:" + resultStatus);
                int code;
                switch (resultStatus){
                    case "9000":
                        code = 0;
                        break;
                    case "6002":
                        code = 1;
                        break;
                    case "6001":
                        code = 2;
                        break;
                    case "4000":
                        code = 3;
                        break;
                    default:code = -1;
                }
                switch (code) {
                    case 0: {
                        Log.i(TAG, "请求处理成功");
                        // The request carries uid, the auth code and alipay_operate "T".
                        // unBandAliPay uses the same updateUserInfo call with "F".
                        Map<String, Object> map = new HashMap<>();
                        map.put("uid", UserProfileManager.getInstance().getUserID());
                        map.put("alipay_code", result.getAuthCode());
                        map.put("alipay_operate", "T");
                        RetrofitManager.getInstance().createRequest(UserService.class)
                                .updateUserInfo(map)
                                .enqueue(new retrofit2.Callback<CommonResult>() {
                                    @Override
                                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                        CommonResult commonResult = response.body();
                                        // A non-successful HTTP status or an empty body falls
                                        // through with no toast and no change to aliAuth.
                                        if (response.isSuccessful() && commonResult != null) {
                                            if (commonResult.isError()) {
                                                ToastUtil.show(commonResult.getErrMsg());
                                                return;
                                            }
                                            ToastUtil.show("绑定支付宝完成");
                                            // postValue may be called from any thread, and the
                                            // fragment's observer receives true on the main
                                            // thread.
                                            aliAuth.postValue(true);
                                            Helper.getInstance().getUserInfo(UserProfileManager.getInstance().getUserID());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<CommonResult> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ", t);
                                        ToastUtil.show("绑定支付宝失败");
                                    }
                                });

                        break;
                    }
                    case 1: {
                        Log.e(TAG, "网络连接出错");

                        break;
                    }
                    case 2: {
                        Log.e(TAG, "用户中途取消");
                        break;
                    }
                    case 3: {
                        Log.e(TAG, "系统异常");
                        break;
                    }
                    default:
                        Log.e(TAG, "其他错误");
                }
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Sends alipay_operate "F" for the logged-in user. On success it posts false and requests the
     * profile again. A server error shows its message; a network failure shows a failure toast.
     */
    public void unBandAliPay(){
        Map<String, Object> map = new HashMap<>();
        map.put("uid", UserProfileManager.getInstance().getLoginUserInfo().getuId());
        map.put("alipay_operate", "F");
        RetrofitManager.getInstance().createRequest(UserService.class)
                .updateUserInfo(map)
                .enqueue(new retrofit2.Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                ToastUtil.show( commonResult.getErrMsg());
                                return;
                            }
                            ToastUtil.show( "解绑支付宝完成");
                            aliAuth.postValue(false);
                            Helper.getInstance().getUserInfo(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: ", t);
                        ToastUtil.show("解绑支付宝失败");
                    }
                });
    }

    /**
     * The context is used only after success, to open LoginActivity. On success the steps run in
     * this order: toast, Helper.logout, MyApplication.finishActivities, then
     * LoginActivity.startActivity(context, true). A server error shows its message and leaves the
     * session unchanged. A network failure logs and shows a toast. A non-successful status or an
     * empty body does nothing.
     */
    public void clearAccount(Context context){
        Map<String, Object> map = new HashMap<>();
        // This request names the user with the key user_id, not uid as in the Alipay update
        // requests.
        map.put("user_id", UserProfileManager.getInstance().getLoginUserInfo().getuId());
        RetrofitManager.getInstance().createRequest(UserService.class)
                .clearAccount(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                ToastUtil.show( commonResult.getErrMsg());
                                return;
                            }
                            ToastUtil.show( "注销账号完成");
                            Helper.getInstance().logout();
                            MyApplication.getInstance().finishActivities();
                            LoginActivity.startActivity(context,true);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: ", t);
                        ToastUtil.show("注销账号失败");
                    }
                });
    }
}
