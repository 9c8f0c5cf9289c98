/*
 * Shows contact-related push messages in a RecyclerView and lets the user answer add-contact
 * requests. Binding picks the row's look from the message sub type and read state. Accepting or
 * refusing a request posts the login token and a Contact to the server through Retrofit. On
 * success the message status is written to the local database and the whole list is redrawn.
 * Accepting also stores the new user and contact, refreshes the contact cache, broadcasts a change
 * and posts a local chat message. Feedback uses Snackbars on the UI thread, so the context must be
 * an Activity.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NotifyMessageAdapter";
    private Context context;
    /**
     * Backing list shared with the caller; status changes are made on these same Message objects,
     * so a redraw shows them.
     */
    private List<Message> messageList;
    private NotifyMessageInteractionListener listener;

    public ContactMessageAdapter(Context context, List<Message> messageList, NotifyMessageInteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the message sub type, so each sub type is recycled separately, even
        // though every type inflates the same layout.
        return messageList.get(position).getSubType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notify_message_contact_item_layout, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listeners below can use this message, and the same object reaches
        // agree, refuse and updateMsg.
        final Message notify = messageList.get(position);
        final ContactViewHolder viewHolder = (ContactViewHolder) holder;
        // Title, icon, content and date are each set only when the message has a value for them.
        if (notify.getTitle() != null) {
            viewHolder.tv_nick.setText(notify.getTitle());
        }
        if (notify.getIcon() != null) {
            GlideLoadUtils.glideLoad(context, notify.getIcon(), viewHolder.iv_avatar);
        }

        if (notify.getContent() != null) {
            viewHolder.tv_message.setText(notify.getContent());
        }

        if (notify.getCreated() != null) {
            viewHolder.tv_date.setText(DateUtils.getTimestampString(notify.getCreated()));
        }

        // Add-contact requests get answer buttons; every other sub type hides the buttons and the
        // location-permission panel.
        if (notify.getSubType() == Constant.PUSH_MESSAGE_REQUEST_ADD_CONTACT) {
            handleAddContactMessage(notify, viewHolder);
        } else {
            viewHolder.btn_agree.setVisibility(View.GONE);
            viewHolder.btn_refuse.setVisibility(View.GONE);
            viewHolder.ll_authority.setVisibility(View.GONE);
            if (notify.getSubType() == Constant.PUSH_MESSAGE_ACCEPT_ADD_CONTACT) {
                // An accepted-request row opens a chat with the sender, and only if the sender is
                // found in the cached contact user info.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        User user = Helper.getInstance().getContactUserInfo(notify.getFromId());
                        if (user != null) {
                            context.startActivity(new Intent(context, ChatActivity.class)
                                    .putExtra("chatTargetInfo", user));
                        }
                    }
                });
            }
        }
        // The long press is passed to the listener when one is set; returning false leaves the
        // event unconsumed.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(notify);
                }
                return false;
            }
        });

    }

    /**
     * Buttons are set up here only for messages in the read state. Agreed shows a disabled gray
     * agree button, refused shows a disabled gray refuse button, and any other status shows both
     * buttons enabled with the permission panel.
     */
    private void handleAddContactMessage(final Message notify, final ContactViewHolder holder) {
        if (notify.getReadState() == Constant.MESSAGE_READ_STATE_READ) {
            if (notify.getStatus() == Constant.INVITE_MESSAGE_STATUS_AGREED) {
                holder.btn_agree.setVisibility(View.VISIBLE);
                holder.btn_agree.setEnabled(false);
                holder.btn_agree.setText("已同意");
                holder.btn_agree.setBackgroundResource(R.drawable.tx_btn_shape_gray);
                holder.btn_refuse.setVisibility(View.GONE);
                holder.ll_authority.setVisibility(View.GONE);

                // Once agreed, tapping the row opens a chat with the sender's cached user info.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        User user = Helper.getInstance().getContactUserInfo(notify.getFromId());
                        context.startActivity(new Intent(context, ChatActivity.class)
                                .putExtra("chatTargetInfo", user));
                    }
                });
            } else if (notify.getStatus() == Constant.INVITE_MESSAGE_STATUS_REFUSED) {
                holder.btn_agree.setVisibility(View.GONE);
                holder.btn_refuse.setVisibility(View.VISIBLE);
                holder.btn_refuse.setEnabled(false);
                holder.btn_refuse.setText("已拒绝");
                holder.btn_refuse.setBackgroundResource(R.drawable.tx_btn_shape_gray);
                holder.ll_authority.setVisibility(View.GONE);
                // The row click is cleared so a recycled view doesn't keep a chat listener from an
                // agreed row.
                holder.itemView.setOnClickListener(null);
            } else {
                holder.btn_agree.setVisibility(View.VISIBLE);
                holder.btn_agree.setBackgroundResource(R.drawable.tx_btn_shape_white);
                holder.btn_agree.setEnabled(true);
                holder.btn_agree.setText("同意");
                holder.btn_refuse.setVisibility(View.VISIBLE);
                holder.btn_refuse.setBackgroundResource(R.drawable.tx_btn_shape_white);
                holder.btn_refuse.setEnabled(true);
                holder.btn_refuse.setText("拒绝");
                holder.ll_authority.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);
                // Each button gets a new listener on every bind, capturing this holder and
                // message, so a recycled row acts on its current message.
                holder.btn_agree.setOnClickListener(view -> agree(holder, notify));
                holder.btn_refuse.setOnClickListener(view -> refuse(holder, notify));
            }
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }


    /**
     * Inner class whose package-visible fields are filled by ButterKnife.bind in the constructor,
     * through the matching _ViewBinding class.
     */
    protected class ContactViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.tv_nick)
        TextView tv_nick;
        @BindView(R.id.tv_message)
        TextView tv_message;
        @BindView(R.id.btn_agree)
        Button btn_agree;
        @BindView(R.id.btn_refuse)
        Button btn_refuse;
        @BindView(R.id.tv_date)
        TextView tv_date;
        @BindView(R.id.ll_authority)
        LinearLayout ll_authority;
        @BindView(R.id.cb_location)
        CheckBox cb_location;

        public ContactViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private void refuse(ContactViewHolder holder, Message notify) {
        // The refusal is sent only after the user confirms the dialog. The text warns that the
        // sender can't send a new request for five days.
        ConfirmDialog dialog = new ConfirmDialog(context, "提醒",
                "拒绝后对方在5天内无法再向你发送好友请求", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                refuseInvitation(holder, notify);
            }
        });
        dialog.show();
    }

    private void refuseInvitation(final ContactViewHolder holder, final Message message) {
        final Contact contact = new Contact();
        // Only the sender id is set on the Contact; the server gets it under "ct" next to the
        // login token.
        contact.settId(message.getFromId());
        JSONObject param = new JSONObject();
        param.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        param.put("ct", contact);
        RetrofitManager.getInstance().createRequest(UserService.class).refuseAddContact(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // An HTTP error or an empty body is logged and shown as the busy message, and the
                // status stays unchanged.
                if (response.isSuccessful() && result != null) {
                    // An error shows the login-expired message for code 1004, else the busy
                    // message, and returns before the status is changed, so the row stays pending.
                    if (result.isError()) {
                        toast(holder.btn_refuse, context.getString(result.getCode() == Constant.TOKEN_INVALID ? R.string.login_expire : R.string.system_busy));
                        return;
                    }
                    toast(holder.btn_refuse, context.getString(R.string.refuse_invite));
                    // The status is saved before the redraw, so the rebind takes the refused
                    // branch and disables the buttons.
                    updateMsg(message, Constant.INVITE_MESSAGE_STATUS_REFUSED);
                    notifyDataSetChanged();
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    toast(holder.btn_refuse, context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Network failures show the busy message and leave the request pending.
                toast(holder.btn_refuse, context.getString(R.string.system_busy));
            }
        });
    }

    //同意添加联系人
    private void agree(final ContactViewHolder holder, final Message message) {
        // If the sender is already a normal contact, the message is only marked agreed locally and
        // no request is sent.
        if (Helper.getInstance().isNormalContact(message.getFromId())) {
            updateMsg(message, Constant.INVITE_MESSAGE_STATUS_AGREED);
            notifyDataSetChanged();
            toast(holder.btn_agree, "对方已经是你的的好友");
            return;
        }
        Contact contact = new Contact();
        // The location checkbox becomes the string flag "1" when checked and "0" otherwise.
        if (holder.cb_location.isChecked()) {
            contact.setTLocation("1");
        } else {
            contact.setTLocation("0");
        }
        addContactToService(holder, contact, message);
    }


    //向服务器发送同意添加联系人的请求
    private void addContactToService(final ContactViewHolder holder, final Contact contact, final Message message) {
        // The progress dialog can't be closed by touching outside it, and both callbacks dismiss
        // it before doing anything else.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在保存联系人信息");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        contact.settId(message.getFromId());
        JSONObject param = new JSONObject();
        param.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        param.put("ct", contact);
        RetrofitManager.getInstance().createRequest(UserService.class).addContact(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                pd.dismiss();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        toast(holder.btn_agree, context.getString(R.string.add_contact_faile));
                    } else {
                        // 插入数据到数据库，更新内存中缓存的好友列表，发送通知给聊天页面等
                        User user = new User(message.getFromId());
                        user.setUsername(message.getTitle());
                        user.setAvatar(message.getIcon());
                        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                        // The server's data object is read as a Contact, and its tId is replaced
                        // with the id of its embedded user before it is stored.
                        Contact contact = ((JSONObject) result.getData()).toJavaObject(Contact.class);
                        contact.settId(contact.getUser().getuId());
                        DBManager.getInstance().getDaoSession().getContactDao().insertOrReplace(contact);
                        // The cache is refreshed after both inserts, so it includes the new
                        // contact.
                        Helper.getInstance().refreshCache();
                        updateMsg(message, Constant.INVITE_MESSAGE_STATUS_AGREED);
                        notifyDataSetChanged();
                        toast(holder.btn_agree, context.getString(R.string.add_contact_success));
                        // Screens that listen for "action_contact_changed" are told that the
                        // contact list has changed.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_contact_changed"));

                        // 生成一条本地消息，提示已添加联系人
                        Message msg = new Message();
                        // The message is from the new contact to the logged-in user, visible, C2C
                        // and of text sub type, so it shows in that chat as sent by the contact.
                        msg.setId(IDUtils.genOrderItemId());
                        msg.setFromId(user.getuId());
                        msg.setToId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                        msg.setVisible(Constant.MESSAGE_VISIBLE);
                        msg.setType(Constant.C2C_MESSAGE);
                        msg.setSubType(Constant.IM_TYPE_TEXT);
                        msg.setContent("添加联系人完成");
                        msg.setCreated(new Date());
                        IMSClientBootstrap.getInstance().sendLocalMessage(msg);
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    toast(holder.btn_agree, context.getString(R.string.system_busy));
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                pd.dismiss();
                toast(holder.btn_agree, context.getString(R.string.system_busy));
            }
        });
    }

    /**
     * Changes the message object in place and updates the same row in the database; callers redraw
     * afterward.
     */
    private void updateMsg(Message message, int status) {
        message.setStatus(status);
        DBManager.getInstance().getDaoSession().getMessageDao().update(message);
    }

    /**
     * Posts to the UI thread so it works from any caller thread. The context cast fails if the
     * adapter was given a context that isn't an Activity.
     */
    private void toast(View view, String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
