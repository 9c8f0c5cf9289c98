/*
 * Fetches the current user's message list from the server and marks those messages as viewed, with
 * both requests keyed by the numeric user ID taken from the profile manager. Fetch results reach
 * observers only through topicListLiveData, which the network callback sets with postValue.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.bean.MessageListData;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.MessageService;

public class MessageViewModel extends ViewModel {
    private static final String TAG = "TopicViewModel";
    public Topic topic;
    /**
     * Receives each fetched page; a failed request posts null, so observers must treat null as an
     * error rather than as an empty list.
     */
    public MutableLiveData<MessageListData> topicListLiveData = new MutableLiveData<>();

    public void getNotifyList(String next) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        // A null or empty next cursor is left out of the request; any other value is sent as the
        // next parameter.
        if(!TextUtils.isEmpty(next)) param.put("next", next);
        // Integer.parseInt throws NumberFormatException if the stored user ID is null or not a
        // decimal integer, and it does so before any request is sent.
        param.put("uid", Integer.parseInt(UserProfileManager.getInstance().getUserID()));
        RetrofitManager.getInstance().createRequest(MessageService.class)
            .getMessage(param)
            .enqueue(new HttpCallBack<MessageListData>() {
                @Override
                public void onSuccess(MessageListData o) {
                    topicListLiveData.postValue(o);
                }

                @Override
                public void onError(int code, String msg) {
                    topicListLiveData.postValue(null);

                }
            })
        ;
    }

    public void updateMessageStatus() {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("uid", Integer.parseInt(UserProfileManager.getInstance().getUserID()));
        // status 2: messages viewed
        param.put("status", 2);
        RetrofitManager.getInstance().createRequest(MessageService.class)
            .update(param)
            .enqueue(new HttpCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                }

                @Override
                public void onError(int code, String msg) {
                }
            })
        ;

    }
}
