/*
 * Runs the main account-book page. onCreate binds the header widgets, builds the drawer and
 * date-summary managers, draws the ring chart and starts loading the entry list. A date picked in
 * the calendar, or a later setTime call, stores the date in MeApplication.MAIN_CURRECT_TIME,
 * updates the date label, rebuilds the ring and summary and scrolls the list. The static INSTENCE
 * and mdrawer fields expose this page to other classes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.dialog.CalendarDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.lanvolin.squirrelaccountbook.manager.CircleRingManager;
import com.lanvolin.squirrelaccountbook.manager.DateSummarizingManager;
import com.lanvolin.squirrelaccountbook.manager.MainDrawerManager;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.MultiDirectionSlidingDrawer;
import com.umeng.analytics.MobclickAgent;

/**
 * 小账本页面 账目主页面
 */
public class AccountMainActivity extends Activity implements View.OnClickListener,
		OnCalenderClickListener ,View.OnTouchListener{
	private AccountListManager listManager;
	private TextView mTv_date, mTv_money;
	private ImageView mIv_more,mIv_chart,mIv_up;
	private MainDrawerManager drawerManager;
	/**
	 * Public and static, assigned in initView, so other classes can reach the drawer through it.
	 */
	public static MultiDirectionSlidingDrawer mdrawer;
	private DateSummarizingManager summarizingManager;

	public static AccountMainActivity INSTENCE;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_ac_accountmain);
		INSTENCE = this;
		initView();
		initCircleView();
		initListView();
	}

	private void initView() {
		mdrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		mTv_date = (TextView) findViewById(R.id.main_tv_calader);
		mTv_money = (TextView) findViewById(R.id.main_tv_money);
		mIv_more = (ImageView) findViewById(R.id.main_iv_more);
		mIv_chart = (ImageView) findViewById(R.id.main_iv_table);
		mIv_up = (ImageView) findViewById(R.id.main_iv_up);
		
		mTv_date.setOnClickListener(this);
		mTv_money.setOnClickListener(this);
		mIv_more.setOnClickListener(this);
		mIv_chart.setOnClickListener(this);
		// Uses Utils.formatDate here, while later date changes show substring(5) instead.
		mTv_date.setText(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME));

		// The listener is registered on the CalendarAdapter class itself, so the last page created
		// receives every calendar click.
		CalendarAdapter.setOnCalenderClickListener(this);
		// The drawer manager gets MainActivity.INSTENCE rather than this page, so that instance
		// must already exist.
		drawerManager = new MainDrawerManager(MainActivity.INSTENCE);
		drawerManager.init();
		summarizingManager = new DateSummarizingManager(AccountMainActivity.this);
		summarizingManager.init();
	}

	@SuppressLint("UseValueOf")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_iv_more:
			drawerManager.openDrawer();
			break;
		case R.id.main_iv_table:
			// Uses the parent activity as the context, which relies on this page being embedded in
			// a parent activity.
			startActivity(new Intent(getParent(), ChartActivity.class));
			MobclickAgent.onEvent(AccountMainActivity.this, "chartbuttonclick");
			break;
		case R.id.main_tv_calader:
			startActivity(new Intent(getParent(), CalendarDialog.class)
					.putExtra("date", MeApplication.MAIN_CURRECT_TIME));
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the picked date globally, drops its first five characters for the label and tells
	 * AccountInputActivity.INSTENCE to update. That instance must therefore exist. The ring and
	 * summary are then rebuilt and the list is scrolled.
	 */
	public void OnCalenderClick(String date) {
		MeApplication.MAIN_CURRECT_TIME = date;
		mTv_date.setText(date.substring(5));
		AccountInputActivity.INSTENCE.setTime();
		
		initCircleView();
		scroll();
	}

	/**
	 * Creates a new ring manager and a new summary manager on every call. During onCreate the
	 * summary manager is therefore built twice: once in initView and once here.
	 */
	public void initCircleView() {
		CircleRingManager ringManager = new CircleRingManager(this,
				MeApplication.CURRECTACCOUNTBOOK);
		ringManager.init();
		summarizingManager = new DateSummarizingManager(AccountMainActivity.this);
		summarizingManager.init();	
	}

	public void initListView() {
		initListView(0);
	}

	/**
	 * Sets the static refesh flag before the new list manager is built. The money and date views
	 * are handed to execute.
	 */
	public void initListView(int type) {
		AccountListManager.refesh = true;
		listManager = new AccountListManager(this,
				MeApplication.CURRECTACCOUNTBOOK, type);
		listManager.execute(mTv_money, mTv_date);
	}

	/**
	 * Works only after initListView has created listManager.
	 */
	public void scroll() {
		listManager.scroll();
	}

	/**
	 * Same refresh as OnCalenderClick, except that it reads the stored date and does not notify
	 * the input screen.
	 */
	public void setTime() {
		mTv_date.setText(MeApplication.MAIN_CURRECT_TIME.substring(5));		
		
		initCircleView();
		scroll();
	}
	

	/**
	 * While the finger moves, asks the view three levels above mIv_up to stop intercepting
	 * touches, and lets it intercept again on release. Returning false leaves the event to the
	 * touched view.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mIv_up.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
			break;
			
		case MotionEvent.ACTION_UP:
			mIv_up.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return false;
	}
}
