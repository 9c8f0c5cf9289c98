/*
 * Shows the messages that matched a search with one user, each row with its sender's avatar and
 * name, the content with the keyword highlighted, the time and a send-failure mark. The
 * constructor reverses the caller's list in place and keeps that same list, so the caller sees the
 * reversed order. Outgoing rows show the logged-in user and incoming rows show the sender from
 * contacts. A tap opens ChatActivity with the other party and the tapped message, so the chat can
 * show that message. getUserInfo fetches a missing profile, saves it to the database and writes it
 * into the given holder.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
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
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageRecordAdapter extends RecyclerView.Adapter<MessageRecordAdapter.ViewHolder> {

    private static final String TAG = "MessageRecordAdapter";

    private Context context;
    private List<Message> messageList;
    private InteractionListener listener;
    /**
     * Ids with a request in flight; getUserInfo's callbacks remove the id when the request ends.
     */
    private List<String> idList = new ArrayList<>();

    public MessageRecordAdapter(Context context, List<Message> messageList){
        this.context = context;
        this.messageList = messageList;
        // Reverses the same list object the caller passed, not a copy.
        Collections.reverse(messageList);  // 逆置消息列表
    }

    /**
     * Stores a listener that gets a position and a Conversation.
     */
    public void setOnItemClickListener(InteractionListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The row's message; its direction decides which user the row shows.
        final Message message = messageList.get(position);
        User targetUser;
        // 根据消息方向确定显示的用户
        String targetId = null;
        // Outgoing messages show the logged-in user. Incoming ones show the sender from the
        // contacts, and if that lookup gives null, the name is cleared and the default avatar shown.
        if (Utils.isSendMessage(message)){
            targetUser = UserProfileManager.getInstance().getLoginUserInfo();
        }else {
            targetId = message.getFromId();
            targetUser = Helper.getInstance().getContactUserInfo(targetId);
        }

        // 加载用户头像和昵称
        if (targetUser != null){
            //头像
            GlideLoadUtils.glideLoad(context, targetUser.getAvatar(), holder.iv_avatar, R.drawable.tx_default_avatar_1);
            //昵称
            SpannableString spannableString = MoonUtils.replaceEmoticonsAndHighlight(context, targetUser.getUsername(), 0.6f,
                    0, null, null);
            holder.tv_name.setText(spannableString);
        }else {
            // Reset explicitly because a recycled holder may still show another row's user.
            holder.iv_avatar.setImageResource(R.drawable.tx_default_avatar_1);
            holder.tv_name.setText("");
        }
        //暂时不用
        holder.motioned.setVisibility(View.GONE);


        // 单击进入聊天且显示该条消息
        final User finalTargetUser = targetUser;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat partner depends on direction: for a sent message it is the recipient,
                // looked up from contacts by toId; for a received one it is the sender shown in
                // the row.
                Intent intent = new Intent(context, ChatActivity.class);
                User user;
                if (Utils.isSendMessage(message)){
                    user = Helper.getInstance().getContactUserInfo(message.getToId());
                }else {
                    user = finalTargetUser;
                }
                // With no chat partner the click is logged and nothing opens.
                if (user == null){
                    Log.e(TAG, "onClick: 聊天对象为空");
                    return;
                }
                intent.putExtra("chatTargetInfo", user);
                // Passes the tapped message so ChatActivity gets it together with the partner.
                intent.putExtra("EXTRA_INFO_MESSAGE",message);
                context.startActivity(intent);
            }
        });

        // 高亮显示的关键字
        SpannableString spannableString = MoonUtils.replaceEmoticonsAndHighlight(context,
                message.getContent(), 0.6f, 0,
                message.getHighlightKeyWord(), context.getResources().getColor(R.color.holo_blue_bright));
        // 显示消息内容
        holder.tv_message.setText(spannableString);

        // 显示时间
        holder.time.setText(DateUtils.getTimestampString(message.getCreated()));

        // 设置消息发送状态
        if (Utils.isSendMessage(message) && (message.getSendState() != null) && message.getSendState() == Constant.IM_SEND_STATE_FAIL){
            holder.msgState.setVisibility(View.VISIBLE);
        }else {
            holder.msgState.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        return messageList.size();
    }


    /**
     * View lookups for one row, done once per holder so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_avatar;
        TextView tv_name;
        BottomBarBadge tv_unreadCount;
        TextView tv_message;
        TextView time;
        View msgState;
        TextView motioned; // 这暂时不用

        public ViewHolder(View view){
            super(view);
            iv_avatar = (ImageView) view.findViewById(R.id.avatar);
            tv_name = (TextView) view.findViewById(R.id.name);
            tv_unreadCount = (BottomBarBadge) view.findViewById(R.id.unread_msg_number);
            tv_message = (TextView) view.findViewById(R.id.tv_message);
            time = (TextView) view.findViewById(R.id.time);
            msgState = view.findViewById(R.id.msg_state);
            motioned = (TextView) view.findViewById(R.id.mentioned);
        }
    }


    /**
     * Receives a position and a Conversation.
     */
    public interface InteractionListener{
        void onLongClick(int position, Conversation conversation);
    }

    /**
     * Needs network; when offline it shows a toast through the context, which must be a
     * BaseActivity for the cast.
     */
    private void getUserInfo(final ViewHolder holder, final String userId){
        if (!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(userId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Removed before the result is checked, so the id leaves idList whether
                        // the reply is good or an error.
                        idList.remove(userId);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null ){
                            if (result.isError()){
                                Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + result.getErrMsg());
                                return;
                            }
                            Object obj = result.getData();
                            // The data must be a fastjson JSONObject; the id is set from the
                            // request, since the reply is mapped without relying on it.
                            User user = ((JSONObject)obj).toJavaObject(User.class);
                            user.setUId(userId);
                            user.setType(-1);
                            // insertOrReplace stores the user even if a row with the same key
                            // already exists.
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                            // Writes to the holder given at call time, using its current views
                            // directly.
                            GlideLoadUtils.glideLoad(context,user.getAvatar(), holder.iv_avatar, R.drawable.tx_default_avatar_1);
                            holder.tv_name.setText(user.getUsername());
                        }else {
                            Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        idList.remove(userId);
                        Log.e(TAG, "onFailure: " + t.getMessage() );
                    }
                });
    }

}
