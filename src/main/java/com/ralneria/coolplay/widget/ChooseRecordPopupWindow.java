/*
 * Builds a focusable popup from an inflated layout holding two text views, both sending clicks to
 * one caller-supplied listener, sized to wrap its content over a nearly transparent background.
 */
package com.ralneria.coolplay.widget;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralneria.coolplay.R;

public class ChooseRecordPopupWindow extends PopupWindow {

    public ChooseRecordPopupWindow(Context context, View.OnClickListener listener) {
        super(context);

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.rp_choose_record_popup_layout, null);
        TextView tv_send = view.findViewById(R.id.tv_choose_send);
        TextView tv_received = view.findViewById(R.id.tv_choose_received);
        // Both views share one listener, so it has to tell the choices apart by the clicked view.
        tv_send.setOnClickListener(listener);
        tv_received.setOnClickListener(listener);

        this.setContentView(view);
        this.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);//设置PopupWindow显示的宽度
        this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);//设置PopupWindow显示的高度

        // Focusable lets the popup take key and touch input, so the back key can dismiss it.
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x0BFFFFFF);
        this.setBackgroundDrawable(dw);
    }

}
