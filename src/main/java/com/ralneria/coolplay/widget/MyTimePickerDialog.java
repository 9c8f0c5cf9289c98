/*
 * Shows a date and time picker as a dialog fragment. The nested Builder fills a PickerConfig,
 * build() hands it to a new instance, and onCreateDialog inflates the layout, applies the config's
 * texts and toolbar colour, and builds a TimeWheel over it. Pressing the confirm text turns the
 * wheels' current values into epoch milliseconds, passes them to the config's callback and then
 * dismisses; the cancel text only dismisses. Every dismissal also notifies the optional
 * OnDismissListener. An instance without a config closes itself in onCreate.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.TimeWheel;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ralneria.coolplay.R;

import java.util.Calendar;

public class MyTimePickerDialog extends TimePickerDialog {

    /**
     * The last confirmed time in epoch milliseconds; only sureClicked sets it.
     */
    private long mCurrentMillSeconds;

    /**
     * Set only through build(). initView and sureClicked read it without a null check, so they
     * rely on onCreate closing an instance that lacks it.
     */
    PickerConfig mPickerConfig;

    /**
     * Created in initView. sureClicked reads the selected values from it, so confirming works only
     * after the view has been built.
     */
    private TimeWheel mTimeWheel;

    /**
     * Private, so the Builder is the only way to get a configured instance.
     */
    private static MyTimePickerDialog newIntance(PickerConfig pickerConfig) {
        MyTimePickerDialog dialog = new MyTimePickerDialog();
        dialog.initialize(pickerConfig);
        return dialog;
    }

    private void initialize(PickerConfig pickerConfig) {
        this.mPickerConfig = pickerConfig;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after the activity was recreated, the picker has lost its config and
        // callback, which only the Builder gives, so it closes instead of showing.
        if (mPickerConfig == null) {
            // With shows-dialog turned off, the fragment does not build its Dialog, so
            // onCreateDialog and initView, which both read mPickerConfig, are never reached.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the app's no-title dialog style. Cancelling with back or by touching outside is
        // allowed, and both paths end in onDismiss.
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(initView());
        return dialog;
    }

    View initView() {
        // Inflated with no parent because the Dialog becomes its container through setContentView.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.timepicker_layout, null);

        TextView tvCancel = (TextView) root.findViewById(R.id.tv_cancel);
        // The fragment itself is the click listener for both texts; onClick tells them apart by
        // view id.
        tvCancel.setOnClickListener(this);
        TextView tvSure = (TextView) root.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
        View toolBar = root.findViewById(R.id.toolbar);

        // set text from config
        tvTitle.setText(mPickerConfig.mTitleString);
        tvCancel.setText(mPickerConfig.mCancelString);
        tvSure.setText(mPickerConfig.mSureString);

        // set color
        toolBar.setBackgroundColor(mPickerConfig.mThemeColor);

        //初始时间
        mTimeWheel = new TimeWheel(root, mPickerConfig);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_sure) {
            sureClicked();
        }
    }

    void sureClicked() {
        // clear() zeroes every field, so seconds and milliseconds are 0 and the result is an exact
        // minute in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, mTimeWheel.getCurrentYear());
        // Calendar months start at 0, so the wheel's month is shifted down: wheel month 3 becomes
        // Calendar.MONTH 2, which is March.
        calendar.set(Calendar.MONTH, mTimeWheel.getCurrentMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, mTimeWheel.getCurrentDay());
        calendar.set(Calendar.HOUR_OF_DAY, mTimeWheel.getCurrentHour());
        calendar.set(Calendar.MINUTE, mTimeWheel.getCurrentMinute());
        mCurrentMillSeconds = calendar.getTimeInMillis();

        //激活选中了回掉
        if (mPickerConfig.mCallBack != null) {
            mPickerConfig.mCallBack.onDateSet(this, mCurrentMillSeconds);
        }
        dismiss();
    }

    //对话框消失时通知外部监听器
    public interface OnDismissListener {
        /**
         * Called after every dismissal, whether from cancel, confirm, back press or an outside
         * touch.
         */
        void onDismiss();
    }

    private OnDismissListener onDismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass dismissal handling runs first, then the external listener if one is set.
        super.onDismiss(dialog);
        if (onDismissListener != null)
            onDismissListener.onDismiss();
    }

    public void setOnDestroyListener(OnDismissListener onDestroyListener) {
        // Stores the listener that onDismiss calls; passing null turns the notification off.
        this.onDismissListener = onDestroyListener;
    }

    /**
     * Collects settings into one PickerConfig. Each setter overwrites one field and returns the
     * builder for chaining.
     */
    public static class Builder {
        PickerConfig mPickerConfig = new PickerConfig();

        public MyTimePickerDialog.Builder setType(Type type) {
            mPickerConfig.mType = type;
            return this;
        }

        public MyTimePickerDialog.Builder setThemeColor(int themeColor) {
            mPickerConfig.mThemeColor = themeColor;
            return this;
        }


        /**
         * The text is stored as given and shown on the cancel button by initView.
         */
        public MyTimePickerDialog.Builder setCancelStringId(String cancel) {
            mPickerConfig.mCancelString = cancel;
            return this;
        }

        public MyTimePickerDialog.Builder setSureStringId(String sure) {
            mPickerConfig.mSureString = sure;
            return this;
        }

        public MyTimePickerDialog.Builder setTitleStringId(String title) {
            mPickerConfig.mTitleString = title;
            return this;
        }

        public MyTimePickerDialog.Builder setToolBarTextColor(int color) {
            mPickerConfig.mToolBarTVColor = color;
            return this;
        }

        public MyTimePickerDialog.Builder setWheelItemTextNormalColor(int color) {
            mPickerConfig.mWheelTVNormalColor = color;
            return this;
        }

        public MyTimePickerDialog.Builder setWheelItemTextSelectorColor(int color) {
            mPickerConfig.mWheelTVSelectorColor = color;
            return this;
        }

        public MyTimePickerDialog.Builder setWheelItemTextSize(int size) {
            mPickerConfig.mWheelTVSize = size;
            return this;
        }

        /**
         * 是否循环滚动
         */
        public MyTimePickerDialog.Builder setCyclic(boolean cyclic) {
            mPickerConfig.cyclic = cyclic;
            return this;
        }


        /**
         * Each of these three setters wraps the epoch milliseconds in a WheelCalendar and stores
         * it in the config for TimeWheel.
         */
        public MyTimePickerDialog.Builder setMinMillseconds(long millseconds) {
            mPickerConfig.mMinCalendar = new WheelCalendar(millseconds);
            return this;
        }

        public MyTimePickerDialog.Builder setMaxMillseconds(long millseconds) {
            mPickerConfig.mMaxCalendar = new WheelCalendar(millseconds);
            return this;
        }

        public MyTimePickerDialog.Builder setCurrentMillseconds(long millseconds) {
            mPickerConfig.mCurrentCalendar = new WheelCalendar(millseconds);
            return this;
        }


        /**
         * Stores the suffix text for the year wheel; the next four setters do the same for month,
         * day, hour and minute.
         */
        public MyTimePickerDialog.Builder setYearText(String suffix) {
            mPickerConfig.mYear = suffix;
            return this;
        }


        public MyTimePickerDialog.Builder setMonthText(String suffix) {
            mPickerConfig.mMonth = suffix;
            return this;
        }

        public MyTimePickerDialog.Builder setDayText(String suffix) {
            mPickerConfig.mDay = suffix;
            return this;
        }


        public MyTimePickerDialog.Builder setHourText(String suffix) {
            mPickerConfig.mHour = suffix;
            return this;
        }


        public MyTimePickerDialog.Builder setMinuteText(String suffix) {
            mPickerConfig.mMinute = suffix;
            return this;
        }

        //回调(选择完成后回调)
        public MyTimePickerDialog.Builder setCallBack(OnDateSetListener callBack) {
            // Called from sureClicked with the chosen time in epoch milliseconds.
            mPickerConfig.mCallBack = callBack;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this builder's PickerConfig, so later setter
         * calls also change dialogs already built.
         */
        public MyTimePickerDialog build() {
            return newIntance(mPickerConfig);
        }
    }
}
