/*
 * Asks for confirmation before clearing data. On yes, it marks as deleted the rows whose personId
 * equals Utils.getUserId() in the account, book, category, quick-entry and budget tables, and
 * deletes some rows outright. It then reloads the account book, records the clear in preferences,
 * flags MainActivity to refresh and closes. On no, it just closes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ClearDataActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTv_yes,mTv_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_cleardate);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mTv_yes = (TextView)findViewById(R.id.cleardate_tv_yes);
		mTv_no = (TextView)findViewById(R.id.cleardate_tv_no);
		mTv_yes.setOnClickListener(this);
		mTv_no.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cleardate_tv_yes:
			// Each table gets a new ContentValues, so columns such as bugset set for one table are
			// not sent to the next.
			DbManger dbManger = DbManger.getInstence();
			//ACCOUNT
			ContentValues values = new ContentValues();
			values.put("isDel", 1);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			values.put("updateState", 2);
			// Soft delete: rows stay in the table with isDel 1, and isUpdate, updateDate and
			// updateState are set alongside it.
			dbManger.updateData("ACCOUNT", values, "personId=?", new String[]{Utils.getUserId()+""});
			
			//账本
			values = new ContentValues();
			values.put("isDel", 1);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			values.put("updateState", 2);
			// bugset 0 and an empty bugsetuuid clear each book's budget link.
			values.put("bugset", 0);
			values.put("bugsetuuid", "");
			dbManger.updateData("ACCOUNTBOOK", values, "personId=?", new String[]{Utils.getUserId()+""});
			
			values = new ContentValues();
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			values.put("updateState", 2);
			values.put("bugset", 0);
			values.put("bugsetuuid", "");
			// Books with personId "-1" get the same sync and budget reset but no isDel, so they
			// stay in use.
			dbManger.updateData("ACCOUNTBOOK", values, "personId=?", new String[]{"-1"});
			
			//分类
			values = new ContentValues();
			values.put("isDel", 1);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			values.put("updateState", 2);
			values.put("isUserCreate", 1);
			dbManger.updateData("BOOKCATEGORY", values, "personId=?", new String[]{Utils.getUserId()+""});
			
			//AUTOACCOUNT快速记帐
			values = new ContentValues();
			values.put("isDel", 1);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			values.put("updateState", 2);
			dbManger.updateData("AUTOACCOUNT", values, "personId=?", new String[]{Utils.getUserId()+""});
			
			//BUGSET目标设置
			dbManger.deleteDate("BUGSET", "personId=? and month=?", new String[]{Utils.getUserId()+"","-2"});
			
			values = new ContentValues();
			values.put("isDel", 1);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			values.put("updateState", 2);
			dbManger.updateData("BUGSET", values, "personId=?", new String[]{Utils.getUserId()+""});
			
			//TASK
			dbManger.deleteDate("TASK", "_id>?", new String[]{"-1"});
			
			// Runs only after every table is updated, so the reload sees the cleared state.
			MeApplication.initAccountBook();//重新刷新账本
			
			
			showToast("清除成功！");
			// Stores cleardate as 1 in preferences, and MainActivity.refresh tells the main screen
			// to reload when it is shown again.
			SharePreferenceHelp.getInstance(this).setIntValue("cleardate", 1);
			MobclickAgent.onEvent(this, "cleardate");
			MainActivity.refresh = true;
			finish();
			
			
			break;

		case R.id.cleardate_tv_no:
			finish();
			break;
		}
	}
}
