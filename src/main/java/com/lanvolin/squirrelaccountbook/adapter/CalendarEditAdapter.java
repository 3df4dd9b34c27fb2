/*
 * Builds the day grid for one month and reports the tapped day to a static listener. The grid
 * stays empty until refrechGradview runs. That method calls initList, which points mCalendar at
 * the first of the requested month, adds blank cells so the grid starts on Monday, then adds
 * numbered days and flags today's date. Today's date is captured once, in the constructor. A tap
 * on a non-blank cell sends a year-month-day string, logs the "timeclick" analytics event and
 * finishes the host Activity. The year and month sent come from mCalendar, so they are those of
 * the last refreshed month.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.CalenderInfo;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarEditAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * A fixed GMT+8 zone is used, so today's date and the weekday of each month's first day follow
	 * that zone, whatever the device's zone is.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone
			.getTimeZone("GMT+8:00"));// 日历日期
	/**
	 * The listener is static, so every instance shares the one set last through
	 * setOnEditCalenderClickListener.
	 */
	private static OnCalenderClickListener mEditListener;
	/**
	 * These are set once in the constructor and hold a 1-based month. The today marker does not
	 * move if the adapter outlives midnight.
	 */
	private int now_year, now_month, now_day;

	public static void setOnEditCalenderClickListener(
			OnCalenderClickListener editListener) {
		mEditListener = editListener;
	}

	private List<CalenderInfo> mList = new ArrayList<CalenderInfo>();

	/**
	 * 刷新Gradview
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void refrechGradview(int year, int month, int day) {
		// initList also moves mCalendar to the shown month, and tap handling later reads the year
		// and month from it.
		List<CalenderInfo> list = initList(year, month, day);
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public CalendarEditAdapter(Context context) {
		this.mContext = context;
		initCalender();
	}

	/**
	 * 当天信息
	 */
	private void initCalender() {
		// 初始化日历
		now_year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to match the 1-based month compared in
		// initList.
		now_month = mCalendar.get(Calendar.MONTH) + 1;
		now_day = mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_days,
				null);
		final TextView tv_day = (TextView) view.findViewById(R.id.days_tv_day);
		TextView tv_today = (TextView) view.findViewById(R.id.days_tv_today);
		final ImageView iv_daybg = (ImageView) view
				.findViewById(R.id.days_iv_bg);

		// Blank cells carry an empty string, so they show no number.
		tv_day.setText(mList.get(position).getDay());

		// 判断是否为今天
		if (mList.get(position).isToday()) {
			tv_today.setVisibility(View.VISIBLE);
			tv_day.setTextColor(mContext.getResources().getColor(
					R.color.orange_tongyi));
		} else {
			tv_today.setVisibility(View.INVISIBLE);
		}

		// initList only sets the selected flag explicitly on blank cells. The selected style here
		// applies whenever the item reports it selected.
		if (mList.get(position).isSel()) {
			iv_daybg.setVisibility(View.VISIBLE);
			tv_day.setTextColor(mContext.getResources().getColor(R.color.write));
		}

		tv_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tView = (TextView) v;

				// 空格项不响应点击
				if (!tView.getText().toString().equals("")) {
					iv_daybg.setVisibility(View.VISIBLE);
					tv_day.setTextColor(mContext.getResources().getColor(
							R.color.write));
					// mCalendar still holds the first of the month set by the last initList, so
					// these give the displayed month, still 0-based.
					int month = mCalendar.get(Calendar.MONTH);
					int year = mCalendar.get(Calendar.YEAR);
					if (mEditListener != null)
						mEditListener.OnCalenderClick(year + "年" + (month + 1)
								+ "月" + tView.getText().toString() + "日");
					// The analytics event is logged before the screen closes. The cast needs
					// mContext to be an Activity.
					MobclickAgent.onEvent(mContext, "timeclick");
					((Activity) mContext).finish();
				}
			}
		});
		return view;
	}

	/**
	 * 今天被点击
	 */
	public void todayClick() {
		// Reports the date captured at construction rather than the displayed month. It calls the
		// listener without a null check, so setOnEditCalenderClickListener must run first.
		mEditListener.OnCalenderClick(now_year + "年" + now_month + "月"
				+ now_day + "日");
		((Activity) mContext).finish();
	}

	// 生成月数据
	private List<CalenderInfo> initList(int y, int m, int d) {

		// m is 1-based, so it is shifted to Calendar's 0-based month. The day is set to 1 so that
		// DAY_OF_WEEK gives the weekday of the month's first day. Calendar is lenient by default,
		// so m = 13 rolls over to January of the next year, and year and month are then read back
		// in their normalized form.
		mCalendar.set(y, m - 1, 1);
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int week = mCalendar.get(Calendar.DAY_OF_WEEK);

		List<CalenderInfo> dateList = new ArrayList<CalenderInfo>();
		int days = 0, blank = 0;
		// 获取月份天数
		switch (month + 1) {

			case 1 :
			case 3 :
			case 5 :
			case 7 :
			case 8 :
			case 10 :
			case 12 :
				days = 31;
				break;

			case 2 :
				// This is the Gregorian leap-year rule. A year divisible by 4 gives 29 days,
				// except century years not divisible by 400, which give 28.
				if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
					days = 29;
				} else {
					days = 28;
				}
				break;

			case 4 :
			case 6 :
			case 9 :
			case 11 :
				days = 30;
				break;

		}
		// 获取月份第一天星期数
		switch (week) {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the blanks make the grid
			// start on Monday. A month that starts on a Wednesday (4) gets 2 blanks, and one that
			// starts on a Sunday gets 6.
			case 1 :
				blank = 6;
				break;

			case 2 :
				blank = 0;
				break;
			case 3 :
				blank = 1;
				break;
			case 4 :
				blank = 2;
				break;
			case 5 :
				blank = 3;
				break;
			case 6 :
				blank = 4;
				break;
			case 7 :
				blank = 5;
				break;
		}

		// 空格项
		for (int i = 0; i < blank; i++) {
			CalenderInfo calenderInfo = new CalenderInfo();
			calenderInfo.setDay("");// 文字数据
			calenderInfo.setToday(false);
			calenderInfo.setSel(false);
			dateList.add(calenderInfo);
		}

		for (int i = 1; i <= days; i++) {

			CalenderInfo calenderInfo = new CalenderInfo();
			calenderInfo.setDay(i + "");

			// month is 0-based here while now_month is 1-based, hence the + 1. Only the cell
			// matching the construction date is flagged.
			if (now_year == year && now_month == month + 1 && now_day == i) {
				// 判断是否为今天
				calenderInfo.setToday(true);
			} else {
				calenderInfo.setToday(false);
			}
			dateList.add(calenderInfo);
		}

		return dateList;

	}

}
