/*
 * Edits what an advertisement shows (one picture or one video) and where a tap on it leads: either
 * a chosen topic or an external URL, but never both. onCreate seeds totalSelectFile from the
 * advertisement's stored media and loads the stored topic preview, and PickPicturesListView
 * renders that same list. Picker callbacks and onActivityResult keep four per-source lists in step
 * with totalSelectFile. confirm validates the URL and hands the list to FileUpLoad; only its
 * completion callback reaches saveToService. saveToService posts the advertisement with Retrofit
 * and, on success, marks uploaded files remote and returns the advertisement to the caller.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.AdvertisementService;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.PickPicturesListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the picker grid's InteractionListener and as the permission-result callback passed to
 * PermissionsUtils in onStart.
 */
public class SetAdvertisementContentActivity extends BaseActivity implements PickPictureAdapter.InteractionListener, PermissionsUtils.IPermissionsResult {

    private final static String TAG = "SetAdvertisement";

    /**
     * Caps both the grid (passed to init) and the EasyPhotos album (setCount), so at most one
     * picture can be chosen from the album.
     */
    private static int PICTURE_LIMIT = 1;

    /**
     * totalSelectFile is the very list handed to picturesListView.init, so changing it and calling
     * refresh() redraws the grid. The four select* lists record which entries came from which
     * source. When one source returns a new choice, exactly its old entries can be removed from
     * the total before the new ones are added.
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    private ArrayList<MyFile> selectRemotePictures = new ArrayList<>();
    private ArrayList<MyFile> selectRemoteVideos = new ArrayList<>();
    private ArrayList<MyFile> selectLocalPictures = new ArrayList<>();
    private ArrayList<MyFile> selectLocalVideos = new ArrayList<>();
    /**
     * Passed back to EasyPhotos so previously chosen photos open already checked; onPictureRemove
     * keeps it in step by uri.
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();


    private Context context;
    private Advertisement advertisement;
    /**
     * videoSize and framePicPath come from the last recording result and are only read again by
     * showVideo.
     */
    private int videoSize;
    private String framePicPath;
    private String localVideoPath;
    private String remoteVideoPath;
    private boolean hasVideo;
    private ProgressDialog progressDialog;
    private String forwardUrl;

    /**
     * Distinguish the three child activities whose results arrive in onActivityResult.
     */
    private static final int REQUEST_CODE_PICTURE_CHOOSE = 1;
    private static final int REQUEST_CODE_RECORD_VIDEO = 2;
    private static final int REQUEST_CODE_SELECT_FORWARD_TOPIC = 3;

    @BindView(R.id.et_forward_url) EditText et_forwardUrl;
    @BindView(R.id.rv_add_picture) PickPicturesListView picturesListView;
    @BindView(R.id.btn_confirm) Button btn_confirm;
    @BindView(R.id.tv_item_type) TextView tv_itemType;
    @BindView(R.id.tv_live_room_title) TextView tv_liveRoomTitle;
    @BindView(R.id.tv_time) TextView tv_time;
    @BindView(R.id.rl_select_forward_topic) View rl_forwardTopic;
    @BindView(R.id.rl_forward_external_url) RelativeLayout rl_forwardExternalUrl;
    @BindView(R.id.relativeLayout) View ll_forwardTopic;
    @BindView(R.id.iv_picture) ImageView iv_picture;
    @BindView(R.id.iv_delete) ImageView iv_delete;
    @BindView(R.id.progress_bar) ProgressBar progressBar;


