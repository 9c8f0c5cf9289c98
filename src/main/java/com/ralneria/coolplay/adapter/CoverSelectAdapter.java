/*
 * Shows a list of cover bitmaps in a RecyclerView, each image sized to a tenth of the screen width
 * and loaded through Glide. The caller owns the bitmap list and the adapter reads it on every bind
 * and count, so any change to the list must be followed by a notify call. Each row id equals its
 * position.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.CheckView;

import java.util.List;

public class CoverSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CoverSelectAdapter";
    private Context context;
    private List<Bitmap> coverList;
    private final int screenWidth;
    private InteractionListener listener;

    public CoverSelectAdapter(Context context, List<Bitmap> coverList, InteractionListener listener) {
        this.coverList = coverList;
        this.context = context;
        this.listener = listener;
        // The width is read once at construction, so every bound item uses the width the display
        // had at that moment.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public interface InteractionListener {
        void onItemClick(CheckView checkView, int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cover_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.itemView.setFocusable(true);

        Bitmap cover = coverList.get(position);
        ViewGroup.LayoutParams layoutParams = viewHolder.iv_cover.getLayoutParams();
        // Integer division drops the remainder: a 1080-pixel screen gives each cover 108 pixels,
        // and so does a 1085-pixel screen. The height stays as the layout defines it.
        layoutParams.width = screenWidth / 10;

        // Glide loads the in-memory bitmap into the holder's image view, replacing any image from
        // the position this holder showed before.
        Glide.with(context)
                .load(cover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.iv_cover);
    }

    @Override
    public int getItemCount() {
        if (coverList.size() == 0) {
            return 0;
        }
        return coverList.size();
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_cover)
        ImageView iv_cover;

        public MyViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills iv_cover through the matching ViewBinding class, and the field
            // stays null until this call runs.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        // Because ids are positions, a row's id changes whenever an item is inserted or removed
        // before it.
        return position;
    }
}
