/*
 * Lists transfer notifications, one row per Message whose extra field holds a Transfer as JSON.
 * Binding parses that JSON and shows the target user's avatar and name, the formatted amount, the
 * account, the request time and a status line. Tapping the avatar or the contact text opens a chat
 * with the user named by the transfer's uId. That user is loaded and stored locally first when no
 * local record exists. Tapping elsewhere on the row opens WithdrawActivity for the transfer and
 * expects a result back.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.WithdrawActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Transfer;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferNotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Message> messageList;
    private static final String TAG = "TransferNotifyAdapter";
    private NotifyMessageInteractionListener listener;

    public TransferNotifyAdapter(Context context, List<Message> messageList
            ,NotifyMessageInteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The subtype becomes the view type. This only splits RecyclerView's recycling pools,
        // because every type gets the same layout.
        return messageList.get(position).getSubType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Always returns a TransferHolder, which is what makes the cast in onBindViewHolder
            // hold for every row.
            View inflate = LayoutInflater.from(context).inflate(R.layout.notify_message_transfer_item_layout, parent, false);
            return new TransferHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = messageList.get(position);
        TransferHolder transferHolder = (TransferHolder)holder;
        // The Transfer is rebuilt from the message's extra JSON on every bind. The click lambdas
        // below capture this instance, so each tap acts on the data parsed for its own row.
        Transfer transfer = JSONObject.parseObject(message.getExtra(), Transfer.class);
        User targetUser = transfer.getTargetUser();
        GlideLoadUtils.glideLoad(context,targetUser.getAvatar(),transferHolder.iv_avatar,R.drawable.tx_default_avatar_1);
        transferHolder.tv_username.setText(targetUser.getUsername());
        transferHolder.tv_amount.setText(Utils.moneyFormat(transfer.getAmount()));
        transferHolder.tv_account.setText(transfer.getAliAccount());
        transferHolder.tv_apply_time.setText(DateUtils.getTimestampString(transfer.getCreateDate()));
        transferHolder.tv_contact.setOnClickListener(v -> contact(transfer.getuId()));
        transferHolder.iv_avatar.setOnClickListener(v -> contact(transfer.getuId()));
        // The row and the two contact views have separate listeners. A tap on the avatar or the
        // contact text is handled by that view and opens the chat, not the detail screen.
        transferHolder.itemView.setOnClickListener(v -> toTransferDetail(transfer));
        // Status 1 is a new request, 2 is an abnormal order and 3 is completed. Other values clear
        // the status text.
        int status = transfer.getStatus();
        switch (status){
            case Constant.ORDER_TRANSFER_APPLY_STATUS:
                transferHolder.tv_transfer_status.setText("用户申请提现,请尽快处理");
                break;
            case Constant.ORDER_TRANSFER_ERROR_STATUS:
                transferHolder.tv_transfer_status.setText("异常提现订单");
                break;
            case Constant.ORDER_TRANSFER_SUCCESS_STATUS:
                transferHolder.tv_transfer_status.setText("已经处理,用户提现成功");
                break;
            default:
                // Clearing the text for other statuses stops a recycled holder from showing the
                // previous row's status.
                transferHolder.tv_transfer_status.setText("");
                break;
        }
    }

    /**
     * The context must be an Activity, because startActivityForResult is called on it. Request
     * code 3 lets that activity recognise the result in onActivityResult. Because the transfer
     * travels as an Intent extra, Transfer has to be Serializable or Parcelable.
     */
    private void toTransferDetail(Transfer transfer) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("EXTRA_INFO_TRANSFER",transfer);
        intent.putExtra("getTaskInfo",true);
        ((Activity)context).startActivityForResult(intent,3);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public class TransferHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.tv_username)
        TextView tv_username;
        @BindView(R.id.tv_amount)
        TextView tv_amount;
        @BindView(R.id.tv_account)
        TextView tv_account;
        @BindView(R.id.tv_apply_time)
        TextView tv_apply_time;
        @BindView(R.id.tv_transfer_status)
        TextView tv_transfer_status;
        @BindView(R.id.tv_contact)
        TextView tv_contact;

        /**
         * All eight fields are bound here from the inflated row. The holder keeps no other state.
         */
        public TransferHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * A user found by queryUserInfoById opens the chat at once. Otherwise the user is fetched
     * first, and the chat opens only if that request succeeds.
     */
    private void contact(String uid){
        User user = Helper.getInstance().queryUserInfoById(uid);
        if (user!=null){
            context.startActivity(new Intent(context, ChatActivity.class)
                    .putExtra("chatTargetInfo",user));
        }else {
            getFullUserInfo(uid);
        }
    }

    private void getFullUserInfo(String uid) {
        // When offline, a toast is shown through BaseActivity, so the context must be one. No chat
        // opens in this case.
        if (!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(UserService.class)
                .getUserInfo(uid)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        // The data check guards the JSONObject cast and the conversion below. A
                        // failed or empty response is only logged.
                        if (response.isSuccessful()&&commonResult!=null&&commonResult.getData()!=null) {
                            JSONObject data = (JSONObject) commonResult.getData();
                            User user = data.toJavaObject(User.class);
                            // The fetched user is stored with type -1 through insertOrReplace,
                            // which replaces any stored row with the same key. The user is then
                            // passed to ChatActivity as chatTargetInfo.
                            user.setType(-1);
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                            context.startActivity(new Intent(context,ChatActivity.class).
                                    putExtra("chatTargetInfo",user));
                        }else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });

    }
}
