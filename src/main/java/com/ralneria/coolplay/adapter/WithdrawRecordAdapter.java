/*
 * Shows balance-change orders in a RecyclerView, or a single placeholder row for "no data" or
 * "request error". It uses the same flag scheme as the transfer adapter. Amounts and balances
 * arrive in hundredths and are divided by 100 before formatting. Only rows whose source is
 * "withdraw" are clickable, and a tap hands the order to an optional Callback.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class WithdrawRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; while it is null, taps on withdraw rows do nothing.
     */
    private WithdrawRecordAdapter.Callback callback;

    public void setCallback(WithdrawRecordAdapter.Callback callback) {
        this.callback = callback;
    }

    private final Context context;
    private final List<Orders> rechargeList;
    private boolean bol_noData;
    private boolean bol_requestError;


    public WithdrawRecordAdapter(Context context, List<Orders> rechargeList) {
        this.rechargeList = rechargeList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false));
        }
        if (viewType == -2) {
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        }
        return new RechargeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_withdraw_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            ((NoDataViewHolder) holder).tv_tips.setText("没有记录");
            return;
        }
        // Only list rows (type 0) are bound; an error row (-2) keeps its layout as inflated.
        if (viewType == 0) {
            RechargeViewHolder viewHolder = (RechargeViewHolder) holder;
            final Orders recharge = rechargeList.get(position);
            // Type 1 is shown as a credit, with "+" in green; any other type is a debit, with "-"
            // in red. For example, an amount of 1250 becomes 12.5 before moneyFormat. getType()
            // must be non-null because intValue is called on it.
            if (recharge.getType().intValue() == 1) {
                viewHolder.tv_amount.setText("+" + Utils.moneyFormat(Double.valueOf(recharge.getAmount().doubleValue() / 100.0)));
                viewHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.forestgreen));
            } else {
                viewHolder.tv_amount.setText("-" + Utils.moneyFormat(Double.valueOf(recharge.getAmount().doubleValue() / 100.0)));
                viewHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.red));
            }
            // totalAmount is also in hundredths, so 5000 is shown as the balance 50.
            viewHolder.tv_currentBalance.setText("余额：" + Utils.moneyFormat(Double.valueOf(recharge.totalAmount.doubleValue() / 100.0)));
            viewHolder.tv_date.setText(recharge.createdAt);
            viewHolder.tv_title.setText(recharge.getName());

            // The listener is cleared on other rows because holders are recycled and would
            // otherwise keep a listener set for an earlier withdraw row.
            if (!TextUtils.isEmpty(recharge.from) && (recharge.from.equals("withdraw"))) {
                holder.itemView.setOnClickListener(view -> {
                    if (callback != null) {
                        callback.onclick(recharge);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bol_noData) {
            return -1;
        }
        if (bol_requestError) {
            return -2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // In either placeholder mode only one row exists, whatever rechargeList holds.
        if (bol_noData || bol_requestError) {
            return 1;
        }
        return rechargeList.size();
    }

    /**
     * ButterKnife.bind fills these fields through the generated binding class, so the ids here
     * must exist in layout_withdraw_record_item.
     */
    class RechargeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_amount)
        TextView tv_amount;
        @BindView(R.id.tv_date)
        TextView tv_date;
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_current_balance)
        TextView tv_currentBalance;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * bol_requestError is left unchanged; no-data still shows, because getItemViewType checks it
     * first.
     */
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * bol_noData is not cleared, so a no-data state set earlier hides the error row until
     * showNormalView runs.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }


    /**
     * Receives the order behind a tapped withdraw row.
     */
    public interface Callback {
        void onclick(Orders orders);
    }
}
