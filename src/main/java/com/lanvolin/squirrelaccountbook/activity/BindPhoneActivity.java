/*
 * Binds a phone number and password to the current user account through two server requests.
 * Tapping the send-code text checks the number and sends request 1002. When that request returns
 * result 0, a Timer lowers the shared count field once per second and posts each value to the
 * main-thread handler, which shows the countdown and re-enables the button at zero. The title
 * bar's right text checks phone, password and code, then sends request 6001 with the MD5 of the
 * password. When 6001 succeeds, the same digest and the number are saved into the current UserInfo
 * and the screen closes.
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

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTv_sendcode;
    private EditText mEt_phonenum, mEt_mima, mEt_code;
    private ImageView mIv_mimaok, mIv_yzmok;
    /**
     * Seconds left before another code can be requested; the timer thread lowers it and the
     * handler puts it back to 60 when it reaches 0.
     */
    private int count = 60;
    private Timer timer;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            int msg_count = msg.arg1;
            // The schedule starts with no delay, so the first message carries 59 and the last,
            // about 59 seconds later, carries 0.
            mTv_sendcode.setText(msg_count + "秒可重发");
            if (msg_count == 0) {
                timer.cancel();
                mTv_sendcode.setEnabled(true);
                mTv_sendcode.setText("发送验证码");
                count = 60;
            } else if (msg_count == 58) {
                Toast.makeText(BindPhoneActivity.this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bindphone);

        initView();
        initDate();
    }

    private void initView() {
        setTitle("绑定手机", 2, "确定");
        mTv_sendcode = ((TextView) findViewById(R.id.bindphone_tv_yzm));
        mEt_phonenum = ((EditText) findViewById(R.id.bindphone_et_xinshouji));
        mEt_mima = ((EditText) findViewById(R.id.bindphone_et_mima));
        mEt_code = ((EditText) findViewById(R.id.bindphone_et_yzm));
        mIv_mimaok = ((ImageView) findViewById(R.id.phonechange_iv_mmok));
        mIv_yzmok = ((ImageView) findViewById(R.id.phonechange_iv_yzmok));
    }

    private void initDate() {
        mEt_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check mark shows only at exactly 6 characters; 5 or 7 hide it.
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
                // Checks run in order and stop at the first failure, so each tap shows only one
                // message; a blank password is reported before the under-6-characters case.
                if (!Utils.isMobile(mEt_phonenum.getText().toString().trim())) {
                    Toast.makeText(BindPhoneActivity.this, "请填写正确的手机号",
                            Toast.LENGTH_SHORT).show();
                } else if (Utils.isBlank(mEt_mima.getText().toString().trim())) {
                    Toast.makeText(BindPhoneActivity.this, "密码不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (mEt_mima.getText().toString().trim().length() < 6) {
                    Toast.makeText(BindPhoneActivity.this, "请输入至少6位数的密码",
                            Toast.LENGTH_SHORT).show();
                } else if (Utils.isBlank(mEt_code.getText().toString().trim())) {
                    Toast.makeText(BindPhoneActivity.this, "请填写手机验证码",
                            Toast.LENGTH_SHORT).show();
                } else {
                    RequestData requestData = new RequestData(
                            6001);
                    requestData
                            .addNVP("phoneCode", mEt_phonenum.getText()
                                    .toString().trim());
                    // Only the MD5 digest of the trimmed password is sent, and requestSuccess
                    // computes the same digest again to store locally.
                    requestData.addNVP(
                            "pwd",
                            Md5Utils.MD5(mEt_mima.getText().toString().trim()));
                    requestData.addNVP("validateCode", mEt_code.getText()
                            .toString().trim());
                    BindPhoneActivity.this.request(requestData);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bindphone_tv_yzm:
                if (!Utils.isMobile(mEt_phonenum.getText().toString().trim())) {
                    Toast.makeText(BindPhoneActivity.this, "请填写正确的手机号",
                            Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    RequestData requestData = new RequestData(
                            1002);
                    requestData
                            .addNVP("mobile", mEt_phonenum.getText().toString()
                                    .trim());
                    requestData.addNVP("type", 8);
                    request(requestData);
                    // The button stays disabled until requestSuccess starts the countdown or a
                    // failure path re-enables it, so repeated sends are blocked while the request
                    // is pending.
                    mTv_sendcode.setText("发送中...");
                    mTv_sendcode.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestSuccess(int requestId, JSONObject response) {
        if (requestId == 1002) {
            int resultCode = response.optInt("result");
            if (resultCode == 0) {
                // The button is still disabled here, so no second send can be tapped while this
                // countdown runs.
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
                timer.schedule(task, 0, 1000);
            } else {
                mTv_sendcode.setEnabled(true);
                mTv_sendcode.setText("发送验证码");
                // The server answered but rejected the request, so no countdown will run and the
                // button must be restored here.
                showToast(response.optString("message"));
            }
        } else if (requestId == 6001) {
            int resultCode = response.optInt("result");
            if (resultCode == 0) {
                showToast(response.optString("message"));
                // Field values are read again at response time, so edits made while the request
                // was in flight are what gets saved.
                UserInfo info = UserInfo.getCurUserInfo(this);
                info.setPassword(Md5Utils.MD5(mEt_mima.getText().toString()
                        .trim()));
                info.setMobile(mEt_phonenum.getText().toString().trim());
                UserInfo.setCurUserInfo(this, info);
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
        // Only the code request disabled a view, so only it needs restoring on error.
        if (requestId == 1002) {
            mTv_sendcode.setEnabled(true);
            mTv_sendcode.setText("发送验证码");
        }
        super.requestError(requestId, response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }

        if (handler != null) {
            // Passing null removes every pending message, so countdown messages already queued are
            // not delivered to views of a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
