/*
 * Exercises the record screen's left drawer through Robolectric: switching, adding, renaming,
 * reordering and deleting account books, editing a book's categories, and opening the drawer's
 * other entries. Every test starts from recordScreenWithDrawer and then checks each result twice:
 * on screen, by laying out or drawing views and collecting row or cell texts, and in storage,
 * through AccountBookDbManger and AccountCategoryDbManger. The drawer slides and the lists fill
 * only while views are laid out and drawn, so frames() advances the main looper in 20 ms steps and
 * draws each step. cells() and tiles() measure their grids to fixed sizes so that every child
 * exists. logIn() puts the app into a logged-in state directly, without a server.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AddBookActivity;
import com.lanvolin.squirrelaccountbook.activity.EditBookActivity;
import com.lanvolin.squirrelaccountbook.activity.EditCategoryActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.WalletActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's account books and their screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    /** From the launcher to the record screen, as StartTest goes, then its book title opens the drawer. */
    private static AccountInputActivity recordScreenWithDrawer() {
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, null);
        Screens.passTime(1500);
        // The first follow gives the update screen and the second gives the record screen that it
        // opens.
        AccountInputActivity input = Screens.follow(Screens.follow(welcome));
        input.findViewById(R.id.accountinput_tv_book).performClick();
        // Without these frames the drawer would still be mid-slide and its rows not yet laid out.
        frames(input);
        return input;
    }

    /** Lets 0.6 s pass frame by frame, drawing each frame (the drawer slides as it is drawn). */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is only a drawing target; what is drawn into it is never read.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 steps of 20 ms make the 0.6 s, each followed by a full draw of the window.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
    }

    private static boolean drawerOpen(AccountInputActivity input) {
        // The drawer is attached on the left, so its state is read for that gravity.
        return ((DrawerLayout) input.findViewById(R.id.account_input_drawer_layout)).isDrawerOpen(Gravity.LEFT);
    }

    /** The drawer's rows on screen, the add row last. */
    private static List<View> rows(Activity activity) {
        frames(activity);
        // Only the children the RecyclerView has laid out, not every adapter item, so rows
        // scrolled away are missing.
        return children((RecyclerView) activity.findViewById(R.id.homeleft_rv_book));
    }

    private static List<View> children(RecyclerView list) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    /** The texts of the given text view in each row or cell. */
    private static List<String> names(List<View> views, int textId) {
        List<String> names = new ArrayList<>();
        for (View view : views) {
            names.add(((TextView) view.findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The drawer's add row, at the list's end. */
    private static View addRow(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.homeleft_rv_book);
        // Scrolls to the last adapter position so that the add row is laid out before rows() reads
        // the children.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        List<View> rows = rows(activity);
        return rows.get(rows.size() - 1);
    }

    private static View row(Activity activity, String book) {
        List<View> rows = rows(activity);
        // A book that is not on screen gives index -1, and get then throws.
        return rows.get(names(rows, R.id.book_rb_name).indexOf(book));
    }

    /** Types into the open name dialog and taps 确定. */
    private static void enterName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addaccount_et_main)).setText(name);
        // The dialog's OK button, followed by a settle so that what it triggers has run.
        dialog.findViewById(R.id.addaccount_btn_ok).performClick();
        Screens.settle();
    }

    private static void confirm() {
        // Taps the positive button of the latest AlertDialog, such as the one confirming a delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** The state LoginActivity leaves for a new user (its message 6). */
    private static void logIn(int id) {
        UserInfo user = new UserInfo();
        user.setId(id);
        user.setName("松鼠");
        // The user is stored as current before the user's books are created and the main book is
        // chosen.
        UserInfo.setCurUserInfo(MeApplication.getApplication(), user);
        DbManger.getInstence().createNewUserAndBook(id);
        MeApplication.getApplication().initMainBook();
        MeApplication.getApplication().notifyUserChange();
        // Settles so that listeners of notifyUserChange, such as the drawer, have updated.
        Screens.settle();
    }

    /** The screen the given one opened last. */
    private static String nextScreen(Activity activity) {
        // getNextStartedActivity removes what it returns, so each click must be matched by exactly
        // one call.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String[] bookNames() {
        List<String> names = new ArrayList<>();
        // The stored books in the order the database returns, which the drag tests compare
        // against.
        for (AccountBookInfo book : AccountBookDbManger.getInstece().getAllAccountBook()) {
            names.add(book.getName());
        }
        return names.toArray(new String[0]);
    }

    private static List<String> categoryNames(int bookId, int type) {
        List<String> names = new ArrayList<>();
        // Names for one book and one type, as getAllCategoryInfoToBookId takes them; the tests use
        // types 0 and 1.
        for (CategoryInfo info : AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(bookId, type)) {
            names.add(info.getName());
        }
        return names;
    }

    /** The book edit screen opened from the drawer's edit mode, kept with its controller to resume it. */
    private static ActivityController<EditBookActivity> editBook(AccountInputActivity input, String book) {
        // Switches the drawer into edit mode, which shows each row's edit and delete icons.
        input.findViewById(R.id.homeleft_tv_edit).performClick();
        row(input, book).findViewById(R.id.book_iv_edit).performClick();
        // setup runs the edit screen up to resume, and the controller is returned so a test can
        // later call pause().resume() to reload it.
        ActivityController<EditBookActivity> controller = Robolectric.buildActivity(EditBookActivity.class,
                shadowOf(input).getNextStartedActivity()).setup();
        Screens.settle();
        return controller;
    }

    /** The book edit screen's category cells, laid out in full. */
    private static List<View> cells(EditBookActivity edit) {
        RecyclerView grid = (RecyclerView) edit.findViewById(R.id.updatebook_rv_main);
        // A fixed 1080×4000 exact size makes the grid lay out every cell at once.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return children(grid);
    }

    private static List<String> cellNames(EditBookActivity edit) {
        return names(cells(edit), R.id.mytype_tv_name);
    }

    private static void tapCategory(EditBookActivity edit, String name) {
        // Taps the cell whose name view matches; an unknown name gives index -1 and get throws.
        cells(edit).get(cellNames(edit).indexOf(name)).performClick();
        Screens.settle();
    }

    /** Taps a category and returns the EditBookPopwindow it shows. */
    private static View popup(EditBookActivity edit, String name) {
        tapCategory(edit, name);
        // The latest popup window the application recorded, which is the one this tap showed.
        return shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aBookMadeFromATemplateIsSwitchedToAndBackOnTheRecordScreen() {
        AccountInputActivity input = recordScreenWithDrawer();
        // With no user logged in, the add row opens the login screen instead of the add screen.
        addRow(input).findViewById(R.id.book_iv_add).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(input));

        logIn(100001);
        AccountBookInfo main = MeApplication.CURRECT_BOOK;
        addRow(input).findViewById(R.id.book_iv_add).performClick();
        AddBookActivity add = Screens.follow(input);
        // The template at index 2 in the database is taken to be the same as child 2 of the
        // on-screen list tapped next.
        AccountBookInfo template = AccountBookDbManger.getInstece().getAllModelAccountBook().get(2);
        ((LinearLayout) add.findViewById(R.id.selectbookmodel_lin_books)).getChildAt(2).performClick();
        add.findViewById(R.id.titlebar_fl_right).performClick();
        // Confirming the title bar opens the name dialog; naming the book closes the add screen.
        enterName("旅行");
        assertTrue(add.isFinishing());
        frames(input);
        // Creating a book also closes the drawer and makes the new book current.
        assertFalse(drawerOpen(input));

        AccountBookInfo made = MeApplication.CURRECT_BOOK;
        assertEquals("旅行", made.getName());
        List<CategoryInfo> templateCategories = AccountCategoryDbManger.getInstence()
                .getAllModelCategoryInfoToBookId(template.get_id());
        // The new book holds as many categories of types 0 and 1 together as its template has.
        assertEquals(templateCategories.size(), categoryNames(made.get_id(), 0).size()
                + categoryNames(made.get_id(), 1).size());
        // The second type-0 category of the new book, which the main book lacks, marks which book
        // the record screen is showing.
        String only = categoryNames(made.get_id(), 0).get(1);
        assertFalse(categoryNames(main.get_id(), 0).contains(only));
        assertTrue(Screens.texts(input).contains(only));

        input.findViewById(R.id.accountinput_tv_book).performClick();
        frames(input);
        assertTrue(drawerOpen(input));
        // Two books, then the add row, whose name view is empty.
        assertEquals(Arrays.asList(main.getName(), "旅行", ""), names(rows(input), R.id.book_rb_name));
        // Tapping a row's name switches the current book and closes the drawer.
        row(input, main.getName()).findViewById(R.id.book_rb_name).performClick();
        frames(input);
        assertEquals(main.get_id(), MeApplication.CURRECT_BOOK.get_id());
        assertFalse(drawerOpen(input));
        assertFalse(Screens.texts(input).contains(only));

        input.findViewById(R.id.accountinput_tv_book).performClick();
        // row() draws frames first, so the drawer has reopened before the row is looked up.
        row(input, "旅行").findViewById(R.id.book_rb_name).performClick();
        frames(input);
        assertEquals(made.get_id(), MeApplication.CURRECT_BOOK.get_id());
        assertTrue(Screens.texts(input).contains(only));
    }

    @Test
    public void aRenameIsStoredAndTheEditScreenSwitchesInAndOut() {
        AccountInputActivity input = recordScreenWithDrawer();
        ActivityController<EditBookActivity> controller = editBook(input, "校园");
        EditBookActivity edit = controller.get();
        // The book id arrives as the serialized "info" extra of the edit screen's intent.
        int id = ((AccountBookInfo) edit.getIntent().getSerializableExtra("info")).get_id();
        // Each tap of the change button toggles the grid between the book's type-1 and type-0
        // categories.
        edit.findViewById(R.id.updatebook_btn_change).performClick();
        assertTrue(cellNames(edit).containsAll(categoryNames(id, 1)));
        edit.findViewById(R.id.updatebook_btn_change).performClick();
        assertTrue(cellNames(edit).containsAll(categoryNames(id, 0)));

        edit.findViewById(R.id.updatebook_tv_bookname).performClick();
        // A name already used by another book is refused with a toast, and the old name stays.
        enterName("出差");
        assertEquals("修改错误，已存在此名称的账本", ShadowToast.getTextOfLatestToast());
        enterName("学校");
        // Saving from the title bar stores the new name and closes the edit screen.
        edit.findViewById(R.id.titlebar_fl_right).performClick();
        Screens.settle();
        assertTrue(edit.isFinishing());
        assertEquals("学校", AccountBookDbManger.getInstece().getAccountBookInfoById(id).getName());
        // The drawer shows the new name once rows are drawn again.
        assertTrue(names(rows(input), R.id.book_rb_name).contains("学校"));
    }

    @Test
    public void aNewCategoryShowsInTheBookThenIsRenamedAndDeleted() {
        AccountInputActivity input = recordScreenWithDrawer();
        int book = MeApplication.CURRECT_BOOK.get_id();
        // Records an amount under the book's first type-0 category; that entry later makes
        // deleting the category fail.
        DataLayerTest.record("8", AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(book, 0).get(0).getId(),
                0, System.currentTimeMillis());
        ActivityController<EditBookActivity> controller = editBook(input, "日常");
        EditBookActivity edit = controller.get();

        // The "新增" cell opens the category editor, where icon 3 is picked and a name is typed.
        tapCategory(edit, "新增");
        EditCategoryActivity category = Screens.follow(edit);
        GridView icons = (GridView) category.findViewById(R.id.updatecategory_gv_main);
        icons.performItemClick(icons.getChildAt(3), 3, 3);
        ((EditText) category.findViewById(R.id.updatecategory_iv_categoryname)).setText("茶叶");
        category.findViewById(R.id.titlebar_fl_right).performClick();
        assertTrue(category.isFinishing());
        // Pausing and resuming reloads the edit screen's cells from the database.
        controller.pause().resume();
        assertTrue(cellNames(edit).contains("茶叶"));
        // The image stored for the new category must be the fourth entry of getAllCategoryImage,
        // matching the icon tapped at position 3.
        String icon = AccountCategoryDbManger.getInstence().getAllCategoryImage().get(3);
        List<CategoryInfo> categories = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(book, 0);
        CategoryInfo tea = categories.get(categoryNames(book, 0).indexOf("茶叶"));
        assertEquals(icon, tea.getImageRes());

        View popup = popup(edit, "茶叶");
        // The popup's edit entry opens the category editor again, this time for an existing
        // category.
        popup.findViewById(R.id.tv_edit).performClick();
        category = Screens.follow(edit);
        ((EditText) category.findViewById(R.id.updatecategory_iv_categoryname)).setText("花茶");
        category.findViewById(R.id.titlebar_fl_right).performClick();
        controller.pause().resume();
        // The popup is still showing after the edit, so tapping its blank area closes it.
        popup.findViewById(R.id.pop_blank).performClick();
        assertTrue(cellNames(edit).contains("花茶"));

        popup = popup(edit, categories.get(0).getName());
        // The book's first category has no edit entry in its popup.
        assertEquals(View.GONE, popup.findViewById(R.id.tv_edit).getVisibility());
        popup.findViewById(R.id.tv_del).performClick();
        // Deleting a category that still has entries shows this message in an AlertDialog instead
        // of deleting.
        assertEquals("删除错误，此类别下有关联的账目，请先删除此类别下的账目",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        popup.findViewById(R.id.pop_blank).performClick();
        popup(edit, "花茶").findViewById(R.id.tv_del).performClick();
        // A category with no entries is deleted after the confirm dialog is accepted, both in the
        // grid and in the database.
        confirm();
        assertFalse(cellNames(edit).contains("花茶"));
        assertTrue(cellNames(edit).contains(categories.get(0).getName()));
        assertFalse(categoryNames(book, 0).contains("花茶"));
    }

    @Test
    public void aReorderByDragIsStored() {
        AccountInputActivity input = recordScreenWithDrawer();
        input.findViewById(R.id.homeleft_tv_edit).performClick();
        // Row 0 is dragged past row 1, so the first two books swap places.
        dragDownOneRow(input, 0);

        String[] order = {"校园", "日常", "出差", "装修"};
        // The new order must be stored in the database as well as shown in the drawer.
        assertArrayEquals(order, bookNames());
        assertEquals(Arrays.asList(order), names(rows(input), R.id.book_rb_name).subList(0, 4));
    }

    @Test
    public void aBookMovedByDragIsTheOneDeletedFromItsNewRow() {
        AccountInputActivity input = recordScreenWithDrawer();
        input.findViewById(R.id.homeleft_tv_edit).performClick();
        dragDownOneRow(input, 1);
        assertArrayEquals(new String[]{"日常", "出差", "校园", "装修"}, bookNames());
        // The book is found by name after the move, so the delete must reach the book now on that
        // row.
        row(input, "校园").findViewById(R.id.book_iv_del).performClick();
        confirm();
        assertEquals("账本删除成功！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"日常", "出差", "装修"}, bookNames());
    }

    /** Long-presses the drawer's row at the given index in edit mode and drags it down past the next row. */
    private static void dragDownOneRow(AccountInputActivity input, int index) {
        // Needs edit mode to be on, which enables dragging rows.
        View row = rows(input).get(index);
        RecyclerView list = (RecyclerView) input.findViewById(R.id.homeleft_rv_book);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Every event shares the same down time, so the list sees one gesture.
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1000 ms lets the long press fire and start the drag.
        Screens.passTime(1000);
        for (int step = 1; step <= 12; step++) {
            // Twelve steps of a tenth of a row each; for a row 100 px high the finger moves to
            // y+10, then y+20, and so on up to y+120.
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 10f);
            frames(input);
        }
        // Released 1.2 rows below the start, just past the next row's middle.
        touch(list, down, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f);
        frames(input);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Meta state 0, with the event time read now for each event of the gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // The event is recycled once dispatched, so it must not be held after this call.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theDefaultBookIsNotDeletedAnotherIs() {
        AccountInputActivity input = recordScreenWithDrawer();
        input.findViewById(R.id.homeleft_tv_edit).performClick();
        // The default book asks for confirmation too, but the delete is then refused with a toast.
        row(input, "日常").findViewById(R.id.book_iv_del).performClick();
        confirm();
        assertEquals("默认账本不能删除！", ShadowToast.getTextOfLatestToast());
        row(input, "校园").findViewById(R.id.book_iv_del).performClick();
        confirm();
        assertEquals("账本删除成功！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"日常", "出差", "装修"}, bookNames());
        // The three books left are shown in the drawer in their stored order.
        assertEquals(Arrays.asList("日常", "出差", "装修"), names(rows(input), R.id.book_rb_name).subList(0, 3));
    }

    @Test
    public void aLongPressOnTheLastRecordTileAfterTheFirstIsDeletedInEditModeKeepsTheGrid() {
        AccountInputActivity input = recordScreenWithDrawer();
        // A long press on the first tile puts the grid into edit mode, showing each tile's delete
        // icon.
        tiles(input).get(0).performLongClick();
        List<View> tiles = tiles(input);
        String deleted = names(tiles, R.id.mytype_tv_name).get(0);
        tiles.get(0).findViewById(R.id.mytype_iv_del).performClick();
        // The long press reuses the tile list read before the delete, so it acts on a view that
        // may no longer be the grid's last one.
        tiles.get(tiles.size() - 1).performLongClick();
        Screens.passTime(1000);
        List<String> left = names(tiles(input), R.id.mytype_tv_name);
        assertFalse(left.contains(deleted));
        // The grid must still end with the "新增" tile after the delete.
        assertEquals("新增", left.get(left.size() - 1));
    }

    /** The record screen's category tiles on show, every page laid out side by side. */
    private static List<View> tiles(Activity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.accounttype_rv_main);
        // 100000 px wide, so the pages sit side by side; the height may be at most 1920.
        grid.measure(View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 100000, grid.getMeasuredHeight());
        List<View> tiles = new ArrayList<>();
        for (View tile : children(grid)) {
            // Children that are not visible are skipped, so hidden tiles are not counted.
            if (tile.getVisibility() == View.VISIBLE) {
                tiles.add(tile);
            }
        }
        return tiles;
    }

    @Test
    public void theDrawersOtherEntriesOpenTheirScreens() throws Exception {
        AccountInputActivity input = recordScreenWithDrawer();
        // While logged out, the head, wallet, message and settings entries each open their screen,
        // and sync shows a toast instead.
        input.findViewById(R.id.homeleft_ib_head).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(input));
        input.findViewById(R.id.heomoleft_iv_qianbao).performClick();
        assertEquals(WalletActivity.class.getName(), nextScreen(input));
        input.findViewById(R.id.homeleft_tv_tx).performClick();
        assertEquals(MessageActivity.class.getName(), nextScreen(input));
        input.findViewById(R.id.homeleft_tv_sz).performClick();
        assertEquals(SettingActivity.class.getName(), nextScreen(input));
        input.findViewById(R.id.homeleft_tv_tb).performClick();
        assertEquals("您还没有登录，暂时不能同步数据", ShadowToast.getTextOfLatestToast());

        // After logIn the name and head entries behave differently, editing the profile in place.
        logIn(100001);
        input.findViewById(R.id.heomoleft_tv_name).performClick();
        enterName("小灰");
        assertEquals("小灰", UserInfo.getCurUserInfo(input).getName());
        assertEquals("小灰", ((TextView) input.findViewById(R.id.heomoleft_tv_name)).getText().toString());

        // When logged in, a head tap opens SelectPhotoActivity rather than the login screen.
        input.findViewById(R.id.homeleft_ib_head).performClick();
        Intent select = shadowOf(input).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
        File photo = new File(input.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 600×900 PNG in the cache directory acts as the photo chosen in SelectPhotoActivity.
        Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(input).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        ImageActivity crop = Screens.follow(input);
        crop.findViewById(R.id.titlebar_fl_right).performClick();
        // The crop result is fed back to the record screen by hand, as in the avatar flow of
        // AccountServerTest.
        shadowOf(input).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Screens.settle();
        // The local avatar path ends up as the picked file's own path.
        assertEquals(photo.getPath(), UserInfo.getCurUserInfo(input).getLocalImagePath());
        List<Integer> uploads = new ArrayList<>();
        // Drains every started service, keeping the first id of each AppUploadService intent.
        for (Intent service; (service = shadowOf(input.getApplication()).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(AppUploadService.class.getName())) {
                uploads.add(service.getIntArrayExtra("id")[0]);
            }
        }
        // Both ids 1010 and 1009 must be among the uploads queued; others may appear as well.
        assertTrue(uploads.containsAll(Arrays.asList(1010, 1009)));
    }
}
