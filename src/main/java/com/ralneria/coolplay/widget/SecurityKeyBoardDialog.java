/*
 * Bottom-docked dialog with its own digit pad for entering a six-digit payment password, shown as
 * dots that zoom in and out. Each digit fills a fixed six-slot array and shows the first hidden
 * dot in order; delete clears the last filled slot and hides the last shown dot. Filling the sixth
 * slot joins the digits, passes them to one listener and dismisses the dialog: the confirm
 * listener if it is set, otherwise the set-password listener together with the chosen no-password
 * limit. The type argument picks the title and whether the limit seek bar is shown.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘
 */

public class SecurityKeyBoardDialog extends DialogFragment implements View.OnClickListener {
    private ImageView iv_key_1, iv_key_2, iv_key_3, iv_key_4, iv_key_5, iv_key_6;
    /**
     * Dots in entry order; each dot's index matches its slot in password.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Six digit slots. A slot counts as empty when it is null or "". Filled slots always form a
     * prefix, because addKey fills the first empty slot and remnovekey clears the last filled one.
     */
    private String[] password = new String[6];
    private OnConfirmListener mListener;
    private TextView tv_payLimit, tv_title;
    private SeekBar sb_payLimit;
    /**
     * Latest seek bar value, reported with the password to OnSetPassWordListener.
     */
    private int payLmit;
    private OnSetPassWordListener onSetPasswordListener;

    /**
     * Duration in milliseconds of each dot's zoom animation.
     */
    private int clickInterval = 200;
    /**
     * Time of the last accepted delete tap, used by the 200 ms guard in onClick.
     */
    private long lastClickTime;
    private static final String TAG = "SecurityKeyBoardDialog";
    private static final String KEY_OF_TYPE = "keyOfType";
    private static final String KEY_OF_LIMIT = "keyOfLimit";
    public static final int TYPE_SET_PAY_PASSWORD = 0;
    public static final int TYPE_INPUT_OLD_PAY_PASSWORD = 1;
    public static final int TYPE_INPUT_NEW_PAY_PASSWORD = 2;

    public SecurityKeyBoardDialog() {
    }

    public static SecurityKeyBoardDialog newInstance() {
        return new SecurityKeyBoardDialog();
    }

    /**
     * type is unboxed into the Bundle, so a null Integer throws NullPointerException.
     */
    public static SecurityKeyBoardDialog newInstance(Integer type) {
        Bundle args = new Bundle();
        args.putInt(KEY_OF_TYPE, type);
        SecurityKeyBoardDialog instance = new SecurityKeyBoardDialog();
        instance.setArguments(args);
        return instance;
    }

    /**
     * payLimit is read back only for TYPE_INPUT_NEW_PAY_PASSWORD, where it presets the seek bar.
     */
    public static SecurityKeyBoardDialog newInstance(Integer type, Integer payLimit) {
        Bundle args = new Bundle();
        args.putInt(KEY_OF_TYPE, type);
        args.putInt(KEY_OF_LIMIT, payLimit);
        SecurityKeyBoardDialog instance = new SecurityKeyBoardDialog();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key_board_dialog, container, false);
        tv_payLimit = view.findViewById(R.id.tv_pay_limit);
        // initSeekBar runs after tv_payLimit is found, because its setProgress call can update
        // that label. It runs before initTitle, which hides or presets sb_payLimit.
        initSeekBar(view);
        initTitle(view);
        iv_key_1 = view.findViewById(R.id.iv_key_1);
        iv_key_2 = view.findViewById(R.id.iv_key_2);
        iv_key_3 = view.findViewById(R.id.iv_key_3);
        iv_key_4 = view.findViewById(R.id.iv_key_4);
        iv_key_5 = view.findViewById(R.id.iv_key_5);
        iv_key_6 = view.findViewById(R.id.iv_key_6);

        // Order matters: addKey shows the first hidden dot and remnovekey hides the last shown
        // one.
        imageViewList.add(iv_key_1);
        imageViewList.add(iv_key_2);
        imageViewList.add(iv_key_3);
        imageViewList.add(iv_key_4);
        imageViewList.add(iv_key_5);
        imageViewList.add(iv_key_6);

        view.findViewById(R.id.rl_1).setOnClickListener(this);
        view.findViewById(R.id.rl_2).setOnClickListener(this);
        view.findViewById(R.id.rl_3).setOnClickListener(this);
        view.findViewById(R.id.rl_4).setOnClickListener(this);
        view.findViewById(R.id.rl_5).setOnClickListener(this);
        view.findViewById(R.id.rl_6).setOnClickListener(this);
        view.findViewById(R.id.rl_7).setOnClickListener(this);
        view.findViewById(R.id.rl_8).setOnClickListener(this);
        view.findViewById(R.id.rl_9).setOnClickListener(this);
        view.findViewById(R.id.rl_0).setOnClickListener(this);
        view.findViewById(R.id.rl_delete).setOnClickListener(this);


