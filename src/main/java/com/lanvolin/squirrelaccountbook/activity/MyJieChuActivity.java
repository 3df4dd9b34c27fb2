/*
 * Lists money lent out, one row per bindId, with a total above the list. initDate runs getDate on
 * an io thread, which sums the user's undeleted type 4 and 5 AccountDetail rows per bindId. It
 * also fills each group's note and time from one of its type 4 rows. The main thread then refills
 * the adapter's list and shows the negated sum. The floating button opens CreateJieKuanActivity
 * and a row opens MyJieChuDetailActivity, both with request code 14. A result code of 14 reloads
 * the list and is passed on to this screen's caller.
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
import com.lanvolin.squirrelaccountbook.adapter.MyJieChuAdapter;
import com.lanvolin.squirrelaccountbook.bean.MyJieChuListInfo;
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
 * Description:我的借出列表
 */
public class MyJieChuActivity extends BaseActivity implements View.OnClickListener,MyJieChuAdapter.OnItemClickListener {
    private RecyclerView mRecycleView;
    private MyJieChuAdapter mAdapter;
    /**
     * Shared with the adapter, which received it in initView. It is cleared and refilled in place,
     * never reassigned, so notifyDataSetChanged sees the new rows.
     */
    private List<MyJieChuListInfo> mDateList=new ArrayList<>();
    private TextView mTv_allMoney;
    private FloatingActionButton mFlb_add ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjiechu);
        initView();
        initDate();
    }

    private void initView(){
        setTitle("我的借出", 0);
        mRecycleView= (RecyclerView) findViewById(R.id.myjiechu_rv_main);
        mTv_allMoney= (TextView) findViewById(R.id.myjiechu_tv_zonge);
        mFlb_add= (FloatingActionButton) findViewById(R.id.myjiechu_flb_add);
        mFlb_add.setOnClickListener(this);

        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.addOnScrollListener(new NomalInterfaceImp.FloatingActionButtonWithRecycleView(mFlb_add));


        mAdapter=new MyJieChuAdapter(this,mDateList,this);
        mRecycleView.setAdapter(mAdapter);

    }

    private void initDate() {
        // The query runs on the io scheduler into a new list; the adapter's list and the total
        // are updated on the main thread.
        Observable.just(Utils.getUserId()).map(new Func1<Integer, List<MyJieChuListInfo>>() {
            @Override
            public List<MyJieChuListInfo> call(Integer integer) {
                return getDate(integer);
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<MyJieChuListInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<MyJieChuListInfo> myJieChuListInfos) {
                //刷新数据
                mDateList.clear();
                mDateList.addAll(myJieChuListInfos);
                mAdapter.notifyDataSetChanged();
                double all=0;
                for(MyJieChuListInfo myJieChuListInfo:myJieChuListInfos){
                    // Each money value is a SQL sum read as text. For example, groups of "-300"
                    // and "-200" give all = -500.0, which is shown as formatMoney("500.0").
                    all+=Double.parseDouble(myJieChuListInfo.getMoney());
                }
                //借出的金额加起来后取反显示
                mTv_allMoney.setText(Utils.formatMoney(""+(0-all)));
            }
        });
    }

    private List<MyJieChuListInfo> getDate(int userId) {
        List<MyJieChuListInfo> dateList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // _id and userId are not aggregated, so SQLite takes them from one row of each bindId
        // group. sm is the group's total over types 4 and 5.
        String sql = "select sum(money) as sm,bindId,bindName,_id,userId from AccountDetail" +
                " where userId=" + userId + " and isDel=0 and type in(4,5) group by bindId";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MyJieChuListInfo info = new MyJieChuListInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                info.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                info.setMoney(cursor.getString(cursor.getColumnIndex("sm")));
                dateList.add(info);
            }
            cursor.close();
        }
       // Runs one extra query per group. limit 0,1 with no ORDER BY takes whichever type 4 row
       // SQLite returns first. A group with no type 4 row keeps its note and time unset.
       for(MyJieChuListInfo info:dateList){
           sql="select textInfo,localCreateTime from AccountDetail" +
                   " where userId=" + userId + " and isDel=0 and type=4 and bindId="+info.getBindId()+" limit 0,1";
           cursor = db.rawQuery(sql, null);
           if(cursor!=null){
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
            case R.id.myjiechu_flb_add:
                // Request code 14 pairs with the result-code check in onActivityResult.
                startActivityForResult(new Intent(this, CreateJieKuanActivity.class).putExtra("type", 1), 14);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 14 triggers a reload. Passing 14 up lets the screen that opened this
        // one refresh as well.
        if(resultCode==14){
            initDate();
            setResult(14);
        }
    }

    @Override
    public void onItemClick(MyJieChuListInfo info) {
        // Uses the same request code as the add button, so returning from the detail screen with
        // 14 also reloads the list.
        startActivityForResult(  new Intent(this,MyJieChuDetailActivity.class).putExtra("bindId",info.getBindId())
                ,14);
    }
}
