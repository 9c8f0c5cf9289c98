/*
 * Holds every field of a chat message, both those exchanged with the server and local delivery
 * state, and moves it across three formats. fastjson reads and writes it through the bean
 * accessors, a database row goes through the long constructor, and an Android Parcel goes through
 * writeToParcel and Message(Parcel). Each format has its own field order, so adding a field means
 * updating the constructor, both parcel methods and the accessors together. setCreated keeps
 * createdAt in step with created when the text was derived rather than given. Identity is by id:
 * equals and hashCode treat instances with the same non-null id as one message, so a HashSet or
 * HashMap holds them once.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A chat, notice or live-room message: sent and received as JSON (the body of an IM frame or a
 * REST list item), stored through greenDAO (table "MESSAGE", key id; cId is the conversation it
 * belongs to) and passed between screens as a Parcelable.
 * <p>
 * States: sendState 0 failed, 1 sent, 2 sending; readState 0 received and unread, 1 read, 2 sent
 * and not yet read by the other side; downloadState and uploadState 1 in progress, 2 done,
 * 3 failed. localFilePath, previewUrl, downloadState, uploadState, reDownLoadCount and cId are
 * local only and cleared before a message is sent.
 */
public class Message implements Parcelable, Cloneable {

    /** Format of createdAt when it is derived from created; it sorts in time order as text. */
    private static final String CREATED_AT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Primary key; equality and hashing depend on it, so changing it on a message held in a
     * HashSet or HashMap would strand the entry.
     */
    private String id;
    private String cId;
    private String fromId;
    private String toId;
    private Integer type;
    private Integer subType;
    private String title;
    private String icon;
    private String content;
    private String extra;
    private Integer status;
    private Integer visible;
    /**
     * created and createdAt can describe the same moment in two forms; setCreated decides when the
     * text follows the date.
     */
    private Date created;
    /** The creation time as text, as the server sends it; filled from created when absent. */
    public String createdAt;

    /**
     * The states below are boxed, so null means not set, which is distinct from any of the
     * documented codes.
     */
    private Integer sendState;
    private Integer readState;
    private Integer downloadState;
    private Integer uploadState;
    private Integer reDownLoadCount;
    private String localFilePath;
    private String previewUrl;
    private Integer playTime;
    private Integer width;
    private Integer height;
    private Integer size;
    private String mimeType;

    /** Search key word to highlight in lists; never stored or sent. */
    @JSONField(serialize = false, deserialize = false)
    private transient String highlightKeyWord;

    /**
     * Empty constructor for JSON parsing and greenDAO; every field starts as null.
     */
    public Message() {
    }

    /** Used by MessageDao.readEntity; the column order of the "MESSAGE" table. */
    public Message(String id, String cId, String fromId, String toId, Integer type, Integer subType,
            String title, String icon, String content, String extra, Integer status,
            Integer visible, Date created, String createdAt, Integer sendState, Integer readState,
            Integer downloadState, Integer uploadState, Integer reDownLoadCount,
            String localFilePath, String previewUrl, Integer playTime, Integer width,
            Integer height, Integer size, String mimeType) {
        // Assigns every column; highlightKeyWord is not part of the row and stays null.
        this.id = id;
        this.cId = cId;
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.subType = subType;
        this.title = title;
        this.icon = icon;
        this.content = content;
        this.extra = extra;
        this.status = status;
        this.visible = visible;
        this.created = created;
        this.createdAt = createdAt;
        this.sendState = sendState;
        this.readState = readState;
        this.downloadState = downloadState;
        this.uploadState = uploadState;
        this.reDownLoadCount = reDownLoadCount;
        this.localFilePath = localFilePath;
        this.previewUrl = previewUrl;
        this.playTime = playTime;
        this.width = width;
        this.height = height;
        this.size = size;
        this.mimeType = mimeType;
    }

