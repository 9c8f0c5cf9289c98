/*
 * Shows the detail page of one topic (an activity): it takes the topic from the "topic" extra, or
 * builds a stub from a link's activityId query parameter, asks TopicViewModel to fetch it, and
 * redraws the page from the topicMutableLiveData observer each time a result arrives. For a
 * logged-in user, loadData then asks the server whether the user has joined or collected the
 * topic, which sets hadJoin and hadCollection; the join and favorite buttons read these flags to
 * pick their next call. Joining goes through joinActivity, which either finishes at once or hands
 * the returned order fields to AliPay or WxPay; a PayEvent arriving on EventBus then marks the
 * join and refetches. The MapView receives the activity lifecycle calls, and the page also offers
 * sharing, a picture pager linked to a full-screen viewer, and routes through installed map apps.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bm.library.Info;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.TopicJoinActivity;
import com.ralneria.coolplay.activity.ui.topic.TopicViewModel;
import com.ralneria.coolplay.adapter.TopicPictureAdapter;
import com.ralneria.coolplay.adapter.TopicPictureGridAdapter;
import com.ralneria.coolplay.constant.ActivityConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.JoinBean;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.event.PayEvent;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.pay.AliPay;
import com.ralneria.coolplay.pay.WxPay;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IMThumbnailUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.utils.WxShareUtils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PayChannelSelectDialog;
import com.ralneria.coolplay.widget.ShareChannelSelectDialog;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Of the callbacks it implements, the location ones are empty, onItemClick is empty, and the two
 * full-screen callbacks link the picture adapter to the full-screen viewer.
 */
public class TopicActivity3 extends BaseActivity implements LocationUtil.LocationListener, TopicPictureAdapter.CallBack, TopicPictureGridAdapter.InteractionListener, FullScreenShowFilePageView.GetPhotoViewInfoListener {
    private static final String TAG = "TopicActivity3";

