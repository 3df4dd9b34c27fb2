/*
 * Tests the wallet's lending and borrowing screens end to end: a loan is made on the 借出 or 借入
 * list, partly paid off from the person's detail screen, edited and deleted through the row
 * dialog, and the owed totals on each screen and the wallet's 现金 and owed rows are checked after
 * each step. Navigation uses the helpers imported from WalletTest together with loan, loans,
 * rowAction and pay here; each screen is opened with a follow and left with back, so the caller
 * holds the screen now in front. Every amount goes out of or into 现金, which is why that row moves
 * with each loan. PhoneMediaStore answers the media store authority in the photo test.
 */
package com.lanvolin.squirrelaccountbook;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.activity.WalletActivity;
import com.lanvolin.squirrelaccountbook.db.DbManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lanvolin.squirrelaccountbook.WalletTest.after;
import static com.lanvolin.squirrelaccountbook.WalletTest.back;
import static com.lanvolin.squirrelaccountbook.WalletTest.dialog;
import static com.lanvolin.squirrelaccountbook.WalletTest.tap;
import static com.lanvolin.squirrelaccountbook.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoansTest {

    /** On the loan list's add button: the person, the amount and a note, from 现金, then 完成. */
    static void loan(Activity list, int add, String person, String money, String note) {
        // add is a parameter because the lent and borrowed lists have their own add buttons,
        // myjiechu_flb_add and myjieru_flb_add, while the create screen's field ids are the same
        // for both.
        list.findViewById(add).performClick();
        Activity create = Screens.follow(list);
        ((EditText) create.findViewById(R.id.createjiekuan_et_person)).setText(person);
        ((EditText) create.findViewById(R.id.createjiekuan_et_money)).setText(money);
        ((EditText) create.findViewById(R.id.createjiekuan_et_textinfo)).setText(note);
        // The account field opens a dialog; picking 现金 ties the loan to cash, then the title bar's
        // right button saves.
        create.findViewById(R.id.createjiekuan_tv_account).performClick();
        tap(dialog(), "现金");
        create.findViewById(R.id.titlebar_fl_right).performClick();
        // Returns from the create screen to the list so the caller can read the list's total next.
        back(list, create);
    }

    /** Opens the wallet's 借出 or 借入 row. */
    static Activity loans(WalletActivity wallet, String row) {
        // tap finds the row by its text on the wallet screen, and the follow returns the list
        // screen it opens.
        tap(wallet, row);
        return Screens.follow(wallet);
    }

    /** Taps a row of a person's loans, then 编辑 or 删除 in the dialog it opens. */
    static void rowAction(Activity detail, String row, int action) {
        tap(detail, row);
        // action is a dialog button id, accountedit_edit or accountedit_del; settle runs the
        // pending work before the caller looks.
        dialog().findViewById(action).performClick();
        Screens.settle();
    }

    @Test
    public void lending200ToOnePersonFromCashShows200OwedAndCash200Lower() {
        WalletActivity wallet = WalletTest.wallet(WalletTest.home());
        Activity lent = loans(wallet, "借出");
        loan(lent, R.id.myjiechu_flb_add, "老王", "200", "饭钱");
        // The list total equals the single 200 loan.
        assertEquals("200.00", text(lent, R.id.myjiechu_tv_zonge));
        tap(lent, "老王");
        Activity detail = Screens.follow(lent);
        assertEquals("200.00", text(detail, R.id.myjiechudetail_tv_money));
        back(lent, detail);
        back(wallet, lent);
        // 200 is owed to the user, and cash, which the 200 left, reads -200.00.
        assertEquals("200.00", after(wallet, "我得要"));
        assertEquals("-200.00", after(wallet, "现金"));
    }

    @Test
    public void collecting50Leaves150OwedAndEditsAndADeleteChangeTheFigures() {
        WalletActivity wallet = WalletTest.wallet(WalletTest.home());
        Activity lent = loans(wallet, "借出");
        loan(lent, R.id.myjiechu_flb_add, "老王", "200", "饭钱");
        tap(lent, "老王");
        Activity detail = Screens.follow(lent);
        // The collect button opens a screen whose amount comes into cash; 200 - 50 leaves 150
        // owed.
        detail.findViewById(R.id.myjiechudetail_flb_shoukuan).performClick();
        Activity collect = Screens.follow(detail);
        ((EditText) collect.findViewById(R.id.myshoukuan_ev_money)).setText("50");
        collect.findViewById(R.id.myshoukuan_tv_account).performClick();
        tap(dialog(), "现金");
        collect.findViewById(R.id.titlebar_fl_right).performClick();
        back(detail, collect);
        assertEquals("150.00", text(detail, R.id.myjiechudetail_tv_money));

        // the collection becomes 80: 120 owed
        rowAction(detail, "收到[老王]的还款50元", R.id.accountedit_edit);
        // The edit opens the collection on the same collect screen, so the same amount field id is
        // filled.
        Activity edit = Screens.follow(detail);
        ((EditText) edit.findViewById(R.id.myshoukuan_ev_money)).setText("80");
        edit.findViewById(R.id.titlebar_fl_right).performClick();
        back(detail, edit);
        assertEquals("120.00", text(detail, R.id.myjiechudetail_tv_money));

        // the loan becomes 300: 220 owed
        rowAction(detail, "饭钱", R.id.accountedit_edit);
        edit = Screens.follow(detail);
        ((EditText) edit.findViewById(R.id.createjiekuan_et_money)).setText("300");
        edit.findViewById(R.id.titlebar_fl_right).performClick();
        back(detail, edit);
        assertEquals("220.00", text(detail, R.id.myjiechudetail_tv_money));

        // deleting the loan deletes its collections too, and the emptied screen closes
        rowAction(detail, "饭钱", R.id.accountedit_del);
        // confirm answers the delete's confirmation; with the loan and its collection gone, both
        // 我得要 and 现金 fall back to 0.00.
        WalletTest.confirm();
        assertTrue(detail.isFinishing());
        back(lent, detail);
        back(wallet, lent);
        assertEquals("0.00", after(wallet, "我得要"));
        assertEquals("0.00", after(wallet, "现金"));
    }

    @Test
    public void borrowing300IntoCashShows300Owed() {
        WalletActivity wallet = WalletTest.wallet(WalletTest.home());
        Activity borrowed = loans(wallet, "借入");
        loan(borrowed, R.id.myjieru_flb_add, "小李", "300", "房租");
        assertEquals("300.00", text(borrowed, R.id.mujieru_tv_zonge));
        tap(borrowed, "小李");
        Activity detail = Screens.follow(borrowed);
        assertEquals("300.00", text(detail, R.id.myjierudetail_tv_money));
        back(borrowed, detail);
        back(wallet, borrowed);
        // Borrowing puts 300 into cash, so both 我得还 and 现金 read 300.00.
        assertEquals("300.00", after(wallet, "我得还"));
        assertEquals("300.00", after(wallet, "现金"));
    }

    @Test
    public void repaying100Of300Leaves200OwedAndAnEditAndADeleteChangeIt() {
        WalletActivity wallet = WalletTest.wallet(WalletTest.home());
        Activity borrowed = loans(wallet, "借入");
        loan(borrowed, R.id.myjieru_flb_add, "小李", "300", "房租");
        tap(borrowed, "小李");
        Activity detail = Screens.follow(borrowed);
        // The repay button opens a screen whose amount leaves cash: 300 - 100 = 200 still owed.
        detail.findViewById(R.id.myjierudetail_flb_main).performClick();
        Activity repay = Screens.follow(detail);
        ((EditText) repay.findViewById(R.id.myhuankuan_et_money)).setText("100");
        repay.findViewById(R.id.myhuankuan_tv_account).performClick();
        tap(dialog(), "现金");
        repay.findViewById(R.id.titlebar_fl_right).performClick();
        back(detail, repay);
        assertEquals("200.00", text(detail, R.id.myjierudetail_tv_money));

        // the repayment becomes 150: 150 owed
        rowAction(detail, "还给[小李]100元", R.id.accountedit_edit);
        // The repayment row's text carries its amount, so after this edit the delete below has to
        // name 还给[小李]150元.
        Activity edit = Screens.follow(detail);
        ((EditText) edit.findViewById(R.id.myhuankuan_et_money)).setText("150");
        edit.findViewById(R.id.titlebar_fl_right).performClick();
        back(detail, edit);
        assertEquals("150.00", text(detail, R.id.myjierudetail_tv_money));

        // deleting the repayment: 300 owed again
        rowAction(detail, "还给[小李]150元", R.id.accountedit_del);
        WalletTest.confirm();
        // With the repayment deleted the full 300 is owed again, and cash reads the 300 borrowed.
        assertEquals("300.00", text(detail, R.id.myjierudetail_tv_money));
        back(borrowed, detail);
        back(wallet, borrowed);
        assertEquals("300.00", after(wallet, "我得还"));
        assertEquals("300.00", after(wallet, "现金"));
    }

    /** The phone's media store: it answers the scan of a file a camera is to write with its address. */
    public static class PhoneMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any call, whatever its method or arg, gets one Bundle with a fixed content Uri under
            // EXTRA_STREAM; no other member here does anything.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as started; query returns no cursor, and
         * insert, delete and update change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** On a loan's detail screen, its repay or collect button, then 现金 as the account. */
    static Activity pay(Activity detail, int button, int account) {
        // Leaves the amount blank: the caller fills it in or, as in the zero test, leaves it
        // empty.
        detail.findViewById(button).performClick();
        Activity pay = Screens.follow(detail);
        pay.findViewById(account).performClick();
        tap(dialog(), "现金");
        return pay;
    }

    @Test
    public void repayingJustADotOrCollectingWithNoAmountIsRefusedAsZeroAndStoresNothing() {
        WalletActivity wallet = WalletTest.wallet(WalletTest.home());
        Activity borrowed = loans(wallet, "借入");
        loan(borrowed, R.id.myjieru_flb_add, "小李", "300", "房租");
        tap(borrowed, "小李");
        Activity detail = Screens.follow(borrowed);
        Activity repay = pay(detail, R.id.myjierudetail_flb_main, R.id.myhuankuan_tv_account);
        ((EditText) repay.findViewById(R.id.myhuankuan_et_money)).setText(".");
        repay.findViewById(R.id.titlebar_fl_right).performClick();
        assertEquals("还款金额不能为0哦亲~", ShadowToast.getTextOfLatestToast());
        back(detail, repay);
        back(borrowed, detail);
        back(wallet, borrowed);

        Activity lent = loans(wallet, "借出");
        loan(lent, R.id.myjiechu_flb_add, "老王", "200", "饭钱");
        tap(lent, "老王");
        detail = Screens.follow(lent);
        Activity collect = pay(detail, R.id.myjiechudetail_flb_shoukuan, R.id.myshoukuan_tv_account);
        // No amount is typed at all, and the collect screen refuses that with its own zero toast.
        collect.findViewById(R.id.titlebar_fl_right).performClick();
        assertEquals("收款金额不能为0哦亲~", ShadowToast.getTextOfLatestToast());
        back(detail, collect);
        back(lent, detail);
        back(wallet, lent);
        // Neither refused payment was stored: 300 is still owed to 小李 and 200 is still owed by 老王.
        assertEquals("300.00", after(wallet, "我得还"));
        assertEquals("200.00", after(wallet, "我得要"));
    }

    @Test
    public void aLoanWhosePhotoTheCameraCancelsIsSavedWithNoImagePath() {
        // The provider is registered under MediaStore.AUTHORITY and the storage permissions
        // granted before the photo button is tapped, so the 拍照 path has both at hand.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        WalletActivity wallet = WalletTest.wallet(WalletTest.home());
        shadowOf(wallet.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity lent = loans(wallet, "借出");
        lent.findViewById(R.id.myjiechu_flb_add).performClick();
        Activity create = Screens.follow(lent);
        ((EditText) create.findViewById(R.id.createjiekuan_et_person)).setText("老王");
        ((EditText) create.findViewById(R.id.createjiekuan_et_money)).setText("200");
        create.findViewById(R.id.createjiekuan_iv_imagebtn).performClick();
        tap(dialog(), "拍照");
        // The camera never runs; its intent is taken from the shadow and answered with
        // RESULT_CANCELED and no data, the result a camera gives when backed out of.
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(create).receiveResult(camera, Activity.RESULT_CANCELED, null);
        create.findViewById(R.id.createjiekuan_tv_account).performClick();
        tap(dialog(), "现金");
        create.findViewById(R.id.titlebar_fl_right).performClick();
        assertTrue(create.isFinishing());
        // The stored AccountDetail row for 老王 has an empty localImagePath, so the cancelled photo
        // left no path; the cursor is closed after the read.
        Cursor saved = DbManger.getInstence().selctorDate(
                "select localImagePath from AccountDetail where bindName=?", new String[]{"老王"});
        assertTrue(saved.moveToFirst());
        assertEquals("", saved.getString(0));
        saved.close();
    }
}
