/*
 * Shows a list of Trace items as a RecyclerView that configures itself through init. init creates
 * the adapter over the given list and listener and sets a vertical layout manager;
 * notifyDateSetChange then redraws after the caller has changed that list.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.adapter.TraceListAdapter;
import com.ralneria.coolplay.domain.Trace;

import java.util.List;

public class TraceListView extends RecyclerView {
    private Context context;
    private TraceListAdapter traceListAdapter;

    public TraceListView(Context context) {
        super(context);
        this.context = context;
    }

    public TraceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TraceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void init(List<Trace> traceList, TraceListAdapter.TraceListener listener) {
        this.traceListAdapter = new TraceListAdapter(context, traceList, listener);
        // The true flag lays the items out in reverse, so the first element of traceList appears
        // at the bottom and the list fills upward.
        this.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));
        this.setAdapter(traceListAdapter);
    }

    /**
     * Depends on init having run first; before that traceListAdapter is null and this call throws
     * a NullPointerException.
     */
    public void notifyDateSetChange() {
        traceListAdapter.notifyDataSetChanged();
    }
}
