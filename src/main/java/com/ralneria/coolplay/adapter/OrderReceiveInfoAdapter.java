/*
 * Lists saved order receiving entries, showing contact, phone and address in each row. A tap hands
 * the bound entry to the listener's onItemSelect. A long press asks for confirmation in a
 * ConfirmDialog and, once confirmed, asks the listener to delete the row and then animates its
 * removal. The listener owns the actual data change; this adapter only reads the list it was
 * given.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.OrderReceiveInfo;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.List;

public class OrderReceiveInfoAdapter extends RecyclerView.Adapter<OrderReceiveInfoAdapter.OrderReceiveInfoViewHolder>{
    private final Context context;
    /**
     * Shared by reference with the caller, so deletions have to be made in this same list, since
     * getItemCount reads it.
     */
    private List<OrderReceiveInfo> orderReceiveInfoList;

    public interface InteractionListener{
        void onItemDelete(int position);
        void onItemSelect(OrderReceiveInfo orderReceiveInfo);
    }
    /**
     * May be null; both click paths check it and then do nothing.
     */
    private InteractionListener listener;

    public OrderReceiveInfoAdapter(Context context,List<OrderReceiveInfo> orderReceiveInfoList,InteractionListener listener) {
        this.context = context;
        this.listener = listener;
        this.orderReceiveInfoList = orderReceiveInfoList;
    }

    @NonNull
    @Override
    public OrderReceiveInfoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_received_info_item_layout,viewGroup,false);
        return new OrderReceiveInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderReceiveInfoViewHolder holder, int position) {
        OrderReceiveInfo orderReceiveInfo = orderReceiveInfoList.get(position);
        holder.tv_contact.setText(orderReceiveInfo.getContact());
        holder.tv_phone.setText(orderReceiveInfo.getPhone());
        holder.tv_address.setText(orderReceiveInfo.getAddress());
        // The delete confirmation passes on the row's current adapter position, read when the
        // deletion is confirmed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(context, "提示","确定删除该条订单接收信息？",true);
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        int currentPosition = holder.getAdapterPosition();
                        // NO_POSITION arises when the row has been removed or is not laid out by
                        // the time the user confirms, and then nothing is deleted.
                        if (listener != null && currentPosition != RecyclerView.NO_POSITION){
                            listener.onItemDelete(currentPosition);
                            // Runs right after onItemDelete, so the listener must already have
                            // removed the entry from the list; otherwise the item count and the
                            // removal notice disagree.
                            notifyItemRemoved(currentPosition);
                        }
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Passes the entry captured at bind time; rebinding on recycle sets a new
                    // listener, so it matches the row's current data.
                    listener.onItemSelect(orderReceiveInfo);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return orderReceiveInfoList.size();
    }

    class OrderReceiveInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_contact;
        private TextView tv_phone;
        private TextView tv_address;

        public OrderReceiveInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_contact = itemView.findViewById(R.id.tv_contact);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_address = itemView.findViewById(R.id.tv_address);
        }
    }
}
