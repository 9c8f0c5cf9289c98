package com.ralneria.redpacketui.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralneria.coolplay.domain.User;

import java.math.BigDecimal;

/**
 * Base of the pages that send money to one user (red packet, transfer). It reads the target user
 * from the "targetUser" argument, holds the amount limits, and offers the red hint bar that drops
 * down under mPopupParent, a loading dialog, toasts and keyboard hiding. Subclasses give the layout
 * and set up their views in initViewsAndEvents.
 */
public abstract class SendPacketBaseFragment extends Fragment implements View.OnClickListener {

    /** 单笔最小金额 */
    protected double mMinLimit = 0.01d;
    /** 单笔最大金额 */
    protected double mSingleLimit = 10000d;

    protected User targetUser;

    /** the hint bar drops down under this view */
    protected View mPopupParent;
    protected TextView mTvPopupMsg;

    private PopupWindow mPopupWindow;
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetUser = getArguments().getParcelable("targetUser");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentViewLayoutID(), container, false);
        initViewsAndEvents(rootView, savedInstanceState);
        return rootView;
    }

    protected abstract int getContentViewLayoutID();

    protected void initViewsAndEvents(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds the hint bar: a red strip as wide as the screen whose text showPopupWindow sets.
     */
    protected void initPopupWindow() {
        Context context = getActivity();
        mTvPopupMsg = new TextView(context);
        mTvPopupMsg.setBackgroundColor(Color.parseColor("#F9E0D6"));
        mTvPopupMsg.setTextColor(Color.parseColor("#E0463A"));
        mTvPopupMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvPopupMsg.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mTvPopupMsg.setPadding(padding, padding, padding, padding);
        mPopupWindow = new PopupWindow(mTvPopupMsg, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
    }

    /**
     * Shows text in the hint bar under parent; if the bar is already shown only its text changes.
     * Without an attached parent the text is set but nothing drops down.
     */
    protected void showPopupWindow(View parent, TextView tvMsg, String text) {
        if (tvMsg != null) {
            tvMsg.setText(text);
        }
        if (mPopupWindow == null || mPopupWindow.isShowing() || parent == null || parent.getWindowToken() == null) {
            return;
        }
        mPopupWindow.showAsDropDown(parent);
    }

    protected void hidePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * A limit as the user reads it: 0.01 stays "0.01", 200.00 becomes "200".
     */
    protected String getNumberLimit(double limit) {
        return BigDecimal.valueOf(limit).stripTrailingZeros().toPlainString();
    }

    /**
     * Number of '0' characters the text starts with: "0009" gives 3.
     */
    protected int getStartZeroNumber(String text) {
        int count = 0;
        while (count < text.length() && text.charAt(count) == '0') {
            count++;
        }
        return count;
    }

    protected void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("请稍候...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        hidePopupWindow();
        hideLoading();
        super.onDestroyView();
    }
}
