/*
 * Lists dialog options in a RecyclerView with one extra final row, labelled lastItemsName, for
 * cancelling. Rows below dialogItems.size() show the matching string and report their index
 * through OnItemClickListener.onClick, while the extra row reports onCancel. The first row gets
 * the bottom_dialog_shape background, and the last option row gets a thick grey spacer that
 * separates it from the cancel row. setOnItemClickListener has to be called before any row is
 * tapped.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;

import java.util.List;

public class BottomDialogAdapter extends RecyclerView.Adapter<BottomDialogAdapter.MyDialogViewHolder> {

    private Context mContext;
    private List<String> dialogItems;
    private OnItemClickListener itemClickListener;
    /**
     * Label of the extra row whose click triggers onCancel.
     */
    private String lastItemsName = "取消";

    public BottomDialogAdapter(Context mContext, List<String> dialogItems) {
        this.mContext = mContext;
        this.dialogItems = dialogItems;
    }

    @Override
    public int getItemCount() {
        // One more than the option count: with 3 options, positions 0 to 2 are options and 3 is
        // the cancel row; an empty list still shows the cancel row.
        return dialogItems.size() + 1; // 最后一项放取消
    }

    @NonNull
    @Override
    public MyDialogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sample_bottom_dialog_item, viewGroup, false);
        return new MyDialogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyDialogViewHolder holder, int position) {
        if (position == 0)
            holder.itemView.setBackgroundResource(R.drawable.bottom_dialog_shape);

        // A position equal to the option count is the extra cancel row.
        if (position != dialogItems.size()) {
            holder.tvDialogItem.setText(dialogItems.get(position));
        } else {
            holder.tvDialogItem.setText(lastItemsName);
        }

        // The spacer belongs to the last option row (index size - 1) and sits above the cancel
        // row, e.g. row 2 of 3 options; an empty list gives -1, so no row gets it.
        if (position == dialogItems.size() - 1) {
            // 把取消字体上面弄一个分隔
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.placeHolder.getLayoutParams();
            // Raw pixels, not dp, because the value is assigned directly to the layout params.
            layoutParams.height = 10;
            holder.placeHolder.setLayoutParams(layoutParams);
            holder.placeHolder.setBackgroundColor(mContext.getResources().getColor(R.color.yancy_grey300));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided with the position captured at bind time: the extra row calls onCancel
                // and every other row passes its index to onClick.
                if (position == dialogItems.size())
                    itemClickListener.onCancel();
                else {
                    itemClickListener.onClick(position);
                }
            }
        });
    }


    class MyDialogViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_dialog_item)
        TextView tvDialogItem;
        @BindView(R.id.place_holder)
        View placeHolder;

        public MyDialogViewHolder(@NonNull View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields; both ids must exist in the row layout or
            // binding throws.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onCancel();
    }

    /**
     * Needed before the first click, because the row click handler calls this listener without a
     * null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
