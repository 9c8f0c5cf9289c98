/*
 * Gates a payment on the logged-in user's profile before handing control back through
 * InteractionListener.onPrepareComplete. The available balance is the stored balance minus the
 * deposit. If it falls short, a confirm dialog offers a recharge, and if the pay limit is -1 the
 * user is first asked to set a pay password. Otherwise the listener gets null when the amount
 * needs no password, or the password typed into PayPasswordDialog. After a successful recharge or
 * password save, the same check runs again from the amount, tips and onlyCheckBalance fields kept
 * on the instance, so one instance carries a payment across several dialogs.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.ralneria.coolplay.widget.RechargeDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayUtils {
    private static final String TAG = "PayUtils";
    /**
     * Stays null after the two-argument constructor until setListener is called; only checkBalance
     * checks it for null, while both preparePay paths call it directly.
     */
    private InteractionListener listener;
    private String tips;  //支付验证框提示信息
    private double amount;  //需要的支付金额
    private Context context;
    /**
     * Set to true by checkBalance and never reset here, so after any checkBalance call a recharge
     * retries checkBalance instead of preparePay.
     */
    private boolean onlyCheckBalance;
    /**
     * When true, the tips overload asks for the pay password even for amounts at or below the pay
     * limit.
     */
    private boolean alwaysShowPayPasswordDialog;

    /**
     * 定义接口
     */
    public interface InteractionListener {
        void onPrepareComplete(String payPassword);
    }

    /**
     * Runs no check; meant to be followed by setListener and checkBalance, which compares against
     * the amount stored here.
     */
    public PayUtils(double money, Context context) {
        this.amount = money;
        this.context = context;
    }

    /**
     * Starts the check inside the constructor, so the listener must be non-null. tips stays null,
     * so every retry goes through the one-argument preparePay.
     */
    public PayUtils(double money, Context context, InteractionListener listener) {
        this.listener = listener;
        this.context = context;
        preparePay(money);
    }

    /**
     * The Double amount is unboxed, so a null amount throws NullPointerException.
     */
    public PayUtils(Context context, Double amount, String tips, InteractionListener listener) {
        this.listener = listener;
        this.context = context;
        this.amount = amount;
        this.tips = tips;
        preparePay(amount, tips);
    }

    /**
     * alwaysShowPayPasswordDialog is assigned before preparePay because preparePay reads it during
     * construction; set later, the first check would see false.
     */
    public PayUtils(Context context, Double amount, String tips, boolean alwaysShowPayPasswordDialog, InteractionListener listener) {
        this.listener = listener;
        this.context = context;
        this.amount = amount;
        this.tips = tips;
        this.alwaysShowPayPasswordDialog = alwaysShowPayPasswordDialog;
        preparePay(amount, tips);
    }


    /**
     * Checks run in a fixed order: balance, then unset password, then limit. Example: balance 100
     * and deposit 30 give 70 available, so 80 leads to the recharge prompt. With a limit of 50,
     * paying 20 completes with null, while paying 50 is not below the limit and opens the password
     * dialog.
     */
    private void preparePay(double money) {
        this.amount = money;
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        double deposit = loginUserInfo.getDeposit() == null ? 0 : loginUserInfo.getDeposit();
        // A null balance counts as 0, so a user who holds only a deposit has a negative available
        // balance.
        double balance = (loginUserInfo.getBalance() != null ? loginUserInfo.getBalance() : 0) - deposit;
        if (balance < money) {
            balanceNotEnough(context, balance);
        } else if (loginUserInfo.getPayLimit() == -1) {
            showSetupPayPasswordDialog(context);
        } else if (money < loginUserInfo.getPayLimit()) {
            listener.onPrepareComplete(null);
        } else {
            PayPasswordDialog payDialog = new PayPasswordDialog(context);
            payDialog.setOnConfirmListener(new PayPasswordDialog.OnConfirmListener() {
                @Override
                public void onCommit(String password) {
                    listener.onPrepareComplete(password);
                }
            });
            payDialog.show();
        }
    }

    /**
     * Same order as the one-argument overload, but the limit test is the other way round: paying
     * exactly 50 with a limit of 50 completes with null here unless alwaysShowPayPasswordDialog is
     * set.
     */
    private void preparePay(double money, String tips) {
        this.amount = money;
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        double deposit = loginUserInfo.getDeposit() == null ? 0 : loginUserInfo.getDeposit();
        double balance = (loginUserInfo.getBalance() != null ? loginUserInfo.getBalance() : 0) - deposit;
        if (balance < money) {
            balanceNotEnough(context, balance);
        } else if (loginUserInfo.getPayLimit() == -1) {
            showSetupPayPasswordDialog(context);
        } else if (alwaysShowPayPasswordDialog || money > loginUserInfo.getPayLimit()) {
            // The dialog gets the tips text and the non-negative magnitude of the amount to
            // display.
            PayPasswordDialog payDialog = new PayPasswordDialog(context, tips, Math.abs(money));
            payDialog.setOnConfirmListener(new PayPasswordDialog.OnConfirmListener() {
                @Override
                public void onCommit(String password) {
                    listener.onPrepareComplete(password);
                }
            });
            payDialog.show();
        } else {
            listener.onPrepareComplete(null);
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Compares only the available balance with the stored amount and skips the pay-limit and
     * password steps. The flag is set first so that a recharge made from the shortage dialog comes
     * back here.
     */
    public void checkBalance() {
        onlyCheckBalance = true;
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        double deposit = loginUserInfo.getDeposit() == null ? 0 : loginUserInfo.getDeposit();
        double balance = (loginUserInfo.getBalance() != null ? loginUserInfo.getBalance() : 0) - deposit;
        if (balance < amount) {
            balanceNotEnough(context, balance);
        } else if (listener != null) {
            listener.onPrepareComplete(null);
        }

    }

    /**
     * Confirming casts the context to FragmentActivity to show RechargeDialogFragment, so that
     * path needs a FragmentActivity context. Cancelling ends the flow without calling the
     * listener.
     */
    private void balanceNotEnough(Context context, final double balance) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context,
                "提示",
                "可用余额：" + Utils.moneyFormat(balance) + "\n余额不足，去充值？",
                true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                final RechargeDialogFragment rechargeDialogFragment = RechargeDialogFragment.newInstance();
                rechargeDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "recharge");
                rechargeDialogFragment.setOnFragmentInteractionListener(new RechargeDialogFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onRechargeSuccess(Double amount) {
                        // The recharged amount goes to the profile before the retry, and the retry
                        // reads the login user again.
                        UserProfileManager.getInstance().setUserBalance(amount);
                        rechargeDialogFragment.dismiss();
                        // The retry follows the original entry point: checkBalance after
                        // checkBalance, otherwise preparePay, with the tips overload chosen only
                        // when tips is non-empty.
                        if (onlyCheckBalance) {
                            checkBalance();
                        } else {
                            if (TextUtils.isEmpty(tips)) {
                                preparePay(PayUtils.this.amount);
                            } else {
                                preparePay(PayUtils.this.amount, tips);
                            }
                        }
                    }

                    // Messages from the recharge dialog are dropped here.
                    @Override
                    public void showToast(String message) {
                    }
                });
            }
        });
        confirmDialog.show();
    }

    /**
     * 提示设置支付密码对话框
     */
    private void showSetupPayPasswordDialog(Context context) {
        // Confirming opens the password setup dialog. Cancelling ends the flow, and the listener
        // is never called.
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示", "还没设置支付密码，现在设置？", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                setUpPayPassword();
            }
        });
        confirmDialog.show();
    }


    /**
     * 设置支付密码dialog
     */
    private void setUpPayPassword() {
        PayPasswordDialog setPayPasswordDialog;
        setPayPasswordDialog = new PayPasswordDialog(context, 0);
        setPayPasswordDialog.show();
        // The commit delivers both the new password and a pay limit, and both go to the server.
        setPayPasswordDialog.setOnSetPasswordListener(new PayPasswordDialog.OnSetPassWordListener() {
            @Override
            public void onCommit(String payPassword, int payLimit) {
                //设置支付密码
                savePayPassword(payPassword, payLimit);
            }
        });
    }

    /**
     * 保存设置的支付密码及支付限制金额
     *
     * @param payPassword 支付密码
     * @param payLimit    支付限制金额
     */
    private void savePayPassword(final String payPassword, final int payLimit) {
        // The User sent holds only the pay limit and pay password.
        final User user = new User();
        user.setPayLimit(payLimit);
        user.setPayPassword(payPassword);
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(UserService.class)
                .setPayPassword(user);
        // Retrofit runs the call asynchronously and, on Android, delivers the callbacks on the
        // main thread, so the toasts and dialogs below may be shown from them.
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // A non-2xx response and an empty body are both reported the same way, with the
                // generic busy message.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(context.getString(R.string.system_busy));
                } else {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        // Code 1023 gets a toast saying the password is already set. Any other
                        // error code is only logged, and the listener is not called.
                        if (result.getCode() == 1023) {
                            showToast("已经设置过支付密码了");
                        }
                    } else {
                        Log.d(TAG, "onResponse: 支付密码设置完成");
                        // Hands the partial user to the profile, then reruns the payment check
                        // with the stored amount and tips so the payment continues after setup.
                        UserProfileManager.getInstance().saveLoginUserInfo(user);
                        if (TextUtils.isEmpty(tips)) {
                            preparePay(PayUtils.this.amount);
                        } else {
                            preparePay(PayUtils.this.amount, tips);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network or conversion failure ends the flow with the busy toast, and the
                // listener is not called.
                showToast(context.getString(R.string.system_busy));
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
