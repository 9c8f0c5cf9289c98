/*
 * Conversation entry for contact-related push notifications. receivedMessage dispatches on the
 * message subtype. Friend requests, refusals and deletions are saved as notices, while an
 * acceptance stores the new contact and user and passes a text message to sendLocalMessage.
 * Contact and user-info changes are merged into the greenDAO tables and announced with an
 * action_contact_changed broadcast. Location requests may add a user to RequestLocationQueue, and
 * location results are rebroadcast as action_request_location. Unread counts under the "1" key are
 * reported as differences, and opening the conversation clears them and starts
 * ContactNotifyActivity.
 */
package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ConversationActivity.ContactNotifyActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.ContactDao;
import com.ralneria.coolplay.greendao.UserDao;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.MessageHandler;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.task.RequestLocationQueue;

public class ContactNotifyConversation extends SystemNotifyConversation {
    private static final String TAG = "ContactMessageConversat";
    /**
     * Both DAOs are taken once from the shared session when the conversation is constructed.
     */
    private ContactDao contactDao;
    private UserDao userDao;

    public ContactNotifyConversation(Context context, ConversationData cd,
                                     MessageHandler messageHandler,MessageUnReadCountListener unReadCountListener) {
        super(context, cd, messageHandler,unReadCountListener);
        contactDao = DBManager.getInstance().getDaoSession().getContactDao();
        userDao = DBManager.getInstance().getDaoSession().getUserDao();
    }

    /*
        处理好友的通知消息
     */
    @Override
    public void receivedMessage(com.ralneria.coolplay.domain.Message message) {
        if (message == null) {
            return;
        }
        // Each message from a sender gets that sender's id as its message id before any case runs.
        message.setId(message.getFromId());

        switch (message.getSubType()) {
            case Constant.PUSH_MESSAGE_REQUEST_ADD_CONTACT:
                Log.i(TAG, "对方请求添加我为联系人:" + message.getFromId());
                //保存请求信息
                message.setStatus(Constant.INVITE_MESSAGE_STATUS_APPLY);
                saveMessageAndRefreshView(message);
                break;
            case Constant.PUSH_MESSAGE_ACCEPT_ADD_CONTACT:
                Log.i(TAG, "对方接受我的联系人添加请求" + message.getFromId());
                //接受好友请求
                onAcceptAddContact(message);
                break;
            case Constant.PUSH_MESSAGE_REFUSE_ADD_CONTACT:
                Log.i(TAG, "对方拒绝添加我的联系人添加请求:" + message.getFromId());
                //保存请求信息
                message.setId(message.getFromId());
                // The pushed text is replaced by a fixed refusal sentence, which getContent then
                // shows as the summary.
                message.setContent("对方已经拒绝您的联系人添加请求");
                saveMessageAndRefreshView(message);
                break;
            case Constant.PUSH_MESSAGE_DELETE_CONTACT: {//对方解除与你的联系人关系
                Log.i(TAG, "对方把我删除了:" + message.getFromId());
                onReceivedDeleteContactNotify(message);
                break;
            }
            case Constant.PUSH_MESSAGE_CONTACT_INFO_CHANGE: {
                Log.i(TAG, "对方更新联系人信息了:" + message.toString());
                // A missing extra skips the database merge, but the contact-changed broadcast is
                // still sent.
                if (message.getExtra() != null) {
                    Contact contact = JSONObject.parseObject(message.getExtra(), Contact.class);
                    updateContact(contact);
                }
                broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
                break;
            }
            case Constant.PUSH_MESSAGE_LOCATION_REQUEST:{//接收位置请求
                Log.i(TAG, "收到定位请求:" + message.toString());
                // A location request needs the requester's contact id from the extra; without an
                // extra, or with an empty id, the push is dropped after the log line.
                if(message.getExtra() == null){
                    return;
                }
                Contact reqContact  = JSONObject.parseObject(message.getExtra(),Contact.class);
                String actionContactId = reqContact.getCId();
                if(TextUtils.isEmpty(actionContactId)){
                    return;
                }
                onReceivedLocationRequest(reqContact,actionContactId);
                break;
            }
            case Constant.PUSH_MESSAGE_LOCATION_RESULT:{//接收定位结果

                Log.i(TAG, "收到定位结果:" + message.toString());
                // The parsed user is passed on as a Parcelable under target_user in the broadcast;
                // nothing is stored here.
                if (message.getExtra() != null) {
                    User user = JSONObject.parseObject(message.getExtra(), User.class);
                    Intent intentSave = new Intent("action_request_location");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("target_user", user);
                    intentSave.putExtras(bundle);
                    broadcastManager.sendBroadcast(intentSave);

                } else {
                    return;
                }
                break;
            }
            /*
             * 更新用户信息 同步到数据库
             * 广播通知联系人界面
             */
            case Constant.PUSH_MESSAGE_CONTACT_USER_INFO_CHANGE:{
                Log.i(TAG, "对方更新用户信息了:" + message.toString());
                if(message.getExtra() == null){
                    return;
                }
                // updateUser returns null when the user is not stored locally, so the conversation
                // may be handed null. The cache refresh and broadcast run in either case, and only
                // an existing, non-null conversation is notified.
                User newTargetUser =  JSONObject.parseObject(message.getExtra(),User.class);
                User targetUser = updateUser(newTargetUser);
                Helper.getInstance().refreshCache();
                broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
                Conversation conversation= IMSClientBootstrap.getInstance().getConversationService().getExistC2cConversation(newTargetUser.getuId());
                if(conversation != null){
                    conversation.onTargetUserInfoChange(targetUser);
                }
                break;
            }
            // Unknown subtypes are only logged.
            default:
                Log.e(TAG, "receivedMessage: 有消息未类型未处理" + message.toString());


        }

    }

