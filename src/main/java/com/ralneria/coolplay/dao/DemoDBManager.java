/*
 * Reads and writes the per-user SQLite tables from DbOpenHelper with raw SQL and ContentValues. It
 * maps rows to and from domain objects for goods, contacts with their infinite_connect links,
 * notification messages, robots and mute preferences. Nearly all data methods are synchronized on
 * the single shared instance. Most of them fetch the database from the helper and do nothing, or
 * return an empty or default result, when it is not open. The goods, contact and robot list savers
 * clear their table first and then write row by row. closeDB closes the helper and clears the
 * singleton, after which getInstance builds a new manager bound to the current user's file.
 */
package com.ralneria.coolplay.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.InfiniteConnect;
import com.ralneria.coolplay.domain.Notify;
import com.ralneria.coolplay.domain.RobotUser;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.DaoSession;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@Deprecated
public class DemoDBManager {
    /**
     * Created eagerly when the class loads, and rebuilt by getInstance after closeDB has set it to
     * null.
     */
    private static DemoDBManager dbMgr = new DemoDBManager();
    private DbOpenHelper dbHelper;
    private DaoSession daoSession;
    private DemoDBManager(){
            // Binds to the helper for whichever user is logged in when this manager is created.
            dbHelper = DbOpenHelper.getInstance(MyApplication.getInstance().getApplicationContext());
    }

    public synchronized static DemoDBManager getInstance(){
        if (dbMgr == null) {
            dbMgr = new DemoDBManager();
        }
        return dbMgr;
    }


