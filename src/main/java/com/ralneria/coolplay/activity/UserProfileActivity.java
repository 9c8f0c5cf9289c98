/*
 * Shows another user's profile from a User passed in the "chatTargetInfo" extra: the name and
 * round avatar in a header, a toolbar that fades in as the app bar collapses, and two tabbed
 * pages. The target user id is written into two activity-scoped ViewModels before the page
 * fragments are created. Any fragment that gets these models from this activity therefore receives
 * the same configured instances. The tab bar and ViewPager are linked in both directions so a
 * swipe and a tab tap stay in sync.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.MyTopicModel;
import com.ralneria.coolplay.activity.ui.topic.PostViewModel;
import com.ralneria.coolplay.adapter.MyCollectionActivityListAdapter;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.HomePageTopicFragment;
import com.ralneria.coolplay.fragment.MyPostListFragment;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class UserProfileActivity extends BaseActivity {

    private static final String TAG = "UserProfileActivity";
    private ImageView img_icon;
    private TextView tv_userName;
    private TextView tv_title;
    private List<Topic> topicList = new ArrayList<>();
    private boolean hasNextPage;
    private MyCollectionActivityListAdapter topicAdapter;
    private User user;
    private TabLayout tab_bar;
    private ViewPager vp_container;
    private Toolbar toolbar;
    private int page = 1;
    private int size = 6;
    private AppBarLayout appBarLayout;

    /**
     * Puts the user under the same extra key that onCreate reads back.
     */
    public static void startActivity(Context context, User user) {
        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo", user));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        StatusBarCompat.translucentStatusBar(this, true);
        user = getIntent().getParcelableExtra("chatTargetInfo");
        context = this;
        img_icon = findViewById(R.id.img_icon);
        tv_userName = findViewById(R.id.tv_user_nick);
        tv_title = findViewById(R.id.tv_title);
        tab_bar = findViewById(R.id.tab_bar);
        // The adapter is built over topicList, which nothing else here fills.
        topicAdapter = new MyCollectionActivityListAdapter(context, topicList);
        showUserInfo();
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Ratio of collapse from 0 (expanded) to 1 (fully collapsed), scaled to a 0–255
                // alpha. For example, an offset of -150 with a scroll range of 300 gives 0.5, and
                // round(127.5) is 128.
                float scale = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
                toolbar.getBackground().setAlpha(Math.round(scale * 255));
            }
        });
        initViewPage();
    }

    private void initViewPage() {
        vp_container = (ViewPager) findViewById(R.id.vp_container);
        vp_container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_bar));
        tab_bar.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vp_container));
        // Both ViewModels are scoped to this activity, so they survive configuration changes and
        // are shared with anything that requests them from this activity.
        PostViewModel postViewModel = ViewModelProviders.of(this).get(PostViewModel.class);
        postViewModel.targetUserId = user.getuId();
        MyPostListFragment myPostListFragment = new MyPostListFragment();
        MyTopicModel myTopicModel = ViewModelProviders.of(this).get(MyTopicModel.class);
        // FROM_HE_PUBLISH together with the target id sets the topic model to topics published by
        // the viewed user.
        myTopicModel.dataSourceFromFlag = MyTopicModel.FROM_HE_PUBLISH;
        myTopicModel.targetUserId = user.getuId();
        HomePageTopicFragment homePageTopicFragment = HomePageTopicFragment.newInstance();
        vp_container.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the topic list and page 1 the post list; the same two fragment
                // instances are returned every time getItem is called.
                if (position == 0) {
                    return homePageTopicFragment;
                } else if (position == 1) {
                    return myPostListFragment;
                }
                return null;
            }
        });
    }

    private void showUserInfo() {
        // The username is used when present; the nickname is a fallback, and only in that case is
        // the title set to the nickname followed by "的发布".
        if (user.getUsername() != null) {
            tv_userName.setText(user.getUsername());
        } else if (user.getNickname() != null) {
            tv_userName.setText(user.getNickname());
            tv_title.setText(user.getNickname() + "的发布");
        }
        GlideLoadUtils.glideLoadCirclePicture(context, user.getAvatar(), img_icon);
    }

    /**
     * Overridden with an empty body so no action runs here.
     */
    @Override
    protected void setStatusDark() {
    }

    protected boolean isStatusBarWhite() {
        return true;
    }

}
