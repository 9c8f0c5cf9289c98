/*
 * Feeds a RecyclerView with the user's order records: one empty-state row when the list is empty,
 * otherwise one row per order. Rows are styled by order type. Advertisement-slot orders go through
 * showAdvertisementOrder, topic auctions through a status switch with bid dialogs, and every other
 * type through a simpler status switch. Taps open order, topic or advertisement screens, several
 * of them with startActivityForResult, so the context must be an Activity. A long press asks for
 * confirmation, then deletes the order on the server and removes it from the shared list only
 * after a successful reply.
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
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AdvertisementActivity;
import com.ralneria.coolplay.activity.OrderDetailActivity;
import com.ralneria.coolplay.activity.SetAdvertisementContentActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.OrderService;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.OfferDialogV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的竞价记录适配器
 *
 */
public class OrderRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * 跳转到订单详情页的请求码
     */
    public static final int REQUEST_CODE_TO_ORDER_DETAIL = 0x01;
    /**
     * Request codes given to startActivityForResult for the set-advertisement screen and the
     * advertisement screen, so the host Activity's result callback can tell these launches apart.
     */
    public static final int REQUEST_CODE_SET_ADVERTISEMENT = 0x3E8;
    public static final int REQUEST_CODE_OFFER = 0x7D0;
    private static final String TAG = "DonationRecordAdapter";
    /**
     * Cast to Activity wherever a screen is started for result, so the adapter must be built with
     * an Activity rather than an application context.
     */
    private final Context context;
    /**
     * Kept by reference. deleteOrder removes items from this same list object, so the owner of the
     * list sees the removal too.
     */
    private final List<Orders> ordersList;
    /**
     * View type reported only for an empty list. onCreateViewHolder treats every other value as an
     * order row.
     */
    private static final int ITEM_TYPE_NO_DATA = -1;

    public OrderRecordAdapter(Context context, List<Orders> ordersList) {
        this.ordersList = ordersList;
        this.context = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type except the empty marker gets the offer layout, so all order types share
        // one holder class.
        if (viewType != ITEM_TYPE_NO_DATA){
            View view = LayoutInflater.from(context).inflate(R.layout.my_offer_record_item_layout, parent, false);
            return new OfferViewHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(view);
        }


    }

    /**
     * 绑定数据到xml中
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // With an empty list the only row is the no-data placeholder, which has nothing to bind.
        // Returning here also keeps it away from the OfferViewHolder cast below.
        if(ordersList.size()==0){
            return;
        }

        final Orders data = ordersList.get(position);
        final OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
        // Holders are recycled, so listeners left by a previous order are cleared first. Each
        // branch below then sets only the listeners its state needs.
        offerViewHolder.itemView.setOnClickListener(null);
        offerViewHolder.tv_tips.setOnClickListener(null);
        offerViewHolder.tv_tips.setClickable(false);

        // type is unboxed for the int comparisons below, so every order must carry a type.
        Integer type = data.getType();
        if(type ==Constant.ORDER_TYPE_TO_ADVERTISEMENT){//广告位竞拍
            showAdvertisementOrder(data, offerViewHolder);
        }else if(type==Constant.ORDER_TYPE_TO_AUCTION_TOPIC){//话题竞拍
            // The topic's price is the leading bid. It fills tv_maxAmount and is compared with
            // this order's amount to decide the tip.
            final Topic_1 topic = data.getTopic();
            offerViewHolder.tv_title.setText(topic.getTitle());


            offerViewHolder.tv_orderType.setText("[拍卖]");
            offerViewHolder.tv_maxAmount.setText(Utils.numberFormat(topic.getPrice()));

            // Any status without a matching case falls into default, which treats the auction as
            // still running.
            switch (data.getStatus()) {
                default://竞价进行中
                    offerViewHolder.tv_status.setText("竞价进行中...");
                    offerViewHolder.tv_tips.setVisibility(View.VISIBLE);
                    // Example: topic price 120 and my amount 100 give a red amount and a tip
                    // showing the gap 120 - 100 = 20. At 120 or more, the tip says this order
                    // holds the top bid.
                    if (data.getAmount() < topic.getPrice()) {
                        offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.rp_money_red_light));
                        offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
                        offerViewHolder.tv_tips.setText("出价已经落后 ￥ " + Utils.numberFormat(topic.getPrice() - data.getAmount()) + " ，点我去继续出价");
                        offerViewHolder.tv_tips.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog reports a successful bid amount. Writing it to both
                                // the order and the topic makes them equal, so the rebind for this
                                // position shows the top-bidder tip.
                                OfferDialogV1 dialog = new OfferDialogV1(context, topic, new OfferDialogV1.InteractionListener() {
                                    @Override
                                    public void onOfferSuccess(double offerAmount) {
                                        //刷新当前的竞价记录
                                        data.setAmount(offerAmount);
                                        topic.setPrice(offerAmount);
                                        notifyItemChanged(position);
                                    }


                                });
                                dialog.show();
                            }
                        });
                    } else {
                        offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.text_black));
                        offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
                        offerViewHolder.tv_tips.setText("目前是最高出价保持者");

                        offerViewHolder.tv_tips.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OfferDialogV1 dialog = new OfferDialogV1(context, topic, new OfferDialogV1.InteractionListener() {
                                    @Override
                                    public void onOfferSuccess(double offerAmount) {
                                        //刷新当前的竞价记录
                                        data.setAmount(offerAmount);
                                        topic.setPrice(offerAmount);
                                        notifyItemChanged(position);
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                    // Only running auctions open the topic page, and getFullTopic fetches the
                    // topic fresh from the server by id rather than using the embedded one.
                    offerViewHolder.itemView.setOnClickListener(v -> {//获取话题详情 并跳转到话题详情页
                        getFullTopic(topic.getId());
                    });
                    break;
                // Settled statuses go through toOrderDetail, which sets the tip text and makes the
                // row open the order detail screen.
                case -1://问题订单
                    offerViewHolder.tv_status.setText("问题处理中...");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;
                case Constant.ORDER_STATUS_OFFER_SUCCESS://竞价成功 待支付
                    offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.text_black));
                    offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.rp_money_red_light));
                    offerViewHolder.tv_status.setText("竞价成功");
                    offerViewHolder.tv_tips.setVisibility(View.VISIBLE);
                    toOrderDetail(data, offerViewHolder, "支付订单");

                    break;
                // The row keeps the null click listener set above, so only the tip reacts. A bid
                // placed from its dialog updates the order and topic the same way as in the
                // running case.
                case Constant.ORDER_STATUS_OFFER_FAIL://竞价失败
                    offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.text_gray));
                    offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                    offerViewHolder.tv_status.setText("竞价失败");
                    offerViewHolder.tv_tips.setText("查看出价记录");
                    offerViewHolder.tv_tips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OfferDialogV1 dialog = new OfferDialogV1(context, topic, new OfferDialogV1.InteractionListener() {
                                @Override
                                public void onOfferSuccess(double offerAmount) {
                                    data.setAmount(offerAmount);
                                    topic.setPrice(offerAmount);
                                    notifyItemChanged(position);


                                }

                            });
                            dialog.show();
                        }
                    });
                    break;
                case Constant.ORDER_STATUS_PAID://已支付
                    // sendStatus can be null, and checking it first keeps the unboxing comparison
                    // from throwing. A paid order that has been sent shows the sent label.
                    if (data.getSendStatus() != null && data.getSendStatus() == Constant.ORDER_SEND_STATUS_SENT) {
                        offerViewHolder.tv_status.setText("已发货");
                    } else {
                        offerViewHolder.tv_status.setText("已支付");
                    }
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;
                case Constant.ORDER_STATUS_AGREE_REFUND://同意退款

                    offerViewHolder.tv_status.setText("同意退款");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");

                    break;

                case Constant.ORDER_STATUS_SENT://已发货
                    offerViewHolder.tv_status.setText("已发货");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;

                case Constant.ORDER_STATUS_TRADE_SUCCESS://交易完成
                    offerViewHolder.tv_status.setText("交易成功");

                    toOrderDetail(data, offerViewHolder, "查看订单详情");

                    break;
                case Constant.ORDER_STATUS_CANCEL_REFUND://取消退款
                    offerViewHolder.tv_status.setText("取消退款");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;
                case Constant.ORDER_STATUS_REFUNDING://退款中
                    offerViewHolder.tv_status.setText("退款中...");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;
                case Constant.ORDER_STATUS_REFUND_COMPLETED://退款完成
                    offerViewHolder.tv_status.setText("退款完成");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;
                case Constant.ORDER_STATUS_REFUSE_REFUND://拒绝退款
                    offerViewHolder.tv_status.setText("拒绝退款");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;

                // Both seller-cancel statuses share one label and the same detail action.
                case Constant.ORDER_STATUS_SELLER_CANCELLED:
                case Constant.ORDER_STATUS_SELLER_CANCEL_ON_PAID://卖家已取消
                    offerViewHolder.tv_status.setText("卖家已取消");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;

                case Constant.ORDER_STATUS_BUYER_CANCELLED://买家已取消
                    offerViewHolder.tv_status.setText("买家已取消");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;
                case Constant.ORDER_STATUS_EXPIRED://已过期

                    offerViewHolder.tv_status.setText("已过期");
                    toOrderDetail(data, offerViewHolder, "查看订单详情");
                    break;
            }
            // Shows the last update time, falling back to the creation time for orders never
            // updated.
            offerViewHolder.tv_date.setText(DateUtils.getTimestampString(data.getUpdated()==null?data.getCreated():data.getUpdated()));
        }else {//其他类型订单
            // Other order types open the detail screen with plain startActivity, so no result
            // comes back, unlike the rows set up by toOrderDetail.
            offerViewHolder.itemView.setOnClickListener(v -> context.startActivity( new Intent(context, OrderDetailActivity.class)
                    .putExtra("EXTRA_INFO_ORDER", data)));
            // These raw status codes are matched directly rather than through Constant, and only
            // the listed values set a label.
            switch (data.getStatus()) {
                case 0://等待支付
                    offerViewHolder.tv_status.setText("等待支付");
                    break;
                case 1://已发货
                    offerViewHolder.tv_status.setText("已发货");
                    break;
                case 2://已收货
                    offerViewHolder.tv_status.setText("已收货");
                    break;
                case 3://已支付
                    offerViewHolder.tv_status.setText("已支付");
                    break;
                case 4://已过期
                    offerViewHolder.tv_status.setText("已过期");
                    break;
                case 5://已取消
                    offerViewHolder.tv_status.setText("已取消");
                    break;
                case 8://退款进行中...
                    offerViewHolder.tv_status.setText("退款中...");
                    break;
                case 9://退款完成
                    offerViewHolder.tv_status.setText("退款完成");
                    break;
            }
            offerViewHolder.tv_date.setText(DateUtils.getTimestampString(data.getUpdated()==null?data.getCreated():data.getUpdated()));
        }

        // Runs for every order row, including advertisement rows that returned early from
        // showAdvertisementOrder.
        offerViewHolder.tv_myAmount.setText(Utils.numberFormat(data.getAmount()));


        // The long press always consumes the event, because showDeleteDialog returns true.
        holder.itemView.setOnLongClickListener(v ->
                showDeleteDialog(data, position)
        );
    }

    /**
     * 显示广告位类型订单
     *
     * @param data
     * @param offerViewHolder
     */
    private void showAdvertisementOrder(Orders data, OfferViewHolder offerViewHolder) {
        // When the order has no advertisement, nothing is filled here. The row then shows only the
        // amount set back in onBindViewHolder.
        Advertisement advertisement = data.getAdvertisement();
        if (advertisement == null) {
            Log.e(TAG, "showAdvertisementOrder: 广告信息为空");
            return;
        }
        // Stamps the order id onto the advertisement, which is the object passed as the extra to
        // the advertisement screens below.
        advertisement.setoId(data.getId());

        offerViewHolder.tv_title.setText(advertisement.getTitle());
        offerViewHolder.tv_orderType.setText("[广告位]");
        Date orderStartDate = data.getCreated();
        Date orderEndDate = data.getExpiryDate();
        // Without both dates, neither the date range nor the schedule checks in the success case
        // can run, so status and tip are left as they are.
        if (orderStartDate == null || orderEndDate == null) {
            return;
        }
        // Formats both ends to the hour and joins them with the range word, instead of the single
        // timestamp used for other order types.
        offerViewHolder.tv_date.setText(DateUtils.dateToString(orderStartDate, "yyyy-MM-dd HH") + " 到 " + DateUtils.dateToString(orderEndDate, "yyyy-MM-dd HH"));

        // Same default-as-running rule as topic auctions, but the leading amount comes from the
        // advertisement, and every running row opens the advertisement screen for result.
        switch (data.getStatus()) {
            default://竞价进行中
                offerViewHolder.tv_status.setText("竞价进行中...");
                offerViewHolder.tv_tips.setVisibility(View.VISIBLE);
                // Example: advertisement amount 50 and my amount 30 give a red amount and a tip
                // showing the gap 50 - 30 = 20.
                if (data.getAmount() < advertisement.getAmount()) {
                    offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.rp_money_red_light));
                    offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
                    offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                    offerViewHolder.tv_tips.setText("出价已经落后 ￥ " + Utils.numberFormat(advertisement.getAmount() - data.getAmount()) + " ，点我去继续出价");

                } else {
                    offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.text_black));
                    offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
                    offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                    offerViewHolder.tv_tips.setText("目前是最高出价保持者");

                }
                offerViewHolder.itemView.setOnClickListener(v -> {//跳转到广告详情页
                    ((Activity) context).startActivityForResult(new Intent(context, AdvertisementActivity.class).putExtra("advertisement", advertisement),
                            REQUEST_CODE_OFFER);
                });
                break;
            case Constant.ORDER_STATUS_OFFER_FAIL://竞价失败
                offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.text_gray));
                offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                offerViewHolder.tv_status.setText("竞价失败");
                offerViewHolder.tv_tips.setVisibility(View.GONE);
                break;
            // Matched as the literal 6. The tip and the tap action depend on where now falls
            // against the order's start and expiry dates, and on whether updateCount is set.
            case 6://竞价成功
                offerViewHolder.tv_myAmount.setTextColor(context.getResources().getColor(R.color.text_black));
                offerViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.rp_money_red_light));
                offerViewHolder.tv_status.setText("竞价成功");
                offerViewHolder.tv_tips.setVisibility(View.VISIBLE);
                Integer updateCount = advertisement.getUpdateCount();
                Date now = new Date();

                // A start at or after now means the slot has not begun. Both branches open the
                // content editor, and only the tip text and colour differ.
                if (orderStartDate.after(now)||orderStartDate.equals(now)) {
                    if (updateCount == null) {//去设置广告
                        offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                        offerViewHolder.tv_tips.setText("去设置广告");
                        offerViewHolder.itemView.setOnClickListener(v -> toSetAdvertisement(advertisement));

                    } else {//已设置广告
                        offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.text_black));
                        offerViewHolder.tv_tips.setText("广告已经设置");
                        offerViewHolder.itemView.setOnClickListener(v -> toSetAdvertisement(advertisement));
                    }
                } else if (orderEndDate.after(now)) {
                    if (updateCount == null) {//去设置广告
                        offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                        offerViewHolder.tv_tips.setText("去设置广告");
                        offerViewHolder.itemView.setOnClickListener(v -> toSetAdvertisement(advertisement));
                    } else {//广告展示中
                        offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.text_black));
                        offerViewHolder.tv_tips.setText("广告展示中...");
                    }
                } else {
                    if (updateCount == null) {
                        offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.text_gray));
                        offerViewHolder.tv_tips.setText("广告已过期");

                    } else {//已设置广告
                        offerViewHolder.tv_tips.setTextColor(context.getResources().getColor(R.color.text_gray));
                        offerViewHolder.tv_tips.setText("广告展示已经结束");
                    }
                }

                break;
        }
    }

    /**
     * The result returns to the host Activity tagged with REQUEST_CODE_SET_ADVERTISEMENT.
     */
    private void toSetAdvertisement(Advertisement advertisement) {
        ((Activity) context).startActivityForResult(new Intent(context, SetAdvertisementContentActivity.class)
                .putExtra("advertisement", advertisement), REQUEST_CODE_SET_ADVERTISEMENT);
    }

    /**
     * 长按删除订单弹窗
     *
     * @param orders
     * @param position
     */
    private boolean showDeleteDialog(Orders orders, int position) {

        // The confirm action runs deleteOrder with the order and the position captured when the
        // row was bound.
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提醒",
                "删除订单后，该订单将不再显示", true);
        confirmDialog.setConfirmListener(() -> deleteOrder(orders, position));
        confirmDialog.show();
        return true;
    }

    /**
     * 删除订单
     *
     * @param orders
     * @param position
     */
    private void deleteOrder(Orders orders, int position) {

        List<String> orderIds = new ArrayList<>();
        orderIds.add(orders.getId());

        // The logged-in user's id picks the endpoint. If it matches the order's uId, the order is
        // deleted as buyer, otherwise as seller. Both callbacks treat the reply the same way.
        if (orders.getuId().equals(UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
            RetrofitManager.getInstance().createRequest(OrderService.class).deleteOrdersForBuyer(orderIds)
                    .enqueue(new Callback<CommonResult>() {
                        @Override
                        public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                            CommonResult result = response.body();
                            if (response.isSuccessful() && result != null) {
                                if (result.isError()) {//系统错误
                                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                                } else {
                                    Log.d(TAG, "onResponse: 订单删除完成");

                                    // Runs only after the server accepts. The item is removed,
                                    // then the rows after it are rebound so their captured
                                    // positions shift down. Example: removing index 2 of 5 leaves
                                    // 4 and refreshes 4 - 2 = 2 rows from index 2.
                                    ordersList.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, ordersList.size() - position);

                                }
                            } else {
                                // HTTP errors, error results and network failures are only logged,
                                // and the list and screen stay unchanged.
                                Log.e(TAG, "onResponse: " + response.message());

                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                            Log.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
        } else {
            RetrofitManager.getInstance().createRequest(OrderService.class).deleteOrdersForSeller(orderIds)
                    .enqueue(new Callback<CommonResult>() {
                        @Override
                        public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                            CommonResult result = response.body();
                            if (response.isSuccessful() && result != null) {
                                if (result.isError()) {//系统错误
                                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                                } else {
                                    Log.d(TAG, "onResponse: 订单删除完成");

                                    ordersList.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, ordersList.size() - position);

                                }
                            } else {
                                Log.e(TAG, "onResponse: " + response.message());

                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                            Log.e(TAG, "onFailure: " + t.getMessage());
                        }
                    });
        }


    }


    /**
     * Sets the tip text and makes the whole row start the order detail screen for result with
     * REQUEST_CODE_TO_ORDER_DETAIL. The order travels as the EXTRA_INFO_ORDER extra.
     */
    private void toOrderDetail(Orders order, OfferViewHolder offerViewHolder, String tipsText) {
        offerViewHolder.tv_tips.setText(tipsText);
        offerViewHolder.itemView.setOnClickListener(v -> {//跳转到订单详情页
            ((Activity) context).startActivityForResult(new Intent(context, OrderDetailActivity.class)
                    .putExtra("EXTRA_INFO_ORDER", order), REQUEST_CODE_TO_ORDER_DETAIL);
        });
    }

    /**
     * 获取话题详情 并跳转到话题详情页
     *
     * @param topicId
     */
    private void getFullTopic(String topicId) {

        // Opens the topic page only when the reply succeeds, is not an error and carries data.
        // Error results and empty data leave the screen unchanged, and network failures are only
        // logged.
        RetrofitManager.getInstance().createRequest(TopicService.class).get(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {

                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {//系统错误

                            } else {
                                Log.d(TAG, "onResponse: 获取完成topic "+"完成");
                                // The data field is cast to fastjson's JSONObject and then mapped
                                // onto Topic_1 for the intent extra.
                                JSONObject jsonObject = (JSONObject) result.getData();
                                if (jsonObject == null) {
                                    return;
                                }
                                Topic_1 topic = jsonObject.toJavaObject(Topic_1.class);
                                context.startActivity(new Intent(OrderRecordAdapter.this.context,
                                        TopicDetailsActivity.class).putExtra("topic", topic));

                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }


    @Override
    public int getItemCount() {
        // An empty list still reports one item, so the no-data row is shown.
        if (ordersList.size() == 0) {

            return 1;
        }
        return ordersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (ordersList.size() == 0) {
            return ITEM_TYPE_NO_DATA;
        }
        // The order's type doubles as the view type, and onCreateViewHolder only checks whether it
        // equals the empty marker.
        return ordersList.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when earlier items are removed.
        return position;
    }

    /**
     * The generated ViewBinding class fills these package-visible fields when ButterKnife.bind
     * runs in the constructor.
     */
    class OfferViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tv_title;

        @BindView(R.id.tv_status)
        TextView tv_status;

        @BindView(R.id.tv_date)
        TextView tv_date;

        @BindView(R.id.tv_my_amount)
        TextView tv_myAmount;

        @BindView(R.id.tv_max_amount)
        TextView tv_maxAmount;

        @BindView(R.id.tv_tips)
        TextView tv_tips;

        @BindView(R.id.tv_order_type)
        TextView tv_orderType;

        public OfferViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the empty-state layout. It binds no views.
     */
    class NoDataViewHolder extends RecyclerView.ViewHolder {

        public NoDataViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
