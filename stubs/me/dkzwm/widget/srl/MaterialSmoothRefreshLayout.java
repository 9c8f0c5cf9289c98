// Stand-in for the SmoothRefreshLayout library's MaterialSmoothRefreshLayout (the served 1.7.2.4
// lacks members the app uses, so the whole package part is a stand-in).
// SmoothRefreshLayout that comes with a MaterialHeader and a MaterialFooter.
package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;

import me.dkzwm.widget.srl.extra.footer.MaterialFooter;
import me.dkzwm.widget.srl.extra.header.MaterialHeader;

public class MaterialSmoothRefreshLayout extends SmoothRefreshLayout {

    public MaterialSmoothRefreshLayout(Context context) {
        super(context);
    }

    public MaterialSmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        setHeaderView(new MaterialHeader<>(context));
        setFooterView(new MaterialFooter<>(context));
    }
}
