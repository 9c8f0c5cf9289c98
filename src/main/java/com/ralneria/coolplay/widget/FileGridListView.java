package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.adapter.PictureGridAdapter;
import com.ralneria.coolplay.domain.MyFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only grid (three columns) of the pictures and videos attached to a trace. A tap is passed
 * to the listener with the tapped cell's on-screen position, and getPhotoViewInfo gives that
 * position again for any cell, so the full-screen viewer can zoom out of and back into the grid.
 */
public class FileGridListView extends RecyclerView {

    private static final int COLUMNS = 3;
    private List<MyFile> itemList = new ArrayList<>();

    public FileGridListView(Context context) {
        super(context);
    }

    public FileGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is kept by reference.
     */
    public void init(List<MyFile> itemList, PictureGridAdapter.InteractionListener listener) {
        this.itemList = itemList;
        setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        setNestedScrollingEnabled(false);
        setAdapter(new PictureGridAdapter(getContext(), itemList, listener));
    }

    public List<MyFile> getItemList() {
        return itemList;
    }

    /**
     * Position info of the cell at position; null while that cell is not laid out.
     */
    public Info getPhotoViewInfo(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder instanceof PictureGridAdapter.ViewHolder) {
            return PhotoView.getBigImageViewInfo(((PictureGridAdapter.ViewHolder) holder).image);
        }
        return null;
    }
}
