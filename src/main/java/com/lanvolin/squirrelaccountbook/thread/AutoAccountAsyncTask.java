/*
 * Turns due scheduled entries into real account records on a background thread. doInBackground
 * reads every TASK row whose keepAccountTime is earlier than now and whose isKeep is 0, builds an
 * AccountInfo from each, and inserts it. For each successful insert it marks the task row as kept
 * and raises the matching AUTOACCOUNT counter. The count field is only changed inside
 * doInBackground and decides the Boolean given to onPostExecute, which on success shows a toast
 * and starts SyncUploadService.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步执行自动记账
 * 
 */
public class AutoAccountAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;

	public AutoAccountAsyncTask(Context content) {
		this.mContext = content;
	}

	/***
	 * 自动记账总数
	 */
	private int count = 0;

	@Override
	protected Boolean doInBackground(Void... params) {
		AccountDbManger accountDbManger = AccountDbManger.getInstence();
		DbManger dbManger = DbManger.getInstence();
		// 查询所有的超过时间，这里都是未执行的
		Cursor cursor = dbManger.selctorDate("TASK",
				"keepAccountTime<? and isKeep=?",
				new String[] { System.currentTimeMillis() + "", "0" });
		// All rows are copied out first so that the cursor is closed before any inserts or updates
		// run against the same database.
		List<AccountInfo> dateList = new ArrayList<AccountInfo>();
		while (cursor.moveToNext()) {
			AccountInfo info = new AccountInfo();
			info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
			info.setTextInfo(cursor.getString(cursor
					.getColumnIndex("textInfo")));
			info.setLocalImagePath(cursor.getString(cursor
					.getColumnIndex("localImagePath")));
			info.setRemoteImagePath("");
			info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
			info.setAccountBookId(cursor.getInt(cursor
					.getColumnIndex("accountBookId")));
			// The scheduled due time becomes the record's creation time, so the entry is dated
			// when it was due rather than when this task ran.
			info.setLocalCreateTime(cursor.getLong(cursor
					.getColumnIndex("keepAccountTime")));
			info.setCategoryId(cursor.getInt(cursor
					.getColumnIndex("categoryId")));
			info.setType(cursor.getInt(cursor.getColumnIndex("type")));
			info.setIsAutoRecode(1);
			info.setAutoRecodeType(cursor.getInt(cursor
					.getColumnIndex("autoRecodeType")));
			// bindId is kept as autoRecodeId because the AUTOACCOUNT update below matches on it.
			info.setAutoRecodeId(cursor.getInt(cursor
					.getColumnIndex("bindId")));
			info.setIsDel(0);
			info.setIsUpdate(0);
			info.setUpdateTime(System.currentTimeMillis());
			info.setUpdateState(0);
			// Each generated record gets a fresh uuid, even when one template produces many
			// records.
			info.setUuid(Utils.createUuid());
			info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
			info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
			dateList.add(info);
		}
		cursor.close();

		for (int i = 0; i < dateList.size(); i++) {
			// 插入自动记好的记录
			boolean isok = accountDbManger.insertAccount(dateList.get(i));
			// 更新定时器状态
			if (isok) {
				// The task is marked isKeep=1 only after its insert succeeds, so a failed insert
				// leaves the row due and the next run picks it up again.
				ContentValues values = new ContentValues();
				values.put("isKeep", 1);
				dbManger.updateData("TASK", values, "_id=?",
						new String[] { dateList.get(i).get_id() + "" });
				// 更新数量以及状态
				String sql = "update AUTOACCOUNT set alreadyAccountCount=alreadyAccountCount+1" +
						",isUpdate=0,updateState=1,updateTime="+System.currentTimeMillis()+" where bindId="
						+ dateList.get(i).getAutoRecodeId();
				dbManger.execSQl(sql);
				count++;
			}
		}
		// Returns true only when at least one row was due and every insert succeeded. For example,
		// with 3 due and 2 inserted the result is false, so there is no toast and no sync. With 0
		// due the result is also false.
		return (count != 0 && count == dateList.size()) ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			Toast.makeText(mContext, "自动记账成功", Toast.LENGTH_SHORT).show();
			// 启动同步
			mContext.startService(new Intent(mContext, SyncUploadService.class));
		}
		super.onPostExecute(result);
	}

}
