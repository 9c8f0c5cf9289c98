/*
 * Several methods share firstDay. onCreate steps from it to build the date labels and uses
 * dayIndex to turn the default times into wheel positions relative to it. selectedTime then turns
 * three wheel positions back into a Date from it. onCreate builds three label lists that the start
 * and stop wheel sets share. It places each wheel at its first item and connects the confirm
 * button to sure. Confirming reports to the listener and closes only when the stop is strictly
 * after the start.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.widget.datechoose.OnWheelChangedListener;
import com.ralneria.coolplay.widget.datechoose.WheelView;
import com.ralneria.coolplay.widget.datechoose.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picker for a start and an end time, each made of a date wheel (today and the following 365
 * days), an hour wheel and a minute wheel. It opens at the next full hour and one hour after it.
 * Confirm reports both times, provided the end lies after the start; otherwise it asks again.
 * Same layout as the advertisement time picker.
 */
public class DateChooseDialog extends Dialog {

    /**
     * Index 0 is today and index 365 is the 365th day after it.
     */
    private static final int DAY_COUNT = 366;
    /**
     * Text size for the centred item; MIN_TEXT_SIZE is for the others. Both are used by the change
     * listener and passed to the adapter.
     */
    private static final int MAX_TEXT_SIZE = 18;
    private static final int MIN_TEXT_SIZE = 16;

    /**
     * May be null; a valid confirm then only closes the dialog.
     */
    private DateChooseInterface dateChooseListener;

    private WheelView wvDateStart, wvHourStart, wvMinuteStart;
    private WheelView wvDateStop, wvHourStop, wvMinuteStop;

    /** midnight of today; date wheel index i is this day plus i days */
    private final Calendar firstDay = Calendar.getInstance();

    public DateChooseDialog(Context context) {
        super(context, R.style.date_choose_dialog);
    }

    public void setOnDateChooseListener(DateChooseInterface dateChooseListener) {
        this.dateChooseListener = dateChooseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_date_choose_dialog);

        // Truncating to midnight makes the arithmetic in dayIndex and selectedTime count whole
        // days from today's start.
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);

        List<String> dates = new ArrayList<>();
        // A copy is stepped, so firstDay itself stays at today's midnight.
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < DAY_COUNT; i++) {
            dates.add(DateUtils.dateToString(day.getTime(), "M月d日"));
            // Adding to DAY_OF_MONTH rolls over month and year ends, so the labels run on
            // continuously.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        List<String> hours = new ArrayList<>();
        // A list index equals the value it shows: hour index 13 means 13 o'clock. selectedTime
        // uses the indices directly because of this, and minutes work the same way.
        for (int i = 0; i < 24; i++) {
            hours.add(i + "时");
        }
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(i + "分");
        }

        // Start at the next full hour, end one hour later.
        Calendar start = Calendar.getInstance();
        // Example: at 14:37 start becomes 15:00 and stop 16:00. At 23:20 start becomes 00:00
        // tomorrow, which dayIndex maps to date index 1.
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.HOUR_OF_DAY, 1);
        Calendar stop = (Calendar) start.clone();
        stop.add(Calendar.HOUR_OF_DAY, 1);

        wvDateStart = setupWheel(R.id.wv_date_start, dates, dayIndex(start));
        wvHourStart = setupWheel(R.id.wv_hour_start, hours, start.get(Calendar.HOUR_OF_DAY));
        // Minute wheels open at 0 because both default times fall on a full hour.
        wvMinuteStart = setupWheel(R.id.wv_minute_start, minutes, 0);
        wvDateStop = setupWheel(R.id.wv_date_stop, dates, dayIndex(stop));
        wvHourStop = setupWheel(R.id.wv_hour_stop, hours, stop.get(Calendar.HOUR_OF_DAY));
        wvMinuteStop = setupWheel(R.id.wv_minute_stop, minutes, 0);
        // Hour and minute wheels wrap around. The date wheels do not, so they stop at today and at
        // the last day.
        wvHourStart.setCyclic(true);
        wvHourStop.setCyclic(true);
        wvMinuteStart.setCyclic(true);
        wvMinuteStop.setCyclic(true);

        findViewById(R.id.tvSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });
    }

    private int dayIndex(Calendar time) {
        // Integer division of the millisecond gap by one day's length: tomorrow 00:00 gives 1.
        long days = (time.getTimeInMillis() - firstDay.getTimeInMillis()) / (24L * 60 * 60 * 1000);
        // Results outside 0..365 are pulled to the nearest end of the wheel.
        return (int) Math.min(DAY_COUNT - 1, Math.max(0, days));
    }

    private WheelView setupWheel(int id, List<String> items, int current) {
        WheelView wheelView = findViewById(id);
        // Each wheel gets its own adapter, even where two wheels show the same list.
        final TextAdapter adapter = new TextAdapter(getContext(), items, current);
        wheelView.setVisibility(View.VISIBLE);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(current);
        // The item in the middle is shown large and dark, the others small and grey.
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Matches item views by label text rather than by position, across the views the
                // adapter has created.
                String currentText = adapter.getItemText(newValue).toString();
                for (View view : adapter.getTestViews()) {
                    TextView textView = (TextView) view;
                    boolean isCurrent = currentText.equals(textView.getText().toString());
                    textView.setTextSize(isCurrent ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
                    textView.setTextColor(isCurrent ? Color.parseColor("#333333") : Color.parseColor("#999999"));
                }
            }
        });
        return wheelView;
    }

    private Date selectedTime(WheelView date, WheelView hour, WheelView minute) {
        // Starts from midnight, adds the date index in days, then sets hour and minute. Seconds
        // and milliseconds stay 0, so identical selections give equal Dates.
        Calendar calendar = (Calendar) firstDay.clone();
        calendar.add(Calendar.DAY_OF_MONTH, date.getCurrentItem());
        calendar.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
        calendar.set(Calendar.MINUTE, minute.getCurrentItem());
        return calendar.getTime();
    }

    private void sure() {
        Date startDate = selectedTime(wvDateStart, wvHourStart, wvMinuteStart);
        Date stopDate = selectedTime(wvDateStop, wvHourStop, wvMinuteStop);
        // after is strict, so equal start and stop are rejected too; the toast shows and the
        // dialog stays open.
        if (!stopDate.after(startDate)) {
            Toast.makeText(getContext(), "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dateChooseListener != null) {
            dateChooseListener.getDateTime(startDate, stopDate);
        }
        dismiss();
    }

    private static class TextAdapter extends AbstractWheelTextAdapter {
        private final List<String> list;

        TextAdapter(Context context, List<String> list, int currentItem) {
            // Passes the item layout, its text view id, the starting item and both text sizes to
            // the base adapter.
            super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index);
        }
    }

    /**
     * getDateTime is called once per accepted confirm, with startTime strictly before stopTime.
     */
    public interface DateChooseInterface {
        void getDateTime(Date startTime, Date stopTime);
    }
}
