/*
 * Stores and reads budget rows in the BUGSET SQLite table for the current user, using user id 8888
 * when UserInfo reports no user. The lookup and the account-budget listing read through this
 * class's own SqliteHelper, while the JSON-driven insert and update methods write through the
 * shared DbManger instance. Rows with month -2 hold one account budget per book; insertOrUpdate
 * maintains them and getBugsetByUserId lists them, adding a zero budget for any of four fixed book
 * uuids that has no row. addDatas, updateDatas and insertOrUpdate each set isUpdate to 1.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.BugSetInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName BugsetDbManger
 * @Description 预算数据库操作
 */
public class BugsetDbManger {

    private static final String TABLE_NAME = "BUGSET";
    /**
     * Opened per call; insertData closes the database it gets from here, while the two read
     * methods close only their cursors.
     */
    private SqliteHelper helper;
    private Context mContext;

    public BugsetDbManger(Context context) {
        helper = new SqliteHelper(context);
        mContext = context;
    }

    /**
     * 通过bookUuid获取bugsetInfo对象
     * @param bookUuid
     * @return
     */
    public BugSetInfo getBugsetInfoByBookUuid(String bookUuid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = "personId=? and bookUuid=? and isDel=?";
        // 未登录时使用默认用户id 8888
        String[] whereArgs = new String[]{UserInfo.getCurUserInfo(mContext) == null ? "8888"
                : UserInfo.getCurUserInfo(mContext).getId() + "", bookUuid, "0"};
        Cursor query = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        // Stays null when no row matches, so callers must handle null; with several matches each
        // loop pass overwrites it and the last row returned is kept.
        BugSetInfo bugSetInfo = null;
        while (query.moveToNext()) {
            bugSetInfo = new BugSetInfo();
            bugSetInfo.set_id(query.getInt(query.getColumnIndex("_id")));
            bugSetInfo.setBookUuid(query.getString(query.getColumnIndex("bookUuid")));
            bugSetInfo.setBudget(query.getDouble(query.getColumnIndex("budget")));
            bugSetInfo.setCreateDate(query.getLong(query.getColumnIndex("createDate")));
            bugSetInfo.setIsDel(query.getInt(query.getColumnIndex("isDel")));
            bugSetInfo.setIsUpdate(query.getInt(query.getColumnIndex("isUpdate")));
            bugSetInfo.setPersonId(query.getInt(query.getColumnIndex("personId")));
            bugSetInfo.setUpdateDate(query.getLong(query.getColumnIndex("updateDate")));
            bugSetInfo.setUpdateState(query.getInt(query.getColumnIndex("updateState")));
            bugSetInfo.setUuid(query.getString(query.getColumnIndex("uuid")));

        }
        query.close();
        return bugSetInfo;

    }
    /**
     * 数据库添加数据
     *
     * @param tableName
     * @param contentValues
     */
    public void insertData(String tableName, ContentValues contentValues) {
        // Inserts one row into whatever table the caller names, then closes the database; the row
        // id that insert returns, or -1 on failure, is not passed back.
        helper.getWritableDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(tableName, null, contentValues);
        db.close();
    }

