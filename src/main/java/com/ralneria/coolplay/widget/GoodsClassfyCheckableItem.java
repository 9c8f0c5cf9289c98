/*
 * The constructor builds one centred, single-line label and applies the unchecked colours. After
 * that, all styling goes through refreshState, which reads the checked flag. setChecked repaints
 * only when the value changes. toggle flips the flag through setChecked, so the three Checkable
 * methods stay consistent.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Row of the goods category list. It is Checkable, so a single-choice ListView marks the picked
 * category: the checked row turns white with blue text, the others stay grey.
 */
public class GoodsClassfyCheckableItem extends FrameLayout implements Checkable {

    private final TextView tvClassfy;
    /**
     * False by default, so a new row starts unchecked.
     */
    private boolean checked;

    public GoodsClassfyCheckableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tvClassfy = new TextView(context);
        tvClassfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvClassfy.setGravity(Gravity.CENTER);
        tvClassfy.setSingleLine(true);
        int padding = (int) (12 * density);
        tvClassfy.setPadding(padding, padding, padding, padding);
        addView(tvClassfy, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Paints the unchecked colours before any setChecked call, since setChecked(false) on a
        // new row would find no change.
        refreshState();
    }

    public void setData(String classfy) {
        tvClassfy.setText(classfy);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the repaint when the state is unchanged.
        if (this.checked != checked) {
            this.checked = checked;
            refreshState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void refreshState() {
        // The row's background and the label's text colour both follow the same flag.
        setBackgroundColor(checked ? Color.WHITE : Color.parseColor("#F2F2F2"));
        tvClassfy.setTextColor(checked ? Color.parseColor("#3F9BFF") : Color.parseColor("#333333"));
    }
}
