/*
 * Base screen for notification lists. onCreate fetches the conversation service and lets a
 * subclass pick the notify conversation and adapter through initConversation. It then loads the
 * first 5 messages and wires up the listeners, paging and swipe-to-delete. Deletes and loads are
 * requested from the conversation, and its listener callbacks are what update notifyList and the
 * adapter. onResume and onPause tell the conversation whether the screen is in the background, and
 * onDestroy clears it. A topic returned from a verify screen rewrites the matching message's extra
 * JSON and saves it.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.adapter.NotifyMessageInteractionListener;
import com.ralneria.coolplay.adapter.SystemNotifyAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * 承载不同通知消息的Activity的父类，在onCreate中直接执行各个子类的初始化conversation和adapter的方法
 * 后面消息的逻辑都使用父类中的逻辑，不用再一个一个去实现
 */
public class SystemNotifyActivity extends BaseActivity implements NotifyMessageInteractionListener {

    private static final String TAG = "SystemNotifyActivity";

    private MyTitleBar titleBar;
    private RecyclerView rv_notify;
    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;


    /**
     * Built by initConversation over notifyList. Rows follow notifyList positions, so each list
     * change below is paired with the matching notify call.
     */
    protected RecyclerView.Adapter adapter;

    protected List<Message> notifyList = new ArrayList<>();

    /**
     * Set by initConversation. It stays null when onCreate returns early without a service, which
     * the lifecycle methods check for.
     */
    protected SystemNotifyConversation conversation;

