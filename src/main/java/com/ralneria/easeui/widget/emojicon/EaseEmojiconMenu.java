/*
 * Shows the emojis of one group at a time. init copies the group list and makes one tab per group;
 * selectGroup stores the index, highlights that tab and tells the adapter to reload. EmojiAdapter
 * holds no list of its own: every call reads the group at currentGroup, so switching groups needs
 * only notifyDataSetChanged. Grid taps and the delete key are passed to the listener inherited
 * from EaseEmojiconMenuBase, and are dropped while no listener is set. build runs in both
 * constructors and creates tabContainer, which init fills.
 */
package com.ralneria.easeui.widget.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.easeui.domain.EaseEmojicon;
import com.ralneria.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel built in code: a grid of the selected group's emojis above a bar with one tab per
 * group and the delete key. Tapping an emoji reports it to the listener. It starts hidden.
 */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {

    /**
     * The grid has seven columns; rows beyond what fits in the fixed grid height scroll.
     */
    private static final int COLUMNS = 7;

    /**
     * init copies the caller's entries into this list, so adding to or removing from the caller's
     * list afterwards does not change the panel.
     */
    private final List<EaseEmojiconGroupEntity> groups = new ArrayList<>();
    /**
     * Kept parallel to groups: the tab at index i belongs to the group at index i, which is what
     * selectGroup relies on when it highlights a tab.
     */
    private final List<ImageView> tabs = new ArrayList<>();
    private GridView gridView;
    private LinearLayout tabContainer;
    private EmojiAdapter adapter;
    /**
     * Read by the adapter on every call; starts at 0.
     */
    private int currentGroup;

    public EaseEmojiconMenu(Context context) {
        super(context);
        build(context);
    }

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F8F8F8"));

        gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setVerticalSpacing(dp(8));
        gridView.setPadding(dp(8), dp(8), dp(8), dp(8));
        // A transparent selector means a pressed cell shows no highlight.
        gridView.setSelector(android.R.color.transparent);
        adapter = new EmojiAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position is taken from the current group's list, the same list the grid was
                    // drawn from.
                    listener.onExpressionClicked(adapter.getItem(position));
                }
            }
        });
        // The grid height is fixed at 200dp, so the panel keeps the same size whichever group is
        // shown.
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        tabScroll.addView(tabContainer);
        // A width of 0 with weight 1 gives the tab strip all the width left beside the 60dp delete
        // key.
        bar.addView(tabScroll, new LayoutParams(0, dp(40), 1));
        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setGravity(Gravity.CENTER);
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        delete.setTextColor(Color.parseColor("#555555"));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteImageClicked();
                }
            }
        });
        bar.addView(delete, new LayoutParams(dp(60), dp(40)));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        // The panel opens only through the input menu's emoji button.
        setVisibility(GONE);
    }

    /**
     * Can be called again to replace the groups, because old groups, tabs and tab views are all
     * cleared first. A null list leaves no tabs and an empty grid.
     */
    public void init(List<EaseEmojiconGroupEntity> groupEntities) {
        groups.clear();
        tabs.clear();
        tabContainer.removeAllViews();
        if (groupEntities != null) {
            groups.addAll(groupEntities);
        }
        for (int i = 0; i < groups.size(); i++) {
            // Copied into a final local so each click listener keeps its own index, not the loop
            // variable.
            final int index = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(groups.get(i).getIcon());
            tab.setPadding(dp(8), dp(6), dp(8), dp(6));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGroup(index);
                }
            });
            tabContainer.addView(tab, new LayoutParams(dp(56), dp(40)));
            tabs.add(tab);
        }
        // The first group is always selected, even when the list is empty; current() then returns
        // an empty list, because 0 is not below a size of 0.
        selectGroup(0);
    }

    private void selectGroup(int index) {
        currentGroup = index;
        for (int i = 0; i < tabs.size(); i++) {
            // Every tab is repainted, which clears the previous highlight without tracking the old
            // index.
            tabs.get(i).setBackgroundColor(i == index ? Color.parseColor("#E5E5E5") : Color.TRANSPARENT);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rounding as in the title bar: 8dp at density 1.5 gives 12.0 + 0.5, which truncates to
     * 12.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class EmojiAdapter extends BaseAdapter {

        /**
         * Falls back to a new empty list when currentGroup is past the end or the group has no
         * emoji list, so getCount returns 0 instead of failing.
         */
        private List<EaseEmojicon> current() {
            if (currentGroup < groups.size() && groups.get(currentGroup).getEmojiconList() != null) {
                return groups.get(currentGroup).getEmojiconList();
            }
            return new ArrayList<>();
        }

        @Override
        public int getCount() {
            return current().size();
        }

        @Override
        public EaseEmojicon getItem(int position) {
            return current().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; the cast holds because every view this adapter returns is
            // an ImageView.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                // AbsListView.LayoutParams is the type GridView expects for its children; each
                // cell is 32dp square.
                imageView.setLayoutParams(new AbsListView.LayoutParams(dp(32), dp(32)));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Set on every call, new or recycled, so a reused cell never shows the emoji it held
            // before.
            imageView.setImageResource(getItem(position).getIcon());
            return imageView;
        }
    }
}
