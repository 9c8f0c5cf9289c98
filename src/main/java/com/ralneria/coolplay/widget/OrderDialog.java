/*
 * Shows a dialog of three choices, nearest, lowest price and highest price, and forwards each tap
 * to the matching method of a ClickListener that the caller sets.
 */
package com.ralneria.coolplay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.coolplay.R;

public class OrderDialog extends AlertDialog {
    private ClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_order_for_goods_list);
        // Binding runs after setContentView because the click bindings look up the tv_nearest,
        // tv_min_price and tv_max_price views under the window's decor view.
        ButterKnife.bind(this);
    }

    public OrderDialog(Context context) {
        super(context, R.style.date_choose_dialog);
        this.context = context;
    }

    Context context;

    @OnClick({R.id.tv_nearest})
    void nearest() {
        // setOnItemClickListener must be called before a tap reaches here, because the listener is
        // used without a null check.
        clickListener.nearClick();
    }

    @OnClick({R.id.tv_min_price})
    void minPrice() {
        clickListener.minPriceClick();
    }

    @OnClick({R.id.tv_max_price})
    void maxPrice() {
        clickListener.maxPriceClick();
    }

    public interface ClickListener {
        void nearClick();

        void minPriceClick();

        void maxPriceClick();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
