/*
 * Lists the user's topics in one reusable topic fragment, with the kind of list chosen by an
 * integer flag in the launching intent. The flag picks the title and is written into a view model
 * scoped to this activity before the fragment is added, so the model already carries the source
 * when the fragment is created. A new intent delivered to a running instance repeats this and
 * swaps in a fresh fragment.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.MyTopicModel;
import com.ralneria.coolplay.fragment.HomePageTopicFragment;
import com.ralneria.easeui.widget.MyTitleBar;

public class TopicRecordActivity extends BaseActivity{

    private HomePageTopicFragment topicFragment;
    public static final int REQUEST_CODE_EDIT_TOPIC = 1;
    public static final int REQUEST_CODE_DELETE_TOPIC = 2;


    /**
     * Launching without a flag yields FROM_MY_PUBLISH, the default read in onCreate.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, TopicRecordActivity.class));
    }

    public static void startActivity(Context context, int fromFlag) {
        context.startActivity(new Intent(context, TopicRecordActivity.class).putExtra("fromFlag", fromFlag));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_record);

        MyTitleBar titleBar = findViewById(R.id.title_bar);

        MyTopicModel myTopicModel = ViewModelProviders.of(this).get(MyTopicModel.class);
        // Any flag other than publish or collection, including unknown values, falls through to
        // the joined-topics title.
        int fromFlag = getIntent().getIntExtra("fromFlag", MyTopicModel.FROM_MY_PUBLISH);
        if(fromFlag == MyTopicModel.FROM_MY_PUBLISH){
            titleBar.setTitle(getString(R.string.my_publish_topic));
        }else if(fromFlag == MyTopicModel.FROM_MY_COLLECTION){
            titleBar.setTitle(getString(R.string.my_collection_topic));
        }else {
            titleBar.setTitle(getString(R.string.my_join_topic));
        }
        myTopicModel.dataSourceFromFlag = fromFlag;

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A fragment restored after the activity is recreated is kept.
        if (savedInstanceState == null) {
            setFragment();
        } else {
            // findFragmentById returns the restored fragment, so topicFragment is set for a later
            // removal in onNewIntent.
            topicFragment = (HomePageTopicFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's flag sets the title and the data source, as in onCreate.
        setIntent(intent);
        int fromFlag = intent.getIntExtra("fromFlag", MyTopicModel.FROM_MY_PUBLISH);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(fromFlag == MyTopicModel.FROM_MY_PUBLISH ? R.string.my_publish_topic
                : fromFlag == MyTopicModel.FROM_MY_COLLECTION ? R.string.my_collection_topic : R.string.my_join_topic));
        ViewModelProviders.of(this).get(MyTopicModel.class).dataSourceFromFlag = fromFlag;
        // Both commits are asynchronous but run in order, so the old fragment is removed before
        // the new one is added to the same container.
        getSupportFragmentManager().beginTransaction().remove(topicFragment).commit();
        topicFragment = null;
        setFragment();
    }

    private void setFragment(){
        topicFragment = HomePageTopicFragment.newInstance();
        // add, rather than replace, relies on the container being empty, which holds on a fresh
        // start and after the removal in onNewIntent.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, topicFragment).commit();
    }

}
