/*
 * Lists coupons, each row showing the target user's name and avatar, the formatted amount and the
 * creation time. In place of the list it can show a single no-data or request-error row. Two flags
 * pick the mode, and getItemCount and getItemViewType both read them, so while either flag is set
 * the adapter reports exactly one row of the matching type. The show methods set the flags and
 * call notifyDataSetChanged, so RecyclerView asks again for count, types and bindings. The coupon
 * list is shared with the caller and read on each bind.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;

public class MultipleCouponReceiverItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative codes keep the placeholder view types apart from the ordinary row type 0.
     */
    private static final int ITEM_TYPE_NO_DATA = -1;
    private static final int ITEM_TYPE_REQUEST_ERROR = -2;
    private static final int ITEM_TYPE_ITEM = 0;

    private ArrayList<Coupon> couponList;
    private Context mContext;
    /**
     * When both flags are set, the no-data flag wins in getItemViewType.
     */
    private boolean bol_noData;
    private boolean bol_requestError;

    public MultipleCouponReceiverItemAdapter(Context mContext, ArrayList<Coupon> couponList) {
        this.mContext = mContext;
        this.couponList = couponList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each view type gets its own layout and holder class, so onBindViewHolder can cast the
        // holder after the same type check.
        RecyclerView.ViewHolder holder;
        if(viewType == ITEM_TYPE_NO_DATA){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no__data__layout, parent,false);
            holder = new NoDataViewHolder(view);
        }else if(viewType == ITEM_TYPE_REQUEST_ERROR){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_error_layout, parent,false);
            holder = new RequestErrorViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rp_details_list_item, parent,false);
            holder = new ItemViewHolder(view);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The request-error row gets no binding here and shows its layout as inflated.
        if(viewType == ITEM_TYPE_NO_DATA){
            NoDataViewHolder holder1 = (NoDataViewHolder) holder;
            holder1.tv_tips.setText("没有记录");

        }else if(viewType == ITEM_TYPE_ITEM){
            ItemViewHolder vh = (ItemViewHolder) holder;
            setItemViews(vh, position);
        }
    }
    private void setItemViews(ItemViewHolder vh,int position) {
        Coupon coupon = couponList.get(position);

        User targetUser = coupon.getTargetUser();
        // Name and avatar are filled only when the coupon has a target user. The avatar load
        // passes tx_default_avatar_1 to GlideLoadUtils as the default image.
        if(targetUser != null){
            vh.tvUserName.setText(targetUser.getUsername());
            GlideLoadUtils.glideLoad(mContext, targetUser.getAvatar(), vh.ivAvatar,R.drawable.tx_default_avatar_1);
        }

        vh.tvMoneyAmount.setText(Utils.moneyFormat(coupon.getAmount()));
        // The created value is turned into display text by DateUtils.getTimestampString.
        vh.tvDate.setText(DateUtils.getTimestampString(coupon.getCreated()));

        coupon.getType().intValue();

    }

    @Override
    public int getItemCount() {
        // In either placeholder mode the list is ignored and a single row is reported. For
        // example, an empty list with bol_noData set still gives a count of 1.
        if(bol_noData || bol_requestError){
            return 1;
        }else {
            return couponList.size() ;
        }
    }
    @Override
    public int getItemViewType(int position) {

        if (bol_noData) {
            return ITEM_TYPE_NO_DATA;
        } else if(bol_requestError){
            return ITEM_TYPE_REQUEST_ERROR;
        }else {
            return ITEM_TYPE_ITEM;
        }
    }

    /**
     * Clears both flags so the list itself is shown again.
     */
    public void showNormalView(){
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }
    /**
     * Only sets the no-data flag. A set error flag stays set but is outranked by it.
     */
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Sets the error flag without clearing bol_noData. If no-data mode is already on, the no-data
     * row stays until showNormalView runs.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }

    /**
     * Looks up a coupon row's views once per holder, so binding needs no further view searches.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;
        TextView tvUserName;
        TextView tvDate;
        TextView tvMoneyAmount;
        TextView tvBestLuck;
        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            ivAvatar = view.findViewById(R.id.iv_item_avatar_icon);
            tvUserName = view.findViewById(R.id.tv_money_to_user);
            tvDate = view.findViewById(R.id.tv_time);
            tvMoneyAmount = view.findViewById(R.id.tv_item_money_amount);
            tvBestLuck = view.findViewById(R.id.tv_best_icon);

        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder{

        TextView tvUserName;
        TextView tvGreeting;
        TextView tvMoneyStatus;
        TextView tvMoneyAmount;
        ImageView ivAvatar;
        TextView tvMoneyUse;
        ImageView ivGroupIcon;
        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            tvUserName = view.findViewById(R.id.tv_money_sender);
            tvGreeting = view.findViewById(R.id.tv_greeting);
            tvMoneyStatus = view.findViewById(R.id.tv_money_status);
            tvMoneyAmount = view.findViewById(R.id.tv_money_amount);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvMoneyUse = view.findViewById(R.id.tv_money_use);
            ivGroupIcon = view.findViewById(R.id.iv_group_random);



        }
    }
}
