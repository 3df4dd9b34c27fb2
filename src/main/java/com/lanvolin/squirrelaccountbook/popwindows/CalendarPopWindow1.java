/*
 * Shows a month calendar in a full-width popup pinned to the top of a given view, lets the user
 * step between months and records the tapped date. showPopupWindow sets the month cursor and the
 * selection from its arguments, initView binds the header, the arrows and the grid and builds the
 * adapter, and initDate writes the title and has the adapter rebuild its cell list for the cursor
 * month. The arrow clicks move the cursor and call initDate again. A tap on a day cell writes the
 * adapter calendar's year and month with the tapped day into the selection, passes them to
 * MeApplication.setTime and closes the popup.
 */
package com.lanvolin.squirrelaccountbook.popwindows;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.CalenderInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 日历弹窗
 */
public class CalendarPopWindow1 implements View.OnClickListener {

	private TextView mTv_month;
	private ImageView mIv_leftMonth;
	private ImageView mIv_rightMonth;
	private GridView mGv_days;
	private View mView_blank;
	private Context mContext;
	private CalendarPopAdapter mAdapter;
	private int mYear;
	private int mMonth;
	private int mDay;
	private PopupWindow popupWindow;
	// 记录选中的日期
	private int mSelYear;
	private int mSelMonth;
	private int mSelDay;

	public CalendarPopWindow1(Context context) {
		mContext = context;
	};

