/*
 * Drives the home screen under Robolectric through the same start the app uses, after seeding
 * expense rows straight into the database, and checks the day-grouped list, folding a record open,
 * the month arrows, deleting and editing from the long-press dialog, the budget screen, the tab
 * bar and a quarter budget. Each test seeds its records with expense before calling home(), so
 * they are already stored when the home screen is built. The list helper lays out the RecyclerView
 * so its rows exist, and text reads a TextView from any row or screen.
 */
package com.lanvolin.squirrelaccountbook;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.BudgetSetActivity;
import com.lanvolin.squirrelaccountbook.activity.FindActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.FoldableLayout;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** The start as the app runs it, up to the home screen opened by the record screen's 进入首页. */
    private HomeActivity home() {
        // The launcher is started and 1500 ms are passed on the clock before it is followed, as
        // RecordScreenTest's start does too.
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, null);
        Screens.passTime(1500);
        // Two follows lead from the launcher to the record screen; its enter button then starts
        // HomeActivity, which the last follow returns.
        AccountInputActivity input = Screens.follow(Screens.follow(welcome));
        input.findViewById(R.id.accountinput_iv_entermain).performClick();
        return Screens.follow(input);
    }

    /** This month as the home list reckons it. */
    private Calendar now() {
        // expense and the month-title check both use this one zone, so a record placed on day 10
        // lands in the month the title names.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
    }

    /** An expense of the current book at noon on a day of this month (plus months), saved as the record screen fills it. */
    private void expense(String money, int months, int day, String note) {
        Calendar c = now();
        // add rolls the year when needed, so months -1 in January gives December of the year
        // before; days 10 and 11, the ones the tests use, exist in every month.
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, day);
        // Only the hour is set; minutes and seconds keep the current time's values.
        c.set(Calendar.HOUR_OF_DAY, 12);
        AccountInfo info = new AccountInfo();
        info.setMoney(money);
        // expense runs before home(), so it reads MeApplication.CURRECT_BOOK and the category list
        // as they stand before any activity starts; the first category from the query with 0 is
        // the one RecordScreenTest calls the first expense category.
        info.setAccountBookId(MeApplication.CURRECT_BOOK.get_id());
        info.setCategoryId(AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0).get(0).getId());
        info.setLocalCreateTime(c.getTimeInMillis());
        info.setUpdateTime(c.getTimeInMillis());
        info.setTextInfo(note);
        info.setLocalImagePath("");
        // A fresh uuid on each call, so two seeded records do not share one.
        info.setUuid(Utils.createUuid());
        info.setUserId(Utils.getUserId());
        AccountDbManger.getInstence().insertAccount(info);
    }

    private RecyclerView list(HomeActivity home) {
        // Without a measure and layout pass the RecyclerView has no child views and getChildAt
        // would return null; list is called again after each change so the rows are laid out anew.
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.home_rv_main);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private String text(View root, int id) {
        // Assumes id names a TextView inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void twoRecordsOnTwoDaysShowAsTwoDayGroupsWithTheirTotalsAndTheArrowsChangeMonth() {
        expense("12.5", 0, 10, "");
        expense("7.5", 0, 11, "午饭");
        HomeActivity home = home();
        RecyclerView rv = list(home);
        // newest day first: head, record, head, record
        assertEquals(4, rv.getAdapter().getItemCount());
        // Day heads show the day's total as a negative sum and records show the plain amount with
        // two decimals: 7.5 gives -7.50 in the head and 7.50 in the row.
        assertEquals("-7.50", text(rv.getChildAt(0), R.id.accounthead_tv_todaymoney));
        assertEquals("7.50", text(rv.getChildAt(1), R.id.account_tv_money));
        assertEquals("-12.50", text(rv.getChildAt(2), R.id.accounthead_tv_todaymoney));
        assertEquals("12.50", text(rv.getChildAt(3), R.id.account_tv_money));
        // a record with a note folds open on a tap and shut on a tap of its detail face
        FoldableLayout row = (FoldableLayout) rv.getChildAt(1);
        row.findViewById(R.id.account_rl_root).performClick();
        assertFalse(row.isFolded());
        assertEquals("午饭", text(row, R.id.accountdetail_tv_info));
        row.findViewById(R.id.accountdetail_rl_root).performClick();
        assertTrue(row.isFolded());

        // Read before the arrows so the expected title is this month's; Calendar months count from
        // 0, so MONTH 4 shows as 5月.
        Calendar now = now();
        home.findViewById(R.id.home_iv_leftmonth).performClick();
        Screens.settle();
        // One step back is last month, where nothing was seeded, so the adapter holds no rows at
        // all, not even a head.
        assertEquals(0, list(home).getAdapter().getItemCount());
        home.findViewById(R.id.home_iv_rightmonth).performClick();
        Screens.settle();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(home.getWindow().getDecorView(), R.id.home_tv_month));
        assertEquals(4, list(home).getAdapter().getItemCount());
    }

    @Test
    public void deletingThroughTheDialogRemovesTheRecordAndTheMonthsSpendingDrops() {
        expense("12.5", 0, 10, "");
        expense("7.5", 0, 11, "");
        HomeActivity home = home();
        View budgetText = home.findViewById(R.id.home_tv_yusuanshengyu);
        // 3000 less 12.50 and 7.50 gives 2980.00.
        assertEquals("2980.00", ((TextView) budgetText).getText().toString()); // the main book's 3000
        RecyclerView rv = list(home);
        // Child 1 is the newer 7.50 record under the day-11 head; its long press opens the dialog
        // whose delete button is tapped.
        rv.getChildAt(1).findViewById(R.id.account_rl_root).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accountedit_del).performClick();
        Screens.settle();

        // After the delete only the day-10 head and its 12.50 record remain, and the same budget
        // view, read again, shows 3000 less 12.50, which is 2987.50.
        rv = list(home);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("12.50", text(rv.getChildAt(1), R.id.account_tv_money));
        assertEquals("2987.50", ((TextView) budgetText).getText().toString());

        rv.getChildAt(1).findViewById(R.id.account_rl_root).performLongClick();
        // The edit button starts the record screen with the stored record as its info extra: the
        // money keeps the stored text 12.5 while the screen shows 12.50.
        ShadowDialog.getLatestDialog().findViewById(R.id.accountedit_edit).performClick();
        AccountInputActivity edit = Screens.follow(home);
        assertEquals("12.5", ((AccountListInfo) edit.getIntent().getSerializableExtra("info")).getMoney());
        assertTrue(Screens.texts(edit).contains("12.50"));
    }

    @Test
    public void aBudgetOf1000SetInBudgetSetIsStoredOnTheBookAndHomeShowsWhatIsLeft() {
        expense("12.5", 0, 10, "");
        HomeActivity home = home();
        home.findViewById(R.id.home_lin_budget).performClick();
        BudgetSetActivity set = Screens.follow(home);
        // The budget lines are taken to follow the order of getAllAccountBook, so the current
        // book's line is found by matching ids; the loop needs the current book to be in that
        // list.
        int row = 0;
        List<AccountBookInfo> books = AccountBookDbManger.getInstece().getAllAccountBook();
        while (books.get(row).get_id() != MeApplication.CURRECT_BOOK.get_id()) {
            row++;
        }
        View line = ((LinearLayout) set.findViewById(R.id.setbudget_lin_main)).getChildAt(row);
        ((EditText) line.findViewById(R.id.setbudget_et_yusuan)).setText("1000");
        TextView period = (TextView) line.findViewById(R.id.setbudget_tv_zhouqi);
        period.performClick();
        // The period picker is a PopupWindow, reached through the application's shadow; its first
        // child is the month choice.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) menu.getContentView()).getChildAt(0).performClick(); // 月
        assertEquals("月", period.getText().toString());
        set.findViewById(R.id.titlebar_fl_right).performClick(); // 确定
        Screens.settle();

        assertTrue(set.isFinishing());
        AccountBookInfo book = AccountBookDbManger.getInstece().getAccountBookInfoById(MeApplication.CURRECT_BOOK.get_id());
        // The month period is stored as budget type 0, and the home figure becomes 1000 less the
        // seeded 12.50, which is 987.50.
        assertEquals(1000, book.getBugset(), 0);
        assertEquals(0, book.getBugsetType());
        assertEquals("987.50", ((TextView) home.findViewById(R.id.home_tv_yusuanshengyu)).getText().toString());
    }

    @Test
    public void aBudgetOfOnlyADotIsSkippedAndTheOtherBooksBudgetIsStored() {
        HomeActivity home = home();
        home.findViewById(R.id.home_lin_budget).performClick();
        BudgetSetActivity set = Screens.follow(home);
        // Book 0's budget is kept from before so the test can show that a line holding only a dot
        // leaves it unchanged, while book 1's line, saved by the same tap, gets 500.
        double before = AccountBookDbManger.getInstece().getAllAccountBook().get(0).getBugset();
        LinearLayout lines = (LinearLayout) set.findViewById(R.id.setbudget_lin_main);
        ((EditText) lines.getChildAt(0).findViewById(R.id.setbudget_et_yusuan)).setText(".");
        ((EditText) lines.getChildAt(1).findViewById(R.id.setbudget_et_yusuan)).setText("500");
        set.findViewById(R.id.titlebar_fl_right).performClick();
        Screens.settle();

        assertTrue(set.isFinishing());
        List<AccountBookInfo> books = AccountBookDbManger.getInstece().getAllAccountBook();
        assertEquals(before, books.get(0).getBugset(), 0);
        assertEquals(500, books.get(1).getBugset(), 0);
    }

    @Test
    public void theTabsSwitchPagesTheCentreButtonOpensTheRecordScreenTheWindmillFind() {
        HomeActivity home = home();
        // The tab children are used by index: 0 brings back the list, 1 starts the record screen,
        // 2 shows a page holding 总览.
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.view_tablayoutroot);
        tabs.getChildAt(2).performClick();
        Screens.settle();
        assertFalse(home.findViewById(R.id.home_rv_main).isShown());
        assertTrue(Screens.texts(home).contains("总览"));
        tabs.getChildAt(0).performClick();
        Screens.settle();
        assertTrue(home.findViewById(R.id.home_rv_main).isShown());

        tabs.getChildAt(1).performClick();
        // The record screen is only checked as the next started intent and not followed, so the
        // home screen stays in front for the windmill tap.
        assertEquals(AccountInputActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_iv_fengche).performClick();
        FindActivity find = Screens.follow(home);
        assertFalse(find.isFinishing());
    }

    @Test
    public void aQuarterBudgetCountsTheQuartersSpendingOnly() {
        ContentValues quarter = new ContentValues();
        // bugset 1000 and bugsettype 1 are written straight into the book's ACCOUNTBOOK row, and
        // initSelBook is then run for the same book, all before home() builds the screen.
        quarter.put("bugset", 1000);
        quarter.put("bugsettype", 1);
        DbManger.getInstence().updateData("ACCOUNTBOOK", quarter, "_id=?", new String[]{"" + MeApplication.CURRECT_BOOK.get_id()});
        MeApplication.getApplication().initSelBook(MeApplication.CURRECT_BOOK.get_id());
        // The month's place within its calendar quarter: MONTH 4 gives 1, so -1 puts the 100 in
        // the quarter's first month and 3 - 1 = 2 puts the 40 into the next quarter.
        int inQuarter = now().get(Calendar.MONTH) % 3;
        expense("100", -inQuarter, 10, "");
        expense("12.5", 0, 10, "");
        expense("40", 3 - inQuarter, 10, ""); // the next quarter's first month
        HomeActivity home = home();
        // Only the quarter's spending counts: 1000 - 100 - 12.50 = 887.50, with the 40 left out.
        assertEquals("887.50", ((TextView) home.findViewById(R.id.home_tv_yusuanshengyu)).getText().toString());
    }
}
