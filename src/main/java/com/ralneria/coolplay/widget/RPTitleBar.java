/*
 * Appends a one-line, centred, 11 sp subtitle view to the inherited titleLayout. The subtitle's
 * text comes from android:subtitle, and the view is hidden when that attribute is absent. The
 * other methods pass straight through to the inherited right-layout methods under image-specific
 * names.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.easeui.widget.MyTitleBar;

/**
 * Title bar of the red packet and transfer pages: the plain title bar with a small subtitle under
 * the title (android:subtitle in a layout). Its right layout holds only an image, hence the
 * "right image layout" names.
 */
public class RPTitleBar extends MyTitleBar {

    private TextView subTitleView;

    public RPTitleBar(Context context) {
        this(context, null);
    }

    public RPTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RPTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built after super returns: titleLayout is used at once, so the parent constructor must
        // already have created it, and the subtitle becomes its last child.
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        subTitleView.setTextColor(Color.parseColor("#999999"));
        subTitleView.setGravity(Gravity.CENTER);
        subTitleView.setSingleLine(true);
        titleLayout.addView(subTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Stays null when the view is created from code without attributes, which hides the
        // subtitle below.
        CharSequence subTitle = null;
        if (attrs != null) {
            // The lookup array holds a single attribute, so its value is read at index 0; recycle
            // hands the TypedArray back once it has been read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.subtitle});
            subTitle = a.getText(0);
            a.recycle();
        }
        subTitleView.setText(subTitle);
        // GONE rather than INVISIBLE, so a missing subtitle takes no room in the title layout.
        subTitleView.setVisibility(subTitle == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Overrides the visibility chosen in the constructor, for example to show an empty subtitle or
     * to hide a given one.
     */
    public void setSubTitleVisibility(int visibility) {
        subTitleView.setVisibility(visibility);
    }

    public void setRightImageLayoutClickListener(View.OnClickListener listener) {
        setRightLayoutClickListener(listener);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        setRightLayoutVisibility(visibility);
    }
}
