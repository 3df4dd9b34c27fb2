/*
 * Records a type-5 AccountDetail row against the type-4 row whose bindId arrives as the "bindId"
 * intent extra. initDate loads that row, shows today's date and brings up the keyboard; if the row
 * is missing, it toasts and finishes. The user picks an account and optionally a date through
 * dialogs, which update mAccountId and time. Tapping the title bar's right text validates these,
 * inserts the row, starts SyncUploadService and finishes with result 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;

public class MyShouKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.RightTextClick {

    private TextView mTv_time;
    private EditText mEt_money;
    private TextView mTv_account;
    private WalletDateManager mDbManager=WalletDateManager.getInstence();
    private String mAurplusMoney;
    /**
     * Starts as Utils.getCurYmdTime(); the date dialog replaces it, and it is both checked against
     * the loaded row's time and saved as localCreateTime.
     */
    private long time= Utils.getCurYmdTime();
    /**
     * -1 until an account is picked; rightTextClick refuses to save while it stays -1.
     */
    private int mAccountId=-1;
    /**
     * The loaded type-4 row; rightTextClick and doStoreToDb read its bindId, bindName and
     * localCreateTime, which is safe because initDate finishes the activity when it is null.
     */
    private UserAccountDetailInfo mJiechuDetailInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshoukuan);
        initView();
        initDate();
    }

    private void initView() {
        setTitle("收款", 2, "完成");
        mTv_time=(TextView) findViewById(R.id.myshoukuan_tv_time);
        mTv_account=(TextView) findViewById(R.id.myshoukuan_tv_account);
        mEt_money=(EditText) findViewById(R.id.myshoukuan_ev_money);
        mTv_time.setOnClickListener(this);
        mTv_account.setOnClickListener(this);
        mTitle.setRightTextClickListener(this);
    }

    private void initDate() {
        // A missing extra gives -1, which is still queried and normally yields null, so the
        // activity finishes.
        int bindId = getIntent().getIntExtra("bindId", -1);
        mJiechuDetailInfo=getUserAccountDetailInfoByBindId(bindId);
        if (mJiechuDetailInfo!=null) {
            mTv_time.setText(Utils.md.format(new Date()));
            mAurplusMoney= mDbManager.getAurplusShouMoneyFromBindId(mJiechuDetailInfo.getBindId());
            // Asks for the keyboard on the money field 300 ms after initDate instead of
            // immediately.
            mEt_money.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showKey(mEt_money);
                }
            }, 300);
        }else {
            showToast("数据错误");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myshoukuan_tv_time:
                Utils.hideKey(this);
                showTimeBottomSelect();
                break;
            case R.id.myshoukuan_tv_account:
                Utils.hideKey(this);
                showAccountSelectDialog();
                break;

        }
    }

    @Override
    public void rightTextClick() {
        String result = mEt_money.getText().toString();
        mEt_money.setText(result);
        // Checks run in order (account, amount, date), and the first one that fails shows a toast
        // and keeps the screen open.
        if (mAccountId == -1) {
            showToast("请先选择一个账户哦亲~");
        }else if (parseMoneyOrZero(result) == 0) {
            showToast("收款金额不能为0哦亲~");
        }else if (time<mJiechuDetailInfo.getLocalCreateTime()) {
            showToast("收款时间不能比借款时间早哦亲~");
        }else {
            // The row is inserted before the upload service starts, and result 14 tells the caller
            // to reload.
            doStoreToDb(result);
            showToast("收款成功！");
            startService(new Intent(this, SyncUploadService.class));
            setResult(14);
            finish();

        }
    }

    /**
     * Money is stored as the typed text rather than the parsed number, so "12.50" is saved as
     * "12.50"; the row gets a new uuid, isDel 0 and the current updateTime.
     */
    private void doStoreToDb(String result) {
        ContentValues values = new ContentValues();
        values.put("accountId",mAccountId);
        values.put("type",5);
        values.put("userId", Utils.getUserId());
        values.put("bindId",mJiechuDetailInfo.getBindId());
        values.put("bindName",mJiechuDetailInfo.getBindName());
        values.put("money",result);
        values.put("localCreateTime",time);
        values.put("textInfo","收到["+mJiechuDetailInfo.getBindName()+"]的还款"+result+"元");
        values.put("localImagePath","");
        values.put("remoteImagePath","");
        values.put("isDel",0);
        values.put("isUpdate",0);
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState",0);
        values.put("uuid", Utils.createUuid());
        DbManger.getInstence().insertData("AccountDetail",values);
    }
    /**
     * Turns a NumberFormatException into 0, so the zero check in rightTextClick also covers
     * unparseable input.
     */
    private static double parseMoneyOrZero(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    private void showTimeBottomSelect() {
        TimeSelectDialog dialog = new TimeSelectDialog(this,0);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int[] ymd) {
                // The label shows month and day from ymd[1] and ymd[2], while the saved time comes
                // from TimeSelectDialog.getTime.
                mTv_time.setText(ymd[1]+"月"+ymd[2]+"日");
                time=TimeSelectDialog.getTime(ymd);
            }
        });
    }
    private void showAccountSelectDialog() {
        AccountSelectDialog dialog=new AccountSelectDialog(this,mAccountId);
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
            @Override
            public void onUserAccountSelect(UserAccountInfo info) {
                // A null selection keeps the previous mAccountId and label.
                if (info==null) {
                    showToast("账户选择错误");
                }else {
                    mAccountId=info.get_id();
                    mTv_account.setText(info.getName());
                }
            }
        });
    }
    /**
     * Walks every matching row and keeps the last one; it returns null when nothing matches.
     */
    public UserAccountDetailInfo getUserAccountDetailInfoByBindId(int bindId){
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        String sql="select * from AccountDetail where isDel=0 and userId="+ Utils.getUserId()+" and bindId="+bindId+" and type=4";
        Cursor cursor = db.rawQuery(sql, null);
        UserAccountDetailInfo info=null;
        if (cursor!=null) {
            while (cursor.moveToNext()){
                info=new UserAccountDetailInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                info.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                info.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                info.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            }
        cursor.close();
    }
        return info;
    }
}
