/*
 * Drives the calendar screens end to end under Robolectric, starting each test from the welcome
 * screen and following the screens each tap opens. openCalendar walks the launch path to the month
 * calendar, and cell finds a day in the month grid by its shown text. One test saves a record
 * through DataLayerTest.record, checks its day mark, lists it by tapping the day and deletes it by
 * long-press. The other two go through the year screen to pick a month, then check the grid's
 * layout, the month title and where the next-month arrow is turned off.
 */
package com.lanvolin.squirrelaccountbook;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.CalendarActivity;
import com.lanvolin.squirrelaccountbook.activity.CalendarYearActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** From the launcher to the calendar opened by the home list's month text. */
    static CalendarActivity openCalendar() {
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, null);
        // The welcome screen is followed only after 1500 ms of simulated time, so what it starts
        // after a delay has started.
        Screens.passTime(1500);
        // The record screen is two screens past the welcome screen, so follow is applied twice.
        AccountInputActivity input = Screens.follow(Screens.follow(welcome));
        input.findViewById(R.id.accountinput_iv_entermain).performClick();
        HomeActivity home = Screens.follow(input);
        // Tapping the month text on the home list is what opens the calendar screen.
        home.findViewById(R.id.home_tv_month).performClick();
        return Screens.follow(home);
    }

    /** The grid cell showing the given day. */
    static View cell(GridView grid, String day) {
        // Only the grid's current children are searched. The first child whose day text equals the
        // given string wins, so blank leading cells never match a day number.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (day.equals(((TextView) cell.findViewById(R.id.days_tv_day)).getText().toString())) {
                return cell;
            }
        }
        // Failing here gives a clear message rather than a null cell reaching the assertions.
        throw new AssertionError("no cell " + day);
    }

    @Test
    public void aRecordOnTheThirdMarksThatDayAndTappingItListsTheRecord() {
        CategoryInfo category = AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0).get(0);
        // Noon keeps the moment well away from both midnights of the local day.
        Calendar third = Calendar.getInstance();
        third.set(Calendar.DAY_OF_MONTH, 3);
        third.set(Calendar.HOUR_OF_DAY, 12);
        // Type 0 with a category from the type-0 list makes this an expense of 100.
        DataLayerTest.record("100", category.getId(), 0, third.getTimeInMillis());

        CalendarActivity calendar = openCalendar();
        GridView grid = (GridView) calendar.findViewById(R.id.calender_gv_days);
        assertEquals(View.VISIBLE, cell(grid, "3").findViewById(R.id.days_iv_jiao).getVisibility());
        // Day 4 has no record, so its mark must stay hidden; this shows the mark is per day and
        // not for the whole grid.
        assertEquals(View.INVISIBLE, cell(grid, "4").findViewById(R.id.days_iv_jiao).getVisibility());
        // the grid takes today in GMT+8, as MeApplication.mCalendar does
        String today = "" + Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_MONTH);
        assertEquals(View.VISIBLE, cell(grid, today).findViewById(R.id.days_iv_sel1).getVisibility());

        // performItemClick needs the adapter position as well as the view, so the position is
        // looked up from the cell itself.
        int position = grid.getPositionForView(cell(grid, "3"));
        grid.performItemClick(cell(grid, "3"), position, position);
        Screens.settle();
        RecyclerView list = (RecyclerView) calendar.findViewById(R.id.calender_lv_cast);
        // The record list gets an exact 1080×1920 size and a layout pass so that its rows exist as
        // child views whose texts can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(Screens.texts(calendar).contains(category.getName()));
        assertTrue(Screens.texts(calendar).contains("100.00"));

        // long-press the record, 删除: the record leaves the list and its day loses the mark
        calendar.findViewById(R.id.account_rl_root).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accountedit_del).performClick();
        Screens.settle();
        assertFalse(Screens.texts(calendar).contains("100.00"));
        // The same grid object is checked again, so the day mark must be refreshed after the
        // delete without reopening the screen.
        assertEquals(View.INVISIBLE, cell(grid, "3").findViewById(R.id.days_iv_jiao).getVisibility());
    }

    @Test
    public void pickingAMonthInTheYearViewShowsThatMonthsGrid() {
        CalendarActivity calendar = openCalendar();
        calendar.findViewById(R.id.calender_fl_year).performClick();
        CalendarYearActivity year = Screens.follow(calendar);
        // The left arrow on the year screen moves to the previous year, which is why lastYear
        // below is this year minus one.
        year.findViewById(R.id.calendaryear_iv_left).performClick();
        GridView months = (GridView) year.findViewById(R.id.calendaryear_gv_month);
        // Index 1 in the month grid is the second month, shown as "2月" below.
        months.performItemClick(months.getChildAt(1), 1, 1);
        CalendarActivity february = Screens.follow(year);

        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        TextView month = (TextView) february.findViewById(R.id.calender_tv_month);
        assertEquals(lastYear + "年2月", month.getText().toString());
        Calendar first = Calendar.getInstance();
        first.set(lastYear, Calendar.FEBRUARY, 1);
        GridView grid = (GridView) february.findViewById(R.id.calender_gv_days);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on Sunday has no blank cells; one
        // starting on Wednesday (4) has 3.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
        // For example, 3 blanks and 28 days give an adapter count of 31, and the day "1" sits at
        // position 3.
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(blanks + days, grid.getAdapter().getCount());
        assertEquals("1", ((TextView) grid.getAdapter().getView(blanks, null, grid)
                .findViewById(R.id.days_tv_day)).getText().toString());
        // Picking a month closes the year screen rather than leaving it under the new calendar.
        assertTrue(year.isFinishing());

        // The month title is read from the same TextView after the arrow tap, so the arrow updates
        // it in place.
        february.findViewById(R.id.calender_iv_rightmonth).performClick();
        assertEquals(lastYear + "年3月", month.getText().toString());
    }

    /** The calendar ends at January 2065: there the next arrow is off, the previous one on, and a month back next is on again. */
    @Test
    public void theNextMonthArrowStopsAtJanuary2065AndComesBackAMonthEarlier() {
        CalendarActivity calendar = openCalendar();
        calendar.findViewById(R.id.calender_fl_year).performClick();
        CalendarYearActivity year = Screens.follow(calendar);
        // Clicks the next-year arrow until the year title reads "2064年", then picks its last
        // month.
        while (!"2064年".equals(((TextView) year.findViewById(R.id.calendaryear_tv_year)).getText().toString())) {
            year.findViewById(R.id.calendaryear_iv_right).performClick();
        }
        GridView months = (GridView) year.findViewById(R.id.calendaryear_gv_month);
        // Index 11 in the month grid is the twelfth month.
        months.performItemClick(months.getChildAt(11), 11, 11);
        CalendarActivity december = Screens.follow(year);
        TextView month = (TextView) december.findViewById(R.id.calender_tv_month);
        View previous = december.findViewById(R.id.calender_iv_leftmonth);
        View next = december.findViewById(R.id.calender_iv_rightmonth);
        // One step past the twelfth month is the last month the calendar allows.
        next.performClick();
        assertEquals("2065年1月", month.getText().toString());
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());

        // Stepping back one month turns the next arrow on again.
        previous.performClick();
        assertEquals("2064年12月", month.getText().toString());
        assertTrue(next.isEnabled());
    }
}
