/*
 * Implements MessageHandler with greenDAO's MessageDao plus raw SQL on the message table.
 * sendMessage first stores the message and tells the state listener, then either sends a stripped
 * clone at once or uploads the media file through AliOssService and sends the clone once the
 * upload URL is known. Upload progress is sent as a local broadcast, and an upload failure is
 * reported to the listener on the main thread. The queries select by conversation id (C_ID); the
 * raw SQL updates bypass loaded entities, which is why loadMoreMessage detaches the cache first.
 */
package com.ralneria.coolplay.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.greendao.DaoSession;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.EaseNotifier;

import java.util.List;

public class MessageHandlerImpl implements MessageHandler {

    private static final String TAG = "MessageHandlerImpl";

    /**
     * Taken from the shared DBManager session once, at construction.
     */
    private MessageDao messageDao;

    private String fromId;

    private Context context;

    /**
     * Carries upload progress broadcasts within the app.
     */
    private LocalBroadcastManager broadcastManager;

    private EaseNotifier notifier;

    //用于在回调的时候，执行主线程任务
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The state listener may be null here and can be replaced later through
     * setStateChangeListener.
     */
    public MessageHandlerImpl(Context context, MessageStateChangeListener messageStateChange) {
        this.context = context;
        this.stateChangeListener = messageStateChange;
        messageDao = DBManager.getInstance().getDaoSession().getMessageDao();
        this.fromId = UserProfileManager.getInstance().getUserID();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        notifier = new EaseNotifier(context);
    }

    @Override
    public void sendMessage(Message message) {
        //在发送之前,先保存一下
        saveMessage(message);

        if (null != stateChangeListener) {
            stateChangeListener.onMessageSend(message);
        }

        // The switch unboxes the subtype, so it must not be null; a subtype not listed is saved
        // and reported as sent but not transmitted.
        switch (message.getSubType()) {
            // These subtypes carry no file, so the clone is sent immediately.
            case Constant.IM_TYPE_TEXT:
            case Constant.IM_TYPE_GEO:
            case Constant.IM_TYPE_COUPON:
            case Constant.IM_TYPE_TRANSFER:
            case 8: {
                //文本消息直接发送，然后不处理即可...
                cloneAndSendMessage(message);
                break;
            }


            //图片消息
            case Constant.IM_TYPE_IMAGE: {
                // With no local file but with content, the content is sent as it is and nothing is
                // uploaded.
                if (TextUtils.isEmpty(message.getLocalFilePath()) && !TextUtils.isEmpty(message.getContent())) {
                    //如果是纯文本消息,并且没有发现本地路径,那么本地消息就是 内容
                    cloneAndSendMessage(message);
                    return;
                }
                // A message whose file already uploaded is sent again without a new upload.
                if (checkFileUpLoadSuccess(message)) {
                    //说明当前消息已经上传文件成功
                    cloneAndSendMessage(message);
                    return;
                }

                //上传中
                message.setUploadState(Constant.MESSAGE_UPLOAD_STATE_UPLOADING);
                AliOssService.getInstance().uploadImImage(message.getId(), message.getLocalFilePath(), getListener(message));
                break;
            }
            //语音消息
            case Constant.IM_TYPE_AUDIO: {
                // Same three-way choice as for images, with the audio upload.
                if (TextUtils.isEmpty(message.getLocalFilePath()) && !TextUtils.isEmpty(message.getContent())) {
                    //如果是纯文本消息,并且没有发现本地路径,那么本地消息就是 内容
                    cloneAndSendMessage(message);
                    return;
                }

                if (checkFileUpLoadSuccess(message)) {
                    //说明当前消息已经上传文件成功
                    cloneAndSendMessage(message);
                    return;
                }

                message.setUploadState(Constant.MESSAGE_UPLOAD_STATE_UPLOADING);
                AliOssService.getInstance().uploadImAudio(message.getId(), message.getLocalFilePath(), getListener(message));
                break;
            }
            //视频消息
            case Constant.IM_TYPE_VIDEO: {
                // Same three-way choice as for images, with the video upload.
                if (TextUtils.isEmpty(message.getLocalFilePath()) && !TextUtils.isEmpty(message.getContent())) {
                    //如果是纯文本消息,并且没有发现本地路径,那么本地消息就是 内容
                    cloneAndSendMessage(message);
                    return;
                }
                if (checkFileUpLoadSuccess(message)) {
                    //说明当前消息已经上传文件成功
                    cloneAndSendMessage(message);
                    return;
                }

                message.setUploadState(Constant.MESSAGE_UPLOAD_STATE_UPLOADING);
                AliOssService.getInstance().uploadImVideo(message.getId(), message.getLocalFilePath(), getListener(message));
                break;
            }

        }


    }

