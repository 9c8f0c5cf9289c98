/*
 * Centered dialog for entering a money amount, optionally prefilled with a minimum.
 * newInstance(title, minLimit) packs both into arguments; onCreateView reads them and wires a
 * MoneyInputCheck that switches the confirm row between error, waiting and valid states as the
 * text changes, and onStart sizes the window. Confirm parses the text as a Double for
 * ConfirmListener and cancel calls CancleListener; both dismiss whether or not a listener is set.
 * Listeners are plain fields, so they must be set on the instance before the buttons are used.
 */
package com.ralneria.coolplay.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.Utils;

public class NumberInputDialog extends DialogFragment {

    private static final String TAG = "NumberInputDialog";
    private TextView tv_confirm, tv_errorMsg;

    private View rl_cancel, rl_confirm;
    private ConfirmListener confirmListener;
    private CancleListener cancleListener;
    private TextView tv_title;
    private String title;
    private EditText et_amount;
    private MoneyInputCheck moneyInputCheck;

    /**
     * Without arguments there is no title or minimum, and the confirm row starts unclickable.
     */
    public static NumberInputDialog newInstance() {
        return new NumberInputDialog();
    }

    public static NumberInputDialog newInstance(String title, double minLimit) {
        Bundle args = new Bundle();
        args.putString("title", title);
        // Kept in arguments so the values survive the fragment being recreated.
        args.putDouble("minLimit", minLimit);
        NumberInputDialog fragment = new NumberInputDialog();
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: 执行了，，，");
        View rootView = inflater.inflate(R.layout.layout_donation_dialog, container,false );
        // 设置 标题

        tv_title = rootView.findViewById(R.id.tv_title);
        Bundle arguments = getArguments();
        // Stays null only when no arguments were given; Bundle.getDouble returns 0.0 for a missing
        // key, so any arguments bundle enables the minimum handling below.
        Double minLimitKeep = null;
        if (arguments != null){
            String title = arguments.getString("title");
            tv_title.setText(title);

         minLimitKeep  = arguments.getDouble("minLimit");
        }


        et_amount = rootView.findViewById(R.id.et_donation_amount) ;
        tv_confirm = rootView.findViewById(R.id.tv_confirm) ;
        tv_errorMsg = rootView.findViewById(R.id.tv_error_msg) ;
        rl_confirm= rootView.findViewById(R.id.rl_confirm) ;
        rl_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null){
                    // The text is parsed as typed, and the listener gets the Double before the
                    // dialog closes.
                    confirmListener.confirm(Double.valueOf(et_amount.getText().toString()));
                    dismiss();
                } else {
                    dismiss();
                }

            }
        });
        // Must follow setOnClickListener, which makes the view clickable; this overrides it so
        // confirm starts disabled when no minimum was supplied.
        rl_confirm.setClickable(minLimitKeep != null);
        rootView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              et_amount.setText("");
            }
        });
        // Each of the three checker callbacks sets confirm clickability, confirm text color and
        // error visibility together, so they stay in step.
        moneyInputCheck = new MoneyInputCheck(getActivity(), new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                rl_confirm.setClickable(false);
                tv_confirm.setTextColor(getResources().getColor(R.color.placeholder));
                tv_errorMsg.setText(message);
                tv_errorMsg.setVisibility(View.VISIBLE);
                et_amount.setTextColor(getResources().getColor(R.color.rp_money_red_light));
            }

            @Override
            public void waitInput() {
                rl_confirm.setClickable(false);
                tv_confirm.setTextColor(getResources().getColor(R.color.placeholder));
                et_amount.setTextColor(getResources().getColor(R.color.rp_text_black));
                tv_errorMsg.setVisibility(View.GONE);

            }

            @Override
            public void inputRight() {
                rl_confirm.setClickable(true);
                et_amount.setTextColor(getResources().getColor(R.color.rp_text_black));
                tv_confirm.setTextColor(getResources().getColor(R.color.rp_text_black));
                tv_errorMsg.setVisibility(View.GONE);
            }
        });
        // 设置文字 从数字 开始
        if (minLimitKeep != null){
            // Prefilling happens before the TextWatcher is attached, so this text is not run
            // through the checker and confirm stays clickable as set above.
            et_amount.setText(Utils.moneyFormat(minLimitKeep));
            // Gives the checker the lower bound it judges later edits against.
            moneyInputCheck.setMinLimit(minLimitKeep);
            et_amount.setHint("最小金额为 "+minLimitKeep);
        }
        // Puts the cursor after any prefilled text so typing appends to it.
        et_amount.setSelection(et_amount.getText().length());
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit first clears a red error color; the checker callbacks may set it
                // again.
                et_amount.setTextColor(getResources().getColor(R.color.rp_text_black));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moneyInputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyInputCheck.afterTextChanged(s);
            }
        });
        rl_cancel =rootView.findViewById(R.id.rl_cancel) ;
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancleListener != null){
                    cancleListener.cancle();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists so its window can be resized: width is screen width minus 20
        // dp, e.g. 1080 px at density 3 gives 1020 px, and height wraps content.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕尺寸，像素为单位
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = dm.widthPixels;
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (width - 20 * dm.density) ;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setConfirmListener(ConfirmListener listener){
        this.confirmListener = listener;
    }

    public void setCancelListener(CancleListener listener){
        this.cancleListener = listener;
    }

    public interface ConfirmListener{
        /**
         * Receives the amount parsed from the input when confirm is pressed.
         */
        void confirm(Double amount);
    }

    public interface CancleListener{
        void cancle();
    }
}
