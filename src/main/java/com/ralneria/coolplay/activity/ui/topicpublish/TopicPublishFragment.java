/*
 * Collects a new or edited activity topic (title, description, participant count, location and up
 * to several pictures or one video) and either hands it to TopicPublishActivity3 or uploads its
 * files and creates it through the server API. When the view model already carries a topic, that
 * topic is edited and its remote pictures are loaded. Otherwise a saved draft is restored, and any
 * draft video is re-checked or re-transcoded. One list, totalSelectFile, is shared by reference
 * with the picture grid and the full-screen viewer, so every change mutates it in place and then
 * refreshes those views. The location comes from a GPS fix requested once permissions are granted,
 * or from a picker result delivered through EventBus, and publishing is blocked until a location
 * exists.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.bm.library.Info;
import com.cyranor.uitls.utils.FileUtils;
import com.cyranor.video.bean.VideoTranscodeInfo;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MyFileSelectActivity;
import com.ralneria.coolplay.activity.MyVideoPlayActivity;
import com.ralneria.coolplay.activity.PickLocationActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity3;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.constant.ActivityConstant;
import com.ralneria.coolplay.domain.AddressInfo;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.LatLng;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.media.FileProcessHelper;
import com.ralneria.coolplay.media.ui.VideoRecordActivityV4;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.NumberInputCheck;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.CostTipDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the callback target for the full-screen viewer, the picture grid adapter, the permission
 * helper and the location helper, so most of its public methods are driven by those components
 * rather than called here.
 */
public class TopicPublishFragment extends BaseFragment implements FullScreenShowFilePageView.GetPhotoViewInfoListener, PickPictureAdapter.InteractionListener, PermissionsUtils.IPermissionsResult, LocationUtil.LocationListener {
    private static final String TAG = "TopicPublishFragment";

    private TopicPublishViewModel mViewModel;

