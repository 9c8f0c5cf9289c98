// Stand-in for the TimePickerDialog library's config.PickerConfig (not served by the registry).
// Everything the time picker and its wheels are set up with. The range defaults to now ..
// ten years on, starting at now.
package com.jzxiang.pickerview.config;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.listener.OnDateSetListener;

public class PickerConfig {

    private static final long TEN_YEARS_MS = 10L * 366 * 24 * 60 * 60 * 1000;

    public Type mType = Type.ALL;
    public int mThemeColor = 0xFFE60012;

    public String mCancelString = "取消";
    public String mSureString = "确定";
    public String mTitleString = "选择时间";
    public int mToolBarTVColor = 0xFFFFFFFF;

    public int mWheelTVNormalColor = 0xFF999999;
    public int mWheelTVSelectorColor = 0xFF404040;
    /** Text size of the wheel items, in sp. */
    public int mWheelTVSize = 14;
    public boolean cyclic = true;

    public String mYear = "年";
    public String mMonth = "月";
    public String mDay = "日";
    public String mHour = "时";
    public String mMinute = "分";

    public WheelCalendar mMinCalendar;
    public WheelCalendar mMaxCalendar;
    public WheelCalendar mCurrentCalendar;

    public OnDateSetListener mCallBack;

    public PickerConfig() {
        long now = System.currentTimeMillis();
        mMinCalendar = new WheelCalendar(now);
        mMaxCalendar = new WheelCalendar(now + TEN_YEARS_MS);
        mCurrentCalendar = new WheelCalendar(now);
    }
}
