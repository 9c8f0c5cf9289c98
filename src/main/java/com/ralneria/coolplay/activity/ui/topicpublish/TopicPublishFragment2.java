/*
 * Collects a start time, an optional latest-exit time and a price for a topic kept in an
 * activity-scoped view model, then sends the topic to the server through ActivityService. The
 * start picker sets startDate. The switch opens a second picker whose result reaches onDateSet and
 * is kept only if it is not after startDate. A publish click validates input, fills fixed tag and
 * type values and the cost, then calls publish(), either at once or after a cost-tip dialog
 * confirms a zero price. publish() uploads any selected files first, then saveToService() builds
 * the picture list and publishTopic(Topic) posts the request.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.CostTipDialog;
import com.ralneria.coolplay.widget.MyTimePickerDialog;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnDateSetListener so the exit-time picker can call back into onDateSet; the
 * start-time picker uses its own anonymous listener instead.
 */
public class TopicPublishFragment2 extends BaseFragment implements OnDateSetListener {
    private static final String TAG = "TopicPublishFragment";

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.btn_publish)
    TextView btn_publish;
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.tv_out_date)
    TextView tv_outDate;
    @BindView(R.id.switch_btn)
    Switch switch_btn;
    @BindView(R.id.tv_starting_date)
    TextView tv_startDate;
    @BindView(R.id.et_normal_price)
    EditText et_normalPrice;
    @BindView(R.id.tv_label_1)
    TextView tv_label;
    @BindView(R.id.rl_out_time)
    ViewGroup rl_outTime;
    /**
     * Both dates stay null until picked; outDate is stored only when it is not after startDate,
     * and it is cleared whenever the switch turns off.
     */
    private Date startDate, outDate;
    /**
     * Copy of topic.myFiles taken when the activity is created; its size decides whether publish()
     * uploads before saving and whether a picture list is built.
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();

    private boolean hasNotch;
    /**
     * Created lazily by showProgressDialog and reused for every later message.
     */
    private ProgressDialog progressDialog;
    private User loginUserInfo;
    /**
     * The same object as mViewModel.topic, so fields set here are visible to anything else reading
     * that view model.
     */
    private Topic topic;
    private TopicPublishViewModel mViewModel;

    public static TopicPublishFragment2 newInstance() {
        return new TopicPublishFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_publish_fragment2, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity rather than to this fragment, so the topic is shared with other
        // fragments of the same activity.
        mViewModel = ViewModelProviders.of(getActivity()).get(TopicPublishViewModel.class);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        density = getResources().getDisplayMetrics().density;
        // Requires the activity to have set mViewModel.topic before this runs; a null topic would
        // fail on the next line.
        topic = mViewModel.topic;
        if (topic.myFiles != null) {
            // Clearing first keeps files from being added twice if this method runs again on the
            // same instance.
            totalSelectFile.clear();
            totalSelectFile.addAll(topic.myFiles);
        }

        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only opens the picker; dateChoose or onDateSet turn it
                // back off when no valid time results, which lands in the else branch and clears
                // the exit time.
                if (isChecked) {
                    dateChoose();
                } else {
                    outDate = null;
                    tv_outDate.setText("");
                    tv_label.setTextColor(getResources().getColor(R.color.text_gray, null));
                }
            }
        });


        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                // With a notch the spacer view is hidden; otherwise it is sized to the status bar
                // height so the content starts below it.
                if (hasNotch) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();
                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    // A height of zero leaves the layout's own height untouched.
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }

                }
            }
        });


        et_normalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The exit-time row shows only while a price is typed; for example, deleting "20"
                // back to empty hides the row again.
                if (!TextUtils.isEmpty(s.toString())) {
                    rl_outTime.setVisibility(View.VISIBLE);
                } else {
                    rl_outTime.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Opens the exit-time picker, whose result arrives in onDateSet through setCallBack(this). The
     * exit time is checked against startDate, so a start time must exist first; without one the
     * switch is reset and no picker opens.
     */
    void dateChoose() {
        if (startDate == null) {
            showToast("请先设置活动开始时间");
            switch_btn.setChecked(false);
            return;
        }
        MyTimePickerDialog mDialogAll = new MyTimePickerDialog.Builder()
                .setCallBack(this)
                .setCyclic(false)
                .setTitleStringId("活动最晚退出时间设置")
                .setType(Type.MONTH_DAY_HOUR_MIN)
                .setThemeColor(Color.parseColor("#FF6100"))
                .build();
        mDialogAll.show(getFragmentManager(), "all");
        // If the dialog closes without a valid time having been stored, the switch is reset so it
        // does not stay on without an exit time.
        mDialogAll.setOnDestroyListener(() -> {
            if (outDate == null) {
                switch_btn.setChecked(false);
            }
        });

    }

    /**
     * Opens the start-time picker; its anonymous callback stores the chosen date and shows it in
     * yyyy-MM-dd HH:mm form.
     */
    @OnClick(R.id.rl_pick_time)
    void startDateChoose() {
        TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        startDate = new Date(millseconds);
                        tv_startDate.setText(DateUtils.dateToString(startDate, "yyyy-MM-dd HH:mm"));
                    }
                })
                .setCyclic(false)
                .setTitleStringId("活动时间选择")
                .setType(Type.MONTH_DAY_HOUR_MIN)
                .setThemeColor(Color.parseColor("#FF6100"))
                .build();
        mDialogAll.show(getFragmentManager(), "all");
    }

    /**
     * Checks run in order: login, start date, network. Then the fixed fields are filled and
     * the price decides whether the topic is published at once or after a confirmation.
     */
    @OnClick(R.id.btn_publish)
    void publishTopic() {
        // Drops repeated taps before any check runs.
        if (ClickUtil.isFastClick()) return;
        hideSoftKeyboard();
        if (!Helper.getInstance().isLoggedIn()) {
            // Not logged in: opens the login screen and leaves the topic unchanged.
            LoginActivity.startActivity(mContext, false);
            return;
        }
        if (startDate == null) {
            showToast_v1("请设置活动开始时间");
            return;
        }
        // The times are written to the shared topic before the network check, so they stay there
        // even if publishing stops at that check.
        topic.setStartTime(DateUtils.dateToString(startDate, "yyyy-MM-dd HH:mm"));
        if (outDate != null)
            topic.forbidExitAt = DateUtils.dateToString(outDate, "yyyy-MM-dd HH:mm");
        else
            topic.forbidExitAt = null;
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        // Tags and type are fixed values that overwrite whatever the topic held.
        ArrayList<String> tags = new ArrayList<>();
        tags.add("骑行");
        tags.add("烧烤");
        topic.setTag(tags);
        topic.setType("1");

        topic.setUid(loginUserInfo.getuId());
        String cStr = et_normalPrice.getText().toString().trim();
        // An empty or non-positive price stores a cost of 0 and waits for the cost-tip dialog,
        // whose callback calls publish().
        if (TextUtils.isEmpty(cStr)) {
            topic.setCost(0);
            showCostTipDialog();
            return;
        } else {
            double  cost = Utils.moneyFormatStringToDouble(cStr);
            if (Double.compare(cost, 0) <= 0) {
                topic.setCost(0);
                showCostTipDialog();
                return;
            }
            // The cost is stored in hundredths of the entered amount: if the text parses to 12.5,
            // Math.round(1250.0) gives a stored cost of 1250.
            topic.setCost((int) Math.round(cost*100));
        }
        publish();
    }

    /**
     * Both paths end in saveToService; with files, it runs only after FileUpLoad reports
     * onUploadComplete.
     */
    private void publish() {
        if (totalSelectFile.size() > 0) {
            fileUpload();
        } else {
            saveToService();
        }
    }

    private void showCostTipDialog() {
        // For a zero price, this callback is the only route to publish().
        new CostTipDialog(getContext(), () -> publish()).show();
    }

    /**
     * Uploads the selected files and forwards toast and progress-dialog requests to this fragment;
     * saving starts from onUploadComplete.
     */
    private void fileUpload() {
        FileUpLoad fileUpLoad = new FileUpLoad(getActivity(), totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onShowToast(String msg) {
                showToast(btn_publish, msg);
            }

            @Override
            public void onProgressChange(int percent) {

            }

            @Override
            public void onShowProgressBar(String msg) {
                showProgressDialog(msg);
            }

            @Override
            public void onHideProgressBar() {
                hideProgressDialog();
            }

            @Override
            public void onUploadComplete() {
                saveToService();
            }

            @Override
            public void onUploadFail() {
            }
        });
        fileUpLoad.start();
    }

    /**
     * Repeats the network check because it can also be reached after an upload. The publish button
     * is disabled before the request, and the response handlers re-enable it on every failure
     * path.
     */
    private void saveToService() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        btn_publish.setEnabled(false);
        showProgressDialog("正在保存...");
        // The picture list is replaced only when files were selected; otherwise the topic keeps
        // its current picture value.
        if (totalSelectFile.size() > 0) {
            List<String> fileUrlList = new ArrayList<>();
            for (MyFile myFile : totalSelectFile) {
                // files with status 3 are left out of the picture list
                if (myFile.getStatus().intValue() != 3)
                    fileUrlList.add(myFile.getUrl());
            }
            topic.setPicture(fileUrlList);
        }
        publishTopic(topic);
    }

    /**
     * Posts the topic with ActivityService.createActivity and handles the reply on the callback.
     * On success the response data is read as a fastjson JSONObject, its id and creation time are
     * copied onto the passed topic, a TopicPublishSuccessEvent is posted and the activity is
     * finished. An error result, an unsuccessful response or a failure each re-enables the button
     * and shows a message.
     */
    private void publishTopic(Topic topic) {
        RetrofitManager.getInstance().createRequest(ActivityService.class).createActivity(topic).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideProgressDialog();
                CommonResult result = response.body();
                // A successful HTTP status with a null body goes to the else branch, the same as
                // an HTTP error.
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "发布主题失败：" + result.getErrMsg());
                        btn_publish.setEnabled(true);
                        showToast(btn_publish, result.getErrMsg());
                    } else {
                        Log.d(TAG, "发布主题完成");
                        showToast("发布成功，活动将在审核通过后可以见");
                        JSONObject jsonObject = (JSONObject) result.getData();
                        // Only activityId and createdAt are taken from the server's copy; the
                        // other local fields are kept.
                        Topic topic1 = jsonObject.toJavaObject(Topic.class);
                        topic.setActivityId(topic1.getActivityId());
                        topic.setCreatedAt(topic1.getCreatedAt());
                        EventBus.getDefault().post(new TopicPublishSuccessEvent());
                        // getActivity() can be null if the fragment was detached while the request
                        // was running.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }

                    }
                } else {
                    btn_publish.setEnabled(true);
                    Log.e(TAG, "发布主题失败：" + response.message());
                    showToast(btn_publish, getString(R.string.system_busy));
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                btn_publish.setEnabled(true);
                Log.e(TAG, "发布主题失败：" + t.getMessage());
                t.printStackTrace();
                hideProgressDialog();
                showToast(btn_publish, getString(R.string.system_busy));
            }
        });
    }

    @Override
    protected void showProgressDialog(String msg) {
        // Reuses one dialog, so a call made while it is already showing only changes the message.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected void hideProgressDialog() {
        // A dialog that was never created is skipped; an existing one is dismissed whether it is
        // showing or not.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the exit-time picker's result; startDate is non-null here because dateChoose opens
     * this picker only after that check. With a start of 10:00, an exit at 10:30 turns the switch
     * off, which clears the exit time through the switch listener, while an exit at 09:30 is
     * stored and the label turns black.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Log.e(TAG, "onDateSet: " + millseconds);
        Date outDate = new Date(millseconds);
        // the exit deadline must not be later than the start time
        if (startDate.compareTo(outDate) < 0) {
            switch_btn.setChecked(false);
            showToast("退出活动截止时间不能在活动开始时间之后");
            return;
        }
        this.outDate = new Date(millseconds);
        tv_outDate.setText(DateUtils.dateToString(this.outDate, "yyyy-MM-dd HH:mm"));
        tv_label.setTextColor(getResources().getColor(R.color.text_black, null));

    }
}
