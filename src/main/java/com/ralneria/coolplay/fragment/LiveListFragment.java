/*
 * Shows topics in a two-column staggered grid backed by TopicViewModel, paged by the cursor held
 * in next. The view model's LiveData is observed from onCreate. Each emission replaces or appends
 * the list, depending on whether the cursor was empty when the load started, and then stores the
 * reply's cursor. onViewCreated looks up the user's city by IP over OkHttp and starts the first
 * load after that, so the query can include the city. A socket listener drives the unread badge,
 * and an EventBus event after a topic is published reloads the first page; both are removed in
 * onDestroy.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicSearchActivity;
import com.ralneria.coolplay.activity.ui.topic.TopicViewModel;
import com.ralneria.coolplay.adapter.TopicListAdapter;
import com.ralneria.coolplay.bean.TopicListData;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomBarBadge;
import com.ralneria.coolplay.widget.addressChoose.AddressChooseDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives the city chosen in the address dialog through pickAddress.
 */
public class LiveListFragment extends BaseFragment implements AddressChooseDialog.AddressChooseInterface {

    private static final String TAG = LiveListFragment.class.getSimpleName();

    private static final int REQUEST_CODE_CREATE_LIVE_ROOM = 0;

    private static final int REQUEST_CODE_EDIT_TOPIC = 1;

    private RecyclerView rv_liveRoomList;

    private TopicListAdapter topicListAdapter;

    /**
     * Backing list shared with topicListAdapter; the LiveData observer replaces or appends its
     * contents.
     */
    private List<Topic> topicList = new ArrayList<>();

    private int margin;

    private ViewGroup rl_search;

    private LinearLayout ll_addressSelect;

    private TextView tv_city;

    private BottomBarBadge badge;

    private ImageView iv_notify;



    private SmartRefreshLayout refreshLayout;

    private TopicViewModel mViewModel;

    private ProgressBar progressBar;

    /**
     * Paging cursor taken from the last reply. Null or empty means the next load fetches the first
     * page and the observer replaces the list.
     */
    private String next;

    /**
     * City sent with every topic query; it stays null until the IP lookup or the address dialog
     * sets it.
     */
    private String city;

    protected InputMethodManager inputMethodManager;

    private boolean isFirst = true;

    private Banner banner;

    /**
     * Kept so the same listener instance can be removed from SocketClient in onDestroy.
     */
    private SocketClient.ImListener imListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once here, before any view exists, so it lasts across view
        // recreation for as long as the fragment lives.
        topicList = new ArrayList<>();
        topicListAdapter = new TopicListAdapter(getContext(), topicList);
        margin = Utils.dpToPx(6, getContext());
        mViewModel = ViewModelProviders.of(this).get(TopicViewModel.class);
        // Observation uses the fragment as lifecycle owner, so emissions arrive only while the
        // fragment is at least started.
        observe();

        // 注册消息事件订阅

        EventBus.getDefault().register(this);

