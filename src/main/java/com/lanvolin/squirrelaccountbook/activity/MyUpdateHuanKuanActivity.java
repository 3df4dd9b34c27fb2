/*
 * Lets the user edit an existing repayment entry. The row id comes from the launching Intent, and
 * the entry's time, account and amount fill the form. The other entries that share its bindId are
 * loaded for a date check. Taps on the time and account fields open dialogs that change only the
 * in-memory mDetailInfo. The title bar's right text runs rightTextClick, which validates the
 * input, writes the row back through doStoreToDb, starts SyncUploadService and finishes with
 * result code 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*修改还欠款*/
public class MyUpdateHuanKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.RightTextClick {
    private TextView mTv_time,mTv_account;//时间,账户
    private EditText mEt_money;
    private ImageView mIv_huanqing;//还清图标

    /**
     * Loaded in initDate and changed by the time and account dialogs; nothing reaches the database
     * until doStoreToDb runs.
     */
    private UserAccountDetailInfo mDetailInfo;
    private WalletDateManager mDbManager = WalletDateManager.getInstence();
    /**
     * Holds the entries that share this entry's bindId. It starts empty and is filled only when
     * the callback in initDate runs, so until then the date check in rightTextClick loops over
     * nothing.
     */
    private List<UserAccountDetailInfo> mBindDateList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhuankuan);
        initView();
        initDate();
    }

    private void initView() {
        setTitle("编辑还款", 2,"完成");
        mTv_time = (TextView) findViewById(R.id.myhuankuan_tv_time);
        mTv_account = (TextView) findViewById(R.id.myhuankuan_tv_account);
        mEt_money = (EditText) findViewById(R.id.myhuankuan_et_money);

        mTv_time.setOnClickListener(this);
        mTv_account.setOnClickListener(this);
        mEt_money.setOnClickListener(this);
        mTitle.setRightTextClickListener(this);
    }

    private void initDate() {
        // A missing "id" extra gives -1; a null lookup result takes the else branch, which shows a
        // toast and closes the screen.
        int id = getIntent().getIntExtra("id",-1);
        mDetailInfo = mDbManager.getUserAccountDetailInfoById(id);
        if (mDetailInfo != null){
            mTv_time.setText(Utils.md.format(new Date(mDetailInfo.getLocalCreateTime())));
            UserAccountInfo info = mDbManager.getUserAccountInfoById(mDetailInfo.getAccountId());
            mTv_account.setText(info.getName());
            // The sign is dropped for editing, so a stored "-50" shows here as 50.0.
            mEt_money.setText(Math.abs(Double.parseDouble(mDetailInfo.getMoney()))+"");
            //获取关联列表
            mDbManager.getUserAccountBindIdListByBindId(mDetailInfo.getBindId(), new DataCallBack.ListCallBack<List<UserAccountDetailInfo>>() {
                @Override
                public void onResultListData(List<UserAccountDetailInfo> data) {
                    // Clearing first means a repeated callback replaces the list instead of adding
                    // duplicates.
                    mBindDateList.clear();
                    mBindDateList.addAll(data);
                }
            });
        }else {
            showToast("数据错误");
            finish();
        }
    }

    @Override
    public void rightTextClick() {
        // The checks run in order: number format, account chosen, amount above zero, then the date
        // against bound entries. Each failure shows a toast and nothing is written.
        String money = mEt_money.getText().toString();
        if (!Utils.isNumber(money)){
            showToast("您的金额输入错误~");
            return;
        }
        // The formatted value is parsed only for the zero and sign checks below.
        money = Utils.formatMoney(mEt_money.getText().toString());
        double moneyD = Double.parseDouble(money);
        if (mDetailInfo.getAccountId() == -1){
            showToast("请先选择一个账户哦亲~");
            return;
        }
        if (moneyD == 0) {
            showToast("还款金额不能为0哦亲~");
        } else if (moneyD < 0){
            showToast("还款金额不能为负数哦亲~");
        }else {
            for (UserAccountDetailInfo info:mBindDateList){
                if (info.getType() == 2){
                    //如果发现有时间比该借款时间早的 则不能这么着
                    if ( mDetailInfo.getLocalCreateTime() <  info.getLocalCreateTime()){
                        showToast("还款时间不能早于借款时间哦亲~");
                        return;
                    }
                }
            }
            doStoreToDb();
            showToast("修改成功！");
            // Started only after the row has been rewritten, so the service runs after the update.
            startService(new Intent(this, SyncUploadService.class));
            setResult(14);
            finish();
        }
    }

    private void doStoreToDb() {
        // Updates the AccountDetail row whose _id matches mDetailInfo. It writes type 3, a negated
        // amount (typing 50 stores "-50"), the possibly edited time and account, a description
        // built from bindName, and the current time as updateTime.
        ContentValues cv = new ContentValues();
        cv.put("accountId",mDetailInfo.getAccountId());
        cv.put("type",3);
        cv.put("userId",mDetailInfo.getUserId());
        cv.put("money","-"+mEt_money.getText().toString());
        cv.put("localCreateTime",mDetailInfo.getLocalCreateTime());
        cv.put("textInfo","还给["+mDetailInfo.getBindName()+"]"+mEt_money.getText().toString()+"元");
        cv.put("isUpdate",0);
        cv.put("updateTime",System.currentTimeMillis());
        cv.put("updateState",1);
        DbManger.getInstence().updateData("AccountDetail",cv,
                "_id=?",
                new String[]{mDetailInfo.get_id()+""});
    }

    @Override
    public void onClick(View v) {
        // The amount field also uses this listener but has no case here, so tapping it does
        // nothing.
        switch (v.getId()){
            case R.id.myhuankuan_tv_time:
                showTimeBottomSelect();
                break;
            case R.id.myhuankuan_tv_account:
                showAccountSelectDialog();
                break;
        }
    }

    //选择记账时间
    private void showTimeBottomSelect(){
        TimeSelectDialog dialog = new TimeSelectDialog(this,0);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int[] times) {
                // The label shows month and day from times[1] and times[2]; the stored time comes
                // from TimeSelectDialog.getTime.
                mTv_time.setText(times[1]+"月"+times[2]+"日");
                mDetailInfo.setLocalCreateTime(TimeSelectDialog.getTime(times));
            }
        });
    }

    //显示选择账户Dialog
    private void showAccountSelectDialog() {
        // The current accountId is passed to the dialog; a null selection shows a toast and keeps
        // the old account.
        AccountSelectDialog dialog = new AccountSelectDialog(this, mDetailInfo.getAccountId());
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
            @Override
            public void onUserAccountSelect(UserAccountInfo info) {
                if (info == null){
                    showToast("账户选择错误");
                }else {
                    mDetailInfo.setAccountId(info.get_id());
                    mTv_account.setText(info.getName());
                }
            }
        });
    }
}
