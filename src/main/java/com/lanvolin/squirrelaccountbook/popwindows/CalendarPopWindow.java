/*
 * Shows a full-width popup, inflated from pop_calendar and pinned to the top of a given view, that
 * closes on an outside touch and keeps the last tapped date for getSelTime. The nested adapter
 * turns a year and 0-based month into day cells: leading blanks for the weekday of the 1st, then
 * one cell per day marked as today, selected and graded. Tapping a day cell stores the adapter
 * calendar's year and month plus the tapped day, passes them to MeApplication.setTime and
 * dismisses the popup. The outer onClick moves a month cursor with year wrap or closes the popup.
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
public class CalendarPopWindow implements View.OnClickListener {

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

	public CalendarPopWindow(Context context) {
		mContext = context;
	};

	public PopupWindow showPopupWindow(View relToView, int year, int month,
			int day) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_calendar, null);
		
		initView(view);
		initDate();

		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; true makes the popup focusable
		// so it takes touch and key input.
		popupWindow = new PopupWindow(view, -1, -2, true);
		// 点击其他地方消失
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set because setOutsideTouchable only dismisses on outside
		// touches when the popup has one.
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(relToView, Gravity.TOP, 0, 0);
		popupWindow.update();
		return popupWindow;
	}

	private void initView(View view) {
		// 本类中 不需要
	}

	private void initDate() {
		// 本类中 不需要
	}

	/**
	 * Returns a new array {year, month, day} on each call; a tap stores Calendar.MONTH directly,
	 * so the month is 0-based, and all three stay 0 until a tap sets them.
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
			// Today's date is read once, in the fixed GMT+8 zone, when the adapter is built, so
			// now_* does not move on if the adapter outlives midnight.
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
			// Calendar.MONTH is 0-based, so now_month is kept 1-based and initList compares it
			// with month + 1.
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
			// A fresh cell is inflated for every position, so circle markers never carry over from
			// a reused view.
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
			// Checked after the selected flag, so a day that is both today and selected shows the
			// gray circle.
			if (mList.get(position).isToday()) {
				// 今天
				iv_daysel1.setVisibility(View.VISIBLE);
				// 设置日期颜色，以及背景
				iv_daysel1.setImageResource(R.drawable.circlegray);
			}
			tv_day.setText(mList.get(position).getDay());
			// Blank leading cells get no tap handler, so parseInt below only ever reads a day
			// number.
			if (!Utils.isBlank(mList.get(position).getDay())) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						((ImageView) view.findViewById(R.id.days_iv_sel1))
								.setImageResource(R.drawable.circlegray);
						// mCalendar was last set by initList to the 1st of the shown month, so the
						// stored year and month match the grid on screen.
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
		 * -1 (blank cells) hides the triangle, 1 to 4 pick gray, yellow, orange and red, and any
		 * other value falls back to gray.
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
				// Gregorian leap rule: 2024 gives 29, 1900 gives 28, 2000 gives 29.
				if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
					days = 29;
				} else {
					days = 28;
				}
				break;
			}
			// 得到星期几，在日历表中填充日期
			int blankCount = 0;
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so blankCount is week - 1; a month
			// starting on Wednesday (4) gets three blanks.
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
				if (sel_year == year && sel_month == month && sel_day == i) {
					info.setSel(true);
				} else {
					info.setSel(false);
				}
				
				// 按当天支出设置等级
				double daycast = 0;
				
				// Bands: 0 to 50 is grade 1, over 50 to 150 grade 2, over 150 to 250 grade 3, over
				// 250 grade 4; daycast 0 gives grade 1.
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
		// Left from January (0) 2024 wraps to December (11) 2023, and right from December wraps to
		// January of the next year.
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
			// The checks let this run before showPopupWindow has created the popup or after it has
			// already closed.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}
}
