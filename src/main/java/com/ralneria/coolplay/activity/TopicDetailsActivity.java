/*
 * Shows one topic's detail screen: an optional looping video, the text, location, pictures, a
 * donation list, a comment bottom sheet and coupons, plus a task panel for reward topics. Callers
 * open it with either a parcelled topic, which init renders at once before loadTopicData refreshes
 * it, or with only an id, in which case loadTopicData fetches the topic and then runs init. The
 * success callback of loadTopicData sets isManager, the task counters, the donation view, the
 * comment bar and the coupon view. Later actions change the shared topic and set the topicChange,
 * topicBackOut or topicDelete flags, which onFinishActivity returns to the caller as result
 * extras.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorV2;
import com.huantansheng.easyphotos.utils.system.SystemUtils;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PictureAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Accusation;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CommentService;
import com.ralneria.coolplay.service.TaskService;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.SystemUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.CommentBottomBar;
import com.ralneria.coolplay.widget.CommentDialog;
import com.ralneria.coolplay.widget.CommentView;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.CountDownView;
import com.ralneria.coolplay.widget.IJKVideoPlayer;
import com.ralneria.coolplay.widget.MultipleCouponView;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.OfferDialogV1;
import com.ralneria.coolplay.widget.PeriscopeLayout;
import com.ralneria.coolplay.widget.TitleBar;
import com.ralneria.coolplay.widget.TopicDonationView;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 主题详情页
 */
