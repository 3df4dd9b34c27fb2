/*
 * Shows every live record of type 4 or 5 that the current user has tied to the bindId passed in
 * the launching Intent, and lets the user add, edit or soft-delete those records. initDate runs
 * getDate on an io thread. On the main thread it then refills the adapter's list, shows the name
 * and the negated sum of the amounts, and closes the screen when no record remains. Edits, deletes
 * and new collections all start child screens with request code 14. A returning result code 14
 * reloads the list and passes 14 on to this screen's own caller through setResult. Deletes only
 * set flags on rows and then start SyncUploadService.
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
import com.lanvolin.squirrelaccountbook.adapter.MyJieChuDetailAdapter;
import com.lanvolin.squirrelaccountbook.bean.MyJieChuDetailListInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.dialog.UserAccountEditDialog;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.NomalInterfaceImp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的借出中的某一个人的详细收款记录
 */

public class MyJieChuDetailActivity extends BaseActivity implements View.OnClickListener,MyJieChuDetailAdapter.OnItemClickListener {

    private RecyclerView mRecycleView;
    private MyJieChuDetailAdapter mAdapter;
    /**
     * Handed to the adapter when the adapter is built; the field is never reassigned, only
     * refilled in place in onNext before notifyDataSetChanged.
     */
    private List<MyJieChuDetailListInfo> mDateList = new ArrayList<MyJieChuDetailListInfo>();
    private ImageButton mIb_back;
    private TextView mTv_Money;
    private ImageView mIv_tanhao;
    private UserAccountDetailInfo mDetailInfo = null;
    private TextView mTv_name;
    private FloatingActionButton mFlb_shoukuan;
    /**
     * -1 means the Intent carried no bindId, and initDate then finishes the screen without
     * querying.
     */
    private int mBindId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjiechudetial);

        initView();
        initDate();
    }

    private void initView() {
        mBindId = getIntent().getIntExtra("bindId",-1);

        mRecycleView = (RecyclerView) findViewById(R.id.myjiechudetail_rv_main);
        mTv_Money = (TextView) findViewById(R.id.myjiechudetail_tv_money);
        mTv_name = (TextView) findViewById(R.id.myjiechudetail_tv_name);
        mIb_back = (ImageButton) findViewById(R.id.myjiechudetail_ib_back);
        mIv_tanhao = (ImageView) findViewById(R.id.myjiechudetail_iv_tanhao);
        mFlb_shoukuan = (FloatingActionButton) findViewById(R.id.myjiechudetail_flb_shoukuan);

        //线性管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(manager);

        //设置item动画
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.addOnScrollListener(new NomalInterfaceImp.FloatingActionButtonWithRecycleView(mFlb_shoukuan));
        mAdapter = new MyJieChuDetailAdapter(this,mDateList,this);
        mRecycleView.setAdapter(mAdapter);

        mFlb_shoukuan.setOnClickListener(this);
        mIb_back.setOnClickListener(this);
        mIv_tanhao.setOnClickListener(this);
    }

    private void initDate() {
        if (mBindId != -1){
            // The query runs on the io scheduler into a new list, and the adapter's list and the
            // UI are updated on the main thread.
            Observable.just(mBindId).map(new Func1<Integer, List<MyJieChuDetailListInfo>>() {
                @Override
                public List<MyJieChuDetailListInfo> call(Integer integer) {
                    return getDate();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<MyJieChuDetailListInfo>>() {
                        @Override
                        public void onCompleted() {

                        }

                        // An exception thrown during the query or while handling its result ends
                        // up here and is dropped, leaving the previous list and balance on screen.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<MyJieChuDetailListInfo> myJieChuListInfos) {
                            mDateList.clear();
                            mDateList.addAll(myJieChuListInfos);
                            mAdapter.notifyDataSetChanged();
                            // An empty result means every record for this bindId is gone, for
                            // example after deleting the loan record, so the screen finishes
                            // instead of showing an empty page.
                            if (myJieChuListInfos.size() != 0){
                                double all = 0;
                                for (MyJieChuDetailListInfo myJieChuListInfo : myJieChuListInfos)
                                {
                                    // Every money string must parse as a double, and the amounts
                                    // are summed with whatever signs they were stored with.
                                    all += Double.parseDouble(myJieChuListInfo.getMoney());
                                }
                                // The shown balance is the sum negated: amounts -1000 and 300 give
                                // all = -700 and show 700, while amounts -100 and 300 give all =
                                // 200 and show -200.
                                mTv_Money.setText(Utils.formatMoney(""+(0-all)));
                                // The name comes from the first row, since every row in the result
                                // shares the same bindId.
                                mTv_name.setText(myJieChuListInfos.get(0).getBindName());
                                // The warning icon is shown only when the displayed balance is
                                // below zero, as in the -200 case; tapping it opens the
                                // explanation dialog.
                                if ((0-all) < 0){
                                    mIv_tanhao.setVisibility(View.VISIBLE);
                                }else {
                                    mIv_tanhao.setVisibility(View.GONE);
                                }
                            }else {
                                finish();
                            }

                        }
                    });
        }else {
            finish();
        }



    }

    /**
     * Builds a new list from a direct query and touches no views, so it can run off the main
     * thread. Type 4 rows become type 0, which onItemClick treats as the loan itself, and type 5
     * rows become type 1. Rows arrive in SQLite's own order because there is no ORDER BY.
     */
    private List<MyJieChuDetailListInfo> getDate() {
        List<MyJieChuDetailListInfo> dateList = new ArrayList<MyJieChuDetailListInfo>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from AccountDetail where userId="+ Utils.getUserId() + " and isDel=0 and type in(4,5) and bindId="+mBindId;
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor != null){
            while (cursor.moveToNext()){
                MyJieChuDetailListInfo info = new MyJieChuDetailListInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                info.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));//绑定用户的名字
                info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                info.setTextinfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                info.setTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                if (cursor.getInt(cursor.getColumnIndex("type")) == 4){
                    info.setType(0);
                }else {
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
            case R.id.myjiechudetail_ib_back:
                finish();
                break;
            case R.id.myjiechudetail_iv_tanhao:
                showHintDialog("借出");
                break;
            case R.id.myjiechudetail_flb_shoukuan:
                // Passes the same bindId on to the collection screen. Request code 14 pairs with
                // onActivityResult, which tests only the result code.
                startActivityForResult(
                        new Intent(this,MyShouKuanActivity.class)
                                .putExtra("bindId",mBindId),
                        14);
                break;
        }
    }

    /**
     * type selects the message: "借出" gives the lending text and any other value gives the
     * borrowing text; this screen only ever passes "借出".
     */
    private void showHintDialog(String type) {
        AlertDialog.Builder buildr = new AlertDialog.Builder(this);
        buildr.setTitle("为什么出现负数");
        if (type.equals("借出")){
            buildr.setMessage("当借出金额出现负数，说明您收款金额已多于借出金额，如多出部分为借款利息，建议您修改收款金额为借出金额，并另计一笔收入为“利息”");
        }else {
            buildr.setMessage("当借入金额出现负数，说明您还款金额已多于借入金额，如多出部分为借款利息，建议您修改还款金额为借入金额，并另计一笔支出为“利息”");
        }
        buildr.setPositiveButton("关闭", null).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is tested, so any child finishing with 14 triggers a reload, and
        // setResult(14) lets the screen that opened this one refresh too.
        if (resultCode == 14){
            initDate();
            setResult(14);
        }
    }

    @Override
    public void onItemClick(final MyJieChuDetailListInfo info) {
        // The dialog's callbacks receive their own record argument, which is ignored; both
        // branches act on the info captured from the clicked row.
        UserAccountEditDialog editDialog = new UserAccountEditDialog(this);
        editDialog.show();
        editDialog.setOnEditClick(new UserAccountEditDialog.EditClick() {
            @Override
            public void onEditButtonClick(UserAccountDetailListInfo mInfo) {
                if (info.getType() == 0){//是一条借出记录
                    // Type 0 rows open UpdateJieKuanActivity and all others open
                    // MyUpdateShouKuanActivity; both receive the row's _id as "id" and report back
                    // under request code 14.
                    startActivityForResult(
                            new Intent(MyJieChuDetailActivity.this,UpdateJieKuanActivity.class)
                                    .putExtra("id",info.get_id()),
                            14);
                }else {
                    startActivityForResult(
                            new Intent(MyJieChuDetailActivity.this,MyUpdateShouKuanActivity.class)
                                    .putExtra("id",info.get_id()),
                            14);
                }

            }

            @Override
            public void onDelButtonClick(UserAccountDetailListInfo mInfo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyJieChuDetailActivity.this);
                builder.setCancelable(true)
                        .setTitle("松鼠记账");
                // The warning depends on the type because deleting a loan record marks every row
                // that shares its bindId, not just this one.
                if (info.getType() == 0){
                    builder.setMessage("您将要删除此条借出记录，那么与之相关的收款记录也将被删除，您确定吗？");
                }else
                {
                    builder.setMessage("此条收款记录将被删除，您确定吗？");
                }
                builder.setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (info.getType() == 0){//是一条借出记录
                                    // Deletion is soft: isDel=1 hides the row from every query in
                                    // this screen, and the update fields are set before the upload
                                    // service is started at the end.
                                    ContentValues values = new ContentValues();
                                    values.put("isDel",1);
                                    values.put("updateState",2);
                                    values.put("isUpdate",0);
                                    values.put("updateTime", System.currentTimeMillis());
                                    // The loan's bindId is looked up again from its _id, then
                                    // every row with that bindId and isDel=0 is marked, so a loan
                                    // with two collections reports 3 deleted rows.
                                    int count = updateData("AccountDetail",values,"bindId=? and isDel=0",new String[]{getUserAccountBindIdById(info.get_id())+""});
                                    showToast("删除了"+count+"条记录");

                                    // initDate only schedules the reload, so setResult(14) runs
                                    // before the query finishes. When the reload then finds no
                                    // rows and finishes the screen, the caller still receives 14.
                                    initDate();
                                    setResult(14);
                                }else {
                                    ContentValues values = new ContentValues();
                                    values.put("isDel",1);
                                    values.put("updateState",2);
                                    values.put("isUpdate",0);
                                    values.put("updateTime", System.currentTimeMillis());
                                    // Only this one collection row is matched by its _id, so the
                                    // toast normally reports 1.
                                    int count = updateData("AccountDetail",values,"_id=?",new String[]{info.get_id()+""});
                                    showToast("删除了"+count+"条记录");
                                    initDate();
                                    setResult(14);
                                }
                                // Started after either branch, once the local rows have already
                                // been updated.
                                startService(new Intent(MyJieChuDetailActivity.this,SyncUploadService.class));
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Returns the bindId of the live row with this _id for the current user, or -1 when nothing
     * matches; if several rows were read, the value from the last one wins.
     */
    private int getUserAccountBindIdById(int _id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select bindId from AccountDetail where isDel=0 and userId=" + Utils.getUserId() + " and _id=" + _id;
        Cursor cursor = db.rawQuery(sql,null);
        int bindId = -1;
        if (cursor != null){
            while (cursor.moveToNext()){
                bindId = cursor.getInt(0);
            }
            cursor.close();
        }
        return bindId;
    }

    /**
     * 通过条件来修改
     * @param whereClause SQL where语句，不包括"where"
     * @param whereArgs args数组，args里的值按顺序替换where语句中的"?"
     * @return 修改的条数
     */
    public int updateData(String tableName, ContentValues values,String whereClause,String[] whereArgs){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        return db.update(tableName,values,whereClause,whereArgs);
    }
}
