/*
 * A ConstraintLayout widget for choosing a music track. It shows a pick button, or the picked
 * track's name with a delete icon and an audio range slider that displays a waveform image. The
 * host calls onPickMusicComplete after a pick, which starts an FFmpeg command that renders the
 * waveform to a PNG. On success the image path is posted to the UI thread and handed to the
 * slider. The hasMusic flag and the waveRequest counter stop renders that finish late, after a
 * delete or a newer pick, from being shown.
 */
package com.cyranor.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyranor.media.CainCommandEditor;
import com.cyranor.media.utils.PathUtils;
import com.cyranor.uitls.bean.MusicData;
import com.cyranor.video.R;
import com.github.xch168.ffmpeg_cmd.FFmpegCmd;
import com.github.xch168.ffmpeg_cmd.FFmpegUtils;

import java.io.File;

public class SelectMusic extends ConstraintLayout implements View.OnClickListener {

    private static final String TAG = "SelectMusic";

    /**
     * Must be an Activity, because the FFmpeg callback casts it to Activity to reach the UI
     * thread.
     */
    private Context context;
    private TextView tv_pick;
    private Button btn_pickMusic;
    private ImageView iv_delete;
    private AudioRangeSlider videoRangeSlider;
    private MusicPickListener listener;
    /**
     * Set true by a completed pick and false by the delete icon; it is checked again before any
     * waveform is applied.
     */
    private boolean hasMusic;
    /**
     * Each render captures the incremented value, so a later pick makes any earlier pending render
     * stale.
     */
    private int waveRequest;

    public SelectMusic(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_select_music, this);
        tv_pick = findViewById(R.id.tv_pick);
        iv_delete = findViewById(R.id.iv_delete);
        videoRangeSlider = findViewById(R.id.audio_range_slider);
        btn_pickMusic = findViewById(R.id.btn_pick_music);
        btn_pickMusic.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    /**
     * hasMusic is set before the render starts so that its success callback will pass the check.
     */
    public void onPickMusicComplete(MusicData data) {
        hasMusic = true;
        generateWavePNG(data.getPath());
        tv_pick.setText(data.getName());
        tv_pick.setVisibility(VISIBLE);
        iv_delete.setVisibility(VISIBLE);
        btn_pickMusic.setVisibility(INVISIBLE);
    }


    private void generateWavePNG(String mergeAudioPath) {
        long startTime = System.currentTimeMillis();
        Log.e(TAG, "getMusicPcm: 开始获取pcm" + startTime);
        PathUtils.clearTempPNGFiles();
        // Because the file name embeds the current millisecond time, successive renders write to
        // different files.
        String wavePNGPath = PathUtils.getBasePath() + File.separator + "temp_" + System.currentTimeMillis() + ".png";
        String[] commandLine = CainCommandEditor.generateWavePNG(mergeAudioPath, wavePNGPath);
        // Only the waveform of the latest pick is shown; earlier results are dropped.
        final int request = ++waveRequest;
        /*执行FFmpeg命令行*/
        FFmpegUtils.getInstance().execCmd(commandLine, new FFmpegCmd.OnCmdExecListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: 生成波形图完成，，地址是：" + wavePNGPath + "合并所花时间是：" + (System.currentTimeMillis() - startTime));
                // The result is posted to the UI thread because it changes views. setWaveData
                // re-checks hasMusic, since a delete can land between this check and the post.
                if (hasMusic) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, picking A and then B gives requests 1 and 2; if A's
                            // render finishes last, 1 != 2 and its image is skipped.
                            if (request == waveRequest) {
                                setWaveData(wavePNGPath);
                            }
                        }
                    });
                }
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFailure() {
                // Failure is only logged, so the name and delete icon stay visible without a
                // waveform.
                Log.e(TAG, "onFailure: 生成png 出错，");
            }
        });
    }


    public void setWaveData(String wavePNGPath) {
        if (hasMusic) {
            videoRangeSlider.setWaveData(wavePNGPath);
            videoRangeSlider.setVisibility(VISIBLE);
        }
    }

    public void setProgress(int progress){
        videoRangeSlider.setFrameProgress(progress);
    }

    public void setRangeChangeListener(RangeSeekBar.OnRangeChangeListener listener){
        videoRangeSlider.setOnRangeSeekBarChangeListener(listener);
    }

    public void setMusicPickListener(MusicPickListener listener) {
        this.listener = listener;
    }


    public interface MusicPickListener {
        void onSelectMusic();
        void onDeleteMusic();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both clickable views share this listener, so the click is routed by view id.
        if (id == R.id.btn_pick_music) {
            if (listener != null){
                listener.onSelectMusic();
            }
        } else if (id == R.id.iv_delete) {
            // Clearing hasMusic makes any render still running be ignored when it completes, and
            // the widget returns to its initial pick-button state.
            hasMusic = false;
            btn_pickMusic.setVisibility(VISIBLE);
            iv_delete.setVisibility(INVISIBLE);
            tv_pick.setVisibility(INVISIBLE);
            videoRangeSlider.setVisibility(INVISIBLE);
            if (listener != null){
                listener.onDeleteMusic();
            }
        }
    }
}
