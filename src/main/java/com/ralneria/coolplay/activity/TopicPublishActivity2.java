/*
 * Hosts the topic publish fragment in the container of its layout.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topicpublish.TopicPublishFragment;

public class TopicPublishActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_publish_activity2);
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids stacking a second copy. commitNow attaches it before onCreate
        // returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TopicPublishFragment.newInstance())
                    .commitNow();
        }
    }

}
