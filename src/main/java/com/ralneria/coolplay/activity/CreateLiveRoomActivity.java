/*
 * Runs the screen where a logged-in user creates a live room ("focus" topic), from the agreement
 * prompt to the server call that publishes it. When the agreement dialog is dismissed, the server
 * is asked whether this user may create a room, and any refusal or failure ends the screen. The
 * user enters a title, optional content, a category from the title-bar popup, a location, and at
 * least one picture or video. Media can come from the photo album, the video recorder or a remote
 * file picker. On publish the selected files are uploaded through FileUpLoad, then the topic is
 * posted, and the created LiveRoom is returned as the activity result. All media lives in one
 * shared list, totalSelectFile, which is handed to both the thumbnail list and the full-screen
 * viewer; four side lists record where each entry came from, so each picker can replace only its
 * own entries.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.bm.library.Info;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MenuArrayAdapter;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.LatLng;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.AgreementDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for the thumbnail grid, the full-screen viewer, permission checks and
 * location updates, and routes each callback back onto the shared file lists.
 */
public class CreateLiveRoomActivity extends BaseActivity implements PickPictureAdapter.InteractionListener, FullScreenShowFilePageView.GetPhotoViewInfoListener, PermissionsUtils.IPermissionsResult, LocationUtil.LocationListener {
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.et_title)
    EditText et_title;
    @BindView(R.id.rl_location)
    RelativeLayout rl_location;
    @BindView(R.id.btn_publish)
    Button btn_publish;
    @BindView(R.id.img_bg_black)
    ImageView iv_background;
    @BindView(R.id.et_content)
    EditText et_content;
    @BindView(R.id.tv_address)
    TextView tv_address;


    @BindView(R.id.sv_container)
    NestedScrollView sv_container;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;

    @BindView(R.id.rv_add_picture)
    PickPicturesListView picturesListView;

    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;//大图浏览区域

    private long lastClickTime = 0;
    /**
     * Null until a position arrives, either from LocationUtil or from PickLocationActivity; while
     * it stays null, publish falls back to the user's profile area as the address.
     */
    private LatLng latLng;
    private String str_address;
    /**
     * Stays null until a category is picked in the title-bar popup, and publish refuses to proceed
     * while it is null.
     */
    private Integer topicType;
    /**
     * Set only after the server accepts the topic, so that back then closes the screen without
     * asking to discard edits.
     */
    private boolean isSaved;
    private static String TAG = CreateLiveRoomActivity.class.getSimpleName();
    private static final String LIVE_ROOM_TYPE_AREA = "地区";
    private static final String LIVE_ROOM_TYPE_INDUSTRY = "行业";
    private static final String LIVE_ROOM_TYPE_SCHOOL = "学校";
    //上传文件的数量限制
    private int pictureLimit = 9;
    /**
     * Both limits cover local and remote files together: each picker is told the limit minus what
     * the other source already holds.
     */
    private int videoLimit = 1;

    /**
     * Holds every selected file in display order; the same list object is passed to
     * picturesListView and fullScreenShowFilePageView, so after any change to it those views must
     * be refreshed.
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    /**
     * These four lists split totalSelectFile by source (remote or local) and kind (picture or
     * video), so that a new picker result can first remove its own old entries from the total and
     * then add the new ones.
     */
    private ArrayList<MyFile> selectRemotePictures = new ArrayList<>();
    private ArrayList<MyFile> selectRemoteVideos = new ArrayList<>();
    private ArrayList<MyFile> selectLocalPictures = new ArrayList<>();
    private ArrayList<MyFile> selectLocalVideos = new ArrayList<>();
    /**
     * Keeps the album's own Photo objects for the local pictures, so the album reopens with them
     * preselected; onPictureRemove keeps it in step with selectLocalPictures.
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();

    //选择图片REQUEST code
    private static final int REQUEST_CODE_PICTURE_CHOOSE = 1;
    private static final int REQUEST_CODE_RECORD_VIDEO = 2;
    private static final int REQUEST_CODE_LOCATION = 3;

    private String framePicPath;//视频第一帧的图片
    private int videoSize;//视频的文件大小

    /**
     * Filled in asynchronously by the notch callback and then used to configure the full-screen
     * viewer.
     */
    private boolean hasNotch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live_room);
        ButterKnife.bind(this);

        final View status_bar = findViewById(R.id.status_bar);
        // The notch check reports back through a callback, so the viewer's init waits inside it
        // until hasNotch is known.
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                // On a notched screen the status-bar placeholder is hidden; otherwise it is sized
                // to the real status bar height, and a height of 0 leaves its layout height
                // unchanged.
                if(hasNotch) {
                    status_bar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(CreateLiveRoomActivity.this);
                    setupStatusBar();
                    int statusBarHeight = Utils.getStatusBarHeight(CreateLiveRoomActivity.this);
                    if(statusBarHeight != 0) {
                        ViewGroup.LayoutParams lp = status_bar.getLayoutParams();
                        lp.height = statusBarHeight;
                        status_bar.setLayoutParams(lp);
                    }
                }
                fullScreenShowFilePageView.init(totalSelectFile, CreateLiveRoomActivity.this, hasNotch);
            }
        });
        // Hands the shared totalSelectFile list to the thumbnail grid, with this activity
        // receiving its pick, show and remove callbacks.
        picturesListView.init(totalSelectFile, this);
        initLocation();
        initTitleBar();

        // Any scroll of the form closes the soft keyboard.
        sv_container.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                hideSoftKeyboard();
            }
        });

        //协议告示
        DisplayMetrics wm = new DisplayMetrics();
        // The agreement must be answered before anything else: outside touches are ignored,
        // dismissal starts the create-permission check, and cancelling finishes the activity.
        AgreementDialog agreementDialog = new AgreementDialog(this, R.array.create_live_room_agreement);
        agreementDialog.setCanceledOnTouchOutside(false);
        agreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss: 开始做创建权限校验..........");
                checkCreateAuthority();
            }
        });
        agreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        agreementDialog.show();
        // The dialog's window is widened to screenWidth, a field this class gets from its base
        // class.
        WindowManager.LayoutParams lp = agreementDialog.getWindow().getAttributes();
        lp.width = screenWidth;
        agreementDialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks the server whether the logged-in user may create a room. A successful response with no
     * error does nothing, so the user stays on the form. Every other outcome (no network, HTTP
     * failure, empty body, error code, network failure) goes through showQuiteDialog, which closes
     * the screen once confirmed.
     */
    private void checkCreateAuthority() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showQuiteDialog("当前没有网络，请稍后再试");
            return;
        }
        JSONObject tokenJsonObject = new JSONObject();
        tokenJsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .checkAuthorityCreateLiveRoom(tokenJsonObject).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                // A non-2xx status or a missing body is treated as a failed check, separately from
                // an error the server reports in the body.
                if (!response.isSuccessful() || commonResult == null) {
                    String tips = "创建权限校验未能成功执行，请稍后再试";
                    showQuiteDialog(tips);
                } else if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    //用户已经是某个焦点的管理员
                    if (commonResult.getCode().intValue() == Constant.CREATED_LIVE_ROOM_LIMIT) {
                        // With this code, the server's errMsg carries the name of the room the
                        // user already manages, and that name is placed inside the brackets of the
                        // prompt.
                        String tips = "您已经是焦点[" + commonResult.getErrMsg() + "]的管理员，不能再创建焦点";
                        showQuiteDialog(tips);
                    } else {
                        String tips = "创建权限校验未通过，请稍后再试";
                        showQuiteDialog(tips);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                String promptText = "创建权限校验未成功执行，请稍后再试";
                showQuiteDialog(promptText);
            }
        });
    }

    /**
     * Shows a one-button prompt whose confirm closes the activity; every refusal path of the
     * permission check leads here.
     */
    private void showQuiteDialog(String promptText) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示", promptText);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                finish();
            }
        });
        confirmDialog.show();
    }

    /**
     * Wires the back arrow to the same logic as the hardware back key, and builds a right-hand
     * popup that sets both the title-bar label and topicType.
     */
    private void initTitleBar() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        final List<String> menuItems = new ArrayList<String >();
        menuItems.add(LIVE_ROOM_TYPE_AREA);
        menuItems.add(LIVE_ROOM_TYPE_INDUSTRY);
        menuItems.add(LIVE_ROOM_TYPE_SCHOOL);
        titleBar.setRightTitle("分类");
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                ListPopupWindow listPopupWindow;
                listPopupWindow = new ListPopupWindow(CreateLiveRoomActivity.this);
                listPopupWindow.setAdapter(new MenuArrayAdapter(CreateLiveRoomActivity.this, R.layout.right_menu_item , R.id.tv_dialog_item, menuItems));
                listPopupWindow.setAnchorView(titleBar.getRightLayout());
                listPopupWindow.setWidth(Utils.dpToPx(100, CreateLiveRoomActivity.this));
                listPopupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                listPopupWindow.setHorizontalOffset(Utils.dpToPx(-5, CreateLiveRoomActivity.this));
                listPopupWindow.setVerticalOffset(Utils.dpToPx(3, CreateLiveRoomActivity.this));
                listPopupWindow.setDropDownGravity(Gravity.END);
                listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tx_pop_bg_1));
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        titleBar.setRightTitle(menuItems.get(position));
                        // Maps the chosen label back to a topic type constant; the labels compared
                        // here are the same constants that were added to menuItems, so each row
                        // has a matching case.
                        switch (menuItems.get(position)) {
                            case LIVE_ROOM_TYPE_AREA: topicType = TopicConstant.TOPIC_TYPE_AREA;break;
                            case LIVE_ROOM_TYPE_INDUSTRY: topicType = TopicConstant.TOPIC_TYPE_INDUSTRY;break;
                            case LIVE_ROOM_TYPE_SCHOOL: topicType = TopicConstant.TOPIC_TYPE_SCHOOL;break;
                        }
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.show();
            }
        });
    }

    /**
     * Registers this activity for location updates; locationSuccess and onLocationFail both
     * unregister it, so the automatic fix is taken at most once per registration.
     */
    private void initLocation() {
        LocationUtil.getInstance().setLocationListener(this, true);
    }

    /**
     * Recording is blocked when FileUtils reports a free size of 0 or 1. A negative value skips
     * the check and recording starts anyway.
     */
    private void startRecordVideo() {
        long sdFreeSize = FileUtils.getSDFreeSize();
        if(sdFreeSize >= 0 && sdFreeSize < 2) {
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
        VideoRecordActivityV3.startActivity(this, REQUEST_CODE_RECORD_VIDEO, true);
    }

    /**
     * Opens the player with the video path plus framePicPath and videoSize, which hold the values
     * of the last recorded video.
     */
    private void showVideo(String localVideoPath) {
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, CreateLiveRoomActivity.this, MyVideoPlayActivity.class);
        intent.putExtra("videoPath", localVideoPath);//文件本地路径
        intent.putExtra("framePicPath", framePicPath);//首页图片本地路径
        intent.putExtra("videoSize", videoSize);
        startActivity(intent);
    }

    /**
     * Turns Chinese date parts into a dash format: a year "X年" becomes "X-", and "M月D日" becomes
     * "M-D " with a trailing space. Hour and minute are then joined with a colon, giving "X-M-D
     * H:m".
     */
    private String strTimeToDateFormat(String year, String month_day, String hour, String minute) {
        year = year.replace("年", "-");
        month_day = month_day.replace("月", "-");
        month_day = month_day.replace("日", " ");
        return year + month_day + hour + ":" + minute;
    }

    /**
     * Opens the location picker and passes the current coordinates, when known, so it can start
     * there; the result comes back under REQUEST_CODE_LOCATION.
     */
    @OnClick(R.id.rl_location)
    void location() {
        Intent intent = new Intent(CreateLiveRoomActivity.this, PickLocationActivity.class);
        if (latLng != null) {
            intent.putExtra("latitude", latLng.getLatitude());
            intent.putExtra("longitude", latLng.getLongitude());
        }
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }

    /**
     * Tapping the content box makes it focusable, focuses it and forces the soft keyboard open
     * through the base class's inputMethodManager.
     */
    @OnClick(R.id.et_content)
    void desc () {
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        //获取焦点 光标出现
        et_content.requestFocus();
        inputMethodManager.toggleSoftInput(0, inputMethodManager.SHOW_FORCED);
    }

    /**
     * Checks, in order: fast-click guard, login, category, title, at least one file. It then
     * builds the topic and uploads the files, and the topic itself is only sent once the upload
     * reports completion.
     */
    @OnClick(R.id.btn_publish)
    void publish () {
        if (ClickUtil.isFastClick())
            return;

        hideSoftKeyboard();
        User loginUser = UserProfileManager.getInstance().getLoginUserInfo();
        // Temporary users are sent to login with an explanatory message instead of publishing.
        if (Utils.isTempUser(loginUser)) {
            startActivity(new Intent(CreateLiveRoomActivity.this, LoginActivity.class)
                    .putExtra("EXTRA_CONTENT", "创建【焦点】需要先登录"));
            return;
        }

        long currentClickTime = System.currentTimeMillis();
        lastClickTime = currentClickTime;

        if (null == topicType) {
            showToast ("请在右上角选择分类");
            btn_publish.setEnabled(true);
            return;
        }

        Topic_1 topic = new Topic_1();
        String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast ("标题没设置");
            btn_publish.setEnabled(true);
            return;
        }
        String content = et_content.getText().toString().trim();
        // Content is optional, but the form must hold at least one picture or video.
        if(totalSelectFile.size() == 0) {
            showToast("图片和视频至少设置一样");
            btn_publish.setEnabled(true);
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            topic.setContent(content);
        }

        topic.setTitle(title);
        // The manager is a fresh User that carries only the id, avatar and username of the
        // logged-in user.
        User user = new User(loginUser.getuId());
        user.setAvatar(loginUser.getAvatar());
        user.setUsername(loginUser.getUsername());
        topic.setManager(user);
        topic.setCreated(new Date());
        topic.setStatus(TopicConstant.TOPIC_STATUS_NORMAL);
        topic.setType(topicType);
        // Coordinates and the picked address are sent together; without coordinates, only the
        // profile's area is sent as the address.
        if (latLng != null) {
            topic.setLocation(latLng);
            topic.setAddress(str_address);
        } else {
            topic.setAddress(UserProfileManager.getInstance().getUserArea());
        }

        //上传选择的文件，完成后创建焦点
        FileUpLoad fileUpLoad = new FileUpLoad(this, totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onShowToast(String message) {
                showToast(findViewById(R.id.btn_publish), message);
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
            public void onProgressChange(int progress) {
            }

            // createTopic runs only after FileUpLoad reports that every selected file is uploaded;
            // the topic object is captured from publish and filled in there.
            @Override
            public void onUploadComplete() {
                createTopic(topic);
            }

            @Override
            public void onUploadFail() {
            }
        });
        fileUpLoad.run();
    }

    /**
     * Posts the topic with its file list and, on success, builds the LiveRoom that is returned to
     * the caller. A no-network state shows a toast and returns before the progress dialog appears.
     */
    private void createTopic(Topic_1 topic) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        showProgressDialog("正在保存...");
        // Files whose status is 3 are left out of the list sent to the server; all other entries
        // keep their order from totalSelectFile.
        final List<MyFile> finalMyFileList = new ArrayList<>();

        for(MyFile myFile : totalSelectFile) {
            if(myFile.getStatus().intValue() != 3)
                finalMyFileList.add(myFile);
        }
        topic.setMyFileList(finalMyFileList);
        RetrofitManager.getInstance().createRequest(TopicService.class).publishLiveRoomTopic(topic)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        hideProgressDialog();
                        CommonResult commonResult = response.body();
                        // An HTTP failure or an error in the body keeps the form editable, so the
                        // user can press publish again.
                        if (!response.isSuccessful() || commonResult == null) {
                            btn_publish.setEnabled(true);
                            Log.e(TAG, "创建焦点失败：" + response.message());
                            showToast(getString(R.string.system_busy));
                        } else {
                            if (commonResult.isError()) {
                                btn_publish.setEnabled(true);
                                Log.e(TAG, "发布到ES失败：" + commonResult.getErrMsg());
                                showToast(getString(R.string.system_busy));
                            } else {
                                // The button stays disabled once the server accepts the topic, so
                                // a second tap cannot submit it again.
                                btn_publish.setEnabled(false);
                                //更新已上传文件的状态
                                updateFileStatus(finalMyFileList);

                                // The server's data value is used as the room id and also as its
                                // chat id.
                                String topicId = commonResult.getData().toString();
                                Log.d(TAG, "创建焦点失败" + topicId);
                                isSaved = true;

                                final LiveRoom liveRoom = new LiveRoom();
                                liveRoom.setId(commonResult.getData().toString());
                                liveRoom.setChatId(commonResult.getData().toString());
                                liveRoom.setTitle(topic.getTitle());
                                // Only the first file is read, because both branches break. Videos
                                // are inserted at index 0 and pictures appended, so a selected
                                // video comes first and becomes the room's video; otherwise the
                                // first picture becomes its cover.
                                for (MyFile myFile : finalMyFileList) {
                                    String url = myFile.getUrl();
                                    if (myFile.getType().equals(Constant.MY_FILE_TYPE_VIDEO)) {
                                        liveRoom.setVideo(url);
                                        break;
                                    } else {
                                        liveRoom.setCover(url);
                                        break;
                                    }
                                }
                                liveRoom.setManagerId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                                liveRoom.setStatus(TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY);
                                // The result is set before the notice dialog, so the caller
                                // receives the new room however this screen then closes.
                                setResult(RESULT_OK, new Intent().putExtra("liveRoom", liveRoom));
                                ConfirmDialog confirmDialog = new ConfirmDialog(CreateLiveRoomActivity.this, "提醒", "创建完成，进入审核状态，审核通过之前不能开放使用，仅发布者个人可以查看");
                                confirmDialog.show();
                                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void confirm() {
                                        finish();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        btn_publish.setEnabled(true);
                        Log.e(TAG, "发布到ES失败：" + t.getMessage());
                        t.printStackTrace();
                        hideProgressDialog();
                        showToast(getString(R.string.system_busy));
                    }
                });
    }

    /**
     * Ignores cancelled results and results without data, then updates the state that belongs to
     * the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            // A remote-picker result replaces all previous remote selections. For example, earlier
            // remote pictures A, B and a new result B, C leave the total with B and C appended at
            // the end. Remote videos go to the front of the list.
            case REQUEST_CODE_PICTURE_CHOOSE://图片选择返回的数据
                /**
                 * 远程图片文件
                 */
                ArrayList<MyFile> remotePicFiles = data.getParcelableArrayListExtra("pictureFiles");
                /**
                 * 远程视频文件
                 */
                ArrayList<MyFile> remoteVideoFiles = data.getParcelableArrayListExtra("videoFiles");

                //清除所有已经选择的远程视频文件
                totalSelectFile.removeAll(selectRemoteVideos);
                selectRemoteVideos.clear();
                //添加选择的远程视频文件
                if (remoteVideoFiles != null && remoteVideoFiles.size() != 0) {
                    selectRemoteVideos.addAll(remoteVideoFiles);//开始添加选择的文件
                    totalSelectFile.addAll(0, remoteVideoFiles);
                }
                //清除所有已经选择的远程图片文件
                totalSelectFile.removeAll(selectRemotePictures);
                selectRemotePictures.clear();
                if (remotePicFiles != null && remotePicFiles.size() != 0) {
                    selectRemotePictures.addAll(remotePicFiles);//开始添加选择的图片
                    totalSelectFile.addAll(remotePicFiles);
                }
                picturesListView.refresh();
                break;
            case REQUEST_CODE_RECORD_VIDEO://录制视频返回
                framePicPath = data.getStringExtra("coverPath");
                String recordVideoPath = data.getStringExtra("videoPath");
                videoSize = data.getIntExtra("videoSize", 0);
                // A new recording replaces any earlier recorded video, and goes to the front of
                // totalSelectFile with status 0.
                totalSelectFile.removeAll(selectLocalVideos);
                selectLocalVideos.clear();
                MyFile file = new MyFile(recordVideoPath, framePicPath, Integer.valueOf(Constant.MY_FILE_TYPE_VIDEO), Integer.valueOf(0));
                selectLocalVideos.add(file);//开始添加新录制的视频
                totalSelectFile.addAll(0, selectLocalVideos);
                picturesListView.refresh();
                break;
            case REQUEST_CODE_LOCATION:
                // Missing extras read as 0; the existing LatLng object is updated in place when
                // there is one.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                if (latLng == null) {
                    latLng = new LatLng(latitude, longitude);
                } else {
                    latLng.setLatitude(latitude);
                    latLng.setLongitude(longitude);
                }
                str_address = data.getStringExtra("address");
                tv_address.setText(str_address);
                Log.d(TAG, "onActivityResult: 收到定位回传");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the location listener so LocationUtil holds no reference after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtil.getInstance().clear(this);//定位销毁
    }

    /**
     * Passes the remote picker everything selected except local files, and caps it by the limits
     * minus the local counts. For example, one recorded video leaves 1 - 1 = 0 remote videos
     * allowed.
     */
    @Override
    public void onSelectRemoteFile() {
        ArrayList<MyFile> selectedFile = new ArrayList<>();
        selectedFile.addAll(totalSelectFile);
        selectedFile.removeAll(selectLocalVideos);
        selectedFile.removeAll(selectLocalPictures);
        MyFileSelectActivity.startActivity(this, videoLimit - selectLocalVideos.size(), pictureLimit - selectLocalPictures.size(), false, selectedFile, REQUEST_CODE_PICTURE_CHOOSE);
    }

    /**
     * Opens the album with the current local picks preselected; its result replaces all local
     * pictures.
     */
    @Override
    public void onPickNewPicture(int position) {
        // Selection is capped at 9 photos minus the remote pictures already picked. The authority
        // must match the app's declared FileProvider.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(pictureLimit - selectRemotePictures.size())
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginalImage) {
                        // The album returns the full new selection, so all old local pictures are
                        // removed from the total before the new ones are appended.
                        selectPhotos = photos;
                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();
                        for(Photo photo : photos) {
                            selectLocalPictures.add(new MyFile(photo.uri , Integer.valueOf(Constant.MY_FILE_TYPE_PICTURE), Integer.valueOf(0)));
                        }
                        totalSelectFile.addAll(selectLocalPictures);
                        picturesListView.refresh();
                        fullScreenShowFilePageView.refresh();
                    }
                });
    }

    /**
     * Finds the tapped file's index in the shared list and opens the viewer there, using
     * sourceInfo for the opening animation.
     */
    @Override
    public void onShowBigImage(MyFile myFile, Info sourceInfo) {
        fullScreenShowFilePageView.showBigPictures(totalSelectFile.indexOf(myFile), sourceInfo);
    }

    @Override
    public void onCreateVideo(View view, int position) {
        startRecordVideo();
    }

    @Override
    public void onShowVideo(MyFile myFile, int position) {
        showVideo(myFile.getUrl());
    }

    /**
     * Status 2 entries are kept in the remote list, and any other status in the local list. Local
     * removals also drop the Photo with the same uri, so the album no longer preselects it.
     */
    @Override
    public void onPictureRemove(int position, MyFile myFile) {
        if(myFile.getStatus().intValue() == 2) {
            selectRemotePictures.remove(myFile);
        } else {
            selectLocalPictures.remove(myFile);
            for(int i = 0; i < selectPhotos.size(); i++) {
                if(selectPhotos.get(i).uri.equals(myFile.getUri())) {
                    selectPhotos.remove(i);
                    break;
                }
            }
        }
        fullScreenShowFilePageView.refresh();
    }

    /**
     * Removes the video from the remote or local list according to its status, as onPictureRemove
     * does for pictures.
     */
    @Override
    public void onVideoRemove(int position, MyFile myFile) {
        if(myFile.getStatus().intValue() == 2) {
            selectRemoteVideos.remove(myFile);
        } else {
            selectLocalVideos.remove(myFile);
        }
        fullScreenShowFilePageView.refresh();
    }

    /**
     * Maps a viewer position back to the thumbnail's on-screen info, which the viewer needs to
     * animate back into the grid.
     */
    @Override
    public Info onGetPhotoViewInfo(int position) {
        MyFile myFile = totalSelectFile.get(position);
        return picturesListView.getPositionInfo(myFile);
    }

    /**
     * The back key is always consumed here and handled by onBackPress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back first closes the full-screen viewer. After that, a saved topic closes at once, and an
     * empty form closes at once. Otherwise the user must confirm discarding edits; only content
     * and files count, so a typed title alone does not trigger the prompt.
     */
    private void onBackPress() {
        if(fullScreenShowFilePageView.isShown()) {
            // While the viewer is animating, the press is swallowed without starting another
            // close.
            if(!fullScreenShowFilePageView.isShowAnimate()) {
                Info info = onGetPhotoViewInfo(fullScreenShowFilePageView.getCurrentItem());
                fullScreenShowFilePageView.hideBigPictures(info);
            }
            return;
        }
        if(isSaved) {
            finish();
            return;
        }
        if(TextUtils.isEmpty(et_content.getText().toString().trim()) && totalSelectFile.size() <= 0) {
            finish();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(CreateLiveRoomActivity.this, "提醒", "放弃已经编辑好的内容？", true);
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    finish();
                }
            });
        }
    }

    /**
     * After a successful publish, each status 1 file becomes status 2 and moves from the local
     * list to the remote list of its kind, so the side lists match how the file will now be
     * handled.
     */
    private void updateFileStatus(List<MyFile> uploadFiles) {
        for(MyFile myFile : uploadFiles) {
            if(myFile.getStatus().intValue() == 1) {
                myFile.setStatus(2);
                if(myFile.getType().intValue() == Constant.MY_FILE_TYPE_PICTURE) {
                    selectLocalPictures.remove(myFile);
                    selectRemotePictures.add(myFile);
                } else {
                    selectLocalVideos.remove(myFile);
                    selectRemoteVideos.add(myFile);
                }
                picturesListView.refresh();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Permissions are checked on every onStart, so returning from the settings screen checks them
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION ,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        };
        PermissionsUtils.getInstance().checkPermissions(this, permissions, this);

    }

    @Override
    public void onGranted() {

    }

    /**
     * Builds a list of labels for the denied permissions; both storage permissions share one label
     * and RECORD_AUDIO has none. The user can open the app's settings page, and cancelling closes
     * the screen.
     */
    @Override
    public void onDenied(List<String> permission) {
        StringBuilder stringBuilder = new StringBuilder();
        for(String p : permission) {
            if(Manifest.permission.ACCESS_FINE_LOCATION.equals(p)) {
                stringBuilder.append("[位置] ");
            } else if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(p) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)) {
                stringBuilder.append("[储存空间] ");
            } else if(Manifest.permission.CAMERA.equals(p)) {
                stringBuilder.append("[相机] ");
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提醒", "使用 "+stringBuilder+"的权限被禁止，去设置？", "去设置", "取消", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                finish();
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Takes the first fix as the room's position and address, then unregisters so later fixes
     * cannot overwrite a location picked by hand.
     */
    @Override
    public void locationSuccess(MyLocation myLocation) {
        latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        str_address = myLocation.getAddress();
        tv_address.setText(str_address);
        LocationUtil.getInstance().clear(this);//定位销毁
    }

    /**
     * On failure the listener is also removed; the user can still choose a location through the
     * picker.
     */
    @Override
    public void onLocationFail() {
        LocationUtil.getInstance().clear(this);//定位销毁
    }
}