    /**
     * Returns an empty list when the database is not open or the goods table has no rows. objectId
     * becomes the item id, name the title and nomalPrice the regular price.
     */
    public synchronized List<Topic_1> getGoodsList(){
        List<Topic_1> goodsList = new ArrayList<Topic_1>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()){
            return goodsList;
        }
        String sql = "select * from goods";
        Cursor cursor= db.rawQuery(sql,null);
        while (cursor.moveToNext()){
            Topic_1 goods = new Topic_1();
            goods.setId(cursor.getString(cursor.getColumnIndex("objectId")));
            goods.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            goods.setAuctionPrice(cursor.getDouble(cursor.getColumnIndex("auctionPrice")));
            goods.setPrice(cursor.getDouble(cursor.getColumnIndex("nomalPrice")));
            goods.setContent(cursor.getString(cursor.getColumnIndex("description")));
            goods.setSales(cursor.getInt(cursor.getColumnIndex("sales")));
            goods.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            goodsList.add(goods);
        }
        cursor.close();
        return goodsList;
    }
    /**
     * Replaces the whole goods table with the given list, mapping fields in the reverse direction
     * of getGoodsList.
     */
    public synchronized void saveGoodsList(List<Topic_1> goodsList){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()){
            return;
        }
        // Because the table is cleared first, it ends up holding exactly the given list, and an
        // empty list leaves it empty. goods_id is never written, so each replace adds a new row.
        db.delete("goods",null,null);
        for (Topic_1 goods : goodsList){
            ContentValues values = new ContentValues();
            values.put("objectId",goods.getId());
            values.put("name",goods.getTitle());
            values.put("auctionPrice",goods.getAuctionPrice());
            values.put("nomalPrice",goods.getPrice());
            values.put("description",goods.getContent());
            values.put("sales",goods.getSales());
            values.put("status",goods.getStatus());
            db.replace("goods",null,values);
        }
    }






    /**
     * Returns an empty list when the database is not open. Each Contact carries a freshly built
     * User with the profile columns.
     */
    public synchronized List<Contact> getContactList() {
        List<Contact> contactList = new ArrayList<Contact>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // This is an inner join, so only contacts with at least one infinite_connect row come
            // back. A contact with two such rows appears twice in the result.
            Cursor cursor = db.rawQuery("select * from contact , infinite_connect WHERE contact.c_id = infinite_connect.c_id",null);

            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                User user = new User();

                // Both tables supply a c_id column and getColumnIndex picks one of them, but the
                // join condition makes the two values equal.
                String c_id = cursor.getString(cursor.getColumnIndex("c_id"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
                String t_cid = cursor.getString(cursor.getColumnIndex("t_cid"));
                String invite_message = cursor.getString(cursor.getColumnIndex("invite_essage"));

                String u_id = cursor.getString(cursor.getColumnIndex("u_id"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String nickname = cursor.getString(cursor.getColumnIndex("nick"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                String area = cursor.getString(cursor.getColumnIndex("area"));



                contact.setcId(c_id);
                contact.setStatus(status);
                contact.setGroupName(group_name);
                contact.setcId(t_cid);
                contact.setInviteMessage(invite_message);

                user.setuId(u_id);
                user.setUsername(username);
                user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                user.setArea(area);
                user.setNickname(nickname);
                user.setAvatar(avatar);
                user.setPhone(phone);

                contact.setTargetUser(user);

                contactList.add(contact);
            }
            cursor.close();
        }
        return contactList;
    }

    /**
     * Writes each contact and then its infinite links. Returns without writing when the database
     * is not open.
     */
    public synchronized void saveContactList(List<Contact> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Only the contact table is cleared. infinite_connect rows are replaced by their i_id
            // primary key, so links of contacts dropped from the list stay stored, and they vanish
            // from getContactList only because their contact row is gone.
            db.delete("contact", null, null);
            for (Contact entry : contactList) {
                ContentValues values = new ContentValues();
                User user = entry.getTargetUser();
                values.put("c_id", entry.getcId());
                values.put("u_id", user.getuId());
                values.put("username", user.getUsername());
                values.put("gender", user.getGender());
                values.put("nick", user.getNickname());
                values.put("avatar", user.getAvatar());
                values.put("phone", user.getPhone());
                values.put("area", user.getArea());
                values.put("status", entry.getStatus());
                values.put("group_name", entry.getGroupName());
                // t_cid is filled from getcId as well, so this column holds the same value as
                // c_id.
                values.put("t_cid", entry.getcId());
                values.put("invite_essage",entry.getInviteMessage());
                db.replace("contact", null, values);
                // A contact whose infinite list is null keeps only its contact row, so the join in
                // getContactList will not return it.
                List<InfiniteConnect> connects = entry.getInfinite();
                if (connects == null){
                    continue;
                }
                for (InfiniteConnect connect : connects){
                    // Each link is stamped with its owning contact's id before it is written,
                    // which also changes the object that was passed in.
                    connect.setcId(entry.getcId());
                    values = new ContentValues();
                    values.put("i_id",connect.getiId());
                    values.put("c_id",connect.getcId());
                    values.put("connect_key",connect.getConnectKey());
                    values.put("layer",connect.getLayer());
                    values.put("authority",connect.getAuthority());
                    db.replace("infinite_connect", null, values);
                }
            }
        }
    }



    //save one contact
    public synchronized void saveContact(Contact contact) {
        // replace deletes any row with the same c_id and inserts a new one. Columns left out here,
        // such as an empty status, group name or invite message, or all user fields when the
        // target user is null, end up NULL rather than keeping their old values.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("c_id", contact.getcId());
            if (!TextUtils.isEmpty(contact.getStatus())) {
                values.put("status", contact.getStatus());
            }
            if (!TextUtils.isEmpty(contact.getGroupName())) {
                values.put("group_name", contact.getGroupName());
            }
            if (!TextUtils.isEmpty(contact.getcId())) {
                values.put("t_cid", contact.getcId());
            }
            if (!TextUtils.isEmpty(contact.getInviteMessage())) {
                values.put("invite_essage", contact.getInviteMessage());
            }
            //插入目标用户数据
            User user = contact.getTargetUser();
            if (user != null) {
                values.put("u_id", user.getuId());
                values.put("username", user.getUsername());
                values.put("gender", user.getGender());
                values.put("nick", user.getNickname());
                values.put("avatar", user.getAvatar());
                values.put("phone", user.getPhone());
                values.put("area", user.getArea());
            }
            db.replace("contact", null, values);
        }
    }

    /**
     * Unlike saveContact, update touches only the columns put into values, so empty fields keep
     * their stored values, and nothing changes if no row has this c_id. If every field is empty
     * and there is no target user, values stays empty, and SQLiteDatabase.update rejects that with
     * an exception.
     */
    public synchronized void updateContact(Contact contact) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(contact.getStatus())) {
                values.put("status", contact.getStatus());
            }
            if (!TextUtils.isEmpty(contact.getGroupName())) {
                values.put("group_name", contact.getGroupName());
            }
            if (!TextUtils.isEmpty(contact.getcId())) {
                values.put("t_cid", contact.getcId());
            }
            if (!TextUtils.isEmpty(contact.getInviteMessage())) {
                values.put("invite_essage", contact.getInviteMessage());
            }
            //插入目标用户数据
            User user = contact.getTargetUser();
            if (user != null) {
                values.put("u_id", user.getuId());
                values.put("username", user.getUsername());
                values.put("gender", user.getGender());
                values.put("nick", user.getNickname());
                values.put("avatar", user.getAvatar());
                values.put("phone", user.getPhone());
                values.put("area", user.getArea());
            }
            db.update("contact", values, "c_id = ?",new String[]{contact.getcId()});
        }
    }


    /**
     * Only the contact row is removed. Its infinite_connect rows stay in their table.
     */
    public synchronized void deleteContact(String cId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("contact", "c_id = ?", new String[]{cId});
        }
    }

    //设置禁止提示的群组id
    public void setDisabledGroups(List<String> groups) {
        setList("disabled_groups", groups);
    }

    //获取禁止提示的群组id
    public List<String> getDisabledGroups() {
        return getList("disabled_groups");
    }

    //设置禁止提示的用户id
    public void setDisabledIds(List<String> ids) {
        setList("disabled_ids", ids);
    }

    //获取禁止提示的用户id
    public List<String> getDisabledIds() {
        return getList("disabled_ids");
    }

    /**
     * Each id is followed by "$", so ["a","b"] becomes "a$b$", and an empty list stores "", which
     * getList reads back as null. The update has no WHERE clause, so it writes every pref row and
     * changes nothing if pref has no row.
     */
    private synchronized void setList(String column, List<String> strList) {
        StringBuilder strBuilder = new StringBuilder();
        for (String hxid : strList) {
            strBuilder.append(hxid).append("$");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(column, strBuilder.toString());
            db.update("pref", values, null, null);
        }
    }

    /**
     * The column name is concatenated into the SQL, and the callers in this class pass only
     * disabled_groups or disabled_ids. Returns null when pref has no row or the stored value is
     * null or empty.
     */
    private synchronized List<String> getList(String column) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select " + column + " from " + "pref", null);
        if (cursor.moveToFirst()) {
            String strVal = cursor.getString(0);
            if (strVal == null || strVal.equals("")) {
                return null;
            }
            cursor.close();
            // split drops trailing empty strings, so "a$b$" gives back exactly ["a","b"].
            String[] array = strVal.split("\\$");
            if (array != null && array.length > 0) {
                List<String> list = new ArrayList<String>();
                for (String str : array) {
                    list.add(str);
                }
                return list;
            }
        } else {
            cursor.close();
        }
        return null;
    }

    public synchronized Integer saveMessage(Notify message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The lock check only logs, and the insert goes ahead either way.
        boolean isLock = db.isDbLockedByCurrentThread();
        if (isLock){
            Log.e("DBManager:","数据库被锁定");
        }
        // -1 is what callers get when the database is not open or no id could be read.
        int id = -1;
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("objectId", message.getId());
            values.put("groupid", message.getGroupId());
            values.put("groupname", message.getGroupName());
            values.put("reason", message.getContent());
            values.put("status", message.getStatus());
            values.put("groupinviter", message.getGroupInviter());
            db.insert("new_friends_msgs",null,values);
            // last_insert_rowid() is per connection and gives the rowid of the insert just above.
            // The query returns that same value once per table row, so reading the first row is
            // enough.
            Cursor cursor = db.rawQuery("select last_insert_rowid() from " + "new_friends_msgs", null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * The message row is matched on objectId, and the keys in values must be new_friends_msgs
     * column names.
     */
    public synchronized void updateMessage(String messageObjectId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.update("new_friends_msgs", values, "objectId = ?", new String[]{String.valueOf(messageObjectId)});
        }
    }

    /**
     * Returns an empty list when the database is not open. The reason column becomes the
     * notification content. There is no ORDER BY, so callers should not rely on the order of the
     * rows.
     */
    public synchronized List<Notify> getMessagesList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Notify> notifyList = new ArrayList<Notify>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + "new_friends_msgs", null);
            while (cursor.moveToNext()) {
                Notify notify = new Notify();
                String messageObjectId = cursor.getString(cursor.getColumnIndex("objectId"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                String groupName = cursor.getString(cursor.getColumnIndex("groupname"));
                String reason = cursor.getString(cursor.getColumnIndex("reason"));
                cursor.getString(cursor.getColumnIndex("realation"));
                cursor.getLong(cursor.getColumnIndex("time"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String groupInviter = cursor.getString(cursor.getColumnIndex("groupinviter"));
                notify.setId(messageObjectId);
                User user = new User();
                user.setuId(username);
                notify.setGroupId(groupId);
                notify.setGroupName(groupName);
                notify.setContent(reason);
                notify.setGroupInviter(groupInviter);
                user.setArea(cursor.getString(cursor.getColumnIndex("area")));
                user.setGender(cursor.getInt(cursor.getColumnIndex("sex")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("nick")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                notify.setStatus(new Integer(status));
                notifyList.add(notify);
            }
            cursor.close();
        }
        return notifyList;
    }

    /**
     * Removes every message row whose username matches, which may be several rows or none.
     */
    public synchronized void deleteMessage(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("new_friends_msgs", "username = ?", new String[]{username});
        }
    }

    /**
     * Clears all notification rows, which also discards the unread count stored in them.
     */
    public synchronized void deleteAllNoticeMessage(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            db.delete("new_friends_msgs", null,null);
        }
    }

    /**
     * Reads unreadMsgCount from the first row only. setUnreadNotifyCount writes the same value to
     * every row, so any row would give the same result. Returns 0 when the table is empty or the
     * database is closed.
     */
    synchronized int getUnreadNotifyCount() {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select unreadMsgCount from new_friends_msgs", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * With no message rows, the count is stored nowhere and getUnreadNotifyCount keeps returning
     * 0.
     */
    synchronized void setUnreadNotifyCount(int count) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("unreadMsgCount", count);
            db.update("new_friends_msgs", values, null, null);
        }
    }

    /**
     * This manager's dbHelper field still points at the closed helper, so callers must go back
     * through getInstance afterwards.
     */
    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.closeDB();
        }
        dbMgr = null;
    }



    /**
     * Uses the same clear-then-replace pattern as the goods table. username is the primary key, so
     * when two robots share a username, the one later in the list wins. A null nickname or avatar
     * is left out and stored as NULL.
     */
    public synchronized void saveRobotList(List<RobotUser> robotList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("robots", null, null);
            for (RobotUser robot : robotList) {
                ContentValues values = new ContentValues();
                values.put("username", robot.getUsername());
                if (robot.getNickname() != null) {
                    values.put("nick", robot.getNickname());
                }
                if (robot.getAvatar() != null) {
                    values.put("avatar", robot.getAvatar());
                }
                db.replace("robots", null, values);
            }
        }
    }

    /**
     * Returns null rather than an empty map when the database is closed or robots has no rows.
     * Otherwise the map is keyed by username.
     */
    public synchronized Map<String, RobotUser> getRobotList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<String, RobotUser> robotList = null;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from robots", null);
            if (cursor.getCount() > 0) {
                robotList = new Hashtable<String, RobotUser>();
            }
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String nick = cursor.getString(cursor.getColumnIndex("nick"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                RobotUser robot = new RobotUser(username);
                robot.setNickname(nick);
                robot.setAvatar(avatar);
                String headerName = null;
                // The display name is the nickname when it is non-empty and the username
                // otherwise.
                if (!TextUtils.isEmpty(robot.getNickname())) {
                    headerName = robot.getNickname();
                } else {
                    headerName = robot.getUsername();
                }
                // A display name that starts with a digit, for example a nickname "7bot", gets "#"
                // as its initial letter. Other names leave the initial letter untouched here.
                if (Character.isDigit(headerName.charAt(0))) {
                    robot.setInitialLetter("#");
                }
                robotList.put(username, robot);
            }
            cursor.close();
        }
        return robotList;
    }



}
