/*
 * Shows the current user's own publishing history as two swipeable tabs, topics first and posts
 * second. onCreate sets the title and back button and gets the topic view model. initViewPage then
 * gets both view models scoped to this activity, sets the user's ID and a source flag on them,
 * builds the two fragments, and attaches the pager adapter.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.MyTopicModel;
import com.ralneria.coolplay.activity.ui.topic.PostViewModel;
import com.ralneria.coolplay.fragment.HomePageTopicFragment;
import com.ralneria.coolplay.fragment.MyPostListFragment;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.easeui.widget.MyTitleBar;

/**
 * 发表记录界面
 *
 */
public class PublishRecordActivity extends BaseActivity {

    private TabLayout tab_bar;

    private ViewPager vp_container;

    /**
     * Launcher helper, so callers need only a Context to open this screen.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PublishRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_record);

        MyTitleBar bar = findViewById(R.id.title_bar);
        tab_bar = findViewById(R.id.tab_bar);

        MyTopicModel model = ViewModelProviders.of(this).get(MyTopicModel.class);
        bar.setTitle(getString(R.string.my_publish_topic));
        model.dataSourceFromFlag = MyTopicModel.FROM_MY_PUBLISH;

        bar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViewPage();
    }

    private void initViewPage() {
        vp_container = findViewById(R.id.vp_container);
        // Two listeners keep the tabs and pager in sync both ways: a swipe selects the tab, and a
        // tab tap moves the pager.
        vp_container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_bar));
        tab_bar.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vp_container));

        PostViewModel model = ViewModelProviders.of(this).get(PostViewModel.class);
        model.targetUserId = UserProfileManager.getInstance().getUserID();
        // Each fragment is created once here, and getItem always returns these same instances
        // rather than building new ones.
        final MyPostListFragment postListFragment = new MyPostListFragment();

        // Being scoped to this activity, this is the same MyTopicModel instance as in onCreate.
        // This assignment therefore replaces the FROM_MY_PUBLISH flag set there, and
        // FROM_HE_PUBLISH with the user's ID is what any reader of the model sees.
        MyTopicModel model1 = ViewModelProviders.of(this).get(MyTopicModel.class);
        model1.dataSourceFromFlag = MyTopicModel.FROM_HE_PUBLISH;
        model1.targetUserId = UserProfileManager.getInstance().getUserID();
        final HomePageTopicFragment topicFragment = HomePageTopicFragment.newInstance();

        vp_container.setAdapter(
                new FragmentStatePagerAdapter(getSupportFragmentManager()) {

                    @Override
                    public int getCount() {
                        return 2;
                    }

                    @Override
                    public Fragment getItem(int position) {
                        Fragment fragment = null;
                        // Position 0 is the topic list and 1 is the post list. getCount returns 2,
                        // so no other position is requested.
                        if (position == 0) {
                            fragment = topicFragment;
                        } else if (position == 1) {
                            fragment = postListFragment;
                        }
                        return fragment;
                    }

                });
    }
}