public class TopicDetailsActivity extends BaseActivity
        implements View.OnClickListener, CommentView.InteractionListener,
        CommentBottomBar.InteractionListener, TopicDonationView.InteractionListener,
        TitleBar.InteractionListener, BottomDialog.InteractionListener, CommentDialog.InteractionListener,
        MultipleCouponView.InteractionListener {
    private static final String TAG = "TopicDetailsActivity";
    /**
     * Request codes that onActivityResult switches on. Task detail is 0, edit is 1 and
     * forward-donation is 3, so the literal 2 used for the transfer-authority screen does not
     * match any handled case.
     */
    private static final int REQUEST_CODE_EDIT_TOPIC = 0x0001;
    private static final int REQUEST_CODE_TO_TASK_DETAIL_ACTIVITY = 0x0000;
    public static final int REQUEST_CODE_FORWARD_DONATION = 0x0003;

    /**
     * A single animator is shared by the show and hide animations of the comment bottom bar, so a
     * new animation has to cancel the one still running.
     */
    private ViewAnimator viewAnimator;
    /**
     * These in-progress flags stop an animation from being restarted while it runs. Only the
     * onStop listeners of the animations clear them.
     */
    private boolean isShowingHideAnimate;
    private boolean isShowingDisplayAnimate;
    /**
     * Becomes true only when the hide animation stops. animateAndDisplayBottomBar does nothing
     * while it is false.
     */
    private boolean bottomBarIsHide;
    private BottomSheetBehaviorV2<View> bottomSheetBehavior;
    /**
     * Holds only the settled states EXPANDED, COLLAPSED and HIDDEN. The sheet callback can
     * therefore tell that the sheet is leaving EXPANDED even while transient DRAGGING or SETTLING
     * states arrive in between.
     */
    private int lastState;
    /**
     * onHaveNotMoreData posts the runnable with a 2000 ms delay to swap in the no-more-data
     * footer. onDestroy removes it so it does not run against a destroyed screen.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setFooterView(new NoMoreDataFooter(TopicDetailsActivity.this));
        }
    };
    /**
     * Stays null until the loadTopicData callback runs when the screen was opened with only an id.
     * Edit and donation results and each server reload replace the whole object.
     */
    private Topic_1 topic;
    private String topicId;
    /**
     * The PictureAdapter holds this same list. init clears and refills it in place, so the adapter
     * sees the new pictures once notifyDataSetChanged runs.
     */
    private List<String> pictures = new ArrayList<>();
    private PictureAdapter pictureAdapter;
    private boolean hasVideo = true;
    /**
     * Video height in pixels. It is written to the player's layout params and also passed to the
     * title bar as the reference distance while the page scrolls.
     */
    private int videoHeight;
    /**
     * Result flags read only by onFinishActivity. Each one adds an extra to the intent returned to
     * the caller.
     */
    private boolean topicBackOut;
    private boolean topicChange;
    private boolean topicDelete;

    /**
     * A null context or topic is only logged and no screen opens. The topic travels as the
     * parcelable extra "topic", which onCreate prefers over "topicId".
     */
    public static void startActivity(Context context, Topic_1 topic) {
        if (context == null) {
            Log.e(TAG, "startActivity: context 不能为空");
            return;
        }

        if (topic == null) {
            Log.e(TAG, "startActivity: topicId 不能为空");
            return;
        }

        Intent intent =
                new Intent(context, TopicDetailsActivity.class)
                        .putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * With only an id the new screen has no topic to draw, so onCreate fetches it and runs init
     * when the response arrives.
     */
    public static void startActivity(Context context, String topicId) {
        if (context == null) {
            Log.e(TAG, "startActivity: context 不能为空");
            return;
        }

        if (topicId == null) {
            Log.e(TAG, "startActivity: topicId 不能为空");
            return;
        }

        Intent intent =
                new Intent(context, TopicDetailsActivity.class)
                        .putExtra("topicId", topicId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a result. The caller receives the intent that onFinishActivity builds,
     * which holds the topic and any change flags.
     */
    public static void startActivity(Activity activity, Topic_1 topic, int requestCode) {
        if (activity == null) {
            Log.e(TAG, "startActivity: context 不能为空");
            return;
        }

        if (topic == null) {
            Log.e(TAG, "startActivity: topicId 不能为空");
            return;
        }

        Intent intent =
                new Intent(activity, TopicDetailsActivity.class)
                        .putExtra("topic", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the id variant above but opened for a result. A null activity or id is logged and
     * ignored.
     */
    public static void startActivity(Activity activity, String topicId, int requestCode) {
        if (activity == null) {
            Log.e(TAG, "startActivity: activity 不能为空");
            return;
        }

        if (topicId == null) {
            Log.e(TAG, "startActivity: topicId 不能为空");
            return;
        }

        Intent intent =
                new Intent(activity, TopicDetailsActivity.class)
                        .putExtra("topicId", topicId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * ButterKnife fills these fields in onCreate, and no view may be touched before that bind
     * call.
     */
    @BindView(R.id.top_bar)
    TitleBar topBar;

    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;

    @BindView(R.id.video_player)
    IJKVideoPlayer videoPlayer;

    @BindView(R.id.sv_container)
    NestedScrollView sv_container;

    @BindView(R.id.tv_content)
    TextView tv_content;

    @BindView(R.id.ll_location)
    LinearLayout ll_location;

    @BindView(R.id.tv_address)
    TextView tv_address;

    @BindView(R.id.rv_picture_list)
    RecyclerView rv_pictureList;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.comment_bottom_bar)
    CommentBottomBar commentBottomBar;

    @BindView(R.id.donation_view)
    TopicDonationView donationView;

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    @BindView(R.id.tv_donation_amount)
    TextView tv_donationAmount;

    @BindView(R.id.iv_red_packet)
    MultipleCouponView couponView;

    @BindView(R.id.comment_view)
    CommentView commentView;

    @BindView(R.id.tv_donation_amount_per_task)
    TextView tv_donationAmountPerTask;

    @BindView(R.id.tv_received_count)
    TextView tv_receiveTaskSize;

    @BindView(R.id.tv_add)
    TextView tv_add;

    @BindView(R.id.tv_donation_count)
    TextView tv_donationCount;

    @BindView(R.id.tv_donation_tip)
    TextView tv_donationTip;

    @BindView(R.id.tv_finish_task_size)
    TextView tv_finishTaskSize;

    @BindView(R.id.tv_confirm_task_size)
    TextView tv_confirmTaskSize;

    @BindView(R.id.auction_view)
    LinearLayout auctionView;

    @BindView(R.id.tv_auction_price)
    TextView tv_auctionPrice;

    @BindView(R.id.count_down_view)
    CountDownView countDownView;

    @BindView(R.id.periscope_layout)
    PeriscopeLayout periscopeLayout;

    @BindView(R.id.btn_receive_task)
    Button btn_receiveTask;

    @BindView(R.id.tv_task_size)
    TextView tv_TaskSize;

    @BindView(R.id.ll_reward)
    LinearLayout ll_reward;

    @BindView(R.id.tv_reward)
    TextView tv_reward;

    @BindView(R.id.tv_w)
    TextView tv_w;

    @BindView(R.id.iv_guide_send_coupon)
    ImageView iv_guideSendCoupon;

    /**
     * author is copied from the topic's manager in init. The accusation built from the report menu
     * item uses its uId.
     */
    private User author;
    /**
     * Set only after a report succeeds. After that, further reports are refused on the client for
     * the life of this instance.
     */
    private boolean hadAccusation;
    /**
     * True when the topic's manager uId equals the logged-in user's uId. Applying for or giving up
     * management also changes it, and it controls menu items, button labels and coupon setup.
     */
    private boolean isManager;
    /**
     * Comes from topic.isHadReceive() on load and becomes true after a successful or duplicate
     * task claim. While true, the reward button opens the task instead of claiming one.
     */
    private boolean isGetTheTask;

    /**
     * The current user's task for this topic, cached here. toTaskDetail uses it directly when
     * present, and a task returned from TaskDetailActivity replaces it.
     */
    private Task task;
    /**
     * Counters shown in the reward panel. loadTopicData defaults receiveTaskSize and
     * finishTaskSize to 0, and generateTask increments the receive and confirm counts locally.
     */
    private Integer receiveTaskSize;
    private Integer confirmTaskSize;
    private Integer finishTaskSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_topic_details);

        // The bind must run before initBottomSheetBehavior and every later line that touches
        // views.
        ButterKnife.bind(this);
        initBottomSheetBehavior();
        // Both extras are read. When a topic is present its id overwrites topicId, so the two
        // cannot disagree.
        topic = getIntent().getParcelableExtra("topic");
        topicId = getIntent().getStringExtra("topicId");

        // A parcelled topic is drawn at once and then refreshed with isInit false, so init is not
        // run a second time. With only an id, topic is still null here, so init has to wait for
        // the server response.
        if (topic != null) {
            topicId = topic.getId();
            Log.i(TAG, "onCreate: " + topic);
            init();
            loadTopicData(topicId, false);
        } else {
            loadTopicData(topicId, true);
        }

        // The refresh layout is set up in both paths because it does not depend on topic data.
        initRefreshLayout();

        // A caller can pass EXTRA_INFO_MESSAGE "comment" to open the comment sheet and the edit
        // box as soon as the screen appears.
        if ("comment".equals(getIntent().getStringExtra("EXTRA_INFO_MESSAGE"))) {
            commentBottomBar.et_content.setHint("说点什么");
            onPrepareComment();
            commentBottomBar.displayCommentEditView();
        }
    }

    private void initBottomSheetBehavior() {
        // The behavior is attached to the comment view. It starts hideable and hidden, and every
        // open and close of the comment sheet goes through it.
        bottomSheetBehavior = BottomSheetBehaviorV2.fromV2(findViewById(R.id.comment_view));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                Log.d(TAG, "onStateChanged: " + newState);

                // When the sheet moves out of EXPANDED into settling or collapsed, the keyboard is
                // hidden, the default hint comes back and the comment view is prepared again. A
                // reply target chosen while expanded is therefore reset.
                if ((newState == BottomSheetBehavior.STATE_SETTLING ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED) &&
                        lastState == BottomSheetBehavior.STATE_EXPANDED) {
                    hideSoftKeyboard();
                    commentBottomBar.showHint("说点什么");
                    commentView.prepareComment();
                }

                // Only settled states are stored, so a chain such as EXPANDED, DRAGGING, SETTLING
                // still triggers the check above.
                if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED ||
                        newState == BottomSheetBehavior.STATE_HIDDEN) {
                    lastState = newState;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Turns the slide offset into a translation for the bar's comment layout. For a
                // sheet 800 px tall, an offset of -1 gives 0, 0 gives 800 and 1 gives 1600.
                float scrollY = (slideOffset + 1) * bottomSheet.getHeight();

                // A NaN offset, or an infinite offset multiplied by a zero height, produces NaN.
                // That value must not become a translation, so the update is skipped.
                if (Float.isNaN(scrollY)) {
                    return;
                }
                Log.d(TAG, "scrollY: " + scrollY);
                commentBottomBar.setCommentLayoutTranslationY(scrollY);
            }
        });
    }

    /**
     * Draws everything that comes from the local topic, and topic must not be null. onCreate,
     * onNewIntent, the loadTopicData callback (when isInit is true) and the edit result call it.
     * It chooses between a full-bleed video layout and a plain layout below the top bar.
     */
    private void init() {
        Log.d(TAG, topic.toString());
        User manager = topic.getManager();

        // isManager changes only when the topic has a manager. Otherwise the value from an earlier
        // load or action stays.
        if (manager != null) {
            isManager =
                    TextUtils.equals(manager.getuId(),
                            UserProfileManager.getInstance().getLoginUserInfo().getuId());
        }

        author = topic.getManager();
        pictures.clear();
        // The list is refilled in place because the existing adapter keeps a reference to it.
        pictures.addAll(topic.getPictures());

        topBar.init(topic.getTitle(), this);

        // A null or empty video string selects the plain layout, so the video branch always has a
        // non-empty URL or key.
        hasVideo = !TextUtils.isEmpty(topic.getVideo());

        if (hasVideo) {
            // The notch check reports its result through a callback. Without a notch the screen
            // uses a translucent status bar and a keyboard fixer, and the comment sheet reserves
            // the status bar height, or 20 dp when that reads as 0. With a notch no placeholder is
            // reserved.
            NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    Log.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                    if (!notchScreenInfo.hasNotch) {
                        SoftKeyboardFixerForFullscreen.assistActivity(TopicDetailsActivity.this);
                        StatusBarCompat.translucentStatusBar(TopicDetailsActivity.this, true);
                        topBar.adaptVideo();
                        int result = Utils.getStatusBarHeight(TopicDetailsActivity.this);
                        result = result == 0 ? Utils.dpToPx(20, TopicDetailsActivity.this) : result;
                        commentView.setPlaceHolderHeight(result);
                    } else {
                        topBar.adaptVideoHasNotch();
                        commentView.setPlaceHolderHeight(0);
                    }
                }
            });


            // A video with no pictures and no text fills the screen minus 165 dp. For example,
            // screenHeight 2000 at density 3 gives 2000 - 495 = 1505 px.
            if (pictures.size() == 0 && TextUtils.isEmpty(topic.getContent())) {
                int marginBottomHeight = Utils.dpToPx(165, this);
                videoHeight = screenHeight - marginBottomHeight;
            } else {

                // For the reported model "MI 8 SE" a fixed 1442 px is used. Elsewhere the height
                // is two thirds of screenHeight, and the division happens first, so 2000 gives 666
                // * 2 = 1332.
                if (TextUtils.equals("MI 8 SE", SystemUtil.getSystemModel())) {
                    videoHeight = 1442;
                } else {
                    //设置视频的长高
                    videoHeight = screenHeight / 3 * 2;
                }
            }

            Log.i(TAG, "init: 视频长高度为 viedeoHeight：" + videoHeight);
            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
            layoutParams.height = videoHeight;
            videoPlayer.setLayoutParams(layoutParams);

            // When less than 45 dp remains below the video, the bar background moves up by the
            // shortfall. At density 3 the minimum is 135 px, so a 1900 px video on a 2000 px
            // screen leaves 100 px and scrolls the background by -35.
            int minHeight = Utils.dpToPx(45, this);

            if (screenHeight - videoHeight < minHeight) {
                commentBottomBar.scrollBackground(-(minHeight - (screenHeight - videoHeight)));
            }

            String coverImgUrl = Utils.getCoverUrl(topic, "");
            // The player factory and show type are global settings for GSY, so they are set before
            // setUp and startPlayLogic.
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
            videoPlayer.loadCoverImage(coverImgUrl);

            String videoUrl = topic.getVideo();
            // A value that does not start with "http" is treated as a storage key and gets
            // TOPIC_VIDEO_PRE_URL in front of it.
            if (videoUrl == null || !videoUrl.startsWith("http")) {
                videoUrl = AliOssService.TOPIC_VIDEO_PRE_URL + videoUrl;
            }

            // In GSY's setUp(url, cacheWithPlay, title) the true value turns on caching while
            // playing. The video loops and starts playing on its own.
            videoPlayer.setUp(videoUrl, true, "");
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setLooping(true);

            //开始自动播放
            videoPlayer.startPlayLogic();

            // With a video, the refresh layout is not placed below the top bar, so content scrolls
            // under the top bar that sits over the video.
            RelativeLayout.LayoutParams refreshLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            refreshLayout.setLayoutParams(refreshLayoutParams);

        } else {

            /*
               播放器释放
             */
            SystemUtils.getInstance().setStatusDark(this, true);

            commentView.setPlaceHolderHeight(0);

            videoPlayer.setVisibility(View.GONE);
            videoPlayer.release();

            topBar.updateTopBar();

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.top_bar);
            refreshLayout.setLayoutParams(layoutParams);
        }

        // The picture list and scroll listeners are set up after the layout branch, whichever
        // branch ran.
        initPicturesList();
        setOnScrollListener();

        if (TextUtils.isEmpty(topic.getContent())) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setText(topic.getContent());
        }

        tv_address.setText(topic.getAddress());
        ll_location.setOnClickListener(this);

        topic.getType();
        // The received amount is shown by plain string concatenation, so 12.5 appears as "12.5". A
        // null value shows the fixed text "0.00".
        if (topic.getDonationReceived() != null) {
            tv_donationAmount.setText(topic.getDonationReceived() + "");
        } else {
            tv_donationAmount.setText("0.00");
        }

        // Auction topics get a countdown between the start and stop times, the formatted auction
        // price, and a tap target that opens an offer dialog.
        if (topic.getType() == TopicConstant.TOPIC_TYPE_AUCTION) {
            countDownView.init(topic.getStartTime(), topic.getStopTime(), null);
            tv_auctionPrice.setText(Utils.moneyFormat(topic.getAuctionPrice()));
            auctionView.setVisibility(View.VISIBLE);

            auctionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new OfferDialogV1(TopicDetailsActivity.this, topic,
                            new OfferDialogV1.InteractionListener() {
                                @Override
                                public void onOfferSuccess(double newPrice) {

                                }
                            }).show();
                }
            });
        }

        // The comment view is set up last, once every other part of init has run for the current
        // topic.
        commentView.init(topic, this);
    }

    /**
     * Fills the reward panel: the formatted price and the task count, where a null or 0 count is
     * shown as 1. It also wires the claim button. Only the reward branch of loadTopicData calls
     * it, right before the task counters get their defaults.
     */
    private void setupReward() {
        ll_reward.setVisibility(View.VISIBLE);
        Integer taskSize;
        taskSize = topic.getTaskSize();
        if (taskSize == null || taskSize == 0) {
            taskSize = 1;
        }
        tv_reward.setText(Utils.moneyFormat(topic.getPrice()));
        tv_TaskSize.setText(taskSize + "");

        // The handler reads isGetTheTask, isManager and the topic status when it is tapped, so
        // later claims, status changes and manager changes take effect without rewiring it.
        btn_receiveTask.setOnClickListener(v -> {

            // Temporary users go to login with an explanatory message. Other users who hold a task
            // open it, managers see the claim records, and everyone else goes through the status
            // checks.
            if (!Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                if (isGetTheTask) {
                    toTaskDetail();
                } else {
                    if (isManager) {
                        toTaskReceiveRecord();
                    } else {
                        //tag 验证状态
                        Integer status = topic.getRewardStatus();
                        if (status != null) {
                            if (status == TopicConstant.REWARD_STATUS_COMPLETE) {
                                new ConfirmDialog(TopicDetailsActivity.this,
                                        "提示",
                                        "抱歉，悬赏已经完结！")
                                        .show();
                            } else if (status == TopicConstant.REWARD_STATUS_CANCEL) {
                                new ConfirmDialog(TopicDetailsActivity.this,
                                        "提示",
                                        "抱歉，悬赏已经取消！")
                                        .show();
                            } else {
                                //tag 验证接收任务的人数
                                if (topic.getTaskSize() != null
                                        && topic.getTaskSize().equals(topic.getConfirmTaskSize())) {
                                    new ConfirmDialog(TopicDetailsActivity.this,
                                            "提示",
                                            "抱歉，悬赏已领完！")
                                            .show();
                                } else {
                                    generateTask();
                                }
                            }
                        } else {
                            // With no reward status the tap only logs, and the user sees nothing.
                            Log.e(TAG, "init: 主题状态是空的，，，，");
                        }
                    }
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class)
                        .putExtra("EXTRA_CONTENT", "领取悬赏任务需要先登录"));
            }
        });
    }

    /**
     * A cached task opens directly, with a request code so the task that comes back replaces the
     * cache. Otherwise the task is fetched by topic id, cached and opened with plain
     * startActivity, so that launch sends back no result.
     */
    private void toTaskDetail() {
        if (task != null) {
            task.setTargetTopic(topic);
            TaskDetailActivity.startActivity(this, task, REQUEST_CODE_TO_TASK_DETAIL_ACTIVITY);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitManager.getInstance()
                    .createRequest(TaskService.class)
                    .getMyTaskInfoByTopicId(topic.getId())
                    .enqueue(new Callback<CommonResult>() {
                        @Override
                        public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                            progressBar.setVisibility(View.GONE);
                            CommonResult result = response.body();
                            if (response.isSuccessful() && result != null) {
                                if (result.isError()) {
                                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                                    // REWARD_TASK_INVALID gets its own message. Every other error
                                    // code shows the generic busy text.
                                    if (result.getCode() == Constant.REWARD_TASK_INVALID) {
                                        showToast("任务已经失效或者过期");
                                    } else {
                                        showToast(getString(R.string.system_busy));
                                    }
                                } else {
                                    Log.d(TAG, "onResponse: 获取任务信息完成");
                                    JSONObject data = (JSONObject) result.getData();
                                    if (data == null) {
                                        return;
                                    } else {
                                        // Caching the parsed task lets the next tap take the
                                        // direct path without another request.
                                        task = data.toJavaObject(Task.class);
                                        task.setTargetTopic(topic);
                                        startActivity(new Intent(TopicDetailsActivity.this,
                                                TaskDetailActivity.class)
                                                .putExtra("EXTRA_INFO_TASK", task)
                                                .putParcelableArrayListExtra("trace_list",
                                                        (ArrayList<? extends Parcelable>) task.getTraceList()));
                                    }
                                }
                            } else {
                                Log.e(TAG, "onResponse: " + response.message());
                                showToast(getString(R.string.system_busy));
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResult> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            t.printStackTrace();
                        }
                    });
        }
    }

    private void toTaskReceiveRecord() {
        TaskReceivedRecordActivity.startActivity(this, topicId);
    }

    /**
     * Pull-to-refresh is turned off, and load-more only pages the donation list. When donationView
     * reports no next page, the load is completed at once so the spinner does not hang.
     */
    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadingMore() {
                if (donationView.isHasNextPage()) {
                    donationView.loadData();
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * 加载主题数据
     *
     * @param isInit 是否加载数据完成之后执行初始化的操作。
     */
    private void loadTopicData(String topicId, boolean isInit) {
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .getTopicFromMysql(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call,
                                           Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                int code = result.getCode();
                                if (code == Constant.DOC_ID_INVALID) {
                                    showToast_v1("当前主题已被删除！");
                                }
                            } else {
                                JSONObject data = (JSONObject) result.getData();
                                if (data == null) {
                                    return;
                                } else {
                                    Log.d(TAG, "onResponse: 从后端查询回来的topic 数据：" + data.toString());
                                    topic = data.toJavaObject(Topic_1.class);
                                    User manager = topic.getManager();
                                    User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
                                    // isManager is recomputed only when both the manager and the
                                    // logged-in user exist. If either is missing, the previous
                                    // value stays.
                                    if (manager != null && loginUserInfo != null) {
                                        isManager =
                                                TextUtils.equals(manager.getuId(),
                                                        loginUserInfo.getuId());
                                    }

                                    //设置悬赏
                                    Integer type;
                                    // The assignment in the condition checks for null before
                                    // unboxing, so a topic without a type skips the reward setup
                                    // instead of throwing.
                                    if (((type = topic.getType()) != null) && type == TopicConstant.TOPIC_TYPE_REWARD) {
                                        // Order matters here: isGetTheTask has to be set before
                                        // showTaskStatus reads it to choose the button label.
                                        setupReward();
                                        isGetTheTask = topic.isHadReceive();
                                        showTaskStatus();

                                        confirmTaskSize = topic.getConfirmTaskSize();
                                        receiveTaskSize = topic.getReceiveTaskSize();
                                        // Missing receive and finish counts become 0, so the text
                                        // views and the later increment in generateTask have a
                                        // number to work with.
                                        if (receiveTaskSize == null) {
                                            receiveTaskSize = 0;
                                        }

                                        if (topic.getFinishTaskSize() != null) {
                                            finishTaskSize = topic.getFinishTaskSize();
                                        } else {
                                            finishTaskSize = 0;
                                        }

                                        tv_confirmTaskSize.setText("" + String.valueOf(confirmTaskSize));
                                        tv_receiveTaskSize.setText("" + String.valueOf(receiveTaskSize));
                                        tv_finishTaskSize.setText(finishTaskSize.toString());

                                        showTaskDonationAmount();
                                    }

                                    // The donation view is shown and bound for every loaded topic,
                                    // reward or not.
                                    donationView.setVisibility(View.VISIBLE);

                                    donationView.init(topic, TopicDetailsActivity.this);

                                    // When the screen was opened with only an id, init runs here
                                    // after the reward and donation setup because topic was null
                                    // until now.
                                    if (isInit) {
                                        init();
                                    }

                                    // Missing comment and praise counts are passed as 0.
                                    commentBottomBar.init(
                                            topic,
                                            topic.getCommentSize() == null ? 0 : topic.getCommentSize(),
                                            topic.getPraiseSize() != null ? topic.getPraiseSize() : 0,
                                            TopicDetailsActivity.this);

                                    // The coupon view is set up last because its decision depends
                                    // on isManager, which was just recomputed.
                                    initMultipleCouponView();
                                }
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // A network failure is only printed, and the screen shows no message.
                        t.printStackTrace();
                    }
                });
    }

    /**
     * 配置任务状态
     */
    private void showTaskStatus() {
        if (isManager) {
            btn_receiveTask.setText("查看领取记录");
        } else {
            Integer status = topic.getRewardStatus();
            if (status != null && status == TopicConstant.REWARD_STATUS_CANCEL) {
                rewardCancel();
            } else if (status != null && status == TopicConstant.REWARD_STATUS_COMPLETE) {
                rewardComplete();
            } else {
                if (topic.getAutoConfirm() != null && topic.getAutoConfirm()) {
                    if (isGetTheTask) {
                        taskReceived();
                    } else {
                        btn_receiveTask.setText("领取任务");
                    }
                } else {
                    if (isGetTheTask) {
                        taskReceived();
                    } else {
                        btn_receiveTask.setText("申请任务");
                    }
                }
            }
        }
    }

    /**
     * Shows the extra amount each remaining task earns, computed as balance divided by (taskSize -
     * finishTaskSize). For example, a balance of 10.0 with 5 tasks and 1 finished gives 10.0 / 4 =
     * 2.5. A null size counts as 0.
     */
    private void showTaskDonationAmount() {
        Double donationBalance = topic.getDonationBalance();

        Integer taskSize = topic.getTaskSize();
        Integer finishSize = topic.getFinishTaskSize();
        int remaining = taskSize == null ? 0 : taskSize - (finishSize == null ? 0 : finishSize);

        // A null balance, a balance of exactly zero or no remaining task hides all three per-task
        // views.
        if (donationBalance != null && donationBalance.compareTo(0d) != 0 && remaining > 0) {
            tv_add.setVisibility(View.VISIBLE);
            tv_donationAmountPerTask.setVisibility(View.VISIBLE);
            tv_donationTip.setVisibility(View.VISIBLE);

            //公式
            Double donationAmount =
                    donationBalance / remaining;

            // A quotient of exactly zero is shown as the minimum 0.01 instead of 0.
            if (donationAmount.compareTo(0d) == 0) {
                tv_donationAmountPerTask.setText(Utils.moneyFormat(0.01));
            } else {
                tv_donationAmountPerTask.setText(Utils.moneyFormat(donationAmount));
            }
        } else {
            hideTaskDonationAmount();
        }
    }

    /**
     * Also used by showTaskDonationAmount whenever the per-task share cannot be shown.
     */
    private void hideTaskDonationAmount() {
        tv_add.setVisibility(View.GONE);
        tv_donationAmountPerTask.setVisibility(View.GONE);
        tv_donationTip.setVisibility(View.GONE);
    }

    /**
     * 初始化红包控件
     */
    private void initMultipleCouponView() {
        couponView.setCouponListener(new MultipleCouponView.CouponListener() {
            @Override
            public void conCouponNull() {
                // Reward topics that are cancelled or complete skip the guide, because no further
                // coupons apply to them.
                if (topic.getType() != null && topic.getType() == TopicConstant.TOPIC_TYPE_REWARD
                        && topic.getRewardStatus() != null
                        && (topic.getRewardStatus() == TopicConstant.REWARD_STATUS_CANCEL || topic.getRewardStatus() == TopicConstant.REWARD_STATUS_COMPLETE)) {
                    return;
                }
                // The image becomes VISIBLE and then fades from alpha 1 to 0 over 5000 ms. It
                // stays VISIBLE afterwards, only transparent.
                iv_guideSendCoupon.setVisibility(View.VISIBLE);
                ViewAnimator.animate(iv_guideSendCoupon)
                        .alpha(1f, 0f)
                        .duration(5000)
                        .start();
            }
        });

        Integer type = topic.getType();


        if (type != null &&
                (type == TopicConstant.TOPIC_TYPE_AREA || type == TopicConstant.TOPIC_TYPE_SCHOOL || type == TopicConstant.TOPIC_TYPE_INDUSTRY)) {
            couponView.init(topic);
        } else {
            if (isManager || topic.getCoupon() != null) {
                couponView.init(topic);
            }
        }

        // The interaction listener routes coupon send, receive and status callbacks to
        // setResult(Coupon).
        couponView.setListener(this);
    }

    /**
     * A reused instance gets the same two-way start as onCreate, taking the topic from the new
     * intent. The comment sheet and the edit box are then closed so the previous topic's comment
     * state does not carry over.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        topic = intent.getParcelableExtra("topic");
        if (topic != null) {
            topicId = topic.getId();
            init();
            loadTopicData(topicId, false);
        } else {
            topicId = intent.getStringExtra("topicId");
            loadTopicData(topicId, true);
        }

        hideCommentView();
        commentBottomBar.hideCommentEditView();
    }

    /**
     * The adapter is created once, with a single-column grid, and later calls only notify it. When
     * the list is empty, the existing adapter is still notified so pictures from an earlier topic
     * disappear.
     */
    private void initPicturesList() {
        if (pictures.size() == 0) {
            if (pictureAdapter != null) {
                pictureAdapter.notifyDataSetChanged();
            }
            return;
        }

        if (pictureAdapter == null) {
            pictureAdapter = new PictureAdapter(this, pictures);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            rv_pictureList.setLayoutManager(layoutManager);
            rv_pictureList.setAdapter(pictureAdapter);
            // Nested scrolling is turned off so the pictures scroll with the outer
            // NestedScrollView instead of on their own. The pool keeps up to 10 recycled views of
            // type 0.
            rv_pictureList.setNestedScrollingEnabled(false);
            if (rv_pictureList.getRecycledViewPool() != null) {
                rv_pictureList.getRecycledViewPool().setMaxRecycledViews(0, 10);
            }
        } else {
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the location row is handled here, and it opens the map screen with the topic.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_location:
                startActivity(new Intent(this, LocationMapActivity.class)
                        .putExtra("topic", topic));
                break;
            default:
        }
    }

    /**
     * Touching the content closes the comment sheet and the keyboard. The listener returns false,
     * so the scroll view still gets the touch and scrolls.
     */
    private void setOnScrollListener() {
        sv_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentView();
                return false;
            }
        });

        sv_container.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title bar background follows the scroll only while the video is on screen,
                // using videoHeight as the reference distance.
                if (videoPlayer.isShown()) {
                    topBar.scrollTitleBarBackground(scrollY, videoHeight);
                }

                // A falling scrollY means the content is moving back toward the top, and that
                // hides the comment edit box.
                if (scrollY < oldScrollY) {
                    commentBottomBar.hideCommentEditView();
                }

                //滑动到底部
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    Log.d(TAG, "滑动到底部了，获取更多评论:scrollY" + scrollY);
                }
            }
        });
    }

    /**
     * Always hides the keyboard. It returns true only when the sheet was collapsed, expanded or
     * half-expanded and was asked to hide using the decor view height. Back and the left title
     * image use a false result to mean there was nothing to close, so they go on to leave the
     * screen.
     */
    private boolean hideCommentView() {
        boolean flag = false;
        hideSoftKeyboard();

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {

            //隐藏
            int screenHeight = getWindow().getDecorView().getHeight();
            Log.i(TAG, "hideCommentView: 屏幕高度:" + screenHeight);
            bottomSheetBehavior.setStateHidden(screenHeight);
            flag = true;
        }
        return flag;
    }

    void scrollBottomBarBackground(int deltaY) {
        if (deltaY - commentBottomBar.getHeight() <= 0) {
            commentBottomBar.scrollBackground(deltaY - commentBottomBar.getHeight());
        } else {
            commentBottomBar.scrollBackground(0);
        }
    }

    /**
     * Brings the bottom bar back from its current translationY to 0 over the given duration. It
     * runs only when the bar is marked hidden and no show animation is in progress, and it cancels
     * a running hide animation first. The onStop listener clears both flags.
     */
    private void animateAndDisplayBottomBar(long duration) {
        if (bottomBarIsHide && !isShowingDisplayAnimate) {
            if (viewAnimator == null) {
                viewAnimator = new ViewAnimator();
            }

            if (isShowingHideAnimate) {
                Log.d(TAG, "取消隐藏BottomBar的动画");
                viewAnimator.cancel();
            }

            isShowingDisplayAnimate = true;

            viewAnimator
                    .animate(commentBottomBar)
                    .translationY(commentBottomBar.getTranslationY(), 0)
                    .duration(duration)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            isShowingDisplayAnimate = false;
                            bottomBarIsHide = false;
                        }
                    })
                    .start();
        }
    }

    private void animateAndHideBottomBar() {
        if (!bottomBarIsHide && !isShowingHideAnimate) {

            if (isShowingDisplayAnimate) {
                Log.d(TAG, "取消显示BottomBar的动画");
                viewAnimator.cancel();
            }

            isShowingHideAnimate = true;

            if (viewAnimator == null) {
                viewAnimator = new ViewAnimator();
            }

            viewAnimator
                    .animate(commentBottomBar)
                    .translationY(commentBottomBar.getTranslationY(), commentBottomBar.getHeight())
                    .duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            isShowingHideAnimate = false;
                            bottomBarIsHide = true;
                        }
                    })
                    .start();
        }
    }

    /**
     * Managers get the item list from Utils.generateTopicBottomDialogItems. Everyone else gets
     * only the report item. onDialogItemViewClick matches items by exact text, so the item strings
     * and the checks there must stay in step.
     */
    void showBottomDialog() {
        List<String> items = new ArrayList<>();

        if (isManager) {
            items = Utils.generateTopicBottomDialogItems(topic);
        } else {
            items.add("举报");
        }
        new BottomDialog(this, items, this).show();
    }

    /**
     * Sends the report only when the network is connected, and otherwise shows the network-problem
     * message. On success hadAccusation is set, which blocks repeat reports on this screen.
     */
    void accusationTopic(Accusation accusation) {
        if (Helper.getInstance().isNetworkConnected()) {

            progressBar.setVisibility(View.VISIBLE);
            RetrofitManager
                    .getInstance()
                    .createRequest(TopicService.class)
                    .accusationTopic(accusation)
                    .enqueue(new Callback<CommonResult>() {
                        @Override
                        public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                            progressBar.setVisibility(View.GONE);
                            CommonResult result = response.body();

                            if (response.isSuccessful() && result != null) {
                                if (result.isError()) {
                                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                                    showToast(getString(R.string.system_busy));
                                } else {
                                    Log.d(TAG, "onResponse: 举报完成");
                                    showToast(getString(R.string.accusation_complete));
                                    hadAccusation = true;
                                }
                            } else {
                                Log.e(TAG, "onResponse: " + response.message());
                                showToast(getString(R.string.system_busy));
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResult> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Log.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
        } else {
            showToast_v1(getString(R.string.network_anomalies));
        }
    }

    /**
     * Asks the server to revoke the reward. The returned data is cast to BigDecimal, the type
     * fastjson uses for JSON decimals, and saved as the user's deposit. The topic is then marked
     * cancelled, and the change and back-out flags are set. After 2000 ms the screen closes
     * through onFinishActivity, so the caller receives EXTRA_TOPIC_BACK_OUT.
     */
    void revokeReward() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .revokeReward(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                // An already-cancelled reward and a reward with unhandled tasks
                                // get specific messages. Other codes show the generic busy text.
                                switch (result.getCode()) {
                                    case Constant.REWARD_TOPIC_ALREADY_CANCEL:
                                        showToast("主题已经撤回,不可重复撤回4");
                                        break;
                                    case Constant.REWARD_TOPIC_STATUS_ERROR:
                                        showToast("还有任务没有处理,不能撤回");
                                        break;
                                    default:
                                        showToast(getString(R.string.system_busy));
                                }
                            } else {
                                double rewardSingle = ((BigDecimal) result.getData()).doubleValue();
                                UserProfileManager.getInstance().setDeposit(rewardSingle);
                                topic.setRewardStatus(TopicConstant.REWARD_STATUS_CANCEL);
                                topicChange = true;
                                topicBackOut = true;
                                showToast("撤回成功,2s后自动关闭页面");

                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override public void run() {
                                                onFinishActivity();
                                            }
                                        },
                                        2000);
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.i(TAG, "onFailure:" + t.getMessage());
                        showToast("系统错误");
                    }
                });
    }

    private String getGender(User user) {
        if (user.getGender() != null) {
            if (user.getGender().equals("f")) {
                return "女";
            } else if (user.getGender().equals("m")) {
                return "男";
            }
            return null;
        } else {
            return "未设置";
        }
    }

    /**
     * The first back press closes an open comment sheet, and only a press with nothing to close
     * reaches the default behavior.
     */
    @Override
    public void onBackPressed() {
        boolean flag = hideCommentView();
        if (!flag) {
            super.onBackPressed();
        }
    }

    /**
     * The player resumes and shows its play icon only while the screen is in the foreground.
     * onPause reverses both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.setShowVideoPlayIcon(true);
            videoPlayer.onVideoResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.setShowVideoPlayIcon(false);
            videoPlayer.onVideoPause();
        }
    }

    /**
     * The back key is always consumed here. It closes the sheet if one is open, and otherwise
     * leaves through onFinishActivity so the result intent is set before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                boolean flag = hideCommentView();
                if (flag) {
                    return true;
                } else {
                    onFinishActivity();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Every exit returns RESULT_OK, so callers must read the extras to learn what happened. A
     * deleted topic sends the topic and EXTRA_TOPIC_DELETE only. Otherwise the topic is sent with
     * EXTRA_TOPIC_BACK_OUT and EXTRA_TOPIC_CHANGE, each added only when its flag is set.
     */
    private void onFinishActivity() {
        if (topicDelete) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("topic", topic)
                    .putExtra("EXTRA_TOPIC_DELETE", topicDelete));
        } else {
            Intent resultIntent = new Intent().putExtra("topic", topic);
            if (topicBackOut) {
                resultIntent.putExtra("EXTRA_TOPIC_BACK_OUT", true);
            }
            if (topicChange) {
                resultIntent.putExtra("EXTRA_TOPIC_CHANGE", true);
            }
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Releases the player and removes the pending footer runnable posted by onHaveNotMoreData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        handler.removeCallbacks(runnable);
    }

    private boolean isCover(View view) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return true;
        }
        if (rect.width() < view.getMeasuredWidth()) {
            return true;
        }
        if (rect.height() < view.getMeasuredHeight()) {
            return true;
        }
        return false;
    }

    void scrollToCommentView() {
    }

    @Override
    public void onHideCommentView() {
        hideCommentView();
    }

    @Override
    public void showToast(String text) {
        super.showToast(text);
    }

    /**
     * The first comment page has loaded, so the progress bar shown during that load is hidden.
     */
    @Override
    public void firstLoadDataComplete(int loadDataCount, boolean isHasNextPage) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadCommentSuccess(boolean isHasNextPage) {

    }

    /**
     * A successful top-level comment clears the input through commitComplete. A failure re-enables
     * the commit button so the user can try again.
     */
    @Override
    public void onCreateNormalCommentSuccess() {
        commentBottomBar.commitComplete();
        showToast_v1("评论成功！");
    }

    @Override
    public void onCreateChildCommentSuccess() {
        commentBottomBar.commitComplete();
        showToast_v1("评论成功！");
    }

    @Override
    public void onCreateCommentError() {
        commentBottomBar.setCommitButton(true);
        super.showToast(getString(R.string.system_busy));
    }

    /**
     * Visibility changes only when it differs. isShown is also false when an ancestor is hidden,
     * so in that case a hide request is skipped.
     */
    @Override
    public void showProgressBar(boolean isShow) {
        if (isShow && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!isShow && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the load-more spinner started by the refresh layout when a donation page finishes
     * loading.
     */
    @Override
    public void onLoadDonationComplete() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onHaveNotMoreData() {
        handler.postDelayed(runnable, 2000);
    }

    /**
     * After a donation, the received total is updated. The balance is updated except for the
     * expose type. Reward topics recompute the per-task share from the new balance. The topic is
     * stamped with the current time and the change flag is set for the caller.
     */
    @Override
    public void onCommitDonationComplete(Double donationReceived, Double donationBalance) {
        showToast(getString(R.string.donation_complete));
        topic.setDonationReceived(donationReceived);
        Integer type = topic.getType();
        if (type != TopicConstant.TOPIC_TYPE_EXPOSE) {
            topic.setDonationBalance(donationBalance);
        }
        if (type == TopicConstant.TOPIC_TYPE_REWARD) {
            showTaskDonationAmount();
        }
        topic.setUpdated(new Date());
        topicChange = true;
    }

    @Override
    public void onCommentItemClick(Comment comment) {

    }

    /**
     * Replying to a comment puts the root id into the bar's hint, opens the keyboard, expands the
     * sheet if needed and brings the bottom bar back over 300 ms.
     */
    @Override
    public void onCommentItemClick(String rootId) {
        commentBottomBar.showHint(rootId);
        commentBottomBar.showSoftKeyBord();

        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        animateAndDisplayBottomBar(300);
    }

    @Override
    public void onLoadCommentError() {

    }

    /**
     * The keyboard closes before sending. topicChange is set at once, without waiting for the
     * server's answer.
     */
    @Override
    public void onCommit(String content) {
        hideSoftKeyboard();
        commentView.commitComment(content);
        topicChange = true;
    }

    /**
     * The praise change is marked right away. Server errors and failures are only logged, and the
     * local praise state is not rolled back.
     */
    @Override
    public void onAddPraise() {
        topicChange = true;
        RetrofitManager
                .getInstance()
                .createRequest(CommentService.class)
                .addTopicPraise(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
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
     * Mirrors onAddPraise: the change is marked right away, and errors are only logged.
     */
    @Override
    public void onRemovePraise() {
        topicChange = true;
        RetrofitManager
                .getInstance()
                .createRequest(CommentService.class)
                .removeTopicPraise(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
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
     * The comment view is prepared before the sheet opens, so the sheet shows a fresh comment
     * target.
     */
    @Override
    public void onPrepareComment() {
        commentView.prepareComment();
        showCommentView();
    }

    @Override
    public void onApplyForManager() {
        applyForManager();
    }

    /**
     * Acts only when the sheet is hidden, and moves it to collapsed. Skip-collapsed is turned off
     * so the sheet can rest in the collapsed state instead of jumping to expanded.
     */
    private void showCommentView() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setSkipCollapsed(false);
        }
    }

    /**
     * The left title image works like back: it closes the sheet first and leaves the screen only
     * when nothing was open.
     */
    @Override
    public void onLeftImageClick() {
        boolean flag = hideCommentView();
        if (!flag) {
            onFinishActivity();
        }
    }

    @Override
    public void onRightImageClick() {
        showBottomDialog();
    }

    /**
     * Dispatches on the exact text of the chosen item. The report item builds an Accusation from
     * topicId, the author's uId and the current user's id. The edit and donation items open
     * screens for a result. Revoke, delete and give-up each ask for confirmation first. The
     * transfer item opens its screen with request code 2.
     */
    @Override
    public void onDialogItemViewClick(int position, String item) {
        if (TextUtils.equals(item, "举报")) {
            // A report already sent from this screen is refused locally, before any request is
            // made.
            if (hadAccusation) {
                showToast_v1("已经举报过了哦！");
                return;
            }

            Accusation accusation = new Accusation();
            accusation.setTopicId(topicId);

            if (author != null) {
                accusation.setAuthorId(author.getuId());
            }

            accusation.setaUid(UserProfileManager.getInstance().getUserID());
            accusationTopic(accusation);
        } else if (TextUtils.equals(item, "编辑")) {
            startActivityForResult(new Intent(this, TopicEditActivity.class)
                    .putExtra("topic", topic), REQUEST_CODE_EDIT_TOPIC);
        } else if (TextUtils.equals(item, "管理捐赠")) {
            startActivityForResult(new Intent(this, ForwardDonationActivity.class)
                    .putExtra("topic", topic), REQUEST_CODE_FORWARD_DONATION);
        } else if (TextUtils.equals(item, "撤回悬赏")) {
            // A reward whose status is executing cannot be revoked, so this check runs before the
            // confirmation dialog. The server can still refuse through REWARD_TOPIC_STATUS_ERROR.
            if (topic.getRewardStatus() != null && topic.getRewardStatus() == TopicConstant.REWARD_STATUS_EXECUTING) {
                showToast("悬赏任务正在执行中，不能拆回悬赏");
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this,
                    "提醒",
                    "确认撤回悬赏,退回保证金吗？", true);
            dialog.show();
            // The listener is attached after show(), which works because confirm only fires on a
            // later tap.
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    revokeReward();
                }
            });

        } else if (TextUtils.equals(item, "删除")) {
            ConfirmDialog dialog = new ConfirmDialog(this, "提醒", "确认删除吗？", true);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    deleteTopic(topic);
                }
            });
        } else if (TextUtils.equals(item, "放弃管理职务")) {
            ConfirmDialog dialog = new ConfirmDialog(this, "提醒",
                    "确认放弃管理权限吗?", true);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    exitManagerTopic(topic);
                }
            });
        } else if (TextUtils.equals(item, "移交管理职务")) {
            startActivityForResult(new Intent(this, TransferAuthorityActivity.class)
                    .putExtra("topic", topic), 2);
        }
    }

    /**
     * Only RESULT_OK with data is handled. A task result replaces the cached task. An edit result
     * replaces the topic, runs init again and marks the change. A donation result replaces the
     * topic, flags the donation view for an update and reloads from the server with init. That
     * last case has no break and falls into default, which does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_TO_TASK_DETAIL_ACTIVITY:
                    task = data.getParcelableExtra("EXTRA_INFO_TASK");
                    break;
                case REQUEST_CODE_EDIT_TOPIC:
                    topic = data.getParcelableExtra("topic");
                    init();
                    topicChange = true;
                    break;
                case REQUEST_CODE_FORWARD_DONATION:
                    topic = data.getParcelableExtra("topic");
                    donationView.isDonationUpdate = true;
                    loadTopicData(topicId, true);

                default:
                    break;
            }
        }
    }

    /**
     * Picks the auto-confirm endpoint or the application endpoint from topic.getAutoConfirm(). On
     * success it caches the task, relabels the button and updates the counters and the topic, so
     * the caller sees the claim.
     */
    private void generateTask() {
        TaskService taskService = RetrofitManager.getInstance().createRequest(TaskService.class);
        Call<CommonResult> call;
        if (topic.getAutoConfirm() != null && topic.getAutoConfirm()) {
            call = taskService.generateAutoConfirmTask(topicId);
        } else {
            call = taskService.generateTask(topicId);
        }

        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        // A duplicate claim is treated as success and the button is relabeled. A
                        // status error means the reward has ended. Other error codes are only
                        // logged.
                        switch (result.getCode()) {
                            case Constant.REWARD_TASK_RECEIVED:
                                isGetTheTask = true;
                                taskReceived();
                                break;
                            case Constant.TOPIC_STATUS_ERROR:
                                showToast(btn_receiveTask, "悬赏任务已经结束");
                                rewardComplete();
                                break;
                        }
                    } else {
                        Log.d(TAG, "onResponse: 领取任务完成，已经通知悬赏发布者，等待对方确认，也可以主动联系对方");
                        JSONObject data = (JSONObject) result.getData();
                        if (data == null) {
                            return;
                        }

                        task = data.toJavaObject(Task.class);
                        isGetTheTask = true;
                        taskReceived();
                        if (topic.getAutoConfirm() != null && topic.getAutoConfirm()) {
                            showToast(btn_receiveTask, "任务领取成功！");
                            // Auto-confirmed claims count as confirmed straight away, with null
                            // treated as 0, so the first claim shows 1.
                            confirmTaskSize = (confirmTaskSize == null ? 0 : confirmTaskSize) + 1;
                            topic.setConfirmTaskSize(confirmTaskSize);
                            tv_confirmTaskSize.setText("" + String.valueOf(confirmTaskSize));
                        } else {
                            showToast(btn_receiveTask, "申请已发出，等待对方确认！");
                        }
                        // The claim button is wired only in the reward branch of loadTopicData,
                        // which also sets receiveTaskSize to a number. That makes this increment
                        // work on a value that is already set.
                        receiveTaskSize += 1;
                        tv_receiveTaskSize.setText("" + String.valueOf(receiveTaskSize));

                        // The claim is copied into the topic so the result intent carries the
                        // received state and the new count.
                        topic.setHadReceive(true);
                        topic.setReceiveTaskSize(receiveTaskSize);

                        topicChange = true;
                    }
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

    /**
     * Deletes the topic identified by the topicId field. On success topicDelete is set, and after
     * 2000 ms onFinishActivity returns the delete extra. Type and status errors and an
     * already-deleted topic each get their own message.
     */
    void deleteTopic(Topic_1 t) {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .delete_v1(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                int code = result.getCode();
                                if (code == Constant.TOPIC_TYPE_ERROR) {
                                    showToast("主题类型错误，不能删除");
                                } else if (code == Constant.TOPIC_STATUS_ERROR) {
                                    showToast("主题状态错误，不能删除");
                                } else if (code == Constant.DOC_ID_INVALID) {
                                    showToast_v1("当前主题已被删除！");
                                } else {
                                    showToast(getString(R.string.system_busy));
                                }
                            } else {
                                Log.d(TAG, "onResponse: 删除完成");
                                topicDelete = true;
                                showToast("删除成功,2s后自动跳转");

                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override public void run() {
                                                onFinishActivity();
                                            }
                                        },
                                        2000);
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(getString(R.string.system_busy));
                    }
                });
    }

    /**
     * These three helpers only relabel the claim button. The click handler in setupReward still
     * decides what a tap does.
     */
    private void taskReceived() {
        btn_receiveTask.setText("查看任务详情");
    }

    private void rewardComplete() {
        btn_receiveTask.setText("悬赏已完结");
    }

    /**
     * 悬赏已经取消
     */
    private void rewardCancel() {
        btn_receiveTask.setText("悬赏已取消");
    }

    /**
     * All three coupon callbacks go to the private setResult(Coupon) overload. It does not set the
     * activity result: it stores the coupon on the topic and marks the change.
     */
    @Override
    public void onSendCouponComplete(Coupon coupon) {
        setResult(coupon);
    }

    @Override
    public void onReceiveCouponComplete(Coupon coupon) {
        setResult(coupon);
    }

    @Override
    public void onCouponStatusChange(Coupon coupon) {
        setResult(coupon);
    }

    private void setResult(Coupon coupon) {
        // A coupon callback that arrives before the topic has loaded is ignored.
        if (topic == null) {
            return;
        }
        topic.setCoupon(coupon);
        topicChange = true;
    }

    /**
     * Gives up management of topicId. On success the manager fields of the given topic are
     * cleared, isManager becomes false, the bottom bar switches to the non-manager state, and a
     * local ACTION_TOPIC_MANAGER_REMOVE broadcast carries the updated topic.
     */
    void exitManagerTopic(Topic_1 t) {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .giveUpManager(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.i(TAG, "onResponse:" + result.getErrMsg());
                                int code = result.getCode();
                                // No-authority, type and status errors each get a specific
                                // message. Any other code shows the generic busy text.
                                if (code == Constant.NO_AUTHORITY) {
                                    showToast("你不是管理员,权限不足");
                                } else if (code == Constant.TOPIC_TYPE_ERROR) {
                                    showToast("主题类型错误,不能退出管理");
                                } else if (code == Constant.TOPIC_STATUS_ERROR) {
                                    showToast("该主题目前已经管理员空缺状态，不能进行此操作，如有疑问，请联系客服");
                                } else {
                                    showToast(getString(R.string.system_busy));
                                }
                            } else {
                                showToast("放弃管理职务完成");
                                //删除便令管理者为空
                                t.setManager(null);
                                t.setManagerId(null);
                                isManager = false;

                                commentBottomBar.onManagerGiveUp();

                                LocalBroadcastManager.getInstance(TopicDetailsActivity.this)
                                        .sendBroadcast(new Intent("ACTION_TOPIC_MANAGER_REMOVE")
                                                .putExtra("topic", t));
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast("系统出现错误");
                    }
                });
    }

    /**
     * Asks to become manager. On success isManager becomes true and the bottom bar switches to the
     * manager state. Among the error codes, only TOPIC_STATUS_ERROR (the topic already has a
     * manager) shows a message. A failure only hides the progress bar.
     */
    private void applyForManager() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .applyForManager(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                int code = result.getCode();
                                if (code == Constant.TOPIC_STATUS_ERROR) {
                                    showToast("该主题有管理员，不能申请成为管理员，如有疑问，请联系客服");
                                }
                            } else {
                                showToast("申请成功，你已经成为管理员");
                                isManager = true;
                                commentBottomBar.onApplyManagerSuccess();
                            }
                        } else {
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * After an account switch the topic is reloaded with init, so isManager, the task state and
     * the labels match the new user. The hint is reset without clearing typed text, and the
     * comment view is notified.
     */
    @Override
    protected void onAccountChange() {
        super.onAccountChange();
        loadTopicData(topicId, true);

        commentBottomBar.showHintNotClearContent("说点什么");
        commentView.onAccountChange();
    }
}
