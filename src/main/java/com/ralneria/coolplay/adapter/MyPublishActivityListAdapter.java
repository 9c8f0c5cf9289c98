/*
 * Shows the topics the user has published as a RecyclerView list. Each row shows the first
 * picture, title, creation time, join count and a status badge. The status also decides whether
 * the confirm count and the control area are visible. Only a passed topic gets a cancel listener.
 * That listener opens a confirmation dialog, and on confirm it reports the topic and its position
 * in the list to the optional CallBack. A tap elsewhere on the row opens the topic detail screen.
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

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicActivity2;
import com.ralneria.coolplay.constant.ActivityConstant;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.List;

/**
 * 我发布的活动列表适配器
 */

public class MyPublishActivityListAdapter extends RecyclerView.Adapter<MyPublishActivityListAdapter.PhotoViewHolder> {

    private final Context context;

    private final List<Topic> topicList;

    /**
     * May be null; a confirmed cancel is then dropped.
     */
    private CallBack callBack;

    public MyPublishActivityListAdapter(Context context, List<Topic> topicList, CallBack callBack) {
        this.topicList = topicList;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.my_publish_activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {

        Topic topic = topicList.get(position);
        holder.tv_title.setText(topic.getTitle());
        List<String> picture = topic.getPicture();
        // Only the first picture is used. A null or empty list leaves the preview blank.
        if(picture != null && picture.size() != 0) {

            String url = picture.get(0);
            // A relative path gets the topic image base URL prepended. For example, "b.png"
            // becomes TOPIC_IMAGE_PRE_URL + "b.png".
            if(!url.startsWith("http"))
                url = AliOssService.TOPIC_IMAGE_PRE_URL + url;
            GlideLoadUtils.glideLoad(context, url, holder.imageView);
        } else {
            // Removes the drawable a recycled holder may still show from an earlier topic.
            holder.imageView.setImageDrawable(null);
        }
        // Every branch sets the badge, the confirm count visibility and the control visibility. A
        // recycled holder therefore never keeps another status's state.
        if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_PENDING) {
            holder.iv_status.setImageResource(R.drawable.under_review);
            holder.tv_confirmCount.setVisibility(View.INVISIBLE);
            holder.ll_control.setVisibility(View.INVISIBLE);
        } else if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_PASS) {
            holder.iv_status.setImageResource(R.drawable.pass);
            holder.tv_confirmCount.setVisibility(View.INVISIBLE);
            holder.ll_control.setVisibility(View.VISIBLE);
            // Holds the topic of this bind, so a holder bound again gets a listener for its new
            // topic.
            holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ConfirmDialog dialog = new ConfirmDialog(context, "提示", "确认取消活动吗？", true);
                    dialog.setConfirmListener(() -> {
                        // The list is searched when the user confirms. If the topic has since left
                        // the list, indexOf gives -1 and the callback is skipped.
                        int pos = topicList.indexOf(topic);
                        if (callBack != null && pos != -1) {
                            // The topic is the one bound to the tapped row; its position is read
                            // when the dialog is confirmed.
                            callBack.cancelActivity(topic, pos);
                        }
                    });
                    dialog.show();
                }
            });
        } else if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_REJECT
                || topic.getStatus() == ActivityConstant.TOPIC_STATUS_DELETE_BY_ADMIN) {
            holder.iv_status.setImageResource(R.drawable.no_pass);
            holder.tv_confirmCount.setVisibility(View.INVISIBLE);
            holder.ll_control.setVisibility(View.INVISIBLE);

        } else if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_CANCEL) {
            holder.iv_status.setImageResource(R.drawable.cancel);
            holder.tv_confirmCount.setVisibility(View.INVISIBLE);
            holder.ll_control.setVisibility(View.INVISIBLE);
        } else if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_VIEW_BY_SELF) {
            // Resource id 0 clears the badge image.
            holder.iv_status.setImageResource(0);
            holder.tv_confirmCount.setVisibility(View.INVISIBLE);
            holder.ll_control.setVisibility(View.INVISIBLE);

        } else if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_CONFIRMING) {
            holder.iv_status.setImageResource(R.drawable.confirming);
            holder.tv_confirmCount.setVisibility(View.VISIBLE);
            holder.ll_control.setVisibility(View.INVISIBLE);
            // The confirm count is filled only in the confirming and finished branches, which are
            // also the only ones that show it.
            holder.tv_confirmCount.setText("认可人数：" + topic.getNumberOfJoin());

        } else if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_FINISHED) {
            holder.iv_status.setImageResource(R.drawable.done);
            holder.tv_confirmCount.setVisibility(View.VISIBLE);
            holder.ll_control.setVisibility(View.INVISIBLE);
            holder.tv_confirmCount.setText("认可人数：" + topic.getNumberOfJoin());
        } else {
            holder.iv_status.setImageResource(0);
            holder.tv_confirmCount.setVisibility(View.INVISIBLE);
            holder.ll_control.setVisibility(View.INVISIBLE);
        }
        holder.tv_created.setText(topic.getCreatedAt());
        // Appending "" makes this a string, so TextView.setText(CharSequence) is called rather
        // than setText(int), which would look the number up as a resource id.
        holder.tv_joinCount.setText(topic.getNumberOfJoin() + "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for this row's topic, whatever its status.
                TopicActivity2.startActivity(context, topic);
            }
        });

    }

    @Override
    public int getItemCount() {

        return this.topicList.size();
    }

    /**
     * Receives the topic to cancel and its index in the adapter's list at confirm time.
     */
    public interface CallBack {
        void cancelActivity(Topic topic, int position);
    }

    /**
     * ButterKnife.bind in the constructor fills these fields; they are null until it runs.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_preview_01)
        ImageView imageView;

        @BindView(R.id.tv_topic_title)
        TextView tv_title;

        @BindView(R.id.tv_created)
        TextView tv_created;

        @BindView(R.id.tv_join_count)
        TextView tv_joinCount;

        @BindView(R.id.tv_confirm_count)
        TextView tv_confirmCount;

        @BindView(R.id.ll_control)
        ViewGroup ll_control;

        @BindView(R.id.tv_cancel)
        TextView tv_cancel;

        @BindView(R.id.iv_status)
        ImageView iv_status;

        public PhotoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);


        }
    }

    /**
     * The dialog listener reads the field when the user confirms, so a new callback applies to
     * rows already bound.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
