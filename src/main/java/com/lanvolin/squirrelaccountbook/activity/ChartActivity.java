/*
 * Shows a pie chart and a row of bar views of per-category spending or income totals, either for
 * one month or for the current week, in the account book chosen in the application. Clicks on the
 * back, book, arrow, month, income/expense and week controls change mYear, mMonth, mCalendar,
 * CUR_IO and CUR_WM, then call initDate. initDate reloads list from AccountDbManger, sorts it,
 * rebuilds both charts, and refreshes the titles and arrow states. The pie chart and the bar views
 * index the same sorted list, so a bar click selects the matching slice, and a slice selection
 * looks its position up in list to fill the info text.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.HistogramView1;
import com.lanvolin.squirrelaccountbook.utils.ShowPopUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.OnPieChartItemSelectedLinstener;
import com.lanvolin.squirrelaccountbook.view.PieChartView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** 图表activity */
public class ChartActivity extends BaseActivity implements View.OnClickListener,OnPieChartItemSelectedLinstener{
	
	private TextView mTv_back,mTv_inorout,mTv_month,mTv_text,mTv_monthcast,mTv_book;
	private ImageView mIv_week,mIv_left,mIv_right;
	private LinearLayout mLin_histogram;
	private PieChartView pieChart;
	private TextView textInfo;
	/**
	 * Month names indexed by mMonth-1, used as the title when the shown month is neither the
	 * current month nor the previous one.
	 */
	private String months[] = {"一月",
			"二月",
			"三月",
			"四月",
			"五月",
			"六月",
			"七月",
			"八月",
			"九月",
			"十月",
			"十一月",
			"十二月"};
	/**
	 * CUR_WM is 0 for a month view and 1 for the current week; CUR_IO below is 0 for spending and
	 * 1 for income. Together they pick one of the four queries in initAccount.
	 */
	private int CUR_WM = 0;
	private int CUR_IO = 0;
	
	/**
	 * mYear and mMonth hold the shown month with mMonth running 1 to 12, kept in step with
	 * mCalendar, whose months run 0 to 11.
	 */
	private int mYear,mMonth;
	
