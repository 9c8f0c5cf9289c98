/*
 * Shows a map of nearby topics with a search bar and a navigation picker for a fragment that the
 * main activity hosts. After the view is built, the AMap client locates the user once and moves
 * the camera there. The first valid location fix triggers an automatic topic search, and later
 * camera moves trigger nearby searches whose hits are drawn as markers or as a multi-point
 * overlay. Typed queries run a topic search and are kept as a persisted history, and both lists
 * share one RecyclerView whose adapter switches with the showSearchResult flag. Marker info
 * windows open chat, navigation or topic details. Shaking the map quickly clears every overlay.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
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
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity;
import com.ralneria.coolplay.adapter.SearchHistoryAdapter;
import com.ralneria.coolplay.adapter.SearchResultAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.AmapTopic;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.SearchDataItem;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ContactListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主页面（地图）
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener, AMap.OnMyLocationChangeListener
        , AMapLocationListener {


    /***手势***/
     boolean bol_firstSlide=true;//是否第一次识别到滑动地图

     /**
      * Set once a shake has cleared the map during the current gesture, so aMap.clear runs at most
      * once until ACTION_UP resets it.
      */
     boolean bol_hasClear=false;

    /**
     * Log tag shared by every log call in the fragment, taken from the class's simple name.
     */
    private static final String TAG = HomePageFragment.class.getSimpleName();
    /**
     * 检测手指是否在晃动地图时，判定方向改变的最小移动距离
     */
    private static final int SLIDE_CHANGE_DIRECTION_THRESHOLD = 15;

    /**
     * Holds the map widget; its lifecycle calls are forwarded from onCreateView, onResume, onPause
     * and onDestroy.
     */
    private MapView mapView = null;
    /**
     * Stays null until initLocation runs in onActivityCreated, so map calls made before then would
     * fail; zoomToSpanWithCenter checks for this.
     */
    public AMap aMap = null;
    /**
     * 是否第一次定位到地图所在位置
     */
    private boolean firstLocation=true;


    /**
     * 是否是跟随移动
     */
    private boolean followMove = true;

    /***控件***/
    private View view;
    /**
     * Location-mode button; its background image shows which of the follow and rotate modes
     * onClick and the touch handler last chose.
     */
    private ImageButton btnMapstatus;
    private ImageButton btn3d;
    private ImageView iv_release;

    /***可展开列表***/
    private ExpandableListView listView;//侧滑布局
    private Map<String, List<Contact>> childMap = new HashMap<String, List<Contact>>();
    private List<String> parentList = new ArrayList<String>();

    /***Fragment切换***/
    private MainActivity.ChangeFragmentListener listener;

    private TextView tv_first_title;
    private TextView tv_second_title;
    private TextView tv_third_title;
    private ImageView iv_switch;
    private DrawerLayout mDrawerLayout;
    private ContactListView contactListView;
    protected boolean hidden;
    private RelativeLayout rl_topbar;
    /***search***/
    private SearchView searchView;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Query strings newest first, loaded from PreferenceManager and written back whole on each new
     * submit.
     */
    private List<String> searchHistoryList = new ArrayList<>();
    /** The history rows as the adapter shows them, kept in step with searchHistoryList. */
    private List<SearchDataItem> searchHistoryItems = new ArrayList<>();

    /**
     * Kept as a fixed marker height value; the shown methods do not read it.
     */
    private static final int MAKER_HEIGHT = 40;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Shared by both search paths and by onActivityResult; showSearchResult clears it, so it
     * always holds only the latest result set.
     */
    private List<Topic_1> searchResultList = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView rl_search;
    private UiSettings mUiSettings;
    private MyLocationStyle myLocationStyle;

    /**
     * 调到详情程序 来源 搜索
     */
    public static final int REQUEST_CODE_TO_TOPIC_DETAIL_FROM_SEARCH = 1;

    /**
     * 调到详情程序 来源 推送跳转
     */
    public static final int REQUEST_CODE_TO_TOPIC_DETAIL_FROM_PUSH_MESSAGE = 2;
    /**
     * 推送过来的topic
     */
    private Topic_1 pushTopic;
    /**
     * 附近搜索是否正在进行
     */

    private boolean isNearbySearching;
    /**
     * Map centre from the previous camera move; null until the first onCameraChangeFinish, which
     * only records it.
     */
    private LatLng lastCameraCenter;
    /**
     * Zoom at the last zoom-triggered nearby search; it starts at 0, so the first small pan at
     * zoom 17 already differs by 2 or more and searches.
     */
    private float lastZoom;
    /**
     * 是否处于搜索结果中
     */
    private boolean showSearchResult;


    /**
     * The listener is called when iv_switch is tapped; while it is null that tap does nothing.
     */
    public void setListener(MainActivity.ChangeFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_home_page_map, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        mapView = view.findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is called in
        // initLocation, or the map is not set up.
        mapView.onCreate(savedInstanceState);
        mDrawerLayout = view.findViewById(R.id.drawer_layout);

        btnMapstatus = view.findViewById(R.id.btn_map_status);
        btn3d = view.findViewById(R.id.btn3d);
        iv_release = view.findViewById(R.id.iv_release);
        iv_release.setOnClickListener(this);
        rl_search = view.findViewById(R.id.rl_search);

        /***初始化控件***/
        //定位
        btnMapstatus.setOnClickListener(this);
        btn3d.setOnClickListener(this);//卫星/普通地图切换

        //标题栏变化
        rl_topbar = view.findViewById(R.id.rl_topbar);
        tv_first_title = view.findViewById(R.id.tv_first_title);
        tv_second_title = view.findViewById(R.id.tv_second_title);
        tv_third_title = view.findViewById(R.id.tv_third_title);
        tv_first_title.setOnClickListener(this);
        tv_second_title.setOnClickListener(this);
        tv_third_title.setOnClickListener(this);

        iv_switch = view.findViewById(R.id.iv_switch);//展开联系人列表按钮
        iv_switch.setOnClickListener(this);
        // Builds the contact list before the search view, because the search result adapter's
        // add-contact callback uses contactListView.
        initContactListView();
        //初始化搜索栏
        initSearchView();

        // Map and location setup is left to onActivityCreated, where getActivity is available for
        // the location client's context.
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mapView is already created when initLocation asks it for the
        // AMap instance.
        initLocation();
    }


    private void initSearchView() {
        // Configures the SearchView, its history list and the swipe helper on rl_search; must run
        // after rl_topbar and rl_search are found, as its listeners show and hide them.
        searchView = view.findViewById(R.id.search_view);
        // Shows the submit button and keeps the query field expanded instead of collapsing to an
        // icon.
        searchView.setSubmitButtonEnabled(true);
        searchView.setIconifiedByDefault(false);
        // Not focusable at first, so the history list and hidden top bar appear only when the user
        // taps into the field.
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(getQueryTextListener());
        // Creates searchHistoryAdapter, which showSearchHistory needs as soon as the field gains
        // focus.
        initSearchHistoryListView();
        //修改背景颜色
        searchView.findViewById(R.id.search_plate).setBackground(null);
        searchView.findViewById(R.id.submit_area).setBackground(null);
        // Focus drives the whole overlay: gaining it hides the top bar and shows history, losing
        // it (for example clearFocus after picking a result) restores the bar and hides the list.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rl_topbar.setVisibility(View.GONE);
                    showSearchHistory();
                    rl_search.setVisibility(View.VISIBLE);
                } else {
                    rl_topbar.setVisibility(View.VISIBLE);
                    rl_search.setVisibility(View.GONE);
                }
            }
        });
        // Closing hides the list and restores the top bar; returning false lets SearchView also
        // run its own close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                closeSearchView();
                rl_topbar.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // When the search icon is tapped, the bar turns white and the history list opens;
        // closeSearchView turns it transparent again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setBackground(new ColorDrawable(Color.WHITE));
                showSearchHistory();//显示历史搜索
                rl_search.setVisibility(View.VISIBLE);
            }
        });
        // SearchView keeps one query listener, so this one replaces the one set from
        // getQueryTextListener and is the one that runs.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            /**
             * 回车
             * @param query
             * @return
             */
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a new query is stored; a repeated query keeps its old position and is not
                // moved to the top.
                if (!searchHistoryList.contains(query)) {//避免重复
                    // Both lists get the new entry at index 0, keeping searchHistoryItems in the
                    // same order as searchHistoryList, which the adapter shows.
                    searchHistoryList.add(0, query);
                    searchHistoryItems.add(0, new SearchDataItem(query, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                    PreferenceManager.getInstance().setCurrentUserSearchHistoryTopic(searchHistoryList);
                    searchHistoryAdapter.notifyDataSetChanged();
                }
                // Searches even for duplicates; returning false leaves SearchView's default submit
                // handling in place.
                search(query);
                return false;
            }

            /**
             * 监听搜索文字变化
             * @param newText
             * @return
             */
            @Override
            public boolean onQueryTextChange(String newText) {

                // Clearing the text brings back the history list in place of any shown results.
                if (newText == null || newText.equals(""))
                    showSearchHistory();
                return false;
            }
        });

        // The swipe helper works on rl_search whichever adapter it holds;
        // MyItemTouchHelperCallBack turns movement off while results are shown.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallBack());
        itemTouchHelper.attachToRecyclerView(rl_search);

    }

    /**
     * 显示搜索历史
     */
    void showSearchHistory() {
        // Clearing the flag tells MyItemTouchHelperCallBack that rows may be swiped again.
        showSearchResult = false;
        // A new layout manager is set each time the adapter is switched, so no scroll state
        // carries over between history and results.
        rl_search.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rl_search.setAdapter(searchHistoryAdapter);
    }

    private void initSearchHistoryListView() {

        // The stored history may be null when nothing was saved yet; then the lists start empty.
        List<String> currentUserSearchHistoryTopic = PreferenceManager.getInstance().getCurrentUserSearchHistoryTopic();
        if (currentUserSearchHistoryTopic != null) {
            searchHistoryList.addAll(currentUserSearchHistoryTopic);
        }
        // Builds one display item per stored string, in the same order, so positions match
        // searchHistoryList.
        for (String item : searchHistoryList) {
            searchHistoryItems.add(new SearchDataItem(item, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
        }
        // The adapter keeps a reference to searchHistoryItems, so later inserts only need
        // notifyDataSetChanged.
        searchHistoryAdapter = new SearchHistoryAdapter(getContext(), searchHistoryItems);
        searchHistoryAdapter.setSearchHistoryItemClickListener(new SearchHistoryAdapter.SearchHistoryItemClickListener() {
            @Override
            public void onItemClick(int pos) {

            }

            @Override
            public void onItemLongClick(int pos) {

            }
        });
    }


    /**
     * Shake-detection state for one touch gesture; ACTION_DOWN sets startTime and ACTION_UP resets
     * the rest.
     */
    private long startTime = 0;
    private int changeCount = 0;
    private float lastY = 0;
    private float lastX = 0;
    private boolean bol_directionDown = true;
    private boolean bol_directionRight = true;

    private void initLocation() {
        // Only valid after mapView.onCreate; everything below configures this map instance.
        aMap = mapView.getMap();


        //设置各种点击监听
        mUiSettings = aMap.getUiSettings();
        //指南针
        mUiSettings.setCompassEnabled(false);
        //是否显示定位按钮
        mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        // Starts in locate mode, the mode that onClick's btn_map_status branch and location()
        // return to.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        // 是否显示定位显示圆点
        myLocationStyle.showMyLocation(true);
        // 定位点的锚点
        myLocationStyle.anchor(0.5f, 0.5f);
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.compass3));
        // Fully transparent fill and stroke hide the accuracy circle, so only the custom icon
        // shows.
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        // 自定义精度圈边框
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(1.0f);
        // 设置连续定位模式下的定位间隔
        myLocationStyle.interval(5000);
        // 应用自定义样式
        aMap.setMyLocationStyle(myLocationStyle);
        // 设置地图为可定位状态，不调用则不显示定位点
        aMap.setMyLocationEnabled(true);
        //缩放按钮去掉
        mUiSettings.setZoomControlsEnabled(false);
        // 设置地图缩放比例,取值范围3-20
        aMap.animateCamera(CameraUpdateFactory.zoomTo(17));
        // 设置地图俯仰角
        aMap.animateCamera(CameraUpdateFactory.changeTilt(30));
        //监听定位变化
        aMap.setOnMyLocationChangeListener(this);

        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        // With once-location set, the client delivers a single fix to onLocationChanged and then
        // stops.
        mLocationClient.setLocationOption(mLocationOption);
        // The result arrives asynchronously in onLocationChanged, which moves the camera to the
        // fix.
        mLocationClient.startLocation();


        //给地图添加一个手势监听者
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            // Any touch stops follow mode, so the next btn_map_status tap recentres first;
            // rotate-map mode drops back to location-rotate mode so the map stops turning under
            // the finger.
            @Override
            public void onTouch(MotionEvent motionEvent) {
                followMove = false;
                if (!followMove) {
                    if (myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER) {
                        aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER));
                    } else {
                        btnMapstatus.setBackgroundResource(R.drawable.tx_map_location);
                        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.compass3));
                    }
                }


                float x = motionEvent.getX();
                float y = motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The gesture's down time is the start of the 1500 ms window used to
                        // detect a shake.
                        startTime = motionEvent.getDownTime();


                        break;
                    case MotionEvent.ACTION_UP:

                        // Lifting the finger resets all per-gesture shake state, so each gesture
                        // is judged on its own.
                        bol_hasClear=false;
                        bol_firstSlide = true;
                        lastX = 0;
                        lastY = 0;
                        changeCount = 0;
                        isShowFirstPushTopic = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The first move event only records a reference point, since there is no
                        // earlier position to compare with.
                        if (bol_firstSlide) {
                            bol_firstSlide = false;
                            lastX = x;
                            lastY = y;
                            return;
                        }

                        // A reversal counts only if the new step is over 15 px, so jitter does not
                        // count. Example: moving right, then a step of x 200 to 180 is -20, which
                        // counts as one change.
                        if (x - lastX > 0) {//情况一 向右
                            if (!bol_directionRight) {

                                if (x - lastX > SLIDE_CHANGE_DIRECTION_THRESHOLD) {

                                    changeCount++;
                                }
                            }
                            bol_directionRight = true;
                        } else if (x - lastX < 0) {//情况二 向左

                            if (bol_directionRight) {
                                if (Math.abs(x - lastX) > SLIDE_CHANGE_DIRECTION_THRESHOLD) {

                                    changeCount++;

                                }
                            }
                            bol_directionRight = false;
                        }
                        // Vertical reversals are counted in the same changeCount as horizontal
                        // ones, so a zig-zag on either axis adds up.
                        if (y - lastY > 0) {//情况三 向下
                            if (!bol_directionDown) {

                                if (y - lastY > SLIDE_CHANGE_DIRECTION_THRESHOLD) {

                                    changeCount++;
                                }

                            }
                            bol_directionDown = true;


                        } else if (y - lastY < 0) {//情况四 向上

                            if (bol_directionDown) {
                                if (Math.abs(y - lastY) > SLIDE_CHANGE_DIRECTION_THRESHOLD) {


                                    changeCount++;

                                }
                            }
                            bol_directionDown = false;

                        }
                        lastX = x;
                        lastY = y;
                        long finishTime = motionEvent.getEventTime();
                        // Example: down at t=0 ms, reversals at 300, 600 and 900 ms bring
                        // changeCount to 3 while 900 < 1500, so all overlays and markers are
                        // cleared once; a slow drag with the same reversals at 2000 ms is ignored.
                        if (changeCount >= 3) {
                            if (!bol_hasClear&&finishTime - startTime < 1500) {
                                bol_hasClear=true;
                                Log.d(TAG, "onTouch:检测到在晃动地图，清空地图上的附加物 ");
                                aMap.clear(true);

                            }

                        }

                        break;
                }

            }


        });

        // Nearby searches are driven by finished camera moves, not by touches, so programmatic
        // moves also trigger them.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            //进入移动时触发
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            //完成移动后触发
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The first finished move only stores the centre, since there is nothing to
                // measure a shift against.
                LatLng target = cameraPosition.target;
                if (lastCameraCenter == null) {
                    lastCameraCenter = target;
                    return;
                }
                float zoom = cameraPosition.zoom;
                // Radius is metres per pixel times half the screen width. Example: 2 m/px on a
                // 1080 px wide screen gives 1080 m.
                int radius = (int) (aMap.getScalePerPixel() * screenWidth / 2.0f);
                Log.d(TAG, "zoom:" + zoom + "     mBaiduMap.getScalePerPixel(): " + aMap.getScalePerPixel());
                Point centerPixel = aMap.getProjection().toScreenLocation(target);
                Point lastCenterPixel = aMap.getProjection().toScreenLocation(lastCameraCenter);
                // The shift is measured in screen pixels between old and new centres;
                // lastCameraCenter is updated before the check so the next move compares against
                // this one.
                lastCameraCenter = target;
                //中心移动超过横向1/2屏或纵向1/3屏时执行附近搜索，否则仅在缩放变化较大时执行
                if ((Math.abs(centerPixel.x - lastCenterPixel.x) <= screenWidth / 2 && Math.abs(centerPixel.y - lastCenterPixel.y) <= screenHeight / 3)) {
                    // Within the small-shift window only a zoom change of 2 or more searches.
                    // Example: last 17, now 15.5, so no search; now 14.8 gives 2.2, so it searches
                    // and lastZoom becomes 14.8.
                    if (Math.abs(zoom - lastZoom) >= 2) {//放大缩小小于2不执行
                        lastZoom = zoom;
                        nearbySearch(lastCameraCenter, radius);
                    }

                } else {
                    // A large shift always searches, and lastZoom is left unchanged on this path.
                    nearbySearch(lastCameraCenter, radius);
                }
                Log.d(TAG, "地图移动了，，，，");
            }
        });


        //自定义infowindow
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            // Builds the whole info window from the marker's attached object; returning null for
            // other objects lets the map use its default window.
            @Override
            public View getInfoWindow(final Marker marker) {
                if (marker.getObject() instanceof Topic_1) {//主题信息窗口
                    // Stores the topic in the shared pushTopic field, which
                    // generateTopicLocationView and its click handler read.
                    pushTopic = (Topic_1) marker.getObject();
                    return generateTopicLocationView();
                } else if (marker.getObject() instanceof User) {//用户信息窗口
                    User user = (User) marker.getObject();
                    return generateUserLocationView(user);
                } else {
                    return null;
                }
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });


    }

    /**
     * 附近搜索
     *
     * @param latLng
     * @param radius
     */
    private void nearbySearch(LatLng latLng, int radius) {
        // Only one nearby request runs at a time; calls made while it is in flight are dropped,
        // not queued.
        if (isNearbySearching) {
            return;
        }
        // Cleared in both callbacks, so the next camera move can search again after any outcome.
        isNearbySearching = true;
        Map<String, Object> attributes = new HashMap<>();
        // The request carries the centre and radius in metres as computed in onCameraChangeFinish.
        attributes.put("lat", latLng.latitude);
        attributes.put("lon", latLng.longitude);
        attributes.put("distance", radius);
        RetrofitManager.getInstance().createRequest(TopicService.class).
                nearbySearch(attributes).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Reset before the checks below, so an error reply does not block later searches.
                isNearbySearching = false;
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "ES附近失败：" + response.message());
                    return;
                }
                if (commonResult.isError()) {

                    Log.e(TAG, "ES附近失败：" + commonResult.getErrMsg());

                    return;
                }
                // The hits field is parsed as an array of Topic_1 objects.
                JSONObject data = (JSONObject) commonResult.getData();
                Log.d(TAG, "ES附近完成" + data);
                String hits = data.getString("hits");
                List<Topic_1> parseArray = JSONObject.parseArray(hits, Topic_1.class);
                // Hits are drawn as a multi-point overlay, not as markers, so no info window
                // opens.
                showMultiPoint(parseArray);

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
        // One click handler serves every button, keyed by view id.
        switch (view.getId()) {
            //设置地图类型的按钮
            case R.id.btn3d:
                // Toggles between satellite and normal map, with the button image showing the
                // other type.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    btn3d.setBackgroundResource(R.drawable.mapswitch02);
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                } else {

                    btn3d.setBackgroundResource(R.drawable.mapswitch03);
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);

                }
                break;
            case R.id.btn_map_status:
                // Out of follow mode, the tap only recentres on the user and restores follow mode;
                // the mode cycle continues on later taps.
                if (!followMove) {
                    location();
                    followMove = true;
                    btnMapstatus.setBackgroundResource(R.drawable.showbtn);
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass3));

                } else if (myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE) {
                    // Locate mode goes to location-rotate mode, with the camera turned to 45
                    // degrees and tilted to 50.
                    btnMapstatus.setBackgroundResource(R.drawable.tx_map_navigation_big);
                    aMap.animateCamera(CameraUpdateFactory.changeBearing(45));
                    aMap.animateCamera(CameraUpdateFactory.changeTilt(50));
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass2));
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER));

                } else if (myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER) {
                    // Rotate-map mode goes back to locate mode with north up, closing the cycle
                    // locate, location-rotate, rotate-map, locate.
                    btnMapstatus.setBackgroundResource(R.drawable.showbtn);
                    aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
                    aMap.animateCamera(CameraUpdateFactory.changeTilt(50));
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass3));
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));

                } else {
                    // Any other type, which in this cycle is location-rotate mode, goes to
                    // rotate-map mode.
                    btnMapstatus.setBackgroundResource(R.drawable.compass);
                    aMap.animateCamera(CameraUpdateFactory.changeTilt(50));
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.compass1));
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER));

                }

                break;

            // Opens the topic publishing screen with no extras.
            case R.id.iv_release:
                startActivity(new Intent(getActivity(), TopicPublishActivity.class));
                break;


            //切换联系人列表
            case R.id.iv_switch:
                // Switching to the contact list is delegated to the hosting activity.
                if (listener != null) {
                    listener.onChangeFragment();
                }
                break;
            /**搜索栏跟着改变**/
            //如果第一个点击
            case R.id.tv_first_title:
                // Each title tap makes that title large and dark and sets the other two small and
                // grey, so exactly one appears selected.
                tv_first_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_show_title));
                tv_first_title.setTextColor(Color.parseColor("#2e2e2e"));
                tv_second_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_second_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_third_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_third_title.setTextColor(Color.parseColor("#8E8E8E"));
                break;
            //如果第二个点击
            case R.id.tv_second_title:
                tv_first_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_first_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_second_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_show_title));
                tv_second_title.setTextColor(Color.parseColor("#2e2e2e"));
                tv_third_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_third_title.setTextColor(Color.parseColor("#8E8E8E"));
                break;
            //如果第三个点击
            case R.id.tv_third_title:
                tv_first_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_first_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_second_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_second_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_third_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_show_title));
                tv_third_title.setTextColor(Color.parseColor("#2e2e2e"));

                break;

        }
    }

    /**
     * 点击后地图定位到中心
     */
    private void location(LatLng latLng) {
        // Animates to the point at zoom 16, tilt 30 and bearing 30.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 30, 30)));

    }

    /**
     * 我的位置带方向
     */
    public void location() {


        // Resets to north up and tilt 50, then locate mode moves the camera to the current
        // location.
        aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
        aMap.animateCamera(CameraUpdateFactory.changeTilt(50));
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));


    }


    @Override
    public void onMyLocationChange(Location location) {
        // Called by the map's own location layer at the style's interval, separately from the
        // one-time AMapLocationClient fix.
        Log.d(TAG, "定位结果：" + "  getLatitude：" + location.getLatitude() + "  getLongitude():" + location.getLongitude());
        // A zero latitude or longitude is taken as a failed fix and ignored.
        if (location.getLatitude() == 0 || location.getLongitude() == 0) {
            Log.d(TAG, "onMyLocationChange: 定位失败");
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Only the first valid fix starts the automatic topic search; later fixes do nothing here.
        if (firstLocation) {
            firstLocation = false;
            autoSearch(latLng);
        }

    }


    /**
     * 自动搜索附近的活动主题
     *
     * @param latLng
     */
    private void autoSearch(LatLng latLng) {
        // Searches around the user's first fix with a fixed distance of 5, passed as the service
        // expects it.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("lat", latLng.latitude);
        attributes.put("lon", latLng.longitude);
        attributes.put("distance", 5);
        RetrofitManager.getInstance().createRequest(TopicService.class).
                autoSearch(attributes).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "ES自动搜索失败：" + response.message());
                    return;
                }
                if (commonResult.isError()) {

                    Log.e(TAG, "ES自动搜索失败：" + commonResult.getErrMsg());

                    return;
                }
                JSONObject data = (JSONObject) commonResult.getData();
                Log.d(TAG, "ES自动搜索完成" + data);
                String hits = data.getString("hits");
                List<Topic_1> parseArray = JSONObject.parseArray(hits, Topic_1.class);
                // Unlike nearby search, hits become clickable markers and the camera fits them.
                showMultiMarker(parseArray);

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void showSingleMarker(Topic_1 topic) {
        // A missing extra yields null here, and nothing is drawn.
        if (topic == null) {
            return;
        }
        LatLng point = new LatLng(topic.getLocation().getLatitude(), topic.getLocation().getLongitude());
        //在地图上添加Marker
        final MarkerOptions option = new MarkerOptions()
                .position(point)
                .title(topic.getTitle())
                .snippet(topic.getContent());
        // The topic is attached so the info window adapter can build a topic window for this
        // marker.
        final Marker marker = aMap.addMarker(option);
        marker.setObject(topic);
        marker.showInfoWindow();
        // Jumps without animation to zoom 18, tilt 30 and bearing 30.
        moveCamera(point);
    }

    /**
     * 是否是初始的推送主题
     */
    private boolean isShowFirstPushTopic;

    /**
     * 在地图上添加marker
     *
     * @param parseArray
     */
    private void showMultiMarker(List<Topic_1> parseArray) {
        // An empty result leaves the existing map contents untouched.
        if (parseArray.size() == 0) {
            return;
        }
        //清除地图覆盖物
        aMap.clear(true);
        // Everything is cleared before drawing, so old nearby overlays and markers do not stay
        // beside the new markers.
        isShowFirstPushTopic = true;
        List<LatLng> list = new ArrayList<>();
        Marker markerShowInfo = null;

        for (int i = 0, size = parseArray.size(); i < size; i++) {

            Topic_1 topic = parseArray.get(i);
            LatLng point = new LatLng(topic.getLocation().getLatitude(), topic.getLocation().getLongitude());
            list.add(point);
            // 在地图上添加Marker
            final MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .title(topic.getTitle())
                    .snippet(topic.getContent());
            Marker marker = aMap.addMarker(option);
            marker.setObject(topic);

            // Only the first topic's info window opens; it is also the centre used when fitting
            // the camera.
            if (i == 0) {
                markerShowInfo = marker;
            }

        }

        if (markerShowInfo != null) {
            markerShowInfo.showInfoWindow();


        }
        // Fits all points around the first one rather than around the points' own midpoint.
        zoomToSpanWithCenter(list);
    }

    private void showMultiPoint(List<Topic_1> parseArray) {
        // Each call adds a separate overlay; overlays from earlier calls stay until aMap.clear
        // runs.
        MultiPointOverlayOptions overlayOptions = new MultiPointOverlayOptions();
        //设置聚合点的标识
        overlayOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
        overlayOptions.anchor(0.5f, 0.5f);

        //创建顶点信息
        MultiPointOverlay multiPointOverlay = aMap.addMultiPointOverlay(overlayOptions);
        // Each item carries its topic, mirroring how markers carry theirs.
        List<MultiPointItem> multiPointItemList = new ArrayList<>();

        Topic_1 topic;
        for (int i = 0; i < parseArray.size(); i++) {
            topic = parseArray.get(i);
            LatLng pos = new LatLng(topic.getLocation().getLatitude(), topic.getLocation().getLongitude());
            MultiPointItem multiPointItem = new MultiPointItem(pos);
            multiPointItem.setObject(topic);

            multiPointItemList.add(multiPointItem);
        }
        // Setting the items draws every point with the one shared icon.
        multiPointOverlay.setItems(multiPointItemList);

    }

    public void zoomToSpanWithCenter(List<LatLng> points) {

        // Does nothing for a null or empty list or before the map exists.
        if ((points != null) && (points.size() > 0)) {
            if (aMap == null) {
                return;
            }
            // The first point is the centre, so the bounds are symmetric around it; 100 is the
            // padding in pixels.
            LatLngBounds bounds = getLatLngBounds(points.get(0), points);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));   //第二个参数为四周留空宽度。
        }
    }

    // 移动地图
    private void moveCamera(LatLng point) {
        // Instant move, unlike location(LatLng), which animates.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 18, 30, 30));
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * Each point is paired with its mirror across the centre, giving bounds with the centre in the
     * middle. Example: centre (30, 120) and point (30.1, 120.2) add the mirror (29.9, 119.8).
     */
    private LatLngBounds getLatLngBounds(LatLng center, List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLng pLeft;
        LatLng pRight;
        // With a null centre nothing is included, and build is then called on an empty builder.
        if (center != null) {
            for (int i = 0; i < points.size(); i++) {
                LatLng point = points.get(i);
                pLeft = new LatLng(center.latitude * 2 - point.latitude,
                        center.longitude * 2 - point.longitude);
                pRight = point;
                builder.include(pLeft).include(pRight);
            }
        }
        return builder.build();
    }

/****************************************************************************************
 *
 * Fragment生命周期
 *
*/

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Records visibility for code that checks whether the fragment is shown.
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }


    @Override
    public void onResume() {
        super.onResume();
        // MapView must get the fragment's lifecycle calls to resume and pause drawing and release
        // its resources.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }


    /****************************************************************************************
     *
     * 刷新联系人列表
     *
     */

    public void refresh() {
        // Reloads the contact list from the shared Helper contacts.
        contactListView.refresh(Helper.getInstance().getContactList());
    }


    /**
     * Runs a search on submit only; no history is recorded here.
     */
    private SearchView.OnQueryTextListener getQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                return false;
            }
        };
    }

    /**
     * Topic text search; results replace the current result list on the UI thread, as Retrofit
     * delivers callbacks there on Android.
     */
    private void search(String query) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("queryContent", query);
        RetrofitManager.getInstance().createRequest(TopicService.class).
                search(attributes).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "ES搜索失败：" + response.message());
                    return;
                }
                if (commonResult.isError()) {

                    Log.e(TAG, "ES搜索失败：" + commonResult.getErrMsg());
                    return;
                }
                // Called before adding hits, since showSearchResult clears searchResultList; doing
                // it afterwards would wipe the new results.
                showSearchResult();
                JSONObject data = (JSONObject) commonResult.getData();
                Log.d(TAG, "ES搜索完成" + data);

                List<Topic_1> parseArray = JSONObject.parseArray(data.getString("hits"), Topic_1.class);

                // Hits are appended to the just-cleared list, which the adapter already holds.
                searchResultList.addAll(parseArray);
                searchResultAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "ES搜索失败：" + t.getMessage());
            }
        });
    }


    /**
     * 高德网络搜索
     *
     * @param mode keytype
     */
    private void aMapSearch(final String keyword, Integer types, String city, int mode) {


        // The base URL can be overridden with a system property; the default is used when it is
        // unset.
        String getUrl = System.getProperty("coolplay.amap.yuntuUrl", "https://yuntuapi.amap.com/datasearch/");
        //关键字搜索
        if (mode == Constant.AMAP_SAERCH_TYPE_LOCAL) {
            // Keyword query for one page of 20 rows; the format arguments fill keyword, limit and
            // page in that order.
            getUrl = String.format(getUrl + "local?tableid=YOUR_TABLE_ID&key=YOUR_AMAP_KEY&keywords=%s &limit=%s &page=%S",
                    keyword, "20", "1");
            // A type filter is added only when one is given.
            if (types != null) {
                getUrl += "&filter=type:" + types;

            }
            // Without a city, the query covers the whole country using that literal value.
            if (!TextUtils.isEmpty(city)) {
                getUrl += "&city=" + city;
            } else {
                getUrl += "&city=" + "全国";
            }

        }

        Log.d(TAG, getUrl);
        // OkHttp runs the callbacks on a background thread, so UI changes below go through
        // runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().
                url(getUrl).
                get().
                build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e(TAG, "高德搜索失败：" + e.getMessage());
                showToast(getString(R.string.system_busy));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Each failure path logs and shows a busy message before returning.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "高德搜索失败：" + response.message());
                    showToast(getString(R.string.system_busy));
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {

                    Log.e(TAG, "高德搜索失败：body为空");
                    showToast(getString(R.string.system_busy));

                    return;
                }
                // The whole body is read and parsed as one JSON object.
                JSONObject result = JSONObject.parseObject(body.string());
                // Any infocode other than the expected success string is treated as failure.
                if (!TextUtils.equals(result.getString("infocode"), "10000")) {
                    Log.e(TAG, "高德搜索失败" + result);
                    showToast(getString(R.string.system_busy));

                    return;
                }
                Log.d(TAG, "高德搜索完成" + result);
                Integer count = result.getInteger("count");
                // A zero count still switches to the results view, which clears old results and
                // shows an empty list.
                if (count == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showSearchResult();
                        }
                    });
                } else {
                    // Each row is mapped onto the shared topic fields so SearchResultAdapter can
                    // show it like a Topic_1.
                    List<AmapTopic> datas = result.getJSONArray("datas").toJavaList(AmapTopic.class);
                    for (AmapTopic data : datas) {
                        User user = new User(data.getuId());
                        user.setNickname(data.getNick());
                        user.setAvatar(data.getAvatar());
                        data.setManager(user);
                        data.setId(data.get_id());
                        data.setTitle(data.get_name());
                        data.setAddress(data.get_address());
                        // The location string holds longitude then latitude. Example: "120.1,30.2"
                        // becomes latitude 30.2, longitude 120.1.
                        String[] location = data.get_location().split(",");
                        data.setLocation(new com.ralneria.coolplay.domain.LatLng(Double.valueOf(location[1]), Double.valueOf(location[0])));
                    }
                    // The list change and notify run on the UI thread, after showSearchResult has
                    // cleared the old rows.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSearchResult();
                            searchResultList.addAll(datas);
                            searchResultAdapter.notifyDataSetChanged();
                        }
                    });
                }


            }
        });

    }


    /**
     * 显示查询结果
     */
    private void showSearchResult() {
        // Marks results as shown, which turns off swiping in MyItemTouchHelperCallBack.
        showSearchResult = true;
        // The adapter is made once and reused; it holds searchResultList, so clearing and
        // refilling the list is enough.
        if (searchResultAdapter == null) {
            searchResultAdapter = new SearchResultAdapter(getContext(), this, searchResultList);
            searchResultAdapter.setSearchResultItemClickListener(new SearchResultAdapter.SearchResultItemClickListener() {
                @Override
                public void onItemClick(int pos, Topic_1 topic_1) {
                    // Adds a marker for the picked topic and animates the camera to it.
                    LatLng latLng = generateTopicMaker(topic_1);
                    location(latLng);

                    // Dropping focus triggers the focus listener, which hides the list and
                    // restores the top bar.
                    searchView.clearFocus();
                }

                @Override
                public void onAddContact(User userInfo, String reason) {

                    // Adds the user to the fragment's contact list with the given reason.
                    searchView.clearFocus();
                    contactListView.addContact(userInfo, reason);
                }
            });
        }
        rl_search.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        rl_search.setAdapter(searchResultAdapter);
        // Clearing here is why callers add new results after calling this method.
        searchResultList.clear();
    }

    /**
     * 添加一个主题marker到地图上，并返回marker的位置
     *
     * @param topic_1
     * @return
     */
    private LatLng generateTopicMaker(Topic_1 topic_1) {
        // Reads the topic's own coordinates, which must be present.
        LatLng latLng = new LatLng(topic_1.getLocation().getLatitude(), topic_1.getLocation().getLongitude());

        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .title(topic_1.getTitle())
                .snippet(topic_1.getContent());

        // Hue 210 matches the overlay icon used in showMultiPoint.
        option.icon(BitmapDescriptorFactory.defaultMarker(210));//设置颜色
        Marker marker = aMap.addMarker(option);
        marker.setObject(topic_1);
        // Opening the window goes through the info window adapter, which also sets pushTopic to
        // this topic.
        marker.showInfoWindow();
        return latLng;
    }


    /**
     * 创建用户定位信息窗口
     *
     * @param target
     * @return
     */
    private View generateUserLocationView(final User target) {
        //这里的getLayoutInflater和LayoutInfalter.from是一样的
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.baidu_maker_infowindow, null);
        // Alpha 175 of 255 makes the window background partly see-through.
        view.getBackground().setAlpha(175);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

        View view_chat_btn = view.findViewById(R.id.btn_chat);

        ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);

        ImageView btn_navi = (ImageView) view.findViewById(R.id.btn_navigation);

        // Falls back to the default avatar image when the user's avatar cannot be loaded.
        GlideLoadUtils.glideLoad(getActivity(), target.getAvatar(), iv_avatar, R.drawable.tx_default_avatar_1);
        tv_name.setText(target.getUsername());
        tv_address.setText(target.getArea());
        tv_time.setText(DateUtils.getTimestampString(target.getCreatedAt()));

        view_chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the user whole as the chat target extra.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chatTargetInfo", target));
            }
        });
        // Passes longitude first, then latitude, as showSelectNaviDialog expects.
        btn_navi.setOnClickListener(v -> showSelectNaviDialog(target.getLatLng().getLongitude(), target.getLatLng().getLatitude(), target.getArea()));
        return view;
    }

    /**
     * Reads pushTopic, which getInfoWindow sets just before calling this.
     */
    private View generateTopicLocationView() {
        //这里的getLayoutInflater和LayoutInfalter.from是一样的
        View view = LayoutInflater.from(getContext()).inflate(R.layout.topic_infowindow_layout, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_topic_type = (ImageView) view.findViewById(R.id.iv_topic_type);

        tv_title.setText(pushTopic.getTitle());
        Integer type = pushTopic.getType();
        // A null or unknown type keeps the layout's default icon.
        if (type != null) {
            switch (type) {
                case TopicConstant.TOPIC_TYPE_LOST_PEOPLE:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_lost_person);
                    break;
                case TopicConstant.TOPIC_TYPE_FOUND:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_found);

                    break;
                case TopicConstant.TOPIC_TYPE_EXPOSE:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_expose_3);

                    break;
                case TopicConstant.TOPIC_TYPE_SHOW:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_show);

                    break;
                case TopicConstant.TOPIC_TYPE_AUCTION:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_auction);

                    break;
                case TopicConstant.TOPIC_TYPE_GOODS:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_goods);
                    break;
                case TopicConstant.TOPIC_TYPE_SCHOOL:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_school_5);
                    break;
                case TopicConstant.TOPIC_TYPE_AREA:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_area);
                    break;
                case TopicConstant.TOPIC_TYPE_INDUSTRY:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_industry);
                    break;
                case TopicConstant.TOPIC_TYPE_GIFT:
                    iv_topic_type.setImageResource(R.drawable.tx_topic_type_gift);
                    break;

            }
        }

        // Tapping the window opens topic details; onActivityResult then replaces pushTopic with
        // the returned topic.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是推送进来的
                Intent intent = new Intent(getActivity(), TopicDetailsActivity.class).putExtra("topic", pushTopic);

                startActivityForResult(intent, REQUEST_CODE_TO_TOPIC_DETAIL_FROM_PUSH_MESSAGE);

            }
        });
        return view;
    }


    private void showProgressBar(boolean visible) {
        // Changes visibility only when it differs; isShown also reflects hidden ancestors.
        if (visible && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!visible && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }

    }


    // 定位客户端
    private AMapLocationClient mLocationClient = null;


    //定位成功后回调函数
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A failed fix has no position (0, 0), so it leaves the camera where it is.
        if (amapLocation.getErrorCode() != 0) {
            // The error code is the only check; on error the camera and style stay as they are.
            Log.d(TAG, "onLocationChanged: 定位失败");
            return;
        }

        amapLocation.getLocationType();
        //获取纬度
        double latitude = amapLocation.getLatitude();
        //获取经度
        double longitude = amapLocation.getLongitude();
        //获取精度信息
        amapLocation.getAccuracy();

        Log.d(TAG, "onLocationChanged: latitude" + latitude + " latitude" + longitude);
        // Moves the camera to the fix and resets to locate mode, so the blue point follows the
        // user again.
        location(new LatLng(latitude, longitude));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
    }


    /**
     * 优惠券推送
     */
    public void foundCoupon(Intent intent) {
        // Shows the topic from the coupon extra as a single marker with its info window open.
        Topic_1 couponTopic = (Topic_1) intent.getParcelableExtra("couponTopic");
        showSingleMarker(couponTopic);
    }


    /**
     * Returns true when it consumed the back press, so the caller should not handle it further.
     */
    public boolean onBackClick() {

        // Only an open list whose field has lost focus is closed here; with focus, back goes to
        // the caller.
        if (!searchView.isFocused() && rl_search.isShown()) {
            searchView.onActionViewCollapsed();
            closeSearchView();

            return true;
        }
        return false;
    }


    /**
     * 关闭搜索列表
     */
    void closeSearchView() {
        // Undoes the white background set when search opened and hides the list.
        searchView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        rl_search.setVisibility(View.GONE);
    }

    /**
     * 获取设备上所有安装的应用程序的包名
     *
     * @param context
     * @return
     */
    public List<String> getApkList(Context context) {
        // getInstalledPackages(0) returns basic package info, of which only the package names are
        // kept.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames;
    }


    /**
     * Checks three known map-app package names and returns a display label for each one installed,
     * in fixed order.
     */
    private List<String> getMapApk() {
        List<String> list=new ArrayList<>();
        List<String> apkList = getApkList(getActivity());
        // These labels are matched by exact text in showSelectNaviDialog.
        if (apkList.contains("com.autonavi.minimap")) {
            list.add("高德地图");
        }
        if (apkList.contains("com.baidu.BaiduMap")) {
            list.add("百度地图");
        }
        if (apkList.contains("com.tencent.map")) {
            list.add("腾讯地图");
        }
        return list;
    }

    /**
     * 显示选择路线对话框
     */
    private void showSelectNaviDialog( double lon, double lat, String address) {
        // With no map app installed, only a toast is shown and no dialog opens.
        List<String> list = getMapApk();
        if (list.size() == 0) {
            showToast("在您手机上暂未找到导航软件...");
            return;
        }
        // The tapped item's title picks the app; each branch builds that app's route URI with the
        // destination coordinates.
        new BottomDialog(getActivity(), list, new com.ralneria.coolplay.widget.BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int position, String title) {
                // Addresses are URI-encoded before they go into the query strings.
                switch (title) {
                    case "高德地图":
                        //终点纬度，终点经度
                        String uri = "amapuri://route/plan?sourceApplication=" + getResources().getString(R.string.app_name)
                                + "&dlat=" + lat
                                + "&dlon=" + lon
                                + "&dname=" + Uri.encode(address)
                                + "&dev=0"
                                + "&t=0";
                        // The package is set so only that map app can handle the route intent.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setPackage("com.autonavi.minimap");
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                        break;
                    case "百度地图":
                        Intent it = new Intent();
                        // The destination is given as "lat,lon" with its coordinate type named in
                        // the URI.
                        it.setData(Uri.parse("baidumap://map/direction?coord_type=gcj02&destination=" + lat + "," + lon + "&mode=driving"));
                        startActivity(it);

                        break;
                    case "腾讯地图":
                        // Also passes both the encoded address and the coordinates.
                        String url = "qqmap://map/routeplan?type=drive"
                                + "&policy=0"
                                + "&referer=YOUR_QQMAP_REFERER"
                                + "&to=" + Uri.encode(address)
                                + "&tocoord=" + lat + "," + lon;
                        Intent qqIntent = new Intent(Intent.ACTION_VIEW);
                        qqIntent.setPackage("com.tencent.map");
                        qqIntent.setData(Uri.parse(url));
                        startActivity(qqIntent);
                        break;

                }
            }
        }

        ).show();
    }

    /**
     * ！！！！不要轻易使用这个方法  因为有一定的误差***经纬度转换 高德转百度
     *
     * @param lat 高德经纬度
     * @param lon 高德经纬度
     * @return
     */
    @Deprecated
    public double[] gaoDeToBaidu(double lat, double lon) {
        // Works on longitude as x and latitude as y, in polar form: radius z and angle theta each
        // get a small periodic correction.
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        // Fixed offsets are added after converting back from polar form.
        lon = z * Math.cos(theta) + 0.0065;
        lat = z * Math.sin(theta) + 0.006;
        // Returns latitude first, then longitude, the same order as the arguments.
        return new double[]{lat, lon};
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) return;
        // A search-origin result replaces the matching topic by id at the same index, keeping list
        // order.
        if (requestCode == REQUEST_CODE_TO_TOPIC_DETAIL_FROM_SEARCH) {
            Topic_1 topic = data.getParcelableExtra("topic");
            //用返回的topic替换搜索结果中的同一条
            for (int i = 0; i < searchResultList.size(); i++) {
                // Only the first match is replaced; with no match the returned topic is not added.
                if (searchResultList.get(i).getId().equals(topic.getId())) {
                    searchResultList.remove(i);
                    searchResultList.add(i, topic);
                    break;
                }
            }
        } else if (requestCode == REQUEST_CODE_TO_TOPIC_DETAIL_FROM_PUSH_MESSAGE) {
            // A push-origin result replaces the topic that the info window reads.
            pushTopic = data.getParcelableExtra("topic");
        }
    }

    private void initContactListView() {
        // The layout holds no contact list, so it is built here for refresh() and for adding a
        // contact from a search result row.
        contactListView = new ContactListView(getActivity());
        // Seeds the list with the contacts held by Helper; refresh reloads it later.
        contactListView.init(Helper.getInstance().getContactList());
    }

    /**
     * Controls swiping on rl_search for both adapters.
     */
    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {


        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // No movement while results are shown, and none for the last history row.
            if (showSearchResult) return 0;
            else if (viewHolder.getAdapterPosition() == searchHistoryAdapter.getItemCount() - 1)
                return 0;
            else {
                // History rows can be dragged up or down and swiped left or right.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Returning false means a drag never reorders rows.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Only logs the swipe; neither list nor the stored history is changed here.
            Log.d(TAG, "onSwiped: 滑动删除，，，，");

        }
    }
}
