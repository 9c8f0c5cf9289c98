/*
 * Lists dialog options as rows with a name and an icon, followed by one extra cancel row that is
 * not part of the item list. Every row, including the cancel row, reports its position to the
 * listener set through setOnItemClickListener. The caller therefore tells cancel apart by
 * comparing the position with the list size. The last real option gets its placeholder view set to
 * 10 pixels high with a grey background.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.DialogItem;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.MyDialogViewHolder> {
    private Context mContext;
    private String lastItemsName = "取消";
    private OnItemClickListener itemClickListener;
    private List<DialogItem> dialogItems;

    public DialogAdapter(Context mContext, List<DialogItem> dialogItems) {
        this.mContext = mContext;
        this.dialogItems = dialogItems;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    @Override
    public int getItemCount() {
        // The count is one more than the list: with 3 options, positions 0 to 2 are options and
        // position 3 is cancel. An empty list yields only the cancel row.
        return dialogItems.size() + 1;
    }

    @Override
    public MyDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.my_business_dialog_item, parent, false);
        return new MyDialogViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(MyDialogViewHolder holder, final int position) {
        // The position equals the list size only for the extra cancel row.
        if (position != dialogItems.size()) {
            holder.tvDialogItem.setText(dialogItems.get(position).getDialogItemName());
            holder.ivDialogItemIcon.setImageResource(dialogItems.get(position).getDialogItemIconID());
        } else {
            holder.tvDialogItem.setText(lastItemsName);
            holder.ivDialogItemIcon.setImageResource(R.drawable.cancle);
        }

        // With 3 options this matches position 2. With an empty list the target is -1 and never
        // matches. The height of 10 is in pixels, not dp.
        if (position == dialogItems.size() - 1) {
            ViewGroup.LayoutParams layoutParams = holder.placeHolder.getLayoutParams();
            // The cast requires the placeholder's parent in the item layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.height = 10;
            holder.placeHolder.setLayoutParams(params);
            holder.placeHolder.setBackgroundColor(mContext.getResources().getColor(R.color.yancy_grey200));
        }

        // A listener must be set before any row is clicked. The bound position, including the
        // cancel position, is passed on unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将点击位置交给监听器处理
                itemClickListener.onClick(position);
            }
        });
    }


    // 设置条目点击监听
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class MyDialogViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_dialog_item)
        TextView tvDialogItem;
        @BindView(R.id.place_holder)
        View placeHolder;
        @BindView(R.id.iv_dialog_item_icon)
        ImageView ivDialogItemIcon;

        public MyDialogViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
