/*
 * Keeps the AUTOACCOUNT table of recurring bookkeeping rules in step with a server, and expands
 * each rule into dated TASK rows. Outgoing sync reads the current user's rows whose isUpdate is 0,
 * split by updateState: 0 in getAddCommitData, 1 in getUpdateCommitData and 2 in
 * getDeleteCommitData. It turns local ids into uuids through the category, account and book
 * managers, and modifyState then sets isUpdate to 1 on the state 0 and 1 rows. Incoming data goes
 * through addDatas, which inserts or updates rules by uuid and then rebuilds the user's TASK rows
 * from getAutoAccountList and getAutoAccountTimeList. It also goes through delDatas, which removes
 * rules and their tasks by bindId. All reads share one SQLiteDatabase obtained when the single
 * instance is built.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.bean.AutoAccountInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoAccountDbManger
{
    /**
     * Helper for existence checks, inserts, updates and deletes by table name. addDatas and
     * delDatas write through it, while the read methods query db directly.
     */
    private DbManger dbManger = DbManger.getInstence();
    private static AutoAccountDbManger manger;
    
    /**
     * Private, so the only instance is the one getInstece creates. The field initialisers for
     * dbManger and db run as part of this construction, so the database handle is obtained once.
     */
    private AutoAccountDbManger()
    {
        super();
    }
    
    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static AutoAccountDbManger getInstece()
    {
        if (manger == null)
        {
            manger = new AutoAccountDbManger();
        }
        return manger;
    }
    
    /**
     * Several raw SQL strings below spell AUTOACCOUNT literally instead of using this field, so
     * renaming the table means changing both this value and those strings.
     */
    private String TABLE_NAME = "AUTOACCOUNT";
    
    /**
     * Obtained through DatabaseManager when the instance is built. Every query here and
     * modifyState use this one handle.
     */
    private SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    
    /**
     * 获取需要提交的数据
     */
    public JSONArray getDeleteCommitData()
    {
        JSONArray jsonArray = new JSONArray();
        // Concatenating with an empty string turns the numeric user id into the text form that
        // selection arguments take.
        String userId = "" + Utils.getUserId();
        // Selects the current user's rows not yet sent (isUpdate 0) whose updateState is 2, the
        // group reported as deletions. Only updateTime and uuid are read, which is enough for the
        // other side to identify each row and compare times.
        Cursor cursor = db.query(TABLE_NAME, new String[] { "updateTime", "uuid" }, "isUpdate =? and userId =? and updateState =?",
            new String[] { "0", userId, "2" }, null, null, null, null);
        while (cursor.moveToNext())
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("updateTime", cursor.getLong(0));
                jsonObject.put("uuid", cursor.getString(1));
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Appended even when a put has thrown, so a bad value gives a partly filled object
            // rather than a missing entry.
            jsonArray.put(jsonObject);
        }
        cursor.close();
        return jsonArray;
    }
    
    /**
     * 获取需要提交的数据
     */
    public JSONArray getAddCommitData()
    {
        JSONArray jsonArray = new JSONArray();
        // Same filter as the deletion query but with updateState 0, the rows reported as
        // additions. All columns are fetched because the full record is sent.
        Cursor cursor = db.query(TABLE_NAME, null, "isUpdate =? and userId =? and updateState =?",
            new String[] { "0", "" + Utils.getUserId(), "0" }, null, null, null, null);
        while (cursor.moveToNext())
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // Local column names differ from the JSON keys. timeType goes out as createType,
                // alreadyAccountCount as createCount, totalAccountCount as createAllCount and
                // localCreateTime as insertTime. addDatas reads the same keys back into these
                // columns.
                jsonObject.put("createType", cursor.getInt(cursor.getColumnIndex("timeType")));
                jsonObject.put("money", cursor.getString(cursor.getColumnIndex("money")));
                jsonObject.put("createCount", cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                jsonObject.put("createAllCount", cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                // Local integer ids for category, account and book are swapped for uuids by the
                // matching managers. addDatas does the reverse lookup, so the two sides agree only
                // while each linked record exists locally with a uuid.
                jsonObject.put("categoryUuid",
                    AccountCategoryDbManger.getInstence().getCategoryUuidById(
                        cursor.getInt(cursor.getColumnIndex("categoryId"))));
                jsonObject.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                jsonObject.put("updateTime", cursor.getLong(cursor.getColumnIndex("updateTime")));
                jsonObject.put("insertTime", cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                jsonObject.put("accountUuid",
                    UserAccountDbManger.getInstece().getAccountUuidById(cursor.getInt(cursor.getColumnIndex("accountId"))));
                jsonObject.put("bookUuid",
                    AccountBookDbManger.getInstece().getAccountBookUuidById(cursor.getInt(cursor.getColumnIndex("bookId"))));
                jsonObject.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                jsonObject.put("startTime", cursor.getLong(cursor.getColumnIndex("startTime")));
                jsonObject.put("endTime", cursor.getLong(cursor.getColumnIndex("endTime")));
                // bindId is sent unchanged. It is the value that ties a rule to its TASK rows in
                // addDatas and delDatas.
                jsonObject.put("bindId", cursor.getInt(cursor.getColumnIndex("bindId")));
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        cursor.close();
        return jsonArray;
    }
    
    /**
     * 获取需要提交的数据
     */
    public JSONArray getUpdateCommitData()
    {
        JSONArray jsonArray = new JSONArray();
        String userId = "" + Utils.getUserId();
        // Identical mapping to getAddCommitData but for updateState 1, the rows reported as
        // updates. A change to one field mapping must be made in both methods to keep the payloads
        // alike.
        Cursor cursor = db.query(TABLE_NAME, null, "isUpdate =? and userId =? and updateState =?", new String[] { "0", userId,
            "1" }, null, null, null, null);
        while (cursor.moveToNext())
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("createType", cursor.getInt(cursor.getColumnIndex("timeType")));
                jsonObject.put("money", cursor.getString(cursor.getColumnIndex("money")));
                jsonObject.put("createCount", cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                jsonObject.put("createAllCount", cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                jsonObject.put("categoryUuid",
                    AccountCategoryDbManger.getInstence().getCategoryUuidById(
                        cursor.getInt(cursor.getColumnIndex("categoryId"))));
                jsonObject.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                jsonObject.put("updateTime", cursor.getLong(cursor.getColumnIndex("updateTime")));
                jsonObject.put("insertTime", cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                jsonObject.put("accountUuid",
                    UserAccountDbManger.getInstece().getAccountUuidById(cursor.getInt(cursor.getColumnIndex("accountId"))));
                jsonObject.put("bookUuid",
                    AccountBookDbManger.getInstece().getAccountBookUuidById(cursor.getInt(cursor.getColumnIndex("bookId"))));
                jsonObject.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                jsonObject.put("startTime", cursor.getLong(cursor.getColumnIndex("startTime")));
                jsonObject.put("endTime", cursor.getLong(cursor.getColumnIndex("endTime")));
                jsonObject.put("bindId", cursor.getInt(cursor.getColumnIndex("bindId")));
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        cursor.close();
        return jsonArray;
    }
    
    /**
     * 修改状态
     */
    public void modifyState()
    {
        String userId = "" + Utils.getUserId();
        ContentValues values = new ContentValues();
        // Setting isUpdate to 1 makes later calls to the add and update getters and to
        // getCommitDataLength skip these rows.
        values.put("isUpdate", 1);
        // Only updateState 0 and 1 are marked here. Rows with updateState 2 keep isUpdate 0, so
        // getDeleteCommitData and getCommitDataLength still return them after this call.
        db.update(TABLE_NAME, values, "isUpdate =? and userId =? and updateState in (?,?)", new String[] { "0", userId, "0",
            "1" });
    }
    
    /**
     * 插入数据
     * @param jsonArray 数据
     */
    public void addDatas(JSONArray jsonArray)
    {
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Chooses between updating and inserting by uuid. optString does not throw on a
                // missing key, so an element without uuid still reaches this check.
                if (dbManger.isExist("AUTOACCOUNT", jsonObject.optString("uuid")))
                {
                    ContentValues values = new ContentValues();
                    // Each stored row is assigned to the logged-in user, whatever the JSON
                    // carries.
                    values.put("userId", Utils.getUserId());
                    {
                        values.put("bindId", jsonObject.optInt("bindId"));
                        values.put("money", jsonObject.optString("money"));
                        values.put("timeType", jsonObject.optInt("createType"));
                        values.put("type", jsonObject.optInt("type"));
                        // The server's uuids are turned back into local ids through the three
                        // managers, and their results are stored as returned.
                        values.put("categoryId",
                            AccountCategoryDbManger.getInstence().getCategoryIdByUuid(jsonObject.optString("categoryUuid")));
                        values.put("bookId",
                            AccountBookDbManger.getInstece().getAccountBookIdByUuid(jsonObject.optString("bookUuid")));
                        values.put("accountId",
                            UserAccountDbManger.getInstece().getAccountIdByUuid(jsonObject.optString("accountUuid")));
                        values.put("localCreateTime", jsonObject.optLong("insertTime"));
                        values.put("startTime", jsonObject.optLong("startTime"));
                        values.put("endTime", jsonObject.optString("endTime"));
                        values.put("totalAccountCount", jsonObject.optInt("createAllCount"));
                        values.put("alreadyAccountCount", jsonObject.optInt("createCount"));
                        values.put("isDel", 0);
                        // isUpdate 1 marks the row as already matching the server, so the commit
                        // getters do not send it back.
                        values.put("isUpdate", 1);
                        values.put("updateTime", jsonObject.optLong("updateTime"));
                        values.put("updateState", 1);
                        values.put("uuid", jsonObject.optString("uuid"));
                    }
                    // The server copy is applied only when the local updateTime is not newer or is
                    // null. For example, a local 1000 against an incoming 900 leaves the row as it
                    // is, while an incoming 1200 overwrites it.
                    dbManger.updateData(TABLE_NAME, values, "uuid=? and (updateTime<=? or updateTime is null)", new String[] {
                        jsonObject.optString("uuid"), jsonObject.optLong("updateTime") + "" });
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("userId", Utils.getUserId());
                    {
                        values.put("bindId", jsonObject.optInt("bindId"));
                        values.put("money", jsonObject.optString("money"));
                        values.put("timeType", jsonObject.optInt("createType"));
                        values.put("type", jsonObject.optInt("type"));
                        values.put("categoryId",
                            AccountCategoryDbManger.getInstence().getCategoryIdByUuid(jsonObject.optString("categoryUuid")));
                        values.put("bookId",
                            AccountBookDbManger.getInstece().getAccountBookIdByUuid(jsonObject.optString("bookUuid")));
                        values.put("accountId",
                            UserAccountDbManger.getInstece().getAccountIdByUuid(jsonObject.optString("accountUuid")));
                        values.put("localCreateTime", jsonObject.optLong("insertTime"));
                        values.put("startTime", jsonObject.optLong("startTime"));
                        values.put("endTime", jsonObject.optString("endTime"));
                        values.put("totalAccountCount", jsonObject.optInt("createAllCount"));
                        values.put("alreadyAccountCount", jsonObject.optInt("createCount"));
                        values.put("isDel", 0);
                        values.put("isUpdate", 1);
                        values.put("updateTime", jsonObject.optLong("updateTime"));
                        // New rows from the server get updateState 0 together with isUpdate 1.
                        // They are therefore skipped by the commit getters until something resets
                        // isUpdate.
                        values.put("updateState", 0);
                        values.put("uuid", jsonObject.optString("uuid"));
                    }
                    dbManger.insertData(TABLE_NAME, values);
                }
            }
            
            // Drops every TASK row of the user before rebuilding, so repeated calls do not stack
            // duplicate tasks. Tasks for all of the user's rules are regenerated, not only for
            // those in jsonArray.
            dbManger.deleteDate("TASK", "userId=?", new String[] { Utils.getUserId() + "" });
            // Reads back after the writes above, so the rebuild sees the merged table; rules with
            // isDel set get no tasks.
            List<AutoAccountInfo> list = getAutoAccountList();
            for (AutoAccountInfo info : list)
            {
                int bindId = info.getBindId();
                // One task per date returned. A timeType outside 1 to 4 yields an empty list and
                // therefore no tasks for that rule.
                List<Long> timelist = getAutoAccountTimeList(info.getTimeType(), info.getStartTime(), info.getEndTime());
                for (int i = 0; i < timelist.size(); i++)
                {
                    ContentValues taskValues = new ContentValues();
                    // The first alreadyAccountCount dates count as already recorded. For example,
                    // a count of 2 over five dates gives isKeep 1, 1, 0, 0, 0.
                    if (i < info.getAlreadyAccountCount())
                    {
                        taskValues.put("isKeep", 1);
                    }
                    else
                    {
                        taskValues.put("isKeep", 0);
                    }
                    taskValues.put("accountId", info.getAccountId());
                    taskValues.put("bindId", bindId);
                    taskValues.put("keepAccountTime", timelist.get(i));
                    taskValues.put("money", info.getMoney());
                    taskValues.put("textInfo", "自动记账");
                    taskValues.put("localImagePath", "");
                    // Stamped with the time of this rebuild, not with the rule's own
                    // localCreateTime.
                    taskValues.put("localCreateTime", System.currentTimeMillis());
                    taskValues.put("accountBookId", info.getBookId());
                    taskValues.put("categoryId", info.getCategoryId());
                    taskValues.put("type", info.getType());
                    taskValues.put("userId", info.getUserId());
                    taskValues.put("autoRecodeType", info.getTimeType());
                    // Each generated task carries fixed text and label strings rather than values
                    // from the rule.
                    taskValues.put("label", "其它");
                    dbManger.insertData("TASK", taskValues);
                }
            
            }
            
        }
        catch (JSONException e)
        {
            // Reached when an element is not a JSON object. The remaining elements and the whole
            // TASK rebuild are then skipped.
            e.printStackTrace();
        }
        
    }
    
    /**
     * Removes each rule named by uuid in jsonArray, together with every TASK row sharing its
     * bindId. Elements lacking uuid and uuids with no local row are passed over, and a non-object
     * element ends the loop through the catch.
     */
    public void delDatas(JSONArray jsonArray)
    {
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null && jsonObject.has("uuid"))
                {
                    // The local lookup supplies the bindId that the TASK delete needs; the
                    // incoming JSON is only read for uuid.
                    AutoAccountInfo info = getAutoAccountInfoByUuid(jsonObject.optString("uuid"));
                    if (info != null)
                    {
                        // Deletes the row outright instead of setting isDel, so it also disappears
                        // from getUuidList.
                        dbManger.deleteDate(TABLE_NAME, "uuid=?", new String[] { info.getUuid() });
                        dbManger.deleteDate("TASK", "bindId=?", new String[] { info.getBindId() + "" });
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Counts the current user's unsent rows, whatever their updateState.
     */
    public int getCommitDataLength()
    {
        Cursor cursor = db.query(TABLE_NAME, new String[] { "isUpdate" }, "isUpdate =? and userId =?",
            new String[] { "0", "" + Utils.getUserId() }, null, null, null, null);
        // A null or empty cursor yields 0.
        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            return 0;
        }
        else
        {
            cursor.close();
            return cursor.getCount();
        }
    }
    
    /**
     * Lists uuid and updateTime for every row of the current user, including rows flagged isDel,
     * as a compact summary to compare against the server.
     */
    public JSONArray getUuidList()
    {
        JSONArray jsonArray = new JSONArray();
        String userId = Utils.getUserId() + "";
        Cursor cursor = db.query(TABLE_NAME, new String[] { "uuid", "updateTime" }, "userId =?", new String[] { userId }, null,
            null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", cursor.getString(0));
                jsonObject.put("updateTime", cursor.getLong(1));
                jsonArray.put(jsonObject);
            }
            // The cursor is closed here on success and in the catch on failure, since put can only
            // throw JSONException inside this block.
            cursor.close();
        }
        catch (JSONException e)
        {
            cursor.close();
            e.printStackTrace();
        }
        return jsonArray;
    }
    
    /**
     * Queries the UserAccount table, not AUTOACCOUNT. Returns -1 when no row matches; if several
     * match, the last one read is returned.
     */
    public int getAccountIdByUuid(String uuid)
    {
        int accountId = -1;
        String sql = "select _id from UserAccount where uuid=?";
        Cursor cursor = db.rawQuery(sql, new String[] { uuid });
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                accountId = cursor.getInt(0);
            }
            cursor.close();
        }
        return accountId;
    }
    
    /**
     * Returns null when no row has this _id. The loop overwrites info on each row, so with several
     * matches the last one is kept.
     */
    public AutoAccountInfo getAutoAccountInfoById(int id)
    {
        AutoAccountInfo info = null;
        String sql = "select * from AUTOACCOUNT where _id=?";
        Cursor cursor = db.rawQuery(sql, new String[] { id + "" });
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                info = new AutoAccountInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                info.setTimeType(cursor.getInt(cursor.getColumnIndex("timeType")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                info.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
                info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                info.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                info.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
                info.setTotalAccountCount(cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                info.setAlreadyAccountCount(cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            }
            cursor.close();
        }
        return info;
    }
    
    /**
     * Same column mapping as getAutoAccountInfoById but keyed by uuid. delDatas relies on the null
     * result to skip uuids that are not stored.
     */
    public AutoAccountInfo getAutoAccountInfoByUuid(String uuid)
    {
        AutoAccountInfo info = null;
        String sql = "select * from AUTOACCOUNT where uuid=?";
        // Appending an empty string turns a null uuid into the text "null" instead of passing null
        // as a bind argument.
        Cursor cursor = db.rawQuery(sql, new String[] { uuid + "" });
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                info = new AutoAccountInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                info.setTimeType(cursor.getInt(cursor.getColumnIndex("timeType")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                info.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
                info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                info.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                info.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
                info.setTotalAccountCount(cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                info.setAlreadyAccountCount(cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            }
            cursor.close();
        }
        return info;
    }
    
    /**
     * Returns all rules of the current user with isDel 0, each mapped column by column into
     * AutoAccountInfo. An empty table gives an empty list.
     */
    public List<AutoAccountInfo> getAutoAccountList()
    {
        List<AutoAccountInfo> list = new ArrayList<>();
        String sql = "select * from AUTOACCOUNT where userId=? and isDel=0";
        Cursor cursor = db.rawQuery(sql, new String[] { Utils.getUserId() + "" });
        while (cursor.moveToNext())
        {
            AutoAccountInfo info = new AutoAccountInfo();
            info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
            info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
            info.setTimeType(cursor.getInt(cursor.getColumnIndex("timeType")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
            info.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
            info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
            info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
            info.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
            info.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
            info.setTotalAccountCount(cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
            info.setAlreadyAccountCount(cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
            info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            list.add(info);
        }
        cursor.close();
        return list;
    }
    
    /**
     * Expands a rule into the millisecond times at which it fires. timetype 1 steps daily, 2
     * weekly, 3 monthly and 4 quarterly; any other value gives an empty list. Each time comes from
     * Utils.parseDate on a day string ending in 08:08:08.
     */
    public List<Long> getAutoAccountTimeList(int timetype, long startTime, long endTime)
    {
        List<Long> list = new ArrayList<>();
        switch (timetype)
        {
            case 1:
                // Start and end are both moved to 08:08:08 on their own days, so the loop includes
                // both end days. For example, a start and end two days apart give three times.
                long dateTime = Utils.parseDate(Utils.ymd.format(new Date(startTime)) + "08:08:08");
                long dateTime2 = Utils.parseDate(Utils.ymd.format(new Date(endTime)) + "08:08:08");
                while (dateTime <= dateTime2)
                {
                    list.add(dateTime);
                    // 86400000 ms is 24 hours.
                    dateTime = dateTime + 86400000;
                }
                break;
            case 2:
                dateTime = Utils.parseDate(Utils.ymd.format(new Date(startTime)) + "08:08:08");
                dateTime2 = Utils.parseDate(Utils.ymd.format(new Date(endTime)) + "08:08:08");
                while (dateTime <= dateTime2)
                {
                    list.add(dateTime);
                    // 604800000 ms is 7 × 86400000, one week, so every time falls on the start
                    // day's weekday.
                    dateTime = dateTime + 604800000;
                }
                break;
            case 3:
                // Only the start's day of month is kept. Every month of every year from year1 to
                // year2 is tried, and the range check drops those outside the rule.
                int year1 = Integer.parseInt(Utils.y.format(new Date(startTime)));
                int day = Integer.parseInt(Utils.d.format(new Date(startTime)));
                int year2 = Integer.parseInt(Utils.y.format(new Date(endTime)));
                if (day <= 28)
                {
                    for (int i = year1; i <= year2; i++)
                    {
                        for (int j = 1; j <= 12; j++)
                        {
                            // A day of 28 or less exists in every month, so the string is used as
                            // built.
                            String dateString = i + "年" + j + "月" + day + "日08:08:08";
                            long time = Utils.parseDate(dateString);
                            // Compared against the raw startTime and endTime, not the day-adjusted
                            // values. A rule starting at 10:00 on the 5th therefore skips that
                            // day's 08:08:08 and first fires on the 5th of the next month.
                            if (time >= startTime && time <= endTime)
                            {
                                list.add(time);
                            }
                        }
                    }
                    
                }
                else if (day == 29 || day == 30)
                {
                    for (int i = year1; i <= year2; i++)
                    {
                        for (int j = 1; j <= 12; j++)
                        {
                            String dateString = i + "年" + j + "月" + day + "日08:08:08";
                            // For a 29th or 30th, only February can lack the day, so it is
                            // replaced by February's last day.
                            if (j == 2)
                            {
                                // 计算此年份的2月此天是否存在
                                if ((i % 4 == 0 && i % 100 != 0) || (i % 400 == 0))
                                {
                                    // Leap years such as 2024 or 2000 keep February 29, while 1900
                                    // and 2023 fall back to the 28th.
                                    dateString = i + "年" + j + "月" + 29 + "日08:08:08";
                                }
                                else
                                {
                                    dateString = i + "年" + j + "月" + 28 + "日08:08:08";
                                }
                            }
                            
                            long time = Utils.parseDate(dateString);
                            if (time >= startTime && time <= endTime)
                            {
                                list.add(time);
                            }
                        }
                    }
                }
                else if (day == 31)
                {
                    for (int i = year1; i <= year2; i++)
                    {
                        for (int j = 1; j <= 12; j++)
                        {
                            // For a 31st, February follows the leap rule and April, June,
                            // September and November move to the 30th, so the rule still fires
                            // once in each month.
                            String dateString = i + "年" + j + "月" + day + "日08:08:08";
                            if (j == 2)
                            {
                                // 计算此年份的2月此天是否存在
                                if ((i % 4 == 0 && i % 100 != 0) || (i % 400 == 0))
                                {
                                    dateString = i + "年" + j + "月" + 29 + "日08:08:08";
                                }
                                else
                                {
                                    dateString = i + "年" + j + "月" + 28 + "日08:08:08";
                                }
                            }
                            else if (j == 4 || j == 6 || j == 9 || j == 11)
                            {
                                // 计算每月是否存在31日
                                dateString = i + "年" + j + "月" + 30 + "日08:08:08";
                            }
                            
                            long time = Utils.parseDate(dateString);
                            if (time >= startTime && time <= endTime)
                            {
                                list.add(time);
                            }
                        }
                    }
                }
                break;
            case 4:
                // Quarterly bounds are the midnights of the start and end days, unlike the monthly
                // case. An 08:08:08 time on the start day passes the range check, while one on the
                // end day lies after end.
                long total = Utils.parseDate(Utils.ymd.format(new Date(startTime)) + "00:00:00");
                long end = Utils.parseDate(Utils.ymd.format(new Date(endTime)) + "00:00:00");
                int year10 = Integer.parseInt(Utils.y.format(new Date(total)));
                int year20 = Integer.parseInt(Utils.y.format(new Date(end)));
                int day0 = Integer.parseInt(Utils.d.format(new Date(total)));
                if (day0 <= 28)
                {
                    for (int i = year10; i <= year20; i++)
                    {
                        // j takes only 1, 4, 7 and 10, so quarters fall in those months whatever
                        // month the rule starts in. For example, a start on 15 March first fires
                        // on 15 April.
                        for (int j = 1; j <= 12; j = j + 3)
                        {
                            String dateString = i + "年" + j + "月" + day0 + "日08:08:08";
                            long time = Utils.parseDate(dateString);
                            if (time >= total && time <= end)
                            {
                                list.add(time);
                            }
                        }
                    }
                }
                else if (day0 == 29 || day0 == 30)
                {
                    // January, April, July and October all have at least 30 days, so a 29th or
                    // 30th is used as built in every visited month.
                    for (int i = year10; i <= year20; i++)
                    {
                        for (int j = 1; j <= 12; j = j + 3)
                        {
                            String dateString = i + "年" + j + "月" + day0 + "日08:08:08";
                            if (j == 2)
                            {
                                // 计算此年份的2月此天是否存在
                                if ((i % 4 == 0 && i % 100 != 0) || (i % 400 == 0))
                                {
                                    dateString = i + "年" + j + "月" + 29 + "日08:08:08";
                                }
                                else
                                {
                                    dateString = i + "年" + j + "月" + 28 + "日08:08:08";
                                }
                            }
                            
                            long time = Utils.parseDate(dateString);
                            if (time >= total && time <= end)
                            {
                                list.add(time);
                            }
                        }
                    }
                }
                else if (day0 == 31)
                {
                    // Of the visited months only April lacks a 31st, so the branch below moves it
                    // to the 30th while January, July and October keep the 31st.
                    for (int i = year10; i <= year20; i++)
                    {
                        for (int j = 1; j <= 12; j = j + 3)
                        {
                            String dateString = i + "年" + j + "月" + day0 + "日08:08:08";
                            if (j == 2)
                            {
                                // 计算此年份的2月此天是否存在
                                if ((i % 4 == 0 && i % 100 != 0) || (i % 400 == 0))
                                {
                                    dateString = i + "年" + j + "月" + 29 + "日08:08:08";
                                }
                                else
                                {
                                    dateString = i + "年" + j + "月" + 28 + "日08:08:08";
                                }
                            }
                            else if (j == 4 || j == 6 || j == 9 || j == 11)
                            {
                                // 计算每月是否存在31日
                                dateString = i + "年" + j + "月" + 30 + "日08:08:08";
                            }
                            
                            long time = Utils.parseDate(dateString);
                            if (time >= total && time <= end)
                            {
                                list.add(time);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return list;
    }
    
}
