/*
 * Binds a list of chat conversations to RecyclerView rows and narrows that list by a name keyword.
 * Each bind reads from either the full list or a filtered copy, chosen by showFilterData.
 * getItemCount, getItem and both bind methods follow the same flag, so a position always refers to
 * the list on screen. The inner ConversationFilter builds the filtered copy; publishing it
 * switches the flag on and refreshes every row, and clearFilter switches it off. Partial refreshes
 * pass one of the REFRESH_ constants as a payload, so only the message, the contact info or the
 * background is redrawn.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.conversation.Conversation;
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

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {
    private static final String TAG = "ConversationListAdapter";
    /**
     * Payload codes for notifyItemChanged(position, payload); the payload-aware onBindViewHolder
     * redraws only the matching part of the row.
     */
    public static final int REFRESH_MESSAGE = 0;//刷新消息
    public static final int REFRESH_USER_INFO = 1;//刷新联系人信息
    public static final int REFRESH_BACKGROUND = 2;//刷新背景色
    /**
     * When true, every position indexes filterConversationList instead of conversationList; only
     * publishResults sets it and only clearFilter resets it.
     */
    private boolean showFilterData;
    private List<Conversation> filterConversationList = new ArrayList<>();
    /**
     * Created on the first filter call and bound to the conversationList reference held at that
     * moment.
     */
    private ConversationFilter conversationFilter;
    /**
     * Last keyword passed to filter(CharSequence), kept so filter() can rerun the same search
     * after the full list changes.
     */
    private CharSequence filterKeyWord;
    private Context context;

    private List<Conversation> conversationList;

    private InteractionListener listener;
    private List<String> idList = new ArrayList<>();


    public ConversationListAdapter(Context context, List<Conversation> conversationList) {
        this.context = context;
        this.conversationList = conversationList;
    }

    /**
     * The list passed in becomes the full list, conversationList, despite the parameter name; the
     * filtered list always starts empty.
     */
    public ConversationListAdapter(Context context, List<Conversation> filterConversationList, InteractionListener listener) {
        this.context = context;
        this.conversationList = filterConversationList;
        this.listener = listener;
    }

    //长按后的事件转发
    public void setOnItemClickListener(InteractionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ConversationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ease_row_chat_history, parent, false);
        return new ConversationListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Conversation conversation;
        // Same flag check as getItemCount, so the position is valid for whichever list is being
        // shown.
        if (showFilterData == true) {
            conversation = filterConversationList.get(position);
        } else {
            conversation = conversationList.get(position);
        }
        //1.设置会话背景色
        setupBackground(holder, conversation);
        //2.设置会话数据
        showUserInfo(holder, conversation);
        //3.设置提及的信息
        holder.motioned.setVisibility(View.GONE);
        //设置打开会话的监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conversation.openConversation(context);
                //3.设置会话未读消息显示
                setupBadge(holder, conversation);
            }
        });
        //设置会话置顶、删除的监听
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener consumed the long press; without a listener,
                // false leaves the press unhandled.
                if (listener != null) {
                    listener.onLongClick(v, conversation);
                    return true;
                }

                return false;
            }
        });
        //设置显示的消息
        showMessage(holder, conversation);
    }


    private void setupBackground(ViewHolder holder, Conversation conversation) {
        // Pinned conversations get a gray row; otherwise resource 0 removes the background, which
        // a recycled row that last showed a pinned conversation needs.
        if (conversation.isTop()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray_background_0));
        } else {
            holder.itemView.setBackgroundResource(0);
        }
    }

    private void showMessage(ViewHolder holder, Conversation conversation) {
        //设置会话未读消息显示
        setupBadge(holder, conversation);
        Message lastMessage = conversation.getLastMessage();
        // Every field is reset rather than left alone because the holder may still show text, time
        // and state from a previously bound conversation.
        if (lastMessage == null) {
            Log.e(TAG, "onBindViewHolder:lastMessage为空 ");
            holder.tv_message.setText("");
            holder.time.setText("");
            holder.msgState.setVisibility(View.GONE);
            return;
        }

        //设置当前会话显示消息（过滤图片路径等信息）
        MoonUtils.identifyFaceExpression(context, holder.tv_message, conversation.getContent(),
                ImageSpan.ALIGN_BOTTOM, 0.6f);


        //展示会话时间
        holder.time.setText(DateUtils.getTimestampString(lastMessage.getCreated()));

        //设置发送消息状态
        if (Utils.isSendMessage(lastMessage) && lastMessage.getSendState() != null && lastMessage.getSendState() == Constant.IM_SEND_STATE_FAIL) {
            // The failure marker needs three conditions: Utils.isSendMessage accepts the message,
            // the send state is non-null, and it equals the failure constant; the null check comes
            // first because comparing the boxed state with the constant unboxes it and would throw
            // on null.
            holder.msgState.setVisibility(View.VISIBLE);
        } else {
            holder.msgState.setVisibility(View.GONE);
        }
    }

    private void setupBadge(ViewHolder holder, Conversation conversation) {
        // A count of zero or less hides the badge; a count of 3 shows the text "3".
        if (conversation.getUnReadCount() > 0) {
            holder.tv_unreadCount.setText(String.valueOf(conversation.getUnReadCount()));
            holder.tv_unreadCount.show();
        } else {
            holder.tv_unreadCount.hide();
        }
    }

    /**
     * 展示联系人的头像如:ime、系统通知、自定义的会话用户
     * @param holder   填充的viewholder
     * @param conversation
     */
    private void showUserInfo(ViewHolder holder, Conversation conversation) {
        //区分是ime、系统通知、自定义的会话用户,然后赋值不同的相关联系人信息
        if (conversation.getType() == Constant.CONVERSATION_TYPE_C2C) {
            // C2C conversations load a remote avatar with a default placeholder and hide the
            // official logo; every other type shows the logo and a bundled icon resource.
            holder.iv_officialLogo.setVisibility(View.GONE);
            GlideLoadUtils.glideLoad(context, conversation.getIcon(), holder.iv_avatar, R.drawable.tx_default_avatar_1);

        } else {
            holder.iv_officialLogo.setVisibility(View.VISIBLE);
            holder.iv_avatar.setImageResource(conversation.getIconResourceId());
        }
        holder.tv_name.setText(conversation.getTitle());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, delegated to the two-argument
        // onBindViewHolder.
        if (!payloads.isEmpty()) {
            Conversation conversation;
            if (showFilterData) {
                conversation = filterConversationList.get(position);
            } else {
                conversation = conversationList.get(position);
            }
            for (Object payload : payloads) {
                // Several payloads can arrive merged into one list, so each is applied in turn;
                // integers outside the three REFRESH_ codes fall through the switch and change
                // nothing.
                if (payload instanceof Integer) {
                    switch ((int) payload) {
                        case REFRESH_MESSAGE:
                            showMessage(holder, conversation);
                            break;
                        case REFRESH_USER_INFO:
                            showUserInfo(holder, conversation);
                            break;
                        case REFRESH_BACKGROUND:
                            setupBackground(holder, conversation);
                            break;
                    }
                } else {
                    // A non-Integer payload ends the whole loop, so payloads after it in the list
                    // are not applied either.
                    return;
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }


    @Override
    public int getItemCount() {
        if (showFilterData) {
            return filterConversationList.size();
        } else {
            return conversationList.size();
        }
    }

    /**
     * The conversation at this position of the list shown, as getItemCount counts it.
     */
    public Conversation getItem(int position) {
        return showFilterData ? filterConversationList.get(position) : conversationList.get(position);
    }

    /**
     * 从服务器获取联系人信息
     * @param friendHuanId:需要请求的好友环信id
     */
    private void getUserInfo(ViewHolder holder, String friendHuanId) {
        // Returns before any request when offline; the toast needs this adapter's context to be a
        // BaseActivity, or the cast throws ClassCastException.
        if (!Helper.getInstance().isNetworkConnected()) {

            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        //发起请求
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        Call<CommonResult> userInfo = userService.getUserInfo(friendHuanId);
        userInfo.enqueue(new Callback<CommonResult>() {
            // The id is removed from idList in both onResponse and onFailure, so each finished
            // request clears its entry whatever the outcome.
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                /*在请求结束后*/
                idList.remove(friendHuanId);
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + result.getErrMsg());
                        return;
                    }
                    // The response data must be a fastjson JSONObject for this cast; it is
                    // converted to User and stamped with the requested id before being stored.
                    User friendInfo = ((JSONObject) result.getData()).toJavaObject(User.class);
                    friendInfo.setUId(friendHuanId);
                    friendInfo.setType(-1);//设为-1，以便查找界面和通讯录通讯录界面能有所区别
                    // insertOrReplace overwrites any stored user with the same key instead of
                    // failing on a duplicate, then the row is updated with the fresh name and
                    // avatar.
                    DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(friendInfo);
                    //更新到好友列表和会话列表
                    GlideLoadUtils.glideLoad(context, friendInfo.getAvatar(), holder.iv_avatar, R.drawable.tx_default_avatar_1);
                    holder.tv_name.setText(friendInfo.getUsername());
                } else {
                    Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                /*在请求失败后*/
                idList.remove(friendHuanId);
                Log.e(TAG, "onFailure: " + t.getMessage());
            }

        });
    }

    /**
     * 在  ”过滤了的“  数据集 ”进行过滤“  后的  删除后刷新处理
     * @param conversation 需要刷新的数据项
     */
    public void notifyItemRemovedOnShowFilterData(Conversation conversation) {
        // Removes from the filtered list only; a conversation not in it gives -1, and then nothing
        // is removed or notified.
        int position = filterConversationList.indexOf(conversation);
        if (position >= 0) {
            filterConversationList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * 在  ”过滤了的“  数据集 ”进行过滤“  后的  改变后刷新处理
     * @param conversation 需要刷新的数据项
     * @param refreshItem  刷新item的哪一部分
     */
    public void notifyItemChangedOnShowFilterData(Conversation conversation, int refreshItem) {
        int position = filterConversationList.indexOf(conversation);
        // The REFRESH_ code travels as the payload and is handled by the payload-aware
        // onBindViewHolder.
        notifyItemChanged(position, refreshItem);
    }


    public void filter() {
        filter(filterKeyWord);
    }

    /**
     * 根据关键字过滤会话列表
     * @param keyWord：过滤关键字
     */
    public void filter(CharSequence keyWord) {
        // Stored before filtering so filter() can replay the same keyword later.
        filterKeyWord = keyWord;
        if (conversationFilter == null) {
            conversationFilter = new ConversationFilter(conversationList);
        }
        // Filter.filter runs performFiltering on a worker thread and publishResults afterwards on
        // the UI thread, so the list changes asynchronously, not before this method returns.
        conversationFilter.filter(keyWord);
    }

    /**
     * 清除过滤并且显示所有数据
     */
    public void clearFilter() {
        // Only the flag changes; filterConversationList keeps its contents until the next publish
        // clears it.
        showFilterData = false;
        notifyDataSetChanged();
    }

    /**
     * 返回真，表示当前列表的数据需做过滤
     */
    public boolean isShowFilterData() {
        return showFilterData;
    }

    /**
     * Looks up each row view once by id so every bind only assigns values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;//头像
        TextView tv_name;//好友名称
        BottomBarBadge tv_unreadCount;//未读消息数量
        TextView tv_message;//最近的一条消息
        TextView time;//最近消息时间
        View msgState;//消息发送状态失败标志
        TextView motioned;//@消息提示
        ImageView iv_officialLogo;//官方微标

        public ViewHolder(@NonNull View view) {
            super(view);
            iv_avatar = view.findViewById(R.id.avatar);
            tv_name = view.findViewById(R.id.name);
            tv_unreadCount = view.findViewById(R.id.unread_msg_number);
            tv_message = view.findViewById(R.id.tv_message);
            time = view.findViewById(R.id.time);
            msgState = view.findViewById(R.id.msg_state);
            motioned = view.findViewById(R.id.mentioned);
            iv_officialLogo = view.findViewById(R.id.iv_official_logo);
        }
    }

    public interface InteractionListener {
        void onLongClick(View view, Conversation conversation);
    }

    /**
     * Matches against the same list object the adapter shows, so a later filter() sees
     * conversations added to or removed from it.
     */
    private class ConversationFilter extends Filter {

        List<Conversation> mOriginalValues = null;  //原数据

        public ConversationFilter(List<Conversation> list) {
            //使用构造函数,传入要过滤的数据
            mOriginalValues = list;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            //定义过滤规则
            FilterResults results = new FilterResults();
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>();
            }
            // Matching is by prefix and case-sensitive.
            String keyWord = prefix.toString();
            int count = mOriginalValues.size();
            List<Conversation> filterList = new ArrayList<>();
            Conversation conversation;
            for (int i = 0; i < count; i++) {
                conversation = mOriginalValues.get(i);
                User toUser = conversation.getToUser();
                // Conversations without a target user or with an empty user name never match, even
                // for an empty keyword, which every other name matches.
                if (toUser == null) {
                    continue;
                }
                String username = toUser.getUsername();
                if (TextUtils.isEmpty(username)) {
                    continue;
                }
                // Example: for keyword "Le", the name "Lee Amy" matches here; "Amy Lee" fails this
                // test but matches below because its second word "Lee" starts with "Le".
                if (username.startsWith(keyWord)) {
                    filterList.add(conversation);
                    continue;
                }
                final String[] words = username.split(" ");
                for (String word : words) {
                    if (word.startsWith(keyWord)) {
                        filterList.add(conversation);
                        // break stops after the first matching word so a conversation is added at
                        // most once.
                        break;
                    }
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {

            //重新复制集合,刷新列表
            filterConversationList.clear();
            // performFiltering always sets values to a list, so a published result turns filtered
            // mode on even when nothing matched and the list is empty.
            if (results.values != null) {
                showFilterData = true;
                filterConversationList.addAll((List<Conversation>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
