/*
 * Shows one coupon's details, taken either from a Coupon parcel in the arguments or fetched by id
 * from the server. initViewsAndEvents reads the arguments, decides whether the logged-in user is
 * the sender by comparing user ids, and either renders at once through showCoupon or calls
 * getCouponFromService. That callback replaces couponInfo, isSender and targetUser before it
 * renders. showCoupon picks the sender or the receiver layout, and only the sender path goes on to
 * setView, which fills the receiver row and status text by the coupon's status and type. Those
 * three fields are the state shared across these steps.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.CouponRecordActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 优惠卷详情
 */
public class SingleCouponDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SingleCouponDetailFragment.class.getSimpleName();

    /**
     * Read from the "couponId" argument, but the parcelled coupon's own id replaces it whenever a
     * coupon was passed.
     */
    private String couponId;


    /**
     * The "isSender" argument is used only when no coupon was passed; otherwise it is recomputed
     * from user ids here and again after each fetch.
     */
    private boolean isSender;
    private User myUser;
    /**
     * The other party shown on the page: the sender's profile for a receiver, the receiver's
     * profile for a sender.
     */
    private User targetUser;

    private TextView mTvGreeting,
            mTvMoneyAmount,
            mTvMoneyUse,
            tvCheckRecords,
            mTvMoneyStatus;

    private TextView mTvSender,
            mTvItemAmount,
            mTvTime,
            mTvReceiver;
    private ImageView mIvSenderAvatar;
    private ImageView mIvReceiverAvatar;
    private View receiverInfoLayout;
    private View statusLayout;
    private Coupon couponInfo;

    private ProgressBar progressBar;

    public SingleCouponDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment SingleCouponDetailFragment.
     */

    public static SingleCouponDetailFragment newInstance(Intent intent) {
        // All of the intent's extras become the arguments, so the "EXTRA_INFO_COUPON", "couponId"
        // and "isSender" keys read later are exactly what the caller put in the intent.
        SingleCouponDetailFragment fragment = new SingleCouponDetailFragment();
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.rp_fragment_single_packet_detail, container, false);
        // Views and the first render or fetch are set up inside onCreateView, so every view exists
        // before a request can return.
        initViewsAndEvents(rootView);
        return rootView;
    }

    protected void initViewsAndEvents(View rootView) {

        // Without arguments, couponId stays null and the fetch below is made with a null id.
        if (getArguments() != null) {
            couponInfo = getArguments().getParcelable("EXTRA_INFO_COUPON");
            couponId = getArguments().getString("couponId");
            isSender = getArguments().getBoolean("isSender");
            if (couponInfo != null) {
                couponId = couponInfo.getId();
                targetUser = couponInfo.getTargetUser();
            }

        }


        // The logged-in user supplies the uId compared with the coupon's uId to decide sender or
        // receiver.
        myUser = UserProfileManager.getInstance().getLoginUserInfo();

        progressBar = rootView.findViewById(R.id.progress_bar);

        ImageView mIvBg = (ImageView) rootView.findViewById(R.id.iv_detail_bg);
        mIvSenderAvatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        ImageView mIvRandom = (ImageView) rootView.findViewById(R.id.iv_group_random);
        mTvSender = (TextView) rootView.findViewById(R.id.tv_money_sender);
        mTvGreeting = (TextView) rootView.findViewById(R.id.tv_greeting);
        mTvMoneyAmount = (TextView) rootView.findViewById(R.id.tv_money_amount);
        mTvMoneyUse = (TextView) rootView.findViewById(R.id.tv_money_use);
        tvCheckRecords = rootView.findViewById(R.id.tv_check_records);
        mTvMoneyStatus = (TextView) rootView.findViewById(R.id.tv_money_status);
        statusLayout=rootView.findViewById(R.id.status_layout);
        receiverInfoLayout=rootView.findViewById(R.id.layout_item);

        mIvReceiverAvatar=(ImageView)rootView.findViewById(R.id.iv_item_avatar_icon);
        mTvReceiver=(TextView)rootView.findViewById(R.id.tv_money_to_user);
        mTvTime=(TextView)rootView.findViewById(R.id.tv_time);
        mTvItemAmount=(TextView)rootView.findViewById(R.id.tv_item_money_amount);

        tvCheckRecords.setOnClickListener(this);

        // A sender always refetches, so the reply carries receiver details; a receiver refetches
        // only when the parcel lacks targetUser. Without a parcel there is nothing to show, so the
        // fetch is the only route.
        if (couponInfo != null) {

            isSender = TextUtils.equals(myUser.getuId(), couponInfo.getuId());
            if (isSender) {
                //如果自己是发送者，则从服务获取一次信息，因为服务会在此时返回接收人信息，如果不使用发送优惠卷成功时返回的数据，会导致领取者处于领取中状态
                getCouponFromService(couponId);
            } else {
                //如果自己为接收者，则发过来的数据中必须包含发送者信息和对象信息 targetUser
                if (targetUser == null) {
                    getCouponFromService(couponId);
                } else {
                    //如果有targeUser信息，不尽兴查询
                    showCoupon();
                }
            }
        } else {
            // With no parcel, the "isSender" argument alone picks which endpoint
            // getCouponFromService calls.
            getCouponFromService(couponId);
        }
    }



    private void showCoupon() {
        mTvGreeting.setText(couponInfo.getGreeting());

        if (isSender) {
            //接收人信息为自己的信息,头像用户名不变，显示接收人信息

            showCouponSenderInfo(myUser);
            mTvMoneyStatus.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the row's space in the layout; setView makes it visible again when
            // the coupon has been received.
            receiverInfoLayout.setVisibility(View.INVISIBLE);

            //显示发出了多少优惠券
            mTvMoneyAmount.setText(String.format(getString(R.string.detail_money_sign), couponInfo.getAmount().toString()));

            statusLayout.setVisibility(View.VISIBLE);
            mTvMoneyUse.setVisibility(View.GONE);
            tvCheckRecords.setVisibility(View.GONE);
            setView();
        } else {
            //接收人为自己，头像用户名显示为发送人的
            //显示领取了多少优惠券
            showCouponSenderInfo(targetUser);
            statusLayout.setVisibility(View.GONE);
            receiverInfoLayout.setVisibility(View.GONE);
            mTvMoneyUse.setVisibility(View.VISIBLE);
            mTvMoneyAmount.setText(String.format(getString(R.string.detail_money_sign), couponInfo.getAmount().toString()));
            mTvMoneyUse.setText(getResources().getString(R.string.money_save_in_wallet));
        }

    }

    /**
     * A null user leaves the sender name and avatar as the layout shows them.
     */
    private void showCouponSenderInfo(User user) {
        if (user == null) {
            return;
        }
        mTvSender.setText(user.getUsername());
        GlideLoadUtils.glideLoad(getActivity(), user.getAvatar(), mIvSenderAvatar, R.drawable.tx_default_avatar_1);

    }


    private void getCouponFromService(String couponId) {
        progressBar.setVisibility(View.VISIBLE);
        CouponService couponService = RetrofitManager.getInstance().createRequest(CouponService.class);

        //获取接口，发送者查看获取的是所有接收人信息，不算接收者消息
        Call<CommonResult> call = couponService.getCouponAndReceiverInfo(couponId);

        // The endpoint follows isSender at the moment of the call: the receiver-info query for a
        // sender, the sender-info query otherwise, which is the one that counts as the coupon
        // being claimed.
        if (isSender) {
            //自己发送的优惠卷，不算接收人领取优惠卷
            call = couponService.getCouponAndReceiverInfo(couponId);
        } else {
            //自己领取别人的优惠卷，算接收人,视为领取了优惠卷
            call = couponService.getCouponAndSenderInfo(couponId);
        }

        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);

                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "获取优惠卷详情出错：" + response.message());
                    // getResources needs an attached fragment, so every toast in this callback is
                    // guarded by isAdded.
                    if (isAdded()) {
                        showToast(getResources().getString(R.string.system_busy));
                    }
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "获取优惠卷详情出错：" + result.getErrMsg());
                    // Of the server-reported errors, only an invalid token produces a toast; the
                    // rest are only logged.
                    if (result.getCode() == Constant.TOKEN_INVALID) {
                        if (isAdded()) {
                            showToast(getResources().getString(R.string.login_expire));
                        }
                    }
                    return;
                }

                Object data = result.getData();
                if (data == null) {
                    Log.e(TAG, "onResponse: 返回信息为空，没有找到红包信息" + "  couponId:" + couponId);
                    return;
                }
                JSONObject json = (JSONObject) result.getData();
                Log.d(TAG, "获取优惠卷详情完成" + json.toString());
                couponInfo = json.toJavaObject(Coupon.class);


                // Sender status and targetUser are taken again from the fetched coupon, since the
                // server's reply can differ from the argument values.
                isSender = TextUtils.equals(myUser.getuId(), couponInfo.getuId());
                targetUser = couponInfo.getTargetUser();

                // The fields are updated even after detaching, but rendering is skipped because
                // showCoupon reads resources and views.
                if (!isAdded()) {
                    return;
                }
                showCoupon();

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
                if (isAdded()) {
                    showToast(getResources().getString(R.string.system_busy));
                }
            }
        });
    }

    /**
     * Only the RECEIVED and RECEIVABLE statuses change anything; for any other status the status
     * text stays empty and the receiver row stays INVISIBLE as showCoupon left it.
     */
    private void setView() {
        if (couponInfo.getStatus() == Constant.COUPON_STATUS_RECEIVED) {
            receiverInfoLayout.setVisibility(View.VISIBLE);
            if (targetUser != null) {
                GlideLoadUtils.glideLoad(getActivity(), targetUser.getAvatar(), mIvReceiverAvatar, R.drawable.tx_default_avatar_1);
                mTvReceiver.setText(targetUser.getUsername());
            }

            // The time shown is the last update when present, else the creation time.
            if (couponInfo.getUpdated() != null) {
                mTvTime.setText(DateUtils.getTimestampString(couponInfo.getUpdated()));
            } else {
                mTvTime.setText(DateUtils.getTimestampString(couponInfo.getCreated()));
            }
            // The row amount goes through Utils.moneyFormat, while the header and the status text
            // use the amount's plain toString.
            mTvItemAmount.setText(String.format(getString(R.string.detail_money_sign), Utils.moneyFormat(couponInfo.getAmount())));
            //可能是转账完成，也可能是 领取完成

            if (couponInfo.getType() == Constant.COUPON_TYPE_ALI_FUND) {
                // The fund type gets its own message; every other type uses the coin wording.
                mTvMoneyStatus.setText(String.format(getResources().getString(R.string.fund_coupon_received), couponInfo.getAmount().toString()));
            } else {
                mTvMoneyStatus.setText(String.format(getResources().getString(R.string.coin_coupon_received), couponInfo.getAmount().toString()));
            }

        } else if (couponInfo.getStatus() == Constant.COUPON_STATUS_RECEIVABLE) {
            receiverInfoLayout.setVisibility(View.GONE);

            if (couponInfo.getType() == Constant.COUPON_TYPE_ALI_FUND) {
                mTvMoneyStatus.setText(String.format(getResources().getString(R.string.fund_coupon_not_receive), couponInfo.getAmount().toString()));
            } else {
                mTvMoneyStatus.setText(String.format(getResources().getString(R.string.coin_coupon_not_receive), couponInfo.getAmount().toString()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_records:
                // Opens the coupon record list with no extras.
                startActivity(new Intent(getActivity(), CouponRecordActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
