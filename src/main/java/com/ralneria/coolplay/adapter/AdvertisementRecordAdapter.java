/*
 * Shows a user's advertisement placements, or a single no-data or request-error row chosen by two
 * flags that the caller sets through the show methods. A normal row shows the live room's avatar
 * and name, the time list, deposit, bid amount and latest event time, and a tap opens the slot
 * detail. View types are -1 for no data, -2 for request error and 0 for a placement. The flags
 * change only the row count and type; the list is read by reference from the caller.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AdvertisementDetailActivity;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.Date;
import java.util.List;

public class AdvertisementRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DonationRecordAdapter";
    private final List<Advertisement> advertisementList;
    private final Context context;
    /**
     * When both flags are true, no data wins: getItemCount gives 1 and getItemViewType gives -1.
     */
    private boolean bol_noData, bol_requestError;

    public AdvertisementRecordAdapter(Context context, List<Advertisement> advertisementList) {
        this.advertisementList = advertisementList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Must match the numbers returned by getItemViewType: -1 no data, -2 request error,
        // anything else a placement row.
        if (viewType == -1) {
            holder = new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false));
        } else if (viewType == -2) {
            holder = new RequestErrorViewHolder(LayoutInflater.from(context).inflate(R.layout.request_error_layout, parent, false));
        } else {
            holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_offer_record_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is taken from the flags again rather than from the holder, and it decides which
        // cast below is valid.
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("暂无投放记录");
            return;
        } else if (itemViewType == -2) {
            // The error row keeps its inflated layout unchanged.
            return;
        }

        MyViewHolder viewHolder = (MyViewHolder) holder;
        Advertisement advertisement = advertisementList.get(position);
        List<Integer> time = advertisement.getTime();
        if (time != null) {
            // Uses the list's own toString, so the values 9 and 10 show as "[9, 10]".
            viewHolder.tv_time.setText(time.toString());
        } else {
            viewHolder.tv_time.setText("");
        }
        viewHolder.tv_deposit.setText(Utils.moneyFormat(advertisement.getDeposit()));
        holder.itemView.setOnClickListener(v -> {
            AdvertisementDetailActivity.startActivity(context, advertisement.getId());
        });
        LiveRoom liveRoom = advertisement.getLiveRoom();
        if (liveRoom != null) {
            String iconUrl = Utils.getIconUrl(liveRoom);
            GlideLoadUtils.glideLoad(context, iconUrl, viewHolder.iv_avatar);
            viewHolder.tv_name.setText(liveRoom.getTitle());
        } else {
            // Clearing the image stops an avatar left from a recycled row from showing when there
            // is no live room.
            Glide.with(context).clear(viewHolder.iv_avatar);
            viewHolder.tv_name.setText("");
        }
        viewHolder.tv_amount.setText(Utils.moneyFormat(advertisement.getAmount()));
        // The time of the last update is shown, falling back to the creation time when updated is
        // null.
        Date event = advertisement.getUpdated() == null ? advertisement.getCreated() : advertisement.getUpdated();
        viewHolder.tv_update.setText(DateUtils.getTimestampString(event));
    }

    @Override
    public int getItemCount() {
        // Either flag collapses the list to one status row, whatever the list holds.
        if (bol_requestError || bol_noData) {
            return 1;
        }
        return advertisementList.size();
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

    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves bol_noData as it is, so if that flag is already set, the no-data row is still shown.
     */
    public void showDataErroView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }

    /**
     * Clearing both flags returns the count and type to the list itself.
     */
    public void showNormalView() {
        bol_requestError = false;
        bol_noData = false;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Looks up its six views once per inflated row with findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_amount, tv_update, tv_time, tv_deposit;
        ImageView iv_avatar;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_update = itemView.findViewById(R.id.tv_update);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_deposit = itemView.findViewById(R.id.tv_deposit);
        }
    }
}
