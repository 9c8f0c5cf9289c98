package com.ralneria.coolplay.widget.datechoose.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slot machine adapter
 * 老虎机适配器
 * 
 */
public interface WheelViewAdapter {
    // Get the number of items in the Adapter 获取Adapter中的项数
   int getItemsCount();

    /**
     * Gets a view for the specified item
     * @param index the item index
     * @param cachedView a previously returned view that can be used
     * @param parent the parent view that this view will eventually be attached
     * @return the wheel item view
     */
   View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets a view for Empty Item
     * @param cachedView a previously returned view that can be used
     * @param parent the parent view that this view will eventually be attached
     * @return the wheel empty view
     */
   View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an observer that is called when changes happen to the data used
     * by this adapter.
     * @param observer the object that gets notified when data set changes
     */
   void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters data set observer
     * @param observer the object to unregister
     */
   void unregisterDataSetObserver(DataSetObserver observer);
}
