/*
 * Shows a month grid and the account entries of one selected day, with month paging and a button
 * to add an entry. The year, 0-based month and day come from the intent or
 * MeApplication.mCalendar. refrchDate loads that day's entries through HomeDataManager into
 * mDayInfos and redraws the grid. initDate redraws the month header and grid and wires day taps to
 * load the tapped day. The activity registers as an account-change observer in onCreate and
 * unregisters in onDestroy, and every add, edit or delete notice reloads the selected day.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountListAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.CalenderInfo;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.AccountChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.HomeDataManager;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends BaseActivity implements View.OnClickListener,
		AccountChangeListener {

	private FrameLayout mFl_year;
	private ImageView mIv_rightMonth, mIv_leftMonth, mIv_addaccount;
	private TextView mTv_book, mTv_month;
	private GridView mGv_days;
	private RecyclerView mLv_daydate_list;

	private int mYear;
	/**
	 * 0-based like Calendar.MONTH, 0 through 11; it is shifted by one wherever a date string is
	 * built.
	 */
	private int mMonth;
	private int mDay;// 默认选中的日期

	private CalendarAdapter mAdapter;

	// 日期信息的数据
	private List<AccountListInfo> mDayInfos;

	private AccountListAdapter mDayInfosAdapter;

	/**
	 * Opens the input screen with the tapped entry passed as the "info" extra for editing.
	 */
	private AccountEditDialog.EditClick mEditClick = new AccountEditDialog.EditClick() {

		@Override
		public void onEditButtonClick(AccountListInfo mInfo) {
			startActivity(new Intent(CalendarActivity.this,
					AccountInputActivity.class).putExtra("info", mInfo));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_calendar);
		MeApplication.getApplication().registerAccountChangeObserver(this);
		initView();
		initNowData();// 初始化要显示的数据
		initDate();
	}

	private void initView() {
		mFl_year = ((FrameLayout) findViewById(R.id.calender_fl_year));
		mIv_rightMonth = ((ImageView) findViewById(R.id.calender_iv_rightmonth));
		mTv_book = ((TextView) findViewById(R.id.calender_tv_book));
		mLv_daydate_list = ((RecyclerView) findViewById(R.id.calender_lv_cast));
		mTv_month = ((TextView) findViewById(R.id.calender_tv_month));
		mIv_leftMonth = ((ImageView) findViewById(R.id.calender_iv_leftmonth));
		mGv_days = ((GridView) findViewById(R.id.calender_gv_days));
		mIv_addaccount = ((ImageView) findViewById(R.id.mainbudget_iv_jiyibi));

		MeApplication.getApplication().registerDataSetObserver(mTv_book);

		mTv_book.setText(MeApplication.CURRECT_BOOK.getName());

		mFl_year.setOnClickListener(this);
		mIv_leftMonth.setOnClickListener(this);
		mTv_month.setOnClickListener(this);
		mIv_rightMonth.setOnClickListener(this);
		mIv_addaccount.setOnClickListener(this);

		// Clearing first leaves ShowAddAccount as the only scroll listener on the list.
		mLv_daydate_list.clearOnScrollListeners();
		mLv_daydate_list.addOnScrollListener(new ShowAddAccount());

		mAdapter = new CalendarAdapter(this);
		mGv_days.setAdapter(mAdapter);
		mGv_days.setSelected(false);
		mLv_daydate_list.setLayoutManager(new LinearLayoutManager(this));
		mLv_daydate_list.setItemAnimator(new DefaultItemAnimator());
		mLv_daydate_list.setHasFixedSize(true);
		mDayInfos = new ArrayList<AccountListInfo>();
		mDayInfosAdapter = new AccountListAdapter(this, mDayInfos, mEditClick);
		mLv_daydate_list.setAdapter(mDayInfosAdapter);
	}

	private void initNowData() {
		Intent intent = getIntent();
		if (intent == null) {
			mYear = MeApplication.mCalendar.get(Calendar.YEAR);
			mMonth = MeApplication.mCalendar.get(Calendar.MONTH);
			mDay = MeApplication.mCalendar.get(Calendar.DATE);
			// refrchDate runs before initDate, so the day list and grid are filled before the
			// month header and tap listener are set.
			refrchDate();
		} else {
			// Each missing extra falls back separately to the matching MeApplication.mCalendar
			// field.
			mYear = intent.getIntExtra("year",
					MeApplication.mCalendar.get(Calendar.YEAR));
			mMonth = intent.getIntExtra("month",
					MeApplication.mCalendar.get(Calendar.MONTH));
			mDay = intent.getIntExtra("day",
					MeApplication.mCalendar.get(Calendar.DATE));
			refrchDate();
		}
	}

	private void initDate() {
		// 设置显示的年月
		mTv_month.setText(Utils.getMonthText(mYear, mMonth));

		mAdapter.refrechGradview(mYear, mMonth, mDay);

		// Set again on every initDate call, replacing the earlier listener; it reads mYear and
		// mMonth at tap time, so it follows month paging.
		mGv_days.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<CalenderInfo> dateList = mAdapter.getDateList();
				// The tapped cell supplies only the day; year and month are the ones shown, and
				// mDay is left unchanged, so later account-change reloads still use the earlier
				// selected day.
				long startTime = Utils.parseDate(mYear + "年" + (mMonth + 1) + "月"
						+ dateList.get(position).getDay() + "日" + "00:00:00");
				long endTime = Utils.parseDate(mYear + "年" + (mMonth + 1) + "月"
						+ dateList.get(position).getDay() + "日" + "23:59:59");

				HomeDataManager.getInstence().getHomeListFragmentList(
						startTime, endTime,
						new DataCallBack.ListCallBack<List<AccountListInfo>>() {

							@Override
							public void onResultListData(
									List<AccountListInfo> data) {
								mDayInfos.clear();
								mDayInfos.addAll(data);
								mDayInfosAdapter.notifyDataSetChanged();
							}
						}, false);

				mAdapter.notifyDataSetChanged();
			}
		});
	}

	// 刷新日期
	private void refrchDate() {
		// The two strings span the whole day, from 00:00:00 to 23:59:59; for example mMonth 11
		// becomes "12月" in both.
		long startTime = Utils.parseDate(mYear + "年" + (mMonth + 1) + "月" + mDay
				+ "日" + "00:00:00");
		long endTime = Utils.parseDate(mYear + "年" + (mMonth + 1) + "月" + mDay
				+ "日" + "23:59:59");
		HomeDataManager.getInstence().getHomeListFragmentList(startTime,
				endTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {

					@Override
					public void onResultListData(List<AccountListInfo> data) {
						mDayInfos.clear();
						mDayInfos.addAll(data);
						mDayInfosAdapter.notifyDataSetChanged();
					}
				}, false);

		mAdapter.refrechGradview(mYear, mMonth, mDay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calender_iv_leftmonth:// 点击了上个月按钮
			// Stepping back from month 0 wraps to 11 of the previous year; the limit buttons are
			// re-evaluated only on such a wrap, disabling left once the year is 1970 or below and
			// always re-enabling right.
			mMonth--;
			if (mMonth == -1) {
				mMonth = 11;
				mYear--;
				if (mYear <= 1970) {
					mIv_leftMonth.setEnabled(false);
				} else {
					mIv_leftMonth.setEnabled(true);
				}
				mIv_rightMonth.setEnabled(true);
			}
			// initDate updates only the header and grid; the day list keeps its entries until a
			// day is tapped or refrchDate runs again.
			initDate();
			break;

		case R.id.calender_tv_month:
			finish();
			break;

		case R.id.calender_iv_rightmonth:// 点击了下个月按钮
			// Mirrors the left case: month 11 wraps to 0 of the next year, right is disabled from
			// year 2065 on, and left is re-enabled.
			mMonth++;
			if (mMonth == 12) {
				mMonth = 0;
				mYear++;
				if (mYear >= 2065) {
					mIv_rightMonth.setEnabled(false);
				} else {
					mIv_rightMonth.setEnabled(true);
				}
				mIv_leftMonth.setEnabled(true);
			}
			initDate();
			break;

		case R.id.calender_fl_year:// 点击顶部
			openActivity(CalendarYearActivity.class);
			// This screen closes once the year screen is opened, so going back from there does not
			// return here.
			finish();
			break;

		case R.id.mainbudget_iv_jiyibi:// 点击添加记账按钮
			startActivity(new Intent(this, AccountInputActivity.class));
			break;
		}
	}
	@Override
	public void onAccountAdd(AccountListInfo info) {
		// Each change reloads the entries of mYear, mMonth and mDay, whichever entry was changed.
		refrchDate();
	}

	@Override
	public void onAccountEdit(AccountListInfo info) {
		refrchDate();
	}

	@Override
	public void onAccountDelect(AccountListInfo info) {
		refrchDate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the application stops calling this destroyed
		// activity.
		MeApplication.getApplication().unRegisterAccountChangeObserver(this);
	}

	private class ShowAddAccount extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Both animations are loaded on every state change; setFillAfter keeps the button at
			// the end position of the last animation.
			Animation anim_in = AnimationUtils.loadAnimation(
					CalendarActivity.this, R.anim.push_bottom_in);
			Animation anim_out = AnimationUtils.loadAnimation(
					CalendarActivity.this, R.anim.push_bottom_out);
			anim_in.setFillAfter(true);
			anim_out.setFillAfter(true);
			// SETTLING leaves the button as it is, so a fling hides it when dragging starts and
			// shows it again when the list comes to rest.
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				mIv_addaccount.startAnimation(anim_in);
				break;

			case RecyclerView.SCROLL_STATE_DRAGGING:
				mIv_addaccount.startAnimation(anim_out);
				break;

			}
		}

	}
}
