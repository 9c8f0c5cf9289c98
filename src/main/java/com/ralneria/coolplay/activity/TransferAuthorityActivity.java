/*
 * Lets the user look up another user by phone number, preview that user, and, after confirming,
 * submit a request to hand management of a topic over to them. The topic arrives as the "topic"
 * parcelable extra. The search button runs searchTargetUserInfo, which queries UserService and on
 * success stores the result in targetUser and fills the user row through showTargetUserInfo. The
 * confirm button needs that stored user: it opens a confirmation dialog whose confirm action calls
 * transferAuthority, which posts the topic id and the new manager's id through TopicService.
 * targetUser is the state shared by the search, the confirm button and the user-row click.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.MoonUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferAuthorityActivity extends BaseActivity {

    private static final String TAG = "TransferTopicManger";
    @BindView(R.id.tv_live_room_title)
    TextView tv_liveRoomTitle;
    @BindView(R.id.et_phone)
    EditText etphone;
    @BindView(R.id.btn_search)
    Button btnSearch;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ll_user)
    LinearLayout ll_user;

    private Topic_1 targetTopic;
    private User targetUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surrender_manger);
        // Read the topic before binding, but its title can only be set after ButterKnife.bind has
        // filled the view fields.
        targetTopic = getIntent().getParcelableExtra("topic");
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        tv_liveRoomTitle.setText(targetTopic.getTitle());

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTargetUserInfo();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming is blocked until a search has stored a user in targetUser.
                if(targetUser == null){
                    showToast(btnConfirm, "请设置移交的用户信息");
                    return;
                }
                // Builds the confirmation text with the target's username highlighted in the
                // top-bar colour.
                SpannableString transferMsg = MoonUtils.highlight(
                        "确认移交管理权限给"+targetUser.getUsername()+"吗？移交后您将失去管理权限",
                        targetUser.getUsername(),
                        getColor(R.color.top_bar_normal_bg)
                );
                ConfirmDialog confirmDialog = new ConfirmDialog(TransferAuthorityActivity.this, "提醒",
                        transferMsg, true);
                confirmDialog.show();
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // The ids are read when confirm fires, so they come from targetUser as it
                        // is at that moment.
                        transferAuthority(targetTopic.getId(), targetUser.getuId());
                    }
                });
            }
        });
        btnConfirm.setEnabled(true);

        // Tapping the user row opens that user's profile, but only after a search has found
        // someone.
        ll_user.setOnClickListener(v -> {
            if (targetUser != null) {
                UserProfileActivity.startActivity(this, targetUser);
            }
        });
    }

    /**
     * Checks the typed phone number, refuses the logged-in user's own number, then queries the
     * server behind a progress dialog. A successful lookup replaces targetUser and refreshes the
     * user row.
     */
    private void searchTargetUserInfo(){
        hideSoftKeyboard();
        String phone = etphone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            showToast(etphone, "请输入对方电话号码");
            return;
        }
        User loginUser = UserProfileManager.getInstance().getLoginUserInfo();
        // TextUtils.equals also treats two null values as equal, so the comparison does not throw
        // when a phone is missing.
        if(TextUtils.equals(phone, loginUser.getPhone())){
            showToast(etphone, "不能移交给自己");
            return;
        }
        ProgressDialog pd = new ProgressDialog(this);
        // Stops a stray tap outside the dialog from hiding it while the lookup runs.
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在查找...");
        pd.show();
        RetrofitManager.getInstance().createRequest(UserService.class)
                .searchContact(phone)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // The dialog is dismissed before any branch, so every outcome closes it.
                        pd.dismiss();
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null){
                            Log.d(TAG, response.code()+response.message());
                            showToast(etphone, getString(R.string.system_busy));
                            return;
                        }
                        // Server-side errors: code 1006 and the phone-format constant get their
                        // own messages, and any other code gets the generic busy message.
                        if(result.isError()){
                            switch (result.getCode()){
                                case 1006:
                                    showToast(etphone, "没有对应的用户信息，请检查输入的手机号是否正确");
                                    break;
                                case Constant.PHONE_NUMBER_FORMAT_ERROR:
                                    showToast(etphone, getString(R.string.phone_number_type_error));
                                    break;
                                default:
                                    showToast(etphone, getString(R.string.system_busy));
                                    break;
                            }
                            return;
                        }
                        Object object = result.getData();
                        // Null data returns without a message and leaves any earlier targetUser
                        // and user row unchanged.
                        if(object == null){
                            return;
                        }
                        // fastjson hands back the data as a JSONObject, which is converted into a
                        // User here.
                        JSONObject jsonObject = (JSONObject) object;
                        targetUser = jsonObject.toJavaObject(User.class);
                        showTargetUserInfo();
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        pd.dismiss();
                        showToast(etphone, getString(R.string.system_busy));
                    }
                });
    }

    /**
     * Sends the transfer request with topicId and newManagerId. The confirm button is disabled and
     * the progress bar shown until a callback arrives, which keeps the request from being
     * submitted twice.
     */
    private void transferAuthority(String topicId, String newManagerId){
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("newManagerId", newManagerId);
        progressBar.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .applyTopicAuthorityTransfer(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Restores the button and progress bar before any check, so every response
                        // path leaves the screen usable again.
                        btnConfirm.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null){
                            Log.e(TAG, "onResponse: "+ response.message());
                            showToast(btnConfirm, getString(R.string.system_busy));
                            return;
                        }
                        if(result.isError()){
                            Log.e(TAG, "onResponse: "+ result.getErrMsg());
                            // Code 1020 and the invalid-parameter constant get their own messages,
                            // and any other error code gets the generic busy message.
                            switch (result.getCode()){
                                case 1020:
                                    showToast(btnConfirm, "权限不足");
                                    break;
                                case Constant.PARAMETER_INVALID:
                                    showToast(btnConfirm, "移交的聊天室类型错误");
                                    break;
                                default:
                                    showToast(btnConfirm, getString(R.string.system_busy));
                                    break;
                            }
                            return;
                        }
                        // Success means only that the request was submitted; the message says the
                        // other user still has to act on it.
                        showToast("管理权限移交的申请已提交完成，等待对方处理");
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        btnConfirm.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        Log.i(TAG, "onFailure: "+t.getMessage());
                        showToast("系统错误");
                    }
                });
    }


    /**
     * Fills the user row from targetUser, showing the username or, when that is null, the
     * nickname, and loading the avatar with Glide.
     */
    private void showTargetUserInfo(){
        if(targetUser == null){
            return;
        }
        // isShown is false when the row or any of its ancestors is hidden, so the row is made
        // visible on the first successful search.
        if(!ll_user.isShown()){
            ll_user.setVisibility(View.VISIBLE);
        }
        if(targetUser.getUsername() != null){
            tvUsername.setText(targetUser.getUsername());
        }else{
            tvUsername.setText(targetUser.getNickname());
        }
        GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), ivAvatar);
    }
}
