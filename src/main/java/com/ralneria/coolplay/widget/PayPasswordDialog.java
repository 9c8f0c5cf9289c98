/*
 * A bottom-sheet keypad that collects a six-digit payment password and, in some modes, a pay limit
 * chosen on a seek bar. The constructor fixes the mode: an int type picks the title text and which
 * limit views show, while the tips/amount form shows a tips row with an amount. Each digit tap
 * fills a password slot and reveals one dot, and delete empties the last filled slot and hides the
 * last dot. Filling the sixth slot joins the digits, hands them to whichever listener is set (with
 * the limit for the set-password listener) and dismisses the dialog.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordDialog extends BottomSheetDialog implements View.OnClickListener {
    private static final String TAG = "PayPasswordDialog";
    /**
     * These modes are read by initTitle; any other int falls to its default branch, and the
     * constructors without a type leave type null.
     */
    public static final int TYPE_SET_PAY_PASSWORD = 0;
    public static final int TYPE_INPUT_OLD_PAY_PASSWORD = 1;
    public static final int TYPE_INPUT_NEW_PAY_PASSWORD = 2;
    public static final int TYPE_SET_PAY_LIMIT = 3;


    private ImageView iv_key_1;
    private ImageView iv_key_2;
    private ImageView iv_key_3;
    private ImageView iv_key_4;
    private ImageView iv_key_5;
    private ImageView iv_key_6;
    private RelativeLayout rl_tips;
    private TextView tv_title;
    private TextView tv_payLimit;
    private SeekBar sb_payLimit;
    private TextView tv_tips;
    private TextView tv_amount;
    private OnConfirmListener mListener;
    private OnSetPassWordListener onSetPasswordListener;
    /**
     * The six dots, in slot order.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Six slots; a null or empty slot counts as free, so addKey fills from the left and removeKey
     * clears from the right.
     */
    private String[] password = new String[6];
    private Integer type;
    private String tips;
    private Double amount;
    private long lastClickTime;
    /**
     * Serves both as the minimum gap in milliseconds between delete taps and as the length of the
     * dot animations.
     */
    private int clickInterval = 200;
    /**
     * Holds the last progress reported by the seek bar, and is passed to OnSetPassWordListener on
     * commit.
     */
    private int payLimit;

    /**
     * 原免密额度（修改免密额度时需要）
     */
    private int originalPayLimit;

    public PayPasswordDialog(Context context) {
        super(context, R.style.BottomDialog);
        init();
        // With no type, initTitle took its else branch, where null tips and amount hide both
        // texts.
        rl_tips.setVisibility(View.GONE);
    }


    public PayPasswordDialog(Context context, int type) {
        super(context, R.style.BottomDialog);
        this.type = type;
        init();
        rl_tips.setVisibility(View.GONE);
    }

    /**
     * originalPayLimit is set before init(), because initTitle reads it to place the bar for
     * TYPE_SET_PAY_LIMIT and TYPE_INPUT_NEW_PAY_PASSWORD.
     */
    public PayPasswordDialog(Context context, int type, int originalPayLimit) {
        super(context, R.style.BottomDialog);
        this.type = type;
        this.originalPayLimit = originalPayLimit;
        init();
        rl_tips.setVisibility(View.GONE);
    }

    public PayPasswordDialog(Context context, String tips, Double amount) {
        super(context, R.style.BottomDialog);
        this.tips = tips;
        this.amount = amount;
        init();
        // Only this form shows the tips row, which initTitle has filled with tips and the
        // formatted amount.
        rl_tips.setVisibility(View.VISIBLE);
    }

    void init() {
        setContentView(R.layout.fragment_key_board_dialog);
        // These lookups must come before initSeekBar and initTitle, which write to these views.
        tv_payLimit = findViewById(R.id.tv_pay_limit);
        tv_tips = findViewById(R.id.tv_tips);
        tv_amount = findViewById(R.id.tv_amount);
        rl_tips = findViewById(R.id.rl_tips);
        initSeekBar();
        initTitle();
        iv_key_1 = findViewById(R.id.iv_key_1);
        iv_key_2 = findViewById(R.id.iv_key_2);
        iv_key_3 = findViewById(R.id.iv_key_3);
        iv_key_4 = findViewById(R.id.iv_key_4);
        iv_key_5 = findViewById(R.id.iv_key_5);
        iv_key_6 = findViewById(R.id.iv_key_6);
        imageViewList.add(iv_key_1);
        imageViewList.add(iv_key_2);
        imageViewList.add(iv_key_3);
        imageViewList.add(iv_key_4);
        imageViewList.add(iv_key_5);
        imageViewList.add(iv_key_6);

        findViewById(R.id.rl_1).setOnClickListener(this);
        findViewById(R.id.rl_2).setOnClickListener(this);
        findViewById(R.id.rl_3).setOnClickListener(this);
        findViewById(R.id.rl_4).setOnClickListener(this);
        findViewById(R.id.rl_5).setOnClickListener(this);
        findViewById(R.id.rl_6).setOnClickListener(this);
        findViewById(R.id.rl_7).setOnClickListener(this);
        findViewById(R.id.rl_8).setOnClickListener(this);
        findViewById(R.id.rl_9).setOnClickListener(this);
        findViewById(R.id.rl_0).setOnClickListener(this);
        findViewById(R.id.rl_delete).setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(true);


    }

    void initSeekBar() {
        sb_payLimit = findViewById(R.id.sb_pay_limit);
        sb_payLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label and payLimit in step with the bar, whether the bar is moved by
                // the user or by setProgress.
                tv_payLimit.setText("免密额度：￥" + Utils.moneyFormat(progress));
                payLimit = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // If the bar is not already at 1, this fires the callback above, so the label shows and
        // payLimit starts at 1; initTitle may move the bar again to originalPayLimit.
        sb_payLimit.setProgress(1);
    }

    void initTitle() {
        tv_title = findViewById(R.id.tv_title);
        // A null type means either the tips/amount constructor or the plain one was used.
        if (type != null) {
            switch (type) {
                case TYPE_SET_PAY_PASSWORD:
                    tv_title.setText("首次设置支付密码和免密额度");
                    tv_payLimit.setVisibility(View.VISIBLE);
                    sb_payLimit.setVisibility(View.VISIBLE);
                    break;
                case TYPE_INPUT_OLD_PAY_PASSWORD:
                    tv_tips.setText("修改支付密码");
                    tv_amount.setVisibility(View.GONE);
                    tv_title.setText("输入原支付密码");
                    tv_payLimit.setVisibility(View.GONE);
                    sb_payLimit.setVisibility(View.GONE);
                    break;
                case TYPE_INPUT_NEW_PAY_PASSWORD:
                    tv_tips.setText("修改支付密码");
                    tv_amount.setVisibility(View.GONE);
                    tv_payLimit.setVisibility(View.GONE);
                    tv_title.setText("输入新支付密码");
                    // Placing the bar at originalPayLimit carries the old limit into payLimit, so
                    // 500 stays 500 unless the bar moves.
                    sb_payLimit.setProgress(originalPayLimit);
                    break;
                case TYPE_SET_PAY_LIMIT:
                    tv_title.setText("输入支付密码");
                    tv_payLimit.setVisibility(View.VISIBLE);
                    sb_payLimit.setVisibility(View.VISIBLE);
                    // Example: originalPayLimit 300 sets progress 300, so the label shows the
                    // formatted 300 and payLimit is 300 until the bar moves; setProgress clamps
                    // the value to the bar's range.
                    sb_payLimit.setProgress(originalPayLimit);
                    break;
                default:
                    tv_title.setText("输入支付密码");
                    tv_payLimit.setVisibility(View.GONE);
                    sb_payLimit.setVisibility(View.GONE);
                    break;
            }
        } else {
            if (tips == null) {
                tv_tips.setVisibility(View.GONE);
            } else {
                tv_tips.setText(tips);
            }
            if (amount == null) {
                tv_amount.setVisibility(View.GONE);
            } else {
                tv_amount.setText(Utils.moneyFormat(amount));
            }

            tv_title.setText("输入支付密码");
            tv_payLimit.setVisibility(View.GONE);
            sb_payLimit.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.rl_0:
                addKey("0");
                break;
            case R.id.rl_delete:
                // Delete taps closer together than clickInterval are ignored. Without this gap,
                // the dot still zooming out would still be shown, and the next delete would pick
                // it again instead of the dot before it.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastClickTime < clickInterval) {
                    return;
                } else {
                    lastClickTime = nowTime;
                }
                removeKey();
                break;
        }
    }

    void addKey(String key) {
        // Takes the first empty slot; when all six slots are full, the digit is not stored.
        for (int i = 0; i < password.length; i++) {
            if (TextUtils.isEmpty(password[i])) {
                password[i] = key;
                break;
            }
        }
        for (ImageView iv : imageViewList) {
            // Reveals the first dot that is not on screen, so the dots appear left to right as
            // digits arrive.
            if (!iv.isShown()) {
                iv.setVisibility(View.VISIBLE);
                ViewAnimator.animate(iv)
                        .zoomIn().duration(clickInterval).start();
                break;
            }
        }
        // Because slots fill left to right, a filled last slot means all six digits are in, so the
        // sixth digit tap triggers commit.
        if (!TextUtils.isEmpty(password[password.length - 1])) {
            commit();
        }
    }

    void removeKey() {
        for (int i = password.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(password[i])) {
                // An empty string frees the slot, since TextUtils.isEmpty treats it like null.
                password[i] = "";
                break;
            }
        }
        for (int i = imageViewList.size() - 1; i >= 0; i--) {
            if (imageViewList.get(i).isShown()) {
                ImageView iv = imageViewList.get(i);
                // The dot is hidden only when its zoom-out ends, so until then isShown still
                // reports it as visible.
                ViewAnimator.animate(iv)
                        .zoomOut().duration(clickInterval).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        iv.setVisibility(View.GONE);
                    }
                }).start();
                break;
            }
        }
    }

    private void commit() {
        StringBuilder sb = new StringBuilder();
        // Any empty slot aborts the commit without calling a listener or dismissing.
        for (String string : password) {
            if (TextUtils.isEmpty(string)) {
                return;
            }
            sb.append(string);
        }
        Log.d(TAG, "commit");
        // OnConfirmListener takes precedence when both listeners are set, and payLimit goes only
        // to OnSetPassWordListener; for example, digits 1,2,3,4,5,6 with the bar at 500 give
        // onCommit("123456", 500).
        if (mListener != null) {
            mListener.onCommit(sb.toString());
        } else if (onSetPasswordListener != null) {
            onSetPasswordListener.onCommit(sb.toString(), payLimit);
        }
        // The dialog closes after a full entry even when no listener is set.
        dismiss();
    }

    public void setOnSetPasswordListener(OnSetPassWordListener onSetPasswordListener) {
        this.onSetPasswordListener = onSetPasswordListener;
    }

    public void setOnConfirmListener(OnConfirmListener mListener) {
        this.mListener = mListener;
    }

    public interface OnConfirmListener {
        void onCommit(String password);
    }

    public interface OnSetPassWordListener {
        void onCommit(String password, int payLimit);
    }
}
