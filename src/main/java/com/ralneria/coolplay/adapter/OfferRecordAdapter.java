/*
 * Lists orders as offer records, each row showing the user's avatar and name, the offer count and
 * the amount, and shows a single placeholder row when the list is empty. getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder all check the same empty case, so they
 * must stay in step. An empty list reports one row of ITEM_TYPE_NO_DATA, which inflates the
 * no-data layout and binds nothing.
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
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class OfferRecordAdapter extends RecyclerView.Adapter<OfferRecordAdapter.MyViewHolder>{
    private static final String TAG = "DonationRecordAdapter";
    /**
     * NO_DATA marks the lone placeholder row and NORMAL marks every order row; onCreateViewHolder
     * treats any value other than NO_DATA as normal.
     */
    private static final int ITEM_TYPE_NO_DATA = 0;
    private static final int ITEM_TYPE_NORMAL = 1;

    private final Context context;
    private final List<Orders> ordersList;

    public OfferRecordAdapter(Context context, List<Orders> ordersList) {
        this.ordersList = ordersList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        MyViewHolder viewHolder = null;
        switch (type){
            case ITEM_TYPE_NO_DATA:
                viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout,viewGroup,false));
                break;
            default:
                viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_offer_record_item,viewGroup,false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The placeholder row has no order behind it, so binding stops before reading the list.
        if (ordersList.size() == 0){
            return;
        }
        Orders orders = ordersList.get(position);
        User user = orders.getUser();
        // If there is no user, the avatar and name fall back to the default avatar and an empty name.
        if (user != null){
            GlideLoadUtils.glideLoad(context,user.getAvatar(),holder.iv_avatar,R.drawable.tx_default_avatar_1);
            holder.tv_name.setText(user.getUsername());
        } else {
            holder.iv_avatar.setImageResource(R.drawable.tx_default_avatar_1);
            holder.tv_name.setText("");
        }
        // Puts the offer count inside the ordinal text; for example, an offerCount of 3 reads 第3次.
        holder.tv_offerCount.setText("第" + orders.getOfferCount() + "次");
        holder.tv_amount.setText(Utils.moneyFormat(orders.getAmount()));
    }

    @Override
    public int getItemCount() {
        // Zero orders still give one row for the placeholder, while three orders give three rows.
        return ordersList.size() == 0 ? 1 : ordersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (ordersList.size() == 0){
            return ITEM_TYPE_NO_DATA;
        }
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an order's id changes when rows before it are added
        // or removed.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_auctionSuccess;
        TextView tv_offerCount;
        TextView tv_amount;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_offerCount = itemView.findViewById(R.id.tv_offer_count);
            tv_amount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
