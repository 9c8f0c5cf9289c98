/*
 * Shows pictures and videos from a MyFile list as a read-only grid of thumbnails, with a play icon
 * on videos. The type and status of each item decide where its image comes from and whether it is
 * drawn with rounded corners. A tap on any item reports its current adapter position and the
 * PhotoView info of its image to the single listener.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class PictureGridAdapter extends RecyclerView.Adapter<PictureGridAdapter.ViewHolder> {
    private static final String TAG = "PictureGridAdapter";
    private Context context;
    private List<MyFile> itemList;
    private InteractionListener mOnItemClickListener;

    public void setOnItemClickListener(InteractionListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        ImageView iv_playVideo;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.iv_picture);
            iv_playVideo = (ImageView) view.findViewById(R.id.iv_play_video);
        }
    }

    public interface InteractionListener {

        void onItemClick(int position, Info bigImageViewInfo);
    }

    public PictureGridAdapter(Context context, List<MyFile> itemList, InteractionListener onItemClickListener) {
        this.context = context;
        this.itemList = itemList;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picture_item_layout, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MyFile myFile = itemList.get(position);
        // Pictures hide the play icon and videos show it. Other types change neither visibility
        // nor image, so the holder keeps its previous content.
        switch (myFile.getType()) {
            case Constant.MY_FILE_TYPE_PICTURE: // 图片
                holder.iv_playVideo.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.VISIBLE);

                // 如果是远程图片
                if (myFile.getStatus() == 2) {
                    String url = myFile.getUrl();
                    showCover(url, holder.image);
                } else {
                    String uriString = myFile.getUrl();
                    Log.i(TAG, "onBindViewHolder: uriString：" + uriString);
                    if (!TextUtils.isEmpty(uriString)) {
                        showCover(Uri.parse(uriString), holder.image);
                    } else if (myFile.getUri() != null) {
                        showCover(myFile.getUri(), holder.image);
                    } else {
                        Log.e(TAG, "onBindViewHolder: uri和Url 都是空的");
                    }
                }

                break;
            case Constant.MY_FILE_TYPE_VIDEO: // 视频
                holder.image.setVisibility(View.VISIBLE);
                holder.iv_playVideo.setVisibility(View.VISIBLE);
                // 如果是远程视频
                if (myFile.getStatus() == 2) {
                    String url = Utils.getIconUrl(myFile);
                    Log.i(TAG, "onBindViewHolder: 远程视频封面地址：" + url);
                    showCover(url, holder.image);
                } else {// 如果是本地视频或者是网络视频
                    String videoCover = myFile.getVideoCover();
                    String url = TextUtils.isEmpty(videoCover) ? myFile.getUrl() : videoCover;
                    showCover(url, holder.image);
                }

                break;
            default:
                break;
        }

        // Set for every item whatever its type. getAdapterPosition is read at click time, so the
        // reported index follows later insertions or removals, and the click is ignored while no
        // listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder.getAdapterPosition(), PhotoView.getBigImageViewInfo(holder.image));
            }
        });

    }

    private void showCover(String url, ImageView holder) {
        GlideLoadUtils.glideLoadRoundPicture(context, url, holder, 10);
    }

    /**
     * Unlike the String overload, this uses plain glideLoad, so items shown from a Uri get no
     * rounded corners.
     */
    private void showCover(Uri uri, ImageView holder) {
        GlideLoadUtils.glideLoad(context, uri, holder);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
