/*
 * Shows a topic under review and lets the reviewer approve or reject it, or lets the topic's
 * manager resubmit it after a rejection. onCreate takes the topic either from a notification
 * Message, whose extra holds the topic as JSON, or directly from a parcelable extra. It then
 * checks whether the logged-in user manages the topic; if so it hides the manager card and shows
 * the customer-service link. showTopicStatus sets up the buttons from the current status, and it
 * runs again after agree or refuse succeeds so the screen redraws in place. When the screen was
 * opened from a notification, onTopicDataChange writes the updated topic back into that Message,
 * its conversation and the database.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyTopicActivity extends BaseActivity {

    private static final String TAG = "VerifyTopicActivity";

    @BindView(R.id.tv_topic_title)
    TextView tv_topicTitle;
    @BindView(R.id.tv_topic_status)
    TextView tv_topicStatus;
    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.et_reason)
    EditText et_reason;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.btn_agree)
    Button btn_agree;
    @BindView(R.id.btn_refuse)
    Button btn_refuse;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ll_user_info)
    LinearLayout ll_userInfo;
    @BindView(R.id.rl_target_user_info)
    RelativeLayout rl_userInfo;
    @BindView(R.id.ll_reason)
    LinearLayout ll_reason;
    @BindView(R.id.driver1)
    View driver1;
    @BindView(R.id.tv_customer_service)
    TextView tv_customerService;
    @BindView(R.id.driver_2)
    View driver2;
    @BindView(R.id.tv_topic_type)
    TextView tv_topicType;
    /**
     * Notification message the screen was opened from, or null when it was opened with a topic
     * directly; onTopicDataChange rewrites its extra.
     */
    private Message notify;
    /**
     * Topic under review; its status and extra are changed in place after a successful agree or
     * refuse.
     */
    private Topic_1 topic;
    /**
     * True when the logged-in user's uId equals the manager's uId, or when the topic has no
     * manager; it selects the customer-service layout and the resubmit button.
     */
    private boolean isTopicManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules closing a restored instance; the setup below still runs.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_verify_topic);
        ButterKnife.bind(this);

        // A notification message takes priority, and its extra is parsed as a JSON Topic_1; the
        // plain "topic" extra is read only when no message was passed. Both keys match the two
        // startActivity helpers at the bottom.
        notify = getIntent().getParcelableExtra("EXTRA_INFO_MESSAGE");
        if(notify != null){
            topic = JSONObject.parseObject(notify.getExtra(), Topic_1.class);
        } else {
            topic = getIntent().getParcelableExtra("topic");
        }

        // Without a topic the views stay as laid out and no listeners are attached.
        if (topic == null) {
            Log.e(TAG, "onCreate: 主题不能为空");
            return;
        }

        tv_topicTitle.setText(topic.getTitle());

        User manager = topic.getManager();

        // A topic with no manager is handled the same way as one the logged-in user manages.
        if(manager != null){
            isTopicManger = UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(manager.getuId());
        } else {
            isTopicManger = true;
        }

        if (isTopicManger) {//当前登录用户为当前主题主持人/系统消息
            ll_userInfo.setVisibility(View.GONE);
            rl_userInfo.setVisibility(View.GONE);
            showCustomerService();
        } else {
            hideCustomerService();
            if (manager!= null) {
                GlideLoadUtils.glideLoad(this, manager.getAvatar(), iv_avatar);
                tv_username.setText(manager.getUsername());
                // Tapping the manager card opens a chat with the manager, passing the User as
                // "chatTargetInfo".
                rl_userInfo.setOnClickListener(view -> {
                    startActivity(new Intent(VerifyTopicActivity.this, ChatActivity.class)
                            .putExtra("chatTargetInfo", manager));
                });
            }
        }

        // Must run after isTopicManger is set, because the rejected-status branch reads it.
        showTopicStatus();

        // The topic's extra holds the review reason; with no reason the whole reason row is
        // hidden.
        if (topic.getExtra() != null) {
            tv_reason.setText(topic.getExtra());
        } else {
            ll_reason.setVisibility(View.GONE);
        }

        tv_topicTitle.setOnClickListener(v -> startActivity(new Intent(VerifyTopicActivity.this, TopicDetailsActivity.class)
                .putExtra("topic", topic)));

        setupType();
    }

    /**
     * Maps the type constant to a label; a null type leaves the label as laid out, and an
     * unhandled type is only logged.
     */
    private void setupType() {
        Integer type = topic.getType();
        if(type != null){
            switch (type) {
                case TopicConstant.TOPIC_TYPE_REWARD:
                    tv_topicType.setText("悬赏");
                    break;
                case TopicConstant.TOPIC_TYPE_EXPOSE:
                    tv_topicType.setText("曝光");
                    break;
                case TopicConstant.TOPIC_TYPE_AREA:
                    tv_topicType.setText("地区");
                    break;
                case TopicConstant.TOPIC_TYPE_INDUSTRY:
                    tv_topicType.setText("行业");
                    break;
                default:
                    Log.e(TAG, "onBindViewHolder: 有类型未做处理" + topic.toString());
            }
        }
    }

    /**
     * Shows driver1, driver2 and the customer-service text; tapping the text fetches the service
     * account through contactCustomerService.
     */
    private void showCustomerService() {
        driver1.setVisibility(View.VISIBLE);
        driver2.setVisibility(View.VISIBLE);
        tv_customerService.setVisibility(View.VISIBLE);
        tv_customerService.setOnClickListener(v -> contactCustomerService());
    }

    private void hideCustomerService() {
        driver1.setVisibility(View.GONE);
        driver2.setVisibility(View.GONE);
        tv_customerService.setVisibility(View.GONE);
    }

    /*6待审核,1通过,其余为未通过*/
    private void showTopicStatus() {
        // There are three branches. Waiting for review wires up agree and refuse. Normal hides
        // both buttons and the reason input and shows the stored reason. Any other status hides
        // agree and shows the reason; the manager gets a resubmit button, while for anyone else it
        // is hidden. Example: after refuse succeeds the status becomes
        // TOPIC_STATUS_PUBLISH_VERIFY_FAIL, so the rerun lands in the third branch.
        Integer status = topic.getStatus();
        String statusDesc;
        if (status == TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY) {
            btn_agree.setOnClickListener((v) -> agree());
            btn_refuse.setOnClickListener((v) -> refuse());
            statusDesc = "等待审核";
        } else if (status == TopicConstant.TOPIC_STATUS_NORMAL){
            btn_agree.setVisibility(View.GONE);
            btn_refuse.setVisibility(View.GONE);
            et_reason.setVisibility(View.GONE);
            tv_reason.setVisibility(View.VISIBLE);
            statusDesc = "审核通过";
        } else {//unverified主题未审核通过
            if(isTopicManger){//重新编辑提交
                btn_refuse.setText("重新编辑提交");
                btn_refuse.setOnClickListener((v) -> toEditTopic());
            } else {
                btn_refuse.setVisibility(View.GONE);
            }
            btn_agree.setVisibility(View.GONE);
            et_reason.setVisibility(View.GONE);
            tv_reason.setVisibility(View.VISIBLE);
            statusDesc = "审核未通过";
        }
        tv_topicStatus.setText(statusDesc);
    }

    /**
     * Hands the current topic to TopicEditActivity to be edited and submitted again.
     */
    private void toEditTopic(){
        TopicEditActivity.startActivity(this, topic);
    }

    /**
     * Sends approval for topic.getId(); on success it marks the topic normal locally and redraws
     * without refetching it from the server.
     */
    private void agree() {
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .verifyLiveTopicSuccess(topic.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> resp) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = resp.body();
                        if (resp.isSuccessful() && result != null) {
                            // A server-reported error is shown as a toast and leaves the status
                            // unchanged.
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                showToast(btn_agree, result.getErrMsg());
                                return;
                            }
                            showToast(btn_agree, "通过操作已经完成");
                            // The status is set before showTopicStatus so the redraw takes the
                            // approved branch and hides the buttons.
                            topic.setStatus(TopicConstant.TOPIC_STATUS_NORMAL);
                            showTopicStatus();
                            onTopicDataChange();
                        } else {
                            Log.e(TAG, "onResponse: " + resp.message());
                            showToast(btn_agree, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // A network failure is only logged; the user sees no toast.
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    private void refuse() {
        // Builds a separate Topic_1 holding only the id and the typed reason, so the displayed
        // topic stays unchanged until the server confirms. An empty reason is sent as it is.
        Topic_1 topic = new Topic_1();
        topic.setId(this.topic.getId());
        topic.setExtra(et_reason.getText().toString());
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .verifyLiveTopicFail(topic)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> resp) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = resp.body();
                        if (resp.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                showToast(btn_agree, result.getErrMsg());
                                return;
                            }
                            showToast(btn_agree, "拒绝通过操作已经完成");
                            // The outer topic is reached through VerifyTopicActivity.this because
                            // the local topic shadows it. The confirmed reason is copied across
                            // and shown before the redraw.
                            VerifyTopicActivity.this.topic.setStatus(TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL);
                            VerifyTopicActivity.this.topic.setExtra(topic.getExtra());
                            tv_reason.setText(topic.getExtra());
                            ll_reason.setVisibility(View.VISIBLE);
                            showTopicStatus();
                            onTopicDataChange();
                        } else {
                            Log.e(TAG, "onResponse: " + resp.message());
                            showToast(btn_agree, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * 联系客服
     */
    void contactCustomerService() {
        // Each response path and the failure path hide the progress bar again.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class)
                .customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> resp) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = resp.body();
                        if (resp.isSuccessful() && result != null) {
                            // An error, or a result without data, ends quietly with only a debug
                            // log.
                            if (result.isError() || result.getData() == null) {
                                Log.d(TAG, "onResponse: " + result.getErrMsg());
                                return;
                            }
                            // The data is cast to a fastjson JSONObject and converted. The user is
                            // stored with type -1 through insertOrReplace, so a repeat call
                            // overwrites the same row, and then the chat opens.
                            User user = ((JSONObject)result.getData()).toJavaObject(User.class);
                            user.setType(-1);
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                            ChatActivity.startActivity(VerifyTopicActivity.this, user);
                        } else {
                            Log.e(TAG, "onResponse: " + resp.message());
                            showToast(tv_customerService, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(tv_customerService, getString(R.string.system_busy));
                    }
                });
    }

    private void onTopicDataChange() {
        // opened with a topic instead of a notification message: nothing to update
        if (notify == null) {
            return;
        }
        // The topic is reserialised into the message extra, in the same JSON form onCreate parses.
        // The notify conversation is then told of the change, and the message row is updated in
        // the database.
        notify.setExtra(JSONObject.toJSONString(topic));
        IMSClientBootstrap.getInstance().getConversationService()
                .getNotifyConversation(4)
                .messageChange(notify);
        //更新到数据库
        DBManager.getInstance().getDaoSession().getMessageDao().update(notify);
    }


    /**
     * Opens the screen from a notification message whose extra must hold the topic as JSON.
     */
    public static void startActivity(Context context, Message notify){
        context.startActivity(new Intent(context, VerifyTopicActivity.class)
                .putExtra("EXTRA_INFO_MESSAGE", notify));
    }

    /**
     * Opens the screen for a topic directly; in this case onTopicDataChange skips all updates.
     */
    public static void startActivity(Context context, Topic_1 topic) {
        context.startActivity(new Intent(context, VerifyTopicActivity.class)
                .putExtra("topic", topic));
    }

}
