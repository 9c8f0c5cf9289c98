// Stand-in for the TimePickerDialog library's TimePickerDialog (not served by the registry).
// A dialog (androidx DialogFragment) with a tool bar (cancel, title, sure) over the time wheels;
// "sure" hands the picked time to the config's OnDateSetListener and closes it. Its layout is
// res/layout/pickerview_time_picker.xml.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ralneria.coolplay.R;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {

    private PickerConfig mPickerConfig = new PickerConfig();
    private TimeWheel mTimeWheel;

    private static TimePickerDialog newIntance(PickerConfig pickerConfig) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mPickerConfig = pickerConfig;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private View createView() {
        View root = LayoutInflater.from(requireContext()).inflate(R.layout.pickerview_time_picker, null);
        TextView cancel = root.findViewById(R.id.tv_cancel);
        TextView sure = root.findViewById(R.id.tv_sure);
        TextView title = root.findViewById(R.id.tv_title);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        cancel.setText(mPickerConfig.mCancelString);
        sure.setText(mPickerConfig.mSureString);
        title.setText(mPickerConfig.mTitleString);
        cancel.setTextColor(mPickerConfig.mToolBarTVColor);
        sure.setTextColor(mPickerConfig.mToolBarTVColor);
        title.setTextColor(mPickerConfig.mToolBarTVColor);
        root.findViewById(R.id.toolbar).setBackgroundColor(mPickerConfig.mThemeColor);
        mTimeWheel = new TimeWheel(root, mPickerConfig);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_sure) {
            onSure();
        }
    }

    private void onSure() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mTimeWheel.getCurrentYear(), mTimeWheel.getCurrentMonth() - 1, mTimeWheel.getCurrentDay(),
                mTimeWheel.getCurrentHour(), mTimeWheel.getCurrentMinute());
        if (mPickerConfig.mCallBack != null) {
            mPickerConfig.mCallBack.onDateSet(this, calendar.getTimeInMillis());
        }
        dismiss();
    }

    /**
     * This Builder can set only the type, theme colour, title, cyclic turning and callback. The
     * library's Builder can also set the range and the starting time, the button and unit texts,
     * and the wheel text colours and size. Built here, those always keep PickerConfig's defaults:
     * the range runs from now to ten years on, and the wheels start at now.
     */
    public static class Builder {
        private final PickerConfig mPickerConfig = new PickerConfig();

        public Builder setType(Type type) {
            mPickerConfig.mType = type;
            return this;
        }

        public Builder setThemeColor(int color) {
            mPickerConfig.mThemeColor = color;
            return this;
        }

        public Builder setTitleStringId(String title) {
            mPickerConfig.mTitleString = title;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            mPickerConfig.cyclic = cyclic;
            return this;
        }

        public Builder setCallBack(OnDateSetListener callBack) {
            mPickerConfig.mCallBack = callBack;
            return this;
        }

        public TimePickerDialog build() {
            return newIntance(mPickerConfig);
        }
    }
}