    /**
     * Set to true only when checkHaveDraft finds a stored draft and loads it into topic.
     */
    private boolean haveDraft;
    private double TASK_AUTO_CONFIRM_THRESHOLD = 10;
    private int TASK_MIN_LIMIT = 1;//人数最小限制
    private int TASK_MAX_LIMIT = 10000;//人数最大限制

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    //内容
    @BindView(R.id.et_goods_title)
    EditText et_title;
    @BindView(R.id.et_goods_description)
    EditText et_content;
    //addressDetails
    @BindView(R.id.tv_address)
    TextView tv_address;
    //地址
    @BindView(R.id.rl_location)
    RelativeLayout rl_location;
    //图片列表
    @BindView(R.id.rv_add_picture)
    PickPicturesListView picturesListView;
    @BindView(R.id.status_bar)
    View statusBar;
    //添加任务人数
    @BindView(R.id.et_task_count)
    EditText et_taskCount;
    //大图浏览
    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    //加载进度
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.btn_publish)
    TextView btn_publish;
    @BindView(R.id.img_bg_black)
    ImageView iv_background;
    @BindView(R.id.sv_container)
    NestedScrollView sv_container;

    private static final String TOPIC_TYPE_INDUSTRY = "行业";
    public static final String TOPIC_TYPE_EXPOSE = "曝光";
    public static final String TOPIC_TYPE_AUCTION = "拍卖";
    public static final String TOPIC_TYPE_GOODS = "出售";
    private static final String TOPIC_TYPE_AREA = "地区";
    public static final String TOPIC_TYPE_REWARD = "悬赏";//悬赏


    /**
     * Starts empty and is replaced by the view model's topic when editing or by the stored draft;
     * publishTopic() fills it field by field before handing it on.
     */
    private Topic topic = new Topic();
    /**
     * True when the view model carried a topic; it relabels the screen in setupView and stops
     * publishTopic() from resetting the status to pending.
     */
    private boolean isEditTopic;
    private Boolean hasCreateLiveTopicAuthority;

    private CharSequence createLiveTopicLimitReason;
    /**
     * Set once a position is known, either restored from the topic in setupView or from a GPS fix;
     * onGranted skips a new location request while it is true.
     */
    private boolean locationSuccess;
    private MoneyInputCheck inputCheck;
    private NumberInputCheck numberInputCheck;
    private float density;
    /**
     * Null means no location has been chosen yet, which makes checkLocation show a dialog and stop
     * publishing.
     */
    private LatLng latLng;
    private String str_address;
    private boolean isSave;
    private ProgressDialog progressDialog;
    private String topicType;
    private VideoTranscodeInfo videoTranscodeInfo;
    /**
     * The file-processing task for this topic; created lazily on the first publish tap, replaced
     * while recovering a draft video, and destroyed and nulled when the video is removed.
     */
    private FileProcessHelper.TopicPublishTask topicPublishTask;
    private String framePicPath;
    private int videoSize;

    private boolean hasNotch;
    private  User loginUserInfo;

    public static final int REQUEST_CODE_PICTURE_CHOOSE = 1;
    public static final int REQUEST_CODE_RECORD_VIDEO = 2;
    public static final int REQUEST_CODE_LOCATION = 3;

    private String poiName;


    private AddressInfo addressInfo;

    /**
     * 照片最大数量
     */
    private int PICTURE_LIMIT = 9;

    /**
     * 视频最大数量
     */
    private int VIDEO_LIMIT = 1;
    /**
     * The single list shown by the picture grid and the full-screen viewer; it is never
     * reassigned, only mutated, because both views and topic.myFiles hold this same reference.
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();

    /**
     * 图片：从文章列表中选取的远程图片
     */
    private ArrayList<MyFile> selectRemotePictures = new ArrayList<>();
    /**
     * 视频：从文章列表中选取的远程视频
     */
    private ArrayList<MyFile> selectRemoteVideos = new ArrayList<>();
    /**
     * 图片：从本地选取的图片
     */
    private ArrayList<MyFile> selectLocalPictures = new ArrayList<>();
    /**
     * 视频：从本地选择的视频
     */
    private ArrayList<MyFile> selectLocalVideos = new ArrayList<>();

    /**
     * The album's own selection, passed back to EasyPhotos so earlier picks appear preselected;
     * onPictureRemove keeps it in step with selectLocalPictures.
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();


    //停止时间
    private Date stopDate;
    /**
     * Ten 365-day years in milliseconds: 3650 days × 86,400,000 ms = 315,360,000,000.
     */
    private long tenYears = TimeUnit.DAYS.toMillis(10 * 365);

    public static TopicPublishFragment newInstance() {
        return new TopicPublishFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife must bind the views here, before onActivityCreated touches any @BindView
        // field.
        View root = inflater.inflate(R.layout.topic_publish_fragment, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the EventBus subscribers onSelectLocation, refresh and onLoginSuccess;
        // onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // The view model is scoped to this fragment, and a non-null topic on it is what switches
        // the screen into edit mode.
        mViewModel = ViewModelProviders.of(this).get(TopicPublishViewModel.class);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        density = getResources().getDisplayMetrics().density;

        if (mViewModel.topic != null) {
            isEditTopic = true;
        }
        // Editing loads the topic's media and fields; a new topic instead tries to restore a
        // stored draft.
        if (isEditTopic){
            topic = mViewModel.topic;
            isEditTopic = true;
            extractFileByOldTopic();
            setupView(topic);
        }else {
            checkHaveDraft();
        }



        // The notch query answers in a callback, so the full-screen viewer is only initialised
        // once that callback runs.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch) {
                    // On notch screens the placeholder status bar view is hidden instead of being
                    // sized.
                    statusBar.setVisibility(View.GONE);
                } else {
                    // 适配软键盘挤占界面的bug
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    // 状态栏高度适配
                    setupStartBar();
                    // A height of 0 leaves the placeholder's layout height as declared in the
                    // layout.
                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams statusLayoutParams = statusBar.getLayoutParams();
                        statusLayoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(statusLayoutParams);
                    }
                }
                /*
                 * 大图浏览
                 */
                fullScreenShowFilePageView.init(totalSelectFile, TopicPublishFragment.this, hasNotch);
            }
        });
        // Hands the shared totalSelectFile list to the grid, so later in-place changes only need
        // refresh().
        picturesListView.init(false, totalSelectFile,0, 6,true,this);
    }

    @OnClick(R.id.rl_location)
    void pickLocation() {
        // Passes the current coordinates, when known, so the picker opens at the chosen point; the
        // picker is started with REQUEST_CODE_LOCATION.
        Intent intent = new Intent(getActivity(), PickLocationActivity.class);
        if (latLng != null) {
            intent.putExtra("latitude", latLng.getLatitude());
            intent.putExtra("longitude", latLng.getLongitude());
        }
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }


    @OnClick(R.id.btn_publish)
    void publishTopic(){
        // Drops repeated taps in quick succession so the next screen is not opened twice.
        if(ClickUtil.isFastClick()){
            return;
        }
        hideSoftKeyboard();
        // A logged-out user is sent to login before any field is validated.
        if (!Helper.getInstance().isLoggedIn() ){
            LoginActivity.startActivity(this.mContext,false);
            return;
        }

        // The title is required. The description is only written when non-empty, so an empty field
        // leaves any description already on the topic in place.
        String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)){
            showToast_v1("请设置活动标题");
            return;
        }
        String content = et_content.getText().toString().trim();
        if (!TextUtils.isEmpty(content)){
            topic.setDescription(content);
        }
        topic.setTitle(title);
        // New topics start as pending; an edited topic keeps the status it already has.
        if (!isEditTopic){
            topic.setStatus(ActivityConstant.TOPIC_STATUS_PENDING);
        }

        //检测位置是否为空
        if (checkLocation()) return;
        //检测网络连接是否正常
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Created once and reused by later taps, because the field is only filled while it is
        // null.
        if (topicPublishTask == null) {
            topicPublishTask = FileProcessHelper.getInstance().addFileDisposeTask();
        }
        // The count is not trimmed, so "12 " fails Integer.parseInt just as "abc" or a value
        // beyond int range does, and the field shows an error; "25" becomes a limit of 25.
        String taskCount = et_taskCount.getText().toString();
        if (TextUtils.isEmpty(taskCount)){
            showToast_v1("请设置活动人数");
            return;
        }

        try {
            topic.setLimitOfNumber(Integer.parseInt(taskCount));
        } catch (NumberFormatException e) {
            et_taskCount.setError("输入格式有误");
            return;
        }
        topic.setUid(loginUserInfo.getuId());
        // Gives the topic the same list object the grid shows, not a copy.
        topic.myFiles = totalSelectFile;

        // The topic travels to TopicPublishActivity3 as an Intent extra, which requires Topic to
        // be Serializable or Parcelable.
        Intent intent = new Intent(mContext, TopicPublishActivity3.class);
        intent.putExtra("topic",topic);
        startActivity(intent);
    }


    /**
     * Uploads the selected files first and creates the topic only after the upload completes; with
     * no files it creates the topic directly.
     */
    private void publish() {
        //图片上传  上传成功后，保存到服务器，直到完成
        if (totalSelectFile.size() > 0) {
            fileUpload();
        } else {
            //保存到服务器
            saveToService();
        }
    }

    /**
     * Confirming the cost tip opens TopicPublishActivity3 with the current topic, the same
     * hand-off publishTopic() makes.
     */
    private void showCostTipDialog() {
        CostTipDialog tipDialog = new CostTipDialog(getContext(), () -> {
            Intent intent = new Intent(mContext, TopicPublishActivity3.class);
            intent.putExtra("topic",topic);
            startActivity(intent);
        });
        tipDialog.show();
    }

    /**
     * Maps the uploader's callbacks onto this screen's toast and progress dialog; only
     * onUploadComplete moves on, to saveToService, while failure and progress leave the screen as
     * it is.
     */
    private void fileUpload() {
        FileUpLoad fileUpLoad = new FileUpLoad(getActivity(), totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onShowToast(String message) {
                showToast(btn_publish,message);
            }

            @Override
            public void onShowProgressBar(String message) {
                showProgressDialog(message);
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

            @Override
            public void onProgressChange(int currentProgress) {

            }
        });
        fileUpLoad.start();
    }

    /*
     * 保存到服务器上
     * 发布主题
     */
    private void saveToService() {
        //检测网络连接是否正常
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
        }
        // Disabling the button blocks duplicate submissions; each failure path in
        // publishTopic(Topic) enables it again.
        btn_publish.setEnabled(false);

        showProgressDialog("正在保存...");

        //发布主题
        if (totalSelectFile.size() > 0) {
            List<String> picture = new ArrayList<>();
            for (MyFile f : totalSelectFile) {
                //跳过状态为3的文件
                if (!(f.getStatus() == 3)) {
                    picture.add(f.getUrl());
                }
            }
            topic.setPicture(picture);
        }
        publishTopic(topic);
    }

    /**
     * 发布主题
     * @param topic
     */
    private void publishTopic(Topic topic) {
        // Retrofit runs the request in the background and delivers both callbacks on the main
        // thread, so the views can be touched directly there.
        ActivityService activityService = RetrofitManager.getInstance().createRequest(ActivityService.class);
        activityService.createActivity(topic).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideProgressDialog();
                CommonResult body = response.body();
                // Three outcomes: an HTTP success whose body reports an error, a full success, or
                // a failed or empty response that shows the generic busy message.
                if (response.isSuccessful() && body != null) {
                    if (body.isError()) {
                        Log.e(TAG, "发布主题失败：" + body.getErrMsg());
                        btn_publish.setEnabled(true);
                        showToast(btn_publish, body.getErrMsg());
                        return;
                    }
                    Log.d(TAG, "发布主题完成");
                    isSave = true;
                    showToast("发布成功，活动将在审核通过后可以见");
                    // The data is a fastjson JSONObject converted back into a Topic; only the
                    // server-assigned id and creation time are copied onto the local topic.
                    JSONObject json = (JSONObject) body.getData();
                    Topic resultTopic = json.toJavaObject(Topic.class);
                    topic.setActivityId(resultTopic.getActivityId());
                    topic.setCreatedAt(resultTopic.getCreatedAt());
                    // After closing the host activity, the success event is posted so every
                    // subscriber, including refresh in this class, can react.
                    getActivity().finish();

                    //发送消息
                    EventBus.getDefault().post(new TopicPublishSuccessEvent());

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
    protected void showProgressDialog(String message) {
        // One dialog is created lazily and reused, so a new message replaces the text of the
        // dialog already on screen instead of stacking another.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    protected void hideProgressDialog() {
        // Does nothing if no dialog was ever created.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * 检查位置
     *
     * @return
     */
    private boolean checkLocation() {
        //检错位置
        if (latLng == null){
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),"提示","活动位置还没有设置，去设置？",true);
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    pickLocation();
                }
            });
            confirmDialog.show();
            return true;
        }
        // Copies the whole chosen location onto the topic only once it is known to exist.
        topic.setLongitude(latLng.getLongitude());
        topic.setLatitude(latLng.getLatitude());
        topic.setAddress(str_address);
        topic.setLocate(poiName);
        topic.setAddressInfo(addressInfo);
        return false;
    }

    /**
     * 根据oldTopic 抽取相应的文件资源
     *
     */
    private void extractFileByOldTopic() {
        /*
         * 提取视频数据
         */
        totalSelectFile.addAll(selectRemoteVideos);//提取视频

        /*
         * 对远程图片进行处理 包括视频的缩略图
         */
        for (String url : topic.getPicture()) {
            selectRemotePictures.add(new MyFile(url, 0, 2));
        }
        totalSelectFile.addAll(selectRemotePictures);
        picturesListView.init(totalSelectFile,this);
    }

    /**
     * 初始化界面
     *
     * @param topic
     */
    private void setupView(Topic topic) {
        if (isEditTopic) {
            titleBar.titleView.setText("编辑");
            titleBar.getRightLayout().setFocusable(false);
            titleBar.setFocusable(false);
            btn_publish.setText("确定");
        }
        et_title.setText(topic.getTitle());
        et_content.setText(topic.getDescription());

        if (topic.getLatitude() != null && topic.getLongitude() != null) {
            str_address = topic.getAddress();
            poiName = topic.getLocate();
            addressInfo = topic.getAddressInfo();
            latLng = new LatLng(topic.getLatitude(), topic.getLongitude());
            tv_address.setText(str_address);
            locationSuccess = true;
        }
        topicType = topic.getType();
    }

    /**
     * 检查是否有草稿
     */
    private void checkHaveDraft() {
        Topic topicDraft = PreferenceManager.getInstance().getTopicPublishDraft();
        if (topicDraft != null) {
            haveDraft = true;
            topic = topicDraft;
            Log.i(TAG, "onCreate: " + JSONObject.toJSONString(topic));
            setupView(topic);
            for (int i = 0; i < totalSelectFile.size();i++) {
                //如果是视频文件，则判断文件是否存在 如果不存在，判断VideoTranscodeInfo信息是否为空，是否能进行转码，
                MyFile myFile = totalSelectFile.get(i);
                if (myFile.getType() == Constant.MY_FILE_TYPE_VIDEO) {
                    if (!FileUtils.fileExists(myFile.getVideoCover())){
                        Log.e(TAG, "checkHaveDraft: 视频封面不存在，作删除视频处理");
                        // Decrementing i after a removal keeps the next element from being
                        // skipped. For [video, picture], removing the video at i=0 sets i to -1,
                        // and the loop increment brings it back to 0, where the picture is
                        // checked.
                        totalSelectFile.remove(i);
                        i--;
                        continue;
                    }
                    if (myFile.getStatus() == 4) {
                        if (recoverVideoByVideoTranscodeInfo()) {
                            continue;
                        }  else {
                            //如果原始文件和转码文件都不存才，则删除视频
                            totalSelectFile.remove(i);
                            i--;
                            continue;
                        }

                    } else {
                        if (FileUtils.fileExists(myFile.getUrl())) {
                            Log.i(TAG, "checkHaveDraft: 草稿中的视频文件中已经转码，且存在，不做处理");
                            continue;
                        } else {
                            Log.i(TAG, "checkHaveDraft: 草稿中已经转码完成的视频可能已经被删除，尝试从转码信息中，重新转码，恢复视频文件");

                            if (recoverVideoByVideoTranscodeInfo()) {
                                //如果相对应视频转码任务存在，则监听其状态
                                myFile.setStatus(4);
                                continue;
                            } else {
                                //如果原始文件和转码文件都不存才，则删除视频
                                totalSelectFile.remove(i);
                                i--;
                                continue;
                            }



                        }
                    }


                } else {
                    Log.i(TAG, "checkHaveDraft: " + myFile.toString());
                }
            }
        }
    }



    /**
     * 从转码信息中，恢复视频视频
     */
    private boolean recoverVideoByVideoTranscodeInfo() {
        videoTranscodeInfo = PreferenceManager.getInstance().getVideoTranscodeInfo();
        if (videoTranscodeInfo == null || videoTranscodeInfo.getTaskId() == null) {
            Log.e(TAG, "recoverVideoByVideoTranscodeInfo: 转码信息不完成，无法恢复视频文件"+JSONObject.toJSONString(videoTranscodeInfo));
           return false;
        } else {
            topicPublishTask = FileProcessHelper.getInstance().getTaskByTaskId(videoTranscodeInfo.getTaskId());
            if (topicPublishTask != null) {
                Log.i(TAG, "recoverVideoByVideoTranscodeInfo: 转码任务存在，中断设置为草稿，重新设置转码监听");
                topicPublishTask.interruptSaveToDraft();
                setVideoTranscodeListener(topicPublishTask);
            } else {
                //原始文件存在则重新生成转码任务，开启开始，文件还原
                if (videoTranscodeInfo.checkFileFull()) {
                    Log.i(TAG, "recoverVideoByVideoTranscodeInfo: 原始文件完整，重新生成转码任务，开始转码");

                    topicPublishTask = FileProcessHelper.getInstance().addVideoDisposeTask(videoTranscodeInfo);
                    setVideoTranscodeListener(topicPublishTask);
                    topicPublishTask.startDispose();
                }else{
                    Log.e(TAG, "recoverVideoByVideoTranscodeInfo:原始文件已经被删除，无法从转码信息中重新转码生存视频文件");
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * On completion, the first video in totalSelectFile gets the transcoded path and status 0, and
     * the grid is refreshed; the method returns after that first video. Progress and failure do
     * nothing here.
     */
    private void setVideoTranscodeListener(FileProcessHelper.TopicPublishTask topicPublishTask) {
        topicPublishTask.setVideoTranscodeListener(new FileProcessHelper.VideoTranscodeListener() {
            @Override
            public void onVideoTranscodeProgress(int progress) {

            }

            @Override
            public void onVideoTranscodeFail() {
            }

            @Override
            public void onVideoTranscodeComplete(String videoPath) {
                Log.i(TAG, "onVideoTranscodeComplete: 视频编解码完成");
                for (MyFile myFile : totalSelectFile) {
                    if (myFile.getType() == Constant.MY_FILE_TYPE_VIDEO) {
                        myFile.setUrl(videoPath);
                        myFile.setStatus(0);
                        picturesListView.refresh();
                        return;
                    }
                }
            }
        });
    }

    @Override
    public Info onGetPhotoViewInfo(int index) {
        MyFile myFile = totalSelectFile.get(index);
        return picturesListView.getPositionInfo(myFile);

    }

    @Override
    public void onSelectRemoteFile() {
        ArrayList<MyFile> allSelectedFile = new ArrayList<>(totalSelectFile);
        allSelectedFile.removeAll(selectLocalVideos);
        allSelectedFile.removeAll(selectLocalPictures);
        MyFileSelectActivity.startActivity(getActivity(), VIDEO_LIMIT - selectLocalVideos.size(), PICTURE_LIMIT - selectLocalPictures.size(), false,allSelectedFile, REQUEST_CODE_PICTURE_CHOOSE);
    }

    @Override
    public void onPickNewPicture(int remainSize) {
        // Opens the album with the previous picks preselected and room for 6 minus the remote
        // pictures; with 2 remote pictures, up to 4 can be chosen.
        EasyPhotos.createAlbum(this,true,GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(6 - selectRemotePictures.size())
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The album returns the full new selection, so every old local picture is
                        // removed from the shared list and the local list is rebuilt from scratch
                        // instead of being merged.
                        selectPhotos = photos;
                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();

                        for (Photo photo : photos) {
                            Log.i(TAG, "onResult: " + photo.toString());
                            selectLocalPictures.add(new MyFile("content://media/" + photo.uri.getPath(), 0, 0));
                        }
                        totalSelectFile.addAll(selectLocalPictures);
                        picturesListView.refresh();
                        fullScreenShowFilePageView.refresh();
                    }
                });
    }

    @Override
    public void onShowBigImage(MyFile myFile, Info clickInfo) {
        // Status 4 marks a video still being transcoded, so it cannot be opened in the viewer yet.
        if (myFile.getStatus() == 4) {
            showToast("视频转码处理中，暂不能播放");
        } else {
            fullScreenShowFilePageView.showBigPictures(totalSelectFile.indexOf(myFile), clickInfo);
        }
    }

    @Override
    public void onCreateVideo(View v, int remainSize) {
        startRecordVideo();
    }

    @Override
    public void onShowVideo(MyFile myFile, int position) {
        showVideo(myFile.getUrl());
    }

    @Override
    public void onPictureRemove(int position, MyFile picture) {
        // A status other than 2 is treated as a local pick. It is dropped from selectLocalPictures
        // and from the album selection, so reopening the album does not preselect it again.
        if (picture.getStatus() != 2) {
            selectLocalPictures.remove(picture);
            //非网络路径：去除"content://media/"前缀后，在选择图片中去除该项
            for (int i = 0; i < selectPhotos.size(); i++) {
                if (TextUtils.equals(selectPhotos.get(i).uri.getPath(), picture.getUrl().substring(16))) {
                    selectPhotos.remove(i);
                    break;
                }
            }
        } else {
            selectRemotePictures.remove(picture);
        }
        fullScreenShowFilePageView.refresh();
    }

    @Override
    public void onVideoRemove(int position, MyFile video) {
        // A local video also has its cover file deleted. Any processing task is destroyed and
        // cleared, so the next publish tap creates a fresh one.
        if (video.getStatus() == 2) {
            selectRemoteVideos.remove(video);
        } else {
            //将视频封面进行移除
            selectLocalVideos.remove(video);
            com.ralneria.coolplay.utils.FileUtils.deleteFile(new File(video.getVideoCover()));
        }
        fullScreenShowFilePageView.refresh();
        //取消视频任务的处理
        if (topicPublishTask != null) {
            topicPublishTask.destroy();
            topicPublishTask = null;
        }
    }

    private void startRecordVideo() {
        // A negative free-size result skips the check; only a value from 0 up to 49 blocks
        // recording with a toast.
        long sdCardSize = com.ralneria.coolplay.utils.FileUtils.getSDFreeSize();
        if (sdCardSize >= 0 && sdCardSize < 50) {
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
        Intent intent = new Intent(getActivity(), VideoRecordActivityV4.class);
        startActivity(intent);
    }

    private void showVideo(String videoPath) {
        // Builds an explicit intent for MyVideoPlayActivity, so the fixed URI is only carried as
        // data and does not choose the receiver.
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, getActivity(), MyVideoPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("framePicPath", framePicPath);
        intent.putExtra("videoSize", videoSize);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Permissions are checked on every onStart, and the helper answers through onGranted or
        // onDenied.
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        //权限检查
        PermissionsUtils.getInstance().checkPermissions(getActivity(), permissions, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result so PermissionsUtils can decide between onGranted and
        // onDenied.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 授予所有权限
     */
    @Override
    public void onGranted() {
        Log.i(TAG, "onGranted: 权限已经获取");
        //定位获取
        if (!locationSuccess) {
            initLocation();
        }
    }

    /**
     * 权限被拒绝
     *
     * @param permissions
     */
    @Override
    public void onDenied(final List<String> permissions) {
        // Collapses the denied permissions into readable labels: fine and coarse location share
        // one label, and read and write storage share another. Denying fine location, read and
        // write yields "[位置] [储存空间]", joined by single spaces with no trailing space.
        StringBuilder strb = new StringBuilder();
        List<String> tips = new ArrayList<>();
        for (String permission : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (!tips.contains("[位置]")) {
                    tips.add("[位置]");
                }
                continue;
            }
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!tips.contains("[储存空间]")) {
                    tips.add("[储存空间]");
                }
                continue;
            }
            if (Manifest.permission.CAMERA.equals(permission)) {
                tips.add("[相机]");
            }
        }
        for (int index = 0; index < tips.size(); index++) {
            if (index != tips.size() - 1) {
                strb.append(tips.get(index) + " ");
            } else {
                strb.append(tips.get(index));
            }
        }
        // Confirming opens this app's details page in system settings, where the permissions can
        // be enabled.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提醒", "使用 " + strb.toString() + "的权限被禁止，去设置？", "去设置", "取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {

            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consumes the first back press, so the dialog cannot be dismissed with the back
                // key; together with setCanceledOnTouchOutside(false), only its buttons close it.
                return i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initLocation() {
        Log.i(TAG, "initLocation: 准备定位，，，");
        // Registers this fragment with the location helper; the answer arrives in locationSuccess
        // or onLocationFail.
        LocationUtil.getInstance().setLocationListener(this, true);
    }



    /**
     * 定位成功的回调函数
     *
     * @param myLocation
     */
    @Override
    public void locationSuccess(MyLocation myLocation) {
        // Stores the fix for checkLocation. The label shows the POI name, while str_address keeps
        // the full address that is sent with the topic. addressInfo is created on first use and
        // then updated in place.
        Log.i(TAG, "locationSuccess: 定位成功 ，经纬度：" + myLocation.getLatitude() + "   " + myLocation.getLongitude() + "位置：" + myLocation.getAddress());
        locationSuccess = true;
        latLng = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
        str_address = myLocation.getAddress();
        poiName = myLocation.getPoiName();
        tv_address.setText(poiName);
        if (addressInfo == null) {
            addressInfo = new AddressInfo();
        }
        // An empty adCode keeps the previous adcode instead of parsing, as in onSelectLocation.
        if (!TextUtils.isEmpty(myLocation.getAdCode())) {
            addressInfo.setAdcode(Integer.parseInt(myLocation.getAdCode()));
        }
        addressInfo.setCity(myLocation.getCity());
        addressInfo.setDistrict(myLocation.getDistrict());
        addressInfo.setProvince(myLocation.getProvince());


    }

    /**
     * 定位失败的回调函数
     */
    @Override
    public void onLocationFail() {
        //这里只做定位请求，尝试定位，不对其结果做任何处理
        LocationUtil.getInstance().clear(this);
    }

    @Subscribe
    public void onSelectLocation(MyLocation myLocation) {
        latLng = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
        str_address = myLocation.getAddress();
        poiName = myLocation.getPoiName();
        tv_address.setText(poiName);
        if (addressInfo == null) {
            addressInfo = new AddressInfo();
        }
        if (!TextUtils.isEmpty(myLocation.getAdCode())) {
            addressInfo.setAdcode(Integer.parseInt(myLocation.getAdCode()));
        }
        addressInfo.setCity(myLocation.getCity());
        addressInfo.setDistrict(myLocation.getDistrict());
        addressInfo.setProvince(myLocation.getProvince());
    }
    @Subscribe
    public void refresh(TopicPublishSuccessEvent event){
        getActivity().finish();
    }

    @Subscribe
    public void onLoginSuccess(UserInfoChangeEvent event) {
       loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();

    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and drops the location listener, pairing with the
        // registrations made in onActivityCreated and initLocation.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocationUtil.getInstance().clear(this);
    }
}
