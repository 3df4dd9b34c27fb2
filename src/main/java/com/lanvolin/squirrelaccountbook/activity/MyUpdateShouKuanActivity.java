/*
 * Lets the user edit an existing collection entry, following the same steps as the repayment
 * editor. The row id comes from the Intent, the form is filled from that row, and the entries
 * sharing its bindId are loaded for a date check. The time and account dialogs change only the
 * in-memory mDetailInfo. Saving from the title bar validates the input, rewrites the row with type
 * 5 and a positive amount, starts SyncUploadService and finishes with result code 14.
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

public class MyUpdateShouKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.RightTextClick {
    private TextView mTv_time,mTv_account;//时间,账户
    private EditText mEt_money;
    private ImageView mIv_huanqing;//还清图标

    /**
     * Loaded in initDate and changed by the dialogs; edits are lost unless rightTextClick reaches
     * doStoreToDb.
     */
    private UserAccountDetailInfo mDetailInfo;
    private WalletDateManager mDbManager = WalletDateManager.getInstence();
    /**
     * Filled only when the callback in initDate runs; while it is empty, the date check in
     * rightTextClick passes.
     */
    private List<UserAccountDetailInfo> mBindDateList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshoukuan);
        initView();
        initDate();
    }

    private void initView() {
        setTitle("编辑收款", 2,"完成");
        mTv_time = (TextView) findViewById(R.id.myshoukuan_tv_time);
        mTv_account = (TextView) findViewById(R.id.myshoukuan_tv_account);
        mEt_money = (EditText) findViewById(R.id.myshoukuan_ev_money);

        mTv_time.setOnClickListener(this);
        mTv_account.setOnClickListener(this);
        mEt_money.setOnClickListener(this);
        mTitle.setRightTextClickListener(this);
    }

    private void initDate() {
        // A missing "id" extra gives -1; a null lookup result shows a toast and closes the screen.
        int id = getIntent().getIntExtra("id",-1);
        mDetailInfo = mDbManager.getUserAccountDetailInfoById(id);
        if (mDetailInfo != null){
            mTv_time.setText(Utils.md.format(new Date(mDetailInfo.getLocalCreateTime())));
            UserAccountInfo info = mDbManager.getUserAccountInfoById(mDetailInfo.getAccountId());
            mTv_account.setText(info.getName());
            // Shown without sign, so a stored "-30" or "30" both appear as 30.0.
            mEt_money.setText(Math.abs(Double.parseDouble(mDetailInfo.getMoney()))+"");
            //获取关联列表
            mDbManager.getUserAccountBindIdListByBindId(mDetailInfo.getBindId(), new DataCallBack.ListCallBack<List<UserAccountDetailInfo>>() {
                @Override
                public void onResultListData(List<UserAccountDetailInfo> data) {
                    // Clearing before adding keeps a repeated callback from duplicating entries.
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
        // A failing check shows a toast and returns or falls through without writing; the order is
        // number format, account chosen, amount above zero, then date.
        String money = mEt_money.getText().toString();
        if (!Utils.isNumber(money)){
            showToast("您的金额输入错误~");
            return;
        }else if (Utils.isBlank(money)){
            showToast("请先输入金额吧亲~");
        }else {
        money = Utils.formatMoney(mEt_money.getText().toString());
        // Parsed only for the zero and sign checks that follow.
        double moneyD = Double.parseDouble(money);
        if (mDetailInfo.getAccountId() == -1){
            showToast("请先选择一个账户哦亲~");
            return;
        }
        if (moneyD == 0) {
            showToast("收款金额不能为0哦亲~");
        } else if (moneyD < 0){
            showToast("收款金额不能为负数哦亲~");
        }else {
            for (UserAccountDetailInfo info:mBindDateList){
                if (info.getType() == 4){
                    //如果发现有时间比该借款时间早的 则不能这么着
                    if ( mDetailInfo.getLocalCreateTime() <  info.getLocalCreateTime()){
                        showToast("收款时间不能早于借款时间哦亲~");
                        return;
                    }
                }
            }
            doStoreToDb();
            showToast("修改成功！");
            // Started after the update so the service runs once the row has been rewritten.
            startService(new Intent(this, SyncUploadService.class));
            setResult(14);
            finish();
        }
    }
    }

    private void doStoreToDb() {
        // Updates the AccountDetail row matching mDetailInfo's _id with type 5, the typed amount
        // as given (typing 30 stores "30"), the current time and account, a description built from
        // bindName, and the current time as updateTime.
        ContentValues cv = new ContentValues();
        cv.put("accountId",mDetailInfo.getAccountId());
        cv.put("type",5);
        cv.put("userId",mDetailInfo.getUserId());
        cv.put("money",mEt_money.getText().toString());
        cv.put("localCreateTime",mDetailInfo.getLocalCreateTime());
        cv.put("textInfo","收到["+mDetailInfo.getBindName()+"]的还款"+mEt_money.getText().toString()+"元");
        cv.put("isUpdate",0);
        cv.put("updateTime",System.currentTimeMillis());
        cv.put("updateState",1);
        DbManger.getInstence().updateData("AccountDetail",cv,
                "_id=?",
                new String[]{mDetailInfo.get_id()+""});
    }

    @Override
    public void onClick(View v) {
        // The amount field also uses this listener, but only the time and account views have
        // cases.
        switch (v.getId()){
            case R.id.myshoukuan_tv_time:
                showTimeBottomSelect();
                break;
            case R.id.myshoukuan_tv_account:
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
                // This label uses month-day from times[1] and times[2]; the stored time comes from
                // TimeSelectDialog.getTime.
                mTv_time.setText(times[1]+"-"+times[2]);
                mDetailInfo.setLocalCreateTime(TimeSelectDialog.getTime(times));
            }
        });
    }

    //显示选择账户Dialog
    private void showAccountSelectDialog() {
        // The dialog receives the current accountId; a null selection shows a toast and leaves the
        // account unchanged.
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
