/*
 * Supplies classification names to a ListView, drawing each one as a GoodsClassfyCheckableItem
 * that receives its string through setData. A row is reused whenever the list hands back a
 * previous view, and the count comes straight from the list given to the constructor.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralneria.coolplay.widget.GoodsClassfyCheckableItem;

import java.util.List;

public class GoodsClassfyAdapterForListView extends ArrayAdapter {

    List<String> classfyList;
    int resource;
    Context context;
    private Activity activity;
    private int temp = -1;
    boolean isRefresh = false;

    public GoodsClassfyAdapterForListView(Context context, int resource, List<String> classfyList, Activity activity) {
        super(context, resource, classfyList);
        this.classfyList = classfyList;
        this.resource = resource;
        this.context = context;
        this.activity = activity;
    }

    public void refreshItem(boolean isRefresh, int temp){
        this.isRefresh = isRefresh;
        this.temp = temp;
    }

    @Override
    public void add(Object object) {
        super.add(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodsClassfyCheckableItem goodsClassfyCheckableItem;
        // Casting a recycled view back works because this getView returns only
        // GoodsClassfyCheckableItem views.
        if (convertView == null) {
            // The resource id is not used to build rows; each new row is created in code with a
            // null attribute set.
            goodsClassfyCheckableItem = new GoodsClassfyCheckableItem(context, null);
        } else {
            goodsClassfyCheckableItem = (GoodsClassfyCheckableItem) convertView;
        }
        goodsClassfyCheckableItem.setData(classfyList.get(position));
        return goodsClassfyCheckableItem;
    }

    @Override
    public int getPosition(Object item) {
        return super.getPosition(item);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        // The row count is the size of the constructor's list, so that list must be non-null.
        return classfyList.size();
    }

    class Holder {
        TextView tv_classfy;
    }


}
