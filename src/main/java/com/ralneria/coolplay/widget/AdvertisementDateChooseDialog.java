/*
 * Shows a dialog pinned to the bottom of the screen for choosing a start and a stop time on
 * scrolling wheels. Each time is a day of the current year plus an hour, and also a minute when
 * showMinute is set. Creating the view binds the wheels and runs initData. That fills the shared
 * day, hour and minute lists, selects defaults one and two hours ahead of now, and then registers
 * listeners. Changing listeners keep the selected text fields and the highlighted item current.
 * Scroll-finished listeners run range checks that can move other wheels. The confirm click parses
 * the text fields into Dates, hands them to the listener from setOnDateChooseListener, and
 * dismisses the dialog.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.widget.datechoose.OnWheelChangedListener;
import com.ralneria.coolplay.widget.datechoose.OnWheelScrollListener;
import com.ralneria.coolplay.widget.datechoose.WheelView;
import com.ralneria.coolplay.widget.datechoose.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdvertisementDateChooseDialog extends DialogFragment {
    private static final String TAG = "DateChooseDialog";

    /**
     * Bound by ButterKnife in onCreateView, so these are only usable after bind runs; every init
     * method dereferences them.
     */
    @BindView(R.id.wv_date_start) WheelView wv_dateStart;
    @BindView(R.id.wv_date_stop) WheelView wv_dateStop;
    @BindView(R.id.wv_hour_start) WheelView wv_hourStart;
    @BindView(R.id.wv_hour_stop) WheelView wv_hourStop;
    @BindView(R.id.wv_minute_start) WheelView wv_minuteStart;
    @BindView(R.id.wv_minute_stop) WheelView wv_minuteStop;

    Context context;

    /**
     * Each adapter owns the TextViews that setTextViewStyle recolours. A wheel's listener must
     * therefore use the adapter installed on that same wheel.
     */
    private CalendarTextAdapter mDateStartAdapter;
    private CalendarTextAdapter mDateStopAdapter;
    private CalendarTextAdapter mHourStartAdapter;
    private CalendarTextAdapter mHourStopAdapter;
    /**
     * initMinuteStop reassigns this field, so once both minute wheels are set up it refers to the
     * stop wheel's adapter. The minute listeners use that adapter.
     */
    private CalendarTextAdapter mMinuteAdapter;

    /**
     * Hold the text currently shown on each wheel, such as "3月5日" and "14". These are concatenated
     * after a year and parsed back into Dates by the range checks and by sure().
     */
    private String str_dateStart, str_hourStart, str_minuteStart, str_dateStop, str_hourStop, str_minuteStop;
    /**
     * One entry per day of the current year, with index 0 being January 1. Both date wheels read
     * this list, and yearOf compares positions in it.
     */
    private ArrayList<String> arry_date = new ArrayList<String>();
    private ArrayList<String> arry_hour = new ArrayList<String>();
    private ArrayList<String> arry_minute = new ArrayList<String>();

    /**
     * Indexes into arry_date for the start and stop date wheels. getSelectStartHourId and
     * getSelectStopHourId can move them to the next day.
     */
    private int selectStartDate;
    private int selectStopDate;
    /**
     * Index of today in arry_date. generateDayOfYear sets it to DAY_OF_YEAR - 1, so the 32nd day
     * of the year gives 31.
     */
    private int nowDateIndex = 0;

    /**
     * Equals the current hour, because arry_hour holds "0" to "23" in order.
     */
    private int nowHourId = 0;
    private int nowMinuteId = 0;
    private int nowYear;
    private boolean isRun;

    /**
     * Passed to every adapter; setTextViewStyle uses the same 18 and 16 as literals.
     */
    private final int MAX_TEXT_SIZE = 18;
    private final int MIN_TEXT_SIZE = 16;
    private DateChooseInterface dateChooseListener;

    /**
     * Decides whether the minute wheels are initialised and which parse pattern is used.
     */
    private boolean showMinute = false;

    public AdvertisementDateChooseDialog() {
    }

    public static AdvertisementDateChooseDialog newInstance() {
        return new AdvertisementDateChooseDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for building adapters and for colour lookups in setTextViewStyle.
        this.context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RechargeDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_date_choose_dialog, container, false);
        // Binding has to come before initData, because every init step calls methods on the bound
        // wheels.
        ButterKnife.bind(this, rootView);
        initData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window only exists once onStart runs. Setting bottom gravity, full width and
        // wrap-content height here makes the picker sit along the bottom edge.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public void setOnDateChooseListener(DateChooseInterface dateChooseListener) {
        this.dateChooseListener = dateChooseListener;
    }

    /**
     * The order matters. initDateStart builds arry_date, which the later steps index into.
     * initDateStop runs before initHourStop so that a next-day rollover chosen by
     * getSelectStopHourId is not reset by initDateStop. Listeners are attached last, so the
     * setCurrentItem calls made during setup cannot trigger the range checks.
     */
    private void initData() {
        initDateStart();
        initHourStart();
        initDateStop();
        initHourStop();
        if (showMinute) {
            initMinuteStart();
            initMinuteStop();
        }
        initListener();
    }

    private void initDateStart() {
        Calendar calendar = Calendar.getInstance();
        nowYear = calendar.get(Calendar.YEAR);
        // Appends to arry_date and sets nowDateIndex; both must be ready before selectStartDate is
        // taken.
        generateDayOfYear();

        selectStartDate = nowDateIndex;
        mDateStartAdapter = new CalendarTextAdapter(context, arry_date, selectStartDate,
                MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        wv_dateStart.setVisibleItems(5);
        wv_dateStart.setViewAdapter(mDateStartAdapter);
        wv_dateStart.setCurrentItem(selectStartDate);
        // Cyclic, so scrolling past the last day of the year lands on January 1. yearOf and sure()
        // treat such a date as belonging to the next year.
        wv_dateStart.setCyclic(true);

        str_dateStart = arry_date.get(selectStartDate);
        setTextViewStyle(str_dateStart, mDateStartAdapter);
    }

    private void initDateStop() {
        selectStopDate = nowDateIndex;
        mDateStopAdapter = new CalendarTextAdapter(context, arry_date, selectStopDate,
                MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        wv_dateStop.setVisibleItems(5);
        wv_dateStop.setViewAdapter(mDateStopAdapter);
        wv_dateStop.setCurrentItem(selectStopDate);
        wv_dateStop.setCyclic(true);

        str_dateStop = arry_date.get(selectStopDate);
        setTextViewStyle(str_dateStart, mDateStopAdapter);
    }

    private void initHourStart() {
        Calendar calendar = Calendar.getInstance();
        int nowhour = calendar.get(Calendar.HOUR_OF_DAY);
        arry_hour.clear();
        // Builds "0" through "23" and records the position of the current hour while doing so.
        for (int i = 0; i <= 23; i++) {
            arry_hour.add(i + "");
            if (nowhour == i) {
                nowHourId = arry_hour.size() - 1;
            }
        }

        // May also move the start date wheel to tomorrow when the current hour is 23.
        int selectStartHourId = getSelectStartHourId();
        mHourStartAdapter = new CalendarTextAdapter(context, arry_hour, selectStartHourId,
                MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        wv_hourStart.setVisibleItems(5);
        wv_hourStart.setViewAdapter(mHourStartAdapter);
        wv_hourStart.setCurrentItem(selectStartHourId);

        str_hourStart = arry_hour.get(selectStartHourId) + "";
        setTextViewStyle(str_hourStart, mHourStartAdapter);
    }

    // Start defaults to one hour from now, rolling over to the next day after 23h
    private int getSelectStartHourId() {
        int hourId;
        // For example, at 14h this returns 15. At 23h it returns 0 and moves the start date to the
        // index from addOneDay.
        if (nowHourId == 23) {
            hourId = 0;
            selectStartDate = addOneDay();
            wv_dateStart.setCurrentItem(selectStartDate);
            str_dateStart = arry_date.get(selectStartDate);
        } else {
            hourId = nowHourId + 1;
        }
        return hourId;
    }

    private void initHourStop() {
        int selectStopHourId = getSelectStopHourId();
        mHourStopAdapter = new CalendarTextAdapter(context, arry_hour, selectStopHourId,
                MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        wv_hourStop.setVisibleItems(5);
        wv_hourStop.setViewAdapter(mHourStopAdapter);
        wv_hourStop.setCurrentItem(selectStopHourId);

        str_hourStop = arry_hour.get(selectStopHourId) + "";
        setTextViewStyle(str_hourStop, mHourStopAdapter);
    }

    // Stop defaults to two hours from now, rolling over to the next day when needed
    private int getSelectStopHourId() {
        int hourId;
        // For example, at 10h this returns 12. At 22h it returns 0 and at 23h it returns 1, and
        // both of those cases move the stop date to the next day.
        if (nowHourId == 22) {
            hourId = 0;
            selectStopDate = addOneDay();
            wv_dateStop.setCurrentItem(selectStopDate);
            str_dateStop = arry_date.get(selectStopDate);
        } else if (nowHourId == 23) {
            hourId = 1;
            selectStopDate = addOneDay();
            wv_dateStop.setCurrentItem(selectStopDate);
            str_dateStop = arry_date.get(selectStopDate);
        } else {
            hourId = nowHourId + 2;
        }
        return hourId;
    }

    // Index of the day after today, wrapping to the first day at the end of the year
    private int addOneDay() {
        int dateId;
        // On the last entry, which is index 365 in a 366-day year, this wraps to index 0 to match
        // the cyclic date wheels.
        if (nowDateIndex >= arry_date.size() - 1) {
            dateId = 0;
        } else {
            dateId = nowDateIndex + 1;
        }
        return dateId;
    }

    // A date before today on the wheel can only come from wrapping past the end of the year
    private int yearOf(String date) {
        // For example, when today is index 363 and the date is "1月2日" at index 1, then 1 < 363 and
        // the result is nowYear + 1. A string not in the list gives -1, which also counts as next
        // year.
        return arry_date.indexOf(date) < nowDateIndex ? nowYear + 1 : nowYear;
    }

    private void initMinuteStart() {
        Calendar calendar = Calendar.getInstance();
        int nowMinute = calendar.get(Calendar.MINUTE);
        arry_minute.clear();
        // Builds "0" through "59" and records the position of the current minute.
        for (int i = 0; i <= 59; i++) {
            arry_minute.add(i + "");
            if (nowMinute == i) {
                nowMinuteId = arry_minute.size() - 1;
            }
        }

        mMinuteAdapter = new CalendarTextAdapter(context, arry_minute, nowMinuteId,
                MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        wv_minuteStart.setVisibleItems(5);
        wv_minuteStart.setViewAdapter(mMinuteAdapter);
        wv_minuteStart.setCurrentItem(nowMinuteId);

        str_minuteStart = arry_minute.get(nowMinuteId) + "";
        setTextViewStyle(str_minuteStart, mMinuteAdapter);
    }

    private void initMinuteStop() {
        // A second adapter over the same arry_minute list, installed on the stop wheel. It
        // replaces the reference held in mMinuteAdapter.
        mMinuteAdapter = new CalendarTextAdapter(context, arry_minute, nowMinuteId,
                MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        wv_minuteStop.setVisibleItems(5);
        wv_minuteStop.setViewAdapter(mMinuteAdapter);
        wv_minuteStop.setCurrentItem(nowMinuteId);

        str_minuteStop = arry_minute.get(nowMinuteId) + "";
        setTextViewStyle(str_minuteStart, mMinuteAdapter);
    }

    /**
     * Listeners go on the two date wheels, the two hour wheels and wv_minuteStop. wv_minuteStart
     * gets none, so str_minuteStart keeps the value set in initMinuteStart.
     */
    private void initListener() {
        wv_dateStart.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Fires for every item the wheel passes while moving. It keeps the highlight and
                // str_dateStart in step with the centred item.
                String currentText = (String) mDateStartAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mDateStartAdapter);
                str_dateStart = arry_date.get(wheel.getCurrentItem());
            }
        });
        wv_dateStart.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The range check runs only once scrolling stops, so values passed over during a
                // fling are not corrected one by one.
                int n_day = wheel.getCurrentItem();
                str_dateStart = arry_date.get(n_day);
                // Can move the start wheels forward, or push the stop wheels later, when the new
                // start is too early.
                checkStartDateRange();
                String currentText = (String) mDateStartAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mDateStartAdapter);
            }
        });

        wv_hourStart.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mHourStartAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mHourStartAdapter);
                str_hourStart = arry_hour.get(wheel.getCurrentItem()) + "";
            }
        });
        wv_hourStart.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int n_hour = wheel.getCurrentItem();
                // arry_hour already holds strings, so no conversion is needed here.
                str_hourStart = arry_hour.get(n_hour);
                checkStartDateRange();
                String currentText = (String) mHourStartAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mHourStartAdapter);
            }
        });

        wv_dateStop.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mDateStopAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mDateStopAdapter);
                str_dateStop = arry_date.get(wheel.getCurrentItem());
            }
        });
        wv_dateStop.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int n_day = wheel.getCurrentItem();
                str_dateStop = arry_date.get(n_day);
                // Can move the stop wheels forward, or move the start wheels back, when the new
                // stop is too close.
                checkStopDateRange();
                String currentText = (String) mDateStopAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mDateStopAdapter);
            }
        });

        wv_hourStop.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mHourStopAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mHourStopAdapter);
                str_hourStop = arry_hour.get(wheel.getCurrentItem()) + "";
            }
        });
        wv_hourStop.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int n_hour = wheel.getCurrentItem();
                str_hourStop = arry_hour.get(n_hour);
                checkStopDateRange();
                String currentText = (String) mHourStopAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mHourStopAdapter);
            }
        });

        wv_minuteStop.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mMinuteAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mMinuteAdapter);
                str_minuteStop = arry_minute.get(wheel.getCurrentItem()) + "";
            }
        });
        wv_minuteStop.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only restyles; a change in stop minutes triggers no range check.
                String currentText = (String) mMinuteAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentText, mMinuteAdapter);
            }
        });
    }

    // Keeps the stop time at least two hours from now and one hour after the start
    private void checkStopDateRange() {
        // For example, nowYear + "3月5日" + "14" parses as the 5th of March at 14h. nowYear is used
        // as is here, even for a date wheel that has wrapped into January.
        String tempStopDate = nowYear + str_dateStop + str_hourStop;
        String diatePattern = "yyyyMM月dd日HH";
        if (showMinute) {
            diatePattern = "yyyyMM月dd日HHmm";
        }
        Log.i(TAG, "onScrollingStarted: " + diatePattern);
        Date stopDate = DateUtils.StringToDate(tempStopDate, diatePattern);
        Date nowTime = new Date();
        // The earliest allowed stop is now plus two hours, including the current minutes and
        // seconds.
        Date limitTime = DateUtils.addHour(nowTime, 2);
        if (stopDate.before(limitTime)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(limitTime);
            // The wheels are indexed the same way as the calendar. An hour of 16 maps to hour
            // index 16, and DAY_OF_YEAR 65 maps to date index 64.
            int homrId = calendar.get(Calendar.HOUR_OF_DAY);
            int dayId = calendar.get(Calendar.DAY_OF_YEAR);
            wv_hourStop.setCurrentItem(homrId);
            wv_dateStop.setCurrentItem(dayId - 1);
            stopDate = limitTime;
        }
        Date startTime = DateUtils.StringToDate(nowYear + str_dateStart + str_hourStart, diatePattern);
        // The gap between stop and start in milliseconds; 60 * 60 * 1000 is one hour.
        long i = stopDate.getTime() - startTime.getTime();
        if (i < 60 * 60 * 1000) {
            // Keeps a one-hour gap by moving the start back, so a stop at 16h puts the start
            // wheels on 15h of the same day.
            stopDate = DateUtils.addHour(stopDate, -1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stopDate);
            int homrId = calendar.get(Calendar.HOUR_OF_DAY);
            int dayId = calendar.get(Calendar.DAY_OF_YEAR);
            wv_hourStart.setCurrentItem(homrId);
            wv_dateStart.setCurrentItem(dayId - 1);
        }
    }

    // Keeps the start time at least one hour from now and one hour before the stop
    private void checkStartDateRange() {
        String tempStartDate = nowYear + str_dateStart + str_hourStart;
        String diatePattern = "yyyyMM月dd日HH";
        Log.i(TAG, "onScrollingStarted: " + diatePattern);
        Date startDate = DateUtils.StringToDate(tempStartDate, diatePattern);
        Calendar calendarTime = Calendar.getInstance();
        // closestTime keeps the current minutes, while the parsed start has minute zero. At 14:20
        // a start of 15h is therefore before 15:20, so it is reset to hour 15 and compared from
        // then on as 15:20.
        calendarTime.add(Calendar.HOUR, 1);
        Date closestTime = calendarTime.getTime();
        if (startDate.before(closestTime)) {
            int homrId = calendarTime.get(Calendar.HOUR_OF_DAY);
            int dayId = calendarTime.get(Calendar.DAY_OF_YEAR);
            wv_hourStart.setCurrentItem(homrId);
            wv_dateStart.setCurrentItem(dayId - 1);
            startDate = closestTime;
        }
        // Parsed with the hour-only pattern whatever showMinute is set to.
        Date stopTime = DateUtils.StringToDate(nowYear + str_dateStop + str_hourStop + str_minuteStop, "yyyyMM月dd日HH");
        long i = stopTime.getTime() - startDate.getTime();
        if (i < 60 * 60 * 1000) {
            // Places the stop one hour after the start. For example, a start of 15:20 gives a stop
            // of 16:20, and the stop hour wheel is set to 16.
            stopTime = DateUtils.addHour(startDate, 1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stopTime);
            int dayId = calendar.get(Calendar.DAY_OF_YEAR);
            int homrId = calendar.get(Calendar.HOUR_OF_DAY);
            wv_hourStop.setCurrentItem(homrId);
            wv_dateStop.setCurrentItem(dayId - 1);
        }
    }

    /**
     * Rebuilds arry_date for the given year, month by month, in the same "M月d日" form that
     * generateDayOfYear produces. Months get 31 or 30 days, and February gets 28 or 29. It also
     * records today's index.
     */
    private void setDate(int year2) {
        arry_date.clear();
        int year_num = year2;
        // Stored in isRun and decides whether February gets 29 entries.
        isRun = isRunNian(year_num);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the loop's 1 to 12.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= 12; i++) {
            switch (i) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    for (int j = 1; j <= 31; j++) {
                        arry_date.add(i + "月" + j + "日");
                        if (nowMonth == i && nowDay == j) {
                            nowDateIndex = arry_date.size() - 1;
                        }
                    }
                    break;
                case 2:
                    if (isRun) {
                        for (int j = 1; j <= 29; j++) {
                            arry_date.add(i + "月" + j + "日");
                            if (nowMonth == i && nowDay == j) {
                                nowDateIndex = arry_date.size() - 1;
                            }
                        }
                    } else {
                        for (int j = 1; j <= 28; j++) {
                            arry_date.add(i + "月" + j + "日");
                            if (nowMonth == i && nowDay == j) {
                                nowDateIndex = arry_date.size() - 1;
                            }
                        }
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    for (int j = 1; j <= 30; j++) {
                        arry_date.add(i + "月" + j + "日");
                        if (nowMonth == i && nowDay == j) {
                            nowDateIndex = arry_date.size() - 1;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fills arry_date with every day of the current year, from January 1 onward. The count comes
     * from getActualMaximum, which is 365 or 366, and each entry is formatted as "M月d日" without
     * zero padding.
     */
    private void generateDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        // Read before the calendar is moved to January 1, so it reflects today.
        nowDateIndex = calendar.get(Calendar.DAY_OF_YEAR) - 1;
        int dayOfYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        // The time of day stays as it is; only the month and day reach the formatted text.
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < dayOfYear; i++) {
            String dateOfYear = DateUtils.dateToString(calendar.getTime(), "M月d日");
            arry_date.add(dateOfYear);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 1900 is not a leap
     * year and 2000 is.
     */
    private boolean isRunNian(int year) {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * Walks the TextViews the adapter has created and compares each one's text with currentText.
     * Matches become 18sp black and every other view becomes 16sp grey, so the highlight follows
     * text equality rather than position.
     */
    public void setTextViewStyle(String currentText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentTextTemp = currentText;
        for (int i = 0; i < size; i++) {
            TextView textview = (TextView) arrayList.get(i);
            String currentText1 = textview.getText().toString();
            if (currentTextTemp.equals(currentText1)) {
                textview.setTextSize(18);
                textview.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                textview.setTextSize(16);
                textview.setTextColor(context.getResources().getColor(R.color.gray_normal));
            }
        }
    }

    @OnClick(R.id.tvSure)
    void sure() {
        Date startDate;
        Date stopDate;
        String startTime, stopTime;
        // yearOf adds one to the year for dates that wrapped past the end of the year. Then the
        // date, hour and minute text are appended in the order the patterns below expect.
        startTime = yearOf(str_dateStart) + str_dateStart + str_hourStart + str_minuteStart;
        stopTime = yearOf(str_dateStop) + str_dateStop + str_hourStop + str_minuteStop;
        // The pattern with minutes applies only when showMinute is set. Otherwise the hour-only
        // pattern is used.
        if (showMinute) {
            startDate = DateUtils.StringToDate(startTime, "yyyyMM月dd日HHmm");
            stopDate = DateUtils.StringToDate(stopTime, "yyyyMM月dd日HHmm");
        } else {
            startDate = DateUtils.StringToDate(startTime, "yyyyMM月dd日HH");
            stopDate = DateUtils.StringToDate(stopTime, "yyyyMM月dd日HH");
        }

        // The listener must be registered through setOnDateChooseListener before the user
        // confirms. Otherwise this call throws NullPointerException.
        dateChooseListener.getDateTime(startDate, stopDate);
        dismiss();
    }

    /**
     * Wheel text adapter over a list of strings, inflating item_birth_year and using its tempValue
     * view for each row. It stores the caller's list reference, so both date adapters read the
     * same arry_date.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String>
                list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, maxsize, minsize);
            this.list = list;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // The wheel's item count follows the list size, which is 24 for hours, 60 for minutes
            // and 365 or 366 for days.
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) + "";
        }
    }

    /**
     * Callback that receives the confirmed start and stop as parsed Dates.
     */
    public interface DateChooseInterface {
        void getDateTime(Date StartTime, Date StopTime);
    }

}
