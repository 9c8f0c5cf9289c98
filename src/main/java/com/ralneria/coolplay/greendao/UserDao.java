/*
 * Maps User objects to rows of the USER table for greenDAO's AbstractDao, keyed by the text column
 * U_ID. Column order is shared by the Property ordinals, the CREATE TABLE list, the 1-based bind
 * positions in both bindValues overloads and the offset-based cursor reads in both readEntity
 * methods, and all four must move together. Strings go into TEXT columns, Integer fields into
 * INTEGER columns, and createdAt is stored as a millisecond count in an INTEGER column and rebuilt
 * as a Date on load.
 */
package com.ralneria.coolplay.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralneria.coolplay.domain.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, String> {

    /**
     * Matches the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag makes uId the primary key; queries that match on it use the
         * column name U_ID, not the field name.
         */
        public final static Property UId = new Property(0, String.class, "uId", true, "U_ID");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property Area = new Property(5, String.class, "area", false, "AREA");
        /**
         * Gender, type and status are nullable Integers, so an unset value stays null instead of
         * reading back as 0.
         */
        public final static Property Gender = new Property(6, Integer.class, "gender", false, "GENDER");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        /**
         * Declared as Date but kept in an INTEGER column; the conversion to and from milliseconds
         * happens in bindValues and readEntity.
         */
        public final static Property CreatedAt = new Property(9, java.util.Date.class, "createdAt", false, "CREATED_AT");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "USER" (...), so a
        // second call on an existing table is a no-op rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"U_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uId
                "\"USERNAME\" TEXT ," + // 1: username
                "\"NICKNAME\" TEXT ," + // 2: nickname
                "\"AVATAR\" TEXT ," + // 3: avatar
                "\"PHONE\" TEXT ," + // 4: phone
                "\"AREA\" TEXT ," + // 5: area
                "\"GENDER\" INTEGER ," + // 6: gender
                "\"TYPE\" INTEGER ," + // 7: type
                "\"STATUS\" INTEGER ," + // 8: status
                "\"CREATED_AT\" INTEGER);"); // 9: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true adds IF EXISTS so dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The base class reuses compiled statements, so bindings are cleared first; otherwise a
        // null field here would keep the previous user's value instead of becoming NULL.
        stmt.clearBindings();
 
        String uId = entity.getuId();
        if (uId != null) {
            // Positions start at 1, so ordinal 0 binds at 1. A null uId leaves the key unbound,
            // and the NOT NULL primary key rejects the row.
            stmt.bindString(1, uId);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(6, area);
        }
 
        Integer gender = entity.getGender();
        if (gender != null) {
            // bindLong widens the Integer; a gender of 1 is stored as the integer 1.
            stmt.bindLong(7, gender);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // The Date is stored as milliseconds since the epoch from getTime(); a Date 1500 ms
            // after the epoch binds the number 1500.
            stmt.bindLong(10, createdAt.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same binding for the platform SQLiteStatement; any change to column order or types must
        // be made in both overloads.
        stmt.clearBindings();
 
        String uId = entity.getuId();
        if (uId != null) {
            stmt.bindString(1, uId);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(6, area);
        }
 
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(7, gender);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(10, createdAt.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns start; the key is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull before reading, because getInt and getLong return 0
        // for NULL; without the test an unset gender or createdAt would load as 0 or as a Date at
        // the epoch.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // area
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // gender
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // createdAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing object in place, overwriting every field, so a NULL column clears
        // whatever value the object held.
        entity.setuId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArea(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    @Override
    protected final String updateKeyAfterInsert(User entity, long rowId) {
        // The key is the text uId set before insert, so the SQLite row id passed in is not used.
        return entity.getuId();
    }
    
    @Override
    public String getKey(User entity) {
        // getKey answers null for a null entity; hasKey below calls getuId directly and needs a
        // non-null argument.
        if(entity != null) {
            return entity.getuId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        return entity.getuId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the base class update and refresh existing User objects in place through the
        // three-argument readEntity.
        return true;
    }
    
}
