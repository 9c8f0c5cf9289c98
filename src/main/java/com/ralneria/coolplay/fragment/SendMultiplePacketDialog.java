/*
 * Builds and sends a coin red packet shared by several recipients: an amount, a count from 1 to
 * 500 and a greeting. Each keystroke in the amount and count fields goes to a checker, and its
 * callbacks set the shared flags inputAmountRight and inputCountRight, colour the fields and show
 * a popup hint. The send button is enabled only when both flags hold. Sending runs a payment step
 * first; the password it yields goes into a Retrofit request, and on success the registered
 * listener receives the finished Coupon. The type toggle switches between random and even split
 * and rewrites the amount so that it keeps its meaning.
 */
package com.ralneria.coolplay.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.CouponRecordActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.NumberInputCheck;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.redpacketui.callback.GreetingTextWatcher;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发送多人红包对话框
 */
public class SendMultiplePacketDialog extends DialogFragment implements View.OnClickListener {

    private static final int FLAG_OPEN_GROUP_MEMBER = 1;
    /**
     * Bundle keys for the room and topic ids; newInstance writes them and onCreate reads them
     * back.
     */
    private static final String LIVE_ROOM_ID = "LIVE_ROOM_ID";
    private static final String TOPIC_ID = "TOPIC_ID";

    /**
     * Loaded from resources when the views are built. Element 0 is the default hint, and the
     * greeting button cycles through the whole array.
     */
    public String[] mGreetingArray;

    private static final String TAG = "SendMultiplePacketFragm";

    private View mPopViewLayout;
    private TextView mTvPopMsg;

    private Button mBtnPutMoney;
    private TextView mTvMoneyType;
    private TextView mTvMoneyTypeInfo;

    /**
     * Index of the next greeting to show. With three greetings, clicks show 0, 1, 2, then wrap
     * back to 0, so the first click repeats the default hint.
     */
    private int mArrayIndex;
    private ImageView iv_changeGetting;

    private ImageView mIvRandomIcon;
    private View mMoneyLayout;
    private TextView mTvAmount;
    private EditText mEtMoneyAmount;
    private TextView mTvAmountUnit;

    // multi packet
    private TextView mTvCount;
    private EditText mEtMoneyCount;
    private TextView mTvCountUnit;
    /**
     * Both ids are copied onto every coupon sent. A non-empty liveRoomId also makes the refund
     * hint visible.
     */
    private String liveRoomId;
    private String topicId;

    /**
     * Trimmed amount text captured at send time: the total in random mode, one packet's amount in
     * even mode.
     */
    private String mMoneyAmount;
    private double mSingleLimit;

    // 使用拼手气作为红包形式
    private int mMoneyCount = 1;
    private boolean mIsRandom = true; // 是否拼手气
    private boolean mIsExclusive = false; // 是否专属

    private EditText mEtGreeting;
    private TextView mTvRedPacketRecord;
    /**
     * Texts that switchDefaultRedPacketType writes back into the count and amount fields.
     */
    private String mDefaultMoneyAmount = "";
    private String mDefaultMoneyCount = "";
    private TextView tv_refundHint;
    private ProgressBar progressBar;

    /**
     * At least one id must be non-null, or onCreate throws when it reads these arguments.
     */
    public static SendMultiplePacketDialog newInstance(String liveRoomId, String topicId) {
        SendMultiplePacketDialog sendMultiplePacketDialog = new SendMultiplePacketDialog();
        final Bundle args = new Bundle();
        args.putString(LIVE_ROOM_ID, liveRoomId);
        args.putString(TOPIC_ID, topicId);
        sendMultiplePacketDialog.setArguments(args);
        return sendMultiplePacketDialog;
    }

    /**
     * No arguments are set, so onCreate skips its id check and both ids stay null.
     */
    public static SendMultiplePacketDialog newInstance() {
        return new SendMultiplePacketDialog();
    }

