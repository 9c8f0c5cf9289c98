/*
 * Hosts two login fragments, SMS code and password, in R.id.container and lets the title bar's
 * right button switch between them. Each fragment is added once under a fixed tag and is then only
 * hidden or shown, and after recreation onCreate finds both again by tag. The right title always
 * names the mode that the button switches to. As on the code-login screen, the auto-login local
 * broadcast sends the user to MainActivity and finishes this screen.
 */
package com.ralneria.coolplay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.MobileCodeLoginFragment;
import com.ralneria.coolplay.fragment.PasswordLoginFragment;
import com.ralneria.easeui.widget.MyTitleBar;

public class LoginActivity_v1 extends BaseActivity  {

    private MyTitleBar titleBar;
    private TextView rightTitle;
    private PasswordLoginFragment passwordLoginFragment;
    private MobileCodeLoginFragment codeLoginFragment;
    private boolean autoLogin = false;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private boolean fromTempUser;

    public static void startActivity(Context context, String content){
        context.startActivity(new Intent(context, LoginActivity_v1.class).putExtra ("EXTRA_CONTENT",content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        titleBar = findViewById(R.id.title_bar);
        rightTitle = findViewById(R.id.right_title);
        if (savedInstanceState != null) {
            // The fragment manager restores added fragments on its own; looking them up by tag
            // points these fields back at them, so the show methods do not add second copies.
            codeLoginFragment = (MobileCodeLoginFragment) getSupportFragmentManager().findFragmentByTag("code_login");
            passwordLoginFragment = (PasswordLoginFragment) getSupportFragmentManager().findFragmentByTag("password_login");
        }
        // Code login is the first mode shown; a restored screen keeps its visible mode.
        if (passwordLoginFragment!=null&&!passwordLoginFragment.isHidden()){
            showPasswordLoginFragmentFragment();
        }else {
            showCodeLoginFragment();
        }
        initBroadcast();
        // Switches based on whether the password fragment is visible; a null password fragment
        // means code mode is showing.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordLoginFragment!=null&&!passwordLoginFragment.isHidden()){
                    showCodeLoginFragment();
                }else {
                    showPasswordLoginFragmentFragment();
                }
            }
        });
    }
    /**
     * Hides the password fragment if it is showing, adds the code fragment only the first time
     * under "code_login", then shows it, all in one transaction.
     */
    private void showCodeLoginFragment() {
        rightTitle.setText("密码登录");
        if (codeLoginFragment==null){
            codeLoginFragment = new MobileCodeLoginFragment();
          }
          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (passwordLoginFragment!=null&&!passwordLoginFragment.isHidden()){
            transaction.hide(passwordLoginFragment);
        }
        if (!codeLoginFragment.isAdded()){
            transaction.add(R.id.container,codeLoginFragment,"code_login");
        }
        transaction.show(codeLoginFragment).commit();
    }

    /**
     * Mirror of showCodeLoginFragment: hides the code fragment if visible, adds the password
     * fragment once under "password_login", then shows it in a single commit.
     */
    private void showPasswordLoginFragmentFragment() {
        rightTitle.setText("短信登录");
        if (passwordLoginFragment==null){
            passwordLoginFragment = new PasswordLoginFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (codeLoginFragment!=null&&!codeLoginFragment.isHidden()){
            transaction.hide(codeLoginFragment);
        }
        if (!passwordLoginFragment.isAdded()){
            transaction.add(R.id.container,passwordLoginFragment,"password_login");
        }
        transaction.show(passwordLoginFragment).commit();
    }

    /**
     * Registered after the first fragment is shown; on ACTION_AUTO_LOGIN_SUCCESS it opens
     * MainActivity and finishes this screen.
     */
    private void initBroadcast() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AUTO_LOGIN_SUCCESS");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //自动登录成功，进入主页
                startActivity(new Intent(LoginActivity_v1.this, MainActivity.class));
                finish();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcast, which onCreate always calls.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }
}
