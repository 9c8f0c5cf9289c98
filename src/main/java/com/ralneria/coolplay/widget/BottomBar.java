/*
 * A bottom navigation bar with four tabs, inflated from bottom_bar_layout; the bar itself listens
 * for clicks on each tab's container. onClick keeps currentSelectItem, switches the old tab to the
 * unselected icon and color, switches the new tab to the selected ones, then reports the clicked
 * view id to OnTabSelectListener. The live tab acts as a button: it reports the click but never
 * becomes the selected tab. At start the world tab counts as selected, and its selected look comes
 * from the layout rather than from code.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ralneria.coolplay.R;

public class BottomBar extends LinearLayout implements View.OnClickListener{
    private LinearLayout ll_world;
    private LinearLayout ll_live;
    private LinearLayout ll_profile;
    private LinearLayout ll_post;

    private ImageView iv_earth;
    private ImageView iv_live;
    private ImageView iv_profile;
    private ImageView iv_post;

    private TextView tv_earth;
    private TextView tv_live;
    private TextView tv_profile;
    private TextView tv_post;

    private View currentSelectItem;

    private Context context;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is stored before init, because init inflates with it.
        this.context = context;

        init();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        init();
    }

    private void init() {
        inflate(context, R.layout.bottom_bar_layout, this);
        ll_world = findViewById(R.id.ll_topic_list);
        ll_live = findViewById(R.id.ll_live);
        ll_profile = findViewById(R.id.ll_profile);
        ll_post = findViewById(R.id.ll_post);

        iv_earth = findViewById(R.id.iv_earth);
        iv_post = findViewById(R.id.iv_post);
        iv_live = findViewById(R.id.iv_live);
        iv_profile = findViewById(R.id.iv_profile);

        tv_earth = findViewById(R.id.tv_earth);
        tv_live = findViewById(R.id.tv_live);
        tv_profile = findViewById(R.id.tv_profile);
        tv_post = findViewById(R.id.tv_post);

        ll_world.setOnClickListener(this);
        ll_live.setOnClickListener(this);
        ll_profile.setOnClickListener(this);
        ll_post.setOnClickListener(this);

        // The world tab starts as the selected item without calling onSelect, so its first
        // appearance depends on the layout.
        currentSelectItem = ll_world;
    }

    public void setBadgeCount(int tabId) {
    }

    public void removeBadge(){
    }


    public interface OnTabSelectListener{
        void onTabSelected(int TabResId);
    }

    private OnTabSelectListener onTabSelectListener;

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A live click only notifies the listener and returns, leaving the current selection and
        // all icons unchanged.
        if (viewId == R.id.ll_live) {

            if (onTabSelectListener != null) {
                onTabSelectListener.onTabSelected(viewId);
            }
            return ;
        }
        // Clicking the tab that is already selected returns without notifying anyone. For example,
        // with world selected, a click on profile calls onSelectNot(ll_topic_list, unselected
        // color), then onSelect(ll_profile, selected color), and the listener receives
        // R.id.ll_profile.
        if (currentSelectItem != null) {
            int lastSelect = currentSelectItem.getId();
            if (lastSelect != viewId) {
                onSelectNot(lastSelect, getResources().getColor(R.color.bottom_bar_not_select));
            } else {
                return;
            }
        }
        currentSelectItem = view;
        onSelect(viewId, getResources().getColor(R.color.bottom_bar_select));

        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(viewId);
        }
    }

    /**
     * Select current item (UI)
     */
    private void onSelect(int id, int color) {

        // There is no ll_live case, because live clicks return before onSelect is reached.
        switch (id){
            case R.id.ll_topic_list:
                iv_earth.setImageResource(R.mipmap.kw_home_select);
                tv_earth.setTextColor(color);
                break;

            case R.id.ll_profile:
                iv_profile.setImageResource(R.mipmap.kw_me_select);
                tv_profile.setTextColor(color);
                break;
            case R.id.ll_post:
                iv_post.setImageResource(R.mipmap.stroll_enable);
                tv_post.setTextColor(color);
                break;
        }

    }

    /**
     * Not select current item (UI)
     */
    private void onSelectNot(int id, int color){

        switch (id){
            case R.id.ll_topic_list:
                iv_earth.setImageResource(R.mipmap.kw_home);
                tv_earth.setTextColor(color);
                break;

            case R.id.ll_profile:
                iv_profile.setImageResource(R.mipmap.kw_me);
                tv_profile.setTextColor(color);
                break;

            case R.id.ll_live:
                iv_live.setImageResource(R.mipmap.kw_publish);
                tv_live.setTextColor(color);
                break;
            case R.id.ll_post:
                iv_post.setImageResource(R.mipmap.stroll_disable);
                tv_post.setTextColor(color);
                break;
        }

    }

    /**
     * Builds a filled oval whose intrinsic width and height are both px; for example, make(16,
     * color) gives a 16 by 16 circle in that color.
     */
    private ShapeDrawable make(int px, int color){
        ShapeDrawable s = new ShapeDrawable(new OvalShape());
        s.setIntrinsicWidth(px);
        s.setIntrinsicHeight(px);
        s.getPaint().setColor(color);
        return s;
    }


}
