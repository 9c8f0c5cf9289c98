/*
 * Builds ViewPager pages from a list of topics, picking a photo layout when a topic has no video
 * and a video layout otherwise, then fills in the title, type badge, previews, counters and date
 * from each Topic_1. Taps on a page or its comment button go to a CallbackToOutside that the host
 * registers. The like button flips the topic's praise state locally and sends an asynchronous add
 * or remove request through Retrofit. The live-room icon builds a LiveRoom from the topic and
 * opens ChatRoomActivity. The adapter holds the caller's list by reference, changes the Topic_1
 * objects inside it, and remembers the current primary page so it can reset video playback when
 * the page changes.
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

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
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

import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BottomTopicListAdapter extends PagerAdapter {

    private static final String TAG = "BottomTopicListAdapter";
    private Context context;
    /**
     * Stored by reference, not copied. getCount and instantiateItem read it directly, so changes
     * the owner makes to the list show up once notifyDataSetChanged rebuilds the pages.
     */
    private List<Topic_1> topicList;
    /**
     * Optional. While it is null, page and comment taps do nothing; like and live-room taps still
     * work.
     */
    private CallbackToOutside callbackToOutside;

    public BottomTopicListAdapter(Context context, List<Topic_1> topicList) {
        this.context = context;
        this.topicList = topicList;
    }

    @Override
    public int getCount() {
        return topicList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated root view as the page key, so a page matches its
        // key only when it is that same view.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and re-create every page on each
        // notifyDataSetChanged. Each page then rebinds from the current Topic_1 state, which is
        // how the photo page's like handler refreshes its content.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // position is expected to lie between 0 and getCount() - 1, as ViewPager supplies it.
        Topic_1 topic = topicList.get(position);
        // A null or zero-length video string selects the photo layout. Any other non-empty value
        // takes the video layout.
        if (topic.getVideo() == null || topic.getVideo().length() == 0) {
            // Inflated with no parent, so the view is not yet attached. container.addView near the
            // end of this branch attaches it.
            View view = LayoutInflater.from(context).inflate(R.layout.topic_list_photo_item_for_map, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            ImageView iv_reward = view.findViewById(R.id.iv_reward);
            TextView tv_money_amount = view.findViewById(R.id.tv_money_amount);
            ImageView iv_title_head = view.findViewById(R.id.iv_title_head);
            LinearLayout rl_reward_icon = view.findViewById(R.id.rl_reward_icon);
            TextView tv_address = view.findViewById(R.id.tv_address);
            ImageView iv_preview_01 = view.findViewById(R.id.iv_preview_01);
            ImageView iv_preview_02 = view.findViewById(R.id.iv_preview_02);
            ImageView iv_preview_03 = view.findViewById(R.id.iv_preview_03);
            TextView tv_comment_num = view.findViewById(R.id.tv_comment_num);
            TextView tv_like_num = view.findViewById(R.id.tv_like_num);
            TextView tv_update_date = view.findViewById(R.id.tv_update_date);
            ImageView iv_like = view.findViewById(R.id.iv_like);
            TextView tv_like = view.findViewById(R.id.tv_like);
            TextView tv_content = view.findViewById(R.id.tv_content);
            TextView tv_comment = view.findViewById(R.id.tv_comment);
            ImageView iv_live_room = view.findViewById(R.id.iv_live_room);

            tv_title.setText(topic.getTitle());
            // Null or empty content hides the content row instead of leaving a blank line.
            if (TextUtils.isEmpty(topic.getContent())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(topic.getContent());
            }
            Integer type = topic.getType();
            // Set visible before the type chain, because the final else branch is the one case
            // that hides the badge.
            iv_title_head.setVisibility(View.VISIBLE);
            // The topic type decides three things: the badge image, whether the live-room entry
            // shows, and whether the reward price shows. Only reward topics show the amount. Area,
            // industry and school topics show the live-room icon. Expose topics and unknown types
            // hide it.
            if (type.intValue() == TopicConstant.TOPIC_TYPE_EXPOSE) {
                iv_live_room.setVisibility(View.GONE);
                iv_title_head.setImageResource(R.drawable.tx_expose);
                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_REWARD) {
                iv_live_room.setVisibility(View.GONE);
                iv_title_head.setImageResource(R.drawable.tx_reward_1);
                rl_reward_icon.setVisibility(View.VISIBLE);
                iv_reward.setVisibility(View.VISIBLE);
                tv_money_amount.setVisibility(View.VISIBLE);
                // The price is shown only on reward topics and is formatted by Utils.moneyFormat.
                tv_money_amount.setText(Utils.moneyFormat(topic.getPrice()));
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_AREA) {//区域话题
                iv_live_room.setVisibility(View.VISIBLE);
                iv_title_head.setImageResource(R.drawable.tx_topic_head_area_1);

                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_INDUSTRY) {//行业话题
                iv_live_room.setVisibility(View.VISIBLE);
                iv_title_head.setImageResource(R.drawable.tx_topic_head_indeustry_1);

                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_SCHOOL) {//校园话题
                iv_live_room.setVisibility(View.VISIBLE);
                iv_title_head.setImageResource(R.drawable.tx_topic_head_school);

                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else {
                // An unrecognised type hides the badge and live-room icon but leaves the reward
                // views as the layout inflated them.
                iv_live_room.setVisibility(View.GONE);
                iv_title_head.setVisibility(View.GONE);
            }
            tv_address.setText(topic.getAddress());
            // A null picture list counts as zero pictures, so no get() below runs on it.
            int pictureCount = topic.getPictures() == null ? 0 : topic.getPictures().size();
            // The first preview loads only when at least one picture exists; otherwise it keeps
            // its layout default. Example: with 2 pictures, previews one and two load and preview
            // three is set to GONE.
            if (pictureCount > 0) {
                // Each picture URL goes through getPictureUrlScale50 and is then loaded with a
                // corner radius of 20.
                String pictureUrl_1 = Utils.getPictureUrlScale50(topic.getPictures().get(0));
                GlideLoadUtils.glideLoadRoundPicture(context, pictureUrl_1, iv_preview_01, 20);
            }
            // Both extra previews start visible; each is hidden below only when its picture index
            // is missing.
            iv_preview_02.setVisibility(View.VISIBLE);
            iv_preview_03.setVisibility(View.VISIBLE);
            if (pictureCount > 1) {
                String pictureUrl_2 = Utils.getPictureUrlScale50(topic.getPictures().get(1));
                GlideLoadUtils.glideLoadRoundPicture(context, pictureUrl_2, iv_preview_02, 20);
            } else {
                iv_preview_02.setVisibility(View.GONE);
            }
            if (pictureCount > 2) {
                String pictureUrl_3 = Utils.getPictureUrlScale50(topic.getPictures().get(2));
                GlideLoadUtils.glideLoadRoundPicture(context, pictureUrl_3, iv_preview_03, 20);
            } else {
                iv_preview_03.setVisibility(View.GONE);
            }
            tv_comment_num.setText(Utils.numberFormat2(topic.getCommentSize()));
            tv_like_num.setText(Utils.numberFormat2(topic.getPraiseSize()));
            // The updated time is preferred, and the created time is the fallback when no update
            // was recorded.
            if (topic.getUpdated() != null) {
                tv_update_date.setText(DateUtils.getDateToString(topic.getUpdated()));
            } else {
                tv_update_date.setText(DateUtils.getDateToString(topic.getCreated()));
            }
            // Sets the initial red or gray heart from the stored praise flag, so the icon matches
            // the state the like button will toggle.
            changeLikeImage(topic.getHadPraise(), iv_like);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFastClick drops rapid repeat taps, so one double tap opens only one page.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    if (callbackToOutside != null) {
                        callbackToOutside.jumpPage(topic);
                    }
                }
            });
            tv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    if (!Helper.getInstance().isNetworkConnected()) {
                        Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Toggles based on the current flag. The local flag, counter and icon change
                    // at once, before the server replies. The server result is only logged, so the
                    // page keeps the local state whatever the reply.
                    if (topic.getHadPraise()) {
                        removeTopicPraise(topic, tv_like_num);
                        iv_like.setImageResource(R.drawable.tx_like_gray_3);
                        // With POSITION_NONE, this rebuilds all pages so they rebind from the
                        // changed topic.
                        notifyDataSetChanged();
                    } else {
                        addTopicPraise(topic, tv_like_num);
                        iv_like.setImageResource(R.drawable.tx_like_red_3);
                        notifyDataSetChanged();
                    }
                }
            });

            tv_comment.setOnClickListener(new View.OnClickListener() {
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
            iv_live_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the room from the topic itself. The topic id serves as both the room
                    // id and the chat id.
                    LiveRoom liveRoom = new LiveRoom();
                    liveRoom.setId(topic.getId());
                    liveRoom.setManagerId(topic.getManagerId());
                    liveRoom.setChatId(topic.getId());
                    liveRoom.setTitle(topic.getTitle());
                    liveRoom.setStatus(topic.getStatus());
                    liveRoom.setVideo(topic.getVideo());

                    // The first picture becomes the cover when any exist; otherwise the topic's
                    // video cover is used.
                    if (topic.getPictures() != null && topic.getPictures().size() != 0) {
                        liveRoom.setCover(topic.getPictures().get(0));
                    } else {
                        liveRoom.setCover(topic.getVideoCover());
                    }

                    // The LiveRoom travels as an Intent extra, so its type must be one that
                    // putExtra accepts, such as Serializable or Parcelable.
                    context.startActivity(new android.content.Intent(context, ChatRoomActivity.class).putExtra("liveRoom", liveRoom));
                }
            });
            // A PagerAdapter page must be added to the container before it is returned.
            // destroyItem removes it again.
            container.addView(view);
            return view;
        } else {
            // Video topics use a separate layout with a single cover image in place of the three
            // photo previews.
            View view = LayoutInflater.from(context).inflate(R.layout.topic_list_video_item_for_map, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            ImageView iv_reward = view.findViewById(R.id.iv_reward);
            TextView tv_money_amount = view.findViewById(R.id.tv_money_amount);
            ImageView iv_title_head = view.findViewById(R.id.iv_title_head);
            LinearLayout rl_reward_icon = view.findViewById(R.id.rl_reward_icon);
            TextView tv_address = view.findViewById(R.id.tv_address);
            ImageView iv_cover = view.findViewById(R.id.iv_cover);
            TextView tv_comment_num = view.findViewById(R.id.tv_comment_num);
            TextView tv_like_num = view.findViewById(R.id.tv_like_num);
            TextView tv_update_date = view.findViewById(R.id.tv_update_date);
            ImageView iv_like = view.findViewById(R.id.iv_like);
            TextView tv_like = view.findViewById(R.id.tv_like);
            TextView tv_content = view.findViewById(R.id.tv_content);
            TextView tv_comment = view.findViewById(R.id.tv_comment);
            ImageView iv_live_room = view.findViewById(R.id.iv_live_room);

            tv_title.setText(topic.getTitle());
            // Same content rule as the photo page: hide the row when the text is empty.
            if (TextUtils.isEmpty(topic.getContent())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(topic.getContent());
            }
            // Same type-to-badge mapping as the photo page. Edits to one chain need matching edits
            // to the other.
            Integer type = topic.getType();
            iv_title_head.setVisibility(View.VISIBLE);
            if (type.intValue() == TopicConstant.TOPIC_TYPE_EXPOSE) {
                iv_live_room.setVisibility(View.GONE);
                iv_title_head.setImageResource(R.drawable.tx_expose);
                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_REWARD) {
                iv_live_room.setVisibility(View.GONE);
                iv_title_head.setImageResource(R.drawable.tx_reward_1);
                rl_reward_icon.setVisibility(View.VISIBLE);
                iv_reward.setVisibility(View.VISIBLE);
                tv_money_amount.setVisibility(View.VISIBLE);
                tv_money_amount.setText(Utils.moneyFormat(topic.getPrice()));
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_AREA) {
                iv_live_room.setVisibility(View.VISIBLE);
                iv_title_head.setImageResource(R.drawable.tx_topic_head_area_1);

                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_INDUSTRY) {//行业话题
                iv_live_room.setVisibility(View.VISIBLE);
                iv_title_head.setImageResource(R.drawable.tx_topic_head_indeustry_1);

                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else if (type.intValue() == TopicConstant.TOPIC_TYPE_SCHOOL) {//校园话题
                iv_live_room.setVisibility(View.VISIBLE);
                iv_title_head.setImageResource(R.drawable.tx_topic_head_school);

                rl_reward_icon.setVisibility(View.GONE);
                iv_reward.setVisibility(View.INVISIBLE);
                tv_money_amount.setVisibility(View.INVISIBLE);
            } else {
                iv_live_room.setVisibility(View.GONE);
                iv_title_head.setVisibility(View.GONE);
            }
            tv_address.setText(topic.getAddress());

            LinkedHashMap uriMap = new LinkedHashMap();

            String url = topic.getVideo();
            if (url == null || !url.startsWith("http")) {
                url = AliOssService.TOPIC_VIDEO_PRE_URL + url;
            }
            JzvdStd.setVideoImageDisplayType(3);
            String proxyUrl = MyApplication.getProxy(context).getProxyUrl(url);
            uriMap.put("高清", proxyUrl);
            JZDataSource jzDataSource = new JZDataSource(uriMap, "");

            jzDataSource.looping = true;

            // The cover URL comes from Utils.getCoverUrl for this topic and loads with the same
            // radius of 20 as the photo previews.
            String coverUrl = Utils.getCoverUrl(topic, "");
            GlideLoadUtils.glideLoadRoundPicture(context, coverUrl, iv_cover, 20);

            // Same date rule as the photo page: updated time first, created time when that is
            // null.
            if (topic.getUpdated() != null) {
                tv_update_date.setText(DateUtils.getDateToString(topic.getUpdated()));
            } else {
                tv_update_date.setText(DateUtils.getDateToString(topic.getCreated()));
            }
            tv_comment_num.setText(Utils.numberFormat2(topic.getCommentSize()));
            tv_like_num.setText(Utils.numberFormat2(topic.getPraiseSize()));
            // Initial heart state comes from the same praise flag the like button toggles.
            changeLikeImage(topic.getHadPraise(), iv_like);

            view.setOnClickListener(new View.OnClickListener() {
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

            tv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    // Connectivity is checked before liking, as on the photo page. With no network
                    // it shows a toast and leaves the like state untouched.
                    if (!Helper.getInstance().isNetworkConnected()) {
                        Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same toggle as the photo page, but with no notifyDataSetChanged call. This
                    // page updates in place: the praise helpers set the counter and this handler
                    // sets the icon.
                    if (topic.getHadPraise()) {
                        removeTopicPraise(topic, tv_like_num);
                        iv_like.setImageResource(R.drawable.tx_like_gray_3);
                    } else {
                        addTopicPraise(topic, tv_like_num);
                        iv_like.setImageResource(R.drawable.tx_like_red_3);
                    }
                }
            });

            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    // The comment button forwards to its own callback method, separate from the
                    // whole-page tap.
                    if (callbackToOutside != null) {
                        callbackToOutside.commentJumpPage(topic);
                    }
                }
            });

            iv_live_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the LiveRoom exactly as the photo page does, including the
                    // first-picture-else-video-cover choice.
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

                    context.startActivity(new android.content.Intent(context, ChatRoomActivity.class).putExtra("liveRoom", liveRoom));
                }
            });
            container.addView(view);
            return view;
        }
    }

    /**
     * Marks the topic liked and adds one to its count, treating a null count as 0. Example: null
     * becomes 1, and numberFormat2(1) is shown. It then updates the label and fires the server
     * request without waiting for it.
     */
    private void addTopicPraise(Topic_1 topic, TextView tv_praise) {
        topic.setHadPraise(true);
        Integer praiseSize = topic.getPraiseSize();
        if (praiseSize == null) {
            praiseSize = 0;
        }
        topic.setPraiseSize(praiseSize + 1);
        if (topic.getVideo() == null) {
            tv_praise.setText(Utils.numberFormat2(topic.getPraiseSize()));
            addTopicPraiseServer(topic.getId());
        } else {
            tv_praise.setText(Utils.numberFormat2(topic.getPraiseSize()));
            addTopicPraiseServer(topic.getId());
        }
    }

    /**
     * Marks the topic unliked and subtracts one from the stored count. Example: 5 becomes 4, the
     * label shows numberFormat2(4), and the server request follows.
     */
    private void removeTopicPraise(Topic_1 topic, TextView tv_praise) {
        topic.setHadPraise(false);
        topic.setPraiseSize(topic.getPraiseSize() - 1);
        if (topic.getVideo() == null) {
            tv_praise.setText(Utils.numberFormat2(topic.getPraiseSize()));
            removeTopicPraiseServer(topic.getId());
        } else {
            tv_praise.setText(Utils.numberFormat2(topic.getPraiseSize()));
            removeTopicPraiseServer(topic.getId());
        }
    }

    /**
     * Enqueued asynchronously through Retrofit. The outcome is only logged: neither the topic
     * object nor the page changes when the request fails.
     */
    private void addTopicPraiseServer(String id) {
        RetrofitManager.getInstance().createRequest(CommentService.class).addTopicPraise(id).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // Two levels of failure are checked. The HTTP call must succeed with a body, and
                // the body's own isError flag must be false. Each failure is logged under TAG.
                if (response.isSuccessful() && result != null) {
                    if (result.isError() == true) {
                        Log.e(TAG, result.getErrMsg());
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Transport failures such as no connection or a timeout reach here and only print
                // a stack trace.
                t.printStackTrace();
            }
        });
    }

    private void removeTopicPraiseServer(String id) {
        // Mirrors addTopicPraiseServer for the remove endpoint, with the same logging-only
        // handling of both failure levels.
        RetrofitManager.getInstance().createRequest(CommentService.class).removeTopicPraise(id).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError() == true) {
                        Log.e(TAG, result.getErrMsg());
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
     * Red for liked and gray for not liked; these are the same two drawables the like handlers set
     * directly.
     */
    private void changeLikeImage(boolean hadPraise, ImageView iv_like) {
        if (hadPraise) {
            iv_like.setImageResource(R.drawable.tx_like_red_3);
        } else {
            iv_like.setImageResource(R.drawable.tx_like_gray_3);
        }
    }

    /**
     * Counterpart of instantiateItem: it detaches the page root view that was returned as the key
     * object.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Root view of the last primary page. It stays null until ViewPager first calls
     * setPrimaryItem.
     */
    private View currentView;

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);

        // Reset playback when the page holding a playing video is no longer the current one
        if (currentView != null && currentView != object) {
            // A page layout without a view of this id gives null here and skips the reset. A
            // non-null result is cast to Jzvd, so that id must belong to a Jzvd view.
            View videoView = currentView.findViewById(R.id.video_player);
            // The static JzvdStd.resetAllVideos call runs only when the leaving page's player
            // state field equals 3.
            if (videoView!=null && ((Jzvd) videoView).state == 3) {
                JzvdStd.resetAllVideos();
            }
        }
        // ViewPager calls setPrimaryItem repeatedly for the same page. Comparing against this
        // saved view means the check above runs only when the primary page actually changes.
        currentView = (View) object;


    }

    public Jzvd getVideoPlayer() {
        return null;
    }

    /**
     * Listeners read this field at click time rather than capturing it, so a callback set after
     * pages exist still applies to them.
     */
    public void setCallbackToOutside(CallbackToOutside callbackToOutside) {
        this.callbackToOutside = callbackToOutside;
    }

    /**
     * Implemented by the host. jumpPage handles a tap on the whole page, and commentJumpPage
     * handles the comment button; both receive the topic shown on that page.
     */
    public interface CallbackToOutside {
        void jumpPage(Topic_1 topic);

        void commentJumpPage(Topic_1 topic);
    }
}