    /**
     * Reads the twenty-seven values that writeToParcel wrote, in the same order; created arrives
     * as epoch milliseconds, with -1 for null.
     */
    protected Message(Parcel in) {
        id = in.readString();
        cId = in.readString();
        fromId = in.readString();
        toId = in.readString();
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        subType = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        icon = in.readString();
        content = in.readString();
        extra = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        visible = (Integer) in.readValue(Integer.class.getClassLoader());
        long time = in.readLong();
        created = time == -1 ? null : new Date(time);
        createdAt = in.readString();
        sendState = (Integer) in.readValue(Integer.class.getClassLoader());
        readState = (Integer) in.readValue(Integer.class.getClassLoader());
        downloadState = (Integer) in.readValue(Integer.class.getClassLoader());
        uploadState = (Integer) in.readValue(Integer.class.getClassLoader());
        reDownLoadCount = (Integer) in.readValue(Integer.class.getClassLoader());
        localFilePath = in.readString();
        previewUrl = in.readString();
        playTime = (Integer) in.readValue(Integer.class.getClassLoader());
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        size = (Integer) in.readValue(Integer.class.getClassLoader());
        mimeType = in.readString();
        // highlightKeyWord is excluded from JSON but carried in the parcel, so a highlight set on
        // a search result survives being passed to another screen.
        highlightKeyWord = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor.
        dest.writeString(id);
        dest.writeString(cId);
        dest.writeString(fromId);
        dest.writeString(toId);
        // Integer fields use writeValue, whose type tag lets null pass through; writeInt would
        // force 0.
        dest.writeValue(type);
        dest.writeValue(subType);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(content);
        dest.writeString(extra);
        dest.writeValue(status);
        dest.writeValue(visible);
        // A Date goes as its millisecond value, and -1 stands for null, which the reader maps
        // back.
        dest.writeLong(created == null ? -1 : created.getTime());
        dest.writeString(createdAt);
        dest.writeValue(sendState);
        dest.writeValue(readState);
        dest.writeValue(downloadState);
        dest.writeValue(uploadState);
        dest.writeValue(reDownLoadCount);
        dest.writeString(localFilePath);
        dest.writeString(previewUrl);
        dest.writeValue(playTime);
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeValue(size);
        dest.writeString(mimeType);
        dest.writeString(highlightKeyWord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android resolves this static field when a Message is read from a Parcel or Bundle; newArray
     * serves typed array creation.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /** A shallow copy; all fields are immutable values, so the copy can be changed freely. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cannot throw CloneNotSupportedException in practice, since the class implements
        // Cloneable, but callers must still catch it because of the declared signature.
        return super.clone();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Also fills createdAt from the date when no text was given or the text was derived from the
     * previous date, so both stay in time order.
     */
    public void setCreated(Date created) {
        // A formatter is built on each call because SimpleDateFormat is not thread-safe, so a
        // shared static instance could garble output if setCreated ran on several threads. The
        // pattern has no milliseconds, so dates that differ only within one second format alike.
        SimpleDateFormat format = new SimpleDateFormat(CREATED_AT_FORMAT, Locale.CHINA);
        // derived is true when there is no text yet, or when the current text equals the old date
        // formatted with this pattern. Example: created was set earlier while createdAt was null,
        // so createdAt became that date's formatted text; setting a later date then finds the text
        // still matching and replaces it. Had the server sent createdAt in another form, say with
        // a T between date and time, the match would fail and the text would be left untouched.
        boolean derived = createdAt == null
                || (this.created != null && createdAt.equals(format.format(this.created)));
        // The comparison must use the old value, so the field is assigned only after derived is
        // computed.
        this.created = created;
        // Passing null clears created but keeps createdAt; after that, a non-null date is written
        // into createdAt only if the text is null.
        if (derived && created != null) {
            createdAt = format.format(created);
        }
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Setting the text directly does not change created; if the text does not match the formatted
     * created, later setCreated calls leave it alone.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getSendState() {
        return sendState;
    }

    public void setSendState(Integer sendState) {
        this.sendState = sendState;
    }

    public Integer getReadState() {
        return readState;
    }

    public void setReadState(Integer readState) {
        this.readState = readState;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    public Integer getReDownLoadCount() {
        return reDownLoadCount;
    }

    public void setReDownLoadCount(Integer reDownLoadCount) {
        this.reDownLoadCount = reDownLoadCount;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Both accessors carry the same annotation as the field, so fastjson neither writes nor reads
     * the keyword whichever member it inspects.
     */
    @JSONField(serialize = false, deserialize = false)
    public String getHighlightKeyWord() {
        return highlightKeyWord;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setHighlightKeyWord(String highlightKeyWord) {
        this.highlightKeyWord = highlightKeyWord;
    }

    /**
     * Two messages with the same id are the same message (a copy loaded again from the database
     * or received twice); messages without an id are only equal to themselves.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance is equal to itself even when id is null, which keeps equals reflexive
        // for messages without an id.
        if (this == o) {
            return true;
        }
        // A null id on this side means no other instance can be equal; a null id on the other side
        // simply fails inside TextUtils.equals, which is null-safe.
        if (!(o instanceof Message) || id == null) {
            return false;
        }
        // Only id is compared, so two copies with different sendState or content but the same id
        // are still equal.
        return TextUtils.equals(id, ((Message) o).id);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: equal ids give equal hashes, and messages without an id fall back to
        // identity, matching their self-only equality. Example: two loads with id "m1" both hash
        // to "m1".hashCode().
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out icon, createdAt, the local file fields and the media sizes, so a log line
        // shows identity, routing, text and the send/read states.
        return "Message{" +
                "id='" + id + '\'' +
                ", cId='" + cId + '\'' +
                ", fromId='" + fromId + '\'' +
                ", toId='" + toId + '\'' +
                ", type=" + type +
                ", subType=" + subType +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", extra='" + extra + '\'' +
                ", status=" + status +
                ", visible=" + visible +
                ", created=" + created +
                ", sendState=" + sendState +
                ", readState=" + readState +
                '}';
    }
}
