/*
 * Shows per-category income or expense totals for the current account book over a time range, as
 * an animated pie chart plus a list, and opens a category detail screen on item tap. onAttach
 * fixes the book id set and registers for account changes. onCreateView builds the views, seeds
 * the chart with placeholder slices through initDate and initCenterCircle, then calls refrchDate,
 * which asks HomeDataManager for MonthCollectInfo rows and reshapes the slices to match. The month
 * arrows, the custom range picker and the in/out switch each change the query state and end in
 * refrchDate, as do account and book change events.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.ChartCategoryDetailActivity;
import com.lanvolin.squirrelaccountbook.activity.TimeSelectActivity;
import com.lanvolin.squirrelaccountbook.adapter.ChartCateogtyListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.bean.Type;
import com.lanvolin.squirrelaccountbook.interfaces.AccountChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.HomeDataManager;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class ChartCategoryFragment extends BaseFragment implements ChartCateogtyListAdapter.OnItemClickListener, View.OnClickListener, AccountChangeListener {
    private RecyclerView mRecycleView;
    private ChartCateogtyListAdapter mAdapter;
    private PieChartView chart;
    private ImageButton mIv_lefttime;
    private ImageButton mIv_righttime;
    private TextView mTv_time;
    private LinearLayout changeBtn;
    private PieChartData chartData;
    private TextView mTv_tag, mTv_account;
    /**
     * Count of placeholder slices built up front. Each slice takes Constants.colors[i], so the
     * color array is indexed up to this count and, in refrchDate, up to the row count.
     */
    private int defaultCharDateSize = 30;
    private HomeDataManager mHomeDatamanager = HomeDataManager.getInstence();
    private List<MonthCollectInfo> mDateList = new ArrayList<>();
    private Calendar mCalendar=Calendar.getInstance();
    private Calendar mStartCal=Calendar.getInstance();
    private Calendar mEndCal=Calendar.getInstance();

    /**
     * Always holds just the current book's id; rebuilt in onAttach and onBookChange.
     */
    private Set<Integer> mBookIds = new HashSet<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBookIds.clear();
        mBookIds.add(MeApplication.CURRECT_BOOK.get_id());
        MeApplication.getApplication().registerAccountChangeObserver(this);
    }

    /**
     * Chooses expense or income rows; toggled by the change button.
     */
    private int mType = Type.OutPut.value;
    /**
     * The default range is the whole current month, from Utils' month-first to month-end for the
     * calendar's year and zero-based month. mStartTime and mEndTime drive queries and the detail
     * screen, while mStartCal and mEndCal only feed the label text.
     */
    private long mStartTime = Utils.getMonthFirst(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
    private long mEndTime = Utils.getMonthEnd(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
    /**
     * Refers to the chart's slice list; reassigned from chartData after reshaping and after each
     * shrink animation.
     */
    private List<SliceValue> values = new ArrayList<SliceValue>();
    /**
     * Sum of the last fetched rows' money, shown in the centre label.
     */
    private double mTotalMoney = 0;

    public static ChartCategoryFragment newInstance(Bundle args) {
        ChartCategoryFragment frg = new ChartCategoryFragment();
        frg.setArguments(args);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_category, null);
        initView(view);
        initDate();
        // Must follow initDate, because the refresh callback reads chartData, which
        // initCenterCircle creates.
        refrchDate();
        return view;
    }

    private void initView(View view) {
        mRecycleView = (RecyclerView) view.findViewById(R.id.chartcategory_rv_list);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
//设置Item增加、移除动画  默认是DefaultItemAnimator
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
//如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mRecycleView.setHasFixedSize(true);
        mIv_lefttime = (ImageButton) view.findViewById(R.id.chart_iv_timeleft);
        mIv_righttime = (ImageButton) view.findViewById(R.id.chart_iv_timeright);
        mTv_time = (TextView) view.findViewById(R.id.chart_tv_time);
        chart = (PieChartView) view.findViewById(R.id.chart);
        changeBtn = (LinearLayout) view.findViewById(R.id.change_btn);
        mTv_tag = (TextView) view.findViewById(R.id.t_tag);
        mTv_account = (TextView) view.findViewById(R.id.t_account);
        mIv_lefttime.setOnClickListener(this);
        mIv_righttime.setOnClickListener(this);
        mTv_time.setOnClickListener(this);
    }

    private void initDate() {
        mAdapter = new ChartCateogtyListAdapter(getActivity(), mDateList);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        chart.setOnValueTouchListener(new ValueTouchListener());

        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

        changeBtn.setOnClickListener(this);
        initCenterCircle();
    }

    /**
     * Picks the shortest label. The default is "y.m.d ~ y.m.d". Within the current year the years
     * are dropped. A whole month becomes 本月 if it is the current month, and otherwise gets its
     * month name appended. A single day shows as "y.m.d". For a single year other than the current
     * one, only the end year is dropped. Example: in the current year, outside March, March 1 to
     * March 31 shows "3.1 ~ 3.31   三月".
     */
    private void setTimeText() {
        int sy = mStartCal.get(Calendar.YEAR);
        int sm = mStartCal.get(Calendar.MONTH)+1;
        int sd = mStartCal.get(Calendar.DAY_OF_MONTH);
        int ey = mEndCal.get(Calendar.YEAR);
        int em = mEndCal.get(Calendar.MONTH)+1;
        int ed = mEndCal.get(Calendar.DAY_OF_MONTH);
        mTv_time.setText(sy + "."+sm+"."+sd+" ~ " + ey + "."+em+"."+ ed);
        if (sy == ey && sy == Utils.getCurYear()) {
            mTv_time.setText(sm + "."+sd+""+" ~ " +em+"."+ ed);
            if (sm == em && sd == 1 && ed == getMonthDay(sy, sm)) {
                // Utils.getCurMonth is compared with +1 added, matching the one-based sm taken
                // from Calendar.MONTH.
                if (sm == (Utils.getCurMonth() + 1)) {
                    mTv_time.setText("本月");
                } else {
                    mTv_time.setText(sm + "."+sd+""+" ~ " +em+"."+ ed + "   " + getMonthText(sm));
                }

            }
            if (sm == em && sd == ed) {
                mTv_time.setText(sy + "."+sm+"."+sd);
            }

        } else {
            if (sy == ey && sy != Utils.getCurYear()) {
                mTv_time.setText(sy + "."+sm+"."+sd+" ~ " + em+"."+ed);
                if (sm == em && sd == ed) {
                    mTv_time.setText(sy + "."+sm+"."+sd);
                }

            }
        }

    }

    /**
     * Ignores null results. It reuses the chart's existing slices so the chart animates from old
     * values to new targets, in one of three cases: more slices than rows, at most as many slices
     * as rows, or no rows at all.
     */
    private void refrchDate() {
        mHomeDatamanager.getChartCategoryFragmentList(mBookIds,mType, mStartTime, mEndTime, new DataCallBack.ListCallBack<List<MonthCollectInfo>>() {
            @Override
            public void onResultListData(List<MonthCollectInfo> data) {
                if (data != null) {
                    mTotalMoney = 0;
                    mDateList.clear();
                    mDateList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    List<SliceValue> oldValues = chartData.getValues();

                    if(data.size()!=0) {
                        // Shrinking case: the first data.size() slices take each row's ratio and
                        // "typename:money" label, and the rest animate to 0.
                        // MEChartAnimationListener then removes zero-valued slices. Example: on
                        // the first load the 30 placeholders meet 4 rows, 26 slices go to 0, and
                        // at most 4 remain.
                        if (oldValues.size() > data.size()) {
                            for (int i = 0; i < oldValues.size(); i++) {
                                if (i < data.size()) {
                                    mTotalMoney += data.get(i).getMoney();
                                    oldValues.get(i).setTarget((float) data.get(i).getRotio());
                                    oldValues.get(i).setLabel(data.get(i).getTypename() + ":" + data.get(i).getMoney());

                                } else {
                                    oldValues.get(i).setTarget(0);
                                }


                            }
                            chart.startDataAnimation();
                            chart.setDataAnimationListener(new MEChartAnimationListener());
                        } else {
                            // Growing or equal case: existing slices are kept in order and new
                            // ones start at 0 with colors[i]. The list then has exactly
                            // data.size() entries, so the index loop below stays in range.
                            List<SliceValue> newValues = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                mTotalMoney += data.get(i).getMoney();
                                if (i < oldValues.size()) {
                                    newValues.add(oldValues.get(i));
                                } else {
                                    SliceValue sliceValue = new SliceValue(0, (Color.parseColor(Constants.colors[i])));
                                    newValues.add(sliceValue);
                                }
                            }
                            // The extended list is installed on the chart before targets are set,
                            // so the animation covers the new slices too.
                            chartData.setValues(newValues);
                            chart.setPieChartData(chartData);
                            values = chartData.getValues();
                            for (int i = 0; i < values.size(); i++) {
                                values.get(i).setLabel(data.get(i).getTypename() + ":" + data.get(i).getMoney());
                                values.get(i).setTarget((float) data.get(i).getRotio());
                            }
                            chart.startDataAnimation();
                        }
                    }else {

                        // No rows: the first slice animates to 1 and is labelled 暂无数据, so one
                        // slice fills the ring, while all others go to 0 and are later removed.
                        for (int i = 0; i < oldValues.size(); i++) {
                            if(i==0) {

                                oldValues.get(0).setTarget(1);
                                oldValues.get(0).setLabel("暂无数据");
                            }else {
                                oldValues.get(i).setTarget(0);
                            }

                        }
                        chart.startDataAnimation();
                        chart.setDataAnimationListener(new MEChartAnimationListener());
                    }


                    // The centre tag follows mType and the total is refreshed on every branch,
                    // including the empty one, where it is 0.
                    if (mType == Type.OutPut.value) {
                        mTv_tag.setText("支出");
                    } else {
                        mTv_tag.setText("收入");
                    }
                    String moneytext = Utils.formatMoney(mTotalMoney + "");
                    mTv_account.setText(moneytext);
                    // Font size shrinks with the formatted length: more than 9 characters gives 8,
                    // exactly 9 gives 13, and anything shorter gives 18.
                    if(moneytext.length()>9){
                        mTv_account.setTextSize(8);
                    }else {
                        if(moneytext.length()>8) {

                            mTv_account.setTextSize(13);
                        }else {

                            mTv_account.setTextSize(18);
                        }
                    }

                }
            }


        });

    }

    /**
     * Passes the category, the in/out type and the active range, so the detail screen matches what
     * is charted; "type" is always 0 from here.
     */
    @Override
    public void OnItemClick(MonthCollectInfo info) {

        Intent intent = new Intent(getActivity(), ChartCategoryDetailActivity.class);
        intent.putExtra("categotyId", info.getTypeId());
        intent.putExtra("type", 0);
        intent.putExtra("inoutType",mType);
        intent.putExtra("startTime",mStartTime);
        intent.putExtra("endTime",mEndTime);
        startActivity(intent);

    }

    /**
     * Creates the chart data once, with defaultCharDateSize zero slices and slice labels turned
     * off; labels appear only through the touch toast. The centre shows mTotalMoney with two
     * decimals, which is 0 before any load, and has just two font steps, unlike refrchDate.
     */
    private void initCenterCircle() {

        String text2 = String.format("%.2f", mTotalMoney);
        for (int i = 0; i < defaultCharDateSize; i++) {
            SliceValue sliceValue = new SliceValue(0, (Color.parseColor(Constants.colors[i])));
            values.add(sliceValue);
        }
        chartData = new PieChartData(values);
        chartData.setHasLabels(false);
        chartData.setHasLabelsOnlyForSelected(false);
        chartData.setHasLabelsOutside(false);
        //circle center
        chartData.setHasCenterCircle(true);
        chartData.setCenterCircleColor(0xffffffff);
        if (mType == Type.OutPut.value) {
            mTv_tag.setText("支出");
        } else {
            mTv_tag.setText("收入");
        }
        mTv_account.setText(text2);
        if(text2.length()>8) {
            mTv_account.setTextSize(13);
        }else {
            mTv_account.setTextSize(18);
        }
        chart.setPieChartData(chartData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_btn:

                // Flips between expense and income and refetches the same range.
                if (mType == Type.OutPut.value) {
                    mType = Type.InPut.value;
                } else {
                    mType = Type.OutPut.value;
                }
                refrchDate();
                break;
            case R.id.chart_iv_timeleft:
                // Calendar.add carries into the year, so stepping back from the first month rolls
                // into the previous year's last month. The right arrow rolls forward the same way.
                mCalendar.add(Calendar.MONTH,-1);
                // Recomputes the range as the whole month of the stepped calendar, then updates
                // the label calendars and the text before refetching.
                mStartTime=Utils.getMonthFirst(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH));
                mEndTime=Utils.getMonthEnd(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH));
                mStartCal.setTimeInMillis(mStartTime);
                mEndCal.setTimeInMillis(mEndTime);
                setTimeText();
                refrchDate();

                break;
            case R.id.chart_tv_time:
                // Request code 11 is the one matched in onActivityResult.
                startActivityForResult(new Intent(getActivity(), TimeSelectActivity.class)
                        .putExtra("startTime", mStartTime).putExtra("endTime", mEndTime), 11);
                break;
            case R.id.chart_iv_timeright:
                mCalendar.add(Calendar.MONTH,1);
                mStartTime=Utils.getMonthFirst(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH));
                mEndTime=Utils.getMonthEnd(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH));
                mStartCal.setTimeInMillis(mStartTime);
                mEndCal.setTimeInMillis(mEndTime);
                setTimeText();
                refrchDate();

                break;
        }
    }

    @Override
    public void onAccountAdd(AccountListInfo info) {
        refrchDate();
    }

    @Override
    public void onAccountEdit(AccountListInfo info) {
        refrchDate();
    }

    @Override
    public void onAccountDelect(AccountListInfo info) {
        refrchDate();
    }

    /**
     * Overrides BaseFragment's empty hook: points the id set at the newly current book and
     * refetches.
     */
    @Override
    public void onBookChange(AccountBookInfo info) {
        mBookIds.clear();
        mBookIds.add(MeApplication.CURRECT_BOOK.get_id());
        refrchDate();
    }

    private class MEChartAnimationListener implements ChartAnimationListener {

        @Override
        public void onAnimationStarted() {
        }

        @Override
        public void onAnimationFinished() {
            // After a shrink animation, removes every slice whose value ended at 0 from the list
            // chartData returns, so the next refresh compares row counts against only the visible
            // slices.
            values = chartData.getValues();
            if (values != null) {
                Iterator<SliceValue> ite = values.iterator();
                while (ite.hasNext()) {
                    SliceValue sliceValue = ite.next();
                    if (sliceValue.getValue() == 0) {
                        ite.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both arrows are hidden as soon as a result with data arrives, even if the range is then
        // ignored because either extra is 0 or missing.
        if (requestCode == 11) {
            if (data != null) {
                mIv_lefttime.setVisibility(View.GONE);
                mIv_righttime.setVisibility(View.GONE);
                long start = data.getLongExtra("startTime", 0);
                long end = data.getLongExtra("endTime", 0);
                if (start != 0 && end != 0) {
                    mStartTime = start;
                    mEndTime = end;
                    // The query reads only mStartTime and mEndTime, so refetching before the label
                    // calendars are updated does not affect the result.
                    refrchDate();
                    mStartCal.setTimeInMillis(mStartTime);
                    mEndCal.setTimeInMillis(mEndTime);
                    setTimeText();

                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the account observer added in onAttach; the book and user observers are dropped
        // by BaseFragment.onDestroy.
        MeApplication.getApplication().unRegisterAccountChangeObserver(this);
    }

    /**
     * @param year
     * @param month
     * @return 返回当前月的天数
     */
    private int getMonthDay(int year, int month) {
        // Takes a one-based month. February follows the Gregorian leap rule: 2024 and 2000 give
        // 29, 1900 gives 28. Any month outside 1 to 12 returns 0.
        int days = 0;
        switch (month) {
            case 1: {
                days = 31;
                break;
            }
            case 2: {
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            }
            case 3: {
                days = 31;
                break;
            }
            case 4: {
                days = 30;
                break;
            }
            case 5: {
                days = 31;
                break;
            }
            case 6: {
                days = 30;
                break;
            }
            case 7: {
                days = 31;
                break;
            }
            case 8: {
                days = 31;
                break;
            }
            case 9: {
                days = 30;
                break;
            }
            case 10: {
                days = 31;
                break;
            }
            case 11: {
                days = 30;
                break;
            }
            case 12: {
                days = 31;
                break;
            }
        }


        return days;
    }

    private String getMonthText(int m) {
        String s = "";
        // Months 1 to 12 map to their Chinese names; any other value yields 松鼠月.
        switch (m) {
            case 1:
                s = "一月";
                break;
            case 2:
                s = "二月";
                break;
            case 3:
                s = "三月";
                break;
            case 4:
                s = "四月";
                break;
            case 5:
                s = "五月";
                break;
            case 6:
                s = "六月";
                break;
            case 7:
                s = "七月";
                break;
            case 8:
                s = "八月";
                break;
            case 9:
                s = "九月";
                break;
            case 10:
                s = "十月";
                break;
            case 11:
                s = "十一月";
                break;
            case 12:
                s = "十二月";
                break;
            default:
                s = "松鼠月";
                break;

        }

        return s;

    }

    private class ValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // Toasts the touched slice's label, which refrchDate sets as "typename:money" or 暂无数据.
            Toast.makeText(ChartCategoryFragment.this.getActivity(), String.valueOf(value.getLabelAsChars()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }

    }
}
