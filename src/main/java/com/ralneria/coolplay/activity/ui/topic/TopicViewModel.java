/*
 * Fetches activity topics over Retrofit and exposes the results through two LiveData fields.
 * getTopic reloads the single topic held in the topic field, and getTopicList queries a list with
 * optional filters. Each request posts the response on success and null on any error, so observers
 * must treat null as failure.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.bean.TopicListData;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.ActivityService;

public class TopicViewModel extends ViewModel {
    private static final String TAG = "TopicViewModel";
    /**
     * Must be set before getTopic, which reads its activity id; it is replaced by the fetched
     * topic on success.
     */
    public Topic topic;
    public MutableLiveData<Topic> topicMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<TopicListData> topicListLiveData = new MutableLiveData<>();

    public void getTopic() {
        if (topic == null) {
            Log.e(TAG, "getTopic: topic 为空");
            return;
        }
        // The call is asynchronous, and postValue lets the callback publish from a non-main
        // thread.
        RetrofitManager.getInstance().createRequest(ActivityService.class).getTopicById(topic.getActivityId()).enqueue(new HttpCallBack<Topic>() {
            @Override
            public void onSuccess(Topic topic) {
                TopicViewModel.this.topic = topic;
                topicMutableLiveData.postValue(topic);
            }

            @Override
            public void onError(int code, String message) {
                // The topic field keeps its previous value; only observers see null.
                topicMutableLiveData.postValue(null);
            }
        });
    }

    public void getTopicList(String next, String city, String key) {
        // Blank or null arguments are left out of the query map, so an empty next, city and key
        // send no parameters at all.
        ArrayMap<String, String> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(next)) {
            map.put("next", next);
        }
        if (!TextUtils.isEmpty(city)) {
            map.put("city", city);
        }
        if (!TextUtils.isEmpty(key)) {
            map.put("key", key);
        }

        RetrofitManager.getInstance().createRequest(ActivityService.class).queryActivityList(map).enqueue(new HttpCallBack<TopicListData>() {
            @Override
            public void onSuccess(TopicListData topicListData) {
                topicListLiveData.postValue(topicListData);
            }

            @Override
            public void onError(int code, String message) {
                topicListLiveData.postValue(null);
            }
        });
    }
}
