/*
 * Activity-based date picker that shows one month as a Monday-first grid and returns the chosen
 * day to its caller. onCreate builds the views, loads the current date into mYear/mMonth/mDay, and
 * then renders. The arrow buttons and the year popup change those fields and call initDate, which
 * makes the inner CalendarAdapter rebuild its cell list. Tapping a day, or the today label, sends
 * result code 88 with "year", zero-based "month" and "day" extras and finishes the activity. The
 * popup pages through ten years at a time and writes the picked year back into mYear while keeping
 * the month.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarYearAdapter;
import com.lanvolin.squirrelaccountbook.bean.CalenderInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/*日历控件*/
public class CalendarDialog extends Activity implements OnClickListener {
    private TextView mTv_year, mTv_today, mTv_month;
    private ImageView mIv_leftMonth, mIv_rightMonth;
    private GridView mGv_days;
    private PopupWindow mYearPop;

    private CalendarYearAdapter mYearadapter;
    private List<Integer> mYearList;

    /**
     * The displayed year, zero-based month (0 to 11) and day; the screen only reflects a change to
     * these after initDate runs.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private CalendarAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar);
        initView();
        // initNowData must run before initDate, since initDate renders whatever mYear/mMonth/mDay
        // hold; the adapter created in initView stays empty until this first refresh.
        initNowData();
        initDate();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTv_year = (TextView) findViewById(R.id.calender_tv_year);
        mTv_today = (TextView) findViewById(R.id.calender_tv_today);
        mTv_month = (TextView) findViewById(R.id.calender_tv_month);
        mIv_leftMonth = (ImageView) findViewById(R.id.calender_iv_leftmonth);
        mIv_rightMonth = (ImageView) findViewById(R.id.calender_iv_rightmonth);
        mGv_days = (GridView) findViewById(R.id.calender_gv_days);
        mYearList = new ArrayList<>();
        // The year list object is shared with this adapter, so initPopList refills it in place
        // rather than replacing it, and the adapter sees the new years.
        mYearadapter = new CalendarYearAdapter(this, mYearList);

        mTv_year.setOnClickListener(this);
        mIv_leftMonth.setOnClickListener(this);
        mIv_rightMonth.setOnClickListener(this);
        mTv_today.setOnClickListener(this);

        mAdapter = new CalendarAdapter(this);
        mGv_days.setAdapter(mAdapter);

        mGv_days.setSelected(false);
    }

    /**
     * 刷新界面UI
     */
    private void initDate() {
        mTv_year.setText(mYear + "");
        // mMonth is zero-based as in java.util.Calendar, so 0 shows as 1月.
        mTv_month.setText((mMonth + 1) + "月");

        mAdapter.refrechGradview(mYear, mMonth, mDay);
    }

    private void initNowData() {
        mYear = Utils.getCurYear();
        mMonth = Utils.getCurMonth();
        mDay = Utils.getCurDay();
    }

    /**
     * Grid adapter holding one CalenderInfo per cell: the leading blank cells, then one cell per
     * day of the month. It also owns mCalendar, which initList leaves set to the first of the
     * shown month; the day-click handler reads the year and month back from it.
     */
    class CalendarAdapter extends BaseAdapter {
        private Context mContext;
        private List<CalenderInfo> mList;
        private Calendar mCalendar;
        /**
         * Today's date, captured once when the adapter is created and used only to flag the today
         * cell.
         */
        private int now_year, now_month, now_day;


        public CalendarAdapter(Context context) {
            // Today is taken in the fixed GMT+8 zone, whatever the device time zone is.
            mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            mList = new ArrayList<>();
            this.mContext = context;
            initCalender();
        }

        /**
         * 刷新布局
         */
        public void refrechGradview(int year, int month, int day) {
            // The list is cleared and refilled rather than reassigned, so getCount and getView
            // keep reading the same list object.
            List<CalenderInfo> list = initList(year, month, day);
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        private void initCalender() {
            now_year = mCalendar.get(Calendar.YEAR);
            now_month = mCalendar.get(Calendar.MONTH);
            now_day = mCalendar.get(Calendar.DATE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_candays, null);
            final TextView tv_day = (TextView) view.findViewById(R.id.days_tv_day);
            TextView tv_today = (TextView) view.findViewById(R.id.days_tv_today);
            tv_day.setText(mList.get(position).getDay());
            // Only the cell matching now_year/now_month/now_day shows the today marker and gets
            // color_60 text.
            if (mList.get(position).isToday()) {
                tv_today.setVisibility(View.VISIBLE);
                tv_day.setTextColor(mContext.getResources().getColor(R.color.color_60));
            } else {
                tv_today.setVisibility(View.INVISIBLE);
            }

            tv_day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tView = (TextView) v;
                    // Blank leading cells have empty text, so taps on them do nothing; any other
                    // text is a day number and parses as an int.
                    if (!tView.getText().toString().equals("")) {
                        tv_day.setTextColor(mContext.getResources().getColor(R.color.write));
                        // The last initList set mCalendar to the first of the displayed month, so
                        // these give the shown month. For example, after paging to month 4, a tap
                        // on "17" returns the year, 4 and 17.
                        int month = mCalendar.get(Calendar.MONTH);
                        int year = mCalendar.get(Calendar.YEAR);
                        todayClick(year, month, Integer.parseInt(tView.getText().toString()));
                        MobclickAgent.onEvent(mContext, "timeclick");
                        ((Activity) mContext).finish();
                    }
                }
            });

