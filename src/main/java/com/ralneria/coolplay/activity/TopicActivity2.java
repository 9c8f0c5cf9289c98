/*
 * Shows a topic screen whose body is a TopicFragment placed in R.id.container, with the topic
 * handed over through the activity-scoped TopicViewModel. A topic arrives either as a Parcelable
 * extra, put there by startActivity(Context, Topic), or as a link URI whose activityId query
 * parameter seeds an otherwise empty Topic. onCreate fills the ViewModel before adding the
 * fragment. An intent delivered to an existing instance goes through onNewIntent, which swaps the
 * topic and calls getTopic() on the ViewModel.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.TopicFragment;
import com.ralneria.coolplay.activity.ui.topic.TopicViewModel;
import com.ralneria.coolplay.domain.Topic;

public class TopicActivity2 extends BaseActivity {

    private static final String TAG = "TopicActivity2";

    public static void startActivity(Context context, Topic topic) {
        Intent intent = new Intent(context, TopicActivity2.class);
        // The key "topic" must match the key that onCreate and onNewIntent read back with
        // getParcelableExtra.
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_activity_2);
        // When state is restored, the fragment manager brings back the fragment itself. The parse
        // and the replace transaction therefore run only on first creation.
        if (savedInstanceState == null) {
            TopicViewModel topicViewModel = ViewModelProviders.of(this).get(TopicViewModel.class);
            //解析数据
            Intent intent = getIntent();
            Topic topic = intent.getParcelableExtra("topic");
            // The extra wins over a link. If the intent has neither, the ViewModel's topic is left
            // as it was.
            if (topic != null) {
                topicViewModel.topic = topic;
            } else if (intent.getData() != null) {
                Uri uri = intent.getData();
                Log.e(TAG, "uri=" + uri);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                int port = uri.getPort();
                String path = uri.getPath();
                // getQueryParameter gives null when the link has no activityId, and the Topic is
                // then built with a null activityId. For example, a query of activityId=42 gives a
                // Topic whose only field set here is activityId "42".
                String activityId = uri.getQueryParameter("activityId");
                String query = uri.getQuery();
                Log.e(TAG, "scheme=" + scheme + ",host=" + host + ",port=" + port + ",path=" + path + ",query=" + query + ",activityId=" + activityId);
                topic = new Topic();
                topic.setActivityId(activityId);
                // This assignment happens before the fragment is committed, so the fragment finds
                // the topic already in the shared ViewModel.
                topicViewModel.topic = topic;
            }
            //设置初始页
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TopicFragment.newInstance())
                    .commitNow();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ViewModelProviders.of(this) returns the same TopicViewModel instance that onCreate and
        // the fragment use. Setting its topic therefore changes what the shown fragment works
        // with.
        TopicViewModel topicViewModel = ViewModelProviders.of(this).get(TopicViewModel.class);
        //解析数据
        Topic topic = intent.getParcelableExtra("topic");
        // A link supplies only the activityId, as in onCreate. Without either the ViewModel keeps
        // its topic, and getTopic() then runs with it.
        if (topic == null && intent.getData() != null) {
            topic = new Topic();
            topic.setActivityId(intent.getData().getQueryParameter("activityId"));
        }
        if (topic != null) {
            topicViewModel.topic = topic;
        }
        topicViewModel.getTopic();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When MainActivity is not in the application's activity list, Back opens it in place of
        // this screen. Returning true consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK && !MyApplication.getInstance().containsActivity(MainActivity.class)) {
            startActivity(new Intent(this, MainActivity.class));
            // finish() drops this screen, so Back on MainActivity does not return to it.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
