/*
 * Hosts two embedded activities, AccountMainActivity and AccountInputActivity, as the pages of a
 * vertical pager through a LocalActivityManager, and on creation starts device registration, push
 * registration, a background sync service and a one-time first-run dialog. Server replies arrive
 * in requestSuccess, which either marks a local database row as uploaded (isUpdate = 1) by its
 * uuid or records a flag in shared preferences, so that a request is not sent again. The static
 * fields INSTENCE, refresh, backPath and the two picture listeners are shared state. When refresh
 * is set, onResume reloads the current account book and redraws the drawer and both embedded
 * pages.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.adapter.MainVerticalPagerAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.dialog.LoadingDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureDeleteBackListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureSelectBackListener;
import com.lanvolin.squirrelaccountbook.manager.DrawerMenuManager;
import com.lanvolin.squirrelaccountbook.manager.InputManager;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.MyRunnable;
import com.lanvolin.squirrelaccountbook.synchronous.SingleService;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.thread.AutoAccountAsyncTask;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.VerticalViewPager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Holds the most recently created instance; it is set in onCreate before initImei runs,
	 * because initImei, requestSuccess and both push methods read it.
	 */
	public static MainActivity INSTENCE;
	/**
	 * When true, the next onResume reloads the current account book and refreshes the embedded
	 * pages, then resets this flag to false.
	 */
	public static boolean refresh = false;
	public static boolean refreshAccountBook = false;
	/**
	 * Created in initView in single-activity mode; it owns the two embedded activities whose decor
	 * views become the pager pages.
	 */
	private LocalActivityManager mAcManager = null;
	private VerticalViewPager mVerticalViewPager = null;

	private ArrayList<View> mViewList;

	private MainVerticalPagerAdapter mAdapter;

	private Intent mMainIntent;
	private Intent mInputIntent;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first back press shows the toast.
	 */
	long time = 0;

	public static OnPictureSelectBackListener mOnPictureSelectBackListener;
	public static OnPictureDeleteBackListener mOnPictureDeleteBackListener;
	/**
	 * Path returned by a picker activity. It is kept here until a listener accepts it, and it is
	 * cleared in onDestroy because a static field outlives the activity.
	 */
	public static String backPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		INSTENCE = this;
		// Gives the input flow a fresh AccountInfo each time this activity is created.
		InputManager.mInfo = new AccountInfo();
		MobclickAgent.updateOnlineConfig(this);
		// initView must come first because it creates mAcManager, which initPagerViewer needs to
		// start the embedded activities.
		initView(savedInstanceState);
		initPagerViewer();
		initDrawerView();
		initImei();
		dateSync();
		registXG();
	}

	@Override
	protected void onResume() {
		if (refresh == true) {
			MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK
					.getName());
			initDrawerView();
			// These calls use the static instances of the embedded activities, which exist only
			// after initPagerViewer has started them in onCreate.
			AccountMainActivity.INSTENCE.initListView();
			AccountMainActivity.INSTENCE.initCircleView();
			AccountInputActivity.INSTENCE
					.initTypeView(MeApplication.COSTTYPE);
			refresh = false;
			AccountListManager.refesh = true;
		}
		Utils.hideKey(INSTENCE);
		// Starts a new AutoAccountAsyncTask on every resume, not only when refresh is set.
		autoKeepAccountInfos();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			AccountMainActivity.INSTENCE.scroll();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, so the refresh path in onResume always passes a cost type
		// of 0 to initTypeView.
		MeApplication.COSTTYPE=0;
	}
	
	/**
	 * For a logged-in user whose reloadClaim flag for their id is set, sends CLAIM_DATA;
	 * requestSuccess clears the flag once the result is 0. Then it picks the sync task. A user
	 * with autoSend 0 and wifiBackup 0 starts MyRunnable(1) only when NETWORK_STATE is 1. A user
	 * with autoSend 0 and any other wifiBackup starts it regardless of NETWORK_STATE. A user with
	 * a non-zero autoSend starts nothing. With no user, MyRunnable(0) starts when NETWORK_STATE is
	 * 1.
	 */
	private void dateSync() {
		if (UserInfo.getCurUserInfo(this) != null) {
			if (mSpHelp.getBooleanValue("reloadClaim"
					+ UserInfo.getCurUserInfo(this).getId())) {
				RequestData request = new RequestData(
						RequestData.CLAIM_DATA);
				this.request(request);
			}
		}
		UserInfo user = UserInfo.getCurUserInfo(this);
		if (user != null) {
			
			if (user.getAutoSend() == 0) {
				if(user.getWifiBackup() == 0){
					if(MeApplication.NETWORK_STATE == 1){
						Intent i = new Intent(this,SingleService.class);
						MyRunnable runable = new MyRunnable(1);
						i.putExtra("single_task", runable);
						startService(i);
					}
				}else{
					Intent i = new Intent(this,SingleService.class);
					MyRunnable runable = new MyRunnable(1);
					i.putExtra("single_task", runable);
					startService(i);
					}
			}
		}else{
			if(MeApplication.NETWORK_STATE==1){
				Intent i = new Intent(this,SingleService.class);
				MyRunnable runable = new MyRunnable(0);
				i.putExtra("single_task", runable);
				startService(i);
			}
			
		}
	}

	private void initImei() {
		SharePreferenceHelp sp = SharePreferenceHelp.getInstance(this);
		// The sendimei flag is set only by a successful REGISTER_DEVICE reply, so every onCreate
		// sends the request again until one succeeds.
		if (!sp.getBooleanValue("sendimei")) {
			RequestData request = new RequestData(
					RequestData.REGISTER_DEVICE);
			this.request(request);
		}
		// initImei runs before registXG in onCreate, so registXGPush can only send a token saved
		// by an earlier registration.
		if (!sp.getBooleanValue("sendXGToken")) {
			registXGPush();
		}
		// The Hello flag is written right after the dialog is shown, so the dialog appears once
		// even if the user closes it at once.
		if (!mSpHelp.getBooleanValue("Hello")) {
			LoadingDialog dialog = new LoadingDialog();
			FragmentTransaction ft = MainActivity.INSTENCE
					.getSupportFragmentManager().beginTransaction();
			dialog.show(ft, "load");
			mSpHelp.setBooleanValue("Hello", true);
		}
	}

	private void initView(Bundle savedInstanceState) {
		// Only a non-empty time extra replaces MAIN_CURRECT_TIME; a missing or empty extra keeps
		// the previous value.
		if (this.getIntent().getStringExtra("time") != null
				&& !"".equals(this.getIntent().getStringExtra("time"))) {
			MeApplication.MAIN_CURRECT_TIME = this.getIntent().getStringExtra(
					"time");
		}
		mAcManager = new LocalActivityManager(this, true);
		// Passes the saved state to the manager before any embedded activity is started.
		mAcManager.dispatchCreate(savedInstanceState);
	}

	public void initDrawerView() {
		DrawerMenuManager menuManager = new DrawerMenuManager(this);
		menuManager.init();
	}

	/**
	 * Handles each reply by its request type. For category, account book and account requests, a
	 * result of 0 with a non-empty data.uuid sets isUpdate to 1 on the matching row of
	 * BOOKCATEGORY, ACCOUNTBOOK or ACCOUNT. A JSONException is printed and ignored, and
	 * super.requestSuccess is still called afterwards.
	 */
	public void requestSuccess(int requestType, JSONObject response) {
		try {
			if (requestType == RequestData.REGISTER_DEVICE) {
				mSpHelp.setBooleanValue("sendimei", true);
			} else if (requestType == RequestData.CHECK_MAIN_TEXT) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.getJSONObject("data");
					// An isChange of 1 triggers UPDATE_MAIN_TEXT, whose reply is handled in the
					// next branch.
					if (data.getInt("isChange") == 1) {
						RequestData request = new RequestData(
								RequestData.UPDATE_MAIN_TEXT);
						this.request(request);
					}
				}
			} else if (requestType == RequestData.UPDATE_MAIN_TEXT) {
				if (response.getInt("result") == 0) {
					JSONObject object = response.getJSONObject("data");
					String version = object.getString("version");
					String costTitle = object.getString("costTitle");
					String incomeTitle = object.getString("incomeTitle");
					String costDetail = object.getString("costDetail");
					String incomeDetail = object.getString("incomeDetail");
					// Saves the version and the four text fields from the reply's data object as
					// separate string preferences.
					mSpHelp.setStringValue("maintextversion", version);
					mSpHelp.setStringValue("costTitle", costTitle);
					mSpHelp.setStringValue("incomeTitle", incomeTitle);
					mSpHelp.setStringValue("costDetail", costDetail);
					mSpHelp.setStringValue("incomeDetail", incomeDetail);
				}
			} else if (requestType == RequestData.ADD_CATEGORY) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.optJSONObject("data");
					String uuid = data.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("BOOKCATEGORY", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} else if (requestType == RequestData.DELECT_CATEGORY) {

			} else if (requestType == RequestData.UPDATE_CATEGORY) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.optJSONObject("data");
					String uuid = data.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("BOOKCATEGORY", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} else if (requestType == RequestData.DELECT_ACCOUNTBOOK) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.optJSONObject("data");
					String uuid = data.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNTBOOK", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} else if (requestType == RequestData.ADD_ACCOUNTBOOK) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.optJSONObject("data");
					String uuid = data.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNTBOOK", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} else if (requestType == RequestData.DELETE_INFO) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.optJSONObject("data");
					String uuid = data.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNT", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} else if (requestType == RequestData.MODIFY_INFO) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.optJSONObject("data");
					String uuid = data.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNT", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} else if (requestType == RequestData.ADD_INFO) {
				if (response.getInt("result") == 0) {
					JSONObject data = response.optJSONObject("data");
					String uuid = data.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNT", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} else if (requestType == RequestData.GUESTUREPASS) {
				// Shows a toast that the sync failed and the network connection should be checked,
				// but only when result is non-zero.
				if (response.getInt("result") != 0) {
					Toast.makeText(INSTENCE, "同步失败,请检查网络连接。", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (requestType == RequestData.CLAIM_DATA) {
				if (response.getInt("result") == 0) {
					// Clears the reloadClaim flag for the current user id, so the next dateSync
					// skips CLAIM_DATA.
					SharePreferenceHelp.getInstance(this).setBooleanValue(
							"reloadClaim"
									+ UserInfo.getCurUserInfo(this).getId(),
							false);
				}
			} else if (requestType == RequestData.TOKEN_XG) {
				// Sets sendXGToken on any successful reply, whatever its result value.
				SharePreferenceHelp.getInstance(this).setBooleanValue(
						"sendXGToken", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.requestSuccess(requestType, response);
	}

	public void requestError(int requestType, JSONObject response) {
		super.requestError(requestType, response);
	}

	private void initPagerViewer() {
		mVerticalViewPager = (VerticalViewPager) this
				.findViewById(R.id.activity_vp_main);

		mViewList = new ArrayList<View>();

		mMainIntent = new Intent(MainActivity.this,
				AccountMainActivity.class);

		mInputIntent = new Intent(MainActivity.this,
				AccountInputActivity.class);

		// Page index 0 is the main page and index 1 is the input page; the order here fixes those
		// indexes.
		mViewList.add(getView("main", mMainIntent));

		mViewList.add(getView("input", mInputIntent));

		mAdapter = new MainVerticalPagerAdapter(mViewList);
		mVerticalViewPager.setAdapter(mAdapter);
		// A showpage extra of 1 opens the main page. A missing extra (-1) or any other value opens
		// the input page, so a plain launch lands on the input page.
		if (this.getIntent().getIntExtra("showpage", -1) == 1) {
			mVerticalViewPager.setCurrentItem(0);
		} else {
			mVerticalViewPager.setCurrentItem(1);
		}
	}

	/**
	 * 通过Activity的ID获取View
	 */
	private View getView(String id, Intent intent) {

		// Starts the activity under the given id and uses its window's decor view as a pager page.
		return mAcManager.startActivity(id, intent).getDecorView();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// A path is read when either the request code or the result code is 1. An exception,
			// such as one from a reply with no extras, is printed and ignored.
			if (requestCode == 1 || resultCode == 1) {
				backPath = data.getExtras().getString("path");
			}
			// With no path, the method returns here, so super.onActivityResult runs only when a
			// path is present.
			if (backPath == null || backPath.equals("")) {
				return;
			}
			File file = new File(backPath);
			// If the file is missing or no listener is set, backPath keeps its value and is tried
			// again on the next result.
			if (file.exists() && mOnPictureSelectBackListener != null) {
				mOnPictureSelectBackListener.OnPictureSelectBack(backPath);
				backPath = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void autoKeepAccountInfos() {
		AutoAccountAsyncTask task = new AutoAccountAsyncTask(this);
		task.execute();
	}

	@Override
	protected void onDestroy() {
		backPath = "";
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press closes an open drawer instead of counting toward exit.
			if (AccountMainActivity.mdrawer.isOpen()) {
				AccountMainActivity.mdrawer.close();
			} else {
				// Example: a press at 10000 ms sets time; a second press at 11500 ms gives 1500,
				// which is not over 2000, so the process exits. A gap over 2000 ms restarts the
				// cycle.
				if (System.currentTimeMillis() - time > 2000) {
					time = System.currentTimeMillis();
					Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT).show();
				} else {
					System.exit(0);
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		// The back key returns false in every branch; other keys return whatever super returns.
		return flag;
	}

	private void registXG() {
		final Context context = MeApplication.getApplication();
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				// Stores the registration result as the push token, which registXGPush reads under
				// the same key.
				SharePreferenceHelp.getInstance(INSTENCE).setStringValue(
						"push", data.toString());
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Utils.info("注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
		// Starts the push service with the application context rather than this activity.
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

	private void registXGPush() {
		// Sends TOKEN_XG only when a non-empty token has been stored under push.
		if (SharePreferenceHelp.getInstance(INSTENCE).getStringValue("push") != null
				&& !SharePreferenceHelp.getInstance(INSTENCE)
						.getStringValue("push").equals("")) {
			RequestData request = new RequestData(RequestData.TOKEN_XG);
			request.addNVP(
					"pushToken",
					SharePreferenceHelp.getInstance(INSTENCE).getStringValue(
							"push"));
			this.request(request);
		}
	}

}
