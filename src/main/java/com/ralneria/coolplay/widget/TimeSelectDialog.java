/*
 * Hosts a TimeSelectorView in a centered dialog and hands the chosen list of time values to a
 * ConfirmListener. An optional title arrives through the arguments bundle. The selector's change
 * callback stores the latest list, mirrors it as text in the edit field, and enables the confirm
 * row only when the list is non-empty. Confirm and cancel call their listener when one is set and
 * close the dialog either way, and onStart widens the window to nearly the screen width.
 */
package com.ralneria.coolplay.widget;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralneria.coolplay.R;

import java.util.List;

public class TimeSelectDialog extends DialogFragment {

    private static final String TAG = "NumberInputDialog";
    private TextView tv_title;
    private EditText et_amount;
    private TextView tv_confirm;
    private View rl_confirm;
    private View rl_cancel;
    private ConfirmListener confirmListener;
    private CancleListener cancleListener;
    /**
     * Latest selection from the selector; it stays null until the selector reports a change.
     */
    private List<Integer> timeList;

    public TimeSelectDialog() {
    }

    public static TimeSelectDialog newInstance() {
        TimeSelectDialog timeSelectDialog = new TimeSelectDialog();

        return timeSelectDialog;
    }

    /**
     * The title travels in the arguments bundle, so it survives the fragment being recreated.
     */
    public static TimeSelectDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        TimeSelectDialog timeSelectDialog = new TimeSelectDialog();
        timeSelectDialog.setArguments(args);

        return timeSelectDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no title bar and a light Holo dialog theme; setStyle has to run before the dialog
        // is created, which is why it is called in onCreate.
        int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_time_select_dialog, container, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        Bundle args = getArguments();

        // Without arguments, as with the no-argument factory, the title keeps its layout text.
        if (args != null) {
            String title = args.getString("title");
            tv_title.setText(title);
        }
        et_amount = view.findViewById(R.id.et_donation_amount);
        // Places the cursor after any initial text.
        et_amount.setSelection(et_amount.getText().length());
        tv_confirm = view.findViewById(R.id.tv_confirm);
        rl_confirm = view.findViewById(R.id.rl_confirm);
        rl_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm passes on the stored list, then closes in both branches.
                if (confirmListener != null){
                    confirmListener.confirm(timeList);
                    dismiss();
                }else{
                    dismiss();
                }
            }
        });
        // Confirm starts disabled until a selection arrives; this call has to come after
        // setOnClickListener, which makes the view clickable again.
        rl_confirm.setClickable(false);


        TimeSelectorView timeSelectorView = view.findViewById(R.id.time_selector);
        timeSelectorView.setOnChangeTimeListener(new TimeSelectorView.OnChangeTimeListener() {
            @Override
            public void onScrollStateChange(boolean scrolling) {

            }

            @Override
            public void onChangeTime(boolean isCur, List<Integer> times) {
                timeList = times;
                // An empty selection clears the text and disables confirm; a non-empty one is
                // shown through List.toString, so values 9 and 10 appear as "[9, 10]".
                if (times.size() != 0) {
                    et_amount.setText(times.toString());
                    rl_confirm.setClickable(true);
                }else{
                    rl_confirm.setClickable(false);
                    et_amount.setText("");
                }
            }
        });
        rl_cancel = view.findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies the listener if one is set, then closes.
                if (cancleListener != null){
                    cancleListener.cancle();
                    dismiss();
                }else{
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        // 获取dm
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取layoutParams
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        // 设置宽度和高度
        wl.width = (int) (dm.widthPixels-20*dm.density);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancleListener cancleListener) {
        this.cancleListener = cancleListener;
    }


    public interface ConfirmListener{
        public void confirm(List<Integer> times);
    }

    public interface CancleListener{
        public void cancle();
    }
}