	/**
	 * Set by refrchData on every initDate; when false, the arrow shows a gray icon and a click on
	 * it only shows a toast.
	 */
	private boolean isLeftClick = true,isRightClick = true;
	/**
	 * Default slice radius; initView replaces it with a quarter of the screen width.
	 */
	private int radius = 320;
	private AccountDbManger dbManger;
	/**
	 * Static handle on the live activity; onDestroy clears it only while it still points to this
	 * instance, so a newer instance's reference is not wiped.
	 */
	public static ChartActivity INSTENCE;
	private PopupWindow popupWindow;
	public static AccountBookInfo CURRECTCHARTACCOUNTBOOK;
	private List<MonthCollectInfo> list = new ArrayList<MonthCollectInfo>();
	/**
	 * Earliest and latest local creation times in the database, read once in initView; they bound
	 * the month arrows.
	 */
	private long minTime,maxTime;
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	/**
	 * Slice colors indexed by each item's imageType. initAccount sets imageType to the item's
	 * query position before the sort, so a category keeps the same color after the sort reorders
	 * list.
	 */
	private String colors[] =  {"#cb1b45","#d1c0a5","#ffc408","#51a8dd","#f4a7b9","#a5dee4","#bf6766","#ddd23b","#fedfe1","#fb966e","#e8b647","#f75c2f","#fad689","#a5a051","#0089a7","#dda52d","#f7acbc","#c37e00","#65c294","#444693","#53261f","#fdb933","#00a6ac","#999d9c","#c63c26","#ef5b9c","#c37e00","#73b9a2","#2b4490","#f15a22","#d3c6a6","#78cdd1","#a1a3a6","#f3715c","#feeeed","#e0861a","#72baa7","#2a5caa","#b4533c","#c7a252","#008792","#9d9087","#a7573b","#f05b72","#ffce7b","#005344","#224b8f","#84331f","#dec674","#94d6da","#8a8c8e","#aa2116","#f15b6c","#fcaf17","#122e29","#003a6c","#f47a55","#b69968","#afdfe4","#74787c","#b64533","#f8aba6","#ba8448","#293047","#102b6a","#f15a22","#c1a173","#5e7c85","#7c8577","#b54334","#f69c9f","#896a45","#00ae9d","#426ab3","#f3704b","#dbce8f","#76becc","#72777b","#853f04","#f58f98","#76624c","#508a88","#46485f","#da765b","#ffd400","#90d7ec","#77787b","#840228","#ca8687","#6d5826","#70a19f","#4e72b8","#c85d44","#ffd400","#009ad6","#4f5555","#7a1723","#f391a9","#ffc20e","#50b7c1","#181d4b","#ae5039","#ffe600","#145b7d","#6c4c49","#a03939","#bd6758","#56452d","#74905d","#1a2933","#6a3427","#f0dc70","#11264f","#563624","#8a2e3b","#d71345","#96582a","#cde6c7","#121a2a","#8f4b38","#fcf16e","#7bbfea","#3e4145","#8e453f","#d64f44","#705628","#1d953f","#0c212b","#8e3e1f","#decb00","#33a3dc","#3c3645","#8f4b4a","#d93a49","#4a3113","#77ac98","#6a6da9","#f36c21","#cbc547","#228fbd","#464547","#892f1b","#b3424a","#412f1f","#007d65","#585eaa","#b4532a","#6e6b41","#2468a2","#130c0e","#6b2c25","#c76968","#845538","#84bf96","#494e8f","#b7704f","#596032","#2570a1","#281f1d","#733a31","#bb505d","#8e7437","#45b97c","#afb4db","#de773f","#525f42","#2585a6","#2f271d","#54211d","#987165","#69541b","#225a1f","#9b95c9","#c99979","#5f5d46","#1b315e","#1d1626","#78331e","#ac6767","#d5c59f","#367459","#6950a1","#deab8a","#817936","#63434f","#f58220","#5c7a29","#973c3f","#cd9a5b","#007947","#6f60aa","#fedcbd","#7f7522","#7d5886","#843900","#bed742","#b22c46","#cd9a5b","#40835e","#867892","#f47920","#80752c","#401c44","#905d1d","#7fb80e","#a7324a","#b36d41","#2b6447","#918597","#905a3d","#87843b","#472d56","#8a5d19","#a3cf62","#aa363d","#df9464","#005831","#6f6d85","#8f4b2e","#726930","#45224a","#8c531b","#769149","#ed1941","#b76f40","#006c54","#594c6d","#87481f","#454926","#411445","#826858","#6d8346","#f26522","#ad8b3d","#375830","#694d9f","#5f3c23","#2e3a1f","#4b2f3d","#64492b","#78a355","#d2553d","#dea32c","#274d3d","#6f599c","#6b473c","#4d4f36","#402e4c","#ae6642","#abc88b","#b4534b","#d1923f","#375830","#8552a1","#faa755","#b7ba6b","#c77eb5","#f173ac","#ea66a6","#ef4136","#c88400","#27342b","#543044","#fab27b","#b2d235"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		INSTENCE = this;
		initView();
		initDate();
	}



