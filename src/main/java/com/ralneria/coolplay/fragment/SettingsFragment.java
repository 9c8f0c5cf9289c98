/*
 * Builds the settings screen: it inflates the layout, wires each row's click, and shows the
 * installed version name and the image cache size. Most rows route to onClick, which dispatches by
 * view id to account settings, a version check, a customer-service chat, cache clearing, logout or
 * login, or an authorization request. The version check and the customer-service lookup run as
 * enqueued Retrofit calls whose callbacks update the UI or start the next screen. Helper's login
 * state decides both the button label and whether guarded rows open the login screen instead.
 * While the views exist, a UserInfoChangeEvent on EventBus switches the button label back to
 * logout.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.UpdateManager;
import com.ralneria.coolplay.activity.AccountSettingActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.WebActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideCatchUtil;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置界面，包含帐号设置，系统设置，版本更新等
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = "SettingsFragment";
    /**
     * Doubles as the login button: it shows "立即登录" while logged out, and onLoginSuccess sets it
     * back to "退出登录".
     */
    private Button logoutBtn;

    private TextView tv_version;
    private TextView tv_cacheSize;
    /**
     * Made visible only while the customer-service request is in flight; both of its callbacks
     * hide it again.
     */
    private ProgressBar progressBar;
    /**
     * Besides handling clicks, this row's handler runs the delayed cache-size refresh after
     * clearing.
     */
    private ViewGroup rl_clearCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.em_fragment_conversation_settings, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() only returns the
        // layout once onCreateView has returned it.
        logoutBtn = getView().findViewById(R.id.btn_logout);
        progressBar = getView().findViewById(R.id.progress_bar);
        tv_version = getView().findViewById(R.id.tv_version);
        rl_clearCache = getView().findViewById(R.id.rl_clear_cache);
        tv_cacheSize = getView().findViewById(R.id.tv_cache_size);
        // The cache size is read once here and read again only after a clear from the cache row.
        tv_cacheSize.setText(GlideCatchUtil.getInstance().getCacheSize());

        getView().findViewById(R.id.rl_contact).setOnClickListener(this);
        getView().findViewById(R.id.rl_verify).setOnClickListener(this);
        getView().findViewById(R.id.rl_account).setOnClickListener(this);
        getView().findViewById(R.id.rl_wx_auth).setOnClickListener(this);
        // The privacy row uses its own listener instead of onClick; its URL comes from a system
        // property, with a built-in default when the property is unset.
        getView().findViewById(R.id.rl_to_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), WebActivity.class)
                        .putExtra("url", System.getProperty("coolplay.web.privacyPolicyUrl", "https://app.example/privacyPolicy"))
                        .putExtra("title", "《隐私政策》"));
            }
        });
        getView().findViewById(R.id.rl_update).setOnClickListener(this);

        logoutBtn.setOnClickListener(this);
        // Only the logged-out case changes the label; a logged-in user keeps whatever text the
        // layout gives the button.
        if (!Helper.getInstance().isLoggedIn()) {
            logoutBtn.setText("立即登录");
        }

        rl_clearCache.setOnClickListener(this);

        //显示当前版本
        tv_version.setText(getVersionName());

        // Registration is paired with the unregister in onDestroyView; the subscriber touches
        // logoutBtn, so it must stay registered only while the views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed here falls through and does nothing.
        switch (v.getId()) {
            case R.id.rl_account:
                // Account settings need a session; without one the login screen opens with an
                // empty string argument instead.
                if (Helper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(mContext, AccountSettingActivity.class));
                } else {
                    LoginActivity.startActivity(mContext, "");
                    return;
                }
                break;
            case R.id.rl_update:
                checkVersion();
                break;
            case R.id.rl_contact:
                contactCustomerService();
                break;
            case R.id.rl_clear_cache:
                // The new size is read 1500 ms later on the main thread through the row's handler
                // rather than at once, so the label and the toast come after the clear call has
                // had time to run.
                GlideCatchUtil.getInstance().clearImageAllCache();
                rl_clearCache.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_cacheSize.setText(GlideCatchUtil.getInstance().getCacheSize());
                        showToast("缓存清理完毕");
                    }
                }, 1500);
                break;

            case R.id.btn_logout:
                // A logged-in user must confirm in a dialog and logout runs only from its confirm
                // callback; a logged-out user goes straight to logout(), which then acts as the
                // way to the login screen.
                if (Helper.getInstance().isLoggedIn()) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "提示", "确认退出登录吗？", true);
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void confirm() {
                            logout();
                        }
                    });
                    confirmDialog.show();
                } else {
                    logout();
                }

                break;
            case R.id.rl_wx_auth:
                if (Helper.getInstance().isLoggedIn()) {
                    // Builds an authorization request with the snsapi_userinfo scope and sends it
                    // through the SDK; nothing in this class reads the reply.
                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, "", true);
                    api.registerApp("");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                } else {
                    LoginActivity.startActivity(mContext, "");
                    return;
                }
                break;
        }
    }


    /**
     * Asks the server for the latest version info and, if it arrives intact, hands it to
     * UpdateManager to decide and prompt.
     */
    private void checkVersion() {
        Call<CommonResult> call = RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .getVersion();
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // An HTTP error status and an empty body are treated alike: log the message and
                // show the busy toast.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "获取版本失败：" + response.message());
                    showToast_v1(mContext.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "获取版本失败：" + result.getErrMsg());
                    showToast(mContext.getString(R.string.system_busy));
                } else {

                    // The payload is cast to a fastjson JSONObject; a null or empty object ends
                    // the check silently, with no toast.
                    JSONObject json = (JSONObject) result.getData();
                    if (json == null || json.size() == 0) {
                        return;
                    }
                    Log.d(TAG, "获取版本信息完成：" + json);
                    int versionCode = json.getInteger("version_code");
                    String versionName = json.getString("version");
                    String description = json.getString("description");
                    String url = json.getString("url");
                    // A page already left offers no update.
                    if (getActivity() == null) {
                        return;
                    }
                    // UpdateManager gets the server's version code, download url and description
                    // plus the host activity. Its messages are routed to this fragment's
                    // showToast_v1, and checkUpdate is called only after that interface is set so
                    // those messages have a target.
                    UpdateManager updateManager = new UpdateManager(versionCode, url, description, getActivity());
                    updateManager.setInteractionInterface(new UpdateManager.InteractionInterface() {
                        @Override
                        public void showToast(String message) {
                            showToast_v1(message);
                        }
                    });
                    updateManager.checkUpdate();

                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "获取版本失败：" + t.getMessage());
                showToast(mContext.getString(R.string.system_busy));
            }
        });
    }

    /**
     * When logged in, the app's open activities are finished first so nothing from the session
     * stays on the back stack. The session is then cleared and the login screen started; a
     * logged-out caller skips only the finishing step.
     */
    void logout() {
        if (Helper.getInstance().isLoggedIn()) {
            MyApplication.getInstance().finishActivities();
        }
        Helper.getInstance().logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        try {
            // Any exception, including the NullPointerException a detached fragment would raise
            // here, falls back to the can_not_find_version_name string.
            PackageManager manager = (getActivity().getPackageManager());
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }

    void contactCustomerService() {
        // Connectivity is checked before the spinner is shown, so an offline tap only shows a
        // toast.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);


        //获取客服信息
        Call<CommonResult> call = RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .customerService();
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The spinner is hidden first so that every response path, including the early
                // returns, clears it.
                progressBar.setVisibility(View.GONE);

                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(mContext.getString(R.string.system_busy));
                    return;
                }

                // Server-side errors and a missing payload are only logged; the user gets no toast
                // in these cases.
                if (result.isError() || result.getData() == null) {
                    Log.d(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }

                JSONObject json = (JSONObject) result.getData();
                // The payload becomes a User with type -1 and is stored with insertOrReplace, so a
                // repeat lookup overwrites the earlier local row instead of adding one. The chat
                // then opens with the same object passed as the "chatTargetInfo" extra.
                User customerInfo = json.toJavaObject(User.class);
                customerInfo.setType(-1);
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(customerInfo);

                // A page already left opens no chat.
                if (getActivity() == null) {
                    return;
                }
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chatTargetInfo", customerInfo));

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(mContext.getString(R.string.system_busy));
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Any UserInfoChangeEvent sets the label to logout; the event's contents are not read.
     */
    @Subscribe
    public void onLoginSuccess(UserInfoChangeEvent event) {
        logoutBtn.setText("退出登录");
    }
}
