/*
 * Defines the add-contact screen contract: the view can only show a toast, and the presenter sends
 * a contact request with a reason.
 */
package com.ralneria.coolplay.contrack;

import com.ralneria.coolplay.BasePresenter;
import com.ralneria.coolplay.BaseView;
import com.ralneria.coolplay.domain.Contact;

/**
 * 添加联系人契约类
 */
public interface ContactContrack {
    interface View extends BaseView<Presenter> {
        void showToast(String msg);
    }

    interface Presenter extends BasePresenter {
        void addContact(Contact contact, String reason);
    }
}
