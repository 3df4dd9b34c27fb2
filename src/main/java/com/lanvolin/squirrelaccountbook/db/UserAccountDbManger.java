/*
 * Manages a user's money accounts in the UserAccount table and their sync with a server. Each row
 * carries isUpdate, which is 0 while a local change still has to be sent, and updateState, which
 * is 0 for added, 1 for modified and 2 for deleted. The three commit-data getters collect pending
 * rows as JSON for upload, modifyState marks added and modified rows as sent, and addDatas and
 * delDatas apply rows received from the server. firstLogin seeds five default accounts for a user
 * with no rows. The commit queries, modifyState, firstLogin and getUuidList are limited to
 * Utils.getUserId(), while lookups and deletions by _id or uuid are not.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountDbManger {
  private static UserAccountDbManger manger;
  private String TABLE_USERACCOUNT = "UserAccount";
  /**
   * Helper used by addDatas and delDatas for existence checks, inserts, updates and deletes; the
   * read methods use db directly.
   */
  private DbManger dbManger = null;
  private SQLiteDatabase db = null;

  private UserAccountDbManger() {
    dbManger = DbManger.getInstence();
    db = DatabaseManager.getInstance().openDatabase();

  }

  /**
   * Builds the singleton on first call; the constructor fetches both the DbManger helper and the
   * database handle.
   */
  public static UserAccountDbManger getInstece() {
    if (manger == null) {
      manger = new UserAccountDbManger();
    }
    return manger;
  }

  /**
   * 获取删除的记录
   */
  public JSONArray getDeleteCommitData() {
    JSONArray array = new JSONArray();
    String userId = Utils.getUserId() + "";
    // Selects rows deleted locally (updateState 2) that are still unsent (isUpdate 0); each JSON
    // object carries only updateTime and uuid.
    Cursor c = db.query(TABLE_USERACCOUNT, new String[] { "updateTime", "uuid" },
      "isUpdate =? and userId =? and updateState =?", new String[] { "0", userId, "2" }, null,
      null, null, null);
    while (c.moveToNext()) {
      long updateTime = c.getLong(0);
      String uuid = c.getString(1);
      JSONObject json = new JSONObject();
      try {
        json.put("updateTime", updateTime);
        json.put("uuid", uuid);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      array.put(json);
    }
    c.close();
    return array;
  }

  /**
   * 被服务器上传的添加记录
   */
  public JSONArray getAddCommitData() {
    JSONArray array = new JSONArray();
    String userId = Utils.getUserId() + "";
    // getUpdateCommitData uses the same column-to-key mapping, and addDatas reads it back:
    // isReckon to isCount, type to typeIndex, image_s to imageSelected, localCreateTime to
    // insertTime, accountIndex to orders. Renaming a key on one side breaks the round trip.
    Cursor c = db.query(TABLE_USERACCOUNT, null, "isUpdate =? and userId =? and updateState =?",
      new String[] { "0", userId, "0" }, null, null, null, null);
    while (c.moveToNext()) {
      JSONObject temp = new JSONObject();
      try {
        temp.put("isCount", c.getInt(c.getColumnIndex("isReckon")));
        temp.put("typeIndex", c.getInt(c.getColumnIndex("type")));
        temp.put("name", c.getString(c.getColumnIndex("name")));
        temp.put("imageSelected", c.getString(c.getColumnIndex("image_s")));
        temp.put("image", c.getString(c.getColumnIndex("image")));
        temp.put("uuid", c.getString(c.getColumnIndex("uuid")));
        temp.put("updateTime", c.getLong(c.getColumnIndex("updateTime")));
        temp.put("insertTime", c.getLong(c.getColumnIndex("localCreateTime")));
        temp.put("orders", c.getInt(c.getColumnIndex("accountIndex")));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      array.put(temp);
    }
    c.close();
    return array;
  }

  /**
   * 被服务器上传的修改记录
   */
  public JSONArray getUpdateCommitData() {
    JSONArray array = new JSONArray();
    String userId = Utils.getUserId() + "";
    // Differs from getAddCommitData only in the updateState value: 1, for rows modified locally.
    Cursor c = db.query(TABLE_USERACCOUNT, null, "isUpdate =? and userId =? and updateState =?",
      new String[] { "0", userId, "1" }, null, null, null, null);
    while (c.moveToNext()) {
      JSONObject temp = new JSONObject();
      try {
        temp.put("isCount", c.getInt(c.getColumnIndex("isReckon")));
        temp.put("typeIndex", c.getInt(c.getColumnIndex("type")));
        temp.put("name", c.getString(c.getColumnIndex("name")));
        temp.put("imageSelected", c.getString(c.getColumnIndex("image_s")));
        temp.put("image", c.getString(c.getColumnIndex("image")));
        temp.put("uuid", c.getString(c.getColumnIndex("uuid")));
        temp.put("updateTime", c.getLong(c.getColumnIndex("updateTime")));
        temp.put("insertTime", c.getLong(c.getColumnIndex("localCreateTime")));
        temp.put("orders", c.getInt(c.getColumnIndex("accountIndex")));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      array.put(temp);
    }
    c.close();
    return array;
  }

  /**
   * 提交成功后修改本地记录，
   */
  public void modifyState() {
    String userId = Utils.getUserId() + "";
    ContentValues cv = new ContentValues();
    // Sets isUpdate to 1 only for updateState 0 and 1, so pending deletions (state 2) stay unsent
    // and still appear in getDeleteCommitData and getCommitDataLength. Once this runs, those rows
    // no longer appear in getAddCommitData or getUpdateCommitData, so read those first.
    cv.put("isUpdate", 1);
    db.update(TABLE_USERACCOUNT, cv, "isUpdate =? and userId =? and updateState in (?,?)",
      new String[] { "0", userId, "0", "1" });

  }

  /**
   * 初始账户
   */
  public void firstLogin() {
    // Counts this user's accounts; the seed runs only when the count is 0, so a second call after
    // seeding inserts nothing.
    String isFirst = "select Count(*) from UserAccount where userId="
      + Utils.getUserId();
    // Prefix of each seed statement; its column list fixes the order of the values appended below.
    String insterInitData = "insert into "+TABLE_USERACCOUNT+" (name,userId,image,image_s,type,isReckon,isDel,isUpdate,updateTime,updateState,uuid,accountIndex,localCreateTime) values ('";
    Cursor c = db.rawQuery(isFirst, null);
    if (c != null) {
      while (c.moveToNext()) {
        int accountCount = c.getInt(0);
        if (accountCount == 0) {
          int userId = Utils.getUserId();
          // The values follow the column list: name, userId, image 'zh_xianjin_h', image_s
          // 'zh_xianjin', type 0, isReckon 0, isDel 0, isUpdate 0, updateTime 0, updateState 0,
          // uuid, accountIndex -1, localCreateTime now. Because isUpdate and updateState are both
          // 0, getAddCommitData picks up each seeded account as a pending add.
          String inituser1 = insterInitData + "现金'," + userId
            + ",'zh_xianjin_h','zh_xianjin',0,0,0,0,0,0,'"
            + Utils.createUserAccountUuid("现金", userId) + "',-1," + System.currentTimeMillis() + ")";
          String inituser2 = insterInitData + "储蓄卡'," + userId
            +
            ",'zh_chuxuka_h','zh_chuxuka',1,0,0,0,0,0,'"
            + Utils.createUserAccountUuid("储蓄卡", userId) + "',-1," + System.currentTimeMillis()
            + ")";
          // Each uuid comes from Utils.createUserAccountUuid with the account name and userId;
          // getDefaultAccountId computes the "现金" uuid the same way to find that row again.
          String inituser3 = insterInitData + "信用卡'," + userId
              +
              ",'zh_xinyongka_h','zh_xinyongka',2,0,0,0,0,0,'"
              + Utils.createUserAccountUuid("信用卡", userId) + "',-1," + System.currentTimeMillis()
            + ")";
          // The last two seeds share image, image_s and type 3; they differ only in name and uuid.
          String inituser4 = insterInitData + "支付宝'," + userId
              +
              ",'zh_wangluo_h','zh_wangluo',3,0,0,0,0,0,'"
              + Utils.createUserAccountUuid("支付宝", userId) + "',-1," + System.currentTimeMillis()
            + ")";
          String inituser5 = insterInitData + "微信'," + userId
              +
              ",'zh_wangluo_h','zh_wangluo',3,0,0,0,0,0,'"
              + Utils.createUserAccountUuid("微信", userId) + "',-1," + System.currentTimeMillis() + ")";

          db.execSQL(inituser1);
          db.execSQL(inituser2);
          db.execSQL(inituser3);
          db.execSQL(inituser4);
          db.execSQL(inituser5);
        }
      }
      c.close();
    }
  }

  /**
   * 添加数据（增量更新）
   */
  public void addDatas(JSONArray data) {
    try {
      for (int i = 0; i < data.length(); i++) {
        JSONObject json = data.getJSONObject(i);
        // Rows found by uuid are updated and all others are inserted; the check uses uuid alone,
        // not userId.
        if (dbManger.isExist(TABLE_USERACCOUNT, json.optString("uuid"))) {
          // 如果存在，判断时间看是否需要更新
          ContentValues cv = new ContentValues();
          cv.put("name", json.optString("name"));
          cv.put("userId", Utils.getUserId());
          cv.put("image", json.optString("image"));
          cv.put("image_s", json.optString("imageSelected"));
          cv.put("type", json.optInt("typeIndex"));
          cv.put("isReckon", json.optInt("isCount"));
          cv.put("isDel", 0);
          // isUpdate 1 marks server data as already synced, so the commit queries do not send it
          // back.
          cv.put("isUpdate", 1);
          cv.put("updateTime", json.optLong("updateTime"));
          cv.put("localCreateTime", json.optLong("insertTime"));
          cv.put("updateState", 1);
          cv.put("uuid", json.optString("uuid"));
          cv.put("accountIndex", json.optInt("orders"));

          // This condition keeps newer local edits: an incoming updateTime of 150 overwrites a
          // local row at 100 or with a null updateTime, but not a row at 200.
          dbManger.updateData(TABLE_USERACCOUNT, cv, "uuid=? and (updateTime<=? or updateTime is null)", new String[]{json.optString("uuid"), json.optLong("updateTime")+""});

        } else {
          // 不存在，直接插入
          ContentValues cv = new ContentValues();
          cv.put("name", json.optString("name"));
          cv.put("userId", Utils.getUserId());
          cv.put("image", json.optString("image"));
          cv.put("image_s", json.optString("imageSelected"));
          cv.put("type", json.optInt("typeIndex"));
          cv.put("isReckon", json.optInt("isCount"));
          cv.put("isDel", 0);
          cv.put("isUpdate", 1);
          cv.put("updateTime", json.optLong("updateTime"));
          cv.put("localCreateTime", json.optLong("insertTime"));
          // Inserted server rows get updateState 0 with isUpdate 1, so they count as adds that are
          // already synced.
          cv.put("updateState", 0);
          cv.put("uuid", json.optString("uuid"));
          cv.put("accountIndex", json.optInt("orders"));
          dbManger.insertData(TABLE_USERACCOUNT, cv);
        }

      }
    } catch (JSONException e) {
      // Missing fields do not throw, because optString gives "" and optInt and optLong give 0. A
      // non-object entry makes getJSONObject throw, which ends the loop, so the entries after it
      // are not applied.
      e.printStackTrace();
    }
  }

  /**
   * 根据服务器端数据删除本地记录
   */
  public void delDatas(JSONArray data) {
    try {
      for (int i = 0; i < data.length(); i++) {
        JSONObject json = data.getJSONObject(i);
        // Entries without a uuid are skipped; the matching row is removed outright, in any user's
        // rows, without setting isDel.
        if (json != null && json.has("uuid"))
          dbManger.deleteDate(TABLE_USERACCOUNT, "uuid=?", new String[]{json.optString("uuid")});
      }
    } catch (JSONException e) {
      // As in addDatas, a non-object entry stops processing of the rest.
      e.printStackTrace();
    }
  }

  /**
   * 获取需要提交的数据长度
   */
  public int getCommitDataLength() {
    int length = 0;
    String userId = Utils.getUserId() + "";
    // Counts every unsent row of this user, deletions included, so the count can stay above zero
    // after modifyState while deletions are pending.
    Cursor album = db.query(TABLE_USERACCOUNT, new String[] { "isUpdate" },
      "isUpdate =? and userId =?", new String[] { "0", userId + "" }, null, null, null, null);

    // Returns 0 both for no rows and for a null cursor; the cursor is closed on each branch.
    if (album != null && album.getCount() != 0) {
      length = album.getCount();
      album.close();
    } else {
      if (album != null) {
        album.close();
      }
    }
    return length;
  }

  /**
   * 获取所有uuid;
   */
  public JSONArray getUuidList() {
    JSONArray array = new JSONArray();
    String userId = Utils.getUserId() + "";
    // Lists every row of this user together with its updateTime, whatever its sync state.
    Cursor album = db.query(TABLE_USERACCOUNT, new String[] { "uuid", "updateTime" },
      "userId =?", new String[] { userId }, null, null, null, null);
    try {
      while (album.moveToNext()) {
        JSONObject object = new JSONObject();
        object.put("uuid", album.getString(0));
        object.put("updateTime", album.getLong(1));
        array.put(object);
      }
      album.close();
    } catch (JSONException e) {
      // On a JSONException the cursor is closed and the entries collected so far are returned.
      album.close();
      e.printStackTrace();
    }
    return array;
  }

  /**
   * 根据uuid获取账户id
   *
   * @return 账户id,错误返回-1
   */
  public int getAccountIdByUuid(String uuid) {
    String sql = "select _id from " + TABLE_USERACCOUNT + " where uuid=?";
    // Stays -1 when no row has this uuid; if several rows do, the last one read wins.
    int _id = -1;
    Cursor c = db.rawQuery(sql, new String[] { uuid });
    if (c != null) {
      while (c.moveToNext()) {
        _id = c.getInt(0);
      }
      c.close();
    }
    return _id;
  }

  /**
   * 根据账户id获取账户实体对象
   */
  public UserAccountInfo getAccountInfoById(int id) {
    String sql = "select * from " + TABLE_USERACCOUNT + " where _id=?";
    Cursor c = db.rawQuery(sql, new String[] { id + "" });
    // Returns null when no row has this _id; company, cardNumber and currency are also read,
    // although the sync JSON does not carry them.
    UserAccountInfo info = null;
    if (c != null) {
      while (c.moveToNext()) {
        info = new UserAccountInfo();
        info.set_id(c.getInt(c.getColumnIndex("_id")));
        info.setName(c.getString(c.getColumnIndex("name")));
        info.setUserId(c.getInt(c.getColumnIndex("userId")));
        info.setImage(c.getString(c.getColumnIndex("image")));
        info.setImage_s(c.getString(c.getColumnIndex("image_s")));
        info.setType(c.getInt(c.getColumnIndex("type")));
        info.setIsReckon(c.getInt(c.getColumnIndex("isReckon")));
        info.setIsDel(c.getInt(c.getColumnIndex("isDel")));
        info.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
        info.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
        info.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
        info.setUuid(c.getString(c.getColumnIndex("uuid")));
        info.setAccountIndex(c.getInt(c.getColumnIndex("accountIndex")));
        info.setLocalCreateTime(c.getLong(c.getColumnIndex("localCreateTime")));
        info.setCompany(c.getString(c.getColumnIndex("company")));
        info.setCardNumber(c.getString(c.getColumnIndex("cardNumber")));
        info.setCurrency(c.getString(c.getColumnIndex("currency")));
      }
      c.close();
    }
    return info;
  }

  /**
   * 根据账户id获取账户名称
   */
  public String getAccountNameById(int _id) {
    String sql = "select name from " + TABLE_USERACCOUNT + " where _id=?";
    Cursor c = db.rawQuery(sql, new String[] { _id + "" });
    // Stays "" when no row matches, so a missing account looks the same to callers as an empty
    // name.
    String name = "";
    if (c != null) {
      while (c.moveToNext()) {
        name = c.getString(0);
      }
      c.close();
    }
    return name;
  }

  /**
   * 根据id获取UUID
   */
  public String getAccountUuidById(int _id) {
    // _id is an int, so concatenating it into the SQL gives a plain numeric comparison; the result
    // is "" when no row is found.
    String sql = "select uuid from " + TABLE_USERACCOUNT + " where _id=" + _id;
    Cursor c = db.rawQuery(sql, null);
    String uuid = "";
    if (c != null) {
      while (c.moveToNext()) {
        uuid = c.getString(0);
      }
      c.close();
    }
    return uuid;
  }

  public int getDefaultAccountId() {
    // Finds the "现金" account seeded by firstLogin by computing its uuid from that name and the
    // current user id; returns -1 if the account is absent.
    String sql = "select _id from " + TABLE_USERACCOUNT + " where uuid=?";
    Cursor c = db.rawQuery(sql,
      new String[] { Utils.createUserAccountUuid("现金", Utils.getUserId()) });
    int _id = -1;
    if (c != null) {
      while (c.moveToNext()) {
        _id = c.getInt(0);
      }
      c.close();
    }
    return _id;
  }
}
