/*
 * Lets a user compose an activity topic with a title, description, pictures or a video, a date
 * range, a location, a price and a participant count, then publish it. The screen starts as an
 * edit of a topic passed in the intent, as a restored draft from PreferenceManager, or blank. All
 * chosen media sit in totalSelectFile, which both the thumbnail list and the full-screen pager
 * render. Four side lists record which entries are local or remote pictures or videos, so each
 * picker replaces only its own share. Video transcoding runs in FileProcessHelper tasks whose
 * completion listener the activity re-binds after onNewIntent or a draft restore. Publishing
 * validates the form, uploads files through FileUpLoad and then posts the topic with Retrofit;
 * leaving with unsaved content offers to store a draft instead.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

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
import com.ralneria.coolplay.adapter.MenuArrayAdapter;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.constant.ActivityConstant;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.LatLng;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.media.FileProcessHelper;
import com.ralneria.coolplay.media.ui.VideoRecordActivityV4;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.MoonUtils;
import com.ralneria.coolplay.utils.NumberInputCheck;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.DateChooseDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements three callbacks: PickPictureAdapter for thumbnail-list actions,
 * FullScreenShowFilePageView for the on-screen geometry that drives the pager's open and close
 * animation, and LocationUtil for location results.
 */
public class TopicPublishActivity extends BaseActivity implements PickPictureAdapter.InteractionListener, FullScreenShowFilePageView.GetPhotoViewInfoListener, LocationUtil.LocationListener {

    /**
     * Chinese labels for topic categories; the public ones are visible to other classes.
     */
    private static final String TOPIC_TYPE_AREA = "地区";
    private static final String TOPIC_TYPE_INDUSTRY = "行业";
    public static final String TOPIC_TYPE_GOODS = "出售";
    public static final String TOPIC_TYPE_AUCTION = "拍卖";
    public static final String TOPIC_TYPE_REWARD = "悬赏";
    public static final String TOPIC_TYPE_EXPOSE = "曝光";

    /**
     * Request codes handed to started screens and matched by the switch in onActivityResult.
     */
    public static final int REQUEST_CODE_PICTURE_CHOOSE = 1;
    public static final int REQUEST_CODE_RECORD_VIDEO = 2;
    public static final int REQUEST_CODE_LOCATION = 3;