    /**
     * Applies a title-less dialog theme before the view exists. It also rejects a bundle in which
     * both ids are null, so a bad caller fails at once instead of when sending.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过SetStyle方法改变dialog的样式
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        if (getArguments() != null) {
            liveRoomId = getArguments().getString(LIVE_ROOM_ID);
            topicId = getArguments().getString(TOPIC_ID);
            if (liveRoomId == null && topicId == null) {
                throw new RuntimeException("liveRoomId和topicId 不能都为空，，，，，，，，");
            }
        }
    }

    /**
     * Dereferences getDialog(), so the fragment must be shown as a dialog. The transparent window
     * background lets the layout's own shape show instead of the theme's frame.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.rp_fragment_group_chat_packet, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.initViewsAndEvents(contentView);
        return contentView;
    }

    // 判断是否输入有效
    private boolean inputAmountRight;
    private boolean inputCountRight;

    /**
     * Must run before any input: it wires the checkers that keep the two flags in step with the
     * fields.
     */
    protected void initViewsAndEvents(View view) {
        mGreetingArray = getResources().getStringArray(R.array.greetings);

        mPopViewLayout = view.findViewById(R.id.pop_layout);
        mTvPopMsg = view.findViewById(R.id.tv_popup_msg);

        mIvRandomIcon = view.findViewById(R.id.iv_random_icon); // 拼手气图标
        mMoneyLayout = view.findViewById(R.id.money_amount_layout);


        // 塞钱
        mBtnPutMoney = view.findViewById(R.id.btn_group_put_money);
        mBtnPutMoney.setOnClickListener(this);

        // 类型
        mTvMoneyType = view.findViewById(R.id.tv_change_type);
        mTvMoneyType.setOnClickListener(this);
        mTvMoneyTypeInfo = view.findViewById(R.id.tv_type_info);

        view.findViewById(R.id.btn_layout).setOnClickListener(this);
        iv_changeGetting = view.findViewById(R.id.iv_change_getting);

        // The button stays off until both checkers report valid input.
        enableButton(false);

        // 红包个数
        mTvCount = view.findViewById(R.id.tv_money_count);
        mTvCountUnit = view.findViewById(R.id.tv_count_unit);

        // 总金额
        mTvAmount = view.findViewById(R.id.tv_total_money);
        mTvAmountUnit = view.findViewById(R.id.tv_money_unit);

        mEtMoneyAmount = view.findViewById(R.id.et_money_amount);
        mEtMoneyCount = view.findViewById(R.id.et_money_count);
        mEtGreeting = view.findViewById(R.id.et_greetings);
        // The hint doubles as the greeting when the user leaves the field empty at send time.
        mEtGreeting.setHint(mGreetingArray[0]); // 默认留言

        progressBar = view.findViewById(R.id.progress_bar);
        mTvRedPacketRecord = view.findViewById(R.id.tv_red_packet_Record);
        mTvRedPacketRecord.setOnClickListener(this);

        tv_refundHint = view.findViewById(R.id.tv_refund_hint);
        // The refund hint appears only for a live room; topic-only packets keep the layout's
        // default visibility.
        if (!TextUtils.isEmpty(liveRoomId)) {
            tv_refundHint.setVisibility(View.VISIBLE);
        }

        // Adds nothing beyond what GreetingTextWatcher itself does.
        mEtGreeting.addTextChangedListener(new GreetingTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });

