/*
 * Declares the register screen's contract: the presenter handles registration, SMS code sending
 * and avatar picking and upload, and the view exposes the dialogs, toasts, button states and
 * result screens the presenter drives.
 */
package com.ralneria.coolplay.contrack;

import com.ralneria.coolplay.BasePresenter;
import com.ralneria.coolplay.BaseView;
import com.ralneria.coolplay.domain.User;

public interface RegisterContrack {
    interface Presenter extends BasePresenter {

        /**
         * The verification code is a String here, as in loginByMobileCode.
         */
        void register(User user, String phoneVerifyCode);

        void sendMobileCode(String mobile);

        void pickAvatar();

        void uploadAvatar();
    }

    /**
     * BaseView is given this contract's Presenter, tying each register view to that presenter
     * type.
     */
    interface View extends BaseView<Presenter> {
        void showProgressDialog(String msg);

        void disMissProgressDialog();

        void showToast(String msg);

        void showValiueEmputy( int resultType);

        void setRegisterButtonStatus(boolean enable);

        void showRegisterSuccess();

        void showRegisterFail();

        void setSendMobileCodeButtonStatus(boolean enable);

        void setSendMobileCodeButtonText(String text);

        void showRetrievePassWord();

        void showSendMobileCodeSuccess();

        void showSendMobileCodeFail();
    }
}
