/*
 * Runs a map screen on the AMap SDK: it shows the device location, loads topics for the visible
 * area from a backend, draws them as markers and opens their info windows one by one on a timer.
 * Touch gestures decide what happens next: shaking the map clears every marker, while an ordinary
 * pan or zoom arms a search that onCameraChangeFinish runs once the camera settles. resultsList,
 * topicMarkerList and the bottom list share indices, so selecting, editing or deleting a topic
 * touches all three at the same position. One Handler drives two timed loops, search results first
 * and then pushed topics, and both pause while the fragment is hidden.
 */
package com.ralneria.coolplay.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity;
import com.ralneria.coolplay.activity.TopicSearchActivity;
import com.ralneria.coolplay.adapter.BottomTopicListAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.map.GaodeLocationClient;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.BottomTopicListV1;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.ContactListView_v1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment implements its own click, my-location, location-client and permission callbacks. It
 * passes itself as `this` where it wires the click listeners, the my-location listener and
 * PermissionsUtils.
 */
@SuppressWarnings("deprecation")
public class GaoDeMapFragment extends BaseFragment implements View.OnClickListener, AMap.OnMyLocationChangeListener, AMapLocationListener, PermissionsUtils.IPermissionsResult {

    /**
     * Used when the bottom list opens topic details. onActivityResult acts only on this code and
     * applies the edit or delete that comes back.
     */
    public final static int REQUEST_CODE_TO_TOPIC_DETAIL = 1;
    /**
     * Used when an info window is tapped. onActivityResult has no case for this code, so results
     * from that path are not applied there.
     */
    public final static int REQUEST_CODE_TO_TOPIC_DETAIL_FROM_PUSH_MESSAGE = 2;
    private static final String TAG = GaoDeMapFragment.class.getSimpleName();
    /**
     * Marker 标记物Icon 图片的大小
     */
    private static final int MAKER_HEIGHT = 25;


    /**
     * 判断开始滑动手势的方向的阈值
     */
    private static final int SLIDE_CHANGE_DIRECTION_THRESHOLD = 15;
    private MapView mapView = null;
    public AMap aMap = null;
    /**
     * Holds the down time of the current gesture. Move event times are compared with it to limit
     * shake detection to the first 1500 ms.
     */
    private long startTime = 0L;
    private int changeCount = 0;//方向改变的次数
    private float lastY = 0;//上一次滑动的Y 坐标
    private float lastX = 0;//上一次滑动的X 坐标
    //滑动方向
    private boolean bol_directionDown = true;
    /**
     * Holds the horizontal direction of the last step. Together with bol_directionDown it lets
     * each axis count its own reversals.
     */
    private boolean bol_directionRight = true;
    /**
     * Stays true until the first ACTION_MOVE of a gesture has stored lastX and lastY. ACTION_UP
     * sets it back to true.
     */
    boolean bol_firstSlide = true;
    boolean bol_hasClear = false;//控制每次手指抬起 只判断一次 是否需要清空地图
    boolean bol_needNearbySearch = false;//控制每次手指抬起 只判断一次 是否需要做附近搜索


    /************************滑动地图查询热门数据 START ************************/
    private boolean followMove;//是否跟随地图移动
    private boolean hadLoadHotDate;//是否完成了首次加载最热数据
    private UiSettings mUiSettings;
    /**
     * Refreshed on every camera settle. moveCamera calls pass it along, so selecting a marker
     * keeps the zoom the user chose.
     */
    private float zoom;//当前的地图缩放层级
    /**
     * Starts at 0 and is updated only after a search runs. The first armed settle at a normal zoom
     * such as 17 therefore differs by more than 0.5 and takes the full-box search.
     */
    private float lastZoom;//上一次移动之前的缩放层级
    /**
     * Holds the camera target at the last search, or at the first settle. While it is null, the
     * first onCameraChangeFinish only records the view and returns, so the initial view is never
     * searched.
     */
    private LatLng lastCameraCenter;
    /**
     * Shared by both area searches. While a request is in flight, a new search returns at once and
     * is not queued, so the area from that camera move is not fetched.
     */
    private boolean isNearbySearching;//是否正在进行附近搜索
    private MyLocationStyle myLocationStyle;
    /**
     * Counts failed fixes in onMyLocationChange. It sets the retry delay and stops retrying at 5;
     * onGranted resets it to 0.
     */
    private int tryLocationCount;//尝试定位 执行的次数
    /**
     * Becomes true after the first non-zero fix. location() then uses LOCATE instead of SHOW.
     */
    private boolean firstLocationSuccess;
    private GaodeLocationClient locationClient;
    /************************滑动地图查询热门数据 END ************************/


    /************************** 附近动态展示 start ***********************/
    private List<Topic_1> pushTopicList = new ArrayList<>();// 推送过来 需要显示的推送的主题
    /**
     * Only showProgressBar reads this view.
     */
    private ProgressBar progressBar; // 在地图中间显示加载图标
    private boolean isAutoShowPushTopic;// 是否正在自动显示推送的主题
    /**
     * Gap in ms between auto-shown info windows and between pushed topics. Each loop also uses it
     * as the minimum wait after lastAutoShowInfoWindowTime.
     */
    private int postDelay = 5000;
    /**
     * All timed runnables here are posted through this one handler, and onDestroy clears
     * everything on it.
     */
    private Handler handler = new Handler();
    /**
     * Takes the head of pushTopicList, which is the newest because receivePushTopic inserts at 0,
     * and shows it as a marker. It re-posts itself every postDelay ms while items remain and the
     * fragment is visible, and isAutoShowPushTopic tracks whether another run is pending.
     */
    private Runnable showPushTopic = new Runnable() {
        @Override
        public void run() {
            if (pushTopicList.size() != 0) {
                Topic_1 topic = pushTopicList.remove(0);
                // The time is stamped before the marker appears, so the search-result loop and
                // later pushes keep at least postDelay after this one.
                lastAutoShowInfoWindowTime = System.currentTimeMillis();
                showSingleMarkerForPushTopic(topic);
            }
            // Checked again after the removal. The last item therefore ends the loop immediately
            // instead of posting one empty run.
            if (pushTopicList.size() != 0 && !hidden) {
                isAutoShowPushTopic = true;
                handler.postDelayed(showPushTopic, postDelay);
            } else {
                isAutoShowPushTopic = false;
            }
        }
    };
    /**
     * While this flag is true, receivePushTopic does not schedule pushes; the push loop starts
     * only after this loop ends.
     */
    private boolean isAutoShowSearchTopicInfoWindow;// 是否正在自动显示 附近查询出来的主题 infoWindow
    /**
     * Next position in topicMarkerList to open. startShowSearchTopicInfoWindow resets it to 0, so
     * each run walks every topic marker from the start.
     */
    private int autoShowInfoWindowIndex;
    private ImageView ivSearch;
    /**
     * generateTopicLocationView reads this when the SDK asks for a window view. True gives the
     * compact type-icon layout used for clicks and page changes; false gives the full layout used
     * for auto-show and pushes. It must be set before showInfoWindow().
     */
    private boolean showSampleInfoWindow;
    /**
     * 上一次自动显示infowindow 的毫秒时间戳，（自动显示infowindow 和推送的主题来了 需要共用一个时间）
     */
    private long lastAutoShowInfoWindowTime;

    /**
     * Both sizes are in dp and are turned into pixels with density in moveMapShowFullInfowindow.
     * onScrolled also reuses this value as its offset threshold.
     */
    private int TOPIC_INFO_WINDOW_HALF_WIDTH_DP = 55;// topic infowindow 一半的宽度

    private int TOPIC_INFO_WINDOW_HEIGHT_DP = 210;// topic infowindow 的高度

    /**
     * Opens topic marker windows in list order, one every postDelay ms, and hands over to the push
     * loop when the index passes the end. The size check lets a list emptied by a shake simply end
     * the loop.
     */
    private Runnable autoShowInfoWindowRunnable = new Runnable() {
        @Override
        public void run() {
            if (topicMarkerList.size() != 0 && autoShowInfoWindowIndex <= topicMarkerList.size() - 1) {
                lastAutoShowInfoWindowTime = System.currentTimeMillis();
                // The flag is cleared before showInfoWindow so that the adapter builds the full
                // layout with photo and title.
                showSampleInfoWindow = false;
                final Marker marker = topicMarkerList.get(autoShowInfoWindowIndex);
                marker.showInfoWindow();

                // The fit check runs 500 ms after the window is shown and uses the camera state at
                // that moment. The marker is captured as a final local, so later index changes do
                // not affect it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveMapShowFullInfowindow(marker);
                    }
                }, 500);

