/*
 * Shows a list of received coupon records, or a single placeholder row when there is no data or
 * the request failed. Two flags choose the mode: while either is set, getItemCount returns 1 and
 * getItemViewType returns -1 or -2; otherwise there is one row per coupon with type 0. Coupon rows
 * show the other user's name and avatar, the amount and a type label, and every type except
 * COUPON_TYPE_ALI_FUND opens a detail screen on click.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class CouponReceivedRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Coupon> couponList;
    /**
     * bol_noData wins over bol_requestError in getItemViewType when both are set.
     */
    private boolean bol_noData;
    private boolean bol_requestError;

    public CouponReceivedRecordAdapter(Context mContext, List<Coupon> couponList) {
        this.mContext = mContext;
        this.couponList = couponList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // -1 and -2 match the placeholder types from getItemViewType; any other type gets a coupon
        // row.
        if (viewType == -1) {//无数据视图界面
            return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false));
        } else if (viewType == -2) {//请求出错界面
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        } else { //有数据视图
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_received_record_list_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // The error placeholder (-2) needs no binding, so it matches neither branch.
        if (itemViewType == -1) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("没有记录");
        } else if (itemViewType == 0) {
            setItemViews((ItemViewHolder) holder, position);
        }

    }

    private void setItemViews(ItemViewHolder holder, int position) {

        Coupon coupon = couponList.get(position);
        // targetUser supplies both the name and the avatar below, so each coupon in this list must
        // carry one.
        User targetUser = coupon.getTargetUser();
        //记录创建时间
        holder.tvDate.setText(DateUtils.getTimestampString(coupon.getCreated()));
        //发送者名称
        holder.tvSenderName.setText(targetUser.getUsername());
        //金额
        holder.tvMoney.setText(Utils.moneyFormat(coupon.getAmount()));
        //红包类型（支付宝红包、金币红包）
        if (coupon.getType() == Constant.COUPON_TYPE_ALI_FUND) {
            // The icon and click listener are cleared because a recycled row may still hold them
            // from another coupon type.
            holder.tvType.setText("支付宝红包");
            holder.iv_couponType.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            // Only the random child type shows the random icon; both child types open the
            // multi-recipient detail screen under EXTRA_INFO_CHILD_COUPON, while other types open
            // SingleCouponDetailActivity under EXTRA_INFO_COUPON, and putExtra with a Coupon
            // requires it to be Serializable or Parcelable.
            if (coupon.getType() == Constant.COUPON_TYPE_CHILD_RANDOM) {
                holder.iv_couponType.setBackgroundResource(R.drawable.rp_random_icon);
                holder.iv_couponType.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到拼红包记录界面
                        mContext.startActivity(new Intent(mContext, MultipleCouponDetailActivity.class).
                                putExtra("EXTRA_INFO_CHILD_COUPON", coupon));
                    }
                });
            } else if (coupon.getType() == Constant.COUPON_TYPE_CHILD_AVERAGE) {
                holder.iv_couponType.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到拼红包记录界面
                        mContext.startActivity(new Intent(mContext, MultipleCouponDetailActivity.class).
                                putExtra("EXTRA_INFO_CHILD_COUPON", coupon));
                    }
                });
            } else {
                holder.iv_couponType.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到普通的红包记录界面
                        mContext.startActivity(new Intent(mContext, SingleCouponDetailActivity.class).
                                putExtra("EXTRA_INFO_COUPON", coupon));
                    }
                });
            }
            // Every type other than COUPON_TYPE_ALI_FUND shares this label, whichever detail
            // screen it opens.
            holder.tvType.setText("金币红包");
        }
        //发送者头像
        GlideLoadUtils.glideLoad(mContext, targetUser.getAvatar(),
                holder.ivAvatar, R.drawable.tx_default_avatar_1);
    }

    @Override
    public int getItemCount() {
        // A placeholder occupies exactly one row, whatever couponList holds.
        if (bol_noData || bol_requestError) {
            return 1;
        } else {
            return couponList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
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
        // Clears both flags; showNoDataView and showErrorView each set only their own, so going
        // from one placeholder to the other without this call keeps the first flag set, and
        // no-data takes precedence.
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
        TextView tvSenderName;
        TextView tvMoney;
        TextView tvDate;
        ImageView ivAvatar;
        TextView tvType;
        //红包的类型
        ImageView iv_couponType;

        ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            tvSenderName = (TextView) itemView.findViewById(R.id.tv_sender_nickname);
            tvMoney = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            tvDate = (TextView) itemView.findViewById(R.id.tv_time);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_record_sender_avatar);
            tvType = (TextView) itemView.findViewById(R.id.tv_item_type);
            iv_couponType = (ImageView) itemView.findViewById(R.id.iv_coupon_type);
        }
    }
}
