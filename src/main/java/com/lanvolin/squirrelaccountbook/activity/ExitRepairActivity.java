/*
 * Confirmation screen shown after entries are added. It reads a "time" extra, shows it formatted
 * in a success message, logs a "repair" analytics event, and offers two ways to continue.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ExitRepairActivity extends Activity implements View.OnClickListener {

	private TextView mTv_look , mTv_again , mTv_hint;
	private String mTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_repair);
		
		initView();
		initDate();
	}

	private void initDate() {
		mTime = getIntent().getStringExtra("time");
		mTv_hint.setText("添加" + Utils.formatDate(mTime) + "条目成功！");
		
		MobclickAgent.onEvent(this, "repair");
	}

	private void initView() {
		mTv_look = (TextView) findViewById(R.id.exit_tv_looknow);
		mTv_again = (TextView) findViewById(R.id.exit_tv_again);
		mTv_hint = (TextView) findViewById(R.id.exit_tv_hint);
		mTv_look.setOnClickListener(this);
		mTv_again.setOnClickListener(this);
	}

	/**
	 * Look-now opens HomeActivity on page 1 and passes the same time through. The other button
	 * returns to AccountInputActivity to add another entry. Both buttons finish this screen so it
	 * leaves the back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_tv_looknow:
			Intent intent = new Intent(ExitRepairActivity.this, HomeActivity.class);
			intent.putExtra("showpage", 1);
			intent.putExtra("time", mTime);
			startActivity(intent);
			finish();
			break;
		case R.id.exit_tv_again:
			startActivity(new Intent(ExitRepairActivity.this, AccountInputActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
}
