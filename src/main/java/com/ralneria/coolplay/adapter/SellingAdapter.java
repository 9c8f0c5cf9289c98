/*
 * Lists goods topics as rows showing the first picture, the title and the last update time. Taps
 * on each row's more button are reported by position to an optional listener. Each holder's views
 * are bound by ButterKnife when the holder is created.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class SellingAdapter extends RecyclerView.Adapter<SellingAdapter.SellingAdapterHolder> {
    private List<Topic_1> goodsList;
    private Context mContext;

    public SellingAdapter(List<Topic_1> goodsList,Context context) {
        this.goodsList = goodsList;
        this.mContext=context;
    }

    @NonNull
    @Override
    public SellingAdapter.SellingAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.tx_my_business_selling,parent,false);
        return new SellingAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SellingAdapterHolder holder, final int position) {
        Topic_1 topic=goodsList.get(position);
        List<String> pictures=topic.getPictures();
        // Only the first picture is loaded. A null or empty picture list clears the image view.
        if(pictures!=null&&pictures.size()!=0){
            GlideLoadUtils.glideLoad(mContext,pictures.get(0),holder.ivGoodsPicture);
        }else{
            holder.ivGoodsPicture.setImageDrawable(null);
        }
        holder.tvGoodsName.setText(topic.getTitle());
        // Shows the update time to the minute on a 24-hour clock, year first, building a new
        // formatter on each bind.
        holder.tvUpdateDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(topic.getUpdated()));
        holder.btnMoreSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. With no listener set, the tap does
                // nothing.
                if(clickListener!=null){
                    clickListener.moreSelectClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    class SellingAdapterHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_goods_picture)
        ImageView ivGoodsPicture;
        @BindView(R.id.tv_title)
        TextView tvGoodsName;
        @BindView(R.id.btn_more_select)
        ImageButton btnMoreSelect;
        @BindView(R.id.tv_update_date)
        TextView tvUpdateDate;
        public SellingAdapterHolder(View itemView) {
            super(itemView);
            //创建该Holder与其相应xml的绑定
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the position of the row whose more button was tapped.
     */
    public interface OnSellingClickListener{
        void moreSelectClick(int position);
    }

    /**
     * Stays null until setOnSellingClickListener is called; the null check in onBindViewHolder
     * covers that case.
     */
    private OnSellingClickListener clickListener;

    public void setOnSellingClickListener(OnSellingClickListener clickListener){
        this.clickListener=clickListener;
    }
}
