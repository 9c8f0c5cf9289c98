/*
 * Shows a list of type strings in a RecyclerView and keeps one row highlighted as the selection.
 * The starting index comes from the constructor and taps move it. A bind paints the row at
 * selectItem and remembers its TextView. A tap repaints that remembered view white, highlights the
 * tapped row, and passes the position and string to the registered listener.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;

import java.util.List;

public class ConsumeSortAdapter extends RecyclerView.Adapter<ConsumeSortAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<String> consumeTypes;

    /**
     * Index of the highlighted row; a value outside 0 to size-1 leaves every row white.
     */
    private int selectItem;
    /**
     * The TextView last painted as selected, either by a bind of selectItem or by a tap; the next
     * tap clears it before painting the new one.
     */
    private TextView previousTextView;
    private OnItemClickListener mOnItemClickListener;

    public ConsumeSortAdapter(Context context, List<String> types, int selectItem){
        this.consumeTypes = types;
        this.context = context;
        this.selectItem = selectItem;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.rv_main_item_1,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        if(position == selectItem){
            myViewHolder.tv_consumption_type.setBackgroundColor(context.getResources().getColor(R.color.btn_answer_normal));
            previousTextView=myViewHolder.tv_consumption_type;
        } else {
            myViewHolder.tv_consumption_type.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        myViewHolder.tv_consumption_type.setText(consumeTypes.get(position));
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap changes neither the highlight nor selectItem.
                if (mOnItemClickListener != null){
                    if (previousTextView != null) {
                        previousTextView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                    myViewHolder.tv_consumption_type.setBackgroundColor(context.getResources().getColor(R.color.btn_answer_normal));
                    previousTextView = myViewHolder.tv_consumption_type;
                    // Recording the tapped position makes later rebinds highlight the same row.
                    selectItem = position;
                    mOnItemClickListener.onClick(position, consumeTypes.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return consumeTypes.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_consumption_type;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_consumption_type = itemView.findViewById(R.id.tv_consumption_type);
        }
    }

    public interface OnItemClickListener{
         /**
          * Receives the tapped row's index and its string from consumeTypes.
          */
         void onClick(int position, String selectedType);
    }
}
