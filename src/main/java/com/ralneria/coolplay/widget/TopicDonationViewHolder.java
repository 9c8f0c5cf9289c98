/*
 * Binds and drives the donation section of a topic inside a RecyclerView row. It shows the
 * received and balance totals, pages through the topic's donation records from the server, and
 * lets a logged-in user donate. setup must run first, because it stores the context and listener,
 * resets paging, wires the click handlers and starts the first page load. A donation passes
 * through an amount dialog, then PayUtils, whose callback supplies a password, then a server call
 * chosen by topic type. On success the user balance, the local totals and the record list are
 * updated in place and reported to the listener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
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
 * Each instance is reused for different topics, so all per-topic state lives in fields that setup
 * and init overwrite.
 */
public class TopicDonationViewHolder extends RecyclerView.ViewHolder implements TopicDonationRecordAdapter.InteractionListener {

    private static final String TAG = "DonationView";
    /**
     * Set by setup and used by every request callback; loadData and the donate paths call it
     * without a null check, so setup must have run first.
     */
    private DonationListener listener;
    /**
     * Filled from the server's "total" on each page load and raised by one locally when a new
     * donation record is created.
     */
    @BindView(R.id.tv_donation_count)
    TextView tv_donationCount;
    @BindView(R.id.tv_donation_amount)
    TextView tv_donationAmount;
    @BindView(R.id.tv_donation_balance)
    TextView tv_donationBalance;
    /**
     * Hidden by init for reward and exposure topics, shown for all others.
     */
    @BindView(R.id.rl_donation_balance)
    ConstraintLayout rl_donation_balance;
    @BindView(R.id.btn_donation)
    Button btn_donation;
    @BindView(R.id.rv_donation)
    RecyclerView rv_donation;
    /**
     * Each click asks loadData for the next page.
     */
    @BindView(R.id.tv_show_more_donation_record)
    TextView tv_showMoreDonationRecord;
    /**
     * Recreated in every setup over the same donationList instance.
     */
    private TopicDonationRecordAdapter donationRecordAdapter;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    private Topic_1 topic;
    private String topicId;
    private Context context;
    /**
     * Copied from the topic in init, and raised by the donated amount after a successful topic
     * donation; a null topic field keeps the previous value.
     */
    private double donationBalance;
    private double receivedDonationAmount;
    /**
     * One-based page index sent to the server; reset to 1 in setup and advanced only after a
     * successful page.
     */
    private int donationPage = 1;
    /**
     * Page size sent with each request, 10 unless setSize changes it.
     */
    private int donationSize = 10;
    /**
     * Null until a page arrives or a first donation is recorded; firstDonation treats null as
     * zero.
     */
    private Integer donationCount;
    /**
     * Taken from the server's hasNextPage; starts as true after setup, and loadData itself does
     * not consult it.
     */
    private boolean hasNextPage = true;
    /**
     * Non-null exactly while a page request is in flight; it blocks duplicate loads and lets
     * callbacks recognise their own request.
     */
    private Call<CommonResult> donationCall;
    /**
     * Backing list shared with the adapter, so it is only ever mutated in place and followed by an
     * adapter notify call.
     */
    ArrayList<Donation> donationList = new ArrayList<>();
    public boolean isDonationUpdate = false;

