/*
 * Shows a reward topic's task counts, per-task reward and an action button in a RecyclerView item,
 * and handles clicks on that button. setup must run before any click: it stores the context and
 * topic and sets the manager and received flags that both showTaskStatus and the click handler
 * read. A click does one of four things. It opens the task detail (fetching the user's task over
 * Retrofit when none is cached), or opens the receive record for the topic's manager, or shows a
 * dialog when the reward can't be taken, or calls generateTask to claim a task. A successful claim
 * updates the counters, the labels and the topic object itself, and sets topicChange.
 */
package com.ralneria.coolplay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.TaskDetailActivity;
import com.ralneria.coolplay.activity.TaskReceivedRecordActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TaskService;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description: 悬赏view，封装相关逻辑，集成到viewholder
 */

public class RewardViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "RewardView";

    /**
     * Assigned by setup, not by the constructor, and used for dialogs, toasts and starting
     * activities, so every click path relies on setup having run.
     */
    private Context context;
    @BindView(R.id.tv_task_size)
    TextView tv_TaskSize;
    @BindView(R.id.ll_received_count)
    LinearLayout ll_receivedCount;
    @BindView(R.id.tv_received_count)
    TextView tv_receiveTaskSize;
    @BindView(R.id.tv_confirm_task_size)
    TextView tv_confirmTaskSize;
    @BindView(R.id.btn_receive_task)
    Button btn_receiveTask;
    @BindView(R.id.ll_reward)
    LinearLayout ll_reward;
    @BindView(R.id.tv_reward)
    TextView tv_reward;

    private Topic_1 topic;
    /**
     * Cached task, filled by a successful claim or by the detail lookup and reused by toTaskDetail
     * to skip the network request.
     */
    private Task task;
    /**
     * Local copies of the topic's counts with null read as 0; generateTask increments them and
     * writes them back into the topic.
     */
    private Integer receiveTaskSize, confirmTaskSize;
    /**
     * isGetTheTask means the current user already holds a task for this topic; isManager is true
     * when the login user's uId matches the topic manager's, and is only assigned when the topic
     * has a manager.
     */
    private boolean isGetTheTask, isManager;
    /**
     * Told to show and hide progress around the detail lookup; may be null, and every use is
     * guarded.
     */
    private RewardListener listener;

    //是否修改了话题数据
    private boolean topicChange;

    /**
     * Binds the annotated view fields from itemView through ButterKnife; the holder still needs
     * setup to supply the context and topic.
     */
    public RewardViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.lauout_reward_view, null);
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    /**
     * Fills every view from the topic and installs the click handler. It reads the login user for
     * the manager check, so a logged-in user must be available. showTaskStatus runs after
     * isManager and isGetTheTask are assigned because it branches on both.
     */
    public void setup(Context context, Topic_1 topic) {
        this.context = context;
        this.topic = topic;
        User manager = topic.getManager();
        if (manager != null) {
            isManager = TextUtils.equals(manager.getuId(), UserProfileManager.getInstance().getLoginUserInfo().getuId());
        }
        isGetTheTask = topic.isHadReceive();

        showTaskStatus();

        confirmTaskSize = topic.getConfirmTaskSize();
        // A missing confirmed count is shown as 0 and stored as 0, since generateTask later
        // increments this Integer.
        if (confirmTaskSize == null) { confirmTaskSize = 0; }
        tv_confirmTaskSize.setText(confirmTaskSize + "");

        receiveTaskSize = topic.getReceiveTaskSize();
        if (receiveTaskSize == null) {
            receiveTaskSize = 0;
        }

        // The received-count row is made visible only when auto-confirm is off or unset; with
        // auto-confirm on it keeps whatever visibility the layout gives it.
        if (topic.getAutoConfirm() == null || !topic.getAutoConfirm()) {
            ll_receivedCount.setVisibility(View.VISIBLE);
            tv_receiveTaskSize.setText(receiveTaskSize + "");
        }

        ll_reward.setVisibility(View.VISIBLE);

        BigDecimal reward = new BigDecimal(topic.getPrice());
        Integer taskSize = topic.getTaskSize();
        // A missing or zero task size counts as 1 here so the division below can't divide by zero.
        if (taskSize == null || taskSize == 0) { taskSize = 1; }
        // The per-task reward is price divided by task size, floored to two decimals: a price of
        // 10 over 3 tasks gives 3.333…, shown as 3.33.
        BigDecimal out = reward.divide(new BigDecimal(taskSize), 2, RoundingMode.FLOOR);
        tv_reward.setText(Utils.numberFormat(out));

        // The shown task size falls back to 0 when absent, unlike the divisor above, which falls
        // back to 1.
        tv_TaskSize.setText((topic.getTaskSize() == null ? 0 : topic.getTaskSize()) + "");
        isGetTheTask = topic.isHadReceive();

        // Checks run in order: a temporary user is sent to login first; a held task opens its
        // detail; a manager opens the receive record, or gets a toast when no one has received
        // yet; anyone else is checked for a sold-out, completed or cancelled reward before
        // generateTask claims a task.
        btn_receiveTask.setOnClickListener((v) -> {
            if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                context.startActivity(new Intent(context, LoginActivity.class).putExtra("EXTRA_CONTENT", "领取悬赏任务需要先登录"));
                return;
            }
            if (isGetTheTask) {
                toTaskDetail();
            } else {
                if (isManager) {
                    if (receiveTaskSize == 0) {
                        showToast("暂时还没有任务领取记录");
                    } else {
                        toTaskReceiveRecord();
                    }
                } else {
                    Integer rewardStatus = topic.getRewardStatus();
                    // A null reward status only logs, and the click has no visible effect.
                    if (rewardStatus == null) {
                        Log.e(TAG, "init: 主题状态是空的，，，，");
                    } else {
                        // Sold out means the topic's confirmed count equals its task size,
                        // compared with equals because both are Integer objects. This check comes
                        // before the status checks, and the auto-confirm path of generateTask
                        // feeds it by writing the new confirmed count into the topic.
                        if (topic.getTaskSize() != null && topic.getTaskSize().equals(topic.getConfirmTaskSize())) {
                            new ConfirmDialog(context, "提示", "抱歉，悬赏已领光！").show();
                        } else {
                            if (rewardStatus == TopicConstant.REWARD_STATUS_COMPLETE) {
                                //已完结
                                new ConfirmDialog(context, "提示", "抱歉，悬赏已经完结！").show();
                            } else if (rewardStatus == TopicConstant.REWARD_STATUS_CANCEL) {
                                //已取消
                                new ConfirmDialog(context, "提示", "抱歉，悬赏已经取消！").show();
                            } else {
                                // Reached for any status other than complete or cancelled,
                                // including executing.
                                generateTask();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 展示用户在该主题下的悬赏状态
     */
    private void showTaskStatus() {
        // A held task overrides the reward status. When the status is null or none of the three
        // known values, the label depends on role and auto-confirm instead.
        if (isGetTheTask) {
            taskReceived();
        } else {
            Integer rewardStatus = topic.getRewardStatus();
            //悬赏状态：执行中2，完成3，取消4
            if (rewardStatus != null && rewardStatus == TopicConstant.REWARD_STATUS_EXECUTING) {
                btn_receiveTask.setText("悬赏执行中");
            } else if (rewardStatus != null && rewardStatus == TopicConstant.REWARD_STATUS_COMPLETE) {
                rewardComplete();
            } else if (rewardStatus != null && rewardStatus == TopicConstant.REWARD_STATUS_CANCEL) {
                rewardCancel();
            } else {
                if (isManager) {
                    btn_receiveTask.setText("查看领取记录");
                } else {
                    // Without auto-confirm a claim is an application the publisher must confirm,
                    // which matches the toast generateTask shows in that case.
                    if (topic.getAutoConfirm() == null || !topic.getAutoConfirm()) {
                        btn_receiveTask.setText("申请任务");
                    } else {
                        btn_receiveTask.setText("领取任务");
                    }
                }
            }
        }
    }

    /**
     * 前往任务详情页面
     */
    private void toTaskDetail() {
        // A cached task skips the request; the current topic is attached again before the task is
        // passed on.
        if (task != null) {
            task.setTargetTopic(topic);
            // This path casts context to Activity, so opening a cached task needs setup to have
            // been given an Activity context.
            TaskDetailActivity.startActivity((Activity) context, task, 0);
            return;
        }

        if (listener != null) {
            listener.onShowProgress();
        }

        // Fetches the current user's task for this topic; progress is shown before the call and
        // hidden in both callbacks.
        RetrofitManager.getInstance().createRequest(TaskService.class).getMyTaskInfoByTopicId(topic.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (listener != null) {
                    listener.onHideProgress();
                }
                CommonResult result = response.body();
                // An HTTP failure or an empty body is reported with the system-busy message.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(context.getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    // REWARD_TASK_INVALID gets its own message; every other error code shows the
                    // system-busy text.
                    if (result.getCode() != Constant.REWARD_TASK_INVALID) {
                        showToast(context.getString(R.string.system_busy));
                    } else {
                        showToast("任务已经失效或者过期");
                    }
                } else {
                    Log.d(TAG, "onResponse: 获取任务信息完成");
                    JSONObject data = (JSONObject) result.getData();
                    // Success without data ends silently and leaves task null, so the next click
                    // requests again.
                    if (data == null) {
                        return;
                    }
                    // The parsed task is kept in the field so later clicks take the cached path
                    // above.
                    task = data.toJavaObject(Task.class);
                    task.setTargetTopic(topic);
                    // Unlike the cached path, this starts the activity with its extras directly
                    // and also passes the task's trace list.
                    context.startActivity(new Intent(context, TaskDetailActivity.class)
                            .putExtra("EXTRA_INFO_TASK", task)
                            .putParcelableArrayListExtra("trace_list", (ArrayList<? extends Parcelable>) task.getTraceList()));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (listener != null) {
                    listener.onHideProgress();
                }
                // A network failure only prints the stack trace; the user sees no message.
                t.printStackTrace();
            }
        });
    }

    /**
     * 生成任务，领取任务
     */
    private void generateTask() {
        TaskService taskService = RetrofitManager.getInstance().createRequest(TaskService.class);
        Call<CommonResult> call;
        // The claim endpoint depends on auto-confirm: null or false calls generateTask, true calls
        // generateAutoConfirmTask.
        if (topic.getAutoConfirm() == null || !topic.getAutoConfirm()) {
            call = taskService.generateTask(topic.getId());
        } else {
            call = taskService.generateAutoConfirmTask(topic.getId());
        }
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // HTTP-level failures only log, so the button keeps its label.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());

                    // REWARD_TASK_RECEIVED means the user already holds a task, so the holder
                    // switches to the received state without a task object and the next click
                    // fetches it in toTaskDetail. TOPIC_STATUS_ERROR marks the reward complete,
                    // and any other code only logs.
                    switch (result.getCode()) {
                        case Constant.REWARD_TASK_RECEIVED:
                            isGetTheTask = true;
                            taskReceived();
                            break;
                        case Constant.TOPIC_STATUS_ERROR:
                            showToast("悬赏任务已经结束");
                            rewardComplete();
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.d(TAG, "onResponse: 领取任务完成，已经通知悬赏发布者，等待对方确认，也可以主动联系对方");
                    JSONObject data = (JSONObject) result.getData();
                    // With no data, the counters and received state stay as they were.
                    if (data == null) {
                        return;
                    }
                    task = data.toJavaObject(Task.class);

                    isGetTheTask = true;
                    taskReceived();
                    // With auto-confirm the claim counts as confirmed at once, so the confirmed
                    // count grows and is written back to the topic; for example 4 confirmed of 5
                    // becomes 5 of 5, and the next click hits the sold-out dialog.
                    if (topic.getAutoConfirm() != null && topic.getAutoConfirm()) {
                        showToast("任务领取成功！");
                        confirmTaskSize++;
                        tv_confirmTaskSize.setText(String.valueOf(confirmTaskSize));
                        topic.setConfirmTaskSize(confirmTaskSize);
                    } else {
                        showToast("申请已发出，等待对方确认！");
                    }

                    // The received count grows on every successful claim. The topic's flag and
                    // count are updated to match the views, and topicChange records that the topic
                    // object was modified.
                    ++receiveTaskSize;
                    tv_receiveTaskSize.setText(String.valueOf(receiveTaskSize));
                    topic.setHadReceive(true);
                    topic.setReceiveTaskSize(receiveTaskSize);
                    topicChange = true;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                // A network failure only logs; no state or label changes.
                Log.e(TAG, "onFailure: " + e.getMessage());
            }
        });
    }

    /**
     * 任务已接取
     */
    private void taskReceived() {
        btn_receiveTask.setText("查看任务详情");
    }

    /**
     * 悬赏完结
     */
    private void rewardComplete() {
        btn_receiveTask.setText("悬赏已完结");
    }

    /**
     * 悬赏取消
     */
    private void rewardCancel() {
        btn_receiveTask.setText("悬赏已取消");
    }

    /**
     * Reached only by the manager, and only when receiveTaskSize is non-zero.
     */
    private void toTaskReceiveRecord() {
        TaskReceivedRecordActivity.startActivity(context, topic.getId());
    }


    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Host callbacks used only by toTaskDetail: show before the lookup, hide in both of its
     * callbacks.
     */
    public interface RewardListener {
        void onShowProgress();
        void onHideProgress();
    }
}