    /**
     * The caller gets the edited advertisement back in the "advertisement" extra with RESULT_OK,
     * and only once saving succeeds.
     */
    public static void startActivity(Activity activity, Advertisement advertisement, int requestCode){
        activity.startActivityForResult(
                new Intent(activity, SetAdvertisementContentActivity.class)
                        .putExtra("advertisement",advertisement), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_advertisement_content);
        ButterKnife.bind(this);
        context = this;
        // The extra is required: the lines below dereference advertisement and its time without a
        // null check.
        advertisement = getIntent().getParcelableExtra("advertisement");

        // An advertisement tied to a live room shows that room's title as a blue link into
        // ChatRoomActivity; otherwise its own title is shown as plain text.
        LiveRoom liveRoom = advertisement.getLiveRoom();
        if (liveRoom != null){
            tv_liveRoomTitle.setText(liveRoom.getTitle());
            tv_liveRoomTitle.setOnClickListener((view)->{
                ChatRoomActivity.startActivity(this,liveRoom);
            });
            tv_liveRoomTitle.setTextColor(getResources().getColor(R.color.btn_blue_normal));
        }else {
            tv_liveRoomTitle.setText(advertisement.getTitle());
        }
        tv_itemType.setText("选择主题");
        iv_delete.setVisibility(View.INVISIBLE);
        iv_delete.setImageDrawable(getDrawable(R.drawable.tx_delete_circle_blue));
        tv_time.setText(advertisement.getTime().toString());

        // 类型：0 图片，1 视频；状态：0 本地，2 远程
        if (!TextUtils.isEmpty(advertisement.getVideo())){
            MyFile myFile = new MyFile(
                    advertisement.getVideo(),
                    advertisement.getPicture(),
                    1, 2);
            totalSelectFile.add(myFile);
        }else if (!TextUtils.isEmpty(advertisement.getPicture())){
            MyFile myFile = new MyFile(advertisement.getPicture(),
                    0, 2);
            totalSelectFile.add(myFile);
        }

        // The lookup is asynchronous; the preview and delete button appear only when
        // getForwardTopicDetail's response arrives.
        String forwardTopicId = advertisement.getForwardTopicId();
        if (!TextUtils.isEmpty(forwardTopicId)){
            getForwardTopicDetail(forwardTopicId);
        }

        // The forwardUrl field mirrors the text box and is what selectTopic checks for the
        // topic/URL exclusivity.
        forwardUrl = advertisement.getForwardUrl();
        if (!TextUtils.isEmpty(forwardUrl)){
            et_forwardUrl.setText(forwardUrl);
        }

        // The same totalSelectFile instance is shared with the view; taps in the grid come back
        // through this activity's InteractionListener methods.
        picturesListView.init(totalSelectFile, 1,
                PICTURE_LIMIT, true,this);

        // Attached after the initial setText, so the watcher reacts only to later edits, not to
        // the stored URL.
        initForwardUrlTextChangeListener();
    }

