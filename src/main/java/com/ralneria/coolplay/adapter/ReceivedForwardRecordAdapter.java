/*
 * Shows a list of Forward records. Each row combines the attached topic (its first picture, title
 * and address) with the target user (avatar and name), plus the forward's reason, amount and
 * creation date. Three tap areas lead to different screens: the whole row opens
 * ForwardDetailsActivity with the Forward, the topic block opens TopicDetailsActivity with the
 * topic, and the user block opens UserProfileActivity with the user. Each object travels as an
 * Intent extra, so Forward, Topic_1 and User must be types that putExtra accepts.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ReceivedForwardRecordAdapter extends RecyclerView.Adapter<ReceivedForwardRecordAdapter.ReceivedForwardViewHolder> {
    private static final String TAG = "ReceivedForwardRecordAdapter";
    /**
     * Held by reference, so the row count and bound items follow the caller's list.
     */
    private final List<Forward> forwardList;
    private final Context context;
    private InteractionListener listener;

    public ReceivedForwardRecordAdapter(Context context, List<Forward> forwardList) {
        this.forwardList = forwardList;
        this.context = context;
    }

    @Override
    public ReceivedForwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceivedForwardViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_donation_record_to_topic_had_forward_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ReceivedForwardViewHolder holder, int position) {
        Forward forward = forwardList.get(position);
        // Every Forward must carry an attached topic and a target user, since both are used below
        // without null checks.
        Topic_1 targetTopic = forward.getAttachTopic();
        // A null or empty picture list hides the icon with INVISIBLE, keeping its space. The other
        // branch sets VISIBLE again, because holders are reused.
        if (targetTopic.getPictures() == null || targetTopic.getPictures().size() == 0) {
            holder.iv_topicIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_topicIcon.setVisibility(View.VISIBLE);
            // Only the first picture is shown as the topic icon.
            GlideLoadUtils.glideLoad(context, targetTopic.getPictures().get(0), holder.iv_topicIcon);
        }
        holder.tv_topicTitle.setText(targetTopic.getTitle());
        holder.tv_address.setText(targetTopic.getAddress());

        User targetUser = forward.getTargetUser();
        GlideLoadUtils.glideLoad(context, targetUser.getAvatar(), holder.iv_avatar, R.drawable.tx_default_avatar_1);
        holder.tv_name.setText(targetUser.getUsername());
        holder.tv_forwardReason.setText(forward.getReason());
        // Formatting comes from the project's own Utils.moneyFormat, not from ButterKnife's Utils.
        holder.tv_amount.setText(Utils.moneyFormat(forward.getAmount()));
        // The MEDIUM date style follows the device's default locale and shows only the date part
        // of getCreated(), without the time.
        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        holder.tv_date.setText(df.format(forward.getCreated()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Forward is sent under the key "topic", the same key used for the Topic_1
                // below. Each receiving activity reads its own type from that key.
                context.startActivity(new Intent(context, ForwardDetailsActivity.class).putExtra("topic", forward));
            }
        });
        holder.topicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TopicDetailsActivity.class).putExtra("topic", targetTopic));
            }
        });
        holder.userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is sent under the key "chatTargetInfo".
                context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo", targetUser));

            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return forwardList.size();
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {

        void revokeDonation(String donationId);

        void onShowTopicDetail(String topicId);

        void onShowForwardDetail(String forwardId);
    }

    /**
     * The constructor fills these fields through ButterKnife.bind. tv_name and tv_forwardReason
     * are read from the ids tv_nick and tv_extra_message.
     */
    class ReceivedForwardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.tv_nick)
        TextView tv_name;
        @BindView(R.id.tv_amount)
        TextView tv_amount;
        @BindView(R.id.tv_date)
        TextView tv_date;
        @BindView(R.id.tv_extra_message)
        TextView tv_forwardReason;
        @BindView(R.id.iv_topic_icon)
        ImageView iv_topicIcon;
        @BindView(R.id.tv_topic_title)
        TextView tv_topicTitle;
        @BindView(R.id.tv_address)
        TextView tv_address;
        @BindView(R.id.ll_topic_info)
        View topicInfo;
        @BindView(R.id.ll_user_info)
        View userInfo;

        public ReceivedForwardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