        // On losing focus, catches a lone "." or a value that parses to zero, such as "0.00"
        // giving 0.0, and turns the amount red. It leaves inputAmountRight unchanged, and text
        // that fails to parse is only printed.
        mEtMoneyAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String inputStr = mEtMoneyAmount.getText().toString();
                    if (!TextUtils.isEmpty(inputStr)) {
                        if (inputStr.length() == 1 && inputStr.indexOf(".") == 0) {
                            setAmountRedColor();
                            // A missing or wrong count is reported ahead of the amount error, here
                            // and in every amount callback.
                            if (!inputCountRight) {
                                showErrorMsg("请先输入正确的红包数量");
                            } else {
                                showErrorMsg(getString(R.string.input_money_error));
                            }
                        } else {
                            try {
                                Double inputDouble = Double.valueOf(inputStr);
                                if (inputDouble == 0){
                                    setAmountRedColor();
                                    if (!inputCountRight) {
                                        showErrorMsg("请先输入正确的红包数量");
                                    } else {
                                        showErrorMsg(getString(R.string.input_money_error));
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Built with the same 0.01 that the random-mode check below uses as its per-packet floor.
        // Every callback that rejects or waits for input clears inputAmountRight and disables the
        // button.
        final MoneyInputCheck inputCheck = new MoneyInputCheck(getActivity(), 0.01, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String errorAmountMsg) {
                if (!inputCountRight) {
                    showErrorMsg("请先输入正确的红包数量");
                } else {
                    showErrorMsg(errorAmountMsg);
                }
                setAmountRedColor();
                inputAmountRight = false;
                mBtnPutMoney.setEnabled(false);
            }

            @Override
            public void waitInput() {
                resetAmountColorStatus();
                if (!inputCountRight) {
                    showErrorMsg("请先输入正确的红包数量");
                } else {
                    mPopViewLayout.setVisibility(View.INVISIBLE);
                }
                inputAmountRight = false;
                mBtnPutMoney.setEnabled(false);
            }

            @Override
            public void inputRight() {
                if (!inputCountRight) {
                    showErrorMsg("请先输入正确的红包数量");
                } else {
                    mPopViewLayout.setVisibility(View.INVISIBLE);
                }
                Double totalMoney;
                Integer count;
                // 数量有效时才解析数量，避免数量为空时解析出错
                if (inputCountRight && mIsRandom) {
                    totalMoney = Double.valueOf(mEtMoneyAmount.getText().toString());
                    count = Integer.valueOf(mEtMoneyCount.getText().toString());
                    if (count * 0.01 > totalMoney) {
                        showErrorMessage("单个红包金额低于0.01");
                        return;
                    }
                }
                resetAmountColorStatus();
                inputAmountRight = true;
                // A valid amount alone never enables sending; the count must already be valid.
                if (inputCountRight) {
                    mBtnPutMoney.setEnabled(true);
                }
            }
        });

        // Forwards each edit to the checker twice, during and after the change, so it sees both
        // stages.
        mEtMoneyAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputCheck.onTextChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCheck.afterTextChanged(s);
            }
        });

        // Accepts whole counts from 1 to 500. The format, below-range and above-range callbacks
        // all mark the count red, clear inputCountRight and disable the button.
        final NumberInputCheck numberInputCheck = new NumberInputCheck(1, 500, new NumberInputCheck.InteractionListener() {
            @Override
            public void onFormatError() {
                showErrorMsg("红包数量输入格式错误");
                setCountRedColor();
                inputCountRight = false;
                mBtnPutMoney.setEnabled(false);
            }

            @Override
            public void onLessThanRange() {
                showErrorMsg("红包数量最少1个");
                setCountRedColor();
                inputCountRight = false;
                mBtnPutMoney.setEnabled(false);
            }

            @Override
            public void onMoreThanRange() {
                showErrorMsg("红包数量超过最大500个");
                setCountRedColor();
                inputCountRight = false;
                mBtnPutMoney.setEnabled(false);
            }

            // Clears the red colour without showing a message, but the count still counts as
            // invalid.
            @Override
            public void waitInput() {
                resetCountColorStatus();
                inputCountRight = false;
                mBtnPutMoney.setEnabled(false);
            }

            // A new count can change whether the amount already typed is enough in random mode, so
            // the amount is checked again here. For example, a total of 1.00 passes with 50
            // packets (0.50 ≤ 1.00) but fails with 200 (2.00 > 1.00). The "." guard keeps
            // Double.valueOf from failing on a lone dot.
            @Override
            public void inputRight() {
                mPopViewLayout.setVisibility(View.INVISIBLE);
                resetCountColorStatus();
                inputCountRight = true;
                String strAmount = mEtMoneyAmount.getText().toString();
                if (mIsRandom && !TextUtils.isEmpty(strAmount) && !".".equals(strAmount)) {
                    Double totalMoney = Double.valueOf(strAmount);
                    Integer count = Integer.valueOf(mEtMoneyCount.getText().toString());
                    // An amount marked wrong earlier is accepted again once it covers the count.
                    if (!inputAmountRight && totalMoney >= count * 0.01) {
                        inputAmountRight = true;
                        resetAmountColorStatus();
                    } else if (totalMoney < count * 0.01) {
                        inputAmountRight = false;
                        setAmountRedColor();
                        showErrorMsg("单个红包金额低于0.01");
                    }
                }
                if (inputAmountRight) {
                    mBtnPutMoney.setEnabled(true);
                }
            }
        });

        mEtMoneyCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numberInputCheck.onTextChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                numberInputCheck.afterTextChanged(s);
            }
        });
    }

    /**
     * Marking the amount wrong always disables the button as well; the count variant below does
     * the same.
     */
    private void setAmountRedColor() {
        enableButton(false);
        mEtMoneyAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_money_red_light));
        mTvAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_money_red_light));
        mTvAmountUnit.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_money_red_light));
    }

    private void setCountRedColor() {
        enableButton(false);
        mEtMoneyCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_money_red_light));
        mTvCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_money_red_light));
        mTvCountUnit.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_money_red_light));
    }

    private void enableButton(boolean isEnabled) {
        mBtnPutMoney.setEnabled(isEnabled);
    }

    /**
     * Only restores the colours; re-enabling the button is left to the callers.
     */
    private void resetAmountColorStatus() {
        mEtMoneyAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_text_black));
        mTvAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_text_black));
        mTvAmountUnit.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_text_black));
    }

    private void resetCountColorStatus() {
        mEtMoneyCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_text_black));
        mTvCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_text_black));
        mTvCountUnit.setTextColor(ContextCompat.getColor(getActivity(), R.color.rp_text_black));
    }

    /**
     * Handles the send button, the greeting button, the type toggle and the record link; other ids
     * fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_group_put_money:
                // Repeated taps inside ClickUtil's window are dropped, so one tap cannot start two
                // payments.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                mMoneyAmount = mEtMoneyAmount.getText().toString().trim();
                // The count text is parsed without a guard; the only calls that enable the button
                // come from the checkers' valid-input paths.
                mMoneyCount = Integer.valueOf(mEtMoneyCount.getText().toString());
                final String greeting = mEtGreeting.getText().toString().trim(); // 留言

                if (verifyParams()) return;
                // An empty greeting falls back to the hint, which is either the default or the
                // last greeting the button picked.
                final String finalGreeting = TextUtils.isEmpty(greeting) ? mEtGreeting.getHint().toString() : greeting;
                final double money = Double.valueOf(mMoneyAmount);
                // Sends nothing directly: the request starts only when the payment step calls back
                // with a password. The value passed is the field as typed, so in even mode it is
                // one packet's amount.
                new PayUtils(money, getActivity(), new PayUtils.InteractionListener() {
                    @Override
                    public void onPrepareComplete(String payPassword) {
                        sendMultipleCoinCoupon(finalGreeting, money, payPassword);
                    }
                });
                break;
            case R.id.btn_layout:
                // 重置留言内容
                // 留言旋转
                ViewAnimator.animate(iv_changeGetting).rotation(iv_changeGetting.getRotation() + 180).duration(300).start();
                // 更改留言方式
                String msg;
                // Wraps to the start once the index passes the end, so the greetings repeat in a
                // loop.
                if (mArrayIndex < mGreetingArray.length) {
                    msg = mGreetingArray[mArrayIndex];
                    mArrayIndex++;
                } else {
                    mArrayIndex = 0;
                    msg = mGreetingArray[mArrayIndex];
                    mArrayIndex++;
                }
                mEtGreeting.setText(msg);
                break;
            case R.id.tv_change_type:
                // 触发红包动画
                changeType();
                break;
            case R.id.tv_red_packet_Record:
                // Opens the record screen with the extra "open" set to 2.
                Intent intent = new Intent(getActivity(), CouponRecordActivity.class);
                intent.putExtra("open", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 多人红包--发金币红包
    private void sendMultipleCoinCoupon(String greeting, final double amount, String payPassword) {

        Map<String,Object> map = new HashMap<>();
        // An empty password is left out of the map instead of being sent blank.
        if (!TextUtils.isEmpty(payPassword)){
            map.put("payPassword", payPassword);
        }
        Coupon coupon = new Coupon();
        coupon.setTotalCount(mMoneyCount);
        coupon.setLiveRoomId(liveRoomId);
        coupon.setTopicId(topicId);
        coupon.setGreeting(greeting);
        // Random mode sends the total as typed. Even mode multiplies one packet's amount by the
        // count and rounds to two decimals with HALF_DOWN, so 0.33 × 3, which is
        // 0.9900000000000001 as a double, becomes 0.99.
        if (mIsRandom) {
            coupon.setAmount(amount);
            coupon.setType(Constant.COUPON_TYPE_MULTIPLE_RANDOM);
        } else {
            coupon.setAmount(BigDecimal.valueOf(amount * mMoneyCount).setScale(2, RoundingMode.HALF_DOWN).doubleValue());
            coupon.setType(Constant.COUPON_TYPE_MULTIPLE_AVERAGE);
        }

        map.put("coupon", coupon);
        // The progress bar is hidden again in both onResponse and onFailure.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(CouponService.class).sendMultipleCoupon(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                // An HTTP error or an empty body shows the generic busy message. Texts are read
                // through the button's context, as the dialog may have been closed by now.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "发金币红包出错：" + response.message());
                    showToast(mBtnPutMoney, mBtnPutMoney.getContext().getString(R.string.system_busy));
                } else {
                    // Only the four listed codes show a toast; any other error code is only
                    // logged.
                    if (result.isError()) {
                        Log.e(TAG, "发金币红包出错：" + result.getErrMsg());
                        int code = result.getCode();
                        switch (code) {
                            case Constant.GET_LOCK_FAIL:
                            case Constant.FUND_COUPON_EOOR:
                                showToast(mBtnPutMoney, mBtnPutMoney.getContext().getString(R.string.system_busy));
                                break;
                            case Constant.BALANCE_NOT_ENOUGH:
                                showToast(mBtnPutMoney, mBtnPutMoney.getContext().getString(R.string.balance_not_enough));
                                break;
                            case Constant.PAY_PASSWORD_ERROR:
                                showToast(mBtnPutMoney, mBtnPutMoney.getContext().getString(R.string.pass_word_wrong));
                                break;
                        }
                    } else {
                        Log.d(TAG, "发金币红包完成");
                        // The data is expected to be a JSON object holding balance, couponId and
                        // expiryDate. The balance replaces the cached user balance before the
                        // coupon is completed.
                        JSONObject json = (JSONObject) result.getData();
                        double balance = json.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(balance);
                        String couponId = json.getString("couponId");
                        Date date = json.getDate("expiryDate");
                        coupon.setExpiryDate(date);
                        coupon.setId(couponId);
                        coupon.setuId(UserProfileManager.getInstance().getLoginUserInfo().getuId()); // 设置uid
                        // Without a listener the packet is still sent, but its status is not set
                        // and the dialog stays open.
                        if (listener != null) {
                            coupon.setStatus(Constant.COUPON_STATUS_RECEIVABLE); // 设置未领取状态
                            listener.onSendCouponSuccess(coupon);
                            // A dialog closed meanwhile, or whose screen was made anew (the phone
                            // turned), is no longer added and is not dismissed again.
                            if (isAdded()) {
                                dismiss();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network failure only logs and hides the progress bar; the user sees no message
                // and the button state is unchanged.
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the given view's context, so a toast can still show after the fragment has been
     * detached.
     */
    private void showToast(View v, String msg) {
        Toast.makeText(v.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Flips the mode before the animation starts, so onAnimationEnd converts the amount and picks
     * labels for the new mode. The toggle is turned back on only when the animation ends.
     */
    private void changeType() {
        mTvMoneyType.setEnabled(false);// 禁用点击事件，防止动画过程中点击
        mIsRandom = !mIsRandom;

        // 开始切换动画
        ObjectAnimator textAni = ObjectAnimator.ofFloat(mMoneyLayout, "translationX", mMoneyLayout.getWidth(), 0);
        textAni.setDuration(300);
        textAni.start();
        textAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                String amountStr = mEtMoneyAmount.getText().toString();
                String countStr = mEtMoneyCount.getText().toString();
                // Converts the amount only when both fields hold parseable text; a count
                // containing "." would break Integer.valueOf. After switching to random, 0.50 each
                // with 4 packets becomes a total of 2.00; after switching to even, 2.00 with 4
                // packets becomes 0.50. A count of 0 is treated as 1 to avoid dividing by zero.
                if (!TextUtils.isEmpty(amountStr) && !".".equals(amountStr)
                        && !TextUtils.isEmpty(countStr) && !countStr.contains(".")) {
                    double totoalMoney = Double.valueOf(amountStr);
                    int count = Integer.valueOf(countStr);
                    if (count == 0) {
                        count = 1;
                    }
                    String formatRes;
                    if (mIsRandom) {
                        formatRes = Utils.moneyFormat(Double.valueOf(totoalMoney * count));
                    } else {
                        formatRes = Utils.moneyFormat(Double.valueOf(totoalMoney / count));
                    }
                    // Setting the text fires the amount watcher, so the converted amount is
                    // validated again under the new mode.
                    mEtMoneyAmount.setText(formatRes);
                }

                // The labels are read through the views, as the dialog may have been closed by now.
                if (mIsRandom) {
                    mTvAmount.setText(R.string.group_money_total);
                    mIvRandomIcon.setVisibility(View.VISIBLE);
                    mTvMoneyTypeInfo.setText(R.string.group_rule_tips_random);
                    mTvMoneyType.setText(R.string.group_change_normal);
                } else {
                    mTvAmount.setText(R.string.group_money_every);
                    mIvRandomIcon.setVisibility(View.GONE);
                    mTvMoneyTypeInfo.setText(R.string.group_rule_tips_normal);
                    mTvMoneyType.setText(R.string.group_change_random);
                }
                mTvMoneyType.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Writes the default texts into both fields, which fires both checkers, then reapplies the
     * same labels changeType sets for the current mode. getString needs the fragment to be
     * attached.
     */
    public void switchDefaultRedPacketType() {
        mEtMoneyCount.setText(mDefaultMoneyCount);
        mEtMoneyAmount.setText(mDefaultMoneyAmount);
        mIvRandomIcon.setBackgroundResource(R.drawable.rp_random_icon);
        if (mIsRandom) {
            mTvAmount.setText(getString(R.string.group_money_total));
            mIvRandomIcon.setVisibility(View.VISIBLE);
            mTvMoneyTypeInfo.setText(getString(R.string.group_rule_tips_random));
            mTvMoneyType.setText(getString(R.string.group_change_normal));
        } else {
            mTvAmount.setText(getString(R.string.group_money_every));
            mIvRandomIcon.setVisibility(View.GONE);
            mTvMoneyTypeInfo.setText(getString(R.string.group_rule_tips_normal));
            mTvMoneyType.setText(getString(R.string.group_change_random));
        }
    }

    /**
     * A single popup serves every error, so each new message replaces the last. The valid and
     * waiting paths hide it again with INVISIBLE.
     */
    private void showErrorMsg(String msg) {
        mPopViewLayout.setVisibility(View.VISIBLE);
        mTvPopMsg.setText(msg);
    }

    private void hideErrorMsg() {
        mPopViewLayout.setVisibility(View.GONE);
    }

    private boolean verifyParams() {

        return false;
    }

    /**
     * Returns the same layout that onCreateView inflates.
     */
    protected int getContentViewLayoutID() {
        return R.layout.rp_fragment_group_chat_packet;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Must be set before a send succeeds; otherwise the coupon is never handed on and the dialog
     * is not dismissed.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    private InteractionListener listener;

    /**
     * onSendCouponSuccess receives the coupon with its server id, expiry, sender uid and
     * receivable status already set.
     */
    public interface InteractionListener {
        void onSendCouponSuccess(Coupon coupon); // 发送红包成功

        void showToast(String text);  // 气泡提示
    }
}
