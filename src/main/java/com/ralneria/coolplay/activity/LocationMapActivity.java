/*
 * Displays a map focused on one place passed in by intent: a topic, a forwarded user or a bare
 * chat point, each drawn as a marker once the map has loaded. Each marker goes through location(),
 * which moves the camera to it and starts an asynchronous reverse geocode; the formatted address
 * reaches the address text view through onRegeocodeSearched. Topic and user markers carry their
 * object through Marker.setObject, and the info window adapter reads it back to build a custom
 * window with a navigation button. That button lists supported map apps found among the installed
 * packages and hands the destination to the chosen one through a URI intent. The activity forwards
 * its lifecycle calls to the map view.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one topic or one forwarded user's location on the map, taken from the "topic" or "forward"
 * intent extra. When both are present, only the topic is drawn. Without either, the point of the
 * "latitude"/"longitude" extras is marked with the "address" extra (a chat location message).
 */
public class LocationMapActivity extends BaseActivity implements AMapLocationListener,
        AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = "TopicLocationMapActivit";

    private MyTitleBar titleBar;

    /**
     * Shows the formatted address of the last point sent to location(); it is filled
     * asynchronously by onRegeocodeSearched.
     */
    private TextView tv_address;

    private AMap aMap;
    private MapView mMapView = null;
    private Marker screenMarker;

    /**
     * Filled from the chat extras in onCreate; a missing extra reads as 0.
     */
    private double longitude;
    private double latitude;

    private LatLng latLng;
    private String simpleAddress;

    private GeocodeSearch geocodeSearch;
    /**
     * Set only by a successful fix in onLocationChanged.
     */
    private AMapLocation lastLocation;

    private Topic_1 topic;
    private Forward forward;
    /**
     * Created only in showMapWithLocationClient and otherwise null, which is why onLocationChanged
     * checks it before dismissing.
     */
    private ProgressDialog progressDialog;

    /**
     * 定位客户端
     */
    private AMapLocationClient mlocationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_baidumap);
        mMapView = findViewById(R.id.a_map_view);
        tv_address = findViewById(R.id.tv_address);

        // The MapView needs its own onCreate with the saved state before getMap is used; the
        // overrides further down forward the remaining lifecycle calls in the same way.
        mMapView.onCreate(savedInstanceState);
        initTitleBar();
        Intent intent = getIntent();
        topic = intent.getParcelableExtra("topic");
        forward = intent.getParcelableExtra("forward");
        // A chat location message passes a bare point with its address instead.
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);

        aMap = mMapView.getMap();
        aMap = mMapView.getMap();
        // The callback relies on geocodeSearch from initMapView and on the adapter from
        // initInfoWindow, both set later in onCreate, so it has to fire after onCreate has
        // finished.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The branches are exclusive and checked in this order, so a topic extra hides a
                // forward extra, and both hide the bare point.
                if (topic != null) {
                    addMarkerInScreenCenter(topic);
                } else if (forward != null) {
                    createUserLocationMaker(forward);
                } else if (latitude != 0 || longitude != 0) {
                    // getDoubleExtra returns 0 for a missing key, so the bare point is drawn
                    // unless both values are zero; latitude 0 with longitude 0 draws no marker and
                    // starts no geocode.
                    LatLng point = new LatLng(latitude, longitude);
                    aMap.addMarker(new MarkerOptions()
                            .position(point)
                            .title(intent.getStringExtra("address"))
                            .icon(BitmapDescriptorFactory.defaultMarker(210.0f)));
                    // Gives the bare point the same camera move and address lookup as topic and
                    // user markers, though its marker carries no object for the info window
                    // adapter.
                    location(point);
                }
            }
        });

        initMapView();

        initInfoWindow();
    }

    void initTitleBar() {
        // Tapping the left part of the title bar closes the screen, the same as back().
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Receives fixes from the client started in showMapWithLocationClient. On a successful fix it
     * dismisses the waiting dialog, stops the client, records the fix and puts a red marker at
     * zoom 18. A failed fix only logs its code and info and leaves the client running and the
     * dialog showing.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Stopping after the first success means the 2000 ms interval gives no further
                // fixes, so only one red marker is added.
                mlocationClient.stopLocation();
                lastLocation = aMapLocation;
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息

                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The CameraPosition arguments are target, zoom 18, tilt 30 and bearing 30, the
                // same view that location() uses.
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 30));
                aMap.moveCamera(cu);

                aMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    //获取商圈名字
    private void location(LatLng latLng) {
        // The reverse geocode is only started here and answers asynchronously, so the address text
        // changes after the camera has already moved.
        getAddressByLatLng(latLng);
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 30));
        aMap.moveCamera(cu);
    }


    //展示(使用定位客戶端矫正后的)现图
    private void showMapWithLocationClient() {
        // Shows a spinner that an outside touch cannot close, then starts a new high-accuracy
        // location client whose fixes arrive in onLocationChanged. Cancelling the spinner, for
        // example with back, closes the whole screen rather than leaving the map without a fix.
        String str = getResources().getString(R.string.Making_sure_your_location);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // 设置进度条风格，风格为圆形，旋转的
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage(str);
        // 取消时关闭页面
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("map", "cancel retrieve location");
                LocationMapActivity.this.finish();
            }
        });

        progressDialog.show();


        // Each call stores a new client in the field, and onDestroy releases whichever client the
        // field holds at that time.
        mlocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        option.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(option);
        //启动定位
        mlocationClient.startLocation();

    }

    private void initLocation() {
        // Sets up the map's own location layer: compass off, location button on, a style with the
        // dot hidden and a transparent accuracy circle, then registers this activity for location
        // and camera callbacks.
        aMap = mMapView.getMap();

        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);    // 不显示罗盘

        mUiSettings.setMyLocationButtonEnabled(true);

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类

        myLocationStyle.myLocationType(1);//定位一次，且将视角移动到地图中心点
        myLocationStyle.showMyLocation(false);//设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
        myLocationStyle.anchor(0.5f, 0.5f);//设置小蓝点的锚点
        // Alpha 0 in both colors makes the accuracy circle invisible even though it keeps its 1.0
        // stroke width.
        myLocationStyle.radiusFillColor(android.graphics.Color.argb(0, 0, 0, 0));//设置圆形的填充颜色
        myLocationStyle.strokeColor(android.graphics.Color.argb(0, 0, 0, 0));//设置圆形的边框颜色
        myLocationStyle.strokeWidth(1.0f);//设置圆形的边框粗细
        myLocationStyle.interval(5000);//设置定位间隔，单位为毫秒
        aMap.setMyLocationStyle(myLocationStyle);


        aMap.setMyLocationEnabled(true);

        // Both animations are requested at once, zoom 17 first and then tilt 30.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(17));//参数为缩放等级数，可以根据情况调节
        aMap.animateCamera(CameraUpdateFactory.changeTilt(30));//参数为倾斜角度，可以根据情况调节

        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        // The map view is paused before super.onPause and resumed before super.onResume.
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // mlocationClient exists only if showMapWithLocationClient ran, hence the null check; it
        // is released before the map view is destroyed.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void initMapView() {
        // geocodeSearch must exist before any marker is placed, because location() calls
        // getAddressByLatLng, which uses it.
        mMapView.setLongClickable(true);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        initLocation();

    }

    public void createUserLocationMaker(Forward forward) {
        // Without a target user no marker is drawn, the camera stays put and the address text is
        // not filled; forward.getLocation() is assumed non-null because it is read without a
        // check.
        User user = forward.getTargetUser();
        if (user == null) {
            return;
        }
        double latitude = forward.getLocation().getLatitude();
        double longitude = forward.getLocation().getLongitude();
        LatLng point;
        // A zero in either coordinate counts as no location and the marker goes at the current
        // camera target; (31.2, 0) uses the camera target while (31.2, 121.5) is used as given.
        if (latitude == 0 || longitude == 0) {
            point = aMap.getCameraPosition().target;
        } else {
            point = new LatLng(latitude, longitude);
        }
        //定义Maker坐标点
        MarkerOptions markerOption = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.defaultMarker(210.0f))
                .zIndex(0.0f)
                .draggable(false);

        Marker marker = aMap.addMarker(markerOption);
        // The attached User is what makes getInfoWindow pick the user layout, and showInfoWindow
        // opens that window without waiting for a tap.
        marker.setObject(user);
        marker.showInfoWindow();
        location(point);
    }

    private void addMarkerInScreenCenter(Topic_1 topic) {
        // Applies the same zero-coordinate fallback as createUserLocationMaker, then adds the
        // topic's title and content as marker text.
        double latitude = topic.getLocation().getLatitude();
        double longitude = topic.getLocation().getLongitude();
        LatLng point;
        if (latitude == 0 || longitude == 0) {
            point = aMap.getCameraPosition().target;
        } else {
            point = new LatLng(latitude, longitude);
        }

        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions markerOption = new MarkerOptions()
                .position(point)
                .title(topic.getTitle())
                .snippet(topic.getContent());
        markerOption.icon(BitmapDescriptorFactory.defaultMarker(210.0f));
        //使用地图对象的方法，用上述构建的markerOption对象addMarker，即可在地图上添加Marker；使用返回的Marker对象，可以对该Marker进行后续的操作
        Marker marker = aMap.addMarker(markerOption);//向地图添加Marker，并返回此Marker
        // The attached topic drives the custom info window and the click listeners that open the
        // details page.
        marker.setObject(topic);
        marker.showInfoWindow();
        location(point);
    }

    private void initInfoWindow() {
        // Installs three map-wide handlers, each choosing its behaviour by the type of the object
        // attached to the marker, so markers without an object get no custom window and no click
        // action.
        aMap.setInfoWindowAdapter(new AMap.ImageInfoWindowAdapter() {
            //监听返回自定义infowindow窗口的infocontents内容

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }

            @Override
            public long getInfoWindowUpdateTime() {
                return 0;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                if (marker.getObject() instanceof Topic_1) {
                    final Topic_1 topic = (Topic_1) marker.getObject();
                    View view = LayoutInflater.from(LocationMapActivity.this).inflate(R.layout.topic_infowindow_layout_1, null);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    ImageView iv_topic_type = (ImageView) view.findViewById(R.id.iv_topic_type);
                    ImageView btn_navigation = (ImageView) view.findViewById(R.id.btn_navigation);


                    tv_title.setText(topic.getTitle());
                    // A null type leaves the icon as the layout defines it, while a non-null type
                    // that matches no case hides the icon.
                    if (topic.getType() != null) {
                        switch (topic.getType()) {
                            case TopicConstant.TOPIC_TYPE_LOST_PEOPLE:
                                iv_topic_type.setImageResource(R.drawable.tx_topic_type_lost_person);
                                break;
                            case TopicConstant.TOPIC_TYPE_REWARD:
                                iv_topic_type.setImageResource(R.drawable.tx_marker_reward);
                                break;
                            case TopicConstant.TOPIC_TYPE_FOUND:
                                iv_topic_type.setImageResource(R.drawable.tx_topic_type_found);
                                break;
                            case TopicConstant.TOPIC_TYPE_EXPOSE:
                                iv_topic_type.setImageResource(R.drawable.tx_marker_expose);
                                break;
                            case TopicConstant.TOPIC_TYPE_GIFT:
                                iv_topic_type.setImageResource(R.drawable.tx_topic_type_gift);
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
                                iv_topic_type.setImageResource(R.drawable.tx_topic_type_school);
                                break;
                            case TopicConstant.TOPIC_TYPE_AREA:
                                iv_topic_type.setImageResource(R.drawable.tx_topic_type_area);
                                break;
                            case TopicConstant.TOPIC_TYPE_INDUSTRY:
                                iv_topic_type.setImageResource(R.drawable.tx_topic_type_industry);
                                break;
                            default:
                                iv_topic_type.setVisibility(View.GONE);
                        }
                    }

                    // Longitude is passed first to match the parameter order of
                    // showSelectNaviDialog.
                    btn_navigation.setOnClickListener(v -> showSelectNaviDialog(topic.getLocation().getLongitude(),
                            topic.getLocation().getLatitude(), topic.getAddress()));
                    return view;
                } else if (marker.getObject() instanceof User) {
                    final User user = (User) marker.getObject();
                    return generateUserLocationView(user);
                }
                // Markers with no attached object, such as the bare chat point, get null here.
                return null;
            }
        });
        //绑定marker点击事件
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // marker对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            public boolean onMarkerClick(Marker marker) {
                //当该Marker被点击时弹出相应的Activity
                if (marker.getObject() instanceof Topic_1) {
                    // The topic is put into the intent under the same "topic" key that onCreate
                    // reads from its own intent.
                    startActivity(new Intent(LocationMapActivity.this, TopicDetailsActivity.class)
                            .putExtra("topic", ((Topic_1) marker.getObject())));
                }
                // Returning true for every marker tells the map the click was handled here,
                // including for user and plain markers, where this listener does nothing.
                return true;
            }
        });
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getObject() instanceof Topic_1) {
                    // Tapping the window itself opens the same details page as tapping the topic
                    // marker.
                    startActivity(new Intent(LocationMapActivity.this, TopicDetailsActivity.class)
                            .putExtra("topic", ((Topic_1) marker.getObject())));
                }
            }
        });
    }

    //生成用户定位信息窗口
    private View generateUserLocationView(final User user) {
        // Builds the user window; alpha 175 out of 255 leaves the background about 69% opaque.
        View view = LayoutInflater.from(this).inflate(R.layout.baidu_maker_infowindow, null);
        view.getBackground().setAlpha(175);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        View btn_chat = view.findViewById(R.id.btn_chat);
        ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        ImageView btn_navigation = (ImageView) view.findViewById(R.id.btn_navigation);

        // With a null user the inflated view is still returned, showing the layout's own text and
        // having no click handlers.
        if (user != null) {
            //加载头像
            GlideLoadUtils.glideLoad(this, user.getAvatar(), iv_avatar, R.drawable.tx_default_avatar_1);
            tv_name.setText(user.getUsername());
            tv_address.setText(user.getArea());
            tv_time.setText(DateUtils.getTimestampString(user.getCreatedAt()));

            btn_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LocationMapActivity.this, ChatActivity.class)
                            .putExtra("chatTargetInfo", user));
                }
            });

            // Navigation uses the user's own LatLng and area, which can differ from the marker
            // point taken from the forward's location.
            btn_navigation.setOnClickListener(v -> showSelectNaviDialog(user.getLatLng().getLongitude(),
                    user.getLatLng().getLatitude(), user.getArea()));
        }
        return view;
    }

    private void showSelectNaviDialog(double longitude, double latitude, String area) {
        // An empty list shows a toast and opens no dialog. Items are matched by their label text,
        // so each case string has to equal the label that getMapApk adds for that package.
        List<String> mapList = getMapApk();
        if (mapList.size() == 0) {
            showToast("在您手机上暂未找到导航软件...");
            return;
        }
        BottomDialog dialog = new BottomDialog(LocationMapActivity.this, mapList, new BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int index, String text) {
                switch (text) {
                    case "高德地图":
                        // 移动APP调起高德地图
                        StringBuilder stringBuilder = new StringBuilder("amapuri://route/plan?")
                                .append("sourceApplication=" + LocationMapActivity.this.getResources().getString(R.string.app_name))
                                .append("&dlat=").append(latitude)
                                .append("&dlon=").append(longitude)
                                .append("&dname=").append(Uri.encode(area))
                                .append("&dev=0")
                                .append("&t=0");

                        // The route URI carries the destination latitude and longitude, the
                        // URL-encoded area as the destination name, and dev=0 and t=0. setPackage
                        // limits the intent to the package that getMapApk found installed.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuilder.toString()));
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                        break;
                    case "百度地图":
                        // 移动APP调起Android百度地图方法：
                        Intent intent1 = new Intent();
                        // No package is set here, so any app that handles this URI scheme can take
                        // it; coord_type=gcj02 marks the coordinates as the system AMap itself
                        // uses.
                        intent1.setData(Uri.parse("baidumap://map/direction?coord_type=gcj02&destination="
                                + latitude + ","
                                + longitude +
                                "&mode=driving"));
                        startActivity(intent1);
                        break;
                    case "腾讯地图":
                        // 移动APP调起Android腾讯地图方法：
                        String uri = "qqmap://map/routeplan?" +
                                "type=drive&policy=0" +
                                "&referer=YOUR_REFERER" +
                                "&to=" + Uri.encode(area) +
                                "&tocoord=" + latitude + "," + longitude;
                        // The package is fixed, the area is URL-encoded and tocoord lists latitude
                        // before longitude.
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setPackage("com.tencent.map");
                        intent2.setData(Uri.parse(uri));
                        startActivity(intent2);
                        break;
                }
            }
        });
        dialog.show();
    }

    //查看手机中安装的支持的地图APP
    private List<String> getMapApk() {
        // The three package names are checked in a fixed order, which sets the dialog's order; a
        // package absent from getApkList removes its entry, and with none found the list is empty.
        List<String> apkList = new ArrayList<>();
        List<String> tempList = getApkList(this);
        if (tempList.contains("com.autonavi.minimap")) {
            apkList.add("高德地图");
        }
        if (tempList.contains("com.baidu.BaiduMap")) {
            apkList.add("百度地图");
        }
        if (tempList.contains("com.tencent.map")) {
            apkList.add("腾讯地图");
        }
        return apkList;
    }

    //查看手机上的应用程序
    public List<String> getApkList(Context context) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // Holds package names only. On newer Android releases getInstalledPackages returns only
        // the packages visible to this app, so the result depends on the package visibility the
        // app declares; a null result yields an empty list.
        List<String> packageNames = new ArrayList<>();
        // 用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames;
    }

    @Override
    public void back(View view) {
        // Closes the screen, the same action as the title bar's left layout.
        finish();
    }

    private static int dip2px(Context context, float pxValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; at density 3.0 a value of
        // 10 gives 30.5, which becomes 30.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // The result code i is not checked. A null result or address returns early and leaves the
        // previous address text in place.
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        // The formatted address is kept in simpleAddress and shown as well.
        simpleAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        tv_address.setText(simpleAddress);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    /**
     * 发起逆地理编码查询
     */
    private void getAddressByLatLng(LatLng latLng) {
        // Converts the map's LatLng into the search library's LatLonPoint; the asynchronous query
        // reports back through onRegeocodeSearched on this activity.
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Registered in initLocation; both camera callbacks ignore the new position.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }


    @Override
    public void onMyLocationChange(Location location) {
        // The location dot is hidden, but this callback still fires, and it only logs.
        Log.d(TAG, "onMyLocationChange: 定位成功了");
    }
}
