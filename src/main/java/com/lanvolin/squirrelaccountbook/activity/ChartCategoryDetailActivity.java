/*
 * Lists the entries of one category or one label in a time range, with their total and their share
 * of all money of the same in/out type in that range. Intent extras choose the mode, the range and
 * the key. setDate fills the headings, and refrchDate loads the entries through HomeDataManager
 * and then asks for the overall sum to work out the ratio. The screen registers with MeApplication
 * as an account-change observer, so adding, editing or deleting an entry reloads the list. It
 * unregisters in onDestroy.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.AccountChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.interfaces.FinishClickListener;
import com.lanvolin.squirrelaccountbook.manager.HomeDataManager;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类目；标签详情
 * 
 */
public class ChartCategoryDetailActivity extends BaseActivity implements
		AccountChangeListener {
	public static final int TYPE_CATEGORY = 0;// 类目
	public static final int TYPE_LABEL = 1;// 标签

	private TextView mTitle;
	private TextView mBack;
	private TextView mCategoty;
	private TextView mHintMoney;
	private TextView mHintRotio;
	private TextView mTvMoney;
	private TextView mTvRotio;
	private RecyclerView mRecycleView;
	private HomeDataManager mDateManager = HomeDataManager.getInstence();
	private List<AccountListInfo> mDateList = new ArrayList<AccountListInfo>();
	private AccountListAdapter mAdapter;

	/**
	 * initDate and setDate treat any value other than TYPE_CATEGORY as a label. refrchDate loads
	 * data only for exactly 0 or 1.
	 */
	private int mType;// 0-按类目，1-按标签
	private long mStartTime;
	private long mEndTime;
	private String mLabel;
	private int mCategoryId;
	/**
	 * Defaults to -1 when the extra is missing, and is passed on as is to the sum query.
	 */
	private int mInOutType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chartcategorydetail);
		// Registered here and removed in onDestroy; each change callback just calls refrchDate.
		MeApplication.getApplication().registerAccountChangeObserver(this);
		initView();
		initDate();

	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.categorydetail_tv_title);
		mBack = (TextView) findViewById(R.id.categorydetail_tv_back);
		mBack.setOnClickListener(new FinishClickListener(this));
		mCategoty = (TextView) findViewById(R.id.categorydetail_tv_category);
		mHintMoney = (TextView) findViewById(R.id.categorydetail_tv_hint1);
		mHintRotio = (TextView) findViewById(R.id.categorydetail_tv_hint2);
		mTvMoney = (TextView) findViewById(R.id.categorydetail_tv_money);
		mTvRotio = (TextView) findViewById(R.id.categorydetail_tv_rote);
		mRecycleView = (RecyclerView) findViewById(R.id.categorydetail_rv_main);
		mRecycleView.setLayoutManager(new LinearLayoutManager(this));
		mRecycleView.setItemAnimator(new DefaultItemAnimator());
		// refrchDate clears and refills this same mDateList and then notifies the adapter.
		mAdapter = new AccountListAdapter(this, mDateList, mEditClick);
		mRecycleView.setAdapter(mAdapter);

	}

	private void initDate() {
		mType = getIntent().getIntExtra("type", 0);
		mStartTime = getIntent().getLongExtra("startTime", 0);
		mEndTime = getIntent().getLongExtra("endTime", 0);
		mInOutType = getIntent().getIntExtra("inoutType", -1);
		if (mType == TYPE_CATEGORY) {
			mCategoryId = getIntent().getIntExtra("categotyId", -1);
			// finish() returns at once, so setDate and refrchDate below still run.
			if (mCategoryId == -1) {
				showToast("数据有误");
				finish();
			}
		} else {
			mLabel = getIntent().getStringExtra("label");
			if (Utils.isBlank(mLabel)) {
				showToast("数据有误");
				finish();
			}
		}
		setDate();
		refrchDate();
	}
	
	//刷新数据
	private void refrchDate() {
		// The category query is not given mInOutType, while the label query is; both sum queries
		// use it.
		if (mType == TYPE_CATEGORY) {
			mDateManager.getCategoryDetailList(mCategoryId, mStartTime,
					mEndTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {

						@Override
						public void onResultListData(List<AccountListInfo> data) {
							mDateList.clear();
							mDateList.addAll(data);
							mAdapter.notifyDataSetChanged();
							mDateManager.getSumMoney(mStartTime, mEndTime, mInOutType, new DataCallBack.SumCallBack() {
								
								@Override
								public void onResultSumData(double data) {
									// data is the total for the range. When it is zero, fixed text
									// is shown, which avoids dividing by zero.
									if(data != 0){
										double summoney = 0;
										// Blank money strings are skipped. For example, entries of
										// 30 and 20 with a total of 200 give 50 and 50/200*100 =
										// 25, each formatted by Utils.formatMoney.
										for (AccountListInfo listInfo : mDateList) {
											if(!Utils.isBlank(listInfo.getMoney())){
												summoney += Double.parseDouble(listInfo.getMoney());
											}
										}
										mTvMoney.setText(Utils.formatMoney(summoney+""));
										mTvRotio.setText(Utils.formatMoney(summoney/data*100+"")+"%");
									}else{
										mTvMoney.setText("0.00");
										mTvRotio.setText("0%");
									}
								}
							});
						}

					});
		} else if (mType == TYPE_LABEL) {
			mDateManager.getLabelDetailList(mLabel, mInOutType, mStartTime,
					mEndTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {

						@Override
						public void onResultListData(List<AccountListInfo> data) {
							mDateList.clear();
							mDateList.addAll(data);
							mAdapter.notifyDataSetChanged();
							mDateManager.getSumMoney(mStartTime, mEndTime, mInOutType, new DataCallBack.SumCallBack() {
								
								@Override
								public void onResultSumData(double data) {
									// Same total and ratio calculation as the category branch,
									// applied to the label's entries.
									if(data != 0){
										double summoney = 0;
										for (AccountListInfo listInfo : mDateList) {
											if(!Utils.isBlank(listInfo.getMoney())){
												summoney += Double.parseDouble(listInfo.getMoney());
											}
										}
										mTvMoney.setText(Utils.formatMoney(summoney+""));
										mTvRotio.setText(Utils.formatMoney(summoney/data*100+"")+"%");
									}else{
										mTvMoney.setText("0.00");
										mTvRotio.setText("0%");
									}
								}
							});
						}

					});
		}

	}

	private void setDate() {
		if (mType == TYPE_CATEGORY) {
			CategoryInfo info = AccountCategoryDbManger.getInstence()
					.getCategoryInfoById(mCategoryId);
			// A type of 1 gets the income headings; any other type gets the expense headings.
			if (info.getType() == 1) {
				mTitle.setText("类别收入详情");
				mHintMoney.setText("收入金额");
				mHintRotio.setText("收入占比");
			} else {
				mTitle.setText("类别支出详情");
				mHintMoney.setText("支出金额");
				mHintRotio.setText("支出占比");
			}
			mCategoty.setText(info.getName());
		} else {
			mTitle.setText("标签详情");
			mHintMoney.setText("金额");
			mHintRotio.setText("占比");
			mCategoty.setText(mLabel);
		}
	}
	
	/*
	 * 点击编辑
	 * 
	 * */
	private AccountEditDialog.EditClick mEditClick = new AccountEditDialog.EditClick() {
		@Override
		public void onEditButtonClick(AccountListInfo mInfo) {
			// Opens the entry editor. A saved change comes back through onAccountEdit, which
			// reloads the list.
			startActivity(new Intent(ChartCategoryDetailActivity.this,
					AccountInputActivity.class).putExtra("info", mInfo));
		}
	};

	//新增
	@Override
	public void onAccountAdd(AccountListInfo info) {
		refrchDate();
	}

	@Override
	public void onAccountEdit(AccountListInfo info) {
		refrchDate();
	}

	@Override
	public void onAccountDelect(AccountListInfo info) {
		refrchDate();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops change callbacks from reaching this finished screen.
		MeApplication.getApplication().unRegisterAccountChangeObserver(this);
	}
}
