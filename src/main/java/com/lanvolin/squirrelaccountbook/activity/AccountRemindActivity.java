/*
 * Lets the user switch a daily bookkeeping reminder on or off and pick its time, scheduled as a
 * repeating AlarmManager alarm that starts NotifiServices. On open, initDate reads the saved time
 * under "accountRemindTime" (absent means off) and re-arms or cancels the alarm to match. The
 * switch and the time dialog change only the screen and the in-memory mTime; nothing is scheduled
 * or saved until the title bar's 完成 calls rightTextClick, which arms or cancels the alarm, stores
 * or deletes the key, and closes the screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.dialog.TimeHmsSelectDialog;
import com.lanvolin.squirrelaccountbook.myview.SwitchButton;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.thread.NotifiServices;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;

/**
 * 记账提醒
 */
public class AccountRemindActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleBarView.RightTextClick {
	private LinearLayout mLin_time, mLin_zhouqi;
	private TextView mTv_time;
	private TextView mTv_zhouqi;
	private SwitchButton mSb_kg;
	private String mSelZhouqi;

	private AlarmManager mAlarmManager;
	private View divider1, divider2, divider3;
	/**
	 * Reminder time in epoch milliseconds, -1 when none is stored; after a dialog pick it holds
	 * today's date, and openRemind moves it to tomorrow if that is already past.
	 */
	private long mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jizhangtixing);
		initView();
		initDate();
	}

	private void initView() {
		setTitle("记账提醒", 2, "完成");
		mLin_time = (LinearLayout) findViewById(R.id.jizhangtixing_lin_time);
		mLin_zhouqi = (LinearLayout) findViewById(R.id.jizhangtixing_lin_zhouqi);
		mTv_time = (TextView) findViewById(R.id.jizhangtixing_tv_time);
		mTv_zhouqi = (TextView) findViewById(R.id.jizhangtixing_tv_zhouqi);
		mSb_kg = (SwitchButton) findViewById(R.id.jizhangtixing_sb_kaiguan);
		divider1 = (View) findViewById(R.id.jizhangtixing_v_line1);
		divider2 = (View) findViewById(R.id.jizhangtixing_v_line2);
		divider3 = (View) findViewById(R.id.jizhangtixing_v_line3);
		mSb_kg.setOnCheckedChangeListener(this);

		mTitle.setRightTextClickListener(this);
		mLin_time.setOnClickListener(this);
		mLin_zhouqi.setOnClickListener(this);
	}

	private void initDate() {
		// -1 means the reminder is off, because rightTextClick deletes the key when the switch is
		// off.
		mTime = mSpHelp.getLongValue("accountRemindTime", -1L);
		if (mTime == -1) {
			mSb_kg.setChecked(false);
			closeRemind();
		} else {
			mSb_kg.setChecked(true);
			// openRemind runs before the label is set, so the alarm is re-armed on every visit and
			// the text shows mTime after any move to tomorrow.
			openRemind();
			mTv_time.setText(Utils.hm.format(new Date(mTime)));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.jizhangtixing_sb_kaiguan:
			if (!isChecked) {
				// 隐藏时间选择和周期选择
				mLin_time.setVisibility(View.GONE);
				mLin_zhouqi.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
				divider3.setVisibility(View.GONE);
			} else {
				// 显示时间选择和周期选择
				mLin_time.setVisibility(View.VISIBLE);
				mLin_zhouqi.setVisibility(View.VISIBLE);
				divider1.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				divider3.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 开启通知
	 */
	private void openRemind() {
		// Same component, action and request code 0 as in closeRemind, so PendingIntent matching
		// lets the cancel there remove this alarm.
		Intent intent = new Intent(AccountRemindActivity.this, NotifiServices.class);
		intent.setAction("com.lanvolin.squirrelaccountbook.AccountRemindActivity");
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		if (mTime == -1) {
			// 未设置时间，默认明天20:00
			mTime = Utils.parseDate(Utils.getCurYear() + "年" + (Utils.getCurMonth() + 1) + "月" + (Utils.getCurDay() + 1) + "日" + "20:00:00");
		}
		// Example: a saved 08:30 checked at 10:00 is past, so the date becomes tomorrow while
		// Utils.hms keeps the time of day 08:30.
		if (mTime < System.currentTimeMillis()) {
			// 需要延迟到明天
			mTime = Utils.parseDate(Utils.getCurYear() + "年" + (Utils.getCurMonth() + 1) + "月" + (Utils.getCurDay() + 1) + "日" + Utils.hms.format(new Date(mTime)));
		}
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at the wall-clock time even while the device sleeps, then repeats every
		// INTERVAL_DAY.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mTime, AlarmManager.INTERVAL_DAY, pi);
	}

	private void closeRemind() {
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(AccountRemindActivity.this, NotifiServices.class);
		intent.setAction("com.lanvolin.squirrelaccountbook.AccountRemindActivity");
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		mAlarmManager.cancel(pi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jizhangtixing_lin_time:
			showTimeSelectDialog();
			break;

		default:
			break;
		}
	}

	private void showTimeSelectDialog() {
		// The dialog starts from mTime, which is still -1 when no reminder was ever saved.
		TimeHmsSelectDialog dialog = new TimeHmsSelectDialog(this, mTime);
		dialog.setOnTimeSelectListener(new TimeHmsSelectDialog.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(String[] ymd) {
				Utils.debug(ymd.toString());
				mTv_time.setText(ymd[0] + " " + ymd[1] + ":" + ymd[2]);
				int h = Integer.parseInt(ymd[1]);
				int m = Integer.parseInt(ymd[2]);

				// The dialog returns a 12-hour value that shows hour 0 as 12: 上午 12 is 0, 下午 3
				// becomes 15 and 下午 12 stays 12.
				h = h % 12;
				if (ymd[0].equals("下午")) {
					h = h + 12;
				}

				// Fields are not zero-padded, e.g. 下午 3:05 gives h=15, m=5 and "15:5:00", appended
				// to today's date from Utils.ymd; the pick stays in memory until 完成.
				String timestr = h + ":" + m + ":00";
				mTime = (Utils.parseDate(Utils.ymd.format(new Date()) + timestr));
			}
		});
		dialog.show();
		return;
	}

	/**
	 * 标题栏右边完成的按钮的点击事件
	 */
	@Override
	public void rightTextClick() {
		if (mSb_kg.isChecked()) {
			// 打开
			openRemind();
			// Saved after openRemind so the stored value is the time actually scheduled, including
			// any move to tomorrow.
			mSpHelp.setLongValue("accountRemindTime", mTime);
		} else {
			// 关闭
			closeRemind();
			mSpHelp.delectValue("accountRemindTime");
		}
		finish();
		showToast("保存成功！");
	}

}
