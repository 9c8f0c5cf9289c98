/*
 * Builds its layout in code rather than from XML: a title bar above a list that takes all the
 * remaining height. It then fills both from the launching intent, the title from the other user
 * and the rows from the matched messages.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.adapter.MessageRecordAdapter;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;

/**
 * 消息记录界面：本地搜索在同一个会话里匹配到多条消息时，列出这些消息（"messageList"），
 * 标题为对方的昵称（"target_user"）。点一条进入聊天并定位到该消息。
 */
public class MessageRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        MyTitleBar titleBar = new MyTitleBar(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = new RecyclerView(this);
        // A height of 0 with weight 1 gives the list whatever height the title bar leaves free.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The back area only finishes this screen.
        titleBar.setLeftLayoutClickListener(v -> finish());
        // A missing user or an empty name falls back to the generic title "聊天记录".
        User targetUser = getIntent().getParcelableExtra("target_user");
        if (targetUser != null && !TextUtils.isEmpty(targetUser.getUsername())) {
            titleBar.setTitle(targetUser.getUsername());
        } else {
            titleBar.setTitle("聊天记录");
        }

        ArrayList<Message> messageList = getIntent().getParcelableArrayListExtra("messageList");
        // A missing extra becomes an empty list, so the adapter never receives null and the screen
        // just shows no rows.
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MessageRecordAdapter(this, messageList));
    }
}
