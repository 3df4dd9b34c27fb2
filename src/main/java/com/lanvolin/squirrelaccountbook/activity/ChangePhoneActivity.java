/*
 * Changes the signed-in user's mobile number through two server requests. Tapping the send-code
 * text checks that the new number is well formed and differs from the current one, then sends
 * request 1002. When that succeeds, a Timer decrements count every second and posts it to handler,
 * which shows the countdown and re-enables the button at zero. The confirm button checks the
 * password hash, the code and the number, then sends request 1040 with the user token. On success,
 * the new mobile is saved into the stored UserInfo. count and timer are shared by the response
 * callback, the timer thread and handler, and onDestroy stops both.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改手机号
 * 
 */
public class ChangePhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEt_phonenum;

	private EditText mEt_mima;

	private EditText mEt_code;

	private TextView mTv_sendcode;

	private ImageView mIv_mimaok;

	private ImageView mIv_yzmok;
	/**
	 * Seconds left before a new code may be requested. It is decremented on the timer thread, read
	 * by handler, and reset to 60 when it reaches zero.
	 */
	private int count = 60;
	/**
	 * A new Timer is created for each successful code request.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phonechange);
		initView();
		initDate();
	}

	private void initView() {
		setTitle("更改手机", 2, "确定");
		mTv_sendcode = (TextView) findViewById(R.id.changephone_tv_yzm);
		mEt_phonenum = (EditText) findViewById(R.id.changephone_et_xinshouji);
		mEt_mima = (EditText) findViewById(R.id.changephone_et_mima);
		mEt_code = (EditText) findViewById(R.id.changephone_et_yzm);
		mIv_mimaok = (ImageView) findViewById(R.id.phonechange_iv_mmok);
		mIv_yzmok = (ImageView) findViewById(R.id.phonechange_iv_yzmok);
	}

	private void initDate() {
		mEt_mima.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (UserInfo.getCurUserInfo(ChangePhoneActivity.this)
						.getPassword().equals(Md5Utils.MD5(s.toString().trim()))) {
					mIv_mimaok.setVisibility(View.VISIBLE);
				} else {
					// GONE removes the tick from the layout, unlike the INVISIBLE used on the
					// password screen.
					mIv_mimaok.setVisibility(View.GONE);
				}
			}
		});

		mEt_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked here, so the tick is a hint; confirming only requires
				// the code to be non-blank.
				if (s.length() == 6) {
					mIv_yzmok.setVisibility(View.VISIBLE);
				} else {
					mIv_yzmok.setVisibility(View.GONE);
				}
			}
		});
		mTv_sendcode.setOnClickListener(this);

		mTitle.setRightTextClickListener(new TitleBarView.RightTextClick() {

			@Override
			public void rightTextClick() {
				// The checks run in order: password, then code, then number. The first one that
				// fails shows its toast and nothing is sent.
				if (!UserInfo
						.getCurUserInfo(ChangePhoneActivity.this)
						.getPassword()
						.equals(Md5Utils.MD5(mEt_mima.getText().toString()
								.trim()))) {
					Toast.makeText(ChangePhoneActivity.this, "密码输入不正确",
							Toast.LENGTH_SHORT).show();
				} else if (Utils.isBlank(mEt_code.getText().toString().trim())) {
					Toast.makeText(ChangePhoneActivity.this, "请填写手机验证码",
							Toast.LENGTH_SHORT).show();
				} else if (!Utils.isMobile(mEt_phonenum.getText().toString()
						.trim())) {
					Toast.makeText(ChangePhoneActivity.this, "请填写正确的手机号",
							Toast.LENGTH_SHORT).show();
				} else {
					showProgress("加载中...");
					RequestData re = new RequestData(1040);
					re.addNVP("mobile", mEt_phonenum.getText().toString()
							.trim());
					// The user is identified by token, not by the old mobile number.
					re.addNVP("token",
							UserInfo.getCurUserInfo(ChangePhoneActivity.this)
									.getUserToken());
					re.addNVP("code", mEt_code.getText().toString().trim());

					request(re);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changephone_tv_yzm:

			if (!Utils.isMobile(mEt_phonenum.getText().toString().trim())) {
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Asking for a code for the number already on the account is refused before any
			// request is made.
			if (UserInfo.getCurUserInfo(this).getMobile()
					.equals(mEt_phonenum.getText().toString().trim())) {
				Toast.makeText(this, "您的手机号已经注册，请直接登录", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			showProgress("正在发送...");
			RequestData requestData = new RequestData(1002);
			requestData.addNVP("mobile", mEt_phonenum.getText().toString()
					.trim());
			requestData.addNVP("type", 0);
			request(requestData);
			// The button is disabled at once so repeated taps send nothing more. It is re-enabled
			// on a failed response, on a request error, or when the countdown ends.
			mTv_sendcode.setText("发送中...");
			mTv_sendcode.setEnabled(false);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接收到消息⽴即更新控件
			int i = msg.arg1;
			mTv_sendcode.setText(i + "秒可重发");
			// The first tick runs with no delay, so it shows 59. The tick with 58 arrives a second
			// later and shows the code-sent toast. After 59 ticks, count reaches 0 and the button
			// resets.
			if (i == 0) {// 计时到0，取消计时
				timer.cancel();
				mTv_sendcode.setEnabled(true);
				mTv_sendcode.setText("发送验证码");
				// Resetting count lets the next send count down from 60 again.
				count = 60;
			} else if (i == 58) {
				Toast.makeText(ChangePhoneActivity.this, "验证码已经发送，请注意查收",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		closeProgress();
		if (requestId == 1002) {
			// A missing "result" reads as 0 and counts as success.
			int resultCode = response.optInt("result");
			if (resultCode == 0) {
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {

						count--;
						Message msg = Message.obtain();
						msg.arg1 = count;
						handler.sendMessage(msg);
					}
				};
				// A delay of 0 and a period of 1000 ms make the first decrement happen right away.
				timer.schedule(task, 0, 1000);

			} else {
				mTv_sendcode.setEnabled(true);
				mTv_sendcode.setText("发送验证码");
				showToast(response.optString("message"));
			}
		} else if (requestId == 1040) {
			int resultCode = response.optInt("result");
			if (resultCode == 0) {
				Toast.makeText(ChangePhoneActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				// The stored record is reloaded, changed and written back, so other screens
				// reading the current user see the new number.
				UserInfo user = UserInfo.getCurUserInfo(this);
				user.setMobile(mEt_phonenum.getText().toString().trim());
				//保存更改
				UserInfo.setCurUserInfo(this, user);
				finish();
			} else {
				showToast(response.optString("message"));
			}
		}
		super.requestSuccess(requestId, response);
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		showToast(response.optString("message"));
		// Only the code request restores the send button; a failed 1040 request just shows the
		// message.
		if (requestId == 1002) {
			mTv_sendcode.setEnabled(true);
			mTv_sendcode.setText("发送验证码");
		}
		super.requestError(requestId, response);
	}

	@Override
	protected void onDestroy() {
		// timer stays null if no code was ever sent successfully.
		if (timer != null) {
			timer.cancel();
		}
		// Drops any ticks still queued, so handleMessage does not run after the views are gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
