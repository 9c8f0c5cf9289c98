/*
 * Lists push messages about advertisement slots, each with a title, a timestamp and a content line
 * built from the message's JSON extra. On bind, the extra is parsed into an Advertisement, the
 * wording is chosen by message subtype, and a tap action is set that opens either the
 * content-setup screen or the slot detail screen. Long presses go to the listener given at
 * construction, which is called without a null check. Every row uses the same layout and holder.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AdvertisementDetailActivity;
import com.ralneria.coolplay.activity.SetAdvertisementContentActivity;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.utils.DateUtils;

import java.util.List;

public class AdvertisementNotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Message> messageList;
    private NotifyMessageInteractionListener listener;

    public AdvertisementNotifyAdapter(Context context, List<Message> messageList, NotifyMessageInteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }
    /**
     * The subtype is returned as the view type, but onCreateViewHolder ignores it, so rows are
     * only recycled within the same subtype.
     */
    @Override
    public int getItemViewType(int position) {
        return messageList.get(position).getSubType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.advertisement_notify_message_item, parent, false);
        return new SystemMsgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SystemMsgViewHolder systemMsgViewHolder = (SystemMsgViewHolder) holder;
        final Message notify = messageList.get(position);
        systemMsgViewHolder.tv_title.setText(notify.getTitle());
        systemMsgViewHolder.tv_date.setText(DateUtils.getTimestampString(notify.getCreated()));
        int subType = notify.getSubType();
        // Only the two subtypes below set the content text and the tap action. For any other
        // subtype, both keep whatever was last bound to this holder.
        switch (subType) {
            // display content of the advertisement slot
            case Constant.PUSH_MESSAGE_ADVERTISEMENT_NEED_SET_SHOW_CONTENT:
                Advertisement advertisement = JSONObject.parseObject(notify.getExtra(), Advertisement.class);
                if (advertisement != null) {
                    // The content counts as unset only when both video and picture are empty;
                    // either one alone gives the "already set" wording.
                    String content = TextUtils.isEmpty(advertisement.getVideo()) && TextUtils.isEmpty(advertisement.getPicture()) ?
                            "您投放在[ " + advertisement.getTitle() + " ]" + "的广告位展示内容未设置，" + " 点击这儿去设置" :
                            "您投放在[ " + advertisement.getTitle() + " ]" + "的广告位展示内容已经设置";
                    systemMsgViewHolder.tv_content.setText(content);
                    // The context is cast to Activity so the setup screen's result returns to the
                    // host with request code 1. A context that is not an Activity throws here when
                    // the row is tapped.
                    systemMsgViewHolder.itemView.setOnClickListener(v -> {
                        Intent intent = new Intent(context, SetAdvertisementContentActivity.class);
                        intent.putExtra("advertisement", advertisement);
                        ((Activity) context).startActivityForResult(intent, 1);
                    });
                } else {
                    systemMsgViewHolder.tv_content.setText("");
                    // Clearing the listener removes a tap action left on a recycled row.
                    systemMsgViewHolder.itemView.setOnClickListener(null);
                }
                break;
            // deposit of the advertisement slot
            case Constant.PUSH_MESSAGE_ADVERTISEMENT_DEPOSIT_NOT_ENOUGH:
                Advertisement advertiser = JSONObject.parseObject(notify.getExtra(), Advertisement.class);
                if (advertiser != null) {
                    // Uses the deficit wording only when amount is strictly greater than deposit.
                    // For example, amount 100 with deposit 80 says the deposit is short, while 80
                    // against 80 says it has been topped up.
                    String content2 = advertiser.getAmount().compareTo(advertiser.getDeposit()) > 0
                            ? "您投放在[ " + advertiser.getTitle() + " ]" + "的广告位保证金不足，将不再参加后续时段的竞价投放，" + " 点击这儿去设置"
                            : "您投放在[ " + advertiser.getTitle() + " ]" + "的广告位保证金已补足，将继续参与竞价投放";
                    systemMsgViewHolder.tv_content.setText(content2);
                    // Both wordings open the slot detail screen for this advertisement's id.
                    systemMsgViewHolder.itemView.setOnClickListener(v -> AdvertisementDetailActivity.startActivity(context, advertiser.getId()));
                } else {
                    systemMsgViewHolder.tv_content.setText("");
                    systemMsgViewHolder.itemView.setOnClickListener(null);
                }
                break;
        }
        // Set on every bind so the captured message matches the row now shown. Returning false
        // reports the long press as not consumed.
        systemMsgViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(notify);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * ButterKnife.bind in the constructor fills the three annotated fields from the row's view
     * ids.
     */
    public class SystemMsgViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_date)
        TextView tv_date;

        public SystemMsgViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
