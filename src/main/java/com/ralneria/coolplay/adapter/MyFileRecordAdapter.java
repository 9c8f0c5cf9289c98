/*
 * Shows the user's files as thumbnails with a selection check and reports taps on the check area
 * to an InteractionListener, together with the position. Picture and video kinds can each be made
 * selectable or not by a flag. Selection state lives in each MyFile's orderNum: null means
 * unselected, and a number is shown as the selection order. The listener decides what gets
 * selected, while the adapter only redraws from orderNum and the two flags. An empty list turns
 * into one placeholder row with a tip text.
 */
package com.ralneria.coolplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.CheckView;

import java.util.List;

public class MyFileRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MyFile> myFileList;
    private int checkCount;
    private Context context;

    /**
     * Both kinds start out selectable, and callers switch them with setEnableSelectPicture and
     * setEnableSelectVideo.
     */
    private boolean enableSelectPicture = true;
    private boolean enableSelectVideo = true;

    private static final String TAG = "DonationRecordAdapter";

    private MyFileRecordAdapter.InteractionListener listener;

    /**
     * This code must differ from every MyFile type, because the file type itself is used as the
     * view type.
     */
    private static final int ITEM_TYPE_NO_DATA = -1;

    public MyFileRecordAdapter(Context context, List<MyFile> fileList, MyFileRecordAdapter.InteractionListener listener) {
        this.myFileList = fileList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Every type except the placeholder code gets the file row layout, so pictures and videos
        // share one holder class.
        if (viewType != ITEM_TYPE_NO_DATA) {
            holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.my_file_record_item_layout, parent, false));
        } else {
            holder = new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false));
        }

        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // This empty-list check matches getItemCount and getItemViewType, which report one
        // placeholder row in that case.
        if (myFileList.size() == 0) {
            NoDataViewHolder viewHolder = (NoDataViewHolder) holder;
            viewHolder.tv_tips.setText("仓库是空的");
        } else {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.itemView.setFocusable(true);

            final MyFile myFile = myFileList.get(position);
            //如果是图片,不显示播放码
            if (myFile.getType() == Constant.MY_FILE_TYPE_PICTURE) {
                viewHolder.iv_playVideo.setVisibility(View.INVISIBLE);

                if (myFile.getOrderNum() == null) {
                    // Holders are recycled, so on every bind the count must be cleared and the
                    // click listener either set or removed.
                    viewHolder.checkView.removeCount();
                    if (enableSelectPicture) {
                        viewHolder.checkView.setEnableCheck(true);
                        setClickLinstener(position, viewHolder);
                    } else {
                        viewHolder.checkView.setEnableCheck(false);
                        // When selection of this kind is off, an unselected item loses its click
                        // handler and cannot be picked.
                        viewHolder.rl_check.setOnClickListener(null);
                    }

                } else {
                    viewHolder.checkView.setCount(myFile.getOrderNum());//设置选中的次序
                    // A selected item keeps its click handler even when selection of its kind is
                    // off, so it can still be deselected.
                    setClickLinstener(position, viewHolder);
                }

            } else {
                viewHolder.iv_playVideo.setVisibility(View.VISIBLE);
                //如果次序为空,展开点击事件
                if (myFile.getOrderNum() == null) {
                    viewHolder.checkView.removeCount();
                    if (enableSelectVideo) {
                        viewHolder.checkView.setEnableCheck(true);
                        setClickLinstener(position, viewHolder);
                    } else {
                        viewHolder.checkView.setEnableCheck(false);
                        viewHolder.rl_check.setOnClickListener(null);
                    }
                } else {
                    viewHolder.checkView.setCount(myFile.getOrderNum());
                    setClickLinstener(position, viewHolder);
                }
            }

            String imageUrl = myFile.getUrl();

            // A missing or non-http URL is replaced by the scale-50 icon URL that
            // Utils.getIconUrlScale50 derives from the file.
            if (imageUrl == null || !imageUrl.startsWith("http")) {
                imageUrl = Utils.getIconUrlScale50(myFile);
            }
            GlideLoadUtils.glideLoad(context, imageUrl, viewHolder.iv_myFile);

            Log.d(TAG, "onBindViewHolder:myFile.getOrderNum() " + myFile.getOrderNum());
        }
    }

    /**
     * The listener also receives the holder's CheckView, so the caller can update the box
     * directly. The position it gets is the one captured at bind time.
     */
    private void setClickLinstener(final int position, final MyViewHolder viewHolder) {

        //设置选择框点击事件
        viewHolder.rl_check.setFocusable(true);
        viewHolder.rl_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, because the constructor and setListener accept any
                // value.
                if (listener != null) {
                    listener.onItemClick(viewHolder.checkView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (myFileList.size() == 0) {
            return 1;
        } else {
            return myFileList.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the position, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (myFileList.size() == 0) {
            return ITEM_TYPE_NO_DATA;
        } else {
            // For example, a picture reports Constant.MY_FILE_TYPE_PICTURE as its view type.
            return myFileList.get(position).getType();
        }
    }

    public void setEnableSelectPicture(boolean enable) {
        this.enableSelectPicture = enable;
        // A full rebind lets every unselected row pick up the new enabled state and click handler.
        notifyDataSetChanged();
    }

    public void setEnableSelectVideo(boolean enable) {
        this.enableSelectVideo = enable;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_my_file)
        ImageView iv_myFile;

        @BindView(R.id.iv_play_video)
        ImageView iv_playVideo;

        @BindView(R.id.check_view)
        CheckView checkView;

        @BindView(R.id.rl_check)
        RelativeLayout rl_check;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class NoDataViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tips;

        public NoDataViewHolder(View view) {
            super(view);
            tv_tips = view.findViewById(R.id.tv_tips);
        }
    }

    public interface InteractionListener {
        void onItemClick(CheckView checkView, int position);
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

}
