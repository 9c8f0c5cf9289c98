/*
 * Shows order notifications in a RecyclerView. Each Message's subtype picks the row type, and its
 * content is parsed as JSON into an Orders object whose status chooses one of the on* helpers that
 * fill the title and body text. Each row also gets a contact button aimed at the other party of
 * the order, and a click that opens the order detail screen. contact() first tries a local user
 * lookup and falls back to getFullUserInfo(), which fetches the user asynchronously, saves it and
 * then opens the chat. The context is cast to Activity in several places, so it must be one.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.OrderDetailActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "NotifyMessageAdapter";

    public interface InteractionListener {
        void showForwardDetail(String topicId);
    }

    private Context context;
    /**
     * Held by reference, not copied, so whoever changes it must notify the adapter, since
     * getItemCount and every bind read it directly.
     */
    private List<Message> messageList;

    private InteractionListener listener;

    public NotifyMessageAdapter(Context context, @NonNull List<Message> messageList, InteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The Message subtype is used directly as the view type, so it must match the constants
        // handled in onCreateViewHolder.
        return messageList.get(position).getSubType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        View messageItemView = null;
        // Both order-related subtypes share one layout and holder; the binding code tells them
        // apart by order status, not by subtype.
        switch (type) {
            case Constant.PUSH_MESSAGE_OFFER_TO_TOPIC_SUCCESS:
            case Constant.PUSH_MESSAGE_ORDER_INFO:
                messageItemView = LayoutInflater.from(context).inflate(R.layout.notify_message_order_item_layout, viewGroup, false);
                viewHolder = new OrderViewHolder(messageItemView);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = messageList.get(position);
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            // fastjson builds the Orders from the message's JSON content; when this yields null,
            // the row is left without binding.
            Orders orders = JSONObject.parseObject(message.getContent(), Orders.class);
            if (orders == null) {
                return;
            }

            // When the logged-in user is the order's seller, the button contacts the order's uId;
            // for anyone else it contacts the seller id. Each listener captures this row's orders,
            // so recycling replaces it on the next bind.
            if (orders.getSellerId().equals(UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
                viewHolder.tv_contact.setText("联系买家");
                viewHolder.tv_contact.setOnClickListener((View v) -> contact(orders.getuId()));
            } else {
                viewHolder.tv_contact.setText("联系卖家");
                viewHolder.tv_contact.setOnClickListener((View v) -> contact(orders.getSellerId()));
            }
            viewHolder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));
            // The status chooses the title and body, and the three cancellation statuses share
            // onOrderCancel, which tells them apart again. Other statuses set no title or body
            // here.
            switch (orders.getStatus()) {
                case 24:
                    // 竞价成功
                    onOfferSuccess(viewHolder, orders);
                    break;
                case Constant.ORDER_STATUS_PAID:
                    // 买家已经付款
                    onOrderPaid(viewHolder, orders);
                    break;
                case Constant.ORDER_STATUS_REFUNDING:
                    // 订单退款
                    onOrderRefund(viewHolder, orders);
                    break;
                case Constant.ORDER_STATUS_CANCEL_REFUND:
                    // 买家取消退款
                    onOrderCancelRefund(viewHolder);
                    break;
                case Constant.ORDER_STATUS_AGREE_REFUND:
                    // 同意退款
                    onOrderAgreeRefund(viewHolder, orders);
                    break;
                case Constant.ORDER_STATUS_REFUSE_REFUND:
                    // 拒绝退款
                    onOrderRefuseRefund(viewHolder, orders);
                    break;
                case 2:
                    // 确认收货
                    onOrderReceive(viewHolder, orders);
                    break;
                case Constant.ORDER_STATUS_SENT:
                    // 订单已发货
                    onOrderSent(viewHolder);
                    break;
                case Constant.ORDER_STATUS_BUYER_CANCELLED:
                case Constant.ORDER_STATUS_SELLER_CANCELLED:
                case Constant.ORDER_STATUS_SELLER_CANCEL_ON_PAID:
                    onOrderCancel(viewHolder, orders);
                    break;

            }
            // When the order carries a topic, the topic's title wins over the order's own name.
            // This runs after the status switch, so it overrides the name that onOrderCancel
            // writes into the same view.
            String title = orders.getName();
            Topic_1 topic = orders.getTopic();
            if (topic != null) {
                title = topic.getTitle();
            }
            viewHolder.tv_topicTitle.setText(title);

            // Opens the order detail with the order and syncOrderData set to true, via
            // startActivityForResult with request code 1, so the result comes back to the hosting
            // Activity's onActivityResult.
            viewHolder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("EXTRA_INFO_ORDER", orders);
                intent.putExtra("syncOrderData", true);
                ((Activity) context).startActivityForResult(intent, 1);
            });
        }

    }

    private void onOrderCancelRefund(OrderViewHolder viewHolder) {
        viewHolder.tv_title.setText("退款已取消");
        viewHolder.tv_content.setText("买家已经取消退款");
    }

    private void onOrderSent(OrderViewHolder viewHolder) {
        viewHolder.tv_title.setText("订单已发货");
        viewHolder.tv_content.setText("卖家已经发货，注意查收");
    }

    private void onOrderPaid(OrderViewHolder viewHolder, Orders orders) {
        viewHolder.tv_title.setText("买家已付款");
        viewHolder.tv_content.setText("买家已付款，请尽快发货");
    }

    /**
     * A missing expiry date leaves an empty string, so the message still reads, only without a
     * date.
     */
    private void onOfferSuccess(OrderViewHolder viewHolder, Orders orders) {
        viewHolder.tv_title.setText("竞价成功");
        StringBuilder sb = new StringBuilder();
        String expiryDate = "";
        if (orders.getExpiryDate() != null) {
            expiryDate = DateUtils.getTimestampString(orders.getExpiryDate());
        }
        sb.append("您需要在过期日期：").append(expiryDate).append(" 之前完成支付，否则保证金将会被扣除");
        viewHolder.tv_content.setText(sb.toString());
    }

    private void onOrderRefuseRefund(OrderViewHolder viewHolder, Orders orders) {
        viewHolder.tv_title.setText("拒绝退款");
        StringBuilder sb = new StringBuilder();
        sb.append("卖家拒绝退款,您可以进入退款详情，酌情修改后重新发起退款或取消退款；提示：充分的沟通是解决问题的关键");
        viewHolder.tv_content.setText(sb.toString());
    }

    /**
     * A user found by the local lookup opens the chat at once; otherwise getFullUserInfo fetches
     * the user and opens the chat only after a successful reply.
     */
    private void contact(String userId) {
        User user = Helper.getInstance().queryUserInfoById(userId);
        if (user != null) {
            context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", user));
        } else {
            // 发起请求服务器的请求
            getFullUserInfo(userId);
        }
    }

    private void onOrderAgreeRefund(OrderViewHolder viewHolder, Orders orders) {
        viewHolder.tv_title.setText("同意退款");
        StringBuilder sb = new StringBuilder();
        sb.append("卖家同意退款，退款金额：").append(Utils.moneyFormat(orders.getRefund()));
        viewHolder.tv_content.setText(sb.toString());
    }


    /**
     * Follows the same null-date rule as onOfferSuccess; the refund amount is formatted by
     * Utils.moneyFormat.
     */
    private void onOrderRefund(OrderViewHolder viewHolder, Orders orders) {
        viewHolder.tv_title.setText("退款申请");
        StringBuilder sb = new StringBuilder();
        String expiryDate = "";
        if (orders.getExpiryDate() != null) {
            expiryDate = DateUtils.getTimestampString(orders.getExpiryDate());
        }
        sb.append("买家申请退款，退款金额：").append(Utils.moneyFormat(orders.getRefund()))
                .append(",您需要在过期日期：").append(expiryDate).append(" 之前做出处理，否则视为同意退款；提示：充分的沟通是解决问题的关键");
        viewHolder.tv_content.setText(sb.toString());
    }



    /**
     * With no refund, the whole amount is reported. Otherwise the text shows the amount, the
     * refund and their difference, each formatted by Utils.moneyFormat; for example, an amount of
     * 100 and a refund of 30 give a remainder of 70.
     */
    private void onOrderReceive(OrderViewHolder viewHolder, Orders orders) {
        viewHolder.tv_title.setText("交易成功");
        StringBuilder sb = new StringBuilder();
        if (orders.getRefund() == null) {
            // 无退款
            sb.append("买家已确认收货，订单总金额：")
                    .append(Utils.moneyFormat(orders.getAmount()))
                    .append(" 已转至您的账户余额");
        } else {
            sb.append("买家已确认收货，订单总金额：")
                    .append(Utils.moneyFormat(orders.getAmount()))
                    .append(" ,减去退款金额：")
                    .append(Utils.moneyFormat(orders.getRefund()))
                    .append(" 后，剩余：")
                    .append(Utils.moneyFormat(orders.getAmount() - orders.getRefund()))
                    .append("已转至您的账户余额");
        }
        viewHolder.tv_content.setText(sb.toString());
    }

    /**
     * Picks the body by the exact cancellation status, and a buyer cancellation of an order whose
     * type is ORDER_TYPE_TO_AUCTION_TOPIC gets a longer text than other buyer cancellations. Any
     * other status leaves the body empty.
     */
    private void onOrderCancel(OrderViewHolder viewHolder, Orders orders) {
        viewHolder.tv_title.setText("订单取消");
        viewHolder.tv_topicTitle.setText(orders.getName());
        StringBuilder sb = new StringBuilder();
        if (orders.getStatus() == Constant.ORDER_STATUS_BUYER_CANCELLED) {
            if (orders.getType() == Constant.ORDER_TYPE_TO_AUCTION_TOPIC) {
                sb.append("买家取消订单，交易终止，已扣除订单保证金至您的账户余额");
            } else {
                sb.append("买家取消订单，交易终止");
            }
        } else if (orders.getStatus() == Constant.ORDER_STATUS_SELLER_CANCELLED) {
            sb.append("卖家取消订单，交易终止");
        } else if (orders.getStatus() == Constant.ORDER_STATUS_SELLER_CANCEL_ON_PAID) {
            sb.append("卖家取消订单，交易终止，订单金额已全额返还至账户余额");
        }
        viewHolder.tv_content.setText(sb.toString());
    }

    /**
     * Without a network connection it only shows a toast through BaseActivity, so the context must
     * be a BaseActivity here. The request runs asynchronously through Retrofit's enqueue, and the
     * chat opens from onResponse, not from this method.
     */
    private void getFullUserInfo(String userId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(userId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                CommonResult result = response.body();
                // An HTTP error, an empty body or a reply without data is only logged, and no chat
                // opens.
                if (!response.isSuccessful() || result == null || result.getData() == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }

                // The data is cast to fastjson's JSONObject before conversion, so the service must
                // return the user as a JSON object.
                User user = ((JSONObject) result.getData()).toJavaObject(User.class);
                // 设置用户的类型
                user.setType(-1);
                // insertOrReplace stores the user locally and overwrites any row with the same key
                // instead of failing on a duplicate.
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", user));
            }

            @Override
            public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                // A transport failure is only logged; the user sees no message and no chat opens.
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }


    @Override
    public int getItemCount() {
        // Gives one row per message, with no placeholder row for an empty list.
        return messageList.size();
    }

    /**
     * Shows the message as a long Snackbar anchored on the activity's decor view.
     */
    public void showToast(final String toastContent) {
        showToast(((Activity) context).getWindow().getDecorView(), toastContent);
    }

    public void showToast(final View view, final String toastContent) {
        Activity activity = (Activity) context;
        // Posted with runOnUiThread so the method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(view, toastContent, Snackbar.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * A non-static inner holder whose package-private fields are filled by the ButterKnife binding
     * class through ButterKnife.bind in the constructor.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_topic_title)
        TextView tv_topicTitle;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_contact)
        TextView tv_contact;
        @BindView(R.id.tv_date)
        TextView tv_date;

        public OrderViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
