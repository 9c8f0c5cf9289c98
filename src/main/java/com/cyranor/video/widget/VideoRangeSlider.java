/*
 * Trim-range picker for one video. It has a speed bar, a text line with the selected time, and a
 * thumbnail strip with a RangeSeekBar on a 0..1000 scale laid over it. Thumb indices are scaled to
 * milliseconds of the duration, shown in the text and reported along with which thumb moved.
 * setDuration selects the whole clip and reports it as type 0. setDataSource starts a
 * FrameExtractor that feeds the thumbnails; the extractor is released when a new source is set or
 * the view is detached.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.media.recorder.SpeedMode;
import com.cyranor.media.widget.RecordSpeedLevelBar;
import com.cyranor.video.adapter.VideoThumbnailAdapter;
import com.cyranor.video.media.FrameExtractor;
import com.cyranor.video.util.TimeUtil;

/**
 * 视频裁剪范围选择：倍速条、已选时长、缩略图上的双滑块。时间单位为毫秒
 */
public class VideoRangeSlider extends LinearLayout {

    // 滑块刻度数，时长按千分之一划分
    private static final int SCALE = 1000;
    // 缩略图两侧留白，与 VideoThumbnailAdapter 的窗口宽度一致
    private static final int SIDE_DP = 20;
    // RangeSeekBar 滑块宽度
    private static final int THUMB_DP = 12;

    private final RecordSpeedLevelBar mSpeedBar;
    private final TextView mSelectedView;
    private final RecyclerView mThumbList;
    private final RangeSeekBar mRangeSeekBar;

    private FrameExtractor mFrameExtractor;
    private VideoThumbnailAdapter mAdapter;
    /**
     * Zero until setDuration is called; until then every index maps to 0 ms.
     */
    private long mDuration;
    /**
     * Last thumb grabbed. onKeyDown sets it, and onRangeChange reads it to choose type 1 or 2.
     */
    private int mTouchThumb = RangeSeekBar.THUMB_LEFT;
    private OnVideoRangeChangeListener mListener;

    public VideoRangeSlider(Context context) {
        this(context, null);
    }

    public VideoRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int side = (int) (SIDE_DP * density);

        mSpeedBar = new RecordSpeedLevelBar(context);
        LayoutParams speedParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        speedParams.setMargins(side, 0, side, side / 2);
        addView(mSpeedBar, speedParams);

        mSelectedView = new TextView(context);
        mSelectedView.setTextColor(Color.WHITE);
        mSelectedView.setGravity(Gravity.CENTER);
        addView(mSelectedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout strip = new FrameLayout(context);
        mThumbList = new RecyclerView(context);
        mThumbList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mThumbList.setPadding(side, 0, side, 0);
        mThumbList.setClipToPadding(false);
        strip.addView(mThumbList, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRangeSeekBar = new RangeSeekBar(context);
        // The seek bar's padding is the strip margin minus one thumb width. Because its track
        // starts one thumb width inside the padding, the track lines up with the list's padded
        // content. For example, at density 2 the side is 40px and the thumb 24px, giving 16px of
        // padding.
        int thumbSide = side - (int) (THUMB_DP * density);
        mRangeSeekBar.setPadding(thumbSide, 0, thumbSide, 0);
        // setMax also places the thumbs at 0 and 1000, the whole clip.
        mRangeSeekBar.setMax(SCALE);
        strip.addView(mRangeSeekBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * density)));

        mSpeedBar.setOnSpeedChangedListener(new RecordSpeedLevelBar.OnSpeedChangedListener() {
            @Override
            public void onSpeedChanged(SpeedMode speedMode) {
                if (mListener != null) {
                    mListener.onSpeedChange(speedMode);
                }
            }
        });
        mRangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onKeyDown(int thumbIndex) {
                mTouchThumb = thumbIndex;
                if (mListener != null) {
                    mListener.onRangeChangeStart();
                }
            }

            @Override
            public void onKeyUp(int thumbIndex, int lThumbIndex, int rThumbIndex) {
                if (mListener != null) {
                    mListener.onRangeChangeEnd();
                }
            }

            @Override
            public void onRangeChange(RangeSeekBar rangeSeekBar, int action, int lThumbIndex, int rThumbIndex) {
                // The multiplication happens in long before dividing, so no precision is lost. For
                // example, duration 61000 ms and index 250 give 15250 ms.
                int start = (int) (mDuration * lThumbIndex / SCALE);
                int end = (int) (mDuration * rThumbIndex / SCALE);
                showSelected(start, end);
                if (mListener != null) {
                    // Type 1 means the start thumb moved and type 2 the end thumb, following the
                    // grab recorded in onKeyDown.
                    mListener.onRangeChange(mTouchThumb == RangeSeekBar.THUMB_LEFT ? 1 : 2, start, end);
                }
            }
        });
    }

    /**
     * 设置视频，开始抽取缩略图
     */
    public void setDataSource(String path) {
        if (mFrameExtractor != null) {
            mFrameExtractor.release();
        }
        mFrameExtractor = new FrameExtractor(path);
        // No duration limit: the strip always holds the default number of cells and never scrolls,
        // so the thumbs line up with the frames under them.
        mAdapter = new VideoThumbnailAdapter(getContext(), mFrameExtractor, Integer.MAX_VALUE);
        mThumbList.setAdapter(mAdapter);
        // If the duration arrived before the source, the new adapter gets it now; otherwise
        // setDuration passes it on later.
        if (mDuration > 0) {
            mAdapter.setDuration((int) mDuration);
        }
    }

    /**
     * Sets the length in milliseconds and selects all of it, reported as onRangeChange(0, 0,
     * duration). Repeating the same length changes nothing, so a second prepare of the player
     * keeps the user's range.
     */
    public void setDuration(long duration) {
        if (duration == mDuration) {
            return;
        }
        mDuration = duration;
        // Moves the thumbs back to 0 and 1000 to match the whole-clip range reported below.
        mRangeSeekBar.setMax(SCALE);
        if (mAdapter != null) {
            mAdapter.setDuration((int) duration);
        }
        showSelected(0, (int) duration);
        if (mListener != null) {
            mListener.onRangeChange(0, 0, (int) duration);
        }
    }

    public void hideSpeedBar() {
        mSpeedBar.setVisibility(GONE);
    }

    public void setOnVideoRangeChangeListener(OnVideoRangeChangeListener listener) {
        mListener = listener;
    }

    private void showSelected(int start, int end) {
        // The text shows the selected length first, then the start and end times.
        mSelectedView.setText("已选取 " + TimeUtil.format(end - start) + "（" + TimeUtil.format(start)
                + " - " + TimeUtil.format(end) + "）");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the extractor when the view leaves the window.
        if (mFrameExtractor != null) {
            mFrameExtractor.release();
        }
    }

    public interface OnVideoRangeChangeListener {
        void onRangeChangeStart();

        /**
         * @param type 1：拖动开始滑块，2：拖动结束滑块，0：整段重新设定
         */
        void onRangeChange(int type, int start, int end);

        void onRangeChangeEnd();

        void onSpeedChange(SpeedMode speed);
    }
}
