/*
 * Two labelled sliders, one for the original sound and one for music, each running 0..100 and
 * starting at 100. Only drags by the user are reported, divided by 100 into a 0..1 volume, so a
 * slider at 35 reports 0.35. resetMusicVolume moves the music slider back to full without a
 * callback.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 音量调节：原声与配乐各一条，0..100 换算为 0..1 的音量
 */
public class VolumeControl extends LinearLayout {

    private final SeekBar mVideoVolume;
    private final SeekBar mMusicVolume;
    private VolumeChangeListener mListener;

    public VolumeControl(Context context) {
        this(context, null);
    }

    public VolumeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mVideoVolume = addRow(context, "原声");
        mMusicVolume = addRow(context, "配乐");
        mVideoVolume.setOnSeekBarChangeListener(new SimpleListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps programmatic setProgress calls, such as
                // resetMusicVolume, from being echoed to the listener.
                if (fromUser && mListener != null) {
                    mListener.onVideoVolumeChange(progress / 100f);
                }
            }
        });
        mMusicVolume.setOnSeekBarChangeListener(new SimpleListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    mListener.onMusicVolumeChange(progress / 100f);
                }
            }
        });
    }

    /**
     * Adds a row with a label and a slider and returns the slider, already set to a max of 100 and
     * a progress of 100.
     */
    private SeekBar addRow(Context context, String title) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        TextView label = new TextView(context);
        label.setText(title);
        label.setTextColor(Color.WHITE);
        row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setProgress(100);
        // Zero width with weight 1 lets the slider fill whatever the label leaves of the row.
        row.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    /**
     * A newly chosen song starts at full volume.
     */
    public void resetMusicVolume() {
        mMusicVolume.setProgress(100);
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        mListener = listener;
    }

    public interface VolumeChangeListener {
        void onVideoVolumeChange(float percent);

        void onMusicVolumeChange(float percent);
    }

    /**
     * Empty start and stop handlers, so the anonymous listeners above only need to implement
     * onProgressChanged.
     */
    private abstract static class SimpleListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
