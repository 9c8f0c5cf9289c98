/*
 * Shows task notification messages in a RecyclerView list, one row per message. Each bind parses
 * the message's extra JSON into a task. It fills the row's texts from the task status and from
 * whether the logged-in user is the task's employer. Tapping a row opens the task detail screen
 * for a result. Tapping the contact text opens a chat with the other party, first fetching and
 * storing that user from the server when no local record exists. Long presses go to the listener
 * given at construction.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.TaskDetailActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.MoonUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskNotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NotifyMessageAdapter";
    /**
     * Used to inflate rows, read resources and start screens; toTaskDetail casts it to Activity,
     * so it must be one.
     */
    private Context context;
    /**
     * Stored as given and read on every count and bind, so callers that change the list must
     * notify the adapter.
     */
    private List<Message> messageList;
    /**
     * May be null, in which case long presses are still consumed but reach no one.
     */
    private NotifyMessageInteractionListener listener;

    public TaskNotifyAdapter(Context context, List<Message> messageList, NotifyMessageInteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Each message's subType becomes its view type, which keeps recycled holders within one
        // subtype; onCreateViewHolder ignores the type and inflates the same row layout for every
        // one.
        Message message = messageList.get(position);
        return message.getSubType();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.notify_message_task_item_layout, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Message message = messageList.get(position);

        // The cast holds because onCreateViewHolder only ever returns a TaskViewHolder.
        TaskViewHolder viewHolder = (TaskViewHolder) holder;
        // Listeners are set again on every bind, since a recycled holder would otherwise keep the
        // lambda and message of the row it showed before.
        viewHolder.itemView.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onItemLongClick(message);
            }
            // Returning true consumes the long press, so lifting the finger afterwards does not
            // also fire the click listener.
            return true;
        });
        // A null or empty extra gives no task, and the holder then returns with its text and
        // click listeners cleared.
        Task task = JSONObject.parseObject(message.getExtra(), Task.class);

        // Clearing matters because a recycled holder still shows the texts and listeners of its
        // previous message.
        if (task == null) {
            viewHolder.tv_title.setText("");
            viewHolder.tv_topicTitle.setText("");
            viewHolder.tv_content.setText("");
            viewHolder.tv_contact.setText("");
            viewHolder.tv_date.setText("");
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.tv_contact.setOnClickListener(null);
            return;
        }
        viewHolder.tv_topicTitle.setText(task.getTitle());
        viewHolder.tv_contact.setText("联系对方");
        // The date comes from the message's creation time, not from any task field.
        viewHolder.tv_date.setText(DateUtils.getTimestampString(message.getCreated()));

        // The lambda captures this bind's task, so each row opens its own task.
        viewHolder.itemView.setOnClickListener(view -> toTaskDetail(task));


        // isEmployer picks the wording for most statuses below; for example, a logged-in uId of
        // "u1" and a task employerId of "u1" give true and the employer-side sentence.
        boolean isEmployer = UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(task.getEmployerId());
        // The employer gets a chat with the user whose id is the task's uId; every other viewer
        // gets a chat with the employer.
        if (task.getEmployerId().equals(UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
            viewHolder.tv_contact.setOnClickListener(view -> contact(task.getuId()));
        } else {
            viewHolder.tv_contact.setOnClickListener(view -> contact(task.getEmployerId()));
        }

        // targetUser may be null; the two cases that name it then fall back to a sentence without
        // a name.
        User targetUser = task.getTargetUser();

        // Each case sets a title and then picks the content by which side the viewer is on, except
        // where both sides read the same text.
        switch (task.getStatus()) {
            case Constant.TASK_STATUS_INIT:
                viewHolder.tv_title.setText("新任务");
                if (targetUser != null) {
                    // The full sentence, the username inside it and the top bar colour go to
                    // MoonUtils.highlight, and the returned SpannableString becomes the content.
                    SpannableString target = MoonUtils.highlight(
                            targetUser.getUsername() + "领取了您的悬赏任务，尽快联系对方并确认任务",
                            targetUser.getUsername(),
                            context.getResources().getColor(R.color.top_bar_normal_bg));
                    viewHolder.tv_content.setText(target);
                } else {
                    viewHolder.tv_content.setText("有人领取了您的悬赏任务，尽快联系对方并确认任务");
                }
                break;
            case Constant.TASK_STATUS_OTHER_ONE_COMPLETE:
                viewHolder.tv_title.setText("任务已结束");
                if (isEmployer) {
                    viewHolder.tv_content.setText("有人完成了任务");
                } else {
                    viewHolder.tv_content.setText("悬赏任务结束了");
                }
                break;

            case Constant.TASK_STATUS_EMPLOYER_CANCEL:
                viewHolder.tv_title.setText("取消任务");
                if (isEmployer) {
                    viewHolder.tv_content.setText("您已经发起取消该任务的请求,等待对方确认，如果对方在6天内没做出处理，将自动取消");
                } else {
                    viewHolder.tv_content.setText("对方发起取消任务的请求,您需要在6天内做出处理，过期未处理视为同意取消该任务");
                }
                break;
            case Constant.TASK_STATUS_EMPLOYEE_REFUSE_CANCEL:
                viewHolder.tv_title.setText("任务取消已中断");
                if (isEmployer) {
                    viewHolder.tv_content.setText("对方拒绝取消该任务");
                } else {
                    viewHolder.tv_content.setText("您已经拒绝取消该任务");
                }
                break;
            case Constant.TASK_STATUS_APPLY_FINISH_TASK:
                viewHolder.tv_title.setText("申请任务验收");
                // Only the employer is asked to act on an acceptance request; the other side just
                // sees that the check is in progress.
                if (isEmployer) {
                    if (targetUser != null) {
                        SpannableString target = MoonUtils.highlight(
                                targetUser.getUsername() + "申请任务验收，请尽快做出处理",
                                targetUser.getUsername(),
                                context.getResources().getColor(R.color.top_bar_normal_bg));
                        viewHolder.tv_content.setText(target);
                    } else {
                        viewHolder.tv_content.setText("对方申请任务验收，请尽快做出处理");
                    }
                } else {
                    viewHolder.tv_content.setText("任务验收中...");
                }
                break;
            case Constant.TASK_STATUS_EMPLOYER_REFUSE_FINISH_APPLY:
                viewHolder.tv_title.setText("任务验收未通过");
                if (isEmployer) {
                    viewHolder.tv_content.setText("您拒绝了任务完成申请");
                } else {
                    viewHolder.tv_content.setText("对方不同意该次任务完成申请");
                }
                break;


            case Constant.TASK_STATUS_CONFIRM_FAIL:
                viewHolder.tv_title.setText("未通过确认");
                if (isEmployer) {
                    viewHolder.tv_content.setText("任务未获得您的确认");
                } else {
                    viewHolder.tv_content.setText("任务未获得对方的确认");
                }
                break;
            // Both sides see the same sentence for this status.
            case Constant.TASK_STATUS_EXPIRY_AUTO_CANCEL:
                viewHolder.tv_title.setText("任务自动取消");
                viewHolder.tv_content.setText("任务到期没有做出处理，已经自动取消");
                break;

            case Constant.TASK_STATUS_EMPLOYEE_CANCEL:
                viewHolder.tv_title.setText("任务结束");
                if (isEmployer) {
                    viewHolder.tv_content.setText("对方取消任务");
                } else {
                    viewHolder.tv_content.setText("您已经取消任务");
                }
                break;
            case Constant.TASK_STATUS_EMPLOYEE_AGREE_CANCEL:
                viewHolder.tv_title.setText("任务结束");
                if (isEmployer) {
                    viewHolder.tv_content.setText("对方同意取消任务，任务已经取消");
                } else {
                    viewHolder.tv_content.setText("任务已经取消");
                }
                break;

            case Constant.TASK_STATUS_CONFIRM:
                viewHolder.tv_title.setText("任务已确认");
                if (isEmployer) {
                    viewHolder.tv_content.setText("您已经确认了任务，等待对方完成");
                } else {
                    viewHolder.tv_content.setText("对方已经确认任务，尽快完成任务吧");
                }
                break;

            case Constant.TASK_STATUS_AUTO_CONFIRM:
                viewHolder.tv_title.setText("任务已确认");
                if (isEmployer) {
                    viewHolder.tv_content.setText("任务已自动确认，等待对方完成");
                } else {
                    viewHolder.tv_content.setText("对方已经确认任务，尽快完成任务吧");
                }
                break;

            case Constant.TASK_STATUS_EXPIRY_AUTO_FINISH:
                viewHolder.tv_title.setText("任务已结算");
                if (isEmployer) {
                    viewHolder.tv_content.setText("任务到期自动完成结算，赏金已经到账至对方的账户余额");
                } else {
                    viewHolder.tv_content.setText("任务到期自动完成结算，赏金已经到账至您的账户余额");
                }
                break;
            case Constant.TASK_STATUS_CHECK_SUCCESS:
                viewHolder.tv_title.setText("任务已结算");
                if (isEmployer) {
                    viewHolder.tv_content.setText("任务完成，赏金已经到账至对方的账户余额");
                } else {
                    viewHolder.tv_content.setText("对方已经确认任务完成，赏金已经到账至您的账户余额");
                }
                break;
        }


    }

    /**
     * Request code 2 identifies this launch in the calling activity's onActivityResult; a context
     * that is not an Activity makes the cast throw ClassCastException.
     */
    private void toTaskDetail(Task task) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        // The extra keys must match the ones the detail screen reads; getTaskInfo is sent as true
        // alongside the task.
        intent.putExtra("EXTRA_INFO_TASK", task);
        intent.putExtra("getTaskInfo",true);
        ((Activity) context).startActivityForResult(intent, 2);
    }

    private void contact(String uId) {
        // A locally known user opens the chat at once, with the stored record passed as
        // chatTargetInfo.
        User chatTargetInfo = Helper.getInstance().queryUserInfoById(uId);
        if (chatTargetInfo != null) {
            context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", chatTargetInfo));
        } else {
            //user不存在，先查询user信息
            getFullUserInfo(uId);
        }
    }


    /**
     * 从服务器获取指定用户的信息，存到数据库，再发起会话
     */
    private void getFullUserInfo(String uId) {

        // Without a network no request is made and a short toast is shown instead, so the tap
        // still gives feedback.
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so starting an activity inside them is allowed.
        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(uId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult body = response.body();
                if (response.isSuccessful() && body != null && body.getData() != null) {
                    // fastjson leaves the untyped data field as a JSONObject, which is converted
                    // to a User here; any other shape makes the cast throw.
                    User user = ((JSONObject) body.getData()).toJavaObject(User.class);
                    // The record is saved with type -1 through insertOrReplace, which overwrites a
                    // row with the same key, so a later contact finds this user locally.
                    user.setType(-1);
                    DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                    context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", user));
                } else {
                    // A non-2xx status, an empty body or a reply without data is only logged; no
                    // chat is opened and the user sees no message.
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network or conversion failure is only logged, and the user sees nothing.
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * An inner class whose fields are package-private, so the binding class in the same package
     * can assign them.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_topic_title)
        TextView tv_topicTitle;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_contact)
        TextView tv_contact;
        @BindView(R.id.tv_date)
        TextView tv_date;

        public TaskViewHolder(View itemView) {
            super(itemView);
            // bind finds the binding class for this holder, which fills all five fields or throws
            // if one is missing.
            ButterKnife.bind(this, itemView);
        }
    }


}
