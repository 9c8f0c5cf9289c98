/*
 * Shows task records in a RecyclerView, with each row describing the task's status from the view
 * of the logged-in user, either as employer or as the other party. Two flags switch the whole list
 * to a single placeholder row, one for no data and one for a request error. getItemCount,
 * getItemViewType and onCreateViewHolder all read these flags, and callers change them through the
 * show methods. Tapping a row opens the task detail screen, and the contact label opens a chat
 * after finding the other user locally or on the server. A long press can delete the task on the
 * server and then from the list. The context must be a BaseActivity, because toasts and
 * startActivityForResult cast it.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.TaskDetailActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TaskService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "NotifyMessageAdapter";
    private Context context;
    private List<Task> taskList;
    /**
     * Placeholder flags. When either one is true, the adapter shows exactly one placeholder row,
     * and bol_noData wins if both are set.
     */
    private boolean bol_noData, bol_requestError;

    /**
     * Keeps the caller's list itself rather than a copy, so deleteTask also removes items from the
     * caller's list.
     */
    public TaskRecordAdapter(Context context, List<Task> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types -1 and -2 come from the placeholder flags in getItemViewType, and any other
        // value inflates a task row.
        if (viewType == -1) {
            return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false));
        } else if (viewType == -2) {
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));

        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.notify_message_task_item_layout, parent, false);
            return new TaskViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Placeholder rows must return before taskList.get, because position 0 is still bound when
        // the list itself is empty.
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            // The no-data row only needs its tip text, and the error row has nothing to bind.
            NoDataViewHolder viewHolder = ((NoDataViewHolder) holder);
            viewHolder.tv_tips.setText("没有任务记录");
            return;
        } else if (viewType == -2) {
            return;
        }

        final Task task = taskList.get(position);

        if (holder instanceof TaskViewHolder) {
            TaskViewHolder viewHolder = (TaskViewHolder) holder;
            if (task == null) {
                return;
            }
            viewHolder.tv_topicTitle.setText(task.getTitle());
            viewHolder.tv_contact.setText("联系对方");
            // Shows the update time, and falls back to the creation time when updated is null.
            viewHolder.tv_date.setText(DateUtils.getTimestampString(task.getUpdated() != null ? task.getUpdated() : task.getCreated()));
            // True when the logged-in user is the task's employer. This decides both who the
            // contact label reaches and which wording each status message below uses.
            final boolean equals = UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(task.getEmployerId());
            // The employer contacts the user stored in task.getuId(), and anyone else contacts the
            // employer.
            if (equals) {
                viewHolder.tv_contact.setOnClickListener(v -> {
                    contact(task.getuId());
                });
            } else {
                viewHolder.tv_contact.setOnClickListener(v -> {
                    contact(task.getEmployerId());
                });
            }

            viewHolder.itemView.setOnClickListener(v -> {
                toTaskDetail(task);
            });

            // Read once at bind time, so the long-press check uses the status the row was bound
            // with, not a later one.
            final Integer status = task.getStatus();

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Statuses whose value is at or above TASK_STATUS_CONFIRM only show a notice.
                    // Lower ones offer deletion after a confirmation.
                    if (status >= Constant.TASK_STATUS_CONFIRM) {
                        new ConfirmDialog(context, "提示", "任务处于执行中，不能删除").show();
                    } else {
                        // The four-argument dialog with true is used for the deletion prompt, and
                        // its confirm listener passes the position captured at bind time to
                        // deleteTask.
                        ConfirmDialog dialog = new ConfirmDialog(context, "提示", "确认删除该任务记录吗？", true);
                        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void confirm() {
                                deleteTask(task, position);
                            }
                        });
                        dialog.show();
                    }
                    // Returns false, so the long press is not consumed.
                    return false;
                }
            });

            // Each status sets a title and a message. Most messages differ depending on whether
            // the user is the employer, but the auto-cancel and end statuses show the same text to
            // both sides.
            switch (status) {
                case Constant.TASK_STATUS_INIT:
                    viewHolder.tv_title.setText("新任务");
                    if (equals) {
                        viewHolder.tv_content.setText("有人接了你的悬赏任务，尽快联系对方并确认任务。");
                    } else {
                        viewHolder.tv_content.setText("你已经接了对方的悬赏任务,请耐心等待对方给你的通知。");
                    }
                    break;
                case Constant.TASK_STATUS_CONFIRM_FAIL:
                    viewHolder.tv_title.setText("未通过确认");
                    if (equals) {
                        viewHolder.tv_content.setText("任务未获得您的确认，如果有需要，可以联系对方重新领取任务。");
                    } else {
                        viewHolder.tv_content.setText("任务未获得对方的确认，可以沟通后，重新领取任务。");
                    }
                    break;
                case Constant.TASK_STATUS_EMPLOYEE_CANCEL:
                    viewHolder.tv_title.setText("任务结束");
                    if (equals) {
                        viewHolder.tv_content.setText("对方取消任务");
                    } else {
                        viewHolder.tv_content.setText("您已经取消任务");
                    }
                    break;
                case Constant.TASK_STATUS_EMPLOYEE_AGREE_CANCEL:
                    viewHolder.tv_title.setText("任务结束");
                    if (equals) {
                        viewHolder.tv_content.setText("对方同意取消任务，任务已经取消");

                    } else {
                        viewHolder.tv_content.setText("任务已经取消");
                    }
                    break;
                case Constant.TASK_STATUS_CHECK_SUCCESS:
                    viewHolder.tv_title.setText("任务已结算");
                    if (equals) {
                        viewHolder.tv_content.setText("任务完成，赏金已经到账至对方的账户余额");
                    } else {
                        viewHolder.tv_content.setText("对方已经确认任务完成，赏金已经到账至您的账户余额");
                    }
                    break;
                case Constant.TASK_STATUS_EXPIRY_AUTO_CANCEL:
                    viewHolder.tv_title.setText("任务自动取消");
                    viewHolder.tv_content.setText("任务到期没有做出处理，已经自动取消");
                    break;
                case Constant.TASK_STATUS_EXPIRY_AUTO_FINISH:
                    viewHolder.tv_title.setText("任务已结算");
                    if (equals) {
                        viewHolder.tv_content.setText("任务到期自动完成结算，赏金已经到账至对方的账户余额");
                    } else {
                        viewHolder.tv_content.setText("任务到期自动完成结算，赏金已经到账至您的账户余额");
                    }
                    break;
                case Constant.TASK_STATUS_OTHER_ONE_COMPLETE:
                    viewHolder.tv_title.setText("任务已结束");
                    if (equals) {
                        viewHolder.tv_content.setText("有人完成了任务");
                    } else {
                        viewHolder.tv_content.setText("悬赏任务结束了");
                    }
                    break;
                case Constant.TASK_STATUS_END:
                    viewHolder.tv_title.setText("任务终止");
                    viewHolder.tv_content.setText("任务已经终止");
                    break;
                case Constant.TASK_STATUS_CONFIRM:
                    viewHolder.tv_title.setText("任务已确认");
                    if (equals) {
                        viewHolder.tv_content.setText("您已经确认了任务，等待对方完成。");
                    } else {
                        viewHolder.tv_content.setText("对方已经确认任务，尽快完成任务吧。");
                    }
                    break;
                case Constant.TASK_STATUS_EMPLOYER_CANCEL:
                    viewHolder.tv_title.setText("取消任务");
                    if (equals) {
                        viewHolder.tv_content.setText("您已经发起取消该任务的请求,等待对方确认，如果对方在6天内没做出处理，将自动取消。");
                    } else {
                        viewHolder.tv_content.setText("对方发起取消任务的请求,您需要在6天内做出处理，过期未处理视为同意取消该任务。");
                    }
                    break;
                case Constant.TASK_STATUS_EMPLOYEE_REFUSE_CANCEL:
                    viewHolder.tv_title.setText("任务取消已中断");
                    if (equals) {
                        viewHolder.tv_content.setText("对方反对取消该任务");
                    } else {
                        viewHolder.tv_content.setText("您已经拒绝取消该任务");
                    }
                    break;

                case Constant.TASK_STATUS_APPLY_FINISH_TASK:
                    viewHolder.tv_title.setText("申请验收");
                    if (equals) {
                        viewHolder.tv_content.setText("对方申请任务验收，请尽快做出处理");
                    } else {
                        viewHolder.tv_content.setText("任务验收中...");
                    }
                    break;
                case Constant.TASK_STATUS_EMPLOYER_REFUSE_FINISH_APPLY:
                    viewHolder.tv_title.setText("任务验收未通过");
                    if (equals) {
                        viewHolder.tv_content.setText("您拒绝了任务完成申请");
                    } else {
                        viewHolder.tv_content.setText("对方没有通过该次任务验收请求，可以重新发起任务验收");
                    }
                    break;
                case Constant.TASK_STATUS_AUTO_CONFIRM:
                    viewHolder.tv_title.setText("任务已确认");
                    if (equals) {
                        viewHolder.tv_content.setText("任务已自动确认，等待对方完成。");
                    } else {
                        viewHolder.tv_content.setText("对方已经确认任务，尽快完成任务吧。");
                    }
                    break;

                // A status without a case is only logged together with the task.
                default:
                    Log.e(TAG, "onBindViewHolder: 有任务状态未做处理" + task);
                    break;
            }

        }
    }

    /**
     * Asks the server to delete the task and removes the row only after a response without an
     * error flag. On an error result or HTTP failure the list stays unchanged; a failed request
     * also shows the busy message.
     */
    private void deleteTask(final Task task, final int position) {
        // Without network, only a toast is shown and no request is sent.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        RetrofitManager.getInstance().createRequest(TaskService.class).delete(task.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: 删除任务出错   " + result.getErrMsg());
                    } else {
                        // Removes by object but notifies by the bound position. The range update
                        // rebinds the rows after the removed one, so their handlers capture their
                        // new positions. For example, with 5 items and position 2, 4 items remain
                        // after removal, and rows 2 and 3 are rebound.
                        taskList.remove(task);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, taskList.size() - position);
                    }
                } else {
                    Log.e(TAG, "onResponse: 删除任务出错  " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: 删除任务出错  " + t.getMessage());
                ((BaseActivity) context).showToast(context.getString(R.string.system_busy));
            }
        });

    }

    /**
     * Opens the detail screen for a result with request code 2, passing the task plus a
     * getTaskInfo flag set to true. The context must be an Activity for the cast to succeed.
     */
    private void toTaskDetail(Task task) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("EXTRA_INFO_TASK", task);
        intent.putExtra("getTaskInfo", true);
        ((Activity) context).startActivityForResult(intent, 2);
    }

    /**
     * Opens the chat directly when Helper finds the user by id, and otherwise loads the user from
     * the server first.
     */
    private void contact(String userId) {
        User user1 = Helper.getInstance().queryUserInfoById(userId);
        if (user1 != null) {
            context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", user1));
            return;
        }
        getFullUserInfo(userId);
    }

    /**
     * Same network guard as deleteTask. Server errors and failures after this point are only
     * logged, with no message shown to the user.
     */
    private void getFullUserInfo(String userId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(userId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        return;
                    }
                    // Converts the response data into a User and marks it with type -1. It then
                    // stores the user with insertOrReplace, which overwrites a row with the same
                    // key, and opens the chat with that user.
                    JSONObject object = (JSONObject) result.getData();
                    User user = object.toJavaObject(User.class);
                    user.setType(-1);
                    DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                    context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", user));
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }


    @Override
    public int getItemCount() {
        // A placeholder always counts as one row. For example, with bol_noData set and 10 tasks,
        // the count is 1, and getItemViewType returns -1 for that row.
        return bol_noData || bol_requestError ? 1 : taskList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // bol_noData is checked first, so it takes precedence over bol_requestError, and normal
        // task rows are type 0.
        if (bol_noData) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        } else {
            return 0;
        }
    }

    /**
     * Clears both flags and redraws everything so the task rows from taskList reappear.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * Sets only its own flag. An earlier error flag stays set but is hidden, because the no-data
     * check comes first.
     */
    public void showNoDataView() {
        this.bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves bol_noData untouched, so the error row appears only when the no-data flag is not also
     * set.
     */
    public void showErrorView() {
        this.bol_requestError = true;
        notifyDataSetChanged();
    }

    /**
     * Non-static inner holder. ButterKnife.bind fills the annotated fields through the generated
     * TaskRecordAdapter$TaskViewHolder_ViewBinding, which fails when a listed id is absent from
     * the row layout.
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

        public TaskViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
