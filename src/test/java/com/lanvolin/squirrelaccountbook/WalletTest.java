/*
 * Drives the app's wallet screens end to end under Robolectric, as a user would. home() walks from
 * the launcher to the home screen, and wallet() opens the wallet from the home screen's drawer.
 * The helpers find views by the text they show in a laid-out window (collect, tap, press, after),
 * fill in dialogs (type, confirm) and the number pad (keys), and back() hands a child screen's
 * result to its parent. Each test creates accounts, then spends, adjusts, renames, deletes or
 * transfers money and checks the balances shown afterwards. Where the screen shows nothing useful,
 * a test reads the database directly.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.ExChangeActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.UpdateExChangeActivity;
import com.lanvolin.squirrelaccountbook.activity.UserAccountActivity;
import com.lanvolin.squirrelaccountbook.activity.UserAccountSetActivity;
import com.lanvolin.squirrelaccountbook.activity.WalletActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** From the launcher to the home screen. */
    static HomeActivity home() {
        Activity welcome = Screens.start(WelcomeActivity.class, null);
        // Clock time is advanced before the welcome screen is followed. The double follow returns
        // the screen started by the screen that welcome started, which is the account input
        // screen.
        Screens.passTime(1500);
        AccountInputActivity input = Screens.follow(Screens.follow(welcome));
        // Clicking this view on the input screen starts the home screen, which the follow below
        // returns.
        input.findViewById(R.id.accountinput_iv_entermain).performClick();
        return Screens.follow(input);
    }

    /** The wallet, from the home screen's drawer. */
    static WalletActivity wallet(HomeActivity home) {
        // The drawer is the fragment tagged "leftmenu", and the wallet entry is searched in that
        // fragment's own view.
        home.getSupportFragmentManager().findFragmentByTag("leftmenu").getView()
                .findViewById(R.id.heomoleft_iv_qianbao).performClick();
        return Screens.follow(home);
    }

    /**
     * Takes an Activity or a Dialog; anything else fails the cast. The decor view is measured and
     * laid out at exactly 1080 by 1920 before each search, so every lookup sees the current view
     * tree with sizes and positions.
     */
    static View root(Object screen) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : ((Dialog) screen).getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    static List<String> texts(Object screen) {
        // Every shown non-empty text, in depth-first tree order. Passing null to collect never
        // matches, so the whole tree is gathered; the list is used in assertion messages and by
        // after().
        List<String> out = new ArrayList<>();
        collect(root(screen), null, out);
        return out;
    }

    /** The shown view whose text is the given one, collecting every shown text on the way. */
    static TextView collect(View view, String text, List<String> out) {
        // An invisible or gone view hides its whole subtree, so neither the view nor any of its
        // children is collected or matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Empty texts are never added. When a text is given, the search returns at the first
        // match, so out then stops at that view.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
            if (((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first: the first matching descendant in child order wins, and later
                // siblings are not visited.
                TextView found = collect(((ViewGroup) view).getChildAt(i), text, out);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a person would: the nearest view around it that listens for taps. */
    static void tap(Object screen, String text) {
        View view = collect(root(screen), text, new ArrayList<String>());
        assertTrue(text + " not in " + texts(screen), view != null);
        // Climbs from the matched label to the first ancestor with a click listener, for example a
        // list row whose text view has no listener of its own.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.settle();
    }

    static Dialog dialog() {
        Screens.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's field and presses its ok button. */
    static void type(int field, String text, int ok) {
        // The fields and buttons belong to the latest dialog, looked up after settling, not to the
        // activity.
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(ok).performClick();
        Screens.settle();
    }

    static void keys(Activity screen, String digits) {
        // Indexed by digit: for '2', '2' - '0' is 2, which selects num_tv_2. Ok is always pressed
        // afterwards, so an empty digits string presses only ok.
        int[] ids = {R.id.num_tv_0, R.id.num_tv_1, R.id.num_tv_2, R.id.num_tv_3, R.id.num_tv_4,
                R.id.num_tv_5, R.id.num_tv_6, R.id.num_tv_7, R.id.num_tv_8, R.id.num_tv_9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(ids[c - '0']).performClick();
        }
        screen.findViewById(R.id.num_tv_ok).performClick();
        Screens.settle();
    }

    /**
     * Back from the child (it has finished, or the user goes back): its result reaches the parent
     * only if the parent started it for one. Every start stays on Robolectric's for-result list
     * (Screens.follow does not take it off), a plain start with request code -1.
     */
    static void back(Activity parent, Activity child) {
        // A child that has already finished, for example after its done button, does not get an
        // extra back press.
        if (!child.isFinishing()) {
            child.onBackPressed();
        }
        ShadowActivity.IntentForResult asked;
        // Discards start records until one whose intent filterEquals the child's intent.
        // filterEquals compares action, data, type, class and categories but not extras, and
        // records for other children are dropped on the way.
        do {
            asked = shadowOf(parent).getNextStartedActivityForResult();
        } while (asked != null && !asked.intent.filterEquals(child.getIntent()));
        // Only a start made for a result, with a request code of 0 or more, gets the child's
        // result code and intent delivered, as the framework would do on return.
        if (asked != null && asked.requestCode >= 0) {
            shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
        }
        Screens.settle();
    }

    /**
     * 添加账户 → 现金账户 → name and balance (and any type picked on the second step) → 完成, back
     * in the wallet.
     */
    static void createAccount(WalletActivity wallet, String name, String balance, String... picked) {
        tap(wallet, "添加账户");
        Activity step1 = Screens.follow(wallet);
        tap(step1, "现金账户");
        Activity step2 = Screens.follow(step1);
        // Each picked type opens the type dialog once and taps that entry. With none picked, the
        // step keeps whatever type it shows by default.
        for (String type : picked) {
            step2.findViewById(R.id.createuseraccountstap2_lin_leixing).performClick();
            tap(dialog(), type);
        }
        step2.findViewById(R.id.createuseraccountstap2_lin_name).performClick();
        type(R.id.inputdialogplus_et_main, name, R.id.inputdialogplus_btn_ok);
        step2.findViewById(R.id.createuseraccountstap2_lin_yue).performClick();
        type(R.id.yueedit_et_main, balance, R.id.yueedit_btn_ok);
        // The title bar's right button is 完成, which saves the account.
        step2.findViewById(R.id.titlebar_fl_right).performClick();
        // Innermost first: step2 returns to step1, then step1 to the wallet, so each parent
        // receives its child's result in turn.
        back(step1, step2);
        back(wallet, step1);
    }

    /** Long-presses the text as a person would. */
    static void press(Object screen, String text) {
        View view = collect(root(screen), text, new ArrayList<String>());
        assertTrue(text + " not in " + texts(screen), view != null);
        // Climbs from the label to the first long-clickable ancestor, the view that owns the
        // long-press handler.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        Screens.settle();
    }

    static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text shown right after the given one (an account's balance after its name). */
    static String after(Object screen, String text) {
        // Relies on the tree order of texts: a balance laid out right after its name is the next
        // entry. For example, [零钱, 100.00] gives 100.00. Only the first occurrence of the text is
        // used.
        List<String> texts = texts(screen);
        return texts.get(texts.indexOf(text) + 1);
    }

    @Test
    public void aNewCashAccountWithBalance100ShowsInTheWalletAndItsTotalAndAPickedTypeIsSaved() {
        WalletActivity wallet = wallet(home());
        createAccount(wallet, "零钱", "100");
        assertEquals("100.00", after(wallet, "零钱"));
        // The total shows 100.00 as well, so no other counted balance adds to it here.
        assertEquals("100.00", after(wallet, "总余额"));
        // the row's icon, stored as a number, is the cash drawable
        View row = (View) collect(root(wallet), "零钱", new ArrayList<String>()).getParent().getParent();
        ImageView icon = (ImageView) row.findViewById(R.id.item_wallet_iv_image);
        assertEquals(R.drawable.zh_xianjin, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the type picked on the second step is the one saved, with its images
        createAccount(wallet, "余额宝", "0", "理财账户");
        // The saved row is read straight from the UserAccount table. The expected string joins its
        // three columns with single spaces.
        Cursor saved = DbManger.getInstence().selctorDate(
                "select type, image, image_s from UserAccount where name=?", new String[]{"余额宝"});
        assertTrue(saved.moveToFirst());
        assertEquals("5 zh_licai_h zh_licai",
                saved.getInt(0) + " " + saved.getString(1) + " " + saved.getString(2));
        saved.close();
    }

    @Test
    public void anExpenseOf20PaidFromTheAccountLeaves80() {
        HomeActivity home = home();
        createAccount(wallet(home), "零钱", "100");
        ((ViewGroup) home.findViewById(R.id.view_tablayoutroot)).getChildAt(1).performClick();
        AccountInputActivity input = Screens.follow(home);
        input.findViewById(R.id.accountinput_tv_useraccount).performClick();
        tap(dialog(), "零钱");
        // The category tapped is the first one the database lists for the current book, so the
        // test follows whatever categories exist rather than a fixed name.
        tap(input, AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0).get(0).getName());
        keys(input, "20");
        // Ok with 20 saves the expense and closes the input screen. The wallet is then reopened
        // from the drawer: 100 - 20 = 80 for both the account and the total.
        assertTrue(input.isFinishing());

        WalletActivity wallet = wallet(home);
        assertEquals("80.00", after(wallet, "零钱"));
        assertEquals("80.00", after(wallet, "总余额"));
    }

    @Test
    public void anAccountsFlowShowsABalanceAdjustmentAndDeletingItRestoresTheBalance() {
        WalletActivity wallet = wallet(home());
        createAccount(wallet, "零钱", "100");
        tap(wallet, "零钱");
        UserAccountActivity account = Screens.follow(wallet);
        account.findViewById(R.id.useraccount_ib_yueedit).performClick();
        type(R.id.yueedit_et_main, "150", R.id.yueedit_btn_ok);
        // the adjustment is stored as the difference, a row of 50 in the flow
        assertEquals("150.00", text(account, R.id.useraccount_tv_yue));
        assertEquals("50.00", after(account, "账户余额由[100.0]元调整为[150.0]元"));

        // Long-pressing the adjustment row opens its edit dialog. Deleting it and confirming
        // removes the 50, so the balance returns to 150 - 50 = 100.
        press(account, "账户余额由[100.0]元调整为[150.0]元");
        dialog().findViewById(R.id.accountedit_del).performClick();
        confirm();
        assertEquals("100.00", text(account, R.id.useraccount_tv_yue));
        // The wallet shows 100.00 again after the account screen hands back its result.
        back(wallet, account);
        assertEquals("100.00", after(wallet, "零钱"));
    }

    @Test
    public void theAccountSettingsRenameItLeaveItOutOfTheTotalAndDeleteIt() {
        WalletActivity wallet = wallet(home());
        createAccount(wallet, "零钱", "0");
        tap(wallet, "零钱");
        UserAccountActivity account = Screens.follow(wallet);
        account.findViewById(R.id.useraccount_ib_set).performClick();
        UserAccountSetActivity set = Screens.follow(account);
        set.findViewById(R.id.useraccountset_lin_name).performClick();
        type(R.id.inputdialogplus_et_main, "钱包", R.id.inputdialogplus_btn_ok);
        // One click toggles the jiruyue switch, and done saves both the new name and the switch
        // state.
        set.findViewById(R.id.useraccountset_sb_jiruyue).performClick();
        set.findViewById(R.id.titlebar_fl_right).performClick();
        back(account, set);
        // The account screen's title shows the new name once the settings screen has returned.
        assertEquals("钱包", text(account, R.id.useraccount_tv_title));

        account.findViewById(R.id.useraccount_ib_set).performClick();
        set = Screens.follow(account);
        // Reopening the settings shows the switch unchecked, so its toggled state was stored, not
        // just shown.
        assertFalse(((CompoundButton) set.findViewById(R.id.useraccountset_sb_jiruyue)).isChecked());
        set.findViewById(R.id.useraccountset_btn_del).performClick();
        confirm();
        back(account, set);
        back(wallet, account);
        // After the delete is confirmed and both screens have returned, the wallet no longer lists
        // the renamed account.
        assertFalse(texts(wallet).contains("钱包"));
    }

    @Test
    public void aTransferOf30LeavesTheAccount50AndPuts30InTheOtherAndCanBeEdited() {
        WalletActivity wallet = wallet(home());
        createAccount(wallet, "零钱", "80");
        wallet.findViewById(R.id.titlebar_fl_right).performClick();
        ExChangeActivity exchange = Screens.follow(wallet);
        exchange.findViewById(R.id.exchange_lin_zhuanchu).performClick();
        tap(dialog(), "零钱");
        exchange.findViewById(R.id.exchange_lin_zhuanru).performClick();
        tap(dialog(), "现金");
        // 30 is moved from 零钱 to 现金 and ok saves the transfer.
        keys(exchange, "30");
        back(wallet, exchange);
        assertEquals("50.00", after(wallet, "零钱"));
        assertEquals("30.00", after(wallet, "现金"));
        // 50 + 30 = 80: the transfer moves money between accounts without changing the total.
        assertEquals("80.00", after(wallet, "总余额"));

        tap(wallet, "现金");
        UserAccountActivity account = Screens.follow(wallet);
        // The transfer appears in 现金's flow as a row reading 由零钱转入; long-pressing it and choosing
        // edit opens the transfer editor.
        press(account, "由零钱转入");
        dialog().findViewById(R.id.accountedit_edit).performClick();
        UpdateExChangeActivity update = Screens.follow(account);
        keys(update, "40");
        back(account, update);
        // With the amount edited to 40, 现金 shows 40 and 零钱 shows 80 - 40 = 40.
        assertEquals("40.00", text(account, R.id.useraccount_tv_yue));
        back(wallet, account);
        assertEquals("40.00", after(wallet, "零钱"));
    }

    @Test
    public void aTransferWithNoAmountOrTooLargeAnAmountIsRefused() {
        WalletActivity wallet = wallet(home());
        wallet.findViewById(R.id.titlebar_fl_right).performClick();
        ExChangeActivity exchange = Screens.follow(wallet);
        // Ok with no digits entered is refused with a toast.
        keys(exchange, "");
        assertEquals("输入金额啊亲...", ShadowToast.getTextOfLatestToast());
        exchange.findViewById(R.id.num_tv_5).performClick();
        // A digit followed by clear leaves the amount empty again, so ok gets the same toast.
        exchange.findViewById(R.id.num_tv_clear).performClick();
        keys(exchange, "");
        assertEquals("输入金额啊亲...", ShadowToast.getTextOfLatestToast());
        // Nine digits are refused as too large, and the screen stays open after all three
        // attempts.
        keys(exchange, "123456789");
        assertEquals("输入金额太大了亲...", ShadowToast.getTextOfLatestToast());
        assertFalse(exchange.isFinishing());
    }

    @Test
    public void aBalanceSetToZeroInTheAccountSettingsIsStored() {
        WalletActivity wallet = wallet(home());
        createAccount(wallet, "零钱", "100");
        tap(wallet, "零钱");
        UserAccountActivity account = Screens.follow(wallet);
        account.findViewById(R.id.useraccount_ib_set).performClick();
        UserAccountSetActivity set = Screens.follow(account);
        set.findViewById(R.id.useraccountset_lin_yue).performClick();
        // The balance is set to 0 through the settings screen rather than through the account
        // screen's own edit button.
        type(R.id.yueedit_et_main, "0", R.id.yueedit_btn_ok);
        set.findViewById(R.id.titlebar_fl_right).performClick();
        back(account, set);
        assertEquals("0.00", text(account, R.id.useraccount_tv_yue));
    }

    @Test
    public void anAccountWithNoNameIsNotSaved() {
        WalletActivity wallet = wallet(home());
        tap(wallet, "添加账户");
        Activity step1 = Screens.follow(wallet);
        tap(step1, "现金账户");
        Activity step2 = Screens.follow(step1);
        // Done with no name entered shows a toast, and step2 stays open rather than finishing.
        step2.findViewById(R.id.titlebar_fl_right).performClick();
        assertEquals("请先输入账户名称吧亲~", ShadowToast.getTextOfLatestToast());
        assertFalse(step2.isFinishing());
    }
}
