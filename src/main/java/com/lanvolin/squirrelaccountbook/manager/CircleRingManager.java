/*
 * Drives the circular budget widget on the main screen for the account book mInfo. initView binds
 * the views through the static AccountMainActivity.INSTENCE, and initData fills them from database
 * totals. There are two faces: flag 0 shows the budget left and picks a squirrel image by how much
 * is left; flag 1 shows the amount spent. Each tap on the frame flips between the two faces with a
 * rotation animation, using the parity of the counter i. A book of type 0 is judged by the month
 * held in MeApplication.MAIN_CURRECT_TIME, a book of type 1 by all of its spending, and type 2
 * gets neither face nor a flip. init must run before refechDate or onClick, because those use the
 * view fields.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.BugetSetActivity;
import com.lanvolin.squirrelaccountbook.anim.RotateAnimation;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.CircleRingView;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class CircleRingManager implements View.OnClickListener {

	private Context mContext;
	
	/** mTv_hint标题，mTv_money预算金额 */
	private TextView mTv_money,mTv_hint;
	
	/** FrameLayout mFl_main动画view */
	private FrameLayout mFl_main;
	
	/** ImageView mIv_squirre哪个松鼠  */
	private ImageView mIv_squirre;
	
	private CircleRingView circleRingView;


	/**
	 * Shared by all three get*Cast methods, each of which clears the old list and replaces it with
	 * its own query result, so it holds only the last query made.
	 */
	private List<AccountInfo> dateList;   // 查询到的账目列表

	private AccountBookInfo mInfo;  

	/**
	 * Tap counter whose parity picks the flip direction: an even value before the increment turns
	 * to the spending face, an odd value turns back to the remaining face.
	 */
	int i = 0;   // 点击次数，用于切换旋转方向
	
	public CircleRingManager(Context context,AccountBookInfo ainfo){
		this.mContext = context;
		this.mInfo = ainfo;
	}

	//初始化其他类中要用到的的东西
	public void init(){
		// initView must come first, because initData writes into the view fields that initView
		// sets.
		initView();

		initData(0);
	}
	@SuppressWarnings("static-access")
	private void initView(){
		// The views come from the activity held in AccountMainActivity.INSTENCE, not from
		// mContext, so that activity must already have its layout inflated.
		mTv_money = (TextView) ((Activity)AccountMainActivity.INSTENCE).findViewById(R.id.main_tv_ciclemoney);
		mTv_hint = (TextView) ((Activity)AccountMainActivity.INSTENCE).findViewById(R.id.main_tv_ciclehint);
		mFl_main = (FrameLayout) ((Activity)AccountMainActivity.INSTENCE).findViewById(R.id.main_fl_circular);
		mIv_squirre = (ImageView) ((Activity)AccountMainActivity.INSTENCE).findViewById(R.id.main_iv_squirrel);
		circleRingView = (CircleRingView) ((Activity)AccountMainActivity.INSTENCE).findViewById(R.id.main_mv_ring);
		mFl_main.setOnClickListener(this);
		// Starts with a full ring in the colors of the remaining face; initData then replaces the
		// fill.
		circleRingView.SetInfo(1f);
		
		mTv_money.setTextColor(mContext.getResources().getColor(R.color.color_11));
		mTv_hint.setTextColor(mContext.getResources().getColor(R.color.color_11));
		circleRingView.setColor(R.color.color_5);

	}

	/**
	 * flag 1 draws the spending face and any other value draws the remaining face; a book type
	 * other than 0 or 1 leaves the views untouched.
	 */
	private void initData(int flag){
		if(flag==1){
 
			if(mInfo.getType()==0){
				// Both times pass through Utils.parseDate2, and equal values take the branch for
				// the month that is current now.
				long timesel = Utils.parseDate2(MeApplication.MAIN_CURRECT_TIME);
				long timenow = Utils.parseDate2(Utils.ymd.format(new Date()));
				String time = MeApplication.MAIN_CURRECT_TIME;
				// seltime is MAIN_CURRECT_TIME cut after the first "月", so it keeps the year and
				// month and drops anything after them.
				String seltime = time.substring(0, time.indexOf("月")+1);
				if(timesel==timenow){
					//title
					double cost = getMonthCast();
					mTv_money.setText(new StringBuilder().append(cost).toString());
					mTv_hint.setText(new StringBuilder().append(mInfo.getName()).append("帐本月花费").toString());
					mTv_money.setText("¥ "+ Utils.formatMoney(new StringBuilder().append(cost).toString()));

					// Spent share of the budget, e.g. 300 spent of 1000 gives 0.3 of the ring.
					// Only negatives are clamped, so overspending passes a value above 1 to
					// SetInfo.
					float ratio = (float) (cost / mInfo.getBugset() );
					if(ratio < 0){
						ratio = 0;
					}
					circleRingView.setColor(R.color.color_14);
					circleRingView.SetInfo(ratio);
					mIv_squirre.setImageResource(R.drawable.songshu7);
				}else{
					AccountBookDbManger dbManger = new AccountBookDbManger(mContext);
					// Takes the digits between "年" and "月" and passes them through parseInt, so
					// "03" becomes "3" before getMonthCast(String) rebuilds the month key.
					double residue = getMonthCast(""+Integer.parseInt(seltime.substring(seltime.indexOf("年")+1, seltime.indexOf("月"))));
					mTv_hint.setText(new StringBuilder().append(mInfo.getName()).append("帐当月花费").toString());
					mTv_money.setText(new StringBuilder().append(residue).toString());
					mTv_money.setText("¥ "+ Utils.formatMoney(new StringBuilder().append(residue).toString()));

					double monthBudget = dbManger.getMonthBudget(seltime);
					// A past month with no stored budget shows a full ring instead of dividing by
					// zero.
					float ratio = monthBudget == 0 ? 1f : (float) (residue/ monthBudget);
					if(ratio < 0){
						ratio = 0;
					}
					circleRingView.SetInfo(ratio);
					circleRingView.setColor(R.color.color_14);
					mIv_squirre.setImageResource(R.drawable.songshu7);
				}

			}else if(mInfo.getType()==1){

				//title
				double cost = getBookCast();
				mTv_money.setText(new StringBuilder().append(cost).toString());
				mTv_hint.setText(new StringBuilder().append(mInfo.getName()).append("账本花费").toString());
				mTv_money.setText("¥ "+ Utils.formatMoney(new StringBuilder().append(cost).toString()));

				// Same spent share as above, taken over the book's whole history, e.g. 1500 of
				// 1000 gives 1.5.
				float ratio = (float) (cost / mInfo.getBugset() );
				if(ratio < 0){
					ratio = 0;
				}
				circleRingView.setColor(R.color.color_14);
				circleRingView.SetInfo(ratio);
				mIv_squirre.setImageResource(R.drawable.songshu7);


			}
			
		}else{
			if(mInfo.getType()==0){
				long timesel = Utils.parseDate2(MeApplication.MAIN_CURRECT_TIME);
				long timenow = Utils.parseDate2(Utils.ymd.format(new Date()));
				String time = MeApplication.MAIN_CURRECT_TIME;
				String seltime = time.substring(0, time.indexOf("月")+1);
				if(timesel==timenow){  //当前月的话显示一下页面
					// A zero budget shows the prompt text, and onClick matches that exact text to
					// open BugetSetActivity.
					if(mInfo.getBugset()==0){  //判断是否设置预算 ->如没有设置引导设置
						mTv_hint.setText("设置"+mInfo.getName()+"预算");
						mTv_money.setText("¥ 0.00");
						mIv_squirre.setImageResource(R.drawable.songhu2);
						circleRingView.SetInfo(1f);
					}else{ //设置了预算的话显示页面
						// Left = budget minus this month's spending, e.g. 1000 − 850 = 150 gives a
						// ratio of 0.15 and the songshu3 image; spending 300 gives 0.7 and
						// songshu4.
						double residue = mInfo.getBugset() - getMonthCast();
						mTv_hint.setText(new StringBuilder().append(mInfo.getName()).append("预算剩余").toString());
						mTv_money.setText(new StringBuilder().append(residue).toString());
						mTv_money.setText("¥ "+Utils.formatMoney(new StringBuilder().append(residue).toString()));

						float ratio = (float) (residue / mInfo.getBugset());
						if(ratio < 0){
							ratio = 0;
						}
						circleRingView.SetInfo(ratio);

						// Three image tiers: a ratio in [0, 0.2] gets the first image, (0.5, 1]
						// the second, and anything else, such as 0.4, the third. An overspent book
						// was clamped to 0, so it lands in the first tier.
						if(ratio >=0 && ratio <=0.2f){
							mIv_squirre.setImageResource(R.drawable.songshu3);
						} else if (ratio > 0.5f &&ratio <= 1) {
							mIv_squirre.setImageResource(R.drawable.songshu4);
						} else {
							mIv_squirre.setImageResource(R.drawable.songshu5);
						}
					}
				}else{  //是过去月的话，按照过去月显示,过去月没有设置预算就显示，没有预算
					AccountBookDbManger dbManger = new AccountBookDbManger(mContext);
					// A past month uses the budget stored for that month under the key seltime,
					// not the book's current budget.
					double monthBudget = dbManger.getMonthBudget(seltime);
					if(monthBudget==0){
						mTv_money.setText("¥ 0.00");
						mTv_hint.setText("当月无预算");
						mIv_squirre.setImageResource(R.drawable.songhu2);
						circleRingView.SetInfo(1f);
					}else{
						// Example: a stored budget of 800 with 200 spent that month leaves 600, a
						// ratio of 0.75, and the songshu4 image.
						double residue = monthBudget - getMonthCast(""+Integer.parseInt(seltime.substring(seltime.indexOf("年")+1, seltime.indexOf("月"))));
						mTv_money.setText(new StringBuilder().append(residue).toString());
						mTv_hint.setText(new StringBuilder().append(mInfo.getName()).append("当月剩余").toString());
						mTv_money.setText("¥ "+Utils.formatMoney(new StringBuilder().append(residue).toString()));

						float ratio = (float) (residue / monthBudget);
						if(ratio < 0){
							ratio = 0;
						}
						circleRingView.SetInfo(ratio);

						if(ratio >=0 && ratio <=0.2f){
							mIv_squirre.setImageResource(R.drawable.songshu3);
						} else if (ratio > 0.5f &&ratio <= 1) {
							mIv_squirre.setImageResource(R.drawable.songshu4);
						} else {
							mIv_squirre.setImageResource(R.drawable.songshu5);
 						}
					}
				}
			}else if(mInfo.getType()==1){
				if(mInfo.getBugset()==0){
					mTv_hint.setText("设置"+mInfo.getName()+"预算");
					mTv_money.setText("¥ 0.00");
					// The books named "装修" and "出差" get their own prompt images; every other name
					// shares songhu2.
					if(mInfo.getName().equals("装修")){
						mIv_squirre.setImageResource(R.drawable.songshu6);
					}else{
						if(mInfo.getName().equals("出差")){
							mIv_squirre.setImageResource(R.drawable.songshu1);
						}else{
							mIv_squirre.setImageResource(R.drawable.songhu2);

						}
					}
					circleRingView.SetInfo(1f);
				}else{
					double residue = mInfo.getBugset() - getBookCast();
					mTv_money.setText(new StringBuilder().append(residue).toString());
					mTv_hint.setText(new StringBuilder().append(mInfo.getName()).append("预算剩余").toString());
					mTv_money.setText("¥ "+Utils.formatMoney(new StringBuilder().append(residue).toString()));

					float ratio = (float) (residue / mInfo.getBugset());
					if(ratio < 0){
						ratio = 0;
					}
					circleRingView.SetInfo(ratio);

					// Same ratio tiers as the month branch, but with image sets tied to the book
					// names "装修" and "出差".
					if (mInfo.getName().equals("装修")) {
						if (ratio >= 0 && ratio <= 0.2f) {
							mIv_squirre
									.setImageResource(R.drawable.songshu_zhuangxiu1);
						} else if (ratio > 0.5f && ratio <= 1) {
							mIv_squirre
									.setImageResource(R.drawable.songshu_zhuangxiu3);
						} else {
							mIv_squirre
									.setImageResource(R.drawable.songshu_zhuangxiu2);
						}
					} else if (mInfo.getName().equals("出差")) {
						if (ratio >= 0 && ratio <= 0.2f) {
							mIv_squirre
									.setImageResource(R.drawable.songshu_chuchai1);
						} else if (ratio > 0.5f && ratio <= 1) {
							mIv_squirre
									.setImageResource(R.drawable.songshu_chuchai3);
						} else {
							mIv_squirre
									.setImageResource(R.drawable.songshu_chuchai2);
						}
					} else {
						if (ratio >= 0 && ratio <= 0.2f) {
							mIv_squirre.setImageResource(R.drawable.songshu3);
						} else if (ratio > 0.5f && ratio <= 1) {
							mIv_squirre.setImageResource(R.drawable.songshu4);
						} else {
							mIv_squirre.setImageResource(R.drawable.songshu5);
						}
					}
				}
			}
			
		}
	}
	
	//刷新显示
	public void refechDate(AccountBookInfo info){
		// Always redraws the remaining face from the mInfo given to the constructor, whichever
		// face is showing at the time.
		initData(0);
	}
	
	/** 当月的花费 */
	public double getMonthCast() {
		// Sums the money of type-0 rows whose book name is "日常" in the month query made with an
		// empty key. A money string that is not numeric makes Double.parseDouble throw.
		if (dateList != null) {
			dateList.clear();
		}
		AccountDbManger dbManger = new AccountDbManger(mContext);
		dateList = dbManger.getMonthAccountInfo("");
		double allMonthmonry = 0;
		for (int i = 0; i < dateList.size(); i++) {
			if (dateList.get(i).getAccountBookName().equals("日常")) {
				if (dateList.get(i).getType() == 0) {
					allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
				}
			}
		}
		return allMonthmonry;
	}

	/** * 过去指定某月  月 */
	public double getMonthCast(String  month) {
		if (dateList != null) {
			dateList.clear();
		}
		AccountDbManger dbManger = new AccountDbManger(mContext);
		// Month key = MAIN_CURRECT_TIME up to and including "年", then the month number, then "月";
		// for month "3" the key ends in "年3月".
		dateList = dbManger.getMonthAccountInfo(MeApplication.MAIN_CURRECT_TIME.substring(0, MeApplication.MAIN_CURRECT_TIME.indexOf("年")+1)+ month+"月");
		double allMonthmonry = 0;
		for (int i = 0; i < dateList.size(); i++) {
			if (dateList.get(i).getAccountBookName().equals("日常")) {
				if (dateList.get(i).getType() == 0) {
					allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
				}
			}
		}
		return allMonthmonry;
	}
	
	/** 获取一个账本整个时期里面的所有花费 */
	public double getBookCast() {
		if (dateList != null) {
			dateList.clear();
		}
		AccountDbManger dbManger = new AccountDbManger(mContext);
		// The query is already limited to this book's name, so the loop only filters on type 0 and
		// sums over every date.
		dateList = dbManger.getBookAccountInfo(mInfo.getName());
		double allMonthmonry = 0;
		for (int i = 0; i < dateList.size(); i++) {
			if (dateList.get(i).getType() == 0) {
				allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
			}
		}
		return allMonthmonry;
	}
	

	/**
	 * A tap while the budget prompt is showing opens BugetSetActivity with this book. Any other
	 * tap on a book whose type is not 2 flips the face.
	 */
	@Override
	public void onClick(View arg0) {
		//预算为0到设置预算页面
		if(mTv_hint.getText().toString().equals("设置"+mInfo.getName()+"预算")){
			mContext.startActivity(new Intent(mContext,BugetSetActivity.class).putExtra("AccountBookInfo", mInfo));
		}else{
			// i++ tests the old value, so the first tap (i = 0) takes the forward turn to the
			// spending face.
			if(mInfo.getType()!=2){
				//旋转事件
				if (i++ % 2 == 0) {
					RotateAnimation animation = new RotateAnimation(mIv_squirre, true);
					mIv_squirre.startAnimation(animation);
					animation.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
						@Override
						public void interpolatedTime(float interpolatedTime) {
							/** 真正的实现动画 */
							if (interpolatedTime >= 0.5f) {
								mIv_squirre.setImageResource(R.drawable.songshu7);
							}
							// At the end of the forward turn, draws the spending face and switches
							// the text to color_14; at the half-turn point the image has already
							// been swapped to songshu7.
							if(interpolatedTime==1){
								//如果停留的位置上数额还是控件显示,否则根据帐本来更改
								//获取账户花费等等
								initData(1);

								mTv_money.setTextColor(mContext.getResources().getColor(R.color.color_14));
								mTv_hint.setTextColor(mContext.getResources().getColor(R.color.color_14));
							}
						}
					});
				} else {
					// Reverse turn: from the halfway point on, each callback redraws the remaining
					// face, and at the end the text and ring go back to the initial colors.
					RotateAnimation animation = new RotateAnimation(mIv_squirre, false);
					mIv_squirre.startAnimation(animation);
					animation.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
						@Override
						public void interpolatedTime(float interpolatedTime) {
							/** 真正的实现动画 */
							if (interpolatedTime >= 0.5) {
								//如果停留的位置上数额还是控件显示,否则根据帐本来更改
								//获取账户花费等等
								initData(0);
								
							}
							//停住的话，更改栏位的颜色
							if(interpolatedTime==1){
								mTv_money.setTextColor(mContext.getResources().getColor(R.color.color_11));
								mTv_hint.setTextColor(mContext.getResources().getColor(R.color.color_11));
								circleRingView.setColor(R.color.color_5);
							}
						}
					});
				}

				// Logs one analytics event per flip in either direction, but not for prompt taps
				// or type-2 books.
				MobclickAgent.onEvent(mContext, "circlechange");

			}
		}
	}
}