    /**
     * Inserts one row per object of the JSON array: insertTime and updateTime become createDate
     * and updateDate, and budget is stored as the text optString returns. getLong and getInt throw
     * JSONException on a missing or non-numeric key, which ends the whole loop, so rows already
     * inserted stay and later objects are skipped.
     */
    public void addDatas(JSONArray jsonArray) {
        DbManger dbManger = DbManger.getInstence();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjec = jsonArray.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("bookUuid", jsonObjec.optString("bookUuid"));
                contentValues.put("uuid", jsonObjec.optString("uuid"));
                contentValues.put("budget", jsonObjec.optString("budget"));
                contentValues.put("createDate", jsonObjec.getLong("insertTime"));
                contentValues.put("updateDate", jsonObjec.getLong("updateTime"));
                contentValues.put("month", jsonObjec.getInt("month"));
                // No 8888 fallback here, unlike insertOrUpdate, so a current user must exist.
                contentValues.put("personId", UserInfo.getCurUserInfo(MeApplication.getApplication()).getId());
                contentValues.put("isUpdate", 1);
                dbManger.insertData(TABLE_NAME, contentValues);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same field mapping as addDatas, but each object rewrites the rows whose uuid equals its own
     * instead of inserting; uuid itself is not changed, an object with no matching row changes
     * nothing, and a JSONException ends the loop the same way.
     */
    public void updateDatas(JSONArray jsonArray) {
        DbManger dbManger = DbManger.getInstence();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjec = jsonArray.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("bookUuid", jsonObjec.optString("bookUuid"));
                contentValues.put("budget", jsonObjec.optString("budget"));
                contentValues.put("createDate", jsonObjec.getLong("insertTime"));
                contentValues.put("updateDate", jsonObjec.getLong("updateTime"));
                contentValues.put("month", jsonObjec.getInt("month"));
                contentValues.put("personId", UserInfo.getCurUserInfo(MeApplication.getApplication()).getId());
                contentValues.put("isUpdate", 1);
                dbManger.updateData(TABLE_NAME, contentValues, "uuid=?", new String[]{jsonObjec.optString("uuid")});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one month -2 row per book and user: a row with matching bookUuid, personId and month
     * -2 gets its budget replaced, otherwise a new row is inserted with the object's uuid. Calling
     * twice with the same bookUuid inserts on the first call and updates that row on the second.
     */
    public void insertOrUpdate(JSONObject jsonObject) {
        DbManger dbManger = DbManger.getInstence();
        int userId = 8888;
        if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
            userId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId();
        }
        // True when a matching row already exists, and that case takes the update branch below.
        boolean isInsert = false;
        Cursor cursor = dbManger.selctorDate(TABLE_NAME, "bookUuid=? and personId=? and month=?", new String[]{jsonObject.optString("bookUuid"),
                userId + "", "-2"});
        if (cursor.moveToFirst()) {
            isInsert = true;
        }
        cursor.close();
        if (isInsert) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("budget", jsonObject.optString("budget"));
            contentValues.put("personId", userId);
            contentValues.put("isUpdate", 1);
            contentValues.put("bookUuid", jsonObject.optString("bookUuid"));
            // Leaves uuid, month, createDate and updateDate untouched.
            dbManger.updateData(TABLE_NAME, contentValues, "bookUuid=? and personId=? and month=?", new String[]{jsonObject.optString("bookUuid"),
                    userId + "", "-2"});
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookUuid", jsonObject.optString("bookUuid"));
            contentValues.put("uuid", jsonObject.optString("uuid"));
            contentValues.put("budget", jsonObject.optString("budget"));
            contentValues.put("month", -2);
            contentValues.put("personId", userId);
            contentValues.put("isUpdate", 1);
            dbManger.insertData(TABLE_NAME, contentValues);
        }
    }


    /**
     * 得到账户预算
     *
     * @return
     */
    public JSONArray getBugsetByUserId() {
        // Reads the current user's month -2 rows by column position, in the order budget, uuid,
        // bookUuid given in the projection below.
        SQLiteDatabase db = helper.getWritableDatabase();
        int userId = 8888;
        if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
            userId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId();
        }
        Cursor cursor = db.query(TABLE_NAME, new String[]{"budget", "uuid", "bookUuid"}, "personId=? and month=?", new String[]{
                userId + "",
                "-2"}, null, null, null);

        JSONArray jsonArray = new JSONArray();
        List<Integer> list = new ArrayList<Integer>();// 临时list
        while (cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Read with getInt, so the JSON budget is an integer even though the writers store
                // optString text.
                jsonObject.put("budget", cursor.getInt(0));

                jsonObject.put("uuid", cursor.getString(1));

                jsonObject.put("bookUuid", cursor.getString(2));
                // bookUuid is also read as an int so the fixed numeric book ids can be checked
                // below; in SQLite non-numeric text converts to 0, which matches none of them.
                list.add(cursor.getInt(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        cursor.close();
        // 缺少的默认账本补上预算0
        if (!list.contains(11111111)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("budget", 0);
                jsonObject.put("bookUuid", "11111111");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (!list.contains(22222222)) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("budget", 0);
                jsonObject.put("bookUuid", "22222222");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (!list.contains(33333333)) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("budget", 0);
                jsonObject.put("bookUuid", "33333333");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        if (!list.contains(44444444)) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("budget", 0);
                jsonObject.put("bookUuid", "44444444");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }


}
