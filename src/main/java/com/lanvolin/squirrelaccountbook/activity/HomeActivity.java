/*
 * Main screen: a content area shows either the list or the chart fragment as tabs switch, with a
 * menu fragment in a left drawer. onCreate wires the views, records the current book id, shows the
 * list tab and sends request 3000. It also shows an update prompt when a download path is saved in
 * preferences. A reply to 3000 with result 0 and a positive count calls fengcheStart on the
 * fragment tagged "f_home_list". Activity results go to the menu fragment, and result code 13
 * sends request 3000 again.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.HomeFragmentPagerAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.dialog.GesturePassDialog;
import com.lanvolin.squirrelaccountbook.fragments.HomeChartFragment;
import com.lanvolin.squirrelaccountbook.fragments.HomeListFragment;
import com.lanvolin.squirrelaccountbook.fragments.HomeMenuFragment;
import com.lanvolin.squirrelaccountbook.interfaces.DrawerCloseListener;
import com.lanvolin.squirrelaccountbook.myview.ABTabLayout;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.UpdateService;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private RelativeLayout mRlContent, mRlLeftMenu;
	private ABTabLayout mTabLayout;
	private DrawerLayout mDrawerLayout;
	private HomeFragmentPagerAdapter mPagerAdapter;
	/**
	 * Book ids, seeded with the current book in initDate; getBookIds hands out this same set, not
	 * a copy.
	 */
	private Set<Integer> mBookIds = new HashSet<Integer>();

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private DrawerCloseListener mDrawerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initDate();
		startFengche();
		newVision();
	}

	@Override
	protected void onResume() {
		// The dialog appears only when GesturePassActivity's static flag equals 1 and a non-blank
		// pattern is stored.
		if (GesturePassActivity.IS_NEED_SHOW_GUSPASS == 1) {
			if (!Utils.isBlank(new LockPatternUtils(HomeActivity.this)
					.getLockPaternString())) {
				GesturePassDialog passDialog = new GesturePassDialog();
				passDialog.show(mFragmentManager.beginTransaction(),
						"gespass");
			}
		}
		super.onResume();
	}

	@Override
	public void onBookChange(AccountBookInfo book) {

		// The drawer closes 300 ms after the book change rather than immediately.
		mDrawerLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}, 300);

	}

	private void initView() {

		mRlContent = (RelativeLayout) findViewById(R.id.main_content);
		mRlLeftMenu = (RelativeLayout) findViewById(R.id.main_drawermenu);

		mTabLayout = (ABTabLayout) findViewById(R.id.main_mtb_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	}

	private void initDate() {

		// MeApplication.CURRECT_BOOK must be non-null here, or onCreate throws.
		mBookIds.add(MeApplication.CURRECT_BOOK.get_id());

		mFragmentList.add(HomeListFragment.newInstance(null));
		mFragmentList.add(HomeChartFragment.newInstance(null));

		mPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);

		// No pager view is involved; the adapter's instantiateItem, setPrimaryItem and
		// finishUpdate are called by hand in that order to place fragment 0, the list, into
		// mRlContent.
		Fragment fragment0 = (Fragment) mPagerAdapter.instantiateItem(mRlContent, 0);
		mPagerAdapter.setPrimaryItem(mRlContent, 0, fragment0);
		mPagerAdapter.finishUpdate(mRlContent);

		mTabLayout.setOnTabSelectListener(new ABTabLayout.OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Each tab selection repeats the same three calls with the chosen position, so tab
				// 1 brings up the chart fragment.
				Fragment fragment = (Fragment) mPagerAdapter.instantiateItem(mRlContent, position);
				mPagerAdapter.setPrimaryItem(mRlContent, position, fragment);
				mPagerAdapter.finishUpdate(mRlContent);
			}

			@Override
			public void onBtnSelect() {
				startActivity(new Intent(HomeActivity.this, AccountInputActivity.class));
			}
		});

		HomeMenuFragment mMenuFragment = new HomeMenuFragment();
		// The tag "leftmenu" is what onActivityResult uses to find this fragment again.
		this.mFragmentManager.beginTransaction().add(mRlLeftMenu.getId(), mMenuFragment, "leftmenu").commit();
		// The listener wraps the menu fragment and is removed again in onDestroy.
		mDrawerListener = new DrawerCloseListener(mMenuFragment);
		mDrawerLayout.addDrawerListener(mDrawerListener);
	}

	private void startFengche() {
		// Id 3000 is the only request id that requestSuccess acts on.
		RequestData rd = new RequestData(3000);
		request(rd);
	}

	public Set<Integer> getBookIds() {
		return mBookIds;
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment f = mFragmentManager.findFragmentByTag("leftmenu");
		if (f != null) {
			// Results delivered to the activity are passed on to the menu fragment through this
			// call.
			f.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == 13)
			startFengche();
	}

	@Override
	public void requestSuccess(int requestId, JSONObject obj) {
		if (requestId == 3000) {
			// optInt yields 0 for a missing key, so a reply without "count" does nothing, while
			// one without "result" passes the first test.
			if (obj.optInt("result") == 0
					&& obj.optInt("count") > 0) {
				HomeListFragment f = (HomeListFragment) mFragmentManager.findFragmentByTag("f_home_list");
				if (f != null)
					f.fengcheStart();
			}
		}
	}

	private void newVision() {
		
		if (!Utils.isBlank(mSpHelp.getStringValue("newVisionPath"))) {
			// 读取一次，删除记录后弹窗仍可使用该下载地址
			final String path = mSpHelp.getStringValue("newVisionPath");
			// Traced: stored counts 0 through 4 are each raised by one and the prompt shows. At 5
			// both keys are deleted and the prompt shows a last time from the already-read path,
			// so it appears six times in total.
			int count = mSpHelp.getIntValue("newVisionCount",
					0);
			if (count == 5) {
				mSpHelp.delectValue("newVisionCount");
				mSpHelp.delectValue("newVisionPath");
			} else {
				mSpHelp.setIntValue("newVisionCount",
						++count);
			}
			Utils.showMsgWithCancel2(
					HomeActivity.this,
					"您好，我们的小松鼠有新版本了！请问您需要更新吗？",
					"是的",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							startService(new Intent(HomeActivity.this
									, UpdateService.class).putExtra("path", path));
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and leaves the activity only when the drawer is shut.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDrawerLayout.removeDrawerListener(mDrawerListener);
	}
}