    /**
     * 检查文件是否上传成功
     *
     * @param message 消息
     * @return 上传状态为成功时为 true
     */
    private boolean checkFileUpLoadSuccess(Message message) {
        // A missing upload state counts as not uploaded.
        Integer uploadState = message.getUploadState();
        if (uploadState != null) {
            return uploadState.equals(Constant.MESSAGE_UPLOAD_STATE_SUCCESS);
        }
        return false;
    }

    /**
     * 发送文件消息的监听器
     *
     * @param message message
     * @return AliOssService.OssListener
     */
    private AliOssService.OssListener getListener(Message message) {
        // Every callback acts on the same message instance that was passed to sendMessage.
        return new AliOssService.OssListener() {
            @Override
            public void onProgressChange(int progress) {
                // Progress is keyed by message id so that receivers can match it to the row being
                // uploaded.
                Intent intent = new Intent("com.alibaba.mobileim.wx.uploadvideo.progress");
                intent.putExtra("upload_msg_id", message.getId());
                intent.putExtra("upload_progress", progress);
                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onSuccess(String ossUrl) {
                //更新消息的发送状态为发送中，然后保存进数据库
                message.setSendState(Constant.IM_SEND_STATE_SENDING);
                // The content becomes the OSS URL before cloning, so the sent copy carries the
                // URL. The update afterwards saves the URL, send state 2 and upload state 2.
                message.setContent(ossUrl);
                message.setUploadState(Constant.MESSAGE_UPLOAD_STATE_SUCCESS);
                cloneAndSendMessage(message);
                // Runs after the clone is sent; the clone already carries the URL, and this writes
                // the URL and both states to the saved row.
                updateMessage(message);
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                // A failed upload only logs and notifies; the database row is left as it was
                // before the upload started.
                Log.e(TAG, "onFailure: 文件上传失败" + message.toString());
                if (null != stateChangeListener) {
                    // The listener is called on the main thread.
                    handler.post(() -> stateChangeListener.onMessageSendFail(message));
                }
            }
        };
    }

    /**
     * Clears the conversation id and the local-only fields on a copy, so those fields stay off the
     * wire while the caller's message and its stored row keep them. If cloning fails, the trace is
     * printed and nothing is sent or reported.
     */
    private void cloneAndSendMessage(Message message) {

        try {
            //克隆一个消息,然后把localpath 设置成null , 状态设置成null
            Message clone = (Message) message.clone();
            clone.setcId(null);
            clone.setSendState(null);
            clone.setLocalFilePath(null);
            clone.setPreviewUrl(null);
            clone.setDownloadState(null);
            clone.setUploadState(null);

            sendMessageToRemote(clone);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendMessageReadAck(Message message) {
        //发送 已读 不用判断网络什么的, 由message提供者来实现就可以了
        cloneAndSendMessage(message);
    }


    /**
     * 发送消息到服务器
     *
     * @param message 消息
     */
    private void sendMessageToRemote(Message message) {
        // Fire-and-forget: the head type is message.getType(), and no result comes back here.
        MessageProcessor.getInstance().sendMsg(message);
    }


    @Override
    public void saveMessage(Message message) {
        try {
            // insertOrReplace overwrites a row with the same id, so saving a message again
            // replaces it. Here and in the other write helpers that catch, errors are only
            // printed.
            messageDao.insertOrReplace(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateMessage(Message message) {
        try {
            messageDao.update(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLocalMessageRead(String messageId) {
        try {
            DaoSession daoSession = DBManager.getInstance().getDaoSession();
            // Raw SQL writes straight to the table, so Message objects already loaded keep their
            // old READ_STATE.
            String sql = "update message set READ_STATE = 1 where ID = ?";
            daoSession.getDatabase().execSQL(sql, new Object[]{messageId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMessageReadByConversationId(String conversationId) {
        try {
            DaoSession daoSession = DBManager.getInstance().getDaoSession();
            String sql = "update message set READ_STATE = 1 where C_ID = ?";
            daoSession.getDatabase().execSQL(sql, new Object[]{conversationId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other writes, this one is not wrapped in try/catch, so a database error reaches
     * the caller.
     */
    @Override
    public void setMessageSendState(Message message) {
        Log.i(TAG, "setMessageSendState: 更新消息发送状态：SendState" + message.getSendState());
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        String sql = "update message set SEND_STATE = ? where ID = ?";
        daoSession.getDatabase().execSQL(sql, new Object[]{message.getSendState(), message.getId()});
    }

    @Override
    public void saveMessage(List<Message> messageList) {
        try {
            messageDao.insertOrReplaceInTx(messageList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true even when the delete threw.
     */
    @Override
    public boolean deleteMessage(Message message) {
        try {
            messageDao.delete(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void deleteMessage(String messageId) {
        try {
            messageDao.deleteByKey(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a failed batch delete as false.
     */
    @Override
    public boolean deleteMessage(List<Message> messageList) {

        try {
            messageDao.deleteInTx(messageList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every message of the conversation in a single statement.
     */
    @Override
    public boolean deleteAllMessage(String conversationId) {
        try {
            DaoSession daoSession = DBManager.getInstance().getDaoSession();
            String sql = "delete from message  where C_ID = ?";
            daoSession.getDatabase().execSQL(sql, new Object[]{conversationId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int queryMessageSizeByConversationId(String conversationId) {
        // greenDAO's count is a long, cast here to int.
        return (int) messageDao.queryBuilder()
                .where(MessageDao.Properties.CId.eq(conversationId))
                .count();
    }

    @Override
    public List<Message> loadMoreMessage(int offset, int limit, String conversationId) {

        // detachAll clears the DAO's entity cache so the list reflects the raw SQL updates. Newest
        // first by CreatedAt; for example, offset 20 with limit 20 returns the 21st to 40th
        // newest.
        messageDao.detachAll();
        return messageDao.queryBuilder()
                .where(MessageDao.Properties.CId.eq(conversationId))
                .orderDesc(MessageDao.Properties.CreatedAt)
                .offset(offset)
                .limit(limit)
                .list();
    }

    @Override
    public Message loadLastMessage(String conversationId) {
        try {
            // Orders by the Created property, whereas loadMoreMessage orders by CreatedAt.
            List<Message> list = messageDao.queryBuilder()
                    .where(MessageDao.Properties.CId.eq(conversationId))
                    .orderDesc(MessageDao.Properties.Created)
                    .limit(1)
                    .list();
            if (null != list && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Message> loadSentFailOrSendingMessageList() {
        // Spans all conversations: every message whose send state is failed or sending.
        return messageDao.queryBuilder().whereOr(MessageDao.Properties.SendState.eq(Constant.IM_SEND_STATE_FAIL), MessageDao.Properties.SendState.eq(Constant.IM_SEND_STATE_SENDING)).list();
    }

    @Override
    public void vibrateAndPlayTone() {
        notifier.vibrateAndPlayTone();
    }

    @Override
    public int queryUnreadCount(String conversationId) {
        // The two where calls are combined with AND.
        return (int) messageDao.queryBuilder().where(MessageDao.Properties.CId.eq(conversationId))
                .where(MessageDao.Properties.ReadState.eq(Constant.MESSAGE_READ_STATE_UNREAD)).count();
    }


    /**
     * Checked for null before each use.
     */
    private MessageStateChangeListener stateChangeListener;

    public void setStateChangeListener(MessageStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }


    public interface MessageStateChangeListener {

        /**
         * 消息发送成功
         *
         * @param message 发送成功的消息
         */
        void onMessageSendSuccess(Message message);

        void onMessageSend(Message message);

        /**
         * 消息发送失败
         *
         * @param message 发送失败的消息
         */
        void onMessageSendFail(Message message);

    }

}