        // Shows the badge only for a positive unread count and always writes the count as its
        // text.
        SocketClient.getInstance().addImListener(imListener = new SocketClient.ImListener() {
            @Override
            public void onUnreadCountChange(int count) {
                if (count > 0) {
                    badge.setVisibility(View.VISIBLE);
                } else {
                    badge.setVisibility(View.GONE);
                }
                badge.setText(count + "");
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, the cursor is cleared and the first page
        // reloaded; the observer treats an empty string the same as null.
        if (!hidden) {
            next = "";
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rv_liveRoomList = (RecyclerView) view.findViewById(R.id.rl_live_room_list);
        tv_city = view.findViewById(R.id.tv_city);
        rv_liveRoomList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv_liveRoomList.setAdapter(topicListAdapter);

        view.findViewById(R.id.ll_address_select).setOnClickListener(view1 -> {
            AddressChooseDialog addressChooseDialog = new AddressChooseDialog(getContext(), false);
            addressChooseDialog.setAddressChooseListener(this);
            addressChooseDialog.show();
        });
        badge = view.findViewById(R.id.badge);
        iv_notify = view.findViewById(R.id.iv_notify);

        iv_notify.setOnClickListener(v -> {
                    ConversationService conversationService = SocketClient.getInstance().getConversationService();
                    if (conversationService != null) {
                        conversationService.getNotifyConversation(Constant.CONVERSATION_TYPE_SYSTEM).openConversation(mContext);
                    }
                }
        );

        // One-off client for the city lookup, with a 30-second write timeout and a 5-second read
        // timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        client.dispatcher().setMaxRequests(100);
        client.dispatcher().setMaxRequestsPerHost(10);
        // The lookup endpoint comes from a system property, with a built-in default when the
        // property is not set.
        String url = System.getProperty("coolplay.amap.ipUrl", "https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY");
        Request request = new Request.Builder()
                .url(url)
                .build();
        // OkHttp runs these callbacks off the main thread, so the city label is set through
        // runOnUiThread. The first page is loaded either way: city is set when the reply names one
        // and stays null otherwise. If the response has no body, no load starts here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
                loadData(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    String string = body.string();
                    Log.e(TAG, "syncRequest: " + string);
                    // Reads the "city" string from the JSON reply; an empty value leaves city
                    // unchanged.
                    JSONObject jsonObject = JSONObject.parseObject(string);
                    String city = jsonObject.getString("city");
                    if (!TextUtils.isEmpty(city)) {
                        LiveListFragment.this.city = city;
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_city.setText(city);
                                }
                            });
                        }
                    }
                    loadData(false);
                }

            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rl_search = (ViewGroup) view.findViewById(R.id.rl_search);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        banner = (Banner) view.findViewById(R.id.banner);
        List<String> list = new ArrayList<>();
        // The banner shows one image, whose address comes from a system property with a default.
        list.add(System.getProperty("coolplay.cdn.liveBannerImage", "https://cdn.example/default-image/jizha_bg.png"));
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                GlideLoadUtils.glideLoad(context, (String) path, imageView);
            }
        });
        banner.update(list);
        banner.start();

        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TopicSearchActivity.class);
                startActivity(intent);
            }
        });
        // Refresh listeners are wired last, after every view they use has been found.
        initRefreshView(view);
    }

    void initRefreshView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh clears the cursor, so both the request and the observer treat
                // the load as a first page.
                next = null;
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more reuses the stored cursor and continues after the last reply.
                loadData(false);
            }
        });
    }

    /**
     * When offline, the refresh or load-more animation matching the call is ended and a toast is
     * shown through runOnUiThread, because this method is also called from the OkHttp callback
     * thread. When online, the request goes to the view model and the result arrives through the
     * observer set up in observe.
     */
    private void loadData(boolean isRefresh) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (refreshLayout != null) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(getContext().getString(R.string.network_anomalies));
                }
            });

            return;
        }

        isFirst = false;
        // Passes the cursor, the city and an empty third argument; the observer reads next again
        // when the reply arrives.
        mViewModel.getTopicList(next, city, "");
    }


    /**
     * 定位
     */
    @Override
    public void pickAddress(String province, String city, String district) {
        // Only records and shows the chosen city; no reload starts here, so the new city applies
        // from the next load.
        this.city = city;
        tv_city.setText(city);
    }

    private void observe() {
        // A null emission just ends both animations. Otherwise, whether next is empty decides
        // between a first page and a later page. A first page ends the refresh, and also marks no
        // more data if the reply has no cursor. A later page ends load-more, with no more data
        // when the reply's cursor is empty. The list is then replaced or appended, and next is
        // overwritten only afterwards, because both decisions depend on the old cursor.
        mViewModel.topicListLiveData.observe(this, new Observer<TopicListData>() {
            @Override
            public void onChanged(@Nullable TopicListData data) {
                if (data == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (TextUtils.isEmpty(next)) {
                    refreshLayout.finishRefresh();
                    if (TextUtils.isEmpty(data.getNext())) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else if (TextUtils.isEmpty(data.getNext())) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }

                if (TextUtils.isEmpty(next)) {
                    topicList.clear();
                    topicList.addAll(data.getList());
                    topicListAdapter.notifyDataSetChanged();
                } else {
                    topicList.addAll(data.getList());
                    topicListAdapter.notifyDataSetChanged();
                }
                next = data.getNext();
            }

        });

    }

    /**
     * 更新列表
     */
    @Subscribe
    public void refresh(TopicPublishSuccessEvent event) {
        // Reloads the first page when a topic has been published elsewhere in the app.
        next = null;
        loadData(true);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and removes the socket listener added in onCreate, so neither
        // keeps calling into this fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SocketClient.getInstance().removeImListener(imListener);
    }

}
