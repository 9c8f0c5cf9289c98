/*
 * Lets a user reset a password by phone: the screen validates the number, asks the server through
 * Retrofit to text a verification code, then sends the phone number, code and new password and
 * closes itself once the server accepts them. Local checks run before each request; a failed check
 * marks the field red or rewrites its hint, shakes it, and re-enables the pressed button so the
 * user can retry. After a code is sent, a Timer counts down on a background thread and posts
 * messages to a main-thread Handler, which shows the remaining seconds and re-enables the send
 * button at zero. A customer service link fetches a support account, stores it locally and opens a
 * chat with it.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.StringUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplacePassWordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ReplacePassWordActivity";
    private Button btn_replacePassword;
    Button btn_sendSMSCode;
    private EditText et_phone, et_password, et_mobileCode;
    /**
     * Last trimmed phone number read from the field. Both sendSMS and ReplacePassWord overwrite it
     * before validating, so the reset request uses whatever the field holds at that moment, not
     * necessarily the number the code was texted to.
     */
    private String str_phoneNumber;
    /**
     * Seconds left in the resend countdown. The TimerTask lowers it once per tick and sets it to
     * 60 when it reaches zero, so the first countdown after opening the screen runs from 120 and
     * later ones from 60.
     */
    int count = 120;
    /**
     * Only the most recent countdown's Timer is kept here; onDestroy cancels this one.
     */
    Timer timer;
    TimerTask task;
    /**
     * Message codes the TimerTask posts to handler: COUNTING writes count onto the send button,
     * COUNTED restores its label and enables it again.
     */
    private static final int COUNTING = 8;
    private static final int COUNTED = 9;
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread; the timer's background thread therefore touches the button only
     * through messages sent here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTING:// 正在计时
                    btn_sendSMSCode.setText(count + "");
                    break;
                case COUNTED:// 计时完毕
                    btn_sendSMSCode.setText("重新获取");
                    btn_sendSMSCode.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextView tv_customerService;
    private ImageView iv_hide, iv_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_pass_word);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_sendSMSCode = (Button) findViewById(R.id.btn_send_mobile_code);
        et_mobileCode = (EditText) findViewById(R.id.et_mobile_code);
        btn_replacePassword = (Button) findViewById(R.id.btn_replace_pwd);
        iv_hide = (ImageView) findViewById(R.id.iv_hide);
        iv_show = (ImageView) findViewById(R.id.iv_show);
        tv_customerService = (TextView) findViewById(R.id.tv_customer_service);
        // Both helpers dereference the view fields, so they must run after every findViewById
        // above.
        initPasswordChangeUiListener();
        initTextChangeListener();
        // 增加点击监听
        btn_replacePassword.setOnClickListener(this);
        btn_sendSMSCode.setOnClickListener(this);
        tv_customerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getManualServiceUserInfo();
            }
        });
    }

    /**
     * Two eye icons toggle password visibility, and a click always hides the pressed icon and
     * shows the other, so exactly one stays visible. Swapping the transformation method resets the
     * cursor, which is why each handler moves the selection back to the end of the text.
     */
    private void initPasswordChangeUiListener() {
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.GONE);
                iv_show.setVisibility(View.VISIBLE);
                // HideReturnsTransformationMethod shows the password as plain text.
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                //聚焦在文本的最后然后点击眼睛
                Editable etable = et_password.getText();
                et_password.setSelection(etable.length());
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.GONE);
                iv_hide.setVisibility(View.VISIBLE);
                // PasswordTransformationMethod masks the characters again.
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                //聚焦在文本的最后然后点击眼睛
                Editable etable = et_password.getText();
                et_password.setSelection(etable.length());
            }
        });
    }

    private void initTextChangeListener() {
        // Red is how the checks below flag a bad field; the first edit turns it back to the normal
        // colour, and the colour test keeps it from being re-set on every keystroke.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 正在输入字符串时，改变编辑框内的字体颜色（红色变成黑色）
                if (et_phone.getCurrentTextColor() == Color.RED)
                    et_phone.setTextColor(getResources().getColor(R.color.text_black));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_password.getCurrentTextColor() == Color.RED)
                    et_password.setTextColor(getResources().getColor(R.color.text_black));

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果密码长度大于20，清空多余的字符
                if (s.length() > 20) {
                    // Only the character at index 20 is removed, but changing s inside
                    // afterTextChanged calls this watcher again, so trimming repeats until 20
                    // remain; pasting 23 characters, for example, goes 23 to 22 to 21 to 20.
                    s.delete(20, 21);
                }
                // From six characters on, every edit shows a strength label built from whatever
                // StringUtil.validatePassWord returns for the full text.
                if (et_password.getText().length() >= 6)
                    // 显示密码强度
                    showToast(et_password, "密码强度：" + StringUtil.validatePassWord(et_password.getText().toString()));
            }
        });
        // 密码输入框焦点改变事件
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Flags a password of one to five characters when the field loses focus; an empty
            // field is not flagged here and is caught by the empty check in ReplacePassWord.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 密码输入框密码长度少于6位&&密码输入框不是焦点时提示
                if (!hasFocus && et_password.getText().length() > 0 && et_password.getText().length() < 6) {
                    showToast(btn_sendSMSCode, "密码长度少于6位");
                    et_password.setTextColor(Color.RED);
                }
            }
        });
    }


    /**
     * 监听事件处理
     *
     * @param v 事件源
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the two buttons registered with this listener in onCreate
        // reach this method.
        switch (v.getId()) {
            case R.id.btn_replace_pwd:// 重置密码
                ReplacePassWord();
                break;
            case R.id.btn_send_mobile_code:// 发送验证码
                sendSMS();
                break;
        }
    }

    /**
     * 发送验证码短信
     */
    private void sendSMS() {
        // 隐藏输入法
        hideSoftKeyboard();

        // 判断手机网络是否可用
        if (!Utils.isNetworkConnected(this)) {
            // The network check runs before the button is disabled, so this early return leaves it
            // enabled.
            showToast_v1(getString(R.string.network_unavailable));
            return;
        }
        // 获取按钮不可用
        btn_sendSMSCode.setEnabled(false);
        // 获取手机号码
        str_phoneNumber = et_phone.getText().toString().trim();

        // 判断手机号码是否为空
        if (TextUtils.isEmpty(str_phoneNumber)) {
            // The button was disabled just above, so every early return below re-enables it first.
            btn_sendSMSCode.setEnabled(true);
            // An empty field shows its hint, so the error text is put into the hint rather than a
            // toast.
            et_phone.setHint("手机号不能为空");
            // 晃动
            Utils.editViewValueErrorAnimate(et_phone, this);
            et_phone.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            return;
        }
        // 判断手机格式是否正确
        if (!Utils.checkMobileNum(str_phoneNumber)) {
            btn_sendSMSCode.setEnabled(true);
            et_phone.setTextColor(Color.RED);
            // 晃动
            Utils.editViewValueErrorAnimate(et_phone, this);
            et_phone.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            showToast(btn_sendSMSCode, "输入的手机号格式有误");
            return;
        }

        // Touching outside cannot close the dialog; each callback dismisses it, whichever way the
        // request ends.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在验证手机号是否注册...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        //发送验证码
        RetrofitManager.getInstance().createRequest(UserService.class)
                .sendMobileCode_1(str_phoneNumber)
                .enqueue(new Callback<CommonResult>() {
                    // Retrofit delivers these callbacks on the Android main thread, so views can
                    // be changed directly.
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressDialog.dismiss();
                        CommonResult result = response.body();
                        // Failures come in two layers: a non-success HTTP status or empty body
                        // gives the generic busy toast, while a parsed result with its error flag
                        // set is handled by code below.
                        if (response.isSuccessful() && result != null) {
                            if (!result.isError()) {
                                // On success the button stays disabled; only the COUNTED message
                                // from the countdown enables it again.
                                startCount();// 开始倒计时
                                showToast(btn_sendSMSCode, getString(R.string.SMScode_sended));
                            } else {
                                Log.e(TAG, "发送信息出错" + result.getErrMsg());
                                btn_sendSMSCode.setEnabled(true);

                                // The code is cast to int for the switch. Code 3 is shown as an
                                // unregistered number; any code not listed only logs and
                                // re-enables the button.
                                switch ((int) result.getCode()) {
                                    case Constant.SEND_MOBILE_CODE_FAIL_HAVE_NO_COUNT:// 发送过于频繁,剩余时间
                                        // The result's data, turned into a string, fills the
                                        // placeholder of the remaining-time message.
                                        new ConfirmDialog(ReplacePassWordActivity.this, "提示", String.format(getString(R.string.send_mobile_code_remain_time), result.getData().toString())).show();
                                        break;
                                    case Constant.PHONE_NUMBER_FORMAT_ERROR:// 手机号码校验失败
                                        showToast("手机号格式错误");
                                        et_phone.setTextColor(Color.RED);
                                        break;
                                    case 3://（手机号码尚未注册）
                                        showToast("该手机号码尚未注册");
                                        et_phone.setTextColor(Color.RED);
                                        break;
                                }
                            }
                        } else {
                            Log.e(TAG, "onResponse: 发送信息出错" + response.message());
                            showToast(btn_sendSMSCode, getString(R.string.system_busy));
                            btn_sendSMSCode.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // Reached when no usable response arrived at all, such as a network or
                        // parse failure.
                        progressDialog.dismiss();
                        btn_sendSMSCode.setEnabled(true);
                        showToast(btn_sendSMSCode, getString(R.string.system_busy));
                        Log.e(TAG, "发送信息出错" + t.getMessage());

                    }
                });

    }

    /**
     * 重置密码
     */
    private void ReplacePassWord() {

        // Disabled at once so repeated taps cannot start a second request; each validation failure
        // below enables it again before returning.
        btn_replacePassword.setEnabled(false);
        // 隐藏输入法
        hideSoftKeyboard();

        // 获取输入框的值（手机号，密码，短信验证码）
        final String mobileCode = et_mobileCode.getText().toString().trim();
        String str_password = et_password.getText().toString().trim();
        str_phoneNumber = et_phone.getText().toString().trim();

        // 判断手机号码是否为空
        if (TextUtils.isEmpty(str_phoneNumber)) {
            btn_replacePassword.setEnabled(true);
            et_phone.setHint("手机号不能为空");
            // 晃动
            Utils.editViewValueErrorAnimate(et_phone, this);
            et_phone.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            return;
        }
        // 判断手机格式是否正确
        if (!Utils.checkMobileNum(str_phoneNumber)) {
            btn_replacePassword.setEnabled(true);
            et_phone.setTextColor(Color.RED);
            // 晃动
            Utils.editViewValueErrorAnimate(et_phone, this);
            et_phone.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            showToast(btn_replacePassword, getString(R.string.phone_number_type_error));
            return;
        }
        // 判断验证码是否为空
        if (TextUtils.isEmpty(mobileCode)) {
            btn_replacePassword.setEnabled(true);
            et_mobileCode.setHint("验证码不能为空");
            // 晃动
            Utils.editViewValueErrorAnimate(et_mobileCode, this);
            et_mobileCode.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            return;
        }
        // 判断密码是否为空
        if (TextUtils.isEmpty(str_password)) {
            btn_replacePassword.setEnabled(true);
            et_password.setHint("密码不能为空");
            // 晃动
            Utils.editViewValueErrorAnimate(et_password, this);
            et_password.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            return;
        }
        // 判断密码长度是否不足6位
        if (str_password.length() < 6) {
            btn_replacePassword.setEnabled(true);
            et_password.setTextColor(Color.RED);
            showToast(btn_replacePassword, "密码长度不足6位");
            // 晃动
            Utils.editViewValueErrorAnimate(et_password, this);
            et_password.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            return;
        }

        // Kept final so the callbacks can dismiss it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在保存新密码...");
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        //重设密码①参数准备
        Map<String, Object> payload = new HashMap<>();
        // The map is passed unchanged to modifyPassword as the request payload.
        payload.put("phoneNumber", str_phoneNumber);
        payload.put("mobileCode", mobileCode);
        payload.put("password", str_password);
        //重设密码②执行请求
        RetrofitManager.getInstance().createRequest(UserService.class)
                .modifyPassword(payload)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        pd.dismiss();
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            // A parsed result with its error flag set enables the button again and
                            // returns from inside the switch, so the success steps below are
                            // skipped.
                            if (result.isError()) {
                                // 恢复按钮可用
                                btn_replacePassword.setEnabled(true);
                                Log.e(TAG, "保存新密码出错" + result.getErrMsg());
                                // Every error code returns early, leaving the button enabled so
                                // the user can correct the input and retry.
                                switch ((int) result.getCode()) {
                                    // Code 3 is reported as a number not yet in use.
                                    case 3://（该手机号码尚未注册）
                                        showToast(btn_replacePassword, "该号码尚未使用");
                                        return;
                                    case Constant.MOBILE_CODE_EXPIRE://（验证码过期）
                                        showToast(btn_replacePassword, getString(R.string.mobile_code_expire));
                                        return;
                                    case Constant.MOBILE_CODE_USED://（验证码重复使用）
                                        showToast(btn_replacePassword, getString(R.string.mobile_code_used));
                                        return;
                                    case Constant.MOBILE_CODE_ERROR://（短信验证码错误）
                                        showToast(btn_replacePassword, getString(R.string.mobile_code_error));
                                        return;
                                    // Any other error code falls back to the generic busy message.
                                    default:
                                        showToast(btn_replacePassword, getString(R.string.system_busy));
                                        return;
                                }
                            }
                            // 加载完成，给提示
                            // 设置为不可用
                            btn_replacePassword.setEnabled(false);
                            // The button stays disabled after success so the reset cannot be sent
                            // again during the 1500 ms before the posted Runnable finishes the
                            // activity on the main thread.
                            showToast(btn_replacePassword, "密码重置完成");
                            //成功以后执行 关闭此页面
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    ReplacePassWordActivity.this.finish();
                                }
                            }, 1500L);
                        } else {
                            // A non-success HTTP status or an empty body ends here with the button
                            // usable again.
                            btn_replacePassword.setEnabled(true);
                            Log.e(TAG, "onResponse: 保存新密码出错" + response.message());
                            showToast(btn_replacePassword, getString(R.string.system_busy));
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // Network or parse failure: the dialog is closed and the button re-enabled
                        // so the user can retry.
                        btn_replacePassword.setEnabled(true);
                        pd.dismiss();
                        Log.e(TAG, "onResponse: 保存新密码出错" + t.getMessage());

                        showToast(btn_replacePassword, getString(R.string.system_busy));
                    }
                });

    }


    /**
     * 开始倒计时
     */
    public void startCount() {
        // Each call creates a new Timer and replaces the stored reference. Ticks start at once and
        // repeat every 1000 ms. From count 120, each tick posts COUNTING and then decrements;
        // after 120 ticks count is 0, so the next tick cancels the timer, sets count to 60 and
        // posts COUNTED, about 120 s after the start.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, which is why it only posts messages instead of
                // touching the button.
                if (count > 0) {
                    // 向handler发送一个消息
                    handler.sendEmptyMessage(COUNTING);
                    // 每隔一秒就将count减一
                    count--;
                } else {
                    // 停止循环执行此任务
                    timer.cancel();
                    // 倒计时结束count赋值为60
                    count = 60;
                    // 向handler发送一个消息
                    handler.sendEmptyMessage(COUNTED);
                }

            }
        };

        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // timer is null when no code was ever sent; cancelling stops further ticks from posting to
        // handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Asks the server for the customer service account, saves it in the local database and opens
     * ChatActivity with it as the chat target.
     */
    void getManualServiceUserInfo() {
        //向服务器请求人工客服信息
        RetrofitManager.getInstance().createRequest(UserService.class)
                .customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        // All four conditions must hold; a success status with an error flag or
                        // missing data goes to the busy toast below.
                        if (response.isSuccessful() && result != null && !result.isError() && result.getData() != null) {
                            // The data field is cast to fastjson's JSONObject and mapped onto
                            // User; this step depends on the response's data being a JSON object.
                            User admin = ((JSONObject) result.getData()).toJavaObject(User.class);
                            // The type is set to -1 before the account is stored and passed to the
                            // chat screen.
                            admin.setType(-1);
                            // insertOrReplace overwrites an existing row with the same key, so
                            // repeated taps update the stored account instead of failing.
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(admin);
                            //跳转到聊天窗口
                            startActivity(new Intent(ReplacePassWordActivity.this, ChatActivity.class)
                                    .putExtra("chatTargetInfo", admin));
                        } else {
                            // Covers a non-success status, an empty body, an error flag or missing
                            // data alike.
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(tv_customerService, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // Network or parse failure; the user gets the same busy toast as a
                        // rejected response.
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(tv_customerService, getString(R.string.system_busy));
                    }
                });
    }

}