    protected ConversationService conversationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_message);

        titleBar = findViewById(R.id.title_bar);
        rv_notify = findViewById(R.id.rv_notify);
        progressBar = findViewById(R.id.progress_bar);
        refreshLayout = findViewById(R.id.refresh_layout);

        // Taken from the socket client. Both the conversation lookup and the delete-all action go
        // through it.
        conversationService = SocketClient.getInstance().getConversationService();


        // Without the service nothing else is initialised. The null checks in onResume, onPause
        // and onDestroy cover this path.
        if (conversationService == null){
            Log.e(TAG, "onCreate: conversationService 为空，，，");
            return;
        }

        //初始化 会话和适配器
        initConversation();
        //加载历史消息
        notifyList.addAll(conversation.firstLoadMessage(5));

        // The adapter attached here is the one the subclass built in initConversation.
        rv_notify.setLayoutManager(new LinearLayoutManager(this));
        rv_notify.setAdapter(adapter);

        initMessageListener();
        initRefreshLayout();

        // Swiping a row in either direction asks the conversation to delete that message. The row
        // is removed only when onMessageDelete calls back.
        new ItemTouchHelper(new MyItemTouchHelperCallBack()).attachToRecyclerView(rv_notify);

        titleBar.setRightLayoutClickListener(v -> {
            ConfirmDialog dialog = new ConfirmDialog(this, "提示", "确定删除所有通知消息吗？", true);
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    // Deletes the whole conversation through the service. notifyList is not
                    // cleared here; only the onDeleteAllMessage callback empties it.
                    conversationService.deleteConversation(conversation);
                }
            });
            dialog.show();
        });
    }

    /**
     * 初始化会话对象和adapter，子类重写以指定通知会话类型和适配器
     * <p>
     * 必须在这里初始化之后 才能初始化消息监听器
     */
    protected void initConversation() {
        // Used when the base class itself is shown: the system notify conversation with a
        // SystemNotifyAdapter.
        conversation = conversationService.getNotifyConversation(Constant.CONVERSATION_TYPE_SYSTEM);
        adapter = new SystemNotifyAdapter(this, notifyList, this);
    }

    /**
     * 初始化消息监听器，不需要重写，直接使用
     */
    private void initMessageListener() {
        conversation.setMessageListener(new Conversation.MessageListener() {
            @Override
            public void onReceiveMessage(Message message) {

                // A message whose id is already listed replaces that row in place. Otherwise it
                // goes to the top and the list scrolls there. For example, a new id with 3 rows
                // shown becomes row 0, and the old rows shift to 1-3.
                boolean f = false;
                for (int i = 0; i < notifyList.size(); i++) {
                    Message msg = notifyList.get(i);
                    if (TextUtils.equals(message.getId(), msg.getId())) {
                        notifyList.set(i, message);
                        adapter.notifyItemChanged(i);
                        f = true;
                        break;
                    }
                }

                if (!f) {
                    notifyList.add(0, message);
                    adapter.notifyItemInserted(0);
                    rv_notify.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onNoMorePullDownMessage() {
                // No older messages remain, so this just stops the load-more indicator.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onPullUpLoadMoreLocalMessage(List<Message> messages) {
            }

            @Override
            public void onPullDownLoadMoreLocalMessage(List<Message> messages) {
                // Older messages are added below the current rows. With 5 rows, a batch of 3 is
                // inserted at positions 5 to 7.
                refreshLayout.refreshComplete();
                int positionStart = notifyList.size();
                notifyList.addAll(messages);
                adapter.notifyItemRangeInserted(positionStart, messages.size());
            }

            @Override
            public void onMessageDelete(Message message) {
                // Found with indexOf, so matching depends on Message.equals. A message that is not
                // in the list is ignored.
                int i = notifyList.indexOf(message);
                if(i!= -1){
                    notifyList.remove(i);
                    adapter.notifyItemRemoved(i);
                    // Rows after the removed one move up, so their range is rebound. Removing row
                    // 2 of 6 leaves 5 rows and rebinds positions 2 to 4.
                    adapter.notifyItemRangeChanged(i, notifyList.size()-i);
                }
            }

            @Override
            public void onDeleteAllMessage() {
                notifyList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMessageSendStateChange(Message message) {

            }

            @Override
            public void onMessageReadStateChange(Message message) {

            }

            @Override
            public void onTargetUserInfoRefresh(User targetUser) {

            }
        });

        // A changed message only replaces a row with the same id. Unlike an incoming message, it
        // is never inserted.
        conversation.setSystemNotifyListener(new SystemNotifyConversation.SystemNotifyListener() {
            @Override
            public void onMessageChange(Message message) {
                for (int i = 0; i < notifyList.size(); i++) {
                    Message msg = notifyList.get(i);
                    if (TextUtils.equals(message.getId(), msg.getId())) {
                        notifyList.set(i, message);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }


    /**
     * 初始化刷新器
     */
    void initRefreshLayout() {
        // Pull-to-refresh is disabled and load-more is enabled, so the only paging gesture is
        // loading older messages from the bottom.
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadingMore() {
                // The bottom load-more gesture triggers the conversation's pull-down load. The
                // results come back through onPullDownLoadMoreLocalMessage or
                // onNoMorePullDownMessage.
                conversation.pullDownLoadMoreMessage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conversation != null) {
            // Releases the conversation when the screen goes away; it is skipped when onCreate
            // returned early.
            conversation.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            // Marks the screen as in the foreground while it is visible; onPause sets it back to
            // the background.
            conversation.setActivityInBackstage(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (conversation != null) {
            conversation.setActivityInBackstage(true);
        }
    }

    @Override
    public void onMessageRead(int position) {

    }

    @Override
    public void onItemLongClick(Message message) {
        // Deletes only after confirmation. As with a swipe, the row is removed by the
        // onMessageDelete callback.
        ConfirmDialog dialog = new ConfirmDialog(this, "提示", "确定删除该消息吗？", true);
        dialog.setConfirmListener(() -> conversation.deleteMessage(message));
        dialog.show();
    }

    /**
     * Request code for the topic verify screen. onActivityResult handles only this code.
     */
    public static final int REQUEST_CODE_TO_VERIFY_TOPIC = 5;

    /**
     * 从其他界面返回最新信息后，找到对应的消息并更新
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_TO_VERIFY_TOPIC) {
            //返回最新的话题信息
            Topic_1 topic_1 = data.getParcelableExtra("topic");
            // A RESULT_OK reply without a topic is ignored.
            if (topic_1 == null) return;
            for (int i = 0; i < notifyList.size(); i++) {
                Message msg = notifyList.get(i);
                if (msg.getSubType() == Constant.PUSH_MESSAGE_TOPIC_VERIFY) {
                    // Here the topic is stored in the message's extra field, not in its content.
                    Topic_1 t = JSONObject.parseObject(msg.getExtra(), Topic_1.class);

                    if (t == null || !TextUtils.equals(topic_1.getId(), t.getId())) {
                        continue;
                    }
                    msg.setExtra(JSONObject.toJSONString(topic_1));

                    adapter.notifyItemChanged(i);

                    // Saves the edited message and stops at the first match.
                    DBManager.getInstance().getDaoSession().getMessageDao().update(msg);
                    return;
                }
            }
        }
    }

    /**
     * Row swipe handler: drag is disabled and swipes go to deletion.
     */
    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            //不能拖拽,可以左右滑动，
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Reads the position at swipe time and hands the message at that index to the
            // conversation for deletion.
            int position = viewHolder.getAdapterPosition();
            conversation.deleteMessage(notifyList.get(position));
        }
    }
}
