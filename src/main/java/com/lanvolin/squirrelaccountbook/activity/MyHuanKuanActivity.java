/*
 * Records a repayment against one borrowing entry. initDate loads the type 2 AccountDetail row
 * whose bindId came in the intent, and closes the screen if there is none. The user then picks a
 * date through TimeSelectDialog and an account through AccountSelectDialog, which fill time and
 * mAccountId. Tapping the title's "完成" checks the account, then the amount, then the date. When
 * all pass, it inserts a type 3 AccountDetail row holding the negated amount, starts
 * SyncUploadService and returns result code 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * Description:还款界面
 */
public class MyHuanKuanActivity extends BaseActivity implements View.OnClickListener,TitleBarView.RightTextClick {
    private WalletDateManager mDbManager=WalletDateManager.getInstence();
    /**
     * The loaded borrowing row. Its bindId, bindName and localCreateTime feed the date check and
     * the stored repayment.
     */
    private UserAccountDetailInfo mJieruDetailInfo;
    /**
     * Starts at today's value from Utils.getCurYmdTime until a date is picked. It is compared with
     * the borrowing's localCreateTime and stored as the repayment's localCreateTime.
     */
    private long time=Utils.getCurYmdTime();
    private ImageView mIv_huanqing;
    private TextView mTv_time;
    private TextView mTv_account;
    private EditText mEt_money;
    /**
     * -1 means no account has been chosen yet, and rightTextClick refuses to save while it holds
     * that value.
     */
    private int mAccountId=-1;
    private String mAurplusMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhuankuan);

        initView();
        initDate();

    }

    private void initView(){
        setTitle("还款", 2,"完成");
        mTv_time= (TextView) findViewById(R.id.myhuankuan_tv_time);
        mTv_account= (TextView) findViewById(R.id.myhuankuan_tv_account);
        mEt_money= (EditText) findViewById(R.id.myhuankuan_et_money);

        mTv_time.setOnClickListener(this);
        mTv_account.setOnClickListener(this);
        mTitle.setRightTextClickListener(this);

    }

    private void initDate(){
        //先查出借入表中bindId的信息
        int bindId=getIntent().getIntExtra("bindId",-1);
        mJieruDetailInfo=getUserAccountDetailInfoByBindId(bindId);
        if(mJieruDetailInfo!=null){
            mTv_time.setText(Utils.md.format(new Date()));
            /*
            * 查出剩余还款金额
            * */
            mAurplusMoney=mDbManager.getAurplusHuanMoneyFromBindId(mJieruDetailInfo.getBindId());
            // Posted to the EditText, so showKey runs on the main thread 300 ms after this method
            // returns.
            mEt_money.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showKey(mEt_money);
                }
            },300);
        }else{
            showToast("数据错误");
            finish();
        }
    }

    @Override
    public void rightTextClick() {
        String result=mEt_money.getText().toString();
        mEt_money.setText(result);
        if(mAccountId==-1){
            showToast("请先选择一个账户哦亲~");
        }else if(TextUtils.isEmpty(result) || parseMoneyOrZero(result)==0){
            showToast("还款金额不能为0哦亲~");
        }else if(time < mJieruDetailInfo.getLocalCreateTime()){
            showToast("还款时间不能比借款时间早哦亲~");
        }else{
            //保存到数据库
            doStoreToDb(result);
            showToast("还款成功！");
            //开启同步服务
            startService(new Intent(this, SyncUploadService.class));
            // Code 14 is the value callers such as MyJieChuActivity test in onActivityResult
            // before reloading.
            setResult(14);
            finish();
        }

    }

    /**
     * Builds one AccountDetail row from the validated text. The amount is stored as that text with
     * a leading minus: entering 50 stores "-50", and the note reads 还给[name]50元.
     */
    private void doStoreToDb(String result) {
        ContentValues values=new ContentValues();

        values.put("accountId",mAccountId);
        values.put("type",3);
        values.put("userId",Utils.getUserId());
        values.put("bindId",mJieruDetailInfo.getBindId());
        values.put("bindName",mJieruDetailInfo.getBindName());
        values.put("money","-"+result);
        values.put("localCreateTime",time);
        values.put("textInfo","还给["+mJieruDetailInfo.getBindName()+"]"+result+"元");
        values.put("localImagePath","");
        values.put("remoteImagePath","");
        values.put("isDel",0);
        values.put("isUpdate",0);
        values.put("updateTime",System.currentTimeMillis());
        values.put("updateState",0);
        values.put("uuid",Utils.createUuid());

        DbManger.getInstence().insertData("AccountDetail",values);
    }

    /**
     * Returns 0 for any text Double.parseDouble rejects, so rightTextClick treats bad input like a
     * zero amount instead of throwing.
     */
    private static double parseMoneyOrZero(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myhuankuan_tv_time:
                Utils.hideKey(this);
                showTimeBottomSelect();
                break;
            case R.id.myhuankuan_tv_account:
                Utils.hideKey(this);
                showAccountSelectDialog();
                break;
        }
    }

    private void showTimeBottomSelect(){
        TimeSelectDialog dialog=new TimeSelectDialog(this, 0);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int[] ymd) {

                // The label shows ymd[1] and ymd[2] as month and day. time takes whatever
                // TimeSelectDialog.getTime computes from the whole array.
                mTv_time.setText(ymd[1]+"月"+ymd[2]+"日");
                time=TimeSelectDialog.getTime(ymd);
            }
        });
    }
    private void showAccountSelectDialog(){
        // The dialog receives the current mAccountId. A null selection only shows a toast and
        // leaves mAccountId as it was.
        AccountSelectDialog dialog=new AccountSelectDialog(this,mAccountId);
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
            @Override
            public void onUserAccountSelect(UserAccountInfo info) {

                if(info==null){
                    showToast("账户选择错误");
                }else{

                    mAccountId=info.get_id();
                    mTv_account.setText(info.getName());

                }

            }
        });
    }
    /**
     * Reads through DatabaseManager directly, while inserts go through DbManger. If several
     * undeleted type 2 rows share the bindId, the loop keeps the last one read. No match returns
     * null, which initDate treats as an error. The user id and bindId are concatenated into the
     * SQL.
     */
    public UserAccountDetailInfo getUserAccountDetailInfoByBindId(int bindId){
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        String sql="select * from AccountDetail"
                +" where isDel=0 and userId="+Utils.getUserId()+" and bindId="+bindId+" and type=2";

        Cursor cursor=db.rawQuery(sql,null);
        UserAccountDetailInfo result=null;
        if(cursor!=null){
            while (cursor.moveToNext()){
                UserAccountDetailInfo info=new UserAccountDetailInfo();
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


                result=info;
            }
            cursor.close();
        }
        return result;
    }
}
