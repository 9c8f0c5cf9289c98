/*
 * Shows one notification conversation, chosen by the conversationType extra, as a list and keeps
 * that list in step with local storage. Only the contact type is handled: it opens the C2C
 * conversation with id "1", loads its first 20 messages and builds a NotifyMessageAdapter, and no
 * other type builds an adapter. Tapping a forward item fetches its details over the network and
 * opens the details screen. When a detail screen returns RESULT_OK, onActivityResult finds the
 * matching message by sub type and id, rewrites its JSON content, redraws that row and saves it
 * through the message DAO.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.adapter.NotifyMessageAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.Transfer;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.service.ForwardService;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @deprecated  不再使用的Activity
 */
@Deprecated
public class NotifyActivity extends BaseActivity implements NotifyMessageAdapter.InteractionListener {
    private static final String TAG = "NotifyActivity";

    /**
     * Launches this screen with the conversation type in the "conversationType" extra, which
     * onCreate reads back with -1 as the default.
     */
    public static void startActivity(Context context, int conversationType){
        context.startActivity(new Intent(context, NotifyActivity.class)
                .putExtra("conversationType", conversationType));
    }

    /**
     * Request codes that onActivityResult compares against. Each one selects which message sub
     * type and which parcel extra to update.
     */
    public static final int REQUEST_CODE_TO_ORDER_DETAIL = 1;
    public static final int REQUEST_CODE_TO_TRANSFER_DETAIL = 3;
    public static final int REQUEST_CODE_TO_SET_ADVERTISEMENT = 4;
    public static final int REQUEST_CODE_TO_VERIFY_TOPIC = 5;

    /**
     * Backs the list and is used by the delete-all dialog. It is assigned only in the contact case
     * of onCreate.
     */
    private Conversation conversation;

    private int conversationType;

    private RecyclerView rv_notify;

    RecyclerView.Adapter adapter;

    /**
     * Messages shown by the adapter. An index here is the row position passed to notifyItemChanged
     * after an edit.
     */
    List<Message> notifyList = new ArrayList<>();

    MyTitleBar titleBar;
    ProgressBar progressBar;

