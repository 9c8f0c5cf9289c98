/*
 * Lists map search results (PoiItem) in a vertical RecyclerView inflated from bottom_dialog. Every
 * constructor inflates the layout and finds the list. init(List) then creates the adapter.
 * setListener and notifyDataSetChange use that adapter, so they can only be called after
 * init(List) has run.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.AddressSearchResultAdapter;

import java.util.List;

public class AddressSearchResultView extends LinearLayout {
    private static final String TAG = "AddressSearchResultView";
    private Context context;
    private AddressSearchResultAdapter topicAdapter;
    RecyclerView rv_dialogItems;

    public AddressSearchResultView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AddressSearchResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AddressSearchResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.bottom_dialog, this);
        rv_dialogItems = findViewById(R.id.rv_dialog);
    }

    /**
     * Each call builds a new adapter and replaces the old one, so a listener set earlier has to be
     * set again.
     */
    public void init(List<PoiItem> list) {
        topicAdapter = new AddressSearchResultAdapter(context, list);
        rv_dialogItems.setLayoutManager(new LinearLayoutManager(context));
        rv_dialogItems.setAdapter(topicAdapter);
    }

    /**
     * Jumps straight to the row at position, without smooth scrolling; position indexes the list
     * given to init(List).
     */
    public void init(int position) {
        rv_dialogItems.scrollToPosition(position);
    }

    public void setListener(AddressSearchResultAdapter.OnItemClickListener listener) {
        topicAdapter.setOnItemClickListener(listener);
    }

    /**
     * Rebinds every row from the adapter's current data.
     */
    public void notifyDataSetChange() {
        topicAdapter.notifyDataSetChanged();
    }
}
