/*
 * Lets the user edit one existing account's name, type, balance and whether it counts toward the
 * total, or delete it. initDate loads the account named by the "accountId" extra and remembers its
 * current balance. The click handlers and dialogs only change the in-memory mInfo and mNewYue;
 * nothing reaches the database until the title bar's right text runs setToDb. Deletion is gated by
 * two queries, linked records first and then being the only account, and it soft-deletes the row.
 * Save and delete both notify the application of a user change, start SyncUploadService and return
 * different result codes, 14 or 15, before finishing.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountModelSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.InputPulsDialog;
import com.lanvolin.squirrelaccountbook.dialog.YueEditDialog;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.SwitchButton;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 修改基本账户信息页
 */
public class UserAccountSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleBarView.RightTextClick {
    /**
     * 账户名
     */
    private TextView mTv_name;
    /**
     * 余额
     */
    private TextView mTv_yue;
    /**
     * 账户类型
     */
    private TextView mTv_leixing;
    /**
     * 是否计入总金额
     */
    private SwitchButton mSb_jiruyue;
    /**
     * 删除账户
     */
    private Button mBtn_del;
    /**
     * 账户名布局
     */
    private LinearLayout mLin_nam;
    /**
     * 余额布局
     */
    private LinearLayout mLin_yue;
    /**
     * 账户类型布局
     */
    private LinearLayout mLin_leixin;
    /**
     * Shared singleton used in initDate both to look up the account and to read its current
     * balance.
     */
    private WalletDateManager mDateManager = WalletDateManager.getInstence();
    /**
     * 账户实例
     */
    private UserAccountInfo mInfo = null;
    /**
     * 默认新余额为0 方便防止误操作
     */
    private double mNewYue;
    /**
     * Balance as read when the page opened; setToDb compares mNewYue against it to decide whether
     * an adjustment is needed.
     */
    private double mOldYue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraccount_set);
        initView();
        // initDate must run after initView because it fills in the views that initView looks up.
        initDate();
    }

    private void initView() {
        // The right-hand title text "完成" is the save action, handled by rightTextClick.
        setTitle("设置账户", 2, "完成");
        mLin_nam = (LinearLayout) findViewById(R.id.useraccountset_lin_name);
        mLin_yue = (LinearLayout) findViewById(R.id.useraccountset_lin_yue);
        mLin_leixin = (LinearLayout) findViewById(R.id.useraccountset_lin_leixing);
        mTv_name = (TextView) findViewById(R.id.useraccountset_tv_name);
        mTv_yue = (TextView) findViewById(R.id.useraccountset_tv_yue);
        mTv_leixing = (TextView) findViewById(R.id.useraccountset_tv_leixing);
        mSb_jiruyue = (SwitchButton) findViewById(R.id.useraccountset_sb_jiruyue);
        mBtn_del = (Button) findViewById(R.id.useraccountset_btn_del);
        mLin_nam.setOnClickListener(this);
        mLin_yue.setOnClickListener(this);
        mLin_leixin.setOnClickListener(this);
        mBtn_del.setOnClickListener(this);
        mSb_jiruyue.setOnCheckedChangeListener(this);
        mTitle.setRightTextClickListener(this);
    }

    private void initDate() {
        // -1 is the default when the extra is absent; whatever account comes back is null-checked
        // below.
        int accountId = getIntent().getIntExtra("accountId", -1);
        this.mInfo = mDateManager.getUserAccountInfoById(accountId);
        if (mInfo != null) {
            // isReckon 0 means the account counts toward the total and is shown as the switch on;
            // any other value shows it off.
            if (mInfo.getIsReckon() == 0) mSb_jiruyue.setChecked(true);
            else mSb_jiruyue.setChecked(false);
            mTv_name.setText(mInfo.getName());
            mTv_leixing.setText(setTypeText(mInfo.getType()));
            // The balance read here is the baseline for the adjustment entry that setToDb writes.
            // mNewYue starts equal to it, so a balance left unedited writes no adjustment.
            mOldYue = Double.parseDouble(mDateManager.getUserAccountMoney(mInfo.get_id()));
            mNewYue = mOldYue;
            mTv_yue.setText(Utils.formatMoney(mOldYue + ""));
        } else {
            showToast("账户有误");
            // With no account found, the page is closed instead of being shown.
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.useraccountset_sb_jiruyue:
                // Only a real disagreement between the switch and the stored flag toggles isReckon
                // and shows a toast, so a state that already matches isReckon, as set in initDate,
                // falls through both branches.
                if (!isChecked && mInfo.getIsReckon() == 0) {
                    showToast("此账户将不会计入总余额中");
                    mInfo.setIsReckon(1);
                } else if (isChecked && mInfo.getIsReckon() == 1) {
                    showToast("总余额中将会包含此账户");
                    mInfo.setIsReckon(0);
                }
                break;
        }
    }

    /**
     * Maps the stored type codes 0 to 6 to their display labels; any other code gets the
     * unknown-type label.
     */
    private String setTypeText(int type) {
        String str;
        switch (type) {
            case 0:
                str = "现金账户";
                break;
            case 1:
                str = "储蓄卡账户";
                break;
            case 2:
                str = "信用卡账户";
                break;
            case 3:
                str = "网络账户";
                break;
            case 4:
                str = "股票账户";
                break;
            case 5:
                str = "理财账户";
                break;
            case 6:
                str = "储值卡账户";
                break;
            default:
                str = "未知账户类型";
                break;
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.useraccountset_lin_name:
                // The name dialog is set up with a length limit of 6 and its blank and over-length
                // hints; accepted text updates the label and mInfo but is not saved until
                // rightTextClick.
                InputPulsDialog.InputDialogInfo info = new InputPulsDialog.InputDialogInfo();
                info.setmLenth(6);
                info.setmBlankErrorHint("账户名称不能为空哦亲");
                info.setmOverLenthHint("账户名称最多为8个字");
                info.setmTitle("请输入新的账户名称");
                InputPulsDialog dialog = new InputPulsDialog(this, info);
                dialog.show();
                dialog.setCallBack(new InputPulsDialog.SendName() {
                    @Override
                    public void date(String str) {
                        mTv_name.setText(str);
                        mInfo.setName(str);
                    }
                });
                break;
            case R.id.useraccountset_lin_yue:
                // The chosen amount only replaces mNewYue and the label; the matching adjustment
                // entry is written later in setToDb.
                YueEditDialog d = new YueEditDialog(this);
                d.show();
                d.setCallBack(new YueEditDialog.SendMoney() {
                    @Override
                    public void date(double money) {
                        mNewYue = money;
                        mTv_yue.setText(Utils.formatMoney(mNewYue + ""));
                    }
                });
                break;
            case R.id.useraccountset_lin_leixing:
                showAccountModelSelectDialog();
                break;
            case R.id.useraccountset_btn_del:
                // Linked records are checked first, so an account that is the only one and also
                // has records gets the linked-data message.
                if (isHaveUserAccountDate()) {
                    new AlertDialog.Builder(this)
                            .setTitle("松鼠记账")
                            .setMessage("此账户下含有关联的账目和账单数据，请删除后重试！")
                            .setPositiveButton("知道了", null)
                            .create()
                            .show();
                } else if (isLastUserAccount()) {
                    new AlertDialog.Builder(this)
                            .setTitle("松鼠记账")
                            .setMessage("这是您唯一的账户，不能被删除~")
                            .setPositiveButton("知道了", null)
                            .create()
                            .show();
                } else {
                    // After confirmation the row is soft-deleted, upload sync is started, result
                    // 15 is set and a user change is notified before the page closes.
                    new AlertDialog.Builder(this)
                            .setTitle("松鼠记账")
                            .setMessage("您将要删除此账户，并且不可恢复，您确定吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doDelUserAccount();
                                    startService(new Intent(UserAccountSetActivity.this, SyncUploadService.class));
                                    // 15 differs from the 14 set on save; WalletActivity's
                                    // onActivityResult reloads only for 14.
                                    setResult(15);
                                    MeApplication.getApplication().notifyUserChange();
                                    finish();
                                    showToast("删除成功！");
                                }
                            }).create().show();
                }
                break;
        }
    }

    private void showAccountModelSelectDialog() {
        // The dialog receives this account's id; the selected item's type is copied into mInfo and
        // its name is shown as the label.
        AccountModelSelectDialog dialog = new AccountModelSelectDialog(this, mInfo.get_id());
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountModelSelectDialog.OnUserAccountSelectListener() {
            @Override
            public void onUserAccountSelect(UserAccountInfo info) {
                if (info == null) {
                    showToast("账户选择错误");
                } else {
                    mTv_leixing.setText(info.getName());
                    mInfo.setType(info.getType());
                }
            }
        });
    }

    @Override
    public void rightTextClick() {
        // Saves first, then notifies, starts sync and returns result 14, the code WalletActivity
        // reloads on.
        setToDb();
        MeApplication.getApplication().notifyUserChange();
        startService(new Intent(this, SyncUploadService.class));
        setResult(14);
        finish();
        showToast("保存成功！");
    }

    /**
     * 更新数据到数据库
     */
    private void setToDb() {
        DbManger dbManger = DbManger.getInstence();
        ContentValues values = new ContentValues();
        values.put("name", mInfo.getName());
        values.put("type", mInfo.getType());
        values.put("isReckon", mInfo.getIsReckon());
        // isUpdate is reset to 0 and updateState set to 1 alongside the edited fields, and the
        // caller starts SyncUploadService right after this method returns.
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState", 1);
        // Only name, type and isReckon go to the account row; the balance is never written here
        // and changes only through the detail entry below.
        dbManger.updateData("UserAccount", values, "_id=?", new String[]{mInfo.get_id() + ""});
        // An unchanged balance is skipped. Otherwise the difference is stored as a type 6 "余额调整"
        // detail. Example: old 100.0, new 80.0 gives money -20.0.
        if (mNewYue != mOldYue) {
            double money = mNewYue - mOldYue;
            ContentValues values1 = new ContentValues();
            values1.put("accountId", mInfo.get_id());
            values1.put("type", 6);
            values1.put("userId", Utils.getUserId());
            // bindId comes from createBindId, a number built from the current time.
            values1.put("bindId", createBindId());
            values1.put("bindName", "余额调整");
            // Stored as the formatted string of the signed difference, while textInfo keeps the
            // raw old and new doubles.
            values1.put("money", Utils.formatMoney(money + ""));
            values1.put("localCreateTime", Utils.getCurYmdTime());
            values1.put("textInfo", "账户余额由[" + mOldYue + "]元调整为[" + mNewYue + "]元");
            values1.put("localImagePath", "");
            values1.put("remoteImagePath", "");
            values1.put("isDel", 0);
            values1.put("isUpdate", 0);
            values1.put("updateTime", System.currentTimeMillis());
            // The new detail row gets updateState 0 and a fresh uuid, unlike the account row's
            // updateState 1.
            values1.put("updateState", 0);
            values1.put("uuid", Utils.createUuid());
            dbManger.insertData("AccountDetail", values1);
        }
    }

    /**
     * 删除此账户
     */
    private void doDelUserAccount() {
        DbManger dbManger = DbManger.getInstence();
        ContentValues values = new ContentValues();
        // Soft delete: the row stays with isDel 1, which the isDel=0 filters in the count queries
        // skip, and updateState 2.
        values.put("isDel", 1);
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState", 2);
        dbManger.updateData("UserAccount", values, "_id=?", new String[]{mInfo.get_id() + ""});
    }

    public int createBindId() {
        // Month, day, hour, minute and second; parseInt drops a leading zero of the month, and the
        // largest possible value, 1231235959, still fits in an int. Two calls in the same second
        // give the same id.
        SimpleDateFormat ymdhms = new SimpleDateFormat("MMddHHmmss");
        return Integer.parseInt(ymdhms.format(new Date()));
    }

    /**
     * 获取此账户下是否包含账目−账单信息
     *
     * @return true为有，false为无
     */
    private boolean isHaveUserAccountDate() {
        boolean b;
        int count = 0;
        // Checks ACCOUNT, then AccountDetail, then AUTOACCOUNT, stopping at the first table with a
        // non-deleted row for this account and user; only three zero counts give false.
        String sql = "select count(*) from ACCOUNT where accountId=" + mInfo.get_id() + " and userId=" + Utils.getUserId() + " and isDel=0";
        Cursor cu = dbManger.selctorDate(sql, null);
        if (cu != null) {
            // count(*) yields a single row whose value the loop keeps; a null cursor leaves count
            // at 0, so that table counts as empty.
            while (cu.moveToNext()) {
                count = cu.getInt(0);
            }
            cu.close();
        }
        if (count == 0) {
            // Reuses count and cu; count is 0 at this point, so a null cursor again reads as an
            // empty table.
            sql = "select count(*) from AccountDetail where accountId=" + mInfo.get_id() + " and userId=" + Utils.getUserId() + " and isDel=0";
            cu = dbManger.selctorDate(sql, null);
            if (cu != null) {
                while (cu.moveToNext()) {
                    count = cu.getInt(0);
                }
                cu.close();
            }
            if (count == 0) {
                sql = "select count(*) from AUTOACCOUNT where accountId=" + mInfo.get_id() + " and userId=" + Utils.getUserId() + " and isDel=0";
                cu = dbManger.selctorDate(sql, null);
                if (cu != null) {
                    while (cu.moveToNext()) {
                        count = cu.getInt(0);
                    }
                    cu.close();
                }
                if (count == 0) b = false;
                else b = true;
            } else {
                b = true;
            }
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 是否是当前用户仅有的一个账户
     *
     * @return true为是
     */
    private boolean isLastUserAccount() {
        boolean b = true;
        int count = 0;
        // Counts all of the user's non-deleted accounts, this one included.
        String sql = "select count(*) from UserAccount where userId=" + Utils.getUserId() + " and isDel=0";
        Cursor cu = dbManger.selctorDate(sql, null);
        if (cu != null) {
            while (cu.moveToNext()) {
                count = cu.getInt(0);
            }
            cu.close();
        }
        // True only when the count is exactly 1; a count of 0, as from a null cursor, gives false
        // and lets the delete go ahead.
        if (count != 1) b = false;
        return b;
    }
}
