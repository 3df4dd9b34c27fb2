/*
 * Wraps a day grid whose CalendarViewAdapter is created and attached as soon as inflation
 * finishes. getAdapter therefore returns null until this view has been inflated from a layout that
 * contains the grid.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarViewAdapter;

public class CalendarView extends RelativeLayout{
	private	GridView mGv_main;
	private CalendarViewAdapter mAdapter;
	private Context mContext;

	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGv_main = (GridView) findViewById(R.id.calenderview_gv_days);
		initView();
	}


	private void initView() {
		mAdapter = new CalendarViewAdapter(mContext);
		mGv_main.setAdapter(mAdapter);
	}

	public CalendarViewAdapter getAdapter() {
		return mAdapter;
	}
	
}
