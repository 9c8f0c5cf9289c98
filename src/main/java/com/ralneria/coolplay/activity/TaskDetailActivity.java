/*
 * Shows one reward task to either its employer or the user who took it, and moves the task through
 * its status changes. The current Task lives in a field. Each server reply, sub-screen result or
 * matching local broadcast replaces or changes that task and then calls setViewAndEvent.
 * setViewAndEvent rebuilds the header, status text, countdown, trace list and buttons from the
 * task and the viewer's role. Actions either call the task service directly (confirm, agree to
 * cancel, accept the work, cancel) or open TaskDisposeActivity, whose result comes back through
 * onActivityResult. After each change the task is put into setResult so the calling screen can
 * refresh its copy.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.bm.library.Info;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TraceListAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.Trace;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.OrderService;
import com.ralneria.coolplay.service.TaskService;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.CountDownView;
import com.ralneria.coolplay.widget.FileGridListView;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.TaskProgressView;
import com.ralneria.coolplay.widget.TraceListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the trace list's listener so that file thumbnails inside a trace open in the full-screen
 * viewer. It is also that viewer's source of the tapped thumbnail's Info.
 */
public class TaskDetailActivity extends BaseActivity implements TraceListAdapter.TraceListener, FullScreenShowFilePageView.GetPhotoViewInfoListener {

