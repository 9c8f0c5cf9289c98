/*
 * Shows a list of Topic_1 items as a RecyclerView grid whose margins pair cards by even and odd
 * position, or a single placeholder row while the no-data or request-error flag is set. Each full
 * bind routes a topic by status: uploading and publish-failed cards get a shade with progress or a
 * failure label, and other cards get a cover, a tagged title, review or reward labels and click
 * handlers. Long presses and status-label clicks open a bottom dialog whose choices start edit,
 * donation or transfer screens, or send delete, give-up-manager or revoke-reward requests through
 * Retrofit. Successful requests change the shared topic list and notify the matching items, and
 * the context is cast to Activity for dialogs, results and Snackbars.
 */
package com.ralneria.coolplay.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.activity.ForwardDonationActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity;
import com.ralneria.coolplay.activity.TransferAuthorityActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holders are chosen by view type: -1 for the no-data row, -2 for the request-error row and 0 for
 * a topic card.
 */
public class MyPublishTopicGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //进度刷新
    public static final int REFRESH_PROGRESS = 0;
    //发布状态改变，需要更新条目
    public static final int PUBLISH_TOPIC_STATUS_CHANGE = 1;

    private static final String TAG = "TopicGridAdapter";
    /**
     * The caller's list is held directly, not copied, so removals here after a successful request
     * also change the caller's list, and topics the caller adds must be reported through
     * showNormalView(positionStart, itemCount).
     */
    private final List<Topic_1> topicList;
    /**
     * Must be an Activity, and a BaseActivity for the no-network warning, because dialogs,
     * startActivityForResult and Snackbars cast it.
     */
    private final Context context;

    /**
     * Placeholder flags: while either is set the list collapses to one row, and bol_noData wins
     * when both are set because it is tested first.
     */
    private boolean bol_noData;
    private boolean bol_requestError;
    /**
     * Must be set before topic rows can be tapped, since the row click handler calls onItemClick
     * on it; the request callbacks check it for null.
     */
    private InteractionListener listener;

    /**
     * Pixels in one dp, rounded, so a density of 2.75 gives 3 and a density of 0.75 gives 1. The
     * margins below are whole multiples of that value.
     */
    private final int density;

    private long lastClickTime;


    public MyPublishTopicGridAdapter(List<Topic_1> topicList, Context context) {
        this.topicList = topicList;
        this.context = context;
        //设备像素密度
        density = Utils.dpToPx(1, context);

    }


    @Override
    public int getItemCount() {
        // A placeholder replaces the whole list, so the count is 1 however many topics topicList
        // holds.
        if (bol_noData || bol_requestError) {
            return 1;
        } else {
            return topicList.size();
        }
    }




    @Override
    public int getItemViewType(int position) {
        // The type depends only on the flags, never on the position, so a placeholder always sits
        // alone at position 0.
        if (bol_noData) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Negative types come only from the placeholder flags; any other value builds a topic
        // card.
        if (viewType == -1) {
            //没有数据
            View zeroView = LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(zeroView);
        } else if (viewType == -2) {
            // The request-error row keeps its layout as inflated, because onBindViewHolder has no
            // branch for type -2.
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        }


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_topic_item, parent, false);
        return new TopicViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == -1) {
            //没有数据
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("没有发布记录");
            return;
        } else if (itemViewType == 0) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;

            //计算margin
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            //使用density作为乘数
            if (position % 2 == 0) {
                // Even positions take a right margin and odd ones a left margin, so with density 3
                // the two facing cards are 6 px apart and the outer edges get none.
                layoutParams.rightMargin = 1 * density;
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = 1 * density;
                layoutParams.rightMargin = 0;
            }

            // Rows are separated by twice the unit, for example 6 px at density 3.
            layoutParams.bottomMargin = 2 * density;

            Topic_1 topic = topicList.get(position);
            Integer status = topic.getStatus();

            // Holders are recycled, so listeners left by an earlier topic are removed first; the
            // publishing and publish-failed paths add none, which leaves those cards without
            // clicks.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            topicViewHolder.iv_liveRoom.setOnClickListener(null);
            topicViewHolder.tv_topicStatus.setOnClickListener(null);
            // Editing and publishing share the upload layout, a failed publish has its own layout,
            // and every other status goes through the normal setup.
            if (status == TopicConstant.TOPIC_STATUS_EDITING || status == TopicConstant.TOPIC_STATUS_PUBLISHING) {
                //处理文件上传状态
                setupPublishItem(topicViewHolder, topic, status);
            } else if (status == TopicConstant.TOPIC_STATUS_PUBLISH_FAIL) {
                //处理发布失败
                setupPublishFailItem(topicViewHolder, topic, status);
            } else {
                //处理其它正常状态
                setupNormalItem(holder, position, topicViewHolder, topic, status);
            }
        }
    }


