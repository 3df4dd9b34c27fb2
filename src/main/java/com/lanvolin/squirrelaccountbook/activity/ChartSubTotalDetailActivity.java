/*
 * Shows a year's overview as twelve monthly rows. For the selected year, a background task asks
 * AccountDbManger for each month's expense and income, and the main thread then swaps the results
 * into the list the adapter displays. The year starts from MeApplication.mCalendar, and the left
 * and right arrows step it by one, each step starting a new query. initView must run before
 * initDate, because initDate attaches the adapter to the RecyclerView that initView looks up.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.DateSumAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.DatesumInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 总览详情
 */
public class ChartSubTotalDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRv_main;
    private TextView mTv_year;
    /**
     * Read once when the activity is created; both the title and every query use this value.
     */
    private int mYear = MeApplication.mCalendar.get(Calendar.YEAR);
    private DateSumAdapter mAdapter;
    /**
     * The same list instance is handed to DateSumAdapter, so results are cleared and refilled in
     * place rather than replaced.
     */
    private List<DatesumInfo> mList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_sub_total_detail);
        setTitle("总览详情", 0);
        initView();
        initDate();
    }

    private void initView() {
        mRv_main = (RecyclerView) findViewById(R.id.datesumfm_lv_main);
        mRv_main.setLayoutManager(new LinearLayoutManager(this));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        mRv_main.setHasFixedSize(true);
        mTv_year = (TextView) findViewById(R.id.datesumfm_tv_year);
        ImageView mIv_left = (ImageView) findViewById(R.id.datesumfm_iv_left);
        ImageView mIv_right = (ImageView) findViewById(R.id.datesumfm_iv_right);
        mTv_year.setText(mYear + "");
        mIv_left.setOnClickListener(this);
        mIv_right.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        mAdapter = new DateSumAdapter(this, mList);
        mRv_main.setAdapter(mAdapter);
        refrch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.datesumfm_iv_left:
                // There is no bound on the year; each click launches its own query even if an
                // earlier one is still running.
                mYear--;
                mTv_year.setText(mYear + "");
                refrch();

                break;
            case R.id.datesumfm_iv_right:
                mYear++;
                mTv_year.setText(mYear + "");
                refrch();
                break;
        }

    }

    private void refrch() {
        // Captures the year at call time so that a late result can be recognised as stale in
        // onNext.
        final int year = mYear;
        Observable observable =
                rx.Observable.create(new rx.Observable.OnSubscribe<List<DatesumInfo>>() {
                    @Override
                    public void call(Subscriber<? super List<DatesumInfo>> subscriber) {
                            AccountDbManger mAccountDbManger = AccountDbManger.getInstence();
                            List<DatesumInfo> mTempList = new ArrayList<>();
                            // The loop index is zero-based and is passed as the month to the
                            // database calls, while the label is one-based; for example, i = 0
                            // queries month 0 and is labelled "1月".
                            for (int i = 0; i < 12; i++) {
                                DatesumInfo info = new DatesumInfo();
                                info.setTime((i + 1) + "月");
                                double out = mAccountDbManger.getMonthCost(year, i);
                                double in = mAccountDbManger.getMonthInput(year, i);
                                info.setOut(Utils.formatMoney(out + ""));
                                info.setIn(Utils.formatMoney(in + ""));
                                // The month balance is income minus expense; for example, in = 500
                                // and out = 320 give 180, which is then passed through
                                // Utils.formatMoney.
                                info.setMonth(Utils.formatMoney((in - out) + ""));
                                // The last column is getTotalInputAll minus getTotalCastAll for
                                // the same year and month index.
                                info.setAll(Utils.formatMoney((mAccountDbManger.getTotalInputAll(year, i) - mAccountDbManger.getTotalCastAll(year, i)) + ""));
                                mTempList.add(info);
                            }
                            subscriber.onNext(mTempList);
                        subscriber.onCompleted();
                    }
                });
        Subscriber<List<DatesumInfo>> Subscriber = new Subscriber<List<DatesumInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                closeProgress();
            }

            @Override
            public void onNext(List<DatesumInfo> monthCollectInfos) {
                closeProgress();
                // If the user changed the year while this query ran, this result is dropped. For
                // example, clicking left twice from 2024 starts queries for 2023 and 2022; when
                // the 2023 result arrives, year is 2023 but mYear is 2022, so it is ignored.
                if (year != mYear) {
                    unsubscribe();
                    return;
                }
                mList.clear();
                mList.addAll(monthCollectInfos);
                mAdapter.notifyDataSetChanged();
                unsubscribe();
            }
        };
        // The twelve-month query runs on the io scheduler and the result is delivered on the main
        // thread, so the adapter is only touched on the UI thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Subscriber);
    }
}
