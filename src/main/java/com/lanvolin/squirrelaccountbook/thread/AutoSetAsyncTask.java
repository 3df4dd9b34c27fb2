/*
 * Writes or clears pending auto-account schedule rows in TASK on a background thread. The rows
 * depend on four execute arguments: an AccountInfo template, an int mode, the previous auto-record
 * id and an int action code. Utils.getAutoAccountTimeList takes the template's auto type and local
 * create time and returns a list of schedule times. Each time becomes one TASK row with iskeep 0
 * that copies the template's money, text, image, book, category, type, user and label. Mode 0 or
 * action 5 inserts rows. Action 3 deletes the old unkept rows and then inserts. Action 4 only
 * deletes. Any other combination writes nothing.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

/**
 * 自动记账配置异步操作
 * 
 */
public class AutoSetAsyncTask extends AsyncTask<Object, Void, Void> {

	private Context mContext;

	public AutoSetAsyncTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The parameters must arrive in this exact order and with these types. Fewer than four
		// throws ArrayIndexOutOfBoundsException, a wrong type throws ClassCastException, and a
		// null Integer throws NullPointerException on unboxing.
		AccountInfo info = (AccountInfo) params[0];
		int type = (Integer) params[1];
		int oldAutoId = (Integer) params[2];
		int autotype = (Integer) params[3];
		DbManger dbManger = DbManger.getInstence();
		// 开启自动记账
		if (type == 0) {
			// 生成时间，存入数据库
			List<Long> dateList = Utils.getAutoAccountTimeList(
					info.getAutoRecodeType(), info.getLocalCreateTime());
			for (int i = 0; i < dateList.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("iskeep", 0);
				// accountId holds the template's autoRecodeId, which the delete branches later
				// match against oldAutoId.
				values.put("accountId", info.getAutoRecodeId());
				values.put("keepaccounttime", dateList.get(i));
				values.put("money", info.getMoney());
				values.put("textInfo", info.getTextInfo());
				values.put("localImagePath", info.getLocalImagePath());
				// 创建时间
				values.put("localCreateTime", System.currentTimeMillis());
				values.put("accountBookId", info.getAccountBookId());
				values.put("categoryId", info.getCategoryId());
				values.put("type", info.getType());
				values.put("userId", info.getUserId());
				values.put("autoRecodeType", info.getAutoRecodeType());
				values.put("label", info.getLabel());
				dbManger.insertData("TASK", values);
			}
		} else if (autotype == 5) {
			// 生成时间，存入数据库
			List<Long> dateList = Utils.getAutoAccountTimeList(
					info.getAutoRecodeType(), info.getLocalCreateTime());
			for (int i = 0; i < dateList.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("iskeep", 0);
				values.put("accountId", info.getAutoRecodeId());
				values.put("keepaccounttime", dateList.get(i));
				values.put("money", info.getMoney());
				values.put("textInfo", info.getTextInfo());
				values.put("localImagePath", info.getLocalImagePath());
				// 创建时间
				values.put("localCreateTime", System.currentTimeMillis());
				values.put("accountBookId", info.getAccountBookId());
				values.put("categoryId", info.getCategoryId());
				values.put("type", info.getType());
				values.put("userId", info.getUserId());
				values.put("autoRecodeType", info.getAutoRecodeType());
				values.put("label", info.getLabel());
				dbManger.insertData("TASK", values);
			}
		} else {
			// When the mode is not 0 and the action is 0, this check skips every branch and the
			// database is left unchanged.
			if (autotype != 0) {
				if (autotype == 3) { // 修就是先清除自己的，在重新插入一份
					// Only rows with iskeep=0 are removed, so tasks already turned into account
					// records stay. Deleting by oldAutoId and inserting under the template's
					// autoRecodeId also covers the case where the id changed.
					dbManger.deleteDate("TASK", "accountId=? and iskeep=?",
							new String[] { oldAutoId + "", "0" });
					// 生成时间，存入数据库
					List<Long> dateList = Utils.getAutoAccountTimeList(
							info.getAutoRecodeType(), info.getLocalCreateTime());
					for (int i = 0; i < dateList.size(); i++) {
						ContentValues values = new ContentValues();
						values.put("iskeep", 0);
						values.put("accountId", info.getAutoRecodeId());
						values.put("keepaccounttime", dateList.get(i));
						values.put("money", info.getMoney());
						values.put("textInfo", info.getTextInfo());
						values.put("localImagePath", info.getLocalImagePath());
						// 创建时间
						values.put("localCreateTime", System.currentTimeMillis());
						values.put("accountBookId", info.getAccountBookId());
						values.put("categoryId", info.getCategoryId());
						values.put("type", info.getType());
						values.put("userId", info.getUserId());
						values.put("autoRecodeType", info.getAutoRecodeType());
						values.put("label", info.getLabel());
						dbManger.insertData("TASK", values);
					}
					
				} else if (autotype == 4) { // 如果是删除，直接删除
					dbManger.deleteDate("TASK", "accountId=? and iskeep=?",
							new String[] { oldAutoId + "", "0" });
				}
			}
		}
		return null;
	}
}
