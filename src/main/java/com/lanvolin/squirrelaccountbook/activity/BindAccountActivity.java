/*
 * Links a third-party account, passed in as the serializable "info" extra, to an existing phone
 * account. The send-code link issues request 1002; on success a timer counts down from 60, once a
 * second, through the handler, then re-enables the link. Submitting validates the phone number,
 * code and password, then sends request 6000. On success the returned user becomes the current
 * user and the handler starts SyncDownloadService. The local broadcast receiver waits for a
 * download success or failure message, refreshes app state, sets result 16 and finishes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.SanFangUserInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.interfaces.TextFilterListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseActivity {
	private EditText mEt_phoneNum;
	private EditText mEt_code;
	private EditText mEt_password;
	private TextView mTv_name;
	private ImageView mIv_yamok;
	private Button mBtn_commit;
	private TextView mTv_sendCode;

	private Timer timer;
	/**
	 * Seconds left before a code can be sent again; the timer task decrements it and the handler
	 * resets it to 60 when it reaches zero.
	 */
	int count = 60;

	private SanFangUserInfo mSanfangInfo;

	private DownLoadProgressReceiver mDownReceiver;

	/**
	 * Runs on the main thread: what 1 updates the countdown text, what 2 swaps to a sync dialog
	 * and starts the download service, and any other value only closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int a = msg.arg1;
				mTv_sendCode.setText(a + "秒可重发");
				// The first tick posts 59 because count is decremented before posting, so 58
				// arrives on the second tick, about a second after success; at 0 the timer is
				// cancelled and the link restored.
				if (a == 0) {
					timer.cancel();
					mTv_sendCode.setEnabled(true);
					mTv_sendCode.setText("获取验证码");
					count = 60;
				} else if (a == 58) {
					showToast("验证码已经发送，请注意查收");
				}
			} else if (msg.what == 2) {
				closeProgress();
				showProgress("正在同步您的数据...");
				startService(new Intent(BindAccountActivity.this, SyncDownloadService.class).putExtra("showToast", false));
			} else {
				closeProgress();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindaccount);
		initView();
		initDate();
		// 注册数据下载进度广播
		registReceiver();
	}

	private void initView() {

		setTitle("绑定现有账号", 0);
		mEt_phoneNum = (EditText) findViewById(R.id.bindaccount_et_mobil);
		mEt_code = (EditText) findViewById(R.id.bindaccount_et_yzm);
		mEt_password = (EditText) findViewById(R.id.bindaccount_et_paw);
		mTv_name = (TextView) findViewById(R.id.bindaccount_tv_name);
		mIv_yamok = (ImageView) findViewById(R.id.bindaccount_iv_yamok);
		mBtn_commit = (Button) findViewById(R.id.bindaccount_btn_commit);
		mTv_sendCode = (TextView) findViewById(R.id.bindaccount_tv_yzm);
		mEt_phoneNum.requestFocus();
		mEt_password.addTextChangedListener(new TextFilterListener(mEt_password));
		// Without the info extra the activity finishes at once, because submit reads mSanfangInfo;
		// finish does not stop the rest of onCreate from running.
		mSanfangInfo = (SanFangUserInfo) getIntent().getSerializableExtra("info");
		if (mSanfangInfo == null) {
			showToast("数据错误");
			finish();
		}
	}

	private void initDate() {

		mTv_sendCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobile = mEt_phoneNum.getText().toString().trim();
				if (Utils.isMobile(mobile)) {
					// The link is disabled at once and enabled again by requestSuccess on a
					// non-zero result or by requestError.
					RequestData requestData = new RequestData(1002);
					requestData.addNVP("mobile", mobile);
					requestData.addNVP("time", System.currentTimeMillis());
					requestData.addNVP("type", 7);
					request(requestData);
					mTv_sendCode.setText("发送中...");
					mTv_sendCode.setEnabled(false);
				} else {
					showToast("请输入正确的手机号！");
				}
			}
		});

		mEt_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The check mark appears only at exactly six characters; it does not check the
				// code's content.
				if (s.length() == 6) {
					mIv_yamok.setVisibility(View.VISIBLE);
				} else {
					mIv_yamok.setVisibility(View.GONE);
				}
			}
		});

		mBtn_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = mEt_phoneNum.getText().toString().trim();
				String yanzhengCode = mEt_code.getText().toString().trim();
				String userMima = mEt_password.getText().toString().trim();
				// Checks run in order and only the first failure is shown; for example, a
				// 5-character password with all other fields filled yields only the at-least-6
				// message.
				if (Utils.isBlank(mobile)) {
					showToast("请填写手机号");
				} else if (!Utils.isMobile(mobile)) {
					showToast("请填写正确的手机号");
				} else if (Utils.isBlank(yanzhengCode)) {
					showToast("请填写手机验证码");
				} else if (Utils.isBlank(userMima)) {
					showToast("请填写密码");
				} else if (userMima.length() < 6) {
					showToast("请填写至少6位数密码");
				} else {
					RequestData requestData = new RequestData(6000);
					requestData.addNVP("loginType", 2);
					// Type QQ maps to 2 and any other to 0; the password is sent as its MD5 hash,
					// and pushToken only when a non-blank value is stored under "push".
					requestData.addNVP("type", (mSanfangInfo.getType().equals("QQ") ? 2 : 0));
					requestData.addNVP("openId", mSanfangInfo.getOpinId());
					requestData.addNVP("photo", mSanfangInfo.getPhotoUrl());
					requestData.addNVP("nickname", mSanfangInfo.getNickName());
					requestData.addNVP("phoneCode", mobile);
					requestData.addNVP("pwd", Md5Utils.MD5(userMima));
					requestData.addNVP("validateCode", yanzhengCode);
					if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
						requestData.addNVP("pushToken", mSpHelp.getStringValue("push"));
					}
					request(requestData);
				}
			}
		});
	}

	private void registReceiver() {
		mDownReceiver = new DownLoadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		// Both actions go to the same receiver, which reacts only to the text of the message
		// extra.
		filter.addAction("DOWNLOAD_PROGRESS_ACTION");
		filter.addAction("com.squirrel.buckup.download");
		LocalBroadcastManager.getInstance(this).registerReceiver(mDownReceiver, filter);
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		try {
			if (requestId == 1002) {
				int resultCode = response.optInt("result");
				if (resultCode == 0) {
					// A new Timer is made for each successful send; the link stays disabled until
					// the countdown reaches 0.
					timer = new Timer();
					TimerTask timertask = new TimerTask() {
						@Override
						public void run() {
							count--;
							Message m = Message.obtain();
							m.arg1 = count;
							m.what = 1;
							handler.sendMessage(m);
						}
					};
					timer.schedule(timertask, 0, 1000);
				} else {
					mTv_sendCode.setEnabled(true);
					mTv_sendCode.setText("获取验证码");
					showToast(response.getString("message"));
				}
			} else if (requestId == 6000) {
				int resultCode = response.optInt("result");
				if (resultCode == 0) {
					JSONObject data = response.getJSONObject("data");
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
					if (data.has("backUpType")) {
						user.setAutoBackup(data.getInt("backUpType"));
					}
					// If the PERSON table has no row for this id, or the query returns null, the
					// user's id is stored in the int preference on the next line.
					Cursor c = dbManger.selctorDate("PERSON", "_id=?", new String[] { user.getId() + "" });
					if (c == null || (c != null && c.getCount() == 0)) {
						mSpHelp.setIntValue("FirstLogin2.1.1", user.getId());
					}
					if(c!=null)
						c.close();
					// The user must be current before message 2 starts the sync, because the
					// receiver's failure branch reads the current user's id.
					UserInfo.setCurUserInfo(this, user);
					showToast("登录成功！");
					handler.sendEmptyMessage(2);
				} else {
					showToast(response.getString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(requestId, response);
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		// Restores the send-code link after a failed code request so it can be tapped again; no
		// countdown starts.
		if (requestId == 1002) {
			mTv_sendCode.setEnabled(true);
			mTv_sendCode.setText("获取验证码");
		}
		super.requestError(requestId, response);
	}

	private class DownLoadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("message");
			if (msg != null) {
				// Both outcomes end the same way: the gesture flag is cleared, and result 16 is
				// returned with success set to true. On failure, a new user and book are created
				// for the current user first.
				if (msg.equals("数据下载成功")) {
					closeProgress();
					MeApplication.getApplication().notifyUserChange();
					MeApplication.getApplication().initMainBook();
					MeApplication.getApplication().upLoadDate();
					showToast("数据同步成功！");
					GesturePassActivity.IS_NEED_SHOW_GUSPASS = 0;
					BindAccountActivity.this.setResult(16, new Intent().putExtra("success", true));
					finish();
				} else if (msg.equals("数据下载失败")) {
					closeProgress();
					showToast("数据同步失败，请手动同步！");
					dbManger.createNewUserAndBook(UserInfo.getCurUserInfo(BindAccountActivity.this).getId());
					GesturePassActivity.IS_NEED_SHOW_GUSPASS = 0;
					MeApplication.getApplication().notifyUserChange();
					MeApplication.getApplication().initMainBook();
					MeApplication.getApplication().upLoadDate();
					BindAccountActivity.this.setResult(16, new Intent().putExtra("success", true));
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver, stops the countdown and drops queued handler messages, so no
		// callback updates views after destruction.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownReceiver);
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}
}
