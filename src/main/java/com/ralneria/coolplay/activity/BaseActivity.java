package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.event.UserInfoChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: keeps the screen in MyApplication's activity list, measures the
 * screen, styles the status bar, and offers toasts, progress dialogs and keyboard hiding.
 * onAccountChange runs whenever a UserInfoChangeEvent is posted (login, logout, profile change).
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected InputMethodManager inputMethodManager;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;

    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    // Subclasses register themselves on EventBus, so the base class listens through its own object.
    private final AccountWatcher accountWatcher = new AccountWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        setStatusDark();
        MyApplication.getInstance().saveActivity(this);
        EventBus.getDefault().register(accountWatcher);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(accountWatcher);
        MyApplication.getInstance().removeActivity(this);
        hideProgressDialog();
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * Light status bar with dark icons.
     */
    protected void setStatusDark() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Lets the content draw behind a translucent status bar.
     */
    protected void setupStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Called on the main thread after the logged-in account or its profile changed.
     */
    protected void onAccountChange() {
    }

    public void back(View view) {
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message as a Snackbar on the given view.
     */
    public void showToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showToast_v1(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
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
        View focus = getCurrentFocus();
        if (focus != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * EventBus calls public methods of public classes only.
     */
    public static class AccountWatcher {
        private final BaseActivity activity;

        AccountWatcher(BaseActivity activity) {
            this.activity = activity;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUserInfoChange(UserInfoChangeEvent event) {
            activity.onAccountChange();
        }
    }
}
