/*
 * Shows the account books as grid cells and switches the current book when one is tapped. Each
 * cell gets the book's name and one of four background icons, chosen in rotation by position. On a
 * tap, mType picks what happens. In mode 0 the tapped book becomes the application's current book,
 * and any live input or edit screen redraws its type view. In mode 1 the book is loaded from the
 * database into the chart screen's static field, and the chart reloads its data.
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
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.ChartActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;

import java.util.List;

/**
 * 账本适配器
 * 
 */
public class AccountBookAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * There are four background drawables, and cells cycle through them in order of position.
	 */
	private int mType, historyIcons[] = { R.drawable.account_1,
			R.drawable.account_2, R.drawable.account_3, R.drawable.account_4 };
	private List<AccountBookInfo> mList;

	/*
	 * mType 0 输入页 1 表格页
	 */
	public AccountBookAdapter(Context context, List<AccountBookInfo> mList,
			int Type) {
		super();
		this.mList = mList;
		mContext = context;
		this.mType = Type;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_gv_accountbook, null);

		TextView tv_name = (TextView) view
				.findViewById(R.id.accountbook_tv_name);
		ImageView iv_bg = (ImageView) view.findViewById(R.id.accountbook_iv_bg);
		tv_name.setText(mList.get(position).getName());
		// The position is taken modulo 4, so position 5 gets index 1, the second drawable, and the
		// pattern repeats every four cells.
		iv_bg.setImageResource(historyIcons[position % 4]);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The book name is read back from the tapped cell's text and trimmed, not taken
				// from mList, so it matches exactly what the cell shows.
				String AccountBookName = ((TextView) v
						.findViewById(R.id.accountbook_tv_name)).getText()
						.toString().trim();
				if (mType == 0) {
					MeApplication.initAccountBook(AccountBookName);
					// The activities are reached through static INSTENCE fields, which are null
					// when the screen is not alive, so each refresh is skipped in that case.
					if (AccountInputActivity.INSTENCE != null)
						AccountInputActivity.INSTENCE
								.initTypeView(MeApplication.COSTTYPE);
					if (AccountEditActivity.INSTENCE != null)
						AccountEditActivity.INSTENCE
								.initTypeView(MeApplication.COSTTYPE);
				} else if (mType == 1) {
					AccountBookDbManger dbManger = new AccountBookDbManger(
							mContext);
					// The book is looked up again by name through a new database manager, and the
					// chart screen reads the result from this static field when initDate runs.
					ChartActivity.CURRECTCHARTACCOUNTBOOK = dbManger
							.getAccountBookInfoByName(AccountBookName);
					if (ChartActivity.INSTENCE != null)
						ChartActivity.INSTENCE.initDate();
				}

			}
		});

		return view;
	}
}