    private void initForwardUrlTextChangeListener() {
        et_forwardUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refreshes forwardUrl. Any non-empty text switches the topic row's
                // background colour and makes selectTopic refuse a topic; clearing the text
                // restores the grey background.
                forwardUrl = s.toString();
                if (forwardUrl.length() == 0){
                    ll_forwardTopic.setBackgroundColor(getResources().getColor(R.color.yancy_grey100));
                }else {
                    ll_forwardTopic.setBackgroundColor(getResources().getColor(R.color.rp_money_bg_color));
                }
            }
        });
    }

    @OnClick(R.id.tv_forward_topic_help)
    public void tipsForwardTopic(){
        new ConfirmDialog(context,"说明","非必须设置，用于广告位点击跳转后显示的主题，" +
                "跳转主题和跳转外部链接只能设置其一").show();
    }
    @OnClick(R.id.tv_forward_external_url_help)
    public void tipsForwardExternalUrl(){
        new ConfirmDialog(context,"说明","非必须设置," +
                "用于广告位点击跳转的外部链接，比如是淘宝商品地址，" +
                "跳转主题和跳转外部链接只能设置其一").show();
    }


    /**
     * Enforces one direction of the exclusivity: no topic while URL text exists. The other
     * direction is enforced in onActivityResult by making the URL field non-focusable once a topic
     * is chosen.
     */
    @OnClick(R.id.rl_select_forward_topic)
    public void selectTopic(){

        if (!TextUtils.isEmpty(forwardUrl)){
            showToast("设置了外部链接，不能再设置跳转的主题");
            return;
        }

        startActivityForResult(
                new Intent(this,SelectForwardTopicActivity.class),
                REQUEST_CODE_SELECT_FORWARD_TOPIC);
    }

    /**
     * Shared by the initial lookup and by a fresh selection: reveals the delete button and loads
     * the topic's preview image into iv_picture with Glide.
     */
    private void showSelectTopic(Topic_1 topic){
        iv_delete.setVisibility(View.VISIBLE);

        String topicListPreviewUrl = Utils.getTopicListPreviewUrl(topic);

        if(!iv_picture.isShown()){
            iv_picture.setVisibility(View.VISIBLE);
        }
        GlideLoadUtils.glideLoad(context, topicListPreviewUrl, iv_picture);
    }

    /**
     * Undoes what the topic branch of onActivityResult set up: clears the stored id, hides the
     * preview, makes the URL field editable again and drops its warning click listener.
     */
    @OnClick(R.id.iv_delete)
    public void deleteSelectTopic(){
        advertisement.setForwardTopicId(null);
        iv_delete.setVisibility(View.GONE);
        iv_picture.setVisibility(View.GONE);

        et_forwardUrl.setFocusable(true);
        et_forwardUrl.setFocusableInTouchMode(true);
        et_forwardUrl.setOnClickListener(null);
    }

    /**
     * Needs at least one chosen file. The URL is validated before any upload starts, so a bad URL
     * costs no upload.
     */
    @OnClick(R.id.btn_confirm)
    public void confirm(){

        if (totalSelectFile.size() == 0){
            showToast(btn_confirm,"没有设置广告展示的内容");
            return;
        }

        // Reads the box directly; this local shadows the field of the same name.
        String forwardUrl = et_forwardUrl.getText().toString();
        // An empty field clears the advertisement's stored forward URL.
        if (forwardUrl.length() != 0){
            // On rejection the field plays an error animation and the method returns before
            // FileUpLoad is created.
            if (!Utils.isHttpUrl(forwardUrl)){
                Utils.editViewValueErrorAnimate(et_forwardUrl,context);
                showToast(btn_confirm,"设置的跳转链接格式有误");
                return;
            }

            advertisement.setForwardUrl(forwardUrl);
        }else {
            advertisement.setForwardUrl(null);
        }
        //有本地图片或者视频文件，就使用处理器进行上传
        FileUpLoad fileUpLoad = new FileUpLoad(context,
                totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onShowToast(String msg) {
                showToast(btn_confirm,msg);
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
            public void onProgressChange(int progress) {
            }

            @Override
            public void onUploadComplete() {
                saveToService();
            }

            @Override
            public void onUploadFail() {

            }
        });
        fileUpLoad.run();
    }

    /**
     * Sends the edited advertisement to the server. Index 0 is taken as the content. Because
     * videos are always inserted at the front of totalSelectFile, a video wins over any picture
     * also in the list.
     */
    private void saveToService(){

        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        showProgressDialog("正在保存...");
        MyFile myFile = totalSelectFile.get(0);
        advertisement.setMyFile(myFile);

        String forwardUrl = advertisement.getForwardUrl();
        if (forwardUrl != null){
            if (!forwardUrl.startsWith("http://") && !forwardUrl.startsWith("https://")){
                forwardUrl = "http://" + forwardUrl;
                advertisement.setForwardUrl(forwardUrl);
            }
        }

        // The counter goes up once per save attempt: null becomes 1, and 4 becomes 5.
        Integer updateCount = advertisement.getUpdateCount();
        if (updateCount == null){
            advertisement.setUpdateCount(1);
        }else {
            advertisement.setUpdateCount(++updateCount);
        }

        // Clears picture and video so the request carries the content only through setMyFile.
        // After success they are filled again from myFile.
        removeShowContent();

        RetrofitManager.getInstance().createRequest(AdvertisementService.class)
                .setAdvertisement(advertisement).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideProgressDialog();

                CommonResult result = response.body();
                // A non-2xx status or an empty body both end in the generic "system busy" toast
                // with the dialog already hidden.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: "+ response.message());
                    showToast(btn_confirm, getString(R.string.system_busy));
                    return;
                }

                if (result.isError()) {
                    Log.e(TAG, "onResponse: "+result.getErrMsg());

                    // Only the update-limit code gets a specific message. Its data is an Integer
                    // that DateUtils.computeDurationTime turns into the remaining wait, shown as
                    // both a toast and a dialog. Missing data leaves the wait text out of the
                    // message.
                    if(result.getCode() != Constant.ADVERTISEMENT_UPDATE_LIMIT){
                        showToast(getString(R.string.system_busy));
                    }else {
                        String duration = "";
                        Object data = result.getData();
                        if (data != null) {
                            duration = DateUtils.computeDurationTime((Integer)data);
                        }
                        showToast("您还有"+duration+"才能重新设置该广告展示内容");
                        String content = "您还有"+duration+"才能重新设置该广告展示内容";
                        new ConfirmDialog(SetAdvertisementContentActivity.this,"提示",content).show();
                    }
                    return;
                }

                Log.d(TAG, "onResponse: 设置广告位完成");
                // Promotes uploaded entries to remote first, then writes the saved file's URL
                // back. For a video, the cover also becomes the advertisement's picture.
                updateFileStatus(totalSelectFile);
                setShowContent(myFile);
                if (myFile.getType() == Constant.MY_FILE_TYPE_VIDEO){
                    advertisement.setVideo(myFile.getUrl());
                    advertisement.setPicture(myFile.getVideoCover());
                }else {
                    advertisement.setPicture(myFile.getUrl());
                }

                // Set before the dialog appears, so the caller receives the updated advertisement
                // however the activity is then closed.
                setResult(RESULT_OK,new Intent().putExtra("advertisement",advertisement));

                // Confirming this dialog dismisses it and finishes the activity.
                ConfirmDialog confirmDialog = new ConfirmDialog(context,"提醒","设置完成，%d秒后自动关闭","取消", 3);
                confirmDialog.show();
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        confirmDialog.dismiss();
                        SetAdvertisementContentActivity.this.finish();
                    }
                });
            }
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideProgressDialog();
                showToast(btn_confirm, getString(R.string.system_busy));
                Log.e(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

    private void removeShowContent(){
        advertisement.setPicture(null);
        advertisement.setVideo(null);
    }

    /**
     * Only the picture type goes to picture; every other type is stored as video.
     */
    private void setShowContent(MyFile myFile){
        if (myFile.getType() == Constant.MY_FILE_TYPE_PICTURE){
            advertisement.setPicture(myFile.getUrl());
        }else {
            advertisement.setVideo(myFile.getUrl());
        }
    }

    /**
     * Offers the remote picker the current remote entries as preselection. The limits are 1 minus
     * the local count per kind: with a recorded local video present, remote videos get 0 slots and
     * pictures get 1.
     */
    @Override
    public void onSelectRemoteFile() {
        ArrayList<MyFile> selectMyFile = new ArrayList<>();
        selectMyFile.addAll(totalSelectFile);
        selectMyFile.removeAll(selectLocalVideos);
        selectMyFile.removeAll(selectLocalPictures);
        MyFileSelectActivity.startActivity(this,1-selectLocalVideos.size(),
                1-selectLocalPictures.size(),
                true, selectMyFile, REQUEST_CODE_PICTURE_CHOOSE);
    }

    /**
     * The album result replaces every earlier local picture. Each photo becomes a local (status 0)
     * picture (type 0) entry appended after any video at the front.
     */
    @Override
    public void onPickNewPicture(int position) {
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(PICTURE_LIMIT)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        selectPhotos = photos;
                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();
                        for (Photo photo: photos){
                            selectLocalPictures.add(new MyFile(
                                    photo.uri, 0, 0));
                        }
                        totalSelectFile.addAll(selectLocalPictures);
                        picturesListView.refresh();
                    }
                });
    }

    @Override
    public void onShowBigImage(MyFile myFile, Info info) {}

    @Override
    public void onCreateVideo(View view, int position) {
        //点击创建视频
        startRecordVideo();
    }

    /**
     * The cover path and size passed along are those of the most recent recording, not values read
     * from myFile.
     */
    @Override
    public void onShowVideo(MyFile myFile, int position) {
        showVideo(myFile.getUrl());
    }

    /**
     * Anything not marked remote (status 2) counts as local. Its Photo is also dropped by uri,
     * first match only, so the album no longer shows it as checked.
     */
    @Override
    public void onPictureRemove(int position,MyFile myFile) {
        if (myFile.getStatus() != 2){
            selectLocalPictures.remove(myFile);
            //根据uri同步移除已选照片
            for (int i=0 ; i<selectPhotos.size() ; i++){
                if (selectPhotos.get(i).uri.equals(myFile.getUri())){
                    selectPhotos.remove(i);
                    break;
                }
            }
        }else {
            selectRemotePictures.remove(myFile);
        }

    }


    /**
     * Only the per-source list is updated here, chosen by whether the entry is remote (status 2)
     * or local.
     */
    @Override
    public void onVideoRemove(int position,MyFile myFile) {
        if (myFile.getStatus() == 2){
            selectRemoteVideos.remove(myFile);
        }else {
            selectLocalVideos.remove(myFile);
        }
    }

    /**
     * framePicPath and videoSize travel as extras next to the path.
     */
    private void showVideo(String videoPath) {
        // The explicit activity class decides which activity opens. The file to play travels in
        // the "videoPath" extra.
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri,
                context, MyVideoPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("framePicPath", framePicPath);
        intent.putExtra("videoSize", videoSize);
        startActivity(intent);
    }

    /**
     * A negative free-size result does not block recording; only 0 or 1 stop it with a low-storage
     * toast.
     */
    private void startRecordVideo() {
        long sdFreeSize = FileUtils.getSDFreeSize();
        if (sdFreeSize >= 0 && sdFreeSize < 2) {
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
        VideoRecordActivityV3.startActivity(this, REQUEST_CODE_RECORD_VIDEO, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result leaves every list and the topic state untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode){
            // Remote videos replace earlier remote videos and go to the front. Remote pictures
            // replace earlier remote pictures and go to the end. Local entries stay where they
            // are.
            case REQUEST_CODE_PICTURE_CHOOSE:
                ArrayList<MyFile> pictureFiles = data.getParcelableArrayListExtra("pictureFiles");
                ArrayList<MyFile> videoFiles = data.getParcelableArrayListExtra("videoFiles");
                totalSelectFile.removeAll(selectRemoteVideos);
                selectRemoteVideos.clear();
                if (videoFiles != null && videoFiles.size() != 0){
                    selectRemoteVideos.addAll(videoFiles);
                    totalSelectFile.addAll(0,videoFiles);
                }
                totalSelectFile.removeAll(selectRemotePictures);
                selectRemotePictures.clear();
                if (pictureFiles != null && pictureFiles.size() != 0){
                    selectRemotePictures.addAll(pictureFiles);
                    totalSelectFile.addAll(pictureFiles);
                }
                picturesListView.refresh();
                break;
            // A new recording replaces the previous local video and is put at index 0, which makes
            // it the content saveToService picks.
            case REQUEST_CODE_RECORD_VIDEO:
                framePicPath = data.getStringExtra("coverPath");
                localVideoPath = data.getStringExtra("videoPath");
                videoSize = data.getIntExtra("videoSize",0);
                totalSelectFile.removeAll(selectLocalVideos);
                selectLocalVideos.clear();
                MyFile myFile = new MyFile(localVideoPath, framePicPath,
                        1, 0);
                selectLocalVideos.add(myFile);
                totalSelectFile.addAll(0,selectLocalVideos);
                picturesListView.refresh();
                break;
            // Stores the topic id and locks the URL field: it can no longer take focus, and
            // tapping it shows a warning until deleteSelectTopic unlocks it.
            case REQUEST_CODE_SELECT_FORWARD_TOPIC:
                Topic_1 topic = data.getParcelableExtra("topic");
                advertisement.setForwardTopicId(topic.getId());

                showSelectTopic(topic);
                //设置了跳转主题后不能再输入外部链接
                et_forwardUrl.setFocusable(false);
                et_forwardUrl.setOnClickListener((view->{
                    showToast(et_forwardUrl,"设置了跳转主题，不能再设置外部链接");
                }));
                break;
            default:
                break;
        }
    }

    /**
     * Every entry with status 1 becomes remote (2), moves from its local list to the matching
     * remote list, and its URL is written onto the advertisement. The grid is refreshed after each
     * promotion.
     */
    private void updateFileStatus(List<MyFile> myFiles){

        for (MyFile myFile:myFiles){
            if (myFile.getStatus() == 1){
                myFile.setStatus(2);
                if (myFile.getType() == Constant.MY_FILE_TYPE_PICTURE){
                    selectLocalPictures.remove(myFile);
                    selectRemotePictures.add(myFile);
                    advertisement.setPicture(myFile.getUrl());
                }else {
                    selectLocalVideos.remove(myFile);
                    selectRemoteVideos.add(myFile);
                    advertisement.setVideo(myFile.getUrl());
                }
                picturesListView.refresh();
            }
        }
    }

    /**
     * Runs every time the activity comes to the foreground; the outcome arrives through onGranted
     * or onDenied.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA};
        PermissionsUtils.getInstance().checkPermissions(this, permissions, this);
    }

    /**
     * Hands the system result to PermissionsUtils, which calls back onGranted or onDenied on this
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted() {

    }

    /**
     * Builds a label per denied permission. RECORD_AUDIO adds no label, and denying both storage
     * permissions prints the storage label twice.
     */
    @Override
    public void onDenied(List<String> deniedPermission) {
        StringBuilder sb = new StringBuilder();
        for (String permission : deniedPermission) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                sb.append("[位置] ");
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                    Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                sb.append("[储存空间] ");
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                sb.append("[相机] ");
            }
        }

        // Declining the dialog finishes the activity. Accepting opens this app's system settings
        // page. Touching outside the dialog does not dismiss it.
        ConfirmDialog dialog = new ConfirmDialog(this, "提醒",
                "使用 " + sb + "的权限被禁止，去设置？", "去设置", "取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Uri       uri    = Uri.parse("package:" + getPackageName());
                Intent    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Fetches the stored forward topic so onCreate can show its preview. The response data is read
     * as a fastjson JSONObject whose "topic" key is mapped to Topic_1.
     */
    public void getForwardTopicDetail(String topicId){

        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        RetrofitManager.getInstance().createRequest(TopicService.class)
                .getTopicFromMysql(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: "+ response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        if (result.isError()) {
                            Log.e(TAG, "onResponse: "+result.getErrMsg());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        JSONObject data = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 查询topic完成："+data);
                        Topic_1 topic = data.getObject("topic",Topic_1.class);

                        showSelectTopic(topic);
                    }
                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        showToast(getString(R.string.system_busy));
                        Log.e(TAG, "onFailure: "+t.getMessage() );
                    }
                });
    }

    /**
     * Pairs with the checkPermissions call in onStart by calling clear() on the shared
     * PermissionsUtils instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionsUtils.getInstance().clear();
    }
}