    private static final String TAG = "TaskDetailActivity";
    /**
     * Shared primary action button; whichever show method the current status picks rebinds its
     * text and listener.
     */
    @BindView(R.id.btn_commit)
    Button btn_commit;
    /**
     * Shared secondary action button, rebound the same way as btn_commit for each status.
     */
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.tv_donation_tip)
    TextView tv_donationTip;
    @BindView(R.id.trace_list_view)
    TraceListView traceListView;
    @BindView(R.id.iv_topic_image)
    ImageView iv_topicImage;
    @BindView(R.id.tv_info_title)
    TextView tv_infoTitle;
    @BindView(R.id.tv_topic_title)
    TextView tv_topicTitle;
    @BindView(R.id.task_progress_view)
    TaskProgressView taskProgressView;
    @BindView(R.id.tv_amount_tips)
    TextView tvAmountTips;
    @BindView(R.id.tv_contact)
    TextView tv_contact;
    @BindView(R.id.tv_task_id)
    TextView tv_taskId;
    @BindView(R.id.tv_donation_amount)
    TextView tv_donationAmount;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    @BindView(R.id.tv_status)
    TextView tv_orderStatus;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    /**
     * Hidden at the start of every render and shown again only by showExpireLayout when the task
     * has an expiry date.
     */
    @BindView(R.id.count_down_view)
    CountDownView countDownView;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.full_screen_show_file)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    @BindView(R.id.tv_add)
    TextView tv_add;
    @BindView(R.id.tv_w)
    TextView tv_w;
    /**
     * The task being shown; it is null until syncData fills it when the screen was opened by id
     * only. Sync, sub-screen results and broadcasts replace it wholesale, and the direct action
     * callbacks change it in place.
     */
    private Task task;
    /**
     * Reward topic the task belongs to, taken from the task or loaded by loadTopicData or
     * getFullTopic; showTaskDonationAmount and showTopicInfo read it.
     */
    private Topic_1 topic;
    private User loginUserInfo;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    private final static int REQUEST_CODE_ORDER_SEND = 0x1;

    /**
     * Set by onShowFile and cleared by onGetPhotoViewInfo, so it is non-null only between those
     * two calls.
     */
    private FileGridListView fileGridListView;

    /**
     * Recomputed at the top of each setViewAndEvent; it chooses which header, texts and buttons
     * are shown and which cancel endpoint cancelTask calls.
     */
    private boolean isEmployer;

    private ArrayList<Photo> selectPhotos;

    /**
     * Opens for a result with a parcelled task; the getTaskInfo flag makes onCreate render the
     * parcel at once and then refresh it from the server.
     */
    public static void startActivity(Activity activity, Task task, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TaskDetailActivity.class)
                .putExtra("EXTRA_INFO_TASK", task)
                .putExtra("getTaskInfo", true)
                , requestCode);
    }

    /**
     * Opens by id only and expects no result; the screen stays unpopulated until syncData returns
     * the task.
     */
    public static void startActivity(Context context, String taskId) {
        context.startActivity(new Intent(context,TaskDetailActivity.class).putExtra("taskId", taskId));
    }

    /**
     * Guards syncData so that only one task fetch runs at a time; a call made while one is in
     * flight is dropped, not queued, and both callbacks clear the flag.
     */
    private boolean isSyncing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectPhotos = new ArrayList<>();
        setContentView(R.layout.activity_task_detail);
        ButterKnife.bind(this);


        // A parcelled task wins over taskId: when one is present the view is built immediately,
        // otherwise onCreate falls back to fetching by id.
        task = getIntent().getParcelableExtra("EXTRA_INFO_TASK");
        // An optional trace_list extra replaces the parcelled task's trace list before the first
        // render.
        if (getIntent().getParcelableArrayListExtra("trace_list") != null) {
            task.setTraceList(getIntent().getParcelableArrayListExtra("trace_list"));
        }
        String taskId = getIntent().getStringExtra("taskId");

        // Must be read before setViewAndEvent, which compares this user's uId with the task's
        // employerId.
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        if (task != null) {
            setViewAndEvent();
            // Without the getTaskInfo flag the parcelled task is shown as passed until a
            // pull-to-refresh.
            if (getIntent().getBooleanExtra("getTaskInfo", false)) {
                syncData(task.getId());
            }
        } else {
            // With neither a task nor an id nothing can be loaded, so onCreate returns before the
            // receiver and the refresh layout are set up; onDestroy's null check on
            // broadcastManager covers this path.
            if (taskId == null) {
                Log.e(TAG, "onCreate: taskId不能为空" );
                return;
            }
            syncData(taskId);
        }

        // The receiver ignores broadcasts until task is set, as its id check needs a current task.
        intiBroadcast();
        initRefreshLayout();
    }

    private void setViewAndEvent() {

        // The viewer is the employer when the logged-in user's uId equals the task's employerId;
        // any other viewer is treated as the taker.
        isEmployer = loginUserInfo.getuId().equals(task.getEmployerId());

        // 设置吸附在顶部的任务信息
        if (isEmployer) {
            // The employer's header shows the taker (the task's uId) instead of the topic; the
            // topic is still fetched when missing, because the donation estimate needs it.
            showEmployeeInfo(task.getuId());
            if ((topic = task.getTargetTopic()) != null) {
                showTaskDonationAmount();
            } else {
                loadTopicData();
            }
        } else {
            // The taker's header shows the topic; if the task carries no embedded topic, it is
            // fetched and drawn when loadTopicData answers.
            if ((topic = task.getTargetTopic()) == null) {
                loadTopicData();
            } else {
                showTaskDonationAmount();
                showTopicInfo();
            }
        }

        // 根据订单状态设置进度
        taskProgressView.setTaskStatus(task.getStatus(), isEmployer);

        // 设置标题信息
        tv_amount.setText(Utils.moneyFormat(task.getAmount()));
        tv_taskId.setText(task.getId());
        // Contact reaches the other party: the employer reaches the taker's uId, the taker reaches
        // the employerId.
        tv_contact.setOnClickListener(v -> {
            if (isEmployer) {
                contact(task.getuId());
            } else {
                contact(task.getEmployerId());
            }
        });
        // Every render starts from a blank action area so that buttons or a countdown from an
        // earlier status do not linger; each case below turns back on only what it needs.
        btn_commit.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        countDownView.setVisibility(View.GONE);
        tv_tips.setVisibility(View.GONE);

        // Only INIT, CONFIRM/AUTO_CONFIRM, EMPLOYER_CANCEL, EMPLOYEE_REFUSE_CANCEL,
        // APPLY_FINISH_TASK and EMPLOYER_REFUSE_FINISH_APPLY offer buttons. The settled cases give
        // the taker a link on the amount tip, and the rest only set text.
        switch (task.getStatus()) {

            // 任务等待确认
            case Constant.TASK_STATUS_INIT:
                // Before confirmation either side may cancel; showCancelButton sees INIT at click
                // time and uses the short dialog that calls cancelTask directly.
                showCancelButton();
                if (isEmployer) {
                    btn_commit.setText("确认任务");
                    btn_commit.setVisibility(View.VISIBLE);
                    btn_commit.setOnClickListener(v -> confirmTask());
                    tv_orderStatus.setText("等待确认");
                } else {
                    tv_orderStatus.setText("任务确认中...");
                }
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText("任务确认后是双方合作的开始");
                break;

            // 任务被雇主取消了
            case Constant.TASK_STATUS_CONFIRM_FAIL:
                if (isEmployer) {
                    tv_orderStatus.setText("任务已取消");
                    tv_tips.setText("主动取消");
                } else {
                    tv_orderStatus.setText("未通过确认");
                    tv_tips.setText("任务未获得对方确认");
                }
                tv_tips.setVisibility(View.VISIBLE);
                break;

            // 双方合作关系没确定，一方取消了，发出取消动作一方是一个为取消状态
            case Constant.TASK_STATUS_EMPLOYEE_CANCEL:
                if (isEmployer) {
                    tv_orderStatus.setText("任务已取消");
                    tv_tips.setText("对方取消");
                } else {
                    tv_orderStatus.setText("任务已取消");
                    tv_tips.setText("主动取消");
                }
                tv_tips.setVisibility(View.VISIBLE);
                break;

            // 双方合作关系没确定，一方取消了，发出取消动作一方是一个为取消状态
            case Constant.TASK_STATUS_EMPLOYEE_AGREE_CANCEL:
                if (isEmployer) {
                    tv_orderStatus.setText("任务已取消");
                    tv_tips.setText("主动取消");
                } else {
                    tv_orderStatus.setText("任务已取消");
                    tv_tips.setText("对方取消");
                }
                tv_tips.setVisibility(View.VISIBLE);
                break;

            // Settled: the tip says where the reward went, and the task's own donationAmount is
            // shown, since showTaskDonationAmount skips its estimate for this status.
            case Constant.TASK_STATUS_CHECK_SUCCESS:
                if (isEmployer) {
                    tv_orderStatus.setText("任务已结算");
                    tvAmountTips.setText("赏金已转账至对方的账户余额");
                } else {

                    tv_orderStatus.setText("任务已结算");
                    tvAmountTips.setText("赏金已到账至您的账户余额，点击查看");
                    // Only the taker's tip is clickable, opening ChangeActivity as the tip text
                    // invites.
                    tvAmountTips.setOnClickListener(v -> {
                        startActivity(new Intent(this, ChangeActivity.class));
                    });
                }
                showDonationAmount(task.getDonationAmount());
                break;

            // 到期未处理，自动取消
            case Constant.TASK_STATUS_EXPIRY_AUTO_CANCEL:
                tv_orderStatus.setText("到期没处理，已经自动取消");
                break;

            // 双方自动结算
            case Constant.TASK_STATUS_EXPIRY_AUTO_FINISH:
                if (isEmployer) {
                    tv_orderStatus.setText("已自动结算");
                    tvAmountTips.setText("赏金已转账至对方的账户余额");
                } else {
                    tv_orderStatus.setText("已自动结算");
                    tvAmountTips.setText("赏金已到账至您的账户余额,点击查看");
                    tvAmountTips.setOnClickListener(v -> {
                        startActivity(new Intent(this, ChangeActivity.class));
                    });
                }
                showDonationAmount(task.getDonationAmount());
                break;

            case Constant.TASK_STATUS_OTHER_ONE_COMPLETE:
                if (isEmployer) {
                    tv_orderStatus.setText("任务已终止");
                    tv_tips.setText("该悬赏已经有其他人完成任务了");
                } else {
                    tv_orderStatus.setText("任务已终止");
                    tv_tips.setText("该悬赏已经有其他人完成了");
                }
                tv_tips.setVisibility(View.VISIBLE);
                break;

            case Constant.TASK_STATUS_END:
                tv_orderStatus.setText("任务终止");
                tv_tips.setText("该悬赏已经取消了");
                tv_tips.setVisibility(View.VISIBLE);
                break;

            // 任务已经被确认了
            case Constant.TASK_STATUS_CONFIRM:
            // Both confirm statuses render the same way: the employer may cancel through
            // TaskDisposeActivity, and the taker may submit the work or cancel after a warning
            // dialog.
            case Constant.TASK_STATUS_AUTO_CONFIRM:
                if (isEmployer) {
                    showCancelButton();
                    tv_orderStatus.setText("任务已确认");
                    tv_tips.setText("等待对方完成");
                } else {
                    tv_orderStatus.setText("任务已确认");
                    tv_tips.setText("尽快完成吧");
                    showFinishTaskButton();
                    showCancelButtonWithDialog();
                }
                tv_tips.setVisibility(View.VISIBLE);
                break;

            case Constant.TASK_STATUS_EMPLOYER_CANCEL:
                // The employer has asked to cancel: both sides see a countdown to expiryDate, and
                // the taker may refuse through TaskDisposeActivity or agree with a direct request.
                showExpireLayout("秒自动取消");
                if (isEmployer) {
                    tv_orderStatus.setText("取消任务中...");
                } else {
                    tv_orderStatus.setText("对方请求取消任务");
                    showRefuseCancelButton();
                    showAgreeCancelButton();
                }
                break;

            case Constant.TASK_STATUS_EMPLOYEE_REFUSE_CANCEL:
                if (isEmployer) {
                    tv_orderStatus.setText("对方反对取消任务");
                    tv_tips.setText("可以再次发起取消任务");
                    tv_tips.setVisibility(View.VISIBLE);
                    showCancelButton();
                } else {
                    tv_orderStatus.setText("任务进行中...");
                    showFinishTaskButton();
                    showCancelButtonWithDialog();
                }
                break;

            // 提交了任务等待确认
            case Constant.TASK_STATUS_APPLY_FINISH_TASK:
                // The taker has submitted the work: the employer may reject it through
                // TaskDisposeActivity or accept it after a confirmation dialog. Both sides see the
                // countdown to automatic settlement.
                taskProgressView.setVisibility(View.VISIBLE);
                if (isEmployer) {
                    tv_orderStatus.setText("等待任务验收");
                    showFinishFailButton();
                    showAgreeApplyButton();
                } else {
                    tv_orderStatus.setText("任务验收中...");
                }
                showExpireLayout("秒自动结算");
                break;
            // 审核不通过
            case Constant.TASK_STATUS_EMPLOYER_REFUSE_FINISH_APPLY:
                // After a rejected submission the employer may still cancel, and the taker may
                // submit again or cancel after the warning dialog.
                if (isEmployer) {
                    tv_orderStatus.setText("任务验收未通过");
                    showCancelButton();
                } else {
                    tv_orderStatus.setText("任务验收未通过");
                    tv_tips.setText("可以重新发起任务验收");
                    tv_tips.setVisibility(View.VISIBLE);
                    showFinishTaskButton();
                    showCancelButtonWithDialog();
                }
                break;
            // Statuses not listed here log the whole task and keep the blank action area set
            // above.
            default:
                Log.e(TAG, "setViewAndEvent: " + "有任务状态未处理：" + task);
        }

        // The trace list is redrawn on every render so that traces appended locally by
        // generateTrace or onActivityResult appear at once.
        showTaskTraceList();
    }

    /**
     * Shows an estimated per-task payout while the task is not settled: the topic's remaining
     * donation balance split evenly over the tasks still unfinished. Example: balance 10.0,
     * taskSize 5 and finishTaskSize 3 give 10.0 / 2 = 5.0. A null or zero balance shows nothing.
     */
    private void showTaskDonationAmount() {
        Integer taskStatus = task.getStatus();
        if (taskStatus != Constant.TASK_STATUS_CHECK_SUCCESS && taskStatus != Constant.TASK_STATUS_EXPIRY_AUTO_FINISH) {
            Double donationBalance = topic.getDonationBalance();
            if (donationBalance != null && !donationBalance.equals(0.0)) {
                Double amount = donationBalance / (topic.getTaskSize() - topic.getFinishTaskSize());
                // A quotient of exactly 0.0 is shown as 0.01 rather than hidden, because
                // showDonationAmount skips zero.
                if (amount.equals(0.0)) {
                    tv_donationAmount.setText(Utils.moneyFormat(0.01));
                    showDonationAmount(0.01);
                } else {
                    showDonationAmount(amount);
                }
            }
        }
    }

    /**
     * Reveals the plus sign, the amount and its tip together; a null or zero amount changes
     * nothing here.
     */
    private void showDonationAmount(Double amount) {
        if (amount != null && !amount.equals(0.0)) {
            // 预计任务赏金
            tv_add.setVisibility(View.VISIBLE);
            tv_donationAmount.setVisibility(View.VISIBLE);
            tv_donationTip.setVisibility(View.VISIBLE);
            tv_donationAmount.setText(Utils.moneyFormat(amount));
        }
    }

    /**
     * With no traces the list view is left as it was and only a warning is logged.
     */
    private void showTaskTraceList() {
        List<Trace> traceList = task.getTraceList();
        if (traceList == null || traceList.size() == 0) {
            Log.w(TAG, "showTaskTraceList: 任务跟踪信息为空");
            return;
        }
        // Passing this as the TraceListener makes file taps inside traces come back through
        // onShowFile.
        traceListView.init(traceList,this);
    }

    /**
     * Pull-to-refresh only; load-more and over-scroll are turned off.
     */
    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Falls back to the intent's taskId when the first fetch has not yet produced a
                // task.
                syncData(task != null ? task.getId() : getIntent().getStringExtra("taskId"));
            }

            @Override
            public void onLoadingMore() {

            }
        });
    }

    /**
     * Warning dialog used by the taker once the task is under way; confirming calls cancelTask at
     * once, without opening TaskDisposeActivity.
     */
    private void showCancelDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, "提醒", "取消后，整个任务进入结束状态，无法再重启，务必谨慎操作", "确定取消", "暂不取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                cancelTask();
            }
        });
        dialog.show();
    }

    /**
     * Short dialog used while the task is still INIT; confirming calls cancelTask directly.
     */
    private void showCancelDialog_v1() {
        ConfirmDialog dialog = new ConfirmDialog(this, "提示", "确定取消该任务？", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                cancelTask();
            }
        });
        dialog.show();
    }

    private void showAgreeApplyButton() {
        btn_commit.setText("任务已完成");
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setOnClickListener(v -> showConfirmDialog());
    }

    /**
     * Settlement cannot be undone, so confirmTaskFinish runs only after the employer confirms
     * here.
     */
    private void showConfirmDialog() {

        ConfirmDialog dialog = new ConfirmDialog(this, "提醒", "确保任务已经完成，确定后会进行赏金结算，不可撤销", true);
        dialog.setConfirmListener(() -> confirmTaskFinish());
        dialog.show();
    }

    /**
     * Rejecting submitted work goes through TaskDisposeActivity in MODE_NOT_FINISHED, and the
     * outcome returns through onActivityResult.
     */
    private void showFinishFailButton() {
        btn_cancel.setText("任务未完成");
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(v -> TaskDisposeActivity.startActivity(this, task, TaskDisposeActivity.MODE_NOT_FINISHED));
    }

    /**
     * Without an expiry date no countdown is shown. clear() before init lets a re-render restart
     * the countdown on the same view. tips is the suffix text given by the caller: auto-cancel or
     * auto-settle.
     */
    private void showExpireLayout(String tips) {
        Date expiryDate = task.getExpiryDate();
        if (expiryDate == null) {
            return;
        }
        countDownView.clear();
        countDownView.setVisibility(View.VISIBLE);
        countDownView.init(tips, expiryDate, new CountDownView.InteractionListener() {
            @Override
            public void onCountDownStop() {

            }
        });


    }

    /**
     * Network is checked before leaving for TaskDisposeActivity in MODE_FINISH; the updated task
     * and the new trace return through onActivityResult.
     */
    private void showFinishTaskButton() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("完成任务");
        btn_commit.setOnClickListener(v -> {
            if (!Helper.getInstance().isNetworkConnected()) {
                showToast(getString(R.string.network_unavailable));
                return;
            }
            TaskDisposeActivity.startActivity(this, task, TaskDisposeActivity.MODE_FINISH);
        });
    }

    /**
     * Agreeing to the employer's cancel request needs no further input, so the button calls
     * agreeCancel directly.
     */
    private void showAgreeCancelButton() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("同意取消");
        btn_commit.setOnClickListener(v -> agreeCancel());
    }

    /**
     * The employer accepts the submitted work. The progress bar shows during the request, and both
     * callbacks hide it first. On success the task is refetched, not changed locally.
     */
    private void confirmTaskFinish() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(TaskService.class).confirmTaskFinish(task.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        switch (result.getCode()) {
                            // Invalid or expired: the unchanged task is re-rendered and posted
                            // again as the result.
                            case Constant.REWARD_TASK_INVALID:
                                showToast("任务已经失效或者过期");
                                setViewAndEvent();
                                setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));
                                break;
                            // The local status is out of date, so the task is refetched.
                            case Constant.REWARD_TASK_STATUS_ERROR:
                                showToast("任务状态有误");
                                syncData(task.getId());
                                break;
                            // Another taker has already finished the topic. The task is marked
                            // OTHER_ONE_COMPLETE locally, with an expiry date taken from data as
                            // epoch milliseconds when present.
                            case Constant.TOPIC_STATUS_ERROR:
                                task.setStatus(Constant.TASK_STATUS_OTHER_ONE_COMPLETE);
                                Object data = result.getData();
                                if (data != null) {
                                    Date date = new Date((long) data);
                                    task.setExpiryDate(date);
                                }
                                setViewAndEvent();
                                showToast("悬赏任务已经结束了");
                                setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));
                                break;

                            default:
                                showToast(getString(R.string.system_busy));
                                break;
                        }
                    } else {
                        Log.d(TAG, "onResponse: 任务验收完成");
                        Object data = result.getData();
                        if (data != null) {
                            // data holds a user object, and saving it keeps the stored login
                            // profile in step with the settlement.
                            User user = ((JSONObject) data).toJavaObject(User.class);
                            UserProfileManager.getInstance().saveLoginUserInfo(user);
                        }
                        // syncData replaces task when it answers and posts its own result; the
                        // setResult below posts the task as it stands until then.
                        syncData(task.getId());
                        showToast("任务验收完成");
                        setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));
                    }

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });


    }

    /**
     * Appends a trace stamped with the device's current time so that the list shows the action at
     * once. A null list is replaced by a new one holding just this trace.
     */
    private void generateTrace(int status) {
        Trace trace = new Trace(status, new Date());
        if (task.getTraceList() != null) {
            task.getTraceList().add(trace);
        } else {
            List<Trace> list = new ArrayList<>();
            list.add(trace);
            task.setTraceList(list);
        }
    }

    /**
     * The taker agrees to the employer's cancel request. An error code leaves the local task
     * unchanged, and a status error also triggers a refetch. On success the task is refreshed in
     * the view and the result.
     */
    private void agreeCancel() {
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance().createRequest(TaskService.class).agreeCancelTask(task.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        switch (result.getCode()) {
                            case Constant.REWARD_TASK_INVALID:
                                showToast("任务已经失效或者过期");
                                break;
                            case Constant.REWARD_TASK_STATUS_ERROR:
                                showToast("任务状态有误");
                                syncData(task.getId());
                                break;
                            default:
                                showToast(getString(R.string.system_busy));
                                break;
                        }
                        // Error replies stop here, so the success path below runs only for a body
                        // without an error.
                        return;
                    }
                    Log.d(TAG, "onResponse: 同意取消任务完成");
                    // Set locally to the agreed-cancel status, with a matching trace, instead of
                    // refetching.
                    task.setStatus(Constant.TASK_STATUS_EMPLOYEE_AGREE_CANCEL);
                    generateTrace(Constant.TASK_STATUS_EMPLOYEE_AGREE_CANCEL);
                    taskProgressView.setTaskStatus(task.getStatus(), isEmployer);
                    setViewAndEvent();
                    showToast("悬赏任务已经取消");
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });

    }

    /**
     * Refusing needs more input from TaskDisposeActivity in MODE_REFUSE_CANCEL, and the result
     * returns through onActivityResult.
     */
    private void showRefuseCancelButton() {
        btn_cancel.setText("拒绝取消");
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(v -> TaskDisposeActivity.startActivity(this, task, TaskDisposeActivity.MODE_REFUSE_CANCEL));
    }

    /**
     * The status is read when the button is clicked, not when it is bound: INIT cancels through
     * the short dialog, and any later status goes through TaskDisposeActivity in MODE_CANCEL.
     */
    private void showCancelButton() {
        btn_cancel.setText("取消任务");
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(v -> {

            if (task.getStatus() == Constant.TASK_STATUS_INIT) {
                showCancelDialog_v1();
            } else {
                TaskDisposeActivity.startActivity(this, task, TaskDisposeActivity.MODE_CANCEL);
            }
        });
    }

    /**
     * The taker's cancel goes through the warning dialog and then straight to cancelTask.
     */
    private void showCancelButtonWithDialog() {
        btn_cancel.setText("取消任务");
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(v -> showCancelDialog());
    }

    /**
     * Cancels through the endpoint for the viewer's role and, on success, updates the task locally
     * instead of refetching. Employer in INIT: CONFIRM_FAIL. Employer later: EMPLOYER_CANCEL, a
     * request the taker must answer, with its expiry from data. Taker: EMPLOYEE_CANCEL.
     */
    private void cancelTask() {
        progressBar.setVisibility(View.VISIBLE);

        TaskService taskService = RetrofitManager.getInstance().createRequest(TaskService.class);
        Call<CommonResult> call;
        if (isEmployer) {
            // This local Task shadows the field and carries only the id, so the employer endpoint
            // receives a body with no other task data.
            Task task = new Task();
            task.setId(this.task.getId());
            call = taskService.employerCancelTask(task);
        } else {
            call = taskService.cancelTask(task.getId());

        }

        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        switch (result.getCode()) {
                            case Constant.REWARD_TASK_INVALID:
                                showToast("任务已经失效或者过期");
                                break;
                            case Constant.REWARD_TASK_STATUS_ERROR:
                                showToast("任务状态有误");
                                syncData(task.getId());
                                break;
                            default:
                                showToast(getString(R.string.system_busy));
                                break;
                        }
                        return;
                    }
                    Log.d(TAG, "onResponse: 任务已经取消");
                    // 主动取消任务
                    if (isEmployer) {

                        // task here is the field again; the shadowing local exists only inside the
                        // if block above.
                        if (task.getStatus() == Constant.TASK_STATUS_INIT) {
                            task.setStatus(Constant.TASK_STATUS_CONFIRM_FAIL);
                            generateTrace(Constant.TASK_STATUS_CONFIRM_FAIL);
                        } else {
                            // 状态设置成雇主提交取消任务状态：
                            task.setStatus(Constant.TASK_STATUS_EMPLOYER_CANCEL);
                            generateTrace(Constant.TASK_STATUS_EMPLOYER_CANCEL);

                            Object data = result.getData();
                            if (data != null) {
                                // data is read as epoch milliseconds and becomes the deadline that
                                // showExpireLayout counts down to in the EMPLOYER_CANCEL case.
                                Date date = new Date((long) data);
                                task.setExpiryDate(date);
                            }
                        }
                    } else {
                        task.setStatus(Constant.TASK_STATUS_EMPLOYEE_CANCEL);
                        generateTrace(Constant.TASK_STATUS_EMPLOYEE_CANCEL);
                    }
                    taskProgressView.setTaskStatus(task.getStatus(), isEmployer);
                    setViewAndEvent();
                    showToast("任务已经取消");
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });

    }



    /**
     * The employer confirms an INIT task. Success sets CONFIRM locally with a trace, and
     * TOPIC_STATUS_ERROR shows the server's own error message instead of a fixed text.
     */
    private void confirmTask() {

        RetrofitManager.getInstance().createRequest(TaskService.class).confirmTask(task.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        switch (result.getCode()) {
                            case Constant.REWARD_TASK_INVALID:
                                showToast("任务已经失效或者过期");
                                break;
                            case Constant.TOPIC_STATUS_ERROR:
                                showToast(result.getErrMsg());
                                break;
                            default:
                                showToast(getString(R.string.system_busy));
                                break;
                        }
                    } else {
                        Log.d(TAG, "onResponse: 任务已经确认");
                        task.setStatus(Constant.TASK_STATUS_CONFIRM);
                        generateTrace(Constant.TASK_STATUS_CONFIRM);
                        setViewAndEvent();
                        showToast("任务已经确认");
                        setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));

                    }

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });
    }

    private void agreeRefund() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(OrderService.class).agreeRefund(task).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        showToast(getString(R.string.system_busy));
                    } else {
                        showToast(btn_cancel, "同意退款完成");
                        task.setStatus(9);
                        setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));
                        setViewAndEvent();
                    }

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });
    }

    /**
     * Opens the topic detail with the loaded topic, or fetches the topic by the task's tId first.
     */
    private void toTopicDetail() {
        if (topic != null) {
            TopicDetailsActivity.startActivity(this, topic);
        } else {
            getFullTopic(task.gettId());
        }
    }

    /**
     * Error replies, empty data and failures end with at most a log. Only a full topic opens the
     * detail screen, and it is also kept in topic for later taps.
     */
    private void getFullTopic(String topicId) {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(TopicService.class).get(topicId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.INVISIBLE);
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        return;
                    }
                    Log.d(TAG, "onResponse: 获取完成topic 完成");
                    JSONObject data = (JSONObject) result.getData();
                    if (data == null) {
                        return;
                    }
                    topic = data.toJavaObject(Topic_1.class);
                    TopicDetailsActivity.startActivity(TaskDetailActivity.this, topic);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Refetches the task by id, replaces the field with the server copy, posts it as the result
     * and re-renders. Offline, it stops the refresh spinner and shows a toast without sending a
     * request.
     */
    private void syncData(String taskId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        if (isSyncing) {
            return;
        }
        isSyncing = true;

        RetrofitManager.getInstance().createRequest(TaskService.class).getTaskInfo(taskId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                isSyncing = false;
                // The spinner is stopped in both callbacks so that a pull-to-refresh does not stay
                // open when the reply is empty or the call fails.
                refreshLayout.refreshComplete();
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    JSONObject data = (JSONObject) result.getData();
                    // A body with null data leaves the current task and view as they were.
                    if (data == null) {
                        Log.e(TAG, "onResponse: 后端返回数据为空");
                        return;
                    }
                    Log.i(TAG, "onResponse: 同步信息完成" + data.toJSONString());
                    task = data.toJavaObject(Task.class);
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));
                    setViewAndEvent();
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                isSyncing = false;
                refreshLayout.refreshComplete();
                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled; only an OK result that carries EXTRA_INFO_TASK changes the
        // screen.
        if (resultCode != RESULT_OK) {
            return;
        }


        // The returned task replaces the current one but keeps this screen's trace list, extended
        // by new_trace when one is sent. Example: 3 traces here plus a new_trace give the returned
        // task 4.
        Task task1 = data.getParcelableExtra("EXTRA_INFO_TASK");
        if (task1 != null) {
            // traces is the current task's list, which is then moved onto the returned task. That
            // list is created when it does not exist yet.
            List<Trace> traces = task.getTraceList();
            if (traces == null) {
                traces = new ArrayList<>();
            }
            Trace newTrace = data.getParcelableExtra("new_trace");
            if (newTrace != null) {
                traces.add(newTrace);
            } else {
                Log.e(TAG, "onActivityResult: 返回的 newTrace 为空，，，");
            }

            task1.setTraceList(traces);
            task = task1;
            setViewAndEvent();
            // Posted again so that the caller of this screen sees the change made in the
            // sub-screen.
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_TASK", task));
        } else {
            Log.e(TAG, "onActivityResult: 返回的 task 为空");
        }


    }

    /**
     * Opens a chat with the given user, taken from the local user cache when found. Otherwise
     * getFullUserInfo with false fetches the user and opens the chat when the reply arrives.
     */
    private void contact(String uId) {
        User user = Helper.getInstance().queryUserInfoById(uId);
        if (user != null) {
            ChatActivity.startActivity(this, user);
        } else {
            getFullUserInfo(uId, false);
        }
    }

    /**
     * The isEmployer parameter shadows the field and only picks what to do with the fetched user:
     * true fills the header with avatar and name, false opens a chat. Each fetched user is written
     * to the local user table with insertOrReplace.
     */
    private void getFullUserInfo(String uid, boolean isEmployer) {
        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(uid).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    User user = result.getData() == null ? null : ((JSONObject) result.getData()).toJavaObject(User.class);
                    if (user == null) {
                        return;
                    }
                    user.setType(-1);
                    DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                    //更新数据
                    if (isEmployer) {
                        // The name shown is the username, falling back to the nickname when the
                        // username is null.
                        GlideLoadUtils.glideLoad(TaskDetailActivity.this, user.getAvatar(), iv_topicImage, R.drawable.tx_default_avatar_1);
                        //设置昵称
                        tv_topicTitle.setText(user.getUsername() == null ? user.getNickname() : user.getUsername());
                    } else {
                        ChatActivity.startActivity(TaskDetailActivity.this, user);
                    }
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

    /**
     * Fetches the task's topic by tId for the donation estimate. The topic header is drawn only
     * for the taker, because the employer's header shows the taker. An error flag is only logged,
     * and any data in the body is still used.
     */
    private void loadTopicData() {
        RetrofitManager.getInstance().createRequest(TopicService.class).getTopicFromMysql_v3(task.gettId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result;
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                    }
                    JSONObject data = (JSONObject) response.body().getData();
                    if (data == null) {
                        return;
                    }
                    topic = data.toJavaObject(Topic_1.class);
                    showTaskDonationAmount();
                    if (!isEmployer) {
                        showTopicInfo();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Does nothing until a topic is loaded; the image and the title both open the topic detail
     * through toTopicDetail.
     */
    private void showTopicInfo() {
        if (topic == null) {
            return;
        }

        GlideLoadUtils.glideLoadRoundPicture(this,
                Utils.getIconUrlScale20(topic),
                iv_topicImage,
                R.drawable.tx_default_place,
                10);
        iv_topicImage.setOnClickListener(v -> toTopicDetail());
        tv_topicTitle.setText(topic.getTitle());

        tv_topicTitle.setOnClickListener(v -> toTopicDetail());
    }

    /**
     * Employer's header: the taker's avatar and name come from the local cache, or
     * getFullUserInfo(uid, true) fetches them and fills them in later.
     */
    private void showEmployeeInfo(String uid) {
        tv_infoTitle.setText("任务领取者信息");

        User user = Helper.getInstance().queryUserInfoById(uid);
        if (user != null) {
            GlideLoadUtils.glideLoad(this, user.getAvatar(), iv_topicImage, R.drawable.tx_default_avatar_1);
            //设置昵称
            tv_topicTitle.setText(user.getUsername() == null ? user.getNickname() : user.getUsername());
        } else {
            getFullUserInfo(uid, true);
        }

        // The click handlers capture the user found in the cache at this call; when it was null,
        // showUserProfile returns without opening anything.
        iv_topicImage.setOnClickListener(v -> showUserProfile(user));
        tv_topicTitle.setOnClickListener(v -> showUserProfile(user));
    }

    private void showUserProfile(User user) {
        if (user == null) {
            return;
        }
        UserProfileActivity.startActivity(this, user);
    }

    /**
     * Listens on the app-local broadcast bus for ACTION_RECEIVED_TASK_MESSAGE; onDestroy
     * unregisters it.
     */
    private void intiBroadcast() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Applies only a task with the same id as the one shown, and nothing before the
                // first task is loaded. The incoming intent itself is posted as the result, since
                // it carries EXTRA_INFO_TASK.
                Task task = intent.getParcelableExtra("EXTRA_INFO_TASK");
                if (task != null && TaskDetailActivity.this.task != null
                        && TextUtils.equals(task.getId(), TaskDetailActivity.this.task.getId())) {
                    TaskDetailActivity.this.task = task;
                    setViewAndEvent();
                    TaskDetailActivity.this.setResult(RESULT_OK, intent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECEIVED_TASK_MESSAGE");
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Clears the countdown view and unregisters the receiver; broadcastManager is null when
     * onCreate returned early for lack of an id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownView.clear();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Called from the trace list when a file thumbnail is tapped. The grid is kept so that the
     * viewer's follow-up onGetPhotoViewInfo can read the thumbnail's Info. The viewer gets the
     * grid's whole file list and opens at position.
     */
    @Override
    public void onShowFile(FileGridListView fileGridListView, int position, Info info) {
        this.fileGridListView = fileGridListView;


        List<MyFile> fileList = fileGridListView.getItemList();

        fullScreenShowFilePageView.init(fileList, this, true);

        fullScreenShowFilePageView.showBigPictures(position, info);
    }

    /**
     * Must follow onShowFile: it reads from the grid stored there and then drops the reference, so
     * each stored grid serves one lookup.
     */
    @Override
    public Info onGetPhotoViewInfo(int position) {
        Info info = fileGridListView.getPhotoViewInfo(position);
        fileGridListView = null;
        return info;
    }


}
