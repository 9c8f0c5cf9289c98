/*
 * Reports zero items, so a RecyclerView using this adapter shows no rows and never asks it to
 * create or bind a holder.
 */
package com.ralneria.coolplay.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 扩展选项适配器
 */
public class ExtendMenuAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
