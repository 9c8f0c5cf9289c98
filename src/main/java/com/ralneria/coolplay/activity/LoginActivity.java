/*
 * Phone-number and SMS-code login screen: it checks input locally and hands all network work to a
 * LoginConstrack presenter, which reports back through the View methods further down. onCreate
 * wires the views, creates the presenter and reads the toMainActivity flag. Both text watchers and
 * the agreement checkbox feed checkInput, which only restyles the login button, so login() repeats
 * every check before calling the presenter. The screen is left on presenter success, on a register
 * result, or on the auto-login local broadcast. That broadcast receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.contrack.LoginConstrack;
import com.ralneria.coolplay.contrack.LoginPresenterImpl;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机验证码登录界面
 */
public class LoginActivity extends BaseActivity implements LoginConstrack.View {

    private EditText et_phone;
    private EditText et_code;
    private TextView btn_login;
    private ImageView btn_aliLogin;

    /**
     * Matched in onActivityResult: a RESULT_OK reply with this code and register_success set is
     * handled like a login success.
     */
    private static final int REQUEST_CODE = 1;
    private TextView tv_sent_code;
    /**
     * Holds this activity; set in onCreate just after initBroadcast and passed to the presenter
     * and the error animations.
     */
    private Context context;
    /**
     * Trimmed values captured by login(); sendMobileCode reads the phone into its own local
     * variable instead.
     */
    private String phone;
    private String code;
    private LoginConstrack.Presenter presenter;
    private boolean  autoLogin = false;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Read from the intent in onCreate with a default of true, so a launch through the String
     * overload also goes to MainActivity on success and sends Back to the home screen.
     */
    private boolean toMainActivity;
    private ViewGroup ll_protocol;
    private CheckBox cb_agreement;

