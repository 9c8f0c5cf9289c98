/*
 * Shows hotspot titles, history titles and content rows from one list of SearchDataItem.
 * getItemViewType maps each item's type to a layout, and onCreateViewHolder inflates that layout
 * into the shared MyViewHolder. onBindViewHolder then sets the shortened text, the styling and the
 * listeners for that item type. Taps and long presses on content rows, and taps on the history
 * title's clear icon, are passed with the row position to the listeners set through the two
 * setters.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.SearchDataItem;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.MyViewHolder> {
    private Context context; // 上下文

    private List<SearchDataItem> searchSumList; // 搜索清单

    private SearchHistoryItemClickListener itemClickListener;

    private SearchHistoryClearAll searchHistoryClearAll;

    private static final String TAG = "SearchHistoryAdapter";

    // 布局类型的 ViewHolder
    private static final int ITEM_TYPE_SEARCH_HOTSPOT_TITLE = 1;            // 搜索热点标题
    private static final int ITEM_TYPE_SEARCH_HISTORY_TITLE = 0;            // 搜索历史标题
    private static final int ITEM_TYPE_SEARCH_CONTENT = 2;                  // 搜索内容

    /**
     * 获取适当的子类型
     * @param position 位置
     * @return int类型
     */
    @Override
    public int getItemViewType(int position) {
        // Local and remote content share type 2 and the history title is 0. Any other item type,
        // including the hotspot title, falls through to 1.
        if (searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT
        || searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_REMOTE_CONTENT) {
            return ITEM_TYPE_SEARCH_CONTENT;
        } else if (searchSumList.get(position).getType() ==SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY){
            return ITEM_TYPE_SEARCH_HISTORY_TITLE;
        } else {
            return ITEM_TYPE_SEARCH_HOTSPOT_TITLE;
        }
    }

    public SearchHistoryAdapter(Context context, List<SearchDataItem> searchSumList){
        // The list is kept by reference and read on every call, so the caller must notify the
        // adapter after changing it.
        this.searchSumList = searchSumList;
        this.context = context;
    }

    // 寻找各个子view
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_searchContent;  // 搜索内容 (标题对齐)
        public ProgressBar progressBar; // 进度条
        ImageView clearAll; // 清理全部内容
        float defaultTextSize; // 布局原始字号 (px)

        /**
         * One holder class serves all three layouts, and findViewById returns null for any id a
         * layout lacks, so the text size is read only when the TextView exists.
         */
        private MyViewHolder(View view) {
            super(view);
            tv_searchContent = (TextView) view.findViewById(R.id.tv_search_content);
            if (tv_searchContent != null) {
                // The size is read before any bind changes it, so remote rows can later restore
                // the layout's own size.
                defaultTextSize = tv_searchContent.getTextSize();
            }
            progressBar =(ProgressBar) view.findViewById(R.id.progress_bar);
            clearAll =(ImageView) view.findViewById(R.id.iv_clearAll);
        }
    }


     // 加载显现层次布局
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_SEARCH_HOTSPOT_TITLE) { // 热点搜索
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_hotspot_title_item_layout, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == ITEM_TYPE_SEARCH_HISTORY_TITLE){   // 历史搜索
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_title_item_layout, parent, false);
            return new MyViewHolder(view);
        } else {   // 搜索内容
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_content_item_layout, parent, false);
            return new MyViewHolder(view);
        }
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(MyViewHolder holder,  int position) {
        String content = searchSumList.get(position).getContent();
        // Text over 10 characters keeps its first 9 plus "...", so a 12-character query becomes 9
        // characters and "...", while exactly 10 stays whole. The content must not be null.
        if (content.length() > 10) { // 超长内容截断
            content = content.substring(0, 9) + "...";
        }

        // 当位置为 热点搜索的标题
        if (searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT) {
            Log.d(TAG, "onBindViewHolder: 热点搜索标题内容绑定执行了...");
            holder.tv_searchContent.setText(content);
        }
        else if (searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY) {
            Log.d(TAG, "onBindViewHolder: 历史搜索标题内容控绑定行了...");
            holder.tv_searchContent.setText(content);

            holder.clearAll.setOnClickListener(new View.OnClickListener() { // 清除全部监听
                @Override
                public void onClick(View view) {
                    // Unlike the item listener, this one is not null-checked, so
                    // setSearchHistoryClearAll must be called before the icon can be tapped.
                    searchHistoryClearAll.clearAll(position);
                }
            });
        }

        // Local and remote items share view type 2 and so reuse each other's holders, so each
        // branch sets its own background, text size and long-press behaviour.
        if (searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT) {
            // 内容进行绑定样式
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.search_view_gray_shape));
            // A bare float size is read in sp, so local rows show 14sp whatever the layout's own
            // size is.
            holder.tv_searchContent.setTextSize(14);

            // 内容绑定
            holder.tv_searchContent.setText(content);

            // 进行点击监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Passes the position this row had when it was bound.
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            // 进行长按监听
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });
        } else if (searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_REMOTE_CONTENT) {
            // 内容进行绑定样式
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.search_view_gray_shape));
            // Restores the layout's original pixel size, undoing the 14sp a local item may have
            // set on this recycled holder.
            holder.tv_searchContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
            // Remote items have no long-press action, so a listener left by an earlier local item
            // is removed.
            holder.itemView.setOnLongClickListener(null);

            // 内容绑定
            holder.tv_searchContent.setText(content);

            // 进行点击监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    // 返回数量
    @Override
    public int getItemCount() {
        // The list must not be null, and an empty list gives 0 on either path.
        if (searchSumList.size() > 0) {
            return searchSumList.size();
        }
        return 0;
    }

    /**
     * 搜索项点击事件
     */
    public interface SearchHistoryItemClickListener {
        // 点击
        void onItemClick(int position);
        // 长点击
        void onItemLongClick(int position);
    }

    /**
     * 清除全部历史的监听接口
     */
    public interface SearchHistoryClearAll {
        /**
         * Receives the position of the history title row whose clear icon was tapped.
         */
        void clearAll(int position);
    }

    /**
     * 设置搜索项点击监听器
     */
    public void setSearchHistoryItemClickListener(SearchHistoryItemClickListener itemClickListener) {
        // May be left null, and then taps and long presses on content rows are ignored.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置清除全部历史监听器
     */
    public void setSearchHistoryClearAll(SearchHistoryClearAll searchHistoryClearAll) {
        this.searchHistoryClearAll = searchHistoryClearAll;
    }
}
