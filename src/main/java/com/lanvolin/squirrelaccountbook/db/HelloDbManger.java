/*
 * Stores launch-screen image records per user in the HELLO table, using one shared SQLiteDatabase
 * handle obtained when the singleton is first built. insert skips a row whose imageUrl and userId
 * pair already exists, and update rewrites the row matching that same pair. The two get methods
 * read rows back into HelloBean objects. Every method is reached through getInstece, because the
 * constructor is private.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.bean.HelloBean;

public class HelloDbManger {
  /**
   * Created lazily by getInstece and then shared by every caller; it holds the database handle for
   * the life of the process.
   */
  private static HelloDbManger manger;
  private String TABLE_NAME = "HELLO";
  /**
   * Opened once in the constructor and not closed in this class, so all calls reuse the same
   * handle.
   */
  private SQLiteDatabase db = null;

  private HelloDbManger() {
    db = DatabaseManager.getInstance().openDatabase();
  }

  public static HelloDbManger getInstece() {
    if (manger == null) {
      manger = new HelloDbManger();
    }
    return manger;
  }

  /**
   * 添加启动图对象（同一用户同一图片地址已存在时不插入）
   */
  public void insert(HelloBean helloBean) {
    ContentValues cv = new ContentValues();
    cv.put("imageUrl", helloBean.getImageUrl());
    cv.put("userId", helloBean.getUserId());
    cv.put("insertTime", helloBean.getInsertTime());
    cv.put("textInfo", helloBean.getTextInfo());
    cv.put("link", helloBean.getLink());
    cv.put("localImageUrl", helloBean.getLocalImageUrl());
    // Looks for an existing row with the same imageUrl and userId; userId is bound as a string by
    // appending "" to the int.
    String sql = "select imageUrl from " + TABLE_NAME + " where imageUrl=? and userId=?";
    Cursor c = db.rawQuery(sql, new String[] { helloBean.getImageUrl(), helloBean.getUserId() + "" });
    if (c != null) {
      // Inserts only when the lookup found no row (count 0 or -1); if rawQuery returned a null
      // cursor, nothing is inserted.
      if (c.getCount() == 0 || c.getCount() == -1) {
        db.insert(TABLE_NAME, null, cv);
      }
      c.close();
    }
  }

  /**
   * 根据图片地址更新启动图对象
   */
  public void update(HelloBean helloBean) {
    ContentValues cv = new ContentValues();
    cv.put("imageUrl", helloBean.getImageUrl());
    cv.put("userId", helloBean.getUserId());
    cv.put("insertTime", helloBean.getInsertTime());
    cv.put("textInfo", helloBean.getTextInfo());
    cv.put("link", helloBean.getLink());
    cv.put("localImageUrl", helloBean.getLocalImageUrl());
    // Matches on imageUrl and userId, so only this user's row for that image is rewritten.
    db.update(TABLE_NAME, cv, "imageUrl=? and userId=?",
      new String[] { helloBean.getImageUrl(), helloBean.getUserId() + "" });
  }

  /**
   * 获取最后一条启动图
   */
  public HelloBean get(int userId) {
    // The rows come in ascending insertTime order, and the loop below replaces helloBean on every
    // row, so the result is the row with the largest insertTime. For example, rows at 100 and 300
    // yield the 300 row. Returns null when the user has no rows.
    String sql = "select * from " + TABLE_NAME + " where userId=? order by insertTime asc";
    Cursor c = db.rawQuery(sql, new String[] { userId + "" });
    HelloBean helloBean = null;
    if (c != null) {
      while (c.moveToNext()) {
        helloBean = new HelloBean();
        helloBean.setId(c.getInt(c.getColumnIndex("_id")));
        helloBean.setTextInfo(c.getString(c.getColumnIndex("textInfo")));
        helloBean.setUserId(c.getInt(c.getColumnIndex("userId")));
        helloBean.setInsertTime(c.getLong(c.getColumnIndex("insertTime")));
        helloBean.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
        helloBean.setLocalImageUrl(c.getString(c.getColumnIndex("localImageUrl")));
        helloBean.setLink(c.getString(c.getColumnIndex("link")));
      }
      c.close();
    }
    return helloBean;
  }

  /**
   * 根据用户和图片地址获取启动图对象
   */
  public HelloBean get(int userId, String imageUrl) {
    // The loop keeps whichever row comes last in this descending order; returns null when no row
    // matches both userId and imageUrl.
    String sql = "select * from " + TABLE_NAME
      + " where userId=? and imageUrl=? order by insertTime desc";
    Cursor c = db.rawQuery(sql, new String[] { userId + "", imageUrl });
    HelloBean helloBean = null;
    if (c != null) {
      while (c.moveToNext()) {
        helloBean = new HelloBean();
        helloBean.setId(c.getInt(c.getColumnIndex("_id")));
        helloBean.setTextInfo(c.getString(c.getColumnIndex("textInfo")));
        helloBean.setUserId(c.getInt(c.getColumnIndex("userId")));
        helloBean.setInsertTime(c.getLong(c.getColumnIndex("insertTime")));
        helloBean.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
        helloBean.setLocalImageUrl(c.getString(c.getColumnIndex("localImageUrl")));
        helloBean.setLink(c.getString(c.getColumnIndex("link")));
      }
      c.close();
    }
    return helloBean;
  }
}
