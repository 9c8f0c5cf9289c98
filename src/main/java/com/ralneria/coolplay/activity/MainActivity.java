package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.LiveListFragment;
import com.ralneria.coolplay.fragment.PostListFragment;
import com.ralneria.coolplay.fragment.ProfileFragment;
import com.ralneria.coolplay.widget.BottomBar;

/**
 * Main screen: the four-item bottom bar switches between the activities feed, the posts and the
 * "me" page; its publish item opens the activity publishing screen. The IM client opens it with
 * the conflict or accountLock extra when the account is logged in elsewhere or locked.
 */
public class MainActivity extends BaseActivity implements BottomBar.OnTabSelectListener {

    /**
     * Lets a home page ask the main screen to switch its page.
     */
    public interface ChangeFragmentListener {
        void onChangeFragment();
    }

    private LiveListFragment liveListFragment;
    private PostListFragment postListFragment;
    private ProfileFragment profileFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomBar bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setOnTabSelectListener(this);
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LiveListFragment) liveListFragment = (LiveListFragment) fragment;
                else if (fragment instanceof PostListFragment) postListFragment = (PostListFragment) fragment;
                else if (fragment instanceof ProfileFragment) profileFragment = (ProfileFragment) fragment;
                else continue;
                if (!fragment.isHidden()) currentFragment = fragment;
            }
        }
        if (liveListFragment == null) liveListFragment = new LiveListFragment();
        showFragment(liveListFragment);
        checkAccountState(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkAccountState(intent);
    }

    @Override
    public void onTabSelected(int tabResId) {
        if (tabResId == R.id.ll_topic_list) {
            showFragment(liveListFragment);
        } else if (tabResId == R.id.ll_live) {
            startActivity(new Intent(this, TopicPublishActivity2.class));
        } else if (tabResId == R.id.ll_post) {
            if (postListFragment == null) postListFragment = new PostListFragment();
            showFragment(postListFragment);
        } else if (tabResId == R.id.ll_profile) {
            if (profileFragment == null) profileFragment = new ProfileFragment();
            showFragment(profileFragment);
        }
    }

    private void showFragment(Fragment fragment) {
        if (fragment == currentFragment) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) transaction.hide(currentFragment);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment);
        }
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * Logged in elsewhere or locked: the user is told, logged out and sent to the login screen.
     */
    private void checkAccountState(Intent intent) {
        String message = null;
        if (intent.getBooleanExtra(Constant.ACCOUNT_CONFLICT, false)) {
            message = "您的账号已在其他设备登录，请重新登录";
        } else if (intent.getBooleanExtra(Constant.ACCOUNT_LOCK, false)) {
            message = "您的账号已被锁定，请联系客服";
        }
        if (message == null) return;
        new AlertDialog.Builder(this)
                .setTitle("下线通知")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    Helper.getInstance().logout();
                    // Started before the list is cleared, so the login screen itself stays open.
                    LoginActivity.startActivity(this, true);
                    MyApplication.getInstance().finishActivities();
                })
                .show();
    }
}