        return view;
    }

    /**
     * With no arguments, or an unknown type, the dialog shows the generic title and hides the
     * limit row. Setting a password shows the limit at the value initSeekBar left. A new password
     * presets the limit from KEY_OF_LIMIT, which reads 0 if absent. Entering the old password
     * hides the limit row.
     */
    void initTitle(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        if (getArguments() != null) {
            int type = getArguments().getInt(KEY_OF_TYPE);
            switch (type) {
                case TYPE_SET_PAY_PASSWORD:
                    tv_title.setText("设置支付密码");
                    break;
                case TYPE_INPUT_OLD_PAY_PASSWORD:
                    tv_title.setText("输入原支付密码");
                    tv_payLimit.setVisibility(View.GONE);
                    sb_payLimit.setVisibility(View.GONE);
                    break;
                case TYPE_INPUT_NEW_PAY_PASSWORD:
                    tv_title.setText("输入新支付密码");
                    sb_payLimit.setProgress(getArguments().getInt(KEY_OF_LIMIT));
                    break;
                default:
                    tv_title.setText("输入支付密码");
                    tv_payLimit.setVisibility(View.GONE);
                    sb_payLimit.setVisibility(View.GONE);
                    break;
            }
        } else {
            tv_title.setText("输入支付密码");
            tv_payLimit.setVisibility(View.GONE);
            sb_payLimit.setVisibility(View.GONE);
        }

    }

    void initSeekBar(View view) {
        sb_payLimit = view.findViewById(R.id.sb_pay_limit);
        sb_payLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress calls, so payLmit and the label also
                // follow values set in code.
                tv_payLimit.setText("免密额度：￥" + Utils.moneyFormat(progress));
                payLmit = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starting value of 1; the listener updates payLmit and the label when this call changes
        // the progress.
        sb_payLimit.setProgress(1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with no title and a white background, pinned to the bottom at full width
        // and content height; a tap outside cancels it.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_0:
                addKey("0");
                break;
            case R.id.rl_1:
                addKey("1");
                break;
            case R.id.rl_2:
                addKey("2");
                break;
            case R.id.rl_3:
                addKey("3");
                break;
            case R.id.rl_4:
                addKey("4");
                break;
            case R.id.rl_5:
                addKey("5");
                break;
            case R.id.rl_6:
                addKey("6");
                break;
            case R.id.rl_7:
                addKey("7");
                break;
            case R.id.rl_8:
                addKey("8");
                break;
            case R.id.rl_9:
                addKey("9");
                break;
            case R.id.rl_delete:
                long currentTimeMillis = System.currentTimeMillis();
                // Delete taps within 200 ms of the last one are ignored. This equals
                // clickInterval, the time a dot takes to zoom out before it is set GONE.
                if ((currentTimeMillis - lastClickTime) < 200) {
                    return;
                }
                lastClickTime = currentTimeMillis;
                remnovekey();
                break;
        }
    }

    /**
     * Returns without action while any slot is empty. Otherwise the digits are joined in slot
     * order, so 1,2,3,4,5,6 becomes "123456". Only one listener receives it, with the confirm
     * listener taking priority, and the dialog closes even if neither listener is set.
     */
    private void commit() {
        StringBuilder sb = new StringBuilder();
        for (String s : password) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            sb.append(s);
        }
        Log.d(TAG, "commit");
        if (mListener != null) {
            mListener.onCommit(sb.toString());
        } else if (onSetPasswordListener != null) {
            onSetPasswordListener.onCommit(sb.toString(), payLmit);
        }
        dismiss();
    }

    void remnovekey() {
        //移除数据
        for (int i = password.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(password[i])) {
                password[i] = "";
                break;
            }
        }
        //移除图片
        for (int i = imageViewList.size() - 1; i >= 0; i--) {
            // A dot stays shown while it zooms out and becomes GONE only in onStop, so a second
            // delete inside that window would pick the same dot; the 200 ms guard in onClick
            // spaces delete taps apart.
            if (imageViewList.get(i).isShown()) {
                final View view = imageViewList.get(i);
                ViewAnimator
                        .animate(view)
                        .zoomOut()
                        .duration(clickInterval)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                view.setVisibility(View.GONE);
                            }
                        }).start();
                break;
            }
        }
    }

    void addKey(String key) {
        //设置数据
        for (int i = 0; i < password.length; i++) {
            if (TextUtils.isEmpty(password[i])) {
                password[i] = key;
                break;
            }
        }
        //显示图片
        for (ImageView imageView : imageViewList) {
            if (!imageView.isShown()) {
                imageView.setVisibility(View.VISIBLE);
                ViewAnimator
                        .animate(imageView)
                        .zoomIn()
                        .duration(clickInterval)
                        .start();
                break;
            }
        }
        //判断是否输完
        if (!TextUtils.isEmpty(password[password.length - 1])) {//结束
            commit();
        }
    }

    public void setOnSetPasswordListener(OnSetPassWordListener onSetPasswordListener) {
        this.onSetPasswordListener = onSetPasswordListener;
    }

    public void setOnConfirmListener(OnConfirmListener mListener) {
        this.mListener = mListener;
    }

    public interface OnSetPassWordListener {
        void onCommit(String password, int payLimit);
    }

    public interface OnConfirmListener {
        void onCommit(String password);
    }
}
