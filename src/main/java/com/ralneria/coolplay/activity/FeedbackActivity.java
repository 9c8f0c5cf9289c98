package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topicpublish.FeedbackFragment;

/**
 * 意见反馈: hosts the feedback form (FeedbackFragment).
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_publish_activity2);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FeedbackFragment.newInstance())
                    .commitNow();
        }
    }

}
