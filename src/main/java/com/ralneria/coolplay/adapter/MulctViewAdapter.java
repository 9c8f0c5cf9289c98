/*
 * Shows a list of MulctItem entries, each as an image and an amount in yuan, and passes the tapped
 * row's item to an optional OnItemClickListener. The caller supplies the list and keeps owning it.
 * The adapter reads it on every bind and count, so any change to it must be followed by a notify
 * call.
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
import com.ralneria.coolplay.domain.MulctItem;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.PresentDialog;

import java.util.List;

public class MulctViewAdapter extends RecyclerView.Adapter<MulctViewAdapter.MyViewHolder>{

    private List<MulctItem> datas;
    private Context context;
    private LayoutInflater inflater;
    private static final String TAG = "MulctViewAdapter";

    private PresentDialog.InteractionListener mListener;

    /**
     * The inflater is taken once from the given context and reused for every row.
     */
    public MulctViewAdapter(Context context, List<MulctItem> datas) {
        this.datas = datas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.mulct_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MulctItem item = datas.get(position);
        holder.imageView.setImageResource(item.getImage());
        // The amount goes through Utils.moneyFormat and gets a "￥ " prefix.
        holder.tv_amount.setText("￥ " + Utils.moneyFormat(item.getAmount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener is optional, so taps do nothing until setOnItemClickListent is
                // called.
                if (mOnItemClickListener != null) {
                    // The item is looked up again at click time, using the position captured when
                    // the row was bound.
                    final MulctItem bean = datas.get(position);
                    mOnItemClickListener.onClick(bean);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tv_amount;

        public MyViewHolder(View view) {
            super(view);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            imageView = (ImageView) view.findViewById(R.id.iv_images);
        }
    }
    public static interface OnItemClickListener {
        void onClick(MulctItem bean);
    }

    /**
     * Holds the single click receiver. Setting a new one replaces the old one, and null turns tap
     * reporting off.
     */
    private MulctViewAdapter.OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListent(MulctViewAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
