/*
 * onCreate reads the task and the mode, sets the title, hint and button text for the mode, and
 * wires up the picture picker. commit checks the input and the network, then either uploads the
 * picked pictures and continues in dispose from the upload callback, or calls dispose directly.
 * dispose sends one trace to the endpoint chosen by the mode and, on success, hands the changed
 * task back and closes. totalSelectFile is the state these steps share: the picture list view, the
 * album callback and onPictureRemove change it, and commit and dispose read it, while selectPhotos
 * keeps the album's view of the same picks.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.adapter.TraceListAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.domain.Trace;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TaskService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.FileGridListView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.coolplay.widget.TraceListView;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 任务处理界面：提交一个带说明和图片的任务动作。mode 决定动作：
 * 0 雇员申请任务验收（状态 24），1 雇主判定任务未完成（25），2 雇员拒绝取消（23），3 雇主申请取消任务（22）。
 * On success the caller gets RESULT_OK with the updated task ("EXTRA_INFO_TASK") and the trace
 * that was added ("new_trace"); TaskDetailActivity appends that trace to its own list.
 */
public class TaskDisposeActivity extends BaseActivity implements PickPictureAdapter.InteractionListener, TraceListAdapter.TraceListener {

    /**
     * Log tag for the error messages written by onCreate and dispose.
     */
    private static final String TAG = "TaskDisposeActivity";

    /**
     * These values are also the request codes; any other value is treated as MODE_FINISH in
     * onCreate.
     */
    public static final int MODE_FINISH = 0;
    public static final int MODE_NOT_FINISHED = 1;
    public static final int MODE_REFUSE_CANCEL = 2;
    public static final int MODE_CANCEL = 3;

    /**
     * The same cap is given to the album and to the picture list view, so neither can hold more
     * than nine pictures.
     */
    private static final int PICTURE_LIMIT = 9;

