package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picker of advertisement hours: the next 24 whole hours (starting with the coming one) as four
 * rows of six cells, each showing its hour of day and the highest bid so far for it (0.1 when there
 * is none). Touching a cell selects it, or deselects it when it was selected; sliding the finger
 * on does the same to every cell it passes. After each change the listener gets the selected hours
 * (hour of day, in the order shown); while the finger is down it hears that the view is being
 * dragged, so a scrolling parent can hold still.
 */
public class TimeSelectorView extends View {

    private static final int COLUMNS = 6;
    private static final int ROWS = 4;
    private static final String DEFAULT_PRICE = "0.1";

    private final int[] hours = new int[COLUMNS * ROWS];
    private final boolean[] selected = new boolean[COLUMNS * ROWS];
    private Map<Integer, Object> maxPriceRecord = new HashMap<>();

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cellRect = new RectF();
    private final float density;

    private OnChangeTimeListener onChangeTimeListener;
    /** what a drag does to the cells it passes: true selects, false deselects */
    private boolean dragSelects;
    private int lastTouchedCell = -1;

    public TimeSelectorView(Context context) {
        this(context, null);
    }

    public TimeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        hourPaint.setTextAlign(Paint.Align.CENTER);
        hourPaint.setTextSize(14 * scaled);
        pricePaint.setTextAlign(Paint.Align.CENTER);
        pricePaint.setTextSize(11 * scaled);
        int firstHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
        for (int i = 0; i < hours.length; i++) {
            hours[i] = (firstHour + i) % 24;
        }
    }

    public void setOnChangeTimeListener(OnChangeTimeListener onChangeTimeListener) {
        this.onChangeTimeListener = onChangeTimeListener;
    }

    /**
     * Highest bid per hour of day. Values may be BigDecimal, Integer or any Number.
     */
    public void setMaxPriceRecord(Map maxPriceRecord) {
        this.maxPriceRecord = maxPriceRecord == null ? new HashMap<Integer, Object>() : maxPriceRecord;
        invalidate();
    }

    private String priceOf(int hour) {
        Object value = maxPriceRecord.get(hour);
        if (value instanceof Number) {
            return Utils.numberFormat((Number) value);
        }
        if (value != null) {
            try {
                return Utils.numberFormat(new BigDecimal(value.toString()));
            } catch (NumberFormatException e) {
                // not a price; shown as the default
            }
        }
        return DEFAULT_PRICE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (COLUMNS * 56 * density), widthMeasureSpec);
        int height = resolveSize((int) (ROWS * 52 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (float) getWidth() / COLUMNS;
        float cellHeight = (float) getHeight() / ROWS;
        float gap = 3 * density;
        for (int i = 0; i < hours.length; i++) {
            float left = (i % COLUMNS) * cellWidth;
            float top = (i / COLUMNS) * cellHeight;
            cellRect.set(left + gap, top + gap, left + cellWidth - gap, top + cellHeight - gap);
            cellPaint.setColor(selected[i] ? Color.parseColor("#3F9BFF") : Color.parseColor("#F0F0F0"));
            canvas.drawRoundRect(cellRect, 4 * density, 4 * density, cellPaint);
            hourPaint.setColor(selected[i] ? Color.WHITE : Color.parseColor("#333333"));
            pricePaint.setColor(selected[i] ? Color.WHITE : Color.parseColor("#999999"));
            float centerX = cellRect.centerX();
            canvas.drawText(hours[i] + "点", centerX, cellRect.centerY() - 2 * density, hourPaint);
            canvas.drawText("￥" + priceOf(hours[i]), centerX, cellRect.centerY() + pricePaint.getTextSize(), pricePaint);
        }
    }

    private int cellAt(float x, float y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return -1;
        }
        int column = (int) (x / ((float) getWidth() / COLUMNS));
        int row = (int) (y / ((float) getHeight() / ROWS));
        return Math.min(ROWS - 1, row) * COLUMNS + Math.min(COLUMNS - 1, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onChangeTimeListener != null) {
                    onChangeTimeListener.onScrollStateChange(true);
                }
                lastTouchedCell = -1;
                if (cell >= 0) {
                    dragSelects = !selected[cell];
                    applyToCell(cell);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (cell >= 0 && cell != lastTouchedCell) {
                    applyToCell(cell);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchedCell = -1;
                if (onChangeTimeListener != null) {
                    onChangeTimeListener.onScrollStateChange(false);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void applyToCell(int cell) {
        lastTouchedCell = cell;
        if (selected[cell] == dragSelects) {
            return;
        }
        selected[cell] = dragSelects;
        invalidate();
        if (onChangeTimeListener != null) {
            onChangeTimeListener.onChangeTime(true, getSelectedHours());
        }
    }

    private List<Integer> getSelectedHours() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < hours.length; i++) {
            if (selected[i]) {
                list.add(hours[i]);
            }
        }
        return list;
    }

    public interface OnChangeTimeListener {
        /**
         * @param isUser true when the user changed the selection
         * @param times  the selected hours of day
         */
        void onChangeTime(boolean isUser, List<Integer> times);

        /**
         * @param scrolling true while the finger is on the view
         */
        void onScrollStateChange(boolean scrolling);
    }
}
