/*
 * Renders system notification messages in a RecyclerView, where every row uses one layout with
 * title, content and date views. On bind, the message subtype decides which domain object its JSON
 * extra is parsed into (donation, forward, transfer, topic or live room), and so what highlighted
 * text and tap action the row gets. Two topic subtypes are handled by dedicated helper methods.
 * One context serves all of this: it inflates rows, resolves colors and starts the target
 * activities, and some helpers cast it to Activity or BaseActivity. The network helpers fetch a
 * user or a topic with Retrofit and open a chat or topic screen from the callback.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.activity.DonationDetailActivity;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.TopicWordFilterVerifyActivity;
import com.ralneria.coolplay.activity.WithdrawActivity;
import com.ralneria.coolplay.activity.WithdrawDetailActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.Keyword;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.Transfer;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.MoonUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemNotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SystemNotifyAdapter";
    /**
     * Kept as the caller's list instance; getItemCount and onBindViewHolder read it directly, so
     * the caller changes this list and then notifies the adapter.
     */
    private List<Message> messageList;
    /**
     * Used for inflation, colors and starting activities; getFullUserInfo, toTopicDetail and
     * toTransferDetail cast it, so those paths need an Activity (BaseActivity for the first two).
     */
    private Context context;
    private NotifyMessageInteractionListener listener;

    public SystemNotifyAdapter(Context context, List<Message> messageList, NotifyMessageInteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; viewType is ignored, so
        // every message gets this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.notify_message_normal_item_layout, parent, false);
        return new SystemMsgViewHolder(view);
    }


    /**
     * Title, date and the raw content are set and the tap handler cleared before the switch. A null
     * parse of the extra returns early, but these fields still show the current message.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = messageList.get(position);
        if (holder instanceof SystemMsgViewHolder) {
            SystemMsgViewHolder systemHolder = (SystemMsgViewHolder) holder;
            String content;
            systemHolder.tv_title.setText(message.getTitle());
            systemHolder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));
            systemHolder.tv_content.setText(message.getContent());
            // Holders are recycled, so without this a row whose case sets no listener (transfer
            // application, default, or an early return) would keep the previous message's tap
            // action.
            systemHolder.itemView.setOnClickListener(null);
            switch (message.getSubType()) {
                case Constant.PUSH_MESSAGE_PERSON_RECEIVED_DONATION:
                    // The donation drives both the text and the tap target; its id is captured by
                    // the listener below.
                    Donation donation = JSONObject.parseObject(message.getExtra(), Donation.class);
                    if (donation == null) {
                        return;
                    }
                    User targetUser = donation.getTargetUser();
                    // The name prefers username and falls back to nickname; with no target user it
                    // stays empty, leaving an empty name slot in the text.
                    String nickName = "";
                    if (targetUser != null) {
                        nickName = targetUser.getUsername() != null ? targetUser.getUsername() : targetUser.getNickname();
                    }
                    String amount = Utils.moneyFormat(donation.getAmount());
                    content = "收到" + nickName + "的捐赠,金额：" + amount + "，点击查看捐赠详情";
                    // Each keyword is the exact string that was concatenated into content, paired
                    // with its own color, so name and amount are highlighted differently.
                    List<Keyword> keywords = new ArrayList<>();
                    keywords.add(new Keyword(nickName, context.getColor(R.color.top_bar_normal_bg)));
                    keywords.add(new Keyword(amount, context.getColor(R.color.rp_money_red_light)));
                    SpannableString spannableString1 = MoonUtils.highlight(content, keywords);
                    systemHolder.tv_content.setText(spannableString1);
                    // The lambda captures the effectively final donation; the fast-click check
                    // drops repeated taps so only one detail screen opens.
                    systemHolder.itemView.setOnClickListener(view -> {
                        if (!ClickUtil.isFastClick()){
                            DonationDetailActivity.startActivity(context,donation.getId());
                        }
                    });
                    break;
                case Constant.PUSH_MESSAGE_PERSON_RECEIVED_FORWARD:
                    Forward forward = JSONObject.parseObject(message.getExtra(), Forward.class);
                    if (forward == null) {
                        return;
                    }
                    systemHolder.itemView.setOnClickListener(view -> {
                        if (!ClickUtil.isFastClick()) {
                            toForwardDetail(forward.getfId());
                        }
                    });
                    // amount and spannableString1 are declared in the donation case but share the
                    // switch scope; they are assigned here before use, because a value from
                    // another case is never carried over.
                    amount = Utils.moneyFormat(forward.getAmount());
                    spannableString1 = MoonUtils.highlight("收到一笔转赠,金额：" + amount + "，点击查看转赠详情", amount, context.getColor(R.color.rp_money_red_light));
                    systemHolder.tv_content.setText(spannableString1);
                    break;
                case Constant.PUSH_MESSAGE_APPLY_WITHDRAW://提现申请
                    Transfer transfer = JSONObject.parseObject(message.getExtra(), Transfer.class);
                    if (transfer == null) {
                        return;
                    }
                    // Reuses targetUser from the switch scope; with a user the content names them
                    // and the amount, otherwise the plain message content stays.
                    targetUser = transfer.getTargetUser();
                    if (targetUser != null) {
                        spannableString1 = MoonUtils
                                .highlight(targetUser.getUsername() + " 的提现申请，金额:" + transfer.getAmount()
                                        , targetUser.getUsername()
                                        , context.getResources().getColor(R.color.top_bar_normal_bg));
                        systemHolder.tv_content.setText(spannableString1);
                    } else {
                        content = message.getContent();
                        systemHolder.tv_content.setText(content);

                    }
                    systemHolder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));
                    break;
                case Constant.PUSH_MESSAGE_WITHDRAW_COMPLETE://提现详情
                    Transfer withdrawTransfer = JSONObject.parseObject(message.getExtra(), Transfer.class);
                    if (withdrawTransfer == null) {
                        return;
                    }
                    // Opens the withdrawal detail by the parsed transfer id.
                    systemHolder.itemView.setOnClickListener(v -> {
                        WithdrawDetailActivity.startActivity(context, withdrawTransfer.getId());
                    });
                    systemHolder.tv_content.setText(message.getContent());
                    systemHolder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));
                    break;
                case Constant.PUSH_MESSAGE_TOPIC_VERIFY:
                    // The helper parses the extra itself; if that parse yields null it returns,
                    // and the raw content and cleared listener set above stay.
                    handleTopicVerifyNotify(message, systemHolder);
                    break;
                // Both live-room subtypes fall through to one handler that opens the chat room
                // with the whole parsed LiveRoom.
                case Constant.PUSH_MESSAGE_LIVE_ACCUSATION://直播间通知
                case Constant.PUSH_MESSAGE_LIVE_ERROR_REPORT:
                    LiveRoom liveRoom = JSONObject.parseObject(message.getExtra(), LiveRoom.class);
                    if (liveRoom == null) {
                        return;
                    }
                    content = message.getContent();

                    systemHolder.itemView.setOnClickListener(view -> {
                        ChatRoomActivity.startActivity(context, liveRoom);
                    });

                    systemHolder.tv_content.setText(content);
                    systemHolder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));

                    break;
                case Constant.PUSH_MESSAGE_TOPIC_WORD_FILTER_VERIFY://主题敏感词审核
                    handleTopicWordFilterVerifyNotify(message, systemHolder);
                    break;
                default:
                    content = message.getContent();
                    systemHolder.tv_content.setText(content);
                    // Unlike the other cases, the date here is the message's createdAt field shown
                    // as is, replacing the formatted timestamp set before the switch.
                    systemHolder.tv_date.setText(message.createdAt);
                    break;
            }
        }
    }

    /**
     * Builds topic-review text from the topic status and highlights the title. isPublisher starts
     * true and is recomputed only when the topic has a manager, by comparing the manager's uId
     * with the logged-in user's. For example, a NORMAL topic with no manager counts as the
     * publisher's and gets the longer approval text with the ten-day login reminder. A status
     * outside the five cases gives empty content, so only the empty string is highlighted. Tapping
     * passes the whole Message to TopicWordFilterVerifyActivity.
     */
    private void handleTopicVerifyNotify(Message message, SystemMsgViewHolder holder) {
        Topic_1 topic = JSONObject.parseObject(message.getExtra(), Topic_1.class);
        if (topic == null) {
            return;
        }
        User manager = topic.getManager();
        boolean isPublisher = true;
        if (manager != null) {
            // Requires a logged-in user profile here; its uId is dereferenced before the
            // comparison.
            isPublisher = UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(topic.getManager().getuId());
        }
        String content ;
        switch (topic.getStatus()) {
            case TopicConstant.TOPIC_STATUS_UPDATE_VERIFY_FAIL:
                content = topic.getTitle() + " , 更新未通过审核,查看详情";
                break;
            case TopicConstant.TOPIC_STATUS_UPDATE_WAIT_VERIFY:
                content = "有更新LIVE主题需要审核: "+topic.getTitle()+" ,点击处理";
                break;
            case TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL:
                content = topic.getTitle() + " , 发布未通过审核,查看详情";
                break;
            case TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY:
                content = "有新建LIVE主题需要审核:" + topic.getTitle() + ",点击处理";
                break;

            case TopicConstant.TOPIC_STATUS_NORMAL:
                if (isPublisher) {
                    content = topic.getTitle()+"审核通过，提示：如果您10天未登录，视为放弃管理权限，将自动清除管理资格";
                } else {
                    content = topic.getTitle()+"审核已通过";
                }
                break;
            default:
                content = "";
                break;
        }
        SpannableString spannableString = MoonUtils.highlight(content, topic.getTitle(), context.getColor(R.color.top_bar_normal_bg));
        holder.tv_content.setText(spannableString);
        // putExtra with the Message object compiles only through its Serializable or Parcelable
        // overload, so Message must remain one of these.
        holder.itemView.setOnClickListener(view -> {
            context
                    .startActivity(new Intent(context, TopicWordFilterVerifyActivity.class)
                            .putExtra("EXTRA_INFO_MESSAGE", message));
        });
        holder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));
    }

    /**
     * Same flow as handleTopicVerifyNotify, with word-filter wording and no publisher check; both
     * waiting statuses share one text, and unknown statuses give empty content.
     */
    private void handleTopicWordFilterVerifyNotify(Message message, SystemMsgViewHolder holder) {
        Topic_1 topic = JSONObject.parseObject(message.getExtra(), Topic_1.class);
        if (topic == null) {
            return;
        }
        String content ;
        switch (topic.getStatus()) {
            case TopicConstant.TOPIC_STATUS_UPDATE_VERIFY_FAIL:
                content = "主题: " + topic.getTitle() + " , 更新未通过审核,查看详情";
                break;
            case TopicConstant.TOPIC_STATUS_UPDATE_WAIT_VERIFY:
                content = "有含有可疑敏感词主题需要审核: " + topic.getTitle() + " ,点击处理";
                break;
            case TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL:
                content = "主题: " + topic.getTitle() + " , 发布未通过审核,查看详情";
                break;
            case TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY:
                content = "有含有可疑敏感词主题需要审核: " + topic.getTitle() + " ,点击处理";
                break;

            case TopicConstant.TOPIC_STATUS_NORMAL:
                content = "主题: " + topic.getTitle() + " , 审核已通过";
                break;
            default:
                content = "";
                break;
        }
        SpannableString spannableString = MoonUtils.highlight(content, topic.getTitle(), context.getColor(R.color.top_bar_normal_bg));
        holder.tv_content.setText(spannableString);
        holder.itemView.setOnClickListener(view -> {
            context
                    .startActivity(new Intent(context, TopicWordFilterVerifyActivity.class)
                            .putExtra("EXTRA_INFO_MESSAGE", message));
        });
        holder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));
    }

    /**
     * Opens WithdrawActivity for a result, passing the transfer and a getTaskInfo flag of true.
     * The result returns to the hosting Activity's onActivityResult under request code 3, so a
     * non-Activity context fails the cast.
     */
    private void toTransferDetail(Transfer transfer) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("EXTRA_INFO_TRANSFER", transfer);
        intent.putExtra("getTaskInfo", true);
        ((Activity) context).startActivityForResult(intent, 3);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * The fields are package-private so the generated SystemMsgViewHolder_ViewBinding can assign
     * them; ButterKnife.bind creates that binding and fills them once per holder.
     */
    public class SystemMsgViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_date)
        TextView tv_date;

        public SystemMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Opens a chat with a user cached locally by Helper; if none is found, it fetches the user
     * from the server, and that callback opens the chat instead.
     */
    private void contact(String localUserId) {
        User user = Helper.getInstance().queryUserInfoById(localUserId);
        if (user != null) {
            context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", user));
        } else {
            getFullUserInfo(localUserId);
        }
    }

    /**
     * @param forwardId :转赠ID
     */
    void toForwardDetail(String forwardId) {
        ForwardDetailsActivity.startActivity(context, forwardId);
    }

    /**
     * 获取完整的用户信息
     *
     * @param userId 用户ID
     */
    private void getFullUserInfo(String userId) {
        // Offline, only a toast is shown and no request is made, so the chat never opens.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        // enqueue runs the call asynchronously, and Retrofit delivers the callback on the Android
        // main thread, so starting an activity from it is allowed.
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .getUserInfo(userId)
                .enqueue(new retrofit2.Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }
                        // The data is cast to fastjson's JSONObject and mapped to User; a
                        // non-object payload would fail the cast.
                        User user = ((JSONObject) result.getData()).toJavaObject(User.class);
                        // The user is marked type -1 and then insertOrReplace saves it,
                        // overwriting any stored row with the same key, before the chat is opened
                        // with it.
                        user.setType(-1);
                        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);

                        SystemNotifyAdapter.this.context.startActivity(new Intent(SystemNotifyAdapter.this.context, ChatActivity.class).putExtra("chatTargetInfo", user));
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Fetches the full topic by the given topic's id and opens TopicDetailsActivity with it;
     * offline it shows a toast, and a server error flag only logs.
     */
    private void toTopicDetail(Topic_1 topic_1) {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .getTopicFromMysql(topic_1.getId())
                .enqueue(new retrofit2.Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                return;
                            }
                            // The payload nests the topic under the "topic" key; response.body()
                            // here is the same object as result.
                            Topic_1 topic = ((JSONObject) response.body().getData()).getObject("topic", Topic_1.class);
                            Intent intent = new Intent(context, TopicDetailsActivity.class);
                            intent.putExtra("topic", topic);
                            context.startActivity(intent);

                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {

                    }
                });
    }
}