    /**
     * ButterKnife fills these fields in onCreate, so they are null until bind has run.
     */
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_task_id)
    TextView tv_taskId;
    @BindView(R.id.btn_commit)
    Button btn_commit;
    @BindView(R.id.et_reason)
    EditText et_reason;
    @BindView(R.id.pick_picture_view)
    PickPicturesListView picturesListView;
    @BindView(R.id.trace_list_view)
    TraceListView traceListView;
    @BindView(R.id.status_bar)
    View statusBar;

    /**
     * Taken from the intent; on success its status and expiry are changed and it is returned to
     * the caller.
     */
    private Task task;
    private int mode;

    /**
     * The list view is handed this same list in init, so picks, removals and upload results all
     * act on one list.
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    /**
     * Passed back to the album so the earlier picks stay checked.
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();

    /**
     * The mode is also the request code; TaskDetailActivity treats every result alike.
     */
    public static void startActivity(Activity activity, Task task, int mode) {
        // Opened for a result, so TaskDetailActivity gets the updated task back through
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, TaskDisposeActivity.class)
                .putExtra("EXTRA_INFO_TASK", task)
                .putExtra("mode", mode), mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_dispose);
        // Must come after setContentView, because it looks the views up in the layout that was
        // just set.
        ButterKnife.bind(this);

        // The status bar spacer depends on the screen: on a notched screen it is hidden, otherwise
        // the status bar becomes translucent and the spacer grows to the bar's height, so the
        // title bar is not drawn under it.
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(TaskDisposeActivity.this);
                    setupStatusBar();
                    int statusBarHeight = Utils.getStatusBarHeight(TaskDisposeActivity.this);
                    // A height of 0 means it could not be read, and then the spacer keeps the
                    // height from the layout.
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        task = getIntent().getParcelableExtra("EXTRA_INFO_TASK");
        mode = getIntent().getIntExtra("mode", MODE_FINISH);
        // Without a task there is nothing to act on, and the return keeps the code below from
        // using a null task.
        if (task == null) {
            Log.e(TAG, "onCreate: task不能为空");
            finish();
            return;
        }

        titleBar.setLeftLayoutClickListener(v -> finish());
        switch (mode) {
            case MODE_NOT_FINISHED:
                titleBar.setTitle("任务未完成");
                et_reason.setHint("请输入任务未完成的原因");
                btn_commit.setText("提交");
                break;
            case MODE_REFUSE_CANCEL:
                titleBar.setTitle("拒绝取消");
                et_reason.setHint("请输入拒绝取消任务的原因");
                btn_commit.setText("拒绝取消");
                break;
            case MODE_CANCEL:
                titleBar.setTitle("取消任务");
                et_reason.setHint("请输入取消任务的原因");
                btn_commit.setText("取消任务");
                break;
            default:
                // Resetting the field matters because commit and dispose read mode later: a value
                // such as 7 would otherwise skip the reason check while still reaching dispose's
                // default branch.
                mode = MODE_FINISH;
                titleBar.setTitle("完成任务");
                et_reason.setHint("请描述任务的完成情况");
                btn_commit.setText("申请验收");
                break;
        }
        tv_taskId.setText(task.getId());

        List<Trace> traceList = task.getTraceList();
        // The trace list view is set up only when there are traces; a null or empty list leaves it
        // untouched.
        if (traceList != null && traceList.size() != 0) {
            traceListView.init(traceList, this);
        }

        picturesListView.init(false, totalSelectFile, 0, PICTURE_LIMIT, true, this);

        // Every path to the server goes through commit, so its checks always run first.
        btn_commit.setOnClickListener(v -> commit());
    }

    /**
     * A reason is required except when the work is handed in (mode 0). Pictures are uploaded
     * first; the action is sent once they are all handled.
     */
    private void commit() {
        // Ignores quick repeated taps, which would otherwise start a second upload or request.
        if (ClickUtil.isFastClick()) {
            return;
        }
        hideSoftKeyboard();
        // For example, mode 3 with a reason of only spaces is trimmed to empty and stopped here
        // with a Snackbar, while mode 0 may go on with no reason at all.
        if (mode != MODE_FINISH && TextUtils.isEmpty(et_reason.getText().toString().trim())) {
            showToast(et_reason, "请输入原因");
            return;
        }
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast(getString(R.string.network_unavailable));
            return;
        }
        // With pictures, dispose is called later from onUploadComplete; without them the request
        // goes out at once.
        if (totalSelectFile.size() > 0) {
            uploadPictures();
        } else {
            dispose();
        }
    }

    private void uploadPictures() {
        // Stays disabled until the upload fails or dispose's request returns, so the same pictures
        // cannot be sent twice.
        btn_commit.setEnabled(false);
        new FileUpLoad(this, totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onProgressChange(int progress) {
            }

            @Override
            public void onUploadComplete() {
                // Closes the upload dialog before dispose shows its own progress bar.
                hideProgressDialog();
                dispose();
            }

            @Override
            public void onUploadFail() {
                hideProgressDialog();
                // Re-enabled so the user can tap again; the selection is kept and commit starts a
                // new upload.
                btn_commit.setEnabled(true);
                showToast("图片上传失败，请重试");
            }

            @Override
            public void onShowToast(String s) {
                // Messages from the upload are shown as a Snackbar anchored on the submit button.
                showToast(btn_commit, s);
            }

            @Override
            public void onHideProgressBar() {
                hideProgressDialog();
            }

            @Override
            public void onShowProgressBar(String s) {
                // showProgressDialog reuses one dialog, so repeated calls only change its message.
                showProgressDialog(s);
            }
        }).start();
    }

    /**
     * Sends the task id with the new trace (status, reason, uploaded pictures). A number in the
     * reply's data is the new expiry time in epoch milliseconds (the countdown of states 22 and 24).
     */
    private void dispose() {
        int newStatus;
        TaskService taskService = RetrofitManager.getInstance().createRequest(TaskService.class);
        // Timestamped on the device at the moment of sending.
        Trace trace = new Trace(0, new Date());
        User loginUser = UserProfileManager.getInstance().getLoginUserInfo();
        // Without login information the trace has no name, but it is still sent.
        if (loginUser != null) {
            trace.setName(loginUser.getUsername());
        }
        String reason = et_reason.getText().toString().trim();
        // An empty reason, which only mode 0 allows, is left unset instead of being sent as an
        // empty string.
        if (!TextUtils.isEmpty(reason)) {
            trace.setReason(reason);
        }
        List<String> pictures = new ArrayList<>();
        for (MyFile myFile : totalSelectFile) {
            // Status 1 is an uploaded picture; failed ones (3) are left out.
            if (myFile.getStatus() == 1 || myFile.getStatus() == 2) {
                pictures.add(myFile.getUrl());
            }
        }
        // With no usable pictures the trace keeps no picture list at all.
        if (pictures.size() != 0) {
            trace.setPictures(pictures);
        }

        // The request only needs the task id and the single new trace, not the whole task.
        Task body = new Task();
        body.setId(task.getId());
        body.setTraceList(Collections.singletonList(trace));

        Call<CommonResult> call;
        // Each mode has its own endpoint and its own resulting status, chosen together so they
        // cannot drift apart.
        switch (mode) {
            case MODE_NOT_FINISHED:
                newStatus = Constant.TASK_STATUS_EMPLOYER_REFUSE_FINISH_APPLY;
                call = taskService.refuseApplyFinish(body);
                break;
            case MODE_REFUSE_CANCEL:
                newStatus = Constant.TASK_STATUS_EMPLOYEE_REFUSE_CANCEL;
                call = taskService.refuseCancelTask(body);
                break;
            case MODE_CANCEL:
                newStatus = Constant.TASK_STATUS_EMPLOYER_CANCEL;
                call = taskService.employerCancelTask(body);
                break;
            default:
                newStatus = Constant.TASK_STATUS_APPLY_FINISH_TASK;
                call = taskService.applyFinishTask(body);
                break;
        }
        // The trace in body is this same object, and it is set before the call is enqueued, so the
        // request and the trace returned to the caller carry the same status.
        trace.setStatus(newStatus);

        // The button may already be disabled by the upload; the progress bar shows that a request
        // is running.
        btn_commit.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Runs for every response, so the screen can be used again whether the answer is
                // success or error.
                progressBar.setVisibility(View.GONE);
                btn_commit.setEnabled(true);
                CommonResult result;
                // A non-2xx status or an empty body counts as a failure and shows the generic busy
                // message.
                if (response.isSuccessful() && (result = response.body()) != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        // Two known error codes get their own message; any other code shows the
                        // busy message.
                        switch (result.getCode()) {
                            case Constant.REWARD_TASK_INVALID:
                                showToast("任务已经失效或者过期");
                                break;
                            case Constant.REWARD_TASK_STATUS_ERROR:
                                showToast("任务状态有误");
                                break;
                            default:
                                showToast(getString(R.string.system_busy));
                                break;
                        }
                        // The screen stays open with the same input, so the user can try again.
                        return;
                    }
                    // The local task changes only after the server has accepted the action.
                    task.setStatus(newStatus);
                    Object data = result.getData();
                    // Other data types leave the expiry as it was; a JSON number such as 90000.0
                    // becomes 90000 milliseconds after the epoch through longValue.
                    if (data instanceof Number) {
                        task.setExpiryDate(new Date(((Number) data).longValue()));
                    }
                    showToast("提交完成");
                    // The caller receives both the changed task and the exact trace that was sent,
                    // so it can append the trace without reloading.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("EXTRA_INFO_TASK", task)
                            .putExtra("new_trace", trace));
                    finish();
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A transport failure re-enables the button as well, so the user can retry.
                progressBar.setVisibility(View.GONE);
                btn_commit.setEnabled(true);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void onPickNewPicture(int position) {
        // setSelectedPhotos reopens the album with the earlier picks checked, and setCount applies
        // the limit to the whole selection, not only to new picks.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(PICTURE_LIMIT)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The album returns the whole selection, so the earlier local picks are
                        // replaced rather than appended to.
                        selectPhotos = photos;
                        // The list is cleared in place instead of being replaced, because the list
                        // view holds a reference to this same object.
                        totalSelectFile.clear();
                        for (Photo photo : photos) {
                            totalSelectFile.add(new MyFile(photo.uri, 0, 0));
                        }
                        // The view has to be told to redraw, because its list changed underneath
                        // it.
                        picturesListView.refresh();
                    }
                });
    }

    @Override
    public void onPictureRemove(int position, MyFile myFile) {
        // The list view already removed it from totalSelectFile; the album must not check it again.
        for (int i = 0; i < selectPhotos.size(); i++) {
            // Photos are matched by uri, and only the first match is removed.
            if (selectPhotos.get(i).uri.equals(myFile.getUri())) {
                selectPhotos.remove(i);
                break;
            }
        }
    }

    /**
     * This screen shows no picture viewer: a tap on a picture does nothing.
     */
    @Override
    public void onShowBigImage(MyFile item, Info bigImageViewInfo) {
    }

    /**
     * No file viewer is offered on this screen.
     */
    @Override
    public void onShowFile(FileGridListView view, int position, Info imageRectInfo) {
    }

    // Pictures only: no videos and no files from the history.
    @Override
    public void onCreateVideo(View v, int position) {
    }

    @Override
    public void onVideoRemove(int position, MyFile myFile) {
    }

    @Override
    public void onShowVideo(MyFile item, int position) {
    }

    @Override
    public void onSelectRemoteFile() {
    }
}
