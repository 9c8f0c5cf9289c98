/*
 * Binds the views of a TaskDetailActivity layout, including several of the app's own widget
 * classes, into fields of that activity, and releases them on unbind(). Both constructors end in
 * the two-argument one, which resolves every id against a single root view. A missing id or wrong
 * view class makes binding fail at construction rather than when the field is first used. unbind()
 * may run once per binding: it forgets the activity, then nulls each field it assigned.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.CountDownView;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.TaskProgressView;
import com.ralneria.coolplay.widget.TraceListView;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class TaskDetailActivity_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind(); null afterwards, which the unbind() guard
     * relies on.
     */
    private TaskDetailActivity target;

    public TaskDetailActivity_ViewBinding(TaskDetailActivity target) {
        // Uses the whole window's decor view as the search root, so the activity's content view
        // must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public TaskDetailActivity_ViewBinding(TaskDetailActivity target, View source) {
        // The target is stored before the lookups, so the assignments write into this same
        // activity.
        this.target = target;

        // Fields are filled in sequence; the first missing or mistyped view throws, leaving the
        // fields before it set and those after it untouched.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
        target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
        target.tv_taskId = Utils.findRequiredViewAsType(source, R.id.tv_task_id, "field 'tv_taskId'", TextView.class);
        target.btn_commit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btn_commit'", Button.class);
        target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
        // The field name and the resource id differ: tv_orderStatus is bound to the view with id
        // tv_status.
        target.tv_orderStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_orderStatus'", TextView.class);
        target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
        // Custom widget classes are checked like framework views, so the layout must declare these
        // exact types or a subclass of them.
        target.taskProgressView = Utils.findRequiredViewAsType(source, R.id.task_progress_view, "field 'taskProgressView'", TaskProgressView.class);
        target.tvAmountTips = Utils.findRequiredViewAsType(source, R.id.tv_amount_tips, "field 'tvAmountTips'", TextView.class);
        target.tv_contact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tv_contact'", TextView.class);
        target.countDownView = Utils.findRequiredViewAsType(source, R.id.count_down_view, "field 'countDownView'", CountDownView.class);
        target.iv_topicImage = Utils.findRequiredViewAsType(source, R.id.iv_topic_image, "field 'iv_topicImage'", ImageView.class);
        target.tv_infoTitle = Utils.findRequiredViewAsType(source, R.id.tv_info_title, "field 'tv_infoTitle'", TextView.class);
        target.traceListView = Utils.findRequiredViewAsType(source, R.id.trace_list_view, "field 'traceListView'", TraceListView.class);
        target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.full_screen_show_file, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
        target.tv_add = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tv_add'", TextView.class);
        target.tv_donationAmount = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount, "field 'tv_donationAmount'", TextView.class);
        target.tv_donationTip = Utils.findRequiredViewAsType(source, R.id.tv_donation_tip, "field 'tv_donationTip'", TextView.class);
        target.tv_w = Utils.findRequiredViewAsType(source, R.id.tv_w, "field 'tv_w'", TextView.class);
    }

    @Override
    public void unbind() {
        // Taking a local copy lets the fields be cleared after the stored reference is already
        // null.
        TaskDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is nulled here, so after unbind() the activity
        // holds no reference to these views until a new binding is made.
        target.progressBar = null;
        target.tv_topicTitle = null;
        target.tv_amount = null;
        target.tv_taskId = null;
        target.btn_commit = null;
        target.btn_cancel = null;
        target.tv_orderStatus = null;
        target.tv_tips = null;
        target.refreshLayout = null;
        target.taskProgressView = null;
        target.tvAmountTips = null;
        target.tv_contact = null;
        target.countDownView = null;
        target.iv_topicImage = null;
        target.tv_infoTitle = null;
        target.traceListView = null;
        target.fullScreenShowFilePageView = null;
        target.tv_add = null;
        target.tv_donationAmount = null;
        target.tv_donationTip = null;
        target.tv_w = null;
    }
}
