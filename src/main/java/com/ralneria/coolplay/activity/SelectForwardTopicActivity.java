/*
 * Lets the user pick a topic and returns it to the caller. A TopicFragment is hosted in
 * fl_container; it is created with mode 2 and the logged-in user's id only when the container
 * holds none. Clicking an item sets RESULT_OK with the topic under "topic" and finishes, while the
 * fragment's loading callbacks drive the progress bar. Both listeners are attached on every
 * onCreate, so a fragment found in the container after recreation also gets them.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.fragment.TopicFragment;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.easeui.widget.MyTitleBar;

public class SelectForwardTopicActivity extends BaseActivity {
    private TopicFragment topicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_record);
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        titleBar.setTitle("选择跳转主题");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Looking the fragment up first keeps a recreated activity from adding a second copy to
        // the container.
        topicFragment = (TopicFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (topicFragment == null)
            topicFragment = TopicFragment.newInstance(2, UserProfileManager.getInstance().getLoginUserInfo().getuId());
        topicFragment.setItemClickListener(new TopicFragment.ItemClickListener() {
            @Override
            public void onItemClick(Topic_1 topic1) {
                setResult(RESULT_OK, new Intent().putExtra("topic", topic1));
                finish();
            }
        });
        topicFragment.setListener(new TopicFragment.InteractionListener() {
            @Override
            public void showLoading(boolean value) {
                // The isShown checks skip redundant visibility changes when the loading state
                // repeats.
                if (value && !progressBar.isShown())
                    progressBar.setVisibility(View.VISIBLE);
                else if (!value && progressBar.isShown())
                    progressBar.setVisibility(View.GONE);
            }
        });
        // A fragment restored by the fragment manager is already added, so it is added only when
        // new.
        if (!topicFragment.isAdded())
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, topicFragment)
                    .commit();
    }
}
