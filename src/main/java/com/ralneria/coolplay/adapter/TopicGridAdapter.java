/*
 * Shows topics as a grid of cards, two to a row as the margins assume, or a single placeholder row
 * when the list is empty or loading failed. Callers switch modes with showNormalView,
 * showNoDataView and showErrorView, which set two flags and notify RecyclerView; getItemCount,
 * getItemViewType and onCreateViewHolder all read those flags, so they agree on which layout is
 * shown. A card shows its title with a review-state prefix, a cover taken from the video preview
 * or the first picture, and a live-room icon for some topic types. Tapping a card first asks the
 * InteractionListener, then opens TopicDetailsActivity; tapping the icon builds a LiveRoom and
 * opens ChatRoomActivity.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class TopicGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TopicGridAdapter";

    /** 数据源 */
    private final List<Topic_1> topicList;
    /** 上下文对象 */
    private final Context context;
    /** 接口监听器 */
    private InteractionListener listener;
    /** 没有数据标志位 */
    private boolean bol_noData;
    /** 请求出错标志位 */
    private boolean bol_requestError;
    /** 上次点击时间 */
    private long lastClickTime;
    /** 一个dp对应的像素值 */
    private final int density;


    /**
     * 参数构造器
     * @param topicList 帖子集合
     * @param context 上下文对象
     */
    public TopicGridAdapter(List<Topic_1> topicList, Context context) {
        // The list is kept by reference; callers change it and then call showNormalView so the
        // rows are rebound or announced.
        this.topicList = topicList;
        this.context = context;
        // One dp in pixels, rounded, so 2.75 becomes 3 and 0.75 becomes 1. The "dp" margins are
        // whole multiples of that.
        this.density = Utils.dpToPx(1, context);

    }

    @Override
    public int getItemCount() {
        // Either flag replaces the whole list with one placeholder row.
        return bol_noData || bol_requestError ? 1 : topicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types: -1 no data, -2 request error, 0 topic card. The position is ignored, since
        // in placeholder mode the placeholder is the only row; if both flags are set, no data
        // wins.
        if (bol_noData)
            return -1;
        else if (bol_requestError)
            return -2;
        return 0 ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == -1) {
            // 没有数据页面
            return new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false));
        }else if (viewType == -2) {
            // The error placeholder is created here but receives no data in onBindViewHolder.
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_topic_item,parent,false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type comes from the flags, so the casts below match the holder created for it as
        // long as the flags change only together with a notify.
        int itemViewType = getItemViewType(position);
        if(itemViewType == -1) {
            ((NoDataViewHolder)holder).tv_tips.setText("没有发布记录");
            return;
        } else if(itemViewType == -2) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        // The cast requires a GridLayoutManager; margins are reset first because the params object
        // stays with a reused view.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        // Both branches give the same result: even positions get a right margin and odd ones a
        // left margin of density pixels, so two cards side by side are two of those units apart.
        // Example: position 5 gives 5 % 2 = 1, so leftMargin = density and rightMargin = 0.
        if(position < 2) {//第一行
            switch (position){
                case 0://奇数位：左边
                    layoutParams.rightMargin = density * 1;
                    break;
                case 1://偶数位：右边
                    layoutParams.leftMargin = density * 1;
                    break;
            }
        } else {//其他行
            switch (position % 2) {
                case 0://奇数位：左边
                    layoutParams.rightMargin = density * 1;
                    break;
                case 1://偶数位：右边
                    layoutParams.leftMargin = density * 1;
                    break;
            }
        }
        // Every card gets twice that unit below it, the same as the horizontal gap.
        layoutParams.bottomMargin = density * 2;
        Topic_1 topic = topicList.get(position);
        String title = topic.getTitle();
        Integer status = topic.getStatus();
        // Topics waiting for review after publishing or after an edit get one prefix, a failed
        // publish review gets another; titles in other states are shown unchanged.
        if(status == TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY || status == TopicConstant.TOPIC_STATUS_UPDATE_WAIT_VERIFY) {
            title = "[审核中] " + title;
        } else if(status == TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL) {
            title = "[审核未通过] " + title;
        }
        viewHolder.tv_title.setText(title);
        // The colors captured when the holder was created are restored on each bind, undoing the
        // gray an earlier text-only topic may have set below.
        viewHolder.tv_title.setTextColor(viewHolder.titleColors);
        // 设置图片
        if(!TextUtils.isEmpty(topic.getVideo())) {
            String s = Utils.getTopicListPreviewUrl(topic);
            GlideLoadUtils.glideLoad(context, s, viewHolder.iv_picture);
        }else if(topic.getPictures() != null && topic.getPictures().size() != 0) {
            String coverImageUrl = topic.getPictures().get(0);
            // A picture path not starting with http is taken as relative and gets
            // AliOssService.TOPIC_IMAGE_PRE_URL in front; a null entry gets the prefix too.
            if(coverImageUrl == null || !coverImageUrl.startsWith("http")) {
                coverImageUrl = AliOssService.TOPIC_IMAGE_PRE_URL + coverImageUrl;
            }
            GlideLoadUtils.glideLoad(context, coverImageUrl, viewHolder.iv_picture);
        } else {
            // With no media the image is cleared so a reused holder does not keep an old picture,
            // and a topic with body text gets a gray title.
            viewHolder.iv_picture.setImageDrawable(null);
            if(!TextUtils.isEmpty(topic.getContent())) {
                viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.text_gray));
            }
        }

        int type = topic.getType();
        // For any type not listed, the icon keeps whatever visibility the reused holder already
        // had.
        switch (type) {
            //直播列表
            case TopicConstant.TOPIC_TYPE_SCHOOL:
            case TopicConstant.TOPIC_TYPE_AREA:
            case TopicConstant.TOPIC_TYPE_INDUSTRY:
                viewHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                break;

            case TopicConstant.TOPIC_TYPE_REWARD:
            case TopicConstant.TOPIC_TYPE_EXPOSE:
                viewHolder.iv_liveRoom.setVisibility(View.GONE);
                break;
        }

        // item click event
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning true from onItemClick consumes the tap and no details screen opens;
                // position is the one captured at bind time.
                if(listener.onItemClick(position)) {
                    return;
                }
                if(ClickUtil.isFastClick()) {
                    return;
                }
                // The whole topic object is passed as the "topic" extra.
                context.startActivity(new Intent(context, TopicDetailsActivity.class).putExtra("topic", topic));
            }
        });

        viewHolder.iv_liveRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtil.isFastClick()) {
                    return;
                }
                // The topic id serves as both the room id and the chat id.
                LiveRoom liveRoom = new LiveRoom();
                liveRoom.setId(topic.getId());
                liveRoom.setManagerId(topic.getManagerId());
                liveRoom.setChatId(topic.getId());
                liveRoom.setTitle(topic.getTitle());
                liveRoom.setStatus(topic.getStatus());
                liveRoom.setVideo(topic.getVideo());
                // The cover is the first picture, or the video cover when there are no pictures.
                if(topic.getPictures() != null && topic.getPictures().size() != 0) {
                    liveRoom.setCover(topic.getPictures().get(0));
                } else {
                    liveRoom.setCover(topic.getVideoCover());
                }
                context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra("liveRoom", liveRoom));
            }
        });
    }



    public class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_picture)
        ImageView iv_picture;
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.iv_live_room)
        ImageView iv_liveRoom;

        public Topic_1 topic;

        /**
         * Original title colors, read once so every bind can restore them.
         */
        ColorStateList titleColors;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // Must follow ButterKnife.bind, which is what sets tv_title.
            titleColors = tv_title.getTextColors();
        }
    }

    public void showToast(String string) {
        // Requires context to be an Activity; the Snackbar is anchored to its window's decor view.
        Activity activity = (Activity) context;
        View view = activity.getWindow().getDecorView();
        showToast(view, string);
    }

    /**
     * 在UI线程中显示提示
     *
     * @param view         视图
     * @param toastContent 提醒内容
     */
    public void showToast(final View view, final String toastContent) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting through runOnUiThread lets showToast be called from any thread; on the
                // UI thread it runs at once.
                Snackbar.make(view, toastContent, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears both flags and rebinds every row, for when the list was replaced as a whole.
     */
    public void showNormalView() {
        this.bol_noData = false;
        this.bol_requestError = false;
        notifyDataSetChanged();
    }

    public void showNormalView(int positionStart, int itemCount) {
        // Read before the flags are cleared, because afterwards getItemCount already reports the
        // list size.
        boolean wasPlaceholder = this.bol_noData || this.bol_requestError;
        this.bol_noData = false;
        this.bol_requestError = false;
        // Only the inserted range is announced, unless a placeholder was shown: the row count then
        // jumps from one to the list size, so everything is rebound.
        if (wasPlaceholder) {
            notifyDataSetChanged();
        } else {
            // Example: with 10 rows shown, adding a page of 5 and calling showNormalView(10, 5)
            // announces rows 10 to 14.
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    public void showNoDataView() {
        // Only this flag is set; an error flag left set stays hidden, because getItemViewType
        // checks noData first.
        this.bol_noData = true;
        notifyDataSetChanged();
    }

    public void showErrorView() {
        // If the no-data flag is also set, the no-data row is still the one shown.
        this.bol_requestError = true;
        notifyDataSetChanged();
    }

    public void setListener(InteractionListener listener) {
        // Card taps call onItemClick on this listener, so it has to be set before any card can be
        // tapped.
        this.listener = listener;
    }

    /**
     * Of these methods, only onItemClick is called from this adapter.
     */
    public interface InteractionListener {
        void onDeleteTopic(int position);
        boolean onItemClick(int position);
        void showToast(String message);
        void showProgress(boolean show);
    }


    /**
     * Placeholder row for an empty list; its tip text is set in onBindViewHolder.
     */
    class NoDataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_tips)
        TextView tv_tips;

        public NoDataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