    /**
     * Saves messages after onActivityResult has changed their content.
     */
    private MessageDao messageDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_message);

        // A missing extra gives -1, which matches no case below.
        conversationType = getIntent().getIntExtra("conversationType", -1);

        rv_notify = findViewById(R.id.rv_notify);

        switch (conversationType){
            // Loads history and builds the adapter before setAdapter runs further down.
            case Constant.CONVERSATION_TYPE_CONTACT:{
                //联系通知界面
                conversation = IMSClientBootstrap.getInstance().getConversationService()
                        .getC2cConversation("1");
                //加载历史消息
                notifyList.addAll(conversation.firstLoadMessage(20));
                // The layout manager is set only inside this case, together with the adapter.
                rv_notify.setLayoutManager(new LinearLayoutManager(this));
                adapter = new NotifyMessageAdapter(this, notifyList, this);
            }
        }

        titleBar = findViewById(R.id.title_bar);
        progressBar = findViewById(R.id.progress_bar);
        messageDao = DBManager.getInstance().getDaoSession().getMessageDao();

        // Attaches whatever adapter the matched case built.
        rv_notify.setAdapter(adapter);

        titleBar.setRightLayoutClickListener(v -> {
            // Asks for confirmation before removing every notification.
            ConfirmDialog dialog = new ConfirmDialog(this, "提示", "确定删除所有通知消息吗？", true);
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    // Clears the shown list and redraws it first, then deletes the stored messages
                    // through the conversation.
                    notifyList.clear();
                    adapter.notifyDataSetChanged();
                    conversation.deleteAllMessage();
                }
            });
            dialog.show();
        });

        // The left title button simply closes the screen.
        titleBar.setLeftLayoutClickListener(v -> finish());
    }


    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showForwardDetail(String forwardId) {
        toForwardDetail(forwardId);
    }
    /**
     * Checks connectivity first and only shows a toast when offline, without sending a request.
     * Otherwise it shows the progress bar, and each callback path hides it again.
     */
    void toForwardDetail(String id){
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance().createRequest(ForwardService.class).getForwardInfo_v1(id)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        // A non-success HTTP reply and an empty body both count as failure and end
                        // with the generic busy toast.
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }
                        // A successful transport reply can still carry an error flag from the
                        // server, which is handled the same way.
                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            showToast(getString(R.string.system_busy));
                            return;
                        }
                        // The data is cast to a fastjson JSONObject, mapped to a Forward and
                        // passed on as the "forward" extra.
                        JSONObject jsonObject = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse:获取转赠详情完成 " + jsonObject.toString());
                        Forward forward = jsonObject.toJavaObject(Forward.class);
                        startActivity(new Intent(NotifyActivity.this, ForwardDetailsActivity.class).putExtra("forward",forward));
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showToast(getString(R.string.system_busy));
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * 从其他界面返回最新信息后，找到对应的消息并更新
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; any other result code leaves the list and the
        // database untouched.
        if(resultCode != RESULT_OK){
            return;
        }

        if(requestCode == REQUEST_CODE_TO_ORDER_DETAIL){
            //返回订单最新消息
           Orders receiveOrder = data.getParcelableExtra("EXTRA_INFO_ORDER");
           // Looks for the offer-success message whose stored Orders JSON has the same id as the
           // returned order.
           for (int i = 0; i < notifyList.size(); i++){
               Message msg = notifyList.get(i);
               if(msg.getSubType() == Constant.PUSH_MESSAGE_OFFER_TO_TOPIC_SUCCESS){
                   Orders orders = JSONObject.parseObject(msg.getContent(), Orders.class);
                   // Skips messages whose content does not parse or that belong to another order.
                   if(orders == null || !TextUtils.equals(receiveOrder.getId(), orders.getId())){
                       continue;
                   }
                   //如果返回的最新的订单时间在数据库最新订单时间之前，则说明这次返回不需要更新数据库
                   if(receiveOrder.getUpdated() != null && orders.getUpdated() != null){
                       if(receiveOrder.getUpdated().before(orders.getUpdated())){
                           return;
                       }
                   }

                   // Only the status is copied over; other stored order fields keep their values
                   // before the order is re-serialised.
                   orders.setStatus(receiveOrder.getStatus());
                   msg.setContent(JSONObject.toJSONString(orders));

                   // Redraws the row and saves the message, then stops at the first match.
                   adapter.notifyItemChanged(i);
                   messageDao.update(msg);
                   return;
               }
           }
        }else if(requestCode == REQUEST_CODE_TO_TRANSFER_DETAIL){
            //返回转账最新消息
            Transfer transfer = (Transfer) data.getParcelableExtra("EXTRA_INFO_TRANSFER");
            // Matches withdraw-apply messages by transfer id. Status and pay date are copied into
            // the stored Transfer, which is then written back as JSON.
            for (int i = 0; i < notifyList.size(); i++){
                Message msg = notifyList.get(i);
                if(msg.getSubType() == Constant.PUSH_MESSAGE_APPLY_WITHDRAW){

                    Transfer transfer2 = JSONObject.parseObject(msg.getContent(), Transfer.class);

                    if(transfer2 == null || !TextUtils.equals(transfer.getId(), transfer2.getId())){
                        continue;
                    }

                    transfer2.setStatus(transfer.getStatus());
                    transfer2.setPayDate(transfer.getPayDate());
                    msg.setContent(JSONObject.toJSONString(transfer2));

                    adapter.notifyItemChanged(i);
                    messageDao.update(msg);
                    return;
                }
            }
        }else if(requestCode == REQUEST_CODE_TO_SET_ADVERTISEMENT){
            //返回最新的广告信息
            Advertisement advertisement = (Advertisement) data.getParcelableExtra("advertisement");
            // Unlike the order and transfer branches, the whole returned Advertisement replaces
            // the stored content of the matching offer-success message.
            for (int i = 0; i < notifyList.size(); i++){
                Message msg = notifyList.get(i);
                if(msg.getSubType() == Constant.PUSH_MESSAGE_ADVERTISEMENT_OFFER_SUCCESS){
                    Advertisement a = JSONObject.parseObject(msg.getContent(), Advertisement.class);

                    if(a == null || !TextUtils.equals(advertisement.getId(), a.getId())){
                        continue;
                    }
                    msg.setContent(JSONObject.toJSONString(advertisement));

                    adapter.notifyItemChanged(i);
                    messageDao.update(msg);
                    return;
                }
            }
        }else if(requestCode == REQUEST_CODE_TO_VERIFY_TOPIC){
            //返回最新的话题信息
            Topic_1 topic_1 = (Topic_1) data.getParcelableExtra("topic");
            // Works like the advertisement branch: the returned Topic_1 replaces the content of
            // the topic-verify message with the same id.
            for (int i = 0; i < notifyList.size(); i++){
                Message msg = notifyList.get(i);
                if(msg.getSubType() == Constant.PUSH_MESSAGE_TOPIC_VERIFY){
                    Topic_1 t = JSONObject.parseObject(msg.getContent(), Topic_1.class);

                    if(t == null || !TextUtils.equals(topic_1.getId(), t.getId())){
                        continue;
                    }
                    msg.setContent(JSONObject.toJSONString(topic_1));

                    adapter.notifyItemChanged(i);
                    messageDao.update(msg);
                    return;
                }
            }
        }
    }
}