    @BindView(R.id.cl_title_bar)
    View cl_titleBar;
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.map_view)
    MapView mapView;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.iv_share)
    View iv_share;
    @BindView(R.id.tv_created)
    TextView tv_created;
    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.iv_content_more)
    ImageView iv_contentMore;
    @BindView(R.id.tv_start_time)
    TextView tv_startTime;
    @BindView(R.id.tv_distance)
    TextView tv_distance;
    @BindView(R.id.tv_cost)
    TextView tv_cost;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_join_number)
    TextView tv_joinNumber;
    @BindView(R.id.iv_navi)
    ImageView iv_navi;
    @BindView(R.id.rv_picture)
    ViewPager rv_picture;
    @BindView(R.id.tv_picture_count)
    TextView tv_pictureCount;
    @BindView(R.id.btn_join)
    TextView btn_join;
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    @BindView(R.id.ll_add_collection)
    View ll_addCollection;
    @BindView(R.id.iv_favorite)
    ImageView iv_favorite;

    /**
     * Taken from mapView in onCreate, after mapView.onCreate has run; showMap configures it and
     * adds a marker to it.
     */
    private AMap map;
    /**
     * Holds the current topic, and getTopic fetches it. It is scoped to this activity, so
     * onNewIntent gets the same instance back from ViewModelProviders.
     */
    private TopicViewModel mViewModel;
    /**
     * Rebuilt on every initView call and null until the first topic arrives, which is why
     * shareTopic checks it before taking a bitmap.
     */
    private TopicPictureAdapter adapter;
    /**
     * Set from the server check in loadData and flipped by addCollection and cancelCollection; the
     * favorite click chooses between adding and cancelling from it.
     */
    private boolean hadCollection;
    /**
     * Set by loadData, cleared by cancelActivity and set by paySuccess; the join click calls
     * cancelActivity when it is true and otherwise starts a join.
     */
    private boolean hadJoin;
    /**
     * Kept so initView can remove the previous listener before adding a new one; otherwise every
     * refetch would stack another listener holding an older picture list.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * The extra key "topic" is the one onCreate and onNewIntent read back.
     */
    public static void startActivity(Context context, Topic topic){
        context.startActivity(new Intent(context, TopicActivity3.class).putExtra("topic", topic));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_fragment);
        ButterKnife.bind(this);

        // The MapView must get onCreate with the saved state before getMap, and it gets
        // onSaveInstanceState, onPause, onResume and onDestroy from the matching overrides below.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();

        mViewModel = ViewModelProviders.of(this).get(TopicViewModel.class);

        Intent intent = getIntent();
        Topic topic = intent.getParcelableExtra("topic");
        // A parcelled topic in the extra takes precedence over link data; when neither is present,
        // the ViewModel keeps the topic it already holds and getTopic below fetches that one.
        if(topic!=null) {
            mViewModel.topic = topic;
        }else if(intent.getData() != null){
            // Only activityId is taken from the link; the other parsed parts are just logged. For
            // a link ending in ?activityId=42, the stub Topic carries "42" and default values
            // everywhere else, and a link without that parameter gives a null id.
            Uri uri = intent.getData();
            Log.e(TAG, "uri="+uri);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getPath();
            String activityId = uri.getQueryParameter("activityId");
            String query = uri.getQuery();

            Log.e(TAG, "scheme="+scheme+",host="+host+",port="+port+",path="+path+",query="+
                    query+",activityId="+activityId );

            topic = new Topic();
            topic.setActivityId(activityId);
            mViewModel.topic = topic;
        }

        // Needed for paySuccess to receive PayEvent; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        LocationUtil.getInstance().setLocationListener(this);

        // The result comes back through topicMutableLiveData, and LiveData hands its latest value
        // to an observer added afterwards, so calling before observe does not lose it.
        mViewModel.getTopic();

        // Runs on every fetch, including the refetches after joining, cancelling or paying, so
        // every step here must be safe to repeat: initView rebuilds the adapter and listeners, and
        // showMap adds another marker each time.
        mViewModel.topicMutableLiveData.observe(this, topic1 -> {
            if(topic1==null) return;
            initView(topic1);
            // For example, 3 joined out of a limit of 10 shows "3/10人".
            tv_joinNumber.setText(String.format("%d/%d人", topic1.getNumberOfJoin(), topic1.getLimitOfNumber()));
            // Compares the publisher's uId with the logged-in user's id, so the topic's user must
            // be non-null; the red count background marks the user's own topic.
            if(mViewModel.topic.getUser().getuId().equals(UserProfileManager.getInstance().getUserID())){
                //自己发布的活动，人数背景改成红色
                tv_joinNumber.setBackgroundResource(R.drawable.kw_bg_round_corner_scarlet);
            }

            tv_address.setOnClickListener(view -> location(topic1));
            tv_distance.setOnClickListener(view -> location(topic1));
            iv_navi.setOnClickListener(view -> location(topic1));

            tv_address.setText(getAddress(topic1));
            tv_username.setText(topic1.getUser().getNickname());

            GlideLoadUtils.glideLoadCirclePicture(context, topic1.getUser().getAvatar(), iv_avatar);

            showMap(topic1.getLatitude(), topic1.getLongitude());

            // A logged-in user's button state waits for the server answer in loadData; a
            // logged-out user's button depends only on whether the topic status is expired.
            if(Helper.getInstance().isLoggedIn()) {
                loadData();
            }else{
                if(topic1.getStatus() == ActivityConstant.TOPIC_STATUS_EXPIRED ){
                    btn_join.setEnabled(false);
                    canNotJoin("活动已过期");
                }else {
                    btn_join.setEnabled(true);
                    canJoin();
                }
            }
        });

        // Only the publisher can open the list of people who joined; a tap from anyone else does
        // nothing.
        tv_joinNumber.setOnClickListener(view -> {
            if(!mViewModel.topic.getUser().getuId().equals(UserProfileManager.getInstance().getUserID()))return;
            TopicJoinActivity.startActivity(this, mViewModel.topic);
        });

        // weChatFriend passes 1 and weChat passes 0 as the first shareTopic argument, which ends
        // up as the last argument of WxShareUtils.shareWeb; the two options also use different
        // titles and descriptions.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareChannelSelectDialog(context, new ShareChannelSelectDialog.InteractionListener() {
                    @Override
                    public void weChatFriend() {
                        String title = "【"+mViewModel.topic.getTitle()+"】一起来参与这个活动吧!";
                        shareTopic(1, title, mViewModel.topic.getDescription());
                    }

                    @Override
                    public void weChat() {
                        shareTopic(0, "我在叽喳活动上发现一个有趣的活动，一起来参与吧!", mViewModel.topic.getTitle());
                    }
                }).show();
            }
        });

        iv_contentMore.setOnClickListener(view -> {
            Log.e(TAG, "onActivityCreated: " + tv_content.getRotation());
            // A maximum of exactly 4 lines counts as collapsed and expands to unlimited lines with
            // the arrow turned to 90; any other value collapses back to 4 with the arrow at -90.
            if(tv_content.getMaxLines()==4){
                tv_content.setMaxLines(Integer.MAX_VALUE);
                iv_contentMore.setRotation(90);
            }else {
                tv_content.setMaxLines(4);
                iv_contentMore.setRotation(-90f);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returns the same ViewModel as mViewModel, because it is scoped to this activity.
        TopicViewModel topicViewModel = ViewModelProviders.of(this).get(TopicViewModel.class);
        // Replaces the topic with the new intent's extra or link and fetches again. The observer
        // registered in onCreate then redraws.
        Topic newTopic = (Topic) intent.getParcelableExtra("topic");
        if(newTopic == null && intent.getData() != null){
            newTopic = new Topic();
            newTopic.setActivityId(intent.getData().getQueryParameter("activityId"));
        }
        // With neither an extra nor link data, the old topic is kept and simply fetched again.
        if(newTopic != null){
            topicViewModel.topic = newTopic;
        }
        topicViewModel.getTopic();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity instead of finishing this activity; returning true consumes the
        // key, so the default back handling never runs.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void locationSuccess(MyLocation myLocation) {
    }

    @Override
    public void onLocationFail() {
    }

    private void shareTopic(int i, String title, String description) {
        // No thumbnail is sent when no topic has loaded yet, because the adapter is still null.
        Bitmap bitmap = adapter != null ? adapter.getBitmap() : null;
        byte[] data = null;
        if(bitmap!=null){
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // getByteCount is the bitmap's uncompressed pixel size, not the JPEG size, so the
            // threshold is tested against raw pixels: a 100x100 ARGB_8888 bitmap is 40000 bytes,
            // above 32768, so it is recompressed to aim at 31500 bytes (32*1000-500) even when its
            // JPEG is already smaller.
            float sizeByte = bitmap.getByteCount();
            data = output.toByteArray();
            Log.e(TAG, "getByteCount: 尺寸" + sizeByte );
            Log.e(TAG, "getByteCount: data" + data.length );
            if(sizeByte>32*1024){
                data = IMThumbnailUtils.compressByQuality(bitmap, 32*1000-500, true);
                Log.e(TAG, "shareTopic: 压缩后" + data.length);
            }
        }

        // The shared page link carries the topic's activityId; the final argument i comes from the
        // share dialog choice.
        WxShareUtils.shareWeb(context, "YOUR_WX_APP_ID", "https://share.example/content?activity_id=" + mViewModel.topic.getActivityId(), title,description, data, i);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Called from the observer on every fetch result, so each listener set below replaces the
     * previous one, except the page-change listener, which is removed explicitly.
     */
    private void initView(Topic topic1) {
        if(topic1==null)return;

        tv_created.setText(topic1.getCreatedAt());
        tv_title.setText(topic1.getTitle());

        // Registered before setText so it catches the layout that follows; the arrow is shown only
        // when the text needs more lines than the current maximum, and the listener removes itself
        // after its first run.
        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e(TAG, "onGlobalLayout: " + tv_content.getLineCount());
                if(tv_content.getLineCount()>tv_content.getMaxLines()){
                    iv_contentMore.setVisibility(View.VISIBLE);
                }
                tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        tv_content.setText(topic1.getDescription());

        tv_startTime.setText(topic1.getStartTime());
        tv_joinNumber.setText(String.format("%d/%d人", topic1.getNumberOfJoin(), topic1.getLimitOfNumber()));
        // The cost field is scaled by 0.01 before formatting, so a cost of 1250 is passed to
        // moneyFormat as 12.5.
        tv_cost.setText(Utils.moneyFormat(0.01*topic1.getCost()));
        List<String> pictures = topic1.getPicture();

        // The picture list must be non-null; an empty list shows "1/0".
        tv_pictureCount.setText("1/" + pictures.size());


        iv_back.setOnClickListener(view -> startActivity(new Intent(context, MainActivity.class)));
        adapter = new TopicPictureAdapter(context, pictures);
        adapter.setCallBack(this);
        rv_picture.setAdapter(adapter);
        // Removes the listener from the previous initView call before a new one is added.
        if(pageChangeListener != null){
            rv_picture.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index is zero-based, so the first picture shows "1/n".
                tv_pictureCount.setText((i+1) +"/" + pictures.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        rv_picture.addOnPageChangeListener(pageChangeListener);

        // Decision order: a logged-out user is sent to login; a user who has joined cancels;
        // otherwise a paid topic opens the payment channel dialog, and a free topic joins directly
        // with "alipay" as its method.
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Helper.getInstance().isLoggedIn()==false) {
                    LoginActivity.startActivity(context, "参加活动需要先登录");
                    return;
                }

                if(hadJoin) {
                    cancelActivity();
                }else{
                    if(topic1.getCost()!=0) {
                        new PayChannelSelectDialog(context, new PayChannelSelectDialog.InteractionListener() {
                            @Override
                            public void aliPay() {
                                joinActivity("alipay");
                            }

                            @Override
                            public void weChatPay() {
                                joinActivity("wepay");
                            }
                        }).show();
                    }else{
                        joinActivity("alipay");
                    }
                }
            }
        });

        ll_addCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Helper.getInstance().isLoggedIn()==false) {
                    LoginActivity.startActivity(context, false);
                    return;
                }
                if(hadCollection){
                    cancelCollection();
                }else{
                    addCollection();
                }
            }
        });

        // The full-screen viewer is set up inside this callback because its init needs hasNotch.
        // On a notched screen the status bar spacer is hidden; otherwise it is resized to the
        // status bar height, unless Utils reports 0.
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                boolean hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if(hasNotch){
                    statusBar.setVisibility(View.GONE);
                }else {
                    setupStatusBar();
                    int height = Utils.getStatusBarHeight(context);
                    if(height!=0){
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = height;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }

                List<MyFile> fileList = new ArrayList<>();
                for (String f : pictures) {
                    fileList.add(new MyFile(f, 0, 2));
                }
                fullScreenShowFilePageView.init(fileList, TopicActivity3.this, hasNotch);

                fullScreenShowFilePageView.setCallBack(new FullScreenShowFilePageView.CallBack() {
                    @Override
                    public void onPageChange(Integer i) {
                        // Keeps the small pager on the picture the full-screen viewer moved to;
                        // false skips the scroll animation.
                        rv_picture.setCurrentItem(i, false);
                    }
                });
            }
        });

        iv_avatar.setOnClickListener(view -> UserProfileActivity.startActivity(context, topic1.getUser()));
        cl_titleBar.setOnClickListener(view -> UserProfileActivity.startActivity(context, topic1.getUser()));
    }

    /**
     * showSelectNaviDialog takes longitude before latitude, the reverse of showMap.
     */
    private void location(Topic topic1) {
        showSelectNaviDialog(topic1.getLongitude(), topic1.getLatitude(), getAddress(topic1));
    }

    private void addCollection() {
        // On success it sets hadCollection and switches to the orange star. Server errors are only
        // logged, and network failures are ignored, so the flag and icon stay unchanged in both
        // cases.
        RetrofitManager.getInstance().createRequest(ActivityService.class).addCollection(UserProfileManager.getInstance().getUserID(), mViewModel.topic.getActivityId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if(response.isSuccessful() && result!= null){
                    if(result.isError()){
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                    }else{
                        hadCollection = true;
                        showToast_v1("添加收藏完成");
                        iv_favorite.setImageResource(R.drawable.kw_star_orange);
                    }
                }else{
                    Log.e(TAG, "onResponse: " + response.message() );
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }

    private void cancelCollection() {
        // Mirrors addCollection; on success it clears hadCollection and sets the star drawable.
        RetrofitManager.getInstance().createRequest(ActivityService.class).cancelCollection(UserProfileManager.getInstance().getUserID(), mViewModel.topic.getActivityId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if(response.isSuccessful() && result!= null){
                    if(result.isError()){
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                    }else{
                        hadCollection = false;
                        iv_favorite.setImageResource(R.drawable.star);
                    }
                }else{
                    Log.e(TAG, "onResponse: " + response.message() );
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }

    /**
     * 验证当前用户是否已经获得参加资格
     */
    private void loadData() {
        // Assumes the data is non-null whenever the result is not an error. Both hadJoin and
        // hadCollection come from this one response.
        RetrofitManager.getInstance().createRequest(ActivityService.class).validateJoinActivity(mViewModel.topic.getActivityId(), UserProfileManager.getInstance().getUserID()).enqueue(new Callback<CommonResult1<JoinBean>>() {
            @Override
            public void onResponse(Call<CommonResult1<JoinBean>> call, Response<CommonResult1<JoinBean>> response) {
                CommonResult1<JoinBean> result = response.body();
                if(response.isSuccessful() && result!= null){
                    if(result.isError()){
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                    }else{
                        JoinBean joinBean = result.getData();
                        hadJoin = joinBean.isJoin();

                        // Precedence: an expired topic blocks everything; next, the user's own
                        // topic only relabels the button and leaves its enabled state as it was;
                        // otherwise the join state picks the style.
                        if(mViewModel.topic.getStatus()==ActivityConstant.TOPIC_STATUS_EXPIRED){
                            btn_join.setEnabled(false);
                            canNotJoin("活动已过期");
                        }else if( mViewModel.topic.getUser().getuId().equals(UserProfileManager.getInstance().getUserID())){
                            btn_join.setText("本人发布的活动");
                            btn_join.setTextColor(getResources().getColor(R.color.color999999, null));
                        }else {
                            // A joined user keeps an enabled button, greyed and labelled "退出活动",
                            // and because hadJoin is true a tap calls cancelActivity.
                            if (hadJoin) {
                                btn_join.setEnabled(true);
                                canNotJoin("退出活动");
                            } else {
                                btn_join.setEnabled(true);
                                canJoin();
                            }
                        }

                        hadCollection = joinBean.isCollect();
                        if(hadCollection){
                            iv_favorite.setImageResource(R.drawable.kw_star_orange);
                        }else{
                            iv_favorite.setImageResource(R.drawable.kw_star_black);
                        }
                    }
                }else{
                    Log.e(TAG, "onResponse: " + response.message() );
                }
            }

            @Override
            public void onFailure(Call<CommonResult1<JoinBean>> call, Throwable t) {

            }
        });
    }

    private void showPayChannelDialog(){
        // Position 0 maps to "wepay" and position 1 to "alipay", matching the order the labels are
        // added.
        List<String> pays = new ArrayList<>();
        pays.add("微信支付");
        pays.add("支付宝支付");
        new BottomDialog(context, pays, new BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int position, String value) {
                if(position==0){
                    joinActivity("wepay");
                }else if(position==1){
                    joinActivity("alipay");
                }

            }
        }).show();
    }

    /**
     * The payment method and the fixed platform "android" go in the parameter map; the activity
     * and user ids are passed as separate arguments.
     */
    private void joinActivity(String method) {
        Map<String, String> params = new HashMap<>();
        params.put("pay_method", method);
        params.put("platform", "android");
        RetrofitManager.getInstance().createRequest(ActivityService.class).joinActivity(mViewModel.topic.getActivityId(), UserProfileManager.getInstance().getUserID(), params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if(response.isSuccessful() && result!= null){
                    if(result.isError()){
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        showToast_v1(result.getErrMsg());
                    }else{
                        // The data is cast to a fastjson JSONObject. A "not_pay" key means the
                        // join completed without payment, so the page only refetches after 500 ms
                        // to redraw the count and button.
                        JSONObject jsonObject = (JSONObject) result.getData();
                        if(jsonObject.containsKey("not_pay")){
                            showToast_v1("加入成功");
                            btn_join.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mViewModel.getTopic();
                                }
                            }, 500);
                            return;
                        }

                        // For "alipay" the response must carry pay_url; for the other method it
                        // must carry appid, partnerid, prepayid, noncestr, timestamp and sign. In
                        // both cases hadJoin is set later, by paySuccess.
                        if(method=="alipay"){
                            new AliPay(TopicActivity3.this).apy(jsonObject.getString("pay_url"));
                        }else {
                            new WxPay().pay(jsonObject.getString("appid"), jsonObject.getString("partnerid"), jsonObject.getString("prepayid"),
                                    jsonObject.getString("noncestr"), jsonObject.getString("timestamp"), jsonObject.getString("sign"), context);
                        }
                    }
                }else{
                    Log.e(TAG, "onResponse: "+ response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Only a network failure shows the join-failed toast; a non-2xx response is just
                // logged.
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast_v1("加入失败");
            }
        });
    }


    /**
     * Sets only the text and grey style; callers set enabled separately.
     */
    private void canNotJoin(String text) {
        btn_join.setText(text);
        btn_join.setBackgroundResource(R.drawable.tx_btn_bg_enable_false);
        btn_join.setTextColor(getResources().getColor(R.color.color999999, null));
    }

    /**
     * Sets the "立即加入" label with white text on the enabled background; callers set enabled
     * separately.
     */
    private void canJoin() {
        btn_join.setText("立即加入");
        btn_join.setBackgroundResource(R.drawable.tx_btn_bg_enable_true);
        btn_join.setTextColor(getResources().getColor(R.color.white, null));
    }


    /**
     * 退出活动
     */
    private void cancelActivity() {
        // The progress dialog is hidden in both callbacks, so every outcome dismisses it.
        showProgressDialog("正在推出活动");
        RetrofitManager.getInstance().createRequest(ActivityService.class).cancelJoinActivity(mViewModel.topic.getActivityId(), UserProfileManager.getInstance().getUserID()).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                hideProgressDialog();
                showToast("取消加入完成");
                // hadJoin is cleared at once, and the refetch 500 ms later runs the observer,
                // which calls loadData and redraws the button from the server's answer.
                hadJoin = false;
                btn_join.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewModel.getTopic();
                    }
                }, 500);

            }

            @Override
            public void onError(int status, String msg) {
                hideProgressDialog();
                showToast(msg);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate; LocationUtil also drops this listener.
        EventBus.getDefault().unregister(this);
        LocationUtil.getInstance().clear(this);
        mapView.onDestroy();
    }

    private void showMap(double lat, double lng) {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);

        LatLng latLng = new LatLng(lat, lng);
        // The camera is centred on the topic at zoom 18, with tilt 30 and bearing 30.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 30));
        map.moveCamera(cameraUpdate);

        // Only markers carrying a Topic get the custom window, which shows the address and opens
        // the route dialog on tap; returning null leaves other markers with the default window.
        map.setInfoWindowAdapter(new AMap.ImageInfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                if(marker.getObject() instanceof Topic){
                    Topic topic = (Topic) marker.getObject();
                    View view = LayoutInflater.from(context).inflate(R.layout.topic_infowindow_layout_1, null);
                    TextView textView = view.findViewById(R.id.tv_title);
                    textView.setText(getAddress(topic));
                    textView.setOnClickListener(v -> location(topic));
                    return view;
                }else {
                    return null;
                }
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public long getInfoWindowUpdateTime() {
                return 0;
            }
        });

        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
        Marker marker = map.addMarker(markerOptions);
        // Attaching mViewModel.topic is what lets getInfoWindow recognise this marker;
        // showInfoWindow opens it at once.
        marker.setObject(mViewModel.topic);
        marker.showInfoWindow();
    }

    /**
     * Prefers the locate field when it is non-empty and falls back to address otherwise, so a
     * topic with only an address still shows text.
     */
    private String getAddress(Topic topic) {
        if(!TextUtils.isEmpty(topic.getLocate())){
            return topic.getLocate();
        }else {
            return topic.getAddress();
        }
    }

    /**
     * 显示可用于导航的地图软件列表
     * @param address
     * @param longitude
     * @param latitude
     */
    private void showSelectNaviDialog(double longitude, double latitude, String address) {
        // Shows a toast and returns when none of the three known map apps is installed; otherwise
        // it lists the installed ones.
        List<String> mapApkList = getMapApk();
        if(mapApkList.size() == 0){
            showToast("在您手机上暂未找到导航软件...");
            return;
        }

        new BottomDialog(context, mapApkList, new BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int position, String value) {
                // Switches on the label text, so these cases must match the labels added in
                // getMapApk exactly.
                switch (value){
                    case "高德地图":
                        try {
                            // Builds a route URI with the destination latitude, longitude and
                            // URI-encoded name, aimed at the com.autonavi.minimap package; any
                            // exception from the launch is caught and logged.
                            StringBuilder stringBuilder = new StringBuilder("amapuri://route/plan?sourceApplication="+ getResources().getString(R.string.app_name));
                            stringBuilder.append("&dlat="+ latitude);
                            stringBuilder.append("&dlon="+ longitude);
                            stringBuilder.append("&dname="+ Uri.encode(address));
                            stringBuilder.append("&dev=0");
                            stringBuilder.append("&t=0");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.autonavi.minimap");
                            intent.setData(Uri.parse(stringBuilder.toString()));
                            startActivity(intent);
                        }catch (Exception e){
                            Log.e(TAG, "onDialogItemViewClick: " + e.getMessage());
                        }
                        break;

                    case "百度地图":
                        Intent intent = new Intent();
                        // Passes the destination as latitude then longitude in gcj02 coordinates
                        // with driving mode; this intent names no package and is not wrapped in a
                        // try.
                        intent.setData(Uri.parse("baidumap://map/direction?" + "coord_type=gcj02" +
                                "&destination=" + latitude + "," + longitude  +
                                "&mode=driving" ));// 导航模式
                        startActivity(intent);
                        break;

                    case "腾讯地图":
                        String toAddress = Uri.encode(address);
                        Intent intent3 = new Intent(Intent.ACTION_VIEW);
                        intent3.setPackage("com.tencent.map");
                        // Passes both the encoded address and latitude,longitude to the
                        // com.tencent.map package in drive mode.
                        intent3.setData(Uri.parse("qqmap://map/routeplan?type=drive&policy=0&referer=YOUR_REFERER&to="+toAddress+"&tocoord="+latitude+","+longitude));
                        startActivity(intent3);
                        break;
                }
            }
        }).show();
    }

    /**
     * Label order in the dialog follows these checks; each label is added only when its exact
     * package name appears in the installed list.
     */
    private List<String> getMapApk(){
        List<String> mapList= new ArrayList<>();
        List<String> packageList = getApkList(context);
        if(packageList.contains("com.autonavi.minimap")){
            mapList.add("高德地图");
        }
        if(packageList.contains("com.baidu.BaiduMap")){
            mapList.add("百度地图");
        }
        if(packageList.contains("com.tencent.map")){
            mapList.add("腾讯地图");
        }
        return mapList;
    }

    public List<String> getApkList(Context context){
        // Flag 0 asks only for basic package info. On newer Android versions the result lists only
        // packages visible to this app, which decides which map apps getMapApk can find.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        List<String> packageList = new ArrayList<String>();
        if(packages != null){
            for(int i = 0; i < packages.size(); i++){
                packageList.add(packages.get(i).packageName);
            }
        }
        return  packageList;
    }

    /**
     * Delivered on the main thread. The event's contents are not read: any PayEvent marks the user
     * as joined and refetches after 500 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PayEvent payEvent){
        hadJoin = true;
        btn_join.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewModel.getTopic();
            }
        }, 500);
    }

    @Override
    public void onItemClick(int i, Info info) {

    }

    @Override
    public Info onGetPhotoViewInfo(int position) {
        // Returns the adapter's current image rectangle whatever position is asked for; it needs
        // initView to have created the adapter first.
        return adapter.getImageRectInfo();
    }

    @Override
    public void onShowBigPicture(int position, Info imageRectInfo) {
        // Starts the full-screen viewer on the tapped picture, using the rectangle the adapter
        // reported.
        fullScreenShowFilePageView.showBigPictures(position, imageRectInfo);
    }

    private void setupDistance(LatLng latLng, Topic topic) {
        if(latLng != null && topic != null){
            // Straight-line distance in metres between the given point and the topic's
            // coordinates.
            float distance = AMapUtils.calculateLineDistance(latLng, new LatLng(topic.getLatitude(), topic.getLongitude()));
            Log.i(TAG, "setupDistance: 距离：" + distance);
            String text;
            // Whole kilometres are truncated: 2500 m shows "2km", exactly 1000 m shows "1000m",
            // 350.7 m shows "350m", and 0.5 m shows "0.50m".
            if(distance > 1000){
                text = (int) (distance / 1000) + "km";
            }else if(distance > 1){
                text = (int) distance + "m";
            }else {
                text = new DecimalFormat("0.00").format(distance) + "m";
            }
            tv_distance.setText(text);
        }
    }
}
