/*
 * Hosts the second topic publish fragment and hands it the topic from the launching intent through
 * a view model scoped to this activity.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topicpublish.TopicPublishFragment2;
import com.ralneria.coolplay.activity.ui.topicpublish.TopicPublishViewModel;
import com.ralneria.coolplay.domain.Topic;

public class TopicPublishActivity3 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_publish_activity2);

        // The model survives recreation, yet the topic is reassigned from the intent on each
        // onCreate. It is null when the intent carries no topic extra, and it is set before the
        // synchronous commit below, so it is in place when the fragment attaches.
        TopicPublishViewModel model = ViewModelProviders.of(this).get(TopicPublishViewModel.class);
        model.topic = (Topic) getIntent().getParcelableExtra("topic");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TopicPublishFragment2.newInstance())
                    .commitNow();
        }
    }


}
