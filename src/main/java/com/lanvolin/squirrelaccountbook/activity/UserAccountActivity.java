/*
 * Shows one user account's money summary and detail entries for a chosen month, and lets the user
 * adjust its balance, edit or delete entries, or start a transfer. The account id comes from the
 * launching intent; initDate reloads the title, outflow, inflow, balance and entry list from
 * WalletDateManager for mYear and mMonth, and every change calls it again. Child screens are
 * opened with request code 14, and result code 14 is passed back to this screen's caller so that
 * it can refresh too. Each balance adjustment or AccountDetail deletion also starts
 * SyncUploadService so the local change can be uploaded.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.UserAccountListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.UserAccountEditDialog;
import com.lanvolin.squirrelaccountbook.dialog.YueEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.NomalInterfaceImp;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the adapter's edit/delete callback (EditClick), so row buttons in the list route
 * back to onEditButtonClick and onDelButtonClick.
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener, UserAccountEditDialog.EditClick {

    private ImageButton mIb_back, mIb_set, mIb_edit;
    private TextView mTv_title, mTv_time, mTv_yue, mTv_liuru, mTv_liuchu;
    private RecyclerView mRecycleView;
    private FloatingActionButton mFlb_zhuanzhang;
    private UserAccountListAdapter mAdapter;
    /**
     * Shared singleton that supplies the account info, monthly sums, balance and detail list used
     * by initDate.
     */
    private WalletDateManager mDateManager = WalletDateManager.getInstence();
    /**
     * Set from the "userAccountId" extra in initView, or -1 when the extra is missing.
     */
    private int accountId;
    /**
     * The same list instance is handed to the adapter and later refilled in place, so it must not
     * be reassigned.
     */
    private List<UserAccountDetailListInfo> mDateList = new ArrayList<>();
    /**
     * Loaded in initDate; onClick and the balance-adjust path dereference it, which relies on
     * initDate having finished the activity when it is null.
     */
    private UserAccountInfo mInfo = null;
    private int mYear = Utils.getCurYear();
    /**
     * Month is zero-based: initDate shows mMonth + 1, and the time picker stores its month minus
     * one.
     */
    private int mMonth = Utils.getCurMonth();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraccount);
        // initView must run first because it reads accountId and creates the adapter that initDate
        // fills.
        initView();
        initDate();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mIb_back = (ImageButton) findViewById(R.id.useraccount_ib_back);
        mIb_set = (ImageButton) findViewById(R.id.useraccount_ib_set);
        mIb_edit = (ImageButton) findViewById(R.id.useraccount_ib_yueedit);
        mTv_time = (TextView) findViewById(R.id.useraccount_tv_time);
        mTv_yue = (TextView) findViewById(R.id.useraccount_tv_yue);
        mTv_liuchu = (TextView) findViewById(R.id.useraccount_tv_liuchu);
        mTv_title = (TextView) findViewById(R.id.useraccount_tv_title);
        mTv_liuru = (TextView) findViewById(R.id.useraccount_tv_liuru);
        mRecycleView = (RecyclerView) findViewById(R.id.useraccount_rv_main);
        mFlb_zhuanzhang = (FloatingActionButton) findViewById(R.id.useraccount_flb_zhuanzhang);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.addOnScrollListener(new NomalInterfaceImp.FloatingActionButtonWithRecycleView(mFlb_zhuanzhang));
        mAdapter = new UserAccountListAdapter(this, mDateList, this);
        mRecycleView.setAdapter(mAdapter);
        mIb_back.setOnClickListener(this);
        mIb_set.setOnClickListener(this);
        mIb_edit.setOnClickListener(this);
        mTv_time.setOnClickListener(this);
        mTv_yue.setOnClickListener(this);
        mTv_liuchu.setOnClickListener(this);
        mTv_liuru.setOnClickListener(this);
        mFlb_zhuanzhang.setOnClickListener(this);
        // A missing extra gives -1, and initDate then closes the screen with a toast if no account
        // info comes back for that id.
        accountId = getIntent().getIntExtra("userAccountId", -1);
    }

    /**
     * 初始化设置数据
     */
    private void initDate() {
        // Called on start and after every change, so everything on screen is rebuilt from the data
        // layer rather than patched.
        mInfo = mDateManager.getUserAccountInfoById(accountId);
        if (mInfo != null) {
            mTv_title.setText(mInfo.getName());
            // Example: mMonth 2 is shown as 3月.
            mTv_time.setText(mYear + "年" + (mMonth + 1) + "月");
            // 获取流出数据
            mTv_liuchu.setText(mDateManager.getUserAccountOutMoney(mInfo.get_id(), mYear, mMonth));
            // 获取流入数据
            mTv_liuru.setText(mDateManager.getUserAccountInMoney(mInfo.get_id(), mYear, mMonth));
            // 获取账户余额
            mTv_yue.setText(mDateManager.getUserAccountMoney(mInfo.get_id()));
            // 根据账户id获取明细信息
            mDateManager.getUserAccountDetailById(mInfo.get_id(), mYear, mMonth,
                    new DataCallBack.ListCallBack<List<UserAccountDetailListInfo>>() {
                        @Override
                        public void onResultListData(List<UserAccountDetailListInfo> data) {
                            // Clearing before addAll keeps the entries of a previously shown month
                            // from staying in the list.
                            mDateList.clear();
                            mDateList.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            showToast("账户id有误");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 14 means a child screen changed data: reload here and report 14 to this screen's
        // own caller.
        if (resultCode == 14) {
            initDate();
            setResult(14);
        } else if (resultCode == 15) {
            setResult(14);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.useraccount_ib_back:
                finish();
                break;
            case R.id.useraccount_ib_set:
                // Opens the account settings screen; its result 14 or 15 is handled in
                // onActivityResult.
                startActivityForResult(new Intent(this, UserAccountSetActivity.class).putExtra("accountId", mInfo.get_id()), 14);
                break;
            case R.id.useraccount_tv_yue:
            // Tapping the balance text or the edit button both open the balance-adjust dialog.
            case R.id.useraccount_ib_yueedit: // 余额调整
                YueEditDialog dialog = new YueEditDialog(this);
                dialog.show();
                dialog.setCallBack(new YueEditDialog.SendMoney() {
                    @Override
                    public void date(double money) {
                        // The old balance is read back from the displayed text, so it is the value
                        // loaded by the last initDate call.
                        double o = Double.parseDouble(Utils.formatMoney(mTv_yue.getText().toString().trim()));
                        // Writes a type-6 detail row for the difference before initDate reloads
                        // the balance shown on screen.
                        storeYueToDb(o, money);
                        initDate();
                        setResult(14);
                        startService(new Intent(UserAccountActivity.this, SyncUploadService.class));
                    }
                });
                break;
            case R.id.useraccount_tv_time:
                showTimeBottomSelect();
                break;
            case R.id.useraccount_tv_liuchu:
                // Outflow and inflow taps only echo the displayed amount in a toast.
                showToast(mTv_liuchu.getText().toString());
                break;
            case R.id.useraccount_tv_liuru:
                showToast(mTv_liuru.getText().toString());
                break;
            case R.id.useraccount_flb_zhuanzhang:
                // Opens the transfer screen for this account; a result of 14 refreshes the list.
                startActivityForResult(new Intent(this, ExChangeActivity.class).putExtra("accountId", mInfo.get_id()), 14);
                break;
        }
    }

    /**
     * 将新调整的余额数据存入数据库
     *
     * @param o 原余额
     * @param n 新余额
     */
    private void storeYueToDb(double o, double n) {
        // Only the change is stored, e.g. old 100 and new 150 give a row with money 50, so summing
        // detail rows yields the new balance.
        double money = n - o; // 取新余额与原始余额的差值作为此条数据余额
        ContentValues values = new ContentValues();
        values.put("accountId", mInfo.get_id());
        // Type 6 is the balance-adjustment type, matching the edit and delete branches below that
        // handle type 6.
        values.put("type", 6);
        values.put("userId", Utils.getUserId());
        // Adjustment rows get a time-based bindId, which the delete path only uses for types 0, 1,
        // 2 and 4.
        values.put("bindId", createBindId());
        values.put("bindName", "余额调整");
        values.put("money", money);
        values.put("localCreateTime", Utils.getCurYmdTime());
        // Keeps both the old and new balance in readable form, since the money column holds only
        // the difference.
        values.put("textInfo", "账户余额由[" + o + "]元调整为[" + n + "]元");
        values.put("localImagePath", "");
        values.put("remoteImagePath", "");
        values.put("isDel", 0);
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
        // isUpdate 0 and updateState 0 together with a fresh updateTime mark the row for
        // SyncUploadService; deletions below use updateState 2 instead.
        values.put("updateState", 0);
        values.put("uuid", Utils.createUuid());
        DbManger.getInstence().insertData("AccountDetail", values);
    }

    /**
     * 更新余额数据
     *
     * @param n 新余额
     */
    private void storeUpdateYueToDb(double n, int id) {
        ContentValues values = new ContentValues();
        values.put("type", 6);
        values.put("money", n);
        values.put("textInfo", "");
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState", 0);
        DbManger.getInstence().updateData("AccountDetail", values, "_id=?", new String[]{id + ""});
    }

    /**
     * 根据当前时间(MMddHHmmss)生成一个id
     */
    public int createBindId() {
        SimpleDateFormat ymdhms = new SimpleDateFormat("MMddHHmmss");
        String s = ymdhms.format(new Date());
        // The ten digits never exceed 1231235959, which is below Integer.MAX_VALUE, so parseInt
        // cannot overflow.
        return Integer.parseInt(s);
    }

    /**
     * 日期选择
     */
    private void showTimeBottomSelect() {
        TimeSelectDialog dialog = new TimeSelectDialog(this, 2);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int[] ymd) {
                // The picker month is one-based and shown as is, while mMonth is stored zero-based
                // for the data queries.
                mTv_time.setText(ymd[0] + "年" + ymd[1] + "月");
                mYear = ymd[0];
                mMonth = ymd[1] - 1;
                initDate();
            }
        });
    }

    private long getInfoTime(int index) {
        return mDateList.get(index).getLocalCreateTime() == 0 ? mDateList.get(index).getHeadTime() : mDateList.get(index).getLocalCreateTime();
    }

    /**
     * 修改按钮
     */
    @Override
    public void onEditButtonClick(UserAccountDetailListInfo mInfo) {
        // A userType of 0 marks a manually entered record: it is edited in AccountInputActivity
        // using the record loaded from AccountDbManger rather than the list entry.
        if (mInfo.getUserType() == 0) { // 手动
            startActivityForResult(new Intent(this, AccountInputActivity.class).putExtra("info", AccountDbManger.getInstence()
                    .getAccountInfoById(mInfo.get_id())), 14);
            return;
        }
        // The other entries are routed by type; each editor gets only the entry id and returns 14
        // to trigger a reload.
        if (mInfo.getType() == 0 || mInfo.getType() == 1) { // 转账
            startActivityForResult(new Intent(this, UpdateExChangeActivity.class).putExtra("id", mInfo.get_id()), 14);
        } else if (mInfo.getType() == 2 || mInfo.getType() == 4) { // 借入/借出
            startActivityForResult(new Intent(this, UpdateJieKuanActivity.class).putExtra("id", mInfo.get_id()), 14);
        } else if (mInfo.getType() == 3) { // 还款
            startActivityForResult(new Intent(this, MyUpdateHuanKuanActivity.class).putExtra("id", mInfo.get_id()), 14);
        } else if (mInfo.getType() == 5) { // 收款
            startActivityForResult(new Intent(this, MyUpdateShouKuanActivity.class).putExtra("id", mInfo.get_id()), 14);
        } else if (mInfo.getType() == 6) { // 余额调整
            // Type 6 has no editor, so adjustments can only be deleted.
            showToast("余额调整不能编辑哦亲~");
        }
    }

    /**
     * 删除按钮
     */
    @Override
    public void onDelButtonClick(final UserAccountDetailListInfo mInfo) {
        // Manual records live in the ACCOUNT table and are handled apart from the AccountDetail
        // types below.
        if (mInfo.getUserType() == 0) { // 手动
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true)
                    .setTitle("松鼠记账")
                    .setMessage("此条账目将被删除，并且无法恢复")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ContentValues values = new ContentValues();
                            // Deletion is a soft delete: isDel 1 hides the row and updateState 2
                            // marks it as a deletion to sync.
                            values.put("isDel", 1);
                            values.put("updateState", 2);
                            values.put("isUpdate", 0);
                            values.put("updateTime", System.currentTimeMillis());
                            // DbManger reports success as a boolean; only on success are listeners
                            // notified, the view reloaded and sync started.
                            boolean isdel = DbManger.getInstence().updateData("ACCOUNT", values, "_id=?", new String[]{mInfo.get_id() + ""});
                            if (isdel) {
                                // Notifies the application-wide listeners that an account record
                                // was removed; null is passed as the record.
                                MeApplication.getApplication().notifyAccountDelect(null);
                                showToast("删除成功！");
                                initDate();
                                startService(new Intent(UserAccountActivity.this, SyncUploadService.class));
                                setResult(14);
                            } else {
                                ToastUtils.showToast("删除失败,请稍后再试...");
                            }
                        }
                    }).create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true).setTitle("删除条目");
            // The prompt depends on type: transfers and loans warn that linked records go too,
            // since they are removed through their shared bindId.
            if (mInfo.getType() == 0 || mInfo.getType() == 1) {
                builder.setMessage("您将要删除此条转账记录，那么与之相关的另一条转账记录也将被删除，您确定吗？");
            } else if (mInfo.getType() == 2) {
                builder.setMessage("您将要删除此条借入记录，那么与之相关的还款记录也将被删除，您确定吗？");
            } else if (mInfo.getType() == 4) {
                builder.setMessage("您将要删除此条借出记录，那么与之相关的收款记录也将被删除，您确定吗？");
            } else if (mInfo.getType() == 3) {
                builder.setMessage("此条还款记录将被删除，您确定吗？");
            } else if (mInfo.getType() == 5) {
                builder.setMessage("此条收款记录将被删除，您确定吗？");
            } else if (mInfo.getType() == 6) {
                builder.setMessage("此条余额调整记录将被删除，您确定吗？");
            }
            builder.setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Types 0, 1, 2 and 4 delete every row that shares this entry's bindId, such
                    // as both sides of a transfer.
                    if (mInfo.getType() == 0 || mInfo.getType() == 1 || mInfo.getType() == 2 || mInfo.getType() == 4) {
                        // 根据bindId将相关联的记录更新标记为已删除
                        ContentValues values = new ContentValues();
                        values.put("isDel", 1);
                        values.put("isUpdate", 0);
                        values.put("updateTime", System.currentTimeMillis());
                        values.put("updateState", 2);
                        // Restricting to isDel=0 leaves rows that were already deleted untouched,
                        // so the count covers only live rows.
                        int count = updateData("AccountDetail", values, "bindId=? and isDel=0",
                                new String[]{getUserAccountBindIdById(mInfo.get_id()) + ""});
                        showToast("删除了" + count + "条记录");
                        initDate();
                        setResult(14);
                    } else if (mInfo.getType() == 3 || mInfo.getType() == 5 || mInfo.getType() == 6) {
                        ContentValues values = new ContentValues();
                        values.put("isDel", 1);
                        values.put("isUpdate", 0);
                        values.put("updateTime", System.currentTimeMillis());
                        values.put("updateState", 2);
                        int count = updateData("AccountDetail", values,
                                "_id=?", new String[]{mInfo.get_id() + ""});
                        showToast("删除了" + count + "条记录");
                        initDate();
                        setResult(14);
                    }
                    // Sync starts after the dialog's delete whatever the type, including one that
                    // matched neither branch.
                    startService(new Intent(UserAccountActivity.this, SyncUploadService.class));
                }
            }).create().show();
        }
    }

    /*
    * 根据id获取此条数的bindId
    * */
    private int getUserAccountBindIdById(int _id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Only live rows of the current user match, so a deleted or foreign entry yields the -1
        // default.
        String sql = "select bindId"
                + " from AccountDetail"
                + " where isDel=0 and "
                + "userId=" + Utils.getUserId() + " and "
                + "_id=" + _id;
        Cursor cursor = db.rawQuery(sql, null);
        int bindId = -1;
        if (null != cursor) {
            // If several rows matched, the last one read wins.
            while (cursor.moveToNext()) {
                bindId = cursor.getInt(0);
            }
            cursor.close();
        }
        return bindId;
    }

    public int updateData(String tableName, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Returns the number of rows changed, which the delete dialog shows in its toast.
        return db.update(tableName, values, where, args);
    }

    @Override
    public void onUserChange() {
        super.onUserChange();
        // After the signed-in user changes, the account data is reloaded for the same account id.
        initDate();
    }
}
