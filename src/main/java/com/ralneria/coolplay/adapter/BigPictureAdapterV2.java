/*
 * Shows MyFile items full-screen in a RecyclerView, loading each one into a PhotoView. setInfo
 * supplies the thumbnail geometry, and the next item bound after it animates from that geometry
 * once, guarded by fromInfoUsed. Tapping a picture asks the listener for the thumbnail's current
 * Info, then showAnimateOut shrinks and slides the PhotoView back over it. Every view type is
 * wrapped in PictureViewHolder, so the same binding logic runs for each item.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class BigPictureAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BigPictureAdapter";
    private final Context context;
    private final int screenHeight, screenWidth;
    private InteractionListener listener;
    /**
     * True once the Info from setInfo has driven an entry animation, so later binds do not replay
     * it.
     */
    private boolean fromInfoUsed;
    private Info info;

    private List<MyFile> myFileList;

    public BigPictureAdapterV2(Context context, List<MyFile> myFileList, InteractionListener listener) {
        this.context = context;
        this.myFileList = myFileList;
        this.listener = listener;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public interface InteractionListener {
        void onItemClick(int position);

        void onItemRemove(int position);

        /**
         * Should return the on-screen Info of the thumbnail at position; null makes a tap just log
         * an error after the counter has already been hidden.
         */
        Info onGetImageRectInfo(int position);
    }


    /**
     * Animates the PhotoView itself rather than a container, with a fixed 400 ms that matches the
     * setAnimaDuring value used in onBindViewHolder.
     */
    public void showAnimateOut(Info info, final PhotoView photoView, int position) {
        //开启大图回到小图动画
        Info bigInfo = PhotoView.getBigImageViewInfo(photoView);

        RectF mBaseRect = bigInfo.getmImgRect();
        RectF mImgRect = info.getmImgRect();

        float width = mImgRect.width();

        // Thumbnail image over displayed image, e.g. 216 px against 1080 px gives 0.2; only end
        // values are given, so the scale starts from the view's current value.
        float scaleX = mImgRect.width() / mBaseRect.width();
        float scaleY = mImgRect.height() / mBaseRect.height();


        // Difference between the displayed and thumbnail centres; the view moves by its negation
        // so it ends centred over the thumbnail.
        float translateY = bigInfo.getmRect().centerY() - info.getmRect().centerY();
        float translateX = bigInfo.getmRect().centerX() - info.getmRect().centerX();

        ViewAnimator
                .animate(photoView)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .translationY(0, -translateY)
                .translationX(0, -translateX)
                .duration(400)
                .start();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //(这里的item 布局是图片，大图类型) 所以返回这个类型的view
        // 第一个参数就是item布局。
        if (viewType == 0) {
            return new PictureViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_item_big_picture, parent, false));
        } else {
            // (这个类型是视频类型) 视频布局也使用PictureViewHolder
            return new PictureViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_video_player, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // 禁止复用
        holder.setIsRecyclable(false);

        // 对图片显示做处理
        if (holder instanceof PictureViewHolder) {
            final PictureViewHolder viewHolder = (PictureViewHolder) holder;
            viewHolder.photoView.enable();
            viewHolder.photoView.setAnimaDuring(400);

            MyFile file = myFileList.get(position);
            String url = file.getUrl();
            // Only status 2 gets the OSS image prefix, whether or not url is already absolute;
            // other statuses load url as stored.
            if (file.getStatus() == 2) {
                url = AliOssService.TOPIC_IMAGE_PRE_URL + file.getUrl();
            }

            GlideLoadUtils.glideLoad(context, url, viewHolder.photoView);

            // Runs the entry animation once per setInfo call, on whichever item is bound first
            // afterwards.
            if (info != null && fromInfoUsed == false) {
                fromInfoUsed = true;
                viewHolder.photoView.animaFrom(info);
            }

            viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removed so a second tap during the exit animation cannot restart it; it is
                    // never restored because holders are not recycled.
                    viewHolder.photoView.setOnClickListener(null); //消除监听

                    Info info = listener.onGetImageRectInfo(position);//获取小图矩形框信息

                    viewHolder.tvCount.setVisibility(View.INVISIBLE);

                    if (info != null) {
                        showAnimateOut(info, viewHolder.photoView, position);
                    } else {
                        Log.e(TAG, "onClick: 获取小图消息失败 position：" + position);
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return myFileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The file type doubles as the RecyclerView view type passed to onCreateViewHolder.
        return myFileList.get(position).getType();
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        // 显示图片和图片数量和video的返回箭头
        private PhotoView photoView;
        private TextView tvCount;
        private ImageView iv_back;


        public PictureViewHolder(View itemView) {
            super(itemView);

            // 初始化数据
            photoView = itemView.findViewById(R.id.iv_picture);
            tvCount = itemView.findViewById(R.id.tv_picture_count);
            iv_back = itemView.findViewById(R.id.iv_back);

        }
    }

    // 播放视频暂时未加
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private JzvdStd videoPlayer;
        private TextView tvCount;
        private ImageView iv_back;


        public VideoViewHolder(View itemView) {
            super(itemView);

            // 初始化数据
            videoPlayer = itemView.findViewById(R.id.video_player);
            tvCount = itemView.findViewById(R.id.tv_picture_count);
            iv_back = itemView.findViewById(R.id.iv_back);

        }
    }

    /**
     * Resets fromInfoUsed so the next bind plays the entry animation from this Info.
     */
    public void setInfo(Info info) {
        this.info = info;
        fromInfoUsed = false;
    }
}
