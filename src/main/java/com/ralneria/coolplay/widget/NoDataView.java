/*
 * Placeholder view that inflates the empty-data layout into itself on creation and has no other
 * behaviour.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralneria.coolplay.R;

public class NoDataView extends RelativeLayout {
    public NoDataView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.no_data_layout, this);
    }
}
