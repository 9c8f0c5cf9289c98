/*
 * Shows a list of Present items as images, one row_main_item row each. A tap on a row hands that
 * Present to the listener set through setOnItemClickListent; with no listener set, taps do
 * nothing. The longer constructor also stores a live record id, a room id, an audience size and a
 * PresentDialog listener alongside the list.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Present;
import com.ralneria.coolplay.widget.PresentDialog;

import java.util.List;

public class PresentRecyclerViewAdapter extends RecyclerView.Adapter<PresentRecyclerViewAdapter.MyViewHolder> {

    private static final String TAG = "PresentRecyclerViewAdap";
    private String liveRecordId;
    private String liveRoomId;
    private int audienceSize;
    /**
     * Held by reference. getItemCount() and the click handler read it at the time they run.
     */
    private List<Present> datas;
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;
    private PresentDialog.InteractionListener mListener;
    private Context context;


    public PresentRecyclerViewAdapter(Context context, List<Present> datas) {
        this.datas = datas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public PresentRecyclerViewAdapter(Context context, String liveRecordId, String liveRoomId, int audienceSize, PresentDialog.InteractionListener mListener, List<Present> datas) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.liveRecordId = liveRecordId;
        this.liveRoomId = liveRoomId;
        this.audienceSize = audienceSize;
        this.mListener = mListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.rv_main_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Each Present supplies a drawable resource id through getImage().
        holder.imageView.setImageResource(datas.get(position).getImage());

        // The listener field is checked at click time, so a listener set after binding still
        // receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    //这里利用回调来给RecyclerView设置点击事件
                    Present pr = datas.get(position);//拿出点击的对象

                    // The item is fetched with the position captured when the row was bound.
                    mOnItemClickListener.onClick(pr);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Replaces any earlier listener. Passing null turns click reporting off.
     */
    public void setOnItemClickListent(OnItemClickListener mOnItemClickListent) {
        this.mOnItemClickListener = mOnItemClickListent;
    }


    /**
     * 自定义的Item的点击事件的接口
     */
    public interface OnItemClickListener {
        public void onClick(Present pr);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            // The row layout must hold p_images as an ImageView, or the cast throws.
            imageView = (ImageView) view.findViewById(R.id.p_images);
        }
    }
}