    /**
     * Launches with an EXTRA_CONTENT string and no toMainActivity extra, so onCreate treats
     * toMainActivity as true.
     */
    public static void startActivity(Context context, String content){
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("EXTRA_CONTENT",content));
    }

    /**
     * Lets the caller choose whether success opens MainActivity and Back goes to the launcher
     * (true), or success just closes this screen and Back works normally (false).
     */
    public static void startActivity(Context context, boolean toMainActivity){
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("toMainActivity", toMainActivity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first sets broadcastManager and broadcastReceiver before anything else here,
        // which onDestroy relies on when it unregisters.
        initBroadcast();
        context = this;

        setContentView(R.layout.activity_login_1);


        et_phone = findViewById(R.id.et_phone);
        // The SMS code field uses the password view id.
        et_code = findViewById(R.id.password);
        btn_login =  findViewById(R.id.btn_login);
        btn_aliLogin = findViewById(R.id.btn_ali_login);
        tv_sent_code = findViewById(R.id.tv_sent_code);
        ll_protocol = findViewById(R.id.ll_protocol);
        cb_agreement = findViewById(R.id.cb_agreement);
        //获取短信验证码
        tv_sent_code.setOnClickListener(v->{
            // 获取短信验证码
            sendMobileCode();
        });

        //同意协议
        ll_protocol.setOnClickListener(v->{
            // Tapping anywhere on the protocol row toggles the checkbox, and performClick also
            // fires the change listener below.
            cb_agreement.performClick();
        });
        // Restyles the login button whenever agreement changes, because checkInput requires the
        // box to be checked.
        cb_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 改变登录按钮状态
                checkInput(et_code.getText().toString(), et_phone.getText().toString());

            }
        });

        //协议
        findViewById(R.id.tv_agreement1).setOnClickListener(v->{
            WebActivity.startActivity(LoginActivity.this,getString(R.string.user_protocol),"《用户协议》");
        });
        findViewById(R.id.tv_agreement2).setOnClickListener(v->{
            WebActivity.startActivity(LoginActivity.this,getString(R.string.privacy_policy),"《隐私协议》");
        });
        // 初始化输入监听器
        initTextChangeListener();
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { login(); }
        });
        btn_aliLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 支付宝登录
                presenter.alipayAuthUrl();
            }
        });


        // The presenter gets this activity as both its view and its context and calls the View
        // overrides below.
        setPresenter(new LoginPresenterImpl(this,context));
        Helper.getInstance().getVersionInfo(this);
        toMainActivity = getIntent().getBooleanExtra("toMainActivity", true);
    }

    /**
     * Checks the phone before asking the presenter to send a code: red text left by an earlier
     * format error is reset, an empty field gets a hint and a shake, and a number that fails
     * Utils.checkMobileNum turns red with a toast. Clearing the code field fires its watcher, so
     * checkInput restyles the login button as inactive.
     */
    private void sendMobileCode() {
        if(et_phone.getCurrentTextColor() == Color.RED){
            et_phone.setTextColor(getResources().getColor(R.color.text_black));

        }
        // Unlike login(), the number is not trimmed here.
        String phone = et_phone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone,this);
            return;
        }
        boolean b = Utils.checkMobileNum(phone);
        if(!b){
            showToast_v1(getString(R.string.phone_number_type_error));
            et_phone.setTextColor(Color.RED);
            Utils.editViewValueErrorAnimate(et_phone,this);
            return;
        }
        et_code.setText("");
        presenter.sendMobileCode(phone);
    }


    /**
     * 初始化各个输入框的监听器
     */
    private void initTextChangeListener(){
        //设置电话输入框内容变化监听器
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the red format-error color set by sendMobileCode or login.
                if(et_phone.getCurrentTextColor() == Color.RED){
                    et_phone.setTextColor(getResources().getColor(R.color.text_black));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Passes the new phone text together with the current code, so the button style
                // reflects both fields.
                checkInput(et_code.getText().toString(), s.toString());
            }
        });

        //设置验证码输入框内容变化监听器
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes the red set by showPasswordError as soon as the user edits the code.
                if(et_code.getCurrentTextColor() == Color.RED){
                    et_code.setTextColor(getResources().getColor(R.color.text_black));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                checkInput(s.toString(), et_phone.getText().toString());
            }
        });
    }

    /**
     * 检查是否可以点击登录按钮
     */
    private void checkInput( String code, String phone) {
        // Only the background and text color change; the button is never enabled or disabled here,
        // so login() repeats each check. Example: a valid phone, code "1234" and an unchecked box
        // give the grey inactive style.
        if(!TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(phone)
                && Utils.checkMobileNum(phone)
                && cb_agreement.isChecked()){ // 当前时可以点击登录的状态
            btn_login.setBackground(getDrawable(R.drawable.tx_btn_bg_enable_true));
            btn_login.setTextColor(getResources().getColor(R.color.white,null));

        }else {// 当前是不可以点击登录的状态
            btn_login.setBackground(getDrawable(R.drawable.tx_btn_bg_enable_false));
            btn_login.setTextColor(getResources().getColor(R.color.color999999,null));
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The keyboard is hidden before validation, so toasts and shake animations are not covered
        // by it.
        hideSoftKeyboard();
        // 获取手机号
        phone = et_phone.getText().toString().trim();
        // 获取短信验证码
        code = et_code.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone,context);
            return;
        }

        // The order of checks is empty phone, phone format, empty code, then agreement; the first
        // failure stops the login.
        if(!Utils.checkMobileNum(phone)){//手机号格式有误
            btn_login.setEnabled(true);
            et_phone.setTextColor(Color.RED);
            showToast_v1("输入的手机号格式有误，请重新输入");
            Utils.editViewValueErrorAnimate(et_phone,this);
            return;
        }
        if(TextUtils.isEmpty(code)){
            et_code.setHint("验证码不能为空");
            Utils.editViewValueErrorAnimate(et_code,context);
            return;
        }
        // Agreement is checked last, only after both fields pass.
        if (!cb_agreement.isChecked()){
            showToast_v1("请阅读并同意用户协议及隐私政策");
            return;
        }
        //网络请求
        User user = new User();
        // Only the phone goes into the User; the code travels as a separate argument.
        user.setPhone(phone);
        // The code is sent as the trimmed text.
        presenter.loginByMobileCode(user,code);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(autoLogin){
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With toMainActivity true, Back opens the launcher's home screen instead of finishing, so
        // this screen stays in its task; with false, normal Back handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)&&toMainActivity) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void setPresenter(LoginConstrack.Presenter presenter) {
        this.presenter =  presenter;
    }

    @Override
    public void showToast(String message) {
        super.showToast_v1(message);
    }

    @Override
    public void showProgressDialog(String message) {
        Log.i("login","showProgressDialog: "+ Thread.currentThread().getName());
        // Posted to the UI thread so the presenter can call this from any thread; the log line
        // records which thread made the call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.showLoadingDialog();
            }
        });

    }

    @Override
    public void disMissProgressDialog() {
        // Unlike showProgressDialog, this runs on the calling thread.
        hideLoadingDialog();
    }

    @Override
    public void showLoginSuccess() {
        onRegisterOrLoginSuccess();
    }

    @Override
    public void showPasswordError() {
        // Marks the code as wrong; the code field's watcher clears the red on the next edit.
        et_code.setTextColor(Color.RED);
    }



    /**
     * 点击登录按钮是否开启
     *
     * @param enable
     */
    @Override
    public void setLoginButtonStatus(boolean enable) {

        // Posted to the UI thread like showProgressDialog, because setEnabled must run on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_login.setEnabled(enable);
            }
        });
    }

    /**
     * 设置获取验证码按钮文字效果
     * @param text
     */
    @Override
    public void setSendMobileCodeButtonText(String text) {
        // Called by the presenter; unlike setLoginButtonStatus, this and
        // setSendMobileCodeButtonStatus touch the view on the calling thread.
        tv_sent_code.setText(text);
    }

    /**
     * 设置验证码点击按钮使能
     * @param enable
     */
    @Override
    public void setSendMobileCodeButtonStatus(boolean enable) {
        // setClickable(false) stops taps on the send-code text from reaching sendMobileCode.
        tv_sent_code.setClickable(enable);
    }

    @Override
    public void showSendMobileCodeFail() {

    }

    @Override
    public void showRetrievePassWord() {

    }

    /**
     * Listens for the app-local ACTION_AUTO_LOGIN_SUCCESS broadcast. When it arrives the screen
     * opens MainActivity and finishes whatever toMainActivity says, and without posting
     * UserInfoChangeEvent or starting the socket login.
     */
    private void initBroadcast() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AUTO_LOGIN_SUCCESS");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //自动登录成功，进入主页
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data and REQUEST_CODE counts, and a missing register_success
        // extra reads as false.
        if(resultCode == Activity.RESULT_OK && data!=null){
         if (requestCode==REQUEST_CODE)
                if (data.getBooleanExtra("register_success",false)){
                    // 注册成功
                    onRegisterOrLoginSuccess();

                }
        }
    }

    /**
     * Shared success path for presenter login and registration: it posts UserInfoChangeEvent, then
     * opens MainActivity or simply closes, then starts the socket login. finish() only schedules
     * destruction, so the socket call below still runs.
     */
    private void onRegisterOrLoginSuccess() {
        // 刷新用户信息；
        EventBus.getDefault().post(new UserInfoChangeEvent());
        if (toMainActivity){

            // 到首页；
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }else {
            // 直接结束登录界面
            this.finish();
        }
        // socket服务登录；
        SocketClient.getInstance().login();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }


}