	/** 初始化View */
	private void initView() {
		dbManger = new AccountDbManger(this);
		// Copies the application's current book into this screen's own field, whose name is shown
		// in mTv_book.
		CURRECTCHARTACCOUNTBOOK = MeApplication.CURRECTACCOUNTBOOK;
		pieChart = (PieChartView)findViewById(R.id.parbar_view);
		textInfo = (TextView)findViewById(R.id.chart_tv_iteminfo);
		radius = Utils.getScannerWidth(this)/4;
		
		mTv_back = (TextView)findViewById(R.id.chart_tv_back);
		mIv_week = (ImageView)findViewById(R.id.chart_iv_week);
		mIv_left = (ImageView)findViewById(R.id.chart_iv_leftmonth);
		mIv_right = (ImageView)findViewById(R.id.chart_iv_rightmonth);
		mTv_inorout = (TextView)findViewById(R.id.chart_tv_inorout);
		mTv_text = (TextView)findViewById(R.id.chart_tv_text);
		mTv_monthcast = (TextView)findViewById(R.id.chart_tv_cast);
		mTv_month = (TextView)findViewById(R.id.chart_tv_month);
		mLin_histogram = (LinearLayout)findViewById(R.id.chart_lin_hischart);
		mTv_book = (TextView)findViewById(R.id.chart_tv_book);
	
		mTv_back.setOnClickListener(this);
		mIv_week.setOnClickListener(this);
		mTv_inorout.setOnClickListener(this);
		mTv_month.setOnClickListener(this);
		mIv_left.setOnClickListener(this);
		mIv_right.setOnClickListener(this);
		mTv_book.setOnClickListener(this);
		
		minTime = dbManger.getMinLocalCreateTime();
		maxTime = dbManger.getMaxLocalCreateTime();
		
		mYear = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get 1 to 12.
		mMonth = mCalendar.get(Calendar.MONTH)+1;
		mTv_month.setText("本月支出");
	}
	
	
	/**
	 * 初始化饼状图
	 */
	private void initPieChart()
	{
		float [] myItems ;
		String[] myColors ;
		double sum = 0;
		myColors = new String[list.size()];
		myItems = new float[list.size()];
		// Each slice size is the item's share of the total: amounts 30 and 70 give a sum of 100
		// and sizes 0.3 and 0.7. Colors are looked up through imageType, not through the slice
		// position.
		if(myItems.length != 0)
			{
				pieChart.setVisibility(View.VISIBLE);
				for(int i = 0 ; i < list.size() ; i++)
				{
					sum +=  list.get(i).getMoney();
				}
				mTv_monthcast.setText(Utils.formatMoney(sum+""));
				for (int i = 0 ; i < list.size() ; i++) {
					myColors[i] = colors[list.get(i).getImageType()];
					myItems[i] = (float) (list.get(i).getMoney()/sum);
				}
			}else{
				// With no items, one gray slice of size 1 fills the circle, and the total text is
				// replaced by a message chosen from mTv_inorout's text.
				pieChart.setVisibility(View.VISIBLE);
				myColors = new String[1];
				myItems = new float[1];
				myColors[0] = "#cccccc";
				myItems[0] = 1;
				if(mTv_inorout.getText().toString().equals("支出"))
				{
					mTv_monthcast.setText("没赚钱");
				}else{
					mTv_monthcast.setText("没花钱");
				}
			}
		
		pieChart.setAnimEnabled(true);
		pieChart.setItemsSizes(myItems);
		pieChart.setItemsColors(myColors);
		pieChart.setRotateSpeed((float)2);
		pieChart.setRaduis(radius);
		pieChart.setStrokeWidth(0);
		pieChart.setStrokeColor("#fff");
		pieChart.setSeparateDistence((float) 0.0);
		pieChart.setRotateSpeed(10);
		// Registers this activity so slice selections arrive in onPieChartItemSelected.
		pieChart.setOnItemSelectedListener(this);
	}
	
