/*
 * Receives group results: each management request (create, delete, add user, remove user, set push
 * mode, list queries) ends in a success or a failure method. Failures carry only an error text,
 * while successes carry the group id or the JSON result. Sent group messages are matched to their
 * outcome by msgIndex.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Group events: group management results, group messages and the result of each sent message.
 */
public interface IStarIMGroupListener {

    void onCreateSuccess(String groupId);

    void onCreateFailed(String errMsg);

    void onDeleteSuccess(String groupId);

    /**
     * The failure callbacks for delete, add user, remove user and set push mode carry no group id,
     * so concurrent requests of one kind cannot be told apart from the callback alone.
     */
    void onDeleteFailed(String errMsg);

    void onAddUserSuccess(String groupId);

    void onAddUserFailed(String errMsg);

    void onRemoveUserSuccess(String groupId);

    void onRemoveUserFailed(String errMsg);

    void onSetPushModeSuccess(String groupId);

    void onSetPushModeFailed(String errMsg);

    void onGroupList(JSONArray groups);

    void onGroupListFailed(String errMsg);

    void onMemberList(JSONObject members);

    void onMemberListFailed(String errMsg);

    void onReceiveMessage(XHIMMessage message);

    /**
     * msgIndex is a boxed Integer here. The int aliases below autobox when forwarding, so they
     * never pass null, although a direct caller could.
     */
    void onSendSuccess(Integer msgIndex);

    void onSendFailed(Integer msgIndex);

    // The same events under other names.

    default void onCreateGroupSuccess(String groupId) {
        onCreateSuccess(groupId);
    }

    default void onCreateGroupFailed(String errMsg) {
        onCreateFailed(errMsg);
    }

    default void onDeleteGroupSuccess(String groupId) {
        onDeleteSuccess(groupId);
    }

    default void onDeleteGroupFailed(String errMsg) {
        onDeleteFailed(errMsg);
    }

    default void onQueryGroupListSuccess(JSONArray groups) {
        onGroupList(groups);
    }

    default void onQueryGroupListFailed(String errMsg) {
        onGroupListFailed(errMsg);
    }

    default void onQueryGroupMemberListSuccess(JSONObject members) {
        onMemberList(members);
    }

    default void onQueryGroupMemberListFailed(String errMsg) {
        onMemberListFailed(errMsg);
    }

    default void onSendGroupMessageSuccess(int msgIndex) {
        onSendSuccess(msgIndex);
    }

    default void onSendGroupMessageFailed(int msgIndex) {
        onSendFailed(msgIndex);
    }
}
