/*
 * Runs one audio-only call screen, either dialing out or answering, depending on the ACTION extra.
 * onCreate starts the audio manager, sets the SDK's default audio source and stream type to
 * voice-call values, switches the voip manager to audio only, registers the local broadcast
 * receiver and resolves the peer from the intent, the contact cache or a server lookup. onStart
 * checks the microphone permission and, once it is granted, calls callOrPickup, which dials or
 * accepts. Local broadcasts then drive the screen: a connect event starts the timer and sets up
 * the view, while hang-up, error, refusal or busy set a status text and go through stopAndFinish,
 * which stops audio and finishes after a delay.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHCustomConfig;
import com.selrobex.starrtcsdk.api.XHVoipManager;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.audio.SelroBexAudioManager;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;

import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value, CALLING or RING, decides in callOrPickup whether this screen
     * dials or answers.
     */
    public static String ACTION = "ACTION";



    /**
     * Value of the ACTION extra for the dialing side; any other non-null value, including the RING
     * sent by AudioRingingActivity, makes callOrPickup answer instead.
     */
    public static String CALLING = "CALLING";
    public static String RING = "RING";



    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;


    /**
     * Audio routing manager created and started in onCreate; stopAndFinish and onDestroy both stop
     * it.
     */
    private SelroBexAudioManager selroBexAudioManager;

    /**
     * Shared voip manager taken from the client singleton; onCreate sets it to audio only before
     * any call or accept goes through it.
     */
    private XHVoipManager voipManager;


    private Chronometer timer;//计时器
    private TextView tv_status;
    private ImageView iv_avatar;

    /**
     * Peer user; it can stay null until getUserInfo's response arrives, and showTargetUserInfo
     * shows nothing while it is null.
     */
    private User targetUser;
    /**
     * Peer id used for audioCall and accept; it comes from the user extra's id, or from the
     * "userId" extra when no user object was passed.
     */
    private String targetId;

    /**
     * Value of the ACTION extra, read in onCreate and compared with CALLING in callOrPickup and in
     * setupView's failure path.
     */
    private String action;

    /**
     * Guard flag, false until the first granted check; nothing in this class sets it back to
     * false.
     */
    private boolean callStarted = false;

    private static final String TAG = "AudioChatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the display on for the whole call and hide the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio_chat_connect);


        // Start audio routing before the SDK config and voip manager are touched; device changes
        // are only logged.
        selroBexAudioManager = SelroBexAudioManager.create(getApplicationContext());
        selroBexAudioManager.start(new SelroBexAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(SelroBexAudioManager.AudioDevice selectedAudioDevice, Set availableAudioDevices) {
                Log.d("onAudioDeviceChanged ", selectedAudioDevice.name());
            }
        });


        // Set the SDK's default audio to the voice-communication source and the voice-call stream
        // before any call is made.
        XHCustomConfig config = XHCustomConfig.getInstance(this);
        config.setDefConfigAudioSource(XHConstants.XHAudioSourceEnum.VOICE_COMMUNICATION);
        config.setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum.STREAM_VOICE_CALL);



        voipManager = XHClient.getInstance().getVoipManager();
        voipManager.setRtcMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY);
        voipManager.setRecorder(new XHCameraRecorder());
        // The receiver is registered here, before onStart can dial or accept, so call events sent
        // after that point reach this screen.
        registerBroadcastReceiver();

        // Resolve the peer in order: a parcelable user in the intent, then the cached contact for
        // the "userId" extra, then an asynchronous server lookup that fills targetUser later.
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

        // Must be read before onStart runs callOrPickup, which compares it with CALLING.
        action = getIntent().getStringExtra(ACTION);
        timer = findViewById(R.id.timer);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_status = findViewById(R.id.tv_status);
        // Shows the header only if the peer is already known; getUserInfo calls this again after
        // its lookup succeeds.
        showTargetUserInfo();
        findViewById(R.id.iv_close_call).setOnClickListener(this);

    }

    /**
     * Runs once per activity, from the first granted permission check. The dialing side asks the
     * SDK to call and waits for an ACTION_ON_AUDIO_CONNECT broadcast before it switches to the
     * talking view; a failed dial ends the screen through stopAndFinish. Any other action value
     * answers at once through onPickup.
     */
    private void callOrPickup(){

        if (action.equals(CALLING)) { // 主动联系方

            Log.d("newVoip", "call");
            voipManager.audioCall(this, targetId, new IXHResultCallback() {
                @Override
                public void success(Object data) {
                    Log.d("newVoip", "call success");
                }

                @Override
                public void failed(String errMsg) {
                    Log.d("newVoip", "call failed");
                    stopAndFinish();
                }
            });

        } else {
            // 被动联系方
            Log.d("newVoip", "onPickup");

            onPickup();
        }
    }

    /**
     * The microphone permission is checked each time the activity starts. Dialing or answering
     * begins only from the first onGranted, so a restart mid-call does not set the call up again.
     */
    @Override
    protected void onStart(){
        super.onStart();

        // 权限检查
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.RECORD_AUDIO;

        // The outcome arrives through onGranted or onDenied, possibly after the system dialog,
        // whose result onRequestPermissionsResult forwards to the same helper.
        PermissionsUtils.getInstance().checkPermissions(this, permissions, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void onGranted() {
                if (!callStarted) {
                    callStarted = true;
                    callOrPickup();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                //自定义组合提示信息 --> 麦克风
                StringBuilder builder = new StringBuilder();
                // Only the microphone is requested, so the message names at most that one
                // permission and other denied entries add nothing.
                for (String deniedPermission : deniedPermissions) {
                    if (Manifest.permission.RECORD_AUDIO.equals(deniedPermission)) {
                        builder.append("[麦克风] ");
                    }
                }
                ConfirmDialog dialog = new ConfirmDialog(AudioChatActivity.this,"提醒","使用 " + builder + "的权限被禁止，去设置？","去设置","取消",true);
                // Confirm opens this app's system settings page and leaves the activity open;
                // cancel closes the call screen, and touching outside cannot dismiss the dialog.
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        Uri uri = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        startActivity(intent);
                    }
                });
                dialog.setCancelListener(new ConfirmDialog.CancelListener() {
                    @Override
                    public void cancel() {
                        AudioChatActivity.this.finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

    }



    /**
     * 回调处理权限请求的结果
     * @param requestCode   请求码
     * @param permissions   权限
     * @param grantResults  请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Loads the avatar with a default placeholder and prefers the username over the nickname for
     * the displayed name; does nothing while targetUser is null, for example before the server
     * lookup returns.
     */
    private void showTargetUserInfo() {
        if(targetUser != null) {
            GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), iv_avatar, R.drawable.tx_default_avatar_1);
            String nick = targetUser.getUsername();
            if(nick == null) {
                nick = targetUser.getNickname();
            }
            TextView tv_nick = findViewById(R.id.tv_nick);
            tv_nick.setText(nick);
        }
    }

    /**
     * Called from showTalkingView once the call is connected or accepted; both view arguments are
     * null, matching the audio-only media type set in onCreate. A failure writes a status that
     * depends on the side and ends the screen.
     */
    private void setupView(){

        voipManager.setupView(
                null
                , null
                , new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        Log.d("newVoip", "setupView success");
                    }

                    @Override
                    public void failed(String errMsg) {
                        Log.d("newVoip", "setupView failed");
                        if (action.equals(CALLING)){
                            tv_status.setText("发起语音呼叫失败");
                        }else{
                            tv_status.setText("接受语音呼叫失败");
                        }
                        stopAndFinish();
                    }
                });

        action.equals(CALLING);

    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        broadcastManager.unregisterReceiver(receiver);

        // Stop audio routing here as well, for exits that skip stopAndFinish, such as the
        // permission dialog's cancel.
        if(selroBexAudioManager != null){
            selroBexAudioManager.stop();
        }

        PermissionsUtils.getInstance().clear();
    }

    /**
     * Back does not leave directly: it asks whether to hang up. Cancel does nothing; confirm stops
     * the timer and hangs up, and only a successful hangup closes the screen, while a failure is
     * just logged and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                AudioChatActivity.this).setCancelable(true).setTitle("是否挂断?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // 确定，停止计时，断开语音
                        timer.stop();
                        voipManager.hangup(new IXHResultCallback() {
                            @Override
                            public void success(Object data) {
                                stopAndFinish();
                            }

                            @Override
                            public void failed(String errMsg) {
                                Log.e("", "AEVENT_VOIP_ON_STOP errMsg:" + errMsg);
                            }
                        });
                    }
                }).show();
    }


    private void showCallingView(){
        tv_status.setVisibility(View.VISIBLE);
        timer.setVisibility(View.INVISIBLE);
    }

    /**
     * Entered when the answering side accepts or a connect broadcast reaches the dialing side. The
     * chronometer base is set to the current elapsedRealtime, so it counts from 00:00 at this
     * moment; 65 seconds later it reads 01:05. The view setup runs last.
     */
    private void showTalkingView(){
        tv_status.setText("已接通");
        timer.setVisibility(View.VISIBLE);
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        setupView();
    }

    /**
     * Answering side: sends accept and switches to the talking view right away without waiting for
     * the result; if accept then fails, stopAndFinish still ends the screen.
     */
    private void onPickup(){

        voipManager.accept(
                this
                , targetId
                , new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        Log.d("newVoip", "onPickup OK ");
                    }

                    @Override
                    public void failed(String errMsg) {
                        Log.d("newVoip", "onPickup failed ");
                        stopAndFinish();
                    }
                });
        showTalkingView();
    }

    @Override
    public void onClick(View v) {

        // Hang-up button. Taps inside the fast-click window are dropped, and the screen closes
        // through stopAndFinish whether hangup succeeds or fails, unlike the back-button path.
        switch (v.getId()) {

            case R.id.iv_close_call:

                // 快速点击处理
                if (ClickUtil.isFastClick()) return;

                // 挂断通话
                voipManager.hangup(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        stopAndFinish();
                    }

                    @Override
                    public void failed(String errMsg) {
                        stopAndFinish();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Shared exit for endings reported by SDK results and broadcasts: stops audio routing now and
     * closes the activity 1500 ms later, so the status text set just before stays visible for that
     * time.
     */
    private void stopAndFinish(){
        if(selroBexAudioManager != null)
            selroBexAudioManager.stop();
        postDelayedFinish(1500);
    }



    /**
     * Listens on the app-local broadcast bus for five call events. Each action is first mapped to
     * a kind number, then the kind picks the UI: 0 (connected) starts the talking view, and 1 to 4
     * (peer hung up, call error, refused, busy) set a status text and end through stopAndFinish. A
     * kind left at -1 falls to the default branch and changes nothing.
     */
    private void registerBroadcastReceiver(){

        broadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ON_HANG_UP");
        intentFilter.addAction("ACTION_ON_CALL_ERROR");
        intentFilter.addAction("ACTION_ON_AUDIO_CONNECT");
        intentFilter.addAction("ACTION_ON_CALL_BE_REFUSE");
        intentFilter.addAction("ACTION_ON_CALL_BUSY");


        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int kind = -1;
                String action = intent.getAction();
                switch (action){
                    case "ACTION_ON_AUDIO_CONNECT" : //联通后，界面转换为通话界面 , 计时，设置回调
                        kind = 0;
                        break;
                    case "ACTION_ON_HANG_UP" : //通话中，断开后，显示界面状态
                        kind = 1;
                        break;
                    case "ACTION_ON_CALL_ERROR" :  // 拨打电话错误,结束视图销毁
                        kind = 2;
                        break;
                    case "ACTION_ON_CALL_BE_REFUSE":
                        kind = 3;
                        break;
                    case "ACTION_ON_CALL_BUSY":
                        kind = 4;
                        break;
                }


                switch (kind) {
                    case 0:
                        showTalkingView();
                        break;
                    case 1:
                        tv_status.setText("对方已经挂断");
                        stopAndFinish();
                        break;
                    case 2:
                        tv_status.setText("发起语音通话出错");
                        stopAndFinish();
                        break;
                    case 3:
                        tv_status.setText("对方拒绝接听");
                        stopAndFinish();
                        break;
                    case 4:
                        tv_status.setText("对方正在通话中");
                        stopAndFinish();
                        break;

                    default:
                        break;
                }

            }
        };

        broadcastManager.registerReceiver(receiver,intentFilter);
    }



    /**
     * Clears the helper's starting-call flag at once, then posts finish on a Handler bound to the
     * calling thread's looper; with 1500 the screen closes about 1.5 seconds later. Each call
     * posts its own finish.
     */
    private void postDelayedFinish(int timeMs){
        Helper.getInstance().setStartingCall(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, timeMs);
    }

    /**
     * Fetches the peer from the server when neither the intent nor the contact cache had it. On
     * success the data object is converted to a User, given the requested id and type -1, stored
     * with insertOrReplace and shown; HTTP failures, error results and network failures are only
     * logged, leaving the header empty.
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
