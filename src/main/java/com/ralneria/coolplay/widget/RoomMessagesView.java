/*
 * Chat panel for a live room: it shows a scrolling list of room messages and an input row whose
 * send button turns the typed line into a Message and hands it to a MessageViewListener. The
 * constructors inflate the layout and cache the logged-in user. init(LiveRoom) must then be called
 * to bind the adapter, the send handler and the barrage switch, and that room's id becomes the
 * target of each message built here. Messages sent from here are not added to the list by this
 * class. Entries arrive through setData, which appends on the UI thread and scrolls to the end.
 */
package com.ralneria.coolplay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.adapter.LiveMessageAdapter;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RoomMessagesView extends RelativeLayout {

    RecyclerView listview;
    EditText editview;
    Button sendBtn;
    View sendContainer;
    LiveMessageAdapter adapter;
    SwitchButton sb_barrage;
    /**
     * List passed to the adapter in init(LiveRoom); setData appends to it on the UI thread before
     * notifying the adapter.
     */
    List<Message> messages = new ArrayList<>();
    /**
     * Cached when the view is built; genMessage reads the username, avatar and uId from it, so it
     * must be reloaded with setLoinUserInfo if the logged-in user changes.
     */
    private User loginUserInfo;
    private LiveRoom liveRoom;
    private MessageViewListener messageViewListener;
    /**
     * Time in milliseconds of the last accepted send tap; starting at 0 lets the first tap
     * through.
     */
    private long lastTime = 0;
    /**
     * Mirrors the barrage switch; genMessage uses it to choose the message subtype.
     */
    public boolean isBarrageShow = false;
    public RoomMessagesView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Chains to the three-argument constructor, which runs init.
     */
    public RoomMessagesView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoomMessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Posts the append and the refresh together to the UI thread. The context must be
     * an Activity for the cast, and init(LiveRoom) must have run first, because the adapter is
     * created there.
     */
    public void setData(final Message message) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                messages.add(message);
                adapter.notifyDataSetChanged();
                listview.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        });
    }


    /**
     * Inflates the layout into this view and looks up the child views. init(LiveRoom) is still
     * needed before setData or sending can work.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_room_messages,this);
        listview = (RecyclerView) findViewById(R.id.listview);
        editview = (EditText) findViewById(R.id.edit_text);
        sendBtn = (Button) findViewById(R.id.btn_send);
        sendContainer = findViewById(R.id.container_send);
        sb_barrage=(SwitchButton)findViewById(R.id.sb_barrage);

        editview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button disabled while the field is empty, for example after the
                // text is cleared following a send.
                if (TextUtils.isEmpty(s.toString())) {
                    sendBtn.setEnabled(false);
                } else {
                    sendBtn.setEnabled(true);
                }
            }
        });
        setLoinUserInfo();
    }

    /**
     * Reloads the cached user from UserProfileManager; genMessage uses whatever was cached last.
     */
    public void setLoinUserInfo() {
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
    }

    public EditText getInputView() {
        return editview;
    }

    /**
     * Binds this panel to a room: it creates the adapter over the shared list, attaches it with a
     * vertical layout manager and installs the send and barrage listeners. Calling it again
     * replaces the adapter and listeners but keeps the same message list.
     */
    public void init(final LiveRoom chatRoom) {
        this.liveRoom=chatRoom;
        adapter = new LiveMessageAdapter(getContext(),messages);
        listview.setLayoutManager(new LinearLayoutManager(getContext()));
        listview.setAdapter(adapter);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps within one second of the last accepted one: after a tap at 5000 ms, a
                // tap at 5600 ms is ignored and one at 6000 ms passes. lastTime is set before the
                // login and empty checks, so a tap that those checks reject still starts a new
                // window.
                long currentTimeMillis = System.currentTimeMillis();
                if ((currentTimeMillis-lastTime)<1000){
                    return;
                }
                lastTime=currentTimeMillis;
                // Reads the profile afresh rather than using loginUserInfo; a temporary user is
                // sent to the login screen with the keyboard hidden, and nothing is sent.
                if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                    Utils.hideKeyboard(editview);
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class).putExtra("EXTRA_CONTENT", "发消息需要先登录"));
                    return;
                }
                // Second guard besides the disabled button: shows a snackbar and sends nothing.
                if (TextUtils.isEmpty(editview.getText())) {
                    Snackbar.make(sendBtn,"文字内容不能为空！",Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Without a listener the message is never built and the typed text stays in the
                // field; with one, the field is cleared after the message is handed over.
                if (messageViewListener != null) {
                    String textContent = editview.getText().toString();
                    Message message = genMessage(textContent);
                    messageViewListener.onMessageSend(message);
                    editview.setText("");
                }
            }
        });
        sb_barrage.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                isBarrageShow=isChecked;
            }
        });
    }

    /**
     * Builds an outgoing chat message from the cached user and the bound room. In barrage mode the
     * subtype marks it as a barrage and the sender's avatar is attached as its icon; otherwise
     * only the plain chat subtype is set. It depends on loginUserInfo and liveRoom having been set
     * by setLoinUserInfo and init(LiveRoom).
     */
    private Message genMessage(String pText) {
        Message msg = new Message();
        msg.setId(IDUtils.genOrderId());
        msg.setTitle(loginUserInfo.getUsername());
        msg.setContent(pText);
        msg.setType(Constant.LIVE_ROOM_MESSAGE);
        if (isBarrageShow){
            msg.setSubType(Constant.IM_TYPE_LIVE_ROOM_CHART_BARRAGE_MESSAGE);
            msg.setIcon(loginUserInfo.getAvatar());
        }else {
            msg.setSubType(Constant.IM_TYPE_LIVE_ROOM_CHART_MESSAGE);
        }
        msg.setToId(liveRoom.getId());
        msg.setFromId(loginUserInfo.getuId());
        return msg;
    }

    /**
     * true makes the send row visible; false only hides the keyboard and leaves the row's
     * visibility as it is.
     */
    public void setShowInputView(boolean show) {
        if (show) {
            sendContainer.setVisibility(View.VISIBLE);
        } else {
            Utils.hideKeyboard(editview);
        }
    }

    /**
     * INVISIBLE keeps the row's space in the layout; isInputViewDisplay then reports false.
     */
    public void hideInputView() {
        sendContainer.setVisibility(View.INVISIBLE);
    }

    public boolean isInputViewDisplay() {
        return sendContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing until init(LiveRoom) has created the adapter.
     */
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Like refresh, but also scrolls to the last, newest item.
     */
    public void refreshSelectLast() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listview.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void setMessageViewListener(MessageViewListener messageViewListener) {
        this.messageViewListener = messageViewListener;
    }

    public interface MessageViewListener {
        void onMessageSend(Message message);
    }
}
