/*
 * A horizontal filter picker built as a view. The constructor stores the filter list and listener,
 * then inflates the layout and binds a horizontal RecyclerView to a PreviewFilterAdapter built
 * from that list. Filter picks reach the caller through the adapter's listener. onItemSelectChange
 * brings the strip in line when the filter is changed elsewhere.
 */
package com.cyranor.video.fragment;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.media.adapter.PreviewFilterAdapter;
import com.cyranor.media.glFilter.resource.bean.ResourceData;
import com.cyranor.video.R;

import java.util.List;

/**
 * 相机滤镜选择控件
 */
public class CameraFilterFragment extends FrameLayout {

    private RecyclerView rv_filters;
    private PreviewFilterAdapter filterAdapter;
    private List<ResourceData> filterDataList;
    private PreviewFilterAdapter.OnFilterChangeListener listener;

    public CameraFilterFragment(Context context,
                                List<ResourceData> filterDataList,
                                PreviewFilterAdapter.OnFilterChangeListener listener) {
        super(context);
        this.listener = listener;
        this.filterDataList = filterDataList;
        // init must run after both fields are assigned, because the adapter is built from
        // filterDataList and listener.
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_camera_filter_dialog, this);
        rv_filters = findViewById(R.id.rv_filters);
        rv_filters.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new PreviewFilterAdapter(context, filterDataList);
        filterAdapter.setOnFilterChangeListener(listener);
        rv_filters.setAdapter(filterAdapter);
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setOnFilterChangeListener(PreviewFilterAdapter.OnFilterChangeListener listener) {
        // This only replaces the adapter's listener, so the listener field still holds the value
        // given to the constructor.
        filterAdapter.setOnFilterChangeListener(listener);
    }

    /**
     * 外部滤镜发生变化时调用
     * @param position
     */
    public void onItemSelectChange(int position) {
        // The list scrolls first so the item is on screen, and then the adapter is told which
        // filter is current.
        rv_filters.scrollToPosition(position);
        filterAdapter.scrollToCurrentFilter(position);
    }
}
