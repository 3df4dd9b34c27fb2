/*
 * Lets a logged-in user keep or remove their gesture password. Every resume re-checks the current
 * user. With no user, it opens login once and closes itself on the next resume. With a user, it
 * hands off to pattern creation (type 1) when no pattern is stored, or shows the switch as
 * checked. The title's right text opens the pattern screen in type 2 and closes this one.
 * Unchecking the switch only asks for confirmation, and the pattern is deleted only from the
 * dialog's confirm button.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;

/**
 * 手势密码管理
 */
public class GesturePassManagerActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, TitleBarView.RightTextClick {

	private LockPatternUtils mLockPatternUtils;
	/**
	 * Records that login was already opened, so the next resume still without a user finishes this
	 * screen instead of opening login again in a loop.
	 */
	private boolean flag = false;
	private CheckBox mCb_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geaspassmanager);
		setTitle("手势密码", 2, "修改");
		initView();
	}

	private void initView() {
		mCb_switch = (CheckBox) findViewById(R.id.shoushi_cb_main);
		mCb_switch.setOnCheckedChangeListener(this);
		mTitle.setRightTextClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDate();
	}

	private void initDate() {
		UserInfo userInfo = UserInfo.getCurUserInfo(this);
		if (userInfo == null) {
			if (!flag) {
				openActivity(LoginActivity.class);
				showToast("请先登录后操作");
				flag = true;
			} else {
				finish();
			}
			return;
		}
		mLockPatternUtils = new LockPatternUtils(this);
		String grpPass = mLockPatternUtils.getLockPaternString();
		// A null or empty stored pattern counts as no pattern, so this screen forwards to creation
		// and closes instead of showing a switch.
		if (grpPass == null || grpPass.equals("")) {
			startActivity(new Intent(this, GesturePassActivity.class).putExtra("type", 1));
			finish();
		} else {
			// Checking the box here fires onCheckedChanged with true, which does nothing.
			mCb_switch.setChecked(true);
		}
	}

	@Override
	public void rightTextClick() {
		startActivity(new Intent(this, GesturePassActivity.class).putExtra("type", 2));
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			// 询问是否要删除手势密码？
			Utils.showMsgWithCancel(GesturePassManagerActivity.this,
			                "你确定要删除手势密码吗？删除后您的数据安全将存在风险。",
			                "删除",
			                new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
					                mLockPatternUtils.delectLockPattern();
					                showToast("手势密码删除成功！");
					                UserInfo userInfo = UserInfo.getCurUserInfo(GesturePassManagerActivity.this);
					                if (userInfo != null) {
                                        // Only a logged-in user's deletion starts the upload
                                        // service, passing the int array {1024} under the key
                                        // "id".
                                        startService(new Intent(GesturePassManagerActivity.this, AppUploadService.class).putExtra("id",
                                        		new int[]{1024}));
					                }
					                finish();
				                }
			                });
			// Re-checks the switch at once, so it stays on while the dialog is open and after a
			// cancel; only confirm removes the pattern, and it then finishes the screen.
			buttonView.setChecked(true);
		}
	}
}
