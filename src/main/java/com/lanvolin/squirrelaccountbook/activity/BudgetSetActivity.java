/*
 * Lets the user edit the budget amount and period of every account book, then writes the changed
 * rows to the ACCOUNTBOOK table. initDate loads all books and has BudgetSetAdapter fill mLin_main
 * with one editable row each. rightTextClick reads those rows back and compares each with the book
 * at the same index. It updates only rows that differ, and if any update succeeded it reloads the
 * selected book and starts SyncUploadService.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.BudgetSetAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class BudgetSetActivity extends BaseActivity implements View.OnClickListener,
		TitleBarView.RightTextClick {

	private LinearLayout mLin_main;
	/**
	 * Loaded once in initDate; row i of mLin_main is compared with entry i here, so rows must stay
	 * in list order.
	 */
	private List<AccountBookInfo> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_setbudget);
		setTitle("预算设置", 2, "确定");
		initView();

		initDate();
	}

	// 加载预算
	private void initDate() {
		mList = AccountBookDbManger.getInstece().getAllAccountBook();
		BudgetSetAdapter mBudgetSetAdapter = new BudgetSetAdapter(this, mList);
		mBudgetSetAdapter.getView(mLin_main);
	}

	private void initView() {
		mLin_main = ((LinearLayout) findViewById(R.id.setbudget_lin_main));
		mTitle.setRightTextClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void rightTextClick() {
		if (mLin_main.getChildCount() == 0) {
			showToast("您此次没有修改");
			finish();
		} else {
			// Counts rows whose database update reported success; it decides between the success
			// path and the no-change message.
			int a = 0;
			for (int i = 0; i < mLin_main.getChildCount(); i++) {
				LinearLayout in = (LinearLayout) mLin_main.getChildAt(i);
				TextView mTv_zhouqi = (TextView) in
						.findViewById(R.id.setbudget_tv_zhouqi);
				EditText mEt_yusuan = (EditText) in
						.findViewById(R.id.setbudget_et_yusuan);
				String bugsetType = mTv_zhouqi.getText().toString();
				String ed = mEt_yusuan.getText().toString();
				// A blank field counts as 0.00, so clearing a stored budget of 0 without changing
				// the period writes nothing.
				if (Utils.isBlank(ed)) {
					ed = "0.00";
				}
				double budget;
				try {
					budget = Double.parseDouble(ed);
				} catch (NumberFormatException e) {
					// A value that does not parse skips only that row; the remaining rows are
					// still compared and saved.
					continue;
				}
				if (budget != mList.get(i).getBugset()
						|| getBudgetType(bugsetType) != mList.get(i).getBugsetType()) {
					ContentValues values = new ContentValues();
					values.put("bugset", ed);
					values.put("bugsettype", getBudgetType(bugsetType));
					values.put("bugsetStartTime", System.currentTimeMillis());
					values.put("bugsetEndTime", System.currentTimeMillis());
					values.put("isUpdate", 0);
					values.put("updateTime", System.currentTimeMillis());
					values.put("updateState", 1);
					if (dbManger.updateData("ACCOUNTBOOK", values, "_id=?",
							new String[] { mList.get(i).get_id() + "" })) {
						a++;
					}
				}
			}
			if (a > 0) {
				showToast("修改成功！");
				// Reloads the selected book by its id after the table changes, before the sync
				// service starts and the screen closes.
				MeApplication.getApplication().initSelBook(
						MeApplication.CURRECT_BOOK.get_id());
				startService(new Intent(this, SyncUploadService.class));
				finish();
			} else {
				showToast("您此次没有修改");
				finish();
			}
		}
	}

	// 获得储存时间方式
	private int getBudgetType(String bugsetType) {
		// Maps the period label to its stored code, e.g. "季度" gives 1; any label not listed falls
		// back to 0, the same as "月".
		int a = 0;
		switch (bugsetType) {
		case "月":
			a = 0;
			break;
		case "季度":
			a = 1;
			break;
		case "年度":
			a = 2;
			break;
		case "无":
			a = 3;
			break;
		}
		return a;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
