/*
 * Image view that shows one coupon for a live room or topic; a tap either starts sending a new
 * coupon or opens the receive or detail screen that matches it. One of the init overloads, or
 * receiveCoupon, loads the coupon, computes isChildCoupon and isMyCoupon, and sets the image and a
 * shake animation. The click handler then branches on those two flags. Dialog callbacks write back
 * into the same coupon field and flags and report to InteractionListener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.fragment.RedPacketDialogFragment;
import com.ralneria.coolplay.fragment.SendMultiplePacketDialog;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.Utils;

public class MultipleCouponView extends AppCompatImageView {
    private static final String TAG = "MultipleCouponView";

    /**
     * Current coupon. Null means none is active: init then shows the opened image and a tap starts
     * the send flow. It is replaced by init, receiveCoupon and both dialog callbacks.
     */
    private Coupon coupon;

    /**
     * Constructor context. It starts the detail activities, and it is cast to FragmentActivity to
     * show dialogs, so a view created in any other context throws ClassCastException on the dialog
     * paths.
     */
    private Context context;

    /**
     * Each init overload sets only one of these ids. Both are passed to SendMultiplePacketDialog,
     * so on a fresh view the other one is null.
     */
    private String liveRoomId;
    private String topicId;
    //是否是我发送的红包
    private boolean isMyCoupon;
    //是否是子红包或已领取
    private boolean isChildCoupon;
    /**
     * Optional. It is notified after a send, a status change and a receive, and every call site
     * checks it for null first.
     */
    private InteractionListener listener;

    private CouponListener couponListener;

    public MultipleCouponView(Context context) {
        super(context);
        this.context = context;
    }

    public MultipleCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MultipleCouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Takes the room's coupon as it is. Unlike the topic overload it sets no target user, so
     * init() logs an error when the room's coupon lacks one.
     */
    public void init(LiveRoom room) {
        liveRoomId = room.getId();
        coupon = room.getCoupon();
        init();
    }

    public void init(Topic_1 topic) {
        topicId = topic.getId();
        coupon = topic.getCoupon();
        if (coupon != null) {
            // The topic's manager becomes the coupon's target user, which init() expects to be
            // non-null.
            coupon.setTargetUser(topic.getManager());
        }
        init();
    }

    /**
     * Makes the view visible and installs the click handler on every call. With a coupon it
     * recomputes both flags, then shows the opened image for a received status or starts the shake
     * otherwise. A null status counts as not received, so the view shakes.
     */
    public void init() {
        setVisibility(VISIBLE);
        setClickListener();

        if (coupon == null) {
            setImageResource(R.drawable.tx_live_red_packet_open);
            if (couponListener != null) couponListener.conCouponNull();
        } else {
            // A missing target user is only logged here, while receiveCoupon throws for the same
            // case.
            if (coupon.getTargetUser() == null)
                Log.e(TAG, "init: targetUser 红包发送者 不能为空");
            checkIsChildCoupon();
            checkIsMyCoupon(coupon);
            if (coupon.getStatus() != null && coupon.getStatus() == Constant.COUPON_STATUS_RECEIVED) {
                setImageResource(R.drawable.tx_live_red_packet_open);
            } else {
                setAnimation(shakeAnimation(3));
            }
        }
    }

    /**
     * 收到创建红包消息
     */
    public void receiveCoupon(Coupon coupon) {
        // Unlike init(), this always sets the closed image and shakes without looking at the
        // status, and it throws when the coupon has no target user. It installs no click handler,
        // so init() must have run earlier for taps to react.
        this.coupon = coupon;
        if (coupon.getTargetUser() == null)
            throw new RuntimeException("targetUser 红包发送者 不能为空");
        checkIsChildCoupon();
        checkIsMyCoupon(coupon);
        setImageResource(R.drawable.tx_live_red_packet);
        setAnimation(shakeAnimation(3));
        if (!isShown()) setVisibility(VISIBLE);
    }

    private void checkIsMyCoupon(Coupon coupon) {
        // TextUtils.equals handles nulls and treats two null ids as equal. A coupon without a uId
        // therefore counts as mine when the logged-in user's uId is also null.
        isMyCoupon = TextUtils.equals(coupon.getuId(), UserProfileManager.getInstance().getLoginUserInfo().getuId());
    }

    /**
     * 检查是否是子红包 或已领取子红包
     */
    private void checkIsChildCoupon() {
        // Only the random and average child types set the flag; any other type leaves it false.
        isChildCoupon = coupon.getType() == Constant.COUPON_TYPE_CHILD_RANDOM || coupon.getType() == Constant.COUPON_TYPE_CHILD_AVERAGE;
    }

    private void setClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap stops the shake before anything else.
                if (getAnimation() != null) clearAnimation();

                // Check order: with no coupon the send flow starts, and a temporary user is sent
                // to login with a prompt in EXTRA_CONTENT before either action. For an existing
                // coupon the child flag wins over ownership, so a child coupon the user sent still
                // opens the child detail page.
                if (coupon == null) {//发红包
                    if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class)
                                .putExtra("EXTRA_CONTENT","发红包需要先登录"));
                    } else {
                        showSendCouponDialog();
                    }
                } else {//抢红包
                    if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class)
                                .putExtra("EXTRA_CONTENT","领红包需要先登录"));
                        return;
                    }
                    if (isChildCoupon) {
                        showReceived();
                    } else if (isMyCoupon) {
                        showCouponDetail();
                    } else {
                        showReceiveCoupon();
                    }
                }
            }
        });
    }


    private void showSendCouponDialog() {
        SendMultiplePacketDialog dialog = SendMultiplePacketDialog.newInstance(liveRoomId, topicId);
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        dialog.setListener(new SendMultiplePacketDialog.InteractionListener() {
            @Override
            public void onSendCouponSuccess(Coupon coupon) {
                // After a send, the view switches to the closed image and holds the new coupon as
                // the user's own, with the logged-in user as its target. The next tap therefore
                // opens the sender's detail page. No shake is started here.
                setImageResource(R.drawable.tx_live_red_packet);

                isMyCoupon = true;
                coupon.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                MultipleCouponView.this.coupon = coupon;
                // This calls the outer Snackbar helper, not the empty showToast override in this
                // listener.
                MultipleCouponView.this.showToast("发送红包完成");
                if (listener != null) listener.onSendCouponComplete(coupon);
            }

            @Override
            public void showToast(String msg) {
            }
        });
    }

    private void showCouponDetail() { //看红包详情
        Intent intent = new Intent(context, MultipleCouponDetailActivity.class);
        // The coupon goes under EXTRA_INFO_COUPON, while showReceived sends the same activity the
        // key EXTRA_INFO_CHILD_COUPON.
        intent.putExtra("EXTRA_INFO_COUPON", coupon);
        context.startActivity(intent);
    }

    private void showReceiveCoupon() {
        // Grab dialog for another user's non-child coupon; its callbacks update this view's
        // coupon, flags and image.
        RedPacketDialogFragment redPacketDialogFragment = RedPacketDialogFragment.newInstance(coupon);
        redPacketDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "RedPacketDialogFragment");
        redPacketDialogFragment.setOnFragmentInteractionListener(
                new RedPacketDialogFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onStatusChange(Integer status) {
                        coupon.setStatus(status);
                        // A status change leaves the type alone, so this re-derives the same flag.
                        // The image flips to opened only when the new status is received.
                        checkIsChildCoupon();
                        if (coupon.getStatus() != null && coupon.getStatus() == Constant.COUPON_STATUS_RECEIVED) {
                            setImageResource(R.drawable.tx_live_red_packet_open);
                        }
                        if (listener != null) listener.onCouponStatusChange(coupon);
                    }

                    @Override
                    public void onCouponExpire(Coupon coupon) {
                    }

                    @Override
                    public void onReceiveCouponComplete(Coupon _coupon, boolean isReceive) {
                        // Marking the coupon as a child sends later taps to showReceived. The
                        // coupon the dialog returns replaces the current one before the listener
                        // sees it.
                        isChildCoupon = true;
                        setImageResource(R.drawable.tx_live_red_packet_open);
                        coupon = _coupon;
                        if (listener != null) listener.onReceiveCouponComplete(coupon);
                    }
                });
    }


    private void showReceived() { //进入多人红包详情页面

        Intent intent = new Intent(context, MultipleCouponDetailActivity.class);
        intent.putExtra("EXTRA_INFO_CHILD_COUPON", coupon);
        context.startActivity(intent);
    }

    private void showToast(String msg) {
        // Snackbar uses this view to find a parent to show in.
        Snackbar.make(MultipleCouponView.this, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Rotates between -20 and +20 degrees around a pivot at half the width and three quarters of
     * the height. CycleInterpolator(6) maps progress to a sine of six full cycles, so each 3000 ms
     * run makes six 500 ms swings. setRepeatCount adds repeats: counts 3 gives four runs, 12
     * seconds in all.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new RotateAnimation(0f, 20f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.75f);
        translateAnimation.setInterpolator(new CycleInterpolator(6f));
        translateAnimation.setRepeatCount(counts);
        translateAnimation.setDuration(3000);
        return translateAnimation;
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void setCouponListener(CouponListener couponListener) {
        this.couponListener = couponListener;
    }

    public interface CouponListener {
        /**
         * Called from init() when there is no coupon to show.
         */
        void conCouponNull();
    }

    /**
     * Each callback receives the coupon object this view holds after the change.
     */
    public interface InteractionListener {
        void onSendCouponComplete(Coupon coupon);

        void onCouponStatusChange(Coupon coupon);

        void onReceiveCouponComplete(Coupon coupon);

    }
}
