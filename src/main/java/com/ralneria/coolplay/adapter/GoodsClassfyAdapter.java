/*
 * Lists classification names in a RecyclerView, one text row per string, all built from a single
 * layout. Tapping a row passes that row's string to the listener's classfyType, so
 * setOnItemClickListener has to be called before rows can be tapped.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;

import java.util.List;

public class GoodsClassfyAdapter extends RecyclerView.Adapter<GoodsClassfyAdapter.GoodsClassfyHolder> {

    private static final int GOODS_STATUS_NOT_AUCTION = 0;
    private static final int GOODS_STATUS_AUCTION = 1;
    public static final int ITEM_TYPE_HEADER = 2;//添加头
    private int mHeaderCount = 1;
    private List<String> classfyDateList;//分类列表
    private LayoutInflater inflater;
    private Context mContext;

    public GoodsClassfyAdapter(List<String> classfyDateList, Context context) {
        this.classfyDateList = classfyDateList;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public GoodsClassfyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every row uses the same layout, so viewType is ignored.
        view = inflater.inflate(R.layout.goods_classfy_item_layout, parent, false);
        return new GoodsClassfyHolder(view);
    }


    @Override
    public void onBindViewHolder(GoodsClassfyHolder holder, final int position) {
        // The string is captured at each bind, so a tap reports the text that row showed when it
        // was last bound.
        final String content = classfyDateList.get(position);
        holder.tv_classfyItem.setText(content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.classfyType(content);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null; its size is the row count.
        return classfyDateList.size();
    }

    class GoodsClassfyHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_classfy_item)
        TextView tv_classfyItem;


        public GoodsClassfyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped classification string itself rather than a position.
     */
    public interface OnItemClickListener {
        void classfyType(String classfy);
    }
}
