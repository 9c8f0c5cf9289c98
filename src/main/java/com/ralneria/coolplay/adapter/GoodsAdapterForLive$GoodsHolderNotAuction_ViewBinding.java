/*
 * Binds the non-auction holder the same way, covering only its photo, title and normal-price
 * views; after one unbind the target reference is null and a repeat call throws.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class GoodsAdapterForLive$GoodsHolderNotAuction_ViewBinding implements Unbinder {
  private GoodsAdapterForLive.GoodsHolderNotAuction target;

  public GoodsAdapterForLive$GoodsHolderNotAuction_ViewBinding(GoodsAdapterForLive.GoodsHolderNotAuction target,
      View source) {
    this.target = target;

    // The id tv_title maps to tvGoodsName, as in the auction binding; a missing id or a wrong view
    // type throws here with the quoted field name.
    target.ivGoodsPhoto = Utils.findRequiredViewAsType(source, R.id.iv_goods_photo, "field 'ivGoodsPhoto'", ImageView.class);
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvGoodsName'", TextView.class);
    target.tvNomalPrice = Utils.findRequiredViewAsType(source, R.id.tv_nomal_price, "field 'tvNomalPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    GoodsAdapterForLive.GoodsHolderNotAuction target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGoodsPhoto = null;
    target.tvGoodsName = null;
    target.tvNomalPrice = null;
  }
}
