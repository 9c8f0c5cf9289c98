/*
 * Wraps a Gaode (AMap) location client that starts locating as soon as it is built, in
 * battery-saving mode with a 1000 ms interval, and stops at the first fix it accepts. A fix with a
 * latitude or longitude of exactly 0.0 counts as a failed attempt, and locating stops once the try
 * budget runs out. When an address is required, fixes without one are passed over until one
 * arrives. locationOnce restarts locating with a fresh budget, and clear detaches the listener and
 * destroys the client.
 */
package com.ralneria.coolplay.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GaodeLocationClient implements AMapLocationListener {
    private static final String TAG = "GaodeLocationClient";
    private Context context;
    private AMapLocationClient mLocClient;
    /**
     * Failed attempts left before locating stops; only locationOnce resets it to 5.
     */
    private int locationTryCount = 5;
    private boolean needAddress;
    private LocationListener locationListener;

    public GaodeLocationClient(Context context) {
        this.context = context;
        // Locating starts here, before any listener can be set. A good fix that arrives first
        // stops locating without a callback, so locationOnce is then needed to get one.
        initLocation();
    }

    /**
     * @param context
     * @param needAddress　是否需要详细地址
     */
    public GaodeLocationClient(Context context, boolean needAddress) {
        this.context = context;
        this.needAddress = needAddress;
        initLocation();
    }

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
            locationTryCount = 5;
            mLocClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation == null) {
            Log.e(TAG, "onLocationChanged: 定位结果为空");
            return;
        }
        Log.i(TAG, "onLocationChanged: 位置改变，经纬度：" + aMapLocation.getLatitude() + "   " + aMapLocation.getLongitude() + "位置："
                + aMapLocation.getAddress());
        if (aMapLocation.getLatitude() == 0.0 || aMapLocation.getLongitude() == 0.0) {
            Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
            // Example: starting at 5, the fifth zero-coordinate fix brings this to 0 and stops
            // locating; successful fixes in between do not restore the count.
            locationTryCount--;
            if (locationTryCount == 0) {
                mLocClient.stopLocation();
                Log.i(TAG, "onLocationChanged: 超过尝试次数，不再做定位尝试");
            }
        } else {
            if (needAddress) {
                //请求详细地址信息
                if (!TextUtils.isEmpty(aMapLocation.getAddress())) {
                    if (locationListener != null) {
                        locationListener.locationSuccess(aMapLocation);
                    }
                    mLocClient.stopLocation();
                }
            } else {
                if (locationListener != null) {
                    locationListener.locationSuccess(aMapLocation);
                }
                mLocClient.stopLocation();
            }
        }
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public interface LocationListener {
        void locationSuccess(AMapLocation aMapLocation);
    }

    public void clear() {
        Log.e(TAG, "clear: 调用搞得定位客户端 销毁，，，，，");
        locationListener = null;
        mLocClient.setLocationListener(null);
        mLocClient.onDestroy();

    }

}
