package com.cyranor.media.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.media.glFilter.resource.bean.ResourceData;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 滤镜列表适配器：每项为缩略图加名称，当前选中项名称高亮
 */
public class PreviewFilterAdapter extends RecyclerView.Adapter<PreviewFilterAdapter.FilterHolder> {

    private final Context mContext;
    private final List<ResourceData> mFilterList;
    private int mCurrentPosition = -1;
    private OnFilterChangeListener mListener;

    public PreviewFilterAdapter(Context context, List<ResourceData> filterList) {
        mContext = context;
        mFilterList = filterList;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = dp(56);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dp(6), dp(6), dp(6), dp(6));
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView thumb = new ImageView(mContext);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundColor(Color.DKGRAY);
        layout.addView(thumb, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(mContext);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        layout.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FilterHolder(layout, thumb, name);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        ResourceData data = mFilterList.get(position);
        holder.name.setText(data.name);
        holder.name.setTextColor(position == mCurrentPosition ? Color.YELLOW : Color.WHITE);
        holder.thumb.setImageBitmap(loadThumb(data.thumbPath));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                scrollToCurrentFilter(clicked);
                if (mListener != null) {
                    mListener.onFilterChanged(mFilterList.get(clicked));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilterList == null ? 0 : mFilterList.size();
    }

    /**
     * Marks the item as selected without calling the listener; used when the filter changed
     * elsewhere, e.g. by a swipe on the preview.
     */
    public void scrollToCurrentFilter(int position) {
        int old = mCurrentPosition;
        mCurrentPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        mListener = listener;
    }

    private Bitmap loadThumb(String assetPath) {
        if (assetPath == null) {
            return null;
        }
        try (InputStream in = mContext.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        FilterHolder(View itemView, ImageView thumb, TextView name) {
            super(itemView);
            this.thumb = thumb;
            this.name = name;
        }
    }

    public interface OnFilterChangeListener {
        /**
         * 列表中点选了滤镜
         */
        void onFilterChanged(ResourceData resourceData);
    }
}
