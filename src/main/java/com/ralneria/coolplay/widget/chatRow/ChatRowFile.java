/*
 * Chat row for file messages. For received messages it treats the message content as a file path
 * and shows whether that file exists. For sent messages it reacts to the send state: while sending
 * it shows a percentage and registers a local broadcast receiver. The receiver updates that
 * percentage from upload-progress broadcasts tagged with this row's message id. Finished or failed
 * sends hide the percentage and unregister, and each holder keeps at most one receiver at a time.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;

import java.io.File;

public class ChatRowFile extends BaseChatRow {

    /**
     * Null when no receiver is registered for this holder.
     */
    private BroadcastReceiver broadcastReceiver;

    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected TextView fileStateView;
    TextView percentageView;

    public ChatRowFile(View view) {
        super(view);
    }

    /**
     * No extra setup is needed before lookups; the views are found in onFindViewById.
     */
    @Override
    protected void onInflateView() {

    }

    @Override
    protected void onFindViewById(View view) {
        fileNameView = ((TextView) view.findViewById(R.id.tv_file_name));
        fileSizeView = ((TextView) view.findViewById(R.id.tv_file_size));
        fileStateView = ((TextView) view.findViewById(R.id.tv_file_state));
        percentageView = (TextView) view.findViewById(R.id.percentage);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onSetUpView() {
        // For file rows the content field carries the file path.
        String filePath = message.getContent(); // 文件路径
        if (!isSendMessage) {
            // Only existence decides the label; the name and size views are not filled here.
            if (new File(filePath).exists()) {
                fileStateView.setText(R.string.Have_downloaded);
            } else {
                fileStateView.setText(R.string.Did_not_download);
            }
            return;
        }
        handleSendMessage();
    }

    protected void handleSendMessage() {
        // Fail and success share one branch; INVISIBLE keeps the percentage's space in the layout
        // so the bubble does not resize.
        switch (message.getSendState()) {
            case Constant.IM_SEND_STATE_SENDING:
                registerBroadcastReceiver();
                percentageView.setVisibility(View.VISIBLE);
                break;
            case Constant.IM_SEND_STATE_FAIL:
            case Constant.IM_SEND_STATE_SUCCESS:
                percentageView.setVisibility(View.INVISIBLE);
                removeBroadcastReceiver();
                break;

            default:
                percentageView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    protected void registerBroadcastReceiver() {
        // Removing first keeps a rebound, recycled holder from ending up with two registered
        // receivers.
        removeBroadcastReceiver();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.alibaba.mobileim.wx.uploadvideo.progress")) {
                    // The message field is read at receive time, so after a rebind the receiver
                    // follows the holder's current message.
                    if (!TextUtils.equals(intent.getStringExtra("upload_msg_id"), message.getId())) {
                        return;
                    }

                    // A missing extra reads as 0; a value of 42 shows as "42%".
                    String vProgress = intent.getIntExtra("upload_progress", 0) + "";

                    if (vProgress != null) {
                        if (percentageView != null) {
                            // Posting runs the text update on the view's thread.
                            percentageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    percentageView.setText(vProgress+"%");
                                }
                            });
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.mobileim.wx.uploadvideo.progress");

        // Registered with the context stored by setUpView, so this must run after setUpView has
        // been called.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    protected void removeBroadcastReceiver(){
        if(broadcastReceiver != null){
            // Uses the same context as registration, then clears the field so a repeat call does
            // nothing.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
