/*
 * Shows the activities the user has joined as a RecyclerView list. Each row shows the topic's
 * title, first picture, join time and start time. Each row also has a confirm button whose state
 * follows the topic status. A tap on the button reports the activity id and the row's current
 * position to the optional CallBack. A tap elsewhere on the row opens the topic detail screen.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicActivity2;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

/**
 * 我参加的活动列表适配器
 */

public class MyJoinActivityListAdapter extends RecyclerView.Adapter<MyJoinActivityListAdapter.PhotoViewHolder> {

    private final Context context;

    private final List<Topic> topicList;
    /**
     * May be null; clicks are then ignored. It can be swapped later through setCallBack.
     */
    private CallBack callBack;

    public MyJoinActivityListAdapter(Context context, List<Topic> topicList, CallBack callBack) {
        this.topicList = topicList;
        this.context = context;
        this.callBack = callBack;
        context.getResources().getDisplayMetrics();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // list, while RecyclerView attaches the row itself.
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.my_join_activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {

        Topic topic = topicList.get(position);
        holder.tv_title.setText(topic.getTitle());
        List<String> pic = topic.getPicture();

        // Only the first picture is shown. A null or empty picture list clears the image.
        if(pic != null && pic.size() != 0) {
            String url = pic.get(0);
            // A stored value without an "http" prefix is treated as a relative path and gets the
            // topic image base URL. For example, "a.jpg" becomes TOPIC_IMAGE_PRE_URL + "a.jpg".
            if(!url.startsWith("http"))
                url = AliOssService.TOPIC_IMAGE_PRE_URL + url;
            GlideLoadUtils.glideLoad(context, url, holder.imageView);
        } else {
            // Clearing matters because holders are recycled; without it, a row with no picture
            // could keep showing the previous topic's image.
            Glide.with(context).clear(holder.imageView);
        }

        updateStastus(holder, topic);
        holder.tv_joinTime.setText(topic.getJoinAt());
        holder.tv_startTime.setText(topic.getStartTime());

        holder.btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it reflects moves and
                // removals since binding. For a row already removed, RecyclerView reports
                // NO_POSITION (-1).
                if(callBack != null) callBack.onConfirm(topic.getActivityId(), holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicActivity2.startActivity(context, topic);
            }
        });
    }

    private void updateStastus(PhotoViewHolder holder, Topic topic) {

        // Only status 4 disables the button and greys its text. Every other status re-enables it
        // and restores white text. Both branches set all three properties, so a recycled holder
        // never keeps the old state.
        if(topic.getStatus() == 4) {
            holder.btn_confirm.setEnabled(false);
            holder.btn_confirm.setText("已完成");
            holder.btn_confirm.setTextColor(context.getColor(R.color.color999999));
        } else {
            holder.btn_confirm.setEnabled(true);
            holder.btn_confirm.setText("认可此活动");
            holder.btn_confirm.setTextColor(context.getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {

        return this.topicList.size();
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, so they are usable once
     * construction returns.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_preview_01)
        ImageView imageView;

        @BindView(R.id.tv_topic_title)
        TextView tv_title;


        @BindView(R.id.tv_join_time)
        TextView tv_joinTime;

        @BindView(R.id.tv_start_time)
        TextView tv_startTime;

        @BindView(R.id.btn_confirm)
        TextView btn_confirm;


        public PhotoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);


        }
    }

    /**
     * The lambda-free listeners read the field at click time, so a new callback applies to rows
     * that are already bound.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the activity id and the adapter position of the row whose confirm button was
     * tapped.
     */
    public interface CallBack {
        void onConfirm(String activityId, int position);
    }
}