    public TopicDonationViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Prepares the holder for one topic. Call order matters: init refreshes totals, any pending
     * page request is cancelled, paging is reset, the adapter and handlers are rebuilt, and only
     * then is the first page loaded.
     */
    public void setup(final Context context, final Topic_1 topic, DonationListener listener) {
        this.context = context;
        init(topic);
        // Cancelling and clearing the previous request frees loadData to start a new one; if the
        // old callback still fires, its identity check against donationCall drops it, so rows from
        // the previous topic are never appended.
        if (donationCall != null) {
            donationCall.cancel();
            donationCall = null;
        }
        // Paging is reset because a recycled holder may carry the list and page counter of another
        // topic.
        donationList.clear();
        donationPage = 1;
        hasNextPage = true;
        // Re-enabled because a TOPIC_STATUS_ERROR from an earlier donation disables the button.
        btn_donation.setEnabled(true);
        this.listener = listener;
        donationRecordAdapter = new TopicDonationRecordAdapter(context, donationList, this);
        rv_donation.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_donation.setAdapter(donationRecordAdapter);
        tv_showMoreDonationRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        // Checks run in order: a temporary user is sent to LoginActivity; a completed or cancelled
        // reward topic gets a dialog; an exposure topic owned by the current user gets a toast;
        // anything else opens the amount dialog.
        btn_donation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                    context.startActivity(new Intent(context, LoginActivity.class).putExtra("EXTRA_CONTENT", "捐赠需要先登录"));
                    return;
                }
                if (topic.getType() == TopicConstant.TOPIC_TYPE_REWARD) {
                    Integer rewardStatus = topic.getRewardStatus();
                    // A null reward status is not blocked and falls through to the amount dialog.
                    if (rewardStatus != null) {
                        if (rewardStatus == TopicConstant.REWARD_STATUS_COMPLETE) {
                            new ConfirmDialog(context, "提示", "悬赏已完成，不再接受捐赠").show();
                            return;
                        } else if (rewardStatus == TopicConstant.REWARD_STATUS_CANCEL) {
                            new ConfirmDialog(context, "提示", "悬赏已取消，不再接受捐赠").show();
                            return;
                        }
                    }
                } else if (topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE && topic.getuId().equals(UserProfileManager.getInstance().getUserID())) {
                    // 曝光主题中无法给自己捐款
                    Toast.makeText(context, "曝光主题中是无法给自己捐款哦！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirmed amount flows through PayUtils, and its onPrepareComplete password
                // is handed to donation together with the topic captured by setup.
                final NumberInputDialog dialog = NumberInputDialog.newInstance();
                dialog.setConfirmListener(new NumberInputDialog.ConfirmListener() {
                    @Override
                    public void confirm(final Double amount) {
                        Log.d(TAG, "confirm: amount:" + amount);
                        new PayUtils(context, amount, "捐赠 将从账户余额中扣除", new PayUtils.InteractionListener() {
                            @Override
                            public void onPrepareComplete(String password) {
                                donation(amount, password, topic);
                            }
                        });
                    }
                });
                // The context must be a FragmentActivity, otherwise this cast throws
                // ClassCastException.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        });
        // The explanation text depends on topic type: fixed texts for reward and exposure topics,
        // a string resource for every other type.
        tv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tips = "";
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
        // Starts the first page with donationPage 1 and the current donationSize.
        loadData();
    }

    /**
     * Can also be called alone to refresh the topic and totals without reloading the record list.
     * A null received or balance field on the topic leaves the old amount on screen.
     */
    public void init(Topic_1 topic) {
        this.topic = topic;
        if (topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE || topic.getType() == TopicConstant.TOPIC_TYPE_REWARD) {
            // 悬赏主题和曝光主题中不需要显示捐助余额
            rl_donation_balance.setVisibility(View.GONE);
        } else {
            rl_donation_balance.setVisibility(View.VISIBLE);
        }
        if (topic.getDonationReceived() != null) {
            this.receivedDonationAmount = topic.getDonationReceived();
        }
        if (topic.getDonationBalance() != null) {
            this.donationBalance = topic.getDonationBalance();
        }
        this.topicId = topic.getId();
        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
        tv_donationBalance.setText(Utils.moneyFormat(donationBalance));
    }

    /**
     * Takes effect on the next loadData and does not reset the page; for example, changing from 10
     * to 20 while on page 3 requests page 3 with 20 items per page.
     */
    public void setSize(int size) {
        this.donationSize = size;
    }

    /**
     * With no network it reports completion at once so the host can stop its loading indicator.
     * While a request is pending, further calls return silently, so rapid taps on "show more" send
     * one request.
     */
    public void loadData() {
        if (!Helper.getInstance().isNetworkConnected()) {
            listener.onLoadDonationComplete();
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        if (donationCall != null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", donationPage);
        params.put("size", donationSize);
        params.put("topicId", topicId);
        // The request carries page, size and topicId; the call object is kept so the callbacks and
        // setup can identify and cancel it.
        donationCall = RetrofitManager.getInstance().createRequest(DonationService.class).queryTopicDonations(params);
        donationCall.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // A response for a call other than the current donationCall belongs to a cancelled
                // or replaced load and is ignored.
                if (call != donationCall) {
                    return;
                }
                // Cleared before the result is parsed so the next loadData can start even if
                // parsing fails.
                donationCall = null;
                if (TopicDonationViewHolder.this.listener != null) {
                    TopicDonationViewHolder.this.listener.onLoadDonationComplete();
                }
                analysisResponse(response);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (call != donationCall) {
                    return;
                }
                donationCall = null;
                if (TopicDonationViewHolder.this.listener != null) {
                    TopicDonationViewHolder.this.listener.onLoadDonationComplete();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Worked example with size 10: page 1 returns total 25, hasNextPage true and 10 items, so the
     * list holds 10 and donationPage becomes 2. Page 3 later returns 5 items and hasNextPage
     * false, so onHaveNotMoreData fires, the list holds 25 and donationPage becomes 4. A server
     * error or unsuccessful response only logs, so the same page is requested again next time.
     */
    void analysisResponse(Response<CommonResult> response) {
        CommonResult result = response.body();
        if (response.isSuccessful() && result != null) {
            if (result.isError()) {
                Log.e(TAG, "onResponse: " + result.getErrMsg());
            } else {
                // The data payload must be a JSONObject with total, hasNextPage and list keys.
                JSONObject data = (JSONObject) result.getData();
                Log.d(TAG, "onResponse: 获取捐赠数据完成：" + data.toJSONString());
                donationCount = data.getInteger("total");
                tv_donationCount.setText("" + donationCount);
                hasNextPage = data.getBoolean("hasNextPage");
                if (!hasNextPage && TopicDonationViewHolder.this.listener != null) {
                    TopicDonationViewHolder.this.listener.onHaveNotMoreData();
                }
                JSONArray jsonArray = data.getJSONArray("list");
                List<Donation> result1 = jsonArray.toJavaList(Donation.class);
                // Pages are appended to the end, and the whole adapter is refreshed.
                donationList.addAll(result1);
                donationRecordAdapter.notifyDataSetChanged();
                donationPage++;
            }
        } else {
            Log.e(TAG, "onResponse: " + response.message());
        }
    }

    /**
     * Builds the request for either donation path. The map holds a reference to the Donation
     * object, so fields set after the put still reach the request. Exposure topics use the
     * exposure donation type with the topic owner's id as tId; every other topic reuses the topic
     * type as the donation type. The password is sent only when non-empty.
     */
    void donation(final double amount, String password, final Topic_1 topic) {
        final Donation donation = new Donation();
        donation.setAmount(amount);
        HashMap<String, Object> params = new HashMap<>();
        params.put("donation", donation);
        if (!TextUtils.isEmpty(password)) {
            params.put("payPassword", password);
        }
        donation.setoId(topicId);
        if (topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE) {
            // 给曝光发起者捐赠
            donation.setType(Constant.DONATION_TYPE_TO_EXPOSURE);
            donation.settId(topic.getuId());
            donationToExposure(donation, params);
        } else {
            donation.setType(topic.getType());
            donationToTopic(donation, params);
        }
    }

    /**
     * The progress bar is shown before the request and hidden in both callbacks. The offline check
     * uses a direct Toast because no request has started.
     */
    private void donationToTopic(final Donation donation, HashMap<String, Object> params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, TopicDonationViewHolder.this.context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        listener.showProgressBar(true);
        RetrofitManager.getInstance().createRequest(DonationService.class).donationToTopic(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                listener.showProgressBar(false);
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        // Server error codes are mapped to user messages; unlisted codes fall to
                        // the generic busy message.
                        int code = result.getCode();
                        switch (code) {
                            case Constant.GET_LOCK_FAIL:
                            case Constant.UNKNOWN_ERROR:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.system_busy));
                                break;
                            case Constant.PAY_PASSWORD_ERROR:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.pay_password_error));
                                break;
                            case Constant.BALANCE_NOT_ENOUGH:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.balance_not_enough));
                                break;
                            case Constant.NO_PAY_PASSWORD:
                                listener.showToast("没有支付密码");
                                break;
                            case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                listener.showToast("还没有设置支付密码");
                                break;
                            // The topic no longer accepts donations, so the button stays disabled
                            // until the next setup re-enables it.
                            case Constant.TOPIC_STATUS_ERROR: {
                                listener.showToast(result.getErrMsg());
                                btn_donation.setEnabled(false);
                                btn_donation.setText("捐赠");
                                break;
                            }
                            default:
                                listener.showToast(context.getString(R.string.system_busy));
                                break;
                        }
                    } else {
                        JSONObject data = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 捐赠完成" + data.toJSONString());
                        // The user's new account balance from the server is stored globally.
                        double balance = data.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(balance);
                        // Topic donations are marked revocable; the status is kept on the object
                        // that firstDonation may insert.
                        donation.setStatus(Constant.DONATION_STATUS_COULD_REVOKE);
                        // When the server returns a historyDonation, this donation merged into an
                        // earlier record by the same user, so that record is moved to the top.
                        // Otherwise a new record is built from donationId, which also raises the
                        // count.
                        if (data.containsKey("historyDonation")) {
                            Donation historyDonation = data.getObject("historyDonation", Donation.class);
                            historyDonation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                            showDonation(historyDonation);
                        } else {
                            String donationId = data.getString("donationId");
                            firstDonation(donationId, donation);
                        }
                        // Both totals grow by the amount whichever branch ran; for example,
                        // received 50.0 and balance 20.0 with a 5.0 donation become 55.0 and 25.0,
                        // and those values go to the listener.
                        receivedDonationAmount += donation.getAmount();
                        donationBalance += donation.getAmount();
                        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
                        tv_donationBalance.setText(Utils.moneyFormat(donationBalance));
                        listener.onCommitDonationComplete(receivedDonationAmount, donationBalance);
                    }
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
     * Replaces a record with the same id, or inserts it at the top when none is found. The
     * existing praise state is carried over because the server copy may lack it. For a match at
     * index 3, the record is removed, reinserted at 0, and the adapter gets notifyItemMoved(3, 0)
     * then notifyItemChanged(0). The donation count is not changed here.
     */
    private void showDonation(Donation donation) {
        boolean has = false;
        for (int i = 0; i < donationList.size(); i++) {
            Donation indexDonation = donationList.get(i);
            if (TextUtils.equals(indexDonation.getId(), donation.getId())) {
                donationList.remove(i);
                donation.setHasPraise(indexDonation.getHasPraise());
                donation.setPraiseSize(indexDonation.getPraiseSize());
                donationList.add(0, donation);
                if (i != 0) {
                    donationRecordAdapter.notifyItemMoved(i, 0);
                }
                donationRecordAdapter.notifyItemChanged(0);
                has = true;
                break;
            }
        }
        if (!has) {
            donationList.add(0, donation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }

    /**
     * Completes a locally built record so the adapter can show it without reloading: server id,
     * current user, no praise, and the current time. It also raises donationCount, with null
     * counted as zero.
     */
    private void firstDonation(String donationId, Donation donation) {
        donation.setId(donationId);
        donation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
        donation.setHasPraise(false);
        donation.setCreated(new Date());
        donationCount = donationCount == null ? 1 : donationCount + 1;
        tv_donationCount.setText("" + donationCount);
        // An empty list gets a full refresh; otherwise the record is inserted at the top with an
        // insert notification.
        if (donationList.size() == 0) {
            donationList.add(donation);
            donationRecordAdapter.notifyDataSetChanged();
        } else {
            donationList.add(0, donation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }

    private void donationToPerson(final Donation donation, final HashMap<String, Object> params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        listener.showProgressBar(true);
        RetrofitManager.getInstance().createRequest(DonationService.class).donationToPerson(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                listener.showProgressBar(false);
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        int code = result.getCode();
                        switch (code) {
                            case Constant.GET_LOCK_FAIL:
                            case Constant.UNKNOWN_ERROR:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.system_busy));
                                break;
                            case Constant.PAY_PASSWORD_ERROR:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.pay_password_error));
                                break;
                            case Constant.BALANCE_NOT_ENOUGH:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.balance_not_enough));
                                break;
                            case Constant.NO_PAY_PASSWORD:
                                listener.showToast("没有支付密码");
                                break;
                            case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                listener.showToast("还没有设置支付密码");
                                break;
                        }
                    } else {
                        JSONObject data = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 捐赠完成" + data.toJSONString());
                        double balance = data.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(balance);
                        donation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                        donation.setHasPraise(false);
                        donationList.add(0, donation);
                        donationRecordAdapter.notifyDataSetChanged();
                        receivedDonationAmount += donation.getAmount();
                        donationBalance += donation.getAmount();
                        donationCount++;
                        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
                        tv_donationCount.setText("" + String.valueOf(donationCount));
                        listener.onCommitDonationComplete(receivedDonationAmount, donationBalance);
                    }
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
     * Same flow as donationToTopic, but the record is marked non-revocable and always added as a
     * new entry through firstDonation. Only the received total grows; null is passed as the
     * balance, matching init, which hides the balance row for exposure topics.
     */
    private void donationToExposure(final Donation donation, final HashMap<String, Object> params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        listener.showProgressBar(true);
        RetrofitManager.getInstance().createRequest(DonationService.class).donationToExposure(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                listener.showProgressBar(false);
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        int code = result.getCode();
                        switch (code) {
                            case Constant.GET_LOCK_FAIL:
                            case Constant.UNKNOWN_ERROR:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.system_busy));
                                break;
                            case Constant.PAY_PASSWORD_ERROR:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.pay_password_error));
                                break;
                            case Constant.BALANCE_NOT_ENOUGH:
                                listener.showToast(TopicDonationViewHolder.this.context.getString(R.string.balance_not_enough));
                                break;
                            case Constant.NO_PAY_PASSWORD:
                                listener.showToast("没有支付密码");
                                break;
                            case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                listener.showToast("还没有设置支付密码");
                                break;
                            default:
                                listener.showToast(context.getString(R.string.system_busy));
                                break;
                        }
                    } else {
                        JSONObject data = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 捐赠完成" + data.toJSONString());
                        double balance = data.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(balance);
                        String donationId = data.getString("donationId");
                        donation.setStatus(Constant.DONATION_STATUS_COULD_NOT_REVOKE);
                        firstDonation(donationId, donation);
                        receivedDonationAmount += donation.getAmount();
                        tv_donationAmount.setText(Utils.moneyFormat(receivedDonationAmount));
                        listener.onCommitDonationComplete(receivedDonationAmount, null);
                    }
                } else {
                    Log.d(TAG, "onResponse: " + response.message());
                    listener.showToast(context.getString(R.string.system_busy));
                }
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
     * Reflects the last successful page response, or true right after setup.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    @Override
    public void onItemViewClick(String oId) {

    }

    /**
     * Host callbacks. onLoadDonationComplete fires after each page request ends, or at once when
     * offline. onHaveNotMoreData fires when the server reports no further page. showProgressBar
     * and showToast frame the donation requests. onCommitDonationComplete receives the new totals,
     * with a null balance for exposure topics.
     */
    public interface DonationListener {
        public void onCommitDonationComplete(Double donationReceived, Double donationBalance);

        public void onLoadDonationComplete();

        public void onHaveNotMoreData();

        public void showProgressBar(boolean isShow);

        public void showToast(String msg);
    }
}
