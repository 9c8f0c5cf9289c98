/*
 * Maps ConversationData objects to rows of the CONVERSATION_DATA table and back, keyed by the text
 * cId column. Properties fixes each column's position. bindValues writes an entity's fields into a
 * statement at that position plus one, and readKey and both readEntity methods read them from a
 * cursor at that position plus an offset. createTable and dropTable run the schema statements and
 * are called from DaoMaster for the whole schema.
 */
package com.ralneria.coolplay.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralneria.coolplay.domain.ConversationData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CONVERSATION_DATA".
*/
public class ConversationDataDao extends AbstractDao<ConversationData, String> {

    public static final String TABLENAME = "CONVERSATION_DATA";

    /**
     * Properties of entity ConversationData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number in each Property is the column's position: cursor reads use it plus an
         * offset and statement binds use it plus one, so CId at 0 binds at index 1. Reordering
         * these entries breaks reads and writes alike.
         */
        public final static Property CId = new Property(0, String.class, "cId", true, "C_ID");
        public final static Property UnReadCount = new Property(1, int.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Updated = new Property(3, java.util.Date.class, "updated", false, "UPDATED");
        public final static Property Position = new Property(4, int.class, "position", false, "POSITION");
    }

    public ConversationDataDao(DaoConfig config) {
        super(config);
    }
    
    public ConversationDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the CREATE statement fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION_DATA\" (" + //
                "\"C_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: cId
                "\"UN_READ_COUNT\" INTEGER NOT NULL ," + // 1: unReadCount
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"UPDATED\" INTEGER ," + // 3: updated
                "\"POSITION\" INTEGER NOT NULL);"); // 4: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationData entity) {
        // Statements are reused across entities, so bindings are cleared first; a field skipped
        // below then binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String cId = entity.getCId();
        if (cId != null) {
            stmt.bindString(1, cId);
        }
        // unReadCount, type and position are primitive ints, so they are always bound and always
        // fill their NOT NULL columns.
        stmt.bindLong(2, entity.getUnReadCount());
        stmt.bindLong(3, entity.getType());
 
        java.util.Date updated = entity.getUpdated();
        if (updated != null) {
            // The date is stored as milliseconds since the epoch, e.g. a Date at 1500 ms is
            // written as 1500 and read back as new Date(1500).
            stmt.bindLong(4, updated.getTime());
        }
        stmt.bindLong(5, entity.getPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConversationData entity) {
        // Same column order and null handling as the DatabaseStatement overload above; a change to
        // one must be made in the other.
        stmt.clearBindings();
 
        String cId = entity.getCId();
        if (cId != null) {
            stmt.bindString(1, cId);
        }
        stmt.bindLong(2, entity.getUnReadCount());
        stmt.bindLong(3, entity.getType());
 
        java.util.Date updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindLong(4, updated.getTime());
        }
        stmt.bindLong(5, entity.getPosition());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; with offset 5, cId is
        // read from column 5 and position from column 9.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ConversationData readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the Properties order, with a NULL cId or updated column
        // becoming null.
        ConversationData entity = new ConversationData( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // cId
            cursor.getInt(offset + 1), // unReadCount
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // updated
            cursor.getInt(offset + 4) // position
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConversationData entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor call
        // above.
        entity.setCId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUnReadCount(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setUpdated(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setPosition(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ConversationData entity, long rowId) {
        // The key is the text cId, not the SQLite row id, so rowId is not used and the entity's
        // own key is returned unchanged.
        return entity.getCId();
    }
    
    @Override
    public String getKey(ConversationData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getCId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConversationData entity) {
        // True only once cId is set; the entity argument itself must not be null.
        return entity.getCId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the in-place readEntity overload refresh existing instances.
        return true;
    }
    
}
