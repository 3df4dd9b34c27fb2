/*
 * Reads and writes account book rows in the ACCOUNTBOOK SQLite table, almost always filtered to
 * the user id from Utils.getUserId(), and copies each row into AccountBookInfo beans or JSON for
 * syncing with a server. All methods share one SQLiteDatabase handle opened by the private
 * constructor, so callers must go through getInstece(). Local rows carry two sync flags: isUpdate
 * 0 marks a row not yet sent, and updateState selects which export method picks it up (0 and 1 for
 * adds, 1 for updates, 2 for deletes). After an upload, modifyState and deleteData settle those
 * rows. addDatas and delDatas apply server changes, and resetState flags every sent row as pending
 * again.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfoWithState;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 账本数据库管理类
 */
public class AccountBookDbManger {
    /**
     * Instance field, not a constant; every query, update and delete here targets this table name.
     */
    private String TABLE_NAME = "ACCOUNTBOOK";
    /**
     * Shared handle from DatabaseManager, opened once when the singleton is built and never closed
     * by this class.
     */
    private SQLiteDatabase db;
    /**
     * Helper used for creating a default user and book, generic insert, update and existence
     * checks, and mark-deletes in other tables.
     */
    private DbManger dbManger;
    /**
     * Lazily created single instance returned by getInstece().
     */
    private static AccountBookDbManger manger;

