/*
 * Shows topic authority transfer notifications, one row per Message, and lets the user answer a
 * pending request. Each row's topic is parsed from the message's extra JSON, and pending requests
 * get accept and refuse buttons. Accept asks for confirmation, calls acceptTopicAuthorityTransfer
 * with the topic id and, on success, stores status 3 in the local message table. Refuse asks for
 * confirmation and only stores status 4 locally. Both paths end in notifyDataSetChanged, which
 * rebinds every row from the same Message objects held in messageList.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferAuthorityNotifyAdapter
        extends RecyclerView.Adapter<TransferAuthorityNotifyAdapter.TransferAuthorityHolder> {

    private Context context;
    /**
     * Shared with the caller. Rows read from it at bind time, and accept and refuse change the
     * Message objects inside it in place, so a rebind shows the new status without reloading the
     * list.
     */
    private List<Message> messageList;
    private static final String TAG = "TransferAuthority";
    private NotifyMessageInteractionListener listener;

    public TransferAuthorityNotifyAdapter(Context context, List<Message> messageList
            ,NotifyMessageInteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null subtype maps to view type -1. Every view type inflates the same layout, but
        // RecyclerView keeps a separate recycling pool per type, so a holder is only reused for
        // rows of the same view type.
        Integer subType = messageList.get(position).getSubType();
        return subType==null ? -1 : subType;
    }

    @NonNull
    @Override
    public TransferAuthorityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored. Every row uses one layout and one holder class, and the bind step
        // decides which widgets are shown.
        View inflate = LayoutInflater.from(context).inflate(R.layout.notify_message_new_manger_item_layout, parent, false);
        return new TransferAuthorityHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull TransferAuthorityHolder holder, int position) {
        Message message = messageList.get(position);
        Integer subType = message.getSubType();
        // A row whose subtype is null, or matches neither constant, is not bound at all.
        if (subType==null)return;
        if (subType==Constant.APPLY_AUTHORITY_TRANSFER){
            handleTransferAuthority(holder, message);
        }
        else if (subType==Constant.ACCEPT_AUTHORITY_TRANSFER){
            // An accepted-transfer row shows the same topic details as a request. An empty extra
            // skips binding, because the topic is parsed from it.
            String extra = message.getExtra();
            if(TextUtils.isEmpty(extra))return;
            // fastjson parses extra into a JSONObject and converts it to Topic_1. The lambdas
            // below capture this instance, so taps open the topic parsed for this row.
            Topic_1 topic_1 = JSONObject.parseObject(extra).toJavaObject(Topic_1.class);
            GlideLoadUtils.glideLoad(context,Utils.getIconUrlScale20(topic_1),holder.iv_avatar);
            holder.tv_topicTitle.setText(topic_1.getTitle());
            holder.tv_update_time.setText(DateUtils.getTimestampString(message.getCreated()));
            holder.iv_avatar.setOnClickListener(v -> toTopicDetail(topic_1));
            holder.tv_topicTitle.setOnClickListener(v-> toTopicDetail(topic_1));
            holder.tv_content.setText(message.getContent());
            // The buttons in the shared layout are hidden, because only request rows use them.
            holder.btn_accept.setVisibility(View.GONE);
            holder.btn_refuse.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a subType-0 row. Status 2 is pending, 3 is accepted and 4 is refused. A null status
     * still shows the topic and content but hides the buttons.
     */
    private void handleTransferAuthority(TransferAuthorityHolder holder, Message message) {
        String extra = message.getExtra();
        if (TextUtils.isEmpty(extra))return;
        Topic_1 topic_1 = JSONObject.parseObject(extra).toJavaObject(Topic_1.class);
        GlideLoadUtils.glideLoad(context,Utils.getIconUrlScale20(topic_1),holder.iv_avatar);
        holder.tv_topicTitle.setText(topic_1.getTitle());
        holder.tv_update_time.setText(DateUtils.getTimestampString(message.getCreated()));
        holder.iv_avatar.setOnClickListener(v -> toTopicDetail(topic_1));
        holder.tv_topicTitle.setOnClickListener(v-> toTopicDetail(topic_1));
        holder.tv_content.setText(message.getContent());
        // Both buttons are hidden first so that each status branch only turns on what it needs. A
        // null or unknown status therefore ends with both buttons hidden, and a holder last bound
        // to another status does not keep that row's buttons.
        Integer status = message.getStatus();
        holder.btn_accept.setVisibility(View.GONE);
        holder.btn_refuse.setVisibility(View.GONE);
        if (status==null)return;
        // Restores the text, background and enabled state saved in the holder constructor, because
        // statuses 3 and 4 overwrite them on the same Button objects. Example: a holder first
        // bound to a status 3 row has a disabled gray accept button with new text. When it is
        // rebound to a status 2 row, it gets its layout text and drawable back and becomes
        // clickable again.
        if (status==2){
            holder.btn_accept.setVisibility(View.VISIBLE);
            holder.btn_accept.setEnabled(true);
            holder.btn_accept.setText(holder.acceptText);
            holder.btn_accept.setBackground(holder.acceptBackground);
            holder.btn_refuse.setVisibility(View.VISIBLE);
            holder.btn_refuse.setEnabled(true);
            holder.btn_refuse.setText(holder.refuseText);
            holder.btn_refuse.setBackground(holder.refuseBackground);
            // The listeners capture this row's message and topic. Each opens a confirmation dialog
            // before anything changes.
            holder.btn_accept.setOnClickListener(v -> showAcceptDialog(message,topic_1));
            holder.btn_refuse.setOnClickListener(v -> showRefuseDialog(message,topic_1));
        }
        else if (status==3){
            // Accepted: only the accept button shows, disabled, with replaced text and the gray
            // shape. Any listener left from an earlier bind cannot fire, because a disabled button
            // receives no clicks.
            holder.btn_accept.setVisibility(View.VISIBLE);
            holder.btn_accept.setEnabled(false);
            holder.btn_accept.setText("已接受");
            holder.btn_accept.setBackgroundResource(R.drawable.tx_btn_shape_gray);
            holder.btn_refuse.setVisibility(View.GONE);
        }
        else if (status==4){
            // Refused mirrors the accepted case, using the refuse button instead.
            holder.btn_refuse.setVisibility(View.VISIBLE);
            holder.btn_refuse.setEnabled(false);
            holder.btn_refuse.setText("已拒绝");
            holder.btn_refuse.setBackgroundResource(R.drawable.tx_btn_shape_gray);
            holder.btn_accept.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog message embeds the topic title. Only the confirm callback leads on to accept.
     */
    private void showAcceptDialog(Message notify,Topic_1 topic_1) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示", "接受[ "+
                topic_1.getTitle()+" ]的管理权限", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                accept(notify,topic_1);
            }
        });
        confirmDialog.show();
    }

    /**
     * The offline path casts context to BaseActivity to show a toast, so the adapter must be built
     * with one. When offline, it returns before any request is made and the row stays pending.
     */
    private void accept(Message message,Topic_1 topic_1) {
        if (!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        // The request runs asynchronously. Its callback works later on the same message object
        // that was captured at click time.
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .acceptTopicAuthorityTransfer(topic_1.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        // Status 3 is written only when the HTTP call succeeded, a body was parsed
                        // and the result reports no error. An error result is logged and the row
                        // keeps status 2 with its buttons.
                        if (response.isSuccessful()&&result!=null) {

                            if (result.isError()){
                                Log.e(TAG, "onResponse: "  + result.getErrMsg());
                                result.getCode().intValue();
                                return;
                            }
                            // The in-memory message is changed first, then the same object is
                            // written back through the DAO update, so the list and the local
                            // database agree. notifyDataSetChanged then rebinds all rows, which
                            // moves this one into the status 3 branch.
                            message.setStatus(3);
                            DBManager.getInstance().getDaoSession().getMessageDao().update(message);
                            notifyDataSetChanged();
                        }else {
                            Log.e(TAG, "onResponse: "  + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // A transport failure is only printed. The message keeps its pending
                        // status, so the buttons stay available for another try.
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Refusing sends no request. Confirming sets status 4 on the message, persists it through the
     * same DAO update and rebinds the list.
     */
    private void showRefuseDialog(Message notify,Topic_1 topic_1) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示", "拒绝[ "+
                topic_1.getTitle()+" ]的管理权限", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                notify.setStatus(4);
                DBManager.getInstance().getDaoSession().getMessageDao().update(notify);
                notifyDataSetChanged();
            }
        });
        confirmDialog.show();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Holds the bound views, plus the original text and backgrounds of the accept and refuse
     * buttons so that pending rows can restore them.
     */
    public class TransferAuthorityHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.tv_topic_title)
        TextView tv_topicTitle;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_update_time)
        TextView tv_update_time;
        @BindView(R.id.btn_accept)
        Button btn_accept;
        @BindView(R.id.btn_refuse)
        Button btn_refuse;
        CharSequence acceptText;
        CharSequence refuseText;
        Drawable acceptBackground;
        Drawable refuseBackground;


        public TransferAuthorityHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The snapshot is taken once per holder, straight after binding and before any status
            // branch changes the buttons, so it holds the values from the inflated layout.
            acceptText = btn_accept.getText();
            refuseText = btn_refuse.getText();
            acceptBackground = btn_accept.getBackground();
            refuseBackground = btn_refuse.getBackground();
        }
    }

    /**
     * Opens a chat with the user found locally under this id. If none is found, the user is
     * fetched from the server first, and the chat opens only after that request succeeds.
     */
    private void contact(String uid){
        User user = Helper.getInstance().queryUserInfoById(uid);
        if (user!=null){
            context.startActivity(new Intent(context, ChatActivity.class)
                    .putExtra("chatTargetInfo",user));
        }else {
            getFullUserInfo(uid);
        }
    }

    /**
     * The fetched user is stored with type -1 through insertOrReplace in the user table and then
     * passed to ChatActivity as chatTargetInfo. A failed response or a transport error is only
     * logged.
     */
    private void getFullUserInfo(String uid) {

        RetrofitManager.getInstance().createRequest(UserService.class)
                .getUserInfo(uid)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (response.isSuccessful()&&commonResult!=null) {
                            JSONObject data = (JSONObject) commonResult.getData();
                            User user = data.toJavaObject(User.class);
                            user.setType(-1);
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                            context.startActivity(new Intent(context,ChatActivity.class).
                                    putExtra("chatTargetInfo",user));
                        }else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });

    }

    /**
     * Opens the topic details screen for the parsed topic's id. Both the avatar and the title use
     * it.
     */
    private void toTopicDetail(Topic_1 topic_1) {
        TopicDetailsActivity.startActivity(context,topic_1.getId());
    }
}
