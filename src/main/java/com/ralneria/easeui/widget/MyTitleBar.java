/*
 * Builds the whole bar in init as three children of this RelativeLayout: a left container holding
 * a tinted back arrow, a centred vertical container holding a single-line title, and a right
 * container holding an image plus a text view that starts hidden. Every setter and getter works on
 * views that init creates, so init must finish before any of them is called; all three
 * constructors chain down to the three-argument one, so init runs once per bar. The title and icon
 * layout attributes are read last, after every view exists.
 */
package com.ralneria.easeui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain page title bar: a back button on the left, the title in the middle and an optional image
 * and/or text on the right. The views are built in code. In a layout the title can be given with
 * android:title and the right image with android:icon; the bar's own background comes from
 * android:background (white when none is given).
 */
public class MyTitleBar extends RelativeLayout {

    /**
     * Containers rather than bare images serve as click targets, so the left and right areas are
     * at least 50dp wide and as tall as the bar, larger than the 24dp icons inside them.
     */
    protected RelativeLayout leftLayout;
    protected ImageView leftImage;
    /**
     * Public together with titleView, so callers can reach the title views directly; setTitle only
     * covers setting the text.
     */
    public LinearLayout titleLayout;
    public TextView titleView;
    /**
     * The right container holds both rightImage and rightTitleView, and its listener and
     * visibility apply to both.
     */
    protected RelativeLayout rightLayout;
    protected ImageView rightImage;
    protected TextView rightTitleView;

    public MyTitleBar(Context context) {
        this(context, null);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * super runs before init, so by the time init checks getBackground any android:background from
     * the attributes has already been applied.
     */
    public MyTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // One 48dp value serves as the bar's minimum height and as the fixed height of both side
        // containers; at density 2.0 this is 96 px.
        int barHeight = dp(48);
        // Only a bar with no background of its own turns white, so a background given in the
        // layout is kept.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setMinimumHeight(barHeight);

        // 左侧返回按钮
        leftLayout = new RelativeLayout(context);
        leftLayout.setMinimumWidth(dp(50));
        leftImage = new ImageView(context);
        // The appcompat back-arrow drawable, tinted by the colour filter on the next line instead
        // of its own colour.
        leftImage.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        leftImage.setColorFilter(Color.parseColor("#333333"));
        RelativeLayout.LayoutParams leftImageLp = new RelativeLayout.LayoutParams(dp(24), dp(24));
        leftImageLp.addRule(CENTER_IN_PARENT);
        leftLayout.addView(leftImage, leftImageLp);
        // The container is wrap_content wide but has a 50dp minimum width, so even with a 24dp
        // icon the tap area is at least 50dp by 48dp.
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        leftLp.addRule(CENTER_VERTICAL);
        addView(leftLayout, leftLp);

        // 中间标题
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        titleLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, not in the space between the side containers, so
        // it stays centred whatever the sides hold.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleLayout, titleLp);

        // 右侧图片和文字
        rightLayout = new RelativeLayout(context);
        rightLayout.setMinimumWidth(dp(50));
        rightImage = new ImageView(context);
        RelativeLayout.LayoutParams rightImageLp = new RelativeLayout.LayoutParams(dp(24), dp(24));
        rightImageLp.addRule(CENTER_IN_PARENT);
        rightLayout.addView(rightImage, rightImageLp);
        rightTitleView = new TextView(context);
        rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTitleView.setTextColor(Color.parseColor("#333333"));
        // Starts GONE so an empty text takes no space; setRightTitle switches it on and off.
        rightTitleView.setVisibility(GONE);
        RelativeLayout.LayoutParams rightTitleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTitleLp.addRule(CENTER_IN_PARENT);
        rightLayout.addView(rightTitleView, rightTitleLp);
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        // Only the right side gets a margin; the left container sits flush against the edge.
        rightLp.rightMargin = dp(10);
        addView(rightLayout, rightLp);

        // attrs is null only when the bar is created from code through the one-argument
        // constructor, so no attributes are read.
        if (attrs != null) {
            // Each attribute is read through its own TypedArray, which is recycled right after
            // use; getText returns null when the attribute is absent, so the title then stays
            // empty.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                titleView.setText(title);
            }
            a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.icon});
            Drawable icon = a.getDrawable(0);
            a.recycle();
            // A missing icon leaves rightImage with no drawable until setRightImageResource is
            // called.
            if (icon != null) {
                rightImage.setImageDrawable(icon);
            }
        }
    }

    /**
     * Converts dp to px and rounds to the nearest pixel by adding 0.5 before truncating: 50dp at
     * density 1.75 is 87.5, plus 0.5 gives 88.
     */
    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The bar sets no listener of its own, so tapping the back arrow does nothing until the host
     * supplies one here.
     */
    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE; hiding the container
     * hides both the right image and the right text.
     */
    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
    }

    /**
     * Shows the text in the right layout; null or empty hides it again.
     */
    public void setRightTitle(String title) {
        // The text is set before the visibility is chosen, so a null or empty title also clears
        // any earlier text.
        rightTitleView.setText(title);
        rightTitleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Exposes the right views so callers can change what the setters do not cover.
     */
    public RelativeLayout getRightLayout() {
        return rightLayout;
    }

    public ImageView getRightImage() {
        return rightImage;
    }
}
