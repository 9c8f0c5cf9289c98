/*
 * A FrameLayout that inflates a waveform image, start, end and duration labels, and a
 * RangeSeekBar, then lets callers set what each of them shows. Every constructor runs initView, so
 * the child views are looked up before any setter can use them. The time setters take milliseconds
 * and pass them through TimeUtil.format. The waveform comes from an image file path, and
 * range-change events go straight to the inner seek bar's listener.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyranor.video.R;
import com.cyranor.video.util.TimeUtil;

/**
 * 音频范围选择器
 */
public class AudioRangeSlider extends FrameLayout {

    private static final String TAG = "VideoRangeSlider";

    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private TextView mDurationView;

    private RangeSeekBar mRangeSeekBar;

    private long mTotalTime;

    private ImageView iv_wave;

    public AudioRangeSlider(Context context) {
        super(context);
        initView();
    }

    public AudioRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioRangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout's children to the slider itself, so
     * the findViewById calls below can reach them.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.audio_range_slider, this);
        iv_wave = findViewById(R.id.iv_wave);
        mStartTimeView = findViewById(R.id.tv_start_time);
        mEndTimeView = findViewById(R.id.tv_end_time);
        mDurationView = findViewById(R.id.tv_duration);
        mRangeSeekBar = findViewById(R.id.range_seek_bar);
    }


    public void setFrameProgress(float progress) {
    }

    public void setWaveData(String wave){
        // decodeFile returns null when the file can't be decoded, and passing that null to
        // setImageBitmap leaves the wave image empty.
        final Bitmap bm = BitmapFactory.decodeFile(wave);
        iv_wave.setImageBitmap(bm);
    }

    public void setDataSource(String dataSourcePath) {
        // Both labels show mTotalTime, which TimeUtil reads as milliseconds.
        setEndTime(mTotalTime);
        setDuration(mTotalTime);
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(long time) {
        mStartTimeView.setText(TimeUtil.format(time));
    }

    /**
     * 设置结束时间
     */
    public void setEndTime(long time) {
        mEndTimeView.setText(TimeUtil.format(time));
    }

    /**
     * 设置总时间显示
     */
    public void setDuration(long time) {
        mDurationView.setText(TimeUtil.format(time));
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    /**
     * The listener is handed to the inner RangeSeekBar, so this class never sees the range changes
     * itself.
     */
    public void setOnRangeSeekBarChangeListener(RangeSeekBar.OnRangeChangeListener onRangeSeekBarChangeListener) {
        mRangeSeekBar.setOnRangeChangeListener(onRangeSeekBarChangeListener);
    }
}