	public PopupWindow showPopupWindow(View relToView, int year, int month,
			int day) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_calendar, null);
		// The cursor and selection are set before initView, because initView builds the adapter
		// from mSelYear, mSelMonth and mSelDay; the month is 0-based, since initList passes it to
		// Calendar.set.
		mYear = year;
		mMonth = month;
		mDay = day;

		mSelYear = mYear;
		mSelMonth = mMonth;
		mSelDay = mDay;

		initView(view);
		// initDate has to come after initView, because it uses mTv_month and mAdapter, which
		// initView creates.
		initDate();

		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and true makes the popup
		// focusable.
		popupWindow = new PopupWindow(view, -1, -2, true);
		// 点击其他地方消失
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// The background drawable is what lets setOutsideTouchable dismiss the popup when the user
		// touches outside it.
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(relToView, Gravity.TOP, 0, 0);
		popupWindow.update();
		return popupWindow;
	}

	private void initView(View view) {
		mTv_month = (TextView) view.findViewById(R.id.calender_tv_month);
		mIv_leftMonth = (ImageView) view.findViewById(R.id.calender_iv_leftmonth);
		mIv_rightMonth = (ImageView) view
				.findViewById(R.id.calender_iv_rightmonth);
		mGv_days = (GridView) view.findViewById(R.id.calender_gv_days);
		mView_blank = view.findViewById(R.id.pop_blank);

		mIv_leftMonth.setOnClickListener(this);
		mIv_rightMonth.setOnClickListener(this);
		// 点击空白处之后，关闭弹窗
		mView_blank.setOnClickListener(this);
		mTv_month.setOnClickListener(this);

		// The adapter's sel_* values are fixed here from the opening date, so while the user
		// changes months the red circle stays on that date.
		mAdapter = new CalendarPopAdapter(mContext, mSelYear, mSelMonth,
				mSelDay);
		mGv_days.setAdapter(mAdapter);
		mGv_days.setSelected(false);
	}

	private void initDate() {
		// 年月
		mTv_month.setText(Utils.getMonthText(mYear, mMonth));
		// 日
		mAdapter.refrechGradview(mYear, mMonth, mDay);
	}

	/**
	 * Returns {year, month, day} in a new array: the opening arguments until a tap, and after a
	 * tap the 0-based Calendar.MONTH and the tapped day.
	 */
	public int[] getSelTime() {
		int[] ita = new int[3];
		ita[0] = mSelYear;
		ita[1] = mSelMonth;
		ita[2] = mSelDay;
		return ita;
	}

	/**
	 * 数据适配器
	 */
	class CalendarPopAdapter extends BaseAdapter {

		private Context mContext;
		private Calendar mCalendar;
		private List<CalenderInfo> mList = new ArrayList<CalenderInfo>();
		private int sel_year;
		private int sel_month;
		private int sel_day;
		private int now_day;
		private int now_month;
		private int now_year;

		public CalendarPopAdapter(Context context, int sely, int selm, int seld) {
			// now_* is read once at construction, in a fixed GMT+8 zone, and stays the same while
			// the popup is open.
			mCalendar = Calendar
					.getInstance(TimeZone.getTimeZone("GMT+8:00"));
			mContext = context;
			sel_year = sely;
			sel_month = selm;
			sel_day = seld;
			initCalender();
		}

		/**
		 * 刷新布局
		 */
		public void refrechGradview(int year, int month, int day) {
			initList(year, month, day);
		}

		public void notifiGradview(List<CalenderInfo> list) {
			this.mList.clear();
			this.mList.addAll(list);
			this.notifyDataSetChanged();
		}

		// 获得currentDate 年 月 日
		private void initCalender() {
			now_year = mCalendar.get(Calendar.YEAR);
			// The +1 makes now_month 1-based, which is why initList compares it with month + 1.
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
			// A new cell is inflated for every position, so no marker state leaks from a reused
			// view.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_gv_days, null);
			TextView tv_day = (TextView) view.findViewById(R.id.days_tv_day);
			ImageView iv_daysel1 = (ImageView) view
					.findViewById(R.id.days_iv_sel1);
			ImageView iv_jiao = (ImageView) view.findViewById(R.id.days_iv_jiao);

			setGrade(iv_jiao, mList.get(position).getGrade());
			if (mList.get(position).isSel()) {
				// 选中的日期
				iv_daysel1.setVisibility(View.VISIBLE);
				// 设置日期颜色，以及背景
				iv_daysel1.setImageResource(R.drawable.circlered);
			}
			// This check runs after the selected check, so on today's date the gray circle
			// replaces the red one.
			if (mList.get(position).isToday()) {
				// 今天
				iv_daysel1.setVisibility(View.VISIBLE);
				// 设置日期颜色，以及背景
				iv_daysel1.setImageResource(R.drawable.circlegray);
			}
			tv_day.setText(mList.get(position).getDay());
			// Only cells with a day number can be tapped, so parseInt below never sees the text of
			// a blank cell.
			if (!Utils.isBlank(mList.get(position).getDay())) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						((ImageView) view.findViewById(R.id.days_iv_sel1))
								.setImageResource(R.drawable.circlegray);
						// These values come from mCalendar, which initList left on the 1st of the
						// displayed month, so a tap after changing months saves that month.
						mSelYear = mCalendar.get(Calendar.YEAR);
						mSelMonth = mCalendar.get(Calendar.MONTH);
						mSelDay = Integer.parseInt(((TextView) view
								.findViewById(R.id.days_tv_day)).getText()
								.toString());

						// 设置选中的时间，以备其他地方使用
						MeApplication.setTime(mSelYear, mSelMonth, mSelDay);
						popupWindow.dismiss();
					}
				});
			}
			return view;
		}

		public void todayClick() {
			((Activity) mContext).finish();
		}
		
		/**
		 * -1 hides the triangle on blank cells, 1 to 4 choose gray, yellow, orange and red, and
		 * any other value shows gray.
		 */
		private void setGrade(ImageView iv, int grade){
			switch (grade){
			case -1:
				iv.setVisibility(View.INVISIBLE);
				break;
			case 1:
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.trianglegray);
				break;
			case 2:
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.triangleyellow);
				break;
			case 3:
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.triangleorange);
				break;
			case 4:
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.trianglered);
				break;
			default:
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.trianglegray);
				break;
			}
		}

		private void initList(int year, int month, int day) {

			// 设置当前时间，月份从0-11
			mCalendar.set(year, month, 1);

			// 获取这个月有几天
			int days = 0;
			int week = mCalendar.get(Calendar.DAY_OF_WEEK);// 得到星期
			List<CalenderInfo> dateList = new ArrayList<CalenderInfo>();
			switch (month + 1) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				days = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				days = 30;
				break;
			case 2:
				// The leap rule gives February 29 days in 2000 and 2024, and 28 in 1900.
				if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
					days = 29;
				} else {
					days = 28;
				}
				break;
			}
			// 得到星期几，在日历表中填充日期
			int blankCount = 0;
			// blankCount equals DAY_OF_WEEK - 1 (Sunday 1 to Saturday 7): a month starting on
			// Saturday gets six leading blanks, and one starting on Sunday gets none.
			switch (week) {
			case 1:
				blankCount = 0;
				break;
			case 2:
				blankCount = 1;
				break;
			case 3:
				blankCount = 2;
				break;
			case 4:
				blankCount = 3;
				break;
			case 5:
				blankCount = 4;
				break;
			case 6:
				blankCount = 5;
				break;
			case 7:
				blankCount = 6;
				break;

			}
			for (int i = 0; i < blankCount; i++) {
				CalenderInfo info = new CalenderInfo();
				info.setDay("");
				info.setToday(false);
				info.setSel(false);
				info.setGrade(-1);
				dateList.add(info);
			}
			for (int i = 1; i <= days; i++) {
				CalenderInfo info = new CalenderInfo();
				info.setDay(i + "");
				if (now_year == year && now_month == (month + 1) && now_day == i) {
					info.setToday(true);
				} else {
					info.setToday(false);
				}
				// sel_month is 0-based like month, so it is compared without the +1 used for
				// today.
				if (sel_year == year && sel_month == month && sel_day == i) {
					info.setSel(true);
				} else {
					info.setSel(false);
				}
				
				// 按当天支出设置等级
				double daycast = 0;
				
				// Bands: up to 50 is grade 1, over 50 to 150 grade 2, over 150 to 250 grade 3,
				// above 250 grade 4; with daycast 0 each day is grade 1.
				if(daycast >= 0 && daycast <=50){
					info.setGrade(1);
				}else if(daycast > 50 && daycast <= 150){
					info.setGrade(2);
				}else if(daycast > 150 && daycast <= 250){
					info.setGrade(3);
				}else if(daycast > 250){
					info.setGrade(4);
				}
				
				dateList.add(info);
			}
			notifiGradview(dateList);
		}
	}

	@Override
	public void onClick(View v) {
		// The cursor stays between 0 and 11: stepping left from 0 gives 11 of the year before, and
		// stepping right from 11 gives 0 of the next year.
		switch (v.getId()) {
		case R.id.calender_iv_leftmonth:
			mMonth--;
			if (mMonth == -1) {
				mMonth = 11;
				mYear--;
			}
			initDate();
			break;
		case R.id.calender_iv_rightmonth:
			mMonth++;
			if (mMonth == 12) {
				mMonth = 0;
				mYear++;
			}
			initDate();
			break;
		case R.id.pop_blank:
		case R.id.calender_tv_month:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}
}
