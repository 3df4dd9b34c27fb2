/*
 * Keeps user profiles in the PERSON table, one row per user _id, through a lazily built singleton
 * that shares the database handle opened in its constructor. insertData replaces a stored profile
 * by deleting the old row before inserting the new one. The lookup methods query by _id or by
 * mobile and pass the cursor to getInfo. updateData and deleteUserInfoById hand their arguments
 * straight to SQLite and report whether any row changed.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class PersonDbManger {
    // 获取PERSON数据库操作类
    private static PersonDbManger dbManger;
    private SQLiteDatabase db = null;

    private final static String TABLE_NAME = "PERSON";

    private PersonDbManger() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Returns the shared instance, building it on first use; every method depends on the db handle
     * it opens.
     */
    public static PersonDbManger getInstence() {
        if (dbManger == null) {
            dbManger = new PersonDbManger();
        }
        return dbManger;

    }

    /**
     * 将用户信息储存到本地（已存在则先删除）
     */
    public boolean insertData(UserInfo info) {
        // Looking up and deleting the old row first keeps _id unique, so the insert below is not
        // rejected as a duplicate id and a repeated save acts as a replace.
        UserInfo myUserInfo = getUserInfoById(info.getId());
        if (myUserInfo != null) {
            deleteUserInfoById(info.getId());
        }
        ContentValues cv = new ContentValues();
        cv.put("_id", info.getId());
        // Blank name, email, image paths and GRPAssword are stored as "" instead of null; mobile,
        // token, pwd, the backup time and the three flags are stored as given.
        cv.put("name", Utils.isBlank(info.getName()) ? "" : info.getName());
        cv.put("mobile", info.getMobile());
        cv.put("email", Utils.isBlank(info.getEmail()) ? "" : info.getEmail());
        cv.put("token", info.getUserToken());
        cv.put("pwd", info.getPassword());
        cv.put("headLocalImagePath", Utils.isBlank(info.getLocalImagePath()) == true ? ""
                : info.getLocalImagePath());
        cv.put("headRomoteImagePath", Utils.isBlank(info.getRomoteImagePath()) == true ? ""
                : info.getRomoteImagePath());
        cv.put("backup_time", info.getBackupTime());
        cv.put("GRPAssword", Utils.isBlank(info.getGRPAssword()) == true ? "" : info.getGRPAssword());

        cv.put("is_auto_send", info.getAutoSend());
        cv.put("is_auto_backup", info.getAutoBackup());
        cv.put("is_wifi_backup", info.getWifiBackup());

        // SQLiteDatabase.insert returns the new rowid, or -1 on failure, so true means the row was
        // written.
        boolean insertUserFlag = db.insert(TABLE_NAME, null, cv) > 0;
        return insertUserFlag;
    }

    /**
     * 根据条件更新某条数据
     *
     * @param cv     更新的内容
     * @param where  更新的条件
     * @param params 更新条件值数组
     */
    public boolean updateData(ContentValues cv, String where, String[] params) {
        // where and params go to SQLite unchanged, and where is tested against every PERSON row,
        // so a null where updates all of them; the result is true when at least one row changed.
        int num = db.update(TABLE_NAME, cv, where, params);
        return num > 0;
    }

    /**
     * 根据id获取该用户的信息
     *
     * @return null表示该用户本地不存在
     */
    public UserInfo getUserInfoById(int id) {
        // The id is bound as a string; getInfo closes the cursor and returns null when no row has
        // this _id.
        Cursor cursor = db.query(TABLE_NAME, null, "_id=?", new String[]{id + ""}, null, null, null);
        return getInfo(cursor);
    }

    /**
     * 根据手机号获取该用户个人信息
     *
     * @return null表示该用户不存在
     */
    public UserInfo getUserInfoByPhonecode(String phone) {
        // Matches the stored mobile exactly; if several rows share the number, getInfo returns the
        // last one read.
        Cursor cursor = db.query(TABLE_NAME, null, "mobile=?", new String[]{phone}, null, null, null);
        return getInfo(cursor);
    }

    /**
     * 删除本地用户信息
     *
     * @param id 用户ID
     * @return 删除是否成功
     */
    public boolean deleteUserInfoById(int id) {
        // Returns false when no row had this id, for example when the profile was never saved.
        int i = db.delete(TABLE_NAME, "_id=?", new String[]{id + ""});
        return i > 0;
    }

    /**
     * Reads every row the cursor holds and builds a new info each time, so with several matches
     * the last one wins; an empty cursor gives null. The cursor is closed after reading, so
     * callers must not use it again.
     */
    private UserInfo getInfo(Cursor cursor) {
        UserInfo info = null;
        while (cursor.moveToNext()) {
            info = new UserInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("headLocalImagePath")));
            info.setRomoteImagePath(cursor.getString(cursor.getColumnIndex("headRomoteImagePath")));
            info.setUserToken(cursor.getString(cursor.getColumnIndex("token")));
            info.setPassword(cursor.getString(cursor.getColumnIndex("pwd")));
            info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            info.setGRPAssword(cursor.getString(cursor.getColumnIndex("GRPAssword")));

            info.setAutoSend(cursor.getInt(cursor.getColumnIndex("is_auto_send")));
            info.setAutoBackup(cursor.getInt(cursor.getColumnIndex("is_auto_backup")));
            info.setWifiBackup(cursor.getInt(cursor.getColumnIndex("is_wifi_backup")));
            info.setBackupTime(cursor.getLong(cursor.getColumnIndex("backup_time")));
        }
        cursor.close();
        return info;
    }
}
