package com.selrobex.starrtcsdk.core.im.listener;

/**
 * Login and connection state of the SDK user.
 */
public interface IStarUserStatusListener {

    void onLoginSuccess();

    void onLoginFailed(String errMsg);

    void onOnline();

    void onOffline();

    void onDuplicateLogin();

    void onFatalError();
}
