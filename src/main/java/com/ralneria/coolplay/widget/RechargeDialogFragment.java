/*
 * Shows a bottom-anchored recharge dialog where the user enters an amount, then runs an Alipay
 * payment in three stages. A click on the transfer button checks network, fast clicks and login,
 * then asks the server through AliService for the payment string. That string goes to recharge,
 * which runs the Alipay PayTask on a new thread. Only a completed payment goes on to validateSign,
 * which posts the response content and signature back to the server and, on success, reports the
 * credited amount to the listener.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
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

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.domain.BizContent;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeDialogFragment extends BaseFragment implements View.OnClickListener{
    private static String TAG = "RechargeDialogFragment";

    /**
     * Receives the success callback through setOnFragmentInteractionListener; while it is null a
     * verified recharge is not reported to anyone.
     */
    private OnFragmentInteractionListener mListener;
    private Button mBtnPutMoney;
    private EditText mEtMoneyAmount;
    /**
     * Trimmed text of the amount field, captured at click time and parsed as the order total.
     */
    private String mMoneyAmount;

    public RechargeDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Implemented by the host; onRechargeSuccess gets the server-confirmed amount rounded to two
     * decimals.
     */
    public interface OnFragmentInteractionListener{
        void onRechargeSuccess(Double m);

        void showToast(String msg);
    }

    public static RechargeDialogFragment newInstance() {
        return new RechargeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title and applies the recharge style before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.RechargeDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recharge, container, false);
        initViewsAndEvents(v);
        return v;
    }

    /**
     * The button starts disabled so that an empty field cannot start an order.
     */
    protected void initViewsAndEvents(View v) {
        mBtnPutMoney = v.findViewById(R.id.btn_transfer);
        mBtnPutMoney.setOnClickListener(this);
        enableButton(false);

        mEtMoneyAmount = v.findViewById(R.id.et_transfer_money);

        // Accepts amounts from 0.01 up to 10000. Its callbacks put the error on the field and
        // toggle the button, so the button is enabled only while the input passes the check.
        MoneyInputCheck inputCheck = new MoneyInputCheck(getActivity(),
                0.01d,10000d, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String msg) {
                mEtMoneyAmount.setError(msg);
            }

            @Override
            public void waitInput() {
                enableButton(false);
            }

            @Override
            public void inputRight() {
                enableButton(true);
            }
        });

        mEtMoneyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both change hooks feed the checker, which decides between the waiting, error and
                // accepted states.
                inputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCheck.afterTextChanged(s);
            }
        });
    }

    /**
     * The guards run in order: no network shows a toast, a rapid repeat click is dropped, and a
     * temporary user is sent to login. Only after all three pass is the button disabled, which
     * stops a second order while this one is in flight.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_transfer) {
            if (!Helper.getInstance().isNetworkConnected()) {
                showToast_v1(getString(R.string.network_anomalies));
                return;
            }
            if (ClickUtil.isFastClick()) {
                return;
            }

            // 临时用户，点击充值时先跳转登录
            if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                LoginActivity.startActivity(getActivity(), "充值前请先登录");
                return;
            }

            enableButton(false);

            mMoneyAmount = mEtMoneyAmount.getText().toString().trim();
            BizContent bizContent = new BizContent();
            bizContent.setSubject("蚂蚁金币充值");
            // The amount gets here only after the checker has enabled the button; for the text
            // "12.5" the order total is 12.5.
            bizContent.setTotalAmount(Double.valueOf(mMoneyAmount));
            bizContent.setBody("蚂蚁金币充值");
            bizContent.setProductCode("QUICK_MSECURITY_PAY");
            // timeout_express "30m" lets the Alipay order expire 30 minutes after it is created.
            bizContent.setTimeoutExpress("30m");

            AliService aliService = RetrofitManager.getInstance().createRequest(AliService.class);
            Call<CommonResult> call = aliService.getAlipayUrl(bizContent);
            call.enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    // Re-enables the button on every outcome, including errors, so the user can
                    // try again.
                    enableButton(true);

                    CommonResult body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        Log.e(TAG, "支付出错 " + response.message());
                        showToast(getString(R.string.system_busy));
                        return;
                    }

                    // A server-reported error ends the flow; only an invalid token gets a toast,
                    // and other error codes are only logged.
                    if (body.isError()) {
                        Log.e(TAG, "支付出错 " + body.getErrMsg());
                        if (body.getCode() == Constant.TOKEN_INVALID) {
                            showToast(getString(R.string.login_expire));
                        }
                        return;
                    }

                    // The response data is taken as the string that PayTask.payV2 receives.
                    String url = (String) body.getData();
                    Log.d(TAG, "支付链接：" + url);
                    recharge(url);
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    enableButton(true);
                    t.printStackTrace();
                    Log.e(TAG, "支付出错 " + t.getMessage());
                    showToast(mContext.getString(R.string.system_busy));
                }
            });
        }
    }

    // 支付宝支付
    private void recharge(final String finalAlipayUrl) {
        // PayTask.payV2 blocks until the Alipay screen returns, so it runs on a separate thread
        // rather than the UI thread.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(finalAlipayUrl, true);
                String resultStatus = result.get("resultStatus");
                String resultInfo = result.get("result");
                Log.d(TAG, "支付结果：" + resultInfo);

                // Maps the Alipay status string to a local code: "9000" becomes 0 and "6001"
                // becomes 4, for example. Any status not listed keeps -1 and falls to the default
                // branch.
                int resultBack = -1;
                switch (resultStatus) {
                    case "9000":
                        resultBack = 0;
                        break;
                    case "8000":
                        resultBack = 1;
                        break;
                    case "4000":
                        resultBack = 6;
                        break;
                    case "5000":
                        resultBack = 5;
                        break;
                    case "6001":
                        resultBack = 4;
                        break;
                    case "6002":
                        resultBack = 3;
                        break;
                    case "6004":
                        resultBack = 2;
                        break;
                }

                switch (resultBack) {
                    // Only code 0 goes on to server verification; every other code is logged and
                    // the flow ends without notifying the listener.
                    case 0: {
                        Log.i(TAG, "支付宝：订单支付完成");
                        String content = "";
                        String sign = "";

                        // The lookbehind and lookahead cut out the raw text between the response
                        // key and the following sign key, so the response object is sent exactly
                        // as returned. If nothing matches, content stays empty and is still sent.
                        Pattern pattern1 = Pattern.compile("(?<=\"alipay_trade_app_pay_response\":).*?(?=,\"sign\":)");
                        Matcher matcher1 = pattern1.matcher(resultInfo);
                        if (matcher1.find()) {
                            content = matcher1.group();
                        }

                        // Takes the quoted value after the sign key, up to the next quote.
                        Pattern pattern2 = Pattern.compile("(?<=\"sign\":\").*?(?=\")");
                        Matcher matcher2 = pattern2.matcher(resultInfo);
                        if (matcher2.find()) {
                            sign = matcher2.group();
                        }

                        Log.d(TAG, "CONTENT:" + content);
                        Log.d(TAG, "SIGN:" + sign);

                        // The server receives the two pieces under the keys content and sign.
                        HashMap<String, String> ctMap = new HashMap<>();
                        ctMap.put("content", content);
                        ctMap.put("sign", sign);

                        // 交易成功，验证签名
                        validateSign(ctMap, result);
                        break;
                    }
                    case 1:
                        Log.e(TAG, "支付宝：正在处理中，支付结果未知（有可能已经支付成功）");
                        break;

                    case 2:
                        Log.e(TAG, "支付宝：支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态");
                        break;

                    case 3:
                        Log.e(TAG, "支付宝：网络连接出错");
                        break;
                    case 4:
                        Log.e(TAG, "支付宝：用户中途取消");
                        break;
                    case 5:
                        Log.e(TAG, "支付宝：重复请求");
                        break;
                    case 6:
                        Log.e(TAG, "支付宝：订单支付失败");
                        break;
                    default:
                        Log.e(TAG, "支付宝：其他支付错误");
                        break;
                }

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 支付宝交易成功后，需要远程验证签名
    private void validateSign(Map<String, String> ctMap, final Map<String, String> result) {
        // Runs on the pay thread. Without a network it shows a toast and skips verification, so
        // the listener never hears of the payment.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // The request body carries the login token next to the extracted content and sign.
        JSONObject params = new JSONObject();
        params.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        params.put("ct", ctMap);

        AliService aliService = RetrofitManager.getInstance().createRequest(AliService.class);
        Call<CommonResult> call = aliService.alipayValidateSign(params);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                CommonResult body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Log.e(TAG, "验证签名出错 " + response.message());
                    showToast("支付验证出错，请联系客服");
                    return;
                }

                if (body.isError()) {
                    Log.e(TAG, "验证签名出错 " + body.getErrMsg());
                    // Only the sign-failure code produces a toast; other server errors are only
                    // logged.
                    if (body.getCode() == Constant.VALIDATE_SIGN_FAIL) {
                        showToast("支付验证出错，请联系客服");
                    }
                    return;
                }

                Log.d(TAG, "验证签名成功 " + body.getErrMsg());
                // The data is cast to BigDecimal and rounded to two places with HALF_DOWN, so
                // 12.345 becomes 12.34 and 12.346 becomes 12.35.
                BigDecimal bd = (BigDecimal) body.getData();
                bd = bd.setScale(2, RoundingMode.HALF_DOWN);
                Double money = bd.doubleValue();

                if (mListener != null) {
                    mListener.onRechargeSuccess(money);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "验证签名出错 " + t.getMessage());
                showToast("支付验证出错，请联系客服");
            }
        });
    }

    private void enableButton(boolean enabled) {
        mBtnPutMoney.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置窗口属性
        Window window = getDialog().getWindow();
        // On each resume, sets full width and half of screenHeight, the same size requested in
        // onCreateDialog.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, screenHeight / 2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anchors the dialog to the bottom edge at full width and half the screen height, and lets
        // a touch outside dismiss it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //设置点击空白可取消
        dialog.setCanceledOnTouchOutside(true);
        //获取Window属性
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowlp = window.getAttributes();
        //窗口位于底部
        windowlp.gravity = Gravity.BOTTOM;
        //设置窗口的属性宽度
        windowlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 窗口高度为屏幕高度的一半
        windowlp.height = screenHeight / 2;
        // 设置窗口属性
        window.setAttributes(windowlp);
        return dialog;

    }

    /**
     * Replaces any earlier listener; the host must call this to receive onRechargeSuccess.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }
}
