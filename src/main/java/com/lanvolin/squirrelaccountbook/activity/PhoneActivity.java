/*
 * Shows the logged-in user's mobile number and sends the user to bind or change it. All setup
 * happens in onResume, so returning from login or from the phone screens reloads the current user.
 * With no user, the first resume opens LoginActivity and any later resume closes this screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

//手机页面: 点击进来
    //判断是否登录
    //显示当前注册手机号
    //点击进入绑定或更改手机号
public class PhoneActivity extends BaseActivity {
    private UserInfo mInfo;
    /**
     * Set after the first login prompt, so a later resume with no user finishes instead of
     * prompting again.
     */
    private boolean flag = false;//是否已经提示过登录
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInfo = UserInfo.getCurUserInfo(this);
        if (mInfo == null){
            if (!flag){
                openActivity(LoginActivity.class);
                showToast("请先登录后操作");
                flag = true;
            }else {
                finish();
            }
        }else {
           initView();
            initDate();
        }
    }

    private void initView() {
        TextView phone = (TextView) findViewById(R.id.phone_tv_code);
        TextView hint = (TextView) findViewById(R.id.phone_tv_hint);
        // A blank mobile sets the right text to "绑定", which the listener in initDate reads to open
        // BindPhoneActivity; otherwise the text is "更改", which opens ChangePhoneActivity.
        if (Utils.isBlank(mInfo.getMobile())){
            hint.setText(" 当前未绑定手机号");
            phone.setText("");
            setTitle("手机", 2,"绑定");
        }else {
            hint.setText("当前注册手机号");
            phone.setText(mInfo.getMobile());
            setTitle("手机", 2,"更改");
        }
    }

    private void initDate() {
        //绑定点击事件
        mTitle.setRightTextClickListener(new TitleBarView.RightTextClick() {
            @Override
            public void rightTextClick() {
                if (mTitle.getRightText().equals("绑定")){
                    openActivity(BindPhoneActivity.class);
                }else {
                    openActivity(ChangePhoneActivity.class);
                }
            }
        });


    }

}
