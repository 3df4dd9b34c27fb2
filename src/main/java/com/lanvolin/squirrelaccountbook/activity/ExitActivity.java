/*
 * Shows the exit screen and, when the "isThreeExit" preference is on, runs a countdown that
 * changes the countdown image each second and then closes the app. A Timer thread decrements count
 * and posts it to a main-thread Handler, which updates the image or shuts the app down. Each
 * navigation choice cancels the Timer first, so the countdown cannot close the app after the user
 * has left. With the preference off, only the success image is shown.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.manager.MeActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 退出的时候跳出的页面
 */
public class ExitActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTv_look, mTv_again, mTv_rong360;
	private ImageView mIv_time;

	private Timer mTimer;
	/**
	 * Starts at 4 because the task decrements before sending, so the posted values are 3, 2, 1 and
	 * then 0.
	 */
	private int count = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		initView();
		initDate();
	}

	private void initView() {
		mIv_time = (ImageView) findViewById(R.id.exit_iv_time);
		mTv_look = (TextView) findViewById(R.id.exit_tv_look);
		mTv_again = (TextView) findViewById(R.id.exit_tv_again);
		mTv_rong360 = (TextView) findViewById(R.id.exit_tv_rong360);

		mTv_look.setOnClickListener(this);
		mTv_again.setOnClickListener(this);
		mTv_rong360.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_tv_look: // 到首页去看看
			// Cancelling here stops later ticks from reaching 0 and closing the app after the jump
			// to the home screen.
			mTimer.cancel();
			startActivity(new Intent(ExitActivity.this, HomeActivity.class));
			finish();
			MobclickAgent.onEvent(this, "exitlook");
			break;
		case R.id.exit_tv_again: // 继续记一笔
			mTimer.cancel();
			startActivity(new Intent(ExitActivity.this,
					AccountInputActivity.class));
			finish();
			MobclickAgent.onEvent(this, "exitagain");
			break;
		case R.id.exit_tv_rong360: // 去融360
			mTimer.cancel();
			startActivity(new Intent(ExitActivity.this, Rong360Activity.class).
					putExtra("startfrom", 0)); // 开启页面标识，启动该页面时的起始页设置为0启动
			finish();
			break;	
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int i = msg.arg1;
			// 0 is the last tick: the Timer stops, analytics is told the process is ending, and
			// the app is closed.
			if (i == 0) {
				mTimer.cancel();
				MobclickAgent.onKillProcess(ExitActivity.this);
				MeActivityManager.getInstence().killApp(); // 关闭应用
				finish();
			}
			if (i == 3) {
				mIv_time.setImageResource(R.drawable.jizhang_tuichu_pic3);
			} else if (i == 2) {
				mIv_time.setImageResource(R.drawable.jizhang_tuichu_pic2);
			} else if (i == 1) {
				mIv_time.setImageResource(R.drawable.jizhang_tuichu_pic1);
			}
		};
	};

	/**
	 * 判断倒计时是否启动,启动了就开始倒计时，没有就显示退出成功
	 */
	private void initDate() {
		mTimer = new Timer();
		if (mSpHelp.getBooleanValue("isThreeExit", true)) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					count--;
					Message msg = Message.obtain();
					msg.arg1 = count;
					handler.sendMessage(msg);
				}
			};
			// With zero delay the first tick runs at once and shows image 3; images 2 and 1
			// follow, and the close comes at about three seconds.
			mTimer.schedule(task, 0, 1000);
		} else {
			mTimer.cancel();
			mIv_time.setImageResource(R.drawable.jizhang_tuichu_success);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

}
