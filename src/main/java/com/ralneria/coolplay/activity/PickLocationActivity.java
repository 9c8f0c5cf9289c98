/*
 * Lets the user pick a location: it starts from coordinates passed in the launching intent, takes
 * device fixes from LocationUtil, runs AMap keyword searches for points of interest near the
 * current point, and reverse-geocodes a chosen result to fill the title and address views. The
 * shared latLng field is overwritten by the intent, by each location fix and by each clicked
 * result; it centers searches and is what sendLocation returns. The reverse-geocode callback reads
 * latLng and sampleAddress set in onClick, so a click must come before its callback. Both device
 * fixes and geocoded picks are posted on the default EventBus as MyLocation objects.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.AddressSearchResultAdapter;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.widget.AddressSearchResultView;
import com.ralneria.coolplay.widget.AddressSearchView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PickLocationActivity extends BaseActivity implements AddressSearchResultAdapter.OnItemClickListener, LocationUtil.LocationListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Same values as the literal keys read in onCreate and written in sendLocation.
     */
    public static final String EXTRA_DATA_LONGITUDE = "longitude";
    public static final String EXTRA_DATA_LATITUDE = "latitude";
    private TextView tv_title;
    private Marker screenMarker;
    private LatLng latLng;
    private String sampleAddress;
    private String address;
    private AMapLocation lastLocation;
    private TextView tv_address;


    private GeocodeSearch geocodeSearch;
    private MyLocation myLocation;
    private int tryLocationCount;
    private ProgressDialog progressDialog;
    private AddressSearchResultView addressSearchResultView;
    private AddressSearchView searchView;
    /**
     * Handed to the result view in onCreate and cleared and refilled in place afterwards, so the
     * view shows new rows only after notifyDataSetChange.
     */
    private ArrayList<PoiItem> poiItemArrayList = new ArrayList<>();
    private ImageView iv_correct;

    private static final String TAG = "PickLocationActivity";

    /**
     * 传入的纬度
     */
    private double latitude;
    /**
     * 传入的经度
     */
    private double longitude;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location_v2);
        addressSearchResultView = findViewById(R.id.address_result);
        addressSearchResultView.init(poiItemArrayList);
        addressSearchResultView.setListener(this);
        searchView = findViewById(R.id.search_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_correct = (ImageView) findViewById(R.id.iv_correct);
        initTitleBar();
        Intent intent = getIntent();
        // Missing extras read as 0.
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        // A latitude of exactly 0 counts as no coordinate passed, so latLng stays null until a fix
        // or a pick; longitude is not checked.
        if (latitude != 0) {
            latLng = new LatLng(latitude, longitude);
        }
        LocationUtil.getInstance().setLocationListener(this, true);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    void initTitleBar() {
        searchView.setListener(new AddressSearchView.InteractionListener() {
            @Override
            public void onSearch(String keyword) {
                // An empty keyword empties the result list instead of searching.
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                } else {
                    poiItemArrayList.clear();
                    addressSearchResultView.notifyDataSetChange();
                }
            }

            @Override
            public void onConfirm() {
                sendLocation();
            }
        });
    }

    /**
     * Limits results to the city, asks for 10 per page and sorts by distance from latLng; with
     * latLng still null the query has no center point.
     */
    private void search(final String keyWord) {
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "");
        query.setCityLimit(true);
        query.setPageSize(10);
        if (latLng != null) {
            query.setLocation(new LatLonPoint(latLng.latitude, latLng.longitude));
        }
        query.setDistanceSort(true);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                Log.i(TAG, "onPoiSearched: " + JSONObject.toJSONString(poiResult));
                ArrayList<PoiItem> poiItems = poiResult != null ? poiResult.getPois() : null;
                poiItemArrayList.clear();

                // With a device fix, the first row is always that fix, titled with the typed
                // keyword: typing "cafe" gives a row titled "cafe" with the fix's address, then up
                // to 10 results.
                if (myLocation != null) {
                    PoiItem poiItem = new PoiItem("", new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()), keyWord, myLocation.getAddress());
                    poiItemArrayList.add(poiItem);
                }

                // The toast still leaves the device-location row in the list when a fix exists.
                if (poiItems == null || poiItems.size() == 0) {
                    Toast.makeText(PickLocationActivity.this, "没有搜到相关内容", Toast.LENGTH_LONG).show();
                } else {
                    poiItemArrayList.addAll(poiItems);
                }
                addressSearchResultView.notifyDataSetChange();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                Log.i(TAG, "onPoiSearched: " + JSONObject.toJSONString(poiItem));
            }
        });
        poiSearch.searchPOIAsyn();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity to LocationUtil, mirroring the setLocationListener call in
        // onCreate.
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void back(View v) {
        finish();
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 = 28
     * pixels.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void sendLocation() {
        // 发送位置
        Intent dataIntent = getIntent();
        // With no coordinate known, only the address extra is set and any passed-in coordinates
        // remain.
        if (latLng != null) {
            dataIntent.putExtra("latitude", latLng.latitude);
            dataIntent.putExtra("longitude", latLng.longitude);
        }
        // 详细地址
        dataIntent.putExtra("address", tv_address.getText().toString());
        setResult(RESULT_OK, dataIntent);
        finish();
        // Set after finish so the closing slide animation replaces the default one.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(PoiItem item) {
        // Items with no point only notify the search view and change nothing else.
        searchView.onSearchResultSelected();
        LatLonPoint latLonPoint = item.getLatLonPoint();
        if (latLonPoint != null) {
            latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
            // Title and snippet are stored before the async query because the callback reads
            // sampleAddress when it arrives.
            sampleAddress = item.getTitle();
            address = item.getSnippet();
            getAddressByLatlng(latLng);
        }
    }

    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        //构造 RegeocodeQuery 对象，其中第一个参数表示一个 Latlng，第二个参数表示范围多少米，第三个参数表示坐标系。
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        //调用 getFromLocationAsyn() 方法发送请求，query 是 RegeocodeQuery 的一个实例。
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A failed or empty lookup leaves the views and latLng untouched, with no message.
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        // Reads latLng and sampleAddress at callback time, so a fix or another click in between
        // changes what is posted.
        EventBus.getDefault()
                .post(new MyLocation(
                        latLng.latitude,
                        latLng.longitude,
                        sampleAddress,
                        regeocodeAddress.getFormatAddress(),
                        regeocodeAddress.getCountry(),
                        regeocodeAddress.getCity(),
                        regeocodeAddress.getDistrict(),
                        regeocodeAddress.getAdCode(),
                        regeocodeAddress.getProvince()
                ));
        tv_title.setText(sampleAddress);
        tv_address.setText(regeocodeAddress.getFormatAddress());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    public void location(int value) {

    }

    @Override
    public void locationSuccess(MyLocation myLocation) {
        Log.i(TAG, "locationSuccess: 定位成功");
        this.myLocation = myLocation;
        // Every fix replaces latLng, so later searches center on the device even when the intent
        // passed coordinates.
        latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        tv_title.setText(myLocation.getPoiName());
        tv_address.setText(myLocation.getAddress());
        searchView.et_content.setText(myLocation.getPoiName());
        iv_correct.setVisibility(View.VISIBLE);
        // Moves the cursor to the end of the text just set, when the field's text is spannable.
        CharSequence text = searchView.et_content.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        EventBus.getDefault().post(myLocation);
    }

    @Override
    public void onLocationFail() {
        // Makes the same LocationUtil call as onDestroy; nothing here retries the fix.
        LocationUtil.getInstance().clear(this);
    }
}
