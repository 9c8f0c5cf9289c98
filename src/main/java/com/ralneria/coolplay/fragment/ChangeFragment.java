/*
 * Shows the logged-in user's wallet: total, available and frozen balances plus an optional
 * deposit. From here the user can withdraw, set or change the payment password and the
 * password-free limit, open statements and records, and reach customer service. On view creation
 * it shows the cached login profile's balance, then loadData replaces it with server figures;
 * pull-to-refresh also calls loadData. Each pay-password flow chains a PayPasswordDialog mode into
 * a Retrofit call, and results are written back to UserProfileManager. Alipay authorization runs
 * the SDK on a worker thread and passes success to mHandler, which then calls bindAliPay.
 */
package com.ralneria.coolplay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AccountSettingActivity;
import com.ralneria.coolplay.activity.BalanceStatementActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.DepositStatementActivity;
import com.ralneria.coolplay.activity.RechargeRecordActivity;
import com.ralneria.coolplay.activity.RetrievePayPasswordActivity;
import com.ralneria.coolplay.activity.WithDrawRecordActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.Balance;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.domain.Withdraw;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that wires every clickable row to itself through onClick, which dispatches on the view
 * id.
 */
public class ChangeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ChangeFragment";
    /**
     * Message.what value that authAlipay's worker thread sets and mHandler checks before reading
     * msg.obj as the SDK result map.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private TextView tv_changeDetails,tv_deposit;
    private TextView tv_disable;
    private TextView tv_enable;
    private TextView tv_totalBalance;
    private TextView tv_withdraw;
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful loadData response, so the withdraw branch checks it
     * before reading any amount.
     */
    private Balance balance;
    /**
     * Only matched in onActivityResult, where a RESULT_OK reply is just logged.
     */
    public static final int REQUEST_CODE_RECHARGE = 1;
    private ImageView iv_hide,iv_show;
    private ProgressBar progressBar;
    /**
     * Captured in initViewsAndEvents and re-read in replacePayLimit, so a new limit can be
     * compared against the profile's current value.
     */
    private Integer originalPayLimit;

    private TextView tv_managePayWord;
    private TextView tv_managePayLimit;
    private TextView tv_retrievePayPassword;
    private View line_four;
    private View line_5;
    private View line_6;
    /**
     * Holds the password entered in the mode 1 dialog until the mode 2 dialog commits and both are
     * sent together.
     */
    private String oldPayPassword;
    private TextView tv_customerService;
    /**
     * Written only by setPayUi; true when the profile's payLimit is anything other than -1, and
     * onClick uses it to choose between changing and first setting the password.
     */
    private boolean haveLimit;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * handleMessage therefore runs there rather than on authAlipay's worker thread, which lets
     * bindAliPay touch the progress bar.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_AUTH_FLAG) {
                @SuppressWarnings("unchecked")
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();
                // Both the status "9000" and the result code "200" must match. Any other pair,
                // including a null value, falls to the failure toast and no bind request is sent.
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    Log.i(TAG, "handleMessage: 授权成功");
                    bindAliPay(authResult.getAuthCode());
                } else {
                    // 其他状态值则为授权失败
                    Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };



    @SuppressLint("RestrictedApi")
    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.rp_fragment_change,container,false);
        initViewsAndEvents(view);
        return view;
    }

    /**
     * Finds all views before attaching any listener, shows cached values, and calls setPayUi
     * before loadData. This ordering means every view field is assigned before an async callback
     * can touch it.
     */
    protected void initViewsAndEvents(View view) {
        tv_deposit = (TextView) view.findViewById(R.id.tv_deposit);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tv_changeDetails = (TextView) view.findViewById(R.id.tv_change_details);
        tv_disable = (TextView) view.findViewById(R.id.tv_disable);
        tv_managePayWord = (TextView) view.findViewById(R.id.tv_manage_pay_pwd);
        tv_managePayLimit = (TextView) view.findViewById(R.id.tv_manage_pay_limit);
        tv_enable = (TextView) view.findViewById(R.id.tv_enable);
        tv_withdraw = (TextView) view.findViewById(R.id.tv_withdraw);
        tv_totalBalance = (TextView) view.findViewById(R.id.tv_change_balance);
        tv_retrievePayPassword = view.findViewById(R.id.tv_retrieve_pay_password);
        tv_customerService = view.findViewById(R.id.tv_customer_service);
        line_four = view.findViewById(R.id.line_four);
        line_5 = view.findViewById(R.id.line_5);
        line_6 = view.findViewById(R.id.line_6);
        iv_hide = view.findViewById(R.id.iv_hide);
        iv_show = view.findViewById(R.id.iv_show);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableHeaderTranslationContent(true);
        // The refresh gesture simply reruns loadData, whose success and failure callbacks both
        // call finishRefresh to stop the header animation.
        refreshLayout.setOnRefreshListener(refreshLayout -> loadData());
        // Tapping the hide icon reveals the amounts: HideReturnsTransformationMethod shows the
        // real text. The show icon's handler below masks the amounts again with
        // PasswordTransformationMethod, and each handler swaps which of the two icons is visible.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                tv_totalBalance.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                tv_enable.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                tv_disable.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                tv_totalBalance.setTransformationMethod(PasswordTransformationMethod.getInstance());
                tv_enable.setTransformationMethod(PasswordTransformationMethod.getInstance());
                tv_disable.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        // Placeholder until the server responds. The cached profile balance is formatted as it is,
        // whereas loadData divides the server figures by 100.
        tv_totalBalance.setText(Utils.moneyFormat(loginUserInfo.getBalance()));
        Double deposit = loginUserInfo.getDeposit();
        // The null check runs before the comparison, so a missing deposit does not unbox. A null
        // or zero deposit removes the line from the layout with GONE.
        if(deposit != null && deposit != 0){
            tv_deposit.setText("保证金 " + Utils.moneyFormat(deposit));
        }else{
            tv_deposit.setVisibility(View.GONE);
        }


        tv_changeDetails.setOnClickListener(this);
        tv_managePayWord.setOnClickListener(this);
        tv_enable.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
        tv_managePayLimit.setOnClickListener(this);
        tv_retrievePayPassword.setOnClickListener(this);
        tv_customerService.setOnClickListener(this);

        view.findViewById(R.id.tv_deposit_statement).setOnClickListener(this);
        view.findViewById(R.id.tv_balance_statement).setOnClickListener(this);
        view.findViewById(R.id.tv_manage_pay_limit).setOnClickListener(this);
        // The left header area closes the host activity instead of popping the fragment.
        view.findViewById(R.id.left_layout).setOnClickListener((v) -> getActivity().finish());

        // Snapshot of the limit at view creation; replacePayLimit refreshes it before each
        // comparison.
        originalPayLimit = UserProfileManager.getInstance().getLoginUserInfo().getPayLimit();
        view.findViewById(R.id.right_layout).setOnClickListener(this);
        setPayUi();

        loadData();
    }

    /**
     * Requests the balance for the current user id. A null body only ends the refresh, and an
     * error shows the server message. On success the response is stored in balance and fills the
     * three amount fields.
     */
    private void loadData() {
        RetrofitManager.getInstance().
                createRequest(UserService.class).getUserBalance(UserProfileManager.getInstance().getUserID()).
                enqueue(new Callback<CommonResult1<Balance>>() {
                    @Override
                    public void onResponse(Call<CommonResult1<Balance>> call, Response<CommonResult1<Balance>> response) {

                        // Called before any early return, so the refresh header stops even when
                        // the body is null or reports an error.
                        refreshLayout.finishRefresh();
                        CommonResult1<Balance> result = response.body();
                        if (result == null) return;
                        if (result.isError()) {
                            showToast_v1(result.getErrMsg());
                            return;
                        }
                        balance = result.getData();
                        // Dividing by 100d forces floating-point division. For example, a total of
                        // 12345 becomes 123.45 before moneyFormat.
                        tv_totalBalance.setText(Utils.moneyFormat(balance.getTotal()/100d));
                        tv_enable.setText(Utils.moneyFormat(balance.getEnable()/100d));
                        tv_disable.setText(Utils.moneyFormat(balance.getDisable()/100d));


                        // Withdraw is enabled and turned white once the available amount is
                        // non-zero. This block has no branch that disables it.
                        if(balance.getEnable().doubleValue() != 0){
                            tv_withdraw.setEnabled(true);
                            tv_withdraw.setTextColor(getResources().getColor(R.color.white,null));
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult1<Balance>> call, Throwable t) {
                        // Also hides the loading dialog, since this request can run right after a
                        // withdrawal.
                        hideLoadingDialog();
                        refreshLayout.finishRefresh();
                        showToast_v1(mContext.getString(R.string.system_busy));
                    }
                });
    }

    /**
     * A payLimit of -1 selects the first-time layout, where the password row is relabelled to
     * invite setting a password and the limit row is hidden. Any other value hides that row and
     * shows the retrieve-password and limit rows with their dividers.
     */
    private void setPayUi() {
        haveLimit = UserProfileManager.getInstance().getLoginUserInfo().getPayLimit() != -1;
        if (haveLimit) {
            tv_managePayWord.setVisibility(View.GONE);
            line_6.setVisibility(View.GONE);
            line_5.setVisibility(View.VISIBLE);
            tv_retrievePayPassword.setVisibility(View.VISIBLE);
            line_four.setVisibility(View.VISIBLE);
            tv_managePayLimit.setVisibility(View.VISIBLE);
        } else {
            tv_managePayWord.setText("设置支付密码");
            tv_managePayLimit.setVisibility(View.GONE);
            line_5.setVisibility(View.GONE);
        }
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_change_details://明细
                startActivity(new Intent(getContext(), RechargeRecordActivity.class));
                break;

            case R.id.tv_manage_pay_pwd:
                if (haveLimit) {
                    replacePayPassword();
                } else {
                    setUpPayPassword();
                }
                break;
            case R.id.tv_manage_pay_limit:
                replacePayLimit();
                break;
            case R.id.tv_retrieve_pay_password:
                startActivity(new Intent(getContext(), RetrievePayPasswordActivity.class));
                break;
            case R.id.tv_withdraw:
                // balance is null until loadData succeeds once, so an early tap only shows a wait
                // message.
                if (balance == null) {
                    showToast_v1("请等待余额获取完成");
                    return;
                }
                User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
                // A withdrawal needs stored Alipay info with a non-empty user_id. Without it the
                // user is sent to account settings, and the break skips the request.
                if (loginUserInfo.getAliPayInfo() == null || TextUtils.isEmpty(loginUserInfo.getAliPayInfo().getUser_id())) {
                    showToast_v1("提现请先绑定支付宝或者微信");
                    startActivity(new Intent(mContext,AccountSettingActivity.class));
                    break;
                }

                // An available amount of zero or below stops here before the loading dialog
                // appears.
                if (balance.getEnable().compareTo(0D) <= 0) {
                    showToast_v1("可提现金额必须大于0");
                    break;
                }

                showLoadingDialog();
                Map<String, Object> map = new HashMap<>();
                // getUserID returns a string that must parse as an integer here, or parseInt
                // throws before any request is made.
                map.put("uid", Integer.parseInt(UserProfileManager.getInstance().getUserID()));
                // The whole available amount is requested, truncated by intValue, and in the raw
                // units the server sent. For example, an enable value of 12345, shown as 123.45,
                // is sent as 12345; partial withdrawals are not offered.
                map.put("amount", balance.getEnable().intValue());
                map.put("platform", "android");
                RetrofitManager.getInstance().createRequest(UserService.class).withdraw(map).enqueue(new Callback<CommonResult1<Withdraw>>() {
                    @Override
                    public void onResponse(Call<CommonResult1<Withdraw>> call, Response<CommonResult1<Withdraw>> response) {
                        hideLoadingDialog();
                        CommonResult1<Withdraw> body = response.body();
                        if (body == null) {
                            return;
                        }
                        if (body.isError()) {
                            showToast_v1(body.getErrMsg());
                        } else {
                            showToast_v1("提现申请已提交");
                            // Reloads balances so the available amount reflects the submitted
                            // request.
                            loadData();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult1<Withdraw>> call, Throwable t) {
                        // A transport failure only hides the dialog; no message is shown.
                        hideLoadingDialog();
                    }
                });
                break;
            case R.id.tv_deposit_statement:
                startActivity(new Intent(getActivity(),DepositStatementActivity.class));
                break;
            case R.id.tv_balance_statement:
                startActivity(new Intent(getActivity(),BalanceStatementActivity.class));
                break;
            case R.id.right_layout:
                startActivity(new Intent(mContext,WithDrawRecordActivity.class));
                break;
            case R.id.tv_customer_service:
                contactCustomerService();
                break;

        }
    }

    /**
     * Runs two dialogs in sequence: mode 1 collects the current password into oldPayPassword, and
     * its commit opens mode 2 for the new one. Only the old and new passwords go into the request
     * map; the limit entered in mode 2 is passed alongside.
     */
    private void replacePayPassword() {
        // 模式1：验证原支付密码
        PayPasswordDialog dialog = new PayPasswordDialog(getActivity(), 1);
        dialog.show();
        dialog.setOnConfirmListener(new PayPasswordDialog.OnConfirmListener() {
            @Override
            public void onCommit(String password) {//验证旧密码完成
                oldPayPassword = password;
                // 模式2：设定新支付密码
                PayPasswordDialog newPasswordDialog = new PayPasswordDialog(getActivity(), 2);
                newPasswordDialog.show();
                newPasswordDialog.setOnSetPasswordListener(new PayPasswordDialog.OnSetPassWordListener() {
                    @Override
                    public void onCommit(String password, int payLimit) {//设定新密码完成
                        Map<String,Object> map = new HashMap<>();
                        map.put("oldPayPassword", oldPayPassword);
                        map.put("newPayPassword", password);
                        resetPayPassword(payLimit,map,originalPayLimit);

                    }
                });
            }
        });
    }

    /**
     * Re-reads the profile limit first, because a successful setPasswordFreePayLimit updates the
     * profile. The mode 3 dialog is opened with that limit.
     */
    private void replacePayLimit() {
        originalPayLimit = UserProfileManager.getInstance().getLoginUserInfo().getPayLimit();
        // 模式3：修改免密额度
        PayPasswordDialog dialog = new PayPasswordDialog(getActivity(), 3, originalPayLimit);
        dialog.show();
        dialog.setOnSetPasswordListener((password, payLimit) -> {
            Map<String,Object> map = new HashMap<>();
            map.put("payPassword", password);
            map.put("payLimit", payLimit);
            // The int is compared with the unboxed Integer by value. For example, 500 against a
            // stored 500 shows the unchanged toast and sends nothing.
            if(payLimit == originalPayLimit){
                showToast_v1("免密额度未修改！");
                return;
            }
            setPasswordFreePayLimit(map);
        });
    }

    /**
     * Checks the network and shows the progress bar before posting the map, which holds
     * payPassword and payLimit. On success the new limit is written to the profile, so the next
     * replacePayLimit compares against it.
     */
    void setPasswordFreePayLimit(Map<String,Object> info){
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance().
                createRequest(UserService.class).
                setPasswordFreePaymentLimit(info).
                enqueue(new Callback<CommonResult>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: "+result.getErrMsg());
                                // Code 1024 is reported as a wrong payment password; other error
                                // codes are only logged.
                                if(1024 == result.getCode()){
                                    showToast("修改失败,支付密码错误!");
                                }
                                return;
                            }
                            // The cast works because payLimit was autoboxed to Integer when it was
                            // put into the map.
                            UserProfileManager.getInstance().setPayLimit((Integer)info.get("payLimit"));
                            Log.d(TAG, "onResponse: 修改免密码支付额度成功");
                            showToast("修改免密码支付额度成功");


                        } else {
                            Log.e(TAG, "onResponse: "+response.message() );
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: "+t.getMessage() );

                    }
                });
    }

    /**
     * Sends only the old and new passwords in info. Error code 1024 toasts that the original
     * password is wrong. Success only shows a toast and leaves the profile unchanged.
     */
    void resetPayPassword(int payLimit,Map<String,Object> info,Integer originalPayLimit){
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance().
                createRequest(UserService.class).
                modifyPayPassword(info).
                enqueue(new Callback<CommonResult>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: "+result.getErrMsg());
                                if(1024 == result.getCode()){
                                    showToast("原支付密码错误");
                                }
                                return;
                            }
                            Log.d(TAG, "onResponse: 修改支付密码完成");
                            showToast("修改支付密码完成");


                        } else {
                            Log.e(TAG, "onResponse: "+response.message() );
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: "+t.getMessage() );

                    }
                });
    }

    /**
     * Mode 0 collects the first password together with a limit and passes both straight to
     * savePayPassword.
     */
    void setUpPayPassword(){
        // 模式0：首次设置支付密码
        PayPasswordDialog dialog = new PayPasswordDialog(getActivity(),0);
        dialog.show();
        dialog.setOnSetPasswordListener(new PayPasswordDialog.OnSetPassWordListener() {
            @Override
            public void onCommit(String password,int payLimit) {
                savePayPassword(password,payLimit);
            }
        });
    }

    /**
     * Sends a User carrying only the limit and the password. Unlike the other calls, it does no
     * network check and shows no progress bar.
     */
    void savePayPassword(String password,int limit){
        User user = new User();
        user.setPayLimit(limit);
        user.setPayPassword(password);
        RetrofitManager.getInstance().
                createRequest(UserService.class).
                setPayPassword(user).
                enqueue(new Callback<CommonResult>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: "+result.getErrMsg());
                                // Code 1023 means the server reports a password already exists;
                                // other errors are only logged.
                                if(result.getCode() == 1023){
                                    showToast("已经设置过支付密码了");
                                }
                                return;
                            }
                            Log.d(TAG, "onResponse: 支付密码设置完成");
                            showToast("支付密码设置完成");
                            // The profile is saved first, so the setPayUi call that follows
                            // re-reads payLimit and can switch to the password-exists layout.
                            UserProfileManager.getInstance().saveLoginUserInfo(user);
                            setPayUi();

                        } else {
                            Log.e(TAG, "onResponse: "+response.message() );
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        showToast(getString(R.string.system_busy));
                        Log.e(TAG, "onFailure: "+t.getMessage() );

                    }
                });
    }

    /**
     * 检查是否授权过支付宝
     * @return
     */
    private boolean checkIsAuthAlipay() {
        //如果支付宝id为空,那么需要提示用户是否去身份校验
        if (TextUtils.isEmpty(UserProfileManager.getInstance().getLoginUserInfo().getAliAccount())) {
            // Runs only when the profile has no Alipay account and returns true right after
            // showing the dialog; otherwise it returns false. The confirm button fetches an
            // authorization string from the server and passes it to authAlipay. The result arrives
            // asynchronously, after this method has returned.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提醒");
            builder.setMessage(getString(R.string.ali_uid_is_empty));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject jsonParam = new JSONObject();
                    String token = UserProfileManager.getInstance().getLoginUserInfo().getToken();
                    jsonParam.put("token", token);
                    RetrofitManager.getInstance().
                            createRequest(AliService.class).
                            getAuthUrl().
                            enqueue(new Callback<CommonResult>() {
                                @Override
                                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                    CommonResult body = response.body();
                                    if (response.isSuccessful() && body != null) {
                                        if(body.isError()){
                                            Log.e(TAG, "获取授权链接出错 "+body.getErrMsg() );
                                            // Code 1004 is reported with the login-expired string;
                                            // other errors are only logged.
                                            if (body.getCode() == 1004) {
                                                //登录过期
                                                showToast(getString(R.string.login_expire));
                                            }
                                        }else{
                                            // The server's data is used as the auth info string
                                            // for the SDK call.
                                            String url = (String) body.getData();
                                            Log.d(TAG, "获取授权链接完成 " + url);
                                            authAlipay(url);
                                        }

                                    } else {
                                        Log.e(TAG, "获取授权链接出错 "+response.message() );
                                    }

                                }

                                @Override
                                public void onFailure(Call<CommonResult> call, Throwable t) {

                                }
                            });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return true;
        }
        return false;
    }

    /**
     * Runs the Alipay AuthTask on a new thread. The SDK result is mapped to a status, and only a
     * success is sent through mHandler to the Handler's thread; every other outcome is just
     * logged.
     */
    private void authAlipay(final String authInfo) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(getActivity());
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                String value = result.get("result");
                String resultStatus = result.get("resultStatus");

                // Maps in two steps: the status string becomes a small type, and the type picks a
                // log line. For example, "6001" gives type 2 and logs a user cancel, while an
                // unlisted status stays at -1 and hits the default branch.
                int type = -1;
                switch (resultStatus) {
                    case "9000":
                        type = 0;
                        break;
                    case "6002":
                        type = 1;
                        break;
                    case "6001":
                        type = 2;
                        break;
                    case "4000":
                        type = 3;
                        break;
                }

                switch (type) {
                    case 0: {
                        Log.i(TAG, "请求处理成功" + value);
                        Log.i(TAG, result.toString());
                        // The whole result map rides in msg.obj; handleMessage casts it back and
                        // rechecks the status before binding.
                        Message msg = new Message();
                        msg.what = SDK_AUTH_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                    break;
                    case 1: {
                        Log.e(TAG, "网络连接出错");
                    }
                    break;
                    case 2: {
                        Log.e(TAG, "用户中途取消");
                    }
                    break;
                    case 3: {
                        Log.e(TAG, "系统异常");
                    }
                    break;
                    default: {
                        Log.e(TAG, "其他错误");
                    }
                    break;
                }
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Posts the auth code. On success the returned data is stored as the profile's Alipay account,
     * which the withdraw check reads. Code 1004 and the existing-user code get toasts; other
     * errors are only logged.
     */
    private void bindAliPay(String authCode) {

        Map<String, String> map = new HashMap<>();
        map.put("auth_code", authCode);
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(AliService.class).
                bindAliPay(map).enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                           if(body.isError()){
                               Log.e(TAG, "绑定支付宝出错 "+body.getErrMsg() );
                               if (body.getCode() == 1004) {
                                   //登录过期
                                   showToast(getString(R.string.login_expire));

                               }else if(body.getCode().equals(Constant.RETURN_HTTP_STATUS_ALI_USER_EXIST)){
                                   progressBar.setVisibility(View.GONE);
                                   showToast(body.getErrMsg());

                               }
                               return;
                           }

                            Log.d(TAG, "绑定支付宝完成 ");
                            // The data is cast to String, so it must arrive as a string user id.
                            String userId = (String) body.getData();
                            UserProfileManager.getInstance().setLoginUserAliAccount(userId);
                            showToast(tv_withdraw,"绑定成功");


                        } else {
                            Log.e(TAG, "绑定支付宝出错 "+response.message() );

                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showToast(tv_withdraw,"系统错误");
                    }
                });
    }

    /**
     * Only REQUEST_CODE_RECHARGE with RESULT_OK is matched, and it only logs; balances are not
     * reloaded here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity. RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_RECHARGE:
                    Log.i("recharge","充值成功");
                    break;
            }
        }
    }

    /**
     * 客服发消息
     */
    void contactCustomerService() {
        // Fetches the customer-service user and converts the data, a fastjson JSONObject, into a
        // User with type -1. It stores that user in the local database and opens ChatActivity with
        // it as the chat target.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call,  Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            // A null data payload is treated like an error: it is logged and
                            // nothing opens.
                            if (result.isError() || result.getData() == null) {
                                Log.d(TAG, "onResponse: " + result.getErrMsg());
                                return;
                            }
                            User customerService = ((JSONObject) result.getData()).toJavaObject(User.class);
                            customerService.setType(-1);
                            // insertOrReplace overwrites any row with the same key, so repeated
                            // taps do not add duplicate contacts.
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(customerService);
                            startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chatTargetInfo", customerService));

                        } else {
                            Log.e(TAG, "onResponse: " + response.message() );
                            showToast(tv_customerService,getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: "+t.getMessage() );
                        showToast(tv_customerService,getString(R.string.system_busy));

                    }
                });
    }

}
