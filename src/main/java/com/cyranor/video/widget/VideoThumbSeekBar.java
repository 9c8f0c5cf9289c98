/*
 * Cover-frame picker: a horizontal thumbnail list with an ImageSeekBar laid over it. Both are
 * inset by the same side padding, so the frame travels over the thumbnails. setDataSource creates
 * a FrameExtractor for the path, shows its frames through a VideoThumbnailAdapter, and asks the
 * adapter to read the duration itself. Seek changes go straight to the listener set here. The
 * extractor is released when a new source is set or the view is detached.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.adapter.VideoThumbnailAdapter;
import com.cyranor.video.media.FrameExtractor;

/**
 * 选封面用的缩略图条，上面覆盖一个 ImageSeekBar
 */
public class VideoThumbSeekBar extends FrameLayout {

    // 缩略图两侧留白，与 VideoThumbnailAdapter 的窗口宽度一致
    private static final int SIDE_DP = 20;

    private final RecyclerView mThumbList;
    private final ImageSeekBar mSeekBar;
    private FrameExtractor mFrameExtractor;

    public VideoThumbSeekBar(Context context) {
        this(context, null);
    }

    public VideoThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = (int) (SIDE_DP * getResources().getDisplayMetrics().density);
        mThumbList = new RecyclerView(context);
        mThumbList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mThumbList.setPadding(side, 0, side, 0);
        mThumbList.setClipToPadding(false);
        addView(mThumbList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSeekBar = new ImageSeekBar(context);
        // The same side padding as the list keeps the seek frame's track within the list's padded
        // content.
        mSeekBar.setPadding(side, 0, side, 0);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置视频，读取时长并抽取缩略图
     */
    public void setDataSource(String path) {
        if (mFrameExtractor != null) {
            mFrameExtractor.release();
        }
        mFrameExtractor = new FrameExtractor(path);
        VideoThumbnailAdapter adapter = new VideoThumbnailAdapter(getContext(), mFrameExtractor, Integer.MAX_VALUE);
        mThumbList.setAdapter(adapter);
        // Unlike VideoRangeSlider, the caller does not supply the duration; the adapter fetches
        // it.
        adapter.fetchDuration();
    }

    public void setOnSeekBarChangeListener(ImageSeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFrameExtractor != null) {
            mFrameExtractor.release();
        }
    }
}
