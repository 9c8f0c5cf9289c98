/*
 * Shows the donations made on a forward and lets the logged-in user add one. init resets the
 * view's state, wires the donate button and the tips text, and calls loadData. loadData fetches
 * one page of records for the current page and size, and analysisResponse appends that page and
 * advances the page number. A donation passes from the amount dialog through PayUtils to donation
 * and then donationToPerson; a successful reply updates the stored balance, puts the record at the
 * top of the list and adds to the shown total. donationToPerson calls InteractionListener without
 * a null check, so init must get a non-null listener before anyone donates.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ForwardDonationRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.service.ForwardService;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 转发的打赏VIEW
 */
public class ForwardDonationView extends LinearLayout {
    /**
     * Kept from the constructor and used for toasts, dialogs and the adapter. The donate flow
     * casts it to FragmentActivity, so it must be one.
     */
    private Context context;
    private static final String TAG = "DonationView";
    /**
     * 1-based page number sent to the server. init resets it to 1, and analysisResponse advances
     * it only after a page is parsed, so after a failed request the next loadData asks for the
     * same page again.
     */
    private int donationPage = 1;
    /**
     * Page size sent with every query; setSize must be called before loadData to affect the next
     * request.
     */
    private int donationSize = 5;
    /**
     * Starts true, so a view that has never loaded reports that more data exists; each successful
     * page replaces it with the server's hasNextPage flag.
     */
    private boolean hasNextPage = true;//还有下一页数据
    /**
     * The annotated view fields are filled by ButterKnife.bind in both constructors, so they can
     * be used from init onward.
     */
    @BindView(R.id.btn_donation)
    Button btn_donation;
    @BindView(R.id.rv_donation)
    RecyclerView rv_donation;
    @BindView(R.id.tv_donation_count)
    TextView tv_donationCount;
    @BindView(R.id.tv_donation_amount)
    TextView tv_donationAmount;
    @BindView(R.id.tv_donation_balance)
    TextView tv_donationBalance;
    @BindView(R.id.rl_donation_balance)
    ConstraintLayout rl_donationBalance;
    @BindView(R.id.tv_tips)
    TextView tv_tips;

    /**
     * Backing list shared with donationRecordAdapter: init clears it, paging appends to it and
     * donations prepend to it, and each change is followed by an adapter notify call.
     */
    ArrayList<Donation> donationList = new ArrayList<>();
    /**
     * Total from the last page reply; stays null until a page loads, and firstDonation counts null
     * as 0.
     */
    private Integer donationCount;
    /**
     * forwardAmount is replaced on every init. donationAmount is reset on every init and takes the
     * forward's donation amount when it is neither null nor 0, and it also grows after each successful
     * donation. The total shown is their sum.
     */
    private double donationAmount,forwardAmount;

    private ForwardDonationRecordAdapter donationRecordAdapter;
    private Forward forward;
    private InteractionListener listener;

