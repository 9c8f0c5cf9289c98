/*
 * Shares one Gaode location client among many listeners, through a lazily created instance bound
 * to the application context. Locating starts on construction, and again on each listener
 * registration or call to locationOnce. The first accepted fix is sent to every registered
 * listener as a MyLocation and stops the client. Zero-coordinate fixes use up a shared try budget
 * of 5; running it out stops locating, notifies every listener of failure and refills the budget.
 * Listeners stay registered across fixes until clear removes them, so each later fix reaches all
 * of them.
 */
package com.ralneria.coolplay.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.domain.MyLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil implements AMapLocationListener {
    private static final String TAG = "GaodeLocationClient";
    private Context context;
    /**
     * Registered listeners; the contains checks in setLocationListener keep duplicates out.
     */
    private List<LocationListener> locationListenerList = new ArrayList<>();
    private AMapLocationClient mLocClient;
    /**
     * Shared across runs and refilled only when it reaches zero; locationOnce does not reset it.
     */
    private int locationTryCount = 5;
    /**
     * One flag for all listeners: the last call to the two-argument setLocationListener decides
     * it, and the one-argument form leaves it unchanged.
     */
    private boolean needAddress;

    private static LocationUtil instance;

    /**
     * Synchronized so that concurrent first calls create a single instance. The constructor is
     * still public, so separate instances with their own clients and listeners can exist.
     */
    public static synchronized LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil(MyApplication.getInstance());
        }
        return instance;
    }

    public LocationUtil(Context context) {
        this.context = context;
        initLocation();
    }


    /**
     * 定位初始化
     */
    private void initLocation() {
        mLocClient = new AMapLocationClient(context);
        mLocClient.setLocationListener(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        locationOption.setInterval(1000);
        mLocClient.setLocationOption(locationOption);
        mLocClient.startLocation();
    }

    public void locationOnce() {
        if (mLocClient != null) {
            mLocClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation == null) {
            Log.e(TAG, "onLocationChanged: 定位结果为空");
            return;
        }
        // A snapshot: a listener that clears itself in its callback must not make the next one skipped.
        List<LocationListener> locationListenerList = new ArrayList<>(this.locationListenerList);
        String address = aMapLocation.getAddress();
        Log.i(TAG, "onLocationChanged: 位置改变，经纬度：" + aMapLocation.getLatitude() + "   " + aMapLocation.getLongitude() + "位置："
                + address);
        if (aMapLocation.getLatitude() == 0.0 || aMapLocation.getLongitude() == 0.0) {
            Log.e("onLocationChanged", "location Error, ErrCode:" + aMapLocation.getErrorCode() +
                ", errInfo:" + aMapLocation.getErrorInfo());
            // Example: after 3 failures (budget 2) and then a success, two more failures in a
            // later run bring it to 0. Every listener then gets onLocationFail, and the budget is
            // back to 5.
            locationTryCount--;
            if (locationTryCount == 0) {
                mLocClient.stopLocation();
                locationTryCount = 5;
                Log.i(TAG, "onLocationChanged: 超过尝试次数，不再做定位尝试");
                for (int i = 0; i < locationListenerList.size(); i++) {
                    locationListenerList.get(i).onLocationFail();
                }
            }
        }
        else {
            if (needAddress) {
                //请求详细地址信息
                if (!TextUtils.isEmpty(address)) {
                    for (int i = 0; i < locationListenerList.size(); i++) {
                        locationListenerList.get(i)
                            .locationSuccess(new MyLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                                aMapLocation.getPoiName(), aMapLocation.getAddress(), aMapLocation.getCountry(),
                                aMapLocation.getCity(), aMapLocation.getDistrict(), aMapLocation.getAdCode(),
                                aMapLocation.getProvince()));
                    }

                    mLocClient.stopLocation();
                }
            }
            else {
                for (int i = 0; i < locationListenerList.size(); i++) {
                    locationListenerList.get(i)
                        .locationSuccess(new MyLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                            aMapLocation.getPoiName(), aMapLocation.getAddress(), aMapLocation.getCountry(),
                            aMapLocation.getCity(), aMapLocation.getDistrict(), aMapLocation.getAdCode(),
                            aMapLocation.getProvince()));
                }
                mLocClient.stopLocation();
            }
        }
    }

    /**
     * 监听定位
     *
     * @param locationListener
     */
    public void setLocationListener(LocationListener locationListener) {
        if (!locationListenerList.contains(locationListener)) {
            locationListenerList.add(locationListener);
        }
        // Registering starts a new location run even when the listener was already present.
        mLocClient.startLocation();
    }

    /**
     * 监听定位
     *
     * @param locationListener
     * @param needAddress　是否需要详细地址
     */
    public void setLocationListener(LocationListener locationListener, boolean needAddress) {
        if (!locationListenerList.contains(locationListener)) {
            locationListenerList.add(locationListener);
        }
        // Set before starting, so this run already uses the new flag.
        this.needAddress = needAddress;
        mLocClient.startLocation();
    }


    public interface LocationListener {
        void locationSuccess(MyLocation myLocation);
        void onLocationFail();
    }

    /**
     * 清除定位相关信息
     *
     * @param locationListener
     */
    public void clear(LocationListener locationListener) {
        Log.i(TAG, "clear: 清除监听");
        if (locationListenerList.size() != 0) {
            // Only removes the listener; locating is not stopped and the client stays alive.
            locationListenerList.remove(locationListener);
        }
    }

}
