/*
 * Fills a summary screen with this month's spending, this month's income, their balance, and a
 * chart of spending for each day of the current Monday-to-Sunday week. init binds the views from
 * the Activity given as mContext and then loads data through the AccountDbManger singleton.
 * getDatas builds seven "month.day" labels. getMoney parses the first label back into a date,
 * queries seven daily costs, and stores the chart's four y-axis labels in leftdata, which SetInfo
 * then receives.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.ChartView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//这个类封装 数据概要的一些操作
public class DateSummarizingManager {
	
	private Context mContext;
	
	/**
	 * mTv_monthout 月支出
	 * mTv_monthin 月收入
	 * mTv_residue 结余
	 */
	private TextView mTv_monthout,mTv_monthin,mTv_residue;
	
	/** 一周支出图表 */
	private ChartView mChartView;

	private AccountDbManger accountDbManger;

	private String[] leftdata;
	
	public DateSummarizingManager(Context context){
		this.mContext = context;
	}
	
	public void init(){
		initView();
		initData();
	}

	private void initView(){
		
		mTv_monthin = (TextView) ((Activity)mContext).findViewById(R.id.datesummarizing_tv_monthin);
		mTv_monthout = (TextView) ((Activity)mContext).findViewById(R.id.datesummarizing_tv_monthout);
		mTv_residue = (TextView) ((Activity)mContext).findViewById(R.id.datesummarizing_tv_residue);
		mChartView = (ChartView) ((Activity)mContext).findViewById(R.id.datesummarizing_cv_weekout);
		
	}
	
	private void initData(){
		accountDbManger = AccountDbManger.getInstence();
		mTv_monthout.setText(Utils.formatMoney(accountDbManger.getMonthCastSum(Calendar.getInstance())+""));
		mTv_monthin.setText(Utils.formatMoney(accountDbManger.getMonthInput(Utils.getCurYear(), Utils.getCurMonth())+""));
		// Balance = total income minus total cost, both for the current year and month.
		mTv_residue.setText(Utils.formatMoney((accountDbManger.getTotalInputAll(Utils.getCurYear(), Utils.getCurMonth()).doubleValue()-accountDbManger.getTotalCastAll(Utils.getCurYear(), Utils.getCurMonth()).doubleValue())+""));
		// getMoney must run before SetInfo reads leftdata, because it is what fills that field.
		int[] moenys = getMoney();
		mChartView.SetInfo(getDatas(), leftdata,moenys);
	}

	
	private int[] getMoney() {
		List<Integer> lm = new ArrayList<Integer>();
		// 得到一个星期每天的支出
		// 从本周一开始
		long addtime = 24 * 3600 * 1000;
		String[] datesStrings = this.getDatas();

		long l = 0;
		try {
			Calendar yearCa = Calendar.getInstance();
			// A week that starts in December while today is in January belongs to the previous
			// year, so the year is stepped back before parsing.
			if (yearCa.get(Calendar.MONTH) == Calendar.JANUARY && datesStrings[0].startsWith("12.")) {
				yearCa.add(Calendar.YEAR, -1);
			}
			// Rebuilds "year.month.day" from the first label; on a ParseException l stays 0, so
			// the days are counted from the epoch.
			l = Utils.sdfS1.parse(Utils.y.format(yearCa.getTime())+ "." + datesStrings[0]).getTime();
		} catch (ParseException e) {
		}
		long firstDaydate = l;
		// 得到开始时间
		for (int i = 0; i < 7; i++) {
			// Each day's cost is truncated to an int before it is charted.
			lm.add((int) accountDbManger.getDayCost(Utils.ymd.format(new Date(firstDaydate))));
			firstDaydate += addtime;
		}

		int max = 0;
		int min = 0;
		int[] moenys = new int[7];
		for (int i = 0; i < lm.size(); i++) {
			if (i == 0) {
				max = lm.get(i);
				min = lm.get(i);
			}
			if (lm.get(i) > max) {
				max = lm.get(i);
			}
			if (lm.get(i) < min) {
				min = lm.get(i);
			}
			moenys[i] = lm.get(i);
		}

		

		// 把上限调到与下限之差能被3整除
		int mymax = max;
		int everySum;
		// Raises mymax until the digit sum of (mymax − min) divides by 3, which means the gap
		// itself divides by 3. Example: max 50, min 10 gives 40 (sum 4), 41 (sum 5), then 42 (sum
		// 6), so mymax is 52.
		while (true) {
			if (getSum(String.valueOf(mymax - min)) % 3 == 0) {
				break;
			}
			mymax += 1;
		}
		// Continuing the example, the step is 42 / 3 = 14, which gives the labels 10, 24, 38 and
		// 52.
		everySum = (mymax - min)/3;
		//更具情况得到一个左标是数据
		if(max==0){
			leftdata =  new String[] { "0", "1", "2", "3" };
		}else{
			leftdata =  new String[] { "" + min, "" + (min + everySum),"" + (everySum * 2 + min),  "" + mymax };
		}
		
		return moenys;
		
	}

	/** * 获取一个星期的七天日期 */
	private String[] getDatas() {
		String[] dates = new String[7];
		Calendar ca = Calendar.getInstance();
		// 设置周一为一周的第一天
		ca.setFirstDayOfWeek(Calendar.MONDAY);
		// 获取是星期几
		int dayOfweek = ca.get(Calendar.DAY_OF_WEEK);
		int gap;
		// DAY_OF_WEEK counts Sunday as 1, so on Sunday the gap is 6 days back to Monday; on other
		// days it is the day number minus 2, e.g. Wednesday (4) gives 2.
		if (dayOfweek == Calendar.SUNDAY) {
			gap = dayOfweek - 1 - 1 + 7;
			for (int i = 0; i < 7; i++) {
				ca.add(Calendar.DATE, -gap);
				int datee = ca.get(Calendar.DAY_OF_MONTH);
				int month = (ca.get(Calendar.MONTH) + 1);
				dates[i] = month + "." + datee;
				ca = Calendar.getInstance();
				// 设置周一为一周的第一天
				ca.setFirstDayOfWeek(Calendar.MONDAY);
				gap--;
			}
		} else {
			// Each pass resets ca to now and lowers the gap by one, so the labels run Monday to
			// Sunday; negative gaps point to days later in the week.
			gap = dayOfweek - 1 - 1;
			for (int i = 0; i < 7; i++) {
				ca.add(Calendar.DATE, -gap);
				int datee = ca.get(Calendar.DAY_OF_MONTH);
				int month = (ca.get(Calendar.MONTH) + 1);
				dates[i] = month + "." + datee;
				ca = Calendar.getInstance();
				// 设置周一为一周的第一天
				ca.setFirstDayOfWeek(Calendar.MONDAY);
				gap--;
			}
		}
		return dates;
	}
	
	/**
	 * Adds the decimal digits of num and skips any other character, such as a minus sign.
	 */
	public int getSum(String num) {
		int sum = 0;
		for (int i = 0; i < num.length(); i++) {
			char c = num.charAt(i);
			if (Character.isDigit(c)) {
				sum += Integer.parseInt(Character.toString(c));
			}
		}
		return sum;
		
	}
	
}
