/*
 * A custom title bar that inflates the top_bar layout into itself and passes clicks on its left
 * and right areas to an optional listener. It changes its look as content scrolls beneath it: the
 * status bar and title bar background layers are moved with scrollTo, and the title and both icons
 * switch between a start color, an end color, or a fractional color position. adaptVideo and
 * adaptVideoHasNotch set the fully scrolled look, updateTopBar resets it, and
 * scrollTitleBarBackground picks one of four bands from the scroll offset. The status bar icon
 * calls cast the context to Activity.
 */
package com.ralneria.coolplay.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;

public class TitleBar extends LinearLayout {

    private static final String TAG = "TopBar";

    /**
     * 左右按钮点击监听
     */
    public interface InteractionListener {

        /**
         * Fired for a click anywhere inside the rl_left area, not only on the back image.
         */
        void onLeftImageClick();

        void onRightImageClick();

    }

    @BindView(R.id.status_bar_background)
    FrameLayout statusBarBackground;

    @BindView(R.id.title_bar_background)
    FrameLayout titleBarBackground;

    @BindView(R.id.title_bar)
    RelativeLayout titleBar;

    @BindView(R.id.rl_left)
    RelativeLayout rl_left;

    @BindView(R.id.rl_right)
    RelativeLayout rl_right;

    @BindView(R.id.iv_back)
    MyImageView iv_back;

    MyTextView tv_title;

    @BindView(R.id.iv_right_menu)
    MyImageView iv_rightMenu;

    @BindView(R.id.place_holder)
    View placeHolder;

    /**
     * Set only by adaptVideoHasNotch and never cleared; while true, scroll handling leaves the
     * status bar icon colors unchanged.
     */
    private boolean hasNotch;

    private Context context;

