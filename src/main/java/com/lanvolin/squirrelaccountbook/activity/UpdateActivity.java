/*
 * Runs a one-time data migration screen. At start it reads a success flag and an attempt counter
 * from mSpHelp, then logs in with the stored user through request 1003. If the server reports a
 * data version below 2.0, it polls request 2200 until the server gives a final answer. Once the
 * login reports version 2.0 or higher, it saves the returned user and starts three services in a
 * row: check, upload and download. Their local broadcasts move the progress bar from 20 to 100,
 * and a weak-referenced handler runs the delayed polling and the final navigation.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.SpringProgressView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtn_reset;
	private TextView mTv_progress_text;
	private ImageView mIv_gif;
	private RelativeLayout mRl_skip;
	private RelativeLayout mRl_nomal;
	private RelativeLayout mRl_error;
	private RelativeLayout mRl_success;
	private SpringProgressView mPb_main;
	/**
	 * Holds the ConnectivityManager type of the active network, or -1 when none is available; init
	 * only tests it against -1.
	 */
	private int NETWORK_STATE = 0;
	private UserInfo mUserinfo;
	private UpDateReceiver receiver;
	/**
	 * The handler keeps only a weak reference to the activity, so delayed messages do not hold it
	 * strongly.
	 */
	private MeHanlder mHandler = new MeHanlder(this);
	/**
	 * Token from a 1003 response whose dataVersion is below 2.0; serviceSync reuses it for each
	 * 2200 poll.
	 */
	private String mSyncToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initView();
		// The counter defaults to -1, so stored values -1 through 4 let the migration run. Once
		// the success flag is set or the counter reaches 5, the screen goes straight to
		// AccountInputActivity.
		if (!mSpHelp.getBooleanValue("upldatesuccess2.0")
				&& mSpHelp.getIntValue("upldatecount2.0", -1) < 5) {
			init();
		} else {
			finish();
			startActivity(new Intent(UpdateActivity.this,AccountInputActivity.class));
		}
	}

	private void initView() {
		mTv_progress_text = (TextView) findViewById(R.id.update_tv_hint);
		mRl_skip = (RelativeLayout) findViewById(R.id.update_rl_skip);
		mRl_nomal = (RelativeLayout) findViewById(R.id.update_rl_progress);
		mRl_error = (RelativeLayout) findViewById(R.id.update_rl_error);
		mRl_success = (RelativeLayout) findViewById(R.id.update_rl_success);
		mPb_main = (SpringProgressView) findViewById(R.id.update_pb_main);
		mIv_gif = (ImageView) findViewById(R.id.update_iv_imagegif);
		mBtn_reset = (Button) findViewById(R.id.update_btn_errot);

		mRl_skip.setOnClickListener(this);
		mBtn_reset.setOnClickListener(this);

		mPb_main.setMaxCount(100f);
		// Network state is read only here, so the error-button retry later uses the state from
		// creation time.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			NETWORK_STATE = mNetworkInfo.getType();
		} else {
			NETWORK_STATE = -1;
		}

	}

	private void init() {
		mUserinfo = UserInfo.getCurUserInfo(UpdateActivity.this);
		// With no stored user there is nothing to migrate, so success is recorded and the counter
		// reset. Later launches then skip this screen.
		if (mUserinfo == null) {

			mSpHelp.setBooleanValue("upldatesuccess2.0", true);
			mSpHelp.setIntValue("upldatecount2.0", -1);
			startActivity(new Intent(UpdateActivity.this,
					AccountInputActivity.class));
			finish();

		} else if (NETWORK_STATE == -1) {
			showToast("因升级需要，请先打开网络...");
			finish();
		} else {
			// Login request type 1003; requestSuccess decides from dataVersion whether to poll
			// 2200 or start the backup chain.
			RequestData request = new RequestData(1003);
			request.addNVP("phoneCode", mUserinfo.getMobile());
			request.addNVP("pwd", mUserinfo.getPassword());
			request.addNVP("appVersion", Utils.getPackageInfo().versionName);
			request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
			request(request);
		}
	}

	/**
	 * Resends 2200 with the saved token; handler message 4 calls it 5 seconds after a result of 2.
	 */
	private void serviceSync() {
		RequestData request = new RequestData(2200);
		request.addNVP("token", mSyncToken);
		request(request);
	}

	@Override
	public void requestSuccess(int type, JSONObject data) {
		try {
			// Outcomes of 2200: 0 or 3 logs in again to recheck dataVersion, 1 sends the user to
			// login, 2 polls again after 5 s, and 4 ends the migration as done. Any other result
			// leaves the screen waiting.
			if (type == 2200) {
				if (data.getInt("result") == 0 || data.getInt("result") == 3) {

					RequestData request = new RequestData(1003);
					request.addNVP("phoneCode", mUserinfo.getMobile());
					request.addNVP("pwd", mUserinfo.getPassword());
					request.addNVP("appVersion", Utils.getPackageInfo().versionName);
					request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
					request(request);

				} 
				else if (data.getInt("result") == 1) {
					startActivity(new Intent(UpdateActivity.this, LoginActivity.class));
					showToast("数据迁移失败，请重新登录");
					finish();
				}
				else if(data.getInt("result") == 2) {
					mHandler.sendEmptyMessageDelayed(4, 5000);
				}else if(data.getInt("result") == 4){
					mSpHelp.setBooleanValue("upldatesuccess2.0", true);
					mSpHelp.setIntValue("upldatecount2.0", -1);
					startActivity(new Intent(UpdateActivity.this,AccountInputActivity.class));
					finish();
				}
			} else if (type == 1003) {
				if (data.getInt("result") == 0) {
					// optDouble gives NaN when dataVersion is missing, and NaN < 2.0 is false. A
					// response without the key therefore takes the backup branch.
					if (data.optDouble("dataVersion") < 2.0) {

						RequestData request = new RequestData(2200);
						mSyncToken = data.optString("token");
						request.addNVP("token",mSyncToken);
						request(request);
					} 
					else {
						// data now points at the nested object; the new UserInfo replaces the
						// current user and clears the local image path.
						data = data.getJSONObject("data");
						UserInfo user = new UserInfo();
						user.setId(data.optInt("id"));
						user.setPassword(data.optString("pwd"));
						user.setName(data.optString("name"));
						user.setRomoteImagePath(data.optString("photoURL"));
						user.setUserToken(data.optString("token"));
						user.setMobile(data.optString("phoneCode"));
						user.setGRPAssword(data.optString("imgPwd"));
						user.setLocalImagePath("");
						user.setEmail(data.optString("email"));
						user.setAutoSend(data.optInt("autoCount"));
						user.setWifiBackup(data.optInt("wifi"));
						// backUpType is copied only when present; otherwise the UserInfo default
						// stays.
						if(data.has("backUpType"))
							user.setAutoBackup(data.getInt("backUpType"));
						UserInfo.setCurUserInfo(UpdateActivity.this, user);
						startBackup();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The receiver is registered before DateCheckedService starts so that the first broadcast can
	 * be caught. Any previous receiver is unregistered, so repeated calls from retries do not
	 * handle each message twice.
	 */
	private void startBackup() {
		IntentFilter itf = new IntentFilter();
		itf.addAction("com.squirrel.buckup.check");
		itf.addAction("com.squirrel.buckup.upload");
		itf.addAction("com.squirrel.buckup.download");
		if (receiver != null)
			LocalBroadcastManager.getInstance(UpdateActivity.this).unregisterReceiver(receiver);
		receiver = new UpDateReceiver();
		LocalBroadcastManager.getInstance(UpdateActivity.this).registerReceiver(receiver, itf);
		showToast("数据同步功能启动...");
		mTv_progress_text.setText("正在数据校验...");
		mPb_main.setCurrentCount(20f);
		startService(new Intent(UpdateActivity.this,DateCheckedService.class));
		// Each backup attempt adds one to the counter; from the default -1 the first attempt
		// stores 0.
		mSpHelp.setIntValue("upldatecount2.0",mSpHelp.getIntValue("upldatecount2.0", -1)+1);
	}

	@Override
	public void requestError(int type, JSONObject data) {

		// Errors act only when no user was loaded; with a user, a failed request leaves the screen
		// as it is.
		if (mUserinfo == null) {
			startActivity(new Intent(UpdateActivity.this,AccountInputActivity.class));
			finish();
		}

	}

	/**
	 * Shared by the broadcast branches to set the progress value together with the repair text.
	 */
	private void dateRepair(float baifenshu) {
		mTv_progress_text.setText("正在修复数据..");
		mPb_main.setCurrentCount(baifenshu);
	}

	private void showErrorView() {
		mRl_error.setVisibility(View.VISIBLE);
		mRl_nomal.setVisibility(View.GONE);
		mRl_success.setVisibility(View.GONE);
		mRl_skip.setVisibility(View.INVISIBLE);
	}

	private void showNomalView() {
		mRl_error.setVisibility(View.GONE);
		mRl_nomal.setVisibility(View.VISIBLE);
		mRl_success.setVisibility(View.GONE);
		mRl_skip.setVisibility(View.INVISIBLE);
		mPb_main.setCurrentCount(20f);
	}

	private void showSuccessView() {
		mRl_error.setVisibility(View.GONE);
		mRl_nomal.setVisibility(View.GONE);
		mRl_skip.setVisibility(View.INVISIBLE);
		mRl_success.setVisibility(View.VISIBLE);
		mIv_gif.setVisibility(View.GONE);
		// Shows the success panel, then handler message 1 opens AccountInputActivity after 500 ms.
		mHandler.sendEmptyMessageDelayed(1, 500);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_rl_skip:
			mSpHelp.setBooleanValue("upldatesuccess2.0", true);
			mSpHelp.setIntValue("upldatecount2.0", -1);
			startActivity(new Intent(UpdateActivity.this,AccountInputActivity.class));
			finish();
			break;

		case R.id.update_btn_errot:
			// A retry repeats the 1003 login and resets the panels with progress at 20.
			init();
			showNomalView();

			// While attempts remain, the counter is raised. Otherwise it is reset to -1 and the
			// skip option appears, so the user can leave or start counting again.
			if (!mSpHelp.getBooleanValue("upldatesuccess2.0")
					&& mSpHelp.getIntValue("upldatecount2.0", -1) < 5) {
				mSpHelp.setIntValue("upldatecount2.0",mSpHelp.getIntValue("upldatecount2.0", -1) + 1);
			} else {
				mSpHelp.setIntValue("upldatecount2.0", -1);
				mRl_skip.setVisibility(View.VISIBLE);
			}
			break;
		}
	}



	private static class MeHanlder extends Handler {

		WeakReference<UpdateActivity> mActivity;

		public MeHanlder(UpdateActivity activity) {
			this.mActivity = new WeakReference<UpdateActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateActivity ac = mActivity.get();
			super.handleMessage(msg);
			// Message 1 is the post-success navigation, and message 4 is the delayed 2200 poll.
			switch (msg.what) {
			case 1:
				ac.startActivity(new Intent(ac,AccountInputActivity.class));
				ac.finish();
				break;
			case 4:
				ac.serviceSync();
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			LocalBroadcastManager.getInstance(UpdateActivity.this)
					.unregisterReceiver(receiver);
		// Drops pending messages 1 and 4 so that they cannot act after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private class UpDateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Branches on the exact text of the "message" extra, which must match what the
			// services send. Check success moves progress to 40, then 50, and starts the upload.
			// Backup success moves it to 70 and starts the download. Download success moves it to
			// 90, then 100, and records success.
			String msg = intent.getStringExtra("message");
			if (msg != null) {
				if (msg.equals("数据校验成功")) {
					dateRepair(40f);
					mTv_progress_text.setText("正在备份数据...");
					mPb_main.setCurrentCount(50f);
					startService(new Intent(UpdateActivity.this,SyncUploadService.class));
				} else if (msg.equals("数据校验失败")) {
					showToast(msg);
					showErrorView();
					dateRepair(50f);
				} else if (msg.equals("数据备份成功")) {
					startService(new Intent(UpdateActivity.this,SyncDownloadService.class));
					mPb_main.setCurrentCount(70f);
					mTv_progress_text.setText(msg);
				} else if (msg.equals("数据备份失败")) {
					showToast(msg);
					showErrorView();
				} else if (msg.equals("数据下载成功")) {
					mPb_main.setCurrentCount(90f);
					mTv_progress_text.setText(msg);
					dateRepair(100f);
					mSpHelp.setBooleanValue("upldatesuccess2.0", true);
					showSuccessView();
				} else if (msg.equals("数据下载失败")) {
					showToast(msg);
					showErrorView();
					dateRepair(100f);
				}
			}
		}
	}
}
