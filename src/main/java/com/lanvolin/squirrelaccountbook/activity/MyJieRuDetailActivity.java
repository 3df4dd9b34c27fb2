/*
 * Shows the current user's non-deleted AccountDetail rows of type 2 or 3 whose bindId equals the
 * "bindId" intent extra, and puts the sum of their money into a header total. initView must run
 * before initDate, because initDate's subscriber writes to the views and to the adapter built
 * there. Tapping a row opens an edit dialog: its edit branch launches an editor activity, and its
 * delete branch soft-deletes rows, reloads and starts SyncUploadService. A child activity
 * finishing with result code 14 triggers a reload, and this activity then also sets result 14 for
 * its own caller. The screen closes itself when the extra is missing or the query returns no rows.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.MyJieRuDetailAdapter;
import com.lanvolin.squirrelaccountbook.bean.MyJieRuDetailListInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.dialog.UserAccountEditDialog;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 借入详情
 */
public class MyJieRuDetailActivity extends BaseActivity implements View.OnClickListener, MyJieRuDetailAdapter.OnItemClickListener {

    private RecyclerView mRecycleView;
    private MyJieRuDetailAdapter mAdapter;
    /**
     * The adapter holds this same list object, so reloads change its contents in place rather than
     * replacing the reference.
     */
    private List<MyJieRuDetailListInfo> mDateList = new ArrayList<>();
    private TextView mTv_Money;
    private TextView mTv_name;
    private ImageButton mIb_back;
    private ImageView mIv_tanhao;
    private FloatingActionButton mFlb_huankuan;
    /**
     * Stays -1 when the intent carries no "bindId" extra, and initDate then finishes the activity
     * instead of querying.
     */
    private int mBindId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjierudetial);
        initView();
        initDate();
    }

    private void initView() {
        // Must be read before initDate, which builds its query from this value.
        mBindId = getIntent().getIntExtra("bindId", -1);
        mRecycleView = (RecyclerView) findViewById(R.id.myjierudetail_rv_main);
        mTv_Money = (TextView) findViewById(R.id.myjierudetail_tv_money);
        mTv_name = (TextView) findViewById(R.id.myjierudetail_tv_name);
        mIb_back = (ImageButton) findViewById(R.id.myjierudetail_ib_back);
        mIv_tanhao = (ImageView) findViewById(R.id.myjierudetail_iv_tanhao);
        mFlb_huankuan = (FloatingActionButton) findViewById(R.id.myjierudetail_flb_main);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MyJieRuDetailAdapter(this, mDateList, this);
        mRecycleView.setAdapter(mAdapter);
        mIb_back.setOnClickListener(this);
        mFlb_huankuan.setOnClickListener(this);
        mIv_tanhao.setOnClickListener(this);
    }

    /**
     * Called from onCreate, onActivityResult and both delete paths; each call reloads the whole
     * list from the database.
     */
    private void initDate() {
        if (mBindId != -1) {
            // getDate runs on the io thread and fills a new list, which onNext puts into the
            // adapter's list on the main thread.
            Observable.just(mBindId).map(new Func1<Integer, List<MyJieRuDetailListInfo>>() {
                @Override
                public List<MyJieRuDetailListInfo> call(Integer integer) {
                    return getDate();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<MyJieRuDetailListInfo>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<MyJieRuDetailListInfo> myJieRuListInfos) {
                            // Clearing and refilling the shared list, then notifying, is what lets
                            // the adapter built in initView show the new rows.
                            mDateList.clear();
                            mDateList.addAll(myJieRuListInfos);
                            mAdapter.notifyDataSetChanged();
                            if (myJieRuListInfos.size() != 0) {
                                // Money is stored as text and parsed per row, so rows holding
                                // "500" and "-200" give all = 300.0, which is passed to
                                // Utils.formatMoney as "300.0".
                                double all = 0;
                                for (MyJieRuDetailListInfo myJieRuListInfo : myJieRuListInfos) {
                                    all += Double.parseDouble(myJieRuListInfo.getMoney());
                                }
                                mTv_Money.setText(Utils.formatMoney("" + all));
                                // The header name comes from the first row; every row matched the
                                // same bindId.
                                mTv_name.setText(myJieRuListInfos.get(0).getBindName());
                                // A negative total shows the icon whose click opens the
                                // explanation dialog.
                                if (all < 0) {
                                    mIv_tanhao.setVisibility(View.VISIBLE);
                                } else {
                                    mIv_tanhao.setVisibility(View.GONE);
                                }

                            } else {
                                // No rows left, for example after deleting the last ones, closes
                                // the screen rather than showing an empty list.
                                finish();
                            }
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Runs on the io scheduler from initDate and always returns a list, empty when nothing matches
     * or the cursor is null.
     */
    private List<MyJieRuDetailListInfo> getDate() {
        List<MyJieRuDetailListInfo> dateList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from AccountDetail where userId=" + Utils.getUserId() + " and isDel=0 and type in(2,3) and bindId=" + mBindId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MyJieRuDetailListInfo info = new MyJieRuDetailListInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                info.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                info.setTextinfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                info.setTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                // Stored type 2 becomes item type 0 and anything else becomes 1; the query only
                // admits 2 and 3, so 3 maps to 1. onItemClick branches on this value.
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                if (type == 2) {
                    info.setType(0);
                } else {
                    info.setType(1);
                }
                dateList.add(info);
            }
            cursor.close();
        }
        return dateList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myjierudetail_ib_back:
                finish();
                break;
            case R.id.myjierudetail_iv_tanhao:
                // Shows the warning text for this screen; the other message belongs to the "借出"
                // argument.
                showHintDialog("借入");
                break;
            case R.id.myjierudetail_flb_main:
                // Request code 14 is sent, but onActivityResult reacts to result code 14, whatever
                // the request.
                startActivityForResult(new Intent(this, MyHuanKuanActivity.class)
                        .putExtra("bindId", mBindId), 14);
                break;

        }
    }

    private void showHintDialog(String type) {
        AlertDialog.Builder buildr = new AlertDialog.Builder(this);
        buildr.setTitle("为什么出现负数");
        if (type.equals("借出")) {
            buildr.setMessage("当借出金额出现负数，说明您收款金额已多于借出金额，如多出部分为借款利息，建议您修改收款金额为借出金额，并另计一笔收入为“利息”");
        } else {
            buildr.setMessage("当借入金额出现负数，说明您还款金额已多于借入金额，如多出部分为借款利息，建议您修改还款金额为借入金额，并另计一笔支出为“利息”");
        }
        buildr.setPositiveButton("关闭", null).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 14 reloads; setResult(14) passes the change on to the activity that
        // opened this one.
        if (resultCode == 14) {
            initDate();
            setResult(14);
        }
    }

    @Override
    public void onItemClick(final MyJieRuDetailListInfo info) {
        // Both dialog actions work from the captured row info, not from the value the dialog
        // passes back.
        UserAccountEditDialog editDialog = new UserAccountEditDialog(this);
        editDialog.show();
        editDialog.setOnEditClick(new UserAccountEditDialog.EditClick() {
            @Override
            public void onEditButtonClick(UserAccountDetailListInfo mInfo) {
                // Item type 0 (stored type 2) opens UpdateJieKuanActivity; type 1 opens
                // MyUpdateHuanKuanActivity; both receive the row's _id.
                if (info.getType() == 0) {
                    startActivityForResult(new Intent(MyJieRuDetailActivity.this, UpdateJieKuanActivity.class)
                            .putExtra("id", info.get_id()), 14);
                } else {
                    startActivityForResult(new Intent(MyJieRuDetailActivity.this, MyUpdateHuanKuanActivity.class)
                            .putExtra("id", info.get_id()), 14);
                }
            }

            @Override
            public void onDelButtonClick(UserAccountDetailListInfo mInfo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyJieRuDetailActivity.this);
                builder.setCancelable(true)
                        .setTitle("松鼠记账");
                if (info.getType() == 0) {
                    builder.setMessage("您将要删除此条借入记录，那么与之相关的还款记录也将被删除，您确定吗？");
                } else {
                    builder.setMessage("此条还款记录将被删除，您确定吗？");
                }
                builder.setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // For an item of type 0, the row's bindId is looked up and every
                                // non-deleted AccountDetail row with that bindId, of any type, is
                                // soft-deleted. For example, one type-2 row and two type-3 rows
                                // under the same bindId give count = 3.
                                if (info.getType() == 0) {
                                    ContentValues values = new ContentValues();
                                    // Rows stay in the table; isDel=1 hides them from every query
                                    // in this code, and the flags plus updateTime are what the
                                    // delete writes for the upload.
                                    values.put("isDel", 1);
                                    values.put("updateState", 2);
                                    values.put("isUpdate", 0);
                                    values.put("updateTime", System.currentTimeMillis());
                                    int count = updateData("AccountDetail", values,
                                            "bindId=? and isDel=0", new String[]{"" + getUserAccountBindIdById(info.get_id())});
                                    showToast("删除了" + count + "条记录");
                                    // Reloading after the update means that deleting everything
                                    // under the bindId finishes the screen through the empty-list
                                    // branch.
                                    initDate();
                                    setResult(14);
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put("isDel", 1);
                                    values.put("updateState", 2);
                                    values.put("isUpdate", 0);
                                    values.put("updateTime", System.currentTimeMillis());
                                    // A type-1 item deletes only its own row, matched by _id.
                                    int i = updateData("AccountDetail", values, "_id=?", new String[]{"" + info.get_id()});
                                    showToast("删除了" + i + "条记录");
                                    initDate();
                                    setResult(14);
                                }
                                // Started after either delete so the changed rows are uploaded.
                                startService(new Intent(MyJieRuDetailActivity.this, SyncUploadService.class));
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Returns the bindId of the last matching row, or -1 when the row is missing or already
     * deleted.
     */
    private int getUserAccountBindIdById(int _id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select bindId from AccountDetail where isDel=0 and userId=" + Utils.getUserId()
                + " and _id=" + _id;
        Cursor cursor = db.rawQuery(sql, null);
        int bindId = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                bindId = cursor.getInt(0);
            }
            cursor.close();
        }
        return bindId;
    }

    /**
     * Returns the number of rows that SQLiteDatabase.update changed, which the delete toasts
     * report.
     */
    public int updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        return db.update(tableName, values, whereClause, whereArgs);
    }
}
