/*
 * Lets a logged-in user find another user by an 11-digit phone number and send that user a contact
 * invitation. A search runs through Retrofit's UserService, and the data of a successful result is
 * converted into targetUser, which fills the result row; a User passed in the "chatTargetInfo"
 * extra fills the row directly without a search. addContact checks login, the presence of a
 * target, self-addition and existing friendship, in that order, and then posts a Contact carrying
 * a location flag and invite text. When the invite reply carries data, a local notify message
 * built from it is handed to the IM client.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.SearchView;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddContactActivity extends BaseActivity {

    private static final String TAG = "AddContactActivity";
    private static final int QUERY_FAILURE = 0;
    private static final int QUERY_SUCCESS_HAVE_NO_ONE = 1;
    private static final int QUERY_SUCCESS_GET_IT = 2;
    /**
     * Set either from the intent extra or from a successful search, and read by
     * showTargetUserInfo, addContact and sendInviteMessage; it stays null until one of those sets
     * it.
     */
    private User targetUser;
    private LinearLayout searchedUserLayout;
    private TextView nameText;
    private ImageView avatar;
    private ProgressDialog progressDialog;
    private EditText et_reason;
    private SearchView searchView;
    /**
     * Its checked state becomes the Contact's TLocation value: "1" when checked, "0" otherwise.
     */
    private CheckBox cb_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        searchedUserLayout = findViewById(R.id.ll_user);
        nameText = findViewById(R.id.tv_nick);
        avatar = findViewById(R.id.avatar);
        et_reason = findViewById(R.id.et_reason);
        cb_location = findViewById(R.id.cb_location);
        searchView = findViewById(R.id.search_view);
        searchView.setListener(new SearchView.InteractionListener() {
            @Override
            public void onSearch(String key) {
                // The empty case is handled first, so a blank search gives the prompt rather than
                // the format error.
                if (TextUtils.isEmpty(key)) {
                    showToast_v1("请输入要查找的电话号码");
                    return;
                }
                if (!Utils.checkMobileNum(key)) {
                    showToast_v1("请输入11位电话号码");
                    return;
                }
                searchContact(key);
            }

            @Override
            public void onTextChange(String searchKey) {
            }
        });

        // Opening the screen with this extra shows that user at once, so the invite can be sent
        // without searching.
        if (getIntent().hasExtra("chatTargetInfo")) {
            targetUser = getIntent().getParcelableExtra("chatTargetInfo");
            showTargetUserInfo();
        }
    }

    public void searchContact(String key) {
        // The network check comes before the progress dialog, so no dialog or request appears when
        // offline.
        hideSoftKeyboard();
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Hides the previous result while the new search runs; it becomes visible again only
        // through showTargetUserInfo.
        if (searchedUserLayout.isShown()) {
            searchedUserLayout.setVisibility(View.INVISIBLE);
        }
        // Kept as a local final so both callbacks dismiss this same dialog; every response path
        // dismisses it first.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在查找...");
        pd.show();
        Call<CommonResult> call = RetrofitManager.getInstance()
                .createRequest(UserService.class).searchContact(key);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                pd.dismiss();
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    // Any error flag is shown as the number being unregistered or hidden, whatever
                    // the error code.
                    if (commonResult.isError()) {
                        showToast(searchView, "该号码没有注册或者对方已经开启隐身模式");
                        return;
                    }
                    // Relies on the body's data arriving as a fastjson JSONObject, which is then
                    // converted field by field into a User.
                    JSONObject jsonObject = (JSONObject) commonResult.getData();
                    targetUser = jsonObject.toJavaObject(User.class);
                    showTargetUserInfo();
                } else {
                    Log.d(TAG, response.code() + response.message());
                    showToast(searchView, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                pd.dismiss();
                showToast(searchView, getString(R.string.system_busy));
            }
        });

    }

    /**
     * Shows the username when it is present and falls back to the phone number, then loads the
     * avatar with a camera icon as the placeholder.
     */
    public void showTargetUserInfo() {
        searchedUserLayout.setVisibility(View.VISIBLE);
        if (targetUser.getUsername() != null) {
            nameText.setText(targetUser.getUsername());
        } else {
            nameText.setText(targetUser.getPhone());
        }
        if (targetUser != null) {
            GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), avatar, R.drawable.fx_icon_camera);
        }
    }

    /**
     * Checks run in a fixed order: temporary users are sent to LoginActivity with a message, then
     * a missing target, the user's own id and an existing contact each stop the request with a
     * toast.
     */
    public void addContact(View view) {
        hideSoftKeyboard();
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        if (Utils.isTempUser(user)) {
            LoginActivity.startActivity(this, "添加联系人需要先登录");
            return;
        }
        if (targetUser == null) {
            showToast_v1("请先查找要添加的联系人");
            return;
        }
        if (user.getuId().equals(targetUser.getuId())) {
            showToast(view, getString(R.string.not_add_myself));
            return;
        }

        if (Helper.getInstance().isNormalContact(targetUser.getuId())) {
            showToast(view, getString(R.string.This_user_is_already_your_friend));
            return;
        }
        Contact contact = new Contact();
        // The checkbox becomes a "1" or "0" string on the Contact sent to the server.
        if(cb_location.isChecked()){
            contact.setTLocation("1");
        }else{
            contact.setTLocation("0");
        }
        sendInviteMessage(contact);
    }

    /**
     * 发送邀请信息
     *
     * @param contact
     */
    private void sendInviteMessage(Contact contact) {
        // Held in a field rather than a local so both callbacks can dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        final String reason = et_reason.getText().toString();
        // An empty reason is replaced by the default invite string resource, so the invite message
        // is never empty.
        final String s = TextUtils.isEmpty(reason) ? getResources().getString(R.string.default_invite_message) : reason;
        contact.setInviteMessage(s);
        contact.settId(targetUser.getuId());
        Call<CommonResult> call = RetrofitManager.getInstance()
                .createRequest(UserService.class).sendInviteMessage(contact);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressDialog.dismiss();
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    // For a refusal, the data's toString is placed into the message as the number
                    // of days before the user may try again.
                    if (commonResult.isError() && commonResult.getCode() == Constant.REFUSE_ADD_CONTACT) {
                        showToast(searchView, "对方已经拒绝您的添加联系人请求," +
                                commonResult.getData().toString() + "天后可再次添加");
                        return;
                    }
                    // Code 1049 means a request to this user is already pending.
                    if (commonResult.isError()) {
                        // Every other error code gets the generic busy message.
                        showToast(searchView, commonResult.getCode() == Constant.REFUSE_ADD_CONTACT_IS_HAVE ? "好友请求已经发起了,不能重新发起好友请求" : getString(R.string.system_busy));
                        return;
                    }
                    // When data is present, it holds a Contact whose user becomes the sender and
                    // the logged-in user the receiver, so the local message reads as an incoming
                    // accept-contact notice with the whole contact stored as JSON in extra.
                    if(commonResult.getData() != null){
                        JSONObject jsonObject = (JSONObject)commonResult.getData();
                        Contact inviteContact = jsonObject.toJavaObject(Contact.class);
                        User friendUserInfo = inviteContact.getUser();
                        Message message = new Message();
                        message.setId(IDUtils.genOrderItemId());
                        message.setFromId(friendUserInfo.getuId());
                        message.setToId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                        message.setType(Constant.NOTIFY_MESSAGE);
                        message.setSubType(Constant.PUSH_MESSAGE_ACCEPT_ADD_CONTACT);
                        message.setExtra(JSONObject.toJSONString(inviteContact));
                        message.setVisible(Constant.MESSAGE_VISIBLE);
                        message.setCreated(new Date());
                        IMSClientBootstrap.getInstance().sendLocalMessage(message);
                    }
                    // Shown after any successful non-error reply, whether or not the reply
                    // included data.
                    showToast(searchView, getString(R.string.send_invite_message_seccess));
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(searchView, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressDialog.dismiss();
                showToast(searchView, getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void back(View view) {
        finish();
    }
}
