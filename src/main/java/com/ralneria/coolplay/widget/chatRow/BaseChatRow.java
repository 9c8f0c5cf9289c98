/*
 * Base RecyclerView holder for one chat message row. The constructor finds the views every row
 * shares, lets the subclass find its own, and gets the message DAO. setUpView must run on each
 * bind. It stores the message, adapter, listener, peer user and position, works out the send
 * direction, and finds the hosting FragmentActivity. It then fills the shared views, calls the
 * subclass's onSetUpView, and wires click handlers last. Clicks go to the adapter's listener
 * first; the subclass's onBubbleClick runs only when that listener does not consume a bubble
 * click.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MyMessageAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseChatRow extends RecyclerView.ViewHolder {

    protected static final String TAG = BaseChatRow.class.getSimpleName();

    /**
     * These per-bind fields stay null until the first setUpView call and are overwritten on every
     * rebind of a recycled holder.
     */
    protected Message message;
    protected int position;
    protected Context context;
    protected MyMessageAdapter adapter;
    protected LayoutInflater inflater;

    /**
     * 消息体布局
     */
    protected View bubbleLayout;
    /**
     * 消息状态：进度条
     */
    protected ProgressBar progressBar;
    /**
     * 消息状态：发送错误图标
     */
    protected ImageView img_status;
    /**
     * 消息状态：已读或未读会话
     */
    protected TextView tv_status;
    /**
     * 消息时间戳
     */
    protected TextView tv_timestamp;
    /**
     * 消息发送者头像
     */
    protected ImageView iv_avatar;

    /**
     * 点击事件监听
     */
    protected MyMessageAdapter.MessageListItemClickListener itemClickListener;
    /**
     * 当前登录用户id
     */
    protected String myUserId = "";
    /**
     * The other party in the chat; for received messages its avatar is loaded, so it must be
     * non-null then.
     */
    protected User targetUser;
    /**
     * 是否发送消息
     */
    protected boolean isSendMessage;
    /**
     * activity
     */
    protected FragmentActivity activity;

    /**
     * Fetched once per holder in the constructor from the shared DBManager session, for subclasses
     * to use.
     */
    protected MessageDao messageDao;

    /**
     * Set through setChatRowCallBack; this class stores it but never calls it.
     */
    protected ChatRowCallBack chatRowCallBack;

    public interface ChatRowCallBack {

        /**
         * 语音播放完毕时回调
         *
         * @param position
         */
        void onAudioPlayCompletion(int position);

        void onFileMessageDownLoadComplete(int position);

        /**
         * 视觉效果ui更新
         *
         * @param message
         */
        void onMessageRead(Message message);
    }

    /**
     * initView calls the subclass hooks before any subclass field initializers run, so subclass
     * fields assigned in onFindViewById must not have initializers or those values would be
     * overwritten.
     */
    public BaseChatRow(View itemView) {
        super(itemView);
        initView(itemView);

        messageDao = DBManager.getInstance().getDaoSession().getMessageDao();
    }

    /**
     * 初始化View
     *
     * @param view
     */
    private void initView(View view) {
        // Subclass hook runs before any lookup; it receives no view.
        onInflateView();
        // findViewById returns null when the row layout lacks an id; the timestamp, bubble, status
        // icon and avatar views are null-checked before use later.
        tv_timestamp = (TextView) view.findViewById(R.id.timestamp);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        bubbleLayout = view.findViewById(R.id.bubble);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        img_status = (ImageView) view.findViewById(R.id.img_status);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        // Runs after the shared lookups so subclasses can rely on them being resolved.
        onFindViewById(view);
    }

    /**
     * 初始化View
     *
     * @param context
     * @param message
     * @param adapter
     * @param itemClickListener
     * @param position
     */
    public void setUpView(Context context, Message message, MyMessageAdapter adapter, MyMessageAdapter.MessageListItemClickListener itemClickListener, User user, int position) {
        this.context = context;
        this.message = message;
        this.adapter = adapter;
        this.itemClickListener = itemClickListener;
        this.targetUser = user;
        this.position = position;

        // The login user id is read again on each bind rather than cached across rows.
        myUserId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
        isSendMessage = Utils.isSendMessage(message);

        // May be null when no FragmentActivity is found along the context chain.
        activity = scanForActivity(context);

        // Order matters: shared views first, then the subclass, which can read isSendMessage and
        // message, then click handlers.
        setUpBaseView();
        onSetUpView();
        setClickListener();
    }

    /**
     * Unwraps ContextWrapper layers recursively; a theme wrapper around a FragmentActivity yields
     * that activity, while an application context ends at a non-wrapper base and yields null.
     */
    private static FragmentActivity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof FragmentActivity)
            return (FragmentActivity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * 填充view数据
     */
    private void setUpBaseView() {
        // 设置消息时间戳
        if (tv_timestamp != null) {
            // 此处逻辑：第一条消息或创建时间早于30秒前的消息显示时间。
            if (getAdapterPosition() == 0) {
                // The row at adapter position 0 always shows its time.
                tv_timestamp.setText(DateUtils.getTimestampString(message.getCreated()));
                tv_timestamp.setVisibility(View.VISIBLE);
            } else {
                // Compares with the current clock, not the previous message; at 12:00:40 the
                // cutoff is 12:00:10, so a message created at 12:00:20 hides its time and one from
                // 12:00:05 shows it.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, -30);
                Date beforeTime = calendar.getTime();
                if (message.getCreated().after(beforeTime)) {
                    tv_timestamp.setVisibility(View.GONE);
                } else {
                    tv_timestamp.setText(DateUtils.getTimestampString(message.getCreated()));
                    tv_timestamp.setVisibility(View.VISIBLE);
                }
            }
        }

        String string_avatar = "";
        // Sent rows show the login user's avatar, received rows the peer's.
        if (isSendMessage) {
            string_avatar = UserProfileManager.getInstance().getLoginUserInfo().getAvatar();
        } else {
            string_avatar = targetUser.getAvatar();
        }
        // tx_default_avatar_1 is passed as the default image for the load.
        GlideLoadUtils.glideLoad(context, string_avatar, iv_avatar, R.drawable.tx_default_avatar_1);

        // 会话信息
        if (isSendMessage) {
            tv_status.setVisibility(View.GONE);
            Integer state = message.getSendState();
            // A null send state hides the progress bar and skips the switch, which would otherwise
            // fail unboxing the Integer.
            if(state == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // A state matching no case leaves the progress bar and status icon as they were.
            switch (state) {
                case Constant.IM_SEND_STATE_FAIL:
                    Log.d(TAG, "消息状态：发送失败");
                    progressBar.setVisibility(View.GONE);
                    img_status.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.GONE);
                    break;
                case Constant.IM_SEND_STATE_SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    img_status.setVisibility(View.GONE);
                    tv_status.setVisibility(View.VISIBLE);
                    // Any read state other than MESSAGE_READ_STATE_READ shows 未读.
                    if(message.getReadState() == Constant.MESSAGE_READ_STATE_READ) {
                        tv_status.setText("已读");
                    } else {
                        tv_status.setText("未读");
                    }
                    break;

                // Sending and init look the same: spinner visible, error icon hidden, and
                // tv_status is already hidden above.
                case Constant.IM_SEND_STATE_SENDING:
                    Log.d(TAG, "消息状态：发送中");
                    progressBar.setVisibility(View.VISIBLE);
                    img_status.setVisibility(View.GONE);
                    break;

                case Constant.IM_SEND_STATE_INIT:
                    Log.d(TAG, "消息状态：初始化");
                    progressBar.setVisibility(View.VISIBLE);
                    img_status.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 点击事件监听
     */
    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener returns true to consume the click; false hands it to the
                        // subclass. With no listener set, neither runs.
                        if (!itemClickListener.onBubbleClick(message)) {
                            BaseChatRow.this.onBubbleClick();
                        }
                    }
                }
            });

            bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBubbleLongClick(message);
                    }
                    // Returns true so the long press is always consumed, even without a listener.
                    return true;
                }
            });
        }

        if (img_status != null) {
            img_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }

        if (iv_avatar != null) {
            iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // Passes the sender's id, so the avatar click identifies whoever sent the
                        // message, on either side.
                        itemClickListener.onUserAvatarClick(message.getFromId());
                    }
                }
            });
        }
    }

    // 以下抽象接口都是实现类需要复写的方法

    protected abstract void onInflateView();

    protected abstract void onFindViewById(View view);

    /**
     * Not called from this class; subclasses implement it for their own refresh paths.
     */
    protected abstract void onUpdateView();

    protected abstract void onBubbleClick();

    protected abstract void onSetUpView();

    public Message getMessage() {
        return message;
    }

    public void setChatRowCallBack(ChatRowCallBack chatRowCallBack) {
        this.chatRowCallBack = chatRowCallBack;
    }

}
