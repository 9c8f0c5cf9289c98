package com.ralneria.coolplay.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralneria.coolplay.greendao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the per-login greenDAO database. Unlike DaoMaster.DevOpenHelper it keeps the stored
 * chats, conversations and contacts on a schema upgrade: tables that do not exist yet are created
 * and existing ones are left as they are.
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "MyOpenHelper";

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: 数据库升级 " + oldVersion + " -> " + newVersion);
        DaoMaster.createAllTables(db, true);
    }
}
