/*
 * Registers a new account from a phone number, SMS code, password, optional display name and
 * optional cropped avatar. The send-code click issues request 1002. When requestSuccess sees
 * result 0, a Timer counts down through handler messages. The commit click validates the fields
 * and issues request 1001, as a file upload when an avatar was picked. On a successful 1001 reply
 * the user is stored as current, and a worker thread either claims the existing local rows or
 * creates a new user and book. Handler message 2 then opens HomeActivity, while onActivityResult
 * feeds mImagePath through photo selection and then cropping.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.InputNameDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TextFilterListener;
import com.lanvolin.squirrelaccountbook.myview.RoundImageView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code under which the cropped avatar path comes back; onActivityResult decodes that
     * file into mIv_head.
     */
    public static final int REQCODE_CROPHEAD_IMAGE = 10;
    /**
     * Request code for SelectPhotoActivity; the path it returns is passed on to cropping.
     */
    public static final int REQCODE_GETHEAD_IMAGE = 1;
    private CheckBox mCb_cb;
    private EditText mEt_phoneNum;
    private EditText mEt_code;
    private EditText mEt_password;
    private TextView mTv_name;
    private ImageView mIv_yamok;
    private TextView mTv_sendCode;
    private Button mBtn_commit;
    private TextView mTv_registDoc;
    private RoundImageView mIv_head;
    private Timer timer;
    /**
     * Seconds left before a code can be resent; the timer thread decrements it, and the handler
     * resets it to 60 once a tick reports 0.
     */
    int count = 60;
    /**
     * Local path of the chosen avatar; it is attached to the registration request when the file
     * exists and is saved on the new UserInfo.
     */
    private String mImagePath = "";
    /**
     * The avatar click uses this to choose between picking a new photo and opening ImageActivity
     * on this path.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_regist);
        initView();
        initDate();
    }

    private void initView() {
        setTitle("注册", 0);
        mEt_phoneNum = (EditText) findViewById(R.id.regist_et_mobil);
        mEt_code = (EditText) findViewById(R.id.regist_et_yzm);
        mEt_password = (EditText) findViewById(R.id.regist_et_paw);
        mTv_name = (TextView) findViewById(R.id.regist_tv_name);
        mIv_yamok = (ImageView) findViewById(R.id.regist_iv_yamok);
        mBtn_commit = (Button) findViewById(R.id.regist_btn_commit);
        mTv_sendCode = (TextView) findViewById(R.id.regist_tv_yzm);
        mCb_cb = (CheckBox) findViewById(R.id.regist_cb_me);
        mTv_registDoc = (TextView) findViewById(R.id.regist_tv_registdoc);
        mIv_head = (RoundImageView) findViewById(R.id.regist_iv_head);

        mIv_head.setOnClickListener(this);
        mTv_registDoc.setOnClickListener(this);
        mTv_name.setOnClickListener(this);
        mEt_phoneNum.requestFocus();
        mEt_password.addTextChangedListener(new TextFilterListener(mEt_password));
        // Ties the commit button to the agreement checkbox: unchecking dims it to half alpha and
        // disables it, and checking restores it.
        mCb_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBtn_commit.setAlpha(1.0f);
                    mBtn_commit.setEnabled(true);
                } else {
                    mBtn_commit.setAlpha(0.5f);
                    mBtn_commit.setEnabled(false);
                }
            }
        });

    }

    private void initDate() {
        // Sends request 1002 only for a number that Utils.isMobile accepts. It then disables the
        // link, so repeated taps do not send again until requestSuccess or requestError re-enables
        // it.
        mTv_sendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = mEt_phoneNum.getText().toString().trim();
                if (Utils.isMobile(mobile)) {
                    RequestData requestData = new RequestData(1002);
                    requestData.addNVP("mobile", mobile);
                    requestData.addNVP("time", System.currentTimeMillis());
                    requestData.addNVP("type", 0);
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
                // The check mark shows only at exactly six characters; it is a display hint,
                // because the commit check only requires a non-blank code.
                if (s.length() == 6) {
                    mIv_yamok.setVisibility(View.VISIBLE);
                } else {
                    mIv_yamok.setVisibility(View.GONE);
                }
            }
        });

        mBtn_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = mTv_name.getText().toString().trim();
                String mobile = mEt_phoneNum.getText().toString().trim();
                String yanzhengCode = mEt_code.getText().toString().trim();
                String userMima = mEt_password.getText().toString().trim();
                // Checks run in order and stop at the first failure with a toast: agreement
                // ticked, phone present, phone valid, code present, password present, password at
                // least six characters.
                if (mCb_cb.isChecked()) {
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
                        showProgress("正在注册，请稍候...");
                        RequestData requestData = new RequestData(1001);
                        requestData.addNVP("phoneCode", mobile);
                        // The password is sent as its MD5 hash.
                        requestData.addNVP("pwd", Md5Utils.MD5(userMima));
                        requestData.addNVP("code", yanzhengCode);
                        requestData.addNVP("name", name);
                        // The stored push token is added only when one is present.
                        if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
                            requestData.addNVP("pushToken", mSpHelp.getStringValue("push"));
                        }
                        requestData
                                .addNVP("appVersion", Utils.getPackageInfo().versionName);
                        requestData.addNVP("systemVersion",
                                "Android" + Build.VERSION.RELEASE);
                        // If the avatar file exists, the request goes through uploadFile with a
                        // "file" part; otherwise it is a plain request. Both carry id 1001, which
                        // requestSuccess handles.
                        File file = new File(mImagePath);
                        if (file.exists()) {
                            requestData.addFile("file", file);

                            uploadFile(requestData);
                        } else {

                            request(requestData);
                        }

                    }
                } else {
                    showToast("请阅读用户协议");
                }

            }
        });
    }

    /**
     * Runs on the main thread and receives work from the timer and worker threads. what 1 is a
     * countdown tick and what 2 means the local data setup has finished. Any other value is
     * treated as a 1001 reply carried in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int count = msg.arg1;
                mTv_sendCode.setText(count + "秒可重发");
                // At 0 the timer stops, the link is re-enabled and count goes back to 60 for the
                // next send. At 58, the second tick, the toast confirming the code was sent is
                // shown.
                if (count == 0) {
                    timer.cancel();
                    mTv_sendCode.setEnabled(true);
                    mTv_sendCode.setText("获取验证码");
                    RegistActivity.this.count = 60;
                } else if (count == 58) {
                    showToast("验证码已经发送，请注意查收");
                }
            } else if (msg.what == 2) {
                closeProgress();
                // Runs after the worker thread's database work, so HomeActivity opens only after
                // the user and book setup has completed.
                MeApplication.getApplication().initMainBook();
                MeApplication.getApplication().notifyUserChange();
                startService(new Intent(RegistActivity.this, SyncUploadService.class));
                openActivity(HomeActivity.class);
                RegistActivity.this.finish();
            } else {
                closeProgress();
                requestSuccess(1001, ((JSONObject) msg.obj));
            }

        };
    };

    @Override
    public void requestSuccess(int requestId, JSONObject response) {
        try {
            if (requestId == 1002) {
                int resultCode = response.optInt("result");
                if (resultCode == 0) {
                    // A new Timer is created for each successful send. The task fires at once and
                    // then every 1000 ms, decrementing count before posting it, so the ticks read
                    // 59, 58, … 0, the last about 59 seconds in. The Timer runs off the main
                    // thread, so views change only through handler.
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            count--;
                            Message msg = Message.obtain();
                            msg.arg1 = count;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(task, 0, 1000); // 启动定时器
                } else {
                    mTv_sendCode.setEnabled(true);
                    mTv_sendCode.setText("获取验证码");
                    showToast(response.getString("message"));
                }
            } else if (requestId == 1036) {
                // For request 1036, a non-zero result sets a "reloadClaim" flag in preferences,
                // keyed by the current user's id.
                if (response.getInt("result") != 0) {
                    SharePreferenceHelp.getInstance(this).setBooleanValue(
                            "reloadClaim" + UserInfo.getCurUserInfo(this).getId(), true);
                }
            } else if (requestId == 1001) {
                int result = response.optInt("result");
                if (result == 0) {
                    // Builds the new user from the reply's data object. optInt and optString give
                    // 0 or empty text for missing keys, while backUpType is set only when the key
                    // is present.
                    final JSONObject data = response.getJSONObject("data");
                    final UserInfo user = new UserInfo();
                    user.setId(data.optInt("id"));
                    user.setPassword(data.optString("pwd"));
                    user.setRomoteImagePath(data.optString("photoURL"));
                    user.setUserToken(data.optString("token"));
                    user.setName(data.optString("name"));
                    user.setEmail(data.optString("email"));
                    // The avatar path kept here is the local cropped file; the server's photoURL
                    // is stored separately as the remote path.
                    user.setLocalImagePath(mImagePath);
                    user.setMobile(data.optString("phoneCode"));
                    user.setAutoSend(data.optInt("autoCount"));
                    user.setWifiBackup(data.optInt("wifi"));
                    if (data.has("backUpType")) {
                        user.setAutoBackup(data.getInt("backUpType"));
                    }
                    // The user is stored as current before any of the table checks or worker
                    // threads run.
                    UserInfo.setCurUserInfo(this, user);
                    boolean isUser = false;// 是否有匿名数据
                    final DbManger db = DbManger.getInstence();
                    // The else-if chain checks seven tables for rows under user id 8888 and stops
                    // at the first table that has any. For example, rows only in CATEGORY pass
                    // four empty checks and then set isUser.
                    if (db.getTableCountByUserId("ACCOUNT", "8888") > 0) {
                        isUser = true;
                    } else if (db.getTableCountByUserId("ACCOUNTBOOK", "8888") > 0) {
                        isUser = true;
                    } else if (db.getTableCountByUserId("BOOKCATEGORY", "8888") > 0) {
                        isUser = true;
                    } else if (db.getTableCountByUserId("TASK", "8888") > 0) {
                        isUser = true;
                    } else if (db.getTableCountByUserId("CATEGORY", "8888") > 0) {
                        isUser = true;
                    } else if (db.getTableCountByUserId("LABLE", "8888") > 0) {
                        isUser = true;
                    } else if (db.getTableCountByUserId("MESSAGE", "8888") > 0) {
                        isUser = true;
                    }
                    showToast("注册成功！");
                    if (isUser) {
                        showProgress("正在认领匿名数据...");
                        // On a worker thread, db.claimDate gets the new user's id, then
                        // createNewUserAndBook runs for 8888, and message 2 hands control back to
                        // the main thread.
                        new Thread() {

                            @Override
                            public void run() {
                                db.claimDate(user.getId());
                                dbManger.createNewUserAndBook(8888);
                                handler.sendEmptyMessage(2);
                            }
                        }.start();

                    } else {
                        showProgress("正在创建新用户...");
                        new Thread() {
                            public void run() {
                                // Without such rows, only createNewUserAndBook runs, for the id
                                // from the reply.
                                dbManger.createNewUserAndBook(data.optInt("id"));
                                handler.sendEmptyMessage(2);
                            };
                        }.start();
                    }

                } else {
                    showToast(response.getString("message"));
                }
            }
        } catch (JSONException e) {
            // A JSON error is only printed; the base requestSuccess still runs afterwards.
            e.printStackTrace();
        }
        super.requestSuccess(requestId, response);
    }

    @Override
    public void requestError(int requestId, JSONObject response) {
        // The server message is toasted for every failed request, and a failed 1002 also
        // re-enables the send link so the user can try again.
        showToast(response.optString("message"));
        if (requestId == 1002) {
            mTv_sendCode.setEnabled(true);
            mTv_sendCode.setText("获取验证码");
        } else if (requestId == 1036) {
            SharePreferenceHelp.getInstance(this)
                    .setBooleanValue("reloadClaim" + UserInfo.getCurUserInfo(this).getId(), true);
        }
        super.requestError(requestId, response);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_iv_head:
                Utils.hideKey(this);
                if (path == null || path.equals("")) {
                    Intent intent = new Intent(this, SelectPhotoActivity.class);
                    startActivityForResult(intent, REQCODE_GETHEAD_IMAGE);
                } else {
                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, REQCODE_CROPHEAD_IMAGE);
                }

                break;
            case R.id.regist_tv_name:
                // The dialog's callback writes the entered text into mTv_name, which the commit
                // click sends as "name".
                final InputNameDialog dialog = new InputNameDialog(this, "");
                dialog.show();
                dialog.setCallBack(new InputNameDialog.SendName() {

                    @Override
                    public void date(String name) {
                        mTv_name.setText(name);
                    }
                });
                break;
            case R.id.regist_tv_registdoc:
                startActivity(new Intent(this, RegistDocActivity.class));
                // Opening the agreement also ticks the checkbox, which enables the commit button
                // through its listener.
                mCb_cb.setChecked(true);
                break;
            default:
                break;
        }
    }

    // 照片裁剪
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQCODE_GETHEAD_IMAGE) {
            try {
                // Exceptions here, for instance when no data comes back, are printed and cropping
                // is skipped.
                mImagePath = data.getExtras().getString("path");
                if (!Utils.isBlank(mImagePath)) {
                    Utils.beginCrop(mImagePath, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQCODE_CROPHEAD_IMAGE) {
            try {
                // No data from cropping is treated as a bad file: the path is cleared and the
                // default avatar restored, so the commit click sends no file.
                if (data != null) {
                    mImagePath = data.getStringExtra("path");
                    if (!Utils.isBlank(mImagePath)) {
                        mIv_head.setImageBitmap(BitmapFactory.decodeFile(mImagePath));
                    }
                } else {
                    showToast("文件格式错误");
                    mImagePath = "";
                    mIv_head.setImageResource(R.drawable.zhanghu_songshu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping pending tick messages keeps the countdown from updating
        // views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back returns to LoginActivity and closes this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        super.onBackPressed();
    }
}
