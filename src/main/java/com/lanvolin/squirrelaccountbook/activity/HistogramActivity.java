/*
 * Shows this month's or this week's spending or income per category as a column of bar views.
 * initDate clears the container, sets the title from the chosen period and direction, and gets
 * per-category sums from initAccount, which adds a share and a picture index to each item before
 * one HistogramView is added per item. The current direction is held in the text of mTv_inorout
 * and the current period in the Integer tag of mIv_week. onClick reads both to decide what to
 * reload, and the pie-chart button opens PieChartActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.HistogramView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 账单统计（柱状图）
 * @category 账单统计
 */
public class HistogramActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * Codes compared by initDate and initAccount: the period codes (MONTH, WEEK) and the direction
	 * codes (OUT, IN) each use the values 0 and 1.
	 */
	private int MONTH = 0;
	private int WEEK = 1;
	private int OUT = 0;
	private int IN = 1;
	
	private ImageView mIv_back;   // 返回
	private ImageView mIv_pioChart;  //饼状图
	private ImageView mIv_week;   //  切换按周/按月统计
	private LinearLayout mLin_main;
	private TextView mTv_inorout;  //  是收入还是支出
	private TextView mTv_title;
	private TextView mTv_hint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histogram);
		initView();
		initDate(MONTH, OUT);
	}

	/**
	 * @category 初始化主要控件
	 */
	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.histogram_iv_back);
		mIv_pioChart = (ImageView) findViewById(R.id.histogram_iv_piechart);  //饼状图
		mIv_week = (ImageView) findViewById(R.id.histogram_iv_week);
		mLin_main = (LinearLayout) findViewById(R.id.histogram_lin_main);
		mTv_inorout = (TextView) findViewById(R.id.histogram_tv_inorout);
		mTv_title = (TextView) findViewById(R.id.histogram_tv_month);
		mTv_hint = (TextView) findViewById(R.id.histogram_tv_hint);
		
		mIv_back.setOnClickListener(this);
		mIv_pioChart.setOnClickListener(this);
		mIv_week.setOnClickListener(this);
		mTv_inorout.setOnClickListener(this);
		
		// The tag holds the current period code and is read back with an Integer cast in onClick,
		// so it must be set before any click arrives.
		mIv_week.setTag(WEEK);
		
	}

	/**
	 * @category 绘制柱状图
	 * @param outorin   type（选择支出还是收入）
	 * @param monthorweek   选择按周查询还是 按月查询
	 */
	private void initDate(int outorin, int monthorweek) {
		// Clearing first keeps bars from an earlier selection from piling up under the new ones.
		mLin_main.removeAllViews();
		String inorout = "";
		String monthweek = "";
		if (outorin == OUT) {
			inorout = "支出";
		}
		if (outorin == IN) {
			inorout = "收入";
		}
		if (monthorweek == MONTH) {
			monthweek = "本月";
		}
		if (monthorweek == WEEK) {
			monthweek = "本周";
		}
		mTv_title.setText(monthweek + inorout);
		List<MonthCollectInfo> lists = initAccount(outorin, monthorweek);
		// initAccount returns null when no code pair matches, and the database may return an empty
		// list; both cases show the hint instead of bars.
		if (lists == null || lists.size() == 0) {
			mTv_hint.setVisibility(View.VISIBLE);
		} else {
			mTv_hint.setVisibility(View.GONE);
			for (int i = 0; i < lists.size(); i++) {
				HistogramView histogramView = new HistogramView(this);
				histogramView.initView(lists.get(i));
				mLin_main.addView(histogramView);
			}
		}
		
	}
	
	/**
	 * Picks one of four AccountDbManger queries from the direction and period codes, then fills in
	 * display values on each returned item.
	 */
	private List<MonthCollectInfo> initAccount(int outorin, int monthorweek) {
		List<MonthCollectInfo> moneys = null;
		
		// 本月支出
		if (outorin == OUT && monthorweek == MONTH) {
			moneys =  new AccountDbManger(this).getCategoryMonthCastSum();
		}
		if (outorin == IN && monthorweek == MONTH) {
			moneys =  new AccountDbManger(this).getCategoryMonthInputSum();
		}
		if (outorin == OUT && monthorweek == WEEK) {
			moneys =  new AccountDbManger(this).getCategoryWeekCastSum();
		}
		if (outorin == IN && monthorweek == WEEK) {
			moneys =  new AccountDbManger(this).getCategoryWeekInputSum();
		}
		
		// One pass gets the total and the largest amount; the second pass needs the finished
		// total. For amounts 30, 50 and 20 the sum is 100, the ratios are 0.3, 0.5 and 0.2, and
		// every item gets maxMoney 0.5.
		if (moneys != null) {
			double sum = 0;
			double maxMoney = 0;
			for (int i = 0; i < moneys.size(); i++) {
				sum += moneys.get(i).getMoney();
				// Picture indexes cycle through 0 to 8, so the tenth item gets 0 again.
				moneys.get(i).setImageType(i % 9);
				if (moneys.get(i).getMoney() > maxMoney) {
					maxMoney = moneys.get(i).getMoney();
				}
			}
			for (int i = 0; i < moneys.size(); i++) {
				moneys.get(i).setRotio(moneys.get(i).getMoney() / sum);
				// Every item stores the largest share rather than its own maximum, so each bar can
				// be scaled against the tallest one.
				moneys.get(i).setMaxMoney(maxMoney / sum);
			}
			
		}
		

		return moneys;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.histogram_iv_back:    
			finish();
			break;
		case R.id.histogram_iv_week:       // 切换按周/按月查看
			// Flips the period tag and its icon before the reload below reads the tag.
			if (((Integer) mIv_week.getTag()) == MONTH) {	
				mIv_week.setTag(WEEK);
				mIv_week.setImageResource(R.drawable.week_button);
			} else {
				mIv_week.setTag(MONTH);
				mIv_week.setImageResource(R.drawable.month);
			}
			// At most one of these four checks calls initDate. If the label holds neither 支出 nor
			// 收入, nothing is reloaded.
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer)mIv_week.getTag()) == MONTH) {
 				initDate(IN, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer)mIv_week.getTag()) == WEEK) {
 				initDate(IN, MONTH);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer)mIv_week.getTag()) == MONTH) {
 				initDate(OUT, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer)mIv_week.getTag()) == WEEK) {
 				initDate(OUT, MONTH);
			}
			// Records a usage event through the Umeng analytics library.
			MobclickAgent.onEvent(this, "weekandmonth");
			break;
		case R.id.histogram_tv_inorout:   // 更换收入支出
			// Toggles the label; any text other than 收入 becomes 收入.
			if (mTv_inorout.getText().toString().equals("收入")) {
				mTv_inorout.setText("支出");
			} else {
				mTv_inorout.setText("收入");
			}
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer)mIv_week.getTag()) == MONTH) {
 				initDate(IN, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer)mIv_week.getTag()) == WEEK) {
 				initDate(IN, MONTH);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer)mIv_week.getTag()) == MONTH) {
 				initDate(OUT, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer)mIv_week.getTag()) == WEEK) {
 				initDate(OUT, MONTH);
			}
			break;
		case R.id.histogram_iv_piechart:      // 进入扇形图
			// PieChartActivity's own bar-chart button calls finish(), which returns to this
			// screen.
			startActivity(new Intent(this, PieChartActivity.class));
			MobclickAgent.onEvent(this, "piechartclick");
			break;
		default:
			break;
		}
		
	}

}
