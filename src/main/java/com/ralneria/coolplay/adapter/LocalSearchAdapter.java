/*
 * Lists local search results, one row per Conversation: the other user's avatar and
 * keyword-highlighted name, an unread badge, and either the single matching message or a count of
 * matches. The row's user comes from the conversation, then the contact cache, then a server
 * request that idList keeps to one at a time per id. The request saves the user to the database
 * and fills the row only if the holder still shows that id. A tap opens MessageRecordActivity when
 * more than one message matched and ChatActivity otherwise; long presses go to the optional
 * InteractionListener.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.MessageRecordActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.MoonUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomBarBadge;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalSearchAdapter extends RecyclerView.Adapter<LocalSearchAdapter.ViewHolder> {
    private static final String TAG = "LocalSearchAdapter";

    private Context context;
    private List<Conversation> conversationList;
    /**
     * May stay null; long presses are then not consumed.
     */
    private InteractionListener listener;
    /**
     * Ids whose profile request is in flight. An id is added before the request and removed in
     * both callbacks, so repeated binds of the same row do not start duplicate requests, while a
     * finished request lets a later bind try again.
     */
    private List<String> idList = new ArrayList<>();

    public LocalSearchAdapter(Context context, List<Conversation> conversationList) {
        this.context = context;
        this.conversationList = conversationList;
    }

    public LocalSearchAdapter(Context context, List<Conversation> conversationList,InteractionListener listener){
        this.context = context;
        this.conversationList = conversationList;
        this.listener = listener;
    }

    /**
     * Replaces any listener given to the constructor; it is read when a long press happens, so it
     * may be set after binding.
     */
    public void setOnItemClickListener(InteractionListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the chat-history row layout; ViewHolder expects every id it looks up to be
        // present there.
        View view = LayoutInflater.from(context).inflate(R.layout.ease_row_chat_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Conversation conversation = conversationList.get(position);

        // The conversation id is used as the other user's id for the contact lookup, the server
        // request and the self-chat check.
        String userId = conversation.getCId();
        User targetUser = conversation.getToUser();
        if (targetUser == null) {
            targetUser = Helper.getInstance().getContactUserInfo(conversation.getCId());
            if (targetUser != null) {
                // Caches the contact on the conversation so later binds skip the lookup.
                conversation.setToUser(targetUser);
            } else {
                if (!idList.contains(userId)) {
                    idList.add(userId);  // 防止从服务端获取时为多次加载
                    // Until the reply arrives the row shows the default avatar and an empty name.
                    getUserInfo(holder, userId);
                }
            }
        }

        // 加载用户头像和昵称
        if (targetUser != null) {
            //头像
            GlideLoadUtils.glideLoad(context, targetUser.getAvatar(), holder.iv_avatar, R.drawable.tx_default_avatar_1);
            //昵称
            SpannableString spannableString = MoonUtils.replaceEmoticonsAndHighlight(context, targetUser.getUsername(), 0.06f,
                    0, targetUser.getHighlightKeyWord(), context.getResources().getColor(R.color.holo_blue_bright));
            holder.tv_name.setText(spannableString);
        } else {
            // Reset explicitly because a recycled holder may still show another row's avatar and
            // name.
            holder.iv_avatar.setImageResource(R.drawable.tx_default_avatar_1);
            holder.tv_name.setText("");
        }

        //暂时不用
        holder.motioned.setVisibility(View.GONE);

        // item长按内容
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(position, conversation);
                    return true;
                }
                return false;
            }
        });

        // The badge is hidden at zero so a recycled row does not keep another conversation's
        // count.
        if (conversation.getUnReadCount() > 0) {
            // 显示与此用户的消息未读数
            holder.tv_unreadCount.setText(String.valueOf(conversation.getUnReadCount()));
            holder.tv_unreadCount.show();

        } else {
            // 不显示数字
            holder.tv_unreadCount.hide();
        }

        List<Message> messageList = conversation.getMessageList();
        int messageCount = messageList.size();
        // Several matches show a summary instead of a message. For 3 matches the text reads
        // "找到3条匹配消息" with "3" highlighted; time and failure mark are cleared.
        if (messageCount > 1) {  // 即大于1
            String matchInfo = "找到" + messageCount + "条匹配消息";
            SpannableString spannableString = MoonUtils.replaceEmoticonsAndHighlight(context, matchInfo, 0.06f, 0,
                    String.valueOf(messageCount), context.getResources().getColor(R.color.text_black));
            holder.tv_message.setText(spannableString);
            holder.time.setText("");
            holder.msgState.setVisibility(View.GONE);
        } else if (messageCount == 1) {  // 只有一条匹配消息
            // 获取消息对象
            Message msg = messageList.get(0);
            // A null message stops binding here, so the click listener below is not set during
            // this bind.
            if (msg == null) {
                Log.e(TAG, "onBindViewHolder:lastMessage为空 ");
                return;
            }

            // 高亮显示的关键字
            SpannableString spannableString = MoonUtils.replaceEmoticonsAndHighlight(context,
                    msg.getContent(), 0.06f, 0,
                    msg.getHighlightKeyWord(), context.getResources().getColor(R.color.holo_blue_bright));
            // 显示消息内容
            holder.tv_message.setText(spannableString);

            // 显示时间
            holder.time.setText(DateUtils.getTimestampString(msg.getCreated()));

            // 设置消息发送状态
            if (Utils.isSendMessage(msg) && msg.getSendState() != null && msg.getSendState() == Constant.IM_SEND_STATE_FAIL) {
                holder.msgState.setVisibility(View.VISIBLE);
            } else {
                holder.msgState.setVisibility(View.GONE);
            }

        } else {
            // Zero matches show a fixed text with no time or failure mark.
            holder.tv_message.setText("没找到匹配的消息");
            holder.time.setText("");
            holder.msgState.setVisibility(View.GONE);
        }

        // item点击事件
        final User finalTargetUser = targetUser;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list when clicked, so the choice follows its size at that time.
                if (messageList.size() > 1) {
                // 进入单个用户的消息记录activity
                context.startActivity(new Intent(context, MessageRecordActivity.class)
                        .putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) messageList)
                        .putExtra("target_user", finalTargetUser));
            } else {
                    // The logged-in user's own id only shows a Snackbar, since chatting with
                    // oneself is refused.
                    if(userId.equals(UserProfileManager.getInstance().getLoginUserInfo().getuId())){
                        Snackbar.make(v, R.string.Cant_chat_with_yourself, Snackbar.LENGTH_SHORT).show();
                    }else {
                        // 进入聊天界面
                        Intent intent = new Intent(context, ChatActivity.class);
                        // Looked up again from contacts, not taken from targetUser; if the contact
                        // is not found, the click does nothing.
                        User user = Helper.getInstance().getContactUserInfo(userId);
                        if (user == null){
                            return;
                        }
                        intent.putExtra("chatTargetInfo", user);
                        // With exactly one match the chat also gets that message; with zero it
                        // opens plainly.
                        if (messageList.size() == 1) {  // 单击聊天且显示的消息为匹配到的消息
                            intent.putExtra("EXTRA_INFO_MESSAGE", messageList.get(0));
                        }
                        context.startActivity(intent);
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }


    /**
     * View lookups for one row, done once per holder so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_avatar;
        TextView tv_name;
        BottomBarBadge tv_unreadCount;
        TextView tv_message;
        TextView time;
        View msgState;
        TextView motioned; // 这暂时不用

        public ViewHolder(View view) {
            super(view);
            iv_avatar = view.findViewById(R.id.avatar);
            tv_name = view.findViewById(R.id.name);
            tv_unreadCount = view.findViewById(R.id.unread_msg_number);
            tv_message = view.findViewById(R.id.tv_message);
            time = view.findViewById(R.id.time);
            msgState = view.findViewById(R.id.msg_state);
            motioned = view.findViewById(R.id.mentioned);
        }
    }

    /**
     * Gets the bind-time position and conversation on a long press.
     */
    public interface InteractionListener {
        void onLongClick(int position, Conversation conversation);
    }

    /**
     * Fetches a profile for an id missing from contacts and fills the given holder when the reply
     * arrives.
     */
    private void getUserInfo(final ViewHolder holder, final String userId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(userId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        idList.remove(userId);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + result.getErrMsg());
                                return;
                            }
                            Object obj = result.getData();
                            // The data must be a fastjson JSONObject; the id is set from the
                            // request, since the reply is mapped without relying on it.
                            User user = ((JSONObject) obj).toJavaObject(User.class);
                            user.setUId(userId);
                            user.setType(-1);
                            // insertOrReplace stores the user even if a row with the same key
                            // already exists.
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                            int pos = holder.getAdapterPosition();
                            // The holder may have been recycled for another row while the request
                            // ran. Views are updated only if it is still bound (not NO_POSITION),
                            // inside the list, and showing the same conversation id.
                            if (pos != RecyclerView.NO_POSITION && pos < conversationList.size()
                                    && userId.equals(conversationList.get(pos).getCId())) {
                                GlideLoadUtils.glideLoad(context, user.getAvatar(), holder.iv_avatar, R.drawable.tx_default_avatar_1);
                                holder.tv_name.setText(user.getUsername());
                            }
                        } else {
                            Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        idList.remove(userId);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }


}
