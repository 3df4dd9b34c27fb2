/*
 * A title-less Activity showing a month calendar that starts on the date from the "date" intent
 * extra, with month arrows, a today button and a year-picking popup. The shown date lives in
 * mYear, mMonth and mDay; every action updates them and calls initDate, which sets the labels and
 * passes the date to the CalendarMainAdapter grid. The popup's year list is the same mYearList
 * object held by mYearadapter, so it is refilled in place and the adapter is notified.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarMainAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarYearAdapter;

import java.util.ArrayList;
import java.util.List;

public class CalendarMainDialog extends Activity implements View.OnClickListener{
	private CalendarMainAdapter mAdapter;
	private TextView mTv_year;
	private TextView mTv_today;
	private TextView mTv_month;
	private ImageView mIv_leftMonth;
	private ImageView mIv_rightMonth;
	private GridView mGv_days;
	private PopupWindow mYearPop;
	private List<Integer> mYearList;
	private CalendarYearAdapter mYearadapter;
	private int mYear;
	private int mMonth;
	private int mDay;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_calendar);
		// Order matters: initView creates mAdapter and initNowData sets the date fields, and
		// initDate needs both.
		initView();
		initNowData();
		initDate();
	}

	private void initView() {
		mTv_year = (TextView) findViewById(R.id.calender_tv_year);
		mTv_today = (TextView) findViewById(R.id.calender_tv_today);
		mTv_month = (TextView) findViewById(R.id.calender_tv_month);
		mIv_leftMonth = (ImageView) findViewById(R.id.calender_iv_leftmonth);
		mIv_rightMonth = (ImageView) findViewById(R.id.calender_iv_rightmonth);
		mGv_days = (GridView)findViewById(R.id.calender_gv_days);
		mYearList= new ArrayList<Integer>();
		mYearadapter= new CalendarYearAdapter(this, mYearList);

		mTv_year.setOnClickListener(this);
		mIv_leftMonth.setOnClickListener(this);
		mIv_rightMonth.setOnClickListener(this);
		mTv_today.setOnClickListener(this);

		mAdapter = new CalendarMainAdapter(this);
		mGv_days.setAdapter(mAdapter);
		mGv_days.setSelected(false);
	}

	private void initDate() {
		mTv_year.setText(mYear+"");
		mTv_month.setText(mMonth+"月");
		mAdapter.refrechGradview(mYear, mMonth, mDay);
	}

	private void initNowData() {
		// The extra must hold the year, month and day ending in 年, 月 and 日 in that order;
		// otherwise substring or parseInt throws.
		String dateStr = getIntent().getStringExtra("date");
		mYear = Integer.parseInt(dateStr.substring(0, dateStr.indexOf("年")));
		mMonth = Integer.parseInt(dateStr.substring(dateStr.indexOf("年")+1, dateStr.indexOf("月")));
		mDay = Integer.parseInt(dateStr.substring(dateStr.indexOf("月")+1, dateStr.indexOf("日")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calender_iv_leftmonth:
			mMonth--;
			// Month 1 minus one becomes month 12 of the year before.
			if(mMonth==0){
				mMonth=12;
				mYear--;
			}
			initDate();
			break;
		case R.id.calender_tv_year://年份点击
			if(mYearPop!=null&&mYearPop.isShowing()){
				dissmessPop();
			}else{
				showPopWindow();
			}
			break;
		case R.id.calender_tv_today://今日按钮点击
			// Goes back to the intent's date rather than the system clock, redraws, then calls
			// todayClick.
			initNowData();
			initDate();
			mAdapter.todayClick();
			break;
		case R.id.calender_iv_rightmonth:
			mMonth++;
			// Month 12 plus one becomes month 1 of the following year.
			if(mMonth==13){
				mMonth=1;
				mYear=mYear+1;
			}
			initDate();
			break;
		default:
			break;
		};
	}

	private void showPopWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_pop_years, null);
		mYearPop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mYearPop.showAtLocation(mTv_year, Gravity.TOP, 0,(int) getResources().getDimension(R.dimen.dimmen_35dp));
		final GridView mPopGv = (GridView) view.findViewById(R.id.yrars_gv_year);
		ImageView  mLeft = (ImageView) view.findViewById(R.id.yrars_iv_left);
		ImageView mRight = (ImageView) view.findViewById(R.id.yrars_iv_right);
		initPopList(mYear);
		mPopGv.setAdapter(mYearadapter);
		mYearadapter.setOnYearClickListener(new CalendarYearAdapter.OnYearClickListener() {
			@Override
			public void OnYearClick(String year) {
				// Picking a year keeps the current month and day.
				mYear=Integer.parseInt(year);
				initDate();
				dissmessPop();
			}
		});
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous page: the first entry is Y-10, and refilling from it gives Y-20 through
				// Y-11.
				int now =(Integer) mPopGv.getAdapter().getItem(0);
				initPopList(now);
			}
		});
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int now =(Integer) mPopGv.getAdapter().getItem(0);
				// Next page: the first entry Y-10 plus 20 is Y+10, giving Y through Y+9.
				initPopList(now+20);
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere on the popup view dismisses it; false lets normal touch
				// handling continue.
				dissmessPop();
				return false;
			}
		});
		
	}

	private void initPopList(int nowYear){
		mYearList.clear();
		// For nowYear Y the list is Y-10 up to Y-1, ascending, without Y.
		for(int i=10;i>0;i--){
			mYearList.add(nowYear-i);
		}
		mYearadapter.notifyDataSetChanged();
	}
	private void dissmessPop(){
		if(mYearPop!=null&&mYearPop.isShowing()){
			mYearPop.dismiss();
			// Set to null so the year label's next tap builds a fresh popup.
			mYearPop =null;
		}
		
	}

}
