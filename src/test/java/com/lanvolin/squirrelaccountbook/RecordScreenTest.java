/*
 * Drives the record screen, its calculator keys and its category tiles under Robolectric and
 * checks what reaches the ACCOUNT table. Each test opens the screen the way the app starts, taps a
 * tile by its shown name, types keys ending with the ok key and reads the newest row through
 * lastRecordId. Edits start a second record screen with a stored record as its info extra. Because
 * lastRecordId returns max(_id), tests that expect no new row compare ids rather than counting
 * rows.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.EditCategoryActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitActivity;
import com.lanvolin.squirrelaccountbook.activity.UpdateActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record screen: record an expense, edit a record, add a category, a bad sum, the first-run overlay. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

    /** The record screen as the app opens it: the launcher, its delay, then UpdateActivity. */
    private static AccountInputActivity openFromStart() {
        // 1500 ms pass before the first follow; the screen after the launcher is UpdateActivity
        // and the one after that is the record screen, each taken with a follow.
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, null);
        Screens.passTime(1500);
        UpdateActivity update = Screens.follow(welcome);
        return Screens.follow(update);
    }

    /** Taps the category tile showing the given name. */
    private static boolean tapTile(Activity screen, String name) {
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.accounttype_rv_main);
        // wide enough to lay out every page of tiles
        rv.measure(View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // The layout uses the measured height so the whole strip of tiles is placed at once.
        rv.layout(0, 0, 100000, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View tile = rv.getChildAt(i);
            // Only visible tiles count and the first whose name matches is clicked; false when
            // none matches, so the caller's assertTrue fails with a clear message.
            if (tile.getVisibility() == View.VISIBLE
                    && name.equals(((TextView) tile.findViewById(R.id.mytype_tv_name)).getText().toString())) {
                return tile.performClick();
            }
        }
        return false;
    }

    /** Types keys on the CalculatorView: digits, '.', '÷' and 'k' for its ok key. */
    private static void type(Activity screen, String keys) {
        for (char c : keys.toCharArray()) {
            // Keys map to view ids: '.', '÷' and 'k' have fixed ids and any other character is
            // looked up by name, '5' as num_tv_5, so only digits and those three are expected.
            int id = c == '.' ? R.id.num_tv_point : c == '÷' ? R.id.num_tv_div
                    : c == 'k' ? R.id.num_tv_ok : screen.getResources().getIdentifier("num_tv_" + c, "id", screen.getPackageName());
            screen.findViewById(id).performClick();
        }
        // One settle after all keys, so work posted by the ok key, such as saving and finishing,
        // has run before the caller checks.
        Screens.settle();
    }

    private static int lastRecordId() {
        // ifnull makes an empty ACCOUNT table give 0, which aBadSumSavesNothing relies on.
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("select ifnull(max(_id),0) from ACCOUNT", null);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    private static CategoryInfo firstExpenseCategory() {
        // The first category of the current book from the query with 0; HomeScreenTest's expense
        // helper picks the same one.
        return AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0).get(0);
    }

    @Test
    public void anExpenseOf12_5SavedTodayIsStoredThenTheExitScreenClosesTheAppAfter3Seconds() throws Exception {
        AccountInputActivity input = openFromStart();
        CategoryInfo first = firstExpenseCategory();
        assertTrue(tapTile(input, first.getName()));
        // '12.5k' is 1, 2, ., 5 and then ok, which saves and finishes the screen.
        type(input, "12.5k");

        AccountListInfo saved = AccountDbManger.getInstence().getAccountInfoById(lastRecordId());
        assertNotNull(saved);
        // The stored money keeps the typed text 12.5, not the 12.50 the screens show.
        assertEquals("12.5", saved.getMoney());
        assertEquals(0, saved.getType());
        assertEquals(first.getId(), saved.getCategoryId());
        assertEquals(MeApplication.CURRECT_BOOK.get_id(), saved.getAccountBookId());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(saved.getLocalCreateTime());
        // Compares day of year in the default zone, so a record saved at the current moment counts
        // as today's.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
        assertTrue(input.isFinishing());

        ExitActivity exit = Screens.follow(input);
        assertEquals(ExitActivity.class, exit.getClass());
        // "isThreeExit" is never written, so the 3-2-1 countdown runs and then ends the app
        Thread.sleep(3300);
        Screens.settle();
        // The wait is real time beyond 3 seconds, and settle then runs what was posted before the
        // exit screen and the process are checked.
        assertTrue(exit.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A second leading zero is refused, so 0, 0, ., 5 saves 0.5. */
    @Test
    public void typingZeroZeroPointFiveStoresAnExpenseOf0_5() {
        AccountInputActivity input = openFromStart();
        assertTrue(tapTile(input, firstExpenseCategory().getName()));
        type(input, "00.5k");
        // Stored as 0.5, the text the key presses left.
        assertEquals("0.5", AccountDbManger.getInstence().getAccountInfoById(lastRecordId()).getMoney());
    }

    @Test
    public void editingARecordFromTheHomeListChangesItAndReturnsResult14() {
        AccountInputActivity input = openFromStart();
        tapTile(input, firstExpenseCategory().getName());
        type(input, "12.5k");
        int id = lastRecordId();
        String uuid = AccountDbManger.getInstence().getAccountInfoById(id).getUuid();
        CategoryInfo second = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0).get(1);
        // A second record screen given the stored record as info works as the edit; it shows 12.50
        // before any key is pressed.
        AccountInputActivity edit = Screens.start(AccountInputActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AccountInputActivity.class).putExtra("info", AccountDbManger.getInstence().getAccountInfoById(id)));
        assertTrue(Screens.texts(edit).contains("12.50"));

        assertTrue(tapTile(edit, second.getName()));
        // Retyping 20 and ok saves over the same row: same id and uuid, max id unchanged, and
        // result code 14 for the caller.
        type(edit, "20k");
        AccountListInfo saved = AccountDbManger.getInstence().getAccountInfoById(id);
        assertEquals("20", saved.getMoney());
        assertEquals(second.getId(), saved.getCategoryId());
        assertEquals(uuid, saved.getUuid());
        assertEquals(id, lastRecordId());
        assertEquals(14, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aCategoryAddedThroughTheNewTileShowsAsATile() {
        AccountInputActivity input = openFromStart();
        // 新增 is a tile like the categories, and tapping it opens EditCategoryActivity.
        assertTrue(tapTile(input, "新增"));
        EditCategoryActivity add = Screens.follow(input);
        ((EditText) add.findViewById(R.id.updatecategory_iv_categoryname)).setText("鱼饵");
        add.findViewById(R.id.titlebar_fl_right).performClick();
        Screens.settle();
        assertTrue(add.isFinishing());
        // The new category shows as a tile on the same record screen without reopening it, and
        // tapping it puts its name in the centre title.
        assertTrue(tapTile(input, "鱼饵"));
        assertEquals("鱼饵", ((TextView) input.findViewById(R.id.inputcenter_tv_type)).getText().toString());
    }

    @Test
    public void aBadSumSavesNothing() {
        AccountInputActivity input = openFromStart();
        assertTrue(tapTile(input, firstExpenseCategory().getName()));
        // 5÷0 then ok is refused with the formula-error toast; a further ok with nothing typed
        // gets the empty-amount toast.
        type(input, "5÷0k");
        assertEquals("算式错误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(input, "k");
        assertEquals("输入金额啊亲...", ShadowToast.getTextOfLatestToast());
        // A max id of 0 shows ACCOUNT is still empty, and the screen stays open.
        assertEquals(0, lastRecordId());
        assertFalse(input.isFinishing());
    }

    @Test
    public void theFirstRunOverlayShowsOnceAndClosesOnATap() {
        AccountInputActivity first = openFromStart();
        // The overlay is a DialogFragment tagged load; tapping its image closes it and settle lets
        // the fragment's removal go through.
        DialogFragment overlay = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("load");
        assertNotNull(overlay);
        overlay.getDialog().findViewById(R.id.dialog_iv_main).performClick();
        Screens.settle();
        assertNull(first.getSupportFragmentManager().findFragmentByTag("load"));

        // A second record screen started directly finds no load fragment, so the overlay does not
        // show again.
        AccountInputActivity again = Screens.start(AccountInputActivity.class, null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("load"));
    }

    @Test
    public void theFirstRecordScreenStillSavesANewRecordAfterAnEditWasSaved() {
        AccountInputActivity input = openFromStart();
        CategoryInfo first = firstExpenseCategory();
        // other saves 7 as a new record while input stays open underneath; edit then changes that
        // same record to 8.
        AccountInputActivity other = Screens.start(AccountInputActivity.class, null);
        tapTile(other, first.getName());
        type(other, "7k");
        int edited = lastRecordId();
        // the record screen stays under the home screen while a record is edited and saved
        AccountInputActivity edit = Screens.start(AccountInputActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AccountInputActivity.class).putExtra("info", AccountDbManger.getInstence().getAccountInfoById(edited)));
        type(edit, "8k");
        assertEquals(14, shadowOf(edit).getResultCode());

        // Back on input, a tile tap and 9 still add a new row, one id above the edited record,
        // instead of writing over it.
        assertTrue(tapTile(input, first.getName()));
        type(input, "9k");
        assertEquals("9", AccountDbManger.getInstence().getAccountInfoById(lastRecordId()).getMoney());
        assertEquals(edited + 1, lastRecordId());
    }
}
