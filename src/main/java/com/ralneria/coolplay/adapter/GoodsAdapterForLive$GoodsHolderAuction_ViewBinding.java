/*
 * Connects the auction-item holder's eight view fields to the children of its row view, and
 * disconnects them on unbind. Lookups happen once in the constructor. Unbind is meant to run at
 * most once, because it clears its own target reference before nulling the fields.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class GoodsAdapterForLive$GoodsHolderAuction_ViewBinding implements Unbinder {
  private GoodsAdapterForLive.GoodsHolderAuction target;

  public GoodsAdapterForLive$GoodsHolderAuction_ViewBinding(GoodsAdapterForLive.GoodsHolderAuction target,
      View source) {
    this.target = target;

    // Each lookup needs the id under source with the listed view type, or it throws with the
    // quoted field name in the message; note that the id tv_title fills tvGoodsName.
    target.ivGoodsPhoto = Utils.findRequiredViewAsType(source, R.id.iv_goods_photo, "field 'ivGoodsPhoto'", ImageView.class);
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvGoodsName'", TextView.class);
    target.tvAuctionPrice = Utils.findRequiredViewAsType(source, R.id.tv_auction_price, "field 'tvAuctionPrice'", TextView.class);
    target.tvNomalPrice = Utils.findRequiredViewAsType(source, R.id.tv_nomal_price, "field 'tvNomalPrice'", TextView.class);
    target.tvAuctionTime = Utils.findRequiredViewAsType(source, R.id.tv_auction_time, "field 'tvAuctionTime'", TextView.class);
    target.tvGoodsDescription = Utils.findRequiredViewAsType(source, R.id.tv_goods_description, "field 'tvGoodsDescription'", TextView.class);
    target.btn_bind = Utils.findRequiredViewAsType(source, R.id.btn_bind, "field 'btn_bind'", Button.class);
    target.ll_bind = Utils.findRequiredViewAsType(source, R.id.ll_bind, "field 'll_bind'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GoodsAdapterForLive.GoodsHolderAuction target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the exception above instead of
    // touching a holder already released.
    this.target = null;

    target.ivGoodsPhoto = null;
    target.tvGoodsName = null;
    target.tvAuctionPrice = null;
    target.tvNomalPrice = null;
    target.tvAuctionTime = null;
    target.tvGoodsDescription = null;
    target.btn_bind = null;
    target.ll_bind = null;
  }
}
