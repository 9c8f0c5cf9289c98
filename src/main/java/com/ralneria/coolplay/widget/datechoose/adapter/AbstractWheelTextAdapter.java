package com.ralneria.coolplay.widget.datechoose.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose items are texts. Each item view is inflated from itemResource, and the text
 * goes into the TextView itemTextResource inside it. The item that was current when the adapter
 * was made is shown at maxsize sp, all others at minsize sp. Every text view handed out is kept,
 * so a caller can restyle the texts the wheel shows (getTestViews).
 * 滚轮文字适配器
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final int itemResource;
    private final int itemTextResource;
    private final int currentItem;
    private final int maxsize;
    private final int minsize;

    private final ArrayList<View> arrayList = new ArrayList<View>();
    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    /**
     * 第index项的文字
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * All text views made so far (one per item view the wheel keeps).
     */
    public ArrayList<View> getTestViews() {
        return arrayList;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflate(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            if (!arrayList.contains(textView)) {
                arrayList.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            textView.setTextSize(index == currentItem ? maxsize : minsize);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = inflate(parent);
        }
        TextView textView = getTextView(cachedView);
        if (textView != null) {
            textView.setText("");
        }
        return cachedView;
    }

    private View inflate(ViewGroup parent) {
        if (itemResource == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            return textView;
        }
        return inflater.inflate(itemResource, parent, false);
    }

    private TextView getTextView(View view) {
        if (itemTextResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        View textView = view.findViewById(itemTextResource);
        return textView instanceof TextView ? (TextView) textView : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
