/*
 * Shows the review state of one topic and lets the viewer approve it, reject it with a reason,
 * re-edit it or contact customer service. onCreate takes the topic from a notification Message's
 * JSON extra or from a parcelable extra, binds the views and fills the static parts in initView.
 * loadTopicData then fetches the current status, and showTopicStatus decides which buttons and
 * fields stay visible. The isTopicManger flag, set in initView, chooses between the manager's view
 * and the reviewer's view. After a successful approve or reject the local topic is updated and
 * redrawn, then written back into the source Message if there is one.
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
import com.ralneria.easeui.widget.MyTitleBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicWordFilterVerifyActivity extends BaseActivity {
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
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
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
     * The launch copy of the topic. The server copy fetched in loadTopicData is only displayed and
     * never stored here, so agree and refuse change and redraw this object.
     */
    private Topic_1 topic;
    /**
     * True when the logged-in user's uId equals the topic's managerId. It is set in initView,
     * which runs before loadTopicData starts, so showTopicStatus can rely on it.
     */
    private boolean isTopicManger;
    /**
     * Non-null only when the activity was started with a Message. onTopicDataChange uses it to
     * write the changed topic back to that message.
     */
    private Message notify;

    /**
     * Entry from a notification: the topic travels inside the message and is parsed from its extra
     * as JSON in onCreate.
     */
    public static void startActivity(Context context, Message message) {
        Intent intent = new Intent(context, TopicWordFilterVerifyActivity.class);
        intent.putExtra("EXTRA_INFO_MESSAGE", message);
        context.startActivity(intent);
    }

    /**
     * Entry with the topic itself as a parcelable extra. onCreate reads it only when no message
     * extra is present.
     */
    public static void startActivity(Context context, Topic_1 topic) {
        Intent intent = new Intent(context, TopicWordFilterVerifyActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_verify_topic);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        notify = intent.getParcelableExtra("EXTRA_INFO_MESSAGE");
        // The message extra takes precedence, so when both extras are set, the "topic" extra is
        // ignored.
        if (notify != null) {
            topic = JSONObject.parseObject(notify.getExtra(), Topic_1.class);
        } else {
            topic = intent.getParcelableExtra("topic");
        }
        // Without a topic the screen stays open with its bound but empty views, and no listeners
        // or request are set up.
        if (topic == null) {
            Log.e(TAG, "onCreate: 主题不能为空");
            return;
        }
        tv_topicTitle.setText(topic.getTitle());
        // initView must run before loadTopicData, so the manager flag and the reason row are ready
        // before the status callback draws over them.
        initView();
        loadTopicData(topic.getId());
    }

    /**
     * 加载话题数据并展示话题状态
     */
    private void loadTopicData(String topicId) {
        // The topic id is the only input. The body's data holds the current topic, and its status
        // is all that is shown from it.
        RetrofitManager.getInstance().createRequest(TopicService.class).getTopicFromMysql_v4(topicId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                // An error result is only logged, and the data field below is still read and shown
                // if present.
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                }
                // The data must be a fastjson JSONObject for this cast. A null data field leaves
                // the status label as laid out.
                JSONObject data = (JSONObject) response.body().getData();
                if (data == null) {
                    return;
                }
                // Only the status of this fetched copy affects the screen. Title, manager and
                // reason come from the launch topic.
                Topic_1 topicInfo = data.toJavaObject(Topic_1.class);
                showTopicStatus(topicInfo);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void initView() {
        setupType();
        // This comparison sets the whole layout. The manager sees the review result with a
        // customer-service link, and anyone else sees the manager's profile and can open a chat
        // with them.
        isTopicManger = UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(topic.getManagerId());
        if (isTopicManger) {
            ll_userInfo.setVisibility(View.GONE);
            rl_userInfo.setVisibility(View.GONE);
            titleBar.setTitle("审核结果");
            showCustomerService();
        } else {
            hideCustomerService();
            User manager = topic.getManager();
            if (manager != null) {
                GlideLoadUtils.glideLoad(this, manager.getAvatar(), iv_avatar);
                tv_username.setText(manager.getUsername());
                // The whole manager User is passed as the chat target, so the chat screen needs no
                // further lookup.
                rl_userInfo.setOnClickListener(v -> startActivity(new Intent(this, ChatActivity.class).putExtra("chatTargetInfo", manager)));
            }
        }
        //存在数据展示,不存在数据隐藏
        if (topic.getExtra() != null) {
            tv_reason.setText(topic.getExtra());
        } else {
            ll_reason.setVisibility(View.GONE);
        }
        // Opens the topic details with the launch copy, not the freshly fetched one.
        tv_topicTitle.setOnClickListener(v -> startActivity(new Intent(this, TopicDetailsActivity.class).putExtra("topic", topic)));
    }

    /**
     * 根据话题类型，设置类型文字
     */
    private void setupType() {
        // With a null type the type label keeps its laid-out text.
        Integer type = topic.getType();
        if (type == null) {
            return;
        }
        // Only reward, expose, area and industry have labels. Any other value, including the
        // school type that agree and refuse handle, logs the topic and leaves the label unchanged.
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

    /**
     * Only the topic's manager gets this link. The two divider views frame it and are shown or
     * hidden together with it.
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

    /**
     * 根据话题状态，展示信息
     */
    private void showTopicStatus(Topic_1 topicInfo) {
        String status;
        switch (topicInfo.getStatus()) {
            case TopicConstant.TOPIC_STATUS_DELETE:
                //已经删除
                btn_agree.setVisibility(View.GONE);
                btn_refuse.setVisibility(View.GONE);
                et_reason.setVisibility(View.GONE);
                status = "已经删除";
                break;
            case TopicConstant.TOPIC_STATUS_NORMAL:
                //正常
                btn_agree.setVisibility(View.GONE);
                btn_refuse.setVisibility(View.GONE);
                et_reason.setVisibility(View.GONE);
                tv_reason.setVisibility(View.VISIBLE);
                status = "正常状态";
                break;
            // Awaiting review of a new topic: buttons and input keep their layout visibility, and
            // approve and reject are wired up.
            case TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY:
                btn_agree.setOnClickListener(v -> agree());
                btn_refuse.setOnClickListener(v -> refuse());
                status = "发布待审核";
                break;
            case TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL:
                // For the manager the reject button becomes a re-edit entry that opens the editor
                // with the launch topic. For anyone else no action remains.
                if (isTopicManger) {
                    btn_refuse.setText("重新编辑提交");
                    btn_refuse.setOnClickListener(v -> toEditTopic());
                } else {
                    btn_refuse.setVisibility(View.GONE);
                }
                btn_agree.setVisibility(View.GONE);
                et_reason.setVisibility(View.GONE);
                tv_reason.setVisibility(View.VISIBLE);
                status = "发布审核未通过";
                break;
            // Awaiting review of an update: handled the same way as a new topic awaiting review.
            case TopicConstant.TOPIC_STATUS_UPDATE_WAIT_VERIFY:
                btn_agree.setOnClickListener(v -> agree());
                btn_refuse.setOnClickListener(v -> refuse());
                status = "更新待审核";
                break;
            case TopicConstant.TOPIC_STATUS_UPDATE_VERIFY_FAIL:
                if (isTopicManger) {
                    btn_refuse.setText("重新编辑提交");
                    btn_refuse.setOnClickListener(v -> toEditTopic());
                } else {
                    btn_refuse.setVisibility(View.GONE);
                }
                btn_agree.setVisibility(View.GONE);
                et_reason.setVisibility(View.GONE);
                tv_reason.setVisibility(View.VISIBLE);
                status = "更新审核未通过";
                break;
            // An unknown status hides every action and shows an error label instead of failing.
            default:
                btn_agree.setVisibility(View.GONE);
                btn_refuse.setVisibility(View.GONE);
                et_reason.setVisibility(View.GONE);
                Log.e(TAG, "showTopicStatus: 有状态未处理" + topicInfo.toString());
                status = "状态异常";
        }
        tv_topicStatus.setText(status);
    }

    private void toEditTopic() {
        TopicEditActivity.startActivity(TopicWordFilterVerifyActivity.this, topic);
    }

    /**
     * 通过审核
     */
    private void agree() {
        // School, area and industry topics go to the live-topic endpoint by id. Every other type,
        // including a null type, goes to the word-filter endpoint.
        TopicService topicService = RetrofitManager.getInstance().createRequest(TopicService.class);
        Call<CommonResult> call;
        Integer type = topic.getType();
        if (type != null && (type == TopicConstant.TOPIC_TYPE_SCHOOL || type == TopicConstant.TOPIC_TYPE_AREA || type == TopicConstant.TOPIC_TYPE_INDUSTRY)) {
            call = topicService.verifyLiveTopicSuccess(topic.getId());
        } else {
            call = topicService.wordFilterVerifySuccess(topic.getId());
        }
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(btn_agree, getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    showToast(btn_agree, result.getErrMsg());
                    return;
                }
                showToast(btn_agree, "通过操作已经完成");
                // On success the local topic is set to normal and redrawn, which hides both
                // buttons and the input and shows the reason text. The change is then written back
                // to the source message.
                topic.setStatus(TopicConstant.TOPIC_STATUS_NORMAL);
                showTopicStatus(topic);//重新展示审核状态
                onTopicDataChange();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 拒绝审核
     */
    private void refuse() {
        // Only the id and the typed reason are sent, in a new Topic_1. An empty input sends an
        // empty string as the reason.
        Topic_1 topicInfo = new Topic_1();
        topicInfo.setId(topic.getId());
        topicInfo.setExtra(et_reason.getText().toString());
        TopicService service = RetrofitManager.getInstance().createRequest(TopicService.class);
        Call<CommonResult> call;
        Integer type = topic.getType();
        // Routed by type exactly as in agree, so both decisions on a topic hit the same family of
        // endpoints.
        if (type != null && (type == TopicConstant.TOPIC_TYPE_SCHOOL || type == TopicConstant.TOPIC_TYPE_AREA || type == TopicConstant.TOPIC_TYPE_INDUSTRY)) {
            call = service.verifyLiveTopicFail(topicInfo);
        } else {
            call = service.wordFilterVerifyFail(topicInfo);
        }
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(btn_agree, getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    showToast(btn_agree, result.getErrMsg());
                    return;
                }
                showToast(btn_agree, "拒绝通过操作已经完成");
                // Status 9 is set locally when the topic was pending an update (status 8), else 7.
                topic.setStatus(Integer.valueOf(TopicConstant.TOPIC_STATUS_UPDATE_WAIT_VERIFY).equals(topic.getStatus()) ? TopicConstant.TOPIC_STATUS_UPDATE_VERIFY_FAIL : TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL);
                // The typed reason becomes the topic's extra and is shown in ll_reason. initView
                // may have hidden that row when the launch topic had no extra.
                topic.setExtra(topicInfo.getExtra());
                tv_reason.setText(topic.getExtra());
                ll_reason.setVisibility(View.VISIBLE);
                // Redrawn with the fail status, so the manager branch turns the reject button into
                // re-edit, while a reviewer sees both actions hidden.
                showTopicStatus(topic);
                onTopicDataChange();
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
        // Shows progress while the customer-service account is fetched. Both callback paths hide
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).customerService().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(tv_customerService, getString(R.string.system_busy));
                    return;
                }
                // A missing account or an error result ends quietly, with only a debug log and no
                // toast.
                if (result.isError() || result.getData() == null) {
                    Log.d(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }
                // The account is converted to a User and given type -1. insertOrReplace stores it,
                // so a repeat lookup overwrites the row with the same key instead of failing. Then
                // the chat opens with it.
                User user = ((JSONObject) result.getData()).toJavaObject(User.class);
                user.setType(-1);
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                ChatActivity.startActivity(TopicWordFilterVerifyActivity.this, user);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(tv_customerService, getString(R.string.system_busy));
            }
        });
    }


    /**
     * 主题数据变化的时候需要做一些额外的操作
     * 如 如果是从消息页面进入的信息变化的时候，需要更新消息
     */
    private void onTopicDataChange() {
        // Does nothing unless the screen came from a message. The message's extra is replaced
        // first, so both the conversation update and the database update get the new topic JSON.
        if (notify == null) {
            return;
        }
        //更新消息的内容
        notify.setExtra(JSONObject.toJSONString(topic));
        IMSClientBootstrap.getInstance().getConversationService().getNotifyConversation(4).messageChange(notify);
        //更新数据库字段
        DBManager.getInstance().getDaoSession().getMessageDao().update(notify);
    }
}
