/*
 * Runs app-wide startup in onCreate: it stores itself in two static fields, initializes
 * preferences, Helper, the OSS service, analytics, media paths and the file helper, and registers
 * a VoipListener with the XHClient voip manager. It also keeps a list of activities that callers
 * add and remove, so they can be finished together or by class. Started activities are counted to
 * flag when the app goes to the background. A single HttpProxyCacheServer is built lazily per
 * application, and a server-time request can store the offset between server and local clocks in a
 * static field.
 */
package com.ralneria.coolplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.cyranor.media.utils.PathUtils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.media.FileProcessHelper;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.selrobex.starrtcsdk.api.XHClient;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyApplication extends Application {

    /**
     * Holds strong references until removeActivity or finishActivities runs; an activity that is
     * never removed stays in the list.
     */
    private List<Activity> activities = new ArrayList<>();
    private static MyApplication instance;
    private HttpProxyCacheServer proxy;
    public static Context applicationContext;
    private static final String TAG = "MyApplication";

    /**
     * Logs the message of the throwable's cause and does nothing further with the thread or
     * process.
     */
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            Log.e(TAG, "uncaughtException: " + exception.getCause().getMessage());
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // The static references are set before the initializers below run, so code they call can
        // already reach getInstance or applicationContext.
        applicationContext = this;
        instance = this;
        // SettingModel's constructor calls PreferenceManager.init again with its own context.
        PreferenceManager.init(this);
        Helper.getInstance().init(this);
        XHClient.getInstance().getVoipManager().addListener(new VoipListener(this));
        // 初始化阿里OSS
        AliOssService.getInstance().initAliOSS(this);
        // Analytics pre-init gets an empty string and a null argument here; page collection is
        // then switched to automatic mode.
        UMConfigure.preInit(this, "", null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //初始化资源文件路径
        PathUtils.initBasePath(this);

        FileProcessHelper.getInstance().init(this);

        Debuger.enable();
    }

    /**
     * Casts the application context to MyApplication, so any Context from this app works. The
     * proxy is created on the first call and the same instance is returned afterwards.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }


    public static MyApplication getInstance() {
        return instance;
    }

    //首先进行此方法
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Null is ignored. The same activity can be added twice, and removeActivity then drops only
     * one of the entries.
     */
    public void saveActivity(Activity activity) {
        if (activity != null) activities.add(activity);
    }


    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }


    public List<Activity> getActivities() {
        return activities;
    }


    /**
     * Activities already finishing are skipped but are still dropped from the list by clear.
     */
    public void finishActivities() {
        for (Activity activity : activities) {
            if (null != activity && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }


    /**
     * Matches on the exact class via getClass().equals, so subclasses don't match. Only the first
     * match is finished and removed, and the loop breaks right after remove, so the index shift
     * that remove causes never matters.
     */
    public void finishActivity(Class<?> cls) {
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls)) {
                activity.finish();
                activities.remove(i);
                break;
            }
        }
    }

    /**
     * Uses the same exact-class match as finishActivity, but finishes nothing.
     */
    public boolean containsActivity(Class<?> cls) {
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }



    /**
     * @desc 获取系统时间的差值
     **/

    public static long timeOffset;

    public static int activityCount;//activity数量，应用切换前台、后台的标志

    public static boolean backGround; //应用是否处于后台

    /**
     * onActivityStart and onActivityStop must be called in pairs. When the count drops to 0,
     * backGround is set to true; this class never sets it back to false.
     */
    public void onActivityStart() {
        activityCount++;
        Log.i(TAG, "onActivityStart: " + activityCount);
    }

    public void onActivityStop() {
        activityCount--;
        Log.i(TAG, "onActivityStop: " + activityCount);
        if (activityCount == 0) {
            backGround = true;
        }
    }

    private void getServiceTime() {
        // The call is enqueued, so it runs asynchronously and timeOffset keeps its previous value,
        // starting at 0, until a response arrives.
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        Call<CommonResult> call = userService.getServiceTime();
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    // A successful HTTP response can still carry an application error flag; in
                    // that case only the error message is logged and the offset stays unchanged.
                    if (commonResult.isError()) {
                        Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                        return;
                    }
                    // Offset is server time minus local time. For example, server 1000500 and
                    // local 1000000 give 500, so local time + timeOffset approximates server time.
                    timeOffset = (long) commonResult.getData() - System.currentTimeMillis();
                    // This calls currentTimeMillis again, so the local time it prints can differ
                    // slightly from the time used for the offset.
                    Log.i(TAG, "onResponse: 获取系统时间完成" + commonResult.getData() + "本地时间：" + System.currentTimeMillis());
                } else {
                    // A non-success status or an empty body also leaves timeOffset unchanged.
                    Log.e(TAG, "onResponse: 请求失败");
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network failure likewise leaves timeOffset at its previous value.
                Log.e(TAG, "onFailure: 获取系统时间失败");
                t.printStackTrace();
            }
        });
    }
}
