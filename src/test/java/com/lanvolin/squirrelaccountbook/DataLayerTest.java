/*
 * Tests the database layer directly under Robolectric: schema version, seeded template and guest
 * books, per-month sums, greeting image rows, upload queue and deletes by sync download. record
 * inserts an account row for the current book the way the record screen fills one, and ChartsTest
 * and CalendarTest use it to seed data. count runs a one-number SQL query on the shared database.
 * The tests read results back through the same managers that wrote them, with count as a raw SQL
 * cross-check.
 */
package com.lanvolin.squirrelaccountbook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.HelloBean;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.db.HelloDbManger;
import com.lanvolin.squirrelaccountbook.utils.AppUploadTaskManager;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Reads column 0 of the first row, so the query must return at least one row, as count(*) and
     * max() do.
     */
    private int count(String sql, String... args) {
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    /** Saves a record of the current book the way the record screen fills it. */
    static AccountInfo record(String money, int categoryId, int type, long time) {
        AccountInfo info = new AccountInfo();
        info.setMoney(money);
        info.setTextInfo("");
        info.setLocalImagePath("");
        info.setAccountBookId(MeApplication.CURRECT_BOOK.get_id());
        info.setCategoryId(categoryId);
        info.setType(type);
        info.setLocalCreateTime(time);
        info.setUpdateTime(time);
        // A fresh uuid lets callers find this row again, as ChartsTest.spend does.
        info.setUuid(Utils.createUuid());
        info.setUserId(Utils.getUserId());
        AccountDbManger.getInstence().insertAccount(info);
        return info;
    }

    @Test
    public void newInstallHasVersion9TemplatesAndTheGuestMainBook() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        assertEquals(9, db.getVersion());
        // A new install seeds nine books with userId -1 and type 2.
        assertEquals(9, count("select count(*) from ACCOUNTBOOK where userId=? and type=?", "-1", "2"));
        AccountBookInfo main = AccountBookDbManger.getInstece().getMainAccountBookInfo();
        // The main book of a guest has userId 8888, and the app has already made it the current
        // book.
        assertEquals(8888, main.getUserId());
        assertEquals(main.get_id(), MeApplication.CURRECT_BOOK.get_id());
        assertFalse(AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(main.get_id(), 0).isEmpty());
        assertFalse(AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(main.get_id(), 1).isEmpty());
        // A new install has no account rows waiting on an image upload.
        assertEquals(0, count("select count(*) from ACCOUNT where isImageUpdate=0"));
    }

    @Test
    public void aRecordIsReadBackAndSummedIntoItsMonth() {
        int book = MeApplication.CURRECT_BOOK.get_id();
        List<CategoryInfo> out = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(book, 0);
        List<CategoryInfo> in = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(book, 1);
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        // Adding -1 month in January rolls back to December of the previous year, so the year is
        // read from lastMonth itself.
        lastMonth.add(Calendar.MONTH, -1);
        record("12.5", out.get(0).getId(), 0, now.getTimeInMillis());
        record("7.5", out.get(1).getId(), 0, now.getTimeInMillis());
        record("100", in.get(0).getId(), 1, now.getTimeInMillis());
        record("40", out.get(0).getId(), 0, lastMonth.getTimeInMillis());

        AccountDbManger accounts = AccountDbManger.getInstence();
        // Expenses this month are 12.5+7.5=20. The 100 income and last month's 40 are excluded by
        // type and by month.
        assertEquals(20.0, accounts.getMonthCost(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), 0.001);
        assertEquals(100.0, accounts.getMonthInput(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), 0.001);
        assertEquals(40.0, accounts.getMonthCost(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH)), 0.001);

        // The largest _id is the last row inserted, the 40 from last month.
        int id = count("select max(_id) from ACCOUNT");
        AccountListInfo saved = accounts.getAccountInfoById(id);
        assertNotNull(saved);
        assertEquals("40", saved.getMoney());
        assertEquals(out.get(0).getName(), saved.getCategoryname());
        // The read-back row joins the category and book names, not only their ids.
        assertEquals(MeApplication.CURRECT_BOOK.getName(), saved.getBookname());
    }

    /** A greeting image of a user as the record screen stores it. */
    static HelloBean hello(int userId, String imageUrl, String localImageUrl) {
        HelloBean bean = new HelloBean();
        bean.setUserId(userId);
        bean.setImageUrl(imageUrl);
        bean.setLocalImageUrl(localImageUrl);
        bean.setTextInfo("早安");
        bean.setLink("");
        // A fixed insert time keeps the beans identical apart from user and paths.
        bean.setInsertTime(1000L);
        return bean;
    }

    /** Updating one user's greeting image leaves another user's row for the same image alone. */
    @Test
    public void updatingOneUsersGreetingLeavesAnotherUsersRowForTheSameImage() {
        String url = "http://example.com/hello.png";
        HelloDbManger hellos = HelloDbManger.getInstece();
        // Both users store the same image URL, so the rows differ only by userId.
        hellos.insert(hello(1, url, ""));
        hellos.insert(hello(2, url, "/sdcard/user2.png"));
        hellos.update(hello(1, url, "/sdcard/user1.png"));
        assertEquals("/sdcard/user1.png", hellos.get(1, url).getLocalImageUrl());
        HelloBean other = hellos.get(2, url);
        assertNotNull(other);
        assertEquals("/sdcard/user2.png", other.getLocalImageUrl());
    }

    /** An upload id queued by one task manager is still queued for the next one. */
    @Test
    public void aQueuedUploadIdIsKeptInThePreferences() {
        new AppUploadTaskManager().pushTask(7);
        // A second, new manager still sees the id queued by the first, so the queue outlives the
        // instance.
        assertTrue(new AppUploadTaskManager().popTask().contains("7"));
    }

    /** A category, then a book, deleted by a sync download by uuid marks its book links deleted. */
    @Test
    public void aCategoryOrBookDeletedBySyncDownloadMarksItsBookLinksDeleted() throws Exception {
        int book = MeApplication.CURRECT_BOOK.get_id();
        CategoryInfo category = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(book, 0).get(0);
        String links = "select count(*) from BOOKCATEGORY where isDel=? and ";
        // A seeded category starts with at least one live link (isDel 0) to a book.
        assertTrue(count(links + "categoryId=?", "0", category.getId() + "") > 0);
        // The download gives one object whose uuid is that of the category to delete.
        AccountCategoryDbManger.getInstence().delCategoryDatas(new JSONArray().put(new JSONObject().put("uuid", category.getUuid())));
        // After the delete no live link to the category remains, and at least one is marked
        // deleted, not removed.
        assertEquals(0, count(links + "categoryId=?", "0", category.getId() + ""));
        assertTrue(count(links + "categoryId=?", "1", category.getId() + "") > 0);

        String bookUuid = AccountBookDbManger.getInstece().getMainAccountBookInfo().getUuid();
        AccountBookDbManger.getInstece().delDatas(new JSONArray().put(new JSONObject().put("uuid", bookUuid)));
        assertEquals(0, count(links + "bookId=?", "0", book + ""));
        // More than one link of the book is now marked deleted: the category link deleted above
        // and those marked by the book delete.
        assertTrue(count(links + "bookId=?", "1", book + "") > 1);
    }
}
