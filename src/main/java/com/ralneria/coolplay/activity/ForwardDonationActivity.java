/*
 * Lets a user forward part of a topic's donation balance to another user found by phone number,
 * with an optional reason, picture and video attachments, and a required address. Control runs
 * from the phone search that sets targetUser, through MoneyInputCheck that enables the confirm
 * button, to a confirm dialog, then FileUpLoad, and finally the forwardDonation request. The file
 * lists are shared state: totalSelectFile feeds the picture view, and the four per-origin lists
 * record where each entry came from. Location comes either from LocationUtil once permissions are
 * granted or from PickLocationActivity. On success the updated topic is returned as the activity
 * result.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.LatLng;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.ForwardService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for the picture list, the permission check and the location lookup, so most
 * of the flow arrives through those callbacks and onActivityResult.
 */
public class ForwardDonationActivity extends BaseActivity
        implements PickPictureAdapter.InteractionListener, PermissionsUtils.IPermissionsResult,
        LocationUtil.LocationListener {

    private static final String TAG = "ForwardDonationActivity";

    @BindView(R.id.btn_search)
    Button btn_search;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.ll_user)
    LinearLayout ll_user;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.pick_picture_view)
    PickPicturesListView picturesListView;
    @BindView(R.id.rl_location)
    RelativeLayout rl_location;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_donation_balance)
    TextView tv_donationBalance;
    @BindView(R.id.et_forward_amount)
    EditText et_forwardAmount;
    @BindView(R.id.tv_forward_count)
    TextView tv_forwardCount;
    @BindView(R.id.et_reason)
    EditText et_reason;
    @BindView(R.id.tv_address)
    TextView tv_address;


    /**
     * Read from the "topic" intent extra in onCreate and used at once, so a caller that omits it
     * causes a NullPointerException; after a successful forward it is updated and returned under
     * the same key.
     */
    private Topic_1 targetTopic;
    /**
     * Stays null until a phone search succeeds; the confirm click refuses to go on while it is
     * null.
     */
    private User targetUser;
    /**
     * Upper bound given to MoneyInputCheck; it starts as the topic's balance and is replaced by
     * the server's value after each forward.
     */
    private Double donationBalance;
    /**
     * Stays 0 when the topic's forward size is null, and is incremented locally after each
     * successful forward.
     */
    private int forwardSize;

    /**
     * Value 3, which keeps it apart from request codes 1 (remote file picker) and 2 (video
     * recorder) handled in onActivityResult.
     */
    public static final int REQUEST_CODE_LOCATION = 0x03;
    /**
     * Null until a location arrives; onActivityResult creates it on first use and then reuses the
     * same object.
     */
    private LatLng latLng;
    /**
     * The confirm click checks only that this is non-empty, not latLng.
     */
    private String str_address;
    private MoneyInputCheck moneyInputCheck;


    //---------------picture ----------------
    private ArrayList<MyFile> totalSelectFile;
    /**
     * totalSelectFile is the list the picture view shows. These four lists split its entries by
     * origin (remote or local) and by type, and every handler that changes a subset also updates
     * totalSelectFile to match.
     */
    private ArrayList<MyFile> selectRemotePictures;
    private ArrayList<MyFile> selectRemoteVideos;
    private ArrayList<MyFile> selectLocalPictures;
    private ArrayList<MyFile> selectLocalVideos;
    /**
     * Mirrors the album's current selection so the album reopens with the same photos already
     * picked.
     */
    private ArrayList<Photo> selectPhotos;

    /**
     * Limits are shared between origins, so a picker for one origin is offered only what the other
     * origin has left.
     */
    private int pictureLimit = 9;
    private int videoLimit = 1;
    /**
     * These two hold the last recorded video's size and cover path, and showVideo passes them
     * along for whatever video is shown.
     */
    private int videoSize;
    private String framePicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_donation);

        // The lists must exist before picturesListView.init, which receives totalSelectFile
        // itself, so later changes show after refresh().
        totalSelectFile = new ArrayList<>();
        selectRemotePictures = new ArrayList<>();
        selectRemoteVideos = new ArrayList<>();
        selectLocalPictures = new ArrayList<>();
        selectLocalVideos = new ArrayList<>();
        selectPhotos = new ArrayList<>();

        final View statusBar = findViewById(R.id.status_bar);
        // On a notched screen the placeholder status bar view is hidden. Otherwise it is sized to
        // the system status bar height, and a height of 0 leaves the layout's own height.
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if(notchScreenInfo.hasNotch){
                    statusBar.setVisibility(View.GONE);
                }else{ //全面屏
                    SoftKeyboardFixerForFullscreen.assistActivity(ForwardDonationActivity.this);
                    setupStatusBar();
                    int statusBarHeight = Utils.getStatusBarHeight(ForwardDonationActivity.this);
                    if(statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        targetTopic = getIntent().getParcelableExtra("topic");
        // Bind must come before picturesListView.init and the text views set below, since those
        // fields are null until bound.
        ButterKnife.bind(this);

        //所有图片
        picturesListView.init(totalSelectFile, this);

        // This sets donationBalance before initMoneyInputCheck reads it as the maximum.
        donationBalance = targetTopic.getDonationBalance();
        tv_donationBalance.setText(Utils.moneyFormat(donationBalance));
        if(targetTopic.getForwardSize() != null)
            forwardSize = targetTopic.getForwardSize();
        tv_forwardCount.setText(Utils.numberFormat(forwardSize));

        btn_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchTargetUserInfo();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read once at click time and captured, so that exact text goes
                // through the dialog, the upload and the request even if the field is edited
                // later.
                final String forwardAmount = et_forwardAmount.getText().toString();
                if(targetUser == null){
                    showToast(btn_confirm, "还没有设置受赠人");
                    return;
                }
                if(TextUtils.isEmpty(str_address)) {
                    showToast(btn_confirm, "还没有设置位置信息");
                    return;
                }
                String message = "转发 " + forwardAmount + " 元给 "
                        + targetUser.getUsername() + " ?";
                ConfirmDialog confirmDialog = new ConfirmDialog(ForwardDonationActivity.this, "确认", message, true);
                confirmDialog.show();
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // Nothing is sent to the forward service here; fileUpload calls
                        // forwardDonation only when FileUpLoad reports completion.
                        fileUpload(forwardAmount);
                    }
                });

            }
        });

        // The button starts disabled. After that, MoneyInputCheck's listener switches it on every
        // text change.
        btn_confirm.setEnabled(false);

        // Must run after donationBalance is set and before the watcher below fires, since the
        // watcher calls moneyInputCheck directly.
        initMoneyInputCheck();

        // Every edit goes to the checker, whose callbacks alone decide whether confirm is enabled.
        et_forwardAmount.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moneyInputCheck.onTextChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyInputCheck.afterTextChanged(s);
            }
        });
    }


    /**
     * Builds a checker with a minimum of 0.01 and a maximum of the current donationBalance. Its
     * three callbacks set the confirm button's enabled state and the text colour, and only
     * inputRight enables the button. It is called again after a successful forward so the new
     * balance becomes the limit.
     */
    void initMoneyInputCheck(){
        moneyInputCheck = new MoneyInputCheck(this, 0.01, donationBalance, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                btn_confirm.setEnabled(false);
                et_forwardAmount.setError(message);
                et_forwardAmount.setTextColor(getResources().getColor(R.color.rp_money_red_light));
            }

            @Override
            public void waitInput() {
                btn_confirm.setEnabled(false);
                et_forwardAmount.setTextColor(getResources().getColor(R.color.rp_text_black));
            }

            @Override
            public void inputRight() {
                btn_confirm.setEnabled(true);
                et_forwardAmount.setTextColor(getResources().getColor(R.color.rp_text_black));
            }
        });
    }


    /**
     * Hands the whole selection to FileUpLoad and maps its progress callbacks onto the activity's
     * progress dialog; only onUploadComplete moves on to the forward request.
     */
    private void fileUpload(final String forwardAmount) {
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
            public void onUploadComplete() {

                forwardDonation(forwardAmount);
            }

            @Override
            public void onProgressChange(int progress) {

            }

            @Override
            public void onUploadFail() {

            }
        });
        fileUpLoad.run();
    }

    /**
     * Sends the Forward request once uploads are done. The amount is parsed with Double.valueOf,
     * so it must be numeric text, which holds when confirm was enabled by inputRight.
     */
    private void forwardDonation(final String forwardAmount) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        final Forward forward = new Forward();
        forward.setAmount(Double.valueOf(forwardAmount));
        forward.settId(targetUser.getuId());
        forward.setoId(targetTopic.getId());
        forward.setReason(et_reason.getText().toString());
        forward.setAddress(str_address);
        forward.setLocation(latLng);

        // Entries with status 3 are left out. The same uploadList is later passed to
        // updateFileStatus and used to build the details screen.
        final List<MyFile> uploadList = new ArrayList<>();
        for(MyFile file : totalSelectFile){
            if(file.getStatus() != 3)
                uploadList.add(file);
        }
        forward.setMyFileList(uploadList);

        showProgressDialog("正在保存...");
        // Disabled while the request is in flight so a second tap cannot submit again; each
        // failure path below turns it back on.
        btn_confirm.setEnabled(false);

        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(ForwardService.class).forwardDonation(forward);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideProgressDialog();
                CommonResult result = response.body();
                btn_confirm.setEnabled(true);
                // A 2xx response with a body can still carry an error flag; error codes map to
                // specific toasts, and any other code gets the generic busy message.
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        btn_confirm.setEnabled(true);
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        int code = result.getCode();
                        switch (code) {
                            case Constant.BALANCE_NOT_ENOUGH://余额不足
                                showToast(btn_confirm , getString(R.string.balance_not_enough));
                                break;
                            case Constant.DONATION_FORWARD_NO_AUTHORIZATION://权限不足
                                showToast(btn_confirm , "权限不足");
                                break;
                            default:
                                showToast(btn_confirm , getString(R.string.system_busy));
                                break;
                        }
                    } else {
                        // After success the button stays disabled. Clearing the field below runs
                        // the watcher, and the button is enabled again only when inputRight
                        // reports a valid amount.
                        btn_confirm.setEnabled(false);
                        Log.d(TAG, "onResponse: 转发捐赠完成");

                        updateFileStatus(uploadList);
                        // The payload is cast to a fastjson JSONObject; the new balance and the
                        // forward id come from its "donationBalance" and "forwardId" keys.
                        JSONObject jsonObject = (JSONObject) result.getData();
                        donationBalance = jsonObject.getDouble("donationBalance");

                        String id = jsonObject.getString("forwardId");
                        forward.setfId(id);

                        // The checker is rebuilt with the new balance before the field is cleared,
                        // so the watcher that setText triggers already works against the new
                        // limit.
                        forwardSize++;
                        initMoneyInputCheck();
                        tv_donationBalance.setText(Utils.moneyFormat(donationBalance));
                        tv_forwardCount.setText(Utils.numberFormat(forwardSize));
                        et_forwardAmount.setText("");
                        moneyInputCheck.setMaxLimit(donationBalance);

                        // The topic's balance is reduced locally rather than taken from the
                        // server. For example, a topic balance of 100 with an amount of "30"
                        // becomes 70.
                        Double donationSum = targetTopic.getDonationBalance();
                        targetTopic.setDonationBalance(donationSum - Double.valueOf(forwardAmount));
                        // The donation size is stored as a Double but incremented as an int: 4.0
                        // becomes 5 and is stored back as 5.0.
                        Integer donationSize = targetTopic.getDonationSize().intValue() + 1;
                        targetTopic.setDonationSize((double) donationSize.intValue());
                        targetTopic.setForwardSize(forwardSize);
                        // The updated topic is set as the result now, so the caller gets it
                        // however the user leaves the screen.
                        ForwardDonationActivity.this.setResult(RESULT_OK, new Intent().putExtra("topic", targetTopic));

                        //确认转发完成
                        ForwardDonationActivity forwardDonationActivity = ForwardDonationActivity.this;
                        ConfirmDialog confirmDialog = new ConfirmDialog(forwardDonationActivity, "转发完成", "去看看转发详情？", true);
                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void confirm() {
                                // Pictures are gathered into a URL list. Any non-picture entry
                                // sets the single video and cover fields, so if there were
                                // several, the last one would win.
                                List<String> pictures = new ArrayList<>();
                                for(MyFile file : uploadList){
                                    if(file.getType() == Constant.MY_FILE_TYPE_PICTURE){
                                        pictures.add(file.getUrl());
                                    }else{
                                        forward.setVideo(file.getUrl());
                                        forward.setVideoCover(file.getVideoCover());
                                    }
                                }
                                forward.setPictures(pictures);
                                forward.setManagerUser(UserProfileManager.getInstance().getLoginUserInfo());
                                forward.setTargetUser(targetUser);
                                startActivity(new Intent(ForwardDonationActivity.this, ForwardDetailsActivity.class)
                                .putExtra("forward", forward));
                            }
                        });
                        confirmDialog.show();
                    }
                } else {
                    // Covers non-2xx responses and a null body.
                    Log.e(TAG, "onResponse: "  + response.message());
                    showToast(btn_confirm, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A transport failure only re-enables the button and hides the dialog; no toast is
                // shown.
                btn_confirm.setEnabled(true);
                hideProgressDialog();
            }
        });
    }


    /**
     * Looks up the recipient by the phone number typed in. The network check and the empty-number
     * check both return before any dialog opens, and the dialog cannot be dismissed by touching
     * outside it. On success the returned data becomes targetUser and is shown; failures leave any
     * earlier targetUser in place.
     */
    public void searchTargetUserInfo() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        hideSoftKeyboard();
        final String phoneNumber = et_phone.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(et_phone, "请输入对方电话号码");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在查找...");
        progressDialog.show();

        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(UserService.class).searchContact(phoneNumber);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressDialog.dismiss();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        int code = result.getCode();
                        switch (code) {
                            case Constant.PHONE_NUMBER_FORMAT_ERROR://手机号格式错误
                                showToast(et_phone , getString(R.string.phone_number_type_error));
                                break;
                            case 1006://查不到数据
                                showToast(et_phone , "没有对应的用户信息，请检查输入的手机号是否正确");
                                break;
                            default:
                                showToast(et_phone , getString(R.string.system_busy));
                                break;
                        }
                    } else {
                        JSONObject jsonObject = (JSONObject) result.getData();
                        // Converts the fastjson payload into a User, replacing any earlier
                        // recipient, which is what confirm later sends.
                        targetUser = jsonObject.toJavaObject(User.class);
                        showTargetUserInfo();
                    }
                } else {
                    Log.d(TAG, response.code() + response.message());
                    showToast(et_phone, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressDialog.dismiss();
                showToast(et_phone, getString(R.string.system_busy));
            }
        });
    }


    /**
     * Shows the username, or the nickname when the username is null. The avatar is loaded only
     * when one is present, with a default drawable as the placeholder.
     */
    public void showTargetUserInfo(){
        ll_user.setVisibility(View.VISIBLE);
        if(targetUser.getUsername() != null){
            tv_username.setText(targetUser.getUsername());
        }else{
            tv_username.setText(targetUser.getNickname());
        }
        if(targetUser.getAvatar() != null) {
            GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), iv_avatar, R.drawable.tx_default_avatar_1);
        }
    }




    /**************图片 start************************/
    @Override
    public void onSelectRemoteFile() {
        // Passes only the remote entries already chosen, found by removing the local lists from a
        // copy of the total. The limits are what local picks leave: with 3 local pictures, 9 - 3 =
        // 6 remote pictures may be picked. Results come back under request code 1.
        ArrayList<MyFile> selectedList = new ArrayList<>();
        selectedList.addAll(totalSelectFile);
        selectedList.removeAll(selectLocalVideos);
        selectedList.removeAll(selectLocalPictures);
        MyFileSelectActivity.startActivity(this,
                videoLimit - selectLocalVideos.size(),
                pictureLimit - selectLocalPictures.size(),
                false,
                selectedList,
                1);
    }


    /**
     * The album count leaves room for remote pictures: with 2 remote pictures chosen, 9 - 2 = 7
     * can be picked here.
     */
    @Override
    public void onPickNewPicture(int numLimit) {
        //EasyPhotos
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(pictureLimit - selectRemotePictures.size())
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Each album result replaces the whole local picture set. Old local
                        // entries leave totalSelectFile, new ones are created with status 0 and
                        // appended after the existing entries.
                        selectPhotos = photos;
                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();
                        for(Photo photo : photos){
                            selectLocalPictures.add(new MyFile(photo.uri, Constant.MY_FILE_TYPE_PICTURE, 0));
                        }
                        totalSelectFile.addAll(selectLocalPictures);
                        picturesListView.refresh();
                    }
                });
    }

    @Override
    public void onCreateVideo(View view, int position) {
        // The recording comes back through onActivityResult under request code 2.
        startRecordVideo();

    }

    @Override
    public void onShowVideo(MyFile file, int picturePosition) {
        showVideo(file.getUrl());
    }

    @Override
    public void onPictureRemove(int position, MyFile file) {
        // Any status other than 2 is treated as local. Such a file is also dropped from
        // selectPhotos, the first match by URI, so the album no longer preselects it.
        if(file.getStatus() != 2){
            selectLocalPictures.remove(file);//选中列表移除已选中的图片
            for(int i = 0; i < selectPhotos.size(); i++){
                if(selectPhotos.get(i).uri.equals(file.getUri())){
                    selectPhotos.remove(i);
                    break;
                }
            }
        }else{
            selectRemotePictures.remove(file);
        }
    }

    @Override
    public void onVideoRemove(int position, MyFile file) {
        // Same origin rule as for pictures: status 2 means the file is in the remote list.
        if(file.getStatus() == 2){
            selectRemoteVideos.remove(file);
        }else{
            selectLocalVideos.remove(file);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data change nothing for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode){
            case 1://远程图片文件选择
                ArrayList<MyFile> pictureFiles = data.getParcelableArrayListExtra("pictureFiles");
                ArrayList<MyFile> videoFiles = data.getParcelableArrayListExtra("videoFiles");
                // Remote videos are replaced and put at the front of totalSelectFile, while remote
                // pictures are replaced and appended. A null or empty list just clears that kind.
                totalSelectFile.removeAll(selectRemoteVideos);
                selectRemoteVideos.clear();
                if(videoFiles != null && videoFiles.size() != 0) {
                    selectRemoteVideos.addAll(videoFiles);
                    totalSelectFile.addAll(0, videoFiles);
                }
                totalSelectFile.removeAll(selectRemotePictures);
                selectRemotePictures.clear();
                if(pictureFiles != null && pictureFiles.size() != 0){
                    selectRemotePictures.addAll(pictureFiles);
                    totalSelectFile.addAll(pictureFiles);
                }
                picturesListView.refresh();
                break;
            case 2: //本地视频文件选择
                framePicPath = data.getStringExtra("coverPath");
                String videoPath = data.getStringExtra("videoPath");
                videoSize = data.getIntExtra("videoSize", 0);

                // A new recording replaces any earlier local video, goes in at index 0, and keeps
                // its cover and size for showVideo.
                totalSelectFile.removeAll(selectLocalVideos);
                selectLocalVideos.clear();
                MyFile file = new MyFile(videoPath, framePicPath, Constant.MY_FILE_TYPE_VIDEO, 0);
                selectLocalVideos.add(file);
                totalSelectFile.addAll(0, selectLocalVideos);
                picturesListView.refresh();
                break;

            case REQUEST_CODE_LOCATION: {
                // Missing coordinates default to 0; the address text is taken as returned and is
                // what the confirm check reads.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                if(latLng == null)
                    latLng = new LatLng();
                latLng.setLatitude(latitude);
                latLng.setLongitude(longitude);
                str_address =  data.getStringExtra("address");
                tv_address.setText(str_address);
                Log.d(TAG, "onActivityResult: 收到定位回传");
                break;
            }
        }

    }




    private void startRecordVideo(){
        // Recording is refused only when the free size is 0 or 1; a negative value does not block
        // it.
        long sdSize = FileUtils.getSDFreeSize();
        if(sdSize < 2L && sdSize >= 0){ // 剩余空间不足最低需求时提示内存不足
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
        VideoRecordActivityV3.startActivity(this, 2, true);
    }

    private void showVideo(String videoPath){
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
        // The explicit class makes MyVideoPlayActivity handle the intent; the path, cover and size
        // travel as extras.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, MyVideoPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("framePicPath", framePicPath);
        intent.putExtra("videoSize", videoSize);
        startActivity(intent);
    }

    /**
     * After a successful forward, each status 1 file is set to status 2 and moved from its local
     * list to the matching remote list. Later pickers and removals then treat it as remote. The
     * view is refreshed once per changed file.
     */
    private void updateFileStatus(List<MyFile> fileList){
        for(MyFile file : fileList){
            if(file.getStatus() == 1){
                file.setStatus(2);
                if(file.getType() == Constant.MY_FILE_TYPE_PICTURE){
                    selectLocalPictures.remove(file);
                    selectRemotePictures.add(file);
                }else{
                    selectLocalVideos.remove(file);
                    selectRemoteVideos.add(file);
                }
                picturesListView.refresh();
            }
        }
    }
    /**************图片 end************************/


    @OnClick(R.id.rl_location)
    void location(){
        // Passes the current coordinates when there are any, so the picker can start from them;
        // the result is handled under REQUEST_CODE_LOCATION.
        Intent intent = new Intent(ForwardDonationActivity.this, PickLocationActivity.class);
        if (latLng != null) {
            intent.putExtra("latitude", latLng.getLatitude());
            intent.putExtra("longitude", latLng.getLongitude());
        }
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }


    /********定位*************start********************/
    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every onStart, including returns from other screens; the outcome arrives
        // through onGranted or onDenied.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        PermissionsUtils.getInstance().checkPermissions(this, permissions, this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionsUtils needs the system result forwarded to it before it can call onGranted or
        // onDenied.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted() {
        // Once one fix has succeeded, later grants do not start another lookup.
        if (!locationSuccess) {
            initLocation();
        }
    }

    private void initLocation(){
        //定位功能
        LocationUtil.getInstance().setLocationListener(this, true);
    }

    /**
     * Lists a label for each denied permission it knows, then offers the app's settings page.
     * Cancelling closes the activity, and touching outside the dialog does nothing.
     */
    @Override
    public void onDenied(List<String> deniedPermissions) {
        StringBuilder stringBuilder = new StringBuilder();
        for(String permission : deniedPermissions){
            if(Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)){
                stringBuilder.append("[位置] ");
            }else if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)){
                stringBuilder.append("[储存空间] ");
            }else if(Manifest.permission.CAMERA.equals(permission)){
                stringBuilder.append("[相机] ");
            }
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提醒", "使用 "+ stringBuilder + "的权限被禁止，去设置？", "去设置", "取消", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                ForwardDonationActivity.this.finish();
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls clear on both singletons so they drop this activity as their listener.
        PermissionsUtils.getInstance().clear();
        LocationUtil.getInstance().clear(this);
    }



    /**
     * Set by the first successful fix and never reset, which gates onGranted.
     */
    private boolean locationSuccess;
    @Override
    public void locationSuccess(MyLocation location) {
        locationSuccess = true;
        // Replaces latLng with a new object and stops listening, so only the first fix is used.
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        str_address = location.getAddress();
        tv_address.setText(str_address);
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void onLocationFail() {
        // Stops listening but leaves locationSuccess false, so a later onGranted starts another
        // lookup.
        LocationUtil.getInstance().clear(this);
    }
    /********定位*************end********************/
    @Override
    public void onShowBigImage(MyFile file, Info bigImageInfo) {

    }
}
