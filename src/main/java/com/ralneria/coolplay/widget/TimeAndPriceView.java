/*
 * Compact row that shows a time label and a formatted price; each constructor inflates its own
 * layout into the row and binds the two text views with ButterKnife.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;

public class TimeAndPriceView extends LinearLayout {

    @BindView(R.id.tv_time)
    TextView tv_time;

    @BindView(R.id.tv_price)
    TextView tv_price;

    private String time;
    private BigDecimal price;

    public TimeAndPriceView(Context context) {
        super(context);
        inflate(context, R.layout.time_ane_price_view_layout, this);
        ButterKnife.bind(this);
    }

    public TimeAndPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.time_ane_price_view_layout, this);
        ButterKnife.bind(this);
    }

    public TimeAndPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.time_ane_price_view_layout, this);
        ButterKnife.bind(this);
    }

    /**
     * Call after construction, because the ButterKnife.bind in each constructor is what assigns
     * tv_time and tv_price. The price goes through Utils.moneyFormat before display.
     */
    public void init(String time, BigDecimal price){
        tv_time.setText(time);
        tv_price.setText(Utils.moneyFormat(price));
    }
}
