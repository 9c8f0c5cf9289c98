/*
 * Shows a list of topics as rows, or a single placeholder row while the no-data or error flag is
 * set. A topic with a non-empty video gets a video row with one cover; any other topic gets a
 * photo row with up to three previews. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills text, icons, images and click listeners. Like
 * taps change the shared Topic_1 object and the row at once, then send a request whose result is
 * only logged. Row, cover and comment taps go to the owner's CallbackToOutside.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.service.CommentService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapBottomTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the log tag by both praise requests.
     */
    private static final String TAG = "HomePageTopicAdapter";

    /**
     * View type for rows whose topic has a non-empty video; photo rows use 0 and the placeholders
     * use -1 and -2, so this value must stay distinct from those three.
     */
    private static int ITEM_VIDEO_TOPIC = 5;

    private final Context context;
    /**
     * Held by reference, not copied, so a caller that changes this list must then call one of the
     * show methods or a notify method for the rows to match.
     */
    private final List<Topic_1> topicList;

    /**
     * When set, the whole list is replaced by one no-data row; getItemViewType checks it before
     * bol_requestError, so it wins if both are set.
     */
    private boolean bol_noData;
    /**
     * When set while bol_noData is false, the whole list is replaced by one error row.
     */
    private boolean bol_requestError;

    /**
     * Receives row, cover and comment taps; while it is null those taps do nothing.
     */
    private CallbackToOutside callbackToOutside;


    public MapBottomTopicAdapter(Context context, List<Topic_1> topicList) {
        this.topicList = topicList;
        this.context = context;
    }


    /**
     * Maps the value from getItemViewType to a layout and holder; any type other than -1, -2 and
     * ITEM_VIDEO_TOPIC, which here means 0, gets the photo layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) { //无信息
            View v = LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(v);

        } else if (viewType == -2) { //请求出错
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false);
            return new RequestErrorViewHolder(v);

        } else if (viewType == ITEM_VIDEO_TOPIC) {
            // Both topic layouts must contain every id their binding class looks up, or creating
            // the holder throws.
            View v = LayoutInflater.from(context).inflate(R.layout.topic_list_video_item_for_map, parent, false);
            return new VideoTopicHolder(v);

        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.topic_list_photo_item_for_map, parent, false);
            return new PhotoTopicHolder(v);
        }
    }


    /**
     * Computes the view type again for the position and casts the holder to match; the casts hold
     * because onCreateViewHolder built that holder type for the same value.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            // Placeholder rows exist only while a flag is set, and then getItemCount is 1, so
            // position 0 is the only one reaching these two branches.
            noDataViewHolder.tv_tips.setText("没有数据");
        } else if (itemViewType == -2) {
            RequestErrorViewHolder errorViewHolder = (RequestErrorViewHolder) holder;
        } else if (itemViewType == ITEM_VIDEO_TOPIC) { //视频版

            // Only reached with both flags clear, so the position indexes topicList directly.
            Topic_1 topic = topicList.get(position);
            VideoTopicHolder videoHolder = (VideoTopicHolder) holder;

            videoHolder.tv_title.setText(topic.getTitle());

            if (TextUtils.isEmpty(topic.getContent())) {
                videoHolder.tv_content.setVisibility(View.GONE);
            } else {
                videoHolder.tv_content.setVisibility(View.VISIBLE);
                videoHolder.tv_content.setText(topic.getContent());
            }

            Integer type = topic.getType();
            //话题的title头像：10-行业，9-地区，8-学校，3-曝光，1-有奖话题，其他-不显示
            videoHolder.iv_title_head.setVisibility(View.VISIBLE);
            // Each branch sets all four of the live room, reward layout, reward icon and amount
            // views, so a recycled holder never keeps the previous row's state; the title head is
            // set visible just above for the same reason, since the last branch hides it.
            if (type == TopicConstant.TOPIC_TYPE_EXPOSE) {
                videoHolder.iv_liveRoom.setVisibility(View.GONE);
                videoHolder.iv_title_head.setImageResource(R.drawable.tx_expose);
                videoHolder.rl_rewardIcon.setVisibility(View.GONE);
                videoHolder.iv_reward.setVisibility(View.INVISIBLE);
                videoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else if (type == TopicConstant.TOPIC_TYPE_REWARD) {
                videoHolder.iv_liveRoom.setVisibility(View.GONE);
                videoHolder.iv_title_head.setImageResource(R.drawable.tx_reward_1);
                // Only reward topics show the amount, formatted from getPrice by
                // Utils.moneyFormat.
                videoHolder.rl_rewardIcon.setVisibility(View.VISIBLE);
                videoHolder.iv_reward.setVisibility(View.VISIBLE);
                videoHolder.tv_reward.setVisibility(View.VISIBLE);
                videoHolder.tv_reward.setText(Utils.moneyFormat(topic.getPrice()));
            } else if (type == TopicConstant.TOPIC_TYPE_AREA) {
                // The live room button is visible only for area, industry and school topics; its
                // click listener is attached on every bind, but a GONE view receives no taps.
                videoHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                videoHolder.iv_title_head.setImageResource(R.drawable.tx_topic_head_area_1);
                videoHolder.rl_rewardIcon.setVisibility(View.GONE);
                videoHolder.iv_reward.setVisibility(View.INVISIBLE);
                videoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else if (type == TopicConstant.TOPIC_TYPE_INDUSTRY) {
                videoHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                videoHolder.iv_title_head.setImageResource(R.drawable.tx_topic_head_indeustry_1);
                videoHolder.rl_rewardIcon.setVisibility(View.GONE);
                videoHolder.iv_reward.setVisibility(View.INVISIBLE);
                videoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else if (type == TopicConstant.TOPIC_TYPE_SCHOOL) {//学校
                videoHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                videoHolder.iv_title_head.setImageResource(R.drawable.tx_topic_head_school);
                videoHolder.rl_rewardIcon.setVisibility(View.GONE);
                videoHolder.iv_reward.setVisibility(View.INVISIBLE);
                videoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else {
                videoHolder.iv_liveRoom.setVisibility(View.GONE);
                videoHolder.iv_title_head.setVisibility(View.GONE);
                videoHolder.rl_rewardIcon.setVisibility(View.GONE);
                videoHolder.iv_reward.setVisibility(View.INVISIBLE);
                videoHolder.tv_reward.setVisibility(View.INVISIBLE);
            }

            videoHolder.tv_address.setText(topic.getAddress());

            //设置视频预览图
            videoHolder.iv_cover.setOnClickListener(v -> {
                if (callbackToOutside != null) {
                    callbackToOutside.jumpPage(topic);
                }
            });

            String coverUrl = Utils.getCoverUrl(topic, "");
            GlideLoadUtils.glideLoadRoundPicture(context, coverUrl, videoHolder.iv_cover, 20);

            // Shows the last update time when present and falls back to the creation time
            // otherwise.
            if (topic.getUpdated() != null) {
                videoHolder.tv_update_date.setText(DateUtils.getDateToString(topic.getUpdated()));
            } else {
                videoHolder.tv_update_date.setText(DateUtils.getDateToString(topic.getCreated()));
            }

            // Counts go through Utils.numberFormat2, the same formatter the praise methods use
            // when a tap changes the count, so the text stays in one format before and after a
            // tap.
            videoHolder.tv_comment_num.setText(Utils.numberFormat2(topic.getCommentSize()));
            videoHolder.tv_like_num.setText(Utils.numberFormat2(topic.getPraiseSize()));


            // Sets the heart from the stored praise flag, so a recycled holder does not keep the
            // heart state of the row it showed before.
            changeLikeImage(videoHolder.iv_like, topic.getHadPraise());

            // Listeners are replaced on each bind, so each one captures the topic now at this
            // position, not the one the recycled holder showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtil.isFastClick reports as too quick are dropped.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }


                    if (callbackToOutside != null) {
                        callbackToOutside.jumpPage(topic);
                    }
                }
            });

            videoHolder.tv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    // Checked before any change, so a tap while offline leaves the flag, count and
                    // heart as they were.
                    if (!Helper.getInstance().isNetworkConnected()) {
                        Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Toggles on the current flag: removeTopicPraise or addTopicPraise updates the
                    // topic and the count text and sends the request, then the heart is switched
                    // here to the new state.
                    if (topic.getHadPraise()) {
                        removeTopicPraise(holder, topic);
                        ((VideoTopicHolder) holder).iv_like.setImageResource(R.drawable.tx_like_gray_3);
                    } else {
                        addTopicPraise(holder, topic);
                        ((VideoTopicHolder) holder).iv_like.setImageResource(R.drawable.tx_like_red_3);
                    }
                }
            });

            videoHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    if (callbackToOutside != null) {
                        callbackToOutside.commentJumpPage(topic);
                    }
                }
            });

            videoHolder.iv_liveRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the room from the topic: the topic id serves as both room id and chat
                    // id, and the cover is the first picture when there is one, else the video
                    // cover.
                    LiveRoom liveRoom = new LiveRoom();
                    liveRoom.setId(topic.getId());
                    liveRoom.setManagerId(topic.getManagerId());
                    liveRoom.setChatId(topic.getId());
                    liveRoom.setTitle(topic.getTitle());
                    liveRoom.setStatus(topic.getStatus());
                    liveRoom.setVideo(topic.getVideo());

                    if (topic.getPictures() != null && topic.getPictures().size() != 0) {
                        liveRoom.setCover(topic.getPictures().get(0));
                    } else {
                        liveRoom.setCover(topic.getVideoCover());
                    }
                    context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra("liveRoom", liveRoom));
                }
            });

        } else {
            // Same steps as the video branch, with three previews in place of the cover; the
            // header, like, comment and live room logic is repeated, so a change to one branch has
            // to be made in the other as well.
            Topic_1 topic = topicList.get(position);
            PhotoTopicHolder photoHolder = (PhotoTopicHolder) holder;

            photoHolder.tv_title.setText(topic.getTitle());
            if (TextUtils.isEmpty(topic.getContent())) {
                photoHolder.tv_content.setVisibility(View.GONE);
            } else {
                photoHolder.tv_content.setVisibility(View.VISIBLE);
                photoHolder.tv_content.setText(topic.getContent());
            }

            Integer type = topic.getType();
            //话题的title头像：10-行业，9-地区，8-学校，3-曝光，1-有奖话题，其他-不显示
            photoHolder.iv_title_head.setVisibility(View.VISIBLE);
            if (type == TopicConstant.TOPIC_TYPE_EXPOSE) {
                photoHolder.iv_liveRoom.setVisibility(View.GONE);
                photoHolder.iv_title_head.setImageResource(R.drawable.tx_expose);
                photoHolder.rl_rewardIcon.setVisibility(View.GONE);
                photoHolder.iv_reward.setVisibility(View.INVISIBLE);
                photoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else if (type == TopicConstant.TOPIC_TYPE_REWARD) {
                photoHolder.iv_liveRoom.setVisibility(View.GONE);
                photoHolder.iv_title_head.setImageResource(R.drawable.tx_reward_1);
                photoHolder.rl_rewardIcon.setVisibility(View.VISIBLE);
                photoHolder.iv_reward.setVisibility(View.VISIBLE);
                photoHolder.tv_reward.setVisibility(View.VISIBLE);
                photoHolder.tv_reward.setText(Utils.moneyFormat(topic.getPrice()));
            } else if (type == TopicConstant.TOPIC_TYPE_AREA) {
                photoHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                photoHolder.iv_title_head.setImageResource(R.drawable.tx_topic_head_area_1);
                photoHolder.rl_rewardIcon.setVisibility(View.GONE);
                photoHolder.iv_reward.setVisibility(View.INVISIBLE);
                photoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else if (type == TopicConstant.TOPIC_TYPE_INDUSTRY) {
                photoHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                photoHolder.iv_title_head.setImageResource(R.drawable.tx_topic_head_indeustry_1);
                photoHolder.rl_rewardIcon.setVisibility(View.GONE);
                photoHolder.iv_reward.setVisibility(View.INVISIBLE);
                photoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else if (type == TopicConstant.TOPIC_TYPE_SCHOOL) {//学校
                photoHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                photoHolder.iv_title_head.setImageResource(R.drawable.tx_topic_head_school);
                photoHolder.rl_rewardIcon.setVisibility(View.GONE);
                photoHolder.iv_reward.setVisibility(View.INVISIBLE);
                photoHolder.tv_reward.setVisibility(View.INVISIBLE);
            } else {
                photoHolder.iv_liveRoom.setVisibility(View.GONE);
                photoHolder.iv_title_head.setVisibility(View.GONE);
                photoHolder.rl_rewardIcon.setVisibility(View.GONE);
                photoHolder.iv_reward.setVisibility(View.INVISIBLE);
                photoHolder.tv_reward.setVisibility(View.INVISIBLE);
            }

            photoHolder.tv_address.setText(topic.getAddress());

            //设置图片预览图
            int pictureCount = topic.getPictures() == null ? 0 : topic.getPictures().size();
            // pictureCount is 0 for a null list; with 2 pictures the first two previews load and
            // the third is hidden, and with 0 the first preview is emptied but keeps its place.
            if (pictureCount > 0) {
                // Each preview URL comes from Utils.getPictureUrlScale50 applied to the raw
                // picture entry.
                String pictureUrl = Utils.getPictureUrlScale50(topic.getPictures().get(0));
                GlideLoadUtils.glideLoadRoundPicture(context, pictureUrl, photoHolder.iv_preview_01, 20);
            } else {
                // Emptied rather than hidden, so a recycled holder does not keep an older topic's
                // picture.
                photoHolder.iv_preview_01.setImageDrawable(null);
            }

            // Made visible again first, because a recycled holder may have them hidden; the checks
            // below hide them again when there are too few pictures.
            photoHolder.iv_preview_02.setVisibility(View.VISIBLE);
            photoHolder.iv_preview_03.setVisibility(View.VISIBLE);

            if (pictureCount > 1) {
                String pictureUrl1 = Utils.getPictureUrlScale50(topic.getPictures().get(1));
                GlideLoadUtils.glideLoadRoundPicture(context, pictureUrl1, photoHolder.iv_preview_02, 20);
            } else {
                photoHolder.iv_preview_02.setVisibility(View.GONE);
            }

            if (pictureCount > 2) {
                String pictureUrl2 = Utils.getPictureUrlScale50(topic.getPictures().get(2));
                GlideLoadUtils.glideLoadRoundPicture(context, pictureUrl2, photoHolder.iv_preview_03, 20);
            } else {
                photoHolder.iv_preview_03.setVisibility(View.GONE);
            }

            photoHolder.tv_comment_num.setText(Utils.numberFormat2(topic.getCommentSize()));
            photoHolder.tv_like_num.setText(Utils.numberFormat2(topic.getPraiseSize()));


            if (topic.getUpdated() != null) {
                photoHolder.tv_update_date.setText(DateUtils.getDateToString(topic.getUpdated()));
            } else {
                photoHolder.tv_update_date.setText(DateUtils.getDateToString(topic.getCreated()));
            }

            changeLikeImage(photoHolder.iv_like, topic.getHadPraise());

            // The same guarded row tap as in the video branch, passing this topic to the callback.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ClickUtil.isFastClick()) {
                        return;
                    }


                    if (callbackToOutside != null) {
                        callbackToOutside.jumpPage(topic);
                    }
                }
            });

            photoHolder.tv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    if (!Helper.getInstance().isNetworkConnected()) {
                        Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (topic.getHadPraise()) {
                        removeTopicPraise(holder, topic);
                        ((PhotoTopicHolder) holder).iv_like.setImageResource(R.drawable.tx_like_gray_3);
                    } else {
                        addTopicPraise(holder, topic);
                        ((PhotoTopicHolder) holder).iv_like.setImageResource(R.drawable.tx_like_red_3);
                    }
                }
            });

            photoHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    if (callbackToOutside != null) {
                        callbackToOutside.commentJumpPage(topic);
                    }
                }
            });

            photoHolder.iv_liveRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveRoom liveRoom = new LiveRoom();
                    liveRoom.setId(topic.getId());
                    liveRoom.setManagerId(topic.getManagerId());
                    liveRoom.setChatId(topic.getId());
                    liveRoom.setTitle(topic.getTitle());
                    liveRoom.setStatus(topic.getStatus());
                    liveRoom.setVideo(topic.getVideo());

                    if (topic.getPictures() != null && topic.getPictures().size() != 0) {
                        liveRoom.setCover(topic.getPictures().get(0));
                    } else {
                        liveRoom.setCover(topic.getVideoCover());
                    }

                    context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra("liveRoom", liveRoom));
                }
            });
        }
    }

    /**
     * Prefixes AliOssService.TOPIC_IMAGE_PRE_URL to a null value or to one not starting with http;
     * a value starting with http is returned unchanged.
     */
    private String generateFullUrl(String video) {
        return video == null || !video.startsWith("http") ? (AliOssService.TOPIC_IMAGE_PRE_URL + video) : video;
    }

    /**
     * Returns 1 while either flag is set, so exactly one placeholder row is drawn; otherwise one
     * row per topic, and an empty list with no flag set shows no rows.
     */
    @Override
    public int getItemCount() {
        if (bol_noData || bol_requestError) {
            return 1;
        } else {
            return topicList.size();
        }
    }

    /**
     * Checks in order no-data flag, error flag, then the topic's video field: a non-empty video
     * gives ITEM_VIDEO_TOPIC, anything else gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (bol_noData) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        } else {

            if (!TextUtils.isEmpty(topicList.get(position).getVideo())) {
                return ITEM_VIDEO_TOPIC;
            } else {
                return 0;
            }
        }
    }

    /**
     * Clears both placeholder flags. If a placeholder was shown the whole list is refreshed,
     * otherwise only positions positionStart to positionStart + itemCount - 1 are notified. For
     * example, (5, 3) refreshes rows 5, 6 and 7.
     */
    public void showNormalView(int positionStart, int itemCount) {
        // Read before the flags are cleared: leaving a placeholder changes the count from 1 to the
        // list size, which a range change notice cannot describe, so the full refresh is used in
        // that case.
        boolean wasPlaceholder = bol_noData || bol_requestError;
        bol_noData = false;
        bol_requestError = false;
        if (wasPlaceholder) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    /**
     * Clears both flags and redraws every row, whatever changed.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }


    /**
     * Sets only its own flag and leaves bol_requestError as it is; the no-data row takes
     * precedence in getItemViewType anyway.
     */
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves bol_noData untouched, so the error row appears only while bol_noData is false.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }


    /**
     * Fields are package-private so that the binding class in the same package can assign them;
     * ButterKnife.bind fills them in the constructor, before any bind uses them.
     */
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
        @BindView(R.id.iv_cover)
        ImageView iv_cover;
        @BindView(R.id.tv_comment_num)
        TextView tv_comment_num;
        @BindView(R.id.tv_like_num)
        TextView tv_like_num;
        @BindView(R.id.tv_dislike_num)
        TextView tv_dislike_num;
        @BindView(R.id.tv_update_date)
        TextView tv_update_date;
        @BindView(R.id.iv_like)
        ImageView iv_like;
        @BindView(R.id.tv_like)
        TextView tv_like;
        @BindView(R.id.iv_dislike)
        ImageView iv_dislike;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_comment)
        TextView tv_comment;
        @BindView(R.id.iv_live_room)
        ImageView iv_liveRoom;

        public VideoTopicHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Same fields as the video holder except three previews instead of the cover, filled the same
     * way by ButterKnife.bind.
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
        @BindView(R.id.tv_comment_num)
        TextView tv_comment_num;
        @BindView(R.id.tv_like_num)
        TextView tv_like_num;
        @BindView(R.id.tv_dislike_num)
        TextView tv_dislike_num;
        @BindView(R.id.tv_update_date)
        TextView tv_update_date;
        @BindView(R.id.iv_like)
        ImageView iv_like;
        @BindView(R.id.tv_like)
        TextView tv_like;
        @BindView(R.id.iv_dislike)
        ImageView iv_dislike;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_comment)
        TextView tv_comment;
        @BindView(R.id.iv_live_room)
        ImageView iv_liveRoom;

        public PhotoTopicHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Changes the topic first, then the visible count, then sends the request without waiting for
     * it; a null count is taken as 0, so null becomes 1 and 4 becomes 5.
     */
    private void addTopicPraise(RecyclerView.ViewHolder holder, Topic_1 topic) {
        topic.setHadPraise(true);
        Integer praiseSize = topic.getPraiseSize();
        if (praiseSize == null) {
            praiseSize = 0;
        }
        praiseSize++;
        topic.setPraiseSize(praiseSize);
        // Only the two topic holders show a like count; for any other holder the topic still
        // changes but no request is sent.
        if (holder instanceof PhotoTopicHolder) {
            ((PhotoTopicHolder) holder).tv_like_num.setText(Utils.numberFormat2(praiseSize));
            addTopicPraiseServer(topic.getId());
        } else if (holder instanceof VideoTopicHolder) {
            ((VideoTopicHolder) holder).tv_like_num.setText(Utils.numberFormat2(praiseSize));
            addTopicPraiseServer(topic.getId());
        }

    }

    /**
     * Mirror of addTopicPraise: clears the flag and lowers the count by one, so 5 becomes 4,
     * before the request is sent.
     */
    private void removeTopicPraise(RecyclerView.ViewHolder holder, Topic_1 topic) {
        topic.setHadPraise(false);
        Integer praiseSize = topic.getPraiseSize();
        praiseSize--;
        topic.setPraiseSize(praiseSize);
        if (holder instanceof PhotoTopicHolder) {
            ((PhotoTopicHolder) holder).tv_like_num.setText(Utils.numberFormat2(praiseSize));
            removeTopicPraiseServer(topic.getId());
        } else if (holder instanceof VideoTopicHolder) {
            ((VideoTopicHolder) holder).tv_like_num.setText(Utils.numberFormat2(praiseSize));
            removeTopicPraiseServer(topic.getId());
        }
    }

    /**
     * Sends the request asynchronously through Retrofit; the response is only logged, so the flag
     * and count set by addTopicPraise stay as they are whatever the server answers.
     */
    private void addTopicPraiseServer(String topicId) {
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        Call<CommonResult> call = commentService.addTopicPraise(topicId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult body = response.body();
                // Logs the server's message when the body reports an error, or the HTTP message
                // when the call was not successful or the body is empty.
                if (response.isSuccessful() && body != null) {
                    if (body.isError()) {
                        Log.e(TAG, body.getErrMsg());
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Network failures are only printed; nothing on screen changes.
                t.printStackTrace();
            }
        });

    }

    /**
     * Same handling as addTopicPraiseServer, for taking the praise back.
     */
    private void removeTopicPraiseServer(String topicId) {
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        Call<CommonResult> call = commentService.removeTopicPraise(topicId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult body = response.body();
                if (response.isSuccessful() && body != null) {
                    if (body.isError()) {
                        Log.e(TAG, body.getErrMsg());
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Red for praised, gray for not; the like tap handlers set the same two drawables directly.
     */
    private void changeLikeImage(ImageView imageView, boolean hadPraise) {
        if (hadPraise) {
            imageView.setImageResource(R.drawable.tx_like_red_3);
        } else {
            imageView.setImageResource(R.drawable.tx_like_gray_3);
        }
    }

    /**
     * Lets the adapter's owner decide what row, cover and comment taps open; only the live room
     * button starts an activity from inside the adapter.
     */
    public interface CallbackToOutside {
        void jumpPage(Topic_1 topic);

        void commentJumpPage(Topic_1 topic);
    }

    /**
     * Can be set at any time: the listeners read the field on each tap, so a callback set after
     * binding still takes effect.
     */
    public void setCallbackToOutside(CallbackToOutside callbackToOutside) {
        this.callbackToOutside = callbackToOutside;
    }
}
