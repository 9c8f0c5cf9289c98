/*
 * Bottom dialog that withdraws money to an Alipay account: the user enters an account and an
 * amount. The amount is checked on every edit against a range from 1 to balance minus deposit, and
 * the submit button is enabled only while that check passes. A click reads both fields and lets
 * PayUtils collect a pay password. It then posts amount, account and password through
 * AliService.transfer. On success the returned balance goes into UserProfileManager and the
 * registered listener, and the dialog closes; each failure only shows a toast or message and
 * leaves the dialog open. loginUserInfo is read in onCreate and must be available before the views
 * are built.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PayUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提现对话框
 */
public class WithdrawDialogFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = "WithdrawDialogFragment";
    private EditText et_aliAccount;
    private ProgressBar progressBar;

    private Button mBtnPutMoney;
    private EditText mEtMoneyAmount;
    private String mMoneyAmount; //要提现的支付宝金额
    private OnFragmentInteractionListener mListener;
    /**
     * Logged-in user read once in onCreate; its account prefills the account field and its balance
     * and deposit set the upper limit of the amount check.
     */
    private User loginUserInfo;

    public static WithdrawDialogFragment newInstance() {
        return new WithdrawDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and the dialog style; set in onCreate so it is in place before the dialog
        // window is created.
        setStyle(STYLE_NO_TITLE, R.style.RechargeDialogStyle);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_withdraw, container, false);

        initViewsAndEvents(view);

        return view;
    }

    protected void initViewsAndEvents(View view) {

        progressBar = view.findViewById(R.id.progress_bar);
        et_aliAccount = view.findViewById(R.id.et_ali_account);
        if (loginUserInfo.getAliAccount() != null) {
            et_aliAccount.setText(loginUserInfo.getAliAccount());
        }
        mBtnPutMoney = view.findViewById(R.id.btn_transfer);
        mBtnPutMoney.setOnClickListener(this);
        // Starts disabled so nothing can be submitted until the amount checker reports valid
        // input.
        enableButton(false);

        // The checker gets the range 1 to balance minus deposit, e.g. balance 100 and deposit 30
        // pass 1 to 70; its callbacks below set the field error or toggle the button.
        mEtMoneyAmount = view.findViewById(R.id.et_transfer_money);

        //不能小于 1，也不得超过可用余额（余额减去押金）
        MoneyInputCheck inputCheck =
                new MoneyInputCheck(
                        getActivity(),
                        1D,
                        loginUserInfo.getBalance().doubleValue() - loginUserInfo.getDeposit().doubleValue(),
                        new MoneyInputCheck.InteractionListener() {
                            public void showErrorMessage(String msg) {
                                mEtMoneyAmount.setError((msg));
                            }

                            public void waitInput() {
                                enableButton(false);
                            }

                            @Override
                            public void inputRight() {
                                enableButton(true);
                            }

                        }
                );

        // Forwards every edit to the checker, which answers through the listener above;
        // before-change events are not used.
        mEtMoneyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCheck.afterTextChanged(s);

            }
        });



    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_transfer) {
            // 防止快速点击

            if (ClickUtil.isFastClick()) {
                return;
            }
            // Keyboard is hidden before the password step takes over.
            this.hideSoftKeyboard();

            final String aliAccount = et_aliAccount.getText().toString();
            // Kept in a field because withdraw runs later from the password callback and reads the
            // amount from here.
            mMoneyAmount = mEtMoneyAmount.getText().toString().trim();
            // Only the account is checked here; the amount can only be submitted when the checker
            // has enabled the button.
            if (TextUtils.isEmpty(et_aliAccount.getText().toString())) {
                Toast.makeText(getContext(), "请输入支付宝账户", Toast.LENGTH_LONG).show();
                return;
            }
            // PayUtils gets the parsed amount and calls onPrepareComplete with the entered pay
            // password; the request starts only from that callback.
            new PayUtils(Double.valueOf(mMoneyAmount).doubleValue(), getActivity(),
                    new PayUtils.InteractionListener() {
                        @Override
                        public void onPrepareComplete(String payPwd) {
                            withdraw(payPwd, aliAccount);
                        }
                    }
            );

        }// end if
    }


    /**
     * The connectivity check comes first; the progress bar is shown before enqueue and hidden on
     * every response and failure path.
     */
    private void withdraw(String payPwd, String aliAccount) {
        // 检查网络
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        // The amount is sent as the trimmed text the user typed.
        Map<String, Object> params = new HashMap<>();
        params.put("amount", mMoneyAmount);
        params.put("aliAccount", aliAccount);
        params.put("payPassword", payPwd);
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance()
                .createRequest(AliService.class)
                .transfer(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult res = response.body();
                        // A non-2xx HTTP status and an empty body are both shown as a system
                        // error.
                        if (!response.isSuccessful() || res == null) {
                            Log.e(TAG, "申请提现出错 " + response.message());
                            showToast(mBtnPutMoney, "系统错误");
                            return;
                        }
                        if (res.isError()) {
                            Log.e(TAG, "申请提现出错 " + res.getErrMsg());
                            // Known business error codes get their own message and any other code
                            // falls back to the generic one; every error path returns without
                            // closing the dialog.
                            if (res.getCode().intValue() == Constant.TOKEN_INVALID) {
                                showToast(getString(R.string.login_expire));
                            } else if (res.getCode().intValue() == Constant.PAY_PASSWORD_ERROR) {
                                showToast(mBtnPutMoney, "支付密码错误");
                            } else if (res.getCode().intValue() == Constant.BALANCE_NOT_ENOUGH) {
                                showToast(mBtnPutMoney, "账户余额不足");
                            } else {
                                showToast(mBtnPutMoney, "系统错误");
                            }
                            return;
                        }
                        // success
                        Log.d(TAG, "申请提现完成" + res.getErrMsg());
                        // data carries the new balance as a BigDecimal; a null payload returns
                        // early, so the dialog stays open and nothing is updated.
                        Object data = res.getData();
                        if (data == null) return;
                        double balance = ((BigDecimal) data).doubleValue();
                        // The cached profile is updated before the listener is told, so a listener
                        // reading the profile already sees the new balance.
                        UserProfileManager.getInstance().setUserBalance(balance);
                        if (mListener != null)
                            mListener.onWithdrawSuccess(balance);
                        //关闭对话框
                        WithdrawDialogFragment.this.dismiss();
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // Network or conversion failures end here with a busy message; the dialog
                        // stays open so the user can retry.
                        progressBar.setVisibility(View.GONE);
                        t.printStackTrace();
                        Log.e(TAG, "申请提现出错 " + t.getMessage());
                        showToast(mBtnPutMoney, "系统繁忙");

                    }
                });

    }

    private void enableButton(boolean enable) {
        mBtnPutMoney.setEnabled(enable);
    }

    @Override
    public void onResume() {
        // For example a screenHeight of 1920 gives a full-width window 960 px tall.
        super.onResume();
        //手动设置宽高，以实现占据屏幕 1/2 高度的效果
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight / 2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anchors the window to the bottom at full width and half the screen height, and lets a
        // touch outside close it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = screenHeight / 2;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Optional; with no listener a successful withdrawal still updates the profile and closes the
     * dialog.
     */
    public void setOnFragmentInteractionListener(
            OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Receives the balance the server returned after a successful withdrawal.
     */
    public interface OnFragmentInteractionListener {
        void onWithdrawSuccess(double balance);
    }

}
