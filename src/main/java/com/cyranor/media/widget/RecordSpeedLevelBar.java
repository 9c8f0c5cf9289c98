package com.cyranor.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyranor.media.recorder.SpeedMode;

/**
 * 倍速选择条：极慢、慢、标准、快、极快，选中项高亮，默认标准
 */
public class RecordSpeedLevelBar extends LinearLayout {

    private static final SpeedMode[] MODES = {
            SpeedMode.MODE_EXTRA_SLOW, SpeedMode.MODE_SLOW, SpeedMode.MODE_NORMAL,
            SpeedMode.MODE_FAST, SpeedMode.MODE_EXTRA_FAST
    };
    private static final String[] TITLES = {"极慢", "慢", "标准", "快", "极快"};

    private final TextView[] mItems = new TextView[MODES.length];
    private SpeedMode mSpeedMode = SpeedMode.MODE_NORMAL;
    private OnSpeedChangedListener mListener;

    public RecordSpeedLevelBar(Context context) {
        this(context, null);
    }

    public RecordSpeedLevelBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordSpeedLevelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0x66000000);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < MODES.length; i++) {
            final SpeedMode mode = MODES[i];
            TextView item = new TextView(context);
            item.setText(TITLES[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSpeedMode(mode, true);
                }
            });
            mItems[i] = item;
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    public SpeedMode getSpeedMode() {
        return mSpeedMode;
    }

    private void setSpeedMode(SpeedMode mode, boolean notify) {
        if (mode == mSpeedMode) {
            return;
        }
        mSpeedMode = mode;
        refresh();
        if (notify && mListener != null) {
            mListener.onSpeedChanged(mode);
        }
    }

    private void refresh() {
        for (int i = 0; i < MODES.length; i++) {
            boolean selected = MODES[i] == mSpeedMode;
            mItems[i].setTextColor(selected ? Color.BLACK : Color.WHITE);
            mItems[i].setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    public void setOnSpeedChangedListener(OnSpeedChangedListener listener) {
        mListener = listener;
    }

    public interface OnSpeedChangedListener {
        void onSpeedChanged(SpeedMode speedMode);
    }
}
