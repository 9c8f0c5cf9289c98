/*
 * Holds a row for an empty list and keeps a reference to its tips text view.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;

public class NoDataViewHolder extends RecyclerView.ViewHolder {

    TextView tv_tips;

    public NoDataViewHolder(@NonNull View itemView) {
        super(itemView);
        // Looked up once per holder, so binding code can set the tip text without searching the
        // row again.
        tv_tips = (TextView) itemView.findViewById(R.id.tv_tips);
    }

}
