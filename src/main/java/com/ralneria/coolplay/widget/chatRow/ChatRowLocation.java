/*
 * Shows a location message: the content JSON is parsed into an ImLatLng whose address fills the
 * row, and tapping the bubble opens LocationMapActivity with its latitude, longitude and address.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LocationMapActivity;
import com.ralneria.coolplay.domain.ImLatLng;

/**
 * 地理位置
 */
public class ChatRowLocation extends BaseChatRow {

    private TextView locationView;
    /**
     * Kept from the last onSetUpView, so the click handler sends the coordinates of the message
     * currently bound.
     */
    private ImLatLng locBody;

    public ChatRowLocation(View itemView) {
        super(itemView);
    }

    @Override
    protected void onFindViewById(View view) {
        locationView = view.findViewById(R.id.tv_location);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onInflateView() {

    }

    @Override
    protected void onSetUpView() {
        locBody = JSONObject.parseObject(message.getContent(), ImLatLng.class);
        locationView.setText(locBody.getAddress());
        handleTextMessage();
    }

    @Override
    protected void onBubbleClick() {
        Intent intent = new Intent(context, LocationMapActivity.class);
        intent.putExtra("latitude", locBody.getLatitude());
        intent.putExtra("longitude", locBody.getLongitude());
        intent.putExtra("address", locBody.getAddress());
        activity.startActivity(intent);
    }

    /**
     * Only received, still-unread messages are reported. Each bind of such a row reports again
     * until its read state changes, and nothing is reported without a callback.
     */
    protected void handleTextMessage() {
        if (!isSendMessage && message.getReadState() == Constant.MESSAGE_READ_STATE_UNREAD) {
            if (chatRowCallBack != null) {
                chatRowCallBack.onMessageRead(message);
            }
        }
    }
}
