/*
 * Shows an incoming voice call: fullscreen over the lock screen, with the caller's avatar and name
 * and the default ringtone playing until the user acts or the call ends. Answering stops the
 * ringtone, opens AudioChatActivity with the RING action and the caller's id, and closes this
 * screen; refusing sends refuse through the shared voip manager and finishes on either result. A
 * local broadcast receiver handles cancel, error and hang-up by marking the screen cancelled,
 * showing a status and finishing after one second. The peer is resolved from the intent user, then
 * the contact cache, then a server lookup.
 */
package com.ralneria.coolplay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioRingingActivity extends BaseActivity implements View.OnClickListener {

    // 被联通对方的头像
    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;

    @BindView(R.id.tv_nick)
    TextView tv_nick;

    @BindView(R.id.tv_status)
    TextView tv_status;

    // 来电铃声的Ringtone
    private Ringtone ringtone;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;

    private String targetId;
    private User targetUser;

    /**
     * Set by the receiver for every broadcast it gets; once true, onClick ignores all taps, so a
     * call the other side already ended cannot be answered or refused.
     */
    private boolean cancelled;

    private static final String TAG = "AudioRingingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Show over the lock screen, dismiss the keyguard and wake the display so the incoming
        // call is visible on a locked, sleeping device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_audio_chat_ring);
        // Fills the annotated views; this must precede showTargetUserInfo, which writes to
        // tv_nick.
        ButterKnife.bind(this);

        registerBroadcastReceiver();

        // Same lookup order as the call screen: intent user, then cached contact for "userId",
        // then an asynchronous server request.
        targetUser = getIntent().getParcelableExtra("targetUserInfo");
        if(targetUser == null) {
            targetId = getIntent().getStringExtra("userId");
            targetUser = Helper.getInstance().getContactUserInfo(targetId);
            if(targetUser == null) {
                getUserInfo(targetId);
            }
        } else {
            targetId = targetUser.getuId();
        }

        showTargetUserInfo();

        findViewById(R.id.iv_refuse_call).setOnClickListener(this);
        findViewById(R.id.iv_receive).setOnClickListener(this);

        // Rings from creation until answer, refuse, postDelayedFinish or onDestroy stops it.
        ringtone = RingtoneManager.getRingtone(AudioRingingActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        ringtone.play();
    }

    /**
     * Returns early while the peer is unknown; getUserInfo calls it again after a successful
     * lookup.
     */
    private void showTargetUserInfo() {
        if(targetUser == null) {
            return;
        }
        GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), iv_avatar, R.drawable.tx_default_avatar_1);
        String nick = targetUser.getUsername();
        if(nick == null) {
            nick = targetUser.getNickname();
        }
        tv_nick.setText(nick);
    }

    /**
     * Three actions, all of which end the ringing screen. Each broadcast first sets cancelled,
     * then maps to a kind: 0 (cancel) and 2 (hang-up) show the same caller-cancelled status, 1
     * shows an error status, and each closes after 1000 ms through postDelayedFinish, which also
     * stops the ringtone.
     */
    private void registerBroadcastReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ACTION_ON_HANG_UP");
        intentFilter.addAction("ACTION_ON_CALL_ERROR");
        intentFilter.addAction("ACTION_ON_CALL_CANCEL");


        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int kind = -1;
                cancelled = true;

                String action = intent.getAction();
                switch (action){
                    case "ACTION_ON_CALL_CANCEL" :// 对方呼叫状态取消
                        kind = 0;
                        break;
                    case "ACTION_ON_CALL_ERROR" :  // 接通语音通话出错
                        kind = 1;
                        break;
                    case "ACTION_ON_HANG_UP" : // 对方已经取消呼叫
                        kind = 2;
                        break;
                    default:
                        break;
                }

                // UI处理
                switch (kind){
                    case 0:
                        Log.d(TAG, "对方语音通话请求已经取消");
                        tv_status.setText("对方已经取消呼叫");
                        postDelayedFinish(1000);
                        break;
                    case 1:
                        tv_status.setText("接通语音通话出错");
                        postDelayedFinish(1000);
                        break;
                    case 2:
                        Log.d(TAG, "对方已经取消呼叫");
                        tv_status.setText("对方已经取消呼叫");
                        postDelayedFinish(1000);
                        break;
                    default:break;
                }
            }
        };

        broadcastManager.registerReceiver(receiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ringtone if the activity is destroyed without an answer, refusal or broadcast
        // having stopped it.
        if(ringtone != null) {
            ringtone.stop();
        }
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Taps are ignored once a broadcast has ended the call, or inside the fast-click window.
     * Answering passes only the id, so AudioChatActivity resolves the user again from the contact
     * cache or the server.
     */
    @Override
    public void onClick(View v) {

        if (cancelled) return;

        // 快速点击处理
        if (ClickUtil.isFastClick()) return;

        switch (v.getId()) {
            case R.id.iv_receive: // 接听

                // 停止铃声
                ringtone.stop();

                // 跳转到通话界面
                Intent intent = new Intent(AudioRingingActivity.this, AudioChatActivity.class);
                intent.putExtra("userId", targetId);
                // RING makes AudioChatActivity accept the call instead of dialing.
                intent.putExtra(AudioChatActivity.ACTION, AudioChatActivity.RING);
                startActivity(intent);
                finish();
                break;

            case R.id.iv_refuse_call: // 拒绝
                // 停止铃声
                ringtone.stop();

                // 拒绝接听
                XHClient.getInstance().getVoipManager().refuse(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        finish();
                    }

                    @Override
                    public void failed(String errMsg) {
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    // 停止铃声并延迟关闭界面
    private void postDelayedFinish(int timeMs){
        if(ringtone != null) {
            ringtone.stop();
        }

        // Clears the helper's starting-call flag right away, before the delay runs.
        Helper.getInstance().setStartingCall(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, timeMs);
    }

    /**
     * Same server lookup as the call screen: on success the user is stored with the requested id
     * and type -1 and then shown; errors and network failures are only logged.
     */
    private void getUserInfo(String userId) {
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        Call<CommonResult> call = userService.getUserInfo(userId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if(response.isSuccessful() && result != null) {
                    if(result.isError()) {
                        Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + result.getErrMsg());
                    } else {
                        User user = ((JSONObject)result.getData()).toJavaObject(User.class);
                        user.setUId(userId);
                        user.setType(-1);
                        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                        targetUser = user;
                        showTargetUserInfo();
                    }
                } else {
                    Log.e(TAG, "onResponse:从服务端获取联系人信息出错 " + response.message());
                }
            }
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

}
