/*
 * Feeds a RecyclerView with goods, choosing one of two row layouts per item from its status.
 * Status 0 gives a plain row with photo, title and price; status 1 gives an auction row that adds
 * auction price, description, a time window and a bind button. getItemViewType passes the status
 * through, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * views by checking the holder's class. Photo or row taps open TopicDetailsActivity with the item,
 * while the bind button reports through the listener from setOnItemClickListener, which must be
 * set before an owner taps it.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.map.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class GoodsAdapterForLive extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item status is used directly as the view type; only these two values have a layout in
     * onCreateViewHolder.
     */
    private static final int GOODS_STATUS_NOT_AUCTION = 0;
    private static final int GOODS_STATUS_AUCTION = 1;
    private int mHeaderCount = 1;
    private List<Topic_1> goodsList;//拍品列表
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * When true, auction rows get a working bind button; when false, the row's bind area is
     * hidden.
     */
    public Boolean bol_owner;

    public GoodsAdapterForLive(List<Topic_1> goodsList, Context context, Boolean bol_owner) {
        this.goodsList = goodsList;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.bol_owner = bol_owner;
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public int getItemViewType(int position) {
        // For example, an item with status 1 gets the auction layout and holder.
        return goodsList.get(position).getStatus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case GOODS_STATUS_NOT_AUCTION://非拍卖状态的拍品
                view = inflater.inflate(R.layout.tx_goods_item_not_auction_live, parent, false);
                holder = new GoodsHolderNotAuction(view);
                break;
            case GOODS_STATUS_AUCTION://拍卖状态的拍品
                view = inflater.inflate(R.layout.tx_goods_item_auction_live, parent, false);
                holder = new GoodsHolderAuction(view);
                break;
            default:
                break;

        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Topic_1 goods = goodsList.get(position);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        if (holder instanceof GoodsHolderAuction){//拍卖
            final GoodsHolderAuction holderAuction = (GoodsHolderAuction) holder;
            // Only the first picture is shown, so every item needs at least one picture.
            GlideLoadUtils.glideLoad(mContext,goods.getPictures().get(0),holderAuction.ivGoodsPhoto);
            holderAuction.ivGoodsPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole Topic_1 goes in as the "topic" extra, so it has to be a type an
                    // Intent can carry.
                    mContext.startActivity(new Intent(mContext, TopicDetailsActivity.class).putExtra("topic",goods));
                }
            });
            holderAuction.tvGoodsName.setText(goods.getTitle());
            holderAuction.tvAuctionPrice.setText(Utils.numberFormat(goods.getAuctionPrice()));
            holderAuction.tvNomalPrice.setText(Utils.numberFormat(goods.getPrice()));
            holderAuction.tvGoodsDescription.setText(goods.getContent());
            // This text, built from the start and stop times, is both displayed and used below to
            // decide whether binding is still possible.
            String s = DateUtils.showTime(goods.getStartTime(),goods.getStopTime());
            holderAuction.tvAuctionTime.setText(s);
            // Binding is disabled only when the text equals this fixed string exactly, so any
            // other wording from DateUtils.showTime leaves the button enabled.
            holderAuction.btn_bind.setEnabled(!s.equals("拍卖已结束"));
            // Unboxes bol_owner; for the owner, a tap reports the row view and position to the
            // listener.
            if(bol_owner){
                holderAuction.btn_bind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.bindGoods(holder.itemView,position);
                        // Disabled right after reporting, so repeat taps cannot report the same
                        // item again until the row is bound anew.
                        holderAuction.btn_bind.setEnabled(false);
                    }
                });
            }else{
                (holderAuction.ll_bind).setVisibility(View.GONE);
            }
        }
        else if (holder instanceof GoodsHolderNotAuction){//非拍卖
            final GoodsHolderNotAuction holderNotAuction = (GoodsHolderNotAuction) holder;
            holderNotAuction.tvGoodsName.setText(goods.getTitle());
            holderNotAuction.tvNomalPrice.setText(Utils.numberFormat(goods.getPrice()));
            GlideLoadUtils.glideLoad(mContext,goods.getPictures().get(0),holderNotAuction.ivGoodsPhoto);
            // Plain rows open details from anywhere on the row, while auction rows do so only from
            // the photo, which leaves the bind button free for its own action.
            holderNotAuction.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext, TopicDetailsActivity.class).putExtra("topic",goods));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and shows no rows.
        return goodsList == null ? 0 : goodsList.size();
    }

    /**
     * Holder for status-1 rows; ButterKnife.bind fills the annotated fields from itemView through
     * the matching binding class.
     */
    class GoodsHolderAuction extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_goods_photo)
        ImageView ivGoodsPhoto;
        @BindView(R.id.tv_title)
        TextView tvGoodsName;
        @BindView(R.id.tv_auction_price)
        TextView tvAuctionPrice;
        @BindView(R.id.tv_nomal_price)
        TextView tvNomalPrice;
        @BindView(R.id.tv_auction_time)
        TextView tvAuctionTime;
        @BindView(R.id.tv_goods_description)
        TextView tvGoodsDescription;
        @BindView(R.id.btn_bind)
        Button btn_bind;
        @BindView(R.id.ll_bind)
        LinearLayout ll_bind;

        public GoodsHolderAuction(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    class GoodsHolderNotAuction extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_goods_photo)
        ImageView ivGoodsPhoto;
        @BindView(R.id.tv_title)
        TextView tvGoodsName;

        @BindView(R.id.tv_nomal_price)
        TextView tvNomalPrice;

        public GoodsHolderNotAuction(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Callback for the bind button; bindGoods receives the row view and the adapter position.
     */
    public interface OnItemClickListener {
        void bindGoods(View view,int position);
        void goodsPhotoClick(View view, int position);
    }

}
