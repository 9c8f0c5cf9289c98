/*
 * Defines the per-user SQLite schema used by the raw-SQL data layer. Seven tables are created when
 * the file is first opened, and onUpgrade brings older files up to DATABASE_VERSION one step at a
 * time. A single helper is cached statically, and its file name comes from the logged-in user's
 * phone number when it is constructed. closeDB must therefore clear the helper before another user
 * can get a helper for their own file.
 */
package com.ralneria.coolplay.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralneria.coolplay.parse.UserProfileManager;

/**
 * 本类用来创建数据库和表结构的
 */
@Deprecated
public class DbOpenHelper extends SQLiteOpenHelper {
    //新增表时修改这个版本号登记
    private static final int DATABASE_VERSION = 5;
    /**
     * Once this is set, later getInstance calls ignore their context and keep the file name chosen
     * at first construction.
     */
    private static DbOpenHelper instance;

    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs " +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT, objectId TEXT, username TEXT, groupid TEXT, groupname TEXT, " +
            "reason TEXT, status INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT, nick TEXT, " +
            "area TEXT, sex TEXT, avatar TEXT, realation TEXT, installationId TEXT, t_cid TEXT, c_id TEXT, groupinviter TEXT); ";

    private static final String GOODS_TABLE_CREATE = "CREATE TABLE goods" +
            "(goods_id integer primary key autoincrement," +
            "objectId TEXT,name TEXT,nomalPrice INTEGER,auctionPrice INTEGER,sales INTEGER,status INTEGER,auctionTime TEXT,description TEXT)";

    private static final String CONTACT_TABLE_CREATE = "CREATE TABLE contact(c_id TEXT PRIMARY KEY," +
            " u_id TEXT, " +
            "t_cid TEXT, " +
            "username TEXT, nick TEXT, " +
            "avatar TEXT, gender TEXT, area TEXT, invite_essage TEXT, phone TEXT, status TEXT, " +
            "authority TEXT, t_authority TEXT, group_name TEXT, relation TEXT);";

    /**
     * Each row links to one contact row through c_id. The inner join in
     * DemoDBManager.getContactList leaves out contacts that have no matching row here.
     */
    private static final String INFINITE_CONNECT_TABLE_CREATE = "CREATE TABLE " +
            "infinite_connect(i_id TEXT PRIMARY KEY," +
            "c_id TEXT,connect_key TEXT," +
            "layer TEXT," +
            "authority TEXT," +
            "FOREIGN KEY(c_id) REFERENCES contact(c_id));";


    private static final String ROBOT_TABLE_CREATE = "CREATE TABLE "
            + "robots" + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);";
    private static final String LIVE_ROOM_TABLE_CREATE = "CREATE TABLE " +
            "liveroom(room_id integer primary key autoincrement," +
            "name TEXT,description TEXT,chatroomid TEXT,coverurl TEXT,objectId TEXT)";


    /**
     * Holds each mute list as one "$"-joined string per column. DemoDBManager writes these columns
     * without a WHERE clause, so every row of this table gets the same values.
     */
    private static final String CREATE_PREF_TABLE = "CREATE TABLE "
            + "pref" + " (disabled_groups TEXT, disabled_ids TEXT);";

    private DbOpenHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * 初始化 DbOpenHelper
     *
     * @param context
     * @return DbOpenHelper的单例
     */
    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the cached helper does not hold on to a
            // short-lived context passed in by a caller.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    //每个登陆用户拥有自己的数据库，用手机号+后缀来命名这个数据库
    private static String getUserDatabaseName() {
        // The name is read once per helper. A user who logs in later keeps using this file until
        // closeDB clears the instance.
        return UserProfileManager.getInstance().getUserPhoneNumber() + ".db";
    }
    //新建表结构

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only a brand-new file runs this method, so each table added later must also get a
        // matching step in onUpgrade.
        db.execSQL(CONTACT_TABLE_CREATE);
        db.execSQL(INFINITE_CONNECT_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_PREF_TABLE);
        db.execSQL(ROBOT_TABLE_CREATE);
        db.execSQL(LIVE_ROOM_TABLE_CREATE);
        db.execSQL(GOODS_TABLE_CREATE);
    }
    //更新表结构
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are cumulative rather than else-if: a file at version 2 runs the version 3, 4
        // and 5 steps in that order. This adds the same columns and table that onCreate now
        // creates.
        if (oldVersion < 2) {
            //更新contact表
            db.execSQL("ALTER TABLE " + "contact"
                    + " ADD COLUMN " + "t_cid" + " TEXT ;");
        }
        if (oldVersion < 3) {
            //更新new_friends_msgs表
            db.execSQL("ALTER TABLE " + "new_friends_msgs" + " "
                    + "ADD COLUMN " + "t_cid" + " TEXT; ");
            db.execSQL("ALTER TABLE " + "new_friends_msgs" + " "
                    + "ADD COLUMN " + "c_id" + " TEXT; ");
        }
        if (oldVersion < 4) {
            //更新contact表
            db.execSQL("ALTER TABLE " + "contact" + " ADD COLUMN "
                    + "t_authority" + " TEXT ;");
        }
        // infinite_connect refers to contact(c_id), so it is created only after the earlier steps
        // have left contact in place.
        if (oldVersion < 5){
            //新建infinite_connect表
            db.execSQL(INFINITE_CONNECT_TABLE_CREATE);
        }
    }

    public void closeDB() {
        if (instance != null) {
            try {
                // The database is closed through getWritableDatabase. Any failure is only printed,
                // and the instance is still cleared so that a later getInstance builds a fresh
                // helper.
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;

        }
    }
}
