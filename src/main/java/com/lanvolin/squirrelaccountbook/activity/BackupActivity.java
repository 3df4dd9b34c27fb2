/*
 * Lets the user set backup preferences and start a one-off backup. The frequency radio choice and
 * the Wi-Fi-only flag are stored in SharePreferenceHelp, and the Wi-Fi flag and auto-backup toggle
 * are also written to the current user's PERSON row. A tap on the backup row starts SingleService
 * with a MyRunnable task and registers a static completion listener on MyRunnable. That listener
 * forwards the result text to the activity's Handler, which shows it as a toast.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.MyRunnable;
import com.lanvolin.squirrelaccountbook.synchronous.SingleService;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

/*
 * 备份界面
 */
public class BackupActivity extends BaseActivity {

    private LinearLayout lin_back;
    private CheckBox mCb_wifi;
    private RadioGroup mRadioGroup;
    private RadioButton mB1, mB2, mB3;
    /**
     * Preference store holding "backup" (frequency choice 1–3) and "backup_wifi" (0 or 1) between
     * visits to this screen.
     */
    private SharePreferenceHelp sp;
    private TitleBarView mTitle;
    private DbManger dbManger;
    private PersonDbManger personDbManger;
    private RelativeLayout mRl_auto;
    /**
     * Auto-backup label whose text is also the toggle's state: "点击关闭" means auto-backup is on, and
     * "点击开启" means it is off.
     */
    private TextView mTv_state;
    private View v_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        initView();
        // initView must run first because initDate reads and wires the views and managers it
        // assigns.
        initDate();
    }

    private void initView() {
        mTitle = (TitleBarView) findViewById(R.id.titlebar);
        mTitle.initTitle(true, "备份", false, "");
        mTitle = (TitleBarView) findViewById(R.id.titlebar);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        lin_back = (LinearLayout) findViewById(R.id.backup_lin_back);
        mB1 = (RadioButton) findViewById(R.id.backup_rb_now);
        mB2 = (RadioButton) findViewById(R.id.backup_rb_everyweek);
        mB3 = (RadioButton) findViewById(R.id.backup_rb_everymonth);
        mCb_wifi = (CheckBox) findViewById(R.id.backup_cb_onlywifi);
        mRl_auto = (RelativeLayout) findViewById(R.id.backup_rl_auto);
        mTv_state = (TextView) findViewById(R.id.backup_tv_auto);
        v_line = findViewById(R.id.backup_v_line);
        dbManger = DbManger.getInstence();
        personDbManger = new PersonDbManger(this);
        sp = SharePreferenceHelp.getInstance(this);
    }

    private void initDate() {
        // A missing "backup" preference (-1) and 1 both select the first radio button, so a new
        // user sees that option checked. A stored value outside 1–3 leaves all three unchecked.
        if (sp.getIntValue("backup", -1) == -1 || sp.getIntValue("backup", -1) == 1) {
            mB1.setChecked(true);
        } else if (sp.getIntValue("backup", -1) == 2) {
            mB2.setChecked(true);
        } else if (sp.getIntValue("backup", -1) == 3) {
            mB3.setChecked(true);
        }

        // Only a stored 1 or another nonzero value checks Wi-Fi-only; a missing key (-1) or 0
        // leaves it unchecked.
        if (sp.getIntValue("backup_wifi", -1) == -1 || sp.getIntValue("backup_wifi", -1) == 0) {
            mCb_wifi.setChecked(false);
        } else {
            mCb_wifi.setChecked(true);
        }

        // Initial auto-backup state comes from the user record, not from preferences. An
        // auto-backup value of 0 means enabled here: the frequency options, Wi-Fi box and divider
        // are shown.
        UserInfo info = personDbManger.getUserInfoById(Utils.getUserId());
        if (info.getAutoBackup() == 0) {
            mTv_state.setText("点击关闭");
            mRadioGroup.setVisibility(View.VISIBLE);
            mCb_wifi.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        } else {
            mTv_state.setText("点击开启");
            mRadioGroup.setVisibility(View.GONE);
            mCb_wifi.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        }


        // Frequency changes are saved only to preferences; nothing is written to the PERSON table
        // for them.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mB1.getId()) {
                    sp.setIntValue("backup", 1);
                } else if (checkedId == mB2.getId()) {
                    sp.setIntValue("backup", 2);
                } else if (checkedId == mB3.getId()) {
                    sp.setIntValue("backup", 3);
                }
            }
        });
        // Wi-Fi-only is kept in two places: the preference for this screen and the is_wifi_backup
        // column of the current user's PERSON row, matched by _id.
        mCb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                ContentValues values = new ContentValues();
                if (isChecked) {
                    sp.setIntValue("backup_wifi", 1);
                    values.put("is_wifi_backup", 1);
                    dbManger.updateData("PERSON", values, "_id=?",
                            new String[]{Utils.getUserId() + ""});
                } else {
                    sp.setIntValue("backup_wifi", 0);
                    values.put("is_wifi_backup", 0);
                    dbManger.updateData("PERSON", values, "_id=?",
                            new String[]{Utils.getUserId() + ""});
                }
            }
        });

        mRl_auto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                // The branch is picked by comparing the label text, so changing these strings here
                // and in initDate must be done together or the toggle stops flipping. Turning off
                // stores is_auto_backup 1 and hides the options; turning on stores 0 and shows
                // them.
                if (mTv_state.getText().toString().trim().equals("点击关闭")) {
                    mTv_state.setText("点击开启");
                    mRadioGroup.setVisibility(View.GONE);
                    mCb_wifi.setVisibility(View.GONE);
                    v_line.setVisibility(View.GONE);
                    values.put("is_auto_backup", 1);
                    dbManger.updateData("PERSON", values, "_id=?",
                            new String[]{Utils.getUserId() + ""});
                } else {
                    mTv_state.setText("点击关闭");
                    mRadioGroup.setVisibility(View.VISIBLE);
                    mCb_wifi.setVisibility(View.VISIBLE);
                    v_line.setVisibility(View.VISIBLE);
                    values.put("is_auto_backup", 0);
                    dbManger.updateData("PERSON", values, "_id=?",
                            new String[]{Utils.getUserId() + ""});
                }
            }
        });


        lin_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A NETWORK_STATE of -1 is treated as no connection. Any other value lets the
                // backup start.
                if (MeApplication.NETWORK_STATE != -1) {
                    showProgress("正在备份您的数据，请稍候...");
                    // Task 1 is handed to SingleService inside the Intent under "single_task".
                    MyRunnable runnable = new MyRunnable(1);
                    Intent i = new Intent(BackupActivity.this, SingleService.class);
                    i.putExtra("single_task", runnable);
                    startService(i);
                    // The listener is a static slot on MyRunnable, so it is set to null after the
                    // first completion. This keeps a later backup from calling back into this
                    // activity.
                    MyRunnable.setonBackupCompleteListener(new MyRunnable.OnBackupComplete() {
                        @Override
                        public void complete(String string) {
                            // The result string goes through the Handler with what = 1, so the
                            // toast is shown by handleMessage on the thread that created the
                            // Handler.
                            Message m = Message.obtain();
                            m.what = 1;
                            m.obj = string;
                            handler.sendMessage(m);
                            closeProgress();
                            MyRunnable.setonBackupCompleteListener(null);
                        }
                    });

                } else {
                    Toast.makeText(MeApplication.getApplication(), "网络不给力，请稍后再试！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. Only what == 1 is handled: it toasts msg.obj as text.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(MeApplication.getApplication(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
}
