/*
 * Shows a year's per-month account totals as a column chart and, for a tapped month, a per-day
 * line chart above it. refrch loads twelve monthly summaries for mYear from AccountDbManger on an
 * IO thread and stores them in mList. setData then redraws from that cached list according to the
 * checked radio button, whose choice is also kept in mType. Tapping a column queries that month's
 * daily points and animates the line chart through generateLineData. Year arrows, account edits,
 * book changes and user changes call refrch again; the fragment registers as an account observer
 * in onAttach and unregisters in onDestroy.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.ChartSubTotalDetailActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.DatesumInfo;
import com.lanvolin.squirrelaccountbook.bean.Type;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.AccountChangeListener;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChartSubTotalFragment extends BaseFragment implements View.OnClickListener, AccountChangeListener {

    /**
     * Holds twelve monthly summaries in reverse order, as built by refrch: index 0 is December and
     * index 11 is January. It is empty until the first load finishes, and until then the column
     * chart draws zeros.
     */
    private List<DatesumInfo> mList = new ArrayList<DatesumInfo>();

    private RadioButton mCb_in, mCb_out, mCb_month, mCb_all;
    private RadioGroup radio_group;

    private TextView mTv_year;
    private TextView chart_detail;

    private LineChartView          chartTop;
    private ColumnChartView        chartBottom;

    private ColumnChartData     columnData; // 底部柱状图对象
    private LineChartData       lineData;   // 上方折线图对象

    /**
     * Year being shown. It starts at the year of the shared calendar in MeApplication and is
     * changed by the arrow buttons.
     */
    private int mYear = MeApplication.mCalendar.get(Calendar.YEAR);

    public static final String[] months = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
            "9月", "10月", "11月", "12月" };
    /**
     * Day labels for the line chart's x axis. initLineData starts at index 1, so days[i] labels
     * day i and the first entry is never shown.
     */
    public static final String[] days   = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
            "30", "31" };

    public static ChartSubTotalFragment newInstance(Bundle bundle) {
        ChartSubTotalFragment fragment = new ChartSubTotalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_total, null);
        initView(view);
        // Loads data only after initView, because setData reads the radio buttons and chart views
        // that initView looks up.
        refrch();
        return view;
    }

    private void initView(View view) {
        radio_group = (RadioGroup) view.findViewById(R.id.radio_group);
        mCb_in = (RadioButton) view.findViewById(R.id.datesumfm_cb_in);
        mCb_out = (RadioButton) view.findViewById(R.id.datesumfm_cb_out);
        mCb_month = (RadioButton) view.findViewById(R.id.datesumfm_cb_month);
        mCb_all = (RadioButton) view.findViewById(R.id.datesumfm_cb_all);
        chart_detail = (TextView) view.findViewById(R.id.chart_detail);
        // The button is checked before the group listener is attached, so setData does not run
        // here. The first draw comes from refrch, and this default matches the initial mType of
        // OutPut.
        mCb_out.setChecked(true);

        mTv_year = (TextView) view.findViewById(R.id.datesumfm_tv_year);
        ImageView mIv_left = (ImageView) view.findViewById(R.id.datesumfm_iv_left);
        ImageView mIv_right = (ImageView) view.findViewById(R.id.datesumfm_iv_right);

        chartTop = (LineChartView) view.findViewById(R.id.chart_top);
        chartBottom = (ColumnChartView) view.findViewById(R.id.chart_bottom);

        mTv_year.setText(mYear + "");
        mIv_left.setOnClickListener(this);
        mIv_right.setOnClickListener(this);
        chart_detail.setOnClickListener(this);
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // Maps the button to mType: the Type.InPut and Type.OutPut values for income and
                // spending, 2 for each month's income minus spending, and 3 for getTotalInputAll
                // minus getTotalCastAll.
                switch (checkedId) {
                case R.id.datesumfm_cb_in:
                    mType = Type.InPut.value;
                    break;
                case R.id.datesumfm_cb_out:
                    mType = Type.OutPut.value;
                    break;
                case R.id.datesumfm_cb_month:
                    mType = 2;
                    break;
                case R.id.datesumfm_cb_all:
                    mType = 3;
                    break;
                }
                // Redraws from the cached mList without querying the database again.
                setData();
            }
        });
    }

    /**
     * Used for the income and spending modes. It rebuilds the column chart, then resets the line
     * chart to 31 zero points so that a month can be tapped for detail.
     */
    private void initDate() {
        initMonthData();
        initLineData();
    }

    /**
     * Chart mode read by initMonthData and ValueTouchListener. It must stay in step with the
     * checked radio button.
     */
    private int mType = Type.OutPut.value;

    /**
     * Current load, kept so that a new refrch can cancel one that is still running.
     */
    private Subscription mSubscription;

    /**
     * 查询详细数据
     */
    private void refrch() {
        // Cancels an unfinished load and hides its progress dialog, so only the latest year's
        // result reaches mList and the dialog is not left showing.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            closeProgress();
        }
        // Copies mYear into a final local, so the background work uses the year from call time
        // even if the arrows change mYear meanwhile.
        final int year = mYear;
        mSubscription = Observable.create(new Observable.OnSubscribe<List<DatesumInfo>>() {
            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void call( Subscriber<? super List<DatesumInfo>> subscriber ) {
                AccountDbManger mAccountDbManger = AccountDbManger.getInstence();
                List<DatesumInfo> mTempList = new ArrayList<DatesumInfo>();
                // Walks months 11 down to 0, so the list comes out December first; initMonthData
                // and ValueTouchListener both rely on this order. Each amount is stored as text
                // from Utils.formatMoney and parsed back with Float.valueOf when drawn.
                for (int i = 11; i >= 0; i--) {
                    DatesumInfo info = new DatesumInfo();
                    info.setTime((i + 1) + "月");
                    double out = mAccountDbManger.getMonthCost(year, i);
                    double in = mAccountDbManger.getMonthInput(year, i);
                    info.setOut(Utils.formatMoney(out + ""));
                    info.setIn(Utils.formatMoney(in + ""));
                    // Example: income 5000 and cost 3200 give a month value formatted from 1800.0.
                    info.setMonth(Utils.formatMoney((in - out) + ""));
                    info.setAll(Utils.formatMoney((mAccountDbManger.getTotalInputAll(year, i) - mAccountDbManger
                            .getTotalCastAll(year, i)) + ""));
                    mTempList.add(info);
                }
                subscriber.onNext(mTempList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DatesumInfo>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the dialog when the subscription starts. It is closed by onNext,
                        // by onError, or by a later refrch that cancels this load.
                        showProgress("正在加载...");
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError( Throwable e ) {
                        closeProgress();
                    }

                    @Override
                    public void onNext( List<DatesumInfo> monthCollectInfos ) {
                        closeProgress();
                        // Replaces the whole list, so no month from a previously shown year
                        // remains.
                        mList.clear();
                        mList.addAll(monthCollectInfos);
                        setData();
                        // Ends the subscription once the single result is drawn; onCompleted has
                        // nothing to do.
                        unsubscribe();
                    }
                });
    }

    /**
     * Chooses what to redraw from the checked button. Income and spending get the column chart
     * plus a reset line chart; the net and all modes get only the column chart and leave the line
     * chart as it was. Parse errors from the formatted strings and missing resources are printed,
     * and drawing stops there.
     */
    private void setData() {
        try {
            ArrayList<String> xVals = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                xVals.add((i + 1) + "月");
            }

            if (mCb_out.isChecked()) {
                initDate();
            } else if (mCb_in.isChecked()) {
                initDate();
            } else if (mCb_month.isChecked()) {
                initMonthData();
            } else if (mCb_all.isChecked()) {
                initMonthData();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
        case R.id.datesumfm_iv_left:
            // Moving the year reloads all twelve months. mYear has no upper or lower bound.
            mYear--;
            mTv_year.setText(mYear + "");
            refrch();
            break;
        case R.id.datesumfm_iv_right:
            mYear++;
            mTv_year.setText(mYear + "");
            refrch();
            break;
        case R.id.chart_detail:
            startActivity(new Intent(getActivity(), ChartSubTotalDetailActivity.class));
            break;
        }
    }

    /**
     * Builds twelve single-value columns, one per month, using the value that mType selects from
     * mList. Columns are added for i from 11 down to 0, so the column at position k reads
     * mList.get(11 - k), which holds month k + 1 and sits under the axis label months[k]. Example:
     * position 0 reads index 11, January, under the first label.
     */
    private void initMonthData() {
        int numColumns = months.length;
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        // Sum of all drawn values, truncated to int by the += assignment. It is used only to size
        // the y axis labels: a sum of 12345 allows 5 characters, and -500 allows 4.
        int maxY = 0;
        // With no data yet, draws twelve zero columns in the colour getColorByMoney gives for
        // amounts up to 2000.
        if (mList.size() == 0) {
            for (int i = numColumns - 1; i >= 0; --i) {
                values = new ArrayList<SubcolumnValue>();
                values.add(new SubcolumnValue(0f, getColorByMoney(0f)));

                axisValues.add(new AxisValue(i).setLabel(months[i]));

                columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
            }
        } else {

            for (int i = numColumns - 1; i >= 0; --i) {
                values = new ArrayList<SubcolumnValue>();
                float value = 0;
                if (mType == Type.OutPut.value) {
                    // Float.valueOf throws NumberFormatException if the stored text cannot be
                    // parsed. setData catches it, and the chart keeps its previous data.
                    value = Float.valueOf(mList.get(i).getOut());
                } else if (mType == Type.InPut.value) {
                    value = Float.valueOf(mList.get(i).getIn());
                } else if (mType == 2) {
                    value = Float.valueOf(mList.get(i).getMonth());
                } else if (mType == 3) {
                    value = Float.valueOf(mList.get(i).getAll());
                }
                maxY += value;
                values.add(new SubcolumnValue(value, getColorByMoney(value)));

                axisValues.add(new AxisValue(i).setLabel(months[i]));
                columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
            }
        }
        columnData = new ColumnChartData(columns);
        columnData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        // This y axis is replaced below by axisY, which sizes its labels from maxY.
        columnData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));
        columnData.setStacked(true);
        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("     ");
        axisY.setMaxLabelChars((maxY + "").length());
        columnData.setAxisYLeft(axisY);

        chartBottom.setColumnChartData(columnData);
        // 底部图表设置触点监听
        chartBottom.setOnValueTouchListener(new ValueTouchListener());
        // 底部设置这个后，会有个高亮显示
        chartBottom.setValueSelectionEnabled(true);
        chartBottom.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        // 滑动
        chartBottom.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
    }

    /**
     * Resets the line chart to a flat line of 31 points at x 1 to 31 with y 0, and fixes its
     * viewport at -100 to 800 vertically. generateLineData later changes these same points in
     * place, so this must run before the first column tap. It also clears the line when a column
     * is deselected or a non-daily mode is tapped.
     */
    private void initLineData() {
        int numValues = days.length;
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<PointValue> values = new ArrayList<PointValue>();
        // 样例数据的处理
        for (int i = 1; i < numValues; ++i) {
            values.add(new PointValue(i, 0f));
            axisValues.add(new AxisValue(i).setLabel(days[i]));
        }

        // 把数据封装在Line对象里面
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
        line.setHasPoints(false);// 设置是否显示圆点 如果为false 则没有原点只有点显示（每个数据点都是个大的圆点）
        line.setCubic(true);

        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        lineData = new LineChartData(lines);
        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("     ");
        lineData.setAxisYLeft(axisY);

        chartTop.setLineChartData(lineData);

        // 顶部图表初始的最大坐标（页面在加载时SDK会从最小值到最大坐标滚动）
        chartTop.setViewportCalculationEnabled(false);
        // Viewport calculation is off, so these bounds stay as set instead of following the data.
        // The -100 bottom leaves room below the zero line.
        Viewport v = new Viewport(chartTop.getMaximumViewport());
        v.bottom = -100;
        v.top = 800;
        v.left = 1;
        v.right = 31;
        chartTop.setMaximumViewport(v);
        chartTop.setCurrentViewport(v);
        chartTop.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        // 滑动
        chartTop.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
    }

    /**
     * Moves the existing 31 points toward the daily amounts in list and animates the change. list
     * must be sorted by ascending x, with x values among the day points 1 to 31, because it is
     * walked with index j alongside the line's points. A point with no matching entry gets target
     * 0; so does every point after an entry whose x matches none, because j then stops advancing.
     */
    private void generateLineData(int color, List<PointValue> list) {
        // Cancel last animation if not finished.
        chartTop.cancelDataAnimation();

        // Modify data targets
        Line line = lineData.getLines().get(0);
        line.setColor(color);
        int j = 0;
        // Top of the y range. It stays 800 unless a value exceeds the current top; then it becomes
        // that value's hundreds plus 200. Example: y 1234 gives (1234 / 100 + 2) * 100 = 1400, and
        // a later, larger value raises it again.
        int maxY = 800;
        if (list.size() > 0) {
            for (int i = 0; i < line.getValues().size(); i++) {
                if (j < list.size() && line.getValues().get(i).getX() == list.get(j).getX()) {

                    if (list.get(j).getY() > maxY) {
                        maxY = (Math.round(list.get(j).getY()) / 100 + 2) * 100;
                    }

                    line.getValues().get(i).setTarget(line.getValues().get(i).getX(), list.get(j).getY());
                    j++;
                } else {
                    line.getValues().get(i).setTarget(line.getValues().get(i).getX(), 0f);
                }
            }
        } else {
            for (int i = 0; i < line.getValues().size(); i++) {
                line.getValues().get(i).setTarget(line.getValues().get(i).getX(), 0f);
            }

        }
        // The new top goes to both the maximum and the current viewport so the chart can animate
        // to it. The y labels get as many characters as maxY has digits, for example 4 for 1400.
        Viewport v = new Viewport(chartTop.getMaximumViewport());
        v.bottom = -100;
        v.top = maxY;
        chartTop.setMaximumViewport(v);
        chartTop.setCurrentViewportWithAnimation(v);
        lineData = chartTop.getLineChartData();
        lineData.setAxisYLeft(lineData.getAxisYLeft().setMaxLabelChars((maxY + "").length()));
        chartTop.setLineChartData(lineData);
        // Start new data animation with 300ms duration;
        chartTop.startDataAnimation(300);
    }

    // 点击某个点展示其数值
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        /**
         * Receives the tapped column position, which is the 0-based month. Only the income and
         * spending modes have daily detail: this queries that month's days from the database
         * synchronously, colours the line by the month's total from mList at size - 1 -
         * columnIndex (because mList is December first), and redraws. Other modes reset the line
         * to zeros.
         */
        @Override
        public void onValueSelected( int columnIndex, int subcolumnIndex, SubcolumnValue value ) {
            if (mType == Type.OutPut.value || mType == Type.InPut.value) {

                List<PointValue> list = AccountDbManger.getInstence().getDayByMonths(
                        Utils.getMonthFirst(mYear, columnIndex), Utils.getMonthEnd(mYear, columnIndex), mType);
                float v = 0;
                if (mType == Type.OutPut.value){
                    v = Float.valueOf(mList.get(mList.size() - 1 - columnIndex).getOut());
                } else if (mType == Type.InPut.value){
                    v = Float.valueOf(mList.get(mList.size() - 1 - columnIndex).getIn());
                }

                generateLineData(getColorByMoney(v), list);
            } else {
                initLineData();
            }
        }

        @Override
        public void onValueDeselected() {
            // Flattens the line back to zeros when the selection is cleared.
            initLineData();
        }

    }

    @Override
    public void onAccountAdd( AccountListInfo info ) {
        // Each account change reloads the whole year, so both charts include it.
        refrch();
    }

    @Override
    public void onAccountEdit( AccountListInfo info ) {
        refrch();
    }

    @Override
    public void onAccountDelect( AccountListInfo info ) {
        refrch();
    }

    // 根据金额返回对应颜色
    private int getColorByMoney( float money ) {
        // Picks a colour band by amount: above 8000, above 6000, above 4000, above 2000, or the
        // last colour for anything up to 2000, including zero and negative amounts. Example: 5000
        // falls in the band above 4000.
        if (money > 8000) {
            return Color.parseColor("#f57c7f");
        } else if (money > 6000) {
            return Color.parseColor("#faa682");
        } else if (money > 4000) {
            return Color.parseColor("#f8c375");
        } else if (money > 2000) {
            return Color.parseColor("#f2df73");
        }
        return Color.parseColor("#ade790");
    }

    @Override
    public void onBookChange( AccountBookInfo info ) {
        // Reloads for the new account book before the base class handles the change.
        refrch();
        super.onBookChange(info);
    }

    @Override
    public void onUserChange() {
        refrch();
        super.onUserChange();
    }

    @Override
    public void onAttach( Context context ) {
        // Registering here and unregistering in onDestroy keeps the account callbacks, each of
        // which calls refrch, active for the fragment's whole life.
        MeApplication.getApplication().registerAccountChangeObserver(this);
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        MeApplication.getApplication().unRegisterAccountChangeObserver(this);
        super.onDestroy();
    }
}
