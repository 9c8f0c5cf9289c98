/*
 * Receives a chatroom's lifecycle, moderation, message and member events, with one abstract method
 * per outcome. Each default method at the end takes an alternate name and passes its arguments
 * unchanged to its abstract counterpart, so implementing the abstract methods is enough to receive
 * every event.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Chatroom events. Error texts are already translated by StarErrorCode.
 */
public interface IStarIMChatroomListener {

    void onCreateSuccess(String roomId, int maxMembers);

    void onCreateFailed(String errMsg);

    void onJoinSuccess(String roomId, int onlineNumber);

    void onJoinFailed(String roomId, String errMsg);

    void onError(String errMsg);

    void onStop();

    void onDeleteSuccess(String roomId);

    void onDeleteFailed(String roomId, String errMsg);

    void onBanSuccess(String userId, int banTime);

    void onBanFailed(String userId, int banTime, String errMsg);

    void onKickSuccess(String userId);

    void onKickFailed(String userId, String errMsg);

    void onSelfBanned(int banTime);

    void onSelfKicked();

    void onReceiveMessage(XHIMMessage message);

    void onReceivePrivateMessage(XHIMMessage message);

    void onOnlineNumber(String roomId, int onlineNumber);

    void onSendNoFee();

    /**
     * A member event of the room (control codes 2000..2200) from the given user.
     */
    void onMemberEvent(String fromId, int code);

    /**
     * Same event as onMemberEvent under another name.
     */
    default void onChatroomEvent(String fromId, int code) {
        onMemberEvent(fromId, code);
    }

    /**
     * An implementer who overrides only one of these alternate names catches calls made by that
     * name but not calls made straight to the abstract method.
     */
    default void onStopped() {
        onStop();
    }

    default void onBanUserSuccess(String userId, int banTime) {
        onBanSuccess(userId, banTime);
    }

    default void onBanUserFailed(String userId, int banTime, String errMsg) {
        onBanFailed(userId, banTime, errMsg);
    }

    default void onKickOutSuccess(String userId) {
        onKickSuccess(userId);
    }

    default void onKickOutFailed(String userId, String errMsg) {
        onKickFailed(userId, errMsg);
    }

    default void onSendMessageNoFee() {
        onSendNoFee();
    }
}
