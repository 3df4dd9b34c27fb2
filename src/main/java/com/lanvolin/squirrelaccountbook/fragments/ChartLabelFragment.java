/*
 * Shows one account book's money grouped by label over a time range, as a pie chart and a list,
 * for either expenses or income. onCreateView finds the views, attaches the list adapter, builds
 * an empty pie chart and then calls refrchDate. refrchDate asks HomeDataManager for the grouped
 * rows. Its callback refills the shared mDateList, reshapes the slices of the one chartData reused
 * across refreshes, and updates the center total. The month arrows, the range picker, the
 * expense/income toggle and account-change events each change mBookIds, mType or the
 * mStartTime–mEndTime range, then call refrchDate again.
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
import com.lanvolin.squirrelaccountbook.adapter.ChartLabelListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectLabelInfo;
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
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class ChartLabelFragment extends BaseFragment implements ChartLabelListAdapter.OnItemClickListener, View.OnClickListener, AccountChangeListener {

    /**
     * Singleton data source; each refresh goes through getChartLabelFragmentList on it.
     */
    private HomeDataManager mHomeDatamanager = HomeDataManager.getInstence();
    // UI references.
    private RecyclerView mRecycleView;
    private ChartLabelListAdapter mAdapter;
    /**
     * Owned by this fragment but shared by reference with the adapter, so the callback clears and
     * refills it in place rather than replacing it.
     */
    private List<MonthCollectLabelInfo> mDateList = new ArrayList<MonthCollectLabelInfo>();
    private ImageButton mIv_lefttime;
    private ImageButton mIv_righttime;
    private TextView mTv_time;
    private PieChartView chart;
    private PieChartData chartData;
    /**
     * Month cursor stepped by the arrow buttons; the query range is recomputed from its year and
     * 0-based month after each step.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Hold the current range as calendars so setTimeText can read year, month and day from them;
     * they are set from the range only after an arrow step or a picked range.
     */
    private Calendar mStartCal = Calendar.getInstance();
    private Calendar mEndCal = Calendar.getInstance();
    /**
     * Slices backing the pie; after initCenterCircle it refers to the same list as chartData, and
     * it is reassigned whenever chartData's list is replaced.
     */
    private List<SliceValue> values = new ArrayList<SliceValue>();
    /**
     * Number of zero-valued slices created up front; each takes Constants.colors at its index, so
     * that array needs at least this many entries.
     */
    private int defaultCharDateSize = 30;
    private double mTotalMoney = 0;
    /**
     * Book ids passed to the query; it is reset to hold just the current book on attach and on
     * each book change.
     */
    private Set<Integer> mBookIds = new HashSet<Integer>();
    /**
     * Selects whether the query and the center tag show expenses or income; the change button
     * flips it.
     */
    private int mType = Type.OutPut.value;
    private LinearLayout changeBtn;
    private TextView mTv_tag;
    private TextView mTv_account;
    /**
     * The default range is the whole month that contains the moment this fragment was constructed.
     */
    private long mStartTime = Utils.getMonthFirst(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
    private long mEndTime = Utils.getMonthEnd(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));


    public ChartLabelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rebuilt from the application's current book on each attach so a reattached fragment
        // never keeps an old book id.
        mBookIds.clear();
        mBookIds.add(MeApplication.CURRECT_BOOK.get_id());
        // Paired with the unregister in onDestroy; while registered, every account add, edit,
        // delete or book change triggers a refresh.
        MeApplication.getApplication().registerAccountChangeObserver(this);
    }

    public static ChartLabelFragment newInstance(Bundle b) {
        ChartLabelFragment fragment = new ChartLabelFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chart_label, null);
        // Order matters: initDate builds chartData from views found here, and refrchDate reads
        // chartData.getValues(), so it must run after both.
        initView(view);
        initDate();
        refrchDate();
        return view;
    }

    private void initView(View view) {
        mRecycleView = (RecyclerView) view.findViewById(R.id.chartlabel_rv_list);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.setHasFixedSize(true);
        mIv_lefttime = (ImageButton) view.findViewById(R.id.chartlabel_iv_timeleft);
        mIv_righttime = (ImageButton) view.findViewById(R.id.chartlabel_iv_timeright);
        mTv_time = (TextView) view.findViewById(R.id.chartlabel_tv_time);
        chart = (PieChartView) view.findViewById(R.id.chart);
        changeBtn = (LinearLayout) view.findViewById(R.id.change_btn);
        mTv_tag = (TextView) view.findViewById(R.id.t_tag);
        mTv_account = (TextView) view.findViewById(R.id.t_account);
        mIv_lefttime.setOnClickListener(this);
        mIv_righttime.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        mTv_time.setOnClickListener(this);
    }

    private void initDate() {
        mAdapter = new ChartLabelListAdapter(getActivity(), mDateList);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        chart.setOnValueTouchListener(new ValueTouchListener());
        initCenterCircle();
    }

    private void refrchDate() {
        mHomeDatamanager.getChartLabelFragmentList(mBookIds, mType, mStartTime, mEndTime, new DataCallBack.ListCallBack<List<MonthCollectLabelInfo>>() {
            @Override
            public void onResultListData(List<MonthCollectLabelInfo> data) {
                // A null result leaves the list, chart and total untouched; an empty list takes
                // the no-data branch below.
                if (data != null) {
                    mTotalMoney = 0;
                    mDateList.clear();
                    mDateList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    // Slices left from the last refresh, or the 30 initial ones, are reused so the
                    // chart animates from old sizes to new targets instead of redrawing.
                    List<SliceValue> oldValues = chartData.getValues();
                    if (data.size() != 0) {
                        // Fewer labels than slices: the first data.size() slices get new targets
                        // and labels, the rest animate to 0. Example: 30 old slices and 4 labels
                        // leave slices 4 to 29 at target 0, and the animation listener then drops
                        // every slice left at value 0.
                        if (oldValues.size() > data.size()) {
                            for (int i = 0; i < oldValues.size(); i++) {
                                if (i < data.size()) {
                                    mTotalMoney += data.get(i).getMoney();
                                    // getRotio is used directly as the slice target; the pie draws
                                    // each slice in proportion to its share of the sum of targets.
                                    oldValues.get(i).setTarget((float) data.get(i).getRotio());
                                    oldValues.get(i).setLabel(data.get(i).getLabel() + ":" + data.get(i).getMoney());
                                } else {
                                    oldValues.get(i).setTarget(0);
                                }
                            }
                            chart.startDataAnimation();
                            // Registered after starting so that when the animation ends the zero
                            // slices are pruned and the next refresh compares against only the
                            // slices still drawn.
                            chart.setDataAnimationListener(new MEChartAnimationListener());
                        } else {
                            // As many or more labels than slices: keep each existing slice at its
                            // index and append new zero slices colored by index, so the list
                            // length equals data.size().
                            List<SliceValue> newValues = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                mTotalMoney += data.get(i).getMoney();
                                if (i < oldValues.size()) {
                                    newValues.add(oldValues.get(i));
                                } else {
                                    SliceValue sliceValue = new SliceValue(0, Color.parseColor(Constants.colors[i]));
                                    newValues.add(sliceValue);
                                }
                            }
                            chartData.setValues(newValues);
                            chart.setPieChartData(chartData);
                            // The chart's list is re-read after setPieChartData, and its targets
                            // and labels are set on those objects so startDataAnimation grows them
                            // from 0 or from their old values.
                            values = chartData.getValues();
                            // Safe to index data with i because values.size() equals data.size()
                            // here.
                            for (int i = 0; i < values.size(); i++) {
                                values.get(i).setLabel(data.get(i).getLabel() + ":" + data.get(i).getMoney());
                                values.get(i).setTarget((float) data.get(i).getRotio());
                            }
                            chart.startDataAnimation();
                        }
                    } else {
                        // With no rows, the first slice animates to target 1 with a placeholder
                        // label so the pie shows one full circle, and the others shrink to 0 and
                        // are pruned by the listener.
                        for (int i = 0; i < oldValues.size(); i++) {
                            if (i == 0) {
                                oldValues.get(0).setTarget(1);
                                oldValues.get(0).setLabel("暂无数据");
                            } else {
                                oldValues.get(i).setTarget(0);
                            }
                        }
                        chart.startDataAnimation();
                        chart.setDataAnimationListener(new MEChartAnimationListener());
                    }
                    if (mType == Type.OutPut.value) {
                        mTv_tag.setText("支出");
                    } else {
                        mTv_tag.setText("收入");
                    }
                    // Text size shrinks with the formatted length: 10 or more characters give 8,
                    // exactly 9 gives 13, and 8 or fewer give 18.
                    String text2 = Utils.formatMoney("" + mTotalMoney);
                    mTv_account.setText(text2);
                    if (text2.length() > 9) {
                        mTv_account.setTextSize(8);
                    } else if (text2.length() > 8) {
                        mTv_account.setTextSize(13);
                    } else {
                        mTv_account.setTextSize(18);
                    }
                    chart.startDataAnimation();
                }
            }
        });

    }

    @Override
    public void OnItemClick(MonthCollectLabelInfo info) {
        // The detail screen gets the tapped row's label with the same income or expense type and
        // time range the list was built from.
        Intent intent = new Intent(getActivity(), ChartCategoryDetailActivity.class);
        intent.putExtra("label", info.getLabel());
        intent.putExtra("inoutType", mType);
        intent.putExtra("type", 1);
        intent.putExtra("startTime", mStartTime);
        intent.putExtra("endTime", mEndTime);
        startActivity(intent);
    }


    /**
     * Builds the initial empty pie chart and the total shown in its center.
     */
    private void initCenterCircle() {
        // mTotalMoney is still 0 here, so the center initially shows the formatted zero total.
        String text2 = Utils.formatMoney("" + mTotalMoney);
        // All slices start at value 0, so the pie has nothing to draw until the first refresh sets
        // targets.
        for (int i = 0; i < defaultCharDateSize; i++) {
            SliceValue sliceValue = new SliceValue(0, Color.parseColor(Constants.colors[i]));
            values.add(sliceValue);
        }
        // chartData wraps the same list as the field values, so the first refresh reads these same
        // slice objects back through getValues.
        chartData = new PieChartData(values);
        chartData.setHasLabels(false);
        chartData.setHasLabelsOnlyForSelected(false);
        chartData.setHasLabelsOutside(false);
        chartData.setHasCenterCircle(true);
        chartData.setCenterCircleColor(Color.WHITE);
        if (mType == Type.OutPut.value) {
            mTv_tag.setText("支出");
        } else {
            mTv_tag.setText("收入");
        }
        mTv_account.setText(text2);
        // Only two sizes here; the smallest, 8, is applied only by refrchDate.
        if (text2.length() > 8) {
            mTv_account.setTextSize(13);
        } else {
            mTv_account.setTextSize(18);
        }
        chart.setPieChartData(chartData);
    }


    /**
     * Builds the range label from the most general form to the most specific: the full form with
     * years stays only when the years differ. Within the current year the year is dropped. A whole
     * month then shows the this-month text if it is the current month, or the range with the month
     * name otherwise; a single day always shows with its year. Example: sm = em = 2, sd = 1, ed =
     * 28 in a non-leap current year gives the month text only if 2 is the current month.
     */
    private void setTimeText() {
        int sy = mStartCal.get(Calendar.YEAR);
        int sm = mStartCal.get(Calendar.MONTH) + 1;
        int sd = mStartCal.get(Calendar.DAY_OF_MONTH);
        int ey = mEndCal.get(Calendar.YEAR);
        int em = mEndCal.get(Calendar.MONTH) + 1;
        int ed = mEndCal.get(Calendar.DAY_OF_MONTH);
        mTv_time.setText("" + sy + "." + sm + "." + sd + " ~ " + ey + "." + em + "." + ed);
        if (sy == ey) {
            if (sy == Utils.getCurYear()) {
                mTv_time.setText("" + sm + "." + sd + " ~ " + em + "." + ed);
                if (sm == em) {
                    if (sd == 1 && ed == getMonthDay(sy, sm)) {
                        // Utils.getCurMonth is compared after adding 1, so it is taken as 0-based,
                        // like Calendar.MONTH.
                        if (sm == Utils.getCurMonth() + 1) {
                            mTv_time.setText("本月");
                        } else {
                            mTv_time.setText("" + sm + "." + sd + " ~ " + em + "." + ed + "   " + getMonthText(sm));
                        }
                    }
                    // Checked after the whole-month test so a one-day range overrides it and keeps
                    // the year in front.
                    if (sd == ed) {
                        mTv_time.setText("" + sy + "." + sm + "." + sd);
                    }
                }
            } else {
                mTv_time.setText("" + sy + "." + sm + "." + sd + " ~ " + em + "." + ed);
                if (sm == em) {
                    if (sd == ed) {
                        mTv_time.setText("" + sy + "." + sm + "." + sd);
                    }
                }
            }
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

    @Override
    public void onBookChange(AccountBookInfo info) {
        // Only the application's current book is kept, and the range and type are left as they
        // were.
        mBookIds.clear();
        mBookIds.add(MeApplication.CURRECT_BOOK.get_id());
        refrchDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_btn:
                // Only the type changes, and the refresh callback updates the center tag to match.
                if (mType == Type.OutPut.value) {
                    mType = Type.InPut.value;
                } else {
                    mType = Type.OutPut.value;
                }
                refrchDate();
                break;
            case R.id.chartlabel_iv_timeleft:
                // Calendar.add carries into the year, so stepping back from January gives
                // December of the previous year, and stepping forward from December gives January
                // of the next.
                mCalendar.add(Calendar.MONTH, -1);
                // Start and end come from the calendar's year and 0-based month; both calendars
                // are then synced so setTimeText reads the new month.
                mStartTime = Utils.getMonthFirst(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                mEndTime = Utils.getMonthEnd(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                mStartCal.setTimeInMillis(mStartTime);
                mEndCal.setTimeInMillis(mEndTime);
                setTimeText();
                refrchDate();
                break;
            case R.id.chartlabel_iv_timeright:
                // Same as the left arrow but one month forward.
                mCalendar.add(Calendar.MONTH, 1);
                mStartTime = Utils.getMonthFirst(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                mEndTime = Utils.getMonthEnd(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                mStartCal.setTimeInMillis(mStartTime);
                mEndCal.setTimeInMillis(mEndTime);
                setTimeText();
                refrchDate();
                break;
            case R.id.chartlabel_tv_time:
                // Request code 12 is the one onActivityResult handles; the current range is passed
                // so the picker can start from it.
                startActivityForResult(new Intent(getActivity(), TimeSelectActivity.class)
                        .putExtra("startTime", mStartTime)
                        .putExtra("endTime", mEndTime), 12);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                if (data != null) {
                    // The arrows are hidden once a range is picked, even when the returned times
                    // are then rejected, because stepping works only by whole months from
                    // mCalendar.
                    mIv_lefttime.setVisibility(View.GONE);
                    mIv_righttime.setVisibility(View.GONE);
                    // 0 is the default for a missing extra, so a range is applied only when both
                    // ends are present and nonzero.
                    long start = data.getLongExtra("startTime", 0);
                    long end = data.getLongExtra("endTime", 0);
                    if (start != 0 && end != 0) {
                        mStartTime = start;
                        mEndTime = end;
                        // The query reads only mStartTime and mEndTime, so refreshing before the
                        // calendars are synced does not change what it fetches.
                        refrchDate();
                        mStartCal.setTimeInMillis(mStartTime);
                        mEndCal.setTimeInMillis(mEndTime);
                        setTimeText();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MeApplication.getApplication().unRegisterAccountChangeObserver(this);
    }

    /**
     * Takes a 1-based month and uses the Gregorian leap rule: 1900 gives 28 days for month 2 and
     * 2000 gives 29. Any month outside 1 to 12 gives 0, which no last day equals.
     */
    private int getMonthDay(int year, int month) {
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * Maps a 1-based month to its name; any other value returns the fallback text.
     */
    private String getMonthText(int month) {
        String s = "";
        switch (month) {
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
        }
        return s;
    }

    /**
     * Shows the label of a touched pie slice in a toast.
     */
    private class ValueTouchListener implements PieChartOnValueSelectListener {

        /**
         * The slice label was set in refrchDate as the row's label, a colon, and its money.
         */
        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            Toast.makeText(getActivity(), String.valueOf(value.getLabelAsChars()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }

    }

    /**
     * Runs after an animation to drop slices that ended at value 0, so the slice count matches the
     * rows that were drawn.
     */
    private class MEChartAnimationListener implements ChartAnimationListener {

        @Override
        public void onAnimationStarted() {

        }

        @Override
        public void onAnimationFinished() {
            // Re-reads the list from chartData because refrchDate may have replaced it since the
            // field was last set.
            values = chartData.getValues();
            if (values != null) {
                Iterator<SliceValue> it = values.iterator();
                while (it.hasNext()) {
                    SliceValue next = it.next();
                    if (next.getValue() == 0) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the same list the chart draws from.
                        it.remove();
                    }
                }
            }
        }
    }
}
