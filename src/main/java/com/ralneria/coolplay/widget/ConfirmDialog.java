/*
 * Shows a confirm dialog whose title, message and button labels come from the constructors,
 * optionally with a cancel button or a once-a-second countdown that confirms on its own when it
 * ends. The constructors only store values, and onCreate builds the views from them, so
 * setContentGravity and the listener setters must be called before the dialog is shown. The
 * confirm button, the countdown and onStop share one Handler and one runnable. Any confirm clears
 * confirmListener, so it fires at most once.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralneria.coolplay.R;

public class ConfirmDialog extends AlertDialog {
    private CharSequence content;
    private String title;
    private String confirmButtonText;
    private String cancelButtonText;

    public interface ConfirmListener {
        void confirm();
    }

    public interface CancelListener {
        void cancel();
    }

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private View rl_confirm;
    private View rl_cancel;
    private View placeHolder;

    private TextView tv_content;

    /**
     * Integer.MIN_VALUE means no countdown. Any other value makes onCreate start the runnable
     * instead of setting the message once.
     */
    private int countDown = Integer.MIN_VALUE;
    /**
     * The no-argument Handler uses the Looper of the thread that builds the dialog. The runnable
     * changes tv_content through it, so the dialog must be built on the UI thread.
     */
    private Handler handler = new Handler();
    private boolean showCancel;
    /**
     * This is read only in onCreate, so a later change has no effect on a dialog that is already
     * created.
     */
    private int contentGravity = Gravity.CENTER;
    private Context context;

    public ConfirmDialog(Context context, String title, CharSequence content) {
        super(context);
        this.title = title;
        this.content = content;
        this.context = context;
    }

    public ConfirmDialog(Context context, String title, CharSequence content, boolean showCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.showCancel = showCancel;
        this.context = context;
    }

    public ConfirmDialog(Context context, String title,
                         String content, String confirmButtonText, int countDown) {
        super(context);
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.content = content;
        this.countDown = countDown;
        this.context = context;
    }

    public ConfirmDialog(Context context, String title, String content,
                         String confirmButtonText, String cancelButtonText, boolean showCancel) {
        super(context);
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
        this.content = content;
        this.showCancel = showCancel;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comfirm_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sets the window to 80% of the screen width, truncated to int. For example, 1080 px wide
        // gives 864 px.
        getWindow().getAttributes().width = (int) ((context.getResources().getDisplayMetrics().widthPixels * 0.8));
        TextView tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_content.setGravity(contentGravity);
        // A null label keeps whatever text the layout gives the button. The cancel label below
        // works the same way.
        if (confirmButtonText != null) {
            TextView tv_confirm = findViewById(R.id.tv_confirm);
            tv_confirm.setText(confirmButtonText);
        }

        if (cancelButtonText != null) {
            TextView tv_cancel = findViewById(R.id.tv_cancel);
            tv_cancel.setText(cancelButtonText);
        }

        // In countdown mode the message is set by the runnable on its first tick, which happens
        // straight away, and not here.
        if (countDown != Integer.MIN_VALUE) {
            handler.post(runnable);
        } else {
            tv_content.setText(content);
        }
        tv_title.setText(title);
        placeHolder = findViewById(R.id.place_holder);
        rl_confirm = findViewById(R.id.rl_confirm);
        rl_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the pending ticks so the countdown cannot call confirm again after a
                // manual confirm.
                if (countDown != Integer.MIN_VALUE) {
                    handler.removeCallbacks(runnable);
                }
                if (confirmListener != null) {
                    confirmListener.confirm();
                    // Clearing the listener keeps the countdown's delayed confirm from calling it
                    // a second time.
                    confirmListener = null;
                }
                dismiss();
            }
        });

        rl_cancel = findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not a cancel listener was set, after the
                // listener has run.
                if (cancelListener != null) {
                    cancelListener.cancel();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        // Without showCancel, the placeholder and cancel row keep the visibility the layout gives
        // them.
        if (showCancel) {
            placeHolder.setVisibility(View.VISIBLE);
            rl_cancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dialog dismissed in any way, e.g. with the back key, counts down and confirms no more.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each tick formats content with the current count, so content must be a format string that
     * takes one integer. The count must start above zero, because the check sits after the
     * decrement and only exact zero stops it. For example, 3 shows 3, 2 and 1 one second apart,
     * then confirms one second after the 1 without dismissing the dialog.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            tv_content.setText(String.format(content.toString(), countDown));
            countDown--;
            if (countDown != 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.postDelayed(() -> {
                    if (confirmListener != null) {
                        confirmListener.confirm();
                        confirmListener = null;
                    }
                }, 1000);
            }
        }
    };

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
    }
}
