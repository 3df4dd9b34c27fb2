/*
 * Offers a single choice among day numbers 1 to 28, for example a day of the month. initList
 * builds the 28 cells with day 1 selected, and both the constructor and setSelDay use it.
 * setSelDay rebuilds the list and moves the selection to the requested day, and any value outside
 * 1 to 28 leaves the default. A tap clears every selection, selects the tapped day, sends its text
 * through the SendDayDate callback and redraws. isChecked and getSelDay read the current
 * selection.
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
import com.lanvolin.squirrelaccountbook.bean.CalenderViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 每月日期选择适配器
 * 
 */
public class CalendarViewAdapter extends BaseAdapter {
	private List<CalenderViewInfo> mList;
	private SendDayDate dayDate;
	private Context mContext;

	/**
	 * The callback receives the tapped day as its text, such as "15".
	 */
	public interface SendDayDate {

		public void send(String date);
	}

	// 获取是否被选中
	public boolean isChecked() {
		// Stops at the first selected cell and returns true. It returns false only if no cell is
		// selected.
		boolean isChecked = false;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSel()) {
				isChecked = true;
				break;
			}
		}

		return isChecked;
	}

	// 获取选中的日期
	public String getSelDay() {
		// Returns the text of the first selected day, or an empty string when nothing is selected.
		String day = "";
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSel()) {
				day = mList.get(i).getDay();
				break;
			}
		}

		return day;
	}

	// 根据日期选中
	public void setSelDay(int date) {
		// Only 1 to 28 are honoured. Other values, such as 0 or 31, fall through to the default
		// list where day 1 stays selected.
		if (date >= 1 && date <= 28) {
			mList = initList();
			// A rebuilt list always has day 1 selected, so it is cleared first to keep a single
			// selection.
			mList.get(0).setSel(false);
			// Cells are 0-based, so date 5 selects index 4, whose text is "5".
			mList.get(date - 1).setSel(true);
			notifyDataSetChanged();
		} else {
			mList = initList();
			notifyDataSetChanged();
		}
	}

	// 设置接口
	public void setOnCalViewClickListener(SendDayDate dayDate) {
		this.dayDate = dayDate;
	}

	public CalendarViewAdapter(Context context) {
		this.mContext = context;
		mList = initList();
	}

	// 生成1到28日的数据，默认选中第一天
	private List<CalenderViewInfo> initList() {

		List<CalenderViewInfo> dateList = new ArrayList<CalenderViewInfo>();
		// Exactly 28 cells are built, so every month has each of these day numbers.
		for (int i = 1; i <= 28; i++) {
			CalenderViewInfo calenderInfo = new CalenderViewInfo();
			calenderInfo.setDay(i + "");
			if (i == 1) {
				calenderInfo.setSel(true);
			} else {
				calenderInfo.setSel(false);
			}
			dateList.add(calenderInfo);
		}

		return dateList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_gv_calderview, null);

		final TextView tv_day = (TextView) view
				.findViewById(R.id.calderview_tv_day);
		final ImageView iv_daybg = (ImageView) view
				.findViewById(R.id.calderview_iv_bg);
		tv_day.setText(mList.get(position).getDay());
		// The position is stored on the view so the click handler can find its list item.
		tv_day.setTag(position);
		if (mList.get(position).isSel()) {
			iv_daybg.setVisibility(View.VISIBLE);
			tv_day.setTextColor(mContext.getResources().getColor(R.color.write));
		} else {
			iv_daybg.setVisibility(View.INVISIBLE);
			tv_day.setTextColor(mContext.getResources().getColor(
					R.color.orange_tongyi));
		}

		tv_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// All selections are cleared before the new one is set, which keeps at most one
				// day selected.
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).setSel(false);
				}
				// Every cell from initList has a non-empty number, so this check passes for all 28
				// cells.
				if (!mList.get((Integer) v.getTag()).getDay().equals("")) {
					mList.get((Integer) v.getTag()).setSel(true);
					// dayDate is used without a null check, so setOnCalViewClickListener must be
					// called before any tap.
					dayDate.send(mList.get((Integer) v.getTag()).getDay());
				}
				// Redraws all cells, so the old selection loses its background and the new one
				// gains it.
				notifyDataSetChanged();
			}
		});
		return view;
	}

}
