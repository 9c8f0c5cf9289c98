/*
 * Looks up the four views of a SellingAdapterHolder by id and stores them in its fields, throwing
 * if any view is missing or has the wrong type. Calling unbind later sets those fields to null and
 * drops the holder reference. The holder's constructor triggers this binding through
 * ButterKnife.bind.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class SellingAdapter$SellingAdapterHolder_ViewBinding implements Unbinder {
  private SellingAdapter.SellingAdapterHolder target;

  public SellingAdapter$SellingAdapterHolder_ViewBinding(SellingAdapter.SellingAdapterHolder target,
      View source) {
    this.target = target;

    target.ivGoodsPicture = Utils.findRequiredViewAsType(source, R.id.iv_goods_picture, "field 'ivGoodsPicture'", ImageView.class);
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvGoodsName'", TextView.class);
    target.btnMoreSelect = Utils.findRequiredViewAsType(source, R.id.btn_more_select, "field 'btnMoreSelect'", ImageButton.class);
    target.tvUpdateDate = Utils.findRequiredViewAsType(source, R.id.tv_update_date, "field 'tvUpdateDate'", TextView.class);
  }

  @Override
  public void unbind() {
    SellingAdapter.SellingAdapterHolder target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGoodsPicture = null;
    target.tvGoodsName = null;
    target.btnMoreSelect = null;
    target.tvUpdateDate = null;
  }
}
