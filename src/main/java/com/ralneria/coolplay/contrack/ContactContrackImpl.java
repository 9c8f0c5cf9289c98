/*
 * Presenter for adding a contact: addContact turns away requests that cannot apply, then
 * sendInviteMessage posts the invite and interprets the reply. The server either refuses with a
 * code, records a pending request, or returns a ready contact when the other user already has the
 * caller as a contact. In that last case the contact is written to the local database, the cached
 * contacts are cleared, and a local broadcast tells the UI to reload. Every other outcome only
 * produces a toast through the view.
 */
package com.ralneria.coolplay.contrack;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactContrackImpl implements ContactContrack.Presenter {
    private ContactContrack.View view;
    private Context context;

    private static final String TAG = "ContactContrackImpl";

    public ContactContrackImpl(ContactContrack.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void addContact(Contact contact, final String reason) {
        final User tUser = contact.getTargetUser();
        // The target user is required; without it nothing is sent and the view gets no message,
        // only a log line.
        if (tUser == null) {
            Log.e(TAG, "addContact: 联系人中没有用户信息" + contact.toString());
            return;
        }
        // Requires a logged-in user with a non-null id, since equals is called on it; trying to
        // add yourself stops here with a toast.
        if (UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(tUser.getuId())) {
            view.showToast(context.getString(R.string.not_add_myself));
            return;
        }
        if (Helper.getInstance().isNormalContact(tUser.getuId())) {//是已经互为好友的联系人
            view.showToast(context.getString(R.string.This_user_is_already_your_friend));
            return;
        }
        // A fresh Contact is built so that only the location, group, invite message and target id
        // are sent, not the whole input contact.
        final Contact updateContact = new Contact();
        updateContact.setTLocation(contact.getTLocation());
        updateContact.setGroupName(contact.getGroupName());
        sendInviteMessage(updateContact, tUser.getUId(), reason);
    }

    /**
     * 发送申请好友的邀请消息
     *
     * @param updateContact
     * @param tId
     * @param reason
     */
    private void sendInviteMessage(final Contact updateContact, final String tId, final String reason) {
        // The offline check shows a Toast directly on the context instead of going through the
        // view.
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty or null reason falls back to the default invite message resource.
        updateContact.setInviteMessage(TextUtils.isEmpty(reason) ? context.getResources().getString(R.string.default_invite_message) : reason);
        updateContact.settId(tId);
        // The request body carries the login token under "token" and the trimmed contact under
        // "ct".
        JSONObject obj = new JSONObject();
        obj.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        obj.put("ct", updateContact);
        RetrofitManager.getInstance().createRequest(UserService.class).sendInviteMessage(obj).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    int code = result.getCode();
                    switch (code) {
                        case Constant.REFUSE_ADD_CONTACT:
                            // For a refusal, the returned data is shown as the number of days
                            // before another request is allowed, so it must be non-null here.
                            view.showToast("对方已经拒绝您的添加联系人请求," + result.getData().toString() + "天后可再次添加");
                            break;
                        case Constant.REFUSE_ADD_CONTACT_IS_HAVE:
                            view.showToast("好友请求已经发起了,不能重新发起好友请求");
                            break;
                        default:
                            view.showToast("系統错误");
                            break;
                    }
                } else {
                    if (result.getData() != null) {//普通联系人,对方不需要确认
                        // Returned data is expected as a JSON object shaped like a Contact with an
                        // embedded user. That user's id becomes tId, and the group chosen in this
                        // request overrides whatever group the server sent.
                        Contact defaultContact = ((JSONObject) result.getData()).toJavaObject(Contact.class);
                        defaultContact.settId(defaultContact.getUser().getuId());
                        defaultContact.setGroupName(updateContact.getGroupName());
                        //更新本地联系人数据库
                        DBManager.getInstance().getDaoSession().getContactDao().insertOrReplace(defaultContact);
                        //更新本地数据库以后,清理缓存以便在下次从本地数据中重新加载
                        Helper.getInstance().refreshCache();
                        //通知UI联系人变更
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_contact_changed"));
                        view.showToast("你一直在对方的联系人中，添加联系人完成");
                    } else {//对方需要确认好友请求
                        view.showToast(context.getString(R.string.send_invite_message_seccess));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                // Transport failures show the same busy message as an unusable HTTP reply, without
                // logging.
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void start() {

    }
}
