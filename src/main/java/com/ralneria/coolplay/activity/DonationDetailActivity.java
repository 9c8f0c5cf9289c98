/*
 * Shows one donation fetched from the server by id, and lets the donor revoke it or reach customer
 * service. onCreate reads the id from the launching intent and calls loadData, whose callback
 * stores the donation and an optional sendUser in fields and then calls setupViews. setupViews
 * picks a layout method by donation type, and most of those pick a further layout by status; each
 * one sets visibility, status text, the time label and click listeners, then fills the sender,
 * topic and receiver rows. A successful revoke updates the stored donation, the cached balance and
 * the activity result, then reruns setupViews on the same views.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 捐赠/充值详情页面
 */
public class DonationDetailActivity extends BaseActivity {


    private static final String TAG = "RechargeDetailActivity";

    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_type)
    TextView tv_type;
    /**
     * Bound to the tv_amount_tips view but used as the status line; its text, colour and click
     * listener change with the donation status.
     */
    @BindView(R.id.tv_amount_tips)
    TextView tv_status;
    @BindView(R.id.iv_sender_avatar)
    ImageView iv_senderAvatar;
    @BindView(R.id.tv_sender_name)
    TextView tv_senderName;
    @BindView(R.id.iv_receiver_avatar)
    ImageView iv_receiverAvatar;
    @BindView(R.id.tv_receiver_name)
    TextView tv_receiverName;
    @BindView(R.id.iv_topic_icon)
    ImageView iv_topicIcon;
    @BindView(R.id.tv_topic_title)
    TextView tv_topicTitle;
    /**
     * Hidden together with the receiver views in every layout that shows no receiver.
     */
    @BindView(R.id.iv_arrow1)
    ImageView iv_arrow1;
    /**
     * Caption for tv_updated; each layout sets its own text (settlement, revoke, forward or
     * donation time) or hides it.
     */
    @BindView(R.id.tv_label)
    TextView tv_label;
    @BindView(R.id.tv_created)
    TextView tv_created;
    @BindView(R.id.tv_updated)
    TextView tv_updated;
    @BindView(R.id.tv_donation_id)
    TextView tv_donationId;
    @BindView(R.id.tv_customer_service)
    TextView tv_customerService;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Read from the "donationId" extra in onCreate and sent as is to queryDonation; it is null if
     * the launcher set no such extra.
     */
    private String donationId;
    /**
     * Set only by a successful loadData response; every layout method and revokeDonation read it,
     * so they rely on that response having arrived.
     */
    private Donation donation;
    /**
     * Filled only when the response has a "sendUser" key; the reward, person and exposure layouts
     * prefer it over the logged-in user, and the person and exposure layouts pick their status
     * text by whether it is null.
     */
    private User sendUser;

    /**
     * Puts the id under the "donationId" extra, the key onCreate reads back.
     */
    public static void startActivity(Context context, String id) {
        context.startActivity(
                new Intent(context, DonationDetailActivity.class)
                        .putExtra("donationId", id));
    }
    /**
     * Fragment variant so the caller gets onActivityResult; only a successful revoke sets
     * RESULT_OK, with the updated donation under "donation".
     */
    public static void startActivity(Fragment fragment, String id,int request) {
        fragment.startActivityForResult(
                new Intent(fragment.getContext(), DonationDetailActivity.class)
                        .putExtra("donationId", id),request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_detail);
        // Binding must come before loadData and the listener so the @BindView fields are filled
        // when they are used.
        ButterKnife.bind(this);

        donationId = getIntent().getStringExtra("donationId");
        // The request is asynchronous, so the views keep their layout defaults until the response
        // arrives.
        loadData();

        tv_customerService.setOnClickListener(v -> contactCustomerService());
    }

    private void loadData() {
        // Without a network the screen shows a toast and stays unfilled; nothing retries the load
        // later.
        if (!Helper.getInstance().isNetworkConnected()){
            Toast.makeText(this, getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(DonationService.class)
                .queryDonation(donationId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                        // Hidden first so every exit path of the callback clears the spinner.
                        progressBar.setVisibility(View.GONE);

                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                //todo 追加错误提示
                                return;
                            }
                            Object data = result.getData();
                            if (data != null) {
                                // The cast relies on the converter delivering data as a fastjson
                                // JSONObject.
                                JSONObject object = (JSONObject) data;
                                donation = object.getObject("donation", Donation.class);
                                // When the key is absent, sendUser keeps its previous value, which
                                // is null on the first load.
                                if (object.containsKey("sendUser")){
                                    sendUser = object.getObject("sendUser", User.class);
                                }
                                // Runs only when data is non-null; null data leaves the views
                                // untouched and shows no message.
                                setupViews(donation);
                            }
                            return;
                        }
                        // Reached for non-2xx responses or an empty body; the case is only logged.
                        Log.e(TAG, "onResponse: " + response.message());
                        //todo 追加错误提示
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                        // Network or conversion failure: the spinner is hidden and the trace
                        // printed, and the user sees nothing.
                        progressBar.setVisibility(View.GONE);
                        //todo 追加错误提示
                        t.printStackTrace();
                    }
                });
    }

    /**
     * 根据捐赠类型设置页面
     * @param donation
     */
    private void setupViews(Donation donation) {
        // A null or unmatched type skips the type-specific layout, but the amount, id and creation
        // time below are still filled.
        Integer type = donation.getType();
        if (type!=null){
            switch (type){
                case Constant.DONATION_TYPE_TO_REWORD: //悬赏
                    donationToReward();
                    break;
                case Constant.DONATION_TYPE_TO_EXPOSURE:
                    donationToExposure();
                    break;
                case Constant.DONATION_TYPE_TO_SCHOOL:
                    donationToSchool();
                    break;
                case Constant.DONATION_TYPE_TO_AREA:
                    donationToArea();
                    break;
                case Constant.DONATION_TYPE_TO_INDUSTRY:
                    donationToIndustry();
                    break;
                case Constant.DONATION_TYPE_TO_PERSON: // 捐赠给个人
                    donationToPerson();
                    break;
                case Constant.DONATION_TYPE_ADVERTISEMENT: //自动生成的捐赠（广告转发）
                    donationPutAdvertisement();
                    break;
            }
        }
        // These common fields are set after the switch, so they refresh on every call, including
        // the reruns from revokeDonation.
        tv_amount.setText(Utils.moneyFormat(donation.getAmount())); //捐赠金额
        tv_donationId.setText(donation.getId()); //捐赠编号
        tv_created.setText(DateUtils.dateToString(donation.getCreated(),"yyyy-MM-dd HH:mm:ss")); //捐赠时间
    }

    /**
     * 系统自动生成的捐赠（广告位投放）
     */
    private void donationPutAdvertisement() {
        tv_type.setText("广告位投放自动生成");
        int status = donation.getStatus();
        switch (status){
            case Constant.DONATION_STATUS_COULD_NOT_REVOKE:
                tv_status.setText("[自动生成捐赠 不可拆回]");
                tv_status.setTextColor(getResources().getColor(R.color.text_black));
                iv_arrow1.setVisibility(View.GONE);
                iv_receiverAvatar.setVisibility(View.GONE);
                tv_receiverName.setVisibility(View.GONE);
                tv_label.setVisibility(View.GONE);
                tv_updated.setVisibility(View.GONE);

                showSenderInfo(UserProfileManager.getInstance().getLoginUserInfo());
                showTopicInfo(donation.getAttachTopic());
                break;
            // A forwarded advertisement donation shares the forwarded layout used by the area,
            // industry, school and reward types.
            case Constant.DONATION_STATUS_FORWARD: //ALREADY_FORWARD
                donationToTopicAlreadyForward();
                break;
            default:
                Log.e(TAG, "donationPutAdvertisement: 还有状态未处理...");
                break;
        }


    }

    /**
     * 捐赠到地区
     */
    private void donationToArea() {
        tv_type.setText("捐赠到地区");
        int status = donation.getStatus();
        // Area, industry and school donations share the same three status layouts; any other
        // status is only logged, and the status line keeps whatever it showed before.
        switch (status) {
            case Constant.DONATION_STATUS_COULD_REVOKE: //CAN_REVOKE
                donationToTopicCouldRevoke();
                break;
            case Constant.DONATION_STATUS_ACTIVE_REVOKE: //REVOKED
                donationToTopicRevoked();
                break;
            case Constant.DONATION_STATUS_FORWARD: //ALREADY_FORWARD
                donationToTopicAlreadyForward();
                break;
            default:
                Log.e(TAG, "donationToArea: 还有状态未处理...");
                break;
        }
    }

    /**
     * 捐赠到行业
     */
    private void donationToIndustry() {
        tv_type.setText("捐赠到行业");
        int status = donation.getStatus();
        // Same status mapping as donationToArea; only the type text differs.
        switch (status) {
            case Constant.DONATION_STATUS_COULD_REVOKE: //CAN_REVOKE
                donationToTopicCouldRevoke();
                break;
            case Constant.DONATION_STATUS_ACTIVE_REVOKE: //REVOKED
                donationToTopicRevoked();
                break;
            case Constant.DONATION_STATUS_FORWARD: //ALREADY_FORWARD
                donationToTopicAlreadyForward();
                break;
            default:
                Log.e(TAG, "donationToIndustry: 还有状态未处理...");
                break;
        }
    }

    /**
     * 捐赠到学校
     */
    private void donationToSchool() {
        tv_type.setText("捐赠到学校");
        int status = donation.getStatus();
        // Same status mapping as donationToArea; only the type text differs.
        switch (status) {
            case Constant.DONATION_STATUS_COULD_REVOKE: //CAN_REVOKE
                donationToTopicCouldRevoke();
                break;
            case Constant.DONATION_STATUS_ACTIVE_REVOKE: //REVOKED
                donationToTopicRevoked();
                break;
            case Constant.DONATION_STATUS_FORWARD: //ALREADY_FORWARD
                donationToTopicAlreadyForward();
                break;
            default:
                Log.e(TAG, "donationToSchool: 还有状态未处理...");
                break;
        }
    }

    /**
     * 捐赠到悬赏
     */
    private void donationToReward() {
        tv_type.setText("捐赠到悬赏");
        int status = donation.getStatus();
        switch (status) {
            // Settled rewards, under either of these two statuses, show the sender, the topic and
            // the receiver from targetUser, with the update time as the settlement time.
            case Constant.DONATION_STATUS_COULD_NOT_REVOKE:
            case Constant.DONATION_STATUS_AUTOMATIC_FORWARD:
                tv_status.setText("[悬赏已结算 捐赠已转发给赏金获得者]");
                tv_status.setTextColor(getResources().getColor(R.color.text_black));
                tv_label.setText("结算时间");
                tv_updated.setText(DateUtils.dateToString(donation.getUpdated(),"yyyy-MM-dd HH:mm:ss"));
                // Prefers the server's sendUser and falls back to the cached logged-in user when
                // the response had none.
                User loginUserInfo = sendUser==null ? UserProfileManager.getInstance().getLoginUserInfo():sendUser;
                showSenderInfo(loginUserInfo);
                showTopicInfo(donation.getAttachTopic());
                showReceiverInfo(donation.getTargetUser());
                break;
            case Constant.DONATION_STATUS_COULD_REVOKE: //CAN_REVOKE
                donationToTopicCouldRevoke();
                break;
            case Constant.DONATION_STATUS_ACTIVE_REVOKE: //REVOKED
                donationToTopicRevoked();
                break;
            // A cancelled reward returns the money; it hides the receiver like the revoked layout,
            // but it does not force the label and time rows visible.
            case Constant.DONATION_STATUS_PASSIVE_REVOKE: //悬赏取消
                tv_status.setText("[悬赏取消 捐赠自动返还]");
                tv_status.setTextColor(getResources().getColor(R.color.text_gray));
                // Clears any listener a previous layout set on the status line, so tapping it no
                // longer revokes or opens forward details.
                tv_status.setOnClickListener(null);
                iv_arrow1.setVisibility(View.GONE);
                iv_receiverAvatar.setVisibility(View.GONE);
                tv_receiverName.setVisibility(View.GONE);
                tv_label.setText("拆回时间");
                tv_updated.setText(DateUtils.dateToString(donation.getUpdated(),"yyyy-MM-dd HH:mm:ss"));

                showSenderInfo(UserProfileManager.getInstance().getLoginUserInfo());
                showTopicInfo(donation.getAttachTopic());
                break;

            default:
                Log.e(TAG, "donationToReward: 还有状态未处理...");
                break;
        }
    }

    /**
     * 捐赠的动态已经转发
     */
    private void donationToTopicAlreadyForward() {
        // Tapping the status line opens the forward details for donation.getfId(), so the line is
        // the way into the forwarded record.
        tv_status.setText("[已转赠 点击进入转赠详情]");
        tv_status.setTextColor(getResources().getColor(R.color.text_black));
        tv_status.setOnClickListener(v -> {
            ForwardDetailsActivity.startActivity(DonationDetailActivity.this, donation.getfId());
        });
        // The status-error refresh in revokeDonation can move the screen from the could-revoke
        // layout, which hid these two views, to this one.
        tv_label.setVisibility(View.VISIBLE);
        tv_updated.setVisibility(View.VISIBLE);
        tv_label.setText("转赠时间");
        // Falls back to the creation time when no update time exists; for example, a null updated
        // shows the created timestamp.
        Date updated = donation.getUpdated() != null ? donation.getUpdated() : donation.getCreated();
        tv_updated.setText(DateUtils.dateToString(updated,"yyyy-MM-dd HH:mm:ss"));
        //这里捐赠人就是自己
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        showSenderInfo(loginUserInfo);
        showTopicInfo(donation.getAttachTopic());
        showReceiverInfo(donation.getTargetUser());
    }

    /**
     * 捐赠的动态已被拆回
     */
    private void donationToTopicRevoked() {
        tv_status.setText("[已拆回]");
        tv_status.setTextColor(getResources().getColor(R.color.text_gray));
        tv_status.setOnClickListener(null);
        iv_arrow1.setVisibility(View.GONE);
        iv_receiverAvatar.setVisibility(View.GONE);
        tv_receiverName.setVisibility(View.GONE);
        tv_label.setVisibility(View.VISIBLE);
        tv_updated.setVisibility(View.VISIBLE);
        tv_label.setText("拆回时间");
        // After a local revoke, revokeDonation sets updated to the current time before calling
        // setupViews, so this line shows that moment.
        tv_updated.setText(DateUtils.dateToString(donation.getUpdated(),"yyyy-MM-dd HH:mm:ss"));
        //这里捐赠人就是自己
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        showSenderInfo(loginUserInfo);
        showTopicInfo(donation.getAttachTopic());

    }

    /**
     * 捐赠的动态可以拆回
     */
    private void donationToTopicCouldRevoke() {
        tv_status.setText("[可拆回]");
        tv_status.setTextColor(getResources().getColor(R.color.text_black));
        // Tapping asks for confirmation first; the listener stays until a later layout clears or
        // replaces it.
        tv_status.setOnClickListener(v -> {
            revokeDonation();
        });
        // Only the revoked and forwarded layouts set the label and time back to VISIBLE. The other
        // views hidden here stay hidden if setupViews runs again on the same screen.
        iv_arrow1.setVisibility(View.GONE);
        iv_receiverAvatar.setVisibility(View.GONE);
        tv_receiverName.setVisibility(View.GONE);
        tv_label.setVisibility(View.GONE);
        tv_updated.setVisibility(View.GONE);
        //这里捐赠人就是自己
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        showSenderInfo(loginUserInfo);
        showTopicInfo(donation.getAttachTopic());
    }


    /**
     * 人对人综合捐赠
     */
    private void donationToPerson() {
        tv_type.setText("捐赠给个人");
        // Person and exposure donations have no topic, so the topic icon, title and arrow are
        // hidden and the time row shows the creation time.
        tv_status.setTextColor(getResources().getColor(R.color.text_black));
        tv_label.setText("捐赠时间");
        iv_arrow1.setVisibility(View.GONE);
        iv_topicIcon.setVisibility(View.GONE);
        tv_topicTitle.setVisibility(View.GONE);
        tv_updated.setText(DateUtils.dateToString(donation.getCreated(),"yyyy-MM-dd HH:mm:ss"));

        User loginUserInfo = sendUser==null ? UserProfileManager.getInstance().getLoginUserInfo():sendUser;
        showSenderInfo(loginUserInfo);
        showReceiverInfo(donation.getTargetUser());

        // With no sendUser the viewer is taken as the sender and the text says the money went to
        // the other side's balance and cannot be revoked; with a sendUser it says the money
        // reached the viewer's balance.
        if (sendUser==null){
            tv_status.setText("[已入账对方账户余额  不可拆回]");
        }else {
            tv_status.setText("[已入账至账户余额]");
        }

    }

    /**
     * 捐赠到曝光
     */
    private void donationToExposure() {
        // Same layout as donationToPerson; only the type text differs.
        tv_type.setText("捐赠到曝光");
        tv_status.setTextColor(getResources().getColor(R.color.text_black));
        tv_label.setText("捐赠时间");
        iv_arrow1.setVisibility(View.GONE);
        iv_topicIcon.setVisibility(View.GONE);
        tv_topicTitle.setVisibility(View.GONE);
        tv_updated.setText(DateUtils.dateToString(donation.getCreated(),"yyyy-MM-dd HH:mm:ss"));

        User loginUserInfo = sendUser==null ? UserProfileManager.getInstance().getLoginUserInfo():sendUser;
        showSenderInfo(loginUserInfo);
        showReceiverInfo(donation.getTargetUser());

        if (sendUser==null){
            tv_status.setText("[已入账对方账户余额  不可拆回]");
        }else {
            tv_status.setText("[已入账至账户余额]");
        }
    }

    /**
     * A null user leaves the sender row at its layout default, with no click listener.
     */
    private void showSenderInfo(User user){
        if (user==null){
            return;
        }
        GlideLoadUtils.glideLoad(this,user.getAvatar(),iv_senderAvatar);
        tv_senderName.setText(user.getUsername());
        // The lambda captures user, so the profile opened is the one shown; ClickUtil.isFastClick
        // filters rapid repeat taps.
        iv_senderAvatar.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()){
                return;
            }
            UserProfileActivity.startActivity(this,user);
        });
    }

    private void showTopicInfo(Topic_1 topic){
        if (topic==null){
            return;
        }
        // Loads the icon URL that Utils.getIconUrlScale20 builds for the topic, with rounded
        // corners set by the argument 10.
        GlideLoadUtils.glideLoadRoundPicture(this, Utils.getIconUrlScale20(topic), iv_topicIcon, 10);
        tv_topicTitle.setText(topic.getTitle());
        iv_topicIcon.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()){
                return;
            }
            TopicDetailsActivity.startActivity(this, topic.getId());
        });
    }

    /**
     * A null target user leaves the receiver row at its layout default, with no click listener.
     */
    private void showReceiverInfo(User user){
        if (user==null){
            return;
        }
        GlideLoadUtils.glideLoad(this,user.getAvatar(),iv_receiverAvatar);
        tv_receiverName.setText(user.getUsername());
        iv_receiverAvatar.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()){
                return;
            }
            UserProfileActivity.startActivity(this,user);
        });
    }

    /*
    联系客服
     */
    void contactCustomerService() {
        // The spinner covers the request, and every callback path below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);

                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            // An error or empty data is only logged at debug level, and the user
                            // sees nothing.
                            if (result.isError() || result.getData() == null) {
                                Log.d(TAG, "onResponse: " + result.getErrMsg());
                                return;
                            }
                            // The data is converted into the User that is saved and handed to the
                            // chat screen.
                            User user = ((JSONObject) result.getData()).toJavaObject(User.class);
                            user.setType(-1); //系统用户
                            // Saved with insertOrReplace before the chat opens, so when the key
                            // matches, a customer-service user saved earlier is replaced rather
                            // than stored twice.
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                            //联系客服
                            ChatActivity.startActivity(DonationDetailActivity.this, user);
                            return;
                        }
                        Log.e(TAG, "onResponse: " + response.message());
                        showToast(tv_customerService, getString(R.string.system_busy));
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + throwable.getMessage());
                        showToast(tv_customerService, getString(R.string.system_busy));
                    }
                });
    }


    /**
     * 拆回捐赠
     */
    private void revokeDonation(){
        // The request starts only on confirm; cancelling the dialog leaves the donation and the
        // views unchanged.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示", "拆回该笔捐赠？", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                progressBar.setVisibility(View.VISIBLE);
                // A new Donation is sent instead of the stored one, so the request body holds just
                // these three values.
                Donation donation2 = new Donation();
                donation2.setId(donation.getId());
                donation2.setoId(donation.getoId());
                donation2.setAmount(donation.getAmount());
                // 其他所有属性不需要
                RetrofitManager.getInstance()
                        .createRequest(DonationService.class)
                        .revokeDonation(donation2)
                        .enqueue(new Callback<CommonResult>() {
                            @Override
                            public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                                progressBar.setVisibility(View.GONE);
                                CommonResult result = response.body();
                                if (response.isSuccessful() && result != null) {
                                    if (result.isError()) {
                                        // The server's error code selects the message shown; it is
                                        // unboxed by the switch.
                                        Integer code = result.getCode();
                                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                                        switch (code) {
                                            case Constant.NO_AUTHORITY:
                                                showToast("你没有权限拆回该笔捐赠");
                                                break;
                                            // On a status conflict the server returns its current
                                            // donation; only its status is copied in before
                                            // setupViews redraws. For example, a donation already
                                            // forwarded switches to the forwarded layout with no
                                            // toast.
                                            case Constant.DONATION_STATUS_ERROR:
                                                Object data = result.getData();
                                                if (data!=null){
                                                    Donation donation1 = ((JSONObject) data).toJavaObject(Donation.class);
                                                    donation.setStatus(donation1.getStatus());
                                                    setupViews(donation);
                                                }
                                                break;
                                            default:
                                                showToast(getString(R.string.system_busy));
                                                break;
                                        }
                                        return;
                                    }

                                    showToast("拆回捐赠完成");
                                    // The success data is the new balance as a BigDecimal, cut
                                    // toward zero to two places, so 12.349 becomes 12.34; the
                                    // balance is then stored and a USER_INFO_CHANGE broadcast is
                                    // delivered synchronously before the code below runs.
                                    double balance = ((BigDecimal) result.getData()).setScale(2, RoundingMode.DOWN).doubleValue();
                                    //设置用户余额
                                    UserProfileManager.getInstance().setUserBalance(balance);
                                    //发送余额变更通知
                                    LocalBroadcastManager.getInstance(DonationDetailActivity.this)
                                            .sendBroadcastSync(new Intent("USER_INFO_CHANGE"));

                                    donation.setStatus(Constant.DONATION_STATUS_ACTIVE_REVOKE); //注意捐赠人此时是自己
                                    // The update time is set locally to now, and the revoked
                                    // layout shows it as the revoke time.
                                    donation.setUpdated(new Date());
                                    // The result carries the modified donation so a caller that
                                    // started this screen for a result can update its copy; the
                                    // activity stays open.
                                    setResult(RESULT_OK,new Intent().putExtra("donation",donation));
                                    // Redraws over the could-revoke layout; the revoked layout
                                    // clears the status listener and shows the time rows again.
                                    setupViews(donation);
                                    return;
                                }
                                Log.e(TAG, "onResponse: " + response.message());
                                showToast(getString(R.string.system_busy));
                            }

                            @Override
                            public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                                // A failed revoke only hides the spinner and logs the message,
                                // leaving the donation and its layout as they were.
                                progressBar.setVisibility(View.GONE);
                                Log.e(TAG, "onFailure: " + t.getMessage());
                            }
                        });
            }
        });
        confirmDialog.show();
    }

}