    /**
     * Null until init(String, InteractionListener) runs; clicks before then, or after passing
     * null, are ignored.
     */
    private InteractionListener listener;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the layout's children to this bar, so the lookup and
        // bind below search inside it.
        View view = inflate(context, R.layout.top_bar, this);
        tv_title = view.findViewById(R.id.tv_title);
        // Must come after inflate; the required lookups throw if the views are not yet present.
        ButterKnife.bind(this);
        rl_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftImageClick();
                }
            }
        });
        rl_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightImageClick();
                }
            }
        });
    }

    /**
     * Public overload of the private init: call after construction to set the title and the click
     * listener together.
     */
    public void init(String titleStr, InteractionListener listener) {
        tv_title.setText(titleStr);
        this.listener = listener;
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * 对topBar进行视频适配
     */
    public void adaptVideo() {
        statusBarBackground.setVisibility(View.VISIBLE);
        int statusViewHeight = Utils.getStatusBarHeight(context);
        // A status bar height of 0 from the helper falls back to 20dp, converted to pixels for
        // this context.
        if (statusViewHeight == 0) {
            statusViewHeight = Utils.dpToPx(20, context);
        }
        ViewGroup.LayoutParams params = statusBarBackground.getLayoutParams();
        params.height = statusViewHeight;
        statusBarBackground.setLayoutParams(params);
        // Shifts both layers by their full heights, the same offsets the first band of
        // scrollTitleBarBackground applies.
        statusBarBackground.scrollTo(0, statusViewHeight);
        titleBarBackground.scrollTo(0, context.getResources().getDimensionPixelSize(R.dimen.top_bar_height));
        tv_title.showEndColor();
        iv_back.showEndColor();
        iv_rightMenu.showEndColor();
        placeHolder.setVisibility(View.INVISIBLE);
    }


    /**
     * 对topBar进行视频适配【刘海屏】
     */
    public void adaptVideoHasNotch() {
        // Unlike adaptVideo, leaves the status bar layer's height and offset alone and turns off
        // later status bar icon changes.
        hasNotch = true;
        titleBarBackground.scrollTo(0, context.getResources().getDimensionPixelSize(R.dimen.top_bar_height));
        tv_title.showEndColor();
        iv_back.showEndColor();
        iv_rightMenu.showEndColor();
        placeHolder.setVisibility(View.INVISIBLE);
    }


    /**
     * 设置状态栏图标为浅色和深色
     */
    private void setStatusBarTextColorDark(boolean dark) {
        // Precondition: context must be an Activity, or this cast throws ClassCastException.
        View decor = ((Activity) context).getWindow().getDecorView();
        if (dark) {
            // The light-status-bar flag needs API 23; below that a dark request leaves the flags
            // as they were.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            // Replaces every flag at once, which also clears the light-status-bar flag set by the
            // dark branch.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        }
    }

    /**
     * 还原topBar初始状态
     */
    public void updateTopBar() {
        // Puts both layers back at offset 0 and the colors at their start values, the same state
        // the last scroll band produces.
        statusBarBackground.scrollTo(0, 0);
        titleBarBackground.scrollTo(0, 0);
        tv_title.showStartColor();
        iv_back.showStartColor();
        iv_rightMenu.showStartColor();
        showPlaceHolder(true);
    }

    /**
     * topBar底层跟随滑动位置变化
     */
    public void scrollTitleBarBackground(int scrollY, final int totalItems) {
        // Example: totalItems 500 and scrollY 200 give progress 300; with getBottom() 200 and a
        // 60px status layer, 300 > 260 falls in the first band. A progress in none of the four
        // bands leaves the bar as it was.
        int progress = totalItems - scrollY;
        if (progress > getBottom() + statusBarBackground.getHeight()) {
            if (!hasNotch) setStatusBarTextColorDark(false);
            statusBarBackground.scrollTo(0, statusBarBackground.getHeight());
            titleBarBackground.scrollTo(0, titleBar.getHeight());
            tv_title.showEndColor();
            iv_back.showEndColor();
            iv_rightMenu.showEndColor();
            showPlaceHolder(false);
        } else if (progress <= getBottom() + statusBarBackground.getHeight() && progress > getBottom()) {
            statusBarBackground.scrollTo(0, progress - getBottom());
            titleBarBackground.scrollTo(0, titleBar.getHeight());
            tv_title.showEndColor();
            iv_back.showEndColor();
            iv_rightMenu.showEndColor();
            showPlaceHolder(false);
        } else if (progress <= titleBar.getBottom() && progress >= titleBar.getTop()) {
            if (!hasNotch) setStatusBarTextColorDark(true);
            statusBarBackground.scrollTo(0, 0);
            titleBarBackground.scrollTo(0, progress - titleBar.getTop());
            // The color only blends while progress lies between the title bar top plus the title's
            // top and the title bar bottom minus it.
            if (progress <= titleBar.getBottom() - tv_title.getTop() && progress >= titleBar.getTop() + tv_title.getTop()) {
                // Example: bottom 150, title top 40, title height 50, progress 85 gives (150 - 40
                // - 85) / 50 = 0.5; ROUND_FLOOR to two places would cut 0.456 to 0.45.
                float scale =
                        new BigDecimal((float) (titleBar.getBottom() - tv_title.getTop() - progress) / tv_title.getHeight())
                                .setScale(2, BigDecimal.ROUND_FLOOR)
                                .floatValue();
                tv_title.setColorPosition(scale);
                iv_back.setColorPosition(scale);
                iv_rightMenu.setColorPosition(scale);
            }
            showPlaceHolder(false);
        } else if (progress < titleBar.getTop()) {
            if (!hasNotch) setStatusBarTextColorDark(true);
            statusBarBackground.scrollTo(0, 0);
            titleBarBackground.scrollTo(0, 0);
            tv_title.showStartColor();
            iv_back.showStartColor();
            iv_rightMenu.showStartColor();
            showPlaceHolder(true);
        }
    }

    private void showPlaceHolder(boolean show) {
        // isShown is also false when an ancestor is hidden; the check skips a setVisibility call
        // when the state already matches.
        if (show && !placeHolder.isShown()) {
            placeHolder.setVisibility(View.VISIBLE);
        } else if (!show && placeHolder.isShown()) {
            placeHolder.setVisibility(View.INVISIBLE);
        }
    }
}