//根据有效载荷更新ui
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the parts named by each
        // Integer payload change, and the cover and title stay as they were.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                // A payload that is not an Integer ends the whole method, so Integer payloads
                // queued after it are not applied.
                if (payload instanceof Integer){
                    Integer deltaPayload = (Integer) payload;
                    // Placeholder holders are skipped because payloads only update topic cards.
                    if (holder instanceof TopicViewHolder) {
                        TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
                        Topic_1 topic = topicList.get(position);


                        // REFRESH_PROGRESS rewrites only the percent text from the topic's current
                        // progress value.
                        if (deltaPayload == REFRESH_PROGRESS) {
                            //更新进度
                            String text = String.format(context.getString(R.string.progress), topic.getProgress());
                            topicViewHolder.tv_percent.setText(text);
                        } else if (deltaPayload == PUBLISH_TOPIC_STATUS_CHANGE){
                            // On failure the label changes and the progress views hide while the
                            // shade stays, matching setupPublishFailItem without reloading the
                            // cover.
                            if (topic.getStatus() == TopicConstant.TOPIC_STATUS_PUBLISH_FAIL) {
                                //显示发布失败
                                topicViewHolder.tv_topicStatus.setText("发布失败");
                                topicViewHolder.tv_percent.setVisibility(View.GONE);
                                topicViewHolder.progressBar.setVisibility(View.GONE);


                            } else {
                                // A topic that reached normal status loses its shade and gains the
                                // live icon and the click handlers it lacked during upload; other
                                // statuses change nothing here.
                                if (topic.getStatus() == TopicConstant.TOPIC_STATUS_NORMAL) {
                                    topicViewHolder.cl_shade.setVisibility(View.GONE);
                                    setliveIcon(topicViewHolder, topic);
                                    addClickListener(holder, position, topicViewHolder, topic);
                                }
                            }
                        }
                    }
                }else{
                    return;
                }

            }
        }


    }


    /**
     * The cover comes from the topic's stored video or pictures rather than the local files used
     * while publishing, and setTitle decides both the shade and the status label.
     */
    private void setupNormalItem(@NonNull RecyclerView.ViewHolder holder, int position, TopicViewHolder topicViewHolder, Topic_1 topic, Integer status) {
        //确定封面
        showNormalCover(topicViewHolder, topic);
        //设置title
        setTitle(topicViewHolder, topic, status);
        //设置直播图标
        setliveIcon(topicViewHolder, topic);
        //确定点击事件
        addClickListener(holder, position, topicViewHolder, topic);
        
    }

    /**
     * position is captured at bind time and passed to onItemClick, while the dialogs use
     * holder.getAdapterPosition() so that removals act on the card's current place; the range
     * rebinds after a removal refresh the captured value.
     */
    private void addClickListener(final @NonNull RecyclerView.ViewHolder holder, final int position, final TopicViewHolder topicViewHolder, final Topic_1 topic) {
        //设置点击事件

        holder.itemView.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The host consumes the tap by returning true, which skips the fast-click
                        // check and all navigation.
                        if(listener.onItemClick(position)){

                           return;
                        }


                        // Taps that ClickUtil reports as too quick are dropped before any dialog
                        // or navigation.
                        if (ClickUtil.isFastClick()){

                            return;
                        }


                        // Status is read when tapped, not when bound, so a topic whose status
                        // changed since binding follows its current status.
                        if (topic.getStatus() == TopicConstant.TOPIC_STATUS_PUBLISH_FAIL){
                            //发布失败 ,提示是否删除
                            ConfirmDialog confirmDialog =  new ConfirmDialog(context, "提醒","发布失败,删除？",true);

                            confirmDialog.show();
                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void confirm() {
                                    // A confirmed failed topic is removed from the list only; no
                                    // request is sent.
                                    deletePublishFailTopic(topic, holder.getAdapterPosition());
                                }
                            });

                        }else{
                            //其它状态
                            //跳转到详情页
                            context.startActivity(new Intent(context, TopicDetailsActivity.class)
                                    .putExtra("topic",topic));

                        }
                    }
                }

        );

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // An empty item list returns false, so the long press is not consumed and no
                // dialog appears.
                List<String > itemList = Utils.generateTopicBottomDialogItems((topic));

                if (itemList.size() == 0){
                    return  false;

                }

                // The adapter position is read at the press, so a later delete targets the place
                // where the card is now.
                showBottomDialog(itemList, topic, holder.getAdapterPosition());
                return true;
            }
        });

        topicViewHolder.iv_liveRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                //用话题的数据构造直播间
                LiveRoom liveRoom = new LiveRoom();
                // The topic id serves as both the room id and the chat id.
                liveRoom.setId(topic.getId());
                liveRoom.setManagerId(topic.getManagerId());
                liveRoom.setChatId(topic.getId());
                liveRoom.setTitle(topic.getTitle());
                liveRoom.setStatus(topic.getStatus());
                liveRoom.setVideo(topic.getVideo());

                //设置封面，有图片就显示第一张，否则显示封面
                if (topic.getPictures() == null || topic.getPictures().size() == 0){
                    //没有图片
                    liveRoom.setCover(topic.getVideoCover());
                }else{
                    //有图片
                    liveRoom.setCover(topic.getPictures().get(0));
                }
                // The room's cover is the first picture when the topic has any pictures, otherwise
                // the video cover.
                context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra("liveRoom", liveRoom));

            }
        });
    }

    private void setliveIcon(TopicViewHolder topicViewHolder, Topic_1 topic) {

        // Reward and expose topics hide the live-room icon, while school, area and industry topics
        // show it; any other type keeps whatever visibility the recycled holder last had.
        int topicType = topic.getType();
        switch (topicType) {

            case TopicConstant.TOPIC_TYPE_REWARD:
            case TopicConstant.TOPIC_TYPE_EXPOSE:
                topicViewHolder.iv_liveRoom.setVisibility(View.GONE);
                break;
            case TopicConstant.TOPIC_TYPE_SCHOOL:
            case TopicConstant.TOPIC_TYPE_AREA:
            case TopicConstant.TOPIC_TYPE_INDUSTRY:
                topicViewHolder.iv_liveRoom.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }

    }

    private void setTitle(TopicViewHolder topicViewHolder, Topic_1 topic, Integer status) {
        // The title is rebuilt on each bind because its tag image depends on the topic type.
        SpannableString titleSpan = getTitleString(context, topic);
        topicViewHolder.tv_title.setText(titleSpan);

        // Review, rejection and reward states each set a label, its colour, a label click and the
        // shade, while approved non-reward topics only hide the shade.
        switch(status){
            case TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY:
                //审核中
                topicViewHolder.tv_topicStatus.setText("审核中");
                addStatusTextClickEvent(topicViewHolder, topic);
                topicViewHolder.tv_topicStatus.setTextColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                //显示遮罩
                topicViewHolder.cl_shade.setVisibility(View.VISIBLE);
                break;
            // Approved reward topics defer to the reward status, which still shows a shade for
            // running, finished or cancelled rewards.
            case TopicConstant.TOPIC_STATUS_NORMAL:
                //审核通过，判断是否为悬赏话题
                if(topic.getType() == TopicConstant.TOPIC_TYPE_REWARD){
                    //悬赏话题
                    setupViewByRewardStatus(topicViewHolder, topic);

                }else{
                    //其它类型话题
                    topicViewHolder.cl_shade.setVisibility(View.GONE);
                }
                break;
            // Rejection of a first publish and rejection of an update share one red label.
            case TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL:
            case TopicConstant.TOPIC_STATUS_UPDATE_VERIFY_FAIL:
                //审核未通过
                topicViewHolder.tv_topicStatus.setText("审核未通过");
                addStatusTextClickEvent(topicViewHolder, topic);
                topicViewHolder.tv_topicStatus.setTextColor(context.getResources().getColor(R.color.holo_red_light));
                //显示遮罩
                topicViewHolder.cl_shade.setVisibility(View.VISIBLE);
                break;

            case TopicConstant.TOPIC_STATUS_UPDATE_WAIT_VERIFY:
                //审核中
                topicViewHolder.tv_topicStatus.setText("审核中");
                addStatusTextClickEvent(topicViewHolder, topic);
                topicViewHolder.tv_topicStatus.setTextColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                //显示遮罩
                topicViewHolder.cl_shade.setVisibility(View.VISIBLE);
                break;

            // Isolated topics fall through to default, so they also hide the shade and are logged
            // as unhandled.
            case TopicConstant.TOPIC_STATUS_ISOLATION:
                topicViewHolder.cl_shade.setVisibility(View.GONE);
                //继续执行默认分支
            default:
                topicViewHolder.cl_shade.setVisibility(View.GONE);
                Log.e(TAG, "setTitle: 有主题状态未处理" + topic.toString() );
                break;
        }

    }

    private void addStatusTextClickEvent(TopicViewHolder topicViewHolder, Topic_1 topic) {
        // A label tap opens the same dialog as a long press and reads the adapter position when
        // tapped.
        topicViewHolder.tv_topicStatus.setOnClickListener(v -> {
            List<String> itemList = Utils.generateTopicBottomDialogItems(topic);
            if (itemList.size() == 0) {
                return;
            }
            showBottomDialog(itemList, topic, topicViewHolder.getAdapterPosition());

        });
    }

    //设置悬赏话题的遮罩，按照悬赏状态
    private void setupViewByRewardStatus(TopicViewHolder topicViewHolder, Topic_1 topic) {
        //判断悬赏状态
        int status = topic.getRewardStatus();
        // Only running, finished and cancelled rewards keep a shade; a normal reward shows the
        // card plainly.
        switch (status){
            case TopicConstant.REWARD_STATUS_NORMAL:
                topicViewHolder.cl_shade.setVisibility(View.GONE);
                break;
            case TopicConstant.REWARD_STATUS_EXECUTING:
                //执行中
                topicViewHolder.tv_topicStatus.setText("执行中");
                addStatusTextClickEvent(topicViewHolder, topic);
                topicViewHolder.tv_topicStatus.setTextColor(context.getResources().getColor(R.color.divider_list));
                //显示遮罩
                topicViewHolder.cl_shade.setVisibility(View.VISIBLE);
                break;
            case TopicConstant.REWARD_STATUS_COMPLETE:
                //已完结 绿色
                topicViewHolder.tv_topicStatus.setText("已完结");
                addStatusTextClickEvent(topicViewHolder, topic);
                // The resource colour set on the next line replaces this green, so
                // btn_green_noraml is the colour that shows.
                topicViewHolder.tv_topicStatus.setTextColor(Color.GREEN);
                topicViewHolder.tv_topicStatus.setTextColor(context.getResources().getColor(R.color.btn_green_noraml));
                topicViewHolder.cl_shade.setVisibility(View.VISIBLE);

                break;

            case TopicConstant.REWARD_STATUS_CANCEL:
                topicViewHolder.tv_topicStatus.setText("已取消");
                addStatusTextClickEvent(topicViewHolder, topic);
                topicViewHolder.tv_topicStatus.setTextColor(context.getResources().getColor(R.color.divider_list));
                //显示遮罩
                topicViewHolder.cl_shade.setVisibility(View.VISIBLE);

                break;

            default:
                topicViewHolder.cl_shade.setVisibility(View.GONE);
                Log.e(TAG, "setTitle: 有悬赏主题的悬赏状态未处理"+ topic.toString() );
                break;
        }

    }

    /**
     * This method attaches no click listeners. The shade is shown again after setTitle, whose
     * status switch would otherwise hide it.
     */
    private void setupPublishFailItem(TopicViewHolder topicViewHolder, Topic_1 topic, int status) {
        //发布失败
        topicViewHolder.cl_shade.setVisibility(View.VISIBLE);
        // The percent text and progress bar are hidden for a failed publish and are shown again
        // only by setupPublishItem.
        topicViewHolder.tv_topicStatus.setText("发布失败");
        topicViewHolder.tv_percent.setVisibility(View.GONE);
        topicViewHolder.progressBar.setVisibility(View.GONE);


        //确定封面
        showPublishCover(topicViewHolder, topic);
        //设置title
        setTitle(topicViewHolder, topic, status);
        topicViewHolder.cl_shade.setVisibility(View.VISIBLE);
        //设置直播图标
        setliveIcon(topicViewHolder, topic);


    }

    /**
     * The progress text is R.string.progress formatted with the topic's progress value. Later
     * ticks update only this text through REFRESH_PROGRESS. As in the failed case, the shade is
     * shown again after setTitle.
     */
    private void setupPublishItem(TopicViewHolder topicViewHolder, Topic_1 topic, int status) {
        //正在发布中

            topicViewHolder.cl_shade.setVisibility(View.VISIBLE);

            // The percent text and bar are made visible because a recycled holder may still carry
            // the hidden state from a failed bind.
            topicViewHolder.tv_topicStatus.setText("文件上传中");
            topicViewHolder.progressBar.setVisibility(View.VISIBLE);
            topicViewHolder.tv_percent.setVisibility(View.VISIBLE);
            String text = String.format(context.getString(R.string.progress), topic.getProgress());
            topicViewHolder.tv_percent.setText(text);


        //确定封面
        showPublishCover(topicViewHolder, topic);
        //设置title
        setTitle(topicViewHolder, topic, status);
        topicViewHolder.cl_shade.setVisibility(View.VISIBLE);
        //设置直播图标
        setliveIcon(topicViewHolder, topic);


    }

    /**
     * A video takes precedence over pictures. With neither a video nor pictures, no image is
     * loaded and iv_picture is cleared.
     */
    private void showNormalCover(TopicViewHolder topicViewHolder, Topic_1 topic) {

        // A null or empty video string counts as no video through TextUtils.isEmpty.
        if (!TextUtils.isEmpty(topic.getVideo())){
            String previewUrl = Utils.getTopicListPreviewUrl(topic);
            GlideLoadUtils.glideLoad(context, previewUrl, topicViewHolder.iv_picture);
        }else if (topic.getPictures() != null && topic.getPictures().size() != 0) {
            //使用图片封面
            String pictureUrl = topic.getPictures().get(0);

            String iconUrl = "";

            // A stored picture path that does not start with http gets TOPIC_IMAGE_PRE_URL in
            // front, so a.jpg becomes that prefix followed by a.jpg; full URLs are used as they
            // are.
            if (pictureUrl != null && pictureUrl.startsWith("http")) {
                iconUrl = pictureUrl;
            } else {
                iconUrl = AliOssService.TOPIC_IMAGE_PRE_URL + pictureUrl;
            }
            GlideLoadUtils.glideLoad(context, iconUrl, topicViewHolder.iv_picture);
        } else {
            topicViewHolder.iv_picture.setImageDrawable(null);
        }


    }

    /**
     * Uses the topic's local file list and stops at the first video or picture file, skipping
     * files of any other type. With no files it returns at once, so the view keeps whatever image
     * the recycled holder had.
     */
    private void showPublishCover(TopicViewHolder topicViewHolder, Topic_1 topic) {
        List<MyFile> myFileList = topic.getMyFileList();
        if (myFileList == null || myFileList.size() == 0) {
            return;
        }

        for(MyFile file: myFileList){
            if (file.getType() == Constant.MY_FILE_TYPE_VIDEO) {
                //视频类型
                String iconUrl = Utils.getIconUrlScale50(file);
                Log.i(TAG, "showPublishCover: 显示视频封面 iconUrl：" + iconUrl);
                GlideLoadUtils.glideLoad(context, iconUrl, topicViewHolder.iv_picture);
                break;

            } else if (file.getType() == Constant.MY_FILE_TYPE_PICTURE){
                Log.i(TAG, "showPublishCover: 以图片作为封面");
                //图片类型
                //根据图片的状态决定使用Uri还是url显示
                String iconUrl = null;
                // For file status 0 or 3 the local Uri is preferred and the file URL is used as
                // is; any other status loads TOPIC_IMAGE_PRE_URL followed by the URL.
                if (file.getStatus() == 0 || file.getStatus() == 3) {
                    if (file.getUri() != null) {
                        GlideLoadUtils.glideLoad(context, file.getUri(), topicViewHolder.iv_picture);
                    } else {
                        if (!TextUtils.isEmpty(file.getUrl())) {
                            GlideLoadUtils.glideLoad(context, file.getUrl(), topicViewHolder.iv_picture);
                        }else{
                            Log.e(TAG, "onBindViewHolder: uri 和url 都是空的" );

                        }
                    }

                } else {
                    iconUrl = AliOssService.TOPIC_IMAGE_PRE_URL + file.getUrl();
                    GlideLoadUtils.glideLoad(context, iconUrl, topicViewHolder.iv_picture);
                }
                //显示第一张图片
                break;

            }
        }

    }


    /**
     * Holds one topic card's views, which ButterKnife.bind fills in the constructor through the
     * matching ViewBinding class.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {




        @BindView(R.id.tv_title)
        TextView tv_title;

        @BindView(R.id.iv_picture)
        ImageView iv_picture;

        @BindView(R.id.iv_live_room)
        ImageView iv_liveRoom;

        @BindView(R.id.rl_shade)
        ConstraintLayout cl_shade;


        @BindView(R.id.tv_topic_status)
        TextView tv_topicStatus;

        @BindView(R.id.tv_percent)
        TextView tv_percent;


        @BindView(R.id.progress_bar)
        ProgressBar progressBar;



        public Topic_1 topic;


        @SuppressLint("ClickableViewAccessibility")
        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

        }
    }



    /**
     * Holder for the no-data row; its tip text is set on every bind.
     */
    class NoDataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_tips)
        TextView tv_tips;
        public NoDataViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }




    //拉取用户信息，然后跳转到聊天页面
    private void getFullUserInfo(String userId) {

        // Without a network a toast is shown through BaseActivity and no request is made.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));

            return;
        }

        // The response arrives asynchronously, and the user is cached and the chat opened only
        // when the body is present and the status is 2xx; failures are only logged.
        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(userId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                CommonResult result = response.body();

                if (response.isSuccessful() && result != null) {
                    // The data field is expected to be a fastjson JSONObject that converts into
                    // User.
                    JSONObject object = (JSONObject) result.getData();
                    User user = object.toJavaObject(User.class);

                    // The user is stored with type -1, replacing any existing row with the same
                    // key, before the chat screen opens.
                    user.setType(-1);


                    //添加DB
                    DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);

                    //跳转
                    context.startActivity(new Intent(context, ChatActivity.class)
                            .putExtra("chatTargetInfo", user));

                } else {
                    Log.e(TAG, "onResponse: " + response.message());

                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });

    }


    //可复用的BottomDialog
    private void showBottomDialog(List<String> itemList, final Topic_1 topic, final int itemPosition) {

        BottomDialog bottomDialog = new BottomDialog(context, itemList);


        bottomDialog.show();
        bottomDialog.setListener(new BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int position, String text) {


                // Dialog labels are first mapped to a flag, so 删除 becomes 1; a label that matches
                // none leaves -1, which the second switch ignores.
                int flag = -1;


                switch (text) {


                    case "编辑":
                        flag = 0;

                        break;

                    case "删除":
                        flag = 1;
                        break;

                    case "撤回悬赏":
                        flag = 2;
                        break;

                    case "管理捐赠":
                        flag = 3;
                        break;


                    case"放弃管理职务":
                        flag = 4;
                        break;


                    case"移交管理职务":
                        flag = 5;
                        break;


                    default:

                        break;
                }

                switch (flag) {

                    // Edit and donation screens start for result with request code 1 and the
                    // transfer screen with code 2, so the Activity behind the context receives
                    // those results, not this adapter.
                    case 0:
                        //编辑话题
                        ((Activity)context).startActivityForResult
                                (new Intent(context, TopicPublishActivity.class)
                                        .putExtra("topic",topic),
                                1);
                        break;

                    // Publish-failed topics are removed locally without asking, while others need
                    // confirmation and a server delete.
                    case 1:
                        //删除

                        if (topic.getStatus() == TopicConstant.TOPIC_STATUS_PUBLISH_FAIL) {
                            //失败状态特殊处理
                            deletePublishFailTopic(topic, itemPosition);

                        } else {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context, "提醒", "确认删除吗？", true);


                            confirmDialog.show();
                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void confirm() {
                                    deleteTopic(topic, itemPosition);
                                }
                            });

                        }

                        break;

                    // A running reward cannot be revoked, so the user is told and no confirmation
                    // opens.
                    case 2:
                        //判断悬赏状态，如果执行中，就给予提醒

                        if (topic.getRewardStatus() == TopicConstant.REWARD_STATUS_EXECUTING) {

                            showToast("悬赏任务正在执行中，不能拆回悬赏");
                            return;
                        }


                        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提醒", "确认撤回悬赏,退回保证金吗？", true);
                        confirmDialog.show();
                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void confirm() {
                                revokeReward(topic, itemPosition);



                            }
                        });

                        break;

                    case 3:
                        //管理捐赠

                        ((Activity)context).startActivityForResult
                                (new Intent(context, ForwardDonationActivity.class).
                                        putExtra("topic", topic),
                                        1);
                        break;
                    case 4:
                        //放弃管理职务

                        ConfirmDialog givingUpManageDialog = new ConfirmDialog(context, "提醒", "确认放弃管理权限吗?", true);

                        givingUpManageDialog.show();

                        givingUpManageDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void confirm() {
                                // Giving up management is confirmed first and then sent to the
                                // server.
                                exitManagerTopic(topic, itemPosition);
                            }
                        });
                        break;

                    case 5:
                        //移交管理职务

                        ((Activity)context).startActivityForResult(new Intent(context, TransferAuthorityActivity.class)
                                .putExtra("topic", topic),2);

                        break;



                }
            }
        });
    }


    /*
    话题菜单栏条目处理
     */
    void deleteTopic(Topic_1 topic, int itemPosition) {
        // Checks the network, shows progress, sends the delete, and hides the progress in both
        // callbacks before anything else.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));

            return;
        }

        if (listener != null){
            listener.showProgress(true);
        }


        RetrofitManager.getInstance().createRequest(TopicService.class).delete_v1(topic.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                // Progress is hidden first, so every return below leaves no spinner.
                if (listener != null){
                    listener.showProgress(false);
                }

                CommonResult result = response.body();

                if (response.isSuccessful() && result != null) {
                    // A body flagged as an error maps its code to a message and leaves the list
                    // unchanged.
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());

                        int code = result.getCode();
                        if (code == Constant.TOPIC_STATUS_ERROR) {
                            showToast("主题状态错误，不能删除");
                        }else if (code == Constant.TOPIC_TYPE_ERROR ) {
                            showToast("主题类型错误，不能删除");

                        }else{
                            // Codes other than the two known ones fall back to the system-busy
                            // string.
                            showToast(context.getString(R.string.system_busy));
                        }

                        return;
                    }
                    Log.d(TAG, "onResponse: 删除完成");

                    //提示删除完成
                    if (listener != null) {
                        listener.showToast(context.getString(R.string.delete_topic_complete));
                    }

                    // The topic is removed by object and the given position is notified; the range
                    // change rebinds the cards after it so their bind-time positions shift, for
                    // example deleting position 2 of 5 leaves 4 items and rebinds positions 2 and
                    // 3.
                    topicList.remove(topic);
                    notifyItemRemoved(itemPosition);

                    notifyItemRangeChanged(itemPosition, topicList.size() - itemPosition);
                } else {
                    // A non-2xx response or an empty body shows the busy message through the
                    // listener.
                    Log.e(TAG, "onResponse: " + response.message());
                    if (listener != null) {
                        listener.showToast(context.getResources().getString(R.string.system_busy));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

                if (listener != null){
                    listener.showProgress(false);
                }
                Log.e(TAG, "onFailure: " + t.getMessage());

                if (listener != null) {
                    listener.showToast(context.getResources().getString(R.string.system_busy));
                }
            }
        });

    }

    /**
     * Removes the topic from the local list only, with the same notification steps as a successful
     * deleteTopic.
     */
    private void deletePublishFailTopic(Topic_1 topic, int adapterPosition) {
        //本地数据
        topicList.remove(topic);
        notifyItemRemoved(adapterPosition);

        notifyItemRangeChanged(adapterPosition, topicList.size() - adapterPosition);
    }

    //放弃管理权限
    void exitManagerTopic(Topic_1 topic, int itemPosition) {


        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        if (listener != null){
            listener.showProgress(true);
        }

        // Follows the same flow as deleteTopic, but messages go through the adapter's own Snackbar
        // instead of the listener.
        RetrofitManager.getInstance().createRequest(TopicService.class).giveUpManager(topic.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {


                if (listener != null){
                    listener.showProgress(false);
                }
                CommonResult result = response.body();

                if (response.isSuccessful() && result != null) {

                    //弹窗提示错误
                    if (result.isError()) {
                        Log.i(TAG, "onResponse:" + result.getErrMsg());
                        int code = result.getCode();

                        // Server codes for missing rights, a vacant-manager state and a wrong type
                        // get their own messages, and any other code shows the busy text.
                        if (code == Constant.NO_AUTHORITY){
                            showToast("你不是管理员,权限不足");

                        }else if(code == Constant.TOPIC_STATUS_ERROR){
                            showToast("该主题目前是管理员空缺状态，不能进行此操作，如有疑问，请联系客服");

                        }else if (code == Constant.TOPIC_TYPE_ERROR){
                            showToast("主题类型错误,不能退出管理");

                        }else {
                            showToast(context.getString(R.string.system_busy));
                        }
                        return;

                    }
                    showToast("退出管理完成");

                    // After management is given up, the topic leaves this list with the same
                    // notifications as a delete.
                    topicList.remove(topic);
                    notifyItemRemoved(itemPosition);

                    notifyItemRangeChanged(itemPosition, topicList.size() - itemPosition);

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast("系统繁忙");

                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

                if (listener != null){
                    listener.showProgress(false);
                }
                Log.e(TAG, "onFailure: " + t.getMessage());

                showToast("系统出现错误");

            }
        });

    }

    //撤回悬赏

    void revokeReward(Topic_1 topic, int itemPosition) {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        if (listener != null){
            listener.showProgress(true);
        }

        RetrofitManager.getInstance().createRequest(TopicService.class).revokeReward(topic.getId()).enqueue(new Callback<CommonResult>() {


            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                if (listener != null){
                    listener.showProgress(false);
                }

                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        int code = result.getCode();
                        // Codes for a still-running task and an already revoked reward get their
                        // own messages, and any other code shows the busy text.
                        if (code == Constant.REWARD_TOPIC_STATUS_ERROR) {
                            showToast("还有任务正在执行中,不能撤回");

                        }else if(code == Constant.REWARD_TOPIC_ALREADY_CANCEL){
                            showToast("主题已经撤回,不可重复撤回");

                        }  else
                            showToast(context.getString(R.string.system_busy));
                        return;


                    }

                    // On success the data holds a deposit value as a BigDecimal, which is cached
                    // as a double through UserProfileManager.
                    double deposit = ((BigDecimal) result.getData()).doubleValue();
                    //更新用户保证金缓存
                    UserProfileManager.getInstance().setDeposit(deposit);


                    // Only the local reward status changes; notifyItemChanged without a payload
                    // causes a full rebind, so setupViewByRewardStatus shows the cancelled label
                    // and the shade.
                    topic.setRewardStatus(TopicConstant.REWARD_STATUS_CANCEL);
                    showToast("撤回悬赏成功，保证金已退回");
                    notifyItemChanged(itemPosition);
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast("系统繁忙");

                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

                if (listener != null){
                    listener.showProgress(false);
                }
                Log.i(TAG, "onFailure:" + t.getMessage());
                showToast("系统错误");


            }
        });
    }

    public void showToast(String msg) {
        // The Snackbar is anchored to the host window's decor view.
        View decorView = ((Activity)context).getWindow().getDecorView();

        showToast(decorView, msg);
    }


    /**
     * Posts to the UI thread so callers on any thread can use it.
     */
    public void showToast(View view, final String toastContent) {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(view, toastContent, Snackbar.LENGTH_LONG).show();
            }

        });
    }


    //获取主页的主题标题，显示主题的特殊标签
    private SpannableString getTitleString(Context activity, Topic_1 topic) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Drawable drawable = null;

        //不同的类型设置不同的标签

        int topicType = topic.getType();
        // Each known type picks a tag drawable; an unknown type gets none and a plain title.
        switch (topicType) {
            case TopicConstant.TOPIC_TYPE_SCHOOL:
                drawable = activity.getResources().getDrawable(R.drawable.tx_marker_school);
                break;
            case TopicConstant.TOPIC_TYPE_AREA:
                drawable = activity.getResources().getDrawable(R.drawable.tx_marker_area_1);
                break;
            case TopicConstant.TOPIC_TYPE_INDUSTRY:
                drawable = activity.getResources().getDrawable(R.drawable.tx_marker_industry);
                break;
            case TopicConstant.TOPIC_TYPE_REWARD:
                drawable = activity.getResources().getDrawable(R.drawable.tx_marker_reward);
                break;
            case TopicConstant.TOPIC_TYPE_EXPOSE:
                drawable = activity.getResources().getDrawable(R.drawable.tx_marker_expose);
                break;
            default:
                Log.e(TAG, "initData: 有主题类型没有匹配，不显示主题图标");
                break;

        }


        if (drawable != null) {
            // The leading dash is a placeholder that the ImageSpan over index 0 to 1 draws as the
            // tag, so the dash itself never shows.
            ssb.append("-" + topic.getTitle());

            // The tag is drawn at half its intrinsic size, so a 60 by 40 px drawable becomes 30 by
            // 20.
            double size = drawable.getIntrinsicHeight() * 0.5;
            double size2 = drawable.getIntrinsicWidth() * 0.5;

            drawable.setBounds(0, 0, (int) size2, (int) size);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.append(topic.getTitle());
        }


        return SpannableString.valueOf(ssb);

    }



