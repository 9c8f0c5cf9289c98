package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topicpublish.PostPublishFragment;

/**
 * 发布帖子: hosts the post publishing form (PostPublishFragment).
 */
public class PostPublishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_publish_activity2);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PostPublishFragment.newInstance())
                    .commitNow();
        }
    }

}
