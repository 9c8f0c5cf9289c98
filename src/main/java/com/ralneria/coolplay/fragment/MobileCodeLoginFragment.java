/*
 * Drives login by phone number and SMS code: the fragment checks its inputs locally, then hands
 * the work to a LoginPresenterImpl. The presenter calls back through the LoginConstrack.View
 * methods to show progress, relabel or lock the send-code button, flag a bad number, or finish
 * login. Red text on the phone and code fields marks an error, so the checks compare against
 * Color.RED and the text watchers reset it to black. The presenter is created at the end of
 * initView, so the click handlers only work after onActivityCreated has run.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.contrack.LoginConstrack;
import com.ralneria.coolplay.contrack.LoginPresenterImpl;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.Utils;

//手机验证码登录的Fragment
public class MobileCodeLoginFragment extends BaseFragment implements LoginConstrack.View {

    private static final String TAG = "MobileCodeLoginFragment";

    private EditText et_phone;
    private EditText et_mobileCode;
    private TextView tv_sendMobileCode;
    private TextView btn_login;
    private ImageView btn_aliLogin;
    private TextView tv_third_login;
    private CheckBox cb_agreement;

    /**
     * Built in initView from this fragment and its activity; setPresenter leaves it untouched.
     */
    private LoginConstrack.Presenter presenter;

    private ProgressBar progressBar;
    /**
     * Trimmed copies of the two fields, refreshed on each login attempt.
     */
    private String phone;
    private String mobileCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_code_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    protected void initView(View view) {
        et_phone = view.findViewById(R.id.et_phone);
        et_mobileCode = view.findViewById(R.id.et_mobile_code);
        btn_login = view.findViewById(R.id.btn_login);
        btn_aliLogin = view.findViewById(R.id.btn_ali_login);
        cb_agreement = view.findViewById(R.id.cb_agreement);
        tv_third_login = view.findViewById(R.id.tv_third_login);
        tv_sendMobileCode = view.findViewById(R.id.tv_send_mobile_code);
        progressBar = view.findViewById(R.id.progress_bar);


        // Hides the third-party prompt and shows btn_aliLogin in its place; nothing in this
        // fragment shows the prompt again.
        tv_third_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_third_login.setVisibility(View.GONE);
                btn_aliLogin.setVisibility(View.VISIBLE);
            }
        });

        initTextChangeListener();

        // Prefills the phone field with the stored profile number and leaves it empty when none is
        // stored.
        String userPhoneNumber = UserProfileManager.getInstance().getUserPhoneNumber();
        if (!TextUtils.isEmpty(userPhoneNumber)) {
            et_phone.setText(userPhoneNumber);
        }

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录
                login();
            }
        });

        btn_aliLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.alipayAuthUrl();
            }
        });

        // The send-code tap goes through sendMobileCode so the number is checked before any
        // request.
        tv_sendMobileCode.setOnClickListener(targetView -> {
            sendMobileCode();
        });

        // Created after the listeners are attached, which is fine because they only read presenter
        // when clicked, after this line has run.
        presenter = new LoginPresenterImpl(this, getActivity());

        //app的检查更新
        Helper.getInstance().getVersionInfo(getActivity());

    }

    /**
     * Validates the phone field before asking the presenter for a code. An empty field gets a hint
     * and a shake; a badly formatted number also gets a toast and red text. Unlike login, the text
     * is not trimmed here, so surrounding spaces reach checkMobileNum as typed.
     */
    private void sendMobileCode()  {
        // Clears a red mark left by an earlier failure, so after this call the field is red only
        // if the new checks fail.
        if (et_phone.getCurrentTextColor() == Color.RED) {
            et_phone.setTextColor(getResources().getColor(R.color.text_black));
        }

        final String mobile = et_phone.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone, getActivity());
            return;
        }
        if (!Utils.checkMobileNum(mobile)) {
            showToast(tv_sendMobileCode, getString(R.string.phone_number_type_error));
            et_phone.setTextColor(Color.RED);
            Utils.editViewValueErrorAnimate(et_phone, getActivity());
            return;
        }
        // Empties the code field so a code from an earlier request is not submitted with the new
        // one.
        et_mobileCode.setText("");
        presenter.sendMobileCode(mobile);
    }

    /**
     * Any edit in either field turns red text back to black, so an error colour lasts only until
     * the user types.
     */
    private void initTextChangeListener() {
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
     * Checks run in a fixed order and stop at the first failure: empty phone, phone format, empty
     * code, then the agreement box. Only when all pass does the presenter get the request. Both
     * inputs are trimmed first, so a field holding only spaces counts as empty.
     */
    private void login() {

        // Hides the keyboard before the checks, so it is gone even when one of them returns early.
        hideSoftKeyboard();

        phone = et_phone.getText().toString().trim();
        mobileCode = et_mobileCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone, getActivity());
            return;
        }
        //验证手机号是否符合格式
        if (!Utils.checkMobileNum(phone)) {
            btn_login.setEnabled(true);
            et_phone.setTextColor(Color.RED);
            showToast(btn_login, "输入的手机号格式有误，请重新输入");
            Utils.editViewValueErrorAnimate(et_phone, getActivity());
            return;
        }
        if (TextUtils.isEmpty(mobileCode)) {
            et_mobileCode.setHint("短信验证码不能为空");
            Utils.editViewValueErrorAnimate(et_mobileCode, getActivity());
            return;
        }

        //当用户选中协议的时候才能登录
        if (!cb_agreement.isChecked()) {
            showToast(btn_login, "请选阅读用户协议和隐私协议");
            return;
        }



        // The code is sent as typed, leading zeros and all ("0123" stays "0123"); the server
        // answers a wrong one.
        User user =new User();
        user.setPhone(phone);
        //手机验证码登录
        presenter.loginByMobileCode(user, mobileCode);


    }

    /**
     * Messages from the presenter are anchored on the login button, the same view the local checks
     * use.
     */
    @Override
    public void showToast(String msg) {
        showToast(btn_login, msg);
    }

    /**
     * The message argument is not displayed; only the progress bar toggles.
     */
    @Override
    public void showProgressDialog(String message) {
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void disMissProgressDialog() {
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Opens MainActivity, starts the IM client login, then finishes the host activity so it is
     * removed from the back stack.
     */
    @Override
    public void showLoginSuccess() {
        Log.i(TAG, "showLoginSuccess: 登录成功");
        startActivity(new Intent(getContext(), MainActivity.class));
        IMSClientBootstrap.getInstance().login();
        getActivity().finish();
    }

    @Override
    public void setPresenter(LoginConstrack.Presenter presenter) {

    }

    @Override
    public void setLoginButtonStatus(boolean b) {

    }

    @Override
    public void showPasswordError() {

    }

    /**
     * Lets the presenter relabel the send-code button, for example while a code is pending.
     */
    @Override
    public void setSendMobileCodeButtonText(String s) {
        tv_sendMobileCode.setText(s);

    }

    /**
     * Turns the phone number red after a failed send; the phone text watcher or the next
     * sendMobileCode call clears it.
     */
    @Override
    public void showSendMobileCodeFail() {
        et_phone.setTextColor(Color.RED);

    }

    /**
     * Toggles clickability rather than the enabled state, so taps are blocked without changing the
     * enabled flag.
     */
    @Override
    public void setSendMobileCodeButtonStatus(boolean b) {
        tv_sendMobileCode.setClickable(b);
    }

    @Override
    public void showRetrievePassWord() {

    }


}
