/*
 * Callbacks for conversation add, remove and change, message updates and user info updates, which
 * ConversationService receives and relays onward.
 */
package com.ralneria.coolplay.im;

import com.ralneria.coolplay.im.conversation.Conversation;

public interface ConversationListener {
    void onConversationAdd(Conversation conversation);
    void onConversationRemove(Conversation conversation);
    void onConversationChange(Conversation conversation);

    void onMessageChange(Conversation conversation);

    void onUserInfoChange(Conversation conversation);
}
