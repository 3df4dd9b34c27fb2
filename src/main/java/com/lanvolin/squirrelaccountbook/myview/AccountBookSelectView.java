/*
 * Shows the stored account books as swipeable pages with a row of dot indicators under them. The
 * constructor opens the account book database helper, onFinishInflate looks up the dot row and the
 * pager among the inflated children, and initView must be called after that. initView loads the
 * books, builds one page fragment per page, adds one dot per page and connects the pager. The
 * page-change listener keeps only the selected page's dot red. The context must be a
 * FragmentActivity, because its support fragment manager backs the pager adapter.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.fragments.BookPageFragment;

import java.util.ArrayList;
import java.util.List;

public class AccountBookSelectView extends LinearLayout implements View.OnClickListener{

	private LinearLayout mPoints;
	private Context mContext;
	private ViewPager mPager;
	private List<Fragment> mFragments;
	private List<AccountBookInfo> mList;
	private AccountBookDbManger dbManger;
	
	public AccountBookSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		dbManger = new AccountBookDbManger(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPoints = (LinearLayout) findViewById(R.id.accountbook_lin_point);
		mPager = (ViewPager) findViewById(R.id.accountbook_vp_main);
	}
	
	public void initView() {
		initDate();
	}
	
	

	private void initDate() {
		mFragments = new ArrayList<Fragment>();
		mList = dbManger.getAllAccountBook();
		// one page per 8 account books
		for (int i = 0; i < mList.size()/8+1; i++) {
			Fragment fragment = new BookPageFragment();
			Bundle bundle = new Bundle();
			// Each fragment gets its zero-based page index under the key "page".
			bundle.putInt("page", i);
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		}
		
		// Dot i belongs to page i; dot 0 starts red to match setCurrentItem(0) below.
		for (int i = 0; i < mFragments.size(); i++) {
			ImageView img = new ImageView(mContext);
			img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			img.setPadding(5, 0, 5, 0);
			if (i == 0) {
				img.setImageResource(R.drawable.dot_red);
				mPoints.addView(img);
			} else {
				img.setImageResource(R.drawable.dot_gray);
				mPoints.addView(img);
			}
		}
		// The cast fails unless this view was inflated with a FragmentActivity as its context.
		mPager.setAdapter(new MyFragmentPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager()));
		mPager.setCurrentItem(0);
		// Keeps up to two pages on each side of the current one alive, so they are not rebuilt
		// while swiping.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset to gray before the selected one is painted red. The index
				// lookup assumes the dot children line up one-to-one with mFragments.
				for (int i = 0; i < mFragments.size(); i++) {
					ImageView img = (ImageView) mPoints.getChildAt(i);
					img.setImageResource(R.drawable.dot_gray);
				}
				ImageView img = (ImageView) mPoints.getChildAt(position);
				img.setImageResource(R.drawable.dot_red);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Serves the prebuilt fragments from mFragments by position, so the page count always equals
	 * that list's size.
	 */
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

	}
}
