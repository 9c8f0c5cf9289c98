/*
 * Shows recharge records in a RecyclerView, or a single placeholder row when there is no data or a
 * request failed. Two flags set the mode, and getItemViewType turns them into view type -1 (no
 * data), -2 (error) or 0 (record). onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills record rows from the shared list. Callers switch modes with the three
 * show methods, and each one rebinds the whole list.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.RechargeDetailActivity;
import com.ralneria.coolplay.domain.Recharge;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean bol_noData;       // 控制是否显示无数据View
    private boolean bol_requestError; // 控制是否显示请求错误View

    /**
     * The list is kept by reference and not copied, so the caller's changes to it appear only
     * after a notify call.
     */
    private final List<Recharge> rechargeList;
    private final Context context;

    public RechargeRecordAdapter(Context context, List<Recharge> rechargeList) {
        this.rechargeList = rechargeList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1){ // 显示无数据View
            View view = LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(view);
        }else if(viewType == -2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false);
            return new RequestErrorViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.layout_recharge_record_item, parent, false);
            return new RechargeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The -2 error row has no branch here, so it is shown as inflated with nothing bound.
        int viewType = getItemViewType(position);
        if (viewType == -1){
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("没有记录");
        }else if(viewType == 0){
            RechargeViewHolder rechargeViewHolder = (RechargeViewHolder) holder;
            // Position indexes the list directly, which works because in record mode getItemCount
            // equals the list size.
            Recharge recharge = rechargeList.get(position);

            // 设置充值金额
            rechargeViewHolder.tv_amount.setText(Utils.moneyFormat(recharge.getAmount()));
            // 设置时间
            rechargeViewHolder.tv_date.setText(DateUtils.dateToString(recharge.getGmtPayment(), "yyyy-MM-dd HH:mm:ss"));
            // 设置充值状态
            if (recharge.getStatus() != null){
                // A switch on a null status would throw a NullPointerException, so a null status
                // goes to the else branch and is shown like an unknown status.
                switch (recharge.getStatus()){
                    case Constant.RECHARGE_STATUS_INIT: // 未支付
                        rechargeViewHolder.tv_status.setText("未支付");
                        // Every branch sets both text colours, because a recycled row would
                        // otherwise keep the colours of the record it showed before.
                        rechargeViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
                        rechargeViewHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.text_black));
                        break;
                    case Constant.RECHARGE_STATUS_SUCCESS: // 充值成功
                        rechargeViewHolder.tv_status.setText("充值成功");
                        rechargeViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.rp_money_red_light));
                        rechargeViewHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.rp_money_red_light));
                        break;
                    case Constant.RECHARGE_STATUS_ERROR: // 充值失败
                        rechargeViewHolder.tv_status.setText("充值失败");
                        rechargeViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                        rechargeViewHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.text_gray));
                        break;
                    default:
                        rechargeViewHolder.tv_status.setText("异常订单");
                        rechargeViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                        rechargeViewHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.text_gray));
                        break;
                }
            }else {
                rechargeViewHolder.tv_status.setText("异常订单");
                rechargeViewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                rechargeViewHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.text_gray));
            }

            // 整个item的点击事件
            rechargeViewHolder.itemView.setOnClickListener(v -> {
                // The lambda captures the record bound here, so a tap passes that record's id to
                // RechargeDetailActivity.startActivity.
                RechargeDetailActivity.startActivity(context, recharge.getId());
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // No data wins over a request error when both flags are set, and every position gets the
        // same type.
        if (bol_noData) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // In record mode 5 records give 5 rows, but either placeholder mode gives exactly 1 row,
        // even when the list is empty.
        if (!bol_noData && !bol_requestError) {
            return rechargeList.size();
        } else {
            return 1;
        }
    }


    /**
     * 显示没有数据的Layout
     */
    public void showNoDataView() {
        // Leaves bol_requestError as it is, and since no data takes precedence the no-data row
        // shows either way.
        this.bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * 显示正常的Layout
     */
    public void showNormalView() {
        // Only this method clears the flags, so it must be called before records can show again
        // after either placeholder.
        this.bol_requestError = false;
        this.bol_noData = false;
        notifyDataSetChanged();
    }

    /**
     * 显示错误的Layout
     */
    public void showErrorView() {
        // This has no visible effect while bol_noData is still set, because getItemViewType checks
        // that flag first.
        this.bol_requestError = true;
        notifyDataSetChanged();
    }



    /**
     * ButterKnife.bind fills the three annotated fields from the item view, and they stay
     * package-private so the binding class can assign them.
     */
    class RechargeViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_amount) TextView tv_amount;    // 充值金额
        @BindView(R.id.tv_date) TextView tv_date;        // 充值时间
        @BindView(R.id.tv_status) TextView tv_status;    // 支付状态

        public RechargeViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