	/** 初始化柱状图 */
	private void initHistogramView() {
		// One bar view is added per item and tagged with its list index. That index equals the
		// slice index because initPieChart built the slices from the same list in the same order.
		for(int i = 0 ; i < list.size() ; i++)
		{
			HistogramView1 view = new HistogramView1(this);
			view.initView(list.get(i));
			mLin_histogram.addView(view);
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pieChart.setShowItem((Integer)v.getTag(), pieChart.isAnimEnabled(), true);
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chart_tv_back:
			finish();
			break;
			
		case R.id.chart_tv_book:
			popupWindow = ShowPopUtil.showBookSelect(this, mTv_book);
			break;
			
		case R.id.chart_iv_leftmonth:
			
			// isLeftClick reflects the month shown at the last initDate.
			if(!isLeftClick)
			{
				Toast.makeText(this, "亲，前面没有帐了...", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// Steps back one month, wrapping at January: mMonth 1 becomes 0, then 12, with mYear
			// one lower.
			mMonth--;
			if(mMonth == 0)
			{
				mMonth = 12;
				mYear--;
			}
			// Moves mCalendar to day 1 of the new month (month passed zero-based), so the query in
			// initAccount and the arrow checks in refrchData use the new month.
			mCalendar.set(mYear, mMonth-1, 1);
			initDate();
			break;
			
			
		case R.id.chart_tv_month:
			// Returns to the present and resets to month mode and spending; the button text then
			// names income, the mode a click would switch to.
			mCalendar = Calendar.getInstance();
			mYear = mCalendar.get(Calendar.YEAR);
			mMonth = mCalendar.get(Calendar.MONTH) + 1;
			
			
			CUR_IO = 0;
			CUR_WM = 0;
			mTv_inorout.setText("收入");
			mIv_week.setImageResource(R.drawable.week_button);
			initDate();
			
			break;
		case R.id.chart_iv_rightmonth:
			
			if(!isRightClick)
			{
				Toast.makeText(this, "亲，后面没有帐了...", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// Steps forward one month, wrapping mMonth 13 to 1 of the next year.
			mMonth++;
			if(mMonth == 13)
			{
				mMonth = 1;
				mYear +=1;
			}
			mCalendar.set(mYear, mMonth-1, 1);
			initDate();
			break;
			
		case R.id.chart_tv_inorout:
			// Toggles spending (0) and income (1). The button text names the other mode, and
			// refrchData reads that text to choose the title.
			if(CUR_IO == 0)
			{
				CUR_IO = 1;
				mTv_inorout.setText("支出");
			}else{
				CUR_IO = 0;
				mTv_inorout.setText("收入");
			}
			initDate();
			break;
			
			
		case R.id.chart_iv_week:
			// Toggles between month and week mode, swaps the icon and reloads.
			if(CUR_WM == 0)
			{
				CUR_WM = 1;
				mIv_week.setImageResource(R.drawable.month);
			}else{
				CUR_WM = 0;
				mIv_week.setImageResource(R.drawable.week_button);
			}
			initDate();
			
			MobclickAgent.onEvent(this, "weekandmonth");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sets the title for the shown month. The title is one text for the current month and another
	 * for the previous month, which also covers December of last year when it is now January. Any
	 * other month shows the year and month name. It then enables or disables the two arrows.
	 */
	private void refrchData()
	{
		if(mYear == Utils.getCurYear() && mMonth == Utils.getCurMonth())
		{
			if(mTv_inorout.getText().toString().equals("收入"))
			{
				mTv_month.setText("本月支出");
			}else{
				mTv_month.setText("本月收入");
			}
		}else if((mYear == Utils.getCurYear() && mMonth == Utils.getCurMonth()-1)
				|| (mYear == Utils.getCurYear()-1 && mMonth == 12 && Utils.getCurMonth() == 1))
		{
			if(mTv_inorout.getText().toString().equals("收入"))
			{
				mTv_month.setText("上月支出");
			}else{
				mTv_month.setText("上月收入");
			}
		}else{
			mTv_month.setText(mYear+" "+months[mMonth-1]);
		}
		
		//判断左右箭头是否可以点击
		if(!Utils.ym.format(new Date(mCalendar.getTimeInMillis())).equals(Utils.ym.format(new Date(minTime)))
				&& minTime <= mCalendar.getTimeInMillis())//如果可以点击，则改为因该显示的图标
		{
			isLeftClick = true;
			mIv_left.setImageResource(R.drawable.arrow_left);
		}else{
			isLeftClick = false;
			mIv_left.setImageResource(R.drawable.arrow_left_gray);
		}
		
		// Same test for the right arrow, against maxTime and requiring maxTime not before
		// mCalendar.
		if(!Utils.ym.format(new Date(mCalendar.getTimeInMillis())).equals(Utils.ym.format(new Date(maxTime)))
				&& maxTime >= mCalendar.getTimeInMillis())
		{
			isRightClick = true;
			mIv_right.setImageResource(R.drawable.arrow_right);
		}else{
			isRightClick = false;
			mIv_right.setImageResource(R.drawable.arrow_right_gray);
		}
		
	}
	
	/**
	 * 刷新视图的可见性
	 */
	private void refrchView()
	{
		//周表或月表
		if(CUR_WM == 1)
		{
			// Week mode overwrites the month title set by refrchData, since refrchView runs after
			// it, and hides both arrows.
			if(CUR_IO == 0)
			{
				mTv_month.setText("本周支出");
			}else{
				mTv_month.setText("本周收入");
			}
			mIv_left.setVisibility(View.INVISIBLE);
			mIv_right.setVisibility(View.INVISIBLE);
			
			
		}else{
			mTv_month.setVisibility(View.VISIBLE);
			mIv_left.setVisibility(View.VISIBLE);
			mIv_right.setVisibility(View.VISIBLE);
		}
		
		
		// The week toggle is visible only while the present date and mCalendar format the same
		// under Utils.m.
		if(Utils.m.format(new Date()).equals(Utils.m.format(mCalendar.getTime())))
		{
			mIv_week.setVisibility(View.VISIBLE);
		}else{
			mIv_week.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initDate()
	{
		
		// Old bar views are removed first; otherwise each refresh would append another set of
		// bars.
		list.clear();
		mLin_histogram.removeAllViews();//主要是为了防止刷新
		// list is replaced by the fresh query result; the sort below uses MonthCollectInfo's
		// natural ordering and runs after imageType was assigned.
		list = initAccount();
		
		Collections.sort(list);
		
		String title = "";
		if(CUR_IO == 0)
		{
			title = "支出总额";
		}
		if(CUR_IO == 1)
		{
			title = "收入总额";
		}
			
		
		mTv_text.setText(title);
		mTv_monthcast.setText("");
		
		
		// The pie is configured before the bars are created, so bar clicks act on the current
		// slices; the info text stays hidden until a slice is selected.
		initPieChart();
		initHistogramView();
		textInfo.setVisibility(View.GONE);
		refrchData();
		
		refrchView();
		mTv_book.setText(CURRECTCHARTACCOUNTBOOK.getName());
		//点击刷新时，popupWindow任然显示
		if(popupWindow != null && popupWindow.isShowing())//首次进入，或无帐单，导致为空的情况
		{
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 得到需要的数据
	 */
	private List<MonthCollectInfo>  initAccount()
	{
		// Chooses one of four queries from CUR_IO and CUR_WM. Month queries pass mCalendar's year
		// and 1-based month as strings; week queries take no arguments.
		List<MonthCollectInfo> list = null;
		if(CUR_IO == 0 && CUR_WM == 0){list = dbManger.getCategoryMonthCastSum(mCalendar.get(Calendar.YEAR)+"",(mCalendar.get(Calendar.MONTH)+1)+"");}
		if(CUR_IO == 1 && CUR_WM == 0){list = dbManger.getCategoryMonthInputSum(mCalendar.get(Calendar.YEAR)+"",(mCalendar.get(Calendar.MONTH)+1)+"");}
		if(CUR_IO == 0 && CUR_WM == 1){list = dbManger.getCategoryWeekCastSum();}
		if(CUR_IO == 1 && CUR_WM == 1){list = dbManger.getCategoryWeekInputSum();}
		
		if(list != null)
		{
			// Amounts 20, 50 and 30 give SUM 100 and MINMONEY 50, the largest single amount. The
			// ratios are 0.2, 0.5 and 0.3, and every item gets a maxMoney of 0.5.
			double SUM = 0;
			double MINMONEY = 0;
			for(int i = 0; i < list.size() ; i++)
			{
				SUM+=list.get(i).getMoney();
				// imageType becomes the item's position in query order and later indexes colors.
				list.get(i).setImageType(i);
				if(list.get(i).getMoney() > MINMONEY)
					MINMONEY = list.get(i).getMoney();
			}
			
			for(int i = 0; i < list.size() ; i++)
			{
				list.get(i).setRotio(list.get(i).getMoney()/SUM);
				list.get(i).setMaxMoney(MINMONEY/SUM);
			}
		}
		return list;
	}



	@Override
	public void onPieChartItemSelected(PieChartView view, int position,
			String colorRgb, float size, float rate, boolean isFreePart,
			float rotateTime) {
		if(list.size() == 0 || list == null)
		{
			
		}else{
			// For a free part the text keeps its last value but is still shown and faded in.
			if(!isFreePart)
			{
				textInfo.setText("   "+list.get(position).getType()+"\n"+Utils.formatDouble(rate));
			}
			textInfo.setVisibility(View.VISIBLE);
			Animation myAnimation_Alpha =new AlphaAnimation(0.1f, 1.0f);
			// The fade length scales with the rotation time: a rotateTime of 200 gives a 600 ms
			// fade.
			myAnimation_Alpha.setDuration((int) (rotateTime*3));
			textInfo.startAnimation(myAnimation_Alpha);
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		if(INSTENCE == this)
		{
			INSTENCE = null;
		}
		super.onDestroy();
	}
}
