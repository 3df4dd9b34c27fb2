/*
 * Local data screen with three actions. Backup and restore are delegated to LocalBuckup and close
 * the screen right after the call. Merge stays open and stamps the current time into updateTime
 * for rows whose isUpdate is 0 in the account, bookcategory and accountBook tables.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.LocalBuckup;

public class LocalBuckUpActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTv_buckup, mTv_reset, mTv_hebing;
	private LocalBuckup mBuckup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localbackup);

		initView();
	}

	private void initView() {
		mTv_buckup = (TextView) findViewById(R.id.localbuckup_tv_buckup);
		mTv_reset = (TextView) findViewById(R.id.localbuckup_tv_reset);
		mTv_hebing = (TextView) findViewById(R.id.localbuckup_tv_zhagnb);
		mTv_buckup.setOnClickListener(this);
		mTv_reset.setOnClickListener(this);
		mTv_hebing.setOnClickListener(this);
		mBuckup = new LocalBuckup(LocalBuckUpActivity.this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.localbuckup_tv_buckup: // 备份数据
			mBuckup.doBackup();
			// The screen closes as soon as doBackup returns; any progress or failure reporting is
			// left to LocalBuckup.
			finish();
			break;
		case R.id.localbuckup_tv_zhagnb: // 帐簿合并
			doBookHebing();
			break;

		case R.id.localbuckup_tv_reset: // 还原数据
			mBuckup.doRestore();
			finish();
			break;
		}
	}

	// 帐簿合并：刷新相关记录的更新时间
	private void doBookHebing() {
		DbManger dm = DbManger.getInstence();
		
		// Each statement reads currentTimeMillis separately, so the three tables can receive
		// slightly different timestamps.
		String accountSql = "update account set updateTime=" + System.currentTimeMillis() + " where isUpdate=0" ;
		String categorySql = "update bookcategory set updateTime=" + System.currentTimeMillis() + " where isUpdate=0";
		String bookSql = "update accountBook set updateTime=" + System.currentTimeMillis() + " where isUpdate=0";
		dm.execSQl(accountSql);
		dm.execSQl(categorySql);
		dm.execSQl(bookSql);
	}
}
