/*
 * Lists tasks, one row per task showing the counterpart's name and avatar, the date, and a colored
 * status label; tapping a row opens the task detail, and the contact button opens a chat. Two
 * flags switch the list to a single placeholder row: a no-data message or a request-error layout.
 * The show methods set these flags and call notifyDataSetChanged, and getItemCount,
 * getItemViewType and onBindViewHolder all read them. The no-data flag is checked first, so it
 * wins when both are set.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.TaskDetailActivity;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BalanceStatementAdapter";
    private Context mContext;
    /**
     * Kept as the caller's instance; the adapter reads it at bind time and never copies or changes
     * it.
     */
    private List<Task> taskList;

    /**
     * Each flag is cleared only by showNormalView, so showNoDataView leaves an earlier error flag
     * set, and the other way round.
     */
    private boolean bol_noData;
    private boolean bol_requestError;

    public TaskAdapter(Context mContext, List<Task> taskList) {
        this.mContext = mContext;
        this.taskList = taskList;


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view types match getItemViewType: -1 and -2 get placeholder layouts, and any other
        // value gets a task row.
        if (viewType == -1) {
            return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false));
        } else if (viewType == -2) {
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        }
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Type -2 needs no binding, since the inflated error layout is shown as it is.
        if (type == -1) {
            NoDataViewHolder viewHolder = (NoDataViewHolder) holder;
            viewHolder.tv_tips.setText("没有记录");
        } else if (type == 0) {
            setItemViews((ItemViewHolder) holder, position);
        }
    }


    private void setItemViews(ItemViewHolder holder, int position) {
        // The position indexes taskList directly; this holds because type 0 occurs only when
        // neither placeholder flag is set.
        Task task = taskList.get(position);
        User targetUser = task.getTargetUser();
        holder.tvDate.setText(DateUtils.getTimestampString(task.getCreated()));
        Integer status = task.getStatus();
        // The two completion statuses and END are tested before the range check, so they keep
        // their own labels even if their values fall at or above TASK_STATUS_CONFIRM.
        if (status == Constant.TASK_STATUS_CHECK_SUCCESS || status == Constant.TASK_STATUS_EXPIRY_AUTO_FINISH) {
            holder.tv_status.setText("[已完成]");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.rp_money_red_light));
        } else if (status == Constant.TASK_STATUS_END) {
            holder.tv_status.setText("[已终止]");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        } else if (status >= Constant.TASK_STATUS_CONFIRM) {
            holder.tv_status.setText("[执行中]");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.rp_money_red_light));
        } else {
            // Below CONFIRM the color is always gray; the text then depends on which of the
            // rejected, pending or cancelled statuses matches.
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            if (status == Constant.TASK_STATUS_CONFIRM_FAIL) {
                holder.tv_status.setText("[已否决]");
            } else if (status == Constant.TASK_STATUS_INIT) {
                holder.tv_status.setText("[待确认]");
            } else if (status == Constant.TASK_STATUS_EMPLOYEE_CANCEL || status == Constant.TASK_STATUS_EMPLOYEE_AGREE_CANCEL || status == Constant.TASK_STATUS_EXPIRY_AUTO_CANCEL) {
                holder.tv_status.setText("[已取消]");
            }
        }

        // Each bind replaces the listener, so a recycled row opens its current task, passing 1
        // along to TaskDetailActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskDetailActivity.startActivity((Activity) mContext, task, 1);
            }
        });
        // With no target user, the name and avatar are cleared and the contact button does nothing.
        if (targetUser != null) {
            holder.tv_title.setText(targetUser.getUsername() != null ? targetUser.getUsername() : targetUser.getNickname());
            GlideLoadUtils.glideLoad(mContext, targetUser.getAvatar(), holder.ivAvatar);
            holder.btn_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity.startActivity(mContext, targetUser);
                }
            });
        } else {
            holder.tv_title.setText("");
            holder.ivAvatar.setImageDrawable(null);
            holder.btn_contact.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount() {
        // A placeholder shows exactly one row; otherwise there is one row per task, so an empty
        // list with no flag shows nothing.
        return bol_noData || bol_requestError ? 1 : taskList.size() ;
    }

    // -1: no data, -2: request error, 0: normal item
    @Override
    public int getItemViewType(int position) {
        if (bol_noData) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        }
        return 0;
    }

    /**
     * Finds the sender, greeting, status, amount, use, avatar and group icon views once, by id,
     * when the holder is built.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvMoneyStatus;
        TextView tv_title;
        TextView tvGreeting;
        TextView tvMoneyUse;
        TextView tvMoneyAmount;
        ImageView ivAvatar;
        ImageView ivGroupIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            initView(itemView);

        }

        private void initView(View view) {
            tv_title = view.findViewById(R.id.tv_money_sender);
            tvGreeting = view.findViewById(R.id.tv_greeting);
            tvMoneyStatus = view.findViewById(R.id.tv_money_status);
            tvMoneyAmount = view.findViewById(R.id.tv_money_amount);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvMoneyUse = view.findViewById(R.id.tv_money_use);
            ivGroupIcon = view.findViewById(R.id.iv_group_random);
        }
    }

    /**
     * Caches the row views once per holder, so binding does not repeat findViewById.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        ImageView ivAvatar;
        TextView tvDate;
        TextView btn_contact;
        TextView tv_status;

        ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            ivAvatar = view.findViewById(R.id.iv_item_avatar_icon);
            tv_title = view.findViewById(R.id.tv_title);
            tvDate = view.findViewById(R.id.tv_time);
            btn_contact = view.findViewById(R.id.btn_contact);
            tv_status = view.findViewById(R.id.tv_status);
        }
    }

    /**
     * Clears both flags so the task rows return; the caller fills taskList before calling this.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * Collapses the list to one no-data row, which shows the no-records text.
     */
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Shows the error layout only while the no-data flag is off, because that flag is checked
     * first.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }
}
