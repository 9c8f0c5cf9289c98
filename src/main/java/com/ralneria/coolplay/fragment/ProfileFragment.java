/*
 * Profile tab: shows the logged-in user's name and avatar from UserProfileManager, and switches
 * between the login prompt and the edit icon according to login state. Its rows open other
 * screens, and several send logged-out users to LoginActivity instead. The user info is reloaded
 * from three sources: the local broadcast "ACTION_HEAD_LOAD", the EventBus UserInfoChangeEvent
 * (which also rechecks login), and an OK result from an activity started for a result. Both
 * listeners are registered in onActivityCreated and released in onDestroy.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChangeActivity;
import com.ralneria.coolplay.activity.IntroduceActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.ProfileActivity;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.activity.TopicRecordActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.activity.ui.topic.MyTopicModel;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private View editView;// 编辑图标
    private TextView tv_login;//点击登录

    private String TAG = "ProfileFragment";

    private TextView tv_userName;
    private BroadcastReceiver receiver;
    private ImageView img_icon;
    private LocalBroadcastManager broadcastManager;
    private Context appContext;
    /**
     * Last user loaded by showUserInfo; the user-info row passes it to UserProfileActivity as the
     * "chatTargetInfo" extra.
     */
    private User user;
    private TextView tv_follow_num;// 关注人数
    private TextView tv_fans_num;// 粉丝人数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initBroadCast();
        EventBus.getDefault().register(this);
    }

    /**
     * checkUserLogin uses editView, so it has to run after editView is looked up; showUserInfo
     * needs only the text and image views.
     */
    protected void initView() {
        img_icon = (ImageView) getView().findViewById(R.id.img_icon);
        tv_userName = (TextView) getView().findViewById(R.id.tv_user_nick);
        tv_fans_num = (TextView) getView().findViewById(R.id.tv_fans_num);
        tv_follow_num = (TextView) getView().findViewById(R.id.tv_follow_num);
        tv_login = (TextView) getView().findViewById(R.id.tv_login);

        showUserInfo();
        editView = getView().findViewById(R.id.iv_edit_user_info);

        checkUserLogin();

        getView().findViewById(R.id.rl_topic_record).setOnClickListener(this);
        getView().findViewById(R.id.rl_collection).setOnClickListener(this);
        getView().findViewById(R.id.rl_join).setOnClickListener(this);
        getView().findViewById(R.id.rl_company_info).setOnClickListener(this);
        getView().findViewById(R.id.rl_setting).setOnClickListener(this);
        getView().findViewById(R.id.rl_user_info).setOnClickListener(this);

        editView.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        getView().findViewById(R.id.rl_wallet).setOnClickListener(this);
    }

    private void checkUserLogin() {
        // Logged out shows only the login prompt; logged in hides it and shows the edit icon and
        // the user name.
        if (!Helper.getInstance().isLoggedIn()) {
            tv_login.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            tv_userName.setVisibility(View.GONE);
        } else {
            tv_login.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
            tv_userName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the user each time. The username is preferred over the nickname; if both are null
     * the text view keeps its previous value. The avatar is loaded as a circle in either case.
     */
    private void showUserInfo() {
        user = UserProfileManager.getInstance().getLoginUserInfo();
        if (user.getUsername() != null) {
            tv_userName.setText(user.getUsername());
        } else if (user.getNickname() != null) {
            tv_userName.setText(user.getNickname());
        }
        GlideLoadUtils.glideLoadCirclePicture(getActivity(), user.getAvatar(), img_icon);
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUserInfo();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_HEAD_LOAD");
        // The receiver is registered with the application context's LocalBroadcastManager, and
        // onDestroy unregisters it from that same instance.
        appContext = getActivity().getApplicationContext();
        broadcastManager = LocalBroadcastManager.getInstance(appContext);
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code qualifies; the only activity started for a result here is the edit
        // screen, started with request code 0.
        if (resultCode == Activity.RESULT_OK) {
            showUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // The topic-record, collection, join and wallet rows require login and otherwise open
        // LoginActivity and return; the user-info, company-info, edit, login and settings items
        // open without a check.
        switch (v.getId()) {
            case R.id.rl_topic_record://发言记录
                if (!Helper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                PublishRecordActivity.startActivity(getActivity());
                break;

            case R.id.rl_user_info:
                getActivity().startActivity(new Intent(getActivity(), UserProfileActivity.class).putExtra("chatTargetInfo", user));
                break;
            case R.id.rl_collection:
                if (!Helper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // Collection and join open the same activity and are told apart only by the
                // MyTopicModel constant.
                TopicRecordActivity.startActivity(getActivity(), MyTopicModel.FROM_MY_COLLECTION);
                break;
            case R.id.rl_join:
                if (!Helper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                TopicRecordActivity.startActivity(getActivity(), MyTopicModel.FROM_MY_JOIN);
                break;

            case R.id.rl_company_info:

                startActivity(new Intent(mContext, IntroduceActivity.class));
                break;

            case R.id.iv_edit_user_info://编辑

                startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 0);

                break;
            case R.id.tv_login://点击登录
                LoginActivity.startActivity(mContext, false);
                break;
            case R.id.rl_setting://设置界面

                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rl_wallet:
                if (!Helper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                startActivity(new Intent(mContext, ChangeActivity.class));
                break;
        }
    }

    private boolean isTempUser() {
        return Utils.isTempUser(user);
    }


    public void refresh() {
        showUserInfo();
    }

    @Subscribe
    public void userInfoChange(UserInfoChangeEvent event) {
        // Login state is checked again before the info is reloaded, so that visibility matches a
        // login or logout.
        checkUserLogin();
        showUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onActivityCreated.
        broadcastManager.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }
}
