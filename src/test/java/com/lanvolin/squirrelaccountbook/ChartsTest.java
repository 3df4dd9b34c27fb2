/*
 * Checks the chart tab's category, label and overview pages and the time-range screen, running the
 * app from its welcome screen under Robolectric. spend saves an expense of the current moment and
 * writes a label onto its row by uuid, and category looks up an expense category id by name.
 * openCharts opens a given chart page. rows lays out a list and reads each row's visible texts,
 * and turn drags a number picker with touch events. The tests compare the shown sums and shares
 * with the amounts they saved.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.ChartCategoryDetailActivity;
import com.lanvolin.squirrelaccountbook.activity.ChartSubTotalDetailActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.TimeSelectActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /** The main book's expense category of that name. */
    static int category(String name) {
        // Only type-0 categories of the current book are searched, so an income category of the
        // same name is never returned.
        for (CategoryInfo info : AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0)) {
            if (info.getName().equals(name)) {
                return info.getId();
            }
        }
        // An unknown name fails the test here instead of saving a record under a wrong id.
        throw new AssertionError(name);
    }

    /** Saves an expense of this moment in the category of that name, with a label. */
    static void spend(String money, String category, String label) {
        AccountInfo info = DataLayerTest.record(money, category(category), 0, System.currentTimeMillis());
        ContentValues values = new ContentValues();
        // The same string goes into both textInfo and label; an empty label is what the category
        // tests pass.
        values.put("textInfo", label);
        values.put("label", label);
        // The row is found by the uuid record gave it, since record returns the bean without
        // reading back the row id.
        DbManger.getInstence().updateData("ACCOUNT", values, "uuid=?", new String[]{info.getUuid()});
    }

    /** From the launcher to the home screen's chart tab, on the given page (类别, 标签, 总览). */
    static HomeActivity openCharts(int page) {
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, null);
        Screens.passTime(1500);
        AccountInputActivity input = Screens.follow(Screens.follow(welcome));
        input.findViewById(R.id.accountinput_iv_entermain).performClick();
        HomeActivity home = Screens.follow(input);
        ((ViewGroup) home.findViewById(R.id.view_tablayoutroot)).getChildAt(2).performClick();
        Screens.settle();
        ((TabLayout) home.findViewById(R.id.chart_tb_main)).getTabAt(page).select();
        Screens.settle();
        return home;
    }

    /** Lays the list out full screen and returns the texts of each row. */
    static List<List<String>> rows(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Measuring and laying out at a fixed 1080×1920 makes the list create its row views, so
        // only rows that fit this height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            rows.add(row);
        }
        return rows;
    }

    private static void collect(View view, List<String> out) {
        // Visible TextViews are taken in depth-first child order, which gives the row lists their
        // order. Hidden or gone TextViews are skipped, but ViewGroups are walked whatever their
        // visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Drags the picker of that id, as a finger would, until it shows the value. */
    static void turn(Activity screen, int id, int value) {
        NumberPickerView picker = (NumberPickerView) screen.findViewById(id);
        // The picker gets a fixed 100×300 size so that the touch offsets below land where the test
        // expects.
        picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 100, 300);
        // The drag assumes 100 pixels per value: going from 1 to 3 moves the finger from y=150 up
        // to y=-50, and a lower value moves it down.
        float to = 150 - (value - picker.getValue()) * 100;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all carry the same timestamp, so the gesture is a plain drag with no
        // fling speed.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, to, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
    }

    @Test
    public void theCategoryListShowsSumsAndSharesAndTheDetailListsTheRecord() {
        spend("30", "餐饮", "");
        spend("10", "交通", "");
        // 40*24*3600 is 3,456,000 and fits an int; the trailing 1000L makes the millisecond
        // product a long. The record lands about 40 days back, outside the period shown by
        // default.
        DataLayerTest.record("50", category("交通"), 0, System.currentTimeMillis() - 40 * 24 * 3600 * 1000L);
        HomeActivity home = openCharts(0);
        List<List<String>> rows = rows(home, R.id.chartcategory_rv_list);
        // The shares come from 30 and 10 out of 40: 30/40 gives 75.00% and 10/40 gives 25.00%,
        // with the larger sum first.
        assertEquals(Arrays.asList("餐饮", "75.00%", "30.00"), rows.get(0));
        assertEquals(Arrays.asList("交通", "25.00%", "10.00"), rows.get(1));

        RecyclerView list = (RecyclerView) home.findViewById(R.id.chartcategory_rv_list);
        list.getChildAt(0).performClick();
        ChartCategoryDetailActivity detail = Screens.follow(home);
        assertEquals("餐饮", ((TextView) detail.findViewById(R.id.categorydetail_tv_category)).getText().toString());
        assertEquals("75.00%", ((TextView) detail.findViewById(R.id.categorydetail_tv_rote)).getText().toString());
        List<List<String>> records = rows(detail, R.id.categorydetail_rv_main);
        // Detail lists put a date header row ahead of each day's records.
        assertEquals(2, records.size()); // the day's head and the record
        assertTrue(records.get(1).containsAll(Arrays.asList("餐饮", "30.00")));

        // the period chosen in TimeSelectActivity (全部) takes in last month's 50 too
        home.findViewById(R.id.chart_tv_time).performClick();
        // The request intent is taken before following, because receiveResult below needs it to
        // deliver the picked period back to home.
        Intent asked = shadowOf(home).peekNextStartedActivity();
        TimeSelectActivity time = Screens.follow(home);
        time.findViewById(R.id.timesel_btn_all).performClick();
        time.findViewById(R.id.timesel_btn_ok).performClick();
        // Robolectric does not return the time screen's result by itself, so it is handed back to
        // home here.
        shadowOf(home).receiveResult(asked, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        Screens.settle();
        rows = rows(home, R.id.chartcategory_rv_list);
        // With the older 50 included, 交通 is 10+50=60 out of 90: 60/90 gives 66.67%, and 餐饮 is
        // 30/90, giving 33.33%. Rows are reordered by sum.
        assertEquals(Arrays.asList("交通", "66.67%", "60.00"), rows.get(0));
        assertEquals(Arrays.asList("餐饮", "33.33%", "30.00"), rows.get(1));
    }

    @Test
    public void theLabelListSumsByLabel() {
        spend("20", "餐饮", "午餐");
        spend("10", "交通", "午餐");
        spend("10", "餐饮", "晚餐");
        HomeActivity home = openCharts(1);
        List<List<String>> rows = rows(home, R.id.chartlabel_rv_list);
        // Labels are summed across categories: 午餐 is 20+10=30 and 晚餐 is 10, so the shares are
        // 30/40 and 10/40.
        assertEquals(Arrays.asList("午餐", "75.00%", "30.00"), rows.get(0));
        assertEquals(Arrays.asList("晚餐", "25.00%", "10.00"), rows.get(1));

        ((RecyclerView) home.findViewById(R.id.chartlabel_rv_list)).getChildAt(0).performClick();
        ChartCategoryDetailActivity detail = Screens.follow(home);
        assertEquals("午餐", ((TextView) detail.findViewById(R.id.categorydetail_tv_category)).getText().toString());
        assertEquals("75.00%", ((TextView) detail.findViewById(R.id.categorydetail_tv_rote)).getText().toString());
        assertEquals(3, rows(detail, R.id.categorydetail_rv_main).size()); // the day's head and two records
    }

    @Test
    public void theOverviewDetailShowsTheMonthsInOutAndBalance() {
        spend("30", "餐饮", "");
        spend("10", "交通", "");
        // The first type-1 category with type 1 makes this an income of 100.
        DataLayerTest.record("100", AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 1).get(0).getId(),
                1, System.currentTimeMillis());
        HomeActivity home = openCharts(2);
        home.findViewById(R.id.chart_detail).performClick();
        ChartSubTotalDetailActivity detail = Screens.follow(home);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        List<List<String>> rows = rows(detail, R.id.datesumfm_lv_main);
        // The overview detail has one row per month, and the row index is the zero-based Calendar
        // month.
        assertEquals(12, rows.size());
        // In 100, out 30+10=40, and 100-40=60 in the next column; the last column also reads
        // 60.00.
        assertEquals(Arrays.asList((month + 1) + "月", "100.00", "40.00", "60.00", "60.00"), rows.get(month));
    }

    /** A start day of 28 is kept in February 2019, and 29 February moved by either year picker to a common year becomes a day of that February. */
    @Test
    public void theTimeRangeKeepsDaysThatFitFebruaryAndMoves29FebruaryIntoACommonYearsFebruary() {
        HomeActivity home = openCharts(0);
        home.findViewById(R.id.chart_tv_time).performClick();
        Intent asked = shadowOf(home).peekNextStartedActivity();
        TimeSelectActivity time = Screens.follow(home);
        int[] start = {R.id.timesel_np_from_year, R.id.timesel_np_from_month, R.id.timesel_np_from_day};
        int[] end = {R.id.timesel_np_go_year, R.id.timesel_np_go_month, R.id.timesel_np_go_day};
        // The same steps run first on the start pickers, then on the end pickers.
        for (int[] pickers : new int[][]{start, end}) {
            turn(time, pickers[0], 2020);
            turn(time, pickers[1], 1);
            // Day 29 is set while the month is still January, then the month moves to February of
            // a leap year, where 29 still fits.
            turn(time, pickers[2], 29);
            turn(time, pickers[1], 2);
            // The start moves to 2019 and the end to 2021; neither is a leap year, and the day
            // then reads "1".
            turn(time, pickers[0], pickers == start ? 2019 : 2021);
            assertEquals("1", ((NumberPickerView) time.findViewById(pickers[2])).getContentByCurrValue());
        }
        turn(time, R.id.timesel_np_from_month, 1);
        // Day 28 fits every February, so it must survive the move to February of the common year.
        turn(time, R.id.timesel_np_from_day, 28);
        turn(time, R.id.timesel_np_from_month, 2);
        time.findViewById(R.id.timesel_btn_ok).performClick();
        shadowOf(home).receiveResult(asked, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        Screens.settle();
        // The shown range joins the two days as year.month.day with months counted from 1.
        assertEquals("2019.2.28 ~ 2021.2.1", ((TextView) home.findViewById(R.id.chart_tv_time)).getText().toString());
    }
}
