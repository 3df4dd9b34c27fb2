package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanvolin.squirrelaccountbook.WalletTest.after;
import static com.lanvolin.squirrelaccountbook.WalletTest.back;
import static com.lanvolin.squirrelaccountbook.WalletTest.dialog;
import static com.lanvolin.squirrelaccountbook.WalletTest.tap;
import static com.lanvolin.squirrelaccountbook.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoansTest {

    /** On the loan list's add button: the person, the amount and a note, from 现金, then 完成. */
    static void loan(Activity list, int add, String person, String money, String note) {
        list.findViewById(add).performClick();
        Activity create = Screens.follow(list);
        ((EditText) create.findViewById(R.id.createjiekuan_et_person)).setText(person);
        ((EditText) create.findViewById(R.id.createjiekuan_et_money)).setText(money);
        ((EditText) create.findViewById(R.id.createjiekuan_et_textinfo)).setText(note);
        create.findViewById(R.id.createjiekuan_tv_account).performClick();
        tap(dialog(), "现金");
        create.findViewById(R.id.titlebar_fl_right).performClick();
        back(list, create);
    }

    /** Opens the wallet's 借出 or 借入 row. */
    static Activity loans(WalletActivity wallet, String row) {
        tap(wallet, row);
        return Screens.follow(wallet);
    }

    /** Taps a row of a person's loans, then 编辑 or 删除 in the dialog it opens. */
    static void rowAction(Activity detail, String row, int action) {
        tap(detail, row);
        dialog().findViewById(action).performClick();
        Screens.settle();
    }

    @Test
    public void lending200ToOnePersonFromCashShows200OwedAndCash200Lower() {
        WalletActivity wallet = WalletTest.wallet(WalletTest.home());
        Activity lent = loans(wallet, "借出");
        loan(lent, R.id.myjiechu_flb_add, "老王", "200", "饭钱");
        assertEquals("200.00", text(lent, R.id.myjiechu_tv_zonge));
        tap(lent, "老王");
        Activity detail = Screens.follow(lent);
        assertEquals("200.00", text(detail, R.id.myjiechudetail_tv_money));
        back(lent, detail);
        back(wallet, lent);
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
        Activity edit = Screens.follow(detail);
        ((EditText) edit.findViewById(R.id.myhuankuan_et_money)).setText("150");
        edit.findViewById(R.id.titlebar_fl_right).performClick();
        back(detail, edit);
        assertEquals("150.00", text(detail, R.id.myjierudetail_tv_money));

        // deleting the repayment: 300 owed again
        rowAction(detail, "还给[小李]150元", R.id.accountedit_del);
        WalletTest.confirm();
        assertEquals("300.00", text(detail, R.id.myjierudetail_tv_money));
        back(borrowed, detail);
        back(wallet, borrowed);
        assertEquals("300.00", after(wallet, "我得还"));
        assertEquals("300.00", after(wallet, "现金"));
    }
}
