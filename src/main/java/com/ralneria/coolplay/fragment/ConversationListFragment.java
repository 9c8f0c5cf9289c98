package com.ralneria.coolplay.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.widget.ConversationListView;

/**
 * 会话列表对话框: shown over a live room (chat icon) as a sheet at the bottom of the screen that
 * lists the user's conversations. A tap opens the conversation, a long press offers pin / delete,
 * as in ConversationListView. The list follows the conversation service while the dialog is open.
 */
public class ConversationListFragment extends BaseFragment {

    private ConversationListView conversationListView;
    private ConversationService conversationService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(getContext());
        titleView.setText("消息");
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        rootView.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        conversationListView = new ConversationListView(getContext());
        rootView.addView(conversationListView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chat client's conversations when it is logged in, else those of the notice socket
        // (logged in after auto-login); with neither the list stays empty.
        conversationService = IMSClientBootstrap.getInstance().getConversationService();
        if (conversationService == null) {
            conversationService = SocketClient.getInstance().getConversationService();
        }
        conversationListView.init(conversationService);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // A sheet over the lower half of the screen, so the live room stays visible above it.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = screenHeight / 2;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // Stop the service from calling into a list that is no longer shown.
        if (conversationService != null) {
            conversationService.setConversationListener(null);
        }
        super.onDestroyView();
    }
}
