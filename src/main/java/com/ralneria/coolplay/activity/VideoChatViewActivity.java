package com.ralneria.coolplay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.InviteExtraInfo;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.StringUtil;

import java.util.UUID;

/**
 * 音视频通话页面
 */
public class VideoChatViewActivity extends AppCompatActivity {

    private final static String TAG = VideoChatViewActivity.class.getSimpleName();

    @BindView(R.id.tv_nick)
    TextView tv_nick;

    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;

    @BindView(R.id.tv_status)
    TextView tv_status;

    @BindView(R.id.ll_ready)
    View ll_ready;

    @BindView(R.id.iv_receive)
    ImageView iv_receive;

    @BindView(R.id.ll_start_call)
    View ll_startCall;

    @BindView(R.id.rl_control_local_video)
    RelativeLayout rl_controlLocalVideo;

    @BindView(R.id.rl_switch_camera)
    RelativeLayout rl_switchCamera;

    private RelativeLayout rl_userInfo;

    /** 远端用户 */
    private User targetUser;

    /** 通话类型 */
    private String type;

    /** 是否是视频通话*/
    private boolean isVideoCall;

    /** 是否是接收方*/
    private boolean isReceived;

    /** 广播管理类*/
    private LocalBroadcastManager broadcastManager;

    /** 广播接收器*/
    private BroadcastReceiver receiver;

    /** 频道号*/
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the call screen appear above the lock screen, turn the display on, and
        // keep it on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_chat_view);

        // Cached early because the small video window is sized from it later: 80x142 dp times
        // density.
        mDisplayMetrics = getResources().getDisplayMetrics();

        // Must run after setContentView. Every @BindView field stays null until this call.
        ButterKnife.bind(this);

        // initView reads the avatar and name from this user, so callers must pass the
        // "targetUserInfo" parcelable.
        targetUser = getIntent().getParcelableExtra("targetUserInfo");

        // The intent must carry "type". Only "video_call" turns on video mode; any other value is
        // treated as a voice call.
        type = getIntent().getStringExtra("type");
        if (type.equals("video_call")){
            isVideoCall = true;
        }

        // The answering side joins the channel id sent in "channelID". The calling side creates a
        // fresh random UUID as its channel id.
        isReceived = getIntent().getBooleanExtra("isHadReceive",false);
        if(isReceived){
            channelId = getIntent().getStringExtra("channelID");
        }else{
            channelId = UUID.randomUUID().toString();
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global in-call flag so another call can start. postDelayedFinish also clears
        // it, so every exit path leaves it false.
        Helper.getInstance().setStartingCall(false);
        // broadcastManager is only set in registerBroadcastReceiver, so unregistering is skipped
        // if that never ran.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        leaveChannel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        localVideoContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        remoteVideoContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        rl_userInfo = (RelativeLayout) findViewById(R.id.rl_user_info);

        // 小窗口点击事件
        localVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (!isReceived){
            // 如果是发起方，则隐藏接通按钮，且不要展示背景
            iv_receive.setVisibility(View.GONE);

            if (isVideoCall){
                // Only video calls drop the panel background; voice calls keep it.
                rl_userInfo.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }

        }else{
            // 如果是接收方，则展示等待接听状态
            if (isVideoCall){
                tv_status.setText("视频通话等待接听...");
            }else{
                tv_status.setText("语音通话等待接听...");
            }
        }

        // Voice calls have no local video, so the camera toggle and switch controls are hidden.
        if (!isVideoCall){
            rl_controlLocalVideo.setVisibility(View.GONE);
            rl_switchCamera.setVisibility(View.GONE);
        }

        GlideLoadUtils.glideLoad(this,targetUser.getAvatar(),iv_avatar,R.drawable.tx_default_avatar_1);
        tv_nick.setText(targetUser.getUsername());
    }

    /**
     * The engine is set up first, then the video profile and local preview (video only). Only the
     * caller joins here; the receiver joins in onReceiveCall after tapping answer.
     */
    private void initAgoraEngineAndJoinChannel(){
        initializeAgoraEngine();
        if (isVideoCall){
            setupVideoProfile();
            setupLocalVideo();
        }

        if (!isReceived){
            joinChannel();
        }
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the system
     * request and returns false, and the answer arrives in onRequestPermissionsResult with the
     * same requestCode.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request made by checkSelfPermission holds exactly one permission, so index 0 is its
        // result.
        Log.i(TAG, "onRequestPermissionsResult " + grantResults[0] + " " + requestCode);
    }

