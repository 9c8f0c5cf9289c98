/*
 * Shows a dialog for one red-packet coupon and lets the user claim it. newInstance stores the
 * coupon as a parcelable argument, and onCreate reads it back. Its type and status then decide
 * which title, greeting, open button and details link initViewsAndEvents shows. Tapping the open
 * button sends a claim request for a single or a multiple coupon. Server error codes redraw the
 * dialog through the same helpers used at setup and are reported to the optional listener. A
 * successful claim updates the stored user balance, notifies the listener, opens the matching
 * detail screen and closes the dialog.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.redpacketui.ui.base.RPBaseDialogFragment;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedPacketDialogFragment extends RPBaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the coupon and onCreate reads it back.
     */
    private static final String ARGS_RED_PACKET_INFO = "red_packet_info";
    private String TAG = RedPacketDialogFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    /**
     * Read by the view setup and the click handler for its type and status; the claim callbacks
     * may set its status to expired or received.
     */
    private Coupon coupon;
    private TextView mTvTitle;
    private TextView mTvGreeting;
    private Button mBtnOpen;
    private TextView mTvCheckLucky;
    private View mAvatarView;

    /**
     * Sender shown in the avatar and name views, taken from the coupon in onCreate; null when no
     * coupon was passed.
     */
    private User targetUser;

    /**
     * The coupon goes into the argument bundle rather than a field, so onCreate finds it again
     * even when the system recreates the fragment from its saved arguments.
     */
    public static RedPacketDialogFragment newInstance(Coupon info) {
        RedPacketDialogFragment frag = new RedPacketDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_RED_PACKET_INFO, info);
        frag.setArguments(args);
        return frag;
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.rp_open_packet_dialog;
    }

    @Override
    protected View getLoadingTargetView(View rootView) {
        return rootView.findViewById(R.id.target_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            coupon = getArguments().getParcelable(ARGS_RED_PACKET_INFO);
            if (coupon != null) {
                targetUser = coupon.getTargetUser();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies marginTop to the avatar block's top margin and keeps its other three margins;
        // mAvatarView must already have been found by initViewsAndEvents.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAvatarView.getLayoutParams();
        params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
    }

    @Override
    protected void initViewsAndEvents(View rootView, Bundle savedInstanceState) {
        ImageView ivOpenBg = (ImageView) rootView.findViewById(R.id.iv_open_bg);
        mBtnOpen = (Button) rootView.findViewById(R.id.btn_open_money);
        View mLayoutClose = rootView.findViewById(R.id.layout_closed);

        TextView tvUsername = (TextView) rootView.findViewById(R.id.tv_username);
        mTvGreeting = (TextView) rootView.findViewById(R.id.tv_greeting);
        mAvatarView = rootView.findViewById(R.id.layout_avatar);
        ImageView ivAvatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_open_title);
        mTvCheckLucky = (TextView) rootView.findViewById(R.id.tv_check_lucky);
        mTvCheckLucky.setOnClickListener(this);

        // Without a target user the avatar and name keep whatever the layout shows.
        if (targetUser != null) {
            GlideLoadUtils.glideLoad(mContext, targetUser.getAvatar(), ivAvatar, R.drawable.tx_default_avatar_1);
            tvUsername.setText(targetUser.getUsername());
        }
        mLayoutClose.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);

        // Multiple coupons, average or random, share the status handling below and differ only in
        // title. A single coupon handles only receivable and expired, so any other status keeps
        // the layout's defaults. For example, a random coupon already received first gets the
        // random title, and then hadReceive hides it and shows the details link.
        Integer status = coupon.getStatus();
        if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_AVERAGE || coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_RANDOM) {    // 一对多红包
            if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_RANDOM) {
                mTvTitle.setText(R.string.title_random_money);
            } else if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_AVERAGE) {
                mTvTitle.setText(R.string.send_you_money);
            }
            if (status == Constant.COUPON_STATUS_RECEIVABLE) {
                mTvCheckLucky.setVisibility(View.INVISIBLE);
                mBtnOpen.setVisibility(View.VISIBLE);
                mTvGreeting.setText(coupon.getGreeting());
            } else if (status == Constant.COUPON_STATUS_RECEIVED) {
                hadReceive();
            } else if (status == Constant.COUPON_STATUS_EXPIRED) {
                onCouponExpired();
            } else if (status == Constant.COUPON_STATUS_REMAIN_ZERO) {
                onCouponRemainZero();
            }
        } else if (coupon.getType() == Constant.COUPON_TYPE_SINGLE) {// 币红包
            mTvCheckLucky.setVisibility(View.INVISIBLE);
            if (status == Constant.COUPON_STATUS_RECEIVABLE) {
                mBtnOpen.setVisibility(View.VISIBLE);
                mTvGreeting.setText(coupon.getGreeting());
            } else if (status == Constant.COUPON_STATUS_EXPIRED) {// 已过期
                mBtnOpen.setVisibility(View.GONE);
                mTvTitle.setVisibility(View.INVISIBLE);
                mTvGreeting.setText(R.string.money_expired_str);
            }
        }
    }

    /**
     * Expired state: the title is hidden, the expired greeting shown, and neither the open button
     * nor the details link offered. Also reached when a claim comes back with the expired code.
     */
    private void onCouponExpired() {
        mTvTitle.setVisibility(View.INVISIBLE);
        mTvGreeting.setText(R.string.money_expired_str);
        mTvCheckLucky.setVisibility(View.INVISIBLE);
        mBtnOpen.setVisibility(View.GONE);
    }

    /**
     * Received state: hides the title and open button and shows the details link; only average
     * coupons relabel that link, random ones keep the layout's text.
     */
    private void hadReceive() {
        mTvTitle.setVisibility(View.INVISIBLE);
        mTvCheckLucky.setVisibility(View.VISIBLE);
        mTvGreeting.setText("你已经领取了该红包");
        if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_AVERAGE) {
            mTvCheckLucky.setText("看看领取详情");
        }
        mBtnOpen.setVisibility(View.GONE);
    }

    /**
     * Same layout change as hadReceive but with the all-claimed greeting, used both at setup and
     * when a claim reports nothing left.
     */
    private void onCouponRemainZero() {
        mTvTitle.setVisibility(View.INVISIBLE);
        mTvCheckLucky.setVisibility(View.VISIBLE);
        mTvGreeting.setText(R.string.money_is_out);
        if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_AVERAGE) {
            mTvCheckLucky.setText("看看领取详情");
        }
        mBtnOpen.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A click for which ClickUtil.isFastClick() returns true is dropped before any handling.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_open_money:
                // Loading is shown and the button made unclickable before the type check, so a
                // second tap cannot start another claim while one is running; the temporary-user
                // branch below undoes both.
                showLoading();
                mBtnOpen.setClickable(false);
                if (coupon.getType() == Constant.COUPON_TYPE_ALI_FUND) {
                } else if (coupon.getType() == Constant.COUPON_TYPE_SINGLE) {
                    // Temporary users are sent to the login screen instead of sending a request,
                    // and find the button ready again when they come back.
                    if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                        hideLoading();
                        mBtnOpen.setClickable(true);
                        LoginActivity.startActivity(getActivity(), "领取红包需要先登录");
                    } else {
                        receiveCoinCoupon(coupon);
                    }
                } else if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_AVERAGE || coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_RANDOM) {
                    receivedMultipleCoupon();
                }

                break;
            case R.id.layout_closed:
                dismiss();
                break;
            // The details link opens the multiple-coupon detail screen with only the parent
            // coupon, unlike a fresh claim, which also passes the share just received.
            case R.id.tv_check_lucky:
                Intent intent= new Intent(getActivity(), MultipleCouponDetailActivity.class);
                intent.putExtra("EXTRA_INFO_COUPON", coupon);
                startActivity(intent);
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private void receivedMultipleCoupon() {
        // Claims a share of a multiple coupon. Loading is hidden on every answer and failure. A
        // business error is mapped to a dialog state and a listener call, and the return after the
        // switch keeps it off the success path.
        RetrofitManager.getInstance().createRequest(CouponService.class).receiveMultipleCoupon(coupon).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoading();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "接收一对多红包出错：" + result.getErrMsg());
                        int resultCode = result.getCode();
                        switch (resultCode) {
                            case Constant.RECEIVE_COUPON_ERROR_RECEIVED: {// 已领取
                                hadReceive();
                                if (mListener != null) {
                                    mListener.onStatusChange(Constant.COUPON_STATUS_RECEIVED);
                                }
                                break;
                            }
                            case Constant.RECEIVE_COUPON_ERROR_REMAIN_ZERO: {// 红包领完
                                onCouponRemainZero();
                                if (mListener != null) {
                                    mListener.onStatusChange(Constant.COUPON_STATUS_REMAIN_ZERO);
                                }
                                break;
                            }
                            // Status is written into the coupon before onCouponExpire, so the
                            // listener gets the coupon already marked expired; onStatusChange
                            // follows once the views are redrawn.
                            case Constant.FUND_COUPON_STATUS_EXPIRED: {// 红包已过期
                                coupon.setStatus(Constant.COUPON_STATUS_EXPIRED);
                                if (mListener != null) {
                                    mListener.onCouponExpire(coupon);
                                }
                                onCouponExpired();
                                if (mListener != null) {
                                    mListener.onStatusChange(Constant.COUPON_STATUS_EXPIRED);
                                }
                                break;
                            }
                            // Lock failures and unknown codes give the same busy message, as a
                            // Snackbar anchored on the open button.
                            case Constant.GET_LOCK_FAIL: {
                                showToast(mBtnOpen, mContext.getString(R.string.system_busy));
                                break;
                            }
                            default: {
                                showToast(mBtnOpen, mContext.getString(R.string.system_busy));
                                break;
                            }
                        }
                        return;
                    }
                    Log.d(TAG, "接收一对多红包完成");
                    // On success the data is a JSON object holding the new balance, the share just
                    // received as childCoupon, and the isEmpty flag passed on to the listener.
                    JSONObject jsonObject = (JSONObject) result.getData();
                    Double balance = jsonObject.getDouble("balance");
                    Coupon childCoupon = jsonObject.getObject("childCoupon", Coupon.class);
                    Boolean isEmpty = jsonObject.getBoolean("isEmpty");
                    UserProfileManager.getInstance().setUserBalance(balance);

                    // The share is given the parent's sender, so the listener and the detail
                    // screen show the same user as this dialog.
                    childCoupon.setTargetUser(coupon.getTargetUser());
                    if (mListener != null) {
                        mListener.onReceiveCouponComplete(childCoupon, isEmpty);
                    }

                    // The detail screen gets both the parent coupon and the share just received;
                    // this dialog closes afterwards. A dialog already closed opens no screen.
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), MultipleCouponDetailActivity.class);
                    intent.putExtra("EXTRA_INFO_COUPON", coupon).putExtra("EXTRA_INFO_CHILD_COUPON", childCoupon);
                    startActivity(intent);
                    dismiss();
                } else {
                    // An unsuccessful HTTP answer or an empty body is only logged.
                    Log.e(TAG, "接收一对多红包出错：" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Network failure: loading is hidden and the error logged; the dialog's views stay
                // as they were.
                hideLoading();
                Log.e(TAG, "接收一对多红包出错：" + t.getMessage());
            }
        });
    }

    private void receiveCoinCoupon(Coupon coupon) {
        // Claims a single coupon; onClick passes the coupon field itself, so status changes made
        // here are seen by the whole dialog.
        RetrofitManager.getInstance().createRequest(CouponService.class).receiveSingleCoupon(coupon).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoading();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "接收一对一红包出错：" + result.getErrMsg());
                        int resultCode = result.getCode();
                        switch (resultCode) {
                            // Expired: the coupon is marked and the listener told before the views
                            // switch to the expired state; unlike the multiple path, no
                            // onStatusChange is sent.
                            case Constant.FUND_COUPON_STATUS_EXPIRED: {
                                coupon.setStatus(Constant.COUPON_STATUS_EXPIRED);
                                if (mListener != null) {
                                    mListener.onCouponExpire(coupon);
                                }
                                onCouponExpired();
                                return;
                            }
                            // An invalid token is shown as the generic busy message, and a wrong
                            // recipient gets its own message; both end the callback here.
                            case Constant.TOKEN_INVALID: {
                                showToast(mContext.getString(R.string.system_busy));
                                return;
                            }
                            case Constant.FUND_COUPON_TARGET_USER_MISMATCHING: {
                                showToast(mContext.getString(R.string.fund_coupon_target_user_mismatching));
                                return;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    Log.d(TAG, "接收一对一红包完成");
                    // On success the data is read as a BigDecimal; a null value ends the callback
                    // with no update.
                    BigDecimal amount = (BigDecimal) result.getData();
                    if (amount == null) {
                        return;
                    }
                    UserProfileManager.getInstance().setUserBalance(amount.doubleValue());
                    // Status becomes received before the listener and the detail screen see the
                    // coupon; isEmpty is passed as false.
                    coupon.setStatus(Constant.COUPON_STATUS_RECEIVED);
                    if (mListener != null) {
                        mListener.onReceiveCouponComplete(coupon, false);
                    }
                    // The single-coupon detail screen is opened only while the fragment is still
                    // attached, and the dialog is closed after it.
                    if (getActivity() == null) {
                        return;
                    }
                    startActivity(new Intent(getContext(), SingleCouponDetailActivity.class).putExtra("EXTRA_INFO_COUPON", coupon));
                    dismiss();
                } else {
                    Log.e(TAG, "接收一对一红包出错：" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideLoading();
                Log.e(TAG, "接收一对一红包出错：" + t.getMessage());
            }
        });
    }

    private void receiveFundCoupon(JSONObject jsonObject) {
        RetrofitManager.getInstance().createRequest(AliService.class).receiveFundCoupon(jsonObject).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }

    /**
     * Shows the text as a long Snackbar anchored to the given view.
     */
    private void showToast(View v, String text){
        Snackbar.make(v, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The listener is held in a plain field; while it is null, each callback site skips its
     * notification.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Callbacks the host gets as claims finish or the coupon's state changes; onStatusChange is
     * sent only from the multiple-coupon path.
     */
    public interface OnFragmentInteractionListener {

        /**
         * 领取红包完成回调
         *
         * @param coupon
         * @param isEmpty
         */
        void onReceiveCouponComplete(Coupon coupon, boolean isEmpty);

        /**
         * 红包过期回调
         *
         * @param coupon
         */
        void onCouponExpire(Coupon coupon);

        /**
         * 红包状态回调
         * @param status 0 未领取，1 已领取，-1 已过期，2 已领完
         */
        void onStatusChange(Integer status);
    }

}