    /**
     * Stores an accepted contact. The embedded user is written first, the contact's target id is
     * taken from that user, and both rows are saved with insertOrReplace, so a repeated accept
     * overwrites instead of adding rows. The same message is then rewritten as a C2C text message
     * carrying the localized add-complete string and passed to sendLocalMessage, not saved as a
     * notice.
     */
    private void onAcceptAddContact(com.ralneria.coolplay.domain.Message message) {
        if(message.getExtra()==null){
            return;
        }
        Contact contact = JSONObject.parseObject(message.getExtra(),Contact.class);
        User targetUser = contact.getUser();
        // A payload without an embedded user is dropped before anything is written.
        if(targetUser == null){
            return;
        }

        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(targetUser);
        contact.settId(targetUser.getuId());
        contactDao.insertOrReplace(contact);
        broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
        message.setContent(context.getString(R.string.add_contact_complete));
        message.setType(Constant.C2C_MESSAGE);
        message.setSubType(Constant.IM_TYPE_TEXT);
        IMSClientBootstrap.getInstance().sendLocalMessage(message);
    }

    /**
     * The contact merge and the broadcast always run. The notice is saved only when the
     * delete-notification setting is on, and it takes the sender's cached name and avatar when
     * that user is known.
     */
    private void onReceivedDeleteContactNotify(com.ralneria.coolplay.domain.Message message) {
        //更新数据库
        if (message.getExtra() != null) {
            Contact contact = JSONObject.parseObject(message.getExtra(), Contact.class);
            updateContact(contact);
        }
        broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
        //保存消息
        boolean isDeleteMsgNotify = Helper.getInstance().getModel().getSettingDeleteMsgNotify();
        if(isDeleteMsgNotify){
            String fromId = message.getFromId();
            message.setId(fromId);
            User fromUser =Helper.getInstance().getContactUserInfo(fromId);
            if(fromUser != null){
                message.setTitle(fromUser.getUsername());
                message.setIcon(fromUser.getAvatar());
            }
            message.setContent("对方已经解除和你的好友关系");
            saveMessageAndRefreshView(message);
        }
    }

    /**
     * Queues a location lookup for the contact's target user only when the matching grant equals
     * "1". Which grant counts depends on the logged-in user's side: if they are the stored
     * contact's mId, TLocation is checked, otherwise Location. Both branches also require the
     * stored cId to equal the requested id.
     */
    private void onReceivedLocationRequest(Contact contact,String actionContactId) {
        String loginUserId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
        Contact local = contactDao.load(actionContactId);
        if(local == null){
            // Requests for ids not found in the local contact table are logged and ignored.
            Log.e(TAG, "onReceivedLocationRequest: 对方请求我的位置信息，并不在我的联系人中，，"+contact.toString());
            return;
        }
        if(TextUtils.equals(loginUserId,local.getmId())){
            if(TextUtils.equals(local.getcId(),actionContactId) && TextUtils.equals(local.getTLocation(),"1")){
                //加入定位队列
                RequestLocationQueue.getInstance().andContact(local.getTargetUser().getuId());
            }
        }else {
            if(TextUtils.equals(local.getcId(),actionContactId) && TextUtils.equals(local.getLocation(),"1")){
                //加入定位队列
                RequestLocationQueue.getInstance().andContact(local.getTargetUser().getuId());
            }
        }
    }

