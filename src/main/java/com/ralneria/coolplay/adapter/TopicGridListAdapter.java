/*
 * Shows a list of topics in a staggered grid, picking one of two item layouts from each topic's
 * type and filling it from a Topic_1. getItemViewType returns the topic type, onCreateViewHolder
 * maps that type to a live holder or a regular topic holder, and onBindViewHolder hands each
 * holder to setLiveTopicItem or setTopicItem. The distance text depends on currentLatLng.
 * setCurrentLatLng stores it and then asks reward and expose rows for a partial rebind that only
 * recomputes distance. Clicks on regular items go to the callback set through
 * setCallbackToOutside, and clicks on live items open ChatRoomActivity with the topic.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.StringUtil;
import com.ralneria.coolplay.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class TopicGridListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TopicGridListAdapter";
    /**
     * The list is kept by reference and read by position on every bind, so callers that change it
     * must notify the adapter themselves.
     */
    private final List<Topic_1> topicList;
    private final Context context;
    /**
     * Receives clicks on regular items. While it is null, those clicks do nothing.
     */
    private MapBottomTopicAdapter.CallbackToOutside callbackToOutside;
    /**
     * Stays null until setCurrentLatLng is called, and while it is null every distance label is
     * left empty.
     */
    private LatLng currentLatLng;
    /**
     * Corner radius in pixels for preview images, computed once from 10dp using the constructor's
     * context.
     */
    private int radius;
    private static final int REQUESTCODE_EDIT_TOPIC = 1;

    public TopicGridListAdapter(Context context, List<Topic_1> topicList) {
        this.topicList = topicList;
        this.context = context;
        radius = Utils.dpToPx(10, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View layout;

        // types 8, 9 and 10 use the live list layout
        if (viewType == TopicConstant.TOPIC_TYPE_AREA || viewType == TopicConstant.TOPIC_TYPE_INDUSTRY || viewType == TopicConstant.TOPIC_TYPE_SCHOOL) {
            layout = LayoutInflater.from(context).inflate(R.layout.layout_livelist_item, parent, false);
            holder = new LiveTopicViewHolder(layout);
        } else {
            layout = LayoutInflater.from(context).inflate(R.layout.layout_topic_grid_item, parent, false);
            holder = new TopicViewHolder(layout);
        }

        return holder;
    }

    /**
     * Payload value that setCurrentLatLng passes to notifyItemChanged. The payload overload of
     * onBindViewHolder matches it so that only the distance text is updated.
     */
    public static final int REFRESH_DISTANCE = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager, and any other
        // layout manager causes a ClassCastException here. The margins are set again on every
        // bind.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        params.rightMargin = Utils.dpToPx(3, context);
        params.leftMargin = Utils.dpToPx(3, context);
        params.topMargin = Utils.dpToPx(6, context);

        Topic_1 topic = topicList.get(position);

        // onCreateViewHolder chose the holder class from this position's view type, so the
        // instanceof check selects the matching fill method.
        if (holder instanceof LiveTopicViewHolder) {
            setLiveTopicItem((LiveTopicViewHolder) holder, topic);
        } else if (holder instanceof TopicViewHolder) {
            setTopicItem((TopicViewHolder) holder, topic);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Integer payloads equal to REFRESH_DISTANCE refresh only the distance of regular topic
        // holders, and other integers are ignored. The first non-Integer payload ends the method,
        // so any payloads after it are not applied. An empty payload list falls through to a full
        // bind.
        if (!payloads.isEmpty()) {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    Integer p = (Integer) payload;
                    if (holder instanceof TopicViewHolder) {
                        TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
                        Topic_1 topic = topicList.get(position);
                        switch (p) {
                            case REFRESH_DISTANCE:
                                setupDistance(topicViewHolder, topic);
                                break;
                            default:
                                break;
                        }
                    }
                }else {
                    return;
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private void setLiveTopicItem(LiveTopicViewHolder holder, Topic_1 topic) {
        Integer type = topic.getType();
        String title = topic.getTitle();

        holder.tv_title.setText(title);

        String scale50Url = Utils.getTopicListPreviewUrl(topic);
        Log.i(TAG, "onBindViewHolder: scale50Url" + scale50Url);
        GlideLoadUtils.glideLoadRoundPicture(context, scale50Url, holder.imageView, radius);

        // These are the same three types that onCreateViewHolder sends to the live layout, so a
        // live holder gets this listener whenever its topic still has one of those types.
        if (type == TopicConstant.TOPIC_TYPE_AREA || type == TopicConstant.TOPIC_TYPE_INDUSTRY || type == TopicConstant.TOPIC_TYPE_SCHOOL) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止快速点击
                    if(ClickUtil.isFastClick()) {
                        return;
                    }
                    // The whole topic is passed as the "topic" extra, so Topic_1 must be a type
                    // that Intent.putExtra accepts, either Serializable or Parcelable.
                    context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra("topic",topic));
                }
            });
        }
    }

    private void setTopicItem(TopicViewHolder holder, Topic_1 topic) {
        String title = topic.getTitle();
        holder.tv_title.setText(title);

        String scale50Url = Utils.getTopicListPreviewUrl(topic);
        Log.i(TAG, "onBindViewHolder: scale50Url" + scale50Url);
        GlideLoadUtils.glideLoadLeftAndRightRoundPicture(context, scale50Url, holder.imageView, radius);

        // Reads currentLatLng, so the distance text stays empty until a position has been set.
        setupDistance(holder, topic);

        Integer type = topic.getType();
        // Expose and reward topics get a type icon, and reward topics also show the price. Every
        // branch sets the visibility of both the amount and tv_w, so a recycled holder keeps no
        // state from the topic it showed before.
        if(type == TopicConstant.TOPIC_TYPE_EXPOSE) {
            holder.iv_typeIcon.setImageResource(R.drawable.tx_marker_expose);
            holder.tv_rewardAmount.setVisibility(View.GONE);
            holder.tv_w.setVisibility(View.GONE);
        }else if(type == TopicConstant.TOPIC_TYPE_REWARD) {
            holder.iv_typeIcon.setImageResource(R.drawable.tx_marker_reward);
            holder.tv_rewardAmount.setVisibility(View.VISIBLE);
            holder.tv_rewardAmount.setText(Utils.moneyFormat_V1(topic.getPrice()));

            // tv_w is visible only for prices of at least 10000.0. For example, a price of 25000
            // shows it and 9999.99 hides it. getPrice must not be null, because compareTo is
            // called on it.
            if(topic.getPrice().compareTo(Double.valueOf(10000.0)) >= 0) {
                holder.tv_w.setVisibility(View.VISIBLE);
            }else {
                holder.tv_w.setVisibility(View.GONE);
            }
        }else {
            holder.iv_typeIcon.setImageDrawable(null);
            holder.tv_rewardAmount.setVisibility(View.GONE);
            holder.tv_w.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so that it captures the topic for the current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if(ClickUtil.isFastClick()) {
                    return;
                }
                if (callbackToOutside != null) {
                    callbackToOutside.jumpPage(topic);
                }
            }
        });

        holder.tv_comment.setText(Utils.numberFormat2(topic.getCommentSize()));
        holder.tv_like.setText(Utils.numberFormat2(topic.getPraiseSize()));

        holder.tv_address.setText(topic.getAddress());
        if(topic.getHadPraise()) {
            holder.iv_like.setImageResource(R.drawable.tx_like_red_3);
        }else {
            holder.iv_like.setImageResource(R.drawable.tx_like_gray_3);
        }

        // 设置时间
        if(topic.getUpdated() != null) {
            holder.tv_update_date.setText(DateUtils.getDateToString(topic.getUpdated()));
        }else {
            holder.tv_update_date.setText(DateUtils.getDateToString(topic.getCreated()));
        }

        // 判断是否有视频
        if(StringUtil.isNotEmpty(topic.getVideo())) {
            // The play icon appears only for topics whose video value is non-empty.
            holder.iv_play.setVisibility(View.VISIBLE);
        }else {
            holder.iv_play.setVisibility(View.GONE);
        }
    }

    /**
     * Text is written only when both the current position and the topic location are known.
     * Otherwise tv_distance is cleared.
     */
    private void setupDistance(TopicViewHolder holder, Topic_1 topic){
        // The straight-line distance in meters is shown in whole kilometers above 1000 (2750 gives
        // "2km"), in whole meters above 1 (1000 gives "1000m" and 12.8 gives "12m"), and with two
        // decimals otherwise (0.5 gives "0.50m"). The int casts truncate the value rather than
        // round it.
        LatLng toLatlng = null;
        com.ralneria.coolplay.domain.LatLng location = topic.getLocation();
        if (currentLatLng != null && location != null) {
            // Converts the domain LatLng into the map library's LatLng type, which the distance
            // calculation requires.
            toLatlng = new LatLng(location.getLatitude(),location.getLongitude());
            float distance = AMapUtils.calculateLineDistance(currentLatLng, toLatlng);
            Log.i(TAG, "setupDistance: 距离："+distance);
            String stringDistance;
            if(distance > 1000){
                stringDistance = (int)(distance/1000)+"km";
            }else if(distance > 1){
                stringDistance = (int)distance+"m";
            }else {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                stringDistance = decimalFormat.format(distance)+"m";//format 返回的是字符串
            }
            holder.tv_distance.setText(stringDistance);
        } else {
            holder.tv_distance.setText("");
        }
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;

        // Only reward and expose topics receive the refresh payload. Other topics keep their
        // distance text until they are bound again.
        for(int i = 0; i < topicList.size(); i++){
            Topic_1 topic = topicList.get(i);
            if (topic.getType() == TopicConstant.TOPIC_TYPE_REWARD ||
                    topic.getType() == TopicConstant.TOPIC_TYPE_EXPOSE) {
                notifyItemChanged(i, REFRESH_DISTANCE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The topic type doubles as the view type, so onCreateViewHolder receives it directly.
        return topicList.get(position).getType();
    }

    public void setCallbackToOutside(MapBottomTopicAdapter.CallbackToOutside callbackToOutside) {
        // The callback's jumpPage receives the topic of whichever regular (non-live) item was
        // clicked.
        this.callbackToOutside = callbackToOutside;
    }

    /**
     * Holder for the live list layout. audienceNum and tv_desc are bound but setLiveTopicItem does
     * not fill them.
     */
    class LiveTopicViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo)
        ImageView imageView;
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.audience_num)
        TextView audienceNum; // 观看人数
        @BindView(R.id.tv_desc)
        TextView tv_desc;

        public LiveTopicViewHolder(View itemView) {
            super(itemView);
            // Binding looks up every annotated field by id in itemView, so the inflated layout
            // must contain all of them.
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Holder for the grid item layout, used for every type that onCreateViewHolder does not send
     * to the live layout.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_reward_amount)
        TextView tv_rewardAmount; // 悬赏金额
        @BindView(R.id.tv_w)
        TextView tv_w; // 万
        @BindView(R.id.iv_type_icon)
        ImageView iv_typeIcon; // 类型图标
        @BindView(R.id.tv_address)
        TextView tv_address;
        @BindView(R.id.photo)
        ImageView imageView;
        @BindView(R.id.tv_update_date)
        TextView tv_update_date;
        @BindView(R.id.iv_like)
        ImageView iv_like;
        @BindView(R.id.tv_like)
        TextView tv_like;
        @BindView(R.id.tv_comment)
        TextView tv_comment;
        @BindView(R.id.tv_distance)
        TextView tv_distance;
        @BindView(R.id.iv_play)
        ImageView iv_play;

        public TopicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
