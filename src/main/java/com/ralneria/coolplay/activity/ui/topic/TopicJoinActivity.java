/*
 * Screen listing the people who joined a topic. It reads the Topic from its starting Intent,
 * stores it in the activity-scoped TopicJoinViewModel, and hosts TopicJoinFragment, which reads
 * that same view model.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.Topic;

public class TopicJoinActivity extends BaseActivity {

  /**
   * The Topic travels as a Parcelable extra under the key read back in onCreate.
   */
  public static void startActivity(Context context, Topic topic) {
    Intent intent = new Intent(context, TopicJoinActivity.class);
    intent.putExtra("topic", topic);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.topic_join_activity);

    TopicJoinViewModel topicJoinViewModel = new ViewModelProvider(this).get(TopicJoinViewModel.class);
    // Set on every create and before the fragment is added, so even a freshly created view model
    // has the topic before the fragment asks for it.
    topicJoinViewModel.topic = getIntent().getParcelableExtra("topic");
    // After recreation the fragment manager restores the old fragment, so a new one is added only
    // on first creation; commitNow attaches it right away.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.container, TopicJoinFragment.newInstance()).commitNow();
    }
  }
}
