/*
 * Shows one post in a PostDetailFragment and hands the Post from the launching intent to a
 * PostViewModel that the activity shares with that fragment. When an already running instance
 * receives a new intent, the new post replaces the old one and the view model is told to clear its
 * data and reload the post, its comments and its like status.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.lifecycle.ViewModelProvider;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.domain.Post;

public class PostDetailActivity  extends BaseActivity {
    public static void startActivity(Context context, Post post) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("post", post);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_join_activity);
        // The post is stored on the view model before the fragment is added, so the fragment can
        // read it from the same activity-scoped view model.
        PostViewModel postViewModel = new ViewModelProvider(this).get(PostViewModel.class);
        Post post = getIntent().getParcelableExtra("post");
        postViewModel.post = post;
        // When the activity is recreated from saved state, the fragment manager restores the
        // existing fragment, so a new one is created only on a first launch.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PostDetailFragment.newInstance())
                    .commitNow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // If MainActivity is not in the app's list, Back opens it in place of this screen and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && ! MyApplication
            .getInstance()
            .containsActivity(MainActivity.class))
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the intent that first
        // started the activity.
        setIntent(intent);
        // The provider returns the instance created in onCreate, so the fragment that is already
        // showing sees the new post and the reloads started below.
        PostViewModel postViewModel = new ViewModelProvider(this).get(PostViewModel.class);
        Post post = intent.getParcelableExtra("post");
        postViewModel.post = post;
        // clearData is signalled before the three fetches start, so observers can drop the old
        // post's content before the new data arrives.
        postViewModel.clearData.postValue(true);
        postViewModel.getPost();
        postViewModel.getCommentList(null);
        postViewModel.getLikeStatus();
    }
}
