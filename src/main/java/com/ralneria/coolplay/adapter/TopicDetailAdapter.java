/*
 * Shows one topic as a single list: a content row, one row per picture, a reward row for reward
 * topics, and a donation row last. The constructor turns the topic into an ordered list of typed
 * items once. getItemViewType reads each item's type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder passes the topic, plus the reward or donation listener set earlier,
 * to the content, reward and donation holders. Picture rows load their bitmap through Glide and
 * size the image to the screen width, keeping its aspect ratio. refreshReward and refreshDonation
 * redraw a single row in place.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.RewardViewHolder;
import com.ralneria.coolplay.widget.TopicContentViewHolder;
import com.ralneria.coolplay.widget.TopicDonationViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情RecycleAdapter：话题内容、图片、悬赏、捐赠
 */

public class TopicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built once by analyzeTopic and never changed afterwards, so item positions stay stable for
     * the adapter's lifetime.
     */
    private List<Item> itemList = new ArrayList<>();
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mLayoutInflater;
    private static final String TAG = "PictureAdapter";
    private Topic_1 topic;
    /**
     * Screen density and width are read in the constructor and used for the 10dp margins and the
     * picture widths.
     */
    private float density;
    private int screenWidth;
    private List<String> picturesUrl;
    //类型
    private final int ITEM_TYPE_TOPIC_CONTENT = 0;
    private final int ITEM_TYPE_PICTURE = 1;
    private final int ITEM_TYPE_REWARD = 2;
    private  final int ITEM_TYPE_DONATION=3;
    private int itemCount;
    private TopicDonationViewHolder.DonationListener donationListener;
    private RewardViewHolder.RewardListener rewardListener;

    public TopicDetailAdapter(Context context, Topic_1 topic) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.topic = topic;
        // getPictures must not return null, because analyzeTopic calls size on it.
        this.picturesUrl = topic.getPictures();
        analyzeTopic();
        //获取屏幕宽度和密度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        Log.d(TAG, "屏幕宽度：" + screenWidth);
    }

    /**
     * 解析获取到的话题详情并转化成item集合
     */
    private void analyzeTopic() {
        //话题内容
        itemList.add(new Item(ITEM_TYPE_TOPIC_CONTENT));
        //图片
        for (int i = 0; i < picturesUrl.size(); i++) {
            // Picture items occupy positions 1 to n; e.g. two pictures on a reward topic give
            // content, picture, picture, reward, donation, so the donation row is at 4.
            itemList.add(new Item(ITEM_TYPE_PICTURE, picturesUrl.get(i)));
        }
        //打赏布局
        if (topic.getType() != null && topic.getType() == TopicConstant.TOPIC_TYPE_REWARD) {//悬赏讨论
            // The reward row exists only for reward topics, so refreshReward redraws nothing for
            // other types.
            itemList.add(new Item(ITEM_TYPE_REWARD));
        }
        //捐赠
        itemList.add(new Item(ITEM_TYPE_DONATION));
    }

    /**
     * 刷新打赏内容
     */
    public void refreshReward() {
        refreshItem(ITEM_TYPE_REWARD);
    }
    /**
     * 刷新捐赠布局
     */
    public void refreshDonation() { refreshItem(ITEM_TYPE_DONATION); }
    /**
     * 刷新某类型的item内容
     */
    private void refreshItem(int type) {
        // Scans in order and notifies only the first item of that type; if none exists, no row is
        // redrawn.
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getType() == type) {
                notifyItemChanged(i);
                break;//执行通知更新之后退出
            }
        }
    }
    /**
     * 获取捐赠的布局所在position
     */
    public Integer getDonationItemPosition(){
        // analyzeTopic always appends a donation item last, so this returns itemList.size() - 1,
        // and the null branch is not reached after construction.
        for (int i=0;i<itemList.size();i++){
            if(itemList.get(i).getType() == ITEM_TYPE_DONATION){
                return i;
            }
        }
        return null;
    }
    //设置item的点击事件监听接口
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //捐赠的监听
    public void setDonationListener(TopicDonationViewHolder.DonationListener donationListener) {
        this.donationListener = donationListener;
    }

    //悬赏的监听
    public void setRewardListener(RewardViewHolder.RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //为item布局文件指定相应的view holder
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case ITEM_TYPE_TOPIC_CONTENT:
                //话题基本信息
                view = mLayoutInflater.inflate(R.layout.layout_topic_content_view, null);
                viewHolder = new TopicContentViewHolder(view);
                break;
            case ITEM_TYPE_PICTURE:
                //图片
                view = mLayoutInflater.inflate(R.layout.tx_recycle_item_goods_picture, null);
                viewHolder = new PictureViewHolder(view);
                break;
            case ITEM_TYPE_REWARD:
                //悬赏
                view = mLayoutInflater.inflate(R.layout.lauout_reward_view, null);
                viewHolder = new RewardViewHolder(view);
                break;
            case ITEM_TYPE_DONATION:
                //捐赠
                view = mLayoutInflater.inflate(R.layout.layout_donation_item, null);
                viewHolder = new TopicDonationViewHolder(view);
                break;
            // Unknown view types fall back to a picture holder, the same as ITEM_TYPE_PICTURE.
            default:
                //图片
                view = mLayoutInflater.inflate(R.layout.tx_recycle_item_goods_picture, null);
                viewHolder = new PictureViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //为item view指定数据
        if (viewHolder instanceof PictureViewHolder) {//图片
            bindPictureViewHolder((PictureViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TopicContentViewHolder) {//话题内容
            ((TopicContentViewHolder) viewHolder).setup(context, topic);
        } else if (viewHolder instanceof RewardViewHolder) {//悬赏布局
            ((RewardViewHolder) viewHolder).setup(context, topic);
            ((RewardViewHolder) viewHolder).setListener(rewardListener);
        } else if (viewHolder instanceof TopicDonationViewHolder) {//捐赠布局
            ((TopicDonationViewHolder) viewHolder).setup(context, topic, donationListener);
        }
    }

    /**
     * 绑定图片ViewHolder
     *
     * @param holder
     * @param postion
     */
    private void bindPictureViewHolder(PictureViewHolder holder, final int postion) {
        final PictureViewHolder pictureViewHolder = holder;
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Picture items hold either a full http(s) URL or a bare image id; anything not starting
        // with http, including null, is prefixed with the image base URL.
        String mPicturePath = itemList.get(postion).getPictureUrl();
        if(mPicturePath == null ||  !mPicturePath.startsWith("http") ){
            //获取的图为id
            mPicturePath = AliOssService.TOPIC_IMAGE_PRE_URL + mPicturePath;
        }
        //activity已销毁时不加载图片
        if (GlideLoadUtils.isActivityAlive((Activity) context)) {
            // Cancels the request left on this recycled holder, so a late bitmap from an earlier
            // position cannot land on this row.
            if (pictureViewHolder.target != null) {
                Glide.with(context).clear(pictureViewHolder.target);
            }
            pictureViewHolder.target = Glide.with(context)
                    .asBitmap().load(mPicturePath)
                    .apply(options)
                    .transform(new RoundedCorners(20))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            float imgWidth = resource.getWidth();//资源图宽度
                            float imgHeight = resource.getHeight();//资源图高度
                            // The cast assumes the RecyclerView uses a GridLayoutManager; the 10dp
                            // margins set here match the two side margins that fitImage subtracts.
                            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) pictureViewHolder.itemView.getLayoutParams();
                            layoutParams.rightMargin = (int) (density * 10);
                            layoutParams.leftMargin = (int) (density * 10);
                            layoutParams.topMargin = (int) (density * 10);
                            // Gives the image the full usable width and a height scaled from the
                            // bitmap's aspect ratio.
                            pictureViewHolder.image.setLayoutParams(fitImage(screenWidth, pictureViewHolder.image, imgWidth, imgHeight));
                            pictureViewHolder.image.setImageBitmap(resource);
                            Log.i(TAG, "onResourceReady: 图片加载完成position:" + postion + "imgWidth:" + imgWidth + " imgHeight   " + imgHeight);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // When Glide clears the request, e.g. on rebind, the bitmap is
                            // replaced by the placeholder so it is no longer drawn.
                            pictureViewHolder.image.setImageDrawable(placeholder);
                        }
                    });
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type constant is used as the view type, so the cases in onCreateViewHolder
        // must match these constants.
        return itemList.get(position).getType();
    }

    //resource_x/resource_y：资源图宽高  container：显示图片的view  parentWidth：container的宽度
    public RelativeLayout.LayoutParams fitImage(int parentWidth, ImageView container, float resource_x, float resource_y) {
        float parent_x = parentWidth - (int) (density * 10 * 2); //去掉左右边距后的宽度
        float temp = parent_x / resource_x;     //组件的宽度与图片的宽度比例
        float parent_y = temp * resource_y;     //根据比例，计算组件的高度

        return new RelativeLayout.LayoutParams((int) parent_x, (int) parent_y);
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_goods_picture)
        ImageView image;
        /**
         * Holds the Glide target of the current load, so the next bind on this holder can clear it
         * first.
         */
        CustomTarget<Bitmap> target;

        public PictureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnItemClickListener {
        void onImageClick(RecyclerView.ViewHolder viewHolder, int position);

        void onDeleteClick(View view, int position);
    }

    /**
     * 一个item对象类
     */
    private class Item {
        private int type;
        private String pictureUrl;

        public Item(int type) {
            this.type = type;
        }

        public Item(int type, String pictureUrl) {
            this.type = type;
            this.pictureUrl = pictureUrl;
        }

        public int getType() {
            return type;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }
    }

}
