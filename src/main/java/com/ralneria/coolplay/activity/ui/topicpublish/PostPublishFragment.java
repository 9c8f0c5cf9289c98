/*
 * Lets the user write a post with text and pictures picked from the album, uploads the chosen
 * files and then submits the post through PostService. A tap on the publish button runs
 * publishTopic, which checks for repeat taps, login, empty input and network. It then goes to
 * publish, which either uploads through FileUpLoad and saves from onUploadComplete, or saves
 * straight away. saveToService copies the file URLs into the shared Post and sends it; on success
 * the host activity finishes and a RefreshPostListEvent is posted. totalSelectFile is one list
 * held by this fragment, the picker list and the full-screen viewer, so every change to it is
 * followed by refresh calls on both views.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.RefreshPostListEvent;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.media.FileProcessHelper;
import com.ralneria.coolplay.media.ui.VideoRecordActivityV4;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.PermissionsUtils;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Takes callbacks from three places: the full-screen viewer asks for a thumbnail's position info,
 * the picker adapter reports add, remove and preview actions, and the permission helper reports
 * the result of its checks.
 */
public class PostPublishFragment extends BaseFragment implements FullScreenShowFilePageView.GetPhotoViewInfoListener,
        PickPictureAdapter.InteractionListener, PermissionsUtils.IPermissionsResult {

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.rv_add_picture)
    PickPicturesListView picturesListView;
    @BindView(R.id.et_content)
    EditText et_content;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    @BindView(R.id.status_bar)
    View statusBar;


    /**
     * A single Post is reused for every publish attempt; its content, uid and pictures are
     * overwritten each time rather than recreated.
     */
    private Post topic = new Post();
    /**
     * Created lazily on the first publish, then destroyed and set to null when a video is removed,
     * so the next publish creates a fresh one.
     */
    private FileProcessHelper.TopicPublishTask topicPublishTask;
    /**
     * Created on first use by showProgressDialog and reused for every later message, both upload
     * and save.
     */
    private ProgressDialog progressDialog = null;
    private TextView tv_publish;
    /**
     * Read in onActivityCreated and re-read on UserInfoChangeEvent; publishTopic reads its uid
     * once the login check has passed.
     */
    private User loginUniCircleInfo;

    private static final String TAG = "TopicPublishFragment";
    // 最多添加图片数量
    private int PICTURE_LIMIT = 9;
    private int VIDEO_LIMIT = 1;

    /**
     * Set inside the asynchronous notch callback, so it stays false until that callback has run.
     */
    private boolean hasNotch;

    /**
     * 用于存储选择的本地视频和图片以及已上传的服务器上的文件缓存地址
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    private ArrayList<MyFile> selectRemotePictures = new ArrayList<>();
    private ArrayList<MyFile> selectRemoteVideos = new ArrayList<>();
    /**
     * Holds the MyFile wrappers built from the last album result, so the next result can remove
     * exactly those entries from totalSelectFile before adding the new ones.
     */
    private ArrayList<MyFile> selectLocalPictures = new ArrayList<>();
    private ArrayList<MyFile> selectLocalVideos = new ArrayList<>();
    /**
     * Photos chosen last time in the album, passed back as the preselection when the album
     * reopens; onPictureRemove keeps it in step when a local picture is removed.
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();


    public static PostPublishFragment newInstance() {
        return new PostPublishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_publish_fragment, container, false);
        // Fills the @BindView fields; every later use of titleBar, et_content and the other bound
        // views depends on this running first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The publish button is built in code and added to the title bar's right layout, 50dp wide
        // and centred in that layout.
        tv_publish = new TextView(mContext);
        tv_publish.setText("发布");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(50, mContext), ViewGroup
                .LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.getRightLayout().addView(tv_publish, layoutParams);

        tv_publish.setOnClickListener(v -> publishTopic());

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button colour shows whether there is anything to publish: black when the
                // text and the selection are both empty, orange otherwise. This test uses the
                // untrimmed text, so spaces alone turn the button orange, while publishTopic trims
                // them and still rejects the post.
                if (TextUtils.isEmpty(s.toString()) && totalSelectFile.size() == 0) {
                    tv_publish.setTextColor(getResources().getColor(R.color.text_black));
                } else {
                    tv_publish.setTextColor(getResources().getColor(R.color.orange_1));
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onLoginSuccess receives events between
        // these two calls.
        EventBus.getDefault().register(this);

        loginUniCircleInfo = UserProfileManager.getInstance().getLoginUserInfo();

        density = getResources().getDisplayMetrics().density;

        // The notch result arrives in a callback, so the full-screen viewer is set up only once
        // hasNotch is known. Its init receives the same totalSelectFile list that this fragment
        // later changes and then refreshes.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), (notchScreenInfo) -> {

            hasNotch = notchScreenInfo.hasNotch;
            Log.i(TAG, "Is this screen notch? " + hasNotch);

            /*
             * 判断是否是刘海屏，如果是刘海屏,则隐藏状态栏；如果不是刘海屏，设置软键盘对全面屏的适配,
             * 状态栏的高度设置为当前状态栏高度
             * */
            if (hasNotch) {
                statusBar.setVisibility(View.GONE);
            } else {
                SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                setupStartBar();

                // 获取当前状态栏高度
                int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                // If the reported height is zero, the status bar view keeps its layout height.
                if (statusBarHeight != 0) {
                    ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                    layoutParams.height = statusBarHeight;
                    statusBar.setLayoutParams(layoutParams);
                }
            }
            fullScreenShowFilePageView.init(totalSelectFile, this, hasNotch);
        });

        // The picker list shares totalSelectFile by reference; the 6 here matches the album's
        // setCount(6).
        picturesListView.init(false, totalSelectFile, 0, 6,
                true, this);
    }

    /**
     * 发布
     */
    private void publishTopic() {
        // Rapid repeat taps are dropped before any other check runs.
        if (ClickUtil.isFastClick()) return;

        hideSoftKeyboard();

        // When the user is not logged in, the login screen opens and this attempt stops; publish
        // must be tapped again afterwards.
        if (!Helper.getInstance().isLoggedIn()) {
            LoginActivity.startActivity(mContext, false);
            return;
        }

        // 获取用户输入的text
        String content = et_content.getText().toString().trim();
        // 如果当前没有输入文本 或选择文件
        if (TextUtils.isEmpty(content) && totalSelectFile.size() == 0) {
            showToast("请输入文字内容或者选择图片");
            return;
        }
        topic.setContent(content);

        // The network is checked here and again in saveToService, because the upload can take
        // place between the two checks.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        if (topicPublishTask == null) {
            topicPublishTask = FileProcessHelper.getInstance().addFileDisposeTask();
        }

        // Integer.valueOf throws NumberFormatException if getuId does not return a plain integer
        // string.
        topic.setUid(Integer.valueOf(loginUniCircleInfo.getuId()));


        publish();
    }

    private void publish() {
        // With files, saving waits until onUploadComplete fires; with no files, saving starts at
        // once.
        if (totalSelectFile.size() > 0) {
            fileUpload();
        } else {
            saveToService();
        }
    }

    /**
     * 提示费用弹窗
     */
    private void showCostTipDialog() {
        // The dialog's callback calls publish directly, so it skips the checks made in
        // publishTopic.
        new CostTipDialog(getContext(), () -> publish()).show();
    }

    /**
     * 上传文件
     */
    private void fileUpload() {
        // FileUpLoad receives the shared totalSelectFile list and the OSS picture path; after
        // completion, saveToService reads each entry's getUrl from these same MyFile objects.
        new FileUpLoad(getActivity(), AliOssService.postPicturePath, totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onUploadComplete() {
                saveToService();
            }

            @Override
            public void onUploadFail() {

            }

            @Override
            public void onShowProgressBar(String message) {
                // The uploader's progress messages reuse the same dialog that saving later
                // updates.
                showProgressDialog(message);
            }

            @Override
            public void onHideProgressBar() {
                hideProgressDialog();
            }

            @Override
            public void onProgressChange(int progress) {

            }

            @Override
            public void onShowToast(String message) {
                showToast(message);
            }
        }).start();
    }

    /**
     * 设置图片地址并保存发布
     */
    private void saveToService() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // The button stays disabled until the request returns, with either success or error, which
        // blocks a second submit.
        tv_publish.setEnabled(false);
        showProgressDialog("正在保存...");
        if (totalSelectFile.size() > 0) {
            List<String> files = new ArrayList<>();
            for (MyFile file : totalSelectFile) {
                // Entries with status 3 are left out; for example, files with statuses 2, 3 and 0
                // give a list of two URLs.
                if (file.getStatus() != 3)
                    files.add(file.getUrl());
            }
            topic.setPictures(files);
        } else {
            // With no files, an empty list is sent rather than null.
            topic.setPictures(new ArrayList<>());
        }
        publishTopic(topic);
    }

    /**
     * 将数据上传到网络
     */
    private void publishTopic(Post topic) {
        RetrofitManager.getInstance().createRequest(PostService.class)
                .publish(topic).enqueue(new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object response) {
                // The button is enabled again before the activity is finished.
                tv_publish.setEnabled(true);
                hideProgressDialog();
                showToast("发布完成");
                // The activity is checked for null because the fragment may already be detached
                // when the callback runs.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                // The refresh event is posted after finish has been requested, so other screens
                // can reload their post lists.
                EventBus.getDefault().post(new RefreshPostListEvent());
            }

            @Override
            public void onError(int code, String msg) {
                // On error the activity stays open, so the user can retry with the same text and
                // selection.
                hideProgressDialog();
                showToast(msg);
                tv_publish.setEnabled(true);
            }
        });
    }

    /**
     * 显示等待进度框
     */
    @Override
    protected void showProgressDialog(String message) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        // The dialog is shown only if it is not already showing, so back-to-back calls just change
        // its message.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 隐藏等待进度框
     */
    @Override
    protected void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public Info onGetPhotoViewInfo(int p) {
        // p is an index into totalSelectFile, the list given to the viewer; the position info is
        // looked up from the file at that index.
        MyFile myFile = totalSelectFile.get(p);
        return picturesListView.getPositionInfo(myFile);
    }

    @Override
    public void onPickNewPicture(int index) {
        // Opens the album with its camera option on, with selectPhotos ticked in advance and a
        // limit of 6.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(6)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The album returns the whole new selection, not the changes. So the
                        // previous local picture entries are removed from totalSelectFile and
                        // rebuilt from photos, and the new ones are added at the end of the list.
                        selectPhotos = photos;

                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();

                        for (Photo photo : photos) {
                            Log.i(TAG, "onResult: " + photo.toString());
                            MyFile file = new MyFile("content://media/" + photo.uri.getPath(), 0, 0);
                            selectLocalPictures.add(file);
                        }
                        totalSelectFile.addAll(selectLocalPictures);

                        // Both views hold totalSelectFile, so both must be refreshed after it
                        // changes.
                        picturesListView.refresh();
                        fullScreenShowFilePageView.refresh();
                        if (TextUtils.isEmpty(et_content.getText().toString()) && totalSelectFile.size() == 0) {
                            tv_publish.setTextColor(getResources().getColor(R.color.text_black));
                        } else {
                            tv_publish.setTextColor(getResources().getColor(R.color.orange_1));
                        }
                    }
                });
    }

    @Override
    public void onShowBigImage(MyFile file, Info info) {
        // A file with status 4 is not opened; a toast says its video is still being transcoded.
        if (file.getStatus() == 4) {
            showToast("视频转码处理中，暂不能播放");
            return;
        }
        // The viewer opens at the file's position in totalSelectFile.
        fullScreenShowFilePageView.showBigPictures(totalSelectFile.indexOf(file), info);
    }

    @Override
    public void onCreateVideo(View view, int index) {
        startRecordVideo();
    }

    @Override
    public void onPictureRemove(int i, MyFile file) {
        // Status 2 entries are dropped only from selectRemotePictures. Other entries are also
        // removed from selectPhotos, so the album will not tick them in advance again.
        if (file.getStatus() != 2) {
            selectLocalPictures.remove(file);
            // 本地图片地址去掉 "content://media/" 前缀后与所选照片的路径比较
            for (int j = 0; j < selectPhotos.size(); j++) {
                if (TextUtils.equals(selectPhotos.get(j).uri.getPath(), file.getUrl().substring(16))) {
                    selectPhotos.remove(j);
                    break;
                }
            }
        } else {
            selectRemotePictures.remove(file);
        }
        fullScreenShowFilePageView.refresh();
    }

    @Override
    public void onVideoRemove(int i, MyFile file) {
        if (file.getStatus() == 2) {
            selectRemoteVideos.remove(file);
        } else {
            selectLocalVideos.remove(file);
            // Removing a local video also deletes the file its cover path points to.
            FileUtils.deleteFile(new File(file.getVideoCover()));
        }
        fullScreenShowFilePageView.refresh();

        // 取消请求
        if (topicPublishTask != null) {
            topicPublishTask.destroy();
            topicPublishTask = null;
        }
    }

    /**
     * 启动视频录制的 Activity v4 版本
     */
    private void startRecordVideo() {
        // 开启录制视频
        long sdFreeSize = FileUtils.getSDFreeSize();
        // A free-size value from 0 to 49 stops recording with a toast; a negative value skips this
        // check.
        if (sdFreeSize >= 0 && sdFreeSize < 50) {
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
        startActivity(new Intent(getActivity(), VideoRecordActivityV4.class));

    }


    @Override
    public void onStart() {
        super.onStart();
        // The permissions are checked on every onStart, including when the user comes back from
        // the settings screen opened in onDenied.
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        PermissionsUtils.getInstance().checkPermissions(getActivity(), permissions, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the results to the helper, which then calls onGranted or onDenied on this
        // fragment.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onGranted() {
        Log.i(TAG, "onGranted: 权限已经获取");
    }

    @Override
    public void onDenied(List<String> deniedPermission) {
        StringBuilder deniedReasonStr = new StringBuilder();
        List<String> deniedReasonPart = new ArrayList<>();
        // Location permissions get their own label too, though they are not requested here. The
        // read and write storage permissions share one label. Camera appears only once in the
        // request, so its label has no duplicate check.
        for (String permissionStr : deniedPermission) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionStr) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionStr)) {
                if (!deniedReasonPart.contains("[位置]")) {
                    deniedReasonPart.add("[位置]");
                }
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionStr) ||
                    Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionStr)) {
                if (!deniedReasonPart.contains("[储存空间]")) {
                    deniedReasonPart.add("[储存空间]");
                }
            } else if (Manifest.permission.CAMERA.equals(permissionStr)) {
                deniedReasonPart.add("[相机]");
            }
        }
        // Labels are joined with single spaces and no trailing space; denied storage and camera
        // permissions give "[储存空间] [相机]".
        for (int i = 0; i < deniedReasonPart.size(); i++) {
            if (i == deniedReasonPart.size() - 1) {
                deniedReasonStr.append(deniedReasonPart.get(i));
            } else {
                deniedReasonStr.append(deniedReasonPart.get(i) + " ");
            }
        }
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提醒",
                "使用 " + deniedReasonStr.toString() + "的权限被禁止，去设置？", "去设置", "取消"
                , true);
        dialog.setConfirmListener(() -> {
            Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        });
        dialog.setCancelListener(() -> {

        });
        // Only the first back-key press is consumed, and outside touches are ignored, so the
        // dialog is meant to close through its buttons.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // 拦截返回键
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Subscribe
    public void onLoginSuccess(UserInfoChangeEvent event) {
        // Re-reads the profile after a UserInfoChangeEvent, for example after logging in through
        // publishTopic's redirect, so the uid sent with the post is current.
        loginUniCircleInfo = UserProfileManager.getInstance().getLoginUserInfo();
    }

    @Override
    public void onSelectRemoteFile() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onShowVideo(MyFile file, int position) {

    }
}
