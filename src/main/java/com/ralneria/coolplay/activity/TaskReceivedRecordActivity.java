/*
 * Opens a screen that hosts TaskReceivedRecordFragment for one topic. Callers pass a topic id to
 * startActivity, and it travels as the "topicId" intent extra into the fragment's factory.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.TaskReceivedRecordFragment;

public class TaskReceivedRecordActivity extends BaseActivity {

    public static void startActivity(Context context, String topicId) {
        context.startActivity(new Intent(context, TaskReceivedRecordActivity.class)
                .putExtra("topicId", topicId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statement_activity);
        String topicId = getIntent().getStringExtra("topicId");
        // The fragment is created only on a fresh start, because after recreation the fragment
        // manager restores the existing one; replacing it would discard its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TaskReceivedRecordFragment.newInstance(topicId))
                    .commitNow();
        }
    }

}
