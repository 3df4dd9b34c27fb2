/*
 * Lets the signed-in user bind an email address to the account or remove the bound one. initView
 * picks the mode from whether the stored user's email is blank. The button sends a BINDING_EMAIL
 * or UNBOUND request. When requestSuccess gets a result of 0, it updates and saves the stored
 * UserInfo and closes the screen; for any other result it shows the server's message.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邮箱：绑定/解除绑定
 * @category 我的
 */
public class MyEmailActivity extends BaseActivity{

	private Button bottom_ok;
	private EditText email;
	private TitleBarView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initView();
	}

	/**
	 * @category 初始化页面控件 
	 */
	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		bottom_ok = (Button) findViewById(R.id.bottom_ok);
		email = (EditText) findViewById(R.id.my_email);
		
		mTitle.initTitle(true, "邮箱", 0, "");
		
		//判断邮箱绑定情况，设置不同的显示
		if (Utils.isBlank(UserInfo.getCurUserInfo(MyEmailActivity.this).getEmail())) {
			bottom_ok.setText("绑定邮箱");
			email.setEnabled(true);
		} else {
			// In unbind mode the field is disabled and shows the bound address, so only removal is
			// offered.
			bottom_ok.setText("解除绑定");
			email.setEnabled(false);
			email.setText(UserInfo.getCurUserInfo(MyEmailActivity.this).getEmail());
		}
		
		bottom_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//判断此时的邮箱绑定情况，以进行相关操作
				UserInfo cur = UserInfo.getCurUserInfo(MyEmailActivity.this);
				if (Utils.isBlank(cur.getEmail())) {
					String mail = email.getText().toString();
					// An address that fails Utils.isEmail only shows a toast and sends nothing.
					if (Utils.isEmail(mail)) {
						//绑定邮箱
						RequestData req = new RequestData(RequestData.BINDING_EMAIL);
						req.addNVP("id", cur.getId());
						req.addNVP("email", mail);
						req.addNVP("token", cur.getUserToken());
						// requestSuccess tells the two replies apart by comparing requestCode with
						// BINDING_EMAIL and UNBOUND.
						request(req);
					} else {
						Toast.makeText(MyEmailActivity.this, "请正确填写 ", Toast.LENGTH_SHORT).show();
					}
				} else {
					//解绑邮箱
					RequestData req = new RequestData(RequestData.UNBOUND);
					req.addNVP("id", cur.getId());
					req.addNVP("token", cur.getUserToken());
					request(req);
				}
				
			}
		});
	}
	
	/* (non Javadoc)
	 * @Title: requestSuccess
	 * @Description:请求解绑/绑定成功后的操作
	 */
	@Override
	public void requestSuccess(int requestCode, JSONObject result) {
		try {
			if (requestCode == RequestData.BINDING_EMAIL) { // 绑定成功
				// A result of 0 means success; for any other value the server's message is shown
				// and local data is left unchanged.
				if(result.getInt("result") == 0) {
					Toast.makeText(MyEmailActivity.this, "绑定成功 ", Toast.LENGTH_SHORT).show();
					
					// 更改个人信息并保存
					UserInfo curInfo = UserInfo.getCurUserInfo(MyEmailActivity.this);
					curInfo.setEmail(email.getText().toString());
					// A missing data object or autoCount throws JSONException, which skips the
					// save and finish() below.
					int autoCount = result.getJSONObject("data").getInt("autoCount");
					curInfo.setAutoSend(autoCount);
					// Saving makes later getCurUserInfo calls, including initView on the next
					// visit, see the bound address.
					UserInfo.setCurUserInfo(MyEmailActivity.this, curInfo);
					
					finish();
				} else {
					Toast.makeText(MyEmailActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == RequestData.UNBOUND) { // 解除绑定
				if(result.getInt("result") == 0) {
					
					// 同步修改本地的信息
					UserInfo curInfo = UserInfo.getCurUserInfo(MyEmailActivity.this);
					curInfo.setEmail("");
					UserInfo.setCurUserInfo(MyEmailActivity.this, curInfo);
					
					Toast.makeText(MyEmailActivity.this, "解除绑定成功 ", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(MyEmailActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.requestSuccess(requestCode, result);
	}
	
	/* (non Javadoc)
	 * @Title: requestError
	 * @Description: 网络访问异常
	 */
	@Override
	public void requestError(int requestCode, JSONObject result) {
		
		// Adds no handling of its own and leaves network errors to the parent class.
		super.requestError(requestCode, result);
	}

}
