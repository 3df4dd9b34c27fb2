/*
 * Shows a year heading over a grid of twelve month labels, and opens CalendarActivity at the first
 * day of the month the user taps. The left and right arrows move the year one step at a time.
 * Tapping the heading opens a popup that pages through ten years at a time, using
 * CalendarYearAdapter over mYearList. Every path writes to mYear, and the month click reads it, so
 * the calendar opens on whichever year was shown last.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarYearAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历年视图：选择年份和月份后打开该月的日历
 */
public class CalendarYearActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mTv_year;
    private PopupWindow mYearPop;
    private CalendarYearAdapter mYearAdapter;
    /**
     * The adapter holds this same list object, so initYearList changes it in place rather than
     * replacing it, or the grid would keep showing the old page.
     */
    private List<Integer> mYearList = new ArrayList<Integer>();

    /**
     * The year in the heading, and the year sent to CalendarActivity. Nothing bounds it, so the
     * arrows can step past any limit.
     */
    private int mYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendaryear);
        setTitle("选择月份", 0);
        // Starts from the application-wide calendar rather than a fresh Calendar instance.
        mYear = MeApplication.mCalendar.get(Calendar.YEAR);
        initView();
    }

    private void initView() {
        mTv_year = (TextView) findViewById(R.id.calendaryear_tv_year);
        ImageView left = (ImageView) findViewById(R.id.calendaryear_iv_left);
        ImageView right = (ImageView) findViewById(R.id.calendaryear_iv_right);
        GridView gvMonth = (GridView) findViewById(R.id.calendaryear_gv_month);

        List<String> months = new ArrayList<String>();
        // Labels run from 1 to 12, but grid positions run from 0 to 11. Position 0 ("1月") is
        // therefore sent as month 0, which matches Calendar's zero-based months.
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        gvMonth.setAdapter(new ArrayAdapter<String>(this, R.layout.item_gv_year, months));
        gvMonth.setOnItemClickListener(this);

        // Built once and reused by every popup, so one listener serves them all.
        mYearAdapter = new CalendarYearAdapter(this, mYearList);
        mYearAdapter.setOnYearClickListener(new CalendarYearAdapter.OnYearClickListener() {
            @Override
            public void OnYearClick(String year) {
                // The text comes from String.valueOf of an Integer, so parseInt reads it back
                // exactly. For example, "2015" becomes 2015.
                mYear = Integer.parseInt(year);
                showYear();
                if (mYearPop != null) {
                    mYearPop.dismiss();
                }
            }
        });

        mTv_year.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        // Fills the heading before any click, with the starting year.
        showYear();
    }

    private void showYear() {
        mTv_year.setText(mYear + "年");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendaryear_iv_left:
                mYear--;
                showYear();
                break;
            case R.id.calendaryear_iv_right:
                mYear++;
                showYear();
                break;
            case R.id.calendaryear_tv_year:
                showYearPop();
                break;
        }
    }

    /**
     * 选择年份的弹窗，每页十年，左右翻页
     */
    private void showYearPop() {
        View popView = mInflater.inflate(R.layout.item_pop_years, null);
        final GridView gvYear = (GridView) popView.findViewById(R.id.yrars_gv_year);
        ImageView left = (ImageView) popView.findViewById(R.id.yrars_iv_left);
        ImageView right = (ImageView) popView.findViewById(R.id.yrars_iv_right);
        // Starts the page on the decade that holds mYear. For 2017, 2017 % 10 is 7, so the page
        // runs from 2010 to 2019.
        initYearList(mYear - mYear % 10);
        gvYear.setAdapter(mYearAdapter);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages from the first year on screen, not from mYear. For example, 2010 leads to
                // 2000 through 2009. Paging never changes the selected year.
                initYearList(mYearList.get(0) - 10);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initYearList(mYearList.get(0) + 10);
            }
        });
        // A new window is built on each tap and replaces the field. Only the newest one is
        // dismissed by the year click or by onDestroy.
        mYearPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a non-null background together let a tap outside the popup
        // dismiss it.
        mYearPop.setFocusable(true);
        mYearPop.setOutsideTouchable(true);
        mYearPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mYearPop.showAsDropDown(mTv_year);
    }

    /**
     * The page always holds exactly ten years, starting at firstYear.
     */
    private void initYearList(int firstYear) {
        mYearList.clear();
        for (int i = 0; i < 10; i++) {
            mYearList.add(firstYear + i);
        }
        mYearAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CalendarActivity读取year、month(从0开始)和day
        startActivity(new Intent(this, CalendarActivity.class)
                .putExtra("year", mYear)
                .putExtra("month", position)
                .putExtra("day", 1));
        // Finishing means Back from the calendar skips this picker.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes a popup that is still open, so its window does not outlive the activity.
        if (mYearPop != null && mYearPop.isShowing()) {
            mYearPop.dismiss();
        }
        super.onDestroy();
    }
}
