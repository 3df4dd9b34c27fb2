/*
 * Lets the logged-in user bind or unbind an email address. The title bar's right text is the
 * action button, and its label ("绑定" or "解绑") decides which request rightTextClick sends. onResume
 * loads the current UserInfo and builds the view. requestSuccess then updates the stored UserInfo,
 * whether the field can be edited, and the label to match the server result, so the label is the
 * only state that tells the next click what to do.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONObject;

/**
 * 绑定邮箱
 */

public class EmailActivity extends BaseActivity implements TitleBarView.RightTextClick {

    private EditText mEt_email;
    private UserInfo mUserInfo;
    /**
     * Set once the login screen has been opened, so a later resume with still no user finishes the
     * activity instead of opening login again.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so coming back from LoginActivity after signing in shows the
        // email view; initView therefore runs on each resume that finds a user.
        mUserInfo = UserInfo.getCurUserInfo(this);
        if (mUserInfo == null) {
            if (!flag) {
                openActivity(LoginActivity.class);
                showToast("请先登录后操作");
                flag = true;
            } else {
                finish();
            }
        } else {
            initView();
        }
    }

    private void initView() {
        mEt_email = (EditText) findViewById(R.id.changephone_et_email);
        mEt_email.setFilters(new InputFilter[]{Utils.emojiFilter});
        // A valid stored email counts as bound: it is shown read-only and the action becomes
        // unbind.
        if(Utils.isEmail(mUserInfo.getEmail())){
            setTitle("邮箱", 2, "解绑");
            mEt_email.setText(mUserInfo.getEmail());
            mEt_email.setEnabled(false);
            mTitle.setRightTextClickListener(this);
        }else {
            setTitle("邮箱", 2, "绑定");
            mTitle.setRightTextClickListener(this);
        }

    }

    @Override
    public void requestSuccess(int requestId, JSONObject response) {
        closeProgress();
        // 1004 is the bind request and 1005 the unbind request, both built in rightTextClick.
        if (requestId == 1004){
            int resultCode = response.optInt("result");
            if (resultCode == 0) {
                showToast("邮箱绑定成功！");
                mEt_email.setEnabled(false);
                // The stored user is reloaded, changed and saved back rather than changing
                // mUserInfo; autoSend is reset to 0 together with the new email.
                UserInfo user = UserInfo.getCurUserInfo(this);
                user.setEmail(mEt_email.getText().toString());
                user.setAutoSend(0);
                UserInfo.setCurUserInfo(this, user);
                setTitle("邮箱", 2, "解绑");
            } else {
                showToast(response.optString("message"));
            }
        }else if (requestId == 1005){
            int resultCode = response.optInt("result");
            if (resultCode == 0) {
                showToast("邮箱已解除绑定");
                UserInfo user = UserInfo.getCurUserInfo(this);
                user.setEmail("");
                UserInfo.setCurUserInfo(this, user);
                mEt_email.setText("");
                mEt_email.setEnabled(true);
                setTitle("邮箱", 2, "绑定");
            } else if (resultCode == 3){
                UserInfo user = UserInfo.getCurUserInfo(this);
                user.setEmail("");
                UserInfo.setCurUserInfo(this, user);
                mEt_email.setText("");
                mEt_email.setEnabled(true);
                setTitle("邮箱", 2, "绑定");
            } else {
                showToast(response.optString("message"));
            }
        }
        super.requestSuccess(requestId, response);
    }

    @Override
    public void requestError(int requestId, JSONObject response) {
        super.requestError(requestId, response);
        closeProgress();
        showToast(response.optString("message"));
    }

    @Override
    public void rightTextClick() {
        // The label set by initView or requestSuccess selects the action; a failed request leaves
        // it unchanged, so the next click repeats the same action.
        if(mTitle.getRightText().equals("绑定")){
            if(!Utils.isEmail(mEt_email.getText().toString())){
                showToast("邮箱地址格式不正确");
            }else {
                showProgress("正在绑定...");
                RequestData data = new RequestData(1004);
                data.addNVP("id", mUserInfo.getId());
                data.addNVP("email", mEt_email.getText().toString());
                request(data);
            }
        }else {
            // Request 1005 is only sent after the user confirms in this dialog, and it carries
            // just the user id, not the field's text.
            Utils.showMsgWithCancel2(this, "邮箱解除绑定后，您将不能接收月度账单到您邮箱，您确定吗？", "解除绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgress("正在解绑您的邮箱...");
                    RequestData data = new RequestData(1005);
                    data.addNVP("id", mUserInfo.getId());
                    request(data);
                }
            });
        }
    }
}