    /**
     * Safe to call from any thread, because the toast is always shown on the UI thread.
     */
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Selected means local video is off, shown by a gray multiply tint. The preview surface is
     * hidden while selected.
     */
    public void onLocalVideoMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.gray_background_2), PorterDuff.Mode.MULTIPLY);
        }

        // This only ever hides the container; nothing in this method makes it visible again.
        if (localVideoContainer.getVisibility() == View.VISIBLE){
            localVideoContainer.setVisibility(View.GONE);
        }

        surfaceViewLocal.setVisibility(iv.isSelected() ? View.GONE : View.VISIBLE);
    }

    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
    }

    /**
     * Each toggle turns the icon half a turn about the Y axis with a small overshoot: 0, 195, 165,
     * 180 one way and 180, -15, 15, 0 back.
     */
    public void onSwitchCameraClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            ViewAnimator.animate(iv).rotationY(0,195,165,180).start();
        } else {
            iv.setSelected(true);
            ViewAnimator.animate(iv).rotationY(180,-15,15,0).start();
        }
    }

    public void onEncCallClicked(View view) {

        finish();
    }


    // ------------------------------------------------Agora New Begin-------------------------------------------------------
    private boolean hasInitLocalVideo;
    private SurfaceView surfaceViewLocal, surfaceViewRemote;
    private FrameLayout localVideoContainer;
    private FrameLayout remoteVideoContainer;
    private boolean isShowLocalVideo;
    private DisplayMetrics mDisplayMetrics;

    private void initializeAgoraEngine() {

    }

    private void setupVideoProfile() {

    }

    /**
     * The flag is set first so that setupRemoteVideo later re-adds the local surface as the small
     * window. surfaceViewLocal must already exist here.
     */
    private void setupLocalVideo() {
        hasInitLocalVideo = true;

        // Tapping the small local view swaps the roles: local fills the container and remote
        // becomes the small window on top. isShowLocalVideo records that local is the large one.
        surfaceViewLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowLocalVideo&&surfaceViewRemote != null){
                    isShowLocalVideo = true;
                    FrameLayout.LayoutParams localSurfaceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                    // Small window in pixels, e.g. at density 3.0 it is 240x426 px.
                    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams((int)(80*mDisplayMetrics.density),(int)(142*mDisplayMetrics.density));

                    surfaceViewLocal.setLayoutParams(localSurfaceParams);

                    // will throw an error if I don't remove this
                    remoteVideoContainer.removeView(surfaceViewRemote);
                    surfaceViewRemote.setLayoutParams(localLayoutParams);

                    // SurfaceViews draw in their own layer, so view order alone does not decide
                    // which is on top. The z-order is set while the view is detached and applies
                    // on the addView below.
                    surfaceViewRemote.setZOrderOnTop(true);
                    surfaceViewRemote.setZOrderMediaOverlay(true);

                    remoteVideoContainer.addView(surfaceViewRemote);
                }
            }
        });

        remoteVideoContainer.addView(surfaceViewLocal);
    }

    /**
     * Runs when remote video arrives. It clears the container so neither surface is added twice,
     * puts the remote surface full size at index 0, then overlays any local preview as the small
     * window.
     */
    private void setupRemoteVideo(int uid) {
        if (rl_userInfo.getVisibility() == View.VISIBLE){
            rl_userInfo.setVisibility(View.GONE);
        }

        remoteVideoContainer.removeAllViews();
        remoteVideoContainer.addView(surfaceViewRemote,0);

        surfaceViewRemote.setTag(uid);

        if (hasInitLocalVideo) {
            FrameLayout.LayoutParams localParams = new FrameLayout.LayoutParams((int)(80*mDisplayMetrics.density),(int)(142*mDisplayMetrics.density));
            surfaceViewLocal.setLayoutParams(localParams);

            surfaceViewLocal.setZOrderOnTop(true);
            surfaceViewLocal.setZOrderMediaOverlay(true);

            remoteVideoContainer.addView(surfaceViewLocal);
        }

        // Mirrors the local listener: tapping remote while local is large swaps back to remote
        // full size.
        surfaceViewRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowLocalVideo&&surfaceViewLocal != null){
                    isShowLocalVideo = false;
                    FrameLayout.LayoutParams localSurfaceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams((int)(80*mDisplayMetrics.density),(int)(142*mDisplayMetrics.density));

                    surfaceViewRemote.setLayoutParams(localSurfaceParams);

                    // will throw an error if I don't remove this
                    remoteVideoContainer.removeView(surfaceViewLocal);
                    surfaceViewLocal.setLayoutParams(localLayoutParams);

                    surfaceViewLocal.setZOrderOnTop(true);
                    surfaceViewLocal.setZOrderMediaOverlay(true);

                    remoteVideoContainer.addView(surfaceViewLocal);
                }
            }
        });
    }

    /**
     * Clears both surfaces, shows the disconnected text over the info panel, and closes after 2000
     * ms.
     */
    private void onRemoteUserLeft(){
        remoteVideoContainer.removeAllViews();
        tv_status.setText("连接已经断开");

        if (!rl_userInfo.isShown()){
            rl_userInfo.setVisibility(View.VISIBLE);
        }

        postDelayedFinish(2000);
    }

    /**
     * Muted remote video hides the remote surface and shows the info panel instead; unmuting
     * reverses both.
     */
    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        surfaceViewRemote.setVisibility(muted ? View.GONE : View.VISIBLE);
        rl_userInfo.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.iv_refuse_call)
    public void onRefuseCall(){
        // Both sides show a status and close after 1000 ms. After a call error the cancel text is
        // skipped, so the failure message stays.
        if (isReceived){
            tv_status.setText("拒绝接听");
            postDelayedFinish();
        }else{

            if(!inviteFaile){
                tv_status.setText("取消呼叫");
            }
            postDelayedFinish();
        }
    }

    @OnClick(R.id.iv_receive)
    public void onReceiveCall(){

        // Swaps the ready controls for the in-call controls before joining; the caller already
        // joined at setup.
        tv_status.setText("连接中...");
        ll_ready.setVisibility(View.GONE);
        ll_startCall.setVisibility(View.VISIBLE);

        joinChannel();
    }

    private void joinChannel() {
    }

    private void leaveChannel() {
    }



    // ------------------------------------------------Agora New End-------------------------------------------------------


    // ------------------------------------------------RTM Begin-------------------------------------------------------
    private void sendInviteMessage(){
        InviteExtraInfo info = new InviteExtraInfo();
        info.setType(type);
        // getLoginUserInfo must return a logged-in user here.
        info.setFrom(UserProfileManager.getInstance().getLoginUserInfo().getuId());

    }

    /**
     * Set when a call error arrives; read by onRefuseCall.
     */
    private boolean inviteFaile;

    /**
     * Listens only on the app-local broadcast bus. onDestroy unregisters once broadcastManager is
     * set.
     */
    private void registerBroadcastReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("onInviteReceivedByPeer");
        filter.addAction("onInviteAcceptedByPeer");
        filter.addAction("ACTION_ON_HANG_UP");
        filter.addAction("ACTION_ON_CALL_ERROR");
        filter.addAction("onInviteEndByPeer");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // Actions map to 0..4. Anything else stays -1 and falls to default, doing nothing.
                int type = -1;
                switch (action){
                    case "onInviteReceivedByPeer":
                        type = 0;
                        break;
                    case "onInviteAcceptedByPeer":
                        type = 1;
                        break;
                    case "ACTION_ON_HANG_UP":
                        type = 2;
                        break;
                    case "ACTION_ON_CALL_ERROR":
                        type = 3;
                        break;

                    // 取消呼叫（拒绝接听）
                    case "onInviteEndByPeer":
                        type = 4;
                        break;
                }

                switch (type){

                    // 等待用户接听
                    case 0:
                        Log.d(TAG,"对方已经收到邀请");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_status.setText("等待对方接听");
                            }
                        });
                        break;

                    // 对方同意邀请
                    case 1:
                        Log.d(TAG,"对方已经接受邀请");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_ready.setVisibility(View.GONE);
                                ll_startCall.setVisibility(View.VISIBLE);

                                tv_status.setText("已接通");
                            }
                        });

                        break;

                    // 用户挂断
                    case 2:
                        Log.d(TAG,"对方已经拒绝邀请");
                        // A non-empty extra is parsed as InviteExtraInfo, and only type "busy"
                        // changes the status. An empty extra means a plain refusal. Either way the
                        // screen closes after 1000 ms.
                        String extra = intent.getStringExtra("extra");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!StringUtil.isEmpty(extra)){
                                    InviteExtraInfo info = JSONObject.parseObject(extra,InviteExtraInfo.class);
                                    String type = info.getType();
                                    if (type.equals("busy")){
                                        tv_status.setText("对方正在通话中");
                                    }
                                }else{
                                    tv_status.setText("对方已经拒绝接听");
                                }
                                postDelayedFinish();
                            }
                        });

                        break;

                    // 呼叫出错
                    case 3:
                        // ecode defaults to 0 when absent and is only logged. This case does not
                        // close the screen.
                        int ecode = intent.getIntExtra("ecode",0);
                        Log.d(TAG,"发起呼叫出错"+ecode );

                        inviteFaile = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_status.setText("呼叫失败，请稍后再试");
                            }
                        });


                        break;

                    // 取消呼叫（拒绝接听）
                    case 4:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_status.setText("对方已经取消呼叫");
                                postDelayedFinish();
                            }
                        });

                        break;

                    default:
                        break;
                }
            }
        };
        broadcastManager.registerReceiver(receiver,filter);
    }

    private void postDelayedFinish(){
        postDelayedFinish(1000);
    }

    /**
     * Clears the in-call flag at once, not when finish runs, so a new call is not blocked during
     * the delay. Handler() binds to the calling thread's looper, and all callers here run on the
     * UI thread.
     */
    private void postDelayedFinish(int delay){
        Helper.getInstance().setStartingCall(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },delay);
    }

    // ------------------------------------------------RTM End-------------------------------------------------------

}
