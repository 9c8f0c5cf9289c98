/*
 * Maps Message objects to rows of the MESSAGE table and back, keyed by the text id column, with
 * the text cId column indexed for lookups. Every field except the key is nullable on both sides:
 * wrapper types in the entity and nullable columns in the table, so a null field becomes SQL NULL
 * and reads back as null. Properties fixes each field's column position. bindValues writes fields
 * at that position plus one, and readEntity reads them from the cursor at that position plus an
 * offset. Both bindValues overloads and both readEntity overloads list the twenty-six columns in
 * the same order.
 */
package com.ralneria.coolplay.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralneria.coolplay.domain.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, String> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Position 0 is the key. Every Property position equals the column's place in createTable,
         * the bind index minus one, and the amount added to offset in readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CId = new Property(1, String.class, "cId", false, "C_ID");
        public final static Property FromId = new Property(2, String.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(3, String.class, "toId", false, "TO_ID");
        /**
         * Integer rather than int so the TYPE column can hold NULL and read back as null rather
         * than 0.
         */
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property SubType = new Property(5, Integer.class, "subType", false, "SUB_TYPE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(7, String.class, "icon", false, "ICON");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property Extra = new Property(9, String.class, "extra", false, "EXTRA");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property Visible = new Property(11, Integer.class, "visible", false, "VISIBLE");
        /**
         * Created is a Date held as an INTEGER of milliseconds. CreatedAt at position 13 is a
         * separate text column, and no code here converts between the two.
         */
        public final static Property Created = new Property(12, java.util.Date.class, "created", false, "CREATED");
        public final static Property CreatedAt = new Property(13, String.class, "createdAt", false, "CREATED_AT");
        public final static Property SendState = new Property(14, Integer.class, "sendState", false, "SEND_STATE");
        public final static Property ReadState = new Property(15, Integer.class, "readState", false, "READ_STATE");
        public final static Property DownloadState = new Property(16, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property UploadState = new Property(17, Integer.class, "uploadState", false, "UPLOAD_STATE");
        public final static Property ReDownLoadCount = new Property(18, Integer.class, "reDownLoadCount", false, "RE_DOWN_LOAD_COUNT");
        public final static Property LocalFilePath = new Property(19, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
        public final static Property PreviewUrl = new Property(20, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property PlayTime = new Property(21, Integer.class, "playTime", false, "PLAY_TIME");
        public final static Property Width = new Property(22, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(23, Integer.class, "height", false, "HEIGHT");
        public final static Property Size = new Property(24, Integer.class, "size", false, "SIZE");
        /**
         * 25 is the last position, so a row spans twenty-six columns; a new field would take
         * position 26 and bind index 27.
         */
        public final static Property MimeType = new Property(25, String.class, "mimeType", false, "MIME_TYPE");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the index statement below, so with ifNotExists true
        // neither statement fails on an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A second execSQL creates IDX_MESSAGE_C_ID on C_ID, letting queries filtered or ordered
        // by cId avoid a full table scan. Because it runs separately, a failure there leaves the
        // table already created.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"C_ID\" TEXT ," + // 1: cId
                "\"FROM_ID\" TEXT ," + // 2: fromId
                "\"TO_ID\" TEXT ," + // 3: toId
                "\"TYPE\" INTEGER ," + // 4: type
                "\"SUB_TYPE\" INTEGER ," + // 5: subType
                "\"TITLE\" TEXT ," + // 6: title
                "\"ICON\" TEXT ," + // 7: icon
                "\"CONTENT\" TEXT ," + // 8: content
                "\"EXTRA\" TEXT ," + // 9: extra
                "\"STATUS\" INTEGER ," + // 10: status
                "\"VISIBLE\" INTEGER ," + // 11: visible
                "\"CREATED\" INTEGER ," + // 12: created
                "\"CREATED_AT\" TEXT ," + // 13: createdAt
                "\"SEND_STATE\" INTEGER ," + // 14: sendState
                "\"READ_STATE\" INTEGER ," + // 15: readState
                "\"DOWNLOAD_STATE\" INTEGER ," + // 16: downloadState
                "\"UPLOAD_STATE\" INTEGER ," + // 17: uploadState
                "\"RE_DOWN_LOAD_COUNT\" INTEGER ," + // 18: reDownLoadCount
                "\"LOCAL_FILE_PATH\" TEXT ," + // 19: localFilePath
                "\"PREVIEW_URL\" TEXT ," + // 20: previewUrl
                "\"PLAY_TIME\" INTEGER ," + // 21: playTime
                "\"WIDTH\" INTEGER ," + // 22: width
                "\"HEIGHT\" INTEGER ," + // 23: height
                "\"SIZE\" INTEGER ," + // 24: size
                "\"MIME_TYPE\" TEXT);"); // 25: mimeType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MESSAGE_C_ID" +
                " ON \"MESSAGE\"" +
                " (\"C_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its C_ID index, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Clearing matters here because each of the twenty-six binds depends on a non-null value;
        // without it, a null field would keep the value bound for the previously written message.
        stmt.clearBindings();
 
        // id must be set before an insert: left unbound it is NULL, which the NOT NULL key column
        // rejects.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        // cId binds at index 2 and fills the indexed C_ID column.
        String cId = entity.getcId();
        if (cId != null) {
            stmt.bindString(2, cId);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(3, fromId);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(4, toId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // After the null check the Integer is unboxed and widened to long, e.g. a type of 3 is
            // stored as the INTEGER 3.
            stmt.bindLong(5, type);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(6, subType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(10, extra);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Integer visible = entity.getVisible();
        if (visible != null) {
            stmt.bindLong(12, visible);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // Stored as milliseconds since the epoch via getTime, e.g. a Date at 2000 ms writes
            // 2000.
            stmt.bindLong(13, created.getTime());
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // createdAt is bound as text exactly as held, independent of the created timestamp
            // above.
            stmt.bindString(14, createdAt);
        }
 
        Integer sendState = entity.getSendState();
        if (sendState != null) {
            stmt.bindLong(15, sendState);
        }
 
        Integer readState = entity.getReadState();
        if (readState != null) {
            stmt.bindLong(16, readState);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(17, downloadState);
        }
 
        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindLong(18, uploadState);
        }
 
        Integer reDownLoadCount = entity.getReDownLoadCount();
        if (reDownLoadCount != null) {
            // The counters and states follow the same pattern: a null Integer leaves the column
            // NULL rather than writing 0, so readers can tell an unset value from zero.
            stmt.bindLong(19, reDownLoadCount);
        }
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(20, localFilePath);
        }
 
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(21, previewUrl);
        }
 
        Integer playTime = entity.getPlayTime();
        if (playTime != null) {
            stmt.bindLong(22, playTime);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(23, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(24, height);
        }
 
        Integer size = entity.getSize();
        if (size != null) {
            stmt.bindLong(25, size);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            // The last bind index is 26, matching the mimeType position 25 plus one.
            stmt.bindString(26, mimeType);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload step for step, but for the platform statement type;
     * both must keep the same indexes and null checks.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Bindings are cleared for the same reason as in the other overload, since every bind
        // below is also conditional.
        stmt.clearBindings();
 
        // Bind indexes here run from 1 to 26 in the same order as the column list in createTable.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String cId = entity.getcId();
        if (cId != null) {
            stmt.bindString(2, cId);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(3, fromId);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(4, toId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(6, subType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(10, extra);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Integer visible = entity.getVisible();
        if (visible != null) {
            stmt.bindLong(12, visible);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // The millisecond conversion must match the read side, which rebuilds the Date with
            // new java.util.Date from getLong.
            stmt.bindLong(13, created.getTime());
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(14, createdAt);
        }
 
        Integer sendState = entity.getSendState();
        if (sendState != null) {
            stmt.bindLong(15, sendState);
        }
 
        Integer readState = entity.getReadState();
        if (readState != null) {
            stmt.bindLong(16, readState);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(17, downloadState);
        }
 
        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindLong(18, uploadState);
        }
 
        Integer reDownLoadCount = entity.getReDownLoadCount();
        if (reDownLoadCount != null) {
            stmt.bindLong(19, reDownLoadCount);
        }
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(20, localFilePath);
        }
 
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(21, previewUrl);
        }
 
        Integer playTime = entity.getPlayTime();
        if (playTime != null) {
            stmt.bindLong(22, playTime);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(23, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(24, height);
        }
 
        Integer size = entity.getSize();
        if (size != null) {
            stmt.bindLong(25, size);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(26, mimeType);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when it holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. With offset 0, id is
        // column 0 and mimeType column 25; with offset 10 they move to 10 and 35.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // subType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // icon
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // extra
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // visible
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // created
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // createdAt
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // sendState
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // readState
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // downloadState
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // uploadState
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // reDownLoadCount
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // localFilePath
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // previewUrl
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // playTime
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // width
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // height
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // size
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // mimeType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refills an existing instance field by field, in the same column order as the constructor
        // above, so a loaded object can be updated in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setcId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // In each ternary the null branch makes the result type Integer, so the int from getInt is
        // boxed. A NULL column therefore yields null instead of 0, and no unboxing exception
        // occurs.
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSubType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtra(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setVisible(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // A NULL column gives a null Date; otherwise the stored milliseconds become a new Date.
        entity.setCreated(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setCreatedAt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSendState(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setReadState(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setDownloadState(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUploadState(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setReDownLoadCount(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setLocalFilePath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPreviewUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPlayTime(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setWidth(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setHeight(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setSize(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        // mimeType at offset + 25 is this entity's last column, so the next column after it in the
        // cursor is offset + 26.
        entity.setMimeType(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Message entity, long rowId) {
        // The key is the text id set by the caller, not the SQLite rowid, so rowId is not used and
        // the id is returned as is.
        return entity.getId();
    }
    
    @Override
    public String getKey(Message entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Message entity) {
        // True only when id is set; the entity argument itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the in-place readEntity overload refresh Message objects already
        // held in memory.
        return true;
    }
    
}
