/*
 * A ConstraintLayout holding a SeekBar that spans the video length. The seek bar's position is
 * reported to a registered VideoClipListener. Only the three-argument constructor inflates the
 * layout and wires the bar. Every progress change is logged and forwarded as
 * onVideoProgressChange.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyranor.video.R;

public class ClipMusic extends ConstraintLayout {
    private static final String TAG = "VolumeControlDialog";

    private int videoDuration, musicStartTime, musicEndTime, musicPresentationStartTime;

    private SeekBar videoProgress;

    private VideoClipListener listener;

    public ClipMusic(Context context, int musicStartTime, int videoDuration) {
        super(context);
        // This must be stored before init runs, because init reads it as the seek bar maximum.
        this.videoDuration = videoDuration;
        init(context, musicStartTime);
    }

    /**
     * Neither XML constructor calls init, so no layout is inflated and videoProgress remains null.
     */
    public ClipMusic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipMusic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, int musicStartTime) {
        LayoutInflater.from(context).inflate(R.layout.layout_clip_music, this);

        videoProgress = findViewById(R.id.video_progress);

        videoProgress.setMax(videoDuration);
        // setMax runs first, so this value is clamped to the video length and not to the default
        // maximum of 100. The listener is attached afterwards, so this starting value is never
        // reported.
        videoProgress.setProgress(musicStartTime);
        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(TAG, "onProgressChanged: 视频进度改变："+progress);
                // fromUser is not checked, so both drags and programmatic changes are forwarded,
                // but only after setListener has been called.
                if (listener != null){
                    listener.onVideoProgressChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public void setListener(VideoClipListener listener) {
        this.listener = listener;
    }

    /**
     * All times are plain ints. Of these callbacks, this class only ever calls
     * onVideoProgressChange.
     */
    public interface VideoClipListener {
        void onMusicStartTimeChange(int time);
        void onMusicEndTimeChange(int time);
        void onMusicPresentationStartTime(int time);

        void onVideoProgressChange(int time);
    }
}
