/*
 * Rebuilds the TASK schedule for one auto-account entry, keyed by that entry's uuid, off the main
 * thread. It first deletes every TASK row whose autoUuid matches, whether kept or not. It then
 * derives new times from the timetype and timedate strings in the supplied ContentValues, inserts
 * one row per time, and logs an "autoaccount" analytics event.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 自动记账的修改操作
 * 
 */
public class AutoUpdateAsyncTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private AutoKeepAccountInfo mInfo;
	private ContentValues values;
	public AutoUpdateAsyncTask(Context context, ContentValues values,AutoKeepAccountInfo info) {
		this.mContext=context;
		this.mInfo=info;
		this.values=values;
	}
	@Override
	protected Void doInBackground(Void... params) {
		DbManger dbManger = DbManger.getInstence();
		// Deleting before inserting keeps repeated edits from stacking duplicate schedule rows for
		// the same uuid.
		dbManger.deleteDate("TASK", "autoUuid=?", new String[] { mInfo.getUuid() });
		// 每次都要清除一下原先的记录
		// 生成时间，存入数据库
		List<Long> dateList = Utils.getAutoAccountTimeList(
				Integer.parseInt(values.getAsString("timetype")), Integer.parseInt(values
						.getAsString("timedate")));
		for (int i = 0; i < dateList.size(); i++) {
			// A separate ContentValues is built for each row so that the caller's values object is
			// left unchanged.
			ContentValues values1 = new ContentValues();
			values1.put("type", values.getAsString("type"));
			values1.put("typeuuid", values.getAsString("categoryUuid"));
			values1.put("localCreateDate", System.currentTimeMillis());
			values1.put("keepaccounttime", dateList.get(i));
			values1.put("money", values.getAsString("money"));
			values1.put("autoUuid", mInfo.getUuid());
			dbManger.insertData("TASK", values1);
		}
		MobclickAgent.onEvent(mContext, "autoaccount");
		return null;
	}

}
