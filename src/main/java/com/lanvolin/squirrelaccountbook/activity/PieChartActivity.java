/*
 * Draws this month's or this week's spending or income as a pie chart with a legend of category
 * icons and names. initDate loads per-category sums into list, sorts them, sets the title, and
 * rebuilds the legend (initType) and the chart (initPieChart), which both read only list. The
 * chart has at most 16 slices: the first 15 items each get their own colour and icon, and items
 * from the 16th on are merged into a final 其他 slice. Tapping a slice shows its name and percentage
 * in textInfo. The direction and period are held in mTv_inorout's text and mIv_week's tag.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.OnPieChartItemSelectedLinstener;
import com.lanvolin.squirrelaccountbook.view.PieChartView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieChartActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIv_back;
	private ImageView mIv_week;
	private TextView mTv_inorout;
	private TextView mTv_title;
	private ImageView mIv_pioChart;
	private TextView textInfo;

	private LinearLayout  mLin_type1;
	private LinearLayout  mLin_type2;
	private TextView mTv_hint;
	private AccountDbManger dbManger;


	private PieChartView pieChart;

	private int MONTH = 0;
	private int WEEK = 1;
	private int OUT = 0;
	private int IN = 1;
	
	/**
	 * Replaced in initView by a value computed from the screen size.
	 */
	private int radius = 320;
	private float animSpeed = 2.0f;
	
	/**
	 * Position i in list, in colors and images (16 entries each) and in the pie slices all refer
	 * to the same category, so the sort order decides both colour and legend place.
	 */
	private List<MonthCollectInfo> list=new ArrayList<MonthCollectInfo>();
	
	//图列的颜色
	private String[] colors={"#cb1b45","#d1c0a5","#ffc408","#51a8dd",
			"#f4a7b9","#a5dee4","#bf6766","#ddd23b",
			"#fedfe1","#fb966e","#e8b647","#f75c2f",
			"#fad689","#a5a051","#0089a7","#dda52d"};

	// 图列的类型图片
	private int[] images = { R.drawable.class1, R.drawable.class2,
			R.drawable.class3, R.drawable.class4, R.drawable.class5,
			R.drawable.class6, R.drawable.class7, R.drawable.class8,
			R.drawable.class01, R.drawable.class02, R.drawable.class03,
			R.drawable.class04, R.drawable.class05, R.drawable.class06,
			R.drawable.class07, R.drawable.class08 };

	/**
	 * initView must run first, because initDate uses dbManger and the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piechart);
		initView();
		initDate(OUT, MONTH);
		initType();
		initPieChart();
	}

	/**
	 * @category 初始化主要控件和扇形的属性
	 */
	private void initView() {
		
		dbManger= new AccountDbManger(PieChartActivity.this);
		mLin_type1 = (LinearLayout) findViewById(R.id.pie_lin_types1);
		mLin_type2 = (LinearLayout) findViewById(R.id.pie_lin_types2);
		
		pieChart =  (PieChartView) findViewById(R.id.parbar_view);
		textInfo = (TextView) findViewById(R.id.text_item_info);
		mTv_hint = (TextView) findViewById(R.id.pie_tv_hint);
		
		// Half of what is left after subtracting dimmen_150dp from Utils.getScannerHeight; values
		// of 1920 and 450 give a radius of 735.
		radius=(int) (Utils.getScannerHeight(PieChartActivity.this)-getResources().getDimension(R.dimen.dimmen_150dp))/2;
		
		mIv_back = (ImageView) findViewById(R.id.pie_iv_back);
		mIv_week = (ImageView) findViewById(R.id.pie_iv_week);
		mTv_inorout = (TextView) findViewById(R.id.pie_tv_inorout);
		mTv_title = (TextView) findViewById(R.id.pie_tv_month);
		mIv_pioChart = (ImageView) findViewById(R.id.pie_iv_hischart);
		
		mIv_week.setTag(WEEK);
		
		mIv_back.setOnClickListener(this);
		mIv_pioChart.setOnClickListener(this);
		mIv_week.setOnClickListener(this);
		mTv_inorout.setOnClickListener(this);
		
		//设置饼状扇形点击监听
		pieChart.setOnItemSelectedListener(new OnPieChartItemSelectedLinstener() {
			
			@Override
			public void onPieChartItemSelected(PieChartView parbarView, int curItem,
					String itemColor, float itemValues, float itemHeight,boolean isSamePart,float rotateTime) {
				
				// When the same slice is tapped again, the old text stays and only the fade runs
				// again.
				if(!isSamePart)
				{
					// Slice 15 may hold several categories, so it is labelled 其他 instead of using
					// item 15's type.
					if (curItem == 15) {
						// itemHeight is a fraction; 0.256 gives "25.60%".
						textInfo.setText("  其他"+floatToString(itemHeight*100)+"%");
					}  else {
						
						textInfo.setText("   "+list.get(curItem).getType()+floatToString(itemHeight*100)+"%");
					}
				}
				
				textInfo.setVisibility(View.VISIBLE);
				Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f); 
		        // The fade lasts three times the rotation time reported by the chart.
		        myAnimation_Alpha.setDuration((int)(rotateTime*3));
		        textInfo.startAnimation(myAnimation_Alpha);
			}
		});
	}

	/**
	 * @category 设置图例的类型颜色描述
	 */
	private void initType() {
		// Clearing both rows lets this run again on every reload without duplicating legend
		// entries.
		mLin_type1.removeAllViewsInLayout();
		mLin_type2.removeAllViewsInLayout();
		
		// 第一行最多八个图例
		for (int i = 0; i < (list.size() < 8 ? list.size() : 8); i++) {

			View view = LayoutInflater.from(this).inflate(R.layout.item_ac_pietype, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pietype_iv_main);
			TextView textView = (TextView) view.findViewById(R.id.pietype_tv_main);
			
			// The first row shows items 0 to 7; fewer items give a shorter row.
			iv.setImageResource(images[i]);
			textView.setText(list.get(i).getType());
			
			mLin_type1.addView(view);
		}
		
		// The second row shows items 8 to 14. With 12 items it shows 8 to 11; with 20 it stops at
		// 14 and the 其他 entry follows.
		for (int i = 8; i < (list.size() > 15 ? 15 : list.size()); i++) {
			if (list.size() < 8 || list.get(i) == null) {
				break;
			}
			View view = LayoutInflater.from(this).inflate(R.layout.item_ac_pietype, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pietype_iv_main);
			TextView textView = (TextView) view.findViewById(R.id.pietype_tv_main);
			
			iv.setImageResource(images[i]);
			textView.setText(list.get(i).getType());
			
			mLin_type2.addView(view);
		}
		
		// 如果数据大于15个，多出来的项目统一显示为"其他"
		if (list.size() >= 16) {
			// With 16 or more items, one 其他 entry using the sixteenth icon stands for slice 15.
			View view = LayoutInflater.from(this).inflate(R.layout.item_ac_pietype, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pietype_iv_main);
			TextView textView = (TextView) view.findViewById(R.id.pietype_tv_main);
			
			iv.setImageResource(images[15]);
			textView.setText("其他");
			
			mLin_type2.addView(view);
		}
		
		
		
	}
	
	
	/**
	 * Turns list into slice fractions and colours, or hides the chart and shows the hint when list
	 * is empty.
	 */
	private void initPieChart(){
		
		double all=0;
		// Both arrays have min(size, 16) entries: 20 items give 16 slices and 5 items give 5.
		String colorStrings[]=new String[list.size()>=16?16:list.size()];
		float itemSizes[]=new float[list.size()<16?list.size():16];
		
		if(itemSizes.length!=0)
		{
			pieChart.setVisibility(View.VISIBLE);
			mTv_hint.setVisibility(View.GONE);
			
			// The total includes items past 15, so the 其他 slice and the separate slices add up to
			// 1.
			for (int i = 0; i < list.size(); i++) {
				all+=list.get(i).getMoney();
			}
			
			for (int i = 0; i < (list.size() >= 15 ? 15 : list.size()); i++) {
				
				colorStrings[i]=colors[i];
				// Amounts 60, 30 and 10 give fractions 0.6, 0.3 and 0.1.
				itemSizes[i]=(float) (list.get(i).getMoney()/all);
			}
			
			if (list.size() > 15) {
				
				double less = 0.00;  // 其他总和
				
				// With 20 items, items 15 to 19 are summed into slice 15. With exactly 16 items,
				// slice 15 holds item 15 alone.
				for (int i = 15; i < list.size(); i++) {
					less += list.get(i).getMoney();
				}
				
				colorStrings[15]=colors[15];
				itemSizes[15]= (float) (less/all);
			}
			
			// Settings are applied only when there is data, with no stroke and no gap between
			// slices.
			pieChart.setAnimEnabled(true);
			//初始化饼状图的各种属性
			pieChart.setItemsSizes(itemSizes);
			pieChart.setItemsColors(colorStrings);
			pieChart.setRotateSpeed(animSpeed);//动画
			pieChart.setRaduis(radius);
			pieChart.setStrokeWidth(0);
			pieChart.setStrokeColor("#fff");
			pieChart.setSeparateDistence(0);//设置分开的距离
			pieChart.setRotateSpeed(10);
		}
		else
		{
			// Hides the chart and any selection text and empties both legend rows, so nothing from
			// the previous data stays visible.
			pieChart.setVisibility(View.GONE);
			textInfo.setVisibility(View.GONE);
			mTv_hint.setVisibility(View.VISIBLE);
			mLin_type1.removeAllViewsInLayout();
			mLin_type2.removeAllViewsInLayout();
		}
		
		
	}
	
	/**
	 * @category 将float四舍五入保存两位小数点
	 * @param f
	 * @return String
	 */
	public String floatToString(float f)
	{
		// "#0.00" always gives two decimals and at least one integer digit: 0.5 becomes "0.50" and
		// 3.14159 becomes "3.14".
		DecimalFormat df=new DecimalFormat("#0.00");
		return df.format(f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pie_iv_back:
			finish();
			break;
		case R.id.pie_iv_week:
			// Flips the period tag and its icon before the checks below read it.
			if (((Integer) mIv_week.getTag()) == MONTH) {	
				mIv_week.setTag(WEEK);
				mIv_week.setImageResource(R.drawable.week_button);
			} else {
				mIv_week.setTag(MONTH);
				mIv_week.setImageResource(R.drawable.month);
			}
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer) mIv_week.getTag()) == MONTH) {
 				initDate(IN, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer) mIv_week.getTag()) == WEEK) {
 				initDate(IN, MONTH);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer) mIv_week.getTag()) == MONTH) {
 				initDate(OUT, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer) mIv_week.getTag()) == WEEK) {
 				initDate(OUT, MONTH);
			}
			MobclickAgent.onEvent(this, "weekandmonth");
			break;
		
		case R.id.pie_iv_hischart:  //返回柱状图
			// HistogramActivity opens this screen, so closing it shows the bar chart again.
			finish();
			break;
		case R.id.pie_tv_inorout:
			// Toggles the direction label; any text other than 收入 becomes 收入.
			if (mTv_inorout.getText().toString().equals("收入")) {
				mTv_inorout.setText("支出");
			} else {
				mTv_inorout.setText("收入");
			}
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer) mIv_week.getTag()) == MONTH) {
 				initDate(IN, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("支出") && ((Integer) mIv_week.getTag()) == WEEK) {
 				initDate(IN, MONTH);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer) mIv_week.getTag()) == MONTH) {
 				initDate(OUT, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("收入") && ((Integer) mIv_week.getTag()) == WEEK) {
 				initDate(OUT, MONTH);
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * @category 初始化支出、收入等数据
	 * @param outorin
	 * @param monthorweek
	 */
	private void initDate(int outorin, int monthorweek) {
		//大小有变化，就要清空之前的数据
		list.clear();   // 重新初始化list
		// The old list is emptied and then replaced by the new query result.
		list=initAccount(outorin, monthorweek);
		// Sorting uses MonthCollectInfo's own ordering, which decides which items get their own
		// slices and which fall into 其他.
		Collections.sort(list); //排序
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
		initType();
		initPieChart();
		// Hides the text from any earlier selection, because it described the old data.
		textInfo.setVisibility(View.GONE);
	}
	

	/**
	 * Returns the raw sums from the shared dbManger without computing shares, because initPieChart
	 * computes the fractions itself.
	 */
	private List<MonthCollectInfo> initAccount(int outorin, int monthorweek) {
		List<MonthCollectInfo> moneys = null;
		
		// 本月支出
		if (outorin == OUT && monthorweek == MONTH) {
			moneys =  dbManger.getCategoryMonthCastSum();
		}
		if (outorin == IN && monthorweek == MONTH) {
			moneys =  dbManger.getCategoryMonthInputSum();
		}
		if (outorin == OUT && monthorweek == WEEK) {
			moneys =  dbManger.getCategoryWeekCastSum();
		}
		if (outorin == IN && monthorweek == WEEK) {
			moneys =  dbManger.getCategoryWeekInputSum();
		}

		return moneys;
	}
	

}
