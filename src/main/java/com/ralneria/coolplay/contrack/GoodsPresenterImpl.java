/*
 * Carries out goods operations for a view by calling TopicService and turning each reply into one
 * view callback. Every method first checks the network, then enqueues a request. update, refresh,
 * backOut and onLine all use the same update endpoint with a map holding the goods id under "id"
 * and a Topic_1 under "blog"; they differ only in which fields that Topic_1 carries. Each reply
 * dismisses the progress dialog first, then either shows the busy message or calls the matching
 * completion callback with the goods object the caller passed in.
 */
package com.ralneria.coolplay.contrack;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsPresenterImpl implements GoodsConstrack.Presenter {
    /**
     * Set once in the constructor and used by every callback without a null check, so it must be
     * non-null.
     */
    private GoodsConstrack.View view;

    private static final String TAG = "GoodsPresenterImpl";

    /**
     * Used for string resources and toasts; in update and refresh the offline branch casts it to
     * BaseActivity, so there it must be one.
     */
    private Context context;

    public GoodsPresenterImpl(GoodsConstrack.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void update(final Topic_1 targetGoods, String id) {
        // Offline calls return before any request is made, and the progress dialog is not touched
        // on this path.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        // Unlike refresh, backOut and onLine, the caller's whole goods object is sent as the new
        // content.
        param.put("blog", targetGoods);
        RetrofitManager.getInstance().createRequest(TopicService.class).update(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Dismissing first means the dialog closes on every reply, whatever its outcome.
                view.disMissProgressDialog();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    // An HTTP error status and an empty body both show the generic busy message,
                    // the same as a server-side error.
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    view.showToast(context.getString(R.string.system_busy));
                } else {
                    // The view gets back the object it passed in; nothing from the reply body is
                    // merged into it.
                    view.onUpdateComplete(targetGoods);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                // Transport failures also dismiss the dialog and show the busy message.
                e.printStackTrace();
                Log.e(TAG, "onFailure: " + e.getMessage());
                view.disMissProgressDialog();
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }


    @Override
    public void delete(final Topic_1 targetGoods, String id) {
        // Unlike update, the offline message here is a plain Toast on the context, so any Context
        // works.
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // Delete passes only the id; the goods object is simply handed back to onDeleteComplete on
        // success.
        RetrofitManager.getInstance().createRequest(TopicService.class).delete(id).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    view.showToast(context.getString(R.string.system_busy));
                } else {
                    view.onDeleteComplete(targetGoods);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                e.printStackTrace();
                Log.e("SellingFragment", "onFailure: " + e.getMessage());
                view.disMissProgressDialog();
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void refresh(final Topic_1 targetGoods, String id) {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        // A new Topic_1 with only its update time set is sent in place of the caller's goods, and
        // the caller's goods is left unchanged.
        Topic_1 newGoods = new Topic_1();
        newGoods.setUpdated(new Date());
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("blog", newGoods);
        // Refresh reuses the update endpoint rather than a separate one, with the same id-and-blog
        // map.
        RetrofitManager.getInstance().createRequest(TopicService.class).update(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    view.showToast(context.getString(R.string.system_busy));
                } else {
                    // The caller's original goods is passed to onRefreshComplete; its own update
                    // time is not changed here.
                    view.onRefreshComplete(targetGoods);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "onFailure: " + e.getMessage());
                view.disMissProgressDialog();
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void backOut(final Topic_1 targetGoods, String id) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // Same partial form as refresh, but it sets status to GOODS_STATUS_BACKOUT instead of the
        // time.
        Topic_1 newGoods = new Topic_1();
        newGoods.setStatus(GoodsConstrack.GOODS_STATUS_BACKOUT);
        // Keyed as in update: "id" names the goods and "blog" holds the fields to change.
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("blog", newGoods);
        RetrofitManager.getInstance().createRequest(TopicService.class).update(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                CommonResult result = response.body();
                // Unlike the other replies, this branch shows the busy message without logging the
                // HTTP message.
                if (!response.isSuccessful() || result == null) {
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    view.showToast(context.getString(R.string.system_busy));
                } else {
                    view.onBackOutComplete(targetGoods);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "onFailure: " + e.getMessage());
                view.disMissProgressDialog();
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void onLine(final Topic_1 targetGoods, String id) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // Sets status to GOODS_STATUS_NORMAL; together with the time set below, putting goods back
        // online also moves its update time to now.
        Topic_1 newGoods = new Topic_1();
        newGoods.setStatus(GoodsConstrack.GOODS_STATUS_NORMAL);
        // 此方法要同步跟新时间
        newGoods.setUpdated(new Date());
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("blog", newGoods);
        RetrofitManager.getInstance().createRequest(TopicService.class).update(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    view.showToast(context.getString(R.string.system_busy));
                } else {
                    // onSetOnLineComplete receives the caller's goods, whose status and time stay
                    // as they were before the call.
                    view.onSetOnLineComplete(targetGoods);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "onFailure: " + e.getMessage());
                view.disMissProgressDialog();
                view.showToast(context.getString(R.string.system_busy));
            }
        });

    }

    @Override
    public void searchByUid(Map<String, Object> queryMap, final GoodsConstrack.QueryType queryType) {
        // When offline, no search is made and notifyDateChange is not called, so the view gets no
        // list update.
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // The query map is passed through exactly as the caller built it; queryType is only echoed
        // back to the view.
        RetrofitManager.getInstance().createRequest(TopicService.class).searchByUid(queryMap).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.disMissProgressDialog();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    view.showToast(context.getString(R.string.system_busy));
                } else {//返回成功，用户有记录
                    // Success data must be a JSON object with a "hits" array and a "total" count.
                    // For example, {"hits":[a,b,c],"total":10} yields a three-item list and count
                    // 10. A missing total would fail when the Integer is unboxed for the int
                    // parameter.
                    JSONObject obj = (JSONObject) result.getData();
                    List<Topic_1> goodsList = JSONObject.parseArray(obj.getString("hits"), Topic_1.class);
                    Integer size = obj.getInteger("total");
                    view.notifyDateChange(goodsList, queryType, size);
                    Log.d(TAG, obj.toJSONString());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                view.disMissProgressDialog();
                view.showToast(context.getString(R.string.system_busy));
                e.printStackTrace();
                Log.e(TAG, "onFailure: " + e.getMessage());
            }
        });
    }

    @Override
    public void start() {

    }
}
