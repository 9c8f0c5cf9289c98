/*
 * Recording control bar for a clip-by-clip camera recorder. The record button starts and pauses
 * clips. While a clip records, a timer runnable ticks every 25 ms and moves a circular progress
 * view and an elapsed-time label forward. A commit button appears once the total passes the
 * minimum, and a checkbox deletes the last clip over two taps. The shown total is
 * totalRecordTimeMs, the sum of finished clips read back from the progress view after each pause
 * or delete, plus the live clip's length divided by the speed factor. Each user action is reported
 * through Listener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyranor.media.recorder.SpeedMode;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.ClickUtil;

import java.util.Formatter;
import java.util.Locale;

public class CameraControllerView extends RelativeLayout implements View.OnClickListener{
    private final static String TAG = "CameraController";
    private Context context;
    private CircularProgressView circularProgressView;
    private ImageView iv_commit;
    private ImageView iv_recorder;
    private Listener listener;
    private TextView tv_recordTime;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    private Animation alphaAnimation;

    private boolean isRecording;


    /**
     * Sum of finished clips in ms, reread from the progress view after each pause or deletion. The
     * timer adds the live clip's length on top of it.
     */
    private int totalRecordTimeMs=0;
    /**
     * Default cap and minimum in ms; init passes both to the progress view, and the setters below
     * change them later.
     */
    private int maxRecordTimeMs = 20000;
    private int minRecordMs=3000;

    private Handler mSafeHandler;
    /**
     * Wall-clock start of the current clip. Zero means no start has been stamped yet, so the first
     * tick after startRecord sets it.
     */
    private long startTime;
    private Runnable recordTimer;

    private SpeedMode speedMode = SpeedMode.MODE_NORMAL;
    private CheckBox cb_deleteVideoClip;
    /**
     * Clips started and not yet deleted: startRecord raises it and a confirmed deletion lowers it.
     * It enables the delete box and drives isUnEmpty.
     */
    private int clipCount;

    public CameraControllerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CameraControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CameraControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public CameraControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.recorder_controller_layout,this);
        cb_deleteVideoClip=findViewById(R.id.btn_delete_last_clip);
        cb_deleteVideoClip.setOnClickListener(this);
        iv_commit=findViewById(R.id.iv_commit);
        iv_commit.setOnClickListener(this);
        iv_recorder=findViewById(R.id.iv_recorder);
        iv_recorder.setOnClickListener(this);
        tv_recordTime=findViewById(R.id.tv_record_time);
        circularProgressView=findViewById(R.id.record_progress_view);
        circularProgressView.setMaxDuration(maxRecordTimeMs);
        circularProgressView.setMinDuration(minRecordMs);
        circularProgressView.setColor(
                R.color.common_white,
                R.color.yancy_indigo600,
                R.color.holo_red_light,
                R.color.common_white,
                R.color.half_transparent_white
        );
        alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.taorecorder_alpha_reverse);
        mFormatBuilder = new StringBuilder();
        //初始化Formatter
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        initTimer();
    }

    private void initTimer() {
        mSafeHandler = new Handler();

        recordTimer = new Runnable() {
            @Override
            public void run() {
                // Keeps polling every 25 ms without stamping a start while nothing records.
                // startRecord posts first and sets isRecording right after, and the post runs
                // later, so the first tick normally finds isRecording already true.
                if (startTime == 0 && !isRecording) {
                    mSafeHandler.postDelayed(recordTimer, 25);
                } else {
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    long currentVideoLength = System.currentTimeMillis() - startTime;
                    // Divides the live wall-clock length by the speed factor. For example, if
                    // getSpeed gave 2, then 4000 ms of real time would count as 2000 ms.
                    int finalVideoLength = (int) ((int) currentVideoLength / speedMode.getSpeed());
                    circularProgressView.setDuration(finalVideoLength);
                    // For example, 5000 ms of earlier clips plus 2000 ms live gives 7000. That
                    // shows as "7.0" and passes the default 3000 ms minimum, so commit becomes
                    // visible.
                    long total = totalRecordTimeMs + finalVideoLength;
                    setRecordTime(total);
                    if (total >= minRecordMs) {
                        iv_commit.setVisibility(View.VISIBLE);
                    }
                    // At the cap the timer stops without rescheduling, and the clip is paused
                    // so the listener is notified.
                    if (total >= maxRecordTimeMs) {
                        Log.i(TAG, "run: 达到最大录制时间，，，停止录制，，，，，，，，");
                        pauseRecord();
                    } else {
                        mSafeHandler.postDelayed(recordTimer, 25);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_delete_last_clip:
                // The checkbox has already toggled when onClick runs. The first tap checks it and
                // only highlights the last clip; the next tap unchecks it and deletes that clip.
                if(cb_deleteVideoClip.isChecked()){
                    circularProgressView.selectLast();
                    cb_deleteVideoClip.setChecked(true);
                }else{
                    if (listener!=null){
                        listener.onDeleteLastVideo();
                    }
                    // After deleting, the total is reread from the progress view. The box stays
                    // disabled once no clips remain, and commit hides again if the total fell
                    // under the minimum.
                    clipCount--;
                    circularProgressView.deleteLast();
                    cb_deleteVideoClip.setChecked(false);
                    cb_deleteVideoClip.setEnabled(clipCount<=0 ?false :true);
                    totalRecordTimeMs=circularProgressView.getTotalRecordTime();
                    setRecordTime(totalRecordTimeMs);
                    if (totalRecordTimeMs < minRecordMs) {
                        iv_commit.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.iv_commit:
                // A running clip is closed first, so the progress and total are final before
                // onStopRecord is called.
                if(isRecording){
                    pauseRecord();
                }
                if(listener!=null){
                    listener.onStopRecord();
                }
                break;
            case R.id.iv_recorder:
                // Rapid repeat taps are ignored, so one tap can't both start and pause a clip.
                if (ClickUtil.isFastClick()) return;
                if(isRecording){
                    pauseRecord();
                }else{
                    startRecord();
                }
                break;
        }
    }

    private void startRecord() {
        // Once the cap is reached, no new clip starts, and clipCount and the listener are left
        // untouched.
        if (totalRecordTimeMs >= maxRecordTimeMs) {
            return;
        }

        // Cleared so the first timer tick stamps this clip's start.
        startTime = 0;
        mSafeHandler.post(recordTimer);
        //实现一个周期性变化的动画效果
        iv_recorder.startAnimation(alphaAnimation);
        isRecording = true;

        clipCount++;
        cb_deleteVideoClip.setVisibility(View.VISIBLE);
        // Deleting is blocked while a clip records; pauseRecord enables it again.
        cb_deleteVideoClip.setEnabled(false);
        cb_deleteVideoClip.setChecked(false);
        if(listener!=null){
            listener.onStartRecord();
        }
    }

    private void pauseRecord() {
        Log.i(TAG, "pauseRecord: 停止录制");
        // Removing the callbacks ends the 25 ms loop. clipComplete then closes the clip in the
        // progress view, and its total becomes the new base.
        mSafeHandler.removeCallbacks(recordTimer);
        iv_recorder.clearAnimation();
        circularProgressView.clipComplete();
        totalRecordTimeMs=circularProgressView.getTotalRecordTime();
        cb_deleteVideoClip.setEnabled(true);
        isRecording = false;
        if(listener!=null){
            listener.onPauseRecord();
        }
    }

    /**
     * Same teardown as pauseRecord, but it does not notify the listener.
     */
    private void stopRecord(){
        Log.i(TAG, "pauseRecord: 停止录制");
        mSafeHandler.removeCallbacks(recordTimer);
        iv_recorder.clearAnimation();
        circularProgressView.clipComplete();
        totalRecordTimeMs=circularProgressView.getTotalRecordTime();
        cb_deleteVideoClip.setEnabled(true);
        isRecording = false;
    }

    /**
     * Shows whole seconds and tenths followed by the unit suffix; for example, 7350 gives "7.3".
     * The builder is cleared first because the Formatter appends to it. Negative times are
     * ignored.
     */
    private void setRecordTime(long time){
        if (time >= 0) {
            mFormatBuilder.setLength(0);
            String appendTime = mFormatter.format("%d.%d 秒",
                    time / 1000,
                    time / 100 % 10).toString();
            tv_recordTime.setText(appendTime);
        }
    }

    /**
     * Also passes the new cap to the progress view; the timer reads the field again on every tick.
     */
    public void setMaxRecordTimeMs(int recordTimeMs) {
        this.maxRecordTimeMs = recordTimeMs;
        circularProgressView.setMaxDuration(maxRecordTimeMs);
    }

    public void setMinRecordMs(int minRecordMs) {
        this.minRecordMs = minRecordMs;
        circularProgressView.setMinDuration(minRecordMs);
    }

    /**
     * Takes effect on the next timer tick, including during a clip that is already recording.
     */
    public void setSpeedMode(SpeedMode speedMode) {
        this.speedMode = speedMode;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setListener(Listener listener){
        this.listener=listener;
    }

    public interface Listener{
        void onStartRecord();
        void onPauseRecord();
        void onStopRecord();
        void onDeleteLastVideo();
    }

    /**
     * True while at least one clip started and not deleted remains.
     */
    public boolean isUnEmpty() {
        return clipCount>0;
    }

    /**
     * Cancels any pending tick and discards the blink animation; the listener is not notified.
     */
    public void release() {
        mSafeHandler.removeCallbacks(recordTimer);
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
            alphaAnimation.reset();
            alphaAnimation = null;
        }
    }
}
