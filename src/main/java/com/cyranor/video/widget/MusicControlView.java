/*
 * Settings panel for background music: a SelectMusic panel stacked above a VolumeControl on a
 * translucent black background. The setters only pass each listener to the child that owns it.
 * When a song has been picked, onSelectMusicComplete hands it to the picker panel and moves the
 * music slider back to full.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.cyranor.uitls.bean.MusicData;

/**
 * 配乐面板：上面选择/删除音乐并截取片段，下面调节原声与配乐音量
 */
public class MusicControlView extends LinearLayout {

    private final SelectMusic mSelectMusic;
    private final VolumeControl mVolumeControl;

    /**
     * The context must be an Activity, as SelectMusic requires.
     */
    public MusicControlView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        mSelectMusic = new SelectMusic(context);
        addView(mSelectMusic, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mVolumeControl = new VolumeControl(context);
        addView(mVolumeControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void onSelectMusicComplete(MusicData data) {
        mSelectMusic.onPickMusicComplete(data);
        // Only the slider moves here. No volume callback fires, because VolumeControl reports only
        // changes made by the user.
        mVolumeControl.resetMusicVolume();
    }

    public void setMusicPickListener(SelectMusic.MusicPickListener listener) {
        mSelectMusic.setMusicPickListener(listener);
    }

    public void setRangeChangeListener(RangeSeekBar.OnRangeChangeListener listener) {
        mSelectMusic.setRangeChangeListener(listener);
    }

    public void setVolumeChangeListener(VolumeControl.VolumeChangeListener listener) {
        mVolumeControl.setVolumeChangeListener(listener);
    }
}
