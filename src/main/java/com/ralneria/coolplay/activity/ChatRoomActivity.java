/*
 * Runs the live-room screen: it binds views, joins the room through the IM live-room service,
 * registers a local broadcast receiver and loads the full room over HTTP, then sets the UI from
 * the room's status code. A LiveRoomListener turns IM push messages into state and UI changes,
 * such as start and stop, reward and mulct progress, manager changes, ads and coupons. Retrofit
 * calls start, stop, open, forbid and report a live. The flags isAnchor and isLiveStarted,
 * together with liveRecord and anchor, are shared by all these paths and decide which UI branch
 * and which stop request run.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MenuArrayAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Mulct;
import com.ralneria.coolplay.domain.Reward;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.domain.ViewPosition;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.LiveRoomListener;
import com.ralneria.coolplay.im.listener.ConnectListener;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.AvatarListView;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.coolplay.widget.MulctDialog;
import com.ralneria.coolplay.widget.MultipleCouponView;
import com.ralneria.coolplay.widget.OfferDialog;
import com.ralneria.coolplay.widget.PresentDialog;
import com.ralneria.coolplay.widget.StopLiveDialog;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播间的界面
 */
public class ChatRoomActivity extends BaseChatRoomActivity
        implements PresentDialog.InteractionListener, LiveCountDownView.InteractionListener,
        MultipleCouponView.InteractionListener, PermissionsUtils.IPermissionsResult,
        MulctDialog.InteractionListener, ConnectListener {
    /**
     * Labels for the manager bottom dialog. showMangerBottomDialog adds these same constants and
     * then switches on the clicked value, so the displayed text and the switch cases always match;
     * editing one string changes both the label and the match.
     */
    public static final String OPEN_LIVE = "开放直播";
    public static final String FORBID_LIVE = "禁止直播";
    public static final String REMOVE_OUT_LIVE_ROOM = "踢出房间";
    public static final String FORBID_CHAT = "禁言";
    public static final String CLOSE_CURRENT_LIVE = "关闭当前直播";

    /**
     * Topic fetched for the current advertisement. It is assigned only in onShowTopicDetail after
     * a successful fetch, and later ad taps reuse it without a new request.
     */
    private Topic_1 advertisementTopic;
    /**
     * Value shown by the countdown text. prepareLive resets it to COUNTDOWN_START_INDEX, and
     * countDownRunnable displays it and then decrements it on each tick.
     */
    private int countDown;
    /**
     * Height in dp of the small message view. setMessageViewLayoutToSmall multiplies it by
     * dm.density, so on a device with density 3.0 the view becomes 175 * 3.0 = 525 px tall.
     */
    private final int msgViewHeight = 175;
    /**
     * Held so that forbidLiveChangeUiForAudience can dismiss it. It stays null until the first tap
     * on the present image.
     */
    private PresentDialog presentDialog;
    /**
     * Held for dismissal in the same way as presentDialog. It stays null until the first tap on
     * the pass image.
     */
    private MulctDialog mulctDialog;
    /**
     * Request code used when opening TopicDetailsActivity in edit mode. onActivityResult handles
     * only this code, and only together with RESULT_OK and non-null data.
     */
    private static final int REQUEST_CODE_EDIT_TOPIC = 1;
    /**
     * Shows the anchor, the manager and the audience avatars. Its getAudienceSize feeds the
     * present and mulct dialogs and the settlement record built when a live stops.
     */
    @BindView(R.id.avatar_list_view)
    AvatarListView avatarListView;

    @BindView(R.id.iv_pass)
    ImageView iv_pass;

    @BindView(R.id.tv_bind_goods_name)
    TextView tv_bindGoodsName;

    @BindView(R.id.rl_right_menu)
    RelativeLayout rl_rightMenu;

    @BindView(R.id.img_bt_close)
    ImageButton closeLive;

    @BindView(R.id.ll_cover)
    FrameLayout ll_cover;
    @BindView(R.id.btn_start)
    Button startBtn;
    @BindView(R.id.present_image)
    ImageView iv_present;

    @BindView(R.id.live_start_countdown)
    TextView tv_countdownView;

    @BindView(R.id.iv_switch_camera)
    ImageView iv_cameraSwitch;//前后置摄像头

    @BindView(R.id.iv_switch_voice)
    ImageView iv_voiceSwitch;

    @BindView(R.id.iv_switch_light)
    ImageView iv_lightSwitch;

    /**
     * Button an audience member taps to become the anchor. showLiveRoomIdleView makes it visible
     * only while the room status is known and is not forbidden; hideLiveRoomIdleView hides it
     * unconditionally.
     */
    @BindView(R.id.iv_live_room_idle)/*控制是否开播*/
            ImageView iv_liveRoomIdle;
    /**
     * Created when the activity instance is built, so it posts to the main thread. It carries
     * countDownRunnable, and onDestroy drops every pending post.
     */
    private Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    Context context;
    /**
     * Each run while countDown is above zero first re-posts itself after COUNTDOWN_DELAY, then
     * shows the current value and decrements it. With countDown at 3 it shows 3, 2 and 1 over
     * three runs, and the fourth run calls startLive instead of re-posting.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            //1.更新倒计时控件
            if (countDown > 0) {
                handler.postDelayed(countDownRunnable, COUNTDOWN_DELAY);
                //更新倒计时
                handleUpdateCountdown();
                countDown--;
            } else {
                //倒计时完成，开始直播
                startLive();
            }
        }
    };

    /**
     * Wraps watchLive in a Runnable so it can be posted to the handler.
     */
    private Runnable watchLiveRunnable = new Runnable() {
        @Override
        public void run() {
            watchLive();
        }
    };

    private long lastClickTime = 0;

    /**
     * Opens the screen with the room placed under the "liveRoom" extra.
     */
    public static void startActivity(Context context, LiveRoom liveRoom) {
        context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra("liveRoom", liveRoom));
    }

    /**
     * Opens the screen with a topic placed under the "topic" extra instead of a room.
     */
    public static void startActivity(Context context, Topic_1 topic) {
        context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra("topic", topic));
    }

    /**
     * The order matters here. The layout must be set and ButterKnife bound before any bound view
     * is touched. initLiveRoom must install the service and its listener before joinLiveRoom, so
     * pushes after the join reach the listener. loadData runs last because its asynchronous
     * callback replaces liveRoom with the server's full copy.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat_room);
        ButterKnife.bind(this);
        // Moves the first child of the window's content frame into rootLayout. The null check
        // skips this step when no content frame is found.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(android.R.id.content);
        if (contentFrameLayout != null) {
            rootLayout.setContentView(contentFrameLayout.getChildAt(0));
        }
        context = this;
        // Every visitor starts as audience. Only prepareLive sets this to true, and every failure
        // path in prepareLive sets it back to false.
        isAnchor = false;
        couponView.setListener(this);
        initLiveRoom();
        // Registers this activity for IM connection events, so that onImLoginSuccess runs when the
        // chat server login completes.
        IMSClientBootstrap.getInstance().addConnectListeners(this);
        liveRoomService.joinLiveRoom(liveRoom);
        registerBroadcastReceiver();
        initMessageView();
        countDownView.setListener(this);
        initLocalPrentData();
        initMulctItems();
        showCover();
        initClickListener();
        loadData();

        // The right-hand menu opens the list popup built by showPopupWindow, anchored to this
        // view.
        rl_rightMenu.setOnClickListener(v -> {
            showPopupWindow(this, rl_rightMenu);
        });
    }

    /**
     * Takes the live-room service from the IM singleton and gives it a new listener.
     * onImLoginSuccess calls this again after quitting the room, so that the listener is rebound
     * for the new account.
     */
    private void initLiveRoom() {
        liveRoomService = IMSClientBootstrap.getInstance().getLiveRoomService();
        liveRoomService.setMessageListener(getMessageListener());
    }

    /**
     * Builds the listener that maps each IM event to UI changes. Chat and barrage messages both go
     * straight into messageView; join, quit and remove events also update avatarListView.
     */
    private LiveRoomListener getMessageListener() {
        LiveRoomListener liveRoomListener = new LiveRoomListener() {
            @Override
            public void onReceivedChatMessage(Message message) {
                messageView.setData(message);
            }

            @Override
            public void onReceivedBarrageMessage(Message message) {
                messageView.setData(message);
            }

            // The user's own join still shows a "joined" line, but it is not added to the avatar
            // list. The subtype picks a temporary or a normal user type; any other subtype leaves
            // the type unset.
            @Override
            public void onUserJoin(Message extra) {
                final String fromId = extra.getFromId();
                if (!TextUtils.equals(fromId, myUserInfo.getuId())) {//是否是本人
                    User newUser = new User(fromId);
                    newUser.setAvatar(extra.getIcon());
                    newUser.setUsername(extra.getTitle());
                    if (extra.getSubType() == Constant.IM_TYPE_JOIN_LIVE_ROOM_TEMP) {
                        newUser.setType(Constant.USER_TYPE_TEMP);
                    } else if (extra.getSubType() == Constant.IM_TYPE_JOIN_LIVE_ROOM) {
                        newUser.setType(Constant.USER_TYPE_NORMAL);
                    }
                    avatarListView.onUserJoin(newUser);
                }
                extra.setContent("进来了");
                messageView.setData(extra);
            }

            // Removes the user from the avatar list by fromId, then reuses the incoming message,
            // with its content replaced, as the chat line.
            @Override
            public void onUserQuit(Message extra) {
                final String fromId = extra.getFromId();
                Log.i("ChatRoomActivity", "onUserQuit: 有人退出直播间，，，，，，，，，，，，" + fromId);
                avatarListView.onUserExited(fromId);
                extra.setContent("离开了");
                messageView.setData(extra);
            }

            // Handled the same way as a quit, except for the displayed text.
            @Override
            public void onUserRemove(Message extra) {//用户被移出聊天室
                final String fromId = extra.getFromId();
                avatarListView.onUserExited(fromId);
                Log.i("ChatRoomActivity", "onUserJoin: 有人被移出群，uId:" + fromId);
                extra.setContent("被移出聊天室");
                messageView.setData(extra);
            }

            // Dispatches on the subtype. Each case parses its payload with fastjson from either
            // the extra or the content field, as that case's code shows.
            @Override
            public void onReceivedLiveRoomPushMessage(Message message) {
                switch (message.getSubType()) {
                    // isLiveStarted and anchor are set before the isAnchor return, so the anchor's
                    // own client records that a live is running but skips the audience setup. For
                    // everyone else, prepareStartLive needs the anchor parsed from this payload,
                    // and the live id is replaced only when the payload carries a non-empty one.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_LIVE_START://开始直播
                        Log.i("ChatRoomActivity", "onReceive: 收到开始直播通知");
                        isLiveStarted = true;
                        LiveRoom startRoom = JSONObject.parseObject(message.getExtra(), LiveRoom.class);
                        anchor = startRoom.getAnchor();
                        if (isAnchor) {//我是主播时，打开直播主动通知的
                            return;
                        }
                        avatarListView.showAnchorAvatar(startRoom.getAnchor());
                        liveRecord = startRoom.getLiveRecord();
                        prepareStartLive();
                        String liveId = startRoom.getLiveId();
                        if (!TextUtils.isEmpty(liveId)) {
                            liveRoom.setLiveId(liveId);
                        }
                        watchLive();

                        break;
                    // The anchor gets the anchor-side reset plus a dialog saying an administrator
                    // closed the live; the audience clears its live state and video views.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_LIVE_STOP://直播结束
                        Log.i("ChatRoomActivity", "onReceive: 收到直播结束通知");

                        if (isAnchor) {
                            onStopLiveForAnchor();
                            new ConfirmDialog(ChatRoomActivity.this, "提示", "直播被管理员关闭").show();
                        } else {
                            onStopLiveForAudience();
                        }

                        break;
                    // The payload carries a "reward" object and a "progress" integer. Unlike a
                    // mulct, a reward updates progress only when the countdown is already running
                    // and never starts it.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_REWARD://赏赐进度更新
                        JSONObject liveRewardResult = JSONObject.parseObject(message.getExtra());
                        Reward reward = liveRewardResult.getObject("reward", Reward.class);
                        showLeftGiftView(reward);
                        int progress1 = liveRewardResult.getInteger("progress");
                        if (countDownView.isStarted()) {
                            countDownView.setProgress(progress1);
                        }
                        break;
                    // Each mulct push increments booCount. If the countdown is idle and liveRecord
                    // is known, it starts with the record's duration and this progress; for
                    // example, an idle countdown and progress 40 give startCount(duration, 40).
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_MULCT://处罚进度更新
                        JSONObject jsonObject = JSONObject.parseObject(message.getExtra());

                        int progressValue = jsonObject.getInteger("progress");
                        booCount++;
                        showBooView();
                        if (countDownView.isStarted()) {
                            countDownView.setProgress(progressValue);
                        } else {
                            if (liveRecord != null)
                                countDownView.startCount(liveRecord.getDuration(), progressValue);
                        }
                        break;
                    // The extra carries a room holding the new managerId, and the content carries
                    // the manager as a User. fullTopic is patched and then set to null, so the
                    // next detail request fetches the topic again.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_MANAGER_CHANGE://管理员改变
                        LiveRoom liveRoomNew = JSONObject.parseObject(message.getExtra(), LiveRoom.class);
                        liveRoom.setManagerId(liveRoomNew.getManagerId());
                        Log.i("ChatRoomActivity", "onReceive: 聊天室管理员改变");
                        User manager = JSONObject.parseObject(message.getContent(), User.class);
                        avatarListView.showManager(manager);
                        if (null != fullTopic) {
                            fullTopic.setManager(manager);
                            fullTopic.setManagerId(manager.getUId());
                        }
                        final LiveRoom liveRoomPush = new LiveRoom();
                        liveRoomPush.setId(liveRoomNew.getId());
                        liveRoomPush.setManagerId(liveRoomNew.getManagerId());
                        final Message extra = new Message();
                        extra.setTitle("系统消息");
                        extra.setContent("管理者已改变");
                        messageView.setData(extra);
                        fullTopic = null;//置为空，就能重新去获取最新的话题信息
                        break;
                    // Clears the manager id and avatar, drops the cached topic so it is fetched
                    // again, and posts a system line saying the manager position is vacant.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_MANAGER_REMOVE://管理员移除
                        Log.i("ChatRoomActivity", "onReceivedLiveRoomPushMessage: 管理员移除");
                        liveRoom.setManagerId(null);
                        avatarListView.onManagerRemove();
                        fullTopic = null;
                        Message extra2 = new Message();
                        extra2.setTitle("系统消息");
                        extra2.setContent("管理者空缺中...");
                        messageView.setData(extra2);
                        break;
                    // The status changes in every case, but the idle button is hidden only when no
                    // live is running; during a live the button is left as it is.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_FORBID_LIVE://禁止直播
                        Log.i("ChatRoomActivity", "onReceive: 当前直播间禁止直播");
                        liveRoom.setStatus(Constant.LIVE_ROOM_STATUS_FORBID);//禁止直播
                        if (!isLiveStarted) {
                            hideLiveRoomIdleView();//观众端，主播没有开播，让开始直播的按钮隐藏
                        }
                        break;
                    // The status becomes STOPPED, so when no live is running,
                    // showLiveRoomIdleView's forbid check now passes and the button reappears.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_OPEN_LIVE://开放直播
                        Log.i("ChatRoomActivity", "onReceive: 当前直播间开放直播");
                        liveRoom.setStatus(Constant.LIVE_ROOM_STATUS_STOPPED);
                        if (!isLiveStarted) {
                            showLiveRoomIdleView();//观众端，主播没有开播，让开始直播的按钮显示
                        }
                        break;
                    // Replaces the current advertisement with the one in the content JSON.
                    // showAdvertisement then redraws it, and later ad taps follow the new forward
                    // target.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_ADVERTISEMENT_CHANGE://广告位改变
                        Log.i("ChatRoomActivity", "onReceive: 收到直播间广告位改变的通知" + message.getContent());
                        advertisement = JSONObject.parseObject(message.getContent(), Advertisement.class);
                        showAdvertisement();
                        break;
                    // The parsed price is only logged. The broadcast goes out with no extras, so
                    // receivers get only the action name.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_ADVERTISEMENT_MAX_PRICE_CHANGE://广告位最高价
                        BigDecimal highestPrice = JSONObject.parseObject(message.getContent(), BigDecimal.class);
                        Log.i("ChatRoomActivity", "onReceive: 直播间广告位当前最高价是：" + highestPrice);
                        broadcastManager.sendBroadcast(new Intent("onMessageChannelReceive"));
                        break;
                    // Coupons that parse to null are dropped without notice.
                    case Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_FUND_COUPON://收到红包
                        Log.i("ChatRoomActivity", "onReceive: 直播间收到红包" + message.getContent());
                        Coupon coupon = JSONObject.parseObject(message.getContent(), Coupon.class);
                        if (coupon != null)
                            couponView.receiveCoupon(coupon);
                        break;
                    // Subtypes not listed above are only logged as errors; no state changes.
                    default:
                        Log.e("ChatRoomActivity", "onReceivedLiveRoomPushMessage: 有消息没有处理：" + message.toString());
                        break;

                }

            }
        };
        return liveRoomListener;
    }

    /**
     * Shows a toast when the room has no live id.
     */
    private void watchLive() {
        if (liveRoom.getLiveId() == null) {
            showToast("直播id无效");
        }
    }

    /**
     * Wires the tap handlers. The idle button checks, in this order, for a fast repeat tap, the
     * network, and a temporary user, who is sent to login; only then does it ask for the camera
     * permission, whose grant leads to prepareLive.
     */
    private void initClickListener() {
        iv_liveRoomIdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) return;
                if (!Helper.getInstance().isNetworkConnected()) {
                    showToast_v1(getString(R.string.network_anomalies));
                    return;
                }
                if (Utils.isTempUser(myUserInfo)) {
                    hideSoftKeyboard();
                    LoginActivity.startActivity(ChatRoomActivity.this, "启动焦点需要先登录");
                    return;
                }
                checkPermission();

            }
        });
        // Pending countdown ticks are removed first; otherwise a queued tick could show a number
        // or call startLive again after the manual start.
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(countDownRunnable);
                startLive();

            }
        });
        // These three toggles only flip their selected state. startLiveChangeUIForAnchor later
        // forces the voice toggle back to unselected.
        iv_voiceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_voiceSwitch.isSelected()) {
                    iv_voiceSwitch.setSelected(false);
                } else {
                    iv_voiceSwitch.setSelected(true);
                }
            }
        });
        iv_cameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_cameraSwitch.isSelected()) {
                    iv_cameraSwitch.setSelected(false);
                } else {
                    iv_cameraSwitch.setSelected(true);
                }
            }
        });
        iv_lightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_lightSwitch.isSelected()) {
                    iv_lightSwitch.setSelected(false);
                } else {
                    iv_lightSwitch.setSelected(true);
                }
            }
        });
        // On an ad tap, a forward topic id takes priority over a forward URL. With neither set, or
        // with no advertisement, the tap does nothing. The cover view below repeats the same rule.
        videoPlayer.setOnCoverClickListener(() -> {
            if (advertisement == null) return;
            if (advertisement.getForwardTopicId() != null) {
                onShowTopicDetail(advertisement.getForwardTopicId(), true);
            } else if (advertisement.getForwardUrl() != null) {
                WebActivity.startActivity(this, advertisement.getForwardUrl(), advertisement.getTitle());
            }
        });
        coverView.setOnClickListener(v -> {
            if (advertisement == null) return;
            if (advertisement.getForwardTopicId() != null) {
                onShowTopicDetail(advertisement.getForwardTopicId(), true);
            } else if (advertisement.getForwardUrl() != null) {
                WebActivity.startActivity(this, advertisement.getForwardUrl(), advertisement.getTitle());
            }
        });

    }

    /**
     * Asks the server to make this user the anchor. isAnchor is set to true before the request and
     * reset to false on an error code, on an unsuccessful response and on a failure. On success it
     * parses the new liveRecord, shows the user's own avatar, starts the live at once and switches
     * to the anchor UI.
     */
    private void prepareLive(String liveId) {
        progressBar.setVisibility(View.VISIBLE);
        // This local request object shadows the field, so the room id is read explicitly through
        // this.liveRoom. Only the id, the live id and the record id, when a record exists, are
        // sent.
        LiveRoom liveRoom = new LiveRoom();
        liveRoom.setId(this.liveRoom.getId());
        liveRoom.setLiveId(liveId);
        if (null != liveRecord) liveRoom.setrId(liveRecord.getId());
        isAnchor = true;
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .startLive(liveRoom).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e("ChatRoomActivity", "开始直播错误:" + commonResult.getErrMsg());
                        isAnchor = false;
                        // Only the two known codes show a toast; any other error code is only
                        // logged.
                        switch (commonResult.getCode()) {
                            case Constant.LIVE_ROOM_HAD_STARTED:
                                showToast(iv_liveRoomIdle, "手慢了一点，别人已经开始直播了");
                                break;
                            case Constant.LIVE_STATUS_ERROR:
                                showToast(iv_liveRoomIdle, "当前焦点状态有误，不能开启直播");
                                break;

                        }
                        return;
                    }
                    //远程修改成功
                    Log.d("ChatRoomActivity", "开始直播:更新服务端完成");
                    // The result data arrives as a fastjson JSONObject and is converted into the
                    // record whose id stopLiveToService later needs.
                    JSONObject jsonObject = (JSONObject) commonResult.getData();
                    liveRecord = jsonObject.toJavaObject(LiveRecord.class);
                    countDown = COUNTDOWN_START_INDEX;

                    avatarListView.showAnchorAvatar(myUserInfo);
                    startLive();//主播立即开播

                    anchor = myUserInfo;
                    startLiveChangeUIForAnchor();
                } else {
                    Log.e("ChatRoomActivity", "开始直播错误:" + response.code());
                    isAnchor = false;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("ChatRoomActivity", "onFailure: " + t.getMessage());
                isAnchor = false;
                showToast_v1(getString(R.string.system_busy));
            }
        });


    }

    /**
     * The anchor must confirm, and the confirm step sends the stop request. An audience member
     * cannot leave while isLiveStarted is true, because this branch returns after logging;
     * otherwise the activity finishes. onBackPressed routes here too.
     */
    @OnClick(R.id.img_bt_close)
    void close() {//退出-关闭直播-主播点击，退出聊天室-任何一个用户都可以
        if (isAnchor) {//主播正在直播时，确认后停止直播
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, "提醒", "正在直播中，确定退出吗？", true);
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    stopLiveToService();
                }
            });
            confirmDialog.show();

        } else {
            if (isLiveStarted) {//观众在直播中，退出直播间
                Log.d("ChatRoomActivity", "close: 直播进行中，退出直播间先调用  liveManager.leaveLive(");
                return;
            }
            finish();//退出聊天室
        }

    }

    /**
     * Requires a network connection and a non-null liveRecord, since the request carries both the
     * room id and the record id. The settlement record comes from the response data, or is empty
     * when there is none, and is then stamped with the audience size, the record id and the room
     * id before a dialog that cannot be dismissed is shown.
     */
    private void stopLiveToService() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        if (liveRecord == null) {
            Log.e("ChatRoomActivity", "停止直播出错: liveRecord 为空");
            return;
        }
        LiveRoom liveRoom = new LiveRoom();
        liveRoom.setId(this.liveRoom.getId());//直播间ID
        liveRoom.setrId(liveRecord.getId());//流水ID
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .stopLive(liveRoom).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e("ChatRoomActivity", "停止直播出错:" + commonResult.getErrMsg());
                        if (commonResult.getCode() == Constant.TOKEN_INVALID) {
                            showToast(iv_liveRoomIdle, getString(R.string.login_expire));
                        }
                        return;
                    }
                    // This local record shadows the field, so the id copied into it is read
                    // explicitly from ChatRoomActivity.this.liveRecord.
                    LiveRecord liveRecord;//直播记录
                    if (commonResult.getData() != null) {
                        JSONObject jsonObject = (JSONObject) commonResult.getData();
                        Log.i("ChatRoomActivity", "停止直播完成" + jsonObject.toJSONString());
                        liveRecord = jsonObject.toJavaObject(LiveRecord.class);
                    } else {
                        Log.i("ChatRoomActivity", "停止直播完成,没有任何赏罚 无须结算");
                        liveRecord = new LiveRecord();
                    }
                    liveRecord.setAudienceSize(avatarListView.getAudienceSize());
                    liveRecord.setId(ChatRoomActivity.this.liveRecord.getId());
                    liveRecord.setrId(ChatRoomActivity.this.liveRoom.getId());
                    StopLiveDialog stopLiveDialog = new StopLiveDialog(ChatRoomActivity.this, liveRecord);
                    stopLiveDialog.setCanceledOnTouchOutside(false);
                    stopLiveDialog.setCancelable(false);
                    stopLiveDialog.show();
                    onStopLiveForAnchor();

                } else {
                    Log.e("ChatRoomActivity", "停止直播出错:" + response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e("ChatRoomActivity", "onFailure: " + t.getMessage());
                showToast_v1(getString(R.string.system_busy));
            }
        });
    }

    /**
     * The manager's stop sends the room id and the anchor id, and the record id only when one is
     * known. On success only the local audience-side cleanup runs.
     */
    private void managerStopLive() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        LiveRoom liveRoom = new LiveRoom();
        liveRoom.setId(this.liveRoom.getId());//直播间ID
        if (null != liveRecord) {
            liveRoom.setrId(liveRecord.getId());//流水ID
        }
        liveRoom.setanchorId(this.liveRoom.getanchorId());//主播ID
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .managerStopLive(liveRoom).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e("ChatRoomActivity", "停止直播出错:" + commonResult.getErrMsg());
                        if (commonResult.getCode() == Constant.TOKEN_INVALID) {
                            showToast(iv_liveRoomIdle, getString(R.string.login_expire));
                        }
                        return;
                    }
                    Log.i("ChatRoomActivity", "管理员停止直播完");
                    onStopLiveForAudience();
                } else {
                    Log.e("ChatRoomActivity", "停止直播出错:" + response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e("ChatRoomActivity", "onFailure: " + t.getMessage());
                showToast_v1(getString(R.string.system_busy));
            }
        });
    }

    /**
     * Resets the anchor-side state: both flags are cleared, the user's own player entry is removed
     * and the idle UI is restored. liveRecord itself is left in place, unlike in the audience
     * path.
     */
    private void onStopLiveForAnchor() {
        isAnchor = false;
        isLiveStarted = false;
        //重置变量数据
        avatarListView.hideAnchorAvatar();
        countDownView.stopCount();
        deletePlayer(myUserInfo.getuId());//自己退出时，删除
        stopLiveChangeUIForAnchor();
    }

    /**
     * Synchronized on the activity. It clears the live record, the anchor, the goods list, the boo
     * count, the video container and the player list, so a new live starts from empty state.
     */
    private synchronized void onStopLiveForAudience() {//观众端的直播结束
        isLiveStarted = false;
        liveRecord = null;
        anchor = null;
        stopLiveChangeUiForAudience();//状态按钮面板改变
        if (null != goodsList) {
            goodsList.clear();
        }
        booCount = 0;
        avatarListView.hideAnchorAvatar();
        rl_videoContainer.removeAllViews();
        mPlayerList.clear();
    }

    /**
     * Opens only when both a live record and a room are known. The dialog reports back through
     * onPresentSendSuccess.
     */
    @OnClick(R.id.present_image)
    void onPresentImageClick() {
        if (null == liveRecord) return;
        if (liveRoom == null) return;
        presentDialog = new PresentDialog(ChatRoomActivity.this, liveRecord, liveRoom.getId(),
                avatarListView.getAudienceSize(), this, presents);
        presentDialog.show();
    }

    @OnClick(R.id.iv_pass)
    void onPassImageClick() {
        if (null == liveRecord) return;
        if (liveRoom == null) return;
        mulctDialog = new MulctDialog(ChatRoomActivity.this, liveRecord, liveRoom.getId(),
                avatarListView.getAudienceSize(), this, mulctItemList);
        mulctDialog.show();
    }

    @OnClick(R.id.iv_offer)
    void onOfferImageClick() {
        OfferDialog dialog = OfferDialog.newInstance(100);
        dialog.show(getSupportFragmentManager(), "OfferDialog");
        dialog.setOnOfferClickListener(new OfferDialog.OnOfferClickListener() {
            @Override
            public void offerClick(Integer offerPrice) {
                Topic_1 topic = new Topic_1();
            }
        });
    }

    /**
     * The sender is set to the current user so that the gift view shows who gave the reward. The
     * score moves the progress bar only while the countdown is running.
     */
    @Override
    public void onPresentSendSuccess(Reward reward, Integer score) {//赏赐的回调,赏赐了就会影响话题中进度条
        reward.setUser(myUserInfo);
        showLeftGiftView(reward);
        if (countDownView.isStarted()) {
            countDownView.setProgress(score);
        }
    }

    /**
     * Follows the same rule as the mulct push case: an idle countdown is started with the record's
     * duration and this score, and a running one only gets the new progress.
     */
    @Override
    public void onMulctSuccess(Mulct mulct, Integer score) {//处罚后的回调
        booCount++;
        showBooView();
        if (countDownView.isStarted()) {
            countDownView.setProgress(score);
        } else {
            if (liveRecord != null)
                countDownView.startCount(liveRecord.getDuration(), score);
        }
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    /**
     * Requires a network connection. It replaces liveRoom with the server's full copy, initializes
     * the avatar and coupon views and shows the ad before it looks at the status. A null status
     * stops there, and a status outside the four cases changes nothing more.
     */
    private void loadData() {//获取直播间完整信息（包括话题信息）
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .queryLiveRoom(liveRoom.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                Log.e("ChatRoomActivity", "onResponse: " + commonResult.getErrMsg());
                                return;
                            }
                            if (commonResult.getData() == null) {
                                Log.e("ChatRoomActivity", "onResponse: 返回数据为空");
                                return;
                            }
                            JSONObject jsonObject = (JSONObject) commonResult.getData();
                            Log.i("ChatRoomActivity", "onResponse: " + jsonObject.toJSONString());
                            // From here on, every read of liveRoom sees the server object,
                            // including its status, anchor, live record and advertisement.
                            liveRoom = jsonObject.toJavaObject(LiveRoom.class);
                            avatarListView.init(liveRoom);
                            couponView.init(liveRoom);
                            advertisement = liveRoom.getAdvertisement();
                            showAdvertisement();
                            Integer status = liveRoom.getStatus();
                            if (status == null) return;
                            switch (status) {
                                case Constant.LIVE_ROOM_STATUS_FORBID://禁止直播
                                    forbidLiveChangeUiForAudience();
                                    break;
                                case Constant.LIVE_ROOM_STATUS_STOPPED://未开播
                                    stopLiveChangeUiForAudience();
                                    break;
                                // For a room that is already live, the anchor and record come from
                                // the response, the idle button is hidden, and goods are refreshed
                                // only when an anchor is present.
                                case Constant.LIVE_ROOM_STATUS_STARTED://直播中
                                    isLiveStarted = true;
                                    anchor = liveRoom.getAnchor();
                                    liveRecord = liveRoom.getLiveRecord();//现场
                                    hideLiveRoomIdleView();
                                    watchLive();
                                    if (anchor != null) refreshGoodsList(anchor.getuId());
                                    break;
                                // bindGoods is read from the "bindGoods" key of the same response.
                                // It must be present, because changeUiForStartAuction reads its
                                // title.
                                case Constant.LIVE_ROOM_STATUS_AUCTION://拍卖
                                    liveRecord = liveRoom.getLiveRecord();//现场
                                    showCountView();
                                    anchor = liveRoom.getAnchor();
                                    bindGoods = jsonObject.getObject("bindGoods", Topic_1.class);
                                    changeUiForStartAuction();
                                    watchLive();
                                    avatarListView.showAnchorAvatar(liveRoom.getAnchor());
                                    // As for status 1, goods are refreshed only when the response
                                    // includes an anchor.
                                    if (anchor != null) refreshGoodsList(anchor.getuId());
                                    break;
                            }
                        } else {
                            Log.e("ChatRoomActivity", "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e("ChatRoomActivity", "onFailure: " + t.getMessage());
                        showToast_v1(getString(R.string.system_busy));
                    }
                });

    }

    /**
     * Starts the countdown only when the record holds a mulct, passing the saved progress so a
     * rejoining user sees the current progress.
     */
    private void showCountView() {
        if (liveRecord != null && liveRecord.getMulct() != null) {
            countDownView.startCount(liveRecord.getDuration(), liveRecord.getProgress());
        }
    }

    /**
     * Shared by the end of the countdown, the start button and a successful prepareLive. It marks
     * the live as started, hides the countdown text and the start button, and shows the bottom
     * bar.
     */
    private void startLive() {
        //开始直播
        isLiveStarted = true;

        if (tv_countdownView.getVisibility() == View.VISIBLE) {
            tv_countdownView.setVisibility(View.GONE);
        }

        startBtn.setVisibility(View.GONE);//先隐藏开始直播的按钮
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the screen to the anchor's view. It closes the input, hides the idle button and the
     * cover, shows the voice toggle reset to unselected and the camera toggle, stops any
     * background video and shrinks the message view.
     */
    private void startLiveChangeUIForAnchor() {
        if (messageView.isInputViewDisplay()) {
            messageView.setShowInputView(false);
        }
        iv_liveRoomIdle.setVisibility(View.INVISIBLE);
        ll_cover.setVisibility(View.GONE);//隐藏封面

        iv_voiceSwitch.setVisibility(View.VISIBLE);
        if (iv_voiceSwitch.isSelected()) iv_voiceSwitch.setSelected(false);
        iv_cameraSwitch.setVisibility(View.VISIBLE);
        checkAndStopVideo();//主播端没有视频

        //调整消息添加的大小
        setMessageViewLayoutToSmall();
    }

    /**
     * Reverses the anchor UI. The idle button returns only when the status allows it, the cover
     * and the background video return, the device toggles are hidden, and the message view grows
     * again.
     */
    private void stopLiveChangeUIForAnchor() {

        if (messageView.isInputViewDisplay()) {
            messageView.setShowInputView(false);
        }
        showLiveRoomIdleView();
        ll_cover.setVisibility(View.VISIBLE);//显示封面

        iv_lightSwitch.setVisibility(View.GONE);
        iv_voiceSwitch.setVisibility(View.GONE);
        iv_cameraSwitch.setVisibility(View.GONE);
        if (startBtn.isShown()) {
            startBtn.setVisibility(View.GONE);
        }
        if (!bottomBar.isShown()) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (tv_countdownView.isShown()) {
            tv_countdownView.setVisibility(View.INVISIBLE);
        }

        checkAndStartVideo();
        //调整消息添加的大小
        setMessageViewLayoutToBig();
    }

    /**
     * Full width, msgViewHeight dp tall and aligned to the bottom of the parent.
     */
    private void setMessageViewLayoutToSmall() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (msgViewHeight * dm.density));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageView.setLayoutParams(layoutParams);
    }

    /**
     * Fills the space below the avatar list.
     */
    private void setMessageViewLayoutToBig() {
        //调整消息添加的大小
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.avatar_list_view);
        messageView.setLayoutParams(layoutParams2);
    }

    /**
     * The bottom bar is shown again only when the input view was open and is now closed.
     */
    private void readyLiveChangeUiForAudience() {
        if (messageView.isInputViewDisplay()) {
            messageView.setShowInputView(false);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLiveRoomIdleView() {
        iv_liveRoomIdle.setVisibility(View.INVISIBLE);
    }

    /**
     * A null status leaves the visibility unchanged, and so does a forbidden status. For example,
     * with status STOPPED the button becomes visible.
     */
    private void showLiveRoomIdleView() {
        Integer status = liveRoom.getStatus();
        if (status != null && status != Constant.LIVE_ROOM_STATUS_FORBID) {
            iv_liveRoomIdle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the live as started for the audience and hides the offer button and the cover. It also
     * stops the background video and shrinks the message view.
     */
    private void startLiveChangeUiForAudience() {
        isLiveStarted = true;//主要用这一个参数标识是否正在直播中
        iv_offer.setVisibility(View.GONE);
        ll_cover.setVisibility(View.GONE);//隐藏封面
        checkAndStopVideo();
        setMessageViewLayoutToSmall();


    }

    private void showRewardAndMulctView() {
        iv_present.setVisibility(View.VISIBLE);
        iv_pass.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every reward, mulct and offer control, stops the countdown, shows the cover and clears
     * the reward and order lists. Any open present or mulct dialog is dismissed, so none stays
     * usable after the switch.
     */
    private void forbidLiveChangeUiForAudience() {//被禁用以后，需要置空所有数据
        iv_offer.setVisibility(View.GONE);
        iv_present.setVisibility(View.GONE);
        iv_pass.setVisibility(View.GONE);
        tv_bindGoodsName.setVisibility(View.INVISIBLE);
        offerView.setVisibility(View.INVISIBLE);
        tv_offerAmount.setVisibility(View.INVISIBLE);
        countDownView.stopCount();
        ll_cover.setVisibility(View.VISIBLE);
        setMessageViewLayoutToBig();
        rewardList.clear();
        ordersList.clear();
        //dialog数据还没设置为禁用态
        if (null != presentDialog) presentDialog.dismiss();
        if (null != mulctDialog) mulctDialog.dismiss();
    }

    /**
     * The idle button is decided first from the status; the forbid cleanup that follows does not
     * touch it, so an open room keeps its start button.
     */
    private void stopLiveChangeUiForAudience() {
        //观众端数据清理
        showLiveRoomIdleView();
        checkAndStartVideo();
        forbidLiveChangeUiForAudience();
    }

    /**
     * Resets the player only when the room or the ad has a video; otherwise the player is left
     * alone.
     */
    private void checkAndStopVideo() {
        if (!TextUtils.isEmpty(liveRoom.getVideo())
                || (advertisement != null
                && !TextUtils.isEmpty(advertisement.getVideo()))) {
            videoPlayer.onVideoReset();
        }
    }

    /**
     * Starts playback only when there is a video and the player is not already playing, so an
     * active playback is not restarted.
     */
    private void checkAndStartVideo() {
        if ((!TextUtils.isEmpty(liveRoom.getVideo())
                || (advertisement != null
                && !TextUtils.isEmpty(advertisement.getVideo())))
                && videoPlayer.getCurrentState() != StandardGSYVideoPlayer.CURRENT_STATE_PLAYING) {
            videoPlayer.startPlayLogic();
        }
    }

    /**
     * When no live is running, the idle button is hidden. bindGoods must be non-null before this
     * is called.
     */
    private void changeUiForStartAuction() {//开始拍卖
        if (!isLiveStarted) {
            if (null != anchor) {

            }
            iv_liveRoomIdle.setVisibility(View.INVISIBLE);
        }
        tv_bindGoodsName.setText(bindGoods.getTitle());
        iv_offer.setVisibility(View.VISIBLE);
        tv_bindGoodsName.setVisibility(View.VISIBLE);
        setMessageViewLayoutToSmall();
    }

    /**
     * 更新倒计时信息和显示动画
     */
    public void handleUpdateCountdown() {
        if (null != tv_countdownView) {
            tv_countdownView.setVisibility(View.VISIBLE);
            tv_countdownView.setText(String.format("%d", countDown));
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(false);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv_countdownView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tv_countdownView.startAnimation(scaleAnimation);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The message list is refreshed only after it has been initialized; a resume before that
        // skips the refresh.
        if (isMessageListInited) {
            messageView.refresh();
        }
        JzvdStd.goOnPlayOnResume();
        if (null != videoPlayer) {
            videoPlayer.setShowVideoPlayIcon(true);
            videoPlayer.onVideoResume();
        }


    }

    /**
     * Pauses the player and hides its play icon while the screen is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoPlayer) {
            videoPlayer.setShowVideoPlayIcon(false);
            videoPlayer.onVideoPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the player, quits the room, unregisters the receiver, and removes every handler
     * callback by passing a null token, so countdown ticks cannot run after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != videoPlayer)
            videoPlayer.release();
        if (null != liveRoomService) {
            liveRoomService.quitLiveRoom();//离开聊天室
            liveRoomService.clear();
        }
        // broadcastManager is set during onActivityCreate through registerBroadcastReceiver, so it
        // is available here.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
        countDownView.clear();


        PermissionsUtils.getInstance().clear();
        // Detaches this activity from the singleton client, which was attached in onActivityCreate.
        IMSClientBootstrap.getInstance().removeConnectListener(this);
        barrageLayout.clear();
    }


    @Override
    public void onBackPressed() {//返回键时，退出直播间
        close();
    }

    /**
     * Only the anchor reacts to a timeout, by sending the stop request; the audience ignores it.
     */
    @Override
    public void onTimeOut() {//超时
        if (isAnchor) stopLiveToService();
    }


    /**
     * Listens for three local actions: a topic edit, a manager transfer and a manager removal.
     * Each case updates liveRoom and the avatar list directly.
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_TOPIC_MANAGER_TRANSFER");
        intentFilter.addAction("ACTION_TOPIC_MANAGER_REMOVE");
        intentFilter.addAction("action_topic_edit_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // The topic's picture list must be non-null here. The cover and the result are
                    // updated only when the first picture or the video actually differs, and an
                    // empty picture list leaves the cover as it is.
                    case "action_topic_edit_changed":
                        fullTopic = intent.getParcelableExtra("topic");
                        if (null == fullTopic) return;
                        boolean isChange = false;
                        //判断话题中图片或者视频是否改变，
                        List<String> pictures = fullTopic.getPictures();
                        if (pictures.size() != 0) {
                            if (!TextUtils.equals(pictures.get(0), liveRoom.getCover())) {
                                liveRoom.setCover(pictures.get(0));
                                isChange = true;
                            }
                        }
                        if (!TextUtils.equals(fullTopic.getVideo(), liveRoom.getVideo())) {
                            liveRoom.setVideo(fullTopic.getVideo());
                            isChange = true;
                        }
                        if (isChange) {//直播间数据发生改变时，更新封面并返回结果
                            showCover();
                            ChatRoomActivity.this.setResult(RESULT_OK, new Intent().putExtra("liveRoom", liveRoom));
                        }
                        break;
                    // A transfer without a topic extra is ignored. Otherwise the manager id and
                    // avatar come from the topic.
                    case "ACTION_TOPIC_MANAGER_TRANSFER"://管理者转让
                        Topic_1 editTopic1 = intent.getParcelableExtra("topic");
                        if (null == editTopic1) return;
                        liveRoom.setManagerId(editTopic1.getManagerId());
                        avatarListView.showManager(editTopic1.getManager());
                        break;
                    case "ACTION_TOPIC_MANAGER_REMOVE":
                        liveRoom.setManagerId(null);
                        avatarListView.onManagerRemove();
                        break;

                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * Unlike the broadcast path, this copies the video and title and sets the result every time,
     * whether or not anything changed. A null or empty picture list leaves the cover unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_TOPIC:
                    fullTopic = (Topic_1) data.getParcelableExtra("topic");
                    if (null == fullTopic) return;
                    List<String> picture = fullTopic.getPictures();
                    if (!(picture == null || picture.size() == 0)) {
                        liveRoom.setCover(picture.get(0));//修改了主题
                    }
                    liveRoom.setVideo(fullTopic.getVideo());
                    liveRoom.setTitle(fullTopic.getTitle());
                    showCover();
                    setResult(RESULT_OK, new Intent().putExtra("liveRoom", liveRoom));//改了话题
                    break;

            }
        }
    }

    @Override
    public void onCouponStatusChange(Coupon coupon) {//红包的状态改变

    }

    @Override
    public void onSendCouponComplete(Coupon coupon) {//红包发送完成

    }

    @Override
    public void onReceiveCouponComplete(Coupon coupon) {

    }

    /**
     * Takes one of three paths: a cached ad topic, a cached room topic that is blocked while it
     * awaits review, or a fetch by id. A fetched room topic is opened for result so that edits
     * come back through onActivityResult, while an ad topic is opened without a result.
     */
    public void onShowTopicDetail(String topicId, boolean isAdvertisement) {//显示该Topic
        // The cached advertisement topic opens without a request, and its result is not taken as
        // the room's topic; for the room's own topic the cached room topic is tried next.
        if (isAdvertisement && advertisementTopic != null) {
            ((Activity) context).startActivity(new Intent(context, TopicDetailsActivity.class).putExtra("topic", advertisementTopic));
            return;
        }
        if (!isAdvertisement && fullTopic != null) {
            if (fullTopic.getStatus() == TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY) {//待审核状态
                showToast("待审核状态,不能使用");
                return;
            }
            ((Activity) context).startActivityForResult(new Intent(context, TopicDetailsActivity.class).putExtra("topic", fullTopic), REQUEST_CODE_EDIT_TOPIC);
            return;
        }
        //得到topic
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .getTopicFromES(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (!response.isSuccessful() || commonResult == null) {
                            Log.e("ChatRoomActivity", "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));//错误信息展示获取不到-需要提示给用户
                            return;
                        }
                        if (commonResult.isError()) {
                            Log.e("ChatRoomActivity", "onResponse: " + commonResult.getErrMsg());
                            showToast(getString(R.string.system_busy));
                            return;
                        }
                        // Reads the same body as commonResult.
                        JSONObject jsonObject = (JSONObject) response.body().getData();
                        if (jsonObject == null) return;
                        Log.d("ChatRoomActivity", "onResponse: 查询topic完成：" + jsonObject);
                        if (isAdvertisement) {
                            advertisementTopic = jsonObject.getObject("topic", Topic_1.class);
                            if (null == advertisementTopic) {
                                Log.e("ChatRoomActivity", "onResponse: advertisementTopic为空，，，，，，，，，，，，，，，，，，，，");
                                return;
                            }
                            // The requested id is written onto the parsed topic before it is
                            // cached and opened.
                            advertisementTopic.setId(topicId);
                            ((Activity) ChatRoomActivity.this.context).startActivity(new Intent(ChatRoomActivity.this.context, TopicDetailsActivity.class).putExtra("topic", advertisementTopic));
                        } else {
                            fullTopic = jsonObject.getObject("topic", Topic_1.class);
                            if (null == fullTopic) {
                                Log.e("ChatRoomActivity", "onResponse: fullTopic 为空，，，，，，，，，，，，，，，，，，，，，，");
                                return;
                            }
                            fullTopic.setId(topicId);
                            if (fullTopic.getStatus() == TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY) {//待审核状态
                                showToast("待审核状态,不能使用");
                                return;
                            }
                            ((Activity) ChatRoomActivity.this.context).startActivityForResult(new Intent(ChatRoomActivity.this.context, TopicDetailsActivity.class).putExtra("topic", fullTopic), REQUEST_CODE_EDIT_TOPIC);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        showToast(getString(R.string.system_busy));
                        Log.e("ChatRoomActivity", "onFailure: " + t.getMessage());
                    }
                });
    }

    @Override
    public void onConnectInterruption() {//微服务连接中断

    }

    @Override
    public void onReConnectSuccess() {

    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void onAnchorJoin() {//主播上线
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readyLiveChangeUiForAudience();
            }
        });
    }

    /**
     * anchor must already be set; the start-live push assigns it just before calling this.
     */
    public void prepareStartLive() {
        hideLiveRoomIdleView();

        refreshGoodsList(anchor.getuId());
    }

    /**
     * resetLiveRoom runs on the calling thread, and only the removal of the video view is posted
     * to the UI thread.
     */
    public void onAnchorLeave() {//主播下线
        resetLiveRoom();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeVideoView();
            }
        });
    }

    /**
     * Player entries keyed by user id. addPlayer keeps them unique, deletePlayer removes a single
     * match, and the audience stop and deleteAllPlayer clear the whole list.
     */
    private ArrayList<ViewPosition> mPlayerList = new ArrayList<>();

    /**
     * A linear scan skips ids that already exist, so adding the same user twice leaves one entry.
     */
    private void addPlayer(String userId) {
        for (ViewPosition viewPosition : mPlayerList) {
            if (TextUtils.equals(viewPosition.getUserId(), userId)) {//已经存在
                return;
            }
        }
        ViewPosition viewPosition = new ViewPosition();
        viewPosition.setUserId(userId);
        mPlayerList.add(viewPosition);
    }

    private int borderW = 0;
    private int borderH = 0;
    private int count = 0;
    private boolean isRuning = false;

    private void changeLayout(View mParent) {
        if (isRuning) {
            return;
        }
    }

    private void resetLayout() {//清理布局数据

    }

    /**
     * Clears the entries and the video container together, so the list and the views stay in step.
     */
    private void deleteAllPlayer() {
        if (mPlayerList != null) {
            mPlayerList.clear();
            rl_videoContainer.removeAllViews();
            resetLayout();
        }
    }

    /**
     * Stops after the first match, so the index shift caused by remove does not matter. An empty
     * list returns at once.
     */
    private void deletePlayer(String userId) {
        if (mPlayerList == null || mPlayerList.size() <= 0) return;
        for (int i = 0; i < mPlayerList.size(); i++) {
            if (mPlayerList.get(i).getUserId().equals(userId)) {
                ViewPosition viewPosition = mPlayerList.remove(i);
                resetLayout();
                if (mPlayerList.size() == 0) {//最后一个
                }
                break;
            }
        }
    }

    /**
     * Asks only for the camera. PermissionsUtils reports the outcome through onGranted or
     * onDenied.
     */
    private void checkPermission() {
        String[] permissions = {
                Manifest.permission.CAMERA,
        };

        PermissionsUtils.getInstance()
                .checkPermissions(this, permissions, this);
    }

    /**
     * Forwards the result so that PermissionsUtils can call onGranted or onDenied on this
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Calls prepareLive only when the room already has a non-empty live id; the request then
     * carries a null live id.
     */
    @Override
    public void onGranted() {
        if (!TextUtils.isEmpty(liveRoom.getLiveId()))//非空时开始直播
            prepareLive(null);
    }

    /**
     * Maps denied permissions to labels. Location and storage labels are deduplicated, but the
     * camera label is not. For example, CAMERA, then WRITE_EXTERNAL_STORAGE, then
     * READ_EXTERNAL_STORAGE gives "[相机] [储存空间]". Confirming opens this app's settings page.
     */
    @Override
    public void onDenied(List<String> deniedPermissions) {
        StringBuilder deninedName = new StringBuilder();
        List<String> list = new ArrayList<>();
        for (String deniedPermission : deniedPermissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(deniedPermission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(deniedPermission)) {
                if (!list.contains("[位置]")) {
                    list.add("[位置]");
                }
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(deniedPermission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(deniedPermission)) {
                if (!list.contains("[储存空间]")) {
                    list.add("[储存空间]");
                }
            } else if (Manifest.permission.CAMERA.equals(deniedPermission)) {
                list.add("[相机]");
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                deninedName.append(list.get(i) + " ");
            } else {
                deninedName.append(list.get(i));
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提醒", "使用 " + deninedName + "的权限被禁止，去设置？", "去设置", "取消", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                //跳转去设置里面设置
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                ChatRoomActivity.this.startActivity(intent);
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Drops a popup 3dp below the avatar list, aligned to the end. The manager opens the topic in
     * edit mode for a result; everyone else opens it read-only.
     */
    private void managerMenu() {
        View contentView = getLayoutInflater().inflate(R.layout.live_room_manager_menu_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAsDropDown(avatarListView, 0, Utils.dpToPx(3, this), Gravity.END);
        contentView.findViewById(R.id.rl_manage_live_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showMangerBottomDialog();
            }
        });
        contentView.findViewById(R.id.rl_to_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (TextUtils.equals(myUserInfo.getuId(), liveRoom.getManagerId())) {
                    TopicDetailsActivity.startActivity(ChatRoomActivity.this, liveRoom.getId(), REQUEST_CODE_EDIT_TOPIC);//只可以编辑
                } else {
                    TopicDetailsActivity.startActivity(ChatRoomActivity.this, liveRoom.getId());//只可以浏览
                }
            }
        });
    }

    /**
     * The close item appears only during a live, and the open or forbid item only for a super
     * manager, chosen by the status. For example, a super manager in a forbidden room with no live
     * sees 禁言, 踢出房间 and 开放直播.
     */
    private void showMangerBottomDialog() {//管理员能够操作的item
        //管理员 管理直播间，关闭直播，禁言群员，踢出房间，禁止直播，开放直播，
        List<String> manageItems = new ArrayList<>();
        if (isLiveStarted) {
            manageItems.add(CLOSE_CURRENT_LIVE);
        }
        manageItems.add(FORBID_CHAT);
        manageItems.add(REMOVE_OUT_LIVE_ROOM);
        if (myUserInfo.getLiveRoomSupperManager()) {
            if (liveRoom.getStatus() == Constant.LIVE_ROOM_STATUS_FORBID) {//禁止直播，仅限系统管理员
                manageItems.add(OPEN_LIVE);
            } else {//开播
                manageItems.add(FORBID_LIVE);
            }
        }
        BottomDialog bottomDialog = new BottomDialog(this, manageItems, new BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int position, String value) {
                switch (value) {
                    // When the manager is also the current anchor, the anchor's own stop runs,
                    // which needs liveRecord; otherwise the manager-stop request is sent.
                    case CLOSE_CURRENT_LIVE:
                        if (isLiveStarted) {
                            if ((anchor != null)
                                    && TextUtils.equals(liveRoom.getManagerId(), anchor.getUId())) {//管理员自己是主播时
                                stopLiveToService();
                            } else {
                                managerStopLive();//管理员关闭直播间
                            }
                        } else {
                            new ConfirmDialog(ChatRoomActivity.this, "提示", "当前并非直播状态").show();
                        }
                        break;
                    // Both items only show a notice dialog.
                    case FORBID_CHAT:
                    case REMOVE_OUT_LIVE_ROOM:
                        new ConfirmDialog(ChatRoomActivity.this, "提示", "开发中...").show();
                        break;
                    case FORBID_LIVE:
                        forbidLive();
                        break;
                    case OPEN_LIVE:
                        openLive();
                        break;
                }
            }
        });
        bottomDialog.show();
    }

    /**
     * Sends only the room id, and the callback changes no local state; liveRoom status changes
     * elsewhere, in the open-live push case.
     */
    private void openLive() {//开放直播
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .openLive(liveRoom.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e("ChatRoomActivity", "onResponse: " + commonResult.getErrMsg());
                        return;
                    }
                    showToast_v1("开放直播操作完成");

                } else {
                    Log.e("ChatRoomActivity", "onResponse: 返回数据为空");
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends only the room id, and the callback changes no local state; liveRoom status changes
     * elsewhere, in the forbid-live push case.
     */
    private void forbidLive() {//禁止直播
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .forbidLive(liveRoom.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e("ChatRoomActivity", "onResponse: " + commonResult.getErrMsg());
                        return;
                    }
                    showToast_v1("禁止直播操作完成");

                } else {
                    Log.e("ChatRoomActivity", "onResponse: 返回数据为空");
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The manager or a super manager gets the manage item, and everyone else gets the two report
     * items; all users get the details item. The list is modal, 120dp wide and shifted 5dp to the
     * left.
     */
    private void showPopupWindow(Context context, View anchorView) {
        List<String> manageItems = new ArrayList<>();
        if (TextUtils.equals(myUserInfo.getuId(), liveRoom.getManagerId())
                || myUserInfo.getLiveRoomSupperManager()) {//管理员
            manageItems.add("管理焦点");
        } else {
            manageItems.add("内容举报");
            manageItems.add("故障申报");
        }
        manageItems.add("进入详情");
        ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setAdapter(new MenuArrayAdapter(context, R.layout.right_menu_item, R.id.tv_dialog_item,
                manageItems));

        popupWindow.setWidth(Utils.dpToPx(120, context));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHorizontalOffset(Utils.dpToPx(-5, context));//向左偏移
        popupWindow.setAnchorView(anchorView);
        popupWindow.setDropDownGravity(Gravity.END);
        popupWindow.setModal(true);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                String item = manageItems.get(position);
                // A cached topic opens directly, in edit mode for the manager. Otherwise the room
                // id is passed as the topic id to fetch it.
                if (TextUtils.equals(item, "进入详情")) {
                    if (null != fullTopic) {
                        if (TextUtils.equals(myUserInfo.getuId(), liveRoom.getManagerId())) {
                            TopicDetailsActivity.startActivity(ChatRoomActivity.this, fullTopic, REQUEST_CODE_EDIT_TOPIC);
                        } else {
                            TopicDetailsActivity.startActivity(ChatRoomActivity.this, fullTopic);
                        }
                        return;
                    }
                    onShowTopicDetail(liveRoom.getId(), false);//只是查看
                } else if (TextUtils.equals(item, "管理焦点")) {
                    showMangerBottomDialog();
                } else if (TextUtils.equals(item, "故障申报")) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(ChatRoomActivity.this, "提示", "确定提交错误报告吗", true);
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void confirm() {
                            liveErrorReport();
                        }
                    });
                    confirmDialog.show();
                } else if (TextUtils.equals(item, "内容举报")) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(ChatRoomActivity.this, "提示", "确定举报视频内容吗", true);
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void confirm() {
                            liveAccusation();
                        }
                    });
                    confirmDialog.show();

                }
            }
        });
        popupWindow.show();

    }

    /**
     * Checks the network before reporting, and shows a toast on an error code.
     */
    private void liveAccusation() {//直播举报
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .liveAccusation(liveRoom.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                Log.e("ChatRoomActivity", "举报直播出错:" + commonResult.getErrMsg());
                                showToast(iv_liveRoomIdle, getString(R.string.system_busy));
                                return;
                            }
                            showToast_v1("举报完成");

                        } else {
                            Log.e("ChatRoomActivity", "举报直播出错:" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e("ChatRoomActivity", "onFailure: 举报直播出错");
                    }
                });
    }

    /**
     * Sends the report with the room id alone. Results are shown as toasts, and failures are only
     * logged.
     */
    private void liveErrorReport() {//直播故障报告
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .liveErrorReport(liveRoom.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                Log.e("ChatRoomActivity", "提交直播错误报告失败:" + commonResult.getErrMsg());
                                showToast(iv_liveRoomIdle, getString(R.string.system_busy));
                                return;
                            }
                            showToast_v1("提交错误报告完成");

                        } else {
                            Log.e("ChatRoomActivity", "提交直播错误报告失败:" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e("ChatRoomActivity", "onFailure: 提交直播错误报告失败");
                    }
                });

    }

    /**
     * After a chat login the room is rejoined under the new account. The user profile is reloaded,
     * the room is quit through the service held so far, the service and listener are rebuilt, the
     * room is joined again with changeAccountJoinLiveRoom, and the user is added to the avatar
     * list.
     */
    @Override
    public void onImLoginSuccess() {//聊天服务器登陆成功
        Log.d("ChatRoomActivity", "onImLoginSuccess: 聊天服务器登陆成功");
        myUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        messageView.setLoinUserInfo();
        liveRoomService.quitLiveRoom();
        initLiveRoom();
        liveRoomService.changeAccountJoinLiveRoom(liveRoom);
        avatarListView.loginUserJoin(myUserInfo);
    }
}