    private static String TAG = TopicPublishActivity.class.getSimpleName();
    @BindView(R.id.et_goods_description)
    EditText et_content;//描述
    @BindView(R.id.et_goods_title)
    EditText et_title;//标题
    /**
     * Price row container, toggled only through showNormalPriceLayout and hideNormalPriceLayout,
     * which check isShown first.
     */
    @BindView(R.id.rl_normal_price)
    View rl_NormalPrice;
    /**
     * Thumbnail grid that is given the same totalSelectFile instance, so every change to that list
     * must be followed by picturesListView.refresh() to be seen.
     */
    @BindView(R.id.rv_add_picture)
    PickPicturesListView picturesListView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.img_bg_black)
    ImageView iv_background;//背景图
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.tv_price_tag)
    TextView tv_priceTag;//标题，"价格？"、
    @BindView(R.id.et_normal_price)
    EditText et_normalPrice;//价格
    /**
     * Full-screen pager over totalSelectFile; it is initialised only inside the notch callback in
     * onCreate, and onBackPress closes it before doing anything else.
     */
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    @BindView(R.id.rl_location)
    RelativeLayout rl_location;
    @BindView(R.id.tv_address)
    TextView tv_address;//地址
    @BindView(R.id.tv_starting_date)
    TextView tv_startDate;
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.tv_stop_date)
    TextView tv_stopDate;
    @BindView(R.id.sv_container)
    NestedScrollView sv_container;
    @BindView(R.id.btn_publish)
    Button btn_publish;
    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;
    /**
     * Participant-count field, checked by NumberInputCheck when the reward layout is shown and
     * parsed into limitOfNumber by publishTopic.
     */
    @BindView(R.id.et_task_count)
    EditText et_taskCount;
    @BindView(R.id.cl_task_config)
    ConstraintLayout cl_taskConfig;

    /**
     * Both set only by checkCreateAuthority when the server answers with the create-limit code;
     * the reason text highlights the title of the topic the user already manages.
     */
    private CharSequence createLiveTopicLimitReason;
    private Boolean hasCreateLiveTopicAuthority;

    /**
     * Screen density, read in onCreate before initTitleBar, which needs it to turn 30 dp into
     * pixels.
     */
    private float density;
    /**
     * Filled in asynchronously by the notch callback; decides whether the status-bar spacer is
     * sized or hidden.
     */
    private boolean hasNotch;
    private User loginUserInfo;
    /**
     * Created lazily and only once by initMoneyInputLister and setTaskCountChangeListener; the
     * null checks there keep a second TextWatcher from being attached on repeated calls.
     */
    private MoneyInputCheck inputCheck;
    private NumberInputCheck numberInputCheck;

    /**
     * The topic being built; onCreate may replace it with the intent's topic or the stored draft,
     * and publishTopic, checkLocation and saveToService fill it in before it is sent or saved to a
     * draft.
     */
    private Topic topic = new Topic();
    /**
     * Set together by the date dialog; publishing needs both, but only startDate is formatted into
     * the topic.
     */
    private Date startDate;
    private Date stopDate;
    private String str_address;
    private String topicType;

    /**
     * Null means no location yet; checkLocation blocks publishing on null. It is set from an
     * edited topic, from a successful location fix, or from PickLocationActivity's result.
     */
    private LatLng latLng;//经纬度
    /**
     * Once true, onStart stops requesting a new location fix, so a location restored or picked
     * earlier is not replaced on every return to the screen.
     */
    private boolean locationSuccess;//定位成功标志，防止重复定位

    /**
     * Pictures and videos are capped across both sources: the remote picker is offered
     * PICTURE_LIMIT minus local pictures and the album PICTURE_LIMIT minus remote pictures; with 3
     * local pictures the remote picker may add 6.
     */
    private int PICTURE_LIMIT = 9;
    private int VIDEO_LIMIT = 1;
    /**
     * Ordered list of every chosen file. Videos are inserted at index 0 and pictures appended.
     * Each side list below is a subset of it, and removeAll on this list relies on MyFile equality
     * to drop a side list's entries.
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    private ArrayList<MyFile> selectRemotePictures = new ArrayList<>();
    private ArrayList<MyFile> selectRemoteVideos = new ArrayList<>();
    private ArrayList<MyFile> selectLocalPictures = new ArrayList<>();
    private ArrayList<MyFile> selectLocalVideos = new ArrayList<>();
    /**
     * The album's own selection, handed back to EasyPhotos so it shows earlier picks as checked;
     * onPictureRemove deletes the matching entry when a local picture is removed.
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();
    /**
     * Size and cover of the last recorded video, taken from the recording result and forwarded by
     * showVideo to the player.
     */
    private int videoSize;
    private String framePicPath;
    /**
     * Set after the server accepts the topic; onBackPress then finishes at once instead of
     * offering a draft.
     */
    private boolean isSave;

    /**
     * Transcode description from onNewIntent or from preferences; saveToDraft stores it again so
     * checkHaveDraft can restart the transcode later.
     */
    private VideoTranscodeInfo videoTranscodeInfo;

    private boolean isEditTopic;
    /**
     * File or video processing task for this topic. It is reused by publishTopic, destroyed when a
     * video is removed or the draft is discarded, and only detached from its listener in
     * onDestroy.
     */
    private FileProcessHelper.TopicPublishTask topicPublishTask;
    /**
     * True while the screen holds a draft loaded from preferences; onDestroy deletes the stored
     * draft while this is still true, so saving a new draft first sets it to false.
     */
    private boolean haveDraft;//是否有草稿存在
    private double TASK_AUTO_CONFIRM_THRESHOLD = 10;
    /**
     * Inclusive range for the participant count, also used in the error messages.
     */
    private int TASK_MIN_LIMIT = 1;
    private int TASK_MAX_LIMIT = 10000;

    /**
     * Puts the topic under the "topic" extra, which onCreate reads to switch into edit mode.
     */
    public static void startActivity(Context context, Topic_1 topic) {
        context.startActivity(new Intent(context, TopicPublishActivity.class).putExtra("topic", topic));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        // Captured once; its user id becomes the topic's uid when publishing.
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        ButterKnife.bind(this);


        // Must come before initTitleBar, which sizes the right image from density.
        density = getResources().getDisplayMetrics().density;

        //1. 获得页面启动的信息，如果有编辑参数，则为编辑任务，否则是新任务
        Topic topic = getIntent().getParcelableExtra("topic");
        if (topic != null) {
            isEditTopic = true;
        }
        // Runs after isEditTopic is set, because in edit mode initTitleBar returns before
        // attaching the category menu.
        initTitleBar();

        //2. 准备新任务的页面，首先会检测草稿箱，如果草稿箱有任务，就用草稿箱的任务替换空白的任务， 然后填充页面
        if (isEditTopic) {
            this.topic = topic;
            isEditTopic = true;
            extractFileByOldTopic();
            setupView(this.topic);
        } else {
            checkHaveDraft();
        }

        //3. 检测刘海屏
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (!hasNotch) {
                    // Without a notch the keyboard helper is attached and the spacer view takes
                    // the system status-bar height; a reported height of 0 leaves the spacer at
                    // its layout height. With a notch the spacer is removed.
                    SoftKeyboardFixerForFullscreen.assistActivity(TopicPublishActivity.this);
                    setupStatusBar();
                    int statusBarHeight = Utils.getStatusBarHeight(TopicPublishActivity.this);
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                } else {
                    statusBar.setVisibility(View.GONE);
                }
                fullScreenShowFilePageView.init(totalSelectFile, TopicPublishActivity.this, hasNotch);
            }
        });

        picturesListView.init(totalSelectFile, this);


    }


    /**
     * 编辑外部选择的文件
     */
    private void extractFileByOldTopic() {
        // Each picture URL becomes MyFile(url, 0, 2); status 2 is what the rest of the screen
        // treats as a remote file. Videos from selectRemoteVideos are placed first, keeping videos
        // ahead of pictures.
        totalSelectFile.addAll(selectRemoteVideos);
        for (String picture : topic.getPicture()) {
            selectRemotePictures.add(new MyFile(picture, 0, 2));
        }
        totalSelectFile.addAll(selectRemotePictures);
        picturesListView.init(totalSelectFile, this);
    }

    /**
     * 用主题信息初始化页面的内容
     */
    private void setupView(Topic topic) {
        // In edit mode the price and count fields become non-focusable so they cannot be typed
        // into, the title and button text change, and the title bar is made non-focusable.
        if (isEditTopic) {
            //在编辑模式下，不能修改限制数量和价格
            et_taskCount.setFocusable(false);
            et_normalPrice.setFocusable(false);
            titleBar.titleView.setText("编辑");
            titleBar.getRightLayout().setFocusable(false);
            titleBar.setFocusable(false);
            btn_publish.setText("确定");
        }

        et_title.setText(topic.getTitle());
        et_content.setText(topic.getDescription());
        // The location is restored only when both coordinates are present; setting locationSuccess
        // keeps onStart from replacing it with a fresh fix.
        if (topic.getLatitude() != null && topic.getLongitude() != null) {
            str_address = topic.getLocate();
            latLng = new LatLng(topic.getLatitude(), topic.getLongitude());
            tv_address.setText(str_address);
            locationSuccess = true;
        }
        // Kept so saveToDraft can write the type back unchanged.
        topicType = topic.getType();
    }

    /**
     * Loads a stored draft, if any, into the form and the file list. It drops videos whose cover
     * file is gone, then checks or restarts their transcoding, and finally sorts the surviving
     * files into the four side lists.
     */
    private void checkHaveDraft() {
        Topic topic = PreferenceManager.getInstance().getTopicPublishDraft();
        if (topic != null) {
            haveDraft = true;
            this.topic = topic;
            Log.i(TAG, "onCreate: " + JSONObject.toJSONString(this.topic));
            setupView(topic);
            // The draft's files are kept beside it; see saveToDraft.
            if (topic.myFiles != null) {
                totalSelectFile.addAll(topic.myFiles);
            }
            //如果有草稿,看是视频文件还是图片文件，如果是视频文件，就转码
            for (int i = 0; i < totalSelectFile.size(); i++) {
                MyFile myFile = totalSelectFile.get(i);
                if (myFile.getType() == Constant.MY_FILE_TYPE_VIDEO) {
                    if (!FileUtils.fileExists(myFile.getVideoCover())) {
                        //如果封面没有的话,视频就等于没有，按照视频已经被删除处理
                        Log.e(TAG, "checkHaveDraft: 视频封面不存在，作删除视频处理");
                        totalSelectFile.remove(i);
                        i--;
                        continue;
                    }
                    //3.1 如果视频还在转码中，从数据中读出保存的转码信息，然后根据转码信息，查找转码中的任务，如果存在，就重新绑定转码监听
                    if (myFile.getStatus() != 4) {
                        if (FileUtils.fileExists(myFile.getUrl())) {
                            //3.2 查看到转码完成，并且文件还存在，就不处理
                            Log.i(TAG, "checkHaveDraft: 草稿中的视频文件中已经转码，且存在，不做处理");
                        } else {
                            //3.3 查看到转码完成，但是文件已经被删除，就从转码信息中，重新转码
                            Log.i(TAG, "checkHaveDraft: 草稿中已经转码完成的视频可能已经被删除，尝试从转码信息中，重新转码，恢复视频文件");
                            // A finished video whose output vanished is re-created from the saved
                            // transcode info and shown as transcoding again; if that fails, the
                            // entry is dropped.
                            boolean recoveryComplete = recoverVideoByVideoTranscodeInfo();
                            if (recoveryComplete) {
                                //转码任务已恢复，设置为转码中的状态
                                myFile.setStatus(4);
                            } else {
                                //恢复转码信息不完整，恢复转码失败
                                totalSelectFile.remove(i);
                                i--;
                            }
                        }
                    } else {
                        //3.4 如果视频还在转码中，就从转码信息中重新转码，生存转码信息。
                        boolean recoveryComplete = recoverVideoByVideoTranscodeInfo();
                        if (!recoveryComplete) {
                            //从转码信息中恢复视频转码任务失败，删除没有完成的转码文件
                            totalSelectFile.remove(i);
                            i--;
                        }
                    }

                } else {
                    Log.i(TAG, "checkHaveDraft: " + myFile.toString());
                }
            }
            // The files kept are tracked again by source, as when they were chosen.
            for (MyFile myFile : totalSelectFile) {
                // Status 2 separates remote files from local ones, matching the checks in
                // onPictureRemove and onVideoRemove.
                boolean remote = myFile.getStatus() == 2;
                if (myFile.getType() == Constant.MY_FILE_TYPE_VIDEO) {
                    (remote ? selectRemoteVideos : selectLocalVideos).add(myFile);
                } else {
                    (remote ? selectRemotePictures : selectLocalPictures).add(myFile);
                }
            }
        }
    }


    /**
     * 根据转码信息，重新生成转码文件
     *
     * @return 是否恢复成功
     */
    private boolean recoverVideoByVideoTranscodeInfo() {
        // Reads the single saved transcode info from preferences and gives one of three results.
        // If a task with that id still runs, it is told to interrupt its draft save, the listener
        // is re-bound, and the method returns true. If no task exists but checkFileFull passes, a
        // new task is created, bound and started, returning true. Otherwise it returns false.
        videoTranscodeInfo = PreferenceManager.getInstance().getVideoTranscodeInfo();
        // A missing info object or one without a task id gives false at once.
        if (videoTranscodeInfo != null && videoTranscodeInfo.getTaskId() != null) {
            topicPublishTask = FileProcessHelper.getInstance().getTaskByTaskId(videoTranscodeInfo.getTaskId());
            if (topicPublishTask != null) {
                //如果有执行中的转码任务，则转码是没有中止的，所以可以直接页面显示正在转码中
                Log.i(TAG, "recoverVideoByVideoTranscodeInfo: 转码任务存在，中断设置为草稿，重新设置转码监听");
                topicPublishTask.interruptSaveToDraft();
                setVideoTranscodeListener(topicPublishTask);
                return true;
            } else {
                //3.2.2 如果视频处理任务不存在，就用视频处理信息，重新生成转码任务，开始转码
                boolean fileFull = videoTranscodeInfo.checkFileFull();
                if (fileFull) {
                    Log.i(TAG, "recoverVideoByVideoTranscodeInfo: 原始文件完整，重新生成转码任务，开始转码");
                    topicPublishTask = FileProcessHelper.getInstance().addVideoDisposeTask(videoTranscodeInfo);
                    setVideoTranscodeListener(topicPublishTask);
                    topicPublishTask.startDispose();
                    return true;
                } else {
                    Log.e(TAG, "recoverVideoByVideoTranscodeInfo:原始文件已经被删除，无法从转码信息中重新转码生存视频文件");
                    return false;
                }
            }
        } else {
            //转码信息不存在
            Log.e(TAG, "recoverVideoByVideoTranscodeInfo: 转码信息不完成，无法恢复视频文件" + JSONObject.toJSONString(videoTranscodeInfo));
            return false;
        }
    }

    /**
     * Handles a new intent delivered to this already open screen that carries
     * "video_transcode_info". A finished task yields its output path with status 0; an unfinished
     * one yields the source path with status 4, which blocks preview. Either way it replaces any
     * local video at the front of the list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        videoTranscodeInfo = intent.getParcelableExtra("video_transcode_info");
        if (videoTranscodeInfo == null) {
            Log.e(TAG, "onNewIntent: 没有视频处理任务存在，可能是误触，连续打开了两次该页面");
            return;
        }
        long taskId = videoTranscodeInfo.getTaskId();
        FileProcessHelper.TopicPublishTask task = getVideoPublishTaskByTaskId(taskId);
        // Without a live task for the id, the intent changes nothing.
        if (task == null) return;
        topicPublishTask = task;
        String videoCoverPath = intent.getStringExtra("videoCoverPath");
        // An empty cover path is only logged; the video is still added.
        if (TextUtils.isEmpty(videoCoverPath)) {
            Log.e(TAG, "onNewIntent: 视频封面是空的");
        }

        MyFile myFile;

        if (topicPublishTask.isVideoDisposeComplete()) {
            myFile = new MyFile(topicPublishTask.getVideoOutputPath(), videoCoverPath, 1, 0);
            myFile.setVideoStatus(1);
        } else {
            myFile = new MyFile(videoTranscodeInfo.getVideoSourcePath(), videoCoverPath, 1, 4);
            myFile.setVideoStatus(0);
        }
        // Remove the old local video from the shared list first, then insert the new one at index
        // 0, so there is one local video, placed ahead of the pictures.
        totalSelectFile.removeAll(selectLocalVideos);
        selectLocalVideos.clear();
        selectLocalVideos.add(myFile);
        totalSelectFile.addAll(0, selectLocalVideos);
        picturesListView.refresh();
    }

    /**
     * Looks up the task by id and attaches this screen's transcode listener to it as a side
     * effect; it returns null when no task has that id.
     */
    private FileProcessHelper.TopicPublishTask getVideoPublishTaskByTaskId(long taskId) {
        FileProcessHelper.TopicPublishTask task = FileProcessHelper.getInstance().getTaskByTaskId(taskId);
        if (task == null) {
            Log.e(TAG, "onNewIntent: 没有获取到视频处理任务 videoDisposeTaskId：" + taskId);
            return null;
        } else {
            setVideoTranscodeListener(task);
        }
        return task;
    }

    /**
     * Only completion changes state: the first video entry in totalSelectFile gets the output path
     * and status 0, which makes it previewable and refreshes the grid.
     */
    private void setVideoTranscodeListener(FileProcessHelper.TopicPublishTask task) {
        task.setVideoTranscodeListener(new FileProcessHelper.VideoTranscodeListener() {
            @Override
            public void onVideoTranscodeProgress(int progress) {

            }

            @Override
            public void onVideoTranscodeFail() {
            }

            @Override
            public void onVideoTranscodeComplete(String outputPath) {
                Log.i(TAG, "onVideoTranscodeComplete: 视频编解码完成");
                // Videos sit at the front of the list, so the first video entry found is the one
                // being transcoded.
                for (MyFile myFile : totalSelectFile) {
                    if (myFile.getType() == Constant.MY_FILE_TYPE_VIDEO) {
                        myFile.setUrl(outputPath);
                        myFile.setStatus(0);
                        picturesListView.refresh();
                        break;
                    }
                }
            }
        });
    }

    /**
     * The left button goes through onBackPress so the draft prompt applies. The right image is set
     * to 30 dp square, for example 90 px at density 3.0. The category menu is attached only for
     * new topics; choosing an item dismisses the popup.
     */
    private void initTitleBar() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.getRightImage().setLayoutParams(layoutParams);
        titleBar.setRightTitle("分类");
        //右上角的菜单
        final List<String> menuItems = new ArrayList<String>();
        menuItems.add("曝光");
        menuItems.add("悬赏");
        menuItems.add("地区");
        menuItems.add("行业");
        if (isEditTopic) {
            return;
        }
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                final ListPopupWindow listPopupWindow = new ListPopupWindow(TopicPublishActivity.this);
                listPopupWindow.setAdapter(new MenuArrayAdapter(TopicPublishActivity.this, R.layout.right_menu_item, R.id.tv_dialog_item, menuItems));
                listPopupWindow.setAnchorView(titleBar.getRightLayout());
                // The popup is 100 dp wide, shifted 5 dp left and 3 dp down from the right
                // title-bar area, and aligned to its end edge.
                listPopupWindow.setWidth(Utils.dpToPx(100, TopicPublishActivity.this));
                listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                listPopupWindow.setHorizontalOffset(Utils.dpToPx(-5, TopicPublishActivity.this));
                listPopupWindow.setVerticalOffset(Utils.dpToPx(3, TopicPublishActivity.this));
                listPopupWindow.setDropDownGravity(Gravity.END);
                listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tx_pop_bg_1));
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listPopupWindow.dismiss();
                    }

                });
                listPopupWindow.show();
            }
        });
    }

    /**
     * Maps a TopicConstant type to the title label and to which input rows are visible. Only the
     * reward type shows both the price row and the task configuration and installs both input
     * validators; goods and auction show the price row alone with their own hints; all other
     * listed types hide both.
     */
    private void showType(int type) {
        switch (type) {
            case TopicConstant.TOPIC_TYPE_SHOW:
                titleBar.setRightTitle("SHOW");
                hidePriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_REWARD:
                titleBar.setRightTitle("悬赏");
                tv_priceTag.setText("赏金：");
                et_normalPrice.setHint("输入悬赏单价");
                showNormalPriceLayout();
                showTaskConfigLayout();
                initMoneyInputLister();
                setTaskCountChangeListener();
                break;
            case TopicConstant.TOPIC_TYPE_FOUND:
                titleBar.setRightTitle("招领");
                hidePriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_OTHER:
                titleBar.setRightTitle("其他");
                hidePriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_GIFT:
                titleBar.setRightTitle("赠送");
                hidePriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_EXPOSE:
                titleBar.setRightTitle("曝光");
                hidePriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_INDUSTRY:
                titleBar.setRightTitle("行业");
                hidePriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_AREA:
                titleBar.setRightTitle("地区");
                hidePriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_GOODS:
                titleBar.setRightTitle("出售");
                tv_priceTag.setText("售价：");
                et_normalPrice.setHint("输入出售金额");
                showNormalPriceLayout();
                hideTaskConfigLayout();
                break;
            case TopicConstant.TOPIC_TYPE_AUCTION:
                titleBar.setRightTitle("拍卖");
                tv_priceTag.setText("起拍价：");
                et_normalPrice.setHint("输入拍卖的底价");
                showNormalPriceLayout();
                hideTaskConfigLayout();
                break;
        }
    }

    /**
     * MoneyInputCheck reports through the listener: an error marks the price field and disables
     * publishing, and valid input enables it again. Each keystroke is passed to onTextChanged and
     * afterTextChanged in that order.
     */
    private void initMoneyInputLister() {
        if (inputCheck != null) return;
        inputCheck = new MoneyInputCheck(this, 0.01, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                et_normalPrice.setError(message);
                btn_publish.setEnabled(false);
            }

            @Override
            public void waitInput() {
            }

            @Override
            public void inputRight() {
                btn_publish.setEnabled(true);
                String price = et_normalPrice.getText().toString().trim();
                Utils.moneyFormatStringToDouble(price);
            }
        });
        et_normalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCheck.afterTextChanged(s);
            }
        });
    }

    /**
     * Count validation in the range 1 to 10000: a format error, a value below 1 or above 10000
     * marks the field and disables publishing, and valid input enables it again.
     */
    private void setTaskCountChangeListener() {
        if (numberInputCheck != null) return;
        numberInputCheck = new NumberInputCheck(TASK_MIN_LIMIT, TASK_MAX_LIMIT, new NumberInputCheck.InteractionListener() {

            @Override
            public void onFormatError() {
                et_taskCount.setError("输入格式有误");
                btn_publish.setEnabled(false);
            }

            @Override
            public void onLessThanRange() {
                et_taskCount.setError("任务数量小于" + TASK_MIN_LIMIT);
                btn_publish.setEnabled(false);
            }

            @Override
            public void onMoreThanRange() {
                et_taskCount.setError("任务数量超过最大限制" + TASK_MAX_LIMIT);
                btn_publish.setEnabled(false);
            }

            @Override
            public void waitInput() {

            }

            @Override
            public void inputRight() {
                btn_publish.setEnabled(true);
            }
        });
        et_taskCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numberInputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                numberInputCheck.afterTextChanged(s);
            }
        });
    }

    private void showNormalPriceLayout() {
        if (!rl_NormalPrice.isShown()) {
            rl_NormalPrice.setVisibility(View.VISIBLE);
        }
    }

    private void showTaskConfigLayout() {
        cl_taskConfig.setVisibility(View.VISIBLE);
    }

    private void hideTaskConfigLayout() {
        cl_taskConfig.setVisibility(View.GONE);
    }

    private void hidePriceLayout() {
        hideNormalPriceLayout();

    }

    private void hideNormalPriceLayout() {
        if (rl_NormalPrice.isShown()) {
            rl_NormalPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this screen with LocationUtil; locationSuccess and onLocationFail both unregister
     * it after one result.
     */
    private void initLocation() {
        Log.i(TAG, "initLocation: 准备定位，，，");
        LocationUtil.getInstance().setLocationListener(this, true);
    }

    /**
     * Bound to the start-date field; the dialog returns both dates at once, and they are shown to
     * the minute.
     */
    @OnClick(R.id.et_starting_date)
    void dateChoose() {
        DateChooseDialog dateChooseDialog = new DateChooseDialog(this);
        dateChooseDialog.setOnDateChooseListener(new DateChooseDialog.DateChooseInterface() {
            @Override
            public void getDateTime(Date fromDate, Date toDate) {
                startDate = fromDate;
                stopDate = toDate;
                tv_startDate.setText(DateUtils.dateToString(fromDate, "yyyy-MM-dd HH:mm"));
                tv_stopDate.setText(DateUtils.dateToString(toDate, "yyyy-MM-dd HH:mm"));
            }
        });
        dateChooseDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        dateChooseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateChooseDialog.show();
    }

    /**
     * Free space from 0 to 49 stops recording with a toast; any other value, including a negative
     * one, lets the recorder open.
     */
    private void startRecordVideo() {
        //判断内存卡的剩余的容量
        long sdcardSize = com.ralneria.coolplay.utils.FileUtils.getSDFreeSize();
        //比较当前内存和最小限制的大小
        if (sdcardSize >= 0 && sdcardSize < 50) {
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
        startActivity(new Intent(this, VideoRecordActivityV4.class));
    }

    /**
     * The player receives the clicked file's path but the cover and size from the last recording
     * result.
     */
    private void showVideo(String videoPath) {
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, MyVideoPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("framePicPath", framePicPath);
        intent.putExtra("videoSize", videoSize);
        startActivity(intent);
    }

    /**
     * Passes the current coordinates, if any, so the map opens there; the chosen place returns
     * through onActivityResult with REQUEST_CODE_LOCATION.
     */
    @OnClick(R.id.rl_location)
    void pickLocation() {
        Intent intent = new Intent(this, PickLocationActivity.class);


        if (latLng != null) {
            //定位成功，或则获得上一次选择的地址信息，需要传到地图，再次初始化地图信息。
            intent.putExtra("latitude", latLng.getLatitude());
            intent.putExtra("longitude", latLng.getLongitude());
        }
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }


    /**
     * Validates in this order and stops at the first failure with a message: fast repeat click,
     * login, title, at least one file, price above zero, both dates, location, network,
     * participant count. Fields written before a later check fails stay on topic and are included
     * if a draft is saved afterwards.
     */
    @OnClick(R.id.btn_publish)
    void publishTopic() {
        if (ClickUtil.isFastClick()) return;
        hideSoftKeyboard();
        if (!Helper.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity_v1.class).putExtra("EXTRA_CONTENT", "发布信息需要先登录"));
            return;
        }
        String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast(btn_publish, "标题没设置");
            return;
        }
        String description = et_content.getText().toString().trim();
        if (totalSelectFile.size() == 0) {
            showToast(btn_publish, "视频和图片不能同时为空");
            return;
        }
        String normalPriceStr = et_normalPrice.getText().toString().trim();
        double normalPrice = Utils.moneyFormatStringToDouble(normalPriceStr);
        // The price is stored in cents, and rounding keeps binary fractions from losing a cent:
        // 1.15 * 100 is 114.99999999999999, which a cast would cut to 114, while Math.round gives
        // 115.
        int moneyCents = (int) Math.round(normalPrice * 100);
        // A zero or negative price stops publishing, so this form cannot publish a free topic.
        if (Double.compare(normalPrice, 0D) <= 0) {
            showToast("费用还没设置");
            return;
        }
        topic.setCost(moneyCents);
        topic.setDescription(description);
        UserProfileManager.getInstance().getLoginUserInfo();
        topic.setTitle(title);

        //设置状态
        if (!isEditTopic) {
            topic.setStatus(ActivityConstant.TOPIC_STATUS_PENDING);
        }

        //设置时间
        if (startDate != null && stopDate != null) {
            topic.setStartTime(DateUtils.dateToString(startDate, "yyyy-MM-dd HH:mm:ss"));
            topic.setDuration(2);
        } else {
            showToast(btn_publish, "请选择活动日期");
            return;
        }
        // checkLocation returns true when it has shown the "set a location" prompt, which ends
        // this attempt; on false it has already copied coordinates and address into topic.
        if (checkLocation()) return;
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        // An existing task, such as one created for a transcoding video, is reused; otherwise a
        // plain file task is created.
        if (topicPublishTask == null) {
            topicPublishTask = FileProcessHelper.getInstance().addFileDisposeTask();
        }
        String taskCount = et_taskCount.getText().toString();
        if (TextUtils.isEmpty(taskCount)) {
            showToast("请设置活动人数");
            return;
        }
        // parseInt throws on anything but an integer within int range. Such input stops publishing
        // here.
        try {
            topic.setLimitOfNumber(Integer.parseInt(taskCount));
        } catch (NumberFormatException e) {
            et_taskCount.setError("输入格式有误");
            return;
        }
        // Tags, type and uid are set here just before upload, replacing whatever an edited topic
        // or draft held.
        ArrayList<String> tags = new ArrayList<>();
        tags.add("骑行");
        tags.add("烧烤");
        topic.setTag(tags);
        topic.setType("1");
        topic.setUid(loginUserInfo.getuId());
        // Publishing continues asynchronously: fileUpload calls saveToService when all files are
        // uploaded.
        fileUpload();

    }

    /**
     * Returns true, after offering the location picker in a dialog, when no location is set;
     * otherwise writes longitude, latitude and address into topic and returns false.
     */
    private boolean checkLocation() {
        if (latLng == null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示", "位置没有设置，去设置？", true);
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    pickLocation();
                }
            });
            confirmDialog.show();
            return true;
        }
        topic.setLongitude(latLng.getLongitude());
        topic.setLatitude(latLng.getLatitude());
        topic.setLocate(str_address);
        return false;
    }

    /**
     * Opens the topic record screen and closes this one.
     */
    private void editTopic() {
        TopicRecordActivity.startActivity(this);
        finish();
    }

    /**
     * Uploads everything in totalSelectFile through FileUpLoad, which reports toasts and progress
     * through the listener. Only onUploadComplete moves publishing on, to saveToService.
     */
    private void fileUpload() {
        FileUpLoad fileUpLoad = new FileUpLoad(this, totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onShowToast(String info) {
                showToast(btn_publish, info);
            }


            @Override
            public void onShowProgressBar(String info) {
                showProgressDialog(info);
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
            public void onProgressChange(int progress) {

            }
        });
        fileUpLoad.start();
    }

    /**
     * Checks the network again because upload may take a while. It disables the button until the
     * server answers and sends the URL of every file except those with status 3 as the topic's
     * picture list, videos included.
     */
    private void saveToService() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        btn_publish.setEnabled(false);
        showProgressDialog("正在保存...");
        List<String> files = new ArrayList<>();
        for (MyFile myFile : totalSelectFile) {
            if (myFile.getStatus() == 3) {
                continue;
            }
            files.add(myFile.getUrl());
        }
        topic.setPicture(files);
        publishTopic(topic);
    }

    /**
     * Posts the topic through ActivityService. A failed HTTP response, an empty body, an error
     * flag or a network failure each re-enable the button and show a busy message. On success it
     * sets isSave, copies the server-assigned activity id and creation time into the topic, and
     * closes the screen.
     */
    private void publishTopic(Topic topic) {
        ActivityService topicService = RetrofitManager.getInstance().createRequest(ActivityService.class);
        topicService.createActivity(topic).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideProgressDialog();
                CommonResult res = response.body();
                if (!response.isSuccessful() || res == null) {
                    btn_publish.setEnabled(true);
                    Log.e(TAG, "发布主题失败：" + response.message());
                    showToast(btn_publish, getString(R.string.system_busy));
                    return;
                }
                if (res.isError()) {
                    Log.e(TAG, "发布主题失败：" + res.getErrMsg());
                    btn_publish.setEnabled(true);
                    showToast(btn_publish, getString(R.string.system_busy));
                    return;

                }
                Log.d(TAG, "发布主题完成");
                isSave = true;
                showToast("活动发布完成，等待审核");
                // The response data is read as a JSON object and converted to Topic only to pull
                // back the two server-assigned fields.
                JSONObject jsonObject = (JSONObject) res.getData();
                Topic topic1 = jsonObject.toJavaObject(Topic.class);
                topic.setActivityId(topic1.getActivityId());
                topic.setCreatedAt(topic1.getCreatedAt());
                finish();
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

    /**
     * Asks whether to view the result. Confirming opens TopicDetailsActivity with the topic and
     * the current user's id; cancelling goes through onBackPress.
     */
    private void onPublishComplete() {
        ConfirmDialog confirmDialog = new ConfirmDialog(TopicPublishActivity.this, "发布完成", "去看看发布后的效果？", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                topic.setUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                Intent intent = new Intent(TopicPublishActivity.this, TopicDetailsActivity.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
                finish();
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                onBackPress();
            }
        });
        confirmDialog.show();
    }

    /**
     * Each file with status 1 becomes status 2 and moves from the local to the remote side list of
     * its type; the grid is refreshed once per changed file.
     */
    private void updateFileStatus(List<MyFile> files) {
        for (final MyFile file : files) {
            if (file.getStatus() == 1) {
                file.setStatus(2);
                if (file.getType() == Constant.MY_FILE_TYPE_PICTURE) {
                    selectLocalPictures.remove(file);
                    selectRemotePictures.add(file);
                } else {
                    selectLocalVideos.remove(file);
                    selectRemoteVideos.add(file);
                }
                picturesListView.refresh();
            }
        }
    }


    /**
     * Only results with RESULT_OK and data are handled. Each branch replaces one side list's share
     * of totalSelectFile and leaves the other shares in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_RECORD_VIDEO:
                    framePicPath = data.getStringExtra("coverPath");
                    String videoPath = data.getStringExtra("videoPath");
                    videoSize = data.getIntExtra("videoSize", 0);
                    // A new recording replaces the previous local video and is inserted at the
                    // front of the list with status 0.
                    totalSelectFile.removeAll(selectLocalVideos);
                    selectLocalVideos.clear();
                    MyFile file = new MyFile(videoPath, framePicPath, 1, 0);
                    selectLocalVideos.add(file);
                    totalSelectFile.addAll(0, selectLocalVideos);
                    picturesListView.refresh();
                    break;
                case REQUEST_CODE_PICTURE_CHOOSE:
                    ArrayList<MyFile> pictureFiles = data.getParcelableArrayListExtra("pictureFiles");
                    ArrayList<MyFile> videoFiles = data.getParcelableArrayListExtra("videoFiles");
                    // Remote videos are re-inserted at index 0 and remote pictures appended,
                    // keeping videos before pictures. An empty or missing list clears that share.
                    totalSelectFile.removeAll(selectRemoteVideos);
                    selectRemoteVideos.clear();
                    if (videoFiles != null && videoFiles.size() != 0) {
                        selectRemoteVideos.addAll(videoFiles);
                        totalSelectFile.addAll(0, videoFiles);
                    }

                    totalSelectFile.removeAll(selectRemotePictures);
                    selectRemotePictures.clear();
                    if (pictureFiles != null && pictureFiles.size() != 0) {
                        selectRemotePictures.addAll(pictureFiles);
                        totalSelectFile.addAll(pictureFiles);
                    }

                    picturesListView.refresh();
                    break;
                case REQUEST_CODE_LOCATION:
                    // Missing coordinate extras read as 0.0, which still counts as a location set
                    // for checkLocation.
                    double latitude = data.getDoubleExtra("latitude", 0d);
                    double longitude = data.getDoubleExtra("longitude", 0d);
                    if (this.latLng == null) {
                        this.latLng = new LatLng();
                    }
                    this.latLng.setLatitude(latitude);
                    this.latLng.setLongitude(longitude);
                    str_address = data.getStringExtra("address");
                    // onActivityResult runs on the main thread, so runOnUiThread updates the
                    // address text straight away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_address.setText(str_address);
                        }
                    });

                    Log.d(TAG, "onActivityResult: 收到定位回传");
                    break;
            }
        }
    }

    /**
     * Requests the five permissions on every start. RxPermissions emits true only when all are
     * granted, which then starts a location fix unless one is already known; any denial opens the
     * settings dialog in onDenied.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //权限获取
        final String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA};
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Throwable {
                if (aBoolean) {
                    Log.i(TAG, "onGranted: 权限已经获取");
                    if (!locationSuccess) {
                        initLocation();
                    }
                } else {
                    // 如果未授权就直接退出
                    onDenied(Arrays.asList(permissions));
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from the permission and location helpers and detaches the transcode listener
     * without stopping the task. A loaded draft still marked by haveDraft is deleted here, so it
     * is used up unless saved again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        PermissionsUtils.getInstance().clear();
        LocationUtil.getInstance().clear(this);
        if (topicPublishTask != null) {
            topicPublishTask.clearVideoTranscodeListener();
        }
        if (haveDraft) {
            PreferenceManager.getInstance().removeTopicDraft();
        }
    }

    /**
     * Offers the remote picker the remaining quotas and the remote files already chosen; with one
     * local video and four local pictures it allows 0 videos and 5 pictures.
     */
    @Override
    public void onSelectRemoteFile() {
        ArrayList<MyFile> totalFiles = new ArrayList<>(totalSelectFile);
        totalFiles.removeAll(selectLocalVideos);
        totalFiles.removeAll(selectLocalPictures);
        MyFileSelectActivity.startActivity(this,
                VIDEO_LIMIT - selectLocalVideos.size(),
                PICTURE_LIMIT - selectLocalPictures.size(), false, totalFiles, REQUEST_CODE_PICTURE_CHOOSE);
    }

    @Override
    public void onPickNewPicture(int requestCode) {
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(PICTURE_LIMIT - selectRemotePictures.size())
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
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

    /**
     * Videos still transcoding (status 4) cannot be previewed; otherwise the pager opens at the
     * file's position in totalSelectFile.
     */
    @Override
    public void onShowBigImage(MyFile myFile, Info info) {
        if (myFile.getStatus() == 4) {
            showToast("视频转码处理中，暂不能播放");
            return;
        }
        fullScreenShowFilePageView.showBigPictures(totalSelectFile.indexOf(myFile), info);
    }

    @Override
    public void onCreateVideo(View view, int requestCode) {
        startRecordVideo();
    }

    @Override
    public void onShowVideo(MyFile myFile, int position) {
        showVideo(myFile.getUrl());
    }

    /**
     * Remote pictures leave only their side list. A local picture also leaves selectPhotos, found
     * by comparing paths, so the album will not show it as checked next time. The pager is
     * refreshed afterwards.
     */
    @Override
    public void onPictureRemove(int position, MyFile myFile) {
        if (myFile.getStatus() != 2) {
            selectLocalPictures.remove(myFile);
            for (int i = 0; i < selectPhotos.size(); i++) {
                // Cutting the prefix's length off the stored URL gives back exactly the path that
                // onPickNewPicture appended; only the first match is removed.
                if (TextUtils.equals(selectPhotos.get(i).uri.getPath(), myFile.getUrl().substring("content://media/".length()))) {
                    selectPhotos.remove(i);
                    break;
                }
            }
        } else {
            selectRemotePictures.remove(myFile);
        }
        fullScreenShowFilePageView.refresh();
    }

    /**
     * A local video's cover file is deleted from storage. For either kind the current processing
     * task is destroyed and cleared, so the next publish creates a new file task.
     */
    @Override
    public void onVideoRemove(int position, MyFile myFile) {
        if (myFile.getStatus() == 2) {
            selectRemoteVideos.remove(myFile);
        } else {
            selectLocalVideos.remove(myFile);
            File deleteFile = new File(myFile.getVideoCover());
            com.ralneria.coolplay.utils.FileUtils.deleteFile(deleteFile);
        }
        fullScreenShowFilePageView.refresh();
        if (topicPublishTask != null) {
            topicPublishTask.destroy();
            topicPublishTask = null;
        }
    }

    /**
     * Pager position i maps to totalSelectFile index i, because both views share that list, and
     * returns where that thumbnail sits so the pager can animate to or from it.
     */
    @Override
    public Info onGetPhotoViewInfo(int currentItem) {
        MyFile myFile = totalSelectFile.get(currentItem);
        return picturesListView.getPositionInfo(myFile);
    }


    // 返回键交给 onBackPress 处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never runs and onBackPress
        // decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles going back in this order. An open pager is closed, and clicks during its animation
     * are ignored. A saved topic finishes at once. An empty description with no files finishes
     * without asking, even if a title was typed. Anything else asks whether to save a draft.
     */
    private void onBackPress() {
        if (fullScreenShowFilePageView.isShown()) {
            //正在显示图片
            if (!fullScreenShowFilePageView.isShowAnimate()) {
                Info info = onGetPhotoViewInfo(fullScreenShowFilePageView.getCurrentItem());
                //动画期间的点击是废弃的
                fullScreenShowFilePageView.hideBigPictures(info);
            }
            return;
        }
        if (isSave) {
            finish();
            return;
        }
        String text = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(text)
                && totalSelectFile.size() <= 0) {
            finish();
        } else {
            //发布内容不为空
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, "提醒", "保存为草稿以便下次编辑？", "保存", "不保存", true);
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    // Cleared before saving so onDestroy does not delete the draft that is about
                    // to be written.
                    haveDraft = false;
                    saveToDraft(text);
                    finish();
                }
            });
            confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
                @Override
                public void cancel() {
                    // Discarding destroys the processing task, deletes any older stored draft and
                    // deletes the cover files of local videos before closing.
                    if (topicPublishTask != null) {
                        topicPublishTask.destroy();
                    }

                    if (haveDraft) {
                        haveDraft = false;
                        PreferenceManager.getInstance().removeTopicDraft();
                    }

                    for (MyFile selectLocalVideo : selectLocalVideos) {
                        File file = new File(selectLocalVideo.getVideoCover());
                        com.ralneria.coolplay.utils.FileUtils.deleteFile(file);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Writes title, description and type into the topic and stores it as the draft; the transcode
     * info is saved separately, and only when one exists.
     */
    private void saveToDraft(String text) {

        topic.setTitle(et_title.getText().toString().trim());
        topic.setDescription(text);
        topic.setType(topicType);
        // The chosen files, with their type, status and video cover, are saved beside the draft
        // for checkHaveDraft to rebuild.
        topic.myFiles = new ArrayList<>(totalSelectFile);
        if (videoTranscodeInfo != null) {
            PreferenceManager.getInstance().setVideoTranscodeInfo(videoTranscodeInfo);
        }
        PreferenceManager.getInstance().setTopicPublishDraft(topic);
    }

    @Override
    protected void onAccountChange() {
        super.onAccountChange();
    }

    /**
     * Turns permission names into readable groups for the message. Location and storage names are
     * added once each and camera is labelled, while audio has no label. onStart passes every
     * requested permission, so the message lists all three groups: "[位置] [储存空间] [相机]".
     */
    private void onDenied(List<String> permissions) {
        StringBuilder permissionsText = new StringBuilder();
        List<String> permissionsNames = new ArrayList<>();
        for (String permission : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) ||
                    Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (!permissionsNames.contains("[位置]")) {
                    permissionsNames.add("[位置]");
                }
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                    Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!permissionsNames.contains("[储存空间]")) {
                    permissionsNames.add("[储存空间]");
                }
            } else {
                if (Manifest.permission.CAMERA.equals(permission)) {
                    permissionsNames.add("[相机]");
                }
            }
        }
        for (int i = 0; i < permissionsNames.size(); i++) {
            if (i != permissionsNames.size() - 1) {
                permissionsText.append(permissionsNames.get(i) + " ");
            } else {
                permissionsText.append(permissionsNames.get(i));
            }
        }
        // "Go to settings" opens this app's system details page; "cancel" closes the screen.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "提醒", "使用 " + permissionsText.toString() + "的权限被禁止，去设置？", "去设置", "取消", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                finish();
            }
        });
        confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The dialog swallows back-key events that are not repeats and cannot be dismissed
                // by touching outside, so one of its two buttons must be chosen.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }


    /**
     * Stores the fix's coordinates and address, marks the location as known so onStart stops
     * asking, and unregisters from LocationUtil.
     */
    @Override
    public void locationSuccess(MyLocation myLocation) {
        Log.i(TAG, "locationSuccess: 定位成功 ，经纬度：" + myLocation.getLatitude() + "   " + myLocation.getLongitude() + "位置：" + myLocation.getAddress());
        locationSuccess = true;
        latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        str_address = myLocation.getAddress();
        tv_address.setText(str_address);
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void onLocationFail() {
        // Only unregisters; locationSuccess stays false, so the next onStart tries again.
        LocationUtil.getInstance().clear(this);
    }

    /**
     * Asks the server whether the user may create a topic of this type, showing the progress bar
     * meanwhile. An HTTP failure, a network failure or an unknown error code shows a retry
     * message. The create-limit code sets hasCreateLiveTopicAuthority to false and, when data
     * comes back, names the topic the user already manages. A reply without an error only hides
     * the progress bar.
     */
    private void checkCreateAuthority(int type) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showCreateLimitDialog("当前没有网络，请稍后再试");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        TopicService topicService = RetrofitManager.getInstance().createRequest(TopicService.class);
        topicService.checkAuthorityCreateLiveRoom_v1(type).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult res = response.body();
                if (!response.isSuccessful() || res == null) {
                    showCreateLimitDialog("创建权限校验未能成功执行，请稍后再试");
                    return;
                }

                if (res.isError()) {
                    Object data = res.getData();
                    if (res.getCode() == Constant.CREATED_LIVE_ROOM_LIMIT) {
                        hasCreateLiveTopicAuthority = false;
                        if (data != null) {
                            Log.i(TAG, "onResponse: " + data);
                            Topic_1 topic = ((JSONObject) data).toJavaObject(Topic_1.class);
                            String reason = "您已经是" + topic.getTitle() + "的管理员，该类型每人只能创建一个";
                            createLiveTopicLimitReason = MoonUtils.highlight(reason, topic.getTitle(), getColor(R.color.top_bar_normal_bg));
                            showCreateLimitDialog(createLiveTopicLimitReason);
                        }
                    } else {
                        showCreateLimitDialog("创建权限校验未通过，请稍后再试");
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showCreateLimitDialog("创建权限校验未成功执行，请稍后再试");
            }
        });

    }

    /**
     * Shows the given text in a plain confirm dialog; confirming only closes it.
     */
    private void showCreateLimitDialog(CharSequence reason) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示", reason);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
            }
        });
        confirmDialog.show();
    }

    private void onSelectArea() {
    }

    private void onSelectIndustry() {
    }

}
