/*
 * Handles a form for user name, phone, SMS code and password, checks the fields locally and passes
 * a User plus the code to a presenter created in initPresenter. Text watchers clear the red error
 * colour as soon as a flagged field is edited, and the presenter reports back through the
 * RegisterContrack.View callbacks: button state, progress dialog, toasts, and success or failure
 * marks. Success sets RESULT_OK and closes the screen shortly after. A picked avatar photo is sent
 * to UCrop for a square crop written to a fixed path under the helper's base directory. onCreate
 * must assign context before the path and progress dialog are built, since both use it.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.EaseConstant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.contrack.RegisterContrack;
import com.ralneria.coolplay.contrack.UpdateUserInfoPresenterImpl;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.map.GaodeLocationClient;
import com.ralneria.coolplay.utils.StringUtil;
import com.ralneria.coolplay.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateUserInfoActivity extends BaseRegisterActivity<RegisterContrack.Presenter> implements RegisterContrack.View {
    /**
     * Only results with this request code and at least one grant entry are checked, and only the
     * first permission's result is read.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String TAG = "UpdateUserInfoActivity";
    private EditText et_name;
    private EditText et_password;
    private ImageView iv_hide;
    private ImageView iv_show;
    private Button btn_register;
    private EditText et_phone;
    Button btn_sendMobileCode;
    EditText et_mobileCode;
    Context context;
    private ProgressDialog progressDialog;
    private String phone;
    GaodeLocationClient location;
    /**
     * Destination for the cropped avatar, built in onCreate as base path, separator and the
     * avatar_name string resource.
     */
    String path = "";
    Bitmap bitmap;
    List<Uri> selectedPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatauserinfo);
        context = this;
        // Needs context set on the line above because the avatar file name comes from a string
        // resource.
        path = Helper.getInstance().getBasePath() + File.separator + context.getString(R.string.avatar_name);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        btn_sendMobileCode = findViewById(R.id.btn_send_mobile_code);
        et_mobileCode = findViewById(R.id.et_mobile_code);
        btn_register = findViewById(R.id.btn_register);
        iv_hide = findViewById(R.id.iv_hide);
        iv_show = findViewById(R.id.iv_show);
        initTextChangeListener();
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                // Switches to plain text and moves the cursor to the end, because changing the
                // transformation method resets the selection.
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_password.setSelection(et_password.getText().length());
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_password.setSelection(et_password.getText().length());
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataUserInfo();
            }
        });
        btn_sendMobileCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the phone the same way as the submit path (empty, then format) before
                // asking the presenter for an SMS code.
                String mobileNum = et_phone.getText().toString();
                if (TextUtils.isEmpty(mobileNum)) {
                    et_phone.setHint("手机号不能为空");
                    Utils.editViewValueErrorAnimate(et_phone, context);
                    et_phone.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
                    return;
                }
                if (!Utils.checkMobileNum(mobileNum)) {
                    showToast(btn_sendMobileCode, getString(R.string.phone_number_type_error));
                    et_phone.setTextColor(Color.RED);
                    Utils.editViewValueErrorAnimate(et_phone, context);
                    et_phone.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
                    return;
                }
                // The code field is cleared first so a code from an earlier request cannot be
                // submitted with the new one.
                et_mobileCode.setText("");
                presenter.sendMobileCode(mobileNum);
            }
        });
        // Runs last; showProgressDialog and disMissProgressDialog assume the dialog already
        // exists.
        initProgressDialog();
    }

    /**
     * Each watcher's onTextChanged resets text that an earlier check or presenter callback turned
     * red back to text_black, so the error mark lasts only until the next edit.
     */
    private void initTextChangeListener() {
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_name.getCurrentTextColor() == Color.RED) {
                    et_name.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // StringUtil.checkUserName returns the allowed form of the name; when it differs,
                // setText fires this watcher again, which then sees matching strings and stops, so
                // the loop ends after one rewrite.
                String str = StringUtil.checkUserName(s.toString());
                if (!TextUtils.equals(str, s.toString())) {
                    et_name.setText(str);
                    Log.d(TAG, "afterTextChanged: " + str);
                    // Puts the cursor at the end of the rewritten text; an empty result skips the
                    // call.
                    if (!TextUtils.isEmpty(str)) {
                        et_name.setSelection(str.length());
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
                if (et_password.getCurrentTextColor() == Color.RED) {
                    et_password.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When an edit brings the text to 21 characters, the character at index 20 is
                // removed, keeping the field at 20.
                if (s.length() > 20) {
                    s.delete(20, 21);
                }
                // Every change that leaves at least 6 characters shows a strength toast from
                // StringUtil.validatePassWord.
                if (et_password.getText().length() >= 6) {
                    showToast(et_password, "密码强度：" + StringUtil.validatePassWord(et_password.getText().toString()));
                }
            }
        });
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Only a partly typed password (1 to 5 characters) is flagged on losing focus;
                    // an empty field gets no warning here and is caught on submit.
                    if (et_password.getText().length() > 0 && et_password.getText().length() < 6) {
                        showToast(et_password, "密码长度少于6位");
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
                if (et_phone.getCurrentTextColor() == Color.RED) {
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
                if (et_mobileCode.getCurrentTextColor() == Color.RED) {
                    et_mobileCode.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Supplies this activity as both context and view to UpdateUserInfoPresenterImpl.
     */
    @Override
    RegisterContrack.Presenter initPresenter() {
        return new UpdateUserInfoPresenterImpl(this, this);
    }


    /**
     * Checks run in order (name, phone empty, phone format, code empty, password empty, password
     * shorter than 6) and the first failure returns after marking only that field. For example, a
     * valid name and phone with an empty code stop at the code check, so the password is never
     * examined. The trimmed phone is also kept in the phone field.
     */
    public void updataUserInfo() {
        hideSoftKeyboard();
        String password = et_password.getText().toString().trim();
        String mobileCode = et_mobileCode.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Utils.editViewValueErrorAnimate(et_name, context);
            // Sets the left padding to 90 dp after the error animation, the same as every other
            // error branch.
            et_name.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone, context);
            et_phone.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
            return;
        }
        if (!Utils.checkMobileNum(phone)) {
            showToast(btn_register, getString(R.string.phone_number_type_error));
            et_phone.setTextColor(Color.RED);
            Utils.editViewValueErrorAnimate(et_phone, context);
            et_phone.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
            return;
        }
        if (TextUtils.isEmpty(mobileCode)) {
            et_mobileCode.setHint("验证码不能为空");
            Utils.editViewValueErrorAnimate(et_mobileCode, context);
            et_mobileCode.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            et_password.setHint("密码不能为空");
            Utils.editViewValueErrorAnimate(et_password, context);
            et_password.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
            return;
        }
        if (password.length() < 6) {
            showToast(btn_register, "密码长度不足6位");
            Utils.editViewValueErrorAnimate(et_password, context);
            et_password.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
            return;
        }
        // Only the phone, password and name are set on the User; the SMS code goes to
        // presenter.register as a separate argument.
        User user = new User();
        user.setPhone(phone);
        user.setPassword(password);
        user.setUsername(name);
        presenter.register(user, mobileCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful avatar pick that carries data; any other result is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == EaseConstant.REQUEST_CODE_PICK_AVATAR) {
                if (data != null) {
                    selectedPhotos = new ArrayList<>();
                    // Collects the URIs of the photos returned by EasyPhotos, but only the first
                    // one is passed to the crop below.
                    for (Photo photo : data.<Photo>getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS)) {
                        selectedPhotos.add(photo.uri);
                    }
                    UCrop.Options options = new UCrop.Options();
                    options.setCircleDimmedLayer(true);
                    options.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.common_top_bar_blue, null));
                    options.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.common_black, null));
                    // Crops to a 1:1 ratio with a circular dim overlay, caps the output at 480x480
                    // and writes it to path; UCrop returns its result under REQUEST_CODE_CROP.
                    UCrop.of(selectedPhotos.get(0), Uri.parse(path))
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(480, 480)
                            .withOptions(options)
                            .start(this, EaseConstant.REQUEST_CODE_CROP);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(RegisterContrack.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Sets RESULT_OK right away so the caller gets it, then closes the activity 1500 ms later
     * through a Handler.
     */
    @Override
    public void showRegisterSuccess() {
        setResult(RESULT_OK);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    public void showRegisterFail() {
        // Marks the code field red; its watcher clears the colour on the next edit.
        et_mobileCode.setTextColor(Color.RED);
    }

    @Override
    public void setSendMobileCodeButtonText(String s) {
        // Posts to the UI thread, so the presenter may call this from a background thread;
        // setSendMobileCodeButtonStatus does the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_sendMobileCode.setText(s);
            }
        });
    }

    @Override
    public void showSendMobileCodeSuccess() {

    }

    @Override
    public void showSendMobileCodeFail() {
        // Marks the phone field red until it is edited again.
        et_phone.setTextColor(Color.RED);
    }

    @Override
    public void showToast(String message) {
        // Anchors every presenter toast to the register button.
        super.showToast(btn_register, message);
    }

    @Override
    public void showProgressDialog(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void disMissProgressDialog() {
        progressDialog.dismiss();
    }

    @Override
    public void setSendMobileCodeButtonStatus(final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_sendMobileCode.setEnabled(b);
            }
        });
    }

    @Override
    public void showRetrievePassWord() {

    }

    @Override
    public void showValiueEmputy(int m) {

    }

    @Override
    public void setRegisterButtonStatus(boolean b) {
        btn_register.setEnabled(b);
    }

    public void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        // Stays open on outside touches; the presenter closes it through disMissProgressDialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length >= 1) {
            boolean enable = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!enable) {
                showToast("请到设置-权限管理中开启");
            }
        }
    }

}
