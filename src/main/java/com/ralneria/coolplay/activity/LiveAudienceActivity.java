/*
 * Runs the live room screen in two roles: a viewer by default, or the anchor after a successful
 * start request from the idle image. onActivityCreate binds views, loads the room cover and goods,
 * asks the server for the room's current status, and registers a listener whose callbacks switch
 * the screen between idle, started and stopped layouts. As anchor, a server start call is followed
 * by a countdown on the main-thread handler and then startLive, and close or back calls the stop
 * endpoint instead of finishing. Gifts, the pass button and red packets go through dialogs,
 * Retrofit calls and the user's stored balance. Shared state is the isAnchor and isLiveStarted
 * flags, liveRecord, liveRoom, anchor, couponList and childCoupon.
 */
package com.ralneria.coolplay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Mulct;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Reward;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.RedPacketDialogFragment;
import com.ralneria.coolplay.fragment.SendMultiplePacketDialog;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.coolplay.widget.OfferDialog;
import com.ralneria.coolplay.widget.PresentDialog;
import com.ralneria.coolplay.widget.StopLiveDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields used here but not declared, such as liveRoom, anchor, couponList, messageView and
 * bottomBar, come from LiveBaseActivity. The two interfaces are served by onPresentSendSuccess and
 * showToast for PresentDialog, and by onTimeOut for LiveCountDownView.
 */
public class LiveAudienceActivity extends LiveBaseActivity implements PresentDialog.InteractionListener,LiveCountDownView.InteractionListener {


    /**
     * ButterKnife fills these view fields in onActivityCreate through ButterKnife.bind(this). They
     * are null before that call, so no other method may run before it.
     */
    @BindView(R.id.iv_switch_camera)
    ImageView iv_cameraSwitch;

    @BindView(R.id.btn_start)
    Button startBtn;

    @BindView(R.id.tv_bind_goods_name)
    TextView tv_bindGoodsName;

    @BindView(R.id.live_start_countdown)
    TextView tv_countdownView;

    @BindView(R.id.img_bt_close)
    ImageButton closeLive;

    @BindView(R.id.present_image)
    ImageView iv_present;

    @BindView(R.id.iv_pass)
    ImageView iv_pass;

    @BindView(R.id.iv_live_room_idle)
    ImageView iv_liveRoomIdle;

    @BindView(R.id.iv_switch_light)
    ImageView iv_lightSwitch;

    @BindView(R.id.iv_switch_voice)
    ImageView iv_voiceSwitch;

    /**
     * Height of the shrunken message panel in dp. setMessageViewLayoutToSmall multiplies it by
     * dm.density, so a 3.0 density screen gets 525 px.
     */
    private final int msgViewHeight = 175;
    /**
     * Ticks left in the anchor's pre-start countdown. prepareLive sets it to
     * COUNTDOWN_START_INDEX, and countDownRunnable shows it and then lowers it by one per tick
     * until it reaches 0.
     */
    private int countDown;
    Context context;
    /**
     * Set from onReceiveCouponComplete when the red packet the user grabbed had nothing left in
     * it.
     */
    private boolean isEmpty;
    /**
     * Time of the last accepted tap on the idle image, used to drop taps that come less than 1000
     * ms later.
     */
    private long lastClickTime = 0;

    /**
     * The gift dialog opened most recently, kept so stopLiveChangeUiForAudience can dismiss it
     * when the live ends.
     */
    private PresentDialog dialog;

