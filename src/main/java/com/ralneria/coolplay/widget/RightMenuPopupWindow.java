/*
 * A popup window that lists menu strings in a vertical RecyclerView and forwards row clicks to one
 * listener set by the caller. The inner adapter reads the popup's context, list and listener
 * fields directly. Each row is tagged with its string, so the listener can tell which item was
 * chosen from the clicked view's tag.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;

import java.util.List;

public class RightMenuPopupWindow extends android.widget.PopupWindow implements View.OnClickListener {

    private Context context;
    private View.OnClickListener listener;
    private List<String> menuItems;
    private RecyclerView rv_menuList;

    /**
     * This is the constructor that stores menuItems; the adapter shows exactly this list and reads
     * its size for the row count.
     */
    public RightMenuPopupWindow(Context context, List<String> menuItems) {
        super(context);
        this.context = context;
        this.menuItems = menuItems;
        initView(context);
    }

    public RightMenuPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightMenuPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The content is inflated without a parent, so the popup's width and height are set here to
     * wrap content.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.right_menu_layout, null);
        rv_menuList = view.findViewById(R.id.rv_menu_list);
        rv_menuList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rv_menuList.setAdapter(new MyAdapter());
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a non-null transparent background, so the popup takes key input and draws
        // no visible frame of its own.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The listener is read when rows are bound, so rows bound before this call keep the previous
     * listener.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.right_menu_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The same string is both shown and set as the row's tag, which lets the shared click
            // listener know the chosen item.
            holder.tv_dialogItem.setText(menuItems.get(position));
            holder.itemView.setTag(menuItems.get(position));
            holder.itemView.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_dialog_item)
            TextView tv_dialogItem;

            public MyViewHolder(View itemView) {
                super(itemView);
                // Sets tv_dialogItem through the matching binding class for this holder.
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
