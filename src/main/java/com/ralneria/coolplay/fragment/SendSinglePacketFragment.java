/*
 * Builds the red-packet sending page in code, then lets MoneyInputCheck judge the amount on every
 * keystroke and switch the amount colour, popup, large total and send button between the waiting,
 * valid and error states. A send tap is debounced and checked again by verifyParams, then PayUtils
 * is asked to prepare payment. Its callback passes the pay password to sendSingleCoupon, which
 * builds the Coupon, posts it, stores the returned balance and completes the coupon from the
 * response. The views, the inherited limits and popup fields and the listener are shared state,
 * and onCreateView must assign every view before it calls initViewsAndEvents.
 */
package com.ralneria.coolplay.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.redpacketui.callback.GreetingTextWatcher;
import com.ralneria.redpacketui.ui.fragment.SendPacketBaseFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发单人红包: sends a coin red packet (type 1) to targetUser in a one-to-one chat, as
 * TransferFragment sends a transfer. The amount is checked while typing (mMinLimit..mSingleLimit,
 * at most two decimals); an empty greeting falls back to the first entry of the greetings array.
 * After PayUtils has cleared the payment, the coupon is sent with POST /user/sendSingleCoupon and,
 * on success, handed to the listener's onPayFundCouponSuccess (the activity returns it to the
 * chat, which sends it as a red-packet message).
 */
public class SendSinglePacketFragment extends SendPacketBaseFragment {
    private static final String TAG = "SendSinglePacketFragmen";

    /**
     * Every view field is created in onCreateView and is null before that method has run.
     */
    private EditText mEtMoneyAmount;
    private TextView mTvAmountLabel;
    private TextView mTvAmountUnit;
    private EditText mEtGreeting;
    private TextView mTvTotalMoney;
    private Button mBtnPutMoney;
    /**
     * Filled from R.array.greetings in initViewsAndEvents; only its first entry is read, as the
     * greeting hint.
     */
    private String[] mGreetingArray;

    /**
     * Not kept in the arguments, so after the fragment is recreated it stays null until
     * setInteractionListener is called again; while it is null, a sent coupon is reported to no
     * one.
     */
    private OnFragmentInteractionListener interactionListener;

    /**
     * The recipient goes into the arguments under "targetUser", where SendPacketBaseFragment reads
     * it, so it survives the fragment being recreated.
     */
    public static SendSinglePacketFragment newInstance(User targetUser) {
        SendSinglePacketFragment fragment = new SendSinglePacketFragment();
        Bundle args = new Bundle();
        args.putParcelable("targetUser", targetUser);
        fragment.setArguments(args);
        return fragment;
    }

