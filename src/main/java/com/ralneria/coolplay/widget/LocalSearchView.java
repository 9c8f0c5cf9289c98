/*
 * Runs a text search over locally stored users and messages and shows the hits grouped by
 * conversation in a vertical list. search rebuilds conversationList, the same list the adapter got
 * at construction, so the adapter is only notified. getConversation both finds and creates the
 * groups.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.adapter.LocalSearchAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.greendao.UserDao;
import com.ralneria.coolplay.im.conversation.Conversation;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchView extends RecyclerView implements LocalSearchAdapter.InteractionListener{
    private Context context;
    private static final String TAG = "LocalSearchResultView";
    /**
     * Shared with the adapter; it has to be changed in place, since reassigning it would leave the
     * adapter showing the old list.
     */
    private List<Conversation> conversationList=new ArrayList<>();
    private LocalSearchAdapter localSearchAdapter ;
    public LocalSearchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LocalSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LocalSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
    private void init() {
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        setLayoutManager(manager);
        localSearchAdapter = new LocalSearchAdapter(context,conversationList,this);
        setAdapter(localSearchAdapter);

    }

    /**
     * Matching users come first, newest account first, each in a group keyed by its uId with the
     * user attached. Matching messages of SubType 0 follow, newest first, and join the group named
     * by their cId. The key goes into LIKE unescaped, so % or _ act as wildcards, and an empty key
     * matches every non-null value.
     */
    public void search(String key) {
        conversationList.clear();
        List<User> userList = DBManager.getInstance()
                .getDaoSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.Username.like("%" + key + "%"))
                .orderDesc(UserDao.Properties.CreatedAt)
                .list();
        for (User user:userList) {
            Conversation conversation = getConversation(user.getuId());
            user.setHighlightKeyWord(key);
            conversation.setToUser(user);
        }
        List<Message> list = DBManager.getInstance()
                .getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.SubType.eq(0))
                .where(MessageDao.Properties.Content.like("%" + key + "%"))
                .orderDesc(MessageDao.Properties.Created)
                .list();
        for (Message message:list) {
            message.setHighlightKeyWord(key);
            Conversation conversation = getConversation(message.getcId());
            conversation.addMessage(message);
        }
        localSearchAdapter.notifyDataSetChanged();
    }
    /**
     * Linear search in list order. A found group gets its toUserId set to the id; a missing one is
     * created with the id and 0 and appended, so groups keep first-hit order.
     */
    public synchronized Conversation getConversation(String conversationId) {
        for (Conversation conversation:conversationList) {
            if (conversation.getCId().equals(conversationId)) {
                conversation.setToUserId(conversationId);
                return conversation;
            }
        }
        final Conversation conversation = new Conversation(conversationId, 0);
        conversationList.add(conversation);
        return  conversation;
    }


    /**
     * Long presses on a result are ignored.
     */
    @Override
    public void onLongClick(int position, Conversation conversation) {

    }


}
