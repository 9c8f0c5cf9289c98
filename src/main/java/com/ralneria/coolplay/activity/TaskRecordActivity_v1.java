/*
 * Switches one container between two record lists, published tasks and received tasks, toggled by
 * the title bar's right button. Each show method creates its fragment on first use, hides the
 * other one if it is visible, adds its own under a fixed tag once, and then shows it while
 * updating the title and currentShowTaskReceiveFragment. The last choice is written to
 * PreferenceManager in onDestroy and read back in onCreate to decide which list opens first.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.PublishTaskRecordFragment;
import com.ralneria.coolplay.fragment.ReceiveTaskRecordFragment;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.easeui.widget.MyTitleBar;

public class TaskRecordActivity_v1 extends BaseActivity {

    private MyTitleBar titleBar;

    private PublishTaskRecordFragment publishTaskRecordFragment;

    private ReceiveTaskRecordFragment receiveTaskRecordFragment;

    /**
     * True while the received-task list is shown; this value is what gets saved to preferences on
     * destroy.
     */
    private boolean currentShowTaskReceiveFragment;

    private static final String TAG_PUBLISH = "publish_task_record";

    private static final String TAG_RECEIVE = "receive_task_record";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_record_v1);
        titleBar = findViewById(R.id.title_bar);
        // After recreation, the fragment manager already holds any fragment added earlier under
        // these tags. Fetching them by tag avoids creating and adding duplicates; a field stays
        // null if its fragment was never added.
        if (savedInstanceState != null) {
            publishTaskRecordFragment = (PublishTaskRecordFragment) getSupportFragmentManager().findFragmentByTag(TAG_PUBLISH);
            receiveTaskRecordFragment = (ReceiveTaskRecordFragment) getSupportFragmentManager().findFragmentByTag(TAG_RECEIVE);
        }
        if (PreferenceManager.getInstance().isOpenTaskReceiveFragment()) {
            showReceiveTaskFragment();
        } else {
            showPublishTaskFragment();
        }
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The received list is shown only when the published list exists and is visible.
                // In every other case, including when neither list has been created, the published
                // list is shown.
                if (publishTaskRecordFragment != null && !publishTaskRecordFragment.isHidden()) {
                    showReceiveTaskFragment();
                } else {
                    showPublishTaskFragment();
                }
            }
        });
        
    }

    private void showPublishTaskFragment() {
        if (publishTaskRecordFragment == null) publishTaskRecordFragment = PublishTaskRecordFragment.newInstance();
        else {
            // Already visible: skip, so the transaction is not redone.
            if (!publishTaskRecordFragment.isHidden()) {
                titleBar.setTitle("我发布的悬赏任务");
                currentShowTaskReceiveFragment = false;
                return;
            }
        }
        titleBar.setTitle("我发布的悬赏任务");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the visible counterpart is hidden, so that both fragments can stay added at the
        // same time.
        if (receiveTaskRecordFragment != null && !receiveTaskRecordFragment.isHidden()) {
            ft.hide(receiveTaskRecordFragment);
        }
        // The fragment is added only once. Later calls just hide and show it, so it keeps its view
        // and loaded data.
        if (!publishTaskRecordFragment.isAdded()) {
            ft.add(R.id.record_fragment_container, publishTaskRecordFragment, TAG_PUBLISH);
        }
        ft.show(publishTaskRecordFragment).commit();
        currentShowTaskReceiveFragment = false;
    }

    private void showReceiveTaskFragment() {
        if (receiveTaskRecordFragment == null) receiveTaskRecordFragment = ReceiveTaskRecordFragment.newInstance();
        else {
            // Already visible: skip, so the transaction is not redone.
            if (!receiveTaskRecordFragment.isHidden()) {
                titleBar.setTitle("我领取的悬赏任务");
                currentShowTaskReceiveFragment = true;
                return;
            }
        }

        titleBar.setTitle("我领取的悬赏任务");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (publishTaskRecordFragment != null && !publishTaskRecordFragment.isHidden()) {
            ft.hide(publishTaskRecordFragment);
        }
        if (!receiveTaskRecordFragment.isAdded()) {
            ft.add(R.id.record_fragment_container, receiveTaskRecordFragment, TAG_RECEIVE);
        }
        ft.show(receiveTaskRecordFragment).commit();
        currentShowTaskReceiveFragment = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving the current choice here lets the next onCreate open the same list.
        PreferenceManager.getInstance().setIsOpenTaskReceiveFragment(currentShowTaskReceiveFragment);
    }
}
