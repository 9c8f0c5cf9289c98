/*
 * A bottom sheet dialog that shows a list of topics in a horizontal RecyclerView, snapping to one
 * page at a time. The two-argument constructor applies a custom style and builds the list right
 * away; the one-argument constructor skips both, so its dialog has no content view or adapter.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MapBottomTopicAdapter;
import com.ralneria.coolplay.domain.Topic_1;

import java.util.List;

public class TopicDialog extends BottomSheetDialog {
    private List<Topic_1> dialogItems;
    private MapBottomTopicAdapter topicAdapter;
    RecyclerView rv_dialogItems;

    public TopicDialog(Context context) {
        super(context);
    }

    public TopicDialog(Context context, List<Topic_1> dialogItems) {
        super(context, R.style.BottomDialog_v1);
        this.dialogItems = dialogItems;
        init(context, dialogItems);
    }

    /**
     * Requires the layout set here to contain rv_dialog; findViewById returns null otherwise and
     * the calls below would throw.
     */
    void init(Context context, List<Topic_1> items) {
        setContentView(R.layout.address_search_dialog);
        rv_dialogItems = findViewById(R.id.rv_dialog);
        // The override only calls the parent, so snapping acts like a plain PagerSnapHelper,
        // settling on one item per fling.
        new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            }
        }.attachToRecyclerView(rv_dialogItems);
        rv_dialogItems.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The adapter gets the same list reference the caller passed in, and dialogItems holds it
        // too.
        topicAdapter = new MapBottomTopicAdapter(context, items);
        rv_dialogItems.setAdapter(topicAdapter);
    }

}
