/*
 * Shows a bottom sheet with another user's profile summary (name, avatar, donation amount, gender,
 * area, fan and following counts) and lets the logged-in user follow or unfollow, open the profile
 * page, or hand a message request to a listener. The constructor runs init, which binds the views
 * and fills them from the given User. If the fan or following count is missing for a non-temporary
 * user, checkFollow fetches that user from the server and refreshes the counts when the response
 * arrives. user, isAttention and fansNum are shared by the click handlers and the network
 * callbacks. A follow click changes them and the screen at once, and the request runs in the
 * background.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.MoonUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDetailsDialog extends BottomSheetDialog {

    private String TAG = "UserDetailsDialog";

    @BindView(R.id.tv_anchor_nick)
    TextView usernameView;

    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;

    @BindView(R.id.tx_follow)
    TextView tv_follow;

    @BindView(R.id.tv_fans_num)
    TextView tv_fans_num;

    @BindView(R.id.tv_follow_num)
    TextView tv_follow_num;

    @BindView(R.id.tv_donation_amount)
    TextView tv_donationAmount;

    @BindView(R.id.tv_gender)
    TextView tv_gender;

    @BindView(R.id.tv_area)
    TextView tv_area;


    /**
     * Used to start activities, show toasts and confirm dialogs, and load resources.
     */
    private Context context;

    /**
     * The displayed user. It starts as the caller's object and is replaced by the server copy when
     * checkFollow succeeds. Follow clicks write the new fan count and follow flag back into it.
     */
    private User user;

    /**
     * Follow state and counts. They are seeded from user in init or from the checkFollow response,
     * and onFollowBtnClick changes them.
     */
    private boolean isAttention;
    private Long fansNum;
    private Long attentionSize;

    /**
     * Optional. When null, a message click that passes all checks does nothing.
     */
    private UserDetailsDialogListener dialogListener;

    Unbinder unbinder;
    /**
     * Read once in init and compared with the shown user's id to block messaging or following
     * oneself.
     */
    private String loginUserId;

    /**
     * Uses the BottomDialog style. Views are bound and filled during construction, before the
     * caller shows the dialog.
     */
    public UserDetailsDialog(Context context, User user) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.user = user;
        init();
    }

    private void init() {
        // The content view must be set before binding, because the binding searches the window's
        // decor view for every required id.
        setContentView(R.layout.fragment_room_user_details);

        ButterKnife.bind(this);

        loginUserId = UserProfileManager.getInstance().getLoginUserInfo().getuId();


        // When user is null, every view keeps the layout's default content.
        if (user != null) {
            // The username is preferred, and the nickname is the fallback when the username is
            // null.
            if (user.getUsername() != null)
                usernameView.setText(user.getUsername());
            else
                usernameView.setText(user.getNickname());

            GlideLoadUtils.glideLoad(context, user.getAvatar(), iv_avatar, R.drawable.tx_default_avatar_1);

            String moneyFormat = Utils.moneyFormat(user.getDonationAmount());
            tv_donationAmount.setText(MoonUtils.getSpannableString_red(context, moneyFormat));

            // A gender of 1 shows "女" and 0 shows "男". Any other non-null value leaves the
            // layout's text, and null hides the field.
            if (user.getGender() != null) {
                if (user.getGender().equals(1)) {
                    tv_gender.setText("女");
                } else if (user.getGender().equals(0)) {
                    tv_gender.setText("男");
                }
            } else {
                tv_gender.setVisibility(View.GONE);
            }

            tv_area.setText(user.getArea());

            // A server fetch is made only when a count is missing and the user is not temporary.
            // Temporary users, and users with both counts, are shown straight from the passed
            // object.
            if ((user.getFans() == null || user.getAttentionSize() == null) && !Utils.isTempUser(user)){

                checkFollow(user.getuId());
            } else {
                fansNum = user.getFans();
                attentionSize = user.getAttentionSize();
                String fans_num = Utils.numberFormat(fansNum);
                tv_fans_num.setText(MoonUtils.getSpannableString(context, fans_num));
                String attention_num = Utils.numberFormat(attentionSize);
                tv_follow_num.setText(MoonUtils.getSpannableString(context, attention_num));

                isAttention = user.isAttention();

                // Only the followed label is set here. Otherwise the button keeps its text from
                // the layout.
                if (isAttention) {
                    tv_follow.setText("已关注");
                }
            }

        }

    }

    /**
     * Opens the profile page with the current user object and asyncUserInfo set to false.
     */
    @OnClick(R.id.iv_avatar)
    void onAvatarBtnClick() {
        context.startActivity(new Intent(context, UserProfileActivity.class)
                .putExtra("chatTargetInfo", user)
                .putExtra("asyncUserInfo", false)
        );
    }

    /**
     * Checks run in order. A temporary logged-in user is sent to login, messaging oneself shows a
     * notice, and only then is the listener called.
     */
    @OnClick(R.id.rl_message)
    void onMessageBtnClick() {

        if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class)
                    .putExtra("EXTRA_CONTENT", "发消息需要先登录")
            );
            return;
        }

        if (user.getUId().equals(loginUserId)) {

            new ConfirmDialog(context, "提示", "不能向自己发消息").show();

            return;
        }

        if (null != dialogListener) {
            this.dialogListener.onMessageClick(user);
        }

    }

    /**
     * Guards run in order: a temporary target shows a notice, a temporary logged-in user is sent
     * to login, and a click on one's own entry is ignored silently.
     */
    @OnClick(R.id.ll_follow)
    void onFollowBtnClick() {

        if (Utils.isTempUser(user) ){

            new ConfirmDialog(context, "提示", "不能关注临时用户").show();

            return;
        }

        if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {

            LoginActivity.startActivity(context, "关注他需要先登录");

            return;
        }

        if (user.getUId().equals(loginUserId)) {
            return;
        }

        // The button text and count change right after the request is queued. Example: with 12
        // fans, following shows 13 and unfollowing then shows 12 again.
        if (!isAttention) { // 当前未关注
            follow(user.getuId());
            tv_follow.setText("已关注");
            isAttention = true;

            // A missing count counts as 0, so the first follow shows 1.
            if (fansNum == null) fansNum = 0L;
            fansNum ++;

            tv_fans_num.setText(MoonUtils.getSpannableString(context, Utils.numberFormat(fansNum)));
        } else {    // 当前已关注

            removeFollow(user.getuId());
            tv_follow.setText("关注");
            isAttention = false;

            if (fansNum == null) fansNum = 0L;
            fansNum --;
            // Clamped so that unfollowing with a null or zero count shows 0, not -1.
            if (fansNum < 0) fansNum = 0L;

            tv_fans_num.setText(MoonUtils.getSpannableString(context, Utils.numberFormat(fansNum)));
        }
        // Written back so the user object later passed to the profile page carries the updated
        // count and follow state.
        user.setFans(fansNum);
        user.setAttention(isAttention);

    }

    @OnClick(R.id.rl_to_user_profile)
    void onUserHomePageClick() {
        context.startActivity(new Intent(context, UserProfileActivity.class)
                .putExtra("chatTargetInfo", user)
                .putExtra("asyncUserInfo", false)
        );
    }

    public void setUserDetailsDialogListener(UserDetailsDialogListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Builds a separate plain Dialog with the same layout, no title, a transparent background, and
     * full width anchored to the bottom of the screen. It is canceled by touching outside.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog noTitleDialog = new Dialog(context, R.style.room_user_details_dialog);
        noTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noTitleDialog.setContentView(R.layout.fragment_room_user_details);
        noTitleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noTitleDialog.setCanceledOnTouchOutside(true);
        Window window = noTitleDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return noTitleDialog;
    }


    public void onDestroyView() {

        unbinder.unbind();
    }

    /**
     * Host callbacks. onMessageClick receives the shown user once the login and self checks pass.
     */
    public interface UserDetailsDialogListener {
        void onMentionClick(String userId);

        void onMessageClick(User user);
    }


    /**
     * Sends a follow request for targetUid as a form map. With no network it only shows a toast
     * and sends nothing. The response is only logged.
     */
    private void follow(String targetUid) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("targetUid", targetUid);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .addAttention(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        // A non-2xx status or an empty body counts as failure, and so does an
                        // error flag in the body below.
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: 关注失败" + response.message());
                            return;
                        }
                        if (result.isError()) {
                            Log.e(TAG, "onResponse: 关注失败" + result.getErrMsg());
                            return;
                        }
                        Log.i(TAG, "onResponse: 关注成功targetUid ：" + targetUid);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }


    /**
     * Fetches the full user record and, on success, re-seeds the follow state, the counts and the
     * donation amount from it. Name, avatar, gender and area are not refreshed.
     */
    private void checkFollow(String uid) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .getUserInfo_v1(uid)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }
                        // A null data field ends the update and leaves the values shown from init.
                        Object data = result.getData();
                        if (data == null) {
                            return;
                        }
                        // Assumes the parsed data is a fastjson JSONObject, so it can be mapped
                        // onto User.
                        JSONObject jsonObject = (JSONObject) data;
                        Log.i(TAG, "onResponse: " + jsonObject.toJSONString());
                        // From here on, clicks and opened activities use this server copy instead
                        // of the caller's object.
                        user = jsonObject.toJavaObject(User.class);

                        isAttention = user.isAttention();
                        fansNum = user.getFans();
                        attentionSize = user.getAttentionSize();
                        String moneyFormat = Utils.moneyFormat(user.getDonationAmount());
                        tv_donationAmount.setText(MoonUtils.getSpannableString_red(context, moneyFormat));

                        String fans_num = Utils.numberFormat(fansNum);
                        tv_fans_num.setText(MoonUtils.getSpannableString(context, fans_num));
                        String attention_num = Utils.numberFormat(attentionSize);
                        tv_follow_num.setText(MoonUtils.getSpannableString(context, attention_num));

                        if (isAttention) {
                            tv_follow.setText("已关注");
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());

                        // Only a transport failure reaches the user, as a "系统繁忙" dialog. HTTP
                        // errors are only logged.
                        new ConfirmDialog(context, "提示", "系统繁忙").show();

                    }
                });
    }


    /**
     * Sends the unfollow request the same way as follow. An error flag in the result is dropped
     * silently, and only a transport failure shows a dialog.
     */
    private void removeFollow(String targetUid) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("targetUid", targetUid);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .removeAttention(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }
                        if (result.isError()) {
                            return;
                        }
                        Log.i(TAG, "onResponse: 去除关注完成 targetUid：" + targetUid);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());

                        new ConfirmDialog(context, "提示", "取消关注失败").show();

                    }
                });

    }
}
