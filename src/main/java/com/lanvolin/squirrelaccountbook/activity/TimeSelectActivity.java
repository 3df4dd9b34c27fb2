/*
 * Lets the user pick a start and end date on six scrolling number pickers (year, month and day for
 * each bound) and returns the range as two millisecond values. onCreate binds the views, then
 * initDate reads the startTime and endTime extras into two Calendars, fills the pickers from them
 * and highlights the shortcut button that matches. The week, month and year radio buttons and the
 * all button rewrite the Calendars and animate the pickers through setData. The picker listeners
 * keep each day range valid for its month and refresh the shortcut highlights through checkDate.
 * On OK, getDate reads the pickers back, not the Calendars, and the range goes back to the caller
 * with result code 11.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Calendar;

/**
 * 日期选择
 */

public class TimeSelectActivity extends BaseActivity implements View.OnClickListener {

    private NumberPickerView mNp_from_year, mNp_from_month, mNp_from_day, mNp_go_year, mNp_go_month, mNp_go_day;
    private Button mBtn_all, mBtn_ok;
    private RadioButton mBtn_week, mBtn_month, mBtn_year;
    private TextView mTv_back;
    private boolean isHand;
    /**
     * The two Calendars seed the pickers. After that the pickers alone hold the user's choice, so
     * changing these fields without calling setData or initPickerViewDate changes nothing the OK
     * button returns.
     */
    private Calendar mStartCal = Calendar.getInstance();//选择的开始日期
    private Calendar mEndCal = Calendar.getInstance();//选择的结束日期
    private RadioGroup time_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeselect);
        // initView must run first, because initDate fills and listens on the pickers that initView
        // looks up.
        initView();
        initDate();
    }

    private void initView() {
        time_group = (RadioGroup) findViewById(R.id.time_group);
        mBtn_week = (RadioButton) findViewById(R.id.timesel_btn_week);
        mBtn_month = (RadioButton) findViewById(R.id.timesel_btn_month);
        mBtn_year = (RadioButton) findViewById(R.id.timesel_btn_year);
        mBtn_all = (Button) findViewById(R.id.timesel_btn_all);
        mBtn_ok = (Button) findViewById(R.id.timesel_btn_ok);
        mNp_from_year = (NumberPickerView) findViewById(R.id.timesel_np_from_year);
        mNp_from_month = (NumberPickerView) findViewById(R.id.timesel_np_from_month);
        mNp_from_day = (NumberPickerView) findViewById(R.id.timesel_np_from_day);
        mNp_go_year = (NumberPickerView) findViewById(R.id.timesel_np_go_year);
        mNp_go_month = (NumberPickerView) findViewById(R.id.timesel_np_go_month);
        mNp_go_day = (NumberPickerView) findViewById(R.id.timesel_np_go_day);
        mTv_back = (TextView) findViewById(R.id.timesel_tv_back);

        // Each shortcut overwrites both Calendars with bounds computed by Utils and then scrolls
        // all six pickers to them. A checkedId outside the three shortcut buttons leaves
        // everything unchanged.
        time_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.timesel_btn_week:
                        long start = Utils.getWeekStart();
                        long end = Utils.getWeekEnd();
                        mStartCal.setTimeInMillis(start);
                        mEndCal.setTimeInMillis(end);
                        setData();
                        break;
                    case R.id.timesel_btn_month:
                        // Both bounds come from the same Utils.getCurMonth value, so the range
                        // spans exactly the current month.
                        mStartCal.setTimeInMillis(Utils.getMonthFirst(Utils.getCurMonth()));
                        mEndCal.setTimeInMillis(Utils.getMonthEnd(Utils.getCurMonth()));
                        setData();
                        break;
                    case R.id.timesel_btn_year:
                        mStartCal.setTimeInMillis(Utils.getYearFirst(Utils.getCurYear() + ""));
                        mEndCal.setTimeInMillis(Utils.getYearEnd((Utils.getCurYear()) + ""));
                        setData();
                        break;
                }
            }
        });
        mBtn_all.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        mTv_back.setOnClickListener(this);
    }

    private void initDate() {
        Intent intent = getIntent();
        // A missing extra falls back to the current instant, so opening the screen with no extras
        // shows today as both start and end.
        long mStartTime = intent.getLongExtra("startTime", System.currentTimeMillis());
        long mEndTime = intent.getLongExtra("endTime", System.currentTimeMillis());
        // The year pickers stop at lastYear(), so an end time after the last second of that year
        // could not be shown and the screen closes instead.
        if (mEndTime > Utils.parseDate(lastYear() + "年12月31日23:59:59")) {
            showToast("时间超出范围~");
            finish();
        } else {
            mStartCal.setTimeInMillis(mStartTime);
            mEndCal.setTimeInMillis(mEndTime);
            initPickerViewDate();
            initListener();
            initButton();
        }
    }

    /**
     * Sets each picker's range and value at once, with no animation. Each day picker's maximum
     * comes from getActualMaximum of its Calendar's month, so a start in February 2019 gets days 1
     * to 28.
     */
    private void initPickerViewDate() {
        int sy = mStartCal.get(Calendar.YEAR);
        int sm = mStartCal.get(Calendar.MONTH) + 1;
        int sd = mStartCal.get(Calendar.DAY_OF_MONTH);
        // The year range 1970 to lastYear() must stay in step with the upper bound checked in initDate.
        setPickerViewData(mNp_from_year, 1970, lastYear(), sy);
        setPickerViewData(mNp_from_month, 1, 12, sm);
        setPickerViewData(mNp_from_day, 1, mStartCal.getActualMaximum(Calendar.DAY_OF_MONTH), sd);
        int ey = mEndCal.get(Calendar.YEAR);
        int em = mEndCal.get(Calendar.MONTH) + 1;
        int ed = mEndCal.get(Calendar.DAY_OF_MONTH);
        setPickerViewData(mNp_go_year, 1970, lastYear(), ey);
        setPickerViewData(mNp_go_month, 1, 12, em);
        setPickerViewData(mNp_go_day, 1, mEndCal.getActualMaximum(Calendar.DAY_OF_MONTH), ed);
    }

    /** The last year the pickers offer follows the clock, so years after 2020 can be picked. */
    private int lastYear() {
        // The bound is the later of 2020 and four years past the clock's year. A clock year of
        // 2018 gives 2020, and 2030 gives 2034.
        return Math.max(2020, Utils.getCurYear() + 4);
    }

    /**
     * Used after the pickers already hold a range. The day maximum is raised or lowered before
     * scrolling, so the target day exists: scrolling to day 31 while the day picker still allows
     * only 30 needs the new maximum first.
     */
    private void setData() {
        int sy = mStartCal.get(Calendar.YEAR);
        int sm = mStartCal.get(Calendar.MONTH) + 1;
        int sd = mStartCal.get(Calendar.DAY_OF_MONTH);
        smoothPickerViewData(mNp_from_year, sy);
        smoothPickerViewData(mNp_from_month, sm);
        mNp_from_day.setMaxValue(mStartCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        smoothPickerViewData(mNp_from_day, sd);
        int ey = mEndCal.get(Calendar.YEAR);
        int em = mEndCal.get(Calendar.MONTH) + 1;
        int ed = mEndCal.get(Calendar.DAY_OF_MONTH);
        smoothPickerViewData(mNp_go_year, ey);
        smoothPickerViewData(mNp_go_month, em);
        mNp_go_day.setMaxValue(mEndCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        smoothPickerViewData(mNp_go_day, ed);
    }

    private void setPickerViewData(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    private void smoothPickerViewData(NumberPickerView picker, int value) {
        // The scroll starts from the value currently displayed, parsed from its text, so every
        // picker's content must be plain digits or parseInt throws.
        picker.smoothScrollToValue(Integer.parseInt(picker.getContentByCurrValue()), value);
    }

    /**
     * Each year and month listener recomputes the day count with getMonthDay from the pickers'
     * current text and rebuilds the day picker only when that count differs from its present
     * maximum. Every listener then refreshes the shortcut highlights through checkDate.
     */
    private void initListener() {
        mNp_from_year.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues) {
                if (!isHand) {
                    checkDate();
                    // Example: on 29 February 2020, moving the year to 2019 gives maxday 28, which
                    // differs from 29. Since 29 is greater than 28, the day resets to 1.
                    int currday = Integer.parseInt(mNp_from_day.getContentByCurrValue());
                    int maxday = getMonthDay(picker.getContentByCurrValue(), mNp_from_month.getContentByCurrValue());
                    if (maxday != mNp_from_day.getMaxValue()) {
                        setPickerViewData(mNp_from_day, 1, maxday, currday <= maxday ? currday : 1);
                    }
                }
            }
        });
        mNp_from_month.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues) {
                if (!isHand) {
                    checkDate();
                    int currday = Integer.parseInt(mNp_from_day.getContentByCurrValue());
                    int oldmaxday = mNp_from_day.getMaxValue();
                    // The day picker is rebuilt only when the month length changes. The current
                    // day is kept when it does not exceed the new maximum; otherwise it
                    // resets to 1. For example, day 15 or 28 moving from January to February 2019 (31 to
                    // 28 days) stays, but day 31 becomes 1.
                    int maxday = getMonthDay(mNp_from_year.getContentByCurrValue(), picker.getContentByCurrValue());
                    if (maxday != oldmaxday) {
                        if (currday <= maxday) {
                            setPickerViewData(mNp_from_day, 1, maxday, currday);
                        } else {
                            setPickerViewData(mNp_from_day, 1, maxday, 1);
                        }
                    }
                }
            }
        });
        // A day change cannot alter the month length, so only the highlights need refreshing.
        mNp_from_day.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues) {
                if (!isHand)
                    checkDate();
            }
        });
        mNp_go_year.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues) {
                if (!isHand) {
                    checkDate();
                    // Mirrors the start year listener for the end bound, reading the end month
                    // picker.
                    int currday = Integer.parseInt(mNp_go_day.getContentByCurrValue());
                    int maxday = getMonthDay(picker.getContentByCurrValue(), mNp_go_month.getContentByCurrValue());
                    if (maxday != mNp_go_day.getMaxValue()) {
                        setPickerViewData(mNp_go_day, 1, maxday, currday <= maxday ? currday : 1);
                    }
                }
            }
        });
        mNp_go_month.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues) {
                if (!isHand) {
                    checkDate();
                    int currday = Integer.parseInt(mNp_go_day.getContentByCurrValue());
                    int oldmaxday = mNp_go_day.getMaxValue();
                    // Same rule as the start day picker: keep the day only if it does not exceed the new
                    // month length, else reset it to 1.
                    int maxday = getMonthDay(mNp_go_year.getContentByCurrValue(), picker.getContentByCurrValue());
                    if (maxday != oldmaxday) {
                        if (currday <= maxday) {
                            setPickerViewData(mNp_go_day, 1, maxday, currday);
                        } else {
                            setPickerViewData(mNp_go_day, 1, maxday, 1);
                        }
                    }
                }
            }
        });
        mNp_go_day.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues) {
                if (!isHand)
                    checkDate();
            }
        });
    }

    /**
     * Works like initButton but reads the live picker text, so the highlights follow the user's
     * scrolling. Each shortcut's selected state is set or cleared on every call.
     */
    private void checkDate() {
        int sy = Integer.parseInt(mNp_from_year.getContentByCurrValue());
        int sm = Integer.parseInt(mNp_from_month.getContentByCurrValue());
        int sd = Integer.parseInt(mNp_from_day.getContentByCurrValue());
        int ey = Integer.parseInt(mNp_go_year.getContentByCurrValue());
        int em = Integer.parseInt(mNp_go_month.getContentByCurrValue());
        int ed = Integer.parseInt(mNp_go_day.getContentByCurrValue());
        //当前年
        if (sy == Utils.getCurYear() && ey == Utils.getCurYear() + 1 && sm == 1 && sd == 1 && em == 1 && ed == 1) {
            mBtn_year.setSelected(true);
        } else {
            mBtn_year.setSelected(false);
        }
        //当前月
        if (sy == Utils.getCurYear() && ey == Utils.getCurYear() && sm == Utils.getCurMonth() + 1 && em == Utils.getCurMonth() + 1 && sd == 1 && ed == getMonthDay(ey + "", em + "")) {
            mBtn_month.setSelected(true);
        } else {
            mBtn_month.setSelected(false);
        }
        //当前周
        if (getDate()[0] == Utils.getWeekStart() && getDate()[1] == Utils.getWeekEnd()) {
            mBtn_week.setSelected(true);
        } else {
            mBtn_week.setSelected(false);
        }
    }

    /**
     * 初始化选择按钮
     */
    private void initButton() {
        // Reads the Calendars set from the incoming extras, not the pickers. The week test
        // therefore compares the raw incoming milliseconds, so times that are not exactly on the
        // week bounds leave it unselected.
        int sy = mStartCal.get(Calendar.YEAR);
        int sm = mStartCal.get(Calendar.MONTH) + 1;
        int sd = mStartCal.get(Calendar.DAY_OF_MONTH);
        int ey = mEndCal.get(Calendar.YEAR);
        int em = mEndCal.get(Calendar.MONTH) + 1;
        int ed = mEndCal.get(Calendar.DAY_OF_MONTH);
        //当前年
        if (sy == Utils.getCurYear() && ey == Utils.getCurYear() + 1 && sm == 1 && sd == 1 && em == 1 && ed == 1) {
            mBtn_year.setSelected(true);
        } else {
            mBtn_year.setSelected(false);
        }
        //当前月
        if (sy == Utils.getCurYear() && ey == Utils.getCurYear() && sm == Utils.getCurMonth() + 1 && em == Utils.getCurMonth() + 1 && sd == 1 && ed == getMonthDay(ey + "", em + "")) {
            mBtn_month.setSelected(true);
        } else {
            mBtn_month.setSelected(false);
        }
        //当前周
        if (mStartCal.getTimeInMillis() == Utils.getWeekStart() && mEndCal.getTimeInMillis() == Utils.getWeekEnd()) {
            mBtn_week.setSelected(true);
        } else {
            mBtn_week.setSelected(false);
        }
    }

    /**
     * 计算月份天数
     *
     * @param year  年份
     * @param month 月份
     */
    private int getMonthDay(String year, String month) {
        // Any month outside 1 to 12 matches no case and returns 0.
        int days = 0;
        switch (Integer.parseInt(month)) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                int y = Integer.parseInt(year);
                // Gregorian leap rule: a year divisible by 4 but not by 100, or divisible by 400,
                // is a leap year. So 2024 and 2000 give 29, while 1900 and 2019 give 28.
                if (y % 4 == 0 && y % 100 != 0 || y % 400 == 0) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
        }
        return days;
    }

    /**
     * Index 0 is the start day at 00:00:00 and index 1 is the end day at 23:59:59. A range of a
     * single day therefore still has start before end, and the whole end day is included.
     */
    private long[] getDate() {
        long[] l = new long[2];
        String sy = mNp_from_year.getContentByCurrValue();
        String sm = mNp_from_month.getContentByCurrValue();
        String sd = mNp_from_day.getContentByCurrValue();
        // The pickers' text goes straight into the string passed to Utils.parseDate, so a month or
        // day shows as it is displayed, for example 3 rather than 03.
        l[0] = Utils.parseDate(sy + "年" + sm + "月" + sd + "日00:00:00");
        String ey = mNp_go_year.getContentByCurrValue();
        String em = mNp_go_month.getContentByCurrValue();
        String ed = mNp_go_day.getContentByCurrValue();
        l[1] = Utils.parseDate(ey + "年" + em + "月" + ed + "日23:59:59");
        return l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timesel_tv_back:
                finish();
                break;
            case R.id.timesel_btn_all:
                // Clears the shortcut selection first, since the all range is unlikely to match
                // any shortcut.
                time_group.clearCheck();
                long min = AccountDbManger.getInstence().getMinInsertTime();
                long max = AccountDbManger.getInstence().getMaxInsertTime();
                // A zero from either query is taken to mean no records exist, and the pickers are
                // left as they are.
                if (min != 0 && max != 0) {
                    mStartCal.setTimeInMillis(min);
                    mEndCal.setTimeInMillis(max);
                    setData();
                } else {
                    showToast("您还没有记账");
                }
                break;
            case R.id.timesel_btn_ok:
                Intent result = new Intent();
                long[] resultDate = getDate();
                long restart = resultDate[0];
                long reend = resultDate[1];
                // Only a start strictly after the end is refused. Because the end is set to
                // 23:59:59, picking the same day for both bounds passes.
                if (restart > reend) {
                    showToast("时间选择错误");
                } else {
                    // The result reuses the startTime and endTime extra names that initDate reads,
                    // so a caller can pass the returned range straight back in when it reopens
                    // this screen.
                    result.putExtra("startTime", restart);
                    result.putExtra("endTime", reend);
                    // The caller tells this result apart by code 11, not RESULT_OK. Back and the
                    // back text view finish without setting a result.
                    setResult(11, result);
                    finish();
                }
                break;
        }
    }
}
