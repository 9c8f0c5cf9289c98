/*
 * Shows a list of sent coupon records, or one placeholder row while the no-data or request-error
 * flag is set, using the same -1, -2 and 0 view types and counting as the received-records
 * adapter. Each coupon row shows its date, a type label, the amount and a status text chosen by
 * type: multi-recipient coupons go through showMultipleCouponStatus, plain ones through
 * showSingleCouponStatus, and COUPON_TYPE_ALI_FUND ones get an empty string. Clicking any other
 * row opens the matching detail screen with the coupon as an extra.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

/**
 * 红包发送记录
 */
public class CouponSendRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private Context mContext;
    private List<Coupon> couponList;
    private boolean bol_noData;
    private boolean bol_requestError;

    public CouponSendRecordAdapter(Context mContext, List<Coupon> couponList) {
        this.mContext = mContext;
        this.couponList = couponList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1) {//无数据视图界面
            return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false));
        } else if (viewType == -2) {//请求出错界面
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        } else { //有数据视图
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_send_record_list_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("没有记录");
        } else if (itemViewType == 0) {
            setItemViews((ItemViewHolder) holder, position);
        }
    }

    private void setItemViews(ItemViewHolder holder, int position) {
        // Set by exactly one branch below and written to tvMoneyStatus after the amount.
        String status = null;
        Coupon coupon = couponList.get(position);
        //记录创建时间
        holder.tvDate.setText(DateUtils.getTimestampString(coupon.getCreated()));

        //钱的类型（普通红包、均额红包、拼手气红包）
        if (coupon.getType() == Constant.COUPON_TYPE_ALI_FUND) {
            holder.tvMoneyType.setText("支付宝红包");
            status = "";
            // Cleared so a recycled row does not keep the listener from a coupon it showed before.
            holder.itemView.setOnClickListener(null);
        } else {
            if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_RANDOM) {
                holder.tvMoneyType.setText("拼手气红包");
                status = showMultipleCouponStatus(coupon.getStatus());
                // The coupon object in the list is changed to carry the logged-in user as its
                // target before it goes to the detail screen; the average branch does the same.
                coupon.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                holder.itemView.setOnClickListener(view -> {
                    //跳转到拼手气红包详情界面
                    mContext.startActivity(new Intent(mContext, MultipleCouponDetailActivity.class).
                            putExtra("EXTRA_INFO_COUPON", coupon));
                });
            } else if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_AVERAGE) {
                holder.tvMoneyType.setText("均额红包");
                status = showMultipleCouponStatus(coupon.getStatus());
                coupon.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                holder.itemView.setOnClickListener(view -> {
                    //跳转到均额红包详情界面
                    mContext.startActivity(new Intent(mContext, MultipleCouponDetailActivity.class).
                            putExtra("EXTRA_INFO_COUPON", coupon));
                });
            } else {
                holder.tvMoneyType.setText("普通红包");
                status = showSingleCouponStatus(coupon.getStatus());
                // Plain coupons are marked as sent by this user instead of being given a target
                // user.
                coupon.setSendMessage(true);
                holder.itemView.setOnClickListener(view -> {
                    //跳转到普通的红包记录界面
                    mContext.startActivity(new Intent(mContext, SingleCouponDetailActivity.class).
                            putExtra("EXTRA_INFO_COUPON", coupon));
                });
            }
        }

        holder.tvMoney.setText(Utils.moneyFormat(coupon.getAmount()));
        holder.tvMoneyStatus.setText(status);
    }

    //显示普通红包的状态
    private String showSingleCouponStatus(Integer status) {
        // A null status gives an empty label; the null check must come first, since comparing the
        // Integer with an int constant unboxes it and would throw on null.
        if (status == null) {
            return "";
        } else {
            // Any status other than the two constants, including values this code does not know,
            // shows the expired label.
            return status == Constant.COUPON_STATUS_RECEIVED ? "已领取" :
                    status == Constant.COUPON_STATUS_RECEIVABLE ? "未领取" : "已过期";
        }
    }

    //显示拼手气红包与均额红包的状态
    private String showMultipleCouponStatus(Integer status) {
        if (status == null) {
            return "";
        } else {
            // Same fallback for multi-recipient coupons: only REMAIN_ZERO and RECEIVABLE have
            // their own labels, and every other value reads as expired.
            return status == Constant.COUPON_STATUS_REMAIN_ZERO ? "已领完" :
                    status == Constant.COUPON_STATUS_RECEIVABLE ? "未领完" : "已过期";
        }
    }

    @Override
    public int getItemCount() {
        if (bol_noData || bol_requestError) {
            return 1;
        } else {
            return couponList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // No-data takes precedence over the error flag; with either one set, getItemCount reports
        // a single row.
        if (bol_noData) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        } else {
            return 0;
        }
    }

    //显示正常数据视图
    public void showNormalView() {
        // Both flags are cleared here; the two placeholder methods each set only their own flag
        // and never reset the other.
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    //设置无数据显示视图
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    //显示数据请求出错视图
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once by id so setItemViews only assigns values.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvMoneyType;//红包类型
        TextView tvDate;//发送时间
        TextView tvMoney;//红包金额
        TextView tvMerchantName;//红包来源
        TextView tvMoneyStatus;//红包状态

        ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            tvMoneyType = (TextView) itemView.findViewById(R.id.tv_money_type);
            tvMoney = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            tvDate = (TextView) itemView.findViewById(R.id.tv_time);
            tvMoneyStatus = (TextView) itemView.findViewById(R.id.tv_item_status);
            tvMerchantName = (TextView) itemView.findViewById(R.id.tv_merchant_name);
        }
    }
}
