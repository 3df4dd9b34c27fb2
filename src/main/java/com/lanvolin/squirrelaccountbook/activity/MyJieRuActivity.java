/*
 * Lists, for each bindId, the summed amount of the current user's live type 2 and type 3 records,
 * plus a grand total, and opens detail or create screens from the list. initDate runs getDate on
 * an io thread and refills the adapter's list on the main thread. getDate first groups and sums
 * the rows, then runs one extra query per group to fetch a note and a time. Child screens are
 * started with request code 14, and a returned result code 14 reloads the list and forwards 14 to
 * this screen's caller.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.MyJieRuAdapter;
import com.lanvolin.squirrelaccountbook.bean.MyJieRuListInfo;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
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
 * 我的借入 界面
 */

public class MyJieRuActivity extends BaseActivity implements View.OnClickListener, MyJieRuAdapter.OnItemClickListener {

    private RecyclerView mRecycleView;
    private MyJieRuAdapter mAdapter;
    /**
     * Passed to the adapter at construction; the field is never reassigned, only cleared and
     * refilled in onNext.
     */
    private List<MyJieRuListInfo> mDateList = new ArrayList<MyJieRuListInfo>();
    private TextView mTv_allMoney;
    private FloatingActionButton mFlb_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjieru);

        initView();
        initDate();
    }

    private void initView() {
        setTitle("我的借入", 0);

        mRecycleView = (RecyclerView) findViewById(R.id.myjieru_rv_main);
        mTv_allMoney = (TextView) findViewById(R.id.mujieru_tv_zonge);
        mFlb_add = (FloatingActionButton) findViewById(R.id.myjieru_flb_add);
        mFlb_add.setOnClickListener(this);

        //线性管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(manager);

        //设置item动画
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.addOnScrollListener(new NomalInterfaceImp.FloatingActionButtonWithRecycleView(mFlb_add));
        mAdapter = new MyJieRuAdapter(MyJieRuActivity.this,mDateList,MyJieRuActivity.this);
        mRecycleView.setAdapter(mAdapter);
    }

    private void initDate() {
        // The user id is read on the calling thread and reaches the io-thread map as integer.
        Observable.just(Utils.getUserId()).map(new Func1<Integer, List<MyJieRuListInfo>>() {
            @Override
            public List<MyJieRuListInfo> call(Integer integer) {
                return getDate(integer);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MyJieRuListInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<MyJieRuListInfo> myJieRuListInfos) {
                        mDateList.clear();
                        mDateList.addAll(myJieRuListInfos);
                        mAdapter.notifyDataSetChanged();
                        // An empty result is kept rather than closing the screen: the list empties
                        // and the total is formatted from 0.0. The total is the plain sum of the
                        // group sums, not negated, so groups of 500 and -200 show 300.
                        double all = 0;
                        for (MyJieRuListInfo myJieRuListInfo : myJieRuListInfos)
                        {
                            all += Double.parseDouble(myJieRuListInfo.getMoney());
                        }
                        mTv_allMoney.setText(Utils.formatMoney(all+""));
                    }
                });
    }

    private List<MyJieRuListInfo> getDate(int userId) {
        List<MyJieRuListInfo> dateList = new ArrayList<MyJieRuListInfo>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Grouping by bindId gives one row per person, with sum(money) returned as sm. _id, userId
        // and bindName are bare columns, so SQLite takes them from one row of each group.
        String sql = "select sum(money) as sm,bindId,bindName,_id,userId from AccountDetail where userId="+userId+" and isDel=0 and type in(2,3) group by bindId";
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor != null){
            while (cursor.moveToNext()){
                MyJieRuListInfo info = new MyJieRuListInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                info.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                info.setMoney(cursor.getString(cursor.getColumnIndex("sm")));//借款总额

                dateList.add(info);
            }
            cursor.close();
        }
        
        // Runs one extra query per group: textInfo and localCreateTime come from the first type 2
        // row SQLite returns for that bindId (limit 0,1 with no ORDER BY). A group holding only
        // type 3 rows leaves both fields unset.
        for (MyJieRuListInfo info : dateList)
        {
            sql = "select textInfo,localCreateTime from AccountDetail where userId="+userId+" and isDel=0 and type=2 and bindId="+info.getBindId()+" limit 0,1";
            cursor = db.rawQuery(sql,null);
            if (cursor != null){
                while (cursor.moveToNext()){
                    info.setTextinfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                    info.setTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                }
                cursor.close();
            }
        }
        return dateList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myjieru_flb_add:
                // type 0 is passed to CreateJieKuanActivity, and request code 14 ties its result
                // to the refresh in onActivityResult.
                startActivityForResult(
                        new Intent(this,CreateJieKuanActivity.class)
                                .putExtra("type",0),
                        14);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, and setResult(14) lets the screen that opened this one
        // refresh as well.
        if (resultCode == 14){
            initDate();
            setResult(14);
        }
    }

    @Override
    public void onItemClick(MyJieRuListInfo info) {
        // Opens the detail screen with the group's bindId under request code 14, so changes made
        // there refresh this list when the detail screen returns 14.
        startActivityForResult(
                new Intent(MyJieRuActivity.this, MyJieRuDetailActivity.class)
                        .putExtra("bindId", info.getBindId()),
                14);
    }
}
