/*
 * Shows one forwarded donation. The record comes either as a parcelable in the intent or is
 * fetched by id, and init() then fills the header, an optional looping video, the picture list,
 * the text fields, the comment sheet and the donation list. The comment view sits in a bottom
 * sheet that starts hidden, and its slide offset moves the bottom bar's comment layout. The scroll
 * position drives the title and bottom bar backgrounds and the show and hide animations of the
 * bottom bar. The activity is also the listener for the comment, bottom bar, donation, title bar
 * and dialog views, and routes their actions to praise, report and reload requests.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONObject;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorV2;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PictureAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CommentService;
import com.ralneria.coolplay.service.ForwardService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.CommentBottomBar;
import com.ralneria.coolplay.widget.CommentView;
import com.ralneria.coolplay.widget.ForwardCommentView;
import com.ralneria.coolplay.widget.ForwardDonationView;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.PeriscopeLayout;
import com.ralneria.coolplay.widget.TitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForwardDetailsActivity extends BaseActivity
        implements
        CommentView.InteractionListener, CommentBottomBar.InteractionListener,
        ForwardDonationView.InteractionListener, TitleBar.InteractionListener,
        BottomDialog.InteractionListener {

    private static final String TAG = "ForwardDetailsActivity";

    /**
     * Passes only an id under "forwardId"; onCreate then finds no "forward" parcelable and fetches
     * the record by this id.
     */
    public static void startActivity(Context context, String forwardId) {
        context.startActivity(new Intent(context, ForwardDetailsActivity.class).putExtra("forwardId", forwardId));
    }

    /**
     * Null until the intent parcelable or a successful loadData response sets it; showBottomDialog
     * checks for null, while the praise and report handlers assume it is already set.
     */
    private Forward forward;
    private User targetUser;
    private User manager;
    /**
     * Set in init from a non-empty video path; onPrepareComment uses it to choose how far the
     * comment sheet opens.
     */
    private boolean hasVideo;
    /**
     * Last vertical offset recorded by the scroll listener; onPrepareComment compares it with half
     * the screen height.
     */
    private int scrollY;

    @BindView(R.id.sv_container)
    NestedScrollView sv_container;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.top_bar)
    TitleBar topBar;
    @BindView(R.id.comment_bottom_bar)
    CommentBottomBar commentBottomBar;
    @BindView(R.id.video_player)
    JzvdStd videoPlayer;
    @BindView(R.id.comment_view)
    ForwardCommentView commentView;
    private BottomSheetBehaviorV2<View> bottomSheetBehavior;

    // 表示动画是否正在播放
    private boolean isShowingHideAnimate, isShowingDisplayAnimate;
    /**
     * Created lazily by the first call to either bottom bar animation method and used for
     * cancel().
     */
    private ViewAnimator viewAnimator;
    /**
     * Changed only in the animations' onStop callbacks, so it reflects the last finished animation
     * rather than one in progress.
     */
    private boolean bottomBarIsHide;

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.donation_view)
    ForwardDonationView donationView;
    private Handler handler = new Handler();
    /**
     * Posted two seconds after onHaveNotMoreData to swap in the no-more-data footer; onDestroy
     * removes it if it is still pending.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setFooterView(new NoMoreDataFooter(ForwardDetailsActivity.this));
        }
    };

    @BindView(R.id.periscope_layout)
    PeriscopeLayout periscopeLayout;

    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.tv_username)
    TextView tv_userName;
    @BindView(R.id.tv_reason)
    TextView tv_forwardReason;
    @BindView(R.id.rv_picture_list)
    RecyclerView rv_pictureList;
    private PictureAdapter pictureAdapter;
    @BindView(R.id.tv_receipt)
    TextView tv_receipt;
    @BindView(R.id.tv_address)
    TextView tv_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity was recreated; finish() only schedules closing, so
        // the rest of onCreate still runs and binds the layout.
        if (savedInstanceState != null) {   // 从保存的状态恢复时直接关闭
            finish();
        }
        setContentView(R.layout.activity_forward_details);
        ButterKnife.bind(this);
        // Sets up the sheet before any data arrives, so the comment view starts hidden whether
        // init runs now or after the network reply.
        initBottomSheetBehavior();
        topBar.init("转发捐赠详情", this);

        // The parcelable is preferred; when it is absent, the record is fetched by the "forwardId"
        // extra and init runs from the response callback.
        forward = getIntent().getParcelableExtra("forward");
        if (forward != null) {
            Log.d(TAG, forward.toString());
            init();
        } else {
            loadData(getIntent().getStringExtra("forwardId"));
        }
        // Attached in both paths, even while the record is still loading.
        setOnScrollListener();
    }

    /**
     * Fills every view from forward, so forward must be non-null first; it runs from onCreate or
     * from loadData's success callback, including the reload after an account change.
     */
    private void init() {
        manager = forward.getManagerUser();
        targetUser = forward.getTargetUser();
        // Without a target user, the avatar and name keep their layout defaults.
        if (targetUser != null) {
            GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), iv_avatar, R.drawable.tx_default_avatar_1);
            tv_userName.setText(targetUser.getUsername());
        }

        commentView.init(forward, this);
        // True only for a non-null, non-empty video path.
        hasVideo = !TextUtils.isEmpty(forward.getVideo());
        if (hasVideo) {
            videoPlayer.setVisibility(View.VISIBLE);
            // With no notch, content is drawn under a translucent status bar, so the comment view
            // reserves the status bar height, or 20dp when that height reads as 0; with a notch,
            // it reserves nothing.
            NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    Log.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                    if (!notchScreenInfo.hasNotch) {
                        // 适配键盘弹出顶起布局
                        SoftKeyboardFixerForFullscreen.assistActivity(ForwardDetailsActivity.this);
                        StatusBarCompat.translucentStatusBar(ForwardDetailsActivity.this, true);
                        topBar.adaptVideo();
                        int statusBarHeight = Utils.getStatusBarHeight(ForwardDetailsActivity.this);
                        if (statusBarHeight == 0) statusBarHeight = Utils.dpToPx(20, ForwardDetailsActivity.this);
                        commentView.setPlaceHolderHeight(statusBarHeight);
                    } else {
                        topBar.adaptVideoHasNotch();
                        commentView.setPlaceHolderHeight(0);
                    }
                }
            });

            // Starts the bottom bar background at a negative offset, the same range
            // scrollBottomBarBackground produces while the view is near the top.
            commentBottomBar.scrollBackground(-Utils.dpToPx(45, this));
            // The player is sized to the full display height so the video fills the first screen;
            // the scroll handler then fades the bars as this area scrolls away.
            videoPlayer.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
            LinkedHashMap<String, String> mediaLinkedHashMap = new LinkedHashMap<>();
            String videoUrl = forward.getVideo();
            // A path that does not start with "http" is treated as relative and prefixed with the
            // OSS video base URL.
            if (videoUrl == null || !videoUrl.startsWith("http")) {
                videoUrl = AliOssService.TOPIC_VIDEO_PRE_URL + videoUrl;
            }
            // The only quality entry points at the app proxy's URL for the video instead of the
            // direct address.
            mediaLinkedHashMap.put("高清", MyApplication.getProxy(this).getProxyUrl(videoUrl));
            JZDataSource jzDataSource = new JZDataSource(mediaLinkedHashMap, "");

            // Looping is set on the data source before setUp, so playback restarts when it reaches
            // the end.
            jzDataSource.looping = true;
            JzvdStd.setVideoImageDisplayType(JzvdStd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
            videoPlayer.setUp(jzDataSource, 1);
            videoPlayer.fullscreenButton.setVisibility(View.INVISIBLE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.startVideo();

            // A cover path always gets the image base prefix; without a cover, the thumbnail is
            // loaded from the video URL.
            String coverUrl = !TextUtils.isEmpty(forward.getVideoCover()) ? AliOssService.TOPIC_IMAGE_PRE_URL + forward.getVideoCover() : videoUrl;
            GlideLoadUtils.glideLoad(this, coverUrl, videoPlayer.thumbImageView);
        } else {
            commentView.setPlaceHolderHeight(0);
            videoPlayer.setVisibility(View.GONE);
            // Without a video, the refresh layout gets new params that place it directly below the
            // top bar, replacing its previous params.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.top_bar);
            refreshLayout.setLayoutParams(layoutParams);
        }

        initPicturesList();

        // Null counts from the server become 0 before the bottom bar shows them.
        Integer commentSize = forward.getCommentSize();
        if (commentSize == null) commentSize = 0;
        Integer praiseSize = forward.getPraiseSize();
        if (praiseSize == null) praiseSize = 0;
        commentBottomBar.init(commentSize, praiseSize, forward.isHadPraise(), manager, this);
        tv_forwardReason.setText(forward.getReason());
        tv_receipt.setText(forward.getReceipt());
        tv_address.setText(forward.getAddress());

        donationView.init(forward, this);
        // The refresh layout is set up last, once the donation view has been given the record it
        // pages through.
        initRefreshLayout();
    }

    /**
     * Offline, it shows a toast and returns without a request. Server errors hide the progress bar
     * and show a "system busy" toast. Null data returns silently. Otherwise, the data is mapped to
     * a Forward and init() runs.
     */
    void loadData(String forwardId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(ForwardService.class).getForwardInfo_v1(forwardId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    progressBar.setVisibility(View.GONE);
                    showToast(getString(R.string.system_busy));
                    return;
                }

                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    progressBar.setVisibility(View.GONE);
                    showToast(getString(R.string.system_busy));
                    return;
                }
                Object data = commonResult.getData();
                if (data == null) return;
                // Assumes the converter gives data as a fastjson JSONObject; any other type throws
                // ClassCastException here.
                JSONObject jsonObject = (JSONObject) data;
                Log.d(TAG, "onResponse:获取转赠详情完成 " + jsonObject.toString());
                forward = jsonObject.toJavaObject(Forward.class);
                init();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.system_busy));
            }
        });
    }

    /**
     * Holds the last stable sheet state (expanded, collapsed or hidden) so the callback can tell
     * when the sheet is leaving the expanded state.
     */
    private int lastState;
    private void initBottomSheetBehavior() {
        bottomSheetBehavior = BottomSheetBehaviorV2.fromV2(findViewById(R.id.comment_view));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // 当状态为正在稳定或折叠的时候,并且上一个状态是完全展开
                if ((newState == BottomSheetBehavior.STATE_SETTLING || newState == BottomSheetBehavior.STATE_COLLAPSED) && lastState == BottomSheetBehavior.STATE_EXPANDED) {
                    // 隐藏键盘
                    hideSoftKeyboard();
                    // When the sheet leaves the expanded state, the bar's hint and the comment
                    // view's reply target go back to a plain comment.
                    commentBottomBar.showHint("说点什么");
                    commentView.prepareComment();
                }
                // Dragging and settling are not recorded, so the check above still sees EXPANDED
                // as the previous state while the sheet settles downward.
                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    lastState = newState;
                }
            }

            /**
             * 拖动过程会一直回调的方法
             * 如果状态为隐藏，则slideOffset=-1.0
             * 如果是关闭状态，则slideOffset=0.0
             * 关闭和展开之间slideOffset值在0.0-1.0之间
             * 展开状态slideOffset=1.0
             * @param bottomSheet The bottom sheet view.
             * @param slideOffset The new offset.
             */
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Maps offset -1..1 onto 0..2×height, e.g. with a 900px sheet: hidden gives 0,
                // collapsed gives 900, and an offset of 0.5 gives 1350; NaN results are skipped.
                float translationY = (slideOffset + 1) * bottomSheet.getHeight();
                if (!Float.isNaN(translationY)) commentBottomBar.setCommentLayoutTranslationY(translationY);
            }
        });
    }

    private void initRefreshLayout() {
        // Pull-to-refresh is off and load-more is on, so the only gesture pages through more
        // donations.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadingMore() {
                // When there are no more pages, the loading state ends at once; otherwise
                // onLoadDonationComplete ends it after the donation view loads.
                if (donationView.isHasNextPage()) {
                    donationView.loadData();
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    private void initPicturesList() {
        // A null or empty picture list leaves the RecyclerView without an adapter.
        if (forward.getPictures() == null || forward.getPictures().size() == 0) return;
        pictureAdapter = new PictureAdapter(this, forward.getPictures());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_pictureList.setLayoutManager(layoutManager);
        rv_pictureList.setAdapter(pictureAdapter);
        // Lets the outer NestedScrollView handle all scrolling of the pictures.
        rv_pictureList.setNestedScrollingEnabled(false);
    }

    @OnClick(R.id.iv_avatar)
    public void toUserProfile() {
        // targetUser is null when the record has none or has not loaded yet, and is passed that
        // way.
        startActivity(new Intent(this, UserProfileActivity.class).putExtra("chatTargetInfo", targetUser));
    }

    @OnClick(R.id.tv_address)
    public void showLocation() {
        // Hands the whole record to the map screen, which reads the location from it.
        startActivity(new Intent(this, LocationMapActivity.class).putExtra("forward", forward));
    }

    private void setOnScrollListener() {
        sv_container.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Stored so onPrepareComment can judge how far the page has scrolled.
                ForwardDetailsActivity.this.scrollY = scrollY;
                // Bar backgrounds follow the scroll only while the video player is visible, and
                // the player's bottom progress bar is hidden once scrolling starts.
                if (videoPlayer.isShown()) {
                    topBar.scrollTitleBarBackground(scrollY, screenHeight);
                    scrollBottomBarBackground(scrollY);
                    if (videoPlayer.bottomProgressBar.isShown()) videoPlayer.bottomProgressBar.setVisibility(View.INVISIBLE);
                }

                // 向上滚动时显示底栏
                if (scrollY < oldScrollY) {
                    commentBottomBar.hideCommentEditView();
                    animateAndDisplayBottomBar(300);
                }

                // 移到评论区处,底栏不遮挡
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    animateAndHideBottomBar();
                }
            }
        });
    }

    /**
     * Passes scrollY minus the bar height while that is at most 0, else 0; with a 150px bar,
     * scrollY 50 gives -100 and scrollY 200 gives 0.
     */
    void scrollBottomBarBackground(int scrollY) {
        int alpha = scrollY - commentBottomBar.getHeight();
        if (alpha <= 0) {
            commentBottomBar.scrollBackground(scrollY - commentBottomBar.getHeight());
        } else {
            commentBottomBar.scrollBackground(0);
        }
    }

    /**
     * Runs only when the bar is hidden and no show animation is running, and cancels a hide
     * animation in progress. It animates from the current translation back to 0, so a half-hidden
     * bar moves up from where it stands.
     */
    private void animateAndDisplayBottomBar(long duration) {
        if (bottomBarIsHide && !isShowingDisplayAnimate) {
            if (viewAnimator == null) viewAnimator = new ViewAnimator();
            if (isShowingHideAnimate) {
                Log.d(TAG, "取消隐藏BottomBar的动画");
                viewAnimator.cancel();  // 如果正在显示隐藏的动画,停止动画
            }
            // Set before start so repeated scroll events during the animation do not start it
            // again; it is cleared in onStop along with bottomBarIsHide.
            isShowingDisplayAnimate = true;
            ViewAnimator.animate(commentBottomBar).translationY(commentBottomBar.getTranslationY(), 0).duration(duration)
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
     * Runs only when the bar is shown and no hide animation is running; it slides the bar down by
     * its own height.
     */
    private void animateAndHideBottomBar() {
        if (!bottomBarIsHide && !isShowingHideAnimate) {

            // viewAnimator is non-null here, because the show path creates it before setting
            // isShowingDisplayAnimate.
            if (isShowingDisplayAnimate) {
                Log.d(TAG, "取消显示BottomBar的动画");
                viewAnimator.cancel();  // 如果正在显示动画,停止动画
            }

            isShowingHideAnimate = true;    // 如果底栏没有隐藏,并且没有播放隐藏动画,则执行隐藏的动画
            if (viewAnimator == null) viewAnimator = new ViewAnimator();
            ViewAnimator.animate(commentBottomBar).translationY(commentBottomBar.getTranslationY(), commentBottomBar.getHeight()).duration(300)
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
     * Offers "编辑" when the logged-in user is the manager or the target user, otherwise "举报"; it
     * reads the manager user and the login info without null checks.
     */
    void showBottomDialog() {
        if (forward == null) return;
        List<String> list = new ArrayList<>();
        String loginUid = UserProfileManager.getInstance().getLoginUserInfo().getuId();
        if (TextUtils.equals(forward.getManagerUser().getuId(), loginUid) || (forward.getTargetUser() != null && TextUtils.equals(forward.getTargetUser().getuId(), loginUid))) list.add("编辑");
        else list.add("举报");
        new BottomDialog(this, list, this).show();
    }

    /**
     * Maps 1 to "女", 0 to "男" and null to "未设置"; any other value returns null.
     */
    private String getGender(User user) {
        if (user.getGender() != null) {
            if (user.getGender().equals(1)) {
                return "女";
            } else if (user.getGender().equals(0)) {
                return "男";
            }
        } else {
            return "未设置";
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the back press itself, so the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player that goOnPlayOnPause paused, keeping playback in step with the
        // activity lifecycle.
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending footer swap so it cannot touch the layout after teardown, then releases
        // all video players.
        handler.removeCallbacks(runnable);
        JzvdStd.resetAllVideos();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 判断View的可见性
     *
     * @param view 判断的View
     * @return true：覆盖；否则不覆盖
     */
    private boolean isCover(View view) {
        // Counts a view as covered when it has no visible area at all or when its visible
        // rectangle is narrower or shorter than its measured size.
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect) || rect.width() < view.getMeasuredWidth() || rect.height() < view.getMeasuredHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public void onHideCommentView() {
        hideSoftKeyboard();
        // The decor view height is passed so the sheet can be moved fully off the window.
        int windowHeight = getWindow().getDecorView().getHeight();
        Log.i(TAG, "hideCommentView: 屏幕高度:" + windowHeight);
        bottomSheetBehavior.setStateHidden(windowHeight);
    }

    @Override
    public void showToast(String s) {
        super.showToast(s);
    }

    /**
     * This overload also takes the praise count and sets both the like icon and the number once
     * the first load is done.
     */
    @Override
    public void firstLoadDataComplete(int praiseSize, boolean isHadPraise) {
        progressBar.setVisibility(View.GONE);
        commentBottomBar.changeLikeImage(isHadPraise);
        commentBottomBar.setPraiseSize(praiseSize);
    }

    @Override
    public void onLoadCommentSuccess(boolean isHadPraise) {
    }

    @Override
    public void onLoadCommentError() {
    }

    @Override
    public void onCreateNormalCommentSuccess() {
        commentBottomBar.commitComplete();
    }

    /**
     * Same as the overload above, but the like count is left unchanged.
     */
    public void firstLoadDataComplete(boolean isHadPraise) {
        progressBar.setVisibility(View.GONE);
        commentBottomBar.changeLikeImage(isHadPraise);
    }

    /**
     * Resets the bottom bar's input, then calls scrollToCommentView.
     */
    public void onCreateCommentSuccess() {
        commentBottomBar.commitComplete();
        scrollToCommentView();
    }

    @Override
    public void onCreateChildCommentSuccess() {
        commentBottomBar.commitComplete();
    }

    @Override
    public void onCreateCommentError () {
        // Re-enables the commit button so the user can resend the same comment.
        commentBottomBar.setCommitButton(true);
        super.showToast(getString(R.string.system_busy));
    }

    @Override
    public void onApplyForManager() {
    }

    @Override
    public void showProgressBar(boolean display) {
        // Visibility changes only when it differs from the requested state.
        if (display && !progressBar.isShown()) progressBar.setVisibility(View.VISIBLE);
        else if (!display && progressBar.isShown()) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadDonationComplete() {
        refreshLayout.refreshComplete();
    }

    @Override
    public void onHaveNotMoreData() {
        // The footer swap is delayed two seconds and runs through runnable, which onDestroy
        // cancels.
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onCommitDonationComplete() {
        // The toast is anchored to the donation view.
        showToast(donationView, getString(R.string.donation_complete));
    }

    @Override
    public void onCommentItemClick(String hint) {
        commentBottomBar.showHint(hint);
        // Tapping a comment sets the reply hint, opens the keyboard and slides the bar back in if
        // it was hidden.
        commentBottomBar.showSoftKeyBord();
        animateAndDisplayBottomBar(300);
    }

    @Override
    public void onCommit(String content) {
        // The keyboard is closed before the comment view sends the text.
        hideSoftKeyboard();
        commentView.commitComment(content);
    }

    /**
     * 添加赞
     */
    @Override
    public void onAddPraise() {
        // Sends the request and changes no UI from the reply; failures are only logged.
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(CommentService.class).addTopicPraise(forward.getfId());
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, commonResult.getErrMsg());
                    return;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * 移除赞
     */
    @Override
    public void onRemovePraise() {
        // Like onAddPraise, failures are only logged and the UI is not updated from the reply.
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(CommentService.class).removeTopicPraise(forward.getfId());
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }

                if (commonResult.isError()) {
                    Log.e(TAG, commonResult.getErrMsg());
                    return;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * 准备评论, 评论区隐藏时将其展开
     */
    @Override
    public void onPrepareComment() {
        // Acts only when the sheet is hidden. With a video, it expands fully once the page has
        // scrolled past half the screen (screenHeight 2000: scrollY 1200 expands, 600 collapses)
        // and otherwise stops at the collapsed height. Without a video, it always expands fully.
        commentView.prepareComment();
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            if (hasVideo) {
                if (scrollY > screenHeight / 2) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetBehavior.setSkipCollapsed(true);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetBehavior.setSkipCollapsed(false);
                }
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
            }
        }
    }

    @Override
    protected void onAccountChange() {
        super.onAccountChange();
        // Reloads by the current id, or by the intent id if nothing has been loaded yet.
        loadData(forward != null ? forward.getfId() : getIntent().getStringExtra("forwardId"));
        // Resets the hint but keeps any text already typed.
        commentBottomBar.showHintNotClearContent("说点什么");
        commentView.onAccountChange();
    }

    @Override
    public void onLeftImageClick() {
        finish();
    }

    @Override
    public void onRightImageClick() {
        showBottomDialog();
    }

    @Override
    public void onDialogItemViewClick(int position, String text) {
        // The choice is matched by the label text; "编辑" only shows a toast.
        if (TextUtils.equals(text, "编辑")) {
            showToast("暂未启用");
        } else if (TextUtils.equals(text, "举报")) {
            accusationForward();
        }
    }

    /**
     * Offline, it returns before showing the progress bar. Every reply path hides the progress
     * bar, and a network failure hides it without a toast.
     */
    void accusationForward() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(ForwardService.class).accusationForward(forward.getfId());
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                    return;
                }

                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    showToast(getString(R.string.system_busy));
                    return;
                }
                Log.d(TAG, "onResponse: 举报完成");
                showToast(getString(R.string.accusation_complete));
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    void scrollToCommentView(){}
}