    /**
     * Both constructors inflate the same layout into this view and only then bind the fields,
     * because binding looks the views up among the inflated children.
     */
    public ForwardDonationView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.donation_view, this);
        ButterKnife.bind(this);

    }

    public ForwardDonationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.donation_view, this);
        ButterKnife.bind(this);
    }

    public void setSize(int size) {
        this.donationSize = size;
    }

    /**
     * 初始化
     *
     * @param forward
     * @param listener
     */
    public void init(Forward forward, final InteractionListener listener) {
        donationList.clear();
        donationPage = 1;
        this.forward = forward;
        this.listener = listener;
        forwardAmount =forward.getAmount();
        donationAmount = 0;
        if (forward.getDonationAmount()!=null&&forward.getDonationAmount()!=0){
            donationAmount = forward.getDonationAmount();
        }

        tv_donationAmount.setText(Utils.moneyFormat(forwardAmount+donationAmount));
        rl_donationBalance.setVisibility(GONE);
        donationRecordAdapter = new ForwardDonationRecordAdapter(context, donationList);
        rv_donation.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rv_donation.setAdapter(donationRecordAdapter);
        // Nested scrolling is turned off so the list scrolls together with its parent rather than
        // on its own.
        rv_donation.setNestedScrollingEnabled(false);
        // Read once per init, so the self-donation check uses the user who was logged in when init
        // ran.
        final User myUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        //调整打赏金额并开始捐赠
        btn_donation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the logged-in user's id with the forward's target user id; only a
                // different user gets the amount dialog.
                if (myUserInfo.getUId().equals(forward.getTargetUser().getUId())){
                    ConfirmDialog dialog = new ConfirmDialog(context, "提示", "不能给自己捐款哦");
                    dialog.show();
                }else {
                    NumberInputDialog dialog = NumberInputDialog.newInstance();
                    dialog.setConfirmListener(new NumberInputDialog.ConfirmListener() {
                        @Override
                        public void confirm(final Double amount) {
                            Log.d(TAG, "confirm: forwardAmount:" + amount);
                            // PayUtils gathers the pay password for the chosen amount and hands it
                            // to onPrepareComplete, which submits the donation.
                            new PayUtils(context, amount, "捐赠 将从账户余额中扣除", new PayUtils.InteractionListener() {
                                @Override
                                public void onPrepareComplete(final String payPassword) {
                                    donation(amount, payPassword);
                                }
                            });

                        }
                    });
                    // Gets the fragment manager through a FragmentActivity cast; any other context
                    // throws ClassCastException here.
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                }

            }
        });

        tv_tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(context,"说明","该类型的捐赠直接捐给最终的用户，不能拆回").show();
            }
        });


        loadData();

    }


    /**
     * 加载数据
     */
    public void loadData() {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_LONG).show();
            return;
        }
        //加载数据
        Map<String, Object> map = new HashMap<>();
        map.put("page", donationPage);
        map.put("size", donationSize);
        map.put("forwardId", forward.getfId());
        Call<CommonResult> donationCall = RetrofitManager.getInstance().createRequest(ForwardService.class).queryForwardDonations(map);
        donationCall.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (listener != null) {
                    listener.onLoadDonationComplete();
                }
                analysisResponse(response);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (listener != null) {
                    listener.onLoadDonationComplete();
                }
            }
        });
    }

    /**
     * 解析返回数据
     *
     * @param response
     */
    void analysisResponse(Response<CommonResult> response) {
        CommonResult commonResult = response.body();
        if (response.isSuccessful() && commonResult != null) {
            if (commonResult.isError()) {
                Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                return;
            }
            JSONObject data = (JSONObject) commonResult.getData();
            Log.d(TAG, "onResponse: 获取捐赠数据完成：" + data.toJSONString());
            donationCount = data.getInteger("total");
            tv_donationCount.setText(Utils.numberFormat(donationCount));
            hasNextPage = data.getBoolean("hasNextPage");
            if (!hasNextPage) {
                if (listener != null) {
                    listener.onHaveNotMoreData();
                }
            }

            //捐赠记录列表
            List<Donation> records = data.getJSONArray("list").toJavaList(Donation.class);
            donationList.addAll(records);
            donationRecordAdapter.notifyDataSetChanged();
            donationPage++;
        } else {
            Log.e(TAG, "onResponse: " + response.message());
        }

    }

    /**
     * 提交打赏
     *
     * @param amount
     */
    void donation(double amount, String payPassword) {
        Donation donation = new Donation();
        donation.setAmount(amount);

        Map<String, Object> map = new HashMap<>();
        map.put("donation", donation);
        if (!TextUtils.isEmpty(payPassword)) {
            map.put("payPassword", payPassword);
        }

        donation.setfId(forward.getfId());
        donation.settId(forward.getTargetUser().getuId());
        donationToPerson(donation, map);
    }


    /**
     * 捐赠
     *
     * @param donationMap
     */
    private void donationToPerson(final Donation donation, Map<String, Object> donationMap) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_LONG).show();
            return;
        }
        listener.showProgressBar(true);
        Call<CommonResult> donationCall = RetrofitManager.getInstance().createRequest(DonationService.class).donationToPerson(donationMap);
        donationCall.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                listener.showProgressBar(false);
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                        int code = commonResult.getCode();
                        switch (code) {
                            case Constant.BALANCE_NOT_ENOUGH:
                                listener.showToast(context.getString(R.string.balance_not_enough));
                                break;
                            case Constant.PAY_PASSWORD_ERROR://支付密码不正确
                                listener.showToast(getContext().getString(R.string.pay_password_error));
                                break;
                            case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                listener.showToast("还没有设置支付密码");
                                break;
                            case Constant.NO_PAY_PASSWORD:
                                listener.showToast("没有支付密码");
                                break;
                            case Constant.GET_LOCK_FAIL:
                            case Constant.UNKNOWN_ERROR:
                                listener.showToast(context.getString(R.string.system_busy));
                                break;
                        }

                        return;
                    }
                    JSONObject data = (JSONObject) commonResult.getData();
                    Log.d(TAG, "onResponse: 捐赠完成" + data.toJSONString());
                    double balance = data.getDouble("balance");
                    //更新本地数据
                    UserProfileManager.getInstance().setUserBalance(balance);
                    //用户是否已经捐赠过
                    if (data.containsKey("historyDonation")){
                        Donation historyDonation = data.getObject("historyDonation", Donation.class);
                        //更新对应记录
                        historyDonation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                        showDonation(historyDonation);
                    }else{
                        String donationId = data.getString("donationId");
                        firstDonation(donationId, donation);
                    }
                    donationAmount+=donation.getAmount();
                    tv_donationAmount.setText(Utils.moneyFormat(forwardAmount+donationAmount));
                    listener.onCommitDonationComplete();
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    listener.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                listener.showProgressBar(false);
                listener.showToast(context.getString(R.string.system_busy));
            }
        });

    }



    /**
     * 展示捐赠
     *
     * @param donation
     */
    private void showDonation(Donation donation) {
        boolean hasFind = false;
        //是否已经显示在最前面
        for (int i = 0; i < donationList.size(); i++) {
            Donation donation1 = donationList.get(i);
            if (TextUtils.equals(donation1.getId(), donation.getId())) {
                donationList.remove(i);
                donationList.add(0, donation);
                if (i!=0){
                    donationRecordAdapter.notifyItemMoved(i, 0);
                }
                donationRecordAdapter.notifyItemChanged(0);
                hasFind = true;
                break;
            }
        }
        if (!hasFind){
            donationList.add(0,donation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }


    /**
     * 第一次捐赠
     *
     * @param donationId 捐赠的ID
     * @param donation
     */
    private void firstDonation(String donationId, Donation donation) {
        donation.setId(donationId);
        donation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
        donation.setHasPraise(false);
        donation.setCreated(new Date());
        donation.setStatus(30);
        //增加数量
        donationCount = (donationCount == null ? 0 : donationCount) + 1;
        tv_donationCount.setText(donationCount+"");
        //展示
        if (donationList.size() == 0) {
            donationList.add(donation);
            donationRecordAdapter.notifyDataSetChanged();
        } else {
            donationList.add(0, donation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }


    /**
     * False once a page reply says there is no next page; init does not reset it.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void showMoreDonationTextView(boolean isShow) {
    }


    /**
     * 加载数据完成之后的回调
     */
    public interface InteractionListener {

        /**
         * 提交完成
         */
        void onCommitDonationComplete();

        /**
         * 提交
         *
         * @param isShow
         */
        void showProgressBar(boolean isShow);

        /**
         * 提示
         *
         * @param tip
         */
        void showToast(String tip);

        /**
         * 没有更多数据
         */
        void onHaveNotMoreData();

        /**
         * 数据加载完成
         */
        void onLoadDonationComplete();
    }


}
