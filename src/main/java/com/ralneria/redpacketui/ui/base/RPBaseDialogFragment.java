/*
 * Runs subclass dialogs through a fixed order of steps. onAttach keeps the context, and onCreate
 * uses it to set the no-title style and compute marginTop. onCreateView inflates the subclass
 * layout, asks for the loading target and then lets the subclass wire up its views. onStart sizes
 * the window. showLoading and hideLoading add and remove a single reused ProgressBar under that
 * target, so repeated calls do not stack spinners.
 */
package com.ralneria.redpacketui.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the red packet dialogs: a title-less dialog on a transparent window, 80% of the screen
 * wide, whose content comes from getContentViewLayoutID. showLoading puts a spinner over the view
 * that getLoadingTargetView names. marginTop is the top offset subclasses give the sender's avatar,
 * a fixed share of the dialog width so it lines up with the packet picture at any screen size.
 */
public abstract class RPBaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach; onCreate and onStart read it, and it is null before attachment.
     */
    protected Context mContext;
    protected int marginTop;

    private View loadingTargetView;
    private ProgressBar loadingView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Uses the same 80% width that onStart applies to the window. On a 1080 px screen the
        // dialog is 864 px wide and marginTop is 129 (864 × 0.15 = 129.6, truncated).
        int dialogWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f);
        marginTop = (int) (dialogWidth * 0.15f);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentViewLayoutID(), container, false);
        // Fetched before initViewsAndEvents, so a subclass can already call showLoading from
        // there.
        loadingTargetView = getLoadingTargetView(rootView);
        initViewsAndEvents(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Set in onStart because the dialog's window exists by then; the height follows
                // the content.
                window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    protected abstract int getContentViewLayoutID();

    /**
     * The view the loading spinner is shown over; null shows none.
     */
    protected abstract View getLoadingTargetView(View rootView);

    protected abstract void initViewsAndEvents(View rootView, Bundle savedInstanceState);

    public void showLoading() {
        // A null target or one that is not a ViewGroup cannot hold the spinner, so nothing is
        // shown.
        if (!(loadingTargetView instanceof ViewGroup)) {
            return;
        }
        ViewGroup target = (ViewGroup) loadingTargetView;
        if (loadingView == null) {
            loadingView = new ProgressBar(mContext);
        }
        // If the spinner is already attached, a second call does nothing, so a single hideLoading
        // removes it.
        if (loadingView.getParent() != null) {
            return;
        }
        ViewGroup.LayoutParams lp;
        // The layout params are chosen to match the target type so the spinner is centred; any
        // other ViewGroup gets plain params and places it however that layout does by default.
        if (target instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp = rlp;
        } else if (target instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        target.addView(loadingView, lp);
        // Raised above its siblings so it draws over the dialog content.
        loadingView.bringToFront();
    }

    public void hideLoading() {
        // Removes the spinner from whatever parent it has, which also makes a call without a prior
        // showLoading do nothing.
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }

    public void showToast(String msg) {
        // Before onAttach there is no context, so the message is skipped.
        if (mContext != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