    private AccountBookDbManger() {
        dbManger = DbManger.getInstence();
        db = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Builds the instance on the first call and returns the same object afterwards, so the
     * database handle is opened only once.
     */
    public static AccountBookDbManger getInstece() {
        if (manger == null) {
            manger = new AccountBookDbManger();
        }
        return manger;
    }

    /**
     * 获取主账本
     *
     * @return
     */
    public AccountBookInfo getMainAccountBookInfo() {
        AccountBookInfo accountBookInfo = null;
        // A main book is the row with type 0 for the current user; this filter does not check
        // isDel.
        Cursor cursor = db.query(TABLE_NAME, null, "type=? and userId=?", new String[]{0 + "", Utils.getUserId() + ""}, null, null, null);
        // If several rows match, each one overwrites the previous bean, so the last row the cursor
        // returns wins.
        while (cursor.moveToNext()) {
            accountBookInfo = new AccountBookInfo();
            accountBookInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            accountBookInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            accountBookInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            accountBookInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            accountBookInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            accountBookInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            accountBookInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            accountBookInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            accountBookInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            accountBookInfo.setBugset(cursor.getDouble(cursor.getColumnIndex("bugset")));
            accountBookInfo.setBugsetType(cursor.getInt(cursor.getColumnIndex("bugsettype")));
            accountBookInfo.setBugsetStartTime(cursor.getLong(cursor.getColumnIndex("bugsetStartTime")));
            accountBookInfo.setBugsetEndTime(cursor.getLong(cursor.getColumnIndex("bugsetEndTime")));
            accountBookInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            // getColumnIndex returns -1 when the column is absent from the table, and reading
            // index -1 would throw. The guard lets the mapping work on tables without bookIndex or
            // modelType.
            if (cursor.getColumnIndex("bookIndex") != -1) {
                accountBookInfo.setIndex(cursor.getInt(cursor.getColumnIndex("bookIndex")));
            }
            if (cursor.getColumnIndex("modelType") != -1) {
                accountBookInfo.setModelType(cursor.getInt(cursor.getColumnIndex("modelType")));
            }
        }
        cursor.close();
        // No main book yet: createNewUserAndBook is asked to create one, and the recursive call
        // then reads it back. The result depends on that call inserting a type-0 row for this user
        // id.
        if (accountBookInfo == null) {
            dbManger.createNewUserAndBook(Utils.getUserId());
            accountBookInfo = getMainAccountBookInfo();
        }
        return accountBookInfo;
    }

    /**
     * 通过id获取账本信息
     *
     * @param accountBookId
     * @return
     */
    public AccountBookInfo getAccountBookInfoById(int accountBookId) {
        AccountBookInfo accountBookInfo = null;
        // Matches only a live (isDel 0) book owned by the current user, so a deleted id or one
        // from another user gives null.
        Cursor cursor = db.query(TABLE_NAME, null, "_id=? and isDel=? and userId=?", new String[]{accountBookId + "", 0 + "", Utils.getUserId() + ""}, null, null, null);
        while (cursor.moveToNext()) {
            accountBookInfo = new AccountBookInfo();
            accountBookInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            accountBookInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            accountBookInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            accountBookInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            accountBookInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            accountBookInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            accountBookInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            accountBookInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            accountBookInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            accountBookInfo.setBugset(cursor.getDouble(cursor.getColumnIndex("bugset")));
            accountBookInfo.setBugsetType(cursor.getInt(cursor.getColumnIndex("bugsettype")));
            accountBookInfo.setBugsetStartTime(cursor.getLong(cursor.getColumnIndex("bugsetStartTime")));
            accountBookInfo.setBugsetEndTime(cursor.getLong(cursor.getColumnIndex("bugsetEndTime")));
            accountBookInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            if (cursor.getColumnIndex("bookIndex") != -1) {
                accountBookInfo.setIndex(cursor.getInt(cursor.getColumnIndex("bookIndex")));
            }
            if (cursor.getColumnIndex("modelType") != -1) {
                accountBookInfo.setModelType(cursor.getInt(cursor.getColumnIndex("modelType")));
            }
        }
        cursor.close();
        return accountBookInfo;
    }

    /**
     * 通过id获取账本uuid
     *
     * @param accountBookId
     * @return
     */
    public String getAccountBookUuidById(int accountBookId) {
        // Stays empty when no live book of the current user has this id.
        String uuid = "";
        Cursor cursor = db.query(TABLE_NAME, new String[]{"uuid"}, "_id=? and isDel=? and userId=?", new String[]{accountBookId + "", 0 + "", Utils.getUserId() + ""}, null, null, null);
        while (cursor.moveToNext()) {
            uuid = cursor.getString(0);

        }
        cursor.close();
        return uuid;
    }

    /**
     * 通过uuid获取账本id
     *
     * @param uuid
     * @return
     */
    public int getAccountBookIdByUuid(String uuid) {
        // -1 is the not-found value, returned when no live book of the current user has this uuid;
        // delDatas passes it on unchanged.
        int id = -1;
        Cursor cursor = db.query(TABLE_NAME, new String[]{"_id"}, "uuid=? and isDel=? and userId=?", new String[]{uuid, 0 + "", Utils.getUserId() + ""}, null, null, null);
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);

        }
        cursor.close();
        return id;
    }

    /**
     * 获取所有账本
     *
     * @return
     */
    public synchronized List<AccountBookInfo> getAllAccountBook() {
        List<AccountBookInfo> accountBookList = new ArrayList<>();
        // Lists every live book of the current user, including the main book (type 0) and any
        // other type.
        Cursor cursor = db.query(TABLE_NAME, null, "isDel=? and userId=?", new String[]{0 + "", Utils.getUserId() + ""}, null, null, null);
        while (cursor.moveToNext()) {
            AccountBookInfo accountBookInfo = new AccountBookInfo();
            accountBookInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            accountBookInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            accountBookInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            accountBookInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            accountBookInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            accountBookInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            accountBookInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            accountBookInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            accountBookInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            accountBookInfo.setBugset(cursor.getDouble(cursor.getColumnIndex("bugset")));
            accountBookInfo.setBugsetType(cursor.getInt(cursor.getColumnIndex("bugsettype")));
            accountBookInfo.setBugsetStartTime(cursor.getLong(cursor.getColumnIndex("bugsetStartTime")));
            accountBookInfo.setBugsetEndTime(cursor.getLong(cursor.getColumnIndex("bugsetEndTime")));
            accountBookInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            if (cursor.getColumnIndex("bookIndex") != -1) {
                accountBookInfo.setIndex(cursor.getInt(cursor.getColumnIndex("bookIndex")));
            }
            if (cursor.getColumnIndex("modelType") != -1) {
                accountBookInfo.setModelType(cursor.getInt(cursor.getColumnIndex("modelType")));
            }
            accountBookList.add(accountBookInfo);
        }
        // Sorting uses the natural order of AccountBookInfo, so the bean must stay Comparable.
        Collections.sort(accountBookList);
        cursor.close();
        return accountBookList;
    }

    /**
     * 获取所有账本及当前选中状态
     *
     * @return
     */
    public synchronized List<AccountBookInfoWithState> getAllAccountBookWithState() {
        List<AccountBookInfoWithState> accountBookList = new ArrayList<>();
        // Same query and mapping as getAllAccountBook, plus a selected flag per row.
        Cursor cursor = db.query(TABLE_NAME, null, "isDel=? and userId=?", new String[]{0 + "", Utils.getUserId() + ""}, null, null, null);
        while (cursor.moveToNext()) {
            AccountBookInfoWithState accountBookInfo = new AccountBookInfoWithState();
            accountBookInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            accountBookInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            // A book counts as selected (state 1) when its name equals the name of
            // MeApplication.CURRECT_BOOK, which must be set before this runs. Matching is by name,
            // not by id.
            if (accountBookInfo.getName().equals(MeApplication.CURRECT_BOOK.getName())) {
                accountBookInfo.setState(1);
            } else {
                accountBookInfo.setState(0);
            }
            accountBookInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            accountBookInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            accountBookInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            accountBookInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            accountBookInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            accountBookInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            accountBookInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            accountBookInfo.setBugset(cursor.getDouble(cursor.getColumnIndex("bugset")));
            accountBookInfo.setBugsetType(cursor.getInt(cursor.getColumnIndex("bugsettype")));
            accountBookInfo.setBugsetStartTime(cursor.getLong(cursor.getColumnIndex("bugsetStartTime")));
            accountBookInfo.setBugsetEndTime(cursor.getLong(cursor.getColumnIndex("bugsetEndTime")));
            accountBookInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            if (cursor.getColumnIndex("bookIndex") != -1) {
                accountBookInfo.setIndex(cursor.getInt(cursor.getColumnIndex("bookIndex")));
            }
            if (cursor.getColumnIndex("modelType") != -1) {
                accountBookInfo.setModelType(cursor.getInt(cursor.getColumnIndex("modelType")));
            }
            accountBookList.add(accountBookInfo);
        }
        cursor.close();
        Collections.sort(accountBookList);
        return accountBookList;
    }

    /**
     * Lazy version of getAllAccountBookWithState: nothing is queried until something subscribes.
     * The list is then emitted once, followed by onCompleted.
     */
    public Observable getAllAccountBookWithStateObservable() {
        Observable<List<AccountBookInfoWithState>> observable = Observable.create(new Observable.OnSubscribe<List<AccountBookInfoWithState>>() {

            @Override
            public void call(Subscriber<? super List<AccountBookInfoWithState>> subscriber) {
                // OnSubscribe invokes onStart directly here, before the query starts.
                subscriber.onStart();
                List<AccountBookInfoWithState> accountBookList = new ArrayList<>();
                Cursor cursor = db.query(TABLE_NAME, null, "isDel=? and userId=?", new String[]{0 + "", Utils.getUserId() + ""}, null, null, null);
                while (cursor.moveToNext()) {
                    AccountBookInfoWithState accountBookInfo = new AccountBookInfoWithState();
                    accountBookInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    accountBookInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    if (accountBookInfo.getName().equals(MeApplication.CURRECT_BOOK.getName())) {
                        accountBookInfo.setState(1);
                    } else {
                        accountBookInfo.setState(0);
                    }
                    accountBookInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                    accountBookInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    accountBookInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                    accountBookInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                    accountBookInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                    accountBookInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                    accountBookInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    accountBookInfo.setBugset(cursor.getDouble(cursor.getColumnIndex("bugset")));
                    accountBookInfo.setBugsetType(cursor.getInt(cursor.getColumnIndex("bugsettype")));
                    accountBookInfo.setBugsetStartTime(cursor.getLong(cursor.getColumnIndex("bugsetStartTime")));
                    accountBookInfo.setBugsetEndTime(cursor.getLong(cursor.getColumnIndex("bugsetEndTime")));
                    accountBookInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    if (cursor.getColumnIndex("bookIndex") != -1) {
                        accountBookInfo.setIndex(cursor.getInt(cursor.getColumnIndex("bookIndex")));
                    }
                    if (cursor.getColumnIndex("modelType") != -1) {
                        accountBookInfo.setModelType(cursor.getInt(cursor.getColumnIndex("modelType")));
                    }
                    accountBookList.add(accountBookInfo);
                }
                cursor.close();
                Collections.sort(accountBookList);
                subscriber.onNext(accountBookList);
                subscriber.onCompleted();
            }
        });
        // The query runs on an IO thread and the list is delivered on the Android main thread, so
        // subscribers can update views directly.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取模板账本
     *
     * @return
     */
    public List<AccountBookInfo> getAllModelAccountBook() {
        List<AccountBookInfo> accountBookList = new ArrayList<>();
        // Template books are stored under userId -1 with type 2, so this list is the same for
        // every logged-in user.
        Cursor cursor = db.query(TABLE_NAME, null, "isDel=? and userId=? and type=?", new String[]{0 + "", -1 + "", 2 + ""}, null, null, null);
        while (cursor.moveToNext()) {
            AccountBookInfo accountBookInfo = new AccountBookInfo();
            accountBookInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            accountBookInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            accountBookInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            accountBookInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            accountBookInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            accountBookInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            accountBookInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            accountBookInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            accountBookInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            accountBookInfo.setBugset(cursor.getDouble(cursor.getColumnIndex("bugset")));
            accountBookInfo.setBugsetType(cursor.getInt(cursor.getColumnIndex("bugsettype")));
            accountBookInfo.setBugsetStartTime(cursor.getLong(cursor.getColumnIndex("bugsetStartTime")));
            accountBookInfo.setBugsetEndTime(cursor.getLong(cursor.getColumnIndex("bugsetEndTime")));
            accountBookInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            // Unlike the other readers, modelType is read without a column-existence check, so
            // this method needs that column to exist.
            accountBookInfo.setModelType(cursor.getInt(cursor.getColumnIndex("modelType")));
            accountBookList.add(accountBookInfo);
        }
        cursor.close();
        Collections.sort(accountBookList);
        return accountBookList;
    }

    /**
     * 判断账本名是否可用，不存在同名账本时返回true
     *
     * @param name
     * @return
     */
    public boolean checkBookIsExist(String name) {
        // The result means the name is free: true when the current user has no live book with this
        // exact name.
        boolean isCan = false;
        Cursor cursor = db.query(TABLE_NAME, new String[]{"name"}, "isDel=? and userId=? and name=?", new String[]{0 + "", Utils.getUserId() + "", name}, null, null, null);
        // A null cursor is treated as no match and the name counts as free.
        if (cursor == null) {
            isCan = true;
        } else if (cursor.getCount() == 0 || cursor.getCount() == -1) {
            isCan = true;
            cursor.close();
        } else {
            isCan = false;
            cursor.close();
        }
        return isCan;
    }

    /**
     * 最大更新时间
     *
     * @return
     */
    public long getMaxUpdateTime() {
        // Only rows already marked as synced (isUpdate 1) count, so pending local edits do not
        // move this watermark.
        String sql = "select max(" + "updateTime" + ")" + " from " + TABLE_NAME + " where userId=? and isUpdate=?";
        Cursor c = db.rawQuery(sql, new String[]{Utils.getUserId() + "", 1 + ""});
        long max = 0;
        // max() over no rows still yields one row holding NULL, so count is 1 here. The loop then
        // reads that NULL, and max normally stays 0.
        if (c != null && c.getCount() != 0) {
            while (c.moveToNext()) {
                max = c.getLong(0);
            }
            c.close();
        }
        return max;
    }

    /**
     * 获取新增待提交数据
     *
     * @return
     */
    public JSONArray getAddCommitData() {
        JSONArray jsonArray = new JSONArray();
        String userId = Utils.getUserId() + "";
        // Column order fixes the cursor indexes used below: 0 is name and 8 is modelType.
        String[] column = new String[]{"name", "createTime", "type", "uuid", "updateTime", "bugset", "bugsettype", "bugsetStartTime", "modelType"};
        // updateState 1 is included along with 0, so an edited book that was never sent also goes
        // out in the add batch. It appears in getUpdateCommitData as well.
        String whereClause = "isUpdate =? and userId =? and updateState in (?,?)";
        String[] config = new String[]{0 + "", userId, 0 + "", 1 + ""};
        Cursor cursor = db.query(TABLE_NAME, column, whereClause, config, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", cursor.getString(0));
                json.put("insertTime", cursor.getLong(1));
                // Inverts the local type for the server: a main book (type 0) is sent as isSystem
                // 1, and any other type as 0. Example: type 2 becomes 0.
                json.put("isSystem", cursor.getInt(2) == 0 ? 1 : 0);
                json.put("uuid", cursor.getString(3));
                json.put("updateTime", cursor.getLong(4));
                // bugset is read as a string here, so the budget goes out as text rather than a
                // JSON number.
                json.put("budget", cursor.getString(5));
                json.put("budgetType", cursor.getInt(6));
                json.put("budgetTime", cursor.getLong(7));
                json.put("templateBookId", cursor.getInt(8));
            } catch (JSONException e) {
                e.printStackTrace();

            }
            jsonArray.put(json);
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * 获取更新待提交数据
     *
     * @return
     */
    public JSONArray getUpdateCommitData() {
        JSONArray jsonArray = new JSONArray();
        String userId = Utils.getUserId() + "";
        // Cursor indexes follow this array: 1 is uuid and 2 is updateTime, which is why the puts
        // below read them out of order.
        String[] column = new String[]{"name", "uuid", "updateTime", "bugset", "bugsettype", "bugsetStartTime"};
        String whereClause = "isUpdate =? and userId =? and updateState =?";
        String[] config = new String[]{0 + "", userId, 1 + ""};
        Cursor cursor = db.query(TABLE_NAME, column, whereClause, config, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", cursor.getString(0));
                json.put("updateTime", cursor.getLong(2));
                json.put("uuid", cursor.getString(1));
                json.put("budget", cursor.getString(3));
                json.put("budgetType", cursor.getInt(4));
                json.put("budgetTime", cursor.getLong(5));
            } catch (JSONException e) {
                e.printStackTrace();

            }
            jsonArray.put(json);
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * 获取删除待提交数据
     *
     * @return
     */
    public JSONArray getDeleteCommitData() {
        JSONArray jsonArray = new JSONArray();
        String userId = Utils.getUserId() + "";
        String[] column = new String[]{"updateTime", "uuid"};
        String whereClause = "isUpdate =? and userId =? and updateState =?";
        // updateState 2 marks rows deleted locally but not yet reported; only updateTime and uuid
        // are sent for them.
        String[] config = new String[]{0 + "", userId, 2 + ""};
        Cursor cursor = db.query(TABLE_NAME, column, whereClause, config, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject json = new JSONObject();
            try {
                json.put("updateTime", cursor.getLong(0));
                json.put("uuid", cursor.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(json);
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * 修改待提交的数据的状态
     */
    public void modifyState() {
        String userId = Utils.getUserId() + "";
        ContentValues values = new ContentValues();
        values.put("isUpdate", 1);
        // Same filter as getAddCommitData, so this marks exactly the add and update rows that
        // method exports. Rows written between the export and this call would be marked too, even
        // though they were never sent.
        String whereClause = "isUpdate =? and userId =? and updateState in (?,?)";
        String[] config = new String[]{0 + "", userId, 0 + "", 1 + ""};
        // Rows the delete batch exported are left alone here; deleteData removes them.
        db.update(TABLE_NAME, values, whereClause, config);
    }

    /**
     * 删除数据
     */
    public void deleteData() {
        String userId = Utils.getUserId() + "";
        // Physically removes the delete-marked rows that getDeleteCommitData exported. Call it
        // only after the server has accepted that batch, or the delete is lost.
        String whereClause = "isUpdate=? and userId=? and updateState=?";
        String[] config = new String[]{0 + "", userId, 2 + ""};
        db.delete(TABLE_NAME, whereClause, config);
    }

    /**
     * Applies server rows: known uuids are updated and unknown ones inserted. Both get isUpdate 1,
     * so downloaded data is not exported again. userId comes from the payload's cusId, not from
     * Utils.getUserId().
     */
    public void addDatas(JSONArray json) {
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                // The existence check is by uuid through dbManger and is not limited to the
                // current user or to live rows.
                boolean isExist = dbManger.isExist(TABLE_NAME, object.optString("uuid"));
                if (isExist) {
                    ContentValues value = new ContentValues();
                    value.put("name", object.optString("name"));
                    value.put("uuid", object.optString("uuid"));
                    value.put("userId", object.optInt("cusId"));
                    value.put("createTime", object.optLong("insertTime"));
                    value.put("isUpdate", 1);
                    value.put("updateTime", object.optLong("updateTime"));
                    value.put("updateState", 1);
                    value.put("bugset", object.optDouble("budget"));
                    value.put("bugsettype", object.optInt("budgetType"));
                    value.put("bugsetStartTime", object.optLong("budgetTime"));
                    // Reverse of the export mapping: issystem 1 becomes local type 0 (main book),
                    // and anything else, including a missing key (optInt gives 0), becomes type 1.
                    value.put("type", object.optInt("issystem") == 1 ? 0 : 1);
                    value.put("modelType", object.optInt("templateBookId"));
                    // Overwrites only when the local copy is not newer. Example: local updateTime
                    // 200 and incoming 150 match no row, so the local edit survives; incoming 250
                    // replaces it.
                    dbManger.updateData(TABLE_NAME, value, "uuid=? and (updateTime<=? or updateTime is null)", new String[]{object.optString("uuid"), object.optLong("updateTime") + ""});
                } else {
                    ContentValues value = new ContentValues();
                    value.put("name", object.optString("name"));
                    value.put("uuid", object.optString("uuid"));
                    value.put("userId", object.optInt("cusId"));
                    value.put("createTime", object.optLong("insertTime"));
                    value.put("isUpdate", 1);
                    value.put("updateTime", object.optLong("updateTime"));
                    // New rows get updateState 0 and existing ones get 1. Since isUpdate is 1 on
                    // both, neither is selected by the export queries.
                    value.put("updateState", 0);
                    value.put("bugset", object.optString("budget"));
                    value.put("bugsettype", object.optInt("budgetType"));
                    value.put("bugsetStartTime", object.optLong("budgetTime"));
                    value.put("type", object.optInt("issystem") == 1 ? 0 : 1);
                    value.put("modelType", object.optInt("templateBookId"));
                    dbManger.insertData(TABLE_NAME, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void delDatas(JSONArray json) {
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                // Entries without a uuid are skipped rather than failing the whole batch.
                if (object == null || !object.has("uuid")) {
                    continue;
                }
                //同步删掉类别
                dbManger.markDeleteDate("BOOKCATEGORY", "bookId=?", new String[]{getAccountBookIdByUuid(object.optString("uuid")) + ""});
                // This removes every row with the uuid, with no user or isDel filter.
                dbManger.deleteDate(TABLE_NAME, "uuid=?", new String[]{object.optString("uuid")});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置待提交的数据状态
     */
    public void resetState() {
        // Flags every synced row of the current user as pending again (isUpdate 0), so the next
        // export sends the full set of books.
        String userId = Utils.getUserId() + "";
        ContentValues values = new ContentValues();
        values.put("isUpdate", 0);
        String whereClause = "isUpdate =? and userId =?";
        String[] config = new String[]{1 + "", userId};
        db.update(TABLE_NAME, values, whereClause, config);
    }

    /**
     * 获取待提交数据的条数
     *
     * @return
     */
    public int getCommitDataLength() {
        // Fallback user id string used when no current UserInfo exists. It differs from the
        // Utils.getUserId() source used elsewhere, so the two counts can refer to different users.
        String userId = "8888";
        if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
            userId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId() + "";
        }
        String[] column = new String[]{"isUpdate"};
        String whereClause = "isUpdate =? and userId =?";
        String[] config = new String[]{0 + "", userId + ""};
        // Counts all pending rows of the user (isUpdate 0) whatever their updateState, so pending
        // deletes are counted too.
        Cursor cursor = db.query(TABLE_NAME, column, whereClause, config, null, null, null, null);
        int len = 0;
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            len = cursor.getCount();
            cursor.close();
        }
        return len;
    }

    /**
     * 获取本地所有账本uuid
     *
     * @return
     */
    public JSONArray getBookUuids() {
        JSONArray jsonArray = new JSONArray();
        String userId = Utils.getUserId() + "";
        String[] column = new String[]{"uuid", "updateTime"};
        // In SQLite LIKE, _ matches any one character and % any run, and no ESCAPE is given. Names
        // beginning with ## followed by at least one more character are therefore left out.
        String whereClause = "userId =? and name not like '##_%'";
        String[] config = new String[]{userId};
        Cursor cursor = db.query(TABLE_NAME, column, whereClause, config, null, null, null, null);
        // The try covers the whole loop, so a JSONException stops reading. Rows already added stay
        // in the returned array, and the cursor is closed on both paths.
        try {
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put("uuid", cursor.getString(0));
                json.put("updateTime", cursor.getLong(1));
                jsonArray.put(json);
            }
            cursor.close();
        } catch (JSONException e) {
            cursor.close();
            e.printStackTrace();
        }
        return jsonArray;
    }
}
