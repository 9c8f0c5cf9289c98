/*
 * Runs the sign-up screen. It gathers a name, phone number, SMS code, password, area and an
 * optional avatar, checks them locally, and hands them to a RegisterContrack presenter; results
 * come back through the View callbacks below. The avatar flow runs from a tap, through a storage
 * and camera permission check, an album pick and a square crop into a fixed file, to rounding and
 * saving. That file is uploaded only after registration succeeds. At start, a separate location
 * permission check may fill the area field from a location result. Text watchers clear red error
 * colouring while the user types and limit name and password input.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cyranor.uitls.utils.ImageUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.EaseConstant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.contrack.RegisterContrack;
import com.ralneria.coolplay.contrack.RegisterPresenterImpl;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.IMImageUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.StringUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseRegisterActivity<RegisterContrack.Presenter> implements RegisterContrack.View, PermissionsUtils.IPermissionsResult, LocationUtil.LocationListener {

    private static final String TAG = "RegisterActivity";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private Button btn_register;
    private EditText et_name,
            et_password,
            et_phone;
    private CircleImageView cv_avatar;

    /**
     * Avatar of the user already stored as logged in, sent with the new User. It stays null when
     * no user id is stored.
     */
    private String defaultAvatar;

    /**
     * Rounded crop result. A non-null value means an avatar was picked on this screen, and that
     * later triggers the upload.
     */
    Bitmap bitmap;

    private ImageView iv_show,
            iv_hide;

    EditText
            et_mobileCode,
            et_area;
    Button btn_sendMobileCode;
    private ProgressDialog progressDialog;
    Context context;

    public TextView tv_findPassWord;
    /**
     * Last trimmed phone number read by register().
     */
    private String phone;
    /**
     * Full path of the cropped avatar file: the helper's base directory plus the avatar_name
     * string. It is completed in onCreate.
     */
    String avatarPath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;

        // The directory is created before anything else because the crop step later writes its
        // output file to avatarPath.
        avatarPath = Helper.getInstance().getBasePath()+File.separator;
        File f = new File(avatarPath);

        if (!f.exists()){
            f.mkdirs();
        }

        avatarPath = avatarPath+getString(R.string.avatar_name);

        et_name = ((EditText) findViewById(R.id.et_name));
        et_phone = ((EditText) findViewById(R.id.et_phone));
        et_password = ((EditText) findViewById(R.id.et_password));
        btn_sendMobileCode = (Button) findViewById(R.id.btn_send_mobile_code);

        et_mobileCode = (EditText) findViewById(R.id.et_mobile_code);
        et_area = (EditText) findViewById(R.id.tv_area);
        tv_findPassWord = (TextView) findViewById(R.id.tv_forget_pass_word);
        btn_register = (Button) findViewById(R.id.btn_register);
        cv_avatar = (CircleImageView)findViewById(R.id.avatar);
        iv_hide = (ImageView)findViewById(R.id.iv_hide);
        iv_show = (ImageView)findViewById(R.id.iv_show);
        initTextChangeListener();

        // Tapping the hide icon reveals the password. The two icons swap visibility, so only one
        // of them is shown at a time.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                et_password.setSelection(et_password.getText().length());
            }
        });


        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                et_password.setSelection(et_password.getText().length());
            }
        });


        User me = UserProfileManager.getInstance().getLoginUserInfo();
        // defaultAvatar is taken only when a user id is stored. Otherwise it stays null and the
        // new User gets a null avatar.
        if (!TextUtils.isEmpty(me.getuId())){
            defaultAvatar = me.getAvatar();
        }

        cv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };

                // The activity itself receives the result. onGranted opens the album, and onDenied
                // offers the system settings page.
                PermissionsUtils.getInstance().checkPermissions(RegisterActivity.this,permissions,RegisterActivity.this);

            }
        });


        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        btn_sendMobileCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone number left red by an earlier error is reset before it is checked again.
                if (et_phone.getCurrentTextColor() == Color.RED){
                    et_phone.setTextColor(getResources().getColor(R.color.text_black));
                }
                String phone = et_phone.getText().toString();
                // For an empty number, the hint carries the message, the field shakes and gets
                // 90dp of left padding, and no code is requested. The same pattern is used in
                // register().
                if (TextUtils.isEmpty(phone)){
                    et_phone.setHint("手机号不能为空");
                    Utils.editViewValueErrorAnimate(et_phone,context);
                    et_phone.setPadding(Utils.dpToPx(90,context),0,0,0);
                    return;
                }

                if (!Utils.checkMobileNum(phone)){
                    showToast(btn_sendMobileCode,getString(R.string.phone_number_type_error));
                    et_phone.setTextColor(Color.RED);
                    Utils.editViewValueErrorAnimate(et_phone,context);
                    et_phone.setPadding(Utils.dpToPx(90,context),0,0,0);
                    return;
                }

                // Clears any code typed for an earlier request before a new one is sent.
                et_mobileCode.setText("");
                presenter.sendMobileCode(phone);
            }
        });


        tv_findPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, ReplacePassWordActivity.class));
            }
        });

        initProgressDialog();

        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // Location uses its own anonymous callback, so its grant does not reach the activity's
        // onGranted, which would open the avatar picker. On denial nothing happens, and the area
        // stays as typed.
        PermissionsUtils.getInstance().checkPermissions(RegisterActivity.this,permissions,new PermissionsUtils.IPermissionsResult(){

            @Override
            public void onGranted() {
                initLocation();
            }

            @Override
            public void onDenied(List<String> permission) {

            }

        });
    }

    /**
     * Each watcher turns its field back to text_black as soon as the text changes after the field
     * was marked red.
     */
    private void initTextChangeListener() {
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_name.getCurrentTextColor() == Color.RED){
                    et_name.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // checkUserName returns the allowed form of the input. When that differs, setText
                // replaces the text, which runs this watcher again; the loop stops once the text
                // comes back unchanged.
                String ret = StringUtil.checkUserName(s.toString());

                if (!TextUtils.equals(ret,s.toString())){

                    et_name.setText(ret);
                    Log.d(TAG, "afterTextChanged: "+ret);
                    // The cursor is moved to the end of the cleaned name; this is skipped when the
                    // cleaned name is empty.
                    if (!TextUtils.isEmpty(ret)){
                        et_name.setSelection(ret.length());
                    }

                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_password.getCurrentTextColor() == Color.RED){
                    et_password.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Removes only the 21st character, but editing s calls afterTextChanged again.
                // Longer pasted text is therefore cut one character per pass; for example, 23
                // characters take three passes to reach 20.
                if (s.length()> 20){
                    s.delete(20,21);
                }
            }
        });

        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // 如果焦点不在输入框，并且用户已经输入了字符，并且该字符串少于6位
                if (!hasFocus&&et_password.getText().length()>0){

                    if (et_password.getText().length()<6){
                        showToast(et_password,"密码长度少于6位");
                        et_password.setTextColor(Color.RED);
                    }
                }
            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_phone.getCurrentTextColor() == Color.RED){
                    et_phone.setTextColor(getResources().getColor(R.color.text_black));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        et_mobileCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_mobileCode.getCurrentTextColor() == Color.RED){
                    et_mobileCode.setTextColor(getResources().getColor(R.color.text_black));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    RegisterContrack.Presenter initPresenter() {
        // Supplies the presenter used by register() and the code button. The activity is passed
        // for both constructor arguments.
        return new RegisterPresenterImpl(this,this);
    }

    private void initLocation() {
        // Registers this activity as the location listener. locationSuccess and onLocationFail
        // both remove it again.
        LocationUtil.getInstance().setLocationListener(this,true);
    }


    /**
     * Checks run in a fixed order, and the first failure returns: network, name, empty phone,
     * phone format, SMS code, empty password, and a password shorter than 6. Values are trimmed,
     * so "  ab  " counts as "ab". If every check passes, a User carrying the phone, password,
     * name, area and defaultAvatar goes to presenter.register together with the SMS code.
     */
    public void register() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_unavailable));
            return;
        }
        hideSoftKeyboard();

        String pass = et_password.getText().toString().trim();
        String code = et_mobileCode.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        String name =  et_name.getText().toString().trim();
        String area = et_area.getText().toString().trim();

        if (TextUtils.isEmpty(name)){
            Utils.editViewValueErrorAnimate(et_name,context);
            et_name.setPadding(Utils.dpToPx(90,context),0,0,0);
            return;
        }

        if (TextUtils.isEmpty(phone)){
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone,context);
            et_phone.setPadding(Utils.dpToPx(90,context),0,0,0);
            return;
        }

        if (!Utils.checkMobileNum(phone)){

            showToast(btn_register,getString(R.string.phone_number_type_error));
            et_phone.setTextColor(Color.RED);
            Utils.editViewValueErrorAnimate(et_phone,context);
            et_phone.setPadding(Utils.dpToPx(90,context),0,0,0);
            return;
        }

        if (TextUtils.isEmpty(code)){
            et_mobileCode.setHint("验证码不能为空");
            Utils.editViewValueErrorAnimate(et_mobileCode,context);
            et_mobileCode.setPadding(Utils.dpToPx(90,context),0,0,0);
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            et_password.setHint("密码不能为空");
            Utils.editViewValueErrorAnimate(et_password,context);
            et_password.setPadding(Utils.dpToPx(90,context),0,0,0);
            return;
        }

        // The length is taken after trimming. For example, "abc12" has 5 characters and is
        // rejected here, even though the focus check has already warned about it.
        if (pass.length()<6){
            showToast(btn_register,"密码长度不足6位");
            Utils.editViewValueErrorAnimate(et_password,context);
            et_password.setPadding(Utils.dpToPx(90,context),0,0,0);
            return;
        }

        User user = new User();
        user.setPhone(phone);
        user.setPassword(pass);
        user.setUsername(name);
        user.setArea(area);
        user.setAvatar(defaultAvatar);

        presenter.register(user,code);

    }

    private void pickAvatar(){

        // Opens the album for a single photo. The result arrives in onActivityResult under
        // REQUEST_CODE_PICK_AVATAR.
        EasyPhotos.createAlbum(RegisterActivity.this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setCount(1)
                .start(EaseConstant.REQUEST_CODE_PICK_AVATAR);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == EaseConstant.REQUEST_CODE_PICK_AVATAR){
                // The picker returns its photos under the key keyOfEasyPhotosResult. A missing or
                // empty list ends the flow without cropping.
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                if (resultPhotos == null || resultPhotos.size() == 0){
                    Log.e(TAG, "onActivityResult: 返回的图片为0");
                    return;
                }

                UCrop.Options options = new UCrop.Options();
                options.setCircleDimmedLayer(true);
                options.setToolbarColor(ResourcesCompat.getColor(getResources(),R.color.colorPrimary,null));
                options.setStatusBarColor(ResourcesCompat.getColor(getResources(),R.color.colorPrimaryDark,null));

                // Below API 29 the crop source is a file Uri built from the photo's path; from API
                // 29 on, the photo's own Uri is used instead. The output goes to avatarPath, with
                // a 1:1 ratio and at most 480x480 pixels.
                UCrop.of(Build.VERSION.SDK_INT < 29?Uri.fromFile(new File(resultPhotos.get(0).path)):resultPhotos.get(0).uri
                        ,Uri.parse(avatarPath))
                        .withAspectRatio(1,1)
                        .withMaxResultSize(480,480)
                        .withOptions(options)
                        .start(this,EaseConstant.REQUEST_CODE_CROP);

            }
            else if (requestCode == EaseConstant.REQUEST_CODE_CROP){

                    // Decodes the crop output, rounds it, overwrites avatarPath with a PNG and
                    // shows the result. After this, bitmap is non-null, which makes the upload
                    // happen after registration.
                    String url_pic = UCrop.getOutput(data).getPath();
                    Bitmap spbt = BitmapFactory.decodeFile(url_pic);
                    bitmap = IMImageUtils.toRoundBitmap(spbt);
                    ImageUtils.save(bitmap, avatarPath, Bitmap.CompressFormat.PNG);

                    cv_avatar.setImageBitmap(bitmap);
            }
        }
        else if (resultCode == UCrop.RESULT_ERROR){
            final Throwable cropError = UCrop.getError(data);
            cropError.printStackTrace();
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared permission and location helpers for this activity; location is also
        // cleared after a location result.
        PermissionsUtils.getInstance().clear();
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void setPresenter(RegisterContrack.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRegisterSuccess() {
        disMissProgressDialog();

        // If the IM client is inactive, every activity is finished and MainActivity is started.
        // Otherwise only this screen and LoginActivity close, and a UserInfoChangeEvent is posted.
        if (!IMSClientBootstrap.getInstance().isActive()){

            MyApplication.getInstance().finishActivities();
            startActivity(new Intent(this, MainActivity.class));
        }
        else {

            finish();
            MyApplication.getInstance().finishActivity(LoginActivity.class);
            EventBus.getDefault().post(new UserInfoChangeEvent());
        }

        // The IM login runs on a background thread, after the screens have already been switched
        // above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IMSClientBootstrap.getInstance().login();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // The avatar is uploaded only after the account exists, and only if one was cropped on
        // this screen.
        if (bitmap != null){
            presenter.uploadAvatar();
        }
    }

    @Override
    public void showRegisterFail() {
        // Marks the SMS code red; the watcher on that field restores the colour on the next edit.
        et_mobileCode.setTextColor(Color.RED);
    }

    @Override
    public void setSendMobileCodeButtonText(final String num) {

        // Posted to the UI thread, so the presenter may call this from any thread.
        // setSendMobileCodeButtonStatus does the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_sendMobileCode.setText(num);

            }
        });
    }

    @Override
    public void showSendMobileCodeSuccess() {

    }

    @Override
    public void showSendMobileCodeFail() {
        // Marks the phone number red; its watcher restores the colour once the user edits it.
        et_phone.setTextColor(Color.RED);
    }

    @Override
    public void showValiueEmputy(int type) {

    }

    @Override
    public void showToast(String toast) {
        // Toasts from the presenter are anchored to the register button.
        super.showToast(btn_register,toast);
    }

    @Override
    public void showRetrievePassWord() {
        tv_findPassWord.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressDialog(String msg) {

        // Rebuilds the dialog if it does not exist yet, so showing it never finds a null field.
        if (progressDialog == null){
            initProgressDialog();
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void disMissProgressDialog() {
        if (progressDialog!=null)
            progressDialog.dismiss();
    }

    @Override
    public void setSendMobileCodeButtonStatus(final boolean canClick) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_sendMobileCode.setEnabled(canClick);
            }
        });

    }

    @Override
    public void setRegisterButtonStatus(boolean canClick) {
        // Unlike the code button, this is set directly, so it must be called on the UI thread.
        btn_register.setEnabled(canClick);
    }

    public void initProgressDialog(){
        progressDialog = new ProgressDialog(context);
        // A touch outside cannot close it, so it stays until disMissProgressDialog is called.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionsUtils can call the matching onGranted or onDenied.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    @Override
    public void onGranted() {
        // Reached only from the avatar tap's permission check, because location uses its own
        // callback.
        pickAvatar();
    }

    @Override
    public void onDenied(List<String> permission) {

        // The dialog offers to open this app's details page in system settings, where the denied
        // permission can be turned on.
        ConfirmDialog dialog = new ConfirmDialog(RegisterActivity.this, "提醒", "使用 [储存空间] 的权限被禁止，去设置？", "去设置", "取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {

                Uri uri = Uri.parse("package:" + getPackageName());
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                context.startActivity(localIntent);

            }
        });
        dialog.show();

    }

    @Override
    public void locationSuccess(final MyLocation myLocation) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Country, city and district are joined with no separator and written on the UI
                // thread.
                et_area.setText(myLocation.getCountry()+myLocation.getCity()+myLocation.getDistrict());
            }
        });
        // The listener is removed after the first result, so later fixes do not overwrite the area
        // field.
        LocationUtil.getInstance().clear(this);

    }

    @Override
    public void onLocationFail() {
        // A failed fix also removes the listener, and the area field is left for manual input.
        LocationUtil.getInstance().clear(this);
    }
}
