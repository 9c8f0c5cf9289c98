/*
 * Shows a bottom sheet with a three-column grid of consume-type strings, handing the list and the
 * starting selected position to a ConsumeSortAdapter. Only the three-argument constructor sets the
 * content view and builds the grid, so setOnItemClickListener works only on dialogs made with it
 * and a non-null list.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ConsumeSortAdapter;

import java.util.List;

public class ConsumeSortDialog extends BottomSheetDialog {

    private ViewPager viewPager;
    private List<ImageView> dots;
    private ConsumeSortAdapter consumeSortAdapter;
    private List<String> consumeTypes;
    private Context context;

    public ConsumeSortDialog(@NonNull Context context) {
        super(context);
    }

    public ConsumeSortDialog(@NonNull Context context, List<String> consumeTypes, int initPosition) {
        super(context, R.style.BottomDialog);
        // The content view must be set before init, which looks up the grid view in it.
        setContentView(R.layout.consume_type_dialog);
        this.consumeTypes = consumeTypes;
        this.context = context;
        init(consumeTypes, initPosition);
    }

    private void init(List<String> consumeTypes, int initPosition) {
        // With a null list no adapter is created, and a later setOnItemClickListener call would
        // then throw.
        if (consumeTypes == null) {
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.vp);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        consumeSortAdapter = new ConsumeSortAdapter(context, consumeTypes, initPosition);
        recyclerView.setAdapter(consumeSortAdapter);
    }

    public void setOnItemClickListener(ConsumeSortAdapter.OnItemClickListener onItemClickListener) {
        consumeSortAdapter.setOnItemClickListener(onItemClickListener);
    }
}
