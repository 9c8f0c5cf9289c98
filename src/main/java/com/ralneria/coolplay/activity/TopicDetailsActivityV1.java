/*
 * Shows one topic's detail screen: a title bar, an optional looping video, a picture and donation
 * list, a bottom-sheet comment panel and a bottom comment bar. A topic arrives either as a
 * parcelled object, which is shown at once and then refreshed from the server, or as a bare id, in
 * which case nothing is built until loadTopicData returns. Each server load replaces the shared
 * topic field and then drives init or initPicturesList, the comment bar and the coupon view.
 * Widgets report back through the listener interfaces this activity implements, and manager
 * actions chosen in the bottom dialog call the server and set the flags topicDelete, topicChange
 * and topicBackOut. onFinishActivity turns those flags into the result intent when the screen
 * closes.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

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
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TopicDetailAdapter;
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
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.CommentBottomBar;
import com.ralneria.coolplay.widget.CommentDialog;
import com.ralneria.coolplay.widget.CommentView;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.IJKVideoPlayer;
import com.ralneria.coolplay.widget.MultipleCouponView;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.TitleBar;
import com.ralneria.coolplay.widget.TopicDonationViewHolder;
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

/**
 * Listens for the comment view, comment bar, donation holder, title bar, bottom dialog, comment
 * dialog and coupon view, so each of these widgets calls back into this activity for navigation,
 * network calls and changes to the shared topic.
 */
