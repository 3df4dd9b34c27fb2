/*
 * Wraps one SQLiteDatabase handle, taken from DatabaseManager, in a lazily created singleton. Its
 * thin insert, update, query and delete helpers are used here and by AccountLabelDbManger. It also
 * holds account routines. markDeleteDate sets the sync columns isUpdate, updateState and isDel,
 * and claimDate moves rows stored under userId "8888" to a real user and rebuilds their uuids.
 * createNewUserAndBook seeds a new user's default book, its book categories and five accounts.
 * setCategoryOrder saves each book's category order as JSON through SharePreferenceHelp.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbManger {
	private static DbManger dbManger = null;
	private SQLiteDatabase db = null;

	public static DbManger getInstence() {
		if (dbManger == null) {
			dbManger = new DbManger();
		}
		return dbManger;
	}

	/**
	 * Private, so getInstence is the only way to get an instance.
	 */
	private DbManger() {
		db = DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * 
	 * 方法描述：插入数据
	 *
	 * @param tableName :表名
	 * @param values :插入的值
	 * 
	 * @return
	 */
	public long insertData(String tableName, ContentValues values) {
		return db.insert(tableName, null, values);
	}

	/**
	 * 
	 * 方法描述：对特定的某条数据进行修改
	 * 
	 * 
	 * @param tableName:表名
	 * @param values:修改的属性值
	 * @param whereClause:条件
	 * @param whereArgs:条件值
	 * 
	 * @return
	 */
	public boolean updateData(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		// True when at least one row changed; zero matched rows gives false.
		return (db.update(tableName, values, whereClause, whereArgs)) > 0;
	}

	/**
	 * 
	 * 方法描述：查询数据
	 * 
	 * @param tableName:表名
	 * @param selection:条件
	 * @param selectionArgs:条件值
	 * @param orderBy:排序
	 * 
	 * 
	 * @return 游标
	 */
	public Cursor selctorDate(String tableName, String selection,
			String[] selectionArgs, String orderBy) {

		// A null projection returns all columns; the caller must close the cursor.
		return db.query(tableName, null, selection, selectionArgs, null, null,
				orderBy);
	}

	/**
	 * 
	 * 方法描述：查询数据
	 * 
	 * @param tableName:表名
	 * @param selection:条件
	 * @param selectionArgs:条件值
	 * @param orderBy:排序
	 * @param limit:限制返回的市条数
	 * 
	 * @return 游标
	 */
	public Cursor selctorDate(String tableName, String selection,
			String[] selectionArgs, String orderBy, String limit) {

		return db.query(tableName, null, selection, selectionArgs, null, null,
				orderBy, limit);
	}

	/**
	 * 
	 * 方法描述：查询数据
	 *
	 * @param tableName:表名
	 * 
	 * @param selection:条件
	 * @param selectionArgs:条件值
	 * 
	 * @return 游标
	 */
	public Cursor selctorDate(String tableName, String selection,
			String[] selectionArgs) {

		// Fixed order by _id ascending, so callers get rows in insertion order of their ids.
		return db.query(tableName, null, selection, selectionArgs, null, null,
				"_id asc");
	}

	/**
	 * Raw SQL with positional ? arguments; the caller owns and closes the returned cursor.
	 */
	public Cursor selctorDate(String sql, String[] selectionArgs) {

		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * 
	 * 方法描述：删除数据
	 *
	 * @param tableName:表名
	 * @param selection:删除的条件
	 * @param selectionArgs:条件值
	 */
	public void deleteDate(String tableName, String selection,
			String[] selectionArgs) {
		db.delete(tableName, selection, selectionArgs);
	}

	public void execSQl(String sql) {
		db.execSQL(sql);
	}
	/**
	 * 
	 * 方法描述：标记删除记录
	 *
	 * @param tableName:表名
	 * @param selection:删除的条件
	 * @param selectionArgs:条件值
	 */
	public void markDeleteDate(String tableName, String selection,
			String[] selectionArgs) {
		ContentValues values = new ContentValues();
		values.put("isUpdate", 0);
		values.put("updateState", 2);
		values.put("isDel", 1);
		values.put("updateTime", System.currentTimeMillis());
		db.update(tableName, values, selection, selectionArgs);
	}

	/**
	 * 
	 * 方法描述：根据UUID删除数据
	 *
	 * @param tableName:表名
	 * @param uuid:标记
	 * 
	 * @return
	 */
	public boolean deleteDateByUuid(String tableName, String uuid) {
		// True only when at least one row with that uuid was removed.
		return db.delete(tableName, "uuid = ?", new String[] { uuid }) > 0;
	}

	/**
	 * 
	 * 方法描述：根据userId得到tablename中的数据的数目
	 * 
	 * @param tableName
	 * @param userId
	 * 
	 * @return
	 */
	public int getTableCountByUserId(String tableName, String userId) {
		// Fetches every matching row only to read the cursor count; the descending order does not
		// change the count.
		Cursor c = db.query(tableName, null, "userId=?", new String[] { userId },
				null, null, "_id desc");
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * 
	 * 方法描述：将userId为8888的数据认领到指定用户
	 *
	 * @param userId
	 */
	public void claimDate(int userId) {
		ContentValues values = new ContentValues();

		values.put("userId", userId);
		db.update("MESSAGE", values, "userId=?", new String[] { "8888" });
		db.update("TASK", values, "userId=?", new String[] { "8888" });
		// The same ContentValues is reused, so from here on every update also carries the sync
		// columns added to it.
		values.put("updateState", 1);
		values.put("updateTime", System.currentTimeMillis());
		values.put("isUpdate", 0);
		db.update("ACCOUNT", values, "userId=?", new String[] { "8888" });

		db.update("ACCOUNTBOOK", values, "userId=?", new String[] { "8888" });
		db.update("BOOKCATEGORY", values, "userId=?", new String[] { "8888" });
		db.update("CATEGORY", values, "userId=?", new String[] { "8888" });
		db.update("LABLE", values, "userId=?", new String[] { "8888" });
		db.update("UserAccount", values, "userId=?", new String[] { "8888" });
		db.update("AUTOACCOUNT", values, "userId=?", new String[] { "8888" });
		db.update("AccountDetail", values, "userId=?", new String[] { "8888" });

		ContentValues bookuuidvalue = new ContentValues();
		Cursor c = db.query("ACCOUNTBOOK", new String[] { "name", "_id" },
				"userId=?", new String[] { userId + "" }, null, null, null);
		// One ContentValues is reused per row; putting "uuid" again replaces the previous row's
		// value.
		while (c.moveToNext()) {

			bookuuidvalue.put("uuid",
					Utils.createBookUuid(c.getString(0), userId));
			db.update("ACCOUNTBOOK", bookuuidvalue, "_id=?",
					new String[] { c.getInt(1) + "" });
		}
		c.close();

		ContentValues cuuidvalue = new ContentValues();
		c = db.query("CATEGORY", new String[] { "name", "_id" },
				"userId=?", new String[] { userId + "" }, null, null, null);
		while (c.moveToNext()) {

			cuuidvalue.put("uuid",
					Utils.createCategoryUuid(c.getString(0), userId));
			db.update("CATEGORY", cuuidvalue, "_id=?",
					new String[] { c.getInt(1) + "" });
		}
		c.close();

		ContentValues useraccountuuidvalue = new ContentValues();
		c = db.query("UserAccount", new String[] { "name", "_id" },
				"userId=?", new String[] { userId + "" }, null, null, null);
		while (c.moveToNext()) {

			useraccountuuidvalue.put("uuid",
					Utils.createUserAccountUuid(c.getString(0), userId));
			db.update("UserAccount", useraccountuuidvalue, "_id=?",
					new String[] { c.getInt(1) + "" });
		}
		c.close();

		// Joins on categoryId and bookId to get both names for each of the user's book-category
		// rows; column 2 is the book name and column 1 the category name.
		String sql = "select bc._id,c.name,b.name from BOOKCATEGORY as bc,CATEGORY as c,ACCOUNTBOOK as b where bc.userId=? and bc.categoryId=c._id and bc.bookId=b._id order by bc._id asc";

		ContentValues bcuuidvalue = new ContentValues();
		c = db.rawQuery(sql, new String[] { userId + "" });
		while (c.moveToNext()) {

			bcuuidvalue.put(
					"uuid",
					Utils.createBookCategoryUuid(c.getString(2)
							+ c.getString(1), userId));
			db.update("BOOKCATEGORY", bcuuidvalue, "_id=?",
					new String[] { c.getInt(0) + "" });
		}
		c.close();
	}

	/**
	 * 
	 * 方法描述：判断当前表中uuid是否存在
	 *
	 * @return true 存在，false 不存在
	 */
	public boolean isExist(String tableName, String uuid) {
		boolean isExist = false;
		Cursor c = db.query(tableName, new String[] { "uuid" }, "uuid=?",
				new String[] { uuid }, null, null, null);
		if (c.moveToFirst()) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

	/**
	 * 
	 * 方法描述：根据uuid查找当前表中记录的_id
	 *
	 * @return 存在时返回_id，不存在返回-1
	 */
	public int isExistDate(String tableName, String uuid) {
		int id = -1;

		Cursor c = db.query(tableName, new String[] { "_id" }, "uuid=?",
				new String[] { uuid }, null, null, null);
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}
		c.close();
		return id;
	}

	/**
	 * 
	 * 方法描述：创建新用户的时候插入一个常用的默认账本
	 *
	 * @param userId
	 */
	public void createNewUserAndBook(int userId) {
		ContentValues values = new ContentValues();
		values.put("name", "日常");
		values.put("userId", userId);
		values.put("createTime", System.currentTimeMillis());
		values.put("type", 0);
		values.put("updateState", 0);
		values.put("isUpdate", 0);
		values.put("bugset", 3000);
		values.put("bugsettype", 0);
		values.put("bugsetStartTime", System.currentTimeMillis());
		values.put("bugsetEndTime", 0);
		values.put("uuid",
				Utils.createBookUuid(values.getAsString("name"), userId));
		values.put("updateTime", System.currentTimeMillis());
		values.put("isDel", 0);
		values.put("bookIndex", -1);
		// isExistDate gives -1 when no row has this uuid; otherwise its _id, which becomes the
		// bookId for the categories below.
		long bookId = DbManger.getInstence().isExistDate("ACCOUNTBOOK",
				values.getAsString("uuid"));
		if (bookId == -1) {
			bookId = DbManger.getInstence().insertData("ACCOUNTBOOK", values);
		} else {
			DbManger.getInstence().updateData("ACCOUNTBOOK", values,
					"uuid=?", new String[] { values.getAsString("uuid") });
		}

		String sql = "select bc.categoryId,c.name from BOOKCATEGORY as bc,CATEGORY as c where bc.bookId=? and bc.isDel=? and bc.userId=? and bc.categoryId=c._id order by bc._id asc";

		// Template categories are the rows with bookId "1", isDel "0" and userId "-1". Each is
		// copied to the new book, with a uuid built from the book name literal plus the category
		// name.
		Cursor cursor = db.rawQuery(sql, new String[] { "1", "0", "-1" });
		ContentValues values1;
		while (cursor.moveToNext()) {
			values1 = new ContentValues();
			values1.put("bookId", bookId);
			values1.put("categoryId", cursor.getInt(0));
			values1.put("userId", userId);
			values1.put("uuid",
					Utils.createBookCategoryUuid("日常" + cursor.getString(1),
							userId));
			values1.put("isUpdate", 0);
			values1.put("isDel", 0);
			values1.put("updateTime", System.currentTimeMillis());
			values1.put("updateState", 0);

			if (DbManger.getInstence().isExist("BOOKCATEGORY",
					values1.getAsString("uuid"))) {
				DbManger.getInstence().updateData("BOOKCATEGORY",
						values1, "uuid=?",
						new String[] { values1.getAsString("uuid") });
			} else {
				DbManger.getInstence().insertData("BOOKCATEGORY", values1);
			}
		}
		cursor.close();

		// Parallel arrays indexed together; names.length drives the loop, so images, images_s and
		// types must have at least as many entries.
		String[] names = { "现金", "储蓄卡", "信用卡", "支付宝", "微信" };

		String[] images = { "zh_xianjin_h", "zh_chuxuka_h", "zh_xinyongka_h",
				"zh_wangluo_h", "zh_wangluo_h" };

		String[] images_s = { "zh_xianjin", "zh_chuxuka", "zh_xinyongka",
				"zh_wangluo", "zh_wangluo" };

		int[] types = { 0, 1, 2, 3, 3 };

		for (int i = 0; i < names.length; i++) {
			values1 = new ContentValues();
			values1.put("name", names[i]);
			values1.put("userId", userId);
			values1.put("image", images[i]);
			values1.put("image_s", images_s[i]);
			values1.put("type", types[i]);
			values1.put("isReckon", 0);
			values1.put("isDel", 0);
			values1.put("isUpdate", 0);
			values1.put("updateTime", System.currentTimeMillis());
			values1.put("updateState", 0);
			values1.put("uuid", Utils.createUserAccountUuid(names[i], userId));
			values1.put("accountIndex", -1);
			values1.put("localCreateTime", System.currentTimeMillis());

			if (DbManger.getInstence().isExist("UserAccount",
					values1.getAsString("uuid"))) {
				DbManger.getInstence().updateData("UserAccount",
						values1, "uuid=?",
						new String[] { values1.getAsString("uuid") });
			} else {
				DbManger.getInstence().insertData("UserAccount", values1);
			}
		}
	}

	/**
	 * Reads the category uuid and categoryIndex of one book, then wraps them as {bookUuid,
	 * orders:[{uuid, sequence}]}. That entry is merged into the array stored under
	 * "categoryorder_" plus the user id, and the result is saved and returned. With no current
	 * user, an empty array is returned and nothing is stored.
	 */
	public JSONArray setCategoryOrder(int bookId, String bookUuid) {
		JSONArray bookCategoryOrder = new JSONArray();
		SharePreferenceHelp spHelp = SharePreferenceHelp
				.getInstance(MeApplication.getApplication());
		UserInfo userInfo = UserInfo.getCurUserInfo(MeApplication
				.getApplication());

		if (userInfo == null) {

		} else {
			String sql = "select bc.uuid,bc.categoryIndex from CATEGORY as c,BOOKCATEGORY as bc where bc.bookId=? and bc.userId=? and c._id=bc.categoryId and bc.isDel=0";
			Cursor cursor = DbManger.getInstence().selctorDate(
					sql,
					new String[] { bookId + "", userInfo.getId() + "" });

			if (cursor != null) {
				JSONArray orders = new JSONArray();

				while (cursor.moveToNext()) {

					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("uuid", cursor.getString(0));
						jsonObject.put("sequence", cursor.getInt(1));
						orders.put(jsonObject);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				JSONObject onebookorder = new JSONObject();
				try {
					onebookorder.put("bookUuid", bookUuid);
					onebookorder.put("orders", orders);

					String orderJson = spHelp.getStringValue("categoryorder_"
							+ userInfo.getId());

					if (orderJson == null || orderJson.equals("")) {
						bookCategoryOrder = new JSONArray();
						bookCategoryOrder.put(onebookorder);
					} else {
						// Any stored entry with the same bookUuid is dropped and the new one is
						// appended. Example: stored [A, B] with bookUuid A becomes [B, new A]. If
						// the stored text fails to parse, nothing is saved and the returned array
						// is the empty one created at the start.
						bookCategoryOrder = new JSONArray(orderJson);
						JSONArray newarray = new JSONArray();
						for (int i = 0; i < bookCategoryOrder.length(); i++) {
							String bookuuid = bookCategoryOrder
									.getJSONObject(i).getString("bookUuid");
							if (!bookuuid.equals(onebookorder
									.getString("bookUuid"))) {
								newarray.put(bookCategoryOrder.getJSONObject(i));
							}
						}

						newarray.put(onebookorder);
						// Rebuilds the array from its own text, so the result holds parsed objects
						// rather than the ones built above.
						bookCategoryOrder = new JSONArray(
								newarray.toString());
					}
					spHelp.setStringValue(
							"categoryorder_" + userInfo.getId(),
							bookCategoryOrder.toString());

					cursor.close();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Logs whatever array is returned, including an empty one when the cursor was null or
			// the stored text failed to parse.
			Utils.debug(bookCategoryOrder.toString());
		}
		return bookCategoryOrder;
	}
}
