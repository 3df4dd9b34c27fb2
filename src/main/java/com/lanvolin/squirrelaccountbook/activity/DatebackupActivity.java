/*
 * Backup settings screen for the signed-in user. Check boxes turn automatic backup on or off, pick
 * real-time, weekly or monthly backup, and toggle Wi-Fi backup; the choices are held in
 * isAutoBackup and isWifiBackup. Values stored in UserInfo seed the boxes on every resume, and the
 * title bar's right text writes any change to the PERSON table. The manual-backup text starts
 * DateCheckedService. A local broadcast receiver, registered once and removed in onDestroy, shows
 * progress messages and starts SyncUploadService after a check result.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

public class DatebackupActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleBarView.RightTextClick {

	
	private CheckBox mCb_onoff;
	private CheckBox mCb_shi;
	private CheckBox mCb_week;
	private CheckBox mCb_month;
	private CheckBox mCb_wifi;
	private LinearLayout mLin_time;
	private TextView mTv_hand;
	private UserInfo mUser;
	private int isAutoBackup = 0;// 自动备份方式{0:实时备份,1:每周备份,2:每月备份,3:不自动备份}
	private int isWifiBackup = 0;// WiFi备份{1：关闭,0：开启(默认)}
	private UpDateReceiver mReceive;
	/**
	 * Set after the first redirect to login with no user; a later resume still without a user
	 * finishes the screen instead of redirecting again.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datebukup);
		setTitle("数据备份", 2, "完成");
		mTitle.setRightTextClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Views and data are set up on every resume, so a user who signs in on the login screen is
		// picked up on return.
		initView();
		initDate();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mCb_onoff = (CheckBox) findViewById(R.id.datebackup_cb_onoff);
		mCb_shi = (CheckBox) findViewById(R.id.datebackup_cb_shishi);
		mCb_week = (CheckBox) findViewById(R.id.datebackup_cb_week);
		mCb_month = (CheckBox) findViewById(R.id.datebackup_cb_month);
		mCb_wifi = (CheckBox) findViewById(R.id.datebackup_cb_wifi);
		mLin_time = (LinearLayout) findViewById(R.id.datebackup_lin_backuptime);
		mTv_hand = (TextView) findViewById(R.id.datebackup_cb_shoudong);
	}
	
	/**
	 * 填充数据
	 */
	private void initDate() {
		// Listeners are attached before the boxes are set from stored values, so each setChecked
		// below runs onCheckedChanged and changes the fields.
		mTv_hand.setOnClickListener(this);
		mCb_onoff.setOnCheckedChangeListener(this);
		mCb_shi.setOnCheckedChangeListener(this);
		mCb_week.setOnCheckedChangeListener(this);
		mCb_month.setOnCheckedChangeListener(this);
		mCb_wifi.setOnCheckedChangeListener(this);
		mUser = UserInfo.getCurUserInfo(this);
		if (mUser == null) {
			if (!flag) {
				openActivity(LoginActivity.class);
				showToast("登录后才能备份您的数据哦亲...");
				flag = true;
			}else {
				finish();
			}
		}else {
			isAutoBackup = mUser.getAutoBackup();
			isWifiBackup = mUser.getWifiBackup();
			mCb_wifi.setChecked(isWifiBackup == 0);
			switch (isAutoBackup) {
			case 0:
				mCb_onoff.setChecked(true);
				mCb_shi.setChecked(true);
				break;
			case 1:
				mCb_onoff.setChecked(true);
				mCb_week.setChecked(true);
				break;
			case 2:
				mCb_onoff.setChecked(true);
				mCb_month.setChecked(true);
				break;
			case 3:
				mCb_onoff.setChecked(false);
				mCb_shi.setChecked(true);
				// Checking mCb_shi just above runs the listener, which sets isAutoBackup to 0;
				// this puts it back to 3 so the off state is kept.
				isAutoBackup = 3;
				break;
			}
			//初始化广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.squirrel.buckup.check");
			intentFilter.addAction("com.squirrel.buckup.upload");
			// The null check stops the receiver from being registered again on later resumes.
			if (mReceive == null) {
				mReceive = new UpDateReceiver();
				LocalBroadcastManager.getInstance(this).registerReceiver(mReceive, intentFilter);
			}
		}
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// A NETWORK_STATE of -1 is treated as no network.
		if (MeApplication.NETWORK_STATE == -1) {
			ToastUtils.showToast("请先打开网络哦亲...");
		}else {
			startService(new Intent(this, DateCheckedService.class));
			showToast("正在后台备份您的数据...");
		}
	}

	/**
	 * 选框点击事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning the master box on resets the mode to real-time (0) even if another period box
		// stays checked; turning it off sets 3 and hides the period and Wi-Fi rows.
		if (buttonView == mCb_onoff) {
			if (isChecked) {
				mLin_time.setVisibility(View.VISIBLE);
				mCb_wifi.setVisibility(View.VISIBLE);
				isAutoBackup = 0;
			}else {
				isAutoBackup = 3;
				mLin_time.setVisibility(View.GONE);
				mCb_wifi.setVisibility(View.GONE);
			}
		}else if (buttonView == mCb_month) {
			// The period boxes act as one choice: checking one unchecks the other two, and
			// unchecking a box on its own leaves the mode unchanged.
			if (isChecked) {
				isAutoBackup = 2;
				mCb_shi.setChecked(false);
				mCb_week.setChecked(false);
			}
		}else if (buttonView == mCb_shi) {
			if (isChecked) {
				isAutoBackup = 0;
				mCb_month.setChecked(false);
				mCb_week.setChecked(false);
			}
		}else if (buttonView == mCb_week) {
			if (isChecked) {
				isAutoBackup = 1;
				mCb_shi.setChecked(false);
				mCb_month.setChecked(false);
			}
		}else if (buttonView == mCb_wifi) {
			if (isChecked) {
				isWifiBackup = 0;
			}else {
				isWifiBackup = 1;
			}
		}
	}

	/**
	 * 标题栏右键点击事件
	 */
	@Override
	public void rightTextClick() {
		if (mUser == null) {
			showToast("请登录后设置");
			openActivity(LoginActivity.class);
			finish();
		}else {
			// If neither value differs from the stored user, the screen closes without touching
			// the database.
			if (isAutoBackup == mUser.getAutoBackup() && 
					isWifiBackup == mUser.getWifiBackup()) {
				showToast("您此次没有修改");
				finish();
				return;
			}
			ContentValues values = new ContentValues();
			values.put("is_auto_backup", isAutoBackup);
			values.put("is_wifi_backup", isWifiBackup);
			// Updates the current user's PERSON row by _id; on success UserInfo.updateCurUserInfo
			// is called before closing.
			boolean updataData = dbManger.updateData("PERSON", values, "_id=?", new String[]{mUser.getId()+""});
			if (updataData) {
				UserInfo.updateCurUserInfo(this);//更新当前用户信息
				showToast("修改设置成功!");
				finish();
			}else {
				showToast("修改失败，请稍后再试...");
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceive != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceive);
		}
	}
	
	/**
	 * BroadCastReceiver:提示备份进度
	 *
	 */
	private class UpDateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("message");
			if (msg != null) {
				showToast(msg);
				// Either check result, success or failure, starts SyncUploadService; backup
				// results only show the message.
				switch (msg) {
				case "数据校验成功":
					startService(new Intent(DatebackupActivity.this,SyncUploadService.class));
					break;
				case "数据校验失败":
					startService(new Intent(DatebackupActivity.this,SyncUploadService.class));
					break;
				case "数据备份成功":
					showToast(msg);
					break;
				case "数据备份失败":
					showToast(msg);
					break;
				}
			}
		}
	}
}
