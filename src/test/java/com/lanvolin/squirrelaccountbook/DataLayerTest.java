package com.lanvolin.squirrelaccountbook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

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
        info.setUuid(Utils.createUuid());
        info.setUserId(Utils.getUserId());
        AccountDbManger.getInstence().insertAccount(info);
        return info;
    }

    @Test
    public void newInstallHasVersion9TemplatesAndTheGuestMainBook() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        assertEquals(9, db.getVersion());
        assertEquals(9, count("select count(*) from ACCOUNTBOOK where userId=? and type=?", "-1", "2"));
        AccountBookInfo main = AccountBookDbManger.getInstece().getMainAccountBookInfo();
        assertEquals(8888, main.getUserId());
        assertEquals(main.get_id(), MeApplication.CURRECT_BOOK.get_id());
        assertFalse(AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(main.get_id(), 0).isEmpty());
        assertFalse(AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(main.get_id(), 1).isEmpty());
        assertEquals(0, count("select count(*) from ACCOUNT where isImageUpdate=0"));
    }

    @Test
    public void aRecordIsReadBackAndSummedIntoItsMonth() {
        int book = MeApplication.CURRECT_BOOK.get_id();
        List<CategoryInfo> out = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(book, 0);
        List<CategoryInfo> in = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(book, 1);
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        record("12.5", out.get(0).getId(), 0, now.getTimeInMillis());
        record("7.5", out.get(1).getId(), 0, now.getTimeInMillis());
        record("100", in.get(0).getId(), 1, now.getTimeInMillis());
        record("40", out.get(0).getId(), 0, lastMonth.getTimeInMillis());

        AccountDbManger accounts = AccountDbManger.getInstence();
        assertEquals(20.0, accounts.getMonthCost(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), 0.001);
        assertEquals(100.0, accounts.getMonthInput(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), 0.001);
        assertEquals(40.0, accounts.getMonthCost(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH)), 0.001);

        int id = count("select max(_id) from ACCOUNT");
        AccountListInfo saved = accounts.getAccountInfoById(id);
        assertNotNull(saved);
        assertEquals("40", saved.getMoney());
        assertEquals(out.get(0).getName(), saved.getCategoryname());
        assertEquals(MeApplication.CURRECT_BOOK.getName(), saved.getBookname());
    }
}
