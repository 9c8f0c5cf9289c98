/*
 * Shows a countdown to a stop time as a text line with days, hours and minutes, plus a separate
 * seconds label that slides up and is replaced each second. An init call splits the remaining
 * milliseconds into day, hour, minute and second fields, builds the text and posts a Runnable to a
 * Handler. Each run animates the seconds label, reposts itself one second later and decrements the
 * fields, borrowing from larger units. Once the fields run out, the stop text is shown and the
 * listener is told; clear removes any pending run.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.DateUtils;

import java.util.Date;

public class CountDownView extends LinearLayout {
    private Context context;
    @BindView(R.id.tv_count_down)
    TextView tv_countDown;
    @BindView(R.id.tv_second)
    TextView tv_second;
    @BindView(R.id.tv_second_end)
    TextView tv_secondEnd;

    private Date startDate;
    private Date stopDate;

    private long days;
    private long hours;
    private long minutes;
    private long second;
    private boolean isAuctionEnd;

    /**
     * Created with the view, so it posts to the looper of the thread that builds the view; because
     * the Runnable touches views, that must be the UI thread.
     */
    private Handler handler = new Handler();
    private String countDown;
    private String countDownStopTips;
    private String secondEndTips;

    /**
     * True once ticking has started; set back to false when the listener is told the countdown
     * stopped.
     */
    private boolean isStart;

    private InteractionListener listener;



    public CountDownView(Context context) {
        super(context);

        this.context = context;
        init(null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs){
        inflate(context, R.layout.count_down_layout, this);
        ButterKnife.bind(this);
        // Without XML attributes, countDownStopTips stays null and secondEndTips is set only by
        // init(String, Date, InteractionListener).
        if(attrs == null) {
            return;
        }

        // 按R.styleable.CountDownView中的属性下标读取
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        int secondTextColor = typedArray.getInt(4, getResources().getColor(R.color.rp_money_red_light));
        int textColor = typedArray.getInt(1, getResources().getColor(R.color.text_black));
        // Sizes default to 12 and go to setTextSize(float), which reads them as sp.
        float secondTextSize = typedArray.getFloat(5, 12);
        float textSize = typedArray.getFloat(2, 12);

        countDownStopTips = typedArray.getString(0);
        if(TextUtils.isEmpty(countDownStopTips)) {
            countDownStopTips = "竞价已经结束";
        }
        secondEndTips = typedArray.getString(3);
        if(TextUtils.isEmpty(secondEndTips)) {
            secondEndTips = "秒竞价结束";
        }

        tv_second.setTextColor(secondTextColor);
        tv_countDown.setTextColor(textColor);
        tv_secondEnd.setTextColor(textColor);

        tv_second.setTextSize(secondTextSize);
        tv_countDown.setTextSize(textSize);
        tv_secondEnd.setTextSize(textSize);
        tv_secondEnd.setText(secondEndTips);

        typedArray.recycle();
    }

    /**
     * Starts counting down to stopDate without looking at any start time, and shows the given text
     * after the seconds label.
     */
    public void init(String secondEndTips, Date stopDate, InteractionListener listener){
        this.secondEndTips = secondEndTips;
        tv_secondEnd.setText(secondEndTips);

        this.listener = listener;
        isAuctionEnd = false;
        long diff = stopDate.getTime()-System.currentTimeMillis();
        computeAuctionEndDate(diff);
        countDown = generateCountDown();
        handler.post(runnable);

        isStart = true;
    }

    /**
     * Picks one of three states by the current time. Before start, it shows the start time and
     * does not tick. Between start and stop, it starts the ticking countdown. At or after stop, it
     * shows the stop text, hides the seconds-end label and calls onCountDownStop at once.
     */
    public void init(Date startDate, Date stopDate,InteractionListener listener) {
        this.listener = listener;

        long start = startDate.getTime();
        long stop = stopDate.getTime();
        long current = System.currentTimeMillis();

        if(start > current) {
            tv_countDown.setText(DateUtils.getTimestampString(startDate)+"竞价开始");
        } else if(stop>current){
            isAuctionEnd = false;
            long diff = stop-current;
            computeAuctionEndDate(diff);
            countDown = generateCountDown();
            handler.post(runnable);

            isStart = true;
        } else {
            isAuctionEnd = true;
            tv_countDown.setText(countDownStopTips);
            tv_secondEnd.setVisibility(GONE);
            if(listener != null) {
                listener.onCountDownStop();
            }
        }
    }

    /**
     * Leading zero units are left out, and seconds never appear because the seconds label shows
     * them. Example: 0 days, 2 hours and 5 minutes gives the hours-and-minutes form.
     */
    private String generateCountDown() {
        if(days != 0){
            return "还有"+days+"天"+hours+"小时"+minutes+"分";
        } else if(hours != 0) {
            return "还有"+hours+"小时"+minutes+"分";
        } else {
            return "还有"+minutes+"分";
        }
    }

    /**
     * Splits a millisecond span by integer division. Example: 90,061,000 ms gives 1 day
     * (86,400,000 ms), 1 hour (3,600,000 ms), 1 minute (60,000 ms) and 1 second; leftover
     * milliseconds are dropped. The int products such as 86,400,000 fit in an int, and multiplying
     * by the long fields makes the rest long.
     */
    private void computeAuctionEndDate(long diff) {
        days = diff / (1000 * 60 * 60 * 24);
        hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        second = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);
    }

    public boolean isStart(){
        return isStart;
    }

    /**
     * One tick. The slide-out animation ends about 300 ms later, after the decrement at the end of
     * run, so the label shows the already decremented second.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ViewAnimator.animate(tv_second)
                    .translationY(0, -tv_second.getHeight())
                    .duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            // isAuctionEnd is read when the animation stops, so a tick that runs
                            // out the time shows the stop text about 300 ms later.
                            if(isAuctionEnd) {
                                tv_countDown.setText(countDownStopTips);
                                tv_second.setVisibility(GONE);
                                tv_secondEnd.setVisibility(GONE);
                            } else {
                                tv_countDown.setText(countDown);
                                tv_second.setText(""+second);
                                ViewAnimator.animate(tv_second)
                                        .translationY(tv_second.getHeight(), 0)
                                        .duration(300)
                                        .start();
                            }
                        }
                    })
                    .start();
            // Reposting happens before the decrement, so the tick that runs out the time still
            // schedules one more run. That run sees isAuctionEnd, calls the listener once and does
            // not repost.
            if(!isAuctionEnd) {
                handler.postDelayed(runnable, 1000);
                isStart = true;
            } else if(listener != null) {
                listener.onCountDownStop();
                isStart = false;
            }

            second--;
            // Borrows from the next larger unit. Example: 3 minutes with second at -1 becomes 2
            // minutes and 59 seconds. With all units at 0, second -1 has nothing to borrow from
            // and ends the countdown.
            if(second<0) {
                if(minutes>0) {
                    minutes--;
                    second = 59;
                    countDown = generateCountDown();
                    return;
                }

                if(hours>0) {
                    hours--;
                    minutes = 59;
                    second = 59;
                    countDown = generateCountDown();
                    return;
                }

                if(days>0) {
                    days--;
                    hours = 23;
                    minutes = 59;
                    second = 59;
                    countDown = generateCountDown();
                    return;
                }

                isAuctionEnd = true;
            } else {
                countDown = generateCountDown();
            }
        }
    };

    /**
     * Removes only pending runs; an animation already started still finishes, and its onStop still
     * updates the labels. Since the Runnable reposts itself, this is the only way to stop the
     * chain.
     */
    public void clear() {
        handler.removeCallbacks(runnable);
    }

    public interface InteractionListener {
        void onCountDownStop();
    }
}
