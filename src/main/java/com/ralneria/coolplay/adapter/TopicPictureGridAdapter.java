/*
 * Shows picture URLs as a grid of image cells and reports taps to an InteractionListener with the
 * cell position and image bounds. Each bind makes the image visible, hides the play-video icon and
 * loads the URL through GlideLoadUtils. The listener can be passed in the constructor or replaced
 * later.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class TopicPictureGridAdapter extends RecyclerView.Adapter<TopicPictureGridAdapter.ViewHolder> {
    private static final String TAG = "PictureGridAdapter";
    private Context context;
    private InteractionListener mOnItemClickListener;
    private List<String> itemList;

    /**
     * @param context              上下文
     * @param itemList             数据集合
     * @param mOnItemClickListener 点击事件
     */
    public TopicPictureGridAdapter(Context context, List<String> itemList, InteractionListener mOnItemClickListener) {
        this.context = context;
        this.itemList = itemList;
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * Replaces the constructor's listener; taps read the field at click time, so the change
     * applies to rows that are already bound.
     */
    public void setOnItemClickListener(InteractionListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item layout's root layout params are not applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.topic_grid_picture_item_layout, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both views are reset on every bind because holders are reused.
        holder.image.setVisibility(View.VISIBLE);
        holder.iv_playVideo.setVisibility(View.GONE);
        String url = itemList.get(position);

        showCover(url, holder.image);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is read at tap time rather than captured at bind, so it
                // follows later moves; RecyclerView returns NO_POSITION (-1) for an item that has
                // been removed.
                mOnItemClickListener.onItemClick(holder.getAdapterPosition(), PhotoView.getBigImageViewInfo(holder.image));
            }
        });
    }


    private void showCover(String url, ImageView image) {

        GlideLoadUtils.glideLoad(context, url, image);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public interface InteractionListener {
        void onItemClick(int pos, Info info);
    }

    /**
     * Views are looked up with findViewById in the constructor, without ButterKnife.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView iv_playVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_picture);
            iv_playVideo = (ImageView) itemView.findViewById(R.id.iv_play_video);
        }
    }

}
