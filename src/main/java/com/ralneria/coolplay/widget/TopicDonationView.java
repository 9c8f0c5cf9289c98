/*
 * A compound Android view that shows a topic's donation totals and a paged list of donation
 * records, and lets the logged-in user donate from their account balance. The two-argument init
 * resets paging, wires the adapter and click handlers, and loads the first page. The one-argument
 * init only refreshes the header totals from a topic. Pages are fetched one at a time through a
 * single in-flight Retrofit call, appended to donationList, and the page counter advances after
 * each parsed page. A donation passes through an amount dialog and a PayUtils password step, then
 * donation() routes it by topic type; on success the list, counters and totals are updated locally
 * and reported to the listener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.adapter.TopicDonationRecordAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.DonationService;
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
 * Passes itself to TopicDonationRecordAdapter as the adapter's InteractionListener, so row clicks
 * arrive in onItemViewClick.
 */
public class TopicDonationView extends LinearLayout implements TopicDonationRecordAdapter.InteractionListener {
    /**
     * Call init(topic, listener) before loadData or any donation. analysisResponse and the
     * donation callbacks use the adapter and listener that init sets, and topicId is only set
     * there.
     */
    public TopicDonationView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.donation_view, this);
        // Binding runs after inflate so the @BindView fields resolve against the children just
        // inflated into this layout.
        ButterKnife.bind(this);
    }

    public TopicDonationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.donation_view, this);
        ButterKnife.bind(this);
    }

    private final static String TAG = "DonationView";

    /**
     * Used for toasts, dialogs, starting LoginActivity and the FragmentActivity cast in the donate
     * handler, so the view must be created with an activity context of that type.
     */
    private Context context;

    @BindView(R.id.rv_donation)
    RecyclerView rv_donation;
    @BindView(R.id.tv_donation_count)
    TextView tv_donationCount;
    @BindView(R.id.tv_donation_amount)
    TextView tv_donationAmount;
    @BindView(R.id.tv_donation_balance)
    TextView tv_donationBalance;
    @BindView(R.id.btn_donation)
    Button btn_donation;
    @BindView(R.id.rl_donation_balance)
    ConstraintLayout rl_donation_balance;
    @BindView(R.id.tv_show_more_donation_record)
    TextView tv_showMoreDonationRecord;
    @BindView(R.id.tv_tips)
    TextView tv_tips;

    private String topicId;
    /**
     * Set from the server's "total" on each parsed page and incremented locally by firstDonation
     * and donationToPerson, so the shown count reflects new donations without a reload.
     */
    private Integer donationCount = 0;

    /**
     * One-based page number for the next query. It advances only after a page is parsed
     * successfully, so a failed or offline attempt retries the same page.
     */
    private int donationPage = 1;
    private int donationSize = 10;
    /**
     * The pending page request, or null when idle. loadData refuses to start a second request
     * while it is set, and callbacks compare against it to drop results from a cancelled call.
     */
    private Call<CommonResult> donationCall;
    private boolean hasNextPage = true;
    /**
     * Header totals. The one-argument init overwrites them only with non-null topic values, and
     * successful donations add to them locally.
     */
    private double receivedDonationAmount;
    private double donationBalance;

    private Topic_1 topic;

    private InteractionListener listener;

    /**
     * The same list instance is handed to the adapter, so it is mutated in place and the adapter
     * notified. Assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<Donation> donationList = new ArrayList<>();
    private TopicDonationRecordAdapter donationRecordAdapter;

    public boolean isDonationUpdate = false;

    public void init(@NonNull Topic_1 topic, @NonNull final InteractionListener listener) {
        init(topic);

        // Cancelling and nulling the pending call makes its callback fail the call != donationCall
        // check. A page of the previous topic then cannot land in the list cleared below, and
        // loadData is free to start the new request.
        if (donationCall != null) {
            donationCall.cancel();
            donationCall = null;
        }
        donationList.clear();
        donationPage = 1;
        hasNextPage = true;
        // Re-enables the button in case an earlier TOPIC_STATUS_ERROR response disabled it.
        btn_donation.setEnabled(true);
        this.listener = listener;

        // A new adapter is built on every init but over the same donationList, so the clear above
        // is what empties the shown records.
        donationRecordAdapter = new TopicDonationRecordAdapter(context, donationList, this);

        rv_donation.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rv_donation.setAdapter(donationRecordAdapter);

        // Each tap requests the next page. Taps while a request is pending are ignored by
        // loadData's in-flight check.
        tv_showMoreDonationRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // The handlers capture the topic passed to this call, not the field. A later init(topic)
        // with a different object refreshes the totals but not these checks.
        btn_donation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Temporary users are sent to LoginActivity with a prompt text in EXTRA_CONTENT
                // instead of seeing the amount dialog.
                if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                    context.startActivity(new Intent(context, LoginActivity.class).putExtra("EXTRA_CONTENT", "捐赠需要先登录"));
                    return;
                }
                // For reward topics, a complete or cancelled status blocks donating with a dialog.
                // A null status or any other value falls through to the amount dialog.
                if (topic.getType() == TopicConstant.TOPIC_TYPE_REWARD) {
                    Integer rewardStatus = topic.getRewardStatus();
                    if (rewardStatus != null) {
                        if (rewardStatus == TopicConstant.REWARD_STATUS_COMPLETE) {
                            new ConfirmDialog(context, "提示", "悬赏已完成，不再接受捐赠").show();
                            return;
                        } else if (rewardStatus == TopicConstant.REWARD_STATUS_CANCEL) {
                            new ConfirmDialog(context, "提示", "悬赏已取消，不再接受捐赠").show();
                            return;
                        }
                    }
                } else if (topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE) {
                    // For exposure topics the owner cannot donate to their own topic; the topic's
                    // uId is compared with the current user id.
                    if (topic.getuId().equals(UserProfileManager.getInstance().getUserID())) {
                        Toast.makeText(context, "曝光主题中是无法给自己捐款哦！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // The chain runs amount dialog, then PayUtils with that amount and a prompt, then
                // donation(amount, password, topic) once PayUtils reports it is ready.
                NumberInputDialog dialog = NumberInputDialog.newInstance();
                dialog.setConfirmListener(new NumberInputDialog.ConfirmListener() {
                    @Override
                    public void confirm(final Double amount) {
                        Log.d(TAG, "confirm: amount:" + amount);
                        new PayUtils(context, amount, "捐赠 将从账户余额中扣除", new PayUtils.InteractionListener() {
                            @Override
                            public void onPrepareComplete(String payPassword) {
                                donation(amount, payPassword, topic);
                            }
                        });
                    }
                });
                // The cast needs the view to live in a FragmentActivity; any other context type
                // throws here.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        });

        // The explanation dialog picks its text by topic type: reward, exposure, or the string
        // resource for all other types.
        tv_tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tips;
                if (topic.getType() == TopicConstant.TOPIC_TYPE_REWARD) {
                    tips = "收到的捐赠将会追加到赏金中，如果悬赏取消，捐赠将会原路返回，如果悬赏成功，则会转发给赏金获得者；在捐赠转发之前可以拆回";
                } else if (topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE) {
                    tips = "收到的捐赠将直接入账至曝光发起者的账户余额中，作为对曝光发起者的鼓励，不可拆回";
                } else {
                    tips = context.getString(R.string.donation_tips_for_focus);
                }
                new ConfirmDialog(context, "说明", tips).show();
            }
        });

        // Starts the first page with page 1 and the current page size.
        loadData();
    }

    /**
     * Refreshes only the header totals. A null donation field keeps the previous value, which
     * starts at 0. The balance row is hidden for type 3 topics and shown for the others.
     */
    public void init(@NonNull Topic_1 topic) {
        this.topic = topic;
        if (topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE) {
            rl_donation_balance.setVisibility(View.GONE);
        } else {
            rl_donation_balance.setVisibility(View.VISIBLE);
        }

        if (topic.getDonationReceived() != null) {
            receivedDonationAmount = topic.getDonationReceived();
        }
        if (topic.getDonationBalance() != null) {
            donationBalance = topic.getDonationBalance();
        }
        topicId = topic.getId();

        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
        tv_donationBalance.setText(Utils.moneyFormat(donationBalance));
    }

    /**
     * Takes effect on the next request only. Call it before init(topic, listener) for it to apply
     * to the first page.
     */
    public void setSize(int size) {
        donationSize = size;
    }

    /**
     * Every attempt that reaches the network check ends with listener.onLoadDonationComplete,
     * whether offline, successful or failed, so callers can stop a loading indicator. Calls made
     * while a request is pending, and stale callbacks, do not fire it.
     */
    public void loadData() {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (listener != null) {
                listener.onLoadDonationComplete();
            }
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }


        // Only one page request runs at a time; otherwise two responses could append the same page
        // twice.
        if (donationCall != null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", donationPage);
        params.put("size", donationSize);
        // The page and size go out with topicId set by init. For example, page 3 with size 10 is
        // the request after two parsed pages.
        params.put("topicId", topicId);
        donationCall = RetrofitManager.getInstance().createRequest(DonationService.class).queryTopicDonations(params);
        donationCall.enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Drops callbacks from a call that init cancelled or replaced.
                        if (call != donationCall) {
                            return;
                        }
                        // Cleared before parsing so the listener, or another tap, can start the
                        // next load right away.
                        donationCall = null;
                        if (listener != null) {
                            listener.onLoadDonationComplete();
                        }
                        analysisResponse(response);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (call != donationCall) {
                            return;
                        }
                        donationCall = null;
                        if (listener != null) {
                            listener.onLoadDonationComplete();
                        }
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Any failed status, missing body, missing data or error flag only logs. donationPage and
     * donationList stay as they were, so the next load retries the same page.
     */
    void analysisResponse(@NonNull Response<CommonResult> response) {
        CommonResult result = response.body();
        if (!response.isSuccessful() || result == null || result.getData() == null) {
            Log.e(TAG, "onResponse: " + response.message());
            return;
        }

        if (result.isError()) {
            Log.e(TAG, "onResponse: " + result.getErrMsg());
            return;
        }

        JSONObject data = (JSONObject) result.getData();
        Log.d(TAG, "onResponse: 获取捐赠数据完成：" + data.toJSONString());

        // The total from the server replaces the count, including local increments made since the
        // last page.
        donationCount = data.getInteger("total");
        tv_donationCount.setText(donationCount + "");

        // When false, the listener hears onHaveNotMoreData. The flag stays false until init(topic,
        // listener) resets it.
        hasNextPage = data.getBoolean("hasNextPage");
        if (!hasNextPage) {
            if (listener != null) {
                listener.onHaveNotMoreData();
            }
        }

        // New records are appended after those already shown. Records added locally at the top
        // stay in place.
        List<Donation> dataList = data.getJSONArray("list").toJavaList(Donation.class);
        donationList.addAll(dataList);
        donationRecordAdapter.notifyDataSetChanged();

        // Advances only here, after a page has been appended. For example, after pages 1 and 2
        // load, the next request asks for page 3.
        donationPage++;
    }

    /**
     * Builds one Donation and a params map for every target. The map holds the same Donation
     * object, so the fields set after the put are part of the request.
     */
    void donation(final double amount, @Nullable String payPassword, final Topic_1 topic) {
        final Donation donation = new Donation();
        donation.setAmount(amount);

        final Map<String, Object> params = new HashMap<>();
        params.put("donation", donation);
        // A null or empty password leaves the key out of the request entirely.
        if (!TextUtils.isEmpty(payPassword)) {
            params.put("payPassword", payPassword);
        }

        donation.setoId(topicId);
        // Exposure donations get their own donation type and target the topic owner's uId. Every
        // other topic type sends the topic's own type as the donation type.
        if (topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE) {
            donation.setType(Constant.DONATION_TYPE_TO_EXPOSURE);
            donation.settId(topic.getuId());
            donationToExposure(donation, params);
        } else {
            donation.setType(topic.getType());
            donationToTopic(donation, params);
        }
    }

    private void donationToTopic(final Donation donation, final Map<String, Object> params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress bar is shown only after the offline check passes, and each callback path
        // hides it before anything else.
        listener.showProgressBar(true);
        RetrofitManager.getInstance().createRequest(DonationService.class).donationToTopic(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        listener.showProgressBar(false);
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            listener.showToast(context.getString(R.string.system_busy));
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            // Server error codes map to toasts. TOPIC_STATUS_ERROR also disables
                            // the button, and codes not listed fall back to the system-busy
                            // message.
                            switch (result.getCode()) {
                                case Constant.GET_LOCK_FAIL:
                                case Constant.UNKNOWN_ERROR:
                                    listener.showToast(context.getString(R.string.system_busy));
                                    break;
                                case Constant.PAY_PASSWORD_ERROR:
                                    listener.showToast(getContext().getString(R.string.pay_password_error));
                                    break;
                                case Constant.NO_PAY_PASSWORD:
                                    listener.showToast("没有支付密码");
                                    break;
                                case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                    listener.showToast("还没有设置支付密码");
                                    break;
                                case Constant.TOPIC_STATUS_ERROR:
                                    listener.showToast(result.getErrMsg());
                                    // After code 1038 the button stays disabled until
                                    // init(topic, listener) runs again.
                                    btn_donation.setEnabled(false);
                                    btn_donation.setText("捐赠");
                                    break;
                                case Constant.BALANCE_NOT_ENOUGH:
                                    listener.showToast(context.getString(R.string.balance_not_enough));
                                    break;
                                default:
                                    listener.showToast(context.getString(R.string.system_busy));
                            }
                            return;
                        }

                        JSONObject data = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 捐赠完成" + data.toJSONString());

                        double balance = data.getDouble("balance");
                        // The server returns the user's new balance, which is stored in
                        // UserProfileManager for other screens.
                        UserProfileManager.getInstance().setUserBalance(balance);

                        // Donations to ordinary topics are marked revocable; exposure donations
                        // are marked non-revocable in donationToExposure.
                        donation.setStatus(Constant.DONATION_STATUS_COULD_REVOKE);

                        // When the response carries historyDonation, that server record goes
                        // through showDonation and replaces any entry with the same id, and the
                        // count is not increased. Otherwise the server's donationId turns the
                        // local object into a new record through firstDonation.
                        if (data.containsKey("historyDonation")) {
                            Donation old = data.getObject("historyDonation", Donation.class);
                            old.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                            showDonation(old);
                        } else {
                            String donationId = data.getString("donationId");
                            firstDonation(donationId, donation);
                        }

                        // Both totals grow by this donation's amount, even when a historyDonation
                        // is returned. For example, received 50.00 and balance 20.00 plus a
                        // donation of 5 show 55.00 and 25.00.
                        receivedDonationAmount += donation.getAmount();
                        donationBalance += donation.getAmount();
                        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
                        tv_donationBalance.setText(Utils.moneyFormat(donationBalance));
                        listener.onCommitDonationComplete(receivedDonationAmount, donationBalance);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        listener.showProgressBar(false);
                        listener.showToast(context.getString(R.string.system_busy));
                    }
                });
    }

    @Override
    public void onItemViewClick(String userId) {

    }

    /**
     * Matches by id with TextUtils.equals. A match is removed, replaced by the new object carrying
     * the old praise state, and put at position 0. For example, a match at index 3 gives
     * notifyItemMoved(3, 0), then notifyItemChanged(0) to rebind the new values. A match at index
     * 0 only gets the change notice. With no match, the record is inserted at the top.
     */
    private void showDonation(Donation donation) {
        boolean find = false;
        for (int i = 0; i < donationList.size(); i++) {
            Donation old = donationList.get(i);
            if (TextUtils.equals(old.getId(), donation.getId())) {
                donationList.remove(i);
                donation.setHasPraise(old.getHasPraise());
                donation.setPraiseSize(old.getPraiseSize());
                donationList.add(0, donation);
                if (i != 0) {
                    donationRecordAdapter.notifyItemMoved(i, 0);
                }
                donationRecordAdapter.notifyItemChanged(0);
                find = true;
                break;
            }
        }
        if (!find) {
            donationList.add(0, donation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }

    /**
     * Fills the fields the server did not return: id, the login user as target user, no praise,
     * and the current time. It also bumps the count text.
     */
    private void firstDonation(String donationId, Donation donation) {
        donation.setId(donationId);
        donation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
        donation.setHasPraise(false);
        donation.setCreated(new Date());

        donationCount++;
        tv_donationCount.setText(donationCount + "");

        // An empty list gets a full refresh and a non-empty one an insert notice at 0. Either way
        // the record ends up first.
        if (donationList.size() == 0) {
            donationList.add(donation);
            donationRecordAdapter.notifyDataSetChanged();
        } else {
            donationList.add(0, donation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }

    /**
     * Follows the same flow as donationToTopic with a different endpoint. Error codes not listed
     * in its switch only produce the log line.
     */
    private void donationToPerson(final Donation donation, final Map<String, Object> params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        listener.showProgressBar(true);
        RetrofitManager.getInstance().createRequest(DonationService.class).donationToPerson(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        listener.showProgressBar(false);
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            listener.showToast(context.getString(R.string.system_busy));
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            switch (result.getCode()) {
                                case Constant.GET_LOCK_FAIL:
                                case Constant.UNKNOWN_ERROR:
                                    listener.showToast(context.getString(R.string.system_busy));
                                    break;
                                case Constant.PAY_PASSWORD_ERROR:
                                    listener.showToast(getContext().getString(R.string.pay_password_error));
                                    break;
                                case Constant.NO_PAY_PASSWORD:
                                    listener.showToast("没有支付密码");
                                    break;
                                case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                    listener.showToast("还没有设置支付密码");
                                    break;
                                case Constant.BALANCE_NOT_ENOUGH:
                                    listener.showToast(context.getString(R.string.balance_not_enough));
                                    break;
                            }
                            return;
                        }

                        JSONObject data = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 捐赠完成" + data.toJSONString());

                        double balance = data.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(balance);

                        donation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                        donation.setHasPraise(false);
                        // The record goes to the top with a full refresh. The count and both
                        // totals grow, and the balance total is reported to the listener without
                        // its text view being set here.
                        donationList.add(0, donation);
                        donationRecordAdapter.notifyDataSetChanged();

                        receivedDonationAmount += donation.getAmount();
                        donationBalance += donation.getAmount();
                        donationCount++;
                        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
                        tv_donationCount.setText(String.valueOf(donationCount));
                        listener.onCommitDonationComplete(receivedDonationAmount, donationBalance);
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
     * Follows the same flow as donationToTopic. On success the record is non-revocable and is
     * always added as new through firstDonation, which also increments the count.
     */
    private void donationToExposure(final Donation donation, final Map<String, Object> params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        listener.showProgressBar(true);
        RetrofitManager.getInstance().createRequest(DonationService.class).donationToExposure(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        listener.showProgressBar(false);
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.d(TAG, "onResponse: " + response.message());
                            listener.showToast(context.getString(R.string.system_busy));
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            switch (result.getCode()) {
                                case Constant.GET_LOCK_FAIL:
                                case Constant.UNKNOWN_ERROR:
                                    listener.showToast(context.getString(R.string.system_busy));
                                    break;
                                case Constant.PAY_PASSWORD_ERROR:
                                    listener.showToast(getContext().getString(R.string.pay_password_error));
                                    break;
                                case Constant.NO_PAY_PASSWORD:
                                    listener.showToast("没有支付密码");
                                    break;
                                case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                    listener.showToast("还没有设置支付密码");
                                    break;
                                case Constant.BALANCE_NOT_ENOUGH:
                                    listener.showToast(context.getString(R.string.balance_not_enough));
                                    break;
                                default:
                                    listener.showToast(context.getString(R.string.system_busy));
                                    break;
                            }
                            return;
                        }

                        JSONObject data = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 捐赠完成" + data.toJSONString());

                        double balance = data.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(balance);

                        String donationId = data.getString("donationId");
                        donation.setStatus(Constant.DONATION_STATUS_COULD_NOT_REVOKE);
                        firstDonation(donationId, donation);

                        // Only the received total grows, and null goes to the listener as the
                        // second value, since exposure topics hide the balance row.
                        receivedDonationAmount += donation.getAmount();
                        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
                        listener.onCommitDonationComplete(receivedDonationAmount, null);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        listener.showProgressBar(false);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        listener.showToast(context.getString(R.string.system_busy));
                    }
                });
    }

    /**
     * Stays true until a loaded page reports hasNextPage false, and init(topic, listener) sets it
     * true again.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    /**
     * Implemented by the host screen. showProgressBar and showToast wrap each donation request,
     * onLoadDonationComplete follows each page attempt, and onHaveNotMoreData follows a page that
     * reports no further pages.
     */
    public interface InteractionListener {
        /**
         * Receives the updated received total and donation balance after a successful donation.
         * The second value is null for exposure topics.
         */
        void onCommitDonationComplete(Double totalDonation, Double overPayout);

        void onHaveNotMoreData();

        void onLoadDonationComplete();

        void showProgressBar(boolean show);

        void showToast(String msg);
    }
}
