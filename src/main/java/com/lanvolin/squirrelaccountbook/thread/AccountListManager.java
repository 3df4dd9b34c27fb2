/*
 * Loads the account records of the current book, or of the month given by MAIN_CURRECT_TIME, off
 * the UI thread and shows each record as one row on the main screen. It also keeps the shown day
 * and that day's expense total in step with scrolling. doInBackground fills otherdateList and sets
 * a day mark on the first record of each run of same-day records. onPostExecute builds the rows in
 * that same order, so list index, otherdateList index and child index all line up. scroll() and
 * onScrollChanged read those day marks against row heights to map between a day and a vertical
 * offset. AccountMainActivity.INSTENCE must exist when the constructor runs, since both views are
 * looked up on it.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnScrollViewScrollListener;
import com.lanvolin.squirrelaccountbook.myview.AccountOtherInfoView;
import com.lanvolin.squirrelaccountbook.myview.MyScrollView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountListManager extends AsyncTask<TextView, Void, Void>
		implements OnScrollViewScrollListener {
	public LinearLayout mLin_accounts;
	private MyScrollView mMain_scroll;

	private List<AccountInfo> list;
	private List<AccountInfo> dateList;
	/**
	 * One entry per record, in query order; an entry whose time is set starts a day run and holds
	 * that day's start time as a string.
	 */
	private List<OtherAccountInfo> otherdateList = new ArrayList<OtherAccountInfo>();
	private AccountBookInfo mInfo;
	private Context mContext;
	private TextView mTv_money;
	private TextView mTv_time;
	/**
	 * Expense total of the current day shown in mTv_money; reset to 0 before each recount.
	 */
	private double mMoneyCast = 0;

	/**
	 * Built together by onScrollChanged: timeList[k] is the day mark of the k-th day run and
	 * hightList[k] is the y offset of its first row.
	 */
	private List<String> timeList = new ArrayList<String>();
	private List<Integer> hightList = new ArrayList<Integer>();
	/**
	 * When true, the next onScrollChanged call rebuilds timeList and hightList from the laid-out
	 * rows and then sets it false; being static, it is shared by every instance.
	 */
	public static boolean refesh = true;
	/**
	 * Index into timeList of the day run at the current scroll offset; it keeps its old value when
	 * no range matches.
	 */
	int jiedian = 0;
	/**
	 * Day mark applied at the last change, so the database is queried again only when the
	 * scrolled-to day changes.
	 */
	String currtime = "";
	private int colortype;
	private int bookType;

	public AccountListManager(Context mContext, AccountBookInfo info,
			int colortype) {
		super();
		this.mContext = mContext;
		this.mInfo = info;
		this.colortype = colortype;
		// Read once here, so a later change of MeApplication.BOOK_TYPE does not affect a task
		// already built.
		this.bookType = MeApplication.BOOK_TYPE;
		initView();
	}

	private void initView() {
		Activity ac = AccountMainActivity.INSTENCE;
		mLin_accounts = (LinearLayout) ac.findViewById(R.id.main_lv_accounts);
		mMain_scroll = (MyScrollView) ac.findViewById(R.id.main_scroll);
		mMain_scroll.setOnScrollViewScrollListener(this);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(TextView... params) {
		// The money view must come first and the time view second; both are written only from the
		// UI-thread callbacks.
		mTv_money = params[0];
		mTv_time = params[1];
		// Type 0 lists every record of the book by name; any other type lists what
		// getMonthAccountInfo returns for MAIN_CURRECT_TIME.
		if (bookType == 0) {
			list = new AccountDbManger(mContext).getBookAccountInfo(mInfo
					.getName());
		} else {
			list = new AccountDbManger(mContext)
					.getMonthAccountInfo(MeApplication.MAIN_CURRECT_TIME);
		}
		// With no records otherdateList stays empty, so onPostExecute clears the rows and shows a
		// total of 0.
		if (list==null||list.size() == 0) {
			return null;
		}

		
		// Day start of the previous record; 0 makes the first record open a day run.
		long starttime = 0;
		//以每天为时间单位构建listview
		for (int i = 0; i < list.size(); i++) {
			// Formats the creation time as a day string and parses it back, dropping the time of
			// day, so records of the same day give the same value.
			long dateTime = Utils.parseDate1(Utils.ymd.format(new Date(list.get(i).getLocalCreateDate())));
			// Compares only with the previous record, so records of one day share a run only when
			// they are adjacent in the query result.
			if (dateTime!= starttime) {
				OtherAccountInfo info = new OtherAccountInfo();
				info.setTime(Utils.parseDate1(Utils.ymd.format(new Date(list.get(i).getLocalCreateDate())))+"");
				starttime = Utils.parseDate1(Utils.ymd.format(new Date(list.get(i).getLocalCreateDate())));
				info.set_id(list.get(i).get_id());
				info.setAccountBookName(list.get(i).getAccountBookName());
				info.setCategory(list.get(i).getCategory());
				info.setCategoryUuid(list.get(i).getCategoryUuid());
				info.setInfo(list.get(i).isInfo());
				info.setIsAutoRecode(list.get(i).getIsAutoRecode());
				info.setIsDel(list.get(i).getIsDel());
				info.setLocalCreateDate(list.get(i).getLocalCreateDate());
				info.setLocalImagePath(list.get(i).getLocalImagePath());
				info.setMoney(list.get(i).getMoney());
				info.setPersonId(list.get(i).getPersonId());
				info.setRemoteImagePath(list.get(i).getRemoteImagePath());
				info.setTextDetail(list.get(i).getTextDetail());
				info.setUpdateDate(list.get(i).getUpdateDate());
				info.setUpdateState(list.get(i).getUpdateState());
				info.setIsUpdate(list.get(i).getIsUpdate());
				info.setUuid(list.get(i).getUuid());
				info.setType(list.get(i).getType());
				// Order is the position in list, which is also this row's child index in
				// mLin_accounts.
				info.setOrder(i);
				otherdateList.add(info);
			} else {
				OtherAccountInfo info = new OtherAccountInfo();
				info.set_id(list.get(i).get_id());
				info.setAccountBookName(list.get(i).getAccountBookName());
				info.setCategory(list.get(i).getCategory());
				info.setCategoryUuid(list.get(i).getCategoryUuid());
				info.setInfo(list.get(i).isInfo());
				info.setIsAutoRecode(list.get(i).getIsAutoRecode());
				info.setIsDel(list.get(i).getIsDel());
				info.setLocalCreateDate(list.get(i).getLocalCreateDate());
				info.setLocalImagePath(list.get(i).getLocalImagePath());
				info.setMoney(list.get(i).getMoney());
				info.setPersonId(list.get(i).getPersonId());
				info.setRemoteImagePath(list.get(i).getRemoteImagePath());
				info.setTextDetail(list.get(i).getTextDetail());
				info.setUpdateState(list.get(i).getUpdateState());
				info.setUpdateDate(list.get(i).getUpdateDate());
				info.setIsUpdate(list.get(i).getIsUpdate());
				info.setUuid(list.get(i).getUuid());
				info.setType(list.get(i).getType());
				info.setOrder(i);
				otherdateList.add(info);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mTv_time.setText(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME));
		// Drops rows from an earlier run before adding the new ones, so running a fresh task does
		// not duplicate rows.
		if (mLin_accounts.getChildCount() > 0) {
			mLin_accounts.removeAllViews();
		}
		mMoneyCast = 0;
		for (int i = 0; i < otherdateList.size(); i++) {
			AccountOtherInfoView view = new AccountOtherInfoView(mContext);
			view.initView(otherdateList.get(i), colortype);
			mLin_accounts.addView(view);
			String date = MeApplication.MAIN_CURRECT_TIME;
			long time = otherdateList.get(i).getLocalCreateDate();
			// Counts only type 0 records created strictly between the start and end stamps of the
			// current day, so a record at exactly 00:00:00 is left out.
			if (otherdateList.get(i).getType()==0
					&&time > Utils.parseDate(date+"00:00:00")&&time<Utils.parseDate(date+"23:59:59")) {
				// Reads the money from list at the same index, which matches because otherdateList
				// holds one entry per record of list, in order.
				mMoneyCast += Double.parseDouble(list.get(i).getMoney());
			}
			mLin_accounts.invalidate();
			// Each callback gets a row order and closes the info view or delete button of the
			// child at that index; -1 is skipped.
			view.setOnAccountInfoChangeListener(new AccountOtherInfoView.OnAccountInfoChangeListener() {

				@Override
				public void OnAccountInfoChange(int order) {
					// 关掉info view
					if (order != -1) {
						AccountOtherInfoView view = (AccountOtherInfoView) mLin_accounts
								.getChildAt(order);
						if (view != null) {
							view.closeInfoView();
						}
					}

				}

				@Override
				public void OnAccountInfoDeleteChange(int orders) {
					// 关掉delete view
					if (orders != -1) {
						AccountOtherInfoView view = (AccountOtherInfoView) mLin_accounts
								.getChildAt(orders);
						if (view != null) {
							view.closeDelecteBtn();
						}
					}
				}
			});
		}

		mTv_money.setText("¥ " + Utils.formatMoney(mMoneyCast + ""));
		super.onPostExecute(result);
	}

	/**
	 * Both start at -1, the value the listener above treats as no row.
	 */
	public static int openViewOrder = -1;
	public static int deleteViewOrder = -1;

	/**
	 * Scrolls to the first row of the first day run whose day is on or before the current day and
	 * on or before the previous run's day. Example: runs at offsets 0, 300 and 700 fall on the
	 * 5th, 3rd and 1st, and the current day is the 3rd. The check fails at the 5th, then matches
	 * at the 3rd and scrolls to 300.
	 */
	public void scroll() {
		int scrollHight = 0;
		long nowTime = Utils.parseDate1(MeApplication.MAIN_CURRECT_TIME);
		if(otherdateList==null||otherdateList.size()==0){
			return ;
		}
		// Total height of all rows; heights stay 0 until the rows have been laid out.
		int allHight = 0;
		for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
			allHight += mLin_accounts.getChildAt(i).getHeight();
		}
		for (int i = 0; i < otherdateList.size(); i++) {
			if (otherdateList.get(i).getTime() != null) {
				long oldTime = nowTime;
				nowTime = Long.parseLong((otherdateList.get(i).getTime()));
				long time2 = Utils.parseDate1(MeApplication.MAIN_CURRECT_TIME);
				if (time2>=nowTime&&time2<=oldTime) {
					// When the target would leave less than a screen of rows below it, the scroll
					// goes to the full height instead.
					if (allHight - mMain_scroll.getHeight() < scrollHight) {
						mMain_scroll.smoothScrollTo(0, allHight);
					} else {
						mMain_scroll.smoothScrollTo(0, scrollHight);
					}
					break;
				}
			}
			// The height is added after the check, so scrollHight is the top offset of row i when
			// row i is tested.
			if (mLin_accounts.getChildAt(i) != null) {
				scrollHight += mLin_accounts.getChildAt(i).getHeight();
			}
		}
		mLin_accounts.invalidate();
	}

	// 计算当月账目总金额
	public float getMonthCast() {
		if (dateList != null) {
			dateList.clear();
		}
		// Passes an empty date, then adds every returned record's money regardless of type into a
		// float; a money string that is not a number throws NumberFormatException.
		dateList = new AccountDbManger(mContext).getMonthAccountInfo("");
		float allMonthmonry = 0;
		for (int i = 0; i < dateList.size(); i++) {
			allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
		}
		return allMonthmonry;
	}

	// 计算账本收支结余
	public float getBookCast() {
		if (dateList != null) {
			dateList.clear();
		}
		dateList = new AccountDbManger(mContext).getBookAccountInfo(mInfo
				.getName());
		float allMonthmonry = 0;
		for (int i = 0; i < dateList.size(); i++) {
			// Type 0 is subtracted and any other type added; for example, records of 30 at type 0
			// and 100 at type 1 give 70.
			if (dateList.get(i).getType()==0) {
				allMonthmonry -= Double.parseDouble(dateList.get(i).getMoney());
			}else{
				allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
			}
			
		}
		return allMonthmonry;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Reacts only while the user touches the view, after scrolling ends, or within 10 pixels
		// of the top.
		if (mMain_scroll.isUserTouch || mMain_scroll.isScrollEnd||t<10) {
			if (refesh) { // 第一次时记录每个日期节点在scrollview中的高度
				int hight = 0;
				timeList.clear();
				hightList.clear();
				// Same offset walk as scroll(): hight is the top of row i at the moment its day
				// mark is recorded.
				for (int i = 0; i < otherdateList.size(); i++) {
					if (otherdateList.get(i).getTime() != null) {
						timeList.add(otherdateList.get(i).getTime());
						hightList.add(hight);
					}
					if (mLin_accounts.getChildAt(i) != null) {
						hight += mLin_accounts.getChildAt(i).getHeight();
					}
				}
				refesh = false;
			}
			if (timeList.size()!=0&&hightList.size()!=0) {
				// Picks the run whose offset range holds t. For example, with hightList 0, 400,
				// 900, t of 450 gives 1, and t of 1000 falls to the last-run check below and gives
				// 2.
				for (int i = 0; i < hightList.size() - 1; i++) {
					if (t >= hightList.get(i) && t < hightList.get(i + 1)) {
						jiedian = i;

						break;
					}
				}
				if (t >= hightList.get(hightList.size() - 1)) {
					jiedian = hightList.size() - 1;
				}

				// Compares by reference with the entry stored at the last change, so a new query
				// runs only when a different entry is selected.
				if (currtime != timeList.get(jiedian)) {
					mMoneyCast = 0;
					// Turns the run's day mark back into a day string and makes it the app-wide
					// current day, which onPostExecute and scroll also read.
					MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date(Long
							.parseLong(timeList.get(jiedian))));
					mTv_time.setText(Utils
							.formatDate(MeApplication.MAIN_CURRECT_TIME));
					// AccountInputActivity.INSTENCE must exist here, since setTime is called on it
					// without a check.
					AccountInputActivity.INSTENCE.setTime();
					// Recounts the day's expense total for this book from the database, not from
					// the rows, summing type 0 only.
					List<AccountInfo> list = new AccountDbManger(mContext).getDateAccountInfo(mInfo.getUuid(),
							MeApplication.MAIN_CURRECT_TIME);
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType() == 0){
							mMoneyCast+=Double.parseDouble(list.get(i).getMoney());
						}
					}
					mTv_money.setText("¥ " + Utils.formatMoney(mMoneyCast + ""));
					currtime = timeList.get(jiedian);
				}
			}
		}
	}
}
