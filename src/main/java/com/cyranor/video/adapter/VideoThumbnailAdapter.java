/*
 * Shows a strip of video thumbnails in a RecyclerView, with one cell per frame sampled at even
 * time steps. fetchDuration or setDuration sets the duration, which decides the item count.
 * fetchThumbBitMap then clears cached bitmaps, cancels unfinished tasks and creates one
 * FrameExtractor task per item. Each task's callback turns its timestamp back into a position,
 * stores the bitmap in dataSource and refreshes that cell, which onBindViewHolder then reads.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.utils.Utils;
import com.cyranor.video.R;
import com.cyranor.video.media.FrameExtractor;
import com.cyranor.video.media.ShareableBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter.ThumbViewHolder> {

    private static final String TAG = "VideoThumbnailAdapter";

    private Context mContext; // 上下文数据
    private FrameExtractor mFrameExtractor;
    private long mDuration;
    private int right;
    private int maxRight;
    // 滑块的宽度
    private int sliderWidth;
    // 每帧之间的时间间隔
    private float perSecond;
    // 数据源
    private Map<Integer, Bitmap> dataSource = new HashMap<>();
    // 任务队列
    private List<AsyncTask> taskList = new ArrayList<>();
    // 默认帧数
    private static final int DEFAULT_FRAME_COUNT = 8;
    // 最大帧数
    private static final int MAX_FRAME_COUNT = 24;
    // 限制时长
    private int mDurationLimit;

    /**
     * Holds one thumbnail cell; as a FrameExtractor callback it keeps the delivered
     * ShareableBitmap and shows its data, ignoring null results.
     */
    static class ThumbViewHolder extends RecyclerView.ViewHolder implements FrameExtractor.Callback {

        FrameLayout thumbLayout;
        ImageView thumbImage;
        ShareableBitmap mBitmap;
        AsyncTask<?, ?, ?> task;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbLayout = itemView.findViewById(R.id.thumb_layout);
            thumbImage = itemView.findViewById(R.id.video_thumb);
        }

        @Override
        public void onFrameExtracted(ShareableBitmap bitmap, long timestamp) {
            if (bitmap != null) {
                mBitmap = bitmap;
                thumbImage.setImageBitmap(bitmap.getData());
            }
        }
    }

    public VideoThumbnailAdapter(Context context, FrameExtractor frameExtractor, int dutationLimit) {
        mContext = context;
        mFrameExtractor = frameExtractor;
        mDurationLimit = dutationLimit;
        // The window is the screen width less 20dp on each side; onBindViewHolder splits it into
        // eight equal cells.
        int slideWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels - Utils.dpToPx(20, mContext) * 2;
        sliderWidth = slideWindowWidth;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbViewHolder(LayoutInflater.from(mContext).inflate(R.layout.video_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.thumbLayout.getLayoutParams();
        // Cell width does not depend on the item count, so with 16 items the strip is two windows
        // wide and scrolls.
        params.width = sliderWidth / DEFAULT_FRAME_COUNT;
        holder.thumbLayout.setLayoutParams(params);

        // Positions without an extracted frame are cleared explicitly, so a recycled view does not
        // keep a bitmap from another position.
        if (dataSource.containsKey(position)) {
            holder.thumbImage.setImageBitmap(dataSource.get(position));
        } else {
            holder.thumbImage.setImageBitmap(null);
        }

    }

    @Override
    public int getItemCount() {
        if (mDuration == 0) {
            return 0;
        }
        int itemCount = DEFAULT_FRAME_COUNT;
        if ((int) mDuration > mDurationLimit) {
            // Both operands are integral, so the ratio is truncated: duration 25000 with limit
            // 10000 gives 2, and round(8 * 2) = 16 items; ratios above 4 give 24.
            float ratio = mDuration / mDurationLimit;
            if (ratio > 4) {
                itemCount = MAX_FRAME_COUNT;
            } else {
                itemCount = Math.round((float) DEFAULT_FRAME_COUNT * ratio);
            }
        }
        return itemCount;
    }

    /**
     * Reads the duration from the extractor, logs it and rebuilds the thumbnail list before
     * returning the value.
     */
    public long fetchDuration() {
        mDuration = mFrameExtractor.getVideoDuration();
        Log.i(TAG, "fetchDuration: mDuration:" + mDuration);
        fetchThumbBitMap();
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
        fetchThumbBitMap();
    }

    private void fetchThumbBitMap() {
        // Clearing and notifying first blanks every cell, so no thumbnail from the previous
        // duration stays visible while new frames load.
        dataSource.clear();
        notifyDataSetChanged();
        // 解析图片 itemCount
        int itemCount = getItemCount();
        // 计算每个图片之间的间隔，时长为0时没有图片
        perSecond = itemCount == 0 ? 0 : mDuration / itemCount;
        // 如果还有任务，取消任务
        for (AsyncTask task : taskList) {
            // Tasks from an earlier call are cancelled before new ones are queued, and the list is
            // cleared so it tracks only the current batch.
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        taskList.clear();

        // 按时间间隔创建抽帧任务
        for (int i = 0; i < itemCount; i++) {
            // Task i samples at i * perSecond, where perSecond is the long quotient of duration
            // over item count: 25000 / 16 = 1562, so task 3 asks for 4686 and its callback
            // computes 4686 / 1562 = 3 as the position.
            AsyncTask<Void, Void, ShareableBitmap> task = mFrameExtractor.newTask(new FrameExtractor.Callback() {
                @Override
                public void onFrameExtracted(ShareableBitmap bitmap, long timestamp) {
                    if (bitmap == null) {
                        return;
                    }
                    // 需要展示的位置
                    int showPos = (int) (timestamp / perSecond);
                    // 将图片添加到数据源
                    dataSource.put(showPos, bitmap.getData());
                    // The bitmap is stored even when the computed position is out of range, but
                    // only in-range positions are redrawn.
                    if (showPos < itemCount) {
                        // 刷新对应位置
                        notifyItemChanged(showPos);
                    }
                }
            }, (long) (i * perSecond));
            taskList.add(task);
        }
    }

}
