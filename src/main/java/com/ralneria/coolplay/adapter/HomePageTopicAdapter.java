/*
 * Feeds the home page's topic list to a RecyclerView, drawing each topic as a video row or a photo
 * row, or replacing the whole list with a single no-data or request-error row. getItemViewType
 * picks the row kind from two flags and from whether the topic has a video path.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the Topic_1
 * at that position. The show methods set the flags and trigger a full redraw, and the flags take
 * precedence over the list contents. Tapping a topic row opens TopicDetailsActivity with that
 * topic, and a click timestamp shared by all rows drops rapid repeat taps.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;

public class HomePageTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "HomePageTopicAdapter";
    private final Context context;
    private final List<Topic_1> topicList;
    /**
     * View type for video rows. Its value only has to differ from -1, -2 and the photo type 0.
     */
    private static int ITEM_VIDEO_TOPIC = 5;
    /**
     * Time of the last accepted tap in milliseconds, shared by every row's listener. A tap on any
     * row within 1000 ms of the last accepted one is ignored. It starts at 0, so the first tap
     * always passes.
     */
    private long lastClickTime;

    /**
     * Keeps the caller's list itself, not a copy, so rows reflect later edits only after a notify
     * call. The list must not be null while topic rows are shown, since getItemCount reads its
     * size.
     */
    public HomePageTopicAdapter(Context ctx, List<Topic_1> topics) {
        this.topicList = topics;
        this.context = ctx;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than -1, -2 and ITEM_VIDEO_TOPIC, including the photo type 0, falls
        // through to the photo layout.
        if (viewType == -1) {
            View noDataView = LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(noDataView);
        } else if(viewType == -2){
            View errorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false);
            return new RequestErrorViewHolder(errorView);
        }else if (viewType == ITEM_VIDEO_TOPIC) {
            View topicView = LayoutInflater.from(context).inflate(R.layout.topic_list_video_item, parent, false);
            return new VideoTopicHolder(topicView);
        }else {
            View topicView = LayoutInflater.from(context).inflate(R.layout.topic_list_photo_item, parent, false);
            return new PhotoTopicHolder(topicView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the current flags and topic rather than taken from
        // holder. The casts below assume it matches the type the holder was created with.
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            NoDataViewHolder no_viewHolder = (NoDataViewHolder) holder;
            no_viewHolder.tv_tips.setText("没有数据");
        } else if (viewType == ITEM_VIDEO_TOPIC) {
            Topic_1 topic = topicList.get(position);
            VideoTopicHolder videoTopicHolder = (VideoTopicHolder) holder;
            videoTopicHolder.tv_title.setText(topic.getTitle());
            // The == comparisons unbox this Integer, so a topic with a null type throws
            // NullPointerException. Types 3, 1 and 12 set the title head; every type sets the reward views.
            Integer topicType = topic.getType();
            // TOPIC_TYPE_EXPOSE topics show the title head and hide all reward views.
            // TOPIC_TYPE_REWARD topics hide the head and show the price, formatted by
            // Utils.moneyFormat, in the tv_money_amount view.
            if(topicType == TopicConstant.TOPIC_TYPE_EXPOSE){
                videoTopicHolder.iv_title_head.setVisibility(View.VISIBLE);
                videoTopicHolder.rl_rewardIcon.setVisibility(View.GONE);
                videoTopicHolder.iv_reward.setVisibility(View.INVISIBLE);
                videoTopicHolder.tv_reward.setVisibility(View.INVISIBLE);
            }else if(topicType == TopicConstant.TOPIC_TYPE_REWARD){
                videoTopicHolder.iv_title_head.setVisibility(View.GONE);
                videoTopicHolder.rl_rewardIcon.setVisibility(View.VISIBLE);
                videoTopicHolder.iv_reward.setVisibility(View.VISIBLE);
                videoTopicHolder.tv_reward.setVisibility(View.VISIBLE);
                videoTopicHolder.tv_reward.setText(Utils.moneyFormat(topic.getPrice()));
            }else{
                // For a type matching none of the three constants, iv_title_head keeps whatever
                // visibility the recycled holder last had.
                if(topicType == TopicConstant.TOPIC_TYPE_OTHER){
                    videoTopicHolder.iv_title_head.setVisibility(View.GONE);
                }
                videoTopicHolder.rl_rewardIcon.setVisibility(View.GONE);
                videoTopicHolder.iv_reward.setVisibility(View.INVISIBLE);
                videoTopicHolder.tv_reward.setVisibility(View.INVISIBLE);
            }
            videoTopicHolder.tv_address.setText(topic.getAddress());

            videoTopicHolder.videoPlayer.batteryLevel.setVisibility(View.GONE);
            videoTopicHolder.videoPlayer.backButton.setVisibility(View.GONE);
            LinkedHashMap videoMaps = new LinkedHashMap();
            String videoUrl = topic.getVideo();
            // A path that does not begin with "http", which also covers "https", gets
            // TOPIC_VIDEO_PRE_URL prepended. For example, "v/a.mp4" becomes the prefix followed by
            // "v/a.mp4", while a full URL is kept as is.
            if(null == videoUrl || !videoUrl.startsWith("http")){
                videoUrl = AliOssService.TOPIC_VIDEO_PRE_URL + videoUrl;
            }
            JzvdStd.setVideoImageDisplayType(3);
            // The player receives the proxy's URL for the video under a single quality label,
            // while the thumbnail below is loaded from the direct URL.
            videoMaps.put("高清", MyApplication.getProxy(context).getProxyUrl(videoUrl));
            JZDataSource dataSource = new JZDataSource(videoMaps, "");
            dataSource.looping = true;
            videoTopicHolder.videoPlayer.setUp(dataSource, 2);
            // These visibilities are set after setUp on every bind, so a recycled player comes
            // back with fullscreen hidden and its thumbnail and start button shown.
            videoTopicHolder.videoPlayer.fullscreenButton.setVisibility(View.INVISIBLE);
            videoTopicHolder.videoPlayer.thumbImageView.setVisibility(View.VISIBLE);
            videoTopicHolder.videoPlayer.startButton.setVisibility(View.VISIBLE);
            videoTopicHolder.videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideLoadUtils.glideLoad(context, videoUrl, videoTopicHolder.videoPlayer.thumbImageView);


            // Shows the updated date when present and otherwise the created date, both as
            // yyyy-MM-dd. For example, a topic that was never updated shows the day it was
            // created.
            if(topic.getUpdated() != null){
                String date = DateUtils.dateToString(topic.getUpdated(), "yyyy-MM-dd");
                videoTopicHolder.tv_update_date.setText(date);
            }else{
                String date = DateUtils.dateToString(topic.getCreated(), "yyyy-MM-dd");
                videoTopicHolder.tv_update_date.setText(date);
            }
            // Only the comment and like counts are filled here and in the photo row. The
            // collection and dislike views keep their layout or recycled contents.
            videoTopicHolder.tv_comment_num.setText(Utils.numberFormat2(topic.getCommentSize()));
            videoTopicHolder.tv_like_num.setText(Utils.numberFormat2(topic.getPraiseSize()));

            // A new listener replaces the previous one on every bind and captures this bind's
            // topic, so a recycled row opens the topic it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    // Example: with the last accepted tap at 10,000 ms, a tap at 10,600 ms (600 ms
                    // later) is dropped. One at 11,000 ms passes and becomes the new mark.
                    if (now - lastClickTime < 1000) //防止多次点击
                        return;

                    lastClickTime = now;

                    // Passing topic through putExtra requires Topic_1 to be Serializable or
                    // Parcelable, since only those overloads accept an object.
                    context.startActivity(new Intent(context, TopicDetailsActivity.class)
                            .putExtra("topic", topic));
                }
            });
        } else if (viewType == -2) {
            // The request-error row has nothing to bind.
        } else {
            Topic_1 topic = topicList.get(position);
            PhotoTopicHolder photoTopicHolder = (PhotoTopicHolder) holder;
            photoTopicHolder.tv_title.setText(topic.getTitle());
            Integer topicType = topic.getType();
            if(topicType == TopicConstant.TOPIC_TYPE_EXPOSE){
                photoTopicHolder.iv_title_head.setVisibility(View.VISIBLE);
                photoTopicHolder.rl_rewardIcon.setVisibility(View.GONE);
                photoTopicHolder.iv_reward.setVisibility(View.INVISIBLE);
                photoTopicHolder.tv_reward.setVisibility(View.INVISIBLE);
            }else if(topicType == TopicConstant.TOPIC_TYPE_REWARD){
                photoTopicHolder.iv_title_head.setVisibility(View.GONE);
                photoTopicHolder.rl_rewardIcon.setVisibility(View.VISIBLE);
                photoTopicHolder.iv_reward.setVisibility(View.VISIBLE);
                photoTopicHolder.tv_reward.setVisibility(View.VISIBLE);
                photoTopicHolder.tv_reward.setText(Utils.moneyFormat(topic.getPrice()));
            }else{
                if(topicType == TopicConstant.TOPIC_TYPE_OTHER){
                    photoTopicHolder.iv_title_head.setVisibility(View.GONE);
                }
                photoTopicHolder.rl_rewardIcon.setVisibility(View.GONE);
                photoTopicHolder.iv_reward.setVisibility(View.INVISIBLE);
                photoTopicHolder.tv_reward.setVisibility(View.INVISIBLE);
            }
            photoTopicHolder.tv_address.setText(topic.getAddress());

            // Only the first three pictures are shown.
            int pictureCount = topic.getPictures() == null ? 0 : topic.getPictures().size();
            String imageUrl;
            // Each of the three slots either loads a picture or is cleared. The clearing matters
            // because holders are recycled and would otherwise keep the previous topic's image.
            // For example, two pictures fill slots one and two and empty slot three, and a null
            // list counts as zero and empties all three.
            if (pictureCount > 0) {
                imageUrl = generateFullUrl(topic.getPictures().get(0));
                GlideLoadUtils.glideLoad(context, imageUrl, photoTopicHolder.iv_preview_01);
            } else {
                photoTopicHolder.iv_preview_01.setImageDrawable(null);
            }

            if (pictureCount > 1) {
                imageUrl = generateFullUrl(topic.getPictures().get(1));
                GlideLoadUtils.glideLoad(context, imageUrl, photoTopicHolder.iv_preview_02);
            } else {
                photoTopicHolder.iv_preview_02.setImageDrawable(null);
            }

            if (pictureCount > 2) {
                imageUrl = generateFullUrl(topic.getPictures().get(2));
                GlideLoadUtils.glideLoad(context, imageUrl, photoTopicHolder.iv_preview_03);
            } else {
                photoTopicHolder.iv_preview_03.setImageDrawable(null);
            }

            photoTopicHolder.tv_comment_num.setText(Utils.numberFormat2(topic.getCommentSize()));
            photoTopicHolder.tv_like_num.setText(Utils.numberFormat2(topic.getPraiseSize()));
            if(topic.getUpdated() != null){
                String date = DateUtils.dateToString(topic.getUpdated(), "yyyy-MM-dd");
                photoTopicHolder.tv_update_date.setText(date);
            }else{
                String date = DateUtils.dateToString(topic.getCreated(), "yyyy-MM-dd");
                photoTopicHolder.tv_update_date.setText(date);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 1000) //防止多次点击
                        return;

                    lastClickTime = now;
                    context.startActivity(new Intent(context, TopicDetailsActivity.class)
                            .putExtra("topic", topic));
                }
            });
        }
    }

    /**
     * Turns a stored picture path into a loadable URL: anything not starting with "http" gets
     * TOPIC_IMAGE_PRE_URL in front. For example, "p/1.jpg" becomes the prefix followed by
     * "p/1.jpg", a full URL is returned unchanged, and a null path yields the prefix followed by
     * "null".
     */
    private String generateFullUrl(String imgPath){
        if(null == imgPath || !imgPath.startsWith("http")){
            imgPath = AliOssService.TOPIC_IMAGE_PRE_URL + imgPath;
        }
        return imgPath;
    }
    @Override
    public int getItemCount() {
        // Either flag shows exactly one placeholder row, whatever the list holds. With both flags
        // clear, an empty list gives no rows at all, not the no-data row.
        if (bol_noData || bol_requestError) {
            return 1;
        } else {
            return this.topicList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The no-data flag is checked first, so it takes precedence if both flags are set.
        if (bol_noData) {
            return -1;
        } else if(bol_requestError){
            return -2;
        }else {
            // A topic with a non-empty video path is a video row even if it also has pictures. A
            // null or empty path makes it a photo row.
            String topicImg = topicList.get(position).getVideo();
            if(!TextUtils.isEmpty(topicImg)){
                return ITEM_VIDEO_TOPIC;
            }
            return 0;
        }

    }

    /**
     * The fields stay package-private so the binding class can assign them. ButterKnife.bind in
     * the constructor fills all of them, or throws if the layout lacks one.
     */
    class PhotoTopicHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.iv_reward)
        ImageView iv_reward;
        @BindView(R.id.tv_money_amount)
        TextView tv_reward;
        @BindView(R.id.iv_title_head)
        ImageView iv_title_head;
        @BindView(R.id.rl_reward_icon)
        LinearLayout rl_rewardIcon;
        @BindView(R.id.tv_address)
        TextView tv_address;
        @BindView(R.id.iv_preview_01)
        ImageView iv_preview_01;
        @BindView(R.id.iv_preview_02)
        ImageView iv_preview_02;
        @BindView(R.id.iv_preview_03)
        ImageView iv_preview_03;
        @BindView(R.id.tv_collection_num)
        TextView tv_collection_num;
        @BindView(R.id.tv_comment_num)
        TextView tv_comment_num;
        @BindView(R.id.tv_like_num)
        TextView tv_like_num;
        @BindView(R.id.tv_dislike_num)
        TextView tv_dislike_num;
        @BindView(R.id.tv_update_date)
        TextView tv_update_date;
        @BindView(R.id.iv_collection)
        ImageView iv_collection;
        @BindView(R.id.iv_like)
        ImageView iv_like;
        @BindView(R.id.iv_dislike)
        ImageView iv_dislike;

        public PhotoTopicHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class VideoTopicHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.iv_reward)
        ImageView iv_reward;
        @BindView(R.id.tv_money_amount)
        TextView tv_reward;
        @BindView(R.id.iv_title_head)
        ImageView iv_title_head;
        @BindView(R.id.rl_reward_icon)
        LinearLayout rl_rewardIcon;
        @BindView(R.id.tv_address)
        TextView tv_address;
        @BindView(R.id.tv_collection_num)
        TextView tv_collection_num;
        @BindView(R.id.tv_comment_num)
        TextView tv_comment_num;
        @BindView(R.id.tv_like_num)
        TextView tv_like_num;
        @BindView(R.id.tv_dislike_num)
        TextView tv_dislike_num;
        @BindView(R.id.tv_update_date)
        TextView tv_update_date;
        @BindView(R.id.iv_collection)
        ImageView iv_collection;
        @BindView(R.id.iv_like)
        ImageView iv_like;
        @BindView(R.id.iv_dislike)
        ImageView iv_dislike;

        @BindView(R.id.video_player)
        JzvdStd videoPlayer;

        public VideoTopicHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private boolean bol_noData, bol_requestError;

    /**
     * Only this method clears the flags. Call it before showing a refilled list after a no-data or
     * error state, or the placeholder stays.
     */
    public void showNormalView() {
        bol_noData = bol_requestError = false;
        notifyDataSetChanged();
    }

    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * This does not clear bol_noData, and getItemViewType checks that flag first. While bol_noData
     * is still set, the no-data row shows instead of the error row.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }
}
