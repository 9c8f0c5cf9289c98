/*
 * Shows the media items being attached to a post as a grid, with picture and video thumbnails and
 * separate action tiles for adding content. The MyFile type chooses which child views are visible
 * and which InteractionListener callback a tap triggers. Thumbnails are loaded with rounded
 * corners through GlideLoadUtils. The adapter never changes its list itself: removals, picks and
 * previews are all reported to the listener.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class PickPictureAdapter extends RecyclerView.Adapter<PickPictureAdapter.ViewHolder> {
    private static final String TAG = "PickPictureAdapter";
    private Context context;
    /**
     * Kept by reference and indexed directly by position in onBindViewHolder and getItemCount, so
     * callers that change the list must notify the adapter.
     */
    private List<MyFile> itemList;
    /**
     * The click handlers call this without a null check, so it must be supplied through the
     * three-argument constructor or setOnItemClickListener before the user taps an item.
     */
    private InteractionListener mOnItemClickListener;
    /**
     * Looks up the child views once per inflated item, so a rebind only toggles visibility, images
     * and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        ImageView iv_delete;
        TextView tv_ItemType;
        ImageView iv_playVideo;
        ImageView iv_add;
        /**
         * Shown only for the action tiles (types 2, 3 and 4) and hidden for picture and video
         * items.
         */
        ViewGroup bg;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.iv_picture);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            tv_ItemType = (TextView) view.findViewById(R.id.tv_item_type);
            iv_playVideo = (ImageView) view.findViewById(R.id.iv_play_video);
            iv_add = view.findViewById(R.id.iv_add);
            bg = view.findViewById(R.id.relativeLayout);
        }
    }

    public interface InteractionListener {
        void onPictureRemove(int position, MyFile myFile);

        void onCreateVideo(View v, int position);

        void onVideoRemove(int position, MyFile myFile);

        void onPickNewPicture(int position);

        /**
         * This adapter never calls it; taps on videos go to onShowBigImage instead.
         */
        @Deprecated
        void onShowVideo(MyFile item, int position);

        void onShowBigImage(MyFile item, Info bigImageViewInfo);

        void onSelectRemoteFile();
    }

    public void setOnItemClickListener(InteractionListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public PickPictureAdapter(Context context, List<MyFile> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public PickPictureAdapter(Context context, List<MyFile> itemList, InteractionListener onItemClickListener) {
        this.context = context;
        this.itemList = itemList;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored: every item uses the same layout, and onBindViewHolder decides by
        // type which children to show.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_publish_topic_item_layout, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each branch sets the visibility of every child view it relies on, because a recycled
        // holder may still be showing the state of a different type.
        final MyFile myFile = itemList.get(position);
        switch (myFile.getType()) {
            case Constant.MY_FILE_TYPE_PICTURE: // 图片
                holder.iv_add.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                holder.iv_playVideo.setVisibility(View.INVISIBLE);
                holder.iv_delete.setVisibility(View.VISIBLE);
                holder.bg.setVisibility(View.INVISIBLE);
                // Status 2 loads the image from the Utils scale-50 icon URL and uses the blue
                // delete badge. Other statuses try the URL string first, then the stored Uri, and
                // log an error if both are empty.
                if (myFile.getStatus() == 2) {
                    showCover(Utils.getIconUrlScale50(myFile), holder.image);
                    holder.iv_delete.setImageResource(R.drawable.tx_delete_circle_blue);
                } else {
                    holder.iv_delete.setImageResource(R.drawable.kw_delete_circle);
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
                // The lambdas capture the position given at bind time, so the listener receives
                // that index together with this bind's MyFile object.
                holder.iv_delete.setOnClickListener(v -> {
                    mOnItemClickListener.onPictureRemove(position, myFile);

                });
                holder.itemView.setOnClickListener(v -> {
                    // The view info is read from the image view when the click happens and is
                    // passed along with the file.
                    mOnItemClickListener.onShowBigImage(myFile, PhotoView.getBigImageViewInfo(holder.image));
                });

                break;
            // Action tile: the label and add icon replace the image, and a tap asks the listener
            // to create a video, passing the whole item view.
            case 2: // 添加视频

                holder.bg.setVisibility(View.VISIBLE);
                holder.tv_ItemType.setText("添加视频");
                holder.iv_add.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
                holder.iv_playVideo.setVisibility(View.INVISIBLE);

                holder.itemView.setOnClickListener(v -> {
                    mOnItemClickListener.onCreateVideo(holder.itemView, position);
                });
                break;
            case Constant.MY_FILE_TYPE_VIDEO: // 视频
                holder.iv_add.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                holder.iv_playVideo.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.VISIBLE);
                holder.bg.setVisibility(View.INVISIBLE);

                // 如果是远程视频
                if (myFile.getStatus() == 2) {
                    holder.iv_delete.setImageResource(R.drawable.tx_delete_circle_blue);
                    String url = Utils.getIconUrl(myFile);
                    Log.i(TAG, "onBindViewHolder: 远程视频封面地址：" + url);
                    // 展示封面
                    showCover(url, holder.image);
                } else {// 如果是本地视频或者是网络视频
                    holder.iv_delete.setImageResource(R.drawable.kw_delete_circle);
                    String videoCover = myFile.getVideoCover();
                    String url = TextUtils.isEmpty(videoCover) ? myFile.getUrl() : videoCover;
                    showCover(url, holder.image);
                }

                holder.iv_delete.setOnClickListener(v -> {
                    mOnItemClickListener.onVideoRemove(position, myFile);
                });
                holder.itemView.setOnClickListener(v -> {
                    mOnItemClickListener.onShowBigImage(myFile, PhotoView.getBigImageViewInfo(holder.image));
                });
                break;
            // Action tile whose tap calls onSelectRemoteFile without a position.
            case 4: // 文件仓库
                holder.bg.setVisibility(View.VISIBLE);
                holder.tv_ItemType.setText("文件仓库");
                holder.iv_add.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
                holder.iv_playVideo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(v -> {
                    mOnItemClickListener.onSelectRemoteFile();
                });
                break;
            // Action tile whose tap passes its position to onPickNewPicture.
            case 3: // 添加图片
                holder.bg.setVisibility(View.VISIBLE);
                holder.tv_ItemType.setText("添加图片");
                holder.iv_add.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
                holder.iv_playVideo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(v -> {
                    mOnItemClickListener.onPickNewPicture(position);
                });
                break;
            // Other type values change nothing, so the holder keeps the views and listeners from
            // its previous binding.
            default:
                break;
        }
    }

    /**
     * Both overloads load into the view with corner radius 30. The overload is chosen by whether
     * the caller has a String or a Uri.
     */
    private void showCover(String url, ImageView holder) {
        GlideLoadUtils.glideLoadRoundPicture(context, url, holder, 30);
    }

    private void showCover(Uri uri, ImageView holder) {
        GlideLoadUtils.glideLoadRoundPicture(context, uri, holder, 30);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
