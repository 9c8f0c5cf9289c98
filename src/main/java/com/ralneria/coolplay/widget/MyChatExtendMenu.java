/*
 * Shows the registered items as cells of a four-column grid, each cell built by the inner adapter
 * from the list in registration order. Call init once to attach the adapter and the tap handler;
 * items registered later refresh the grid through notifyDataSetChanged. A tap looks up the item at
 * the tapped position and passes its registered id, not the position, to the listener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" panel of the chat input menu: a grid of four columns of registered items (picture,
 * video, call, red packet...), each an icon over its name. A tap reports the item's id and view.
 * Items are registered before init builds the grid. It starts hidden.
 */
public class MyChatExtendMenu extends GridView {

    /**
     * Grid position i is always items.get(i), which the click handler and the adapter both rely
     * on; duplicate ids are not rejected.
     */
    private final List<MenuItem> items = new ArrayList<>();
    private MyChatExtendMenuItemClickListener listener;
    /**
     * Null until init runs, which is why registration only refreshes when it is set.
     */
    private ItemAdapter adapter;

    public MyChatExtendMenu(Context context) {
        this(context, null);
    }

    public MyChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        int padding = dp(10);
        setPadding(padding, padding, padding, padding);
        setVerticalSpacing(padding);
        setSelector(android.R.color.transparent);
        // The panel opens only through the input menu's "more" button.
        setVisibility(GONE);
    }

    public void init() {
        adapter = new ItemAdapter();
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener is read at tap time, so it may be set before or after init.
                    listener.onExtendMenuItemClick(items.get(position).id, view);
                }
            }
        });
    }

    public void registerMenuItem(String name, int drawableRes, int itemId) {
        items.add(new MenuItem(name, drawableRes, itemId));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void registerMenuItem(int nameRes, int drawableRes, int itemId) {
        registerMenuItem(getContext().getString(nameRes), drawableRes, itemId);
    }

    public void setExtendMenuItemClictListener(MyChatExtendMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5 + 0.5 = 28px rather than 27.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class MenuItem {
        final String name;
        final int image;
        final int id;

        MenuItem(String name, int image, int id) {
            this.name = name;
            this.image = image;
            this.id = id;
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Returns the caller's item id, so the grid's id argument matches the one passed to the
         * listener.
         */
        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell was built by this same method, so child 0 is always the icon and
            // child 1 the name, which the casts below depend on.
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(parent.getContext());
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cell.addView(image, new LinearLayout.LayoutParams(dp(56), dp(56)));
                TextView name = new TextView(parent.getContext());
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setTextColor(Color.parseColor("#666666"));
                name.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                nameLp.topMargin = dp(4);
                cell.addView(name, nameLp);
            }
            // Both the icon and the text are rebound on every call, since a recycled cell still
            // shows the item it held before.
            MenuItem item = getItem(position);
            ((ImageView) cell.getChildAt(0)).setImageResource(item.image);
            ((TextView) cell.getChildAt(1)).setText(item.name);
            return cell;
        }
    }

    public interface MyChatExtendMenuItemClickListener {
        void onExtendMenuItemClick(int itemId, View view);
    }
}
