/*
 * Gives the app's fragments shared setup and helpers on top of DialogFragment. onAttach caches the
 * context, the input-method service and the screen metrics for subclasses, and onViewCreated picks
 * up the title bar. onDestroyView closes the two lazily created progress dialogs so neither
 * outlives the view. The helpers assume the fragment is attached: the toast methods skip quietly
 * when no context was captured, while the dialogs and setupStartBar use getActivity directly.
 */
package com.ralneria.coolplay.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

/**
 * Base of the app's fragments. It is a DialogFragment, so a subclass can be shown as a dialog
 * (show/dismiss, setStyle, onCreateDialog) or placed in a container like any fragment. It keeps
 * the context and screen size, finds the page's title bar (id title_bar) when there is one, and
 * offers toasts, progress dialogs and keyboard hiding.
 */
public class BaseFragment extends DialogFragment {

    /**
     * Set in onAttach and null before it; the Toast helpers check it before use.
     */
    protected Context mContext;
    protected InputMethodManager inputMethodManager;
    /**
     * Pixel size of the display at attach time; for example 1080 by 1920 with density 3.0 for a
     * screen 360dp wide.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected float density;
    /**
     * Stays null when the layout has no view with id title_bar, or when that view is of another
     * type.
     */
    protected MyTitleBar titleBar;

    /**
     * Created on first use and then reused, so repeated calls show one dialog instead of stacking
     * new ones.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View bar = view.findViewById(R.id.title_bar);
        if (bar instanceof MyTitleBar) {
            titleBar = (MyTitleBar) bar;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super, so a dialog still open does not stay over the activity after
        // this fragment's view is gone.
        hideProgressDialog();
        hideLoadingDialog();
        super.onDestroyView();
    }

    /**
     * Makes the status bar transparent with dark icons and lets the page draw behind it.
     */
    protected void setupStartBar() {
        // Needs an attached fragment, since getActivity is used without a null check.
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This flag is what lets the status bar color set below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag exists only from Android M; older versions keep the window
            // flags above and the transparent color.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(getResources().getColor(R.color.transparent));
    }

    public void showToast(String message) {
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the message as a Snackbar on the given view.
     */
    public void showToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showToast_v1(String message) {
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call replaces the message of the one reused dialog; the first call needs an attached
     * activity to build it.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // A tap outside does not close it; hideProgressDialog or onDestroyView does.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        // The isShowing check makes a call when nothing is shown a no-op.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideSoftKeyboard() {
        // Returns quietly when detached or before onAttach.
        if (getActivity() == null || inputMethodManager == null) return;
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            // HIDE_NOT_ALWAYS leaves open a keyboard that was explicitly forced open.
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
