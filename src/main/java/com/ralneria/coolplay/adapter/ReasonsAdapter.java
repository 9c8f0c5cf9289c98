/*
 * Shows reason strings in two row styles. A string that starts with "买家" uses the buyer layout,
 * and any other string uses the seller layout. The first three characters of every string are
 * dropped before display, so the leading tag itself is not shown.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;

import java.util.List;

public class ReasonsAdapter extends RecyclerView.Adapter<ReasonsAdapter.ReasonViewHolder> {
    private static final int ITEM_TYPE_BUYER = 0;
    private static final int ITEM_TYPE_SELLER = 1;
    private final Context context;
    private List<String> reasons;

    public ReasonsAdapter(Context context, List<String> reasons) {
        this.reasons = reasons;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Any string without this prefix, including an empty one, is treated as a seller row.
        if (reasons.get(position).startsWith("买家")) {
            return ITEM_TYPE_BUYER;
        } else {
            return ITEM_TYPE_SELLER;
        }
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two constants arrive here.
        if (viewType == ITEM_TYPE_BUYER) {
            return new ReasonViewHolder(LayoutInflater.from(context).inflate(R.layout.reason_list_buyer_item, parent, false));

        } else {
            return new ReasonViewHolder(LayoutInflater.from(context).inflate(R.layout.reason_list_seller_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ReasonViewHolder holder, int position) {
        String text = reasons.get(position);
        // Every string must have at least three characters, or substring throws. For example,
        // "买家:好" displays as "好".
        text = text.substring(3);
        holder.tv_content.setText(text);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return reasons == null ? 0 : reasons.size();
    }

    class ReasonViewHolder extends RecyclerView.ViewHolder {

        TextView tv_content;

        public ReasonViewHolder(View view) {
            super(view);
            tv_content = view.findViewById(R.id.tv_content);
        }
    }
}