            return view;
        }


        /**
         * 选择日期
         */
        public void todayClick(int y, int m, int d) {
            // Result contract for the caller: result code 88 with int extras "year", "month"
            // (zero-based) and "day".
            Intent intent = new Intent();
            intent.putExtra("year", y);
            intent.putExtra("month", m);
            intent.putExtra("day", d);
            ((Activity) mContext).setResult(88, intent);
            ((Activity) mContext).finish();
        }

        /**
         * 初始化集合
         */
        private List<CalenderInfo> initList(int y, int m, int d) {
            // Calendar is lenient by default, so reading the fields back after set yields
            // normalized year and month values.
            mCalendar.set(y, m, 1);
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int week = mCalendar.get(Calendar.DAY_OF_WEEK);
            List<CalenderInfo> dateList = new ArrayList<>();
            //当月天数
            int days = 0;
            // The month is shifted to 1-based for the switch. February follows the Gregorian leap
            // rule: 2000 gives 29 days and 1900 gives 28.
            switch (month + 1) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    days = 31;
                    break;
                case 2:
                    if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
                        days = 29;
                    } else {
                        days = 28;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    days = 30;
                    break;
            }
            //1号之前显示多少个空白格（周一为第一列）
            int blank = 0;
            // The count is the number of weekdays from Monday up to the 1st. A 1st on Wednesday
            // gives 2 blanks, and a 1st on Sunday gives 6.
            switch (week) {
                case Calendar.SUNDAY:
                    blank = 6;
                    break;
                case Calendar.MONDAY:
                    blank = 0;
                    break;
                case Calendar.TUESDAY:
                    blank = 1;
                    break;
                case Calendar.WEDNESDAY:
                    blank = 2;
                    break;
                case Calendar.THURSDAY:
                    blank = 3;
                    break;
                case Calendar.FRIDAY:
                    blank = 4;
                    break;
                case Calendar.SATURDAY:
                    blank = 5;
                    break;
            }

            // Blank cells carry empty day text and are never today, which the click handler relies
            // on. The grid size is blanks plus days, so a 31-day month starting on Sunday fills 37
            // cells.
            for (int i = 0; i < blank; i++) {
                CalenderInfo info = new CalenderInfo();
                info.setDay("");
                info.setToday(false);
                info.setSel(false);
                dateList.add(info);
            }
            for (int i = 1; i <= days; i++) {
                CalenderInfo info = new CalenderInfo();
                info.setDay(i + "");
                if (now_year == year && now_month == month && now_day == i) {
                    info.setToday(true);
                } else {
                    info.setToday(false);
                }
                dateList.add(info);
            }

            return dateList;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calender_tv_year:
                // mYearPop is null after a dismissal, so the first tap builds a fresh popup, and a
                // second tap while it shows closes it.
                if (mYearPop == null || !mYearPop.isShowing()) {
                    showPopWindow();
                } else {
                    dissmessPop();
                }
                break;
            case R.id.calender_tv_today:
                // Resets the view to the current month, then immediately returns today's date and
                // finishes.
                initNowData();
                initDate();
                mAdapter.todayClick(mYear, mMonth, mDay);
                break;
            case R.id.calender_iv_leftmonth:
                // Stepping back from January (0) wraps to December (11) of the previous year; the
                // right arrow mirrors this when the month reaches 12.
                mMonth--;
                if (mMonth == -1) {
                    mMonth = 11;
                    mYear--;
                }
                initDate();
                break;
            case R.id.calender_iv_rightmonth:
                mMonth++;
                if (mMonth == 12) {
                    mMonth = 0;
                    mYear++;
                }
                initDate();
                break;

        }
    }

    private void showPopWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.item_pop_years, null);
        // A new PopupWindow is created on each opening and placed at the top of the screen, offset
        // down by dimmen_35dp.
        mYearPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mYearPop.showAtLocation(popView, Gravity.TOP, 0, (int) getResources().getDimension(R.dimen.dimmen_35dp));
        final GridView mPopGv = (GridView) popView.findViewById(R.id.yrars_gv_year);
        ImageView mLeft = (ImageView) popView.findViewById(R.id.yrars_iv_left);
        ImageView mRight = (ImageView) popView.findViewById(R.id.yrars_iv_right);

        // Fills the year grid with the ten years before mYear.
        initPopList(mYear);
        mPopGv.setAdapter(mYearadapter);
        mYearadapter.setOnYearClickListener(new CalendarYearAdapter.OnYearClickListener() {
            @Override
            public void OnYearClick(String year) {
                // Only the year changes; the displayed month is kept and the grid is redrawn for
                // it.
                mYear = Integer.parseInt(year);
                initDate();
                dissmessPop();
            }
        });
        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 is the earliest year shown, so passing it to initPopList shows the ten
                // years before it: 40..49 becomes 30..39.
                int now = (int) mPopGv.getAdapter().getItem(0);
                initPopList(now);
            }
        });
        mRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int now = (int) mPopGv.getAdapter().getItem(0);
                // first + 20 makes initPopList list first + 10 through first + 19, which is the
                // next page: 40..49 becomes 50..59.
                initPopList(now + 20);
            }
        });
        popView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch handled by the popup root closes it; returning false leaves the event
                // unconsumed.
                dissmessPop();
                return false;
            }
        });
    }

    /**
     * Produces nowYear - 10 up to nowYear - 1 in ascending order, so nowYear itself is not listed;
     * 50 yields 40..49.
     */
    private void initPopList(int nowYear) {
        mYearList.clear();
        for (int i = 10; i > 0; i--) {
            mYearList.add(nowYear - i);
        }
        mYearadapter.notifyDataSetChanged();
    }

    /**
     * Clearing the reference makes the year label's toggle build a new popup next time.
     */
    private void dissmessPop() {
        if (mYearPop != null && mYearPop.isShowing()) {
            mYearPop.dismiss();
            mYearPop = null;
        }
    }
}
