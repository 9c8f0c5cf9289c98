/*
 * Contract for the login screen: the presenter offers password login, login with an SMS code,
 * sending that code and alipayAuthUrl, while the view toggles buttons, shows dialogs and reports
 * each outcome.
 */
package com.ralneria.coolplay.contrack;

import com.ralneria.coolplay.BasePresenter;
import com.ralneria.coolplay.BaseView;
import com.ralneria.coolplay.domain.User;

/**
 * 登录契约类
 */
public interface LoginConstrack {
    interface View extends BaseView<Presenter> {
        void setLoginButtonStatus(boolean enable);

        void setSendMobileCodeButtonStatus(boolean enable);

        /**
         * Lets the presenter change the send-code button label, alongside
         * setSendMobileCodeButtonStatus for enabling or disabling it.
         */
        void setSendMobileCodeButtonText(String msg);

        void showLoginSuccess();

        void showPasswordError();

        //显示发送手机验证码失败
        void showSendMobileCodeFail();

        void showRetrievePassWord();

        void showProgressDialog(String msg);

        void disMissProgressDialog();

        void showToast(String msg);
    }

    interface Presenter extends BasePresenter {
        void login(User user);

        void loginByMobileCode(User user, String mobileCode);

        //发送手机短信验证并且获取自动登录用户
        void sendMobileCode(String phone);

        void alipayAuthUrl();
    }

}