    /**
     * Merges a pushed contact into stored rows with the same cId by scanning every stored contact.
     * Only non-null pushed fields overwrite stored ones. For example, a stored row with Location
     * "0" and TLocation "1", given a push with Location "1" and no TLocation, ends with both set
     * to "1". If no row matches, the pushed contact is inserted as it is.
     */
    private void updateContact(Contact newContact) {
        boolean need2Create = true;
        for(Contact local : contactDao.loadAll()){
            if(TextUtils.equals(local.getcId(),newContact.getcId())){
                //修改位置授权信息
                if (newContact.getLocation() != null) {
                    local.setLocation(newContact.getLocation());
                }
                if (newContact.getTLocation() != null) {
                    local.setTLocation(newContact.getTLocation());
                }

                //修改持续位置授权
                if(newContact.getTrace() != null){
                    local.setTrace(newContact.getTrace());
                }
                //修改持续关系授权信息
                if(newContact.getRelationInfinite() != null){
                    local.setRelationInfinite(newContact.getRelationInfinite());
                }
                if(newContact.getTRelationInfinite() !=null){
                    local.setTRelationInfinite(newContact.getTRelationInfinite());
                }
                if(newContact.getStatus() != null){
                    local.setStatus(newContact.getStatus());
                }
                contactDao.update(local);
                // The loop does not stop at the first match, so every row with that cId is
                // updated.
                need2Create = false;
            }
        }
        if(need2Create){
            contactDao.insertOrReplace(newContact);
        }

    }

    /**
     * Returns null without writing when the user is not stored locally. Otherwise it copies each
     * of the six profile fields that are non-null in the push and updates the row, so a push with
     * only a new avatar keeps the stored username and phone.
     */
    private User updateUser(User newTargetUser) {
        User localUser = userDao.load(newTargetUser.getuId());
        if(localUser == null){
            return null;
        }
        if(newTargetUser.getUsername() != null){
            localUser.setUsername(newTargetUser.getUsername());
        }
        if(newTargetUser.getAvatar() !=null){
            localUser.setAvatar(newTargetUser.getAvatar());
        }
        if(newTargetUser.getPhone() != null){
            localUser.setPhone(newTargetUser.getPhone());
        }
        if(newTargetUser.getArea() != null){
            localUser.setArea(newTargetUser.getArea());
        }
        if(newTargetUser.getGender() != null){
            localUser.setGender(newTargetUser.getGender());
        }
        if(newTargetUser.getNickname() != null){
            localUser.setNickname(newTargetUser.getNickname());
        }
        userDao.update(localUser);
        return localUser;
    }


    @Override
    protected void queryUnReadCount() {
        // Reports only the difference from the cached count: a cached 4 and a current 1 sends
        // onReadCountReduce(3). Without a listener the cache is not updated.
        int currentCount = messageHandler.queryUnreadCount("1");
        if (currentCount > unReadCount && unReadCountListener != null) {
            unReadCountListener.onReadCountAdd(currentCount - unReadCount);
            Log.d(TAG, "saveNotify: 联系人推送消息未读数增加" + (currentCount - unReadCount));
            unReadCount = currentCount;
        } else if (currentCount < unReadCount && unReadCountListener != null) {
            unReadCountListener.onReadCountReduce(unReadCount - currentCount);
            Log.d(TAG, "saveNotify: 联系人推送消息未读数减少" + (unReadCount - currentCount));
            unReadCount = currentCount;
        }

    }

    @Override
    public String getContent() {
        // Friend requests get a fixed summary; any other last notice shows its own content, which
        // the refusal and deletion cases set to fixed sentences.
        if (lastMessage == null) {
            return "";
        }
        if (lastMessage.getSubType() == Constant.PUSH_MESSAGE_REQUEST_ADD_CONTACT) {
            return "请求添加联系人";
        }
        return lastMessage.getContent();
    }

    @Override
    public void openConversation(Context context) {
        // Reports the cached count as read, marks this conversation's messages read and zeroes the
        // count before opening the notice list; at zero only the activity is started.
        if (unReadCount > 0) {
            if (unReadCountListener != null) {
                unReadCountListener.onReadCountReduce(unReadCount);
            }
            messageHandler.setMessageReadByConversationId(cId);
            unReadCount = 0;
        }

        Intent intent = new Intent(context, ContactNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.tx_contact_icon;
    }

    @Override
    public String getTitle() {
        return "联系人通知";
    }
}
