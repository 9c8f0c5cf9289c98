/*
 * Shows the phone-and-password login form, checks the input on the device, and passes a User to a
 * LoginConstrack presenter, which answers through the View callbacks below. onActivityCreated
 * calls initView, which binds the widgets and their listeners, prefills the phone from
 * UserProfileManager and creates the presenter last. Validation errors show as a hint, an
 * animation from Utils, or a changed text colour that the text watchers reset on the next edit.
 * showLoginSuccess opens the main screen, starts the IM login and closes this activity; the
 * progress bar takes the place of a progress dialog.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.ReplacePassWordActivity;
import com.ralneria.coolplay.contrack.LoginConstrack;
import com.ralneria.coolplay.contrack.LoginPresenterImpl;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.Utils;

/**
 * 密码登录
 */

public class PasswordLoginFragment extends BaseFragment implements LoginConstrack.View {

    private EditText et_phone;
    private EditText et_password;
    private TextView btn_login;
    private TextView tv_forgetPassWord;
    private ImageView iv_hide;
    private ImageView iv_show;
    private ImageView btn_aliLogin;
    private ProgressBar progressBar;
    private TextView tv_third_login;

    /**
     * Built inside initView rather than received through setPresenter; both the password login and
     * the Alipay auth request go through it.
     */
    private LoginConstrack.Presenter presenter;

    /**
     * Trimmed values from the most recent login() attempt, kept whether or not validation passed.
     */
    private String phone;
    private String password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout from onCreateView here, because onActivityCreated runs
        // after that view has been created.
        initView(getView());
    }

    protected void initView(View view) {
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_password = (EditText) view.findViewById(R.id.password);
        btn_login = (TextView) view.findViewById(R.id.btn_login);
        btn_aliLogin = (ImageView) view.findViewById(R.id.btn_ali_login);
        tv_forgetPassWord = (TextView) view.findViewById(R.id.tv_forget_pass_word);
        tv_third_login = (TextView) view.findViewById(R.id.tv_third_login);
        iv_hide = (ImageView) view.findViewById(R.id.iv_hide);
        iv_show = (ImageView) view.findViewById(R.id.iv_show);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        tv_third_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_third_login.setVisibility(View.GONE);
                btn_aliLogin.setVisibility(View.VISIBLE);
            }
        });

        // iv_hide and iv_show act as one toggle: each click hides the tapped icon, shows the other
        // one and swaps the transformation method.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                Editable etable = et_password.getText();
                // After the switch, the selection is placed at the end of the text so that the
                // cursor stays after the last character.
                if (etable instanceof Spannable) {
                    Selection.setSelection((Spannable) etable, etable.length());
                }
            }
        });

        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                Editable etable = et_password.getText();
                if (etable instanceof Spannable) {
                    Selection.setSelection((Spannable) etable, etable.length());
                }
            }
        });
        initTextChangeListener();

        // This local variable shadows the phone field; it only prefills the input, and the field
        // is set only when login() runs.
        String phone = UserProfileManager.getInstance().getUserPhoneNumber();
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
        }

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        btn_aliLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.alipayAuthUrl();
            }
        });
        tv_forgetPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReplacePassWordActivity.class));
            }
        });
        // Created after the listeners are attached; the login and Alipay handlers read it only
        // when clicked.
        presenter = new LoginPresenterImpl(this, getActivity());
        Helper.getInstance().getVersionInfo(getActivity());
    }

    private void initTextChangeListener() {
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The colour is reset only when it exactly equals the value login() sets on a
                // format or length error, so other colours are left alone.
                if (et_phone.getCurrentTextColor() == 0xFFFF0000) {
                    et_phone.setTextColor(getResources().getColor(R.color.text_black));
                }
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
                // Same rule as the phone watcher: the first edit after a length error restores
                // text_black.
                if (et_password.getCurrentTextColor() == 0xFFFF0000) {
                    et_password.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs four checks in order and stops at the first failure: empty phone, phone format
     * (Utils.checkMobileNum), empty password, and a password shorter than 6 characters. Only when
     * all four pass is a User built and sent to presenter.login, whose outcome comes back through
     * the View callbacks.
     */
    private void login() {
        // The keyboard is hidden on every attempt, including attempts that fail validation.
        hideSoftKeyboard();
        phone = et_phone.getText().toString().trim();
        // Trimming happens before the length check; for example, "  12345 " becomes "12345", whose
        // length 5 fails the 6-character rule.
        password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // An empty field shows its message as hint text, and the left padding is set in pixels
            // converted from 90dp.
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone, getActivity());
            et_phone.setPadding(Utils.dpToPx(90, getActivity()), 0, 0, 0);
            return;
        }
        if (!Utils.checkMobileNum(phone)) {
            btn_login.setEnabled(true);
            // The format error recolours the text; the phone watcher restores text_black on the
            // next change.
            et_phone.setTextColor(0xFFFF0000);
            showToast(btn_login, "输入的手机号格式有误，请重新输入");
            Utils.editViewValueErrorAnimate(et_phone, getActivity());
            return;
        }
        if (TextUtils.isEmpty(password)) {
            et_password.setHint("密码不能为空");
            Utils.editViewValueErrorAnimate(et_password, getActivity());
            et_password.setPadding(Utils.dpToPx(90, getActivity()), 0, 0, 0);
            return;
        }
        if (password.length() < 6) {
            showToast(btn_login, "密码不足6位");
            et_password.setTextColor(0xFFFF0000);
            Utils.editViewValueErrorAnimate(et_password, getActivity());
            return;
        }
        User user = new User();
        user.setPhone(phone);
        user.setPassword(password);
        presenter.login(user);
    }

    @Override
    public void setPresenter(LoginConstrack.Presenter presenter) {

    }

    @Override
    public void showToast(String msg) {
        // Presenter messages go to BaseFragment's two-argument showToast, with btn_login as the
        // anchor view.
        showToast(btn_login, msg);
    }

    @Override
    public void showProgressDialog(String msg) {
        // msg is not shown; only the inline progress bar is made visible.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void disMissProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * As in the code-login fragment: the main screen, the IM login, and this screen closes. The
     * remaining view callbacks are no-ops in this fragment.
     */
    @Override
    public void showLoginSuccess() {
        startActivity(new Intent(getContext(), MainActivity.class));
        IMSClientBootstrap.getInstance().login();
        getActivity().finish();
    }

    @Override
    public void showPasswordError() {

    }

    @Override
    public void showRetrievePassWord() {

    }

    @Override
    public void showSendMobileCodeFail() {

    }

    @Override
    public void setSendMobileCodeButtonText(String text) {

    }

    @Override
    public void setSendMobileCodeButtonStatus(boolean canClick) {

    }

    @Override
    public void setLoginButtonStatus(boolean canClick) {

    }
}
