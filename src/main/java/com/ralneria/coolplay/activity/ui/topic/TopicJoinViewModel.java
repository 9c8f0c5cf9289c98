/*
 * Loads pages of the users who joined one topic's activity and publishes each page, or null on
 * failure, to userListLiveData. The host must set topic before any request; while it is null,
 * getTopicJoinUsers returns without sending anything.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.bean.TopicJoinUserListData;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个活动参加者人员列表
 */
public class TopicJoinViewModel extends ViewModel {
    public Topic topic;
    public MutableLiveData<TopicJoinUserListData> userListLiveData = new MutableLiveData<>();

    public void getTopicJoinUsers(String next) {
        if (null == topic) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("activity_id", topic.getActivityId());
        // status is sent with the same value on every request, while next is added only when
        // non-empty, so null and "" both ask for the first page.
        map.put("status", 9999);
        if (!TextUtils.isEmpty(next)) {
            map.put("next", next);
        }
        RetrofitManager.getInstance().createRequest(ActivityService.class).getJoinUsers(map).enqueue(new HttpCallBack<TopicJoinUserListData>() {
            @Override
            public void onSuccess(TopicJoinUserListData data) {
                userListLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.show(message);
                // Posting null after the toast lets the observer stop its refresh and load-more
                // spinners.
                userListLiveData.postValue(null);
            }
        });

    }
}