    public void setInteractionListener(OnFragmentInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * The page is built here rather than inflated: amount row, greeting row, the amount in large
     * type and the send button, on the red-packet background.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sizes are given in dp and turned into pixels by multiplying by the screen density and
        // truncating, e.g. at density 2.75, 16dp gives (int) 44.0 = 44px and 14dp gives (int) 38.5
        // = 38px.
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (16 * density);
        int padding = (int) (14 * density);
        int black = ContextCompat.getColor(getActivity(), R.color.rp_text_black);

        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rp_money_bg_color));
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 金额
        LinearLayout amountLayout = new LinearLayout(getActivity());
        amountLayout.setOrientation(LinearLayout.HORIZONTAL);
        amountLayout.setGravity(Gravity.CENTER_VERTICAL);
        amountLayout.setBackgroundColor(Color.WHITE);
        amountLayout.setPadding(padding, padding, padding, padding);
        mTvAmountLabel = new TextView(getActivity());
        mTvAmountLabel.setText("金额");
        mTvAmountLabel.setTextColor(black);
        mTvAmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        amountLayout.addView(mTvAmountLabel);
        mEtMoneyAmount = new EditText(getActivity());
        mEtMoneyAmount.setHint("0.00");
        mEtMoneyAmount.setBackground(null);
        mEtMoneyAmount.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Decimal number input admits digits and a decimal point but no sign, so a negative amount
        // cannot be typed; verifyParams still rejects zero and text that does not parse.
        mEtMoneyAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtMoneyAmount.setTextColor(black);
        mEtMoneyAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 lets the amount field take all the space left between the label
        // and the unit, with its text right-aligned against the unit.
        amountLayout.addView(mEtMoneyAmount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTvAmountUnit = new TextView(getActivity());
        mTvAmountUnit.setText("元");
        mTvAmountUnit.setTextColor(black);
        mTvAmountUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        amountLayout.addView(mTvAmountUnit);
        rootView.addView(amountLayout, marginParams(margin, margin));

        // 留言
        mEtGreeting = new EditText(getActivity());
        mEtGreeting.setBackgroundColor(Color.WHITE);
        mEtGreeting.setPadding(padding, padding, padding, padding);
        mEtGreeting.setTextColor(black);
        mEtGreeting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEtGreeting.setSingleLine(true);
        // The greeting sits half a margin below the amount row; the total, the button and the hint
        // follow with two, one and one margin above them.
        rootView.addView(mEtGreeting, marginParams(margin, margin / 2));

        mTvTotalMoney = new TextView(getActivity());
        mTvTotalMoney.setTextColor(black);
        mTvTotalMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
        mTvTotalMoney.setGravity(Gravity.CENTER);
        rootView.addView(mTvTotalMoney, marginParams(margin, margin * 2));

        mBtnPutMoney = new Button(getActivity());
        mBtnPutMoney.setId(View.generateViewId());
        mBtnPutMoney.setText("塞钱进红包");
        mBtnPutMoney.setTextColor(Color.WHITE);
        mBtnPutMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mBtnPutMoney.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rp_top_red_color));
        rootView.addView(mBtnPutMoney, marginParams(margin, margin));

        TextView tvRefundHint = new TextView(getActivity());
        tvRefundHint.setText("未领取的红包，将于24小时后退回余额");
        tvRefundHint.setTextColor(Color.GRAY);
        tvRefundHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvRefundHint.setGravity(Gravity.CENTER);
        rootView.addView(tvRefundHint, marginParams(margin, margin));

        // The base class's hook is called by hand because the page is not inflated from
        // getContentViewLayoutID; it dereferences the fields above, so it must come after all of
        // them are assigned.
        initViewsAndEvents(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * Full width, content height, equal side margins, the given top margin and no bottom margin,
     * so the gap between rows comes only from each row's top margin.
     */
    private LinearLayout.LayoutParams marginParams(int margin, int marginTop) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, marginTop, margin, 0);
        return params;
    }

    @Override
    protected void initViewsAndEvents(View rootView, Bundle savedInstanceState) {
        // mMinLimit, mSingleLimit, mPopupParent and mTvPopupMsg, used below, are inherited from
        // SendPacketBaseFragment.
        super.initViewsAndEvents(rootView, savedInstanceState);
        mGreetingArray = getResources().getStringArray(R.array.greetings);
        // An empty greetings array would throw here; the hint is also the greeting that onClick
        // sends when the field is left empty.
        mEtGreeting.setHint(mGreetingArray[0]); // 默认留言
        mEtGreeting.addTextChangedListener(new GreetingTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });

        // The large total shows zero until MoneyInputCheck reports a valid amount.
        mTvTotalMoney.setText("¥" + Utils.moneyFormat(0d));
        mBtnPutMoney.setOnClickListener(this);
        // Sending starts disabled; only a valid amount enables it.
        enableButton(false);

        //提示条显示在标题栏下
        mPopupParent = getActivity().findViewById(R.id.title_bar);
        initPopupWindow();

        // On an error the large total keeps its last value and only the colour, popup and button
        // change; waitInput and inputRight are the only callbacks that rewrite the total.
        final MoneyInputCheck inputCheck = new MoneyInputCheck(getActivity(), mMinLimit, mSingleLimit,
                new MoneyInputCheck.InteractionListener() {
                    @Override
                    public void showErrorMessage(String errorAmountMsg) {
                        setAmountRedColor();
                        showPopupWindow(mPopupParent, mTvPopupMsg, errorAmountMsg);
                    }

                    @Override
                    public void waitInput() {
                        resetAmountColor();
                        hidePopupWindow();
                        enableButton(false);
                        mTvTotalMoney.setText("¥" + Utils.moneyFormat(0d));
                    }

                    @Override
                    public void inputRight() {
                        resetAmountColor();
                        hidePopupWindow();
                        enableButton(true);
                        // Parses the raw field text rather than a trimmed copy; this relies on
                        // MoneyInputCheck calling inputRight only for text that Double.valueOf
                        // accepts.
                        mTvTotalMoney.setText("¥" + Utils.moneyFormat(Double.valueOf(mEtMoneyAmount.getText().toString())));
                    }
                });

        mEtMoneyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both onTextChanged and afterTextChanged go to the same MoneyInputCheck, which
                // decides which of the three callbacks above to call.
                inputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCheck.afterTextChanged(s);
            }
        });
    }

    /** 设置输入金额的颜色为红色，并禁用发送按钮 */
    private void setAmountRedColor() {
        // Turns sending off as well as reddening the text, so an error state never leaves the
        // button enabled.
        enableButton(false);
        int red = ContextCompat.getColor(getActivity(), R.color.rp_money_red_light);
        mEtMoneyAmount.setTextColor(red);
        mTvAmountLabel.setTextColor(red);
        mTvAmountUnit.setTextColor(red);
    }

    /**
     * Restores only the colours; each caller decides separately whether the button is enabled
     * again.
     */
    private void resetAmountColor() {
        int black = ContextCompat.getColor(getActivity(), R.color.rp_text_black);
        mEtMoneyAmount.setTextColor(black);
        mTvAmountLabel.setTextColor(black);
        mTvAmountUnit.setTextColor(black);
    }

    private void enableButton(boolean enable) {
        mBtnPutMoney.setEnabled(enable);
        // Half alpha is the only visual sign that the button is disabled, since its background
        // colour stays the same.
        mBtnPutMoney.setAlpha(enable ? 1f : 0.5f);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the send button is handled here.
        super.onClick(v);
        if (v == mBtnPutMoney) {
            // Taps that come too fast are dropped, so one press opens at most one payment prompt.
            if (ClickUtil.isFastClick()) {
                return;
            }
            hideSoftKeyboard();
            String moneyAmount = mEtMoneyAmount.getText().toString().trim();
            // verifyParams returns true when the amount is invalid, after it has already shown the
            // reason, so true means stop.
            if (verifyParams(moneyAmount)) {
                return;
            }
            String greeting = mEtGreeting.getText().toString().trim();
            // An empty greeting falls back to the hint, the first entry of the greetings array.
            final String finalGreeting = TextUtils.isEmpty(greeting) ? mEtGreeting.getHint().toString() : greeting;
            // Cannot throw here, because verifyParams has already parsed the same trimmed text.
            final double amount = Double.valueOf(moneyAmount);
            // The request is sent only from PayUtils's onPrepareComplete; if payment preparation
            // never completes, no coupon is sent.
            new PayUtils(amount, getActivity(), new PayUtils.InteractionListener() {
                @Override
                public void onPrepareComplete(String payPassword) {
                    sendSingleCoupon(finalGreeting, amount, payPassword);
                }
            });
        }
    }

    /**
     * 检查金额：为空、不大于0、超过单笔限额
     */
    private boolean verifyParams(String moneyAmount) {
        // Checks run in the order empty, unparsable, not positive, above mSingleLimit, and the
        // first failure wins; with mSingleLimit 200, "250" passes the first three and fails the
        // last. mMinLimit is enforced only by MoneyInputCheck while typing, not here.
        if (TextUtils.isEmpty(moneyAmount)) {
            showPopupWindow(mPopupParent, mTvPopupMsg, getString(R.string.input_money_amount));
            return true;
        }
        double amount;
        try {
            amount = Double.valueOf(moneyAmount);
        } catch (NumberFormatException e) {
            showPopupWindow(mPopupParent, mTvPopupMsg, getString(R.string.input_money_error));
            return true;
        }
        if (amount <= 0) {
            showPopupWindow(mPopupParent, mTvPopupMsg, getString(R.string.input_money_error));
            return true;
        }
        if (amount > mSingleLimit) {
            showPopupWindow(mPopupParent, mTvPopupMsg,
                    String.format(getString(R.string.input_transfer_money_limited_max), getNumberLimit(mSingleLimit)));
            return true;
        }
        return false;
    }

    // 单人红包--发金币红包
    private void sendSingleCoupon(String greeting, double amount, String payPassword) {
        // Request body for sendSingleCoupon; it always carries the coupon under "coupon".
        Map<String, Object> map = new HashMap<>();
        // The pay password is put in the request only when PayUtils supplied a non-empty one.
        if (!TextUtils.isEmpty(payPassword)) {
            map.put("payPassword", payPassword);
        }
        final Coupon coupon = new Coupon();
        coupon.setType(Constant.COUPON_TYPE_SINGLE); // 币红包
        // A single-recipient packet: one share that holds the whole amount.
        coupon.setTotalCount(1);
        coupon.setAmount(amount);
        coupon.setGreeting(greeting);
        // With no targetUser the coupon goes out without a recipient id.
        if (targetUser != null) {
            coupon.settId(targetUser.getuId());
        }
        coupon.setCreated(new Date()); // 使用本机时间
        map.put("coupon", coupon);

        // Every path of both callbacks calls hideLoading before anything else, so the loading
        // state never outlives the request.
        showLoading();
        RetrofitManager.getInstance().createRequest(CouponService.class).sendSingleCoupon(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoading();
                CommonResult result = response.body();
                // A non-2xx status or an empty body is treated as the server being busy.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "发红包出错：" + response.message());
                    showToast(getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "发红包出错：" + result.getErrMsg());
                    // Lock failures and coupon errors show the busy message, while a low balance
                    // and a wrong password get their own text; any other code is only logged and
                    // the user sees nothing.
                    switch (result.getCode()) {
                        case Constant.GET_LOCK_FAIL:
                        case Constant.FUND_COUPON_EOOR:
                            showToast(getString(R.string.system_busy));
                            break;
                        case Constant.BALANCE_NOT_ENOUGH:
                            showToast(getString(R.string.balance_not_enough));
                            break;
                        case Constant.PAY_PASSWORD_ERROR:
                            showToast(getString(R.string.pass_word_wrong));
                            break;
                        default:
                            break;
                    }
                    return;
                }
                Log.d(TAG, "发红包完成");
                // The data object carries the new balance, the coupon id and its expiry date.
                JSONObject json = (JSONObject) result.getData();
                // The local balance is updated before the listener is told, so any balance read in
                // onPayFundCouponSuccess already reflects the payment.
                UserProfileManager.getInstance().setUserBalance(json.getDouble("balance"));
                coupon.setId(json.getString("couponId"));
                coupon.setExpiryDate(json.getDate("expiryDate"));
                // The sender is the logged-in user; with the server id and the expiry date this
                // completes the coupon the listener receives.
                coupon.setuId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                coupon.setStatus(Constant.COUPON_STATUS_RECEIVABLE); // 未领取
                if (interactionListener != null) {
                    interactionListener.onPayFundCouponSuccess(coupon);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideLoading();
                Log.e(TAG, "发红包出错：" + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });
    }

    /**
     * Not used: the page is built in onCreateView.
     */
    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Receives the finished coupon, with id, expiry date, sender and receivable status already
         * set.
         */
        void onPayFundCouponSuccess(Coupon coupon); // 发送红包成功

        void showToast(String str); // 气泡提示
    }
}
