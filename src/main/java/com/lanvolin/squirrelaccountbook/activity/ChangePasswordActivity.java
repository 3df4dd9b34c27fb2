/*
 * Lets a signed-in user change their password. onResume reloads the stored UserInfo and, if there
 * is none, opens LoginActivity once, then closes this screen if a later resume still finds no
 * user. The old-password field is hashed on every edit and compared with the stored hash to show a
 * tick. The title bar's right button checks the two new-password fields, then sends request 1006
 * with the mobile and the MD5 of the old and new passwords. On a result of 0, the stored UserInfo
 * gets the new hash and is saved.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.interfaces.TextFilterListener;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改密码activity
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText mEt_oldpass;

	private EditText mEt_mima1;

	private EditText mEt_mima2;

	private ImageView mIv_mimaok;

	private UserInfo mInfo;

	/**
	 * Set once the login screen has been opened, so a second resume with still no user finishes
	 * this screen instead of opening login again.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passwordchange);
		initView();
		// The listeners set up here read mInfo only when they fire, so they use the record that
		// onResume loads right after onCreate.
		initDate();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so coming back from LoginActivity picks up the user who just
		// signed in.
		mInfo = UserInfo.getCurUserInfo(this);
		if (mInfo == null) {
			if (!flag) {
				openActivity(LoginActivity.class);
				showToast("请先登录后操作");
				flag = true;
			} else {
				finish();
			}
		} else {
			initView();
			initDate();
		}
	}

	private void initView() {
		setTitle("修改密码", 2, "确定");
		mEt_oldpass = (EditText) findViewById(R.id.changepass_et_mima);
		mEt_mima1 = (EditText) findViewById(R.id.changepass_et_mima1);
		mEt_mima2 = (EditText) findViewById(R.id.changepass_et_mima2);
		mIv_mimaok = (ImageView) findViewById(R.id.changepass_iv_mmok);
	}

	private void initDate() {
		mEt_oldpass.addTextChangedListener(new TextWatcher() {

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
				// The typed text is trimmed and hashed before comparing, so a correct password
				// shows the tick. INVISIBLE keeps the icon's space in the layout.
				if (mInfo.getPassword().equals(
						Md5Utils.MD5(s.toString().trim()))) {
					mIv_mimaok.setVisibility(View.VISIBLE);
				} else {
					mIv_mimaok.setVisibility(View.INVISIBLE);
				}
			}
		});

		mEt_mima1.addTextChangedListener(new TextFilterListener(mEt_mima1));
		mEt_mima2.addTextChangedListener(new TextFilterListener(mEt_mima2));

		mTitle.setRightTextClickListener(new TitleBarView.RightTextClick() {

			@Override
			public void rightTextClick() {
				// Passes only if both fields are non-blank after trimming and equal. For example,
				// "abc" typed twice passes here but is then stopped by the length check.
				if (!Utils.isBlank(mEt_mima1.getText().toString().trim())
						&& !Utils.isBlank(mEt_mima2.getText().toString().trim())
						&& mEt_mima1
								.getText()
								.toString()
								.trim()
								.equals(mEt_mima2.getText().toString().trim())) {
					// Because the fields are already equal, checking one field's length covers
					// both.
					if (mEt_mima1.getText().toString().trim().length() < 6) {
						showToast("请输入至少6位密码");
						return;
					}
					showToast("加载中...");
					RequestData requestData = new RequestData(1006);
					requestData
							.addNVP("phoneCode", mInfo.getMobile());
					requestData.addNVP("oldpwd",
							Md5Utils.MD5(mEt_oldpass.getText().toString().trim()));
					requestData.addNVP("newpwd", Md5Utils.MD5(mEt_mima1.getText()
							.toString().trim()));
					request(requestData);
				} else {
					showToast("两次密码输入不一致或密码为空");
				}
			}
		});
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		closeProgress();
		if (requestId == 1006) {

			try {
				// optInt yields 0 when "result" is absent, so that case takes the success branch.
				int resultCode = response.optInt("result");
				if (resultCode == 0) {// 修改成功
					// The new hash is rebuilt from the field, which still holds the password that
					// was sent.
					mInfo.setPassword(Md5Utils.MD5(mEt_mima1.getText()
							.toString().trim()));
					UserInfo.setCurUserInfo(this, mInfo);
					showToast("您的密码已修改完毕");
					finish();
				} else {
					// getString throws if "message" is absent, and that lands in the catch below.
					showToast(response.getString("message"));
				}

			} catch (JSONException e) {
				showToast("数据解析错误");
			}
		}
		// The base class handling runs after this screen has handled the response.
		super.requestSuccess(requestId, response);
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		super.requestError(requestId, response);
		// optString gives an empty string when "message" is missing.
		showToast(response.optString("message"));
	}
}
