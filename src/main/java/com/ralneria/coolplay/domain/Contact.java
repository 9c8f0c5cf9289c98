/*
 * Describes a contact between users that is at once a greenDAO entity, an Android Parcelable and a
 * fastjson bean with some fields kept out of serialization. The target user and the
 * InfiniteConnect list are loaded lazily through a DaoSession attached by __setDaoSession. Until a
 * session is attached, those loads and delete, refresh and update throw DaoException. Parceling
 * writes and reads the fields in one fixed order, including nested child and parent contacts, but
 * skips the session, the DAO and the resolved key, so a parceled copy arrives detached. The child
 * list, parent link and expand flags let callers build a contact tree for display.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralneria.coolplay.greendao.ContactDao;
import com.ralneria.coolplay.greendao.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Contact implements Parcelable {

    private String cId;
    private String tId;
    private String mId;
    /**
     * Cache for the target user. getTargetUser fills it by loading tId and records that key in
     * targetUser__resolvedKey.
     */
    @JSONField(serialize = false)
    private User targetUser;
    private String status;
    private Integer type;
    private String inviteMessage;
    private String groupName;
    private String trace;
    private String location;
    private String relationInfinite;
    private String tTrace;
    private String tLocation;
    private String tRelationInfinite;
    private String infiniteTag;
    private String infiniteKey;
    private String infiniteChat;
    private String upChat;
    private String adjustStructure;
    private int position;

    /**
     * Null means not loaded yet. getInfiniteConnects queries while it is null, and
     * resetInfiniteConnects sets it back to null.
     */
    @JSONField(serialize = false)
    private List<InfiniteConnect> infiniteConnects;
    @JSONField(serialize = false)
    private List<Contact> childContactList;
    @JSONField(serialize = false)
    private boolean spreadChildItem;
    @JSONField(serialize = false)
    private boolean haveMoreChildContact;
    private Contact parentContact;

    /**
     * A new contact starts collapsed and assumes more child contacts may follow. The full
     * constructor sets the same two defaults.
     */
    public Contact(){
        spreadChildItem = false;
        haveMoreChildContact = true;
    }
    /**
     * Fields must be read in exactly the order writeToParcel writes them. The DAO session is not
     * parceled, so the copy is detached.
     */
    protected Contact(Parcel in) {
        cId = in.readString();
        tId = in.readString();
        mId = in.readString();
        // Returns null when writeToParcel wrote a null user.
        targetUser = in.readParcelable(User.class.getClassLoader());
        status = in.readString();
        // readValue gives back null for a null Integer, matching writeValue on the writing side.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        inviteMessage = in.readString();
        groupName = in.readString();
        trace = in.readString();
        location = in.readString();
        relationInfinite = in.readString();
        tTrace = in.readString();
        tLocation = in.readString();
        tRelationInfinite = in.readString();
        infiniteTag = in.readString();
        infiniteKey = in.readString();
        infiniteChat = in.readString();
        upChat = in.readString();
        adjustStructure = in.readString();
        position = in.readInt();
        // createTypedArrayList returns null where writeTypedList wrote a null list, so both lists
        // can come back null. Child contacts are rebuilt through this class's own CREATOR.
        infiniteConnects = in.createTypedArrayList(InfiniteConnect.CREATOR);
        childContactList = in.createTypedArrayList(CREATOR);
        // Each flag was written as byte 1 or 0.
        spreadChildItem = in.readByte() != 0;
        haveMoreChildContact = in.readByte() != 0;
        // Reads a whole nested Contact, with its own fields and lists.
        parentContact = in.readParcelable(Contact.class.getClassLoader());
    }

    /**
     * Used by Parcel readers, including the Parcel constructor for child and parent contacts, to
     * rebuild instances.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactDao myDao;

    /**
     * Takes only the persisted columns. targetUser, infiniteConnects and the child and parent
     * links stay null until loaded or set.
     */
    public Contact(String cId, String tId, String mId, String status, Integer type,
            String inviteMessage, String groupName, String trace, String location,
            String relationInfinite, String tTrace, String tLocation,
            String tRelationInfinite, String infiniteTag, String infiniteKey,
            String infiniteChat, String upChat, String adjustStructure,
            int position) {
        spreadChildItem = false;
        haveMoreChildContact = true;
        this.cId = cId;
        this.tId = tId;
        this.mId = mId;
        this.status = status;
        this.type = type;
        this.inviteMessage = inviteMessage;
        this.groupName = groupName;
        this.trace = trace;
        this.location = location;
        this.relationInfinite = relationInfinite;
        this.tTrace = tTrace;
        this.tLocation = tLocation;
        this.tRelationInfinite = tRelationInfinite;
        this.infiniteTag = infiniteTag;
        this.infiniteKey = infiniteKey;
        this.infiniteChat = infiniteChat;
        this.upChat = upChat;
        this.adjustStructure = adjustStructure;
        this.position = position;
    }
    /**
     * gettId/settId and getTId/setTId reach the same field, and the cId and mId pairs do likewise,
     * so either naming sees the same value.
     */
    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the cached user without any database load, unlike getTargetUser.
     */
    @JSONField(name = "targetUser")
    public User getUser() {
        return targetUser;
    }

    public List<Contact> getChildContactList() {
        return childContactList;
    }

    public void setChildContactList(List<Contact> childContactList) {
        this.childContactList = childContactList;
    }

    /**
     * Returns the field as it is, possibly null, without the lazy query that getInfiniteConnects
     * runs.
     */
    public List<InfiniteConnect> getInfinite() {
        return infiniteConnects;
    }

    public boolean isHaveMoreChildContact() {
        return haveMoreChildContact;
    }

    public void setHaveMoreChildContact(boolean haveMoreChildContact) {
        this.haveMoreChildContact = haveMoreChildContact;
    }

    public Contact getParentContact() {
        return parentContact;
    }

    public void setParentContact(Contact parentContact) {
        this.parentContact = parentContact;
    }
    public String getCId() {
        return this.cId;
    }
    public void setCId(String cId) {
        this.cId = cId;
    }
    public String getTId() {
        return this.tId;
    }
    public void setTId(String tId) {
        this.tId = tId;
    }
    /** To-one relationship, resolved on first access. */
    public User getTargetUser() {
        String __key = this.tId;
        // Reloads when no key has been resolved yet or when tId is not the same String object as
        // the last resolved key.
        if (targetUser__resolvedKey == null || targetUser__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            // A contact built by a constructor or read from a Parcel has no session until
            // __setDaoSession is called.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            User targetUserNew = daoSession.getUserDao().load(__key);
            // The load runs outside the lock. Only storing the result together with its key is
            // synchronized.
            synchronized (this) {
                targetUser = targetUserNew;
                targetUser__resolvedKey = __key;
            }
        }
        return targetUser;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void setTargetUser(User targetUser) {
        synchronized (this) {
            this.targetUser = targetUser;
            // Setting the user also rewrites tId to the user's id, or to null. That key is marked
            // as resolved, so the next getTargetUser does not reload.
            tId = targetUser == null ? null : targetUser.getId();
            targetUser__resolvedKey = tId;
        }
    }
    private transient String targetUser__resolvedKey;
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<InfiniteConnect> getInfiniteConnects() {
        if (infiniteConnects == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Looks up the InfiniteConnect rows linked to this contact's cId.
            List<InfiniteConnect> infiniteConnectsNew = daoSession.getInfiniteConnectDao()._queryContact_InfiniteConnects(cId);
            synchronized (this) {
                // Checked again under the lock, so a list stored by another thread in the meantime
                // is kept rather than replaced.
                if (infiniteConnects == null) {
                    infiniteConnects = infiniteConnectsNew;
                }
            }
        }
        return infiniteConnects;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetInfiniteConnects() {
        infiniteConnects = null;
    }
    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao comes only from __setDaoSession. refresh and update below fail the same way when
        // it is missing.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTTrace() {
        return tTrace;
    }

    public void setTTrace(String tTrace) {
        this.tTrace = tTrace;
    }

    public String getTLocation() {
        return tLocation;
    }

    public void setTLocation(String tLocation) {
        this.tLocation = tLocation;
    }

    public String getRelationInfinite() {
        return relationInfinite;
    }

    public void setRelationInfinite(String relationInfinite) {
        this.relationInfinite = relationInfinite;
    }

    public String getInfiniteTag() {
        return infiniteTag;
    }

    public void setInfiniteTag(String infiniteTag) {
        this.infiniteTag = infiniteTag;
    }

    public String getInfiniteKey() {
        return infiniteKey;
    }

    public void setInfiniteKey(String infiniteKey) {
        this.infiniteKey = infiniteKey;
    }

    public String getInfiniteChat() {
        return infiniteChat;
    }

    public void setInfiniteChat(String infiniteChat) {
        this.infiniteChat = infiniteChat;
    }

    public String getUpChat() {
        return upChat;
    }

    public void setUpChat(String upChat) {
        this.upChat = upChat;
    }

    public String getAdjustStructure() {
        return adjustStructure;
    }

    public void setAdjustStructure(String adjustStructure) {
        this.adjustStructure = adjustStructure;
    }

    public String getTRelationInfinite() {
        return tRelationInfinite;
    }

    public void setTRelationInfinite(String tRelationInfinite) {
        this.tRelationInfinite = tRelationInfinite;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns 0, reporting no special objects such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor. daoSession, myDao and the resolved key are not
        // written.
        dest.writeString(cId);
        dest.writeString(tId);
        dest.writeString(mId);
        // Writes only the cached user and loads nothing, so a user not yet resolved is written as
        // null.
        dest.writeParcelable(targetUser, flags);
        dest.writeString(status);
        dest.writeValue(type);
        dest.writeString(inviteMessage);
        dest.writeString(groupName);
        dest.writeString(trace);
        dest.writeString(location);
        dest.writeString(relationInfinite);
        dest.writeString(tTrace);
        dest.writeString(tLocation);
        dest.writeString(tRelationInfinite);
        dest.writeString(infiniteTag);
        dest.writeString(infiniteKey);
        dest.writeString(infiniteChat);
        dest.writeString(upChat);
        dest.writeString(adjustStructure);
        dest.writeInt(position);
        // A null list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(infiniteConnects);
        dest.writeTypedList(childContactList);
        dest.writeByte((byte) (spreadChildItem ? 1 : 0));
        dest.writeByte((byte) (haveMoreChildContact ? 1 : 0));
        // Writes the parent contact in full, including its own lists.
        dest.writeParcelable(parentContact, flags);
    }

    public String getMId() {
        return this.mId;
    }
    public void setMId(String mId) {
        this.mId = mId;
    }

    @Override
    public String toString() {
        // Includes the session, the DAO and the nested child and parent contacts, so the text can
        // be long.
        return "Contact{" +
                "cId='" + cId + '\'' +
                ", tId='" + tId + '\'' +
                ", mId='" + mId + '\'' +
                ", targetUser=" + targetUser +
                ", status='" + status + '\'' +
                ", type=" + type +
                ", inviteMessage='" + inviteMessage + '\'' +
                ", groupName='" + groupName + '\'' +
                ", trace='" + trace + '\'' +
                ", location='" + location + '\'' +
                ", relationInfinite='" + relationInfinite + '\'' +
                ", tTrace='" + tTrace + '\'' +
                ", tLocation='" + tLocation + '\'' +
                ", tRelationInfinite='" + tRelationInfinite + '\'' +
                ", infiniteTag='" + infiniteTag + '\'' +
                ", infiniteKey='" + infiniteKey + '\'' +
                ", infiniteChat='" + infiniteChat + '\'' +
                ", upChat='" + upChat + '\'' +
                ", adjustStructure='" + adjustStructure + '\'' +
                ", position=" + position +
                ", infiniteConnects=" + infiniteConnects +
                ", childContactList=" + childContactList +
                ", spreadChildItem=" + spreadChildItem +
                ", haveMoreChildContact=" + haveMoreChildContact +
                ", parentContact=" + parentContact +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", targetUser__resolvedKey='" + targetUser__resolvedKey + '\'' +
                '}';
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Also derives myDao from the session. Passing null detaches both, after which lazy loads
        // and delete, refresh and update throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

}