                // The index advances even if the fit check has not run yet, so the next tick moves
                // on to the next marker.
                autoShowInfoWindowIndex++;
            }
            // The `hidden` test stops rescheduling while the fragment is hidden. onHiddenChanged
            // does not restart this loop when the fragment is shown again.
            if (autoShowInfoWindowIndex <= topicMarkerList.size() - 1 && !hidden) {
                isAutoShowSearchTopicInfoWindow = true;
                handler.postDelayed(autoShowInfoWindowRunnable, postDelay);
            } else {
                isAutoShowSearchTopicInfoWindow = false;
                // 热门数据自动显示完成 之后才能轮到 推送的主题
                if (pushTopicList.size() != 0) {
                    // Pushes that arrived during the search loop are held back until here and then
                    // follow after one more postDelay.
                    handler.postDelayed(showPushTopic, postDelay);
                    isAutoShowPushTopic = true;
                }
            }
        }
    };

    /**
     * 检测marker 的infowindow 是否完全显示在地图上，如果没有显示完全，就移动地图 显示完全
     *
     * @param marker
     */
    private void moveMapShowFullInfowindow(Marker marker) {
        // 地图当前显示范围中心点，也就是camera 的中心点
        Point curMapCenterPix = aMap.getProjection()
                .toScreenLocation(aMap.getCameraPosition().target);
        // 修改过camera 的中心点，用来比较
        Point changedCameraCenterPix = new Point(curMapCenterPix.x,
                curMapCenterPix.y);
        /** 1 marker 在屏幕上的位置 start  */

        Point tempPix = aMap.getProjection().toScreenLocation(
                marker.getPosition()); // Marker 在屏幕上的位置

        // The check is skipped when the marker projects far outside the screen, beyond −0.5 to 1.5
        // times its size. With screenWidth 1080, any x below −540 or above 1620 ends the method
        // without moving the map.
        if (tempPix.x < (screenWidth * -0.5)
                || tempPix.x > 1.5 * screenWidth
                || tempPix.y < (screenHeight * -0.5)
                || tempPix.y > 1.5 * screenHeight) {
            // Only logs the skipped case; the return below is what stops the camera move.
            Log.e(TAG,
                    "marker 换算成的 屏幕坐标异常，地图marker 还没显示出来，不执行 infowindow 是否完全显示在屏幕上的判断" + tempPix.toString());
            return;
        }

        Log.i(TAG, "moveMapShowFullInfowindow: 当前marker 的屏幕坐标点" + tempPix.toString());
        /**
         * 2 根据屏幕边界和信息窗口的大小比较，判断信息窗口是否完全显示在屏幕上，
         * 未显示完全的，按超出的距离移动地图
         */
        //信息窗口 左边位置超出地图 往右侧移动
        if (tempPix.x - (TOPIC_INFO_WINDOW_HALF_WIDTH_DP * density) < 0) {
            // Example at density 3: half the width is 55 dp = 165 px. A marker at x = 100 gives
            // xMoveDistance 65, so the camera center moves 65 px left and the window's left edge
            // lands on the screen edge.
            int xMoveDistance = (int) ((TOPIC_INFO_WINDOW_HALF_WIDTH_DP * density) - tempPix.x);
            Log.i(TAG, "moveMapShowFullInfowindow: Infowindow 左边显示到屏幕之外，地图需要向右边移动 xMoveDistance： " + xMoveDistance);
            // Shifting the camera center left makes the map content, and the window with it,
            // appear further right.
            changedCameraCenterPix.x = curMapCenterPix.x - xMoveDistance;
        } else if (screenWidth - (tempPix.x + (TOPIC_INFO_WINDOW_HALF_WIDTH_DP * density)) < 0) {
            //Infowindow 右边显示到屏幕之外，地图需要向左边移动
            int xMoveDistance = (int) ((tempPix.x + TOPIC_INFO_WINDOW_HALF_WIDTH_DP * density) - screenWidth);
            Log.i(TAG, "moveMapShowFullInfowindow: Infowindow 右边显示到屏幕之外，地图需要向左边移动 xMoveDistance： " + xMoveDistance);
            // Example: screenWidth 1080, marker x 1000 and half-width 165 px give 1000 + 165 −
            // 1080 = 85, so the center moves 85 px right.
            changedCameraCenterPix.x = curMapCenterPix.x + xMoveDistance;
        }
        //显示不完全 移动y轴的坐标点
        if (tempPix.y - (TOPIC_INFO_WINDOW_HEIGHT_DP * density) < 0) {
            // Only the top edge is tested on the y axis. At density 3 the 210 dp height is 630 px,
            // so a marker at y = 400 moves the center up by 230 px.
            int yMoveDistance = (int) ((TOPIC_INFO_WINDOW_HEIGHT_DP * density) - tempPix.y);
            Log.i(TAG, "moveMapShowFullInfowindow: Infowindow 上边显示到屏幕之外，地图需要向下移动 xMoveDistance： " + yMoveDistance);
            changedCameraCenterPix.y = curMapCenterPix.y - yMoveDistance;
        }

        // The camera moves only when at least one axis needed correcting. The shifted center pixel
        // is then projected back to a LatLng and animated to.
        if (changedCameraCenterPix.x != curMapCenterPix.x
                || changedCameraCenterPix.y != curMapCenterPix.y) {
            LatLng targetCameraCenter = aMap.getProjection().fromScreenLocation(changedCameraCenterPix);
            aMap.animateCamera(CameraUpdateFactory.newLatLng(targetCameraCenter));
        }
    }


    /**
     * Holds the contact list drawer. btn_show_contact opens it, and addContact or
     * createUserLocationMaker close it.
     */
    private DrawerLayout mDrawerLayout;
    private ContactListView_v1 contactListView;
    /**
     * Stays null until setBottomTopicList is called, which is why most uses here check it for null
     * first.
     */
    private BottomTopicListV1 bottomTopicListV1;
    /**
     * Moves up together with btnMapStatus in onScrolled when the bottom list slides over the map.
     */
    private ConstraintLayout clZoomContainer;
    private ImageButton btnMapStatus;
    private ImageButton btn_3dSwitch;
    private ImageButton btn_publish;
    private ImageButton btn_showContact;
    private ImageButton btn_search;
    private RecyclerView rv_search;// 搜索出来的用户列表
    private boolean showSearchResult;// 显示搜索结果
    /**
     * ES 搜索到结果数据   加进这个数据集合里面，
     * 每次搜索到新数据 都要和之前的数据集合进行去重，
     * 添加到这个集合里，去掉之前已经缓存好的数据
     */
    private List<Topic_1> resultsList = new ArrayList<>();
    /**
     * 展示到地图上的topic marker 集合
     */
    private List<Marker> topicMarkerList = new ArrayList<>();
    /**
     * Holds markers placed by createUserLocationMaker. They are kept out of topicMarkerList so
     * that topic indices stay aligned with resultsList, and a shake clears both lists.
     */
    private List<Marker> userMarkerList = new ArrayList<>();
    /**
     * 当前被选中的topic
     */
    private Integer lastSelectPosition;
    /**
     * Stored by setListener and never read here.
     */
    private MainActivity.ChangeFragmentListener listener;
    private LocalBroadcastManager broadcastManager;
    /**
     * Created and registered in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Cleared once the last hide animation finishes with both marker lists empty.
     */
    private boolean markerAnimoteOuting;// 标记物移除动画执行中
    private int lastSearchRadius;
    /**
     * Mirrors onHiddenChanged. Both timed loops read it before rescheduling, and receivePushTopic
     * reads it before scheduling.
     */
    private boolean hidden;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view and wires the controls. aMap itself is set up later in
        // onActivityCreated, after mapView.onCreate has run here.
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // The contact list is set up first and is later opened and closed through mDrawerLayout.
        initContactListView(view);
        progressBar = view.findViewById(R.id.progress_bar);
        mapView = view.findViewById(R.id.map);
        //执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);

        mDrawerLayout = view.findViewById(R.id.drawer_layout);
        initDrawerLayout();

        btnMapStatus = view.findViewById(R.id.btn_map_status);
        btn_3dSwitch = view.findViewById(R.id.btn_3d_switch);
        btn_showContact = view.findViewById(R.id.btn_show_contact);
        btn_publish = view.findViewById(R.id.btn_publish);
        rv_search = view.findViewById(R.id.rl_search);
        btn_search = view.findViewById(R.id.btn_search);

        clZoomContainer = view.findViewById(R.id.cl_zoom_container);
        // The zoom buttons and the other controls all go to onClick and are told apart by view id.
        view.findViewById(R.id.iv_scale_add).setOnClickListener(this);
        view.findViewById(R.id.iv_scale_reduce).setOnClickListener(this);

        ivSearch = view.findViewById(R.id.iv_search);
        btnMapStatus.setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        btn_3dSwitch.setOnClickListener(this);
        btn_showContact.setOnClickListener(this);
        ivSearch.setOnClickListener(this);

        // Registering here means topic-edit broadcasts are handled whether the fragment is shown
        // or hidden, until onDestroy.
        registerBroadcastReceiver();
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLocation needs mapView, which was created in onCreateView. The permission request
        // runs after it so that onGranted can call location() on a ready aMap.
        initLocation();
        askForLocationPermission();
    }

    void initDrawerLayout() {

        // A transparent scrim keeps the map unshaded while the contact drawer is open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // Only the open event does anything: it hides the soft keyboard when the drawer opens.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                //打开侧滑栏 收起软键盘
                hideSoftKeyboard();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void initContactListView(View view) {
        contactListView = view.findViewById(R.id.contact_list_view);
        // The list starts with the contact list Helper holds now.
        contactListView.init(Helper.getInstance().getContactList());
        contactListView.setListener(new ContactListView_v1.InteractionListener() {
            @Override
            public void onContactDelete() {

            }

            @Override
            public void addContact() {
                // Closing the drawer here leaves the map in view after the add-contact action.
                mDrawerLayout.closeDrawer(contactListView);
            }
        });
        // The listener is registered with an app-wide singleton and reloads the contact list after
        // each successful login.
        IMSClientBootstrap.getInstance().addLoginListenerList(new IMSClientBootstrap.LoginListener() {
            @Override
            public void onRestLoginSuccess() {
                contactListView.refresh(Helper.getInstance().getContactList());
            }
        });
    }


    private void initLocation() {
        // Must run after mapView.onCreate. aMap is null until this line, and most methods here use
        // it without a check.
        aMap = mapView.getMap();
        mUiSettings = aMap.getUiSettings();

        // The built-in compass, zoom and locate controls are turned off. The layout's own buttons
        // do these jobs through onClick.
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);

        myLocationStyle = new MyLocationStyle();
        // SHOW draws the location marker without moving the camera. location() and onClick switch
        // the type later.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.compass3));
        // A fully transparent fill and stroke hide the accuracy circle, so only the compass3 icon
        // marks the position.
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(1);
        // Asks for a fix every 5000 ms. Each fix reaches onMyLocationChange.
        myLocationStyle.interval(5000);
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Two separate animations start here: zoom to 17, then tilt to 30.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(17));
        aMap.animateCamera(CameraUpdateFactory.changeTilt(30));
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapTouchListener(getOnMapTouchListener());
        aMap.setOnCameraChangeListener(getOnCameraChangeListener());
        aMap.setOnMarkerClickListener(getOnMarkerClickListener());
        // From here on, every showInfoWindow() call builds its view through getInfoWindowAdapter.
        aMap.setInfoWindowAdapter(getInfoWindowAdapter());
    }

    private AMap.InfoWindowAdapter getInfoWindowAdapter() {
        return new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                // The window layout is chosen by the marker's attached object: topics, users, and
                // null for any other type.
                if (marker.getObject() instanceof Topic_1) {
                    return generateTopicLocationView((Topic_1) marker.getObject());
                } else if (marker.getObject() instanceof User) {
                    User user = (User) marker.getObject();
                    return generateUserLocationView(user);
                }
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null means no contents view is supplied; getInfoWindow supplies the
                // full window instead.
                return null;
            }
        };
    }

    private AMap.OnMarkerClickListener getOnMarkerClickListener() {
        return new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A user tap stops both timed loops so they do not move the camera away from the
                // chosen marker.
                stopAutoShowPushTopic();
                if (isAutoShowSearchTopicInfoWindow) {
                    handler.removeCallbacks(autoShowInfoWindowRunnable);
                    isAutoShowSearchTopicInfoWindow = false;
                }

                if (marker.getObject() instanceof Topic_1) {
                    // Restores the previous selection's icon and records this marker's index. This
                    // must happen before show(lastSelectPosition) below reads that index.
                    hideLastMarkerInfoWindow(marker);

                    if (bottomTopicListV1 != null) {
                        bottomTopicListV1.show(lastSelectPosition);
                    } else Log.e(TAG, "onMarkerClick: bottomTopicList未空，，，，");
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.tx_marker_icon));
                    // The flag is set before showInfoWindow so that the compact layout is built.
                    showSampleInfoWindow = true;
                    marker.showInfoWindow();
                    // Centres on the marker at the current zoom, with tilt and bearing set to 30.
                    moveCamera(marker.getPosition(), zoom);
                } else if (marker.getObject() instanceof User) {
                    marker.showInfoWindow();
                    moveCamera(marker.getPosition(), zoom);
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        };
    }

    private void hideLastMarkerInfoWindow(Marker marker) {
        // The bounds check guards against a stale index after a shake has emptied topicMarkerList.
        if (lastSelectPosition != null &&
                lastSelectPosition <= topicMarkerList.size() - 1) {
            Marker lastMarker = topicMarkerList.get(lastSelectPosition);
            if (lastMarker.getObject() instanceof Topic_1) {
                lastMarker.setIcon(getBitmapDescriptor(((Topic_1) lastMarker.getObject()).getType()));
            }
        }
        // Uses indexOf, so the position is where this marker sits in topicMarkerList and therefore
        // the same row in resultsList.
        lastSelectPosition = topicMarkerList.indexOf(marker);
    }

    private AMap.OnCameraChangeListener getOnCameraChangeListener() {
        return new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // 地图移动结束以后，地图中心经纬度对象
                LatLng curCameraCenter = cameraPosition.target;
                // The zoom is recorded on every settle, including settles that end without a
                // search.
                zoom = cameraPosition.zoom;
                //第一次显示地图不用做 附近搜索
                if (lastCameraCenter == null) {
                    lastCameraCenter = curCameraCenter;
                    return;
                }

                // Only gestures or zoom buttons set this flag. Camera moves made by the code
                // itself, such as moveCamera, therefore do not start a search.
                if (!bol_needNearbySearch) {
                    Log.d(TAG, "onCameraChangeFinish: 该次地图移动不需要做附近搜索");
                    return;
                }

                // Cleared right away so each armed gesture leads to at most one search.
                bol_needNearbySearch = false;

                // Both centers are projected into the current view. curPoint is about half the map
                // size, for example (540, 960) on a 1080 × 1920 map, and its difference to
                // lastPoint is how far the view moved in pixels.
                Point curPoint = aMap.getProjection().toScreenLocation(curCameraCenter);
                Point lastPoint = aMap.getProjection().toScreenLocation(lastCameraCenter);

                Log.d(TAG, "onCameraChangeFinish: " +
                        "当前缩放层级 :" + zoom
                        + "lastZoom" + lastZoom);
                // A zoom change of 0.5 or more changes the visible area in every direction, so the
                // whole view is searched rather than a strip.
                if (Math.abs(zoom - lastZoom) >= 0.5) {
                    Log.d(TAG, "onCameraChangeFinish: 缩放层级改变，开始附近搜索");
                    nearbySearch(curPoint);
                } else if (Math.abs(curPoint.x - lastPoint.x) <= curPoint.x * 2
                        && Math.abs(curPoint.y - lastPoint.y) <= curPoint.y * 2) {//上次的搜索 和当前的地图有重叠区域

                    // The views overlap when the shift is at most one map width and one map height
                    // (curPoint doubled). In that case only the area not covered by the last
                    // search is sent, as a six-vertex polygon.
                    List<com.ralneria.coolplay.domain.LatLng> points = new ArrayList<>();
                    // A positive x difference means the old center now lies left of the new one,
                    // so new area shows along the right edge. A zero difference falls into the
                    // else branch with x1 = 0, which gives a left strip of zero width.
                    if (curPoint.x - lastPoint.x > 0) {// 地图向右滑动
                        //重叠搜索的西边
                        int x1 = Math.abs(curPoint.x - lastPoint.x);
                        // 东边
                        int x2 = curPoint.x * 2;
                        //重叠搜索的北边
                        int y1 = Math.abs(curPoint.y - lastPoint.y);
                        //南边
                        int y2 = curPoint.y * 2;

                        if (curPoint.y - lastPoint.y > 0) {//向下滑动
                            // Example on 1080 × 1920 with lastPoint (340, 760): x1 = y1 = 200, x2
                            // = 1080, y2 = 1920. The vertices are (880,1720) (880,0) (1080,0)
                            // (1080,1920) (0,1920) (0,1720), which trace the 200 px strips on the
                            // right and bottom edges that the old view (x −200..880, y −200..1720)
                            // did not cover.
                            Log.d(TAG, "onCameraChangeFinish: 地图向右、向下滑动");
                            //不重叠的区域 类似（L `）形状，由六个顶点组成的多边形处理
                            Point point1 = new Point(x2 - x1, y2 - y1);
                            Point point2 = new Point(x2 - x1, 0);
                            Point point3 = new Point(x2, 0);
                            Point point4 = new Point(x2, y2);
                            Point point5 = new Point(0, y2);
                            Point point6 = new Point(0, y2 - y1);

                            genPointList(points, point1, point2, point3, point4, point5, point6);
                        } else {//向上滑动
                            Log.d(TAG, "onCameraChangeFinish: 地图向右、向上滑动");
                            // When the y difference is not positive, the old view covered the
                            // lower part, so the ring encloses the top strip (y 0..y1) and the
                            // right strip (x x2−x1..x2).
                            Point point1 = new Point(x2 - x1, y1);
                            Point point2 = new Point(0, y1);
                            Point point3 = new Point(0, 0);
                            Point point4 = new Point(x2, 0);
                            Point point5 = new Point(x2, y2);
                            Point point6 = new Point(x2 - x1, y2);

                            genPointList(points, point1, point2, point3, point4, point5, point6);
                        }
                    } else {//向左滑动
                        //重叠搜索的西边
                        int x1 = Math.abs(curPoint.x - lastPoint.x);
                        // 东边
                        int x2 = curPoint.x * 2;
                        //重叠搜索的北边
                        int y1 = Math.abs(curPoint.y - lastPoint.y);
                        //南边
                        int y2 = curPoint.y * 2;

                        if (curPoint.y - lastPoint.y > 0) {//向下滑动
                            Log.d(TAG, "onCameraChangeFinish: 地图 向左边、 向下滑动");
                            //不重叠的区域 类似（L `）形状，由六个顶点组成的多边形处理
                            Point point1 = new Point(x1, y2 - y1);
                            Point point2 = new Point(x2, y2 - y1);
                            Point point3 = new Point(x2, y2);
                            Point point4 = new Point(0, y2);
                            Point point5 = new Point(0, 0);
                            Point point6 = new Point(x1, 0);

                            genPointList(points, point1, point2, point3, point4, point5, point6);
                        } else {//向上滑动
                            Log.d(TAG, "onCameraChangeFinish: 地图向左边 向上滑动");
                            // With the view moved left and up, the polygon is the left strip (x
                            // 0..x1) plus the top strip (y 0..y1).
                            Point point1 = new Point(x1, y1);
                            Point point2 = new Point(x1, y2);
                            Point point3 = new Point(0, y2);
                            Point point4 = new Point(0, 0);
                            Point point5 = new Point(x2, 0);
                            Point point6 = new Point(x2, y1);

                            genPointList(points, point1, point2, point3, point4, point5, point6);
                        }
                    }
                    // The area request is skipped if another search is still in flight.
                    polygonNearbySearch(points);
                } else {
                    Log.d(TAG, "onCameraChangeFinish: 和上次滑动没有区域重叠");
                    // A shift larger than the map means nothing overlaps, so the whole visible box
                    // is searched.
                    nearbySearch(curPoint);
                }

                // The center is stored only when a search ran. The next comparison is therefore
                // against the last searched view, not the last settle.
                lastCameraCenter = curCameraCenter;
                lastZoom = zoom;
            }
        };
    }

    @NonNull
    private AMap.OnMapTouchListener getOnMapTouchListener() {
        return new AMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch ends follow mode. In MAP_ROTATE_NO_CENTER mode the style drops to
                // LOCATION_ROTATE_NO_CENTER; in any other mode only the button and icon return to
                // the plain locate look.
                followMove = false;
                if (!followMove) {
                    if (myLocationStyle.getMyLocationType() != MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER) {
                        btnMapStatus.setBackgroundResource(R.drawable.tx_map_location);
                        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.compass3));
                    } else {
                        aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER));
                    }
                }

                // Raw screen coordinates are used, so each step is measured in screen pixels.
                float x = motionEvent.getRawX();
                float y = motionEvent.getRawY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The push loop pauses while the finger is down. ACTION_UP posts it again
                        // only if isAutoShowPushTopic is still true.
                        if (isAutoShowPushTopic) {
                            handler.removeCallbacks(showPushTopic);
                        }
                        //第一次按下 获取当前的时间戳
                        startTime = motionEvent.getDownTime();
                        // Each new gesture starts with no clear done and no search armed.
                        bol_hasClear = false;
                        bol_needNearbySearch = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Any drag arms a search. ACTION_UP confirms it or cancels it if the
                        // gesture turned into a shake.
                        bol_needNearbySearch = true;// 这次滑动操作改变了地图的区域 ，需要做附近查询

                        // The first move event only stores the start position and returns from
                        // onTouch, so there is no direction test yet.
                        if (bol_firstSlide) {//滑动的第一次记录滑动的坐标点信息
                            bol_firstSlide = false;
                            lastX = x;
                            lastY = y;
                            return;
                        } else {
                            // Each axis remembers its last direction. A reversal counts only if
                            // the reversing step itself exceeds the threshold: after moving right,
                            // a step of −20 px on x counts one, while −10 px just flips
                            // bol_directionRight.
                            if (x - lastX > 0) {//X 轴上滑动
                                if (!bol_directionRight) {//如果是和上一次的方向不同
                                    if (x - lastX > SLIDE_CHANGE_DIRECTION_THRESHOLD) {
                                        //滑动偏移量大于阈值 才算是一次方向改变
                                        changeCount++;
                                    }
                                }
                                bol_directionRight = true;
                            } else if (x - lastX < 0) {
                                if (bol_directionRight) {
                                    if (Math.abs(x - lastX) > SLIDE_CHANGE_DIRECTION_THRESHOLD) {
                                        changeCount++;
                                    }
                                }
                                bol_directionRight = false;
                            }
                            if (y - lastY > 0) {//Y 轴上滑动
                                if (!bol_directionDown) {
                                    if ((y - lastY) > SLIDE_CHANGE_DIRECTION_THRESHOLD) {
                                        changeCount++;
                                    }
                                }
                                bol_directionDown = true;
                            } else if (y - lastY < 0) {
                                if (bol_directionDown) {
                                    if ((Math.abs(y - lastY)) > SLIDE_CHANGE_DIRECTION_THRESHOLD) {
                                        changeCount++;
                                    }
                                }
                                bol_directionDown = false;
                            }
                            //记录本次滑动的坐标，用来和下一次迭代做方向比较
                            lastX = x;
                            // The current position becomes the base for the next step, so
                            // reversals are judged step by step, not from the start point.
                            lastY = y;
                            /** 判断是否需要清空 地图上marker 等附加物  START */
                            //第一次按下的时间 和 这次手指移动的时间作比较  距离手指按下 1.5 秒以内的 连续方向切换 都需要进行清空地图上的marker 标记物 操作
                            long currentTime = motionEvent.getEventTime();
                            // Three counted reversals within 1500 ms of the down event clear the
                            // map, at most once per gesture because of bol_hasClear. Slower
                            // shaking leaves the markers where they are.
                            if (changeCount >= 3 && !bol_hasClear && currentTime
                                    - startTime < 1500) {
                                bol_hasClear = true;
                                Log.d(TAG, "onTouch:检测到在晃动地图，清空地图上的附加物 ");

                                // resultsList is emptied along with the markers so the two stay
                                // aligned, and the bottom list is told to refresh.
                                resultsList.clear();
                                if (bottomTopicListV1 != null) {
                                    bottomTopicListV1.notifyDataSetChange();
                                }

                                // Visible markers play the hide animation and destroy themselves
                                // afterwards; markers that are not visible are destroyed at once.
                                for (Marker marker : userMarkerList) {
                                    if (marker.isVisible()) {
                                        markerHideAnimation(marker);
                                    } else {
                                        marker.destroy();
                                    }
                                }

                                for (int i = 0; i < topicMarkerList.size(); i++) {
                                    Marker marker = topicMarkerList.get(i);
                                    if (marker.isVisible()) {
                                        markerHideAnimation(marker);
                                    } else {
                                        marker.destroy();
                                    }
                                }
                                //清空集合内容
                                userMarkerList.clear();
                                // Both lists are emptied while the animations still hold their own
                                // marker references, so new searches start from index 0.
                                topicMarkerList.clear();
                            }
                            /** 判断是否需要清空 地图上marker 等附加物 END */

                            break;
                        }
                    // ACTION_MOVE always leaves through return or break, so control reaches here
                    // only on a real up event.
                    case MotionEvent.ACTION_UP:

                        // Resumes the push loop paused on ACTION_DOWN, after one full postDelay.
                        if (isAutoShowPushTopic) {
                            handler.postDelayed(showPushTopic, postDelay);
                        }
                        //在本次滑动结束后 没有满足改变方向 进行 清空 marker 标记物的条件，就可以做附近查询了
                        if (bol_hasClear) {
                            // A shake does not lead to a search; any other gesture keeps the
                            // search armed for the coming camera settle.
                            bol_needNearbySearch = false;
                        } else {
                            bol_needNearbySearch = true;
                        }
                        bol_hasClear = false;

                        //恢复一开始的值，为下次手指按下 清空marker 标记动作 做准备
                        bol_firstSlide = true;
                        // Resets all per-gesture tracking so the next down starts fresh.
                        lastX = 0;
                        lastY = 0;
                        changeCount = 0;
                        break;
                }
            }
        };
    }


    /**
     * 播放marker 下移并缩小的动画，动画结束后销毁marker
     *
     * @param targetMarker
     */
    private void markerHideAnimation(Marker targetMarker) {
        // Closes any open window, then moves the marker 200 dp down on screen while scaling it to
        // zero over 1000 ms, and destroys it when the animation set ends. The target is projected
        // once from the current camera, so a camera move during the animation does not change it.
        if (targetMarker.isInfoWindowShown()) {
            targetMarker.hideInfoWindow();
        }
        Point originMarkerPix = aMap.getProjection().toScreenLocation(targetMarker.getPosition());
        // Adding to the y pixel moves the target down the screen before it is turned back into a
        // LatLng.
        originMarkerPix.y += (Utils.dpToPx(200, getActivity()));//处理marker 向下移动的距离
        final TranslateAnimation translateAnimation = new TranslateAnimation(
                aMap.getProjection().fromScreenLocation(originMarkerPix));
        translateAnimation.setDuration(1000);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        translateAnimation.setInterpolator(accelerateInterpolator);

        // Scales from full size to zero on both axes, in parallel with the translation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f);
        scaleAnimation.setDuration(1000);

        // 新建一个AnimationSet实例
        final AnimationSet animationSet = new AnimationSet(true);
        // Passing true to AnimationSet shares its interpolator, so both parts run on the same
        // accelerating curve.
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }


            @Override
            public void onAnimationEnd() {
                // Destroying the marker here removes it from the map; the list entry was already
                // cleared by the shake handler.
                targetMarker.destroy();
                // The shake handler empties both lists right after starting the animations, so
                // this holds unless new markers were added in the meantime.
                if (topicMarkerList.size() == 0 && userMarkerList.size() == 0) {
                    //当地图上所有的指标标记物移除动画完成后
                    markerAnimoteOuting = false;
                }
            }
        });

        targetMarker.setAnimation(animationSet);
        // 启动动画
        targetMarker.startAnimation();
    }

    private void nearbySearch(Point curPoint) {
        // Searches the whole visible box. The screen corners (0,0) and twice curPoint are
        // projected, and the corner with the higher latitude is sent as the tl_ pair; on an
        // unrotated map that is the screen's top-left corner.
        LatLng leftTop = aMap.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = aMap.getProjection().fromScreenLocation(new Point(curPoint.x * 2, curPoint.y * 2));
        LatLng leftBottom;
        LatLng topRight;
        // 纬度大的作为左上顶点，纬度小的作为右下顶点
        if (leftTop.latitude < bottomRight.latitude) {
            leftBottom = leftTop;
            topRight = bottomRight;
        } else {
            leftBottom = bottomRight;
            topRight = leftTop;
        }

        boundingBoxNearbySearch(topRight, leftBottom);
    }

    private void genPointList(List<com.ralneria.coolplay.domain.LatLng> points, Point point1, Point point2, Point point3,
                              Point point4, Point point5, Point point6) {
        // Converts the six screen vertices, in the order given, into the domain LatLng type. The
        // request therefore receives the ring exactly as the caller built it.
        LatLng latLng1 = aMap.getProjection().fromScreenLocation(point1);
        LatLng latLng2 = aMap.getProjection().fromScreenLocation(point2);
        LatLng latLng3 = aMap.getProjection().fromScreenLocation(point3);
        LatLng latLng4 = aMap.getProjection().fromScreenLocation(point4);
        LatLng latLng5 = aMap.getProjection().fromScreenLocation(point5);
        LatLng latLng6 = aMap.getProjection().fromScreenLocation(point6);
        points.add(new com.ralneria.coolplay.domain.LatLng(latLng1.latitude, latLng1.longitude));
        points.add(new com.ralneria.coolplay.domain.LatLng(latLng2.latitude, latLng2.longitude));
        points.add(new com.ralneria.coolplay.domain.LatLng(latLng3.latitude, latLng3.longitude));
        points.add(new com.ralneria.coolplay.domain.LatLng(latLng4.latitude, latLng4.longitude));
        points.add(new com.ralneria.coolplay.domain.LatLng(latLng5.latitude, latLng5.longitude));
        points.add(new com.ralneria.coolplay.domain.LatLng(latLng6.latitude, latLng6.longitude));
    }

    /**
     * 得到搜索的半径 km
     *
     * @return
     */
    private int getSearchRadius() {
        //当前缩放层级下地图边界的经纬度跨度：( param aMap.getScalePerPixel() ) * 当前手机屏幕的宽度， 除以2 得到 半径
        int searchRadius = (int) (aMap.getScalePerPixel() * screenWidth / 2.0f / 1000);
        // Example: at 2 m/px on a 1080 px wide screen, 2 × 1080 / 2 / 1000 = 1.08, which truncates
        // to 1 km. At 0.5 m/px the value truncates to 0 and is raised to 1.
        if (searchRadius < 1) {
            searchRadius = 1;
        }
        return searchRadius;
    }


    private void boundingBoxNearbySearch(LatLng topLeft, LatLng bottomRight) {
        // A call made while another area search is running is dropped, not queued.
        if (isNearbySearching) return;
        isNearbySearching = true;
        Map<String, Object> params = new HashMap<>();
        // The box is sent as four separate numbers in the request map.
        params.put("tl_lat", topLeft.latitude);
        params.put("tl_lon", topLeft.longitude);
        params.put("br_lat", bottomRight.latitude);
        params.put("br_lon", bottomRight.longitude);
        TopicService topicService = RetrofitManager.getInstance().createRequest(TopicService.class);
        // With Retrofit on Android these callbacks run on the main thread, so map and list updates
        // below happen on the UI thread.
        topicService.boundingBoxNearbySearch(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The in-flight flag is cleared before any early return, so every response path
                // releases it.
                isNearbySearching = false;
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "ES附近查询失败：" + result.getErrMsg());
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) result.getData();
                    // The data object carries the matches as a JSON array under "hits", which is
                    // parsed into topics.
                    List<Topic_1> topicList = JSONObject.parseArray(jsonObject.getString("hits"), Topic_1.class);
                    Utils.checkDateFull(topicList);
                    if (topicList.size() == 0) {
                        Log.d(TAG, "ES附近查询完成 没搜到任何数据");
                        return;
                    }
                    Log.d(TAG, "ES附近查询完成 搜索到" + topicList.size() + "条数据，  " + jsonObject);


                    //搜索到的附近数据 和上一次的去重
                    for (Topic_1 oldTopic : resultsList) {
                        // Drops every new topic whose id already appears in resultsList, stepping
                        // i back after each removal so the shifted element is checked. Example:
                        // resultsList ids {a, b} and response {b, c, a} leave {c}. Duplicates
                        // inside the response itself are kept.
                        for (int i = 0; i < topicList.size(); i++) {
                            Topic_1 newTopic = topicList.get(i);
                            if (TextUtils.equals(oldTopic.getId(), newTopic.getId())) {
                                topicList.remove(i);
                                i--;
                            }
                        }
                    }
                    // Topics and their markers are appended in the same order, which keeps the
                    // shared indices.
                    resultsList.addAll(topicList);
                    //如果底部的视图结果列表 是显示状态的 需要更新
                    if (bottomTopicListV1 != null && bottomTopicListV1.isShown()) {
                        bottomTopicListV1.notifyDataSetChange();
                    }
                    // False keeps the camera where the user left it.
                    showMultiMarker(topicList, false);
                } else {
                    Log.e(TAG, "ES附近查询失败：" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                // A network failure also releases the in-flight flag, so the next armed move can
                // search again.
                isNearbySearching = false;
            }
        });
    }

    /**
     * 多边形范围内搜索 附近的主题
     *
     * @param params
     */
    private void polygonNearbySearch(List<com.ralneria.coolplay.domain.LatLng> params) {
        // Shares the in-flight flag with boundingBoxNearbySearch, so the two kinds of search never
        // run at the same time.
        if (isNearbySearching) return;
        isNearbySearching = true;
        TopicService topicService = RetrofitManager.getInstance().createRequest(TopicService.class);
        // The six vertices go to the service as the request argument.
        topicService.polygonNearbySearch(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // As in the box search, the flag is cleared before any return.
                isNearbySearching = false;
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "多边形附近搜索失败：" + result.getErrMsg());
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) result.getData();
                    List<Topic_1> topicList = JSONObject.parseArray(jsonObject.getString("hits"), Topic_1.class);
                    if (topicList.size() == 0) {
                        Log.d(TAG, "多边形附近搜索，没搜到内容");
                        return;
                    }
                    // Runs only when the result is non-empty, then the same id de-duplication as
                    // the box search follows.
                    Utils.checkDateFull(topicList);
                    //搜索到的附近数据 和上一次的去重
                    for (Topic_1 oldTopic : resultsList) {
                        for (int i = 0; i < topicList.size(); i++) {
                            Topic_1 newTopic = topicList.get(i);
                            if (TextUtils.equals(oldTopic.getId(), newTopic.getId())) {
                                topicList.remove(i);
                                i--;
                            }
                        }
                    }
                    // New topics go to the end of resultsList, and their markers go to the end of
                    // topicMarkerList below.
                    resultsList.addAll(topicList);
                    if (bottomTopicListV1 != null && bottomTopicListV1.isShown()) {
                        bottomTopicListV1.notifyDataSetChange();
                    }
                    showMultiMarker(topicList, false);
                    Log.d(TAG, "多边形附近搜索完成 搜索到" + topicList.size() + "条" + jsonObject);
                } else {
                    Log.e(TAG, "多边形附近搜索失败：" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                isNearbySearching = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_map_status:
                // Without fine location permission, a dialog offers the app settings instead.
                if (!PermissionsUtils.permissionChecking(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showNoPermissionDialog("[位置]");
                    return;
                }
                // Outside follow mode, a press starts following at zoom 19. Inside follow mode,
                // each press moves to the next mode: LOCATE, then LOCATION_ROTATE_NO_CENTER, then
                // MAP_ROTATE_NO_CENTER, then LOCATE again.
                if (!followMove) {
                    location();
                    followMove = true;
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                    btnMapStatus.setBackgroundResource(R.drawable.showbtn);
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass3));
                } else if (myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE) {
                    // From LOCATE: bearing 45, tilt 50, compass2 icon and
                    // LOCATION_ROTATE_NO_CENTER.
                    btnMapStatus.setBackgroundResource(R.drawable.tx_map_navigation_big);
                    aMap.animateCamera(CameraUpdateFactory.changeBearing(45));
                    aMap.animateCamera(CameraUpdateFactory.changeTilt(50));
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass2));
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER));
                } else if (myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER) {
                    // From MAP_ROTATE_NO_CENTER: back to bearing 0 and LOCATE with the compass3
                    // icon.
                    btnMapStatus.setBackgroundResource(R.drawable.showbtn);
                    aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
                    aMap.animateCamera(CameraUpdateFactory.changeTilt(50));
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass3));
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));
                } else {
                    // Every other type, including LOCATION_ROTATE_NO_CENTER and SHOW, goes to
                    // MAP_ROTATE_NO_CENTER.
                    btnMapStatus.setBackgroundResource(R.drawable.compass);
                    aMap.animateCamera(CameraUpdateFactory.changeTilt(50));
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass1));
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER));
                }
                break;
            case R.id.btn_publish:
                startActivity(new Intent(getActivity(), TopicPublishActivity.class));
                break;
            case R.id.btn_3d_switch:

                // Switches between satellite and normal map types and swaps the button image to
                // match.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    btn_3dSwitch.setBackgroundResource(R.drawable.mapswitch04);
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                } else {
                    btn_3dSwitch.setBackgroundResource(R.drawable.mapswitch05);
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.btn_show_contact:
                if (!mDrawerLayout.isDrawerOpen(contactListView)) {
                    mDrawerLayout.openDrawer(contactListView);
                }
                break;
            case R.id.iv_scale_add:
                // Arms a search before zooming. The zoom change (≥ 0.5) makes onCameraChangeFinish
                // search the whole view.
                bol_needNearbySearch = true;
                aMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_scale_reduce:
                bol_needNearbySearch = true;
                aMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.iv_search: {
                startActivity(new Intent(getContext(), TopicSearchActivity.class));
                break;
            }
        }
    }

    private void askForLocationPermission() {
        String[] permissionsArr;
        // Background location is requested only on Android 10 and later, where that permission
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionsArr = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
        } else {
            permissionsArr = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }
        // The outcome arrives through onGranted or onDenied, and onRequestPermissionsResult
        // forwards the platform callback to PermissionsUtils.
        PermissionsUtils.getInstance().checkPermissions(this, permissionsArr, this);
    }

    /**
     * Animates to the target at zoom 16, tilt 30 and bearing 30.
     */
    private void location(LatLng target) {
        // 位置
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(target, 16, 30, 30));
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * 根据 firstLocationSuccess 状态设置定位图标的显示状态
     */
    public void location() {
        // Called from the locate button, the retry loop and onGranted. Before the first good fix
        // only the location layer is shown; after one, LOCATE also recentres the camera.
        if (firstLocationSuccess) {
            aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));// 定位一次，且将视角移动到地图中心点
        } else aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW));// 只定位一次
    }

    public void setBottomTopicList(final BottomTopicListV1 bottomTopicListV1) {
        // The list must be set before marker clicks or page swipes can drive it; until then the
        // code that uses it guards against null.
        this.bottomTopicListV1 = bottomTopicListV1;
        // resultsList is passed in as the list's data. Later changes to it here are followed by
        // notifyDataSetChange, notifyItemChange or notifyItemRemove.
        bottomTopicListV1.init(resultsList);
        bottomTopicListV1.bottomTopicAdapter.setCallbackToOutside(new BottomTopicListAdapter.CallbackToOutside() {
            @Override
            public void jumpPage(Topic_1 topic) {
                // Uses request code 1 so that edits or deletions made on the details screen come
                // back to onActivityResult.
                startActivityForResult(new Intent(getContext(), TopicDetailsActivity.class).putExtra("topic", topic), REQUEST_CODE_TO_TOPIC_DETAIL);
            }

            @Override
            public void commentJumpPage(Topic_1 topic) {
                startActivityForResult(new Intent(getContext(), TopicDetailsActivity.class)
                                .putExtra("topic", topic).putExtra("EXTRA_INFO_MESSAGE", "comment"),
                        REQUEST_CODE_TO_TOPIC_DETAIL);
            }
        });

        bottomTopicListV1.setListener(new BottomTopicListV1.InteractionListener() {
            @Override
            public void onPageChange(int position) {
                // The first page change only records the position, without moving the camera.
                if (lastSelectPosition == null) {
                    lastSelectPosition = position;
                    return;
                }
                // Positions past the marker list and re-selecting the current page are ignored.
                if (position > (topicMarkerList.size() - 1) || position == lastSelectPosition) {
                    return;
                }
                // The previous selection gets its type icon back before the new index is stored.
                if (lastSelectPosition <= topicMarkerList.size() - 1) {
                    Marker lastMarker = topicMarkerList.get(lastSelectPosition);
                    Object object = lastMarker.getObject();
                    if (object instanceof Topic_1) {
                        lastMarker.setIcon(getBitmapDescriptor(((Topic_1) object).getType()));
                    }
                }
                lastSelectPosition = position;

                Marker targetMarker = topicMarkerList.get(position);
                // The flag is set before showInfoWindow so that the compact layout is built.
                showSampleInfoWindow = true;
                targetMarker.showInfoWindow();
                targetMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.tx_marker_icon));

                moveCamera(targetMarker.getPosition(), zoom);
            }

            @Override
            public void onScrolled(float mapTranslationY) {
                // Lifts the zoom controls and the locate button once the list is more than 55 dp ×
                // density into the map. At density 3 with mapTranslationY 400, both move up by 235
                // px.
                float distance = mapTranslationY - (TOPIC_INFO_WINDOW_HALF_WIDTH_DP * density);
                if (distance >= 0) {
                    clZoomContainer.setTranslationY(-distance);
                    btnMapStatus.setTranslationY(-distance);
                } else {
                    clZoomContainer.setTranslationY(0);
                    btnMapStatus.setTranslationY(0);
                }
            }

            @Override
            public void onHide() {
                // Closing the list closes the selected marker's window and restores its type icon.
                // lastSelectPosition itself is kept.
                if (lastSelectPosition != null && lastSelectPosition <= topicMarkerList.size() - 1) {
                    Marker marker = topicMarkerList.get(lastSelectPosition);
                    marker.hideInfoWindow();
                    if (marker.getObject() instanceof Topic_1) {
                        marker.setIcon(getBitmapDescriptor(((Topic_1) marker.getObject()).getType()));
                    }
                }
            }
        });
    }

    @Override
    public void onMyLocationChange(Location location) {
        // A latitude or longitude of exactly zero is treated as a failed fix.
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            Log.d(TAG, "定位成功：  getLatitude：" + location.getLatitude() + "  getLongitude():" + location.getLongitude());
            com.ralneria.coolplay.domain.LatLng latLng = new com.ralneria.coolplay.domain.LatLng(
                    location.getLatitude(), location.getLongitude());
            if (!firstLocationSuccess) {
                firstLocationSuccess = true;
            }

            // Hot topics load once per fragment, on the first callback, whether or not the fix
            // succeeded. Temporary users get the hottest list; other users get a search around the
            // fix.
            if (!hadLoadHotDate) {
                hadLoadHotDate = true;// 标记已经完成
                //登录用户是否是临时用户
                if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                    autoSearchWithTempUser();
                } else {
                    autoSearch(latLng);
                }
            }
        } else {
            if (!hadLoadHotDate) {
                hadLoadHotDate = true;// 标记已经完成
                //登录用户是否是临时用户
                if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                    autoSearchWithTempUser();
                } else {
                    // Without a fix, the search is sent without a location parameter.
                    autoSearch(null);
                }
            }

            // Retry delays grow with the count: 1 s, 2 s, 3 s, then 4 s. The fifth failure
            // schedules nothing more.
            tryLocationCount++;
            Log.d(TAG, "onMyLocationChange: 定位失败,重启定位,tryLocationCount:" + tryLocationCount);

            if (tryLocationCount < 5) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        location();
                    }
                }, tryLocationCount * 1000);//重试次数有限，且每次间隔递增
            }
        }
    }

    private void autoSearch(com.ralneria.coolplay.domain.LatLng latLng) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // Asks for the first page of five topics.
        params.put("size", 5);
        if (latLng != null) {
            params.put("location", latLng);
        }
        TopicService topicService = RetrofitManager.getInstance().createRequest(TopicService.class);
        topicService.autoSearch(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "ES自动搜索失败：" + result.getErrMsg());
                        return;
                    }

                    JSONArray jsonArray = (JSONArray) result.getData();

                    // An empty data field ends the call without touching the lists.
                    if (jsonArray == null) return;

                    List<Topic_1> topicList = jsonArray.toJavaList(Topic_1.class);
                    Utils.checkDateFull(topicList);
                    //搜索到的附近数据 和上一次的去重
                    for (Topic_1 oldTopic : resultsList) {
                        for (int i = 0; i < topicList.size(); i++) {
                            Topic_1 newTopic = topicList.get(i);
                            if (TextUtils.equals(oldTopic.getId(), newTopic.getId())) {
                                topicList.remove(i);
                                i--;
                            }
                        }
                    }
                    // Topics the user already has are removed first, so only new ones are added
                    // and given markers.
                    resultsList.addAll(topicList);

                    Log.d(TAG, "onResponse: 加载 最热数据 完成" + jsonArray);
                    // True zooms the camera to fit the new markers.
                    showMultiMarker(topicList, true);

                    // The push loop is stopped and the search loop started. It walks all of
                    // topicMarkerList from index 0, not just the markers added here.
                    stopAutoShowPushTopic();
                    startShowSearchTopicInfoWindow();
                } else {
                    Log.e(TAG, "ES自动搜索失败：" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void startShowSearchTopicInfoWindow() {
        isAutoShowSearchTopicInfoWindow = true;
        autoShowInfoWindowIndex = 0;

        // If the last auto window was 2 s ago, the wait is the full 5000 ms, not the remaining
        // 3000. After more than 5 s the loop starts at once.
        long delay = System.currentTimeMillis() - lastAutoShowInfoWindowTime >
                postDelay ? 0 : postDelay;
        handler.postDelayed(autoShowInfoWindowRunnable, delay);

        Log.i(TAG, "startShowSearchTopicInfoWindow: 开始自动显示 infowindow");
    }

    private void stopAutoShowPushTopic() {
        // Clears the pending run only while the loop is marked active. A run already in progress
        // can still re-post itself.
        if (isAutoShowPushTopic) {
            handler.removeCallbacks(showPushTopic);
            isAutoShowPushTopic = false;
        }
    }

    private void stopAutoShowInfoWindow() {
        if (isAutoShowSearchTopicInfoWindow) {
            handler.removeCallbacks(autoShowInfoWindowRunnable);
            isAutoShowSearchTopicInfoWindow = false;
        }
    }

    private void autoSearchWithTempUser() {
        // Offline, the user only sees a toast and the hot list is not loaded.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("size", 5);
        TopicService topicService = RetrofitManager.getInstance().createRequest(TopicService.class);
        topicService.queryHottestTopic(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "ES自动搜索失败：" + result.getErrMsg());
                        return;
                    }

                    if (result.getData() == null) {
                        return;
                    }
                    JSONArray jsonArray = (JSONArray) result.getData();


                    List<Topic_1> topicList = jsonArray.toJavaList(Topic_1.class);
                    Utils.checkDateFull(topicList);
                    // Unlike autoSearch, this replaces resultsList outright instead of
                    // de-duplicating against it.
                    resultsList.clear();

                    resultsList.addAll(topicList);
                    Log.d(TAG, "onResponse: 加载 最热数据 完成" + jsonArray);
                    // resultsList itself is passed in, so topics without a location are removed
                    // from it in place as showMultiMarker goes.
                    showMultiMarker(resultsList, true);

                    // Same hand-off as autoSearch: pushes stop and the search-result window loop
                    // starts from index 0.
                    stopAutoShowPushTopic();
                    startShowSearchTopicInfoWindow();
                } else {
                    Log.e(TAG, "ES自动搜索失败：" + response.message());
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void showSingleMarkerForPushTopic(Topic_1 topic) {
        // A topic whose id is already in resultsList is skipped, so the same topic never gets a
        // second marker.
        if (topic == null) return;
        for (Topic_1 oldTopic : resultsList) {
            if (TextUtils.equals(topic.getId(), oldTopic.getId())) {
                Log.w(TAG, "showSingleMarker: 推送的主题和搜索结果中的主题信息重复了，，" + topic.toString());
                return;
            }
        }

        // Returns null when the topic has no location; then nothing is added to either list.
        Marker marker = getMarker(topic);
        if (marker == null) return;
        // Marker and topic are appended together, which keeps the index alignment the bottom list
        // and deletions rely on.
        topicMarkerList.add(marker);

        resultsList.add(topic);
        if (bottomTopicListV1 != null) {
            bottomTopicListV1.notifyDataSetChange();
        }
    }

    /**
     * Adds the marker with its type icon, opens its full info window and animates the camera to it
     * at zoom 18. Topics without a location get no marker and null.
     */
    private Marker getMarker(Topic_1 topic) {
        com.ralneria.coolplay.domain.LatLng latLng = topic.getLocation();
        if (latLng == null) {
            Log.e(TAG, "showSingleMarker: 没有定位信息" + topic);
            return null;
        }
        LatLng target = new LatLng(latLng.getLatitude(), latLng.getLongitude());
        MarkerOptions markerOption = new MarkerOptions().position(target)
                .title(topic.getTitle())
                .snippet(topic.getContent())
                .draggable(true);
        Marker marker = aMap.addMarker(markerOption);
        marker.setObject(topic);
        marker.setIcon(getBitmapDescriptor(topic.getType()));
        // False selects the full layout, with photo and title, for pushed topics.
        showSampleInfoWindow = false;
        marker.showInfoWindow();
        moveCamera(target, 18);
        return marker;
    }

    private void showMultiMarker(List<Topic_1> topicList, boolean isMoveToTarget) {
        // An empty list returns before the camera is touched.
        if (topicList.size() == 0) return;
        List<LatLng> targetList = new ArrayList<>();
        int size = topicList.size();
        for (int i = 0; i < size; i++) {
            Topic_1 topic = topicList.get(i);
            com.ralneria.coolplay.domain.LatLng latLng = topic.getLocation();
            // A topic without a location gets no marker and is taken out of resultsList, so
            // resultsList and topicMarkerList keep the same indices.
            if (latLng == null) {
                Log.e(TAG, "showMultiMarker: 定位信息为空：" + topic);
                resultsList.remove(topic);
                // When topicList is resultsList itself, the removal shifts the next topic into
                // slot i, so i and size step back. Removing index 2 of 5 leaves 4 items, and index
                // 2 is visited again.
                if (topicList == resultsList) {
                    i--;
                    size--;
                }
                if (bottomTopicListV1 != null) {
                    bottomTopicListV1.notifyDataSetChange();
                }
                continue;
            }
            LatLng target = new LatLng(latLng.getLatitude(), latLng.getLongitude());
            targetList.add(target);
            // snippet is set twice; the later call wins, so the marker's snippet holds the title.
            MarkerOptions markerOption = new MarkerOptions().position(target)
                    .title(topic.getTitle())
                    .snippet(topic.getContent())
                    .draggable(true)
                    .snippet(topic.getTitle());
            markerOption.icon(getBitmapDescriptor(topic.getType()));
            Marker marker = aMap.addMarker(markerOption);
            marker.setObject(topic);
            // Markers are appended in the same order as their topics were appended to resultsList.
            topicMarkerList.add(marker);
        }

        if (isMoveToTarget) {
            // Fits all new positions around the first one; see getLatLngBounds.
            zoomToSpanWithCenter(targetList);
        }
    }

    private BitmapDescriptor getBitmapDescriptor(Integer type) {
        // A null type and any type not mapped below both get the default marker with hue 210. Only
        // five types have their own drawables.
        if (type == null) {
            return BitmapDescriptorFactory.defaultMarker(210.0f);
        }
        BitmapDescriptor bitmapDescriptor;
        switch (type) {
            case TopicConstant.TOPIC_TYPE_REWARD:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.tx_marker_reward);
                break;
            case TopicConstant.TOPIC_TYPE_EXPOSE:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.tx_marker_expose);
                break;
            case TopicConstant.TOPIC_TYPE_SCHOOL:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.tx_marker_school);
                break;
            case TopicConstant.TOPIC_TYPE_AREA:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.tx_marker_area_1);
                break;
            case TopicConstant.TOPIC_TYPE_INDUSTRY:
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.tx_marker_industry);
                break;
            default:
                bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(210.0f);
                break;
        }
        return bitmapDescriptor;
    }

    private void showMultiPoint(List<Topic_1> topicList) {
        // Puts all topics on one multi-point overlay with a shared default icon, each item holding
        // its topic. Every topic must have a location.
        MultiPointOverlayOptions multiPointOverlayOptions = new MultiPointOverlayOptions();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(210.0f);
        multiPointOverlayOptions.icon(bitmapDescriptor);
        multiPointOverlayOptions.anchor(0.5f, 0.5f);
        MultiPointOverlay multiPointOverlay = aMap.addMultiPointOverlay(multiPointOverlayOptions);

        List<MultiPointItem> multiPointItemList = new ArrayList<>();
        for (Topic_1 topic : topicList) {
            LatLng latLng = new LatLng(topic.getLocation().getLatitude(), topic.getLocation().getLongitude());
            MultiPointItem multiPointItem = new MultiPointItem(latLng);
            multiPointItem.setObject(topic);
            multiPointItemList.add(multiPointItem);
        }
        multiPointOverlay.setItems(multiPointItemList);
    }

    /**
     * 根据中心点和自定义内容动态缩放地图
     *
     * @param centerPoint 所要显示的中心点&范围点
     */
    public void zoomToSpanWithCenter(List<LatLng> centerPoint) {
        // Null, empty lists and a missing aMap are all ignored.
        if (centerPoint != null && centerPoint.size() > 0) {
            if (aMap == null) {
                return;
            }
            LatLngBounds bounds = this.getLatLngBounds(centerPoint.get(0), centerPoint);
            // The first point serves as the center, with 100 px of padding at the edges.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    /**
     * Tilt and bearing are always set to 30, so a bearing set by the rotate modes in onClick is
     * replaced.
     */
    private void moveCamera(LatLng target, float zoom) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(target, zoom, 30, 30));
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * 根据中心点自动根据所有的markers的包含的经纬度范围 计算放大或者 缩小地图的显示
     *
     * @param centerPoint 中心点
     * @param markerList  所有的marker（坐标点）
     * @return
     */
    private LatLngBounds getLatLngBounds(LatLng centerPoint,
                                         List<LatLng> markerList) {
        // Each point is mirrored through centerPoint and both copies are included, so the bounds
        // are symmetric and centerPoint ends up in the middle. Example: center (30, 120) and p
        // (30.01, 120.02) add (29.99, 119.98) as well.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (centerPoint != null) {
            for (int i = 0; i < markerList.size(); i++) {
                LatLng p = markerList.get(i);
                LatLng newPoint = new LatLng(centerPoint.latitude * 2
                        - p.latitude, centerPoint.longitude * 2 - p.longitude);
                builder.include(p);
                builder.include(newPoint);
            }
        }
        return builder.build();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            // On show, the push loop restarts under the same postDelay spacing rule. If the list
            // is empty, the first run just clears the flag.
            isAutoShowPushTopic = true;
            long delay = System.currentTimeMillis() - lastAutoShowInfoWindowTime >
                    postDelay ? 0 : postDelay;
            handler.postDelayed(showPushTopic, delay);
        } else {
            // On hide, both loops are cancelled. Only the push loop restarts on show; the
            // search-result loop does not.
            handler.removeCallbacks(showPushTopic);
            isAutoShowPushTopic = false;

            handler.removeCallbacks(autoShowInfoWindowRunnable);
            isAutoShowSearchTopicInfoWindow = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable, including location retries and the 500 ms fit check,
        // before the map is destroyed.
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        PermissionsUtils.getInstance().clear();
        // Pairs with the registration made in onCreateView.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        JzvdStd.resetAllVideos();// 释放视频播放资源
    }

    public String getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        // Formats with the device's default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }


    public void refresh() {
        // Safe to call before the view exists; it does nothing while contactListView is null.
        if (contactListView != null) {
            contactListView.refresh(Helper.getInstance().getContactList());
        }
    }

    public void onContactGroupModelChange() {
        // Needs onCreateView to have run, because contactListView is dereferenced without a check.
        contactListView.onContactGroupModelChange();
    }

    public void createUserLocationMaker(final Intent intent) {
        final User user = intent.getExtras().getParcelable("target_user");
        if (user == null) return;
        com.ralneria.coolplay.domain.LatLng latLng = user.getLatLng();
        // A user with a zero latitude or longitude is ignored, the same rule onMyLocationChange
        // uses for failed fixes.
        if (latLng.getLatitude() == 0d || latLng.getLongitude() == 0d) {
            return;
        }

        // Both timed loops stop so they do not pull the camera away from this user.
        stopAutoShowPushTopic();
        stopAutoShowInfoWindow();
        //描述坐标
        final LatLng latLng_ = new LatLng(user.getLatLng().getLatitude(), user.getLatLng().getLongitude());
        // Glide is called only while the activity is alive, and the marker is added asynchronously
        // once the avatar bitmap is ready.
        if (GlideLoadUtils.isActivityAlive(getActivity())) {
            // The avatar is loaded as a square bitmap of MAKER_HEIGHT × density on each side.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.tx_default_avatar_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override((int) (MAKER_HEIGHT * density), (int) (MAKER_HEIGHT * density));//这里对图标尺寸进行修改
            Glide.with(getActivity())
                    .asBitmap()
                    .load(user.getAvatar())
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            MarkerOptions markerOption = new MarkerOptions().position(latLng_)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resource)).zIndex(0).draggable(false);
                            Marker addMarker = aMap.addMarker(markerOption);
                            //关闭侧滑栏 定位
                            mDrawerLayout.closeDrawer(contactListView);
                            // The object is read again from the intent under the same
                            // "target_user" key that the adapter uses to pick the user layout.
                            addMarker.setObject(intent.getParcelableExtra("target_user"));
                            addMarker.showInfoWindow();
                            addMarker.setDraggable(true);
                            // Tracked here so that a shake gesture also removes user markers.
                            userMarkerList.add(addMarker);
                            // Animates to the user at zoom 16, tilt 30 and bearing 30.
                            location(latLng_);
                        }
                    });
        }
    }


    private View generateUserLocationView(final User targetUser) {
        //获取用户位置 infowindow 的布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.baidu_maker_infowindow, null);

        TextView tv_userName = view.findViewById(R.id.tv_name);
        TextView tv_address = view.findViewById(R.id.tv_address);
        TextView tv_time = view.findViewById(R.id.tv_time);
        ImageView ivAvatar = view.findViewById(R.id.iv_avatar);
        ImageView btnNavigation = view.findViewById(R.id.btn_navigation);

        // The default avatar is used when loading fails.
        GlideLoadUtils.glideLoad(getActivity(), targetUser.getAvatar(), ivAvatar, R.drawable.tx_default_avatar_1);
        tv_userName.setText(targetUser.getUsername());
        tv_address.setText(targetUser.getArea());
        tv_time.setText(DateUtils.getTimestampString(targetUser.getCreatedAt()));

        // 对Infowindow 添加点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the window opens a chat with this user.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chatTargetInfo", targetUser));
            }
        });

        btnNavigation.setOnClickListener(v -> {
            // Longitude is passed first, matching showSelectNaviDialog's parameter order.
            showSelectNaviDialog(targetUser.getLatLng().getLongitude(), targetUser.getLatLng().getLatitude(),
                    targetUser.getArea());
        });
        return view;
    }

    private View generateTopicLocationView(final Topic_1 topic) {
        View view;
        // The flag set by the caller just before showInfoWindow decides which layout is inflated.
        if (showSampleInfoWindow) {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.topic_infowindow_layout_v2, null);//获取布局
            ImageView imageView = view.findViewById(R.id.iv_topic_type);
            // With a null type, the layout's own image stays in place. Types outside the ten
            // listed hide the icon.
            if (topic.getType() != null) {
                switch (topic.getType()) {
                    case TopicConstant.TOPIC_TYPE_REWARD:
                        imageView.setImageResource(R.drawable.tx_infowindow_reward);
                        break;
                    case TopicConstant.TOPIC_TYPE_EXPOSE:
                        imageView.setImageResource(R.drawable.tx_infowindow_expose);
                        break;
                    case TopicConstant.TOPIC_TYPE_SCHOOL:
                        imageView.setImageResource(R.drawable.tx_infowindow_school_1);
                        break;
                    case TopicConstant.TOPIC_TYPE_AREA:
                        imageView.setImageResource(R.drawable.tx_infowindow_area);
                        break;
                    case TopicConstant.TOPIC_TYPE_INDUSTRY:
                        imageView.setImageResource(R.drawable.tx_infowindow_industry);
                        break;
                    case TopicConstant.TOPIC_TYPE_FOUND:
                        imageView.setImageResource(R.drawable.tx_topic_type_found);
                        break;
                    case TopicConstant.TOPIC_TYPE_GIFT:
                        imageView.setImageResource(R.drawable.tx_topic_type_gift);
                        break;
                    case TopicConstant.TOPIC_TYPE_SHOW:
                        imageView.setImageResource(R.drawable.tx_topic_type_show);
                        break;
                    case TopicConstant.TOPIC_TYPE_AUCTION:
                        imageView.setImageResource(R.drawable.tx_topic_type_auction);
                        break;
                    case TopicConstant.TOPIC_TYPE_GOODS:
                        imageView.setImageResource(R.drawable.tx_topic_type_goods);
                        break;
                    default:
                        imageView.setVisibility(View.GONE);
                }
            }
        } else {
            // The full layout shows a title with a type icon, a preview image and a play badge.
            view = LayoutInflater.from(getContext()).inflate(R.layout.infowindow_layout, null);//获取布局
            TextView tv_info = view.findViewById(R.id.tv_title);
            ImageView iv_photo = view.findViewById(R.id.iv_photo);
            ImageView iv_play = view.findViewById(R.id.iv_play);

            tv_info.setText(getTitleString(getContext(), topic));
            // The play badge appears only when the topic has a video.
            if (!TextUtils.isEmpty(topic.getVideo())) {
                iv_play.setVisibility(View.VISIBLE);
            }
            String imageUrl = Utils.getTopicListPreviewUrl(topic);
            // The preview is loaded with its left and right sides rounded at radius 20.
            GlideLoadUtils.glideLoadLeftAndRightRoundPicture(getContext(), imageUrl, iv_photo, 20);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 2, which onActivityResult does not handle.
                startActivityForResult(new Intent(getActivity(), TopicDetailsActivity.class).putExtra("topic", topic), REQUEST_CODE_TO_TOPIC_DETAIL_FROM_PUSH_MESSAGE);
            }
        });
        return view;
    }

    @NonNull
    private SpannableString getTitleString(Context context, Topic_1 topic) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        Drawable drawable;
        switch (topic.getType()) {
            case TopicConstant.TOPIC_TYPE_REWARD:
                drawable = context.getResources().getDrawable(R.drawable.tx_marker_reward);
                break;
            case TopicConstant.TOPIC_TYPE_EXPOSE:
                drawable = context.getResources().getDrawable(R.drawable.tx_marker_expose);
                break;
            case TopicConstant.TOPIC_TYPE_SCHOOL:
                drawable = context.getResources().getDrawable(R.drawable.tx_marker_school);
                break;
            case TopicConstant.TOPIC_TYPE_AREA:
                drawable = context.getResources().getDrawable(R.drawable.tx_marker_area_1);
                break;
            case TopicConstant.TOPIC_TYPE_INDUSTRY:
                drawable = context.getResources().getDrawable(R.drawable.tx_marker_industry);
                break;
            default:
                Log.e(TAG, "initData: 有主题类型没有匹配， infowindow 标题位置不显示主题图标");
                drawable = null;
        }
        // Only five types have an inline icon; other types give a plain title.
        if (drawable != null) {
            // 用图标替换标题前的占位字符
            spannableStringBuilder.append("-" + topic.getTitle());
            // The icon is drawn at half its natural size.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.5),
                    (int) (drawable.getIntrinsicHeight() * 0.5));
            ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            // The span covers only index 0, the prepended character, and is aligned to the text's
            // bottom.
            spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else
            spannableStringBuilder.append(topic.getTitle());

        // valueOf copies the builder, with its spans, into a new SpannableString, so the cast
        // holds.
        return (SpannableString) SpannableString.valueOf(spannableStringBuilder);
    }


    private void showProgressBar(boolean show) {
        // isShown also checks parent visibility, so the view is made visible only when it is not
        // already on screen.
        if (show && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!show && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
        double latitude = aMapLocation.getLatitude();
        double longitude = aMapLocation.getLongitude();
        aMapLocation.getAccuracy();//获取精度信息
        Log.d(TAG, "onLocationChanged: latitude" + latitude + " latitude" + longitude);
        // Each client fix moves the camera to the new position and switches the style to LOCATE.
        location(new LatLng(latitude, longitude));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    public void receivePushTopic(Intent intent) {
        Topic_1 topic = intent.getParcelableExtra("topic");
        if (topic == null) return;
        // The newest push goes to the head, and the loop also takes from the head.
        pushTopicList.add(0, topic);
        // The queue holds at most 30. A 31st push drops the oldest, which sits at the tail.
        if (pushTopicList.size() > 30) {
            pushTopicList.remove(pushTopicList.size() - 1);
        }

        // While hidden, topics are only queued; onHiddenChanged starts the loop when the fragment
        // is shown.
        if (hidden) return;// marker 推送动画 需要在显示在 当前屏幕才处理

        // Nothing is posted while either loop is running. The push loop will reach this topic, and
        // the search loop hands over to it when it ends.
        if (!isAutoShowPushTopic) {
            if (!isAutoShowSearchTopicInfoWindow) {
                long delay = System.currentTimeMillis() - lastAutoShowInfoWindowTime >
                        postDelay ? 0 : postDelay;
                // The run posted here sets isAutoShowPushTopic itself if more topics remain.
                handler.postDelayed(showPushTopic, delay);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult: 收到权限请求回调");
        // PermissionsUtils turns the platform result into onGranted or onDenied on this fragment.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDenied(List<String> misPermissionList) {
    }

    @Override
    public void onGranted() {
        // The retry count is reset so a newly granted permission gets a full set of retries.
        tryLocationCount = 0;
        location();
    }

    /**
     * 获取手机上所有安装包
     *
     * @param context
     * @return
     */
    public List<String> getApkList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info only; just the package names are used.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<String> pkgList = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                pkgList.add(packageName);
            }
        }
        return pkgList;
    }

    private List<String> getMapApk() {
        List<String> mapList = new ArrayList<>();
        List<String> apkList = getApkList(getActivity());
        // Checks for three navigation apps by package name and returns their labels in a fixed
        // order. The same labels are the switch keys in showSelectNaviDialog, so both places must
        // change together.
        if (apkList.contains("com.autonavi.minimap")) {
            mapList.add("高德地图");
        }
        if (apkList.contains("com.baidu.BaiduMap")) {
            mapList.add("百度地图");
        }
        if (apkList.contains("com.tencent.map")) {
            mapList.add("腾讯地图");
        }
        return mapList;
    }


    @SuppressLint("WrongConstant")
    private void showSelectNaviDialog(final double desLon, final double desLat, final String desName) {

        List<String> mapApkList = getMapApk();
        // With none of the three apps installed, the user only sees a toast.
        if (mapApkList.size() == 0) {
            showToast("在您手机上暂未找到导航软件...");
            return;
        }
        // Each choice builds a deep link with the destination latitude and longitude. Where the
        // link takes a place name, the name is escaped with Uri.encode so characters such as
        // spaces and ampersands do not break the query.
        BottomDialog bottomDialog = new BottomDialog(getActivity(), mapApkList, (position, item) -> {
            Intent intent1 = new Intent();
            switch (item) {
                case "百度地图":
                    intent1.setData(Uri.parse("baidumap://map/direction?coord_type=gcj02&destination=" + desLat + "," + desLon + "&mode=driving"));
                    startActivity(intent1);
                    break;
                case "高德地图":
                    String desAddress = "amapuri://route/plan?sourceApplication=" + getResources().getString(R.string.app_name)
                            + "&dlat=" + desLat
                            + "&dlon=" + desLon
                            + "&dname=" + Uri.encode(desName)
                            + "&dev=" + 0
                            + "&t=" + 0;
                    intent1 = new Intent("android.intent.action.VIEW");
                    // The package is set so that the link opens in that specific app.
                    intent1.setPackage("com.autonavi.minimap");
                    intent1.setData(Uri.parse(desAddress));
                    startActivity(intent1);
                    break;
                case "腾讯地图": {
                    //传入指定应用包名 腾讯地图
                    String stringBuffer = "qqmap://map/routeplan?type=drive&policy=0" +
                            "&referer=exampleapp" +
                            "&to=" + Uri.encode(desName) +
                            "&tocoord=" + desLat + "," + desLon;
                    intent1 = new Intent("android.intent.action.VIEW");
                    intent1.setPackage("com.tencent.map");
                    intent1.setData(Uri.parse(stringBuffer));
                    startActivity(intent1);
                    break;
                }
            }
        });
        bottomDialog.show();
    }

    public void setListener(MainActivity.ChangeFragmentListener listener) {
        // The listener is stored here; no code here reads it.
        this.listener = listener;
    }

    public boolean onBackClick() {
        // Always returns false, so a back press is never consumed here.
        return false;
    }

    /**
     * 把GCJ02坐标系的点转换为BD09
     *
     * @param gd_lat // 维度
     * @param gd_lon // 经度
     * @return
     */
    @Deprecated
    public double[] gaoDeToBaidu(double gd_lat, double gd_lon) {
        double bd_lat, bd_lon;
        double x_pi = (3.14159265358979324 * 3000.0) / 180.0;
        double x = gd_lon, y = gd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lon = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;
        // Returns latitude at index 0 and longitude at index 1, the same order as the arguments.
        double[] doubles = new double[2];
        doubles[0] = bd_lat;
        doubles[1] = bd_lon;
        return doubles;
    }


    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        // Only one action is registered, and it is matched again in onReceive.
        intentFilter.addAction("action_topic_edit_changed");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "action_topic_edit_changed": {
                        //收到主题修改的通知 如果有对应当前的主题数据，需要做匹配更新
                        Topic_1 newTopic = intent.getParcelableExtra("topic");
                        // Only the first topic with the same id is replaced, in place, so the
                        // index stays the same for the bottom list. Markers are left unchanged.
                        for (int i = 0; i < resultsList.size(); i++) {
                            Topic_1 oldTopic = resultsList.get(i);
                            if (oldTopic.getId().equals(newTopic.getId())) {
                                resultsList.remove(i);
                                resultsList.add(i, newTopic);
                                if (bottomTopicListV1 != null)
                                    bottomTopicListV1.notifyItemChange(i);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TO_TOPIC_DETAIL:
                // Nothing happens unless the details screen returned OK with data.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Topic_1 topic = data.getParcelableExtra("topic");
                    if (topic == null) {
                        return;
                    }
                    for (int i = 0; i < resultsList.size(); i++) {// 不用foreach 因为循环中可能删除元素
                        Topic_1 oldTopic = resultsList.get(i);
                        if (!TextUtils.equals(topic.getId(), oldTopic.getId())) {
                            continue;
                        }
                        // A delete removes the same index from resultsList, the bottom list and
                        // topicMarkerList, which keeps all three aligned.
                        boolean isTopicDelete = data.getBooleanExtra("EXTRA_TOPIC_DELETE", false);
                        if (isTopicDelete) {
                            resultsList.remove(i);
                            bottomTopicListV1.notifyItemRemove(i);
                            Marker removeMarker = topicMarkerList.remove(i);
                            if (removeMarker != null) {
                                removeMarker.destroy();
                            }
                            // The selection is cleared because the index it held may now point at
                            // another topic.
                            lastSelectPosition = null;
                        } else {
                            boolean isTopicChange = data.getBooleanExtra("EXTRA_TOPIC_CHANGE", false);
                            if (isTopicChange) {
                                // A change replaces the list entry and refreshes only that row;
                                // the marker keeps its object.
                                resultsList.set(i, topic);
                                bottomTopicListV1.notifyItemChange(i);
                            }
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * @param intent 从topic detail 界面返回的intent data bundle
     */
    public void onTopicDetailActivityFinish(Intent intent) {
        Topic_1 topic = intent.getParcelableExtra("topic");
        if (topic == null) {
            return;
        }
        // Swaps the returned topic into resultsList at its current index and refreshes that one
        // row.
        for (int i = 0; i < resultsList.size(); i++) {
            Topic_1 oldTopic = resultsList.get(i);
            if (!TextUtils.equals(topic.getId(), oldTopic.getId())) {
                continue;
            }
            resultsList.remove(i);
            resultsList.add(i, topic);
            if (bottomTopicListV1 != null)
                bottomTopicListV1.notifyItemChange(i);
            break;
        }
    }

    @SuppressLint("NewApi")
    private void onPermissionDenied(List<String> missingPermissionsList) {
        //去重
        Set<String> deniedPermissionDialogSet = new HashSet<>();
        for (String missingPermissions : missingPermissionsList) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(missingPermissions)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(missingPermissions)) {
                deniedPermissionDialogSet.add("[位置] ");
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(missingPermissions)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(missingPermissions)) {
                deniedPermissionDialogSet.add("[储存空间] ");
            }
        }
        // Permissions outside these four produce no dialog.
        if (deniedPermissionDialogSet.size() == 0) return;
        // The set's toString wraps the labels in brackets, in whatever order the HashSet gives.
        showNoPermissionDialog(deniedPermissionDialogSet.toString());
    }

    /**
     * 显示使用 permissionName 无权限跳转设置权限dialog
     *
     * @param permissionName
     */
    private void showNoPermissionDialog(String permissionName) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "提醒", "使用 " + permissionName
                + "的权限被禁止，去设置？", "去设置", "取消", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // The confirm button opens this app's system details page, where permissions can
                // be granted.
                Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
            }
        });
        confirmDialog.show();
    }
}
