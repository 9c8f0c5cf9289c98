/*
 * Keeps one greenDAO session over a per-user SQLite file. getInstance builds it lazily, and the
 * constructor opens a writable database named after the logged-in user and wraps it in a
 * DaoSession. closeDB drops the singleton, so the next getInstance opens the file of whoever is
 * logged in at that moment.
 */
package com.ralneria.coolplay.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.DaoMaster;
import com.ralneria.coolplay.greendao.DaoSession;
import com.ralneria.coolplay.parse.UserProfileManager;

public class DBManager {
    private static DBManager ourInstance;
    private final DaoSession daoSession;
    private final SQLiteDatabase db;
    private DaoMaster.OpenHelper openHelper;

    public static synchronized DBManager getInstance(){
        if (ourInstance == null){
            ourInstance = new DBManager();
        }
        return ourInstance;
    }

    private DBManager() {
        openHelper = new MyOpenHelper(MyApplication.getInstance().getApplicationContext(),getUserDatabaseName(),null);
        db = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * The file name follows the login type: a normal user with phone 12345 gets "12345.db", and
     * any other type falls back to "temp.db".
     */
    private static String getUserDatabaseName(){
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        switch (user.getType()){
            case Constant.USER_TYPE_NORMAL:
                return user.getPhone()+".db";
            case Constant.USER_TYPE_ALI:
                return user.getAliAccount() + ".db";
            default:
                return "temp.db";
        }
    }

    public synchronized void closeDB() {
        if (db != null) {
            db.close();
        }
        openHelper = null;
        // Clearing the instance lets the next getInstance build a new session rather than reuse
        // the closed database.
        ourInstance = null;
    }
}
