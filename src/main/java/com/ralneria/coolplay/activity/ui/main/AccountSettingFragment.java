/*
 * Shows the logged-in user's account settings: a masked phone number, the Alipay binding state
 * with a bind or unbind button, and an account-deletion button. Setup happens in
 * onActivityCreated, which binds the views, registers with EventBus and obtains an
 * AccountViewModel scoped to this fragment. Clicks hand binding, unbinding and deletion to that
 * view model. The button's styling follows the view model's aliAuth LiveData, while the nickname
 * and the bind-or-unbind decision follow loginUserInfo, which userInfoChange reloads whenever a
 * UserInfoChangeEvent arrives. The fragment also has its own fetch-and-authorize path,
 * getAuthUrl(String) with authAlipay, which reports the server outcome through toasts only.
 */
package com.ralneria.coolplay.activity.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSettingFragment extends BaseFragment {
    private static final String TAG = "AccountSettingFragment";

    private AccountViewModel mViewModel;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_set_phone)
    TextView tv_set_phone;
    @BindView(R.id.tv_we_chat_auth)
    TextView tv_we_chat_auth;
    @BindView(R.id.tv_ali_auth)
    TextView tv_ali_auth;
    @BindView(R.id.tv_ali_account)
    TextView tv_ali_account;
    @BindView(R.id.tv_clear_account)
    TextView tv_clearAccount;
    /**
     * Snapshot of the logged-in user from UserProfileManager, taken in onActivityCreated and
     * replaced in userInfoChange. The Alipay click handler reads it at click time to choose
     * between unbinding and binding.
     */
    private User loginUserInfo;


    public static AccountSettingFragment newInstance() {
        return new AccountSettingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_setting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before any tv_ field is used below, because the binding looks up each view in
        // the inflated layout returned by getView().
        ButterKnife.bind(this,getView());
        // Registered here and unregistered in onDestroy, so from this point on userInfoChange
        // receives events until the fragment is destroyed.
        EventBus.getDefault().register(this);
        mViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        // Sets the initial state. The account counts as bound only when AliPayInfo exists and its
        // user_id is non-empty. Otherwise the layout's own style, text and empty nickname stay as
        // they are.
        if(loginUserInfo.getAliPayInfo()!=null&&!TextUtils.isEmpty(loginUserInfo.getAliPayInfo().getUser_id())){
            tv_ali_auth.setBackgroundResource(R.drawable.tx_btn_bg_blue_stroke);
            tv_ali_auth.setTextColor(mContext.getColor(R.color.btn_blue_pressed));
            tv_ali_auth.setText("解绑");
            tv_ali_account.setText(loginUserInfo.getAliPayInfo().getNickname());
        }
        // Restyles the button each time the view model posts: true after a successful bind, false
        // after a successful unbind. It does not touch loginUserInfo or the nickname text.
        mViewModel.aliAuth.observe(this, isSetZhiFuBao -> {
            if(isSetZhiFuBao){
                tv_ali_auth.setBackgroundResource(R.drawable.tx_btn_bg_blue_stroke);
                tv_ali_auth.setTextColor(mContext.getColor(R.color.btn_blue_pressed));
                tv_ali_auth.setText("解绑");
            }else{
                tv_ali_auth.setBackgroundResource(R.drawable.tx_btn_bg_orange_stroke);
                tv_ali_auth.setTextColor(mContext.getColor(R.color.orange_1));
                tv_ali_auth.setText("绑定");
            }
        });
        // Mask the middle digits of the phone number
        StringBuilder stringBuilder = new StringBuilder(loginUserInfo.getPhone());
        // Indexes 3 to 6 are replaced. For example, 12345678901 becomes 123****8901. A value
        // shorter than seven characters has everything from index 3 onward replaced.
        stringBuilder.replace(3,7,"****");
        tv_phone.setText(stringBuilder);
        tv_we_chat_auth.setOnClickListener(v->{

        });

        // Deletion goes through a confirmation dialog. Only its confirm action calls clearAccount,
        // which on success logs out and moves the user to the login screen.
        tv_clearAccount.setOnClickListener(v->{
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext,"提示","帐号注销是不可恢复的操作，请你仔细考虑谨慎操作，" +
                    "操作前务必审慎阅读、充分理解以下内容。如你有任何疑问、意见和建议，可联系后台反馈，示例科技将给予你必要的协助。\n" +
                    "1帐号成功注销后，你将无法登录、使用该帐号(即使你使用相同的手机号码或微信帐号注册并使用叽喳活动)(包括但不限于以下所列)，将视为你自愿放弃。\n" +
                    "a该帐号将无法登录和使用，帐号的全部个人资料和历史信息将无法找回。\n" +
                    "b该帐号下发布的活动，参与的活动，收藏的活动无法继续使用且无法恢复。\n" +
                    "c该帐号下的收益都将被清空，无法继续使用且无法恢复。",true);
            confirmDialog.setConfirmListener(() -> {
                mViewModel.clearAccount(mContext);
            });
            confirmDialog.setContentGravity(Gravity.START);
            confirmDialog.show();
        });

        // Decides from the current loginUserInfo. A bound account gets an unbind confirmation
        // whose confirm action calls unBandAliPay. Otherwise getAuthUrl starts the bind flow,
        // which first checks that the user is logged in.
        tv_ali_auth.setOnClickListener(v->{
            if(loginUserInfo.getAliPayInfo()!=null&&!TextUtils.isEmpty(loginUserInfo.getAliPayInfo().getUser_id())){
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext,"提示","解除绑定后，将影响提现功能的正常使用",true);
                confirmDialog.setConfirmListener(() -> { mViewModel.unBandAliPay();});
                confirmDialog.show();
            }else getAuthUrl();
        });
    }

    public void getAuthUrl() {
        // When no one is logged in, this opens the login screen and returns, so no auth request is
        // sent.
        if (!Helper.getInstance().isLoggedIn()) {
            LoginActivity.startActivity(mContext, "");
            return;
        }
        mViewModel.getAuthUrl(mContext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Fetches the Alipay auth info directly instead of going through the view model. A
     * non-successful HTTP status or a null body does nothing. An error result shows the
     * login-expired toast only when its code is Constant.TOKEN_INVALID and is otherwise silent. On
     * success the auth info goes to this fragment's authAlipay.
     */
    public void getAuthUrl(String authUrl) {
        RetrofitManager.getInstance().createRequest(AliService.class)
                .getAuthUrlv1()
                .enqueue(new Callback<CommonResult1<AuthData>>() {
                    @Override
                    public void onResponse(Call<CommonResult1<AuthData>> call, Response<CommonResult1<AuthData>> response) {
                        CommonResult1<AuthData> commonResult = response.body();

                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                if(commonResult.getCode()==Constant.TOKEN_INVALID) ToastUtil.show(R.string.login_expire);
                                return;
                            }
                            AuthData authData = commonResult.getData();
                            authAlipay(authData.getAuthInfo());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult1<AuthData>> call, Throwable t) {
                    }
                });
    }



    /**
     * authV2 blocks until the Alipay flow returns, so the whole exchange runs on a newly started
     * Thread. The status string is first mapped to 0–3 or -1, and only 0 goes on to the server.
     * For example, "6001" becomes 2 and is only logged. Unlike AccountViewModel, this path posts
     * nothing to aliAuth and does not reload the profile.
     */
    private void authAlipay(final String authUrl) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(getActivity());
                Map<String,String> authResult = authTask.authV2(authUrl, true);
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
                        // The SDK's result map is wrapped only to read the auth code that is sent
                        // to the server.
                        AuthResult result = new AuthResult(authResult, true);
                        Map<String, Object> map = new HashMap<>();
                        map.put("uid", UserProfileManager.getInstance().getUserID());
                        map.put("alipay_code", result.getAuthCode());
                        map.put("alipay_operate", "T");
                        // Sends uid, the auth code and alipay_operate "T". The server's error
                        // message, the completion text or a network-failure message is shown
                        // through showToast_v1. A non-successful status or an empty body shows
                        // nothing.
                        RetrofitManager.getInstance().createRequest(UserService.class)
                                .updateUserInfo(map)
                                .enqueue(new retrofit2.Callback<CommonResult>() {
                                    @Override
                                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                        CommonResult commonResult = response.body();
                                        if (response.isSuccessful() && commonResult != null) {
                                            if (commonResult.isError()) {
                                                showToast_v1(commonResult.getErrMsg());
                                                return;
                                            }
                                            showToast_v1("绑定支付宝完成");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<CommonResult> call, Throwable t) {
                                        Log.e(TAG, "绑定支付宝请求失败", t);
                                        showToast_v1("绑定支付宝失败，请检查网络后重试");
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void userInfoChange(UserInfoChangeEvent event){
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        if(loginUserInfo.getAliPayInfo()!=null&&!TextUtils.isEmpty(loginUserInfo.getAliPayInfo().getUser_id())){
            tv_ali_account.setText( loginUserInfo.getAliPayInfo().getNickname());
        }else{
            tv_ali_account.setText("");
        }
    }
}