//-----------------------底部错误，null布局相关的--------------------------------//

    //显示正常布局
    public void showNormalView() {

        // Clears both placeholder flags and rebinds everything, for use after the list has been
        // replaced.
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }


    /**
     * The caller must already have added itemCount topics at positionStart. Only that insertion is
     * reported, unless a placeholder was shown, in which case everything is rebound.
     */
    public void showNormalView(int positionStart, int itemCount){
        // The flags are read before clearing to learn whether a placeholder row was showing: if
        // one row stood in and the caller added 10 topics, the count jumps from 1 to 10, and a
        // range insert of 10 would wrongly imply 11.
        boolean wasPlaceholder = bol_noData || bol_requestError;
        bol_noData = false;
        bol_requestError = false;
        if (wasPlaceholder) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(positionStart, itemCount);
        }

    }

    //展示没有数据视图
    public void showNoDataView() {
        // bol_requestError is left as it was; the no-data row shows either way because it is
        // tested first.
        bol_noData = true;
        notifyDataSetChanged();
    }

    //显示请求错误视图
    public void showErrorView() {
        // bol_noData is not cleared, so calling this after showNoDataView still shows the no-data
        // row.
        bol_requestError = true;
        notifyDataSetChanged();


    }

    //----------------------------------------------------------//




    //-------------------------接口通信---------------------------------
    /*
       条目点击回调，进度与提示显示
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the host implements: onItemClick can swallow a row tap by returning true,
     * showProgress brackets the delete, give-up and revoke requests, and showToast reports a
     * finished delete.
     */
    public interface InteractionListener {
        void onDeleteTopic(int position);

        void showToast(String s);

        boolean onItemClick(int position);

        void showProgress(boolean show);

    }
    //--------------------------------------------------------//


}
