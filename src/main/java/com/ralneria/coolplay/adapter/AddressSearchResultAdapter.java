/*
 * Shows map point-of-interest search results as a list, one row per PoiItem, with its title and a
 * line that joins the distance (when known) to the snippet. The adapter keeps the list it was
 * given and reads it on every count and bind. One optional listener, settable at any time,
 * receives the PoiItem of the tapped row.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.ralneria.coolplay.R;

import java.util.List;

public class AddressSearchResultAdapter extends RecyclerView.Adapter<AddressSearchResultAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so the caller's later edits to this list are what the adapter counts and
     * binds.
     */
    private List<PoiItem> poiItems;
    private OnItemClickListener itemClickListener;

    public AddressSearchResultAdapter(Context context, List<PoiItem> results) {
        mContext = context;
        poiItems = results;
    }

    @Override
    public int getItemCount() {
        return poiItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.address_search_result_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final PoiItem item = poiItems.get(position);
        holder.tvTitle.setText(item.getTitle());
        // The code treats -1 as "no distance". For example, a distance of 350 with snippet S shows
        // "350 | S", while -1 shows just S.
        int distance = item.getDistance();
        if (distance != -1) {
            holder.tvDistance.setText(distance + " | " + item.getSnippet());
        } else {
            holder.tvDistance.setText(item.getSnippet());
        }
        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after rows are bound still works; while it is null, taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(item);
            }
        });
    }

    /**
     * Looks up both TextViews once per inflated row, so rebinding a recycled row needs no further
     * view lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDistance;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
        }
    }

    public interface OnItemClickListener {
        void onClick(PoiItem poiItem);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
