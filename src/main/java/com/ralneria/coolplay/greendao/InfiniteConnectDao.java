/*
 * Maps InfiniteConnect entities to the INFINITE_CONNECT table, keyed by the text column I_ID.
 * Properties fixes the column order, and that same order is shared by the DDL in createTable, the
 * bind positions in bindValues and the cursor offsets in readEntity, so all three must change
 * together. Inserts keep the entity's own string key rather than the SQLite row id. A lazily
 * built, per-thread parameterized query returns the rows whose C_ID matches a given id, and the
 * C_ID index backs that lookup.
 */
package com.ralneria.coolplay.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralneria.coolplay.domain.InfiniteConnect;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "INFINITE_CONNECT".
*/
public class InfiniteConnectDao extends AbstractDao<InfiniteConnect, String> {

    public static final String TABLENAME = "INFINITE_CONNECT";

    /**
     * Properties of entity InfiniteConnect.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: readEntity reads the column at offset plus
         * that value, and bindValues binds it at that value plus one. Only IId is marked as the
         * primary key.
         */
        public final static Property IId = new Property(0, String.class, "iId", true, "I_ID");
        public final static Property CId = new Property(1, String.class, "cId", false, "C_ID");
        public final static Property ConnectKey = new Property(2, String.class, "connectKey", false, "CONNECT_KEY");
        public final static Property Layer = new Property(3, Integer.class, "layer", false, "LAYER");
        public final static Property Authority = new Property(4, String.class, "authority", false, "AUTHORITY");
    }

    /**
     * Built on first use inside _queryContact_InfiniteConnects and reused afterwards; it is
     * guarded by this object's monitor.
     */
    private Query<InfiniteConnect> contact_InfiniteConnectsQuery;

    public InfiniteConnectDao(DaoConfig config) {
        super(config);
    }
    
    public InfiniteConnectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is also used on the index statement, so with ifNotExists true this can
        // be re-run when both the table and the index already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INFINITE_CONNECT\" (" + //
                "\"I_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: iId
                "\"C_ID\" TEXT," + // 1: cId
                "\"CONNECT_KEY\" TEXT," + // 2: connectKey
                "\"LAYER\" INTEGER," + // 3: layer
                "\"AUTHORITY\" TEXT);"); // 4: authority
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_INFINITE_CONNECT_C_ID" +
                " ON \"INFINITE_CONNECT\"" +
                " (\"C_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INFINITE_CONNECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InfiniteConnect entity) {
        // Clearing comes first because null fields are skipped. A skipped position then stays
        // unbound and SQLite stores NULL, rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        String iId = entity.getIId();
        if (iId != null) {
            stmt.bindString(1, iId);
        }
 
        String cId = entity.getCId();
        if (cId != null) {
            stmt.bindString(2, cId);
        }
 
        String connectKey = entity.getConnectKey();
        if (connectKey != null) {
            stmt.bindString(3, connectKey);
        }
 
        Integer layer = entity.getLayer();
        if (layer != null) {
            // The Integer is widened to long for the binding, so a layer of 3 is stored as INTEGER
            // 3 and read back with getInt.
            stmt.bindLong(4, layer);
        }
 
        String authority = entity.getAuthority();
        if (authority != null) {
            stmt.bindString(5, authority);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InfiniteConnect entity) {
        stmt.clearBindings();
 
        String iId = entity.getIId();
        if (iId != null) {
            stmt.bindString(1, iId);
        }
 
        String cId = entity.getCId();
        if (cId != null) {
            stmt.bindString(2, cId);
        }
 
        String connectKey = entity.getConnectKey();
        if (connectKey != null) {
            stmt.bindString(3, connectKey);
        }
 
        Integer layer = entity.getLayer();
        if (layer != null) {
            stmt.bindLong(4, layer);
        }
 
        String authority = entity.getAuthority();
        if (authority != null) {
            stmt.bindString(5, authority);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
    	int cursorOffset = offset + 0;
        return cursor.isNull(cursorOffset) ? null : cursor.getString(cursorOffset);
    }

    @Override
    public InfiniteConnect readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the row; with offset 5, iId comes from
        // column 5 and authority from column 9. Each NULL column becomes a null field.
        InfiniteConnect entity = new InfiniteConnect( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // iId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // connectKey
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // layer
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // authority
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InfiniteConnect entity, int offset) {
        entity.setIId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConnectKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLayer(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAuthority(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(InfiniteConnect entity, long rowId) {
        // The rowId is ignored because the key is the text I_ID already held by the entity, not
        // SQLite's rowid.
        return entity.getIId();
    }
    
    @Override
    public String getKey(InfiniteConnect entity) {
        if(entity != null) {
            return entity.getIId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InfiniteConnect entity) {
        // Unlike getKey, this dereferences entity directly, so the entity must be non-null.
        return entity.getIId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "infiniteConnects" to-many relationship of Contact. */
    public List<InfiniteConnect> _queryContact_InfiniteConnects(String cId) {
        synchronized (this) {
            // Only the first caller builds the query. The eq(null) merely reserves parameter slot
            // 0, which is overwritten below on every call.
            if (contact_InfiniteConnectsQuery == null) {
                QueryBuilder<InfiniteConnect> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CId.eq(null));
                contact_InfiniteConnectsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // does not disturb a call running on another thread.
        Query<InfiniteConnect> query = contact_InfiniteConnectsQuery.forCurrentThread();
        query.setParameter(0, cId);
        return query.list();
    }

}
