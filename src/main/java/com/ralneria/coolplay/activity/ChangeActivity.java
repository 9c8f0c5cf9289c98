/*
 * Full-screen activity that draws under a transparent status bar and hosts a single ChangeFragment
 * in its container.
 */
package com.ralneria.coolplay.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.ChangeFragment;
import com.ralneria.coolplay.widget.RPTitleBar;

public class ChangeActivity extends BaseActivity {

    /**
     * Overridden with an empty body, so whatever the base class does here is skipped for this
     * screen.
     */
    @Override
    protected void setStatusDark() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate and setContentView, so the first layout
        // already uses the full-screen status bar settings.
        setupStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_activity_change);
        initViewsAndEvents();

    }

    @Override
    protected void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // From API 23 on only LAYOUT_FULLSCREEN is set; older versions also set LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
        // The transparent colour shows because translucent status was cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS was added above.
        window.setStatusBarColor(getResources().getColor(R.color.transparent));
    }

    protected void initViewsAndEvents() {
        // After recreation the fragment manager restores the existing fragment into the container,
        // so adding another one here would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.change_fragment_container) != null)
            return;
        ChangeFragment changeFragment = new ChangeFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.change_fragment_container, changeFragment).commit();
    }

    private void setSubTitle(RPTitleBar titleBar){
        if(titleBar == null)
            return;
        titleBar.setSubTitleVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
