/*
 * Lets a user reset a forgotten password by phone number. A tap on the send-code view asks the
 * server for an SMS code. A tap on commit sends the phone number, the MD5 of the new password and
 * the code. Both go through the base class request(), and replies come back to requestSuccess or
 * requestError keyed by request code: 1002 for the send-code call, 1007 for the reset. A
 * successful 1002 reply starts a one-second Timer whose ticks reach the Handler, which counts the
 * send view down. A successful 1007 reply returns the phone number and new password to the caller
 * and closes the screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.TextFilterListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResettingActivity extends BaseActivity implements OnClickListener{
	/**
	 * Set to 1 after a successful reset; being static, it can still be read after this activity
	 * finishes.
	 */
	public static int UPADTE_STATE=0;
	/**
	 * Result code given to setResult on a successful reset, together with the mobile and password
	 * extras.
	 */
	public static int RESULT_CODE=666;

	private Button mBtn_commit;
	private EditText mEt_code;
	private EditText mEt_password;
	private EditText mEt_phoneNum;
	private ImageView mIv_head;
	private ImageView mIv_yamok;

	private String mMobile,mPassword;
	private TextView mTv_sendCode;

	//倒计时消息处理，更新获取验证码按钮
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int  count= msg.arg1;
			mTv_sendCode.setText(count+"秒可重发");
			if (count==0) {
				timer.cancel();
				mTv_sendCode.setEnabled(true);
				mTv_sendCode.setText("获取验证码");
				ResettingActivity.this.count=60;
			}else if(count==60-2){
				Toast.makeText(ResettingActivity.this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
			}


		};
	};
	private Timer timer;
	/**
	 * Seconds left in the resend countdown; decremented on the Timer thread and restored to 60
	 * when it reaches 0.
	 */
	int count=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget);
		initView();
		// Prefills the phone number passed in by the caller; an absent extra leaves the field
		// empty.
		String mobile=getIntent().getStringExtra("mobile");
		mEt_phoneNum.setText(mobile);
		mEt_phoneNum.requestFocus();

		initDate();
	}

	private void initView(){
		mEt_phoneNum=(EditText) findViewById(R.id.forget_et_mobil);
		mEt_code = (EditText) findViewById(R.id.forget_et_yzm);
		mEt_password=(EditText) findViewById(R.id.forget_et_paw);
		mBtn_commit=(Button) findViewById(R.id.forget_btn_commit);
		mTv_sendCode=(TextView) findViewById(R.id.forget_tv_yzm);
		mIv_yamok=(ImageView) findViewById(R.id.forget_iv_yamok);
		mIv_head=(ImageView) findViewById(R.id.forget_iv_head);
		setTitle("忘记密码", 0);

	}
	private void initDate(){
		mEt_phoneNum.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			public void afterTextChanged(Editable s) {
				// Only an input of exactly 11 characters is looked up in the local user table. A
				// match shows its avatar from the local file if that file exists, otherwise from
				// the remote path. Any other length restores the default picture, and a number
				// with no stored user leaves the current picture as it is.
				if (s.length()==11){
					UserInfo userInfo=PersonDbManger.getInstence().getUserInfoByPhonecode(s.toString());
					if (userInfo!=null){
						File file=new File(userInfo.getLocalImagePath());
						if (file.exists()){
							UniversalImageLoadTool.disPlay("file://"+userInfo.getLocalImagePath(),mIv_head, MeApplication.options2);
						}else{
							UniversalImageLoadTool.disPlay(userInfo.getRomoteImagePath(),mIv_head, MeApplication.options2);
						}

					}
				}else{
					mIv_head.setImageResource(R.drawable.zhanghu_songshu);

				}
			}
		});

		mEt_code.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			public void afterTextChanged(Editable s) {
				// Shows the check mark only while the code is exactly 6 characters long.
				if (s.length()==6){
					mIv_yamok.setVisibility(View.VISIBLE);
				}else{
					mIv_yamok.setVisibility(View.GONE);
				}
			}
		});
		//为输入框添加通用过滤器
		mEt_password.addTextChangedListener(new TextFilterListener(mEt_password));
		//设置发送验证码的点击事件
		mTv_sendCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = mEt_phoneNum.getText().toString().trim();
				// The view is disabled until a reply arrives, so repeated taps cannot queue
				// several requests; a failed reply re-enables it.
				if (Utils.isMobile(mobile)) {
					showToast("正在发送...");
					RequestData requestData=new RequestData(1002);
					requestData.addNVP("mobile", mobile);
					requestData.addNVP("type", 1);
					request(requestData);
					mTv_sendCode.setText("发送中...");
					mTv_sendCode.setEnabled(false);

				} else{
					Toast.makeText(ResettingActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//设置提交按钮的点击事件
		mBtn_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMobile = mEt_phoneNum.getText().toString()
						.trim();
				String yanzhengCode = mEt_code.getText().toString()
						.trim();
				mPassword = mEt_password.getText()
						.toString().trim();
				/**
				 * 判断手机号格式是否正确
				 * 如果手机号为空提示填写手机号
				 * 如果手机号格式不正确提示填写正确手机号
				 */
				if (Utils.isBlank(mMobile)) {
					Toast.makeText(ResettingActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
					return;
				}else if (!Utils.isMobile(mMobile)) {
					Toast.makeText(ResettingActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				} else if (Utils.isBlank(yanzhengCode)) {
					Toast.makeText(ResettingActivity.this, "请填写手机验证码", Toast.LENGTH_SHORT).show();
					return;
				} else if (Utils.isBlank(mPassword)) {
					Toast.makeText(ResettingActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
					return;
				} else if(mPassword.length()<6){
					Toast.makeText(ResettingActivity.this, "请输入至少6位密码", Toast.LENGTH_SHORT).show();
				}else{
					showToast("加载中...");
					RequestData requestData=new RequestData(1007);
					requestData.addNVP("phoneCode", mMobile);
					// Only the MD5 hash of the new password is sent; the plain text stays in
					// mPassword for the result intent.
					requestData.addNVP("newpwd", Md5Utils.MD5(mPassword));
					requestData.addNVP("code", yanzhengCode);
					request(requestData);
				}
			}
		});
	}
	public void requestSuccess(int requestCode, JSONObject result) {
		closeProgress();
		// closeProgress runs first for every reply, and super.requestSuccess is called last, after
		// the branch.
		if(requestCode==1002){

			try {
				int resultCode = result.optInt("result");
				// A result of 0 means success, and optInt also gives 0 when the key is missing.
				// With delay 0 and period 1000 ms the first tick fires at once, so the view shows
				// 59 right away and reaches 0 about 59 seconds later.
				if (resultCode == 0) {
					timer = new Timer();
					TimerTask timerTask=new TimerTask() {

						@Override
						public void run() {
							count--;
							Message message=Message.obtain();
							message.arg1=count;
							handler.sendMessage(message);

						}
					};
					timer.schedule(timerTask, 0,1000);
				} else {
					// On failure the view is restored so the user can retry; getString throws if
					// the reply has no message, and the catch below only prints it.
					mTv_sendCode.setEnabled(true);
					mTv_sendCode.setText("获取验证码");
					Toast.makeText(ResettingActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if(requestCode==1007){
			try {
				int resultCode = result.optInt("result");
				if (resultCode == 0) {
					Toast.makeText(this, "您的密码已修改完毕", 0).show();
					UPADTE_STATE=1;
					Intent data=new Intent();
					// The phone number and the new password as typed go back in the result so the
					// caller can use them.
					data.putExtra("mobile",mMobile);
					data.putExtra("password",mPassword);
					setResult(RESULT_CODE,data);
					finish();
				} else{
					Toast.makeText(ResettingActivity.this, result.getString("message"), 0).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		super.requestSuccess(requestCode, result);
	}
	public void requestError(int requestCode, JSONObject errorMsg) {
		// The server message is shown for every failed request; only a failed send-code request
		// also re-enables the send view.
		showToast(errorMsg.optString("message"));
		if (requestCode==1002){
			mTv_sendCode.setEnabled(true);
			mTv_sendCode.setText("获取验证码");

		}
		super.requestError(requestCode, errorMsg);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and clearing queued messages stop late countdown ticks from
		// reaching the views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}}
