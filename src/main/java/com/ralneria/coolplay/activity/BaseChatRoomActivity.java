/*
 * Base screen for a live room: it takes the room from the launching intent, or builds one from a
 * topic, then hands setup to the subclass through onActivityCreate and adjusts the status bar and
 * keyboard handling. Incoming rewards wait in rewardList and are fed to two side gift views, which
 * call onDisappear when one finishes so that queued rewards get another turn. Boo icons and offer
 * banners play one after another, each animation's end starting the next while a counter or queue
 * still has work. Cover, video and advertisement paths that do not start with "http" get a storage
 * prefix before going to the player or Glide.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.GsonBuilder;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.MulctItem;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Present;
import com.ralneria.coolplay.domain.Reward;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.ConversationListFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.LiveRoomService;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.SystemUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BarrageLayout;
import com.ralneria.coolplay.widget.KeyboardAwareRelativeLayout;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.coolplay.widget.LiveMemberJoinSpecialView;
import com.ralneria.coolplay.widget.LiveMemberJoinView;
import com.ralneria.coolplay.widget.LiveOfferView;
import com.ralneria.coolplay.widget.LivePresentView;
import com.ralneria.coolplay.widget.LiveRoomVideoPlayer;
import com.ralneria.coolplay.widget.MultipleCouponView;
import com.ralneria.coolplay.widget.RoomMessagesView;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public abstract class BaseChatRoomActivity extends BaseActivity implements LivePresentView.PresentListListener {
    protected static final int COUNTDOWN_DELAY = 1000;
    protected static final int COUNTDOWN_START_INDEX = 3;
    public static final int COUNTDOWN_END_INDEX = 1;
    protected static final String TAG = "ChatRoomActivity";
    protected Topic_1 fullTopic;
    protected Advertisement advertisement;
    protected LiveRecord liveRecord;
    protected boolean isMessageListInited;
    /**
     * Boxed Boolean, so it stays null until something assigns it.
     */
    Boolean isAnchor;
    boolean isLiveStarted;
    @BindView(R.id.live_member_join_view)
    LiveMemberJoinView liveMemberJoinView;
    @BindView(R.id.live_member_join_view_special)
    LiveMemberJoinSpecialView liveMemberJoinSpecialView;
    @BindView(R.id.message_view)
    RoomMessagesView messageView;

    @BindView(R.id.new_messages_warn)
    ImageView newMsgNotifyImage;
    @BindView(R.id.video_player)
    LiveRoomVideoPlayer videoPlayer;
    @BindView(R.id.bottom_bar)
    View bottomBar;
    @BindView(R.id.left_gift_view1)
    LivePresentView leftGiftView;
    @BindView(R.id.left_gift_view2)
    LivePresentView leftGiftView2;
    @BindView(R.id.barrage_layout)
    BarrageLayout barrageLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.cover_image)
    ImageView coverView;
    @BindView(R.id.rl_video_container)
    RelativeLayout rl_videoContainer;
    @BindView(R.id.count_down_view)
    LiveCountDownView countDownView;
    @BindView(R.id.root_layout)
    KeyboardAwareRelativeLayout rootLayout;
    @BindView(R.id.iv_boo)
    ImageView iv_boo;
    @BindView(R.id.iv_offer)
    ImageView iv_offer;
    @BindView(R.id.iv_advertisement)
    ImageView iv_advertisement;

    @BindView(R.id.offer_view)
    LiveOfferView offerView;
    @BindView(R.id.tv_offer_amount)
    TextView tv_offerAmount;
    @BindView(R.id.red_packet_num)
    TextView tv_red_Packet_Num;
    @BindView(R.id.iv_red_packet)
    MultipleCouponView couponView;

    protected int booCount;
    protected User anchor;
    protected User myUserInfo;

    protected Topic_1 bindGoods;

    protected LiveRoomService liveRoomService;
    /**
     * FIFO queue of rewards that neither gift view accepted; the list is synchronized because it
     * is read and removed from in onDisappear as well as in the synchronized helpers.
     */
    List<Reward> rewardList = Collections.synchronizedList(new LinkedList<>());
    List<Present> presents;
    List<MulctItem> mulctItemList;

    /**
     * Offers that arrive while another offer animation is running; showOffer drains them one per
     * finished animation.
     */
    List<Orders> ordersList = new ArrayList<>();
    /**
     * True from the start of an offer animation until its stop callback, so that only one amount
     * animation runs at a time.
     */
    private boolean isOfferShowing;
    public List<Topic_1> goodsList = new ArrayList<>();
    /**
     * Filled with the default display's metrics in onCreate.
     */
    DisplayMetrics dm;
    protected GsonBuilder builder;

    /**
     * 直播间对象
     */
    LiveRoom liveRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
        }
        // The "liveRoom" extra takes priority; a room is only synthesised from the "topic" extra
        // when that extra is absent, and fullTopic is left null otherwise.
        liveRoom = getIntent().<LiveRoom>getParcelableExtra("liveRoom");
        if (liveRoom == null) {
            // 通过topic构建
            fullTopic = getIntent().getParcelableExtra("topic");
            liveRoom = generateLiveRoomByTopic(fullTopic);
        }
        myUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        // The bound view fields are dereferenced right after this call returns, so they must
        // already be bound by then.
        onActivityCreate(savedInstanceState);
        // Both gift views report back to this activity through onDisappear when a reward finishes
        // showing.
        leftGiftView.setListener(this);
        leftGiftView2.setListener(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        builder = new GsonBuilder();

        final View statusBar = findViewById(R.id.status_bar);
        //针对刘海屏手机
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                if (notchScreenInfo.hasNotch) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(BaseChatRoomActivity.this);
                    StatusBarCompat.translucentStatusBar(BaseChatRoomActivity.this, true);
                    int statusBarHeight = Utils.getStatusBarHeight(BaseChatRoomActivity.this);
                    // A reported height of 0 leaves the spacer at its layout height instead of
                    // collapsing it.
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }
            }
        });


        // Undoes showInputView when the keyboard closes: the input row is hidden and the bottom
        // bar, made invisible while typing, comes back.
        rootLayout.addOnKeyboardHiddenListener(new KeyboardAwareRelativeLayout.OnKeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                messageView.hideInputView();
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 生成广告
     */
    @OnClick(R.id.iv_advertisement)
    public void toAdvertisementActivity_1() {
        // Opens the advertisement screen for the current room with request code 2000.
        startActivityForResult(new Intent(getBaseContext(), PutAdvertisementActivity.class)
                .putExtra("liveRoom", liveRoom), 2000);
    }

    /**
     * Synchronized with getReward so that offering and queueing a reward cannot interleave with
     * taking one off the queue.
     */
    protected synchronized void showLeftGiftView(Reward reward) {
        // The reward is tried on the first view, then the second; only when neither isUseGift call
        // returns true is it queued.
        if (!leftGiftView.isUseGift(reward) && !leftGiftView2.isUseGift(reward)) {
            rewardList.add(reward);
        }
    }

    /**
     * 初始化礼物信息
     */
    void initData() {
        // Without a network the request is skipped and presents keeps whatever value it had.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(LiveService.class).getAllPresent()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful()) {
                            // The body's data is cast to a fastjson JSONArray; a null array leaves
                            // presents and both gift views unchanged.
                            JSONArray data = (JSONArray) result.getData();
                            if (data != null) {
                                presents = data.toJavaList(Present.class);
                                //初始化左侧打赏动画
                                leftGiftView.setPresents(presents);
                                leftGiftView2.setPresents(presents);
                                Log.d(TAG, "礼物列表" + data.toJSONString());
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "礼物请求失败onFailure: " + t.getMessage());
                    }
                });
    }

    //初始化本地礼物数据
    void initLocalPrentData() {
        // Builds the fixed catalogue locally instead of fetching it: twelve presents in ascending
        // amounts from 0.01 to 100.
        presents = new ArrayList<>();
        presents.add(new Present("1fen", R.drawable.p_1fen, 0.01d));
        presents.add(new Present("2fen", R.drawable.p_2fen, 0.02d));
        presents.add(new Present("5fen", R.drawable.p_5fen, 0.05d));
        presents.add(new Present("1jiao", R.drawable.p_1jiao, 0.1d));
        presents.add(new Present("2jiao", R.drawable.p_2jiao, 0.2d));
        presents.add(new Present("5jiao", R.drawable.p_5jiao, 0.5d));
        presents.add(new Present("1yuan", R.drawable.p_1yuan, 1d));
        presents.add(new Present("2yuan", R.drawable.p_2yuan, 2d));
        presents.add(new Present("5yuan", R.drawable.p_5yuan, 5d));
        presents.add(new Present("10yuan", R.drawable.p_10yuan, 10d));
        presents.add(new Present("50yuan", R.drawable.p_50yuan, 50d));
        presents.add(new Present("100yuan", R.drawable.p_100yuan, 100d));
    }

    //初始化罚款项数据
    void initMulctItems() {
        // Only one penalty item exists, with amount 0.01 and the boo drawable.
        mulctItemList = new ArrayList<>();
        mulctItemList.add(new MulctItem("1fen", R.drawable.tx_boo, 0.01d));
    }

    /**
     * Pops the oldest queued reward, or returns null when the queue is empty.
     */
    private synchronized Reward getReward() {
        if (rewardList.size() == 0) {
            return null;
        }
        return rewardList.remove(0);
    }

    @Override
    public void onDisappear() {
        // Called when a gift view frees up; the oldest waiting reward is taken first.
        Reward reward = getReward();
        if (reward == null) return;
        //并将剩余等待队列中的显示的 相同礼物对象也显示出来
        List<Reward> matched = new ArrayList<>();
        // Every other queued reward from the same user with exactly the same amount is pulled out,
        // and i is decremented after each removal so the element shifted into slot i is not
        // skipped; e.g. a queue of [A:1, B:5, A:1] with A:1 taken yields matched = [A:1] and
        // leaves [B:5].
        for (int i = 0; i < rewardList.size(); i++) {
            Reward reward3 = rewardList.get(i);
            if (reward != null && reward3.getuId().equals(reward.getuId())
                    && Double.doubleToLongBits(reward3.getAmount()) == Double.doubleToLongBits(reward.getAmount())) {
                reward3 = rewardList.remove(i);
                Log.d(TAG, "Reward3的id " + reward3.getuId());
                i--;
                matched.add(reward3);
            }
        }
        // The taken reward and its matches are offered again in order; any that no view accepts go
        // back to the end of the queue.
        showLeftGiftView(reward);
        for (Reward r : matched) {
            showLeftGiftView(r);
        }
    }

    public void refreshGoodsList(String s) {

    }

    /**
     * 显示嘘声动画
     */
    protected void showBooView() {
        // tx_y stays 0 unless an idle icon is reused and given a random offset.
        int tx_y = 0;
        ImageView booView = null;
        // An icon whose translationY is 0 counts as idle; a busy one keeps its offset until its
        // animation stops.
        for (int i = 0; i < booViewList.size(); i++) {
            ImageView iv = booViewList.get(i);
            if (iv.getTranslationY() != 0) {
                //已检查到最后一个嘘声图标且数量达到10个
                if (i == booViewList.size() - 1) {
                    if (booViewList.size() >= 10) {
                        return;
                    }
                    // getImageView appends to booViewList, so the loop runs one more time and
                    // reaches the new idle icon; e.g. with 2 busy icons a third is created at
                    // index 2 and then given its random offset in the else branch.
                    booView = getImageView();
                }
            } else {
                Random random = new Random();
                // Offsets are drawn from 0 to 100dp minus one pixel in each axis, each with a
                // random sign, scattering icons around the centre.
                int size = Utils.dpToPx(100, this);
                tx_y = random.nextInt(size);
                int tx_x = random.nextInt(size);
                if (random.nextBoolean()) {
                    tx_y = -tx_y;
                }
                if (random.nextBoolean()) {
                    tx_x = -tx_x;
                }
                iv.setTranslationY(tx_y);
                iv.setTranslationX(tx_x);
                booView = iv;
                Log.d(TAG, "showBooView: booViewList.size()" + booViewList.size() + "    i:" + i);
                break;
            }
        }
        //没找到就创建，放在最后
        if (booView == null) booView = getImageView();

        booView.setVisibility(View.VISIBLE);
        ImageView finalBooView = booView;
        // Three stages: fade and shrink in over 400ms, bob and rock around tx_y for 1500ms, then
        // fade out while drifting down by 1.5 times the boo button height over 600ms.
        ViewAnimator.animate(booView)
                .alpha(0.0F, 1.0F)
                .scale(3.0F, 1.0F)
                .duration(400)
                .thenAnimate(booView)
                .translationY(tx_y + 0, tx_y - 70, tx_y + 30, tx_y - 70, tx_y + 30, tx_y - 70, tx_y + 30)
                .rotation(0.0F, -30.0F, 0.0F, -30.0F, 0.0F, -30.0F, 0.0F)
                .duration(1500L)
                .thenAnimate(booView)           //安随时间淡出=》隐藏
                .alpha(1.0F, 0.0F)
                .translationY(tx_y + iv_boo.getHeight() * 1.5f)
                .duration(600)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Each finished animation uses up one unit of booCount; e.g. booCount 2
                        // and one call give two animations in sequence, the second stopping the
                        // chain when the count reaches 0.
                        booCount--;
                        // Resetting the offset marks the icon idle so a later call can reuse it.
                        finalBooView.setTranslationY(0);
                        if (booCount < 1) {
                            return;
                        }
                        showBooView();
                    }
                })
                .start();
    }

    /**
     * Pool of boo icons added to the root layout; icons are reused and never removed.
     */
    private List<ImageView> booViewList = new ArrayList<>();

    private ImageView getImageView() {
        ImageView booView = new ImageView(this);
        booView.setBackgroundResource(R.drawable.tx_boo);
        RelativeLayout.LayoutParams layoutParams = getLayoutParams();
        // Starts hidden; showBooView makes it visible when it animates it.
        booView.setVisibility(View.GONE);
        rootLayout.addView(booView, layoutParams);
        booViewList.add(booView);
        return booView;
    }

    /**
     * 创建居中显示的布局参数
     */
    private RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * 展示悬赏消息（发红包消息）
     *
     * @param orders 发送的消息对象
     */
    protected void showOffer(Orders orders) {
        // While an offer is animating, new ones wait in ordersList instead of interrupting it.
        if (isOfferShowing) {
            ordersList.add(orders);
            return;
        }
        isOfferShowing = true;
        // View work is posted to the UI thread so the method can be called from message callbacks
        // on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offerView.setupView(orders);
                if (!offerView.isShown()) {
                    offerView.setVisibility(View.VISIBLE);
                }
                //设置数字标记动画效果
                if (!tv_offerAmount.isShown()) {
                    tv_offerAmount.setVisibility(View.VISIBLE);
                }
                tv_offerAmount.setText(Utils.numberFormat(orders.getAmount()));
                ViewAnimator
                        .animate(tv_offerAmount)
                        .alpha(0f, 1F)
                        .scale(4F, 1F)
                        .duration(800L)
                        .onStop(() -> {
                            // Clearing the flag before taking the next order lets the recursive
                            // showOffer run instead of queueing the order again.
                            isOfferShowing = false;
                            if (ordersList.size() != 0) {
                                showOffer(ordersList.remove(0));
                            }
                        })
                        .start();
            }
        });
    }

    /**
     * 初始化显示框
     */
    protected void initMessageView() {
        // The message view is tied to the current room before its send listener is installed.
        messageView.init(liveRoom);
        messageView.setMessageViewListener(new RoomMessagesView.MessageViewListener() {
            @Override
            public void onMessageSend(Message message) {
                // Sending goes through liveRoomService, which must be set before the user can send
                // a message.
                liveRoomService.sendMessage(message);
                Utils.hideKeyboard(messageView.getInputView());
            }
        });
        messageView.setVisibility(View.VISIBLE);
        messageView.setShowInputView(false);

        // Records that the message list has been set up.
        isMessageListInited = true;
    }

    /**
     * 展示输入框
     */
    private void showInputView() {
        // Hiding the bottom bar here is undone by the keyboard-hidden listener registered in
        // onCreate.
        bottomBar.setVisibility(View.INVISIBLE);
        messageView.setShowInputView(true);
        messageView.setVisibility(View.VISIBLE);
        // Both focus calls are made before showing the keyboard so the soft keyboard attaches to
        // the input field.
        messageView.getInputView().requestFocus();
        messageView.getInputView().requestFocusFromTouch();
        Utils.showKeyboard(messageView.getInputView());
    }

    /**
     * 点击评论按钮，弹出对话框
     */
    @OnClick(R.id.message_send)
    void onCommentImageClick() {
        showInputView();
    }

    /**
     * 进入到回话对话框。
     */
    @OnClick(R.id.chat_image)
    void onChatImageClick() {
        new ConversationListFragment().show(getSupportFragmentManager(), "ConversationListFragment");
    }

    @OnClick(R.id.root_layout)
    void onRootLayoutClick() {
    }

    /**
     * 返回屏幕快照
     */
    private Bitmap screenshot() {
        // Turns on the decor view's drawing cache and returns the cached bitmap, which belongs to
        // the view's cache.
        View dView = getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        return dView.getDrawingCache();
    }

    /**
     * 初始化聊天室
     *
     * @param savedInstanceState
     */
    protected abstract void onActivityCreate(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
    }

    void resetLiveRoom() {
        // goodsList becomes null rather than empty, so code that reads it after a reset has to
        // allow for null.
        anchor = null;
        bindGoods = null;
        goodsList = null;
    }

    protected void removeVideoView() {
        rl_videoContainer.removeAllViews();
    }

    protected void setRemoteVideo(int uid) {

    }

    protected void setLocalVideo() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void showCover() {
        //⚠️适配显示问题
        if (TextUtils.equals("MI 8 SE", SystemUtil.getSystemModel())) {
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            params.height = 2164;
            coverView.setLayoutParams(params);

            ViewGroup.LayoutParams videoPlayerParams = videoPlayer.getLayoutParams();
            videoPlayerParams.height = 2164;
            videoPlayer.setLayoutParams(videoPlayerParams);
        }
        //视频封面？
        if (!TextUtils.isEmpty(liveRoom.getVideo())) {
            String liveRoomListAdapterUrl;
            String videoUrl = liveRoom.getVideo();
            if (videoUrl == null || !videoUrl.startsWith("http")) {
                videoUrl = AliOssService.TOPIC_VIDEO_PRE_URL + videoUrl;
            }
            setVideoPlayer(videoUrl);

            videoPlayer.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
            //开始播放。
            videoPlayer.startPlayLogic();

            String res = getCoverUrl();
            // Cover loading is skipped off the main thread, leaving the player without a cover
            // image.
            if (Util.isOnMainThread()) {
                liveRoomListAdapterUrl = Utils.getLiveRoomListAdapterUrl(liveRoom);
                //加载封面
                videoPlayer.loadCoverImage(res, liveRoomListAdapterUrl);
            }

        }
        //图片封面
        else {
            videoPlayer.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            String res = getCoverUrl();
            if (Util.isOnMainThread()) {
                String liveRoomListAdapterUrl = Utils.getLiveRoomListAdapterUrl(liveRoom);
                // Glide is only started for a live activity; the room's list image serves as the
                // thumbnail while the full cover loads.
                if (GlideLoadUtils.isActivityAlive(this)) {
                    //设置缓存同时缩列图
                    Glide.with(this).load(res)
                            .thumbnail(Glide.with(this).load(liveRoomListAdapterUrl))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(coverView);
                }
            }
        }
    }

    private String getCoverUrl() {
        String res = liveRoom.getCover();
        // A relative cover path is turned into a full URL with the image prefix, e.g. "a.jpg"
        // becomes TOPIC_IMAGE_PRE_URL + "a.jpg".
        if (res == null || !res.startsWith("http")) {
            res = AliOssService.TOPIC_IMAGE_PRE_URL + res;
        }
        return res;
    }

    /**
     * 设置广告播放
     */
    protected void showAdvertisement() {
        // No advertisement means the current media stays as it is.
        if (advertisement == null)
            return;
        String videoUrl = advertisement.getVideo();
        if (!TextUtils.isEmpty(videoUrl)) {
            if (!videoUrl.startsWith("http")) {
                videoUrl = AliOssService.TOPIC_VIDEO_PRE_URL + videoUrl;
            }
            setVideoPlayer(videoUrl);
            // 有图片时用图片作封面，否则用视频地址
            String url = videoUrl;
            String picture = advertisement.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                if (picture.startsWith("http")) {
                    url = picture;
                } else {
                    url = AliOssService.TOPIC_IMAGE_PRE_URL + picture;
                }
            }
            String liveRoomListAdapterUrl = Utils.getLiveRoomListAdapterUrl(liveRoom);
            videoPlayer.loadCoverImage(url, liveRoomListAdapterUrl);
            // Visibility is only switched when the player is not already on screen.
            if (!videoPlayer.isShown()) {
                videoPlayer.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
            }
            videoPlayer.startPlayLogic();
        } else {
            // An advertisement with neither video nor picture changes nothing.
            if (!TextUtils.isEmpty(advertisement.getPicture())) {
                if (!coverView.isShown()) {
                    coverView.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.GONE);
                }
                String res = advertisement.getPicture();

                if (res == null || !res.startsWith("http")) {
                    res = AliOssService.TOPIC_IMAGE_PRE_URL + res;
                }
                String liveRoomListAdapterUrl = Utils.getLiveRoomListAdapterUrl(liveRoom);
                if (GlideLoadUtils.isActivityAlive(this)) {
                    //设置缓存同时缩列图
                    Glide.with(this).load(res)
                            .thumbnail(Glide.with(this).load(liveRoomListAdapterUrl))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(coverView);
                }
            }
        }
    }

    /**
     * 设置视频播放器
     *
     * @param url 视频地址
     */
    protected void setVideoPlayer(String url) {
        // Both calls change static settings of the player library, selecting the Exo2 engine and
        // full-screen scaling before the player is set up.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);//exo
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);

        // Sets the URL without cache and with an empty title; playback starts only when
        // startPlayLogic is called.
        videoPlayer.setUp(url, false, "");
    }

    //⚠️必须考虑请求回来的数据有问题的情况
    private LiveRoom generateLiveRoomByTopic(Topic_1 fullTopic) {
        LiveRoom liveRoom = new LiveRoom();
        // The topic id is used both as the room id and as the chat id.
        liveRoom.setId(fullTopic.getId());
        liveRoom.setChatId(fullTopic.getId());
        liveRoom.setTitle(fullTopic.getTitle());
        //没有封面的情况？？
        if (!TextUtils.isEmpty(fullTopic.getVideo())) {
            liveRoom.setCover(fullTopic.getVideoCover());
            liveRoom.setVideo(fullTopic.getVideo());
        } else if (fullTopic.getPictures() != null && fullTopic.getPictures().size() != 0) {
            liveRoom.setCover(fullTopic.getPictures().get(0));

        } else {
            Log.e(TAG, "onClick: 图片和视频都没有  topic:" + fullTopic);
        }
        liveRoom.setManagerId(fullTopic.getManagerId());
        return liveRoom;
    }
}
