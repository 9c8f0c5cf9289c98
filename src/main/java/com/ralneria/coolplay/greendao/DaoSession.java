/*
 * Builds one session over a database. For each of the six entity DAOs it clones the shared config
 * from the supplied map and gives the clone an identity scope of the requested type. It then
 * constructs the DAO with this session and registers it under its entity class, so greenDAO's
 * generic entity methods on the session can route to it. The per-session configs are kept so that
 * clear() can drop every cached entity at once.
 */
package com.ralneria.coolplay.greendao;

import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.domain.InfiniteConnect;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Notify;
import com.ralneria.coolplay.domain.User;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the configs, and each one owns this session's identity
     * scope, so clearing them leaves other sessions' caches untouched.
     */
    private final DaoConfig contactDaoConfig;
    private final DaoConfig conversationDataDaoConfig;
    private final DaoConfig infiniteConnectDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig notifyDaoConfig;
    private final DaoConfig userDaoConfig;

    private final ContactDao contactDao;
    private final ConversationDataDao conversationDataDao;
    private final InfiniteConnectDao infiniteConnectDao;
    private final MessageDao messageDao;
    private final NotifyDao notifyDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before its scope is set, so sessions built from the same map each
        // get their own identity scope. The map must hold an entry for each of the six DAO
        // classes.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        conversationDataDaoConfig = daoConfigMap.get(ConversationDataDao.class).clone();
        conversationDataDaoConfig.initIdentityScope(type);

        infiniteConnectDaoConfig = daoConfigMap.get(InfiniteConnectDao.class).clone();
        infiniteConnectDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        notifyDaoConfig = daoConfigMap.get(NotifyDao.class).clone();
        notifyDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each one receives this
        // session as its owner.
        contactDao = new ContactDao(contactDaoConfig, this);
        conversationDataDao = new ConversationDataDao(conversationDataDaoConfig, this);
        infiniteConnectDao = new InfiniteConnectDao(infiniteConnectDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        notifyDao = new NotifyDao(notifyDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Registration maps each entity class to its DAO, and AbstractDaoSession looks up that DAO
        // for its generic insert, load, update and delete calls.
        registerDao(Contact.class, contactDao);
        registerDao(ConversationData.class, conversationDataDao);
        registerDao(InfiniteConnect.class, infiniteConnectDao);
        registerDao(Message.class, messageDao);
        registerDao(Notify.class, notifyDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Empties the identity scope of every config, so later loads return freshly read entities
     * instead of cached instances. The stored rows are not touched.
     */
    public void clear() {
        contactDaoConfig.clearIdentityScope();
        conversationDataDaoConfig.clearIdentityScope();
        infiniteConnectDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        notifyDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ConversationDataDao getConversationDataDao() {
        return conversationDataDao;
    }

    public InfiniteConnectDao getInfiniteConnectDao() {
        return infiniteConnectDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public NotifyDao getNotifyDao() {
        return notifyDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
