package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * One-to-one messages and system messages, and the result of each sent message (by msgIndex).
 */
public interface IStarIMC2CListener {

    void onReceiveMessage(XHIMMessage message);

    void onReceiveSystemMessage(XHIMMessage message);

    void onSendSuccess(Integer msgIndex);

    void onSendFailed(Integer msgIndex);

    /**
     * Same event as onSendSuccess under another name.
     */
    default void onSendMessageSuccess(int msgIndex) {
        onSendSuccess(msgIndex);
    }

    /**
     * Same event as onSendFailed under another name.
     */
    default void onSendMessageFailed(int msgIndex) {
        onSendFailed(msgIndex);
    }
}
