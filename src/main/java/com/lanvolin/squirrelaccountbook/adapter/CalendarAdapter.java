/*
 * Builds a month grid of day cells for a GridView. refrechGradview adds blank leading cells so
 * that day 1 falls under its weekday column. It then adds one cell per day, graded from that day's
 * cost in AccountDbManger, and swaps the result into the adapter's list. Today's date is read
 * once, at construction, in the GMT+8 zone. getView draws each cell's number, a selection or today
 * ring, and a corner marker colored by grade.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.CalenderInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarAdapter extends BaseAdapter{

	private int now_day;
	private int now_month;
	private int now_year;
	/**
	 * Shared by initCalender and initList; initList moves it to the first of the shown month, so
	 * now_* must be read before any refresh, which the constructor does.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")); 
	private Context mContext;
	private List<CalenderInfo> mList=new ArrayList<>();
	public CalendarAdapter(Context context) {
		this.mContext=context;
		initCalender();
	}
	
	/**
	 * month is zero-based as in Calendar, so 0 means January; the one-based value is derived
	 * inside initList.
	 */
	public void refrechGradview(int year, int month, int day) {
		initList(year,month,day);
	}
	
	/**
	 * 数据更新通知
	 */
	public void notifiGradview(List<CalenderInfo> sql){
		// Copies the given cells into the adapter's own list, so later changes to sql are not
		// reflected here.
		mList.clear();
		mList.addAll(sql);
		notifyDataSetChanged();
	}
	
	/**
	 * 初始化日历
	 */
	private void initCalender(){		
		now_year = mCalendar.get(Calendar.YEAR);
		now_month = mCalendar.get(Calendar.MONTH)+1;
		now_day = mCalendar.get(Calendar.DAY_OF_MONTH);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}
	
	/**
	 * Returns the backing list itself; edits to it show only after notifyDataSetChanged.
	 */
	public  List<CalenderInfo> getDateList(){
		return mList;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewholder holder=null;
		if (convertView == null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_gv_days, null);
			holder = new viewholder();
			holder.tv_day = (TextView) convertView.findViewById(R.id.days_tv_day);
			holder.iv_daysel1 = (ImageView) convertView.findViewById(R.id.days_iv_sel1);
			holder.iv_jiao = (ImageView) convertView.findViewById(R.id.days_iv_jiao);
			convertView.setTag(holder);
		}else {
			holder=(viewholder) convertView.getTag();
		}
		
		setGrade(holder.iv_jiao, mList.get(position).getGrade());
		
		// A cell that is both selected and today ends with the gray today ring, since that check
		// runs last.
		if (mList.get(position).isSel()) {
			holder.iv_daysel1.setVisibility(View.VISIBLE);
			holder.iv_daysel1.setImageResource(R.drawable.circlered);
		}else {
			holder.iv_daysel1.setVisibility(View.INVISIBLE);
			holder.iv_daysel1.setImageResource(R.drawable.circlered);
		}
		if (mList.get(position).isToday()) {
			holder.iv_daysel1.setVisibility(View.VISIBLE);
			holder.iv_daysel1.setImageResource(R.drawable.circlegray);
		}
		holder.tv_day.setText(mList.get(position).getDay());
		return convertView;
	}

	/**
	 * grade: -1 -空白格，1 -0-50，2 -50-150，3 -150-250，4 -250以上
	 */
	private void setGrade(ImageView iv,int grade){
		// Grades -1 and 1 both hide the marker; any value outside -1 to 4, such as 0, shows a gray
		// triangle.
		switch (grade) {
		case -1:
			iv.setVisibility(View.INVISIBLE);
			break;
		case 1:			
			iv.setVisibility(View.INVISIBLE);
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
	
	private void initList(int year,int month,int day) {
		mCalendar.set(year, month, 1);
		int firstWeek=mCalendar.get(Calendar.DAY_OF_WEEK);//获取该月第一天是星期几
		List<CalenderInfo> dateList=new ArrayList<>();
		int dayCount=0;
		// Month length comes from the one-based month; February follows the Gregorian leap rule,
		// so 2000 gives 29 days and 1900 gives 28.
		switch (month+1) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayCount=31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			dayCount=30;
			break;
		case 2:
			if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)){
				dayCount = 29;
			}else {
				dayCount = 28;
			}
			break;
		}
		int firstposition=0;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the blank count is firstWeek - 1
		// and columns start on Sunday; a month starting on Wednesday (4) gets 3 blanks, putting
		// day 1 at index 3.
		switch (firstWeek) {
		case 1:
			firstposition=0;
			break;
		case 2:
			firstposition=1;
			break;
		case 3:
			firstposition=2;
			break;
		case 4:
			firstposition=3;
			break;
		case 5:
			firstposition=4;
			break;
		case 6:
			firstposition=5;
			break;
		case 7:
			firstposition=6;
			break;
		}
		for (int i = 0; i < firstposition; i++) {
			CalenderInfo info=new CalenderInfo();
			info.setDay("");
			info.setToday(false);
			info.setSel(false);
			// Grade -1 makes setGrade hide the marker on blank cells.
			info.setGrade(-1);
			dateList.add(info);
		}
		for (int i = 1; i <= dayCount; i++) {
			CalenderInfo info=new CalenderInfo();
			info.setDay(""+i);
			if (now_year == year && now_month == month+1 && now_day==i ) {
				info.setToday(true);
			}else {
				info.setToday(false);
			}
			// One database lookup per day, keyed by year, one-based month and day. Bands include
			// their upper bound: exactly 50 is grade 1 and 250 is grade 3. A negative cost sets no
			// grade.
			double daycast=AccountDbManger.getInstence().getDayCost(year+"年"+(month+1)+"月"+i+"日");
			if (daycast>=0&&daycast<=50) {
				info.setGrade(1);
			}else if (daycast>50&&daycast<=150) {
				info.setGrade(2);
			}else if (daycast>150&&daycast<=250) {
				info.setGrade(3);
			}else if (daycast>250) {
				info.setGrade(4);
			}
			
			dateList.add(info);
		}
		notifiGradview(dateList);
	}
	
	class viewholder {
		TextView tv_day;
		ImageView iv_daysel1,iv_jiao;
	}

}