public class TopicDetailsActivityV1 extends BaseActivity implements CommentView.InteractionListener,
        CommentBottomBar.InteractionListener, TopicDonationViewHolder.DonationListener,
        TitleBar.InteractionListener, BottomDialog.InteractionListener, CommentDialog.InteractionListener, MultipleCouponView.InteractionListener {

    @BindView(R.id.rv_picture_list)
    RecyclerView rv_pictureList;
    @BindView(R.id.top_bar)
    TitleBar topBar;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.comment_view)
    CommentView commentView;
    @BindView(R.id.comment_bottom_bar)
    CommentBottomBar commentBottomBar;
    @BindView(R.id.video_player)
    IJKVideoPlayer videoPlayer;
    @BindView(R.id.iv_red_packet)
    MultipleCouponView couponView;

    /**
     * Posted by onHaveNotMoreData with a 2000 ms delay to swap the refresh layout's footer for the
     * no-more-data footer; onDestroy removes any pending copies so none runs after the activity is
     * gone.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setFooterView(new NoMoreDataFooter(TopicDetailsActivityV1.this));
        }
    };

    /**
     * Controls the comment_view bottom sheet. It starts hidden and is moved between hidden,
     * collapsed and expanded by showCommentView, hideCommentView and onCommentItemClick.
     */
    private BottomSheetBehaviorV2<View> bottomSheetBehavior;
    private ViewAnimator viewAnimator;
    /**
     * Guard flags for the comment bar slide animation: a show request is ignored while a show
     * runs, and a hide request while a hide runs. bottomBarIsHide holds the settled position and
     * is written only in each animation's stop callback.
     */
    private boolean isShowingHideAnimate;
    private boolean isShowingDisplayAnimate;
    private boolean bottomBarIsHide;


    private Topic_1 topic;
    private String topicId;
    private TopicDetailAdapter topicDetailAdapter;
    private boolean isManager;  // 是否为管理员
    /**
     * Taken from topic.getManager() in init and may be null; it is read only to fill the accused
     * author id when the user reports the topic.
     */
    private User author;
    /**
     * Set after a successful report, so a second tap on the report item shows a toast instead of
     * sending again. It is kept for the life of the activity.
     */
    private boolean hadAccusation;
    private boolean topicDelete;  // 删除主题的标记
    private boolean topicChange; // 主要记录主体发生改变的行为
    private boolean topicBackOut;  // 撤回主题的标记
    /**
     * Refilled from the topic on each init call; it is cleared first so that repeated init calls
     * do not duplicate entries.
     */
    private List<String> pictures = new ArrayList<>();
    /**
     * Last settled sheet state (expanded, collapsed or hidden). Settling and dragging are not
     * stored, so the callback can tell when the sheet has just left the expanded state.
     */
    private int lastState;
    /**
     * Holds the task returned from the task detail screen through onActivityResult.
     */
    private Task task;
    private boolean isGetTheTask;
    private static final String TAG = "TopicDetailsActivityV1";
    /**
     * Request codes checked in onActivityResult. Task detail is 0, topic edit is 1 and donation
     * management is 3.
     */
    private static final int REQUEST_CODE_EDIT_TOPIC = 1;
    public static final int REQUEST_CODE_TO_TASK_DETAIL_ACTIVITY = 0;
    public static final int REQUEST_CODE_FORWARD_DONATION = 3;
    /**
     * Recomputed in init from whether the topic has a non-empty video path. It chooses between the
     * full-screen video layout and the plain title bar layout.
     */
    private boolean hasVideo = true;

    /**
     * 开启主题的详情页面
     */
    public static void startActivity(Context context, Topic_1 topic) {

        // A null context or topic is only logged and the method returns, so the caller gets
        // neither an exception nor a screen. The whole topic goes under the key "topic", which
        // onCreate shows before the server answers.
        if (context == null) {
            Log.e(TAG, "startActivity: context 不能为空");
            return;
        }

        if (topic == null) {
            Log.e(TAG, "startActivity: topicId 不能为空");
            return;
        }
        context.startActivity(new Intent(context, TopicDetailsActivityV1.class).putExtra("topic", topic));
    }

    /**
     * 开启主题的详情页面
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

        // Only the id is passed, under "topicId". onCreate then builds nothing until the server
        // returns the topic.
        context.startActivity(new Intent(context, TopicDetailsActivityV1.class).putExtra("topicId", topicId));
    }

    /**
     * Same as the context variant, but started for a result. The caller later receives the intent
     * built in onFinishActivity, with the topic and its change flags.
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

        activity.startActivityForResult(new Intent(activity, TopicDetailsActivityV1.class).putExtra("topic", topic), requestCode);
    }

    /**
     * Id-only variant started for a result. Like the others, it logs and returns on null input.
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

        activity.startActivityForResult(new Intent(activity, TopicDetailsActivityV1.class).putExtra("topicId", topicId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_topic_details_v1);
        ButterKnife.bind(this);
        // Runs right after binding so the sheet starts hidden. The show and hide helpers and the
        // back handling read its state later.
        initBottomSheetBehavior();

        // --------------------------
        // 获取第一次需要加载的 topic 或 topicId
        // 数据加载逻辑的核心逻辑
        // --------------------------
        topic = getIntent().getParcelableExtra("topic");
        topicId = getIntent().getStringExtra("topicId");

        // With a parcelled topic the views are built at once, and the server copy then rebuilds
        // only the list (false). With only an id, the full init runs from the server response
        // (true).
        if (topic != null) {
            topicId = topic.getId();
            Log.i(TAG, "onCreate: " + topic);
            init();
            loadTopicData(topicId, false);

        } else {
            loadTopicData(topicId, true);
        }

        // 初始化下拉刷新控件
        initRefreshLayout();
        // Opening with the extra value "comment" shows the sheet and opens the comment input at
        // once, with the default hint.
        String messageInfo = getIntent().getStringExtra("EXTRA_INFO_MESSAGE");
        if ("comment".equals(messageInfo)) {
            commentBottomBar.et_content.setHint("说点什么");
            onPrepareComment();
            commentBottomBar.displayCommentEditView();
        }
    }

    private void initBottomSheetBehavior() {
        // The sheet is made hideable before the hidden state is requested, so it can start
        // off-screen.
        bottomSheetBehavior = BottomSheetBehaviorV2.fromV2(findViewById(R.id.comment_view));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehaviorV2.STATE_HIDDEN);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                Log.d(TAG, "onStateChanged: " + newState);
                // Moving from expanded to collapsed, or starting to settle from expanded, means
                // the typing view was dismissed. The keyboard is hidden and the comment target is
                // reset to the topic with the default hint.
                if ((newState == BottomSheetBehaviorV2.STATE_SETTLING || newState == BottomSheetBehaviorV2.STATE_COLLAPSED)
                        && lastState == BottomSheetBehaviorV2.STATE_EXPANDED) {

                    hideSoftKeyboard();
                    commentBottomBar.showHint("说点什么");
                    commentView.prepareComment();
                }

                // Only settled states are stored. If SETTLING were stored, the
                // expanded-to-collapsed check above would fail on the COLLAPSED event that follows
                // it.
                if (newState == BottomSheetBehaviorV2.STATE_EXPANDED || newState == BottomSheetBehaviorV2.STATE_COLLAPSED
                        || newState == BottomSheetBehaviorV2.STATE_HIDDEN) {

                    lastState = newState;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The comment layout follows the sheet: slideOffset runs from -1 (hidden) through
                // 0 (collapsed) to 1 (expanded), so height*(1+offset) is 0 when hidden, the height
                // when collapsed and twice the height when expanded. For example, a 1000 px sheet
                // at offset -0.5 gives 500. NaN values are skipped.
                float height = bottomSheet.getHeight();
                float scrollY = height * (1 + slideOffset);
                if (!Float.isNaN(scrollY)) {
                    Log.d(TAG, "scrollY: " + scrollY);
                    commentBottomBar.setCommentLayoutTranslationY(scrollY);
                }
            }
        });
    }

    private void init() {

        Log.d(TAG, topic.toString());

        // 主要功能就是判断登录用户是否为主题的管理员
        User manger = topic.getManager();
        if (manger != null) {
            // The manager's uid is compared with the logged-in user's uid. When the topic has no
            // manager, the flag keeps its previous value.
            isManager = TextUtils.equals(manger.getuId(), UserProfileManager.getInstance().getLoginUserInfo().getuId());
        }

        author = topic.getManager();

        pictures.clear();
        // Requires getPictures() to be non-null here. initPicturesList also returns early on an
        // empty list.
        pictures.addAll(topic.getPictures());

        // 初始化标题栏
        topBar.init(topic.getTitle(), this);

        hasVideo = !TextUtils.isEmpty(topic.getVideo());
        if (hasVideo) {

            // Notch detection answers through a callback. Without a notch the status bar becomes
            // translucent over the video, so the comment view gets a placeholder as tall as the
            // status bar, or 20 dp when the reported height is 0. With a notch the placeholder is
            // 0.
            NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    Log.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                    if (!notchScreenInfo.hasNotch) {

                        SoftKeyboardFixerForFullscreen.assistActivity(TopicDetailsActivityV1.this);
                        StatusBarCompat.translucentStatusBar(TopicDetailsActivityV1.this, true);

                        topBar.adaptVideo();

                        int statusBarHeight = Utils.getStatusBarHeight(TopicDetailsActivityV1.this);

                        if (statusBarHeight == 0) {
                            statusBarHeight = Utils.dpToPx(20, TopicDetailsActivityV1.this);
                        }

                        commentView.setPlaceHolderHeight(statusBarHeight);

                    } else {
                        topBar.adaptVideoHasNotch();
                        commentView.setPlaceHolderHeight(0);
                    }
                }
            });

            // In the video layout, shifts the comment bar background up by 45 dp.
            commentBottomBar.scrollBackground(-Utils.dpToPx(45, this));
            String videoUrl = topic.getVideo();
            // Relative video paths get the OSS topic video prefix. Values that already start with
            // "http" are used unchanged.
            if (videoUrl != null && !videoUrl.startsWith("http")) {
                videoUrl = AliOssService.TOPIC_VIDEO_PRE_URL + videoUrl;
            }

            String cover = Utils.getCoverUrl(topic, "");

            GSYVideoType.setShowType(4);
            videoPlayer.loadCoverImage(cover);
            // The player is set up with the URL, made visible, set to loop and then started.
            // onResume and onPause later resume and pause it, and onDestroy releases it.
            videoPlayer.setUp(videoUrl, false, "");
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setLooping(true);
            videoPlayer.startPlayLogic();

        } else {
            // Without a video the player is removed from the layout, no status bar placeholder is
            // needed and the normal title bar style is applied.
            videoPlayer.setVisibility(View.GONE);
            commentView.setPlaceHolderHeight(0);
            topBar.updateTopBar();
        }

        // 加载图片信息, 要等到前置条件即上述代码执行完成
        initPicturesList();
        setOnScrollListener();
        commentView.init(topic, this);
    }


    /*
     * 初始化刷新控件，设置刷新监听
     */
    private void initRefreshLayout() {
        // Pull-down refresh is disabled and only load-more is on. Load-more is used solely to page
        // the donation section of the list.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoadingMore() {
                Log.i(TAG, "onLoadingMore: 加载更多捐赠数据");
                // Load-more works only while the donation row is laid out. Its view is looked up
                // by adapter position. If that row is off-screen, the refresh completes at once.
                // Otherwise the holder loads the next page and later calls onLoadDonationComplete.
                Integer position = topicDetailAdapter.getDonationItemPosition();
                if (position != null) {

                    View donationView = rv_pictureList.getLayoutManager().findViewByPosition(position);

                    if (donationView == null) {
                        Log.e(TAG, "onLoadingMore: 没有获取到 捐赠子view :" + position);
                        refreshLayout.refreshComplete();
                        return;
                    }

                    RecyclerView.ViewHolder donationHolder = rv_pictureList.getChildViewHolder(donationView);
                    if (donationHolder instanceof TopicDonationViewHolder) {
                        ((TopicDonationViewHolder) donationHolder).loadData();
                    }
                }
            }
        });

    }

    /**
     * 使用topicId 加载topic数据
     *
     * @param topicId         主题id
     * @param refreshAllViews 标记是否重新刷新整个view
     */
    private void loadTopicData(String topicId, boolean refreshAllViews) {
        // 加载主题数据
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .getTopicFromMysql(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        // A non-2xx reply or an empty body is only logged, and the screen keeps
                        // what it already shows. Among error codes, only DOC_ID_INVALID produces a
                        // message, the deleted-topic toast.
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());

                            int errorCode = result.getCode();

                            if (errorCode == Constant.DOC_ID_INVALID) {
                                showToast_v1("当前主题已被删除！");
                            }

                            return;
                        }

                        // The payload is cast to a fastjson JSONObject and mapped to Topic_1. This
                        // replaces the topic field as a whole, so any value set only on the
                        // previous object is not carried over.
                        JSONObject data = (JSONObject) result.getData();
                        if (data == null) {
                            return;
                        }

                        Log.d(TAG, "onResponse: 从后端查询回来的topic 数据：" + data.toString());
                        topic = data.toJavaObject(Topic_1.class);

                        // A full rebuild goes through init(). Otherwise only the list is rebuilt,
                        // so its reward and donation parts show the server copy.
                        if (refreshAllViews) {
                            init();

                        } else {

                            // 针对非首次加载进来的数据,将topic中重要数据进行更新,然后再进行数据刷新view的操作
                            initPicturesList();
                        }

                        // Comment and praise counts fall back to 0 when the server omits them. The
                        // bar is re-initialised after every load, so its totals follow the server
                        // copy.
                        commentBottomBar.init(topic,
                                topic.getCommentSize() == null ? 0 : topic.getCommentSize(),
                                topic.getPraiseSize() == null ? 0 : topic.getPraiseSize(),
                                TopicDetailsActivityV1.this);

                        // Runs after the topic is replaced, so the coupon view and its listener
                        // see the fresh server data and the current isManager value.
                        initMultipleCouponView();
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    private void initMultipleCouponView() {

        // Area, school and industry topics always initialise the coupon view. Other types
        // initialise it only for the manager or when a coupon already exists; for example, a
        // reward topic without a coupon seen by a non-manager leaves it uninitialised. The
        // listener is set in every case.
        Integer type = topic.getType();
        if (type != null && (type == TopicConstant.TOPIC_TYPE_AREA || type == TopicConstant.TOPIC_TYPE_SCHOOL || type == TopicConstant.TOPIC_TYPE_INDUSTRY)) {
            couponView.init(topic);

        } else if (isManager || topic.getCoupon() != null) {
            couponView.init(topic);
        }

        couponView.setListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 处理从页面栈的中取出来的内容
        // 这种情况一般是 TopicDetailActivity 在返回栈的情况
        super.onNewIntent(intent);
        // Repeats onCreate's two loading paths for the new intent. Afterwards any open sheet and
        // the edit view are closed, so the new topic starts in the default state.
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

    private void initPicturesList() {

        // A topic without pictures returns here, so the list keeps whatever adapter it already
        // had.
        if (topic.getPictures() == null || topic.getPictures().size() == 0) {
            return;
        }

        // The layout manager is set once. Later calls give the list a new adapter for the current
        // topic.
        if (topicDetailAdapter == null) {

            topicDetailAdapter = new TopicDetailAdapter(this, topic);

            topicDetailAdapter.setDonationListener(this);

            // A one-column grid, so each list item takes the full width.
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
            rv_pictureList.setLayoutManager(mLayoutManager);
            rv_pictureList.setAdapter(topicDetailAdapter);

        } else {
            topicDetailAdapter = new TopicDetailAdapter(this, topic);
            topicDetailAdapter.setDonationListener(this);
            rv_pictureList.setAdapter(topicDetailAdapter);
            // runOnUiThread runs the notify at once when already on the main thread, and posts it
            // otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topicDetailAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void setOnScrollListener() {

        // Any touch on the list closes the comment sheet. Returning false lets the list still
        // receive the touch, so scrolling works.
        rv_pictureList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentView();
                return false;
            }
        });

        rv_pictureList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    // 返回时先隐藏评论视图
    @Override
    public void onBackPressed() {

        // The first back press only closes an open comment sheet; a later press leaves the screen.
        if (hideCommentView()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            // The play icon and playback follow the activity lifecycle. The null check covers
            // lifecycle calls that happen when the player was not bound.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 处理返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here in every case. It either closes the sheet or leaves
            // through onFinishActivity, which sets the result intent before finishing.
            if (hideCommentView()) {
                return true;
            }

            onFinishActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onFinishActivity() {
        if (topicDelete) {
            // The result is always RESULT_OK with the current topic. A deleted topic carries only
            // EXTRA_TOPIC_DELETE. Otherwise the back-out and change extras are added only when
            // their flag is set, so the caller can tell a plain close from one that altered the
            // topic.
            setResult(RESULT_OK, new Intent().putExtra("topic", topic).putExtra("EXTRA_TOPIC_DELETE", topicDelete));
        } else {
            Intent intent = new Intent().putExtra("topic", topic);
            if (topicBackOut) {
                intent.putExtra("EXTRA_TOPIC_BACK_OUT", true);
            }

            if (topicChange) {
                intent.putExtra("EXTRA_TOPIC_CHANGE", true);
            }

            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            // Releases the player's resources. Any pending footer swap is removed after it.
            videoPlayer.release();
        }

        handler.removeCallbacks(runnable);
    }

    @Override
    public void onHideCommentView() {
        hideCommentView();
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void firstLoadDataComplete(int type, boolean b) {
        // Every first-load callback hides the progress bar, whatever type and flag it reports.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateNormalCommentSuccess() {
        // commitComplete lets the bar reset after a sent comment. On error, the commit button is
        // re-enabled instead, so the user can retry.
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

    @Override
    public void showProgressBar(boolean option) {
        // Visibility changes only when it differs from the requested state; repeated calls with
        // the same value do nothing.
        if (option && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!option && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadDonationComplete() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onHaveNotMoreData() {
        // The footer swap waits 2000 ms. Each call posts another copy, and all copies are removed
        // in onDestroy.
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onLoadCommentSuccess(boolean haveNotMoreData) {
    }

    @Override
    public void onCommitDonationComplete(Double account, Double balance) {

        showToast(getString(R.string.donation_complete));

        // The received amount is always stored. The balance is stored only for non-expose topics.
        // The local updated time and topicChange tell the caller that the topic changed.
        topic.setDonationReceived(account);
        if (topic.getType() != TopicConstant.TOPIC_TYPE_EXPOSE) {
            topic.setDonationBalance(balance);
        }

        topic.setUpdated(new Date());

        topicChange = true;
    }

    @Override
    public void onLoadCommentError() {
    }

    @Override
    public void onCommentItemClick(String commentHint) {
        // 将评论区域弹出
        commentBottomBar.showHint(commentHint);
        // For a reply, the hint is shown and the keyboard opened first. The sheet is expanded if
        // needed, and the comment bar slides back into view over 300 ms.
        commentBottomBar.showSoftKeyBord();

        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        animateAndDisplayBottomBar(300);
    }

    @Override
    public void onCommentItemClick(Comment comment) {

    }

    @Override
    public void onCommit(String content) {
        // The keyboard is hidden before the comment view sends. topicChange is set at once, before
        // the server answers.
        hideSoftKeyboard();

        commentView.commitComment(content);
        topicChange = true;
    }

    @Override
    public void onAddPraise() {
        // topicChange is set before the request is sent. Failures are only logged, and nothing
        // here reverts what the comment bar shows.
        topicChange = true;

        RetrofitManager.getInstance()
                .createRequest(CommentService.class)
                .addTopicPraise(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, result.getErrMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onRemovePraise() {
        // Mirror of onAddPraise for removing the praise. The flag is set first and errors are only
        // logged.
        topicChange = true;

        RetrofitManager.getInstance()
                .createRequest(CommentService.class)
                .removeTopicPraise(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, result.getErrMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }


    @Override
    public void onPrepareComment() {
        // Resets the comment target to the topic itself, then opens the sheet.
        commentView.prepareComment();
        showCommentView();
    }

    @Override
    public void onApplyForManager() {
        applyForManager();
    }


    private void showCommentView() {
        // 展现评论视图
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setSkipCollapsed(false);
        }
    }

    /**
     * 隐藏起评论视图,恢复到原始样子
     *
     * @return true 表示成功移除了评论界面, false 表示没有移除评论界面
     */
    private boolean hideCommentView() {
        // The keyboard is hidden in every case. A visible sheet is hidden using the decor view
        // height as its offset. The return value lets back handling consume only the press that
        // closed it.
        hideSoftKeyboard();
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ||
                bottomSheetBehavior.getState() == BottomSheetBehaviorV2.STATE_COLLAPSED ||
                bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {


            int screenHeight = getWindow().getDecorView().getHeight();
            Log.i(TAG, "hideCommentView: 屏幕高度:" + screenHeight);
            bottomSheetBehavior.setStateHidden(screenHeight);

            return true;
        }

        return false;
    }


    /**
     * The background offset is dy minus the bar height, capped at 0. With a 150 px bar, dy 100
     * gives -50 and dy 200 gives 0.
     */
    void scrollBottomBarBackground(int dy) {
        if ((dy - commentBottomBar.getHeight()) <= 0) {
            commentBottomBar.scrollBackground(dy - commentBottomBar.getHeight());
        } else {
            commentBottomBar.scrollBackground(0);
        }
    }

    void scrollToCommentView() {
    }


    /**
     * 展示评论输入区域
     */
    private void animateAndDisplayBottomBar(long duration) {

        // Runs only when the bar is hidden and no show animation is already running. translationY
        // animates from its current value back to 0, and onStop clears both flags.
        if (bottomBarIsHide && !isShowingDisplayAnimate) {

            if (viewAnimator == null) {
                viewAnimator = new ViewAnimator();
            }

            if (isShowingHideAnimate) {
                Log.d(TAG, "取消隐藏BottomBar的动画");
                viewAnimator.cancel();
            }

            isShowingDisplayAnimate = true;

            ViewAnimator.animate(commentBottomBar)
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

    /**
     * 隐藏评论输入区域
     */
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

            ViewAnimator.animate(commentBottomBar)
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
     * 判断一个view 是否被遮盖. 简单的来说,x轴和y轴都不被遮盖才算没有被遮盖
     *
     * @return 是否被覆盖
     */
    private boolean isCover(View view) {
        Rect mRect = new Rect();
        boolean visibility = view.getGlobalVisibleRect(mRect);
        return !visibility || mRect.width() < view.getMeasuredWidth() || mRect.height() < view.getMeasuredHeight();
    }

    // -------------------------------
    // top bar right image 点击
    // 弹窗实现

    void showBottomDialog() {
        // 需要设置不同的item

        List<String> itemList = new ArrayList<>();
        // Managers get the item list generated from the topic; everyone else gets only the report
        // item. The item texts are the strings that onDialogItemViewClick matches.
        if (isManager) { // 管理员
            itemList = Utils.generateTopicBottomDialogItems(topic);

        } else {
            itemList.add("举报");
        }

        BottomDialog bottomDialog = new BottomDialog(this, itemList, this);
        bottomDialog.show();
    }

    void accusationTopic(Accusation accusation) {

        // Without a network the report is not sent and only a toast is shown. Otherwise the
        // progress bar stays up until the callback hides it.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .accusationTopic(accusation)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        Log.d(TAG, "onResponse: 举报完成");
                        showToast(getString(R.string.accusation_complete));
                        // Set only on a server success, so a failed report can be tried again.
                        hadAccusation = true;
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {

                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }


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
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            int code = result.getCode();
                            // Known error codes get specific toasts: pending tasks, or a reward
                            // already cancelled. Any other code shows the system-busy message.
                            switch (code) {
                                case Constant.REWARD_TOPIC_STATUS_ERROR:
                                    showToast("还有任务没有处理,不能撤回");
                                    break;

                                case Constant.REWARD_TOPIC_ALREADY_CANCEL:
                                    showToast("主题已经撤回,不可重复撤回4");
                                    break;

                                default:
                                    showToast(getString(R.string.system_busy));
                                    break;
                            }
                            return;
                        }

                        // On success the data is the user's deposit pool as a BigDecimal, stored
                        // in the profile as a double. The reward is marked cancelled, both flags
                        // are set, and the screen closes through onFinishActivity after 2000 ms.
                        BigDecimal mTotalPool = (BigDecimal) result.getData();
                        UserProfileManager.getInstance().setDeposit(mTotalPool.doubleValue());
                        topic.setRewardStatus(TopicConstant.REWARD_STATUS_CANCEL);
                        topicChange = true;
                        topicBackOut = true;

                        showToast("撤回成功,2s后自动关闭页面");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                onFinishActivity();
                            }
                        },2000);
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
        String gender;
        if (user.getGender() != null) {
            if (user.getGender().equals("f")) {
                gender = "女";
            } else if (user.getGender().equals("m")) {
                gender = "男";
            } else {
                gender = null;
            }
        } else {
            gender = "未设置";
        }
        return gender;
    }

    @Override
    public void onLeftImageClick() {
        if (hideCommentView()) {
            return;
        }

        onFinishActivity();
    }

    @Override
    public void onRightImageClick() {
        showBottomDialog();
    }

    @Override
    public void onDialogItemViewClick(int position, String text) {

        // 列表对话框点击事件
        if (TextUtils.equals(text, "举报")) {

            if (hadAccusation) {
                showToast_v1("已经举报过了哦！");
                return;
            }

            Accusation accusation = new Accusation();
            accusation.setTopicId(topicId);
            // The author id is null when the topic had no manager at init.
            accusation.setAuthorId(author == null ? null : author.getuId());
            accusation.setaUid(UserProfileManager.getInstance().getUserID());

            accusationTopic(accusation);

        } else if (TextUtils.equals(text, "编辑")) {

            // The type is null-checked before unboxing. Only reward topics whose reward is
            // executing are blocked from editing.
            if (topic.getType() != null && topic.getType() == TopicConstant.TOPIC_TYPE_REWARD && topic.getRewardStatus() == TopicConstant.REWARD_STATUS_EXECUTING) {

                showToast("悬赏任务正在执行中，不能编辑");
                return;
            }

            startActivityForResult(new Intent(TopicDetailsActivityV1.this, TopicEditActivity.class)
                    .putExtra("topic", topic), REQUEST_CODE_EDIT_TOPIC);

        } else if (TextUtils.equals(text, "管理捐赠")) {

            startActivityForResult(new Intent(this, ForwardDonationActivity.class)
                            .putExtra("topic", topic),
                    REQUEST_CODE_FORWARD_DONATION);

        } else if (TextUtils.equals(text, "撤回悬赏")) {

            if (topic.getRewardStatus() == TopicConstant.REWARD_STATUS_EXECUTING) {
                showToast("悬赏任务正在执行中，不能拆回悬赏");
                return;
            }

            // Revoke, delete and giving up the manager role each open a confirm dialog. The server
            // call runs only from its confirm callback.
            final ConfirmDialog dialog = new ConfirmDialog(TopicDetailsActivityV1.this,
                    "提醒", "确认撤回悬赏,退回保证金吗？", true);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    revokeReward();
                }
            });

        } else if (TextUtils.equals(text, "删除")) {

            final ConfirmDialog dialog = new ConfirmDialog(TopicDetailsActivityV1.this,
                    "提醒", "确认删除吗？", true);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    deleteTopic(topic);
                }
            });

        } else if (TextUtils.equals(text, "放弃管理职务")) {

            final ConfirmDialog dialog = new ConfirmDialog(TopicDetailsActivityV1.this,
                    "提醒", "确认放弃管理权限吗?", true);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    exitManagerTopic(topic);
                }
            });

        } else if (TextUtils.equals(text, "移交管理职务")) {

            // Transfer of authority is started with request code 2.
            Intent intent = new Intent(this, TransferAuthorityActivity.class)
                    .putExtra("topic", topic);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results with data are handled. A task result is stored. An edit result
        // replaces the topic and rebuilds the views from it locally. A donation result triggers a
        // full reload from the server.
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
                    loadTopicData(topicId, true);  // 管理捐赠必定会对于主题本身的数据有影响
                    break;
            }
        }
    }

    void deleteTopic(Topic_1 topic) {

        progressBar.setVisibility(View.VISIBLE);

        // The delete request is sent with the topicId field. The three known error codes get their
        // own toasts.
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .delete_v1(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());

                            int errorCode = result.getCode();

                            if (errorCode == Constant.TOPIC_STATUS_ERROR) {
                                showToast("主题状态错误，不能删除");
                            } else if (errorCode == Constant.TOPIC_TYPE_ERROR) {
                                showToast("主题类型错误，不能删除");
                            } else if (errorCode == Constant.DOC_ID_INVALID) {
                                showToast_v1("当前主题已被删除！");
                            } else {
                                showToast(getString(R.string.system_busy));
                            }

                        } else {
                            Log.d(TAG, "onResponse: 删除完成");

                            // topicDelete makes onFinishActivity send EXTRA_TOPIC_DELETE. The
                            // screen closes 2000 ms after the success toast.
                            topicDelete = true;
                            showToast("删除成功,2s后自动跳转");

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onFinishActivity();
                                }
                            }, 2000);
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
        // All three coupon callbacks come here. The coupon is stored on the current topic and
        // marked as a change, and nothing happens while no topic is loaded.
        if (topic != null) {
            topic.setCoupon(coupon);
            topicChange = true;
        }
    }

    void exitManagerTopic(Topic_1 topic) {

        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .giveUpManager(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast("系统繁忙");
                            return;
                        }

                        if (result.isError()) {
                            Log.i(TAG, "onResponse:" + result.getErrMsg());
                            int errorCode = result.getCode();

                            if (errorCode == Constant.TOPIC_STATUS_ERROR) {
                                showToast("该主题目前已经管理员空缺状态，不能进行此操作，如有疑问，请联系客服");

                            } else if (errorCode == Constant.TOPIC_TYPE_ERROR) {
                                showToast("主题类型错误,不能退出管理");

                            } else if (errorCode == Constant.NO_AUTHORITY) {
                                showToast("你不是管理员,权限不足");

                            } else {
                                showToast(getString(R.string.system_busy));
                            }

                        } else {

                            // On success the manager fields are cleared locally and the bar
                            // switches to the non-manager state. A local broadcast,
                            // ACTION_TOPIC_MANAGER_REMOVE, carries the updated topic to other
                            // screens in this app.
                            showToast("放弃管理职务完成");
                            topic.setManager(null);
                            topic.setManagerId(null);
                            isManager = false;
                            commentBottomBar.onManagerGiveUp();
                            LocalBroadcastManager.getInstance(TopicDetailsActivityV1.this)
                                    .sendBroadcast(new Intent("ACTION_TOPIC_MANAGER_REMOVE").putExtra("topic", topic));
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
                        if (!response.isSuccessful() || result == null) {
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        // Only TOPIC_STATUS_ERROR gives feedback. Other error codes and failures
                        // only hide the progress bar.
                        if (result.isError()) {

                            int errorCode = result.getCode();
                            if (errorCode == Constant.TOPIC_STATUS_ERROR) {
                                showToast("该主题有管理员，不能申请成为管理员，如有疑问，请联系客服");
                            }
                        } else {
                            showToast("申请成功，你已经成为管理员");
                            isManager = true;
                            commentBottomBar.onApplyManagerSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    protected void onAccountChange() {
        super.onAccountChange();
        // isManager and the bar depend on the logged-in user, so the topic is reloaded with a full
        // rebuild. The hint is reset without clearing any text already typed.
        loadTopicData(topicId, true);   // 账号改变重新加载数据
        commentBottomBar.showHintNotClearContent("说点什么");
        commentView.onAccountChange();
    }
}
