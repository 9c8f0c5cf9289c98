/*
 * Shows the logged-in user's profile and lets them change their gender and avatar, while the
 * nickname and phone edits open separate screens. onCreate loads the cached user from
 * UserProfileManager, fills the rows and registers with EventBus, and onDestroy unregisters. An
 * avatar change runs as a chain. It checks storage permission, picks one photo, crops it to a
 * square at path, rounds the image and saves it back to that file, and uploads it to OSS. It then
 * sends the new address to the server, and only after that updates the local cache and posts a
 * UserInfoChangeEvent. A gender change sends one server request and, on success, updates the cache
 * and posts the same event, which this activity also receives to refresh its name and phone rows.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cyranor.uitls.utils.ImageUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IMImageUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.FXAlertDialog;
import com.ralneria.easeui.widget.MyTitleBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的信息
 *
 */
public class ProfileActivity extends BaseActivity
        implements View.OnClickListener, PermissionsUtils.IPermissionsResult {

    private static final String TAG = "ProfileActivity";

    private MyTitleBar titleBar;

    private ImageView iv_avatar;

    private TextView tv_name;

    private TextView tv_phoneNumber;

    private TextView tv_area;

    private TextView tv_gender;

    private TextView tv_sign;

    /**
     * Cached profile snapshot, replaced from UserProfileManager whenever a UserInfoChangeEvent
     * arrives. showSexDialog compares the picked gender against it.
     */
    private User myUser;

    /**
     * Absolute path of the local avatar file. It is the crop destination, the target for saving
     * the rounded PNG, and the source for the upload. It is set in initView, so it stays null when
     * no user was cached at creation.
     */
    private String path;

    /**
     * Rounded crop result, kept between the upload and the server reply so that saveToService
     * shows it only once the server has accepted the new address.
     */
    private Bitmap bitmap;

    private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 4;

    private static final int REQUEST_CODE_UPDATE_NICK = 5;

    private static final int UPDATE_SIGN = 6;

    private static final int REQUEST_CODE_UPDATE_AREA = 9;

    private static final int REQUEST_CODE_EDIT_CROP = 9527;

    /**
     * Request code under which UCrop returns the cropped avatar to onActivityResult; pickAvatar
     * starts the cropper with it.
     */
    private static final int REQUEST_CODE_CROP = 9528;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tx_activity_myinfo);
        myUser = UserProfileManager.getInstance().getLoginUserInfo();
        // Without a cached user no view is looked up and no click listener is set. EventBus
        // registration still happens, so the unconditional unregister in onDestroy has a matching
        // register.
        if (null != myUser) {
            initView();
        }
        EventBus.getDefault().register(this);
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_phoneNumber = findViewById(R.id.tv_phone_number);
        tv_gender = findViewById(R.id.tv_gender);
        tv_sign = findViewById(R.id.tv_sign);
        tv_area = findViewById(R.id.tv_area);

        if (myUser.getArea() != null) {
            tv_area.setText(myUser.getArea());
        } else {
            tv_area.setText("正在获取...");
        }

        String userName;
        // The display name falls back to the nickname when the username is null.
        if (myUser.getUsername() != null) {
            userName = myUser.getUsername();
        } else {
            userName = myUser.getNickname();
        }
        String phoneNumber = null;
        if (myUser.getPhone() != null) {
            phoneNumber = myUser.getPhone();
        } else {
            phoneNumber = "未设置";
        }
        tv_phoneNumber.setText(phoneNumber);
        String gender = null;
        // Gender is stored as a code: 1 shows as female and 0 as male. A null code shows the
        // not-set text.
        if (myUser.getGender() != null) {
            if (myUser.getGender().equals(1)) {
                gender = "女";
            } else if (myUser.getGender().equals(0)) {
                gender = "男";
            }
        } else {
            gender = "未设置";
        }
        // Builds the avatar folder under the app base path and creates it if missing, so that the
        // cropper and ImageUtils.save can write into it. The avatar file name is then appended to
        // form the full file path.
        path = Helper.getInstance().getBasePath() + File.separator ;
        // create folder if not found
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
        path = path + getString(R.string.avatar_name);

        GlideLoadUtils.glideLoadCirclePicture(
                this, myUser.getAvatar(), iv_avatar);

        tv_name.setText(userName);
        tv_gender.setText(gender);

        // 返回监听
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ckeckChange();
            }
        });

        findViewById(R.id.re_avatar).setOnClickListener(this);
        findViewById(R.id.re_name).setOnClickListener(this);
        findViewById(R.id.re_sex).setOnClickListener(this);
        findViewById(R.id.re_region).setOnClickListener(this);
        findViewById(R.id.re_sign).setOnClickListener(this);

        // The location lookup runs only when the cached area is null or empty.
        if (TextUtils.isEmpty(myUser.getArea())) {
            initLocation();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The avatar row first asks for storage read and write permission,
        // and the photo pick continues only from onGranted.
        switch (view.getId()) {
            case R.id.re_sex:
                showSexDialog();
                break;
            case R.id.re_avatar:
                String[] permissions = new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                PermissionsUtils.getInstance().checkPermissions(this, permissions, this);
                break;
            case R.id.re_name:
                Intent intent = new Intent(context, ModifyUserNickActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_phone_number:
                Intent update = new Intent(this, ModifyPhoneNumberActivity.class);
                update.putExtra("phoneNumber", myUser.getPhone());
                startActivityForResult(update, REQUEST_CODE_UPDATE_PHONE_NUMBER);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the album for a single photo and hands it to UCrop for a 1:1 crop with a circular
     * dimmed mask, capped at 480 by 480 pixels. The crop is written to path and returned under
     * REQUEST_CODE_CROP.
     */
    private void pickAvatar() {
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        Uri uri = null;
                        // Below Android 10 the picker's file path is wrapped in a file Uri. From
                        // Android 10 on, scoped storage limits access by raw path, so the picker's
                        // content Uri is used directly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            uri = Uri.fromFile(new File(photos.get(0).path));
                        } else {
                            uri = photos.get(0).uri;
                        }
                        UCrop.Options options = new UCrop.Options();
                        options.setCircleDimmedLayer(true);
                        options.setToolbarColor(ResourcesCompat.getColor(
                                getResources(), R.color.colorPrimary, null));
                        options.setStatusBarColor(ResourcesCompat.getColor(
                                getResources(), R.color.colorPrimaryDark, null));
                        // 裁剪
                        UCrop.of(uri, Uri.parse(path))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(480, 480)
                                .withOptions(options)
                                .start(ProfileActivity.this, REQUEST_CODE_CROP);
                    }
                });
    }

    /**
     * 修改用户性别
     */
    private void showSexDialog() {
        // List order sets the dialog index, 0 for male and 1 for female, which matches the stored
        // gender codes used in initView.
        List<String> genderNames = new ArrayList<>();
        genderNames.add("男");
        genderNames.add("女");

        FXAlertDialog dialog = new FXAlertDialog(context, "性别",genderNames);
        // A fresh User is used so that gender is the only field this screen sets on the object
        // sent to the server.
        final User updateUser = new User();
        dialog.init(new FXAlertDialog.OnItemClickListner(){
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        updateUser.setGender(0); //男
                        break;
                    case 1:
                        updateUser.setGender(1); //女
                        break;
                    default:
                        break;
                }
                // Picking the current gender sends no request. For example, a stored code 0 and
                // index 0 give 0 equals 0, so the method returns.
                if (updateUser.getGender().equals(myUser.getGender())) {
                    return ;
                }
                UpdateUserGenderInfo(updateUser);
            }
        });
    }

    /**
     * 请求更新用户性别
     */
    private void UpdateUserGenderInfo(User updateUser) {
        // Shows a spinner that outside touches cannot dismiss and sends the partial User through
        // UserService. Each callback path dismisses the spinner before anything else.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在更新...");
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .updateUserInfo(updateUser)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call,
                                           Response<CommonResult> response) {
                        pd.dismiss();
                        CommonResult result = response.body();
                        // An HTTP error status or an empty body counts as failure and shows the
                        // busy toast. A body flagged as an error is only logged, and the label and
                        // cache stay unchanged.
                        if (!response.isSuccessful() || result == null) {
                            showToast(iv_avatar, getString(R.string.system_busy));
                            return;
                        }
                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            return;
                        }
                        String selectGender = null;
                        if (updateUser != null) {
                            if (updateUser.getGender().equals(1)) {
                                selectGender = "女";
                            } else if (updateUser.getGender().equals(0)) {
                                selectGender = "男";
                            }
                        }
                        tv_gender.setText(selectGender);
                        // The cache is written before the event is posted, so subscribers that
                        // read UserProfileManager see the change. userInfoChange here also reloads
                        // myUser, which the next gender comparison uses.
                        UserProfileManager.getInstance().setUserGender(updateUser.getGender());
                        EventBus.getDefault().post(new UserInfoChangeEvent());
                        showToast(iv_avatar, getString(R.string.update_user_info_complete));
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        pd.dismiss();
                        showToast(iv_avatar, getString(R.string.system_busy));
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Each editor screen returns its new text in the
        // "value" extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_NICK:
                    String username = data.getStringExtra("value");
                    if (username != null) {
                        tv_name.setText(username);
                    }
                    break;
                case REQUEST_CODE_UPDATE_PHONE_NUMBER:
                    String phoneNumber = data.getStringExtra("value");
                    if (phoneNumber != null) {
                        tv_phoneNumber.setText(phoneNumber);
                    }
                    break;
                case REQUEST_CODE_UPDATE_AREA:
                    String area = data.getStringExtra("value");
                    if (!TextUtils.isEmpty(area)) {
                        tv_area.setText(area);
                    }
                    // falls through
                case UPDATE_SIGN:
                    String sign = data.getStringExtra("value");
                    if (sign != null) {
                        tv_sign.setText(sign);
                    }
                    break;
                case REQUEST_CODE_CROP:
                    // Continues the chain from pickAvatar. The cropped file is decoded, rounded
                    // and written back over path as a PNG, and updateAvatar then uploads that same
                    // file.
                    if (data != null) {
                        Uri resultUri = UCrop.getOutput(data);
                        bitmap = BitmapFactory.decodeFile(resultUri.getPath());
                        bitmap = IMImageUtils.toRoundBitmap(bitmap);
                        ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG);
                        updateAvatar();
                    }
                    break;
                case REQUEST_CODE_EDIT_CROP:
                    if (data != null) {
                        UCrop.Options options = new UCrop.Options();
                        options.setCircleDimmedLayer(true);
                        options.setToolbarColor(ResourcesCompat.getColor(
                                getResources(), R.color.common_top_bar_blue, null));
                        options.setStatusBarColor(ResourcesCompat.getColor(
                                getResources(), R.color.common_black, null));
                        String filePath = "";
                        // 裁剪
                        UCrop.of(Uri.parse(filePath), Uri.parse(path))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(480, 480)
                                .withOptions(options)
                                .start(this, REQUEST_CODE_CROP);
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateAvatar() {
        // Stops before any upload when offline. Otherwise the loading dialog stays up until the
        // OSS failure callback or the later server reply hides it.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        showLoadingDialog();
        String avatar = UserProfileManager.getInstance().getUserAvatar();

        String key;
        // The object key is taken from the current avatar address so that a re-upload reuses it.
        // For example, an avatar ending in /123.png?t=99 gives fileName 123.png?t=99 and key
        // 123.png. With no ? in the name, or no avatar at all, the key is the user ID plus .png,
        // so user 42 gives 42.png.
        if (!TextUtils.isEmpty(avatar)) {
            String fileName = avatar.substring(avatar.lastIndexOf("/") + 1);
            if (fileName.contains("?")) {
                key = fileName.substring(0 , fileName.indexOf("?"));
            } else {
                key = UserProfileManager.getInstance().getUserID() + ".png";
            }
        } else {
            key = UserProfileManager.getInstance().getUserID() + ".png";
        }
        // 上传本地图片文件获得网络头像地址
        AliOssService.getInstance().uploadUserAvatar(key, path, new AliOssService.OssListener() {
            @Override
            public void onSuccess(String url) {
                Log.d(TAG, "onUploadComplete: 头像上传完成" + url);
                // A timestamp query is appended so that each upload yields a different address
                // even under the same key. The next updateAvatar strips this query again when it
                // derives the key.
                String fullUrl = url + "?t=" + System.currentTimeMillis();
                // 头像上传完成后再请求更新个人信息
                saveToService(fullUrl);
            }

            @Override
            public void onFailure(String requestId, String errorMsg) {
                // When the upload fails the server is not contacted, and the cache and the shown
                // avatar keep their old values.
                hideLoadingDialog();
                showToast(iv_avatar, "头像上传失败");
            }

            @Override
            public void onProgressChange(int percent) { }
        });
    }

    /**
     * 请求服务器更新用户信息
     */
    private void saveToService(final String fullUrl) {
        // Sends a map holding only uid and avatar, so no other profile field is part of this
        // request.
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
        user.put("avatar", fullUrl);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .updateUserInfo(user)
                .enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoadingDialog();
                CommonResult result = response.body();
                // Same failure rules as the gender update: a bad status or empty body shows the
                // busy toast, and an error flag is only logged. hideLoadingDialog runs first on
                // every path.
                if (!response.isSuccessful() || result == null) {
                    showToast(iv_avatar, getString(R.string.system_busy));
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }
                Log.i(TAG, "onResponse: 更新个人信息完成");
                // 更新本地缓存信息
                UserProfileManager.getInstance().setUserAvatar(fullUrl);
                EventBus.getDefault().post(new UserInfoChangeEvent());
                // Shows the locally rounded bitmap instead of reloading the image from the
                // uploaded address.
                iv_avatar.setImageBitmap(bitmap);
                showToast_v1(getString(R.string.update_avatar_complete));
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideLoadingDialog();
                showToast_v1(getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void back(View view) {
        ckeckChange();
    }

    /**
     * The first back-key press finishes through ckeckChange and consumes the event. Repeats from a
     * held key fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            ckeckChange();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void ckeckChange() {
        finish();
    }

    /**
     * Queries the resolver for uri and returns the DATA column of the first row. It returns null
     * when the cursor is null or empty, and the cursor is closed whether a row was found or not.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls clear on the PermissionsUtils singleton that onClick gave this activity as its
        // result listener, then drops the EventBus subscription made in onCreate.
        PermissionsUtils.getInstance().clear();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionsUtils, the helper whose checkPermissions call
        // in onClick took this activity as listener; onGranted and onDenied below are that
        // listener's methods.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted() {
        // Permission granted: the avatar chain continues with the photo pick.
        pickAvatar();
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        // Offers a dialog whose confirm button opens this app's system details settings page,
        // addressed by a package: Uri, where storage access can be granted.
        ConfirmDialog dialog = new ConfirmDialog(
                context, "提醒", "使用 [储存空间] 的权限被禁止，去设置？", "去设置", "取消", true
        );
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Subscribe
    public void userInfoChange(UserInfoChangeEvent event) {
        myUser = UserProfileManager.getInstance().getLoginUserInfo();
        // tv_name is null only when initView never ran because no user was cached at creation, so
        // there are no views to refresh.
        if (tv_name == null) {
            return;
        }
        // Unlike initView, which prefers the username, this shows the nickname.
        tv_name.setText(myUser.getNickname());
        tv_phoneNumber.setText(myUser.getPhone());
    }

    private void initLocation() { }

}
