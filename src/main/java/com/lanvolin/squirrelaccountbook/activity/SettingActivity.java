/*
 * Settings screen: most rows open another activity through openActivity. One checkbox stores its
 * state under THREE_EXIT, and the logout button is shown only while a current user exists. The
 * button's visibility is checked again on every resume, so it reflects logins made in other
 * screens. Logout sends an EXIT request, clears the stored user, tells the application about the
 * change, resets the main book, and hands over to LoginActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Constants;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox mCb_threeExit;
    /**
     * Kept as a field because onResume changes its visibility each time the screen returns.
     */
    private Button mBtn_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("设置", 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.setting_tv_remind).setOnClickListener(this);
        findViewById(R.id.setting_tv_autoaccount).setOnClickListener(this);
        findViewById(R.id.setting_tv_gesture).setOnClickListener(this);
        findViewById(R.id.setting_tv_backup).setOnClickListener(this);
        findViewById(R.id.setting_tv_phone).setOnClickListener(this);
        findViewById(R.id.setting_tv_email).setOnClickListener(this);
        findViewById(R.id.setting_tv_password).setOnClickListener(this);
        findViewById(R.id.setting_tv_cleardate).setOnClickListener(this);
        findViewById(R.id.setting_tv_feedback).setOnClickListener(this);
        findViewById(R.id.setting_tv_aboutus).setOnClickListener(this);
        // The checkbox reads its value from mSpHelp. If no value is stored yet, it shows checked.
        mCb_threeExit = (CheckBox) findViewById(R.id.setting_cb_threeexit);
        mBtn_exit = (Button) findViewById(R.id.setting_btn_exit);
        mBtn_exit.setOnClickListener(this);

        // ExitActivity默认开启3秒自动退出
        mCb_threeExit.setChecked(mSpHelp.getBooleanValue(Constants.ShapKay.THREE_EXIT, true));
        // The listener is attached after setChecked, so restoring the saved value does not trigger
        // a write back to storage.
        mCb_threeExit.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从登录等页面返回时刷新退出登录按钮
        mBtn_exit.setVisibility(UserInfo.getCurUserInfo(this) == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is saved at once under the same key that initView reads. No separate save
        // step exists.
        mSpHelp.setBooleanValue(Constants.ShapKay.THREE_EXIT, isChecked);
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one target screen. An id not listed here falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.setting_tv_remind:
                openActivity(AccountRemindActivity.class);
                break;
            case R.id.setting_tv_autoaccount:
                openActivity(AutoAccountActivity.class);
                break;
            case R.id.setting_tv_gesture:
                openActivity(GesturePassManagerActivity.class);
                break;
            case R.id.setting_tv_backup:
                openActivity(DatebackupActivity.class);
                break;
            case R.id.setting_tv_phone:
                openActivity(PhoneActivity.class);
                break;
            case R.id.setting_tv_email:
                openActivity(EmailActivity.class);
                break;
            case R.id.setting_tv_password:
                openActivity(ChangePasswordActivity.class);
                break;
            case R.id.setting_tv_cleardate:
                openActivity(ClearDateActivity.class);
                break;
            case R.id.setting_tv_feedback:
                openActivity(FeedBackActivity.class);
                break;
            case R.id.setting_tv_aboutus:
                openActivity(AboutusActivity.class);
                break;
            case R.id.setting_btn_exit:  //注销帐号
                // 请求在清除用户之前创建，带上当前用户的token
                request(new RequestData(RequestData.EXIT));
                // Clearing the user before notifyUserChange means any code reacting to the change
                // sees no logged-in user.
                UserInfo.setCurUserInfo(this, null);
                MeApplication.getApplication().notifyUserChange();
                // Runs only after the user has been cleared, so the main book is rebuilt for the
                // logged-out state.
                MeApplication.getApplication().initMainBook();
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing means Back from the login screen does not return to these settings.
                finish();
                break;
        }
    }
}