    private Thread countDownThread;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_audience);
        ButterKnife.bind(this);
        context = this;
        // Every visitor starts as a viewer. Only prepareLive turns this flag on.
        isAnchor = false;
        // Lets the count-down widget call back into onTimeOut.
        countDownView.setListener(this);

        initLocalData();

        // The cover image shows until the status query or a live start hides coverView.
        GlideLoadUtils.glideLoad(this,liveRoom.getCover(),coverView);

        initGoodsList();

        initClickListener();

        // Asynchronous. Until the response arrives the screen keeps its default idle layout, and
        // the response then applies the server's room status.
        queryLiveRoomStatus();

        // The base activity calls these methods as the room's live state changes. Each one routes
        // its view work through runOnUiThread.
        setOnLiveStatusChangeListener(new LiveBaseActivity.LiveStatusListener() {
            @Override
            public void onAnchorJoin() {
                // The listener callbacks may arrive off the UI thread, so view changes are posted
                // with runOnUiThread. The data changes after each post run on the calling thread,
                // except in stopLive, which clears the goods on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readyLiveChangeUiForAudience();
                    }
                });
            }

            @Override
            public void prepareStartLive() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLiveRoomIdleView();
                        showRewardAndMulctView();
                    }
                });
                // The new anchor leaves the audience list and the goods list is reloaded for that
                // anchor's uId. anchor must therefore be set when this callback fires, or the call
                // throws.
                audienceList.remove(anchor);
                refreshGoodsList(anchor.getuId());
            }

            @Override
            public void startLive() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLiveChangeUiForAudience();
                    }
                });
            }

            @Override
            public void onAnchorLeave() {
                // Room state is reset first, and only after that is the video view removal queued
                // on the UI thread.
                resetLiveRoom();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeVideoView();
                    }
                });
            }

            @Override
            public void stopLive() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLiveChangeUiForAudience();
                        // anchor and the goods are cleared only after the viewer layout has been
                        // reset, and goodsDateChange then redraws the emptied goods list.
                        anchor = null;
                        if (goodsList != null) {
                            goodsList.clear();
                        }
                        goodsDateChange();
                    }
                });
            }

            @Override
            public void timeOut() {

            }
        });
    }

    private void initClickListener() {
         // Debounce example: a tap at 5000 ms is accepted and stored, a tap at 5600 ms is dropped
         // because 600 < 1000, and a tap at 6100 ms is accepted. Dropped taps do not move
         // lastClickTime.
         iv_liveRoomIdle.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 long nowTimeStamp = System.currentTimeMillis();
                 if ((nowTimeStamp - lastClickTime) < 1000) {
                     return;
                 }
                 lastClickTime = nowTimeStamp;
                 prepareLive();
             }
         });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing start skips the rest of the countdown. The pending tick is removed
                // first so countDownRunnable cannot call startLive a second time.
                handler.removeCallbacks(countDownRunnable);
                startLive();
            }
        });
        iv_voiceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        iv_cameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips the icon's selected state. No camera call is made here.
                if (iv_cameraSwitch.isSelected()) {
                    iv_cameraSwitch.setSelected(false);
                } else {
                    iv_cameraSwitch.setSelected(true);
                }
            }
        });
        iv_lightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips the icon's selected state, like the camera switch.
                if (iv_lightSwitch.isSelected()) {
                    iv_lightSwitch.setSelected(false);
                } else {
                    iv_lightSwitch.setSelected(true);
                }
            }
        });
        iv_redPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The anchor sends a red packet from here, while a viewer opens the first packet
                // in couponList.
                if (isAnchor) {
                    SendMultiplePacketDialog dialog = SendMultiplePacketDialog.newInstance(liveRoom.getId(), null);
                    dialog.show(getSupportFragmentManager(), "");
                    dialog.setListener(new SendMultiplePacketDialog.InteractionListener() {
                        @Override
                        public void onSendCouponSuccess(Coupon coupon) {
                            // The anchor is set as the coupon's target user before the coupon is
                            // written into the message extra.
                            notifySendMultipleCoinCoupon(coupon);
                            LiveAudienceActivity.this.showToast("发送红包完成");
                            hideSoftKeyboard();
                        }

                        @Override
                        public void showToast(String text) {

                        }
                    });

                } else {
                    openCoupon();
                    iv_redPacket.setImageResource(R.drawable.tx_live_red_packet_open);
                    // The badge goes down by one for the packet just opened but couponList itself
                    // is not changed. For example, 3 coupons show "2", and exactly 1 coupon hides
                    // the badge. With 0 coupons the badge is left alone.
                    if (couponList.size() > 1) {
                        tv_red_Packet_Num.setText(couponList.size()-1 + "");
                    } else if (couponList.size() == 1){
                        tv_red_Packet_Num.setVisibility(View.INVISIBLE);
                    }
                }
                // Stops the shake started in queryLiveRoomStatus for an unopened packet, in both
                // roles.
                iv_redPacket.clearAnimation();
            }
        });
    }

    /**
     * Chooses what a tap on the red packet opens. A child coupon already received shows its
     * details. Otherwise the first coupon in couponList shows its details when the current user
     * created it, or a grab dialog when someone else did. An empty or null list, or a null first
     * entry, does nothing.
     */
    private void openCoupon() {
        if (childCoupon != null) {
            Intent intent = new Intent(LiveAudienceActivity.this, MultipleCouponDetailActivity.class);
            intent.putExtra("EXTRA_INFO_CHILD_COUPON", childCoupon);
            startActivity(intent);
        }
        else {
            if (couponList == null || couponList.size() == 0) {
                return;
            }
            Coupon coupon = couponList.get(0);
            if (coupon == null) {
                return;
            }
            if (TextUtils.equals(coupon.getuId(), myUserInfo.getuId())) {
                Intent intent = new Intent(LiveAudienceActivity.this, MultipleCouponDetailActivity.class);
                intent.putExtra("EXTRA_INFO_COUPON", coupon);
                startActivity(intent);
            } else {
                RedPacketDialogFragment fragment = RedPacketDialogFragment.newInstance(coupon);
                fragment.show(getSupportFragmentManager(), "RedPacketDialogFragment");
                fragment.setOnFragmentInteractionListener(new RedPacketDialogFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onStatusChange(Integer status) {
                        // coupon is the same object as couponList.get(0), so the new status is
                        // visible through the list too.
                        coupon.setStatus(status);
                    }

                    @Override
                    public void onReceiveCouponComplete(Coupon child_Coupon, boolean isEmpty) {
                        // Once stored, later taps go straight to the detail screen for this child
                        // coupon instead of opening the grab dialog again.
                        childCoupon = child_Coupon;
                        if (isEmpty) {
                            // Only with a single packet does the icon switch to the opened image.
                            // With more packets the closed icon stays for the rest.
                            if (couponList.size() == 1) {
                                iv_redPacket.clearAnimation();
                                iv_redPacket.setImageResource(R.drawable.tx_live_red_packet_open);
                            }
                            LiveAudienceActivity.this.isEmpty = isEmpty;
                            couponEmpty(coupon);
                        }
                    }

                    @Override
                    public void onCouponExpire(Coupon coupon) {

                    }
                });
            }
        }
    }

    /**
     * 准备直播
     */
    private void prepareLive() {
        progressBar.setVisibility(View.VISIBLE);
        LiveRoom l = new LiveRoom();
        l.setId(liveRoom.getId());
        isAnchor = true;
        RetrofitManager.getInstance().createRequest(LiveService.class)
                .startLive(l)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e("LiveActivity", "开始直播错误:" + result.getErrMsg());
                                isAnchor = false;
                                // Only the room-already-started code gets a toast. Other error
                                // codes are just logged.
                                switch(result.getCode()) {
                                    case Constant.LIVE_ROOM_HAD_STARTED:
                                       showToast(iv_liveRoomIdle,"手慢了一点，别人已经开始直播了");
                                        break;
                                }
                                return;
                            }
                            Log.d("LiveActivity", "开始直播:更新服务端完成");
                            // The result data is cast to a JSONObject and turned into the
                            // LiveRecord that later requests use for its id.
                            JSONObject data = (JSONObject) result.getData();
                            liveRecord = data.toJavaObject(LiveRecord.class);
                            notifyStartLive(liveRecord);

                            // handler.post runs the first tick on the main looper as soon as
                            // possible, which shows the start value right away.
                            countDown = COUNTDOWN_START_INDEX;
                            handler.post(countDownRunnable);

                            setLocalVideo();
                            startLiveChangeUIForAnchor();
                        } else {
                            Log.e("LiveActivity", "开始直播错误:" + response.code());
                            isAnchor = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e("LiveActivity", "onFailure: " + t.getMessage());
                        isAnchor = false;
                    }
                });
    }

    /**
     * The local liveRoom and anchor variables shadow the fields of the same names, so the
     * activity's own room and anchor stay unchanged. The anchor copy carries only the uId, avatar
     * and username from myUserInfo, together with the new live record.
     */
    private void notifyStartLive(LiveRecord liveRecord) {

        Message message = new Message();

        LiveRoom liveRoom = new LiveRoom();
        liveRoom.setLiveRecord(liveRecord);

        User anchor = new User();
        anchor.setuId(myUserInfo.getuId());
        anchor.setAvatar(myUserInfo.getAvatar());
        anchor.setUsername(myUserInfo.getUsername());
        liveRoom.setAnchor(anchor);

        JSONObject obj = new JSONObject();
        obj.put("liveRoom", liveRoom);
        message.setExtra(obj.toJSONString());
        message.setType(Constant.LIVE_ROOM_PUSH_MESSAGE_LIVE_START);

    }

    /**
     * Only the stop type is set on this message. It has no extra payload.
     */
    private void notifyStopLive() {
        Message message = new Message();
        message.setType(Constant.LIVE_ROOM_PUSH_MESSAGE_LIVE_STOP);
    }

    /**
     * The extra is a JSON object with the reward under "reward" and its display duration under
     * "duration".
     */
    private void notifyReward(Reward reward,int duration) {
        Message message = new Message();
        message.setType(Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_REWARD);
        JSONObject obj = new JSONObject();
        obj.put("reward",reward);
        obj.put("duration",duration);
        message.setExtra(obj.toJSONString());

    }

    private void notifyMulct(Mulct mulct,int duration) {
        Message message = new Message();
        message.setType(Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_MULCT);
        JSONObject obj = new JSONObject();
        obj.put("reward",mulct);
        obj.put("duration",duration);
        message.setExtra(obj.toJSONString());

    }

    /**
     * The extra holds the emptied coupon under "coupon".
     */
    private void couponEmpty(Coupon coupon) {
        Message message = new Message();
        message.setType(Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_COUPON_WAS_EMPTY);
        JSONObject obj = new JSONObject();
        obj.put("coupon",coupon);

        message.setExtra(obj.toJSONString());
    }

    private void notifySendMultipleCoinCoupon(Coupon coupon) {
        Message message = new Message();
        message.setType(Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_FUND_COUPON);
        JSONObject obj = new JSONObject();
        obj.put("coupon",coupon);
        coupon.setTargetUser(anchor);
        message.setExtra(obj.toJSONString());
    }

    /**
     * The extra holds the order under "orders".
     */
    private void notifyOffer(Orders order) {
        Message message = new Message();
        message.setType(Constant.LIVE_ROOM_PUSH_MESSAGE_RECEIVED_OFFER);

        JSONObject obj = new JSONObject();
        obj.put("orders",order);

        message.setExtra(obj.toJSONString());
    }

    @OnClick(R.id.img_bt_close)
    void close() {
        if (isAnchor) {
            stopLiveToService();
        } else {
            finish();
        }
    }

    /**
     * Does nothing when liveRecord is null, so an anchor whose start response never arrived cannot
     * stop this way. On success it shows the profit dialog or a toast, cancels any pending
     * countdown tick, clears both live flags and restores the idle layout. On any error isAnchor
     * stays true.
     */
    private void stopLiveToService() {
        if (liveRecord == null) {
            return;
        }
        LiveRoom liveRoom = new LiveRoom();
        liveRoom.setId(LiveAudienceActivity.this.liveRoom.getId());
        liveRoom.setrId(liveRecord.getId());
        liveRoom.setanchorId(myUserInfo.getuId());
        RetrofitManager
                .getInstance()
                .createRequest(LiveService.class)
                .stopLive(liveRoom)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e("LiveActivity", "停止直播出错:" + result.getErrMsg());
                                switch (result.getCode()) {
                                    case Constant.TOKEN_INVALID:
                                        showToast(iv_liveRoomIdle,getString(R.string.login_expire));
                                        break;
                                }
                                return;
                            }
                            JSONObject data = (JSONObject) result.getData();
                            Log.d("LiveActivity", "停止直播完成" + data.toJSONString());
                            notifyStopLive();
                            LiveRecord profit = data.toJavaObject(LiveRecord.class);
                            // The audience size is overwritten with the local accountList count,
                            // and the id comes from the local liveRecord.
                            profit.setAudienceSize(accountList.size());
                            profit.setId(liveRecord.getId());
                            // The profit dialog appears only when the server returned a user
                            // profit. Otherwise a plain end toast is shown.
                            if (profit.getUserProfit() != null) {
                                StopLiveDialog dialog = new StopLiveDialog(LiveAudienceActivity.this,profit);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            } else {
                                showToast(closeLive,"直播结束");
                            }
                            // Cancels the countdown so a tick still queued cannot call startLive
                            // after the live has stopped.
                            handler.removeCallbacks(countDownRunnable);
                            isAnchor = false;
                            isLiveStarted = false;
                            removeVideoView();
                            stopLiveChangeUIForAnchor();
                        } else {
                            Log.e("LiveActivity", "停止直播出错:" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e("LiveActivity", "停止直播出错:" + t.getMessage());
                        showToast(closeLive,"停止直播失败");
                    }
                });
    }

    @OnClick(R.id.present_image)
    void onPresentImageClick() {
        if (liveRecord != null && liveRoom != null) {
            dialog = new PresentDialog(this, liveRecord, liveRoom.getId(), accountList.size(), LiveAudienceActivity.this, presents);
            dialog.show();
        }
    }

    @OnClick(R.id.iv_pass)
    void onPassImageClick() {
        new PayUtils(0.1,LiveAudienceActivity.this,new PayUtils.InteractionListener() {
            @Override
            public void onPrepareComplete(String payPassword) {
                mulct(0.1,payPassword);
            }
        });
    }

    /**
     * liveRecord must be non-null because its id is read first. The request map carries the Mulct
     * under "mulct" and the password under "payPassword". On success the balance returned by the
     * server replaces the local value in both myUserInfo and UserProfileManager.
     */
    private void mulct(double amount, final String payPassword) {
        final Mulct mulct = new Mulct();
        mulct.setAmount(amount);
        mulct.setrId(liveRecord.getId());
        mulct.setlId(liveRoom.getId());
        mulct.setAudienceSize(accountList.size());
        final Map<String, Object> map = new HashMap<>();
        map.put("mulct", mulct);
        map.put("payPassword",payPassword);
        RetrofitManager
                .getInstance()
                .createRequest(LiveService.class)
                .mulct(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e("LiveActivity", "点踩出错:" + result.getErrMsg());
                                int errCode = result.getCode();
                                // Each known error code maps to its own string resource, shown
                                // next to the pass button. Other codes are only logged.
                                switch (errCode) {
                                    case Constant.TOKEN_INVALID:
                                        showToast(iv_pass, getString(R.string.login_expire));
                                        break;
                                    case Constant.GET_LOCK_FAIL:
                                        showToast(iv_pass, getString(R.string.system_busy));
                                        break;
                                    case Constant.BALANCE_NOT_ENOUGH:
                                        showToast(iv_pass, getString(R.string.balance_not_enough_to_recharge));
                                        break;
                                }
                                return;
                            }
                            JSONObject data = (JSONObject) result.getData();
                            Integer duration = data.getInteger("duration");
                            double balance = data.getDouble("balance");
                            myUserInfo.setBalance(balance);
                            UserProfileManager.getInstance().setUserBalance(balance);
                            Log.d("LiveActivity", "点踩完成 余额：" + balance);
                            notifyMulct(mulct,duration);
                        } else {
                            Log.e("LiveActivity", "点踩出错:" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e("LiveActivity", "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * 打赏
     */
    private void reward(double amount) {
        if (!isBalanceEnough(amount)) {
            return;
        }
        Reward reward = new Reward();
        reward.setrId(liveRecord.getId());
        reward.setAmount(amount);
        RetrofitManager
                .getInstance()
                .createRequest(LiveService.class)
                .reward(reward)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e("LiveActivity", "打赏出错:" + result.getErrMsg());
                                int errCode = result.getCode();
                                switch (errCode) {
                                    case Constant.TOKEN_INVALID:
                                        showToast(iv_liveRoomIdle,getString(R.string.login_expire));
                                        break;
                                    case Constant.GET_LOCK_FAIL:
                                        showToast(iv_liveRoomIdle,getString(R.string.system_busy));
                                        break;
                                    case Constant.BALANCE_NOT_ENOUGH:
                                        showToast(iv_liveRoomIdle,getString(R.string.balance_not_enough));
                                        break;
                                }
                                return;
                            }
                            Log.d("LiveActivity", "打赏完成");
                            myUserInfo.setBalance(myUserInfo.getBalance() - amount);
                            UserProfileManager.getInstance().saveLoginUserInfo(myUserInfo);
                        } else {
                            Log.e("LiveActivity", "打赏出错:" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        t.printStackTrace();
                        Log.e("LiveActivity", "打赏出错:" + t.getMessage());
                    }
                });
    }

    /**
     * Closes the message input and brings back the bottom bar, but only when the input view is
     * open.
     */
    private void readyLiveChangeUiForAudience() {
        if (messageView.isInputViewDisplay()) {
            messageView.setShowInputView(false);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLiveRoomIdleView() {
        if (iv_liveRoomIdle.isShown()) {
            iv_liveRoomIdle.setVisibility(View.GONE);
        }
    }

    /**
     * A started live hides the cover and the offer button and shrinks the message panel to make
     * room for the video.
     */
    private void startLiveChangeUiForAudience() {
        iv_offer.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        setMessageViewLayoutToSmall();
    }

    private void showRewardAndMulctView() {
        iv_present.setVisibility(View.VISIBLE);
        iv_pass.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the viewer layout to idle. This means hiding the auction and gift controls, stopping
     * the count-down widget, showing the cover and idle image, enlarging the message panel,
     * emptying the reward and order lists and dismissing any open gift dialog. It is called both
     * from the stopLive callback and from a stopped status in queryLiveRoomStatus.
     */
    private void stopLiveChangeUiForAudience() {
        iv_offer.setVisibility(View.GONE);
        iv_present.setVisibility(View.GONE);
        iv_pass.setVisibility(View.GONE);
        tv_bindGoodsName.setVisibility(View.INVISIBLE);
        offerView.setVisibility(View.INVISIBLE);
        tv_offerAmount.setVisibility(View.INVISIBLE);
        countDownView.stopCount();
        goodsAdapter.notifyDataSetChanged();
        iv_liveRoomIdle.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
        setMessageViewLayoutToBig();
        rewardList.clear();
        ordersList.clear();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * bindGoods must be set before this call because its title is read. The idle image is hidden
     * only when this activity has not started a live itself.
     */
    private void changeUiForStartAuction() {
        if (!isLiveStarted) {
            User anchor1 = anchor;
            iv_liveRoomIdle.setVisibility(View.GONE);
        }
        tv_bindGoodsName.setText(bindGoods.getTitle());
        iv_offer.setVisibility(View.VISIBLE);
        tv_bindGoodsName.setVisibility(View.VISIBLE);
        setMessageViewLayoutToSmall();
    }



    /**
     * 开播倒计时，结束后开始直播
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countDown > 0) {
                handler.postDelayed(countDownRunnable,COUNTDOWN_DELAY);
                handleUpdateCountdown();
                countDown -= 1;
            } else {
                startLive();
            }
        }
    };

    /**
     * Reached either when the countdown ends or when the start button is pressed. It hides the
     * countdown and the start button and brings back the bottom bar.
     */
    private void startLive() {
        isLiveStarted = true;
        if (tv_countdownView.getVisibility() == View.VISIBLE) {
            tv_countdownView.setVisibility(View.GONE);
        }
        startBtn.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * If the message input is open, it is only closed and the bottom bar is left as it is.
     * Otherwise the bottom bar is hidden until startLive shows it again. The voice icon is reset
     * to unselected every time the anchor controls appear.
     */
    private void startLiveChangeUIForAnchor() {
        if (messageView.isInputViewDisplay()) {
            messageView.setShowInputView(false);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        iv_liveRoomIdle.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        startBtn.setVisibility(View.VISIBLE);
        iv_lightSwitch.setVisibility(View.VISIBLE);
        iv_voiceSwitch.setVisibility(View.VISIBLE);
        if (iv_voiceSwitch.isSelected()) {
            iv_voiceSwitch.setSelected(false);
        }
        iv_cameraSwitch.setVisibility(View.VISIBLE);
        iv_redPacket.setVisibility(View.VISIBLE);
        setMessageViewLayoutToSmall();
    }

    /**
     * Undoes startLiveChangeUIForAnchor. It hides the anchor switches, the start button and the
     * countdown, brings back the idle image, cover and bottom bar, and enlarges the message panel.
     */
    private void stopLiveChangeUIForAnchor() {
        if (messageView.isInputViewDisplay()) {
            messageView.setShowInputView(false);
        }
        iv_liveRoomIdle.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
        iv_lightSwitch.setVisibility(View.GONE);
        iv_voiceSwitch.setVisibility(View.GONE);
        iv_cameraSwitch.setVisibility(View.GONE);
        if (startBtn.isShown()) {
            startBtn.setVisibility(View.GONE);
        }
        if (!bottomBar.isShown()) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (tv_countdownView.isShown()) {
            tv_countdownView.setVisibility(View.INVISIBLE);
        }
        setMessageViewLayoutToBig();
    }

    private void setMessageViewLayoutToSmall() {
        // The height is converted from dp to pixels, so on a 2.0 density screen the panel is 350
        // px tall, pinned to the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (msgViewHeight * dm.density));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageView.setLayoutParams(layoutParams);
    }

    private void setMessageViewLayoutToBig() {
        // Fills the space under the toolbar, used while no live is running.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW,R.id.toolbar);
        messageView.setLayoutParams(layoutParams);
    }

    /**
     * Shows the current countDown value and shrinks it from full size to nothing around its centre
     * over 1000 ms, then hides it. For example, countDown 2 shows "2". Because fill-after is off,
     * the view returns to full size for the next number.
     */
    public void handleUpdateCountdown() {
        if (tv_countdownView != null) {
            tv_countdownView.setVisibility(View.VISIBLE);
            tv_countdownView.setText(String.format("%d", countDown));
            ScaleAnimation animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
            animation.setDuration(1000);
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv_countdownView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tv_countdownView.startAnimation(animation);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The message list is refreshed only after the base class has set it up, so a resume
        // before that point is skipped.
        if (isMessageListInited) {
            messageView.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();



    }

    @Override
    public void onBackPressed() {
        if (!isAnchor) {
            super.onBackPressed();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("正在直播中，确定退出吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                close();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it is tied to the main
     * thread and countDownRunnable touches views safely from it.
     */
    private Handler handler = new Handler();

    /**
     * Compares the requested amount with the locally stored balance. When the balance is too low
     * it shows a notice dialog and returns false, so the caller sends nothing.
     */
    private boolean isBalanceEnough(double amount) {
        if (myUserInfo.getBalance() < amount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提醒");
            builder.setMessage(getString(R.string.balance_not_enough_to_recharge));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    @OnClick(R.id.iv_offer)
    void onOfferImageClick() {
        OfferDialog dialog = OfferDialog.newInstance(100);
        dialog.show(getSupportFragmentManager(),"OfferDialog");
        dialog.setOnOfferClickListener(new OfferDialog.OnOfferClickListener() {
            @Override
            public void offerClick(final Integer amount) {
                new Topic_1();
            }
        });
    }

    @Override
    public void onTimeOut() {
        if (isAnchor) {
            stopLiveToService();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data is handled. For request code 2000 the "offer" order's amount
        // is formatted into the current-price label, and other codes are ignored.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 2000:
                        Orders o = data.getParcelableExtra("offer");
                        tv_advertisementPrice.setText("当前价：￥" + Utils.numberFormat(o.getAmount()));
                        break;
                }

            }
        }
    }

    @Override
    public void onPresentSendSuccess(Reward reward,Integer duration) {
        reward.setUser(myUserInfo);
        notifyReward(reward,duration);
    }

    @Override
    public void showToast(String text) {
        super.showToast(text);
    }

    /**
     * Replaces the liveRoom field with the server's copy. Coupons are parsed from the separate
     * "coupons" array, and couponList is replaced only when the server sent one. The method then
     * sets the red packet icon and badge, shows the advertisement, and applies the room status:
     * stopped resets the viewer layout, started shows the live viewer layout, and auction shows
     * the bound goods. A null status stops after the advertisement, and any failure is ignored.
     */
    private void queryLiveRoomStatus() {
        RetrofitManager
                .getInstance()
                .createRequest(LiveService.class)
                .queryLiveRoom(liveRoom.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e("LiveActivity", "onResponse: " + result.getErrMsg());
                                return;
                            }
                            if (result.getData() == null) {
                                Log.e("LiveActivity", "onResponse: 返回数据为空");
                                return;
                            }
                            JSONObject data = (JSONObject) result.getData();
                            JSONArray array = data.getJSONArray("coupons");
                            liveRoom = data.toJavaObject(LiveRoom.class);
                            if (array != null) {
                                List<Coupon> coupons = array.toJavaList(Coupon.class);
                                liveRoom.setCoupons(coupons);
                            }
                            Advertisement advertisement = liveRoom.getAdvertisement();
                            if (liveRoom.getCoupons() != null) {
                                couponList = liveRoom.getCoupons();
                            }
                            if (couponList != null && couponList.size() != 0) {
                                // Here the badge shows the full coupon count when there is more
                                // than one, for example "3", while the red packet click later
                                // shows one less.
                                if (couponList.size() > 1) {
                                    tv_red_Packet_Num.setText(couponList.size() + "");
                                    tv_red_Packet_Num.setVisibility(View.VISIBLE);
                                }
                                Coupon coupon = couponList.get(0);
                                iv_redPacket.setVisibility(View.VISIBLE);
                                // The first coupon decides the icon: already received shows the
                                // opened packet, and any other status shakes the closed packet to
                                // draw a tap.
                                switch (coupon.getStatus()) {
                                    case Constant.COUPON_STATUS_RECEIVED:
                                        iv_redPacket.setImageResource(R.drawable.tx_live_red_packet_open);
                                        break;
                                    default:
                                        iv_redPacket.setAnimation(shakeAnimation(10));
                                        iv_redPacket.setImageResource(R.drawable.tx_live_red_packet);
                                        break;
                                }
                            }

                            showAdvertisement(advertisement);

                            Integer status = liveRoom.getStatus();
                            if (status == null) {
                                return;
                            }
                            switch (status) {
                                case LIVE_ROOM_STATUS_STOPED:
                                    stopLiveChangeUiForAudience();
                                    break;
                                case LIVE_ROOM_STATUS_STARTED:
                                    // In both the started and auction states the screen is kept on
                                    // while the live plays.
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    anchor = liveRoom.getAnchor();
                                    if (liveRoom.getLiveRecord() != null) {
                                        liveRecord = liveRoom.getLiveRecord();
                                    }
                                    showRewardAndMulctView();
                                    startLiveChangeUiForAudience();
                                    hideLiveRoomIdleView();
                                    if (anchor != null) {
                                        refreshGoodsList(anchor.getuId());
                                    }
                                    break;
                                case LIVE_ROOM_STATUS_AUCTION: {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    anchor = liveRoom.getAnchor();
                                    bindGoods = data.getObject("bindGoods",Topic_1.class);
                                    changeUiForStartAuction();
                                    if (anchor != null) {
                                        // Moves the anchor to the front of audienceList. Example:
                                        // [a, b, c, d] with c as anchor at i = 2 becomes [c, a, b,
                                        // d], and the loop goes on with i = 3 (d), so no later
                                        // entry is skipped.
                                        for (int i = 0;i<audienceList.size();i++) {
                                            String uId = audienceList.get(i).getUId();
                                            if (anchor.getUId().equals(uId)) {
                                                User user = audienceList.get(i);
                                                audienceList.remove(i);
                                                audienceList.add(0,user);
                                            }
                                        }
                                        refreshGoodsList(anchor.getuId());
                                    }
                                    break;
                                }
                            }
                        } else {
                            Log.e("LiveActivity", "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {

                    }
                });
    }


}
