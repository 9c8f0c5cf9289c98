/*
 * Screen for sending coins to one user. newInstance stores the target User in the arguments, and
 * initViewsAndEvents shows that user's avatar and name and wires the amount field. The field's
 * listeners enable the transfer button when the text parses to an amount between mMinLimit and
 * mSingleLimit, and show a popup otherwise. A tap on the button re-checks the amount in
 * verifyParams, builds a CoinTransfer, has PayUtils collect the pay password, then posts the
 * transfer through Retrofit. On success the returned balance goes to UserProfileManager and the
 * hosting activity finishes with the transfer as its result.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TransferService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.redpacketui.ui.fragment.SendPacketBaseFragment;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferFragment extends SendPacketBaseFragment {
    private static final String TAG = "TransferFragment";
    private EditText mEtMoneyAmount;
    private Button mBtnPutMoney;
    /**
     * Trimmed text of the amount field, captured on each button tap and read by verifyParams and
     * when building the CoinTransfer.
     */
    private String mMoneyAmount;

    private ImageView iv_transferIcon;
    private TextView tv_transferName;

    public static TransferFragment newInstance(User targetUser) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        // Stored under the "targetUser" key; the targetUser field used in initViewsAndEvents and
        // onClick is declared in the base class.
        args.putParcelable("targetUser", targetUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView, Bundle savedInstanceState) {
        super.initViewsAndEvents(rootView, savedInstanceState);

        mBtnPutMoney = rootView.findViewById(R.id.btn_transfer);
        mBtnPutMoney.setOnClickListener(this);

        iv_transferIcon = rootView.findViewById(R.id.iv_transfer_icon);
        tv_transferName = rootView.findViewById(R.id.tv_transfer_name);

        if (targetUser != null) {
            GlideLoadUtils.glideLoad(getActivity(), targetUser.getAvatar(), iv_transferIcon, R.drawable.tx_default_avatar_1);
            String name;
            // The username is preferred, and the nickname is shown only when the username is null.
            name = targetUser.getUsername();
            if (name == null) {
                name = targetUser.getNickname();
            }
            tv_transferName.setText(name);
        }

        // The button starts disabled until the text watcher accepts an amount.
        enableButton(false);

        mEtMoneyAmount = rootView.findViewById(R.id.et_transfer_money);

        //设置标题栏为窗口的父节点
        mPopupParent = getActivity().findViewById(R.id.transfer_title_bar);

        // mPopupParent is assigned just before this, and every showPopupWindow call below anchors
        // its popup to that title bar.
        initPopupWindow();

        mEtMoneyAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when the field loses focus, catching a lone "." or a zero value such
                // as "0.0" that the watcher leaves without a popup.
                if (!hasFocus) {
                    String moneyAmount = mEtMoneyAmount.getText().toString();
                    if (!TextUtils.isEmpty(moneyAmount)) {
                        if (moneyAmount.length() == 1 && moneyAmount.indexOf(".") == 0) {
                            enableButton(false);
                            setAmountRedColor();
                            showPopupWindow(mPopupParent,
                                    mTvPopupMsg,
                                    getString(R.string.input_money_error));
                        } else {
                            double donateAmount;
                            try {
                                // Text that does not parse only logs the exception, so the button
                                // and colour keep their current state.
                                donateAmount = Double.valueOf(moneyAmount);
                                if (donateAmount == 0) {
                                    enableButton(false);
                                    setAmountRedColor();
                                    showPopupWindow(mPopupParent,
                                            mTvPopupMsg,
                                            getString(R.string.input_money_error));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        mEtMoneyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Every edit first resets the text to black, so the red error colour lasts only
                // until the next keystroke.
                mEtMoneyAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_text_black));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 删除所有字符,长度为0
                if (s.length() == 0) {
                    enableButton(false);
                    hidePopupWindow();
                    // 长度为1，并为 .
                } else if (s.length() == 1 && s.toString().indexOf(".") == 0) {
                    enableButton(false);
                    hidePopupWindow();
                } else {
                    try {
                        // From here, anything that does not parse as a double only logs the
                        // exception.
                        double money = Double.valueOf(s.toString());
                        int presentLessZeroIndex = s.toString().indexOf(".");
                        if (money == 0) {
                            // 输入 0.00 情况
                            if (presentLessZeroIndex >= 0 && s.length() > 2) {
                                // Example: "0.00" splits into "0" and "00" and gets the error
                                // popup, while "0.0" splits into "0" and "0" and only disables the
                                // button.
                                String[] moneyAmountAttrs = s.toString().split("\\.");
                                if (moneyAmountAttrs.length == 2 && moneyAmountAttrs[1].equals("00")) {
                                    enableButton(false);
                                    setAmountRedColor();
                                    showPopupWindow(mPopupParent,
                                            mTvPopupMsg,
                                            getString(R.string.input_money_error));
                                } else {
                                    hidePopupWindow();
                                    enableButton(false);
                                }
                            } else {
                                hidePopupWindow();
                                // Example: "000" parses to 0 with no dot, so the popup is hidden
                                // and the button is disabled when getStartZeroNumber reports fewer
                                // than 9.
                                int zeroNumber = getStartZeroNumber(s.toString());
                                // 开头的0少于9个时禁用按钮
                                if (zeroNumber < 9) {
                                    enableButton(false);
                                }

                            }
                            return;
                        } else {
                            if (presentLessZeroIndex < 0
                                    && s.toString().startsWith("0")
                                    && money >= 1
                                    && getStartZeroNumber(s.toString()) == 9) {
                                // 以0开头且开头有9个0的整数，不做处理
                                return;
                            }
                            // Both limits are base-class fields, and each popup names the limit as
                            // formatted by getNumberLimit.
                            if (money < mMinLimit) {
                                enableButton(false);
                                setAmountRedColor();
                                final String text = String.format(getString(R.string.input_transfer_money_limited_minimum),
                                        getNumberLimit(mMinLimit));
                                showPopupWindow(mPopupParent,
                                        mTvPopupMsg,
                                        text);
                                return;
                            } else if (money > mSingleLimit) {
                                enableButton(false);
                                setAmountRedColor();
                                final String text = String.format(getString(R.string.input_transfer_money_limited_max),
                                        getNumberLimit(mSingleLimit));
                                showPopupWindow(mPopupParent, mTvPopupMsg, text);
                                return;
                            } else {
                                // The only branch that enables the button: a nonzero parsed amount
                                // within both limits.
                                enableButton(true);
                                hidePopupWindow();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "1234567890" has no dot and 10 characters, so delete(9, 10) drops the
                // tenth one. "12.345" has three digits after the dot at index 2, so delete(5, 6)
                // drops the "5", leaving two decimals.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    if (temp.length() - 1 > 8) {
                        s.delete(9, 10);
                    }
                } else if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    /** 设置输入金额的颜色为红色  */
    private void setAmountRedColor() {
        // Disables the button as well, so callers that colour the amount red always leave it
        // unusable.
        enableButton(false);
        mEtMoneyAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_money_red_light));
    }

    private void enableButton(boolean enable) {
        mBtnPutMoney.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_transfer) {
            // Rapid repeat taps are ignored, so one tap cannot start two payment flows.
            if (ClickUtil.isFastClick()) {
                return;
            }
            hideSoftKeyboard();
            // Read again here instead of trusting the watcher, because the button state may be
            // stale.
            mMoneyAmount = mEtMoneyAmount.getText().toString().trim();
            //检查各项参数
            if (verifyParams()) {
                return;
            }
            CoinTransfer coinTransfer = new CoinTransfer();
            // The transfer id is set only when a target user exists; otherwise the CoinTransfer
            // goes out without one.
            coinTransfer.setAmount(Double.valueOf(mMoneyAmount));
            if (targetUser != null) {
                coinTransfer.settId(targetUser.getuId());
            }
            coinTransfer.setCreated(new Date());  // 使用本机时间
            preparePay(coinTransfer);
        }
    }

    /**
     *  检查字段是否可用
     *  金额：null、0、超过限额
     */
    private boolean verifyParams() {
        // Checks in order: an empty field, a value of zero or below (such as "0" or "0.00"), and a
        // value above mSingleLimit. The first one that fails shows its popup and returns true.
        if (TextUtils.isEmpty(mMoneyAmount)) {
            showPopupWindow(mPopupParent, mTvPopupMsg, getString(R.string.input_money_amount));
            return true;
        }

        if (Double.valueOf(mMoneyAmount) <= 0) {
            showPopupWindow(mPopupParent, mTvPopupMsg, getString(R.string.input_money_error));
            return true;
        }

        if (Double.valueOf(mMoneyAmount) > mSingleLimit) {
            String msg = getResources().getString(R.string.input_transfer_money_limited_max);
            msg = String.format(msg, getNumberLimit(mSingleLimit));
            showPopupWindow(mPopupParent, mTvPopupMsg, msg);
            return true;
        }

        return false;
    }

    /**
     * 转账前的处理
     */
    private void preparePay(final CoinTransfer coinTransfer) {
        // PayUtils gets the amount and the activity; once it calls onPrepareComplete with the
        // password, the request is sent.
        new PayUtils(coinTransfer.getAmount().doubleValue(), getActivity(), new PayUtils.InteractionListener() {
            @Override
            public void onPrepareComplete(String payPassword) {
                coinTransfer(payPassword, coinTransfer);
            }
        });
    }

    private void coinTransfer(String payPassword, final CoinTransfer coinTransfer) {
        showLoading();

        Map<String, Object> map = new HashMap<>();
        // A null password is left out of the request map instead of being sent as a null entry.
        if (payPassword != null) {
            map.put("payPassword", payPassword);
        }
        map.put("coinTransfer", coinTransfer);
        Call<CommonResult> call = RetrofitManager
                .getInstance()
                .createRequest(TransferService.class)
                .coinTransfer(map);

        // Retrofit delivers these callbacks on the Android main thread, so they can touch views
        // and the activity directly, unless the user left or rotated the screen while the request
        // ran: a detached fragment has no activity, so it then only books the new balance.
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoading();
                CommonResult commonResult = response.body();

                // A non-2xx status or an empty body falls to the final else branch; a body flagged
                // isError is handled by its code.
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e(TAG, "转账出错：" + commonResult.getErrMsg());
                        int code = commonResult.getCode();
                        if (getActivity() == null) {
                            return;
                        }
                        // Lock failures and code 1016 both show the busy message, a low balance
                        // shows its own message, and any other error code is only logged.
                        if (code == Constant.GET_LOCK_FAIL || code == 1016) {
                            showToast(getString(R.string.system_busy));
                        } else if (code == Constant.BALANCE_NOT_ENOUGH) {
                            showToast(getString(R.string.balance_not_enough));
                        }
                    } else {
                        Log.d(TAG, "转账完成");

                        // 获取最新的余额
                        double balance = ((BigDecimal) commonResult.getData())
                                .setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                        // The returned BigDecimal is truncated to two decimals before being
                        // stored, so 12.349 becomes 12.34.
                        UserProfileManager.getInstance().setUserBalance(balance);
                        if (getActivity() == null) {
                            return;
                        }

                        // 返回此次转账信息
                        getActivity().setResult(Activity.RESULT_OK,
                                new Intent().putExtra("coinTransfer", coinTransfer));
                        getActivity().finish(); // 销毁activity
                    }
                } else {
                    // Covers non-2xx statuses and responses whose body is null.
                    Log.e(TAG, "转账出错：" + response.message());
                    if (getActivity() == null) {
                        return;
                    }
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // The loading indicator is hidden before the activity check, so it is cleared even
                // when the fragment is detached.
                hideLoading();
                Log.e(TAG, "发红包出错：" + t.getMessage());
                if (getActivity() == null) {
                    return;
                }
                showToast(getString(R.string.system_busy));
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        // The base class inflates this layout, which provides the ids looked up in
        // initViewsAndEvents.
        return R.layout.rp_fragment_transfer;
    }
}
