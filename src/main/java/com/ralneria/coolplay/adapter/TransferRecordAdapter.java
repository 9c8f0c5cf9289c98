/*
 * Turns a list of coin transfers into RecyclerView rows, or into a single placeholder row for "no
 * data" or "request error". Two flags drive getItemCount and getItemViewType. The show*View
 * methods set those flags and call notifyDataSetChanged so the list redraws. Each transfer row
 * shows the creation time, the target user's name and avatar, and the amount. The amount is signed
 * by comparing the transfer's uId with the logged-in user's uId.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

/**
 * 转账记录
 */
@SuppressWarnings("all")
public class TransferRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<CoinTransfer> coinTransferList;
    /**
     * When true, the adapter shows one "no data" row in place of the list. getItemViewType checks
     * this before bol_requestError, so it wins if both flags are set.
     */
    private boolean bol_noData;
    private boolean bol_requestError;


    public TransferRecordAdapter(Context mContext, List<CoinTransfer> list) {
        this.mContext = mContext;
        this.coinTransferList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // -1 and -2 are the placeholder types that getItemViewType returns; any other type
        // inflates a transfer row.
        if (viewType == -1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(view);
        }
        if (viewType == -2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false);
            return new RequestErrorViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_record_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows do not read coinTransferList, so its size does not matter while a flag
        // is set.
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            ((NoDataViewHolder) holder).tv_tips.setText("还没有转账记录");
            return;
        }
        if (viewType == -2) {
            return;
        }
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final CoinTransfer coinTransfer = coinTransferList.get(position);
        final User senderInfo = coinTransfer.getTargetUser();
        String amount;
        itemViewHolder.tvDate.setText(DateUtils.dateToString(coinTransfer.getCreated(), "yyyy-MM-dd HH:mm:ss"));
        // Name and avatar come from the target user when present; otherwise they are cleared.
        if (senderInfo != null) {
            itemViewHolder.tvSenderName.setText(senderInfo.getUsername());
            GlideLoadUtils.glideLoad(mContext, senderInfo.getAvatar(), itemViewHolder.ivAvatar, R.drawable.tx_default_avatar_1);
        } else {
            itemViewHolder.tvSenderName.setText("");
            GlideLoadUtils.glideLoad(mContext, null, itemViewHolder.ivAvatar, R.drawable.tx_default_avatar_1);
        }

        // A transfer with the logged-in user's uId counts as outgoing and shows "- " in black; any
        // other shows "+ " in light red. For example, an amount of 20 from the current user shows
        // as "- " followed by the formatted 20. getuId() must be non-null because equals is called
        // on it.
        if (coinTransfer.getuId().equals(UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
            amount = "- " + Utils.moneyFormat(coinTransfer.getAmount());
            itemViewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.text_black));
        } else {
            amount = "+ " + Utils.moneyFormat(coinTransfer.getAmount());
            itemViewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.rp_money_red_light));
        }
        itemViewHolder.tvMoney.setText(amount);
    }

    @Override
    public int getItemCount() {
        // In either placeholder mode the count is exactly 1, so only position 0 exists and it maps
        // to the placeholder type.
        if (bol_noData || bol_requestError) {
            return 1;
        }
        return coinTransferList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // No-data is checked first, so it takes precedence when both flags are true.
        if (bol_noData) {
            return -1;
        }
        if (bol_requestError) {
            return -2;
        }
        return 0;
    }


    @SuppressWarnings("all")
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvSenderName;
        TextView tvMoney;
        TextView tvDate;
        ImageView ivAvatar;
        TextView tvType;
        View vLineNoHead;

        ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            tvSenderName = itemView.findViewById(R.id.tv_sender_nickname);
            tvMoney = itemView.findViewById(R.id.tv_item_money_amount);
            tvDate = itemView.findViewById(R.id.tv_time);
            ivAvatar = itemView.findViewById(R.id.iv_record_sender_avatar);
            tvType = itemView.findViewById(R.id.tv_item_type);
            vLineNoHead = itemView.findViewById(R.id.view_line_no_head);
        }
    }

    /**
     * Clears both flags so the list rows return; notifyDataSetChanged rebinds every visible row.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * Leaves bol_requestError as it is; because no-data is checked first, this state is shown
     * either way.
     */
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Does not clear bol_noData, so after showNoDataView the no-data row stays visible until
     * showNormalView resets both flags.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }
}
