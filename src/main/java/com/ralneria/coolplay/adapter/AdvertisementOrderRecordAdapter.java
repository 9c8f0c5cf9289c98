/*
 * Shows a user's advertisement slot orders, or a single placeholder row when the list is empty.
 * Each order row shows a type label, duration, start time and amount. A tap opens order detail,
 * and a long press asks for confirmation before deleting the order on the server. The delete runs
 * through Retrofit only when the network is up. On success it removes the order from the same list
 * the caller passed in and tells the RecyclerView which rows shifted.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AdvertisementOrderDetailActivity;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.AdvertisementOrder;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.AdvertisementOrderService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvertisementOrderRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DonationRecordAdapter";
    public static final int REQUEST_CODE_SET_ADVERTISEMENT = 1000;
    public static final int REQUEST_CODE_OFFER = 2000;
    public static final int REQUEST_CODE_TO_ORDER_DETAIL = 1;
    private final List<AdvertisementOrder> ordersList;
    private final Context context;
    /**
     * View type used only when the list is empty, so the single placeholder row is shown.
     */
    private static final int ITEM_TYPE_NO_DATA = -1;
    private static final int ITEM_TYPE_NORMAL = 0;

    public AdvertisementOrderRecordAdapter(Context context, List<AdvertisementOrder> ordersList) {
        this.ordersList = ordersList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Every type other than -1 gets an order row.
        if (viewType != ITEM_TYPE_NO_DATA) {
            holder = new OfferViewHolder(LayoutInflater.from(context).inflate(R.layout.advertisement_order_item_layout, parent, false));
        }else {
            holder = new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemCount returns 1 for an empty list. This return stops the placeholder row from
        // indexing into the empty list.
        if (ordersList.size() == 0) {
            return;
        }
        final AdvertisementOrder order = ordersList.get(position);
        OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
        showAdvertisementOrder(order, offerViewHolder);
        offerViewHolder.tv_myAmount.setText(Utils.moneyFormat(order.getAmount()));
        // position is captured at bind time. After a delete, the range notify rebinds the later
        // rows so their captured positions match again.
        holder.itemView.setOnLongClickListener(view -> showDeleteDialog(order, position));
        holder.itemView.setOnClickListener(view -> toOrderDetail(order));
    }

    private void showAdvertisementOrder(AdvertisementOrder order, OfferViewHolder offerHolder) {
        offerHolder.tv_orderType.setText("[广告位订单]");
        Date startDate = order.getStartDate();
        String duration = DateUtils.computeDurationTime(startDate, order.getEndDate());
        offerHolder.tv_duration.setText(duration);
        String startTime = DateUtils.dateToString(startDate, "yyyy-MM-dd HH:mm:ss");
        offerHolder.tv_startTime.setText(startTime);
    }

    private boolean showDeleteDialog(AdvertisementOrder order, int position) {
        ConfirmDialog deleteDialog = new ConfirmDialog(context, "提醒", "删除订单后，该订单将不再显示", true);
        deleteDialog.setConfirmListener(() -> deleteOrder(order, position));
        deleteDialog.show();
        // Returning true consumes the long press, so the row's tap action does not also run.
        return true;
    }

    private void deleteOrder(AdvertisementOrder order, int position) {
        // With no network, the context must be a BaseActivity to show the toast, and no request is
        // sent.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(AdvertisementOrderService.class).deleteOrder(order.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                final CommonResult body = response.body();
                // A non-2xx response or an empty body is only logged, and the list is left
                // untouched.
                if (!response.isSuccessful() || body == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                if (body.isError()) {
                    Log.e(TAG, "onResponse: " + body.getErrMsg());
                } else {
                    Log.d(TAG, "onResponse: 订单删除完成");
                    // Example: with 5 orders, deleting position 1 leaves 4. Row 1 is reported
                    // removed, and rows from 1 onward (count 4 - 1 = 3) are rebound with their new
                    // positions.
                    ordersList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, ordersList.size() - position);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Transport failures are only logged; the list and the screen stay as they were.
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void toOrderDetail(AdvertisementOrder order) {
        AdvertisementOrderDetailActivity.startActivity(context, order);
    }

    @Override
    public int getItemCount() {
        // Counting one row for an empty list is what lets the placeholder view type appear.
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
        return ITEM_TYPE_NORMAL;
    }

    /**
     * The id equals the position, so an order's id changes when any row above it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class OfferViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_duration)
        TextView tv_duration;
        @BindView(R.id.tv_start_time)
        TextView tv_startTime;
        @BindView(R.id.tv_my_amount)
        TextView tv_myAmount;
        @BindView(R.id.tv_order_type)
        TextView tv_orderType;

        public OfferViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Binds nothing; the placeholder layout is shown as inflated.
     */
    class NoDataViewHolder extends RecyclerView.ViewHolder {

        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }
}
