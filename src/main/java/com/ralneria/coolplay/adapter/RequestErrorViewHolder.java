/*
 * Wraps the request-error row that RechargeRecordAdapter inflates for view type -2, with no fields
 * and no data binding.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RequestErrorViewHolder extends RecyclerView.ViewHolder {
    public RequestErrorViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
