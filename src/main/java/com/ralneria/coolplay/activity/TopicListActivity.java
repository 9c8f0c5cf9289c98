/*
 * Shows topics in two swipeable tabs, hottest at index 0 and nearby at index 1, with a search
 * entry and a publish button above them. onCreate finds the views, then initViewPage links the tab
 * bar and pager in both directions and supplies the two fragments through an adapter. The hottest
 * fragment reports its loading state through a listener that toggles the shared progress bar. The
 * resume, pause and destroy callbacks are forwarded to the video player library so that video
 * playback follows the activity.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.google.android.material.tabs.TabLayout;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.HomePageTopicFragment;
import com.ralneria.coolplay.fragment.NearbyTopicFragment;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 最热话题
     */
    private HomePageTopicFragment hottestTopicFragment;

    /**
     * 附近的话题
     */
    private NearbyTopicFragment nearbyTopicFragment;

    /**
     * 分类选择栏
     */
    private TabLayout tab_bar;

    /**
     * 视图容器
     */
    private ViewPager vp_container;
    private ProgressBar progressBar;
    private View view;

    private ImageView iv_release;

    private RelativeLayout rl_search;//搜索

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list_layout);

        tab_bar = (TabLayout) findViewById(R.id.tab_bar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        iv_release = (ImageView) findViewById(R.id.iv_release);
        iv_release.setOnClickListener(this);

        //搜索栏
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);

        //初始化ViewPage
        initViewPage();
    }

    //初始化ViewPage
    private void initViewPage() {
        vp_container = (ViewPager) findViewById(R.id.vp_container);

        //页面与tab的切换监听
        vp_container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_bar));

        // Together with the page listener above, this makes the link two-way: tapping a tab
        // scrolls the pager to the same index, so the tab order must match getItem's order.
        tab_bar.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vp_container));

        // Both fragments are held here, reusing a restored hottest fragment if one exists. getItem
        // hands back these same instances.
        hottestTopicFragment = HomePageTopicFragment.newInstance();
        // After the activity is recreated, the fragment manager already holds the restored
        // fragments. A restored hottest fragment replaces the fresh instance, so the loading
        // listener is attached to the fragment actually shown. If several match, the last one
        // wins.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomePageTopicFragment) {
                hottestTopicFragment = (HomePageTopicFragment) fragment;
            }
        }
        // Visibility changes only when the state flips. isShown is false whenever the bar or an
        // ancestor is hidden, so a true report from a hidden bar shows it and a false report from
        // a shown bar hides it.
        hottestTopicFragment.setListener(isLoading -> {
            if(isLoading && !progressBar.isShown()){
                progressBar.setVisibility(View.VISIBLE);
            }else if(!isLoading && progressBar.isShown()){
                progressBar.setVisibility(View.GONE);
            }
        });
        // Unlike the hottest fragment, no restored nearby instance is looked up.
        nearbyTopicFragment = NearbyTopicFragment.newInstance();

        //将这两者进行绑定
        vp_container.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0:
                        //最热话题
                        return hottestTopicFragment;

                    case 1:
                        //附近话题
                        return nearbyTopicFragment;

                    // getCount caps the index at 1, so the pager does not ask for this branch.
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

    }

    @Override
    public void onClick(View view){
        // Each case opens a separate screen; the break after each block keeps the release case
        // from falling through into search.
        switch (view.getId()){

            case R.id.iv_release: {
                startActivity(new Intent(TopicListActivity.this, TopicPublishActivity.class));
            }
            break;

            case R.id.rl_search: {
                startActivity(new Intent(TopicListActivity.this, TopicSearchActivity.class));
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes video playback that the pause callback below paused.
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all video players once the screen is destroyed, so none keeps playing.
        JzvdStd.resetAllVideos();
    }
}
