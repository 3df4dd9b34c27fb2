/*
 * Syncs the current user's rows in the LABLE table with a server. getAddCommitData and
 * getDeleteCommitData turn rows still marked isUpdate=0 into JSON: updateState 0 or 1 for inserts
 * and edits, 2 for deletions. modifyState sets the pending insert and edit rows to isUpdate=1, and
 * deleteData removes the pending deletions. addDatas and delDatas apply server data by uuid, and
 * resetState returns every flagged row to isUpdate=0. Reads and bulk updates use this class's own
 * database handle; per-row writes in the merge go through the DbManger singleton.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：记账标签的数据库操作方法
 */
public class AccountLabelDbManger {
	/**
	 * Single shared instance, created on the first getInstence call and reused afterwards.
	 */
	private static AccountLabelDbManger manger = null;
	private static final String TABLE_NAME = "LABLE";
	private DbManger dbManger = null;
	private SQLiteDatabase db = null;

	public static AccountLabelDbManger getInstence() {
		if (manger == null) {
			manger = new AccountLabelDbManger();
			
		}
		return manger;
	}

	/**
	 * Public, so extra instances can be built; each one takes a handle from
	 * DatabaseManager.openDatabase().
	 */
	public AccountLabelDbManger() {
		dbManger = DbManger.getInstence();
		db = DatabaseManager.getInstance().openDatabase();
	}
	/**
	 * Newest updateTime among this user's rows already flagged isUpdate=1; the aggregate gives one
	 * row, so the loop reads at most one value, and the result stays 0 when the cursor has no
	 * rows.
	 */
	public long getMaxUpdateTime(){
		String sql  = "select max(updateTime) from LABLE where userId=? and isUpdate=?";
		Cursor cursor = db.rawQuery(sql, new String[]{Utils.getUserId()+"","1"});
		long maxUpdateTime = 0;
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				maxUpdateTime = cursor.getLong(0);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return maxUpdateTime;
	}

	// 获取提交服务器的插入数据
	public JSONArray getAddCommitData() {
		JSONArray jsonArray = new JSONArray();
		String userId = Utils.getUserId() + "";
		Cursor cursor = db
				.query(TABLE_NAME, new String[] { "Content", "Count", "uuid",
						"localCreateTime", "updateTime" },
						"isUpdate =? and userId =? and updateState in(?,?)",
						new String[] { "0", userId, "0", "1" }, null, null,
						null, null);
		while (cursor.moveToNext()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", cursor.getString(0));
				jsonObject.put("uuid", cursor.getString(2));
				jsonObject.put("count", cursor.getInt(1));
				jsonObject.put("insertTime", cursor.getLong(3));
				jsonObject.put("updateTime", cursor.getString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		cursor.close();
		return jsonArray;
	}

	// 获取提交服务器的删除数据
	public JSONArray getDeleteCommitData() {
		JSONArray jsonArray = new JSONArray();
		String userId = Utils.getUserId() + "";
		Cursor cursor = db.query(TABLE_NAME, new String[] { "updateTime",
				"uuid" }, "isUpdate =? and userId =? and updateState =?",
				new String[] { "0", userId, "2" }, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("updateTime", cursor.getLong(0));
				jsonObject.put("uuid", cursor.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		cursor.close();
		return jsonArray;
	}

	// 修改服务器请求之前的增删改数据的更新状态
	public void modifyState() {
		String userId = Utils.getUserId() + "";
		ContentValues values = new ContentValues();
		values.put("isUpdate", 1);
		db.update(TABLE_NAME, values,
				"isUpdate =? and userId =? and updateState in (?,?)",
				new String[] { "0", userId, "0", "1" });
	}

	// 服务器提交之后删除数据
	public void deleteData() {
		String userId = Utils.getUserId() + "";
		db.delete(TABLE_NAME, "isUpdate =? and userId =? and updateState =?",
				new String[] { "0", userId, "2" });
	}

	// 添加服务器返回的数据
	public void addDatas(JSONArray jsonArray) {
		Cursor cursor = null;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				long updateTime = 0;
				String uuid = "";
				long serverUpdateTime = jsonObject.optLong("updateTime");
				cursor = db.query(TABLE_NAME, new String[] { "uuid",
						"updateTime" }, "uuid=?",
						new String[] { jsonObject.optString("uuid") }, null,
						null, null);
				if (cursor != null && cursor.getCount() != 0) {

					// If several rows share a uuid, the last one read sets updateTime and uuid.
					while (cursor.moveToNext()) {
						updateTime = cursor.getLong(1);
						uuid = cursor.getString(0);
					}
					cursor.close();
				}
				if (updateTime == 0 || Utils.isBlank(uuid)
						|| serverUpdateTime == 0) {
					dbManger.deleteDate(TABLE_NAME, "uuid=?",
							new String[] { uuid });
					ContentValues values = new ContentValues();
					values.put("Content", jsonObject.optString("name"));
					values.put("Count", jsonObject.optInt("count"));
					values.put("userId", Utils.getUserId());
					values.put("isUpdate", 1);
					values.put("updateTime", jsonObject.optLong("updateTime"));
					values.put("updateState", 0);
					values.put("uuid", jsonObject.optString("uuid"));
					values.put("localCreateTime",
							jsonObject.optLong("insertTime"));
					dbManger.insertData(TABLE_NAME, values);
				} else if (updateTime < serverUpdateTime) {
					ContentValues values = new ContentValues();
					values.put("Content", jsonObject.optString("name"));
					values.put("Count", jsonObject.optInt("count"));
					values.put("userId", Utils.getUserId());
					values.put("isUpdate", 1);
					values.put("updateTime", jsonObject.optLong("updateTime"));
					values.put("updateState", 1);
					values.put("uuid", jsonObject.optString("uuid"));
					values.put("localCreateTime",
							jsonObject.optLong("insertTime"));
					dbManger.updateData(TABLE_NAME, values, "uuid=?",
							new String[] { uuid });
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 删除服务器返回的数据
	public void delDatas(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null && jsonObject.has("uuid")) {
					dbManger.deleteDate(TABLE_NAME, "uuid=?",
							new String[] { jsonObject.optString("uuid") });
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 重置请求服务器之前的数据更新状态
	public void resetState() {
		String userId = Utils.getUserId() + "";
		ContentValues values = new ContentValues();
		values.put("isUpdate", 0);
		db.update(TABLE_NAME, values, "isUpdate =? and userId =?",
				new String[] { "1", userId });
	}

	/*
	 * 获取未更新的和未删除的数据条数
	 */
	public int getCommitDataLength() {
		String userId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			userId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId()
					+ "";
		}
		Cursor cursor = db.query(TABLE_NAME, new String[] { "isUpdate" },
				"isUpdate =? and userId =?", new String[] { "0", userId + "" },
				null, null, null, null);
		int count = 0;
		if (cursor != null && cursor.getCount() != 0) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}
	// 获取全部的标签uuid,updateTime
		public JSONArray getLabelUuids() {
			JSONArray jsonArray = new JSONArray();
			String userId = Utils.getUserId() + "";
			Cursor cursor = db.query(TABLE_NAME, new String[] { "uuid",
					"updateTime" }, "userId =?", new String[] { userId }, null,
					null, null, null);
			try {
				while (cursor.moveToNext()) {
					JSONObject object = new JSONObject();
					object.put("uuid", cursor.getString(0));
					object.put("updateTime", cursor.getLong(1));
					jsonArray.put(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return jsonArray;
		}

}
