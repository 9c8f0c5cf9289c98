/*
 * Maps Notify objects to rows of the NOTIFY table for greenDAO's AbstractDao, keyed by the text id
 * column. Column order is shared by four places that must stay aligned: the Property ordinals, the
 * CREATE TABLE column list, the bind positions (ordinal + 1) and the cursor positions (offset +
 * ordinal). The base class fills insert and update statements through bindValues, and turns cursor
 * rows back into objects through readKey and the two readEntity methods.
 */
package com.ralneria.coolplay.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralneria.coolplay.domain.Notify;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFY".
*/
public class NotifyDao extends AbstractDao<Notify, String> {

    /**
     * Matches the quoted table name used in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "NOTIFY";

    /**
     * Properties of entity Notify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark id as the primary key. Each ordinal is the column's
         * index, so a new property needs the next ordinal plus matching changes in createTable,
         * both bindValues and both readEntity methods.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupInviter = new Property(3, String.class, "groupInviter", false, "GROUP_INVITER");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * Status is a nullable Integer in an INTEGER column, so a missing status survives a save
         * and load as null rather than becoming 0.
         */
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
    }

    public NotifyDao(DaoConfig config) {
        super(config);
    }
    
    public NotifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "NOTIFY" (...), so
        // calling it when the table is already there does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"GROUP_ID\" TEXT ," + // 1: groupId
                "\"GROUP_NAME\" TEXT ," + // 2: groupName
                "\"GROUP_INVITER\" TEXT ," + // 3: groupInviter
                "\"CONTENT\" TEXT ," + // 4: content
                "\"STATUS\" INTEGER);"); // 5: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is skipped instead of raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notify entity) {
        // Compiled statements are reused between entities, so bindings are cleared first; without
        // this a null field would keep the value bound for the previous entity instead of being
        // written as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so column ordinal 0 binds at 1. A null id leaves this
            // parameter unbound (NULL), which the NOT NULL primary key rejects.
            stmt.bindString(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
 
        String groupInviter = entity.getGroupInviter();
        if (groupInviter != null) {
            stmt.bindString(4, groupInviter);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // bindLong widens the Integer, so a status of 3 is stored as the integer 3.
            stmt.bindLong(6, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notify entity) {
        // Same binding as above, for the platform SQLiteStatement; both overloads must change
        // together when a column is added or moved.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
 
        String groupInviter = entity.getGroupInviter();
        if (groupInviter != null) {
            stmt.bindString(4, groupInviter);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and it is added to every
        // ordinal so the same code can read rows whose columns start later in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Notify readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before reading, because getInt on a NULL column gives
        // 0; the test keeps an unset status as null.
        Notify entity = new Notify( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupInviter
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Notify entity, int offset) {
        // Refills an existing object in place; every field is overwritten, so a NULL column clears
        // a value the object held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupInviter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Notify entity, long rowId) {
        // The key is the text id set by the caller before insert, so the SQLite row id passed in
        // is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(Notify entity) {
        // getKey accepts a null entity and answers null, while hasKey below calls getId directly
        // and needs a non-null argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notify entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh existing Notify objects in place
        // through the three-argument readEntity.
        return true;
    }
    
}
