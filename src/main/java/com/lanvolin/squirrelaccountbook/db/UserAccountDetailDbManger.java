/*
 * Keeps the local AccountDetail table in step with a remote copy for the current user
 * (Utils.getUserId). Rows with isUpdate 0 are pending, and updateState splits them into added (0),
 * edited (1) and deleted (2); the three get*CommitData methods turn each group into a JSON array
 * for upload. modifyState then sets isUpdate 1 on the added and edited rows, so it must run after
 * those reads or they return nothing. addDatas and delDatas apply rows coming the other way,
 * mapping accountUuid and local accountId through UserAccountDbManger. All methods share one
 * singleton and the one SQLiteDatabase it opens.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountDetailDbManger {
	private DbManger dbManger;
	/**
	 * Table name used by every query, update, insert and delete below.
	 */
	private String TABLE_NAME = "AccountDetail";
	/**
	 * Created by getInstece on its first call and reused after that.
	 */
	private static UserAccountDetailDbManger manger;
	private SQLiteDatabase db;

	private UserAccountDetailDbManger() {
		this.dbManger = DbManger.getInstence();
		// Opened once for the singleton's lifetime and shared by every query here; it is never
		// closed in this class.
		db = DatabaseManager.getInstance().openDatabase();
	}

	public static UserAccountDetailDbManger getInstece() {
		if (manger == null) {
			manger = new UserAccountDetailDbManger();
		}
		return manger;
	}

	/**
	 * Builds the upload batch of pending rows the user added locally (isUpdate 0, updateState 0).
	 * textInfo is sent as comment, localCreateTime as insertTime, and the local accountId as that
	 * account's uuid; photo is always sent empty.
	 */
	public JSONArray getAddCommitData() {
		JSONArray addJson = new JSONArray();
		// Concatenated to a String because SQLite selection arguments are strings.
		String personId = Utils.getUserId() + "";
		Cursor cursor = db.query(TABLE_NAME, null,
				"isUpdate=? and userId=? and updateState=?", new String[] { "0",
						personId, "0" }, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", cursor.getInt(cursor.getColumnIndex("type")));
				json.put("money", cursor.getString(cursor.getColumnIndex("money")));
				json.put("photo", "");
				json.put("comment", cursor.getString(cursor.getColumnIndex("textInfo")));
				json.put("bindName", cursor.getString(cursor.getColumnIndex("bindName")));
				json.put("bindId", cursor.getInt(cursor.getColumnIndex("bindId")));

				json.put("accountUuid", UserAccountDbManger
						.getInstece().getAccountUuidById(
								cursor.getInt(cursor.getColumnIndex("accountId"))));
				json.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
				json.put("updateTime",
						cursor.getLong(cursor.getColumnIndex("updateTime")));
				json.put("insertTime",
						cursor.getLong(cursor.getColumnIndex("localCreateTime")));
			} catch (JSONException e) {
				// If a put fails, the partly filled object is still appended below.
				e.printStackTrace();
			}
			addJson.put(json);
		}
		cursor.close();
		return addJson;
	}
	/**
	 * Same column mapping as getAddCommitData, but selects pending edited rows (updateState 1).
	 */
	public JSONArray getUpdateCommitData() {
		JSONArray updateJson = new JSONArray();
		String personId = Utils.getUserId() + "";
		Cursor cursor = db.query(TABLE_NAME, null,
				"isUpdate=? and userId=? and updateState=?", new String[] { "0",
						personId, "1" }, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", cursor.getInt(cursor.getColumnIndex("type")));
				json.put("money", cursor.getString(cursor.getColumnIndex("money")));
				json.put("photo", "");
				json.put("comment", cursor.getString(cursor.getColumnIndex("textInfo")));
				json.put("bindName", cursor.getString(cursor.getColumnIndex("bindName")));
				json.put("bindId", cursor.getInt(cursor.getColumnIndex("bindId")));

				json.put("accountUuid", UserAccountDbManger
						.getInstece().getAccountUuidById(
								cursor.getInt(cursor.getColumnIndex("accountId"))));
				json.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
				json.put("updateTime",
						cursor.getLong(cursor.getColumnIndex("updateTime")));
				json.put("insertTime",
						cursor.getLong(cursor.getColumnIndex("localCreateTime")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateJson.put(json);
		}
		cursor.close();
		return updateJson;
	}

	/**
	 * Deletion batch for pending rows with updateState 2; only uuid and updateTime are sent.
	 */
	public JSONArray getDeleteCommitData() {
		JSONArray deleteData = new JSONArray();
		String personId = Utils.getUserId() + "";
		Cursor cursor = db.query(TABLE_NAME, new String[] { "updateTime",
				"uuid" }, "isUpdate =? and userId =? and updateState =?",
				new String[] { "0", personId, "2" }, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject json = new JSONObject();
			try {
				// Read by position, so indices 0 and 1 must match the order of the projection
				// above.
				json.put("updateTime", cursor.getLong(0));
				json.put("uuid", cursor.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			deleteData.put(json);
		}
		cursor.close();
		return deleteData;
	}

	/**
	 * Marks pending added and edited rows as committed. Rows with updateState 2 keep isUpdate 0,
	 * so getDeleteCommitData and getCommitDataLength still count them.
	 */
	public void modifyState() {
		String personId = Utils.getUserId() + "";
		ContentValues values = new ContentValues();
		values.put("isUpdate", 1);
		db.update(TABLE_NAME, values,
				"isUpdate =? and userId =? and updateState in (?,?)",
				new String[] { "0", personId, "0", "1" });
	}

	/**
	 * Merges server rows by uuid: an existing row is overwritten and a new one is inserted. Both
	 * paths store isUpdate 1, so merged rows are not uploaded again.
	 */
	public void addDatas(JSONArray details) {
		try {
			for (int i = 0; i < details.length(); i++) {
				JSONObject details_data = details.getJSONObject(i);
				if (dbManger.isExist(TABLE_NAME,
						details_data.optString("uuid"))) {
					ContentValues update_values = new ContentValues();
					// The server refers to accounts by uuid; it is turned back into the local
					// account id here.
					update_values.put("accountId", UserAccountDbManger
							.getInstece().getAccountIdByUuid(
									details_data.optString("accountUuid")));
					update_values.put("type", details_data.optInt("type"));
					// userId comes from the current session, not from the JSON.
					update_values.put("userId", Utils.getUserId());
					update_values.put("bindId", details_data.optInt("bindId"));
					update_values.put("bindName",
							details_data.optString("bindName"));
					update_values.put("money",
							details_data.optString("money"));
					update_values.put("localCreateTime",
							details_data.optLong("insertTime"));
					update_values.put("textInfo",
							details_data.optString("comment"));
					update_values.put("localImagePath", "");
					update_values.put("remoteImagePath",
							details_data.optString("photo"));
					update_values.put("isDel", 0);
					update_values.put("isUpdate", 1);
					update_values.put("updateTime",
							details_data.optLong("updateTime"));
					update_values.put("updateState", 1);
					update_values.put("uuid", details_data.optString("uuid"));

					// Overwrites only a local row that is no newer than the incoming one. With
					// local updateTime 2000, incoming 1500 matches nothing and the local edit
					// survives; incoming 2500 overwrites it. A null local updateTime is always
					// overwritten.
					String orderclause = "uuid=? and (updateTime<=? or updateTime is null)";

					dbManger.updateData(TABLE_NAME, update_values, orderclause,
							new String[] { details_data.optString("uuid"),
									details_data.optLong("updateTime") + "" });
				} else {
					ContentValues insert_values = new ContentValues();
					insert_values.put("accountId", UserAccountDbManger
							.getInstece().getAccountIdByUuid(
									details_data.optString("accountUuid")));
					insert_values.put("type", details_data.optInt("type"));
					insert_values.put("userId", Utils.getUserId());
					insert_values.put("bindId", details_data.optInt("bindId"));
					insert_values.put("bindName",
							details_data.optString("bindName"));
					insert_values.put("money",
							details_data.optString("money"));
					insert_values.put("localCreateTime",
							details_data.optLong("insertTime"));
					insert_values.put("textInfo",
							details_data.optString("comment"));
					insert_values.put("localImagePath", "");
					insert_values.put("remoteImagePath",
							details_data.optString("photo"));
					insert_values.put("isDel", 0);
					insert_values.put("isUpdate", 1);
					insert_values.put("updateTime",
							details_data.optLong("updateTime"));
					// Inserted rows get updateState 0, while overwritten rows above get 1.
					insert_values.put("updateState", 0);
					insert_values.put("uuid", details_data.optString("uuid"));

					dbManger.insertData(TABLE_NAME, insert_values);
				}
			}
		} catch (JSONException e) {
			// getJSONObject throwing ends the loop; items already merged stay written.
			e.printStackTrace();
		}
	}

	/**
	 * Deletes local rows whose uuid matches an entry. Entries without uuid are skipped, and the
	 * match ignores userId.
	 */
	public void delDatas(JSONArray delete_data) {
		try {
			for (int i = 0; i < delete_data.length(); i++) {
				JSONObject obj = delete_data.getJSONObject(i);
				if (obj != null && obj.has("uuid")) {
					dbManger.deleteDate(TABLE_NAME, "uuid=?",
							new String[] { obj.optString("uuid") });
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts every pending row of the current user, deletions included. A null or empty cursor
	 * gives 0.
	 */
	public int getCommitDataLength() {
		String personId = Utils.getUserId() + "";
		Cursor cursor = db.query(TABLE_NAME, new String[] { "isUpdate" },
				"isUpdate =? and userId =?",
				new String[] { "0", personId + "" }, null, null, null, null);
		int result = 0;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			result = 0;
		} else {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * Lists uuid and updateTime for every row of the current user, whatever its sync flags. If a
	 * put fails, the rows gathered so far are returned.
	 */
	public JSONArray getUuidList() {
		JSONArray array = new JSONArray();
		String personId = Utils.getUserId() + "";
		Cursor cursor = db.query(TABLE_NAME, new String[] { "uuid",
				"updateTime" }, "userId =?", new String[] { personId }, null,
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject();
				json.put("uuid", cursor.getString(0));
				json.put("updateTime", cursor.getLong(1));
				array.put(json);
			}
			cursor.close();
		} catch (JSONException e) {
			cursor.close();
			e.printStackTrace();
		}
		return array;
	}

}
