/*
 * Robolectric tests that walk the settings area as a user would: each test boots the app through
 * the launcher to the record screen, opens the drawer's settings entry, taps controls, and checks
 * toasts, database rows, alarms, notifications or the next started activity. The helpers chain
 * together: open taps a view and then starts whatever activity was requested, count reads one
 * number from the app's database, and layout, pick and draw give views a fixed size so that rows
 * and touch targets exist before they are tapped. Screens.settle after a step lets the main looper
 * and background threads finish before anything is asserted.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.activity.AboutusActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountRemindActivity;
import com.lanvolin.squirrelaccountbook.activity.AutoAccountActivity;
import com.lanvolin.squirrelaccountbook.activity.AutoAccountSetActivity;
import com.lanvolin.squirrelaccountbook.activity.ChangePasswordActivity;
import com.lanvolin.squirrelaccountbook.activity.ClearDateActivity;
import com.lanvolin.squirrelaccountbook.activity.DatebackupActivity;
import com.lanvolin.squirrelaccountbook.activity.EmailActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitActivity;
import com.lanvolin.squirrelaccountbook.activity.FeedBackActivity;
import com.lanvolin.squirrelaccountbook.activity.GesturePassActivity;
import com.lanvolin.squirrelaccountbook.activity.GesturePassManagerActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LocalBuckUpActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.PhoneActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.GesturePassDialog;
import com.lanvolin.squirrelaccountbook.thread.NotifiServices;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric the alarm manager, notification manager, dialogs and toasts are shadows, and
 * the tests read back their recorded state.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000. It is used to shift schedules back and
     * to bound how far ahead an alarm may fire.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The app's start up to the record screen (through UpdateActivity on a new install). */
    private AccountInputActivity start() {
        // A null intent starts the launcher with no extras.
        Activity screen = Screens.start(WelcomeActivity.class, null);
        // 1500 ms of looper time lets the launcher's delayed step run; passTime then settles what
        // that step posted.
        Screens.passTime(1500);
        // The number of hops is not fixed, because a new install passes through UpdateActivity. If
        // a screen starts nothing, follow receives a null intent and fails with an exception
        // instead of looping forever.
        while (!(screen instanceof AccountInputActivity)) {
            screen = Screens.follow(screen);
        }
        return (AccountInputActivity) screen;
    }

    /** The record screen's drawer entry 设置. */
    private SettingActivity settings() {
        // Each call boots the app again and discards the record screen. Tests that need that
        // screen later call start() and open() themselves.
        return open(start(), R.id.homeleft_tv_sz);
    }

    /** Taps the view and follows to the screen it opens. */
    private <T extends Activity> T open(Activity from, int id) {
        // performClick runs the click listener synchronously. Any activity it starts is only
        // recorded by the shadow until follow builds it.
        from.findViewById(id).performClick();
        // The settle comes first so that work posted by the click has run before the started
        // intent is read.
        Screens.settle();
        // follow checks the activity's own started intents first and then the application's, so
        // screens started from an application context are also found.
        return Screens.follow(from);
    }

    /**
     * Expects a query with one row and one column, such as select count(*). The args bind to the ?
     * placeholders in order.
     */
    private int count(String sql, String... args) {
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    /** A signed-in user, kept as LoginActivity keeps the one the server returns. */
    private void login() {
        // Id 501 is the _id that the backup test later looks up in PERSON, so the two values must
        // match.
        UserInfo user = new UserInfo();
        user.setId(501);
        user.setName("松鼠");
        user.setUserToken("token501");
        // The same static holder that getCurUserInfo reads, so screens opened afterwards see a
        // signed-in user.
        UserInfo.setCurUserInfo(MeApplication.getApplication(), user);
    }

    /** Lays out a list so that its rows exist. */
    private RecyclerView layout(View list) {
        // Settles first so the adapter has its data before the list is measured.
        Screens.settle();
        // Exact 1080 x 1920 specs give the list a phone-sized area. Until it is measured and laid
        // out, a RecyclerView creates no child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The cast throws ClassCastException if the id belongs to a view that is not a
        // RecyclerView.
        return (RecyclerView) list;
    }

    /** Taps the row at position in the list of the latest dialog. */
    private void pick(int listId, int position) {
        // Finds the list in the most recently shown dialog, so this must run right after the tap
        // that opened it. The position counts laid-out rows from the top.
        layout(ShadowDialog.getLatestDialog().findViewById(listId)).getChildAt(position).performClick();
        Screens.settle();
    }

    @Test
    public void settingsOpenFromTheDrawerAndEachEntryOpensItsScreenAndLogoutClearsTheUser() {
        // The user signs in before settings opens, so SettingActivity is created with a user
        // present.
        AccountInputActivity input = start();
        login();
        SettingActivity settings = open(input, R.id.homeleft_tv_sz);
        // This array and screens are parallel: entry i must open screens[i], so reordering one
        // without the other breaks the test.
        int[] entries = {R.id.setting_tv_remind, R.id.setting_tv_autoaccount, R.id.setting_tv_gesture,
                R.id.setting_tv_backup, R.id.setting_tv_phone, R.id.setting_tv_email, R.id.setting_tv_password,
                R.id.setting_tv_cleardate, R.id.setting_tv_feedback, R.id.setting_tv_aboutus};
        Class<?>[] screens = {AccountRemindActivity.class, AutoAccountActivity.class,
                GesturePassManagerActivity.class, DatebackupActivity.class, PhoneActivity.class, EmailActivity.class,
                ChangePasswordActivity.class, ClearDateActivity.class, FeedBackActivity.class, AboutusActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // settings stays the origin for every entry, and each opened screen is left running
            // behind it.
            Activity screen = open(settings, entries[i]);
            assertEquals(screens[i], screen.getClass());
        }

        // The exit button is checked while a user is signed in.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_btn_exit).getVisibility());
        // Tapping exit must start LoginActivity, remove the stored user and finish the settings
        // screen.
        Activity login = open(settings, R.id.setting_btn_exit);
        assertEquals(LoginActivity.class, login.getClass());
        assertNull(UserInfo.getCurUserInfo(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aDailyExpenseOf10StartedThreeDaysAgoWritesItsDueRecordsAtTheNextStart() {
        // Goes from the drawer to settings, then to the auto-accounting list, whose title-bar
        // right button opens the screen that creates a schedule.
        AutoAccountActivity list = open(settings(), R.id.setting_tv_autoaccount);
        AutoAccountSetActivity set = open(list, R.id.titlebar_fl_right);

        // The amount row opens a dialog; "10" is typed into its field and confirmed.
        set.findViewById(R.id.autoaccountset_lin_jine).performClick();
        Dialog money = ShadowDialog.getLatestDialog();
        ((EditText) money.findViewById(R.id.yueedit_et_main)).setText("10");
        money.findViewById(R.id.yueedit_btn_ok).performClick();
        // Category, account and cycle each take row 0 of their dialog's list. Row 0 of the cycle
        // list is the one the list later shows as "每天".
        set.findViewById(R.id.autoaccountset_lin_leibie).performClick();
        pick(R.id.book_rv_main, 0);
        set.findViewById(R.id.autoaccountset_lin_zhanghu).performClick();
        pick(R.id.bs_rv_main, 0);
        set.findViewById(R.id.autoaccountset_lin_zhouqi).performClick();
        pick(R.id.zhouqi_rv_main, 0);
        // The start time is confirmed unchanged.
        set.findViewById(R.id.autoaccountset_lin_kaishishijian).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_timesel_btn_ok).performClick();
        // The end date moves one year later by raising the year picker by one before confirming.
        set.findViewById(R.id.autoaccountset_lin_jieshushijian).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        NumberPickerView year = (NumberPickerView) end.findViewById(R.id.bs_timesel_np_year);
        year.setValue(year.getValue() + 1);
        end.findViewById(R.id.bs_timesel_btn_ok).performClick();
        // Saving shows the success toast and finishes the set screen.
        set.findViewById(R.id.titlebar_fl_right).performClick();
        Screens.settle();
        assertEquals("新建周期记账成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        // The list started set for a result. receiveResult hands set's result code back under the
        // original intent, so the list's result callback runs before its rows are read.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(set).getResultCode(), null);
        layout(list.findViewById(R.id.autoaccount_rv_main));
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("每天", "10.00")));

        // made three days ago: its schedule moves three days back
        DbManger.getInstence().execSQl("update TASK set keepAccountTime=keepAccountTime-" + 3 * DAY);
        long now = System.currentTimeMillis();
        // Counts the TASK rows now due, meaning their time is before the current clock. For a
        // daily schedule shifted back three days, at least three of them are due.
        int due = count("select count(*) from TASK where keepAccountTime<?", now + "");
        assertTrue(due >= 3);

        // A new start is the point at which the app writes due records. The returned record screen
        // is not used.
        start();
        // Each due task must yield exactly one live ACCOUNT row, marked isAutoRecode=1, with money
        // stored as "10.00".
        assertEquals(due, count("select count(*) from ACCOUNT where isAutoRecode=1 and money=? and isDel=0", "10.00"));
        // rawQuery reads the first AUTOACCOUNT row, which here is the single schedule created
        // above. Its counter must equal the number of due tasks.
        assertEquals(due, count("select alreadyAccountCount from AUTOACCOUNT"));
        assertEquals("自动记账成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReminderSetsADailyAlarmForTheChosenTimeAndItsNotificationOpensTheRecordScreen() throws Exception {
        AccountRemindActivity remind = open(settings(), R.id.setting_tv_remind);
        // Switches the reminder on, then opens the time dialog.
        remind.findViewById(R.id.jizhangtixing_sb_kaiguan).performClick();
        remind.findViewById(R.id.jizhangtixing_lin_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPickerView) time.findViewById(R.id.bs_timesel_np_shangwu)).setValue(1);
        ((NumberPickerView) time.findViewById(R.id.bs_timesel_np_hour)).setValue(8);
        ((NumberPickerView) time.findViewById(R.id.bs_timesel_np_minute)).setValue(30);
        // The first wheel at 1, hour 8 and minute 30 are shown as "下午 8:30" and scheduled at
        // 20:30, so the first wheel chooses the half of the day.
        time.findViewById(R.id.bs_timesel_btn_ok).performClick();
        assertTrue(Screens.texts(remind).contains("下午 8:30"));
        // Saving is what schedules the alarm.
        remind.findViewById(R.id.titlebar_fl_right).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) remind.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The Calendar uses the default time zone, the same one the app used to build the trigger
        // time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // The trigger must be the next 20:30: later than now and at most DAY = 86,400,000 ms
        // ahead.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + DAY);
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Runs the service that the alarm's PendingIntent would start, using the intent saved in
        // it. create() followed by startCommand(0, 1) mirrors a system start with start id 1.
        Robolectric.buildIntentService(NotifiServices.class, shadowOf(alarm.operation).getSavedIntent())
                .create().startCommand(0, 1);
        Screens.settle();
        NotificationManager notifications = (NotificationManager) remind.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent of notification 1 records an activity start, which follow
        // then finds on the application.
        shadowOf(notifications).getNotification(1).contentIntent.send();
        assertEquals(AccountInputActivity.class, Screens.follow(remind).getClass());
    }

    /** Automatic backup switched off stays off when the backup screen is saved again unchanged. */
    @Test
    public void automaticBackupSwitchedOffStaysOffWhenTheBackupScreenIsSavedAgainUnchanged() {
        AccountInputActivity input = start();
        login();
        SettingActivity settings = open(input, R.id.homeleft_tv_sz);
        DatebackupActivity backup = open(settings, R.id.setting_tv_backup);
        // One click switches automatic backup off.
        backup.findViewById(R.id.datebackup_cb_onoff).performClick();
        backup.findViewById(R.id.titlebar_fl_right).performClick();
        assertEquals("修改设置成功!", ShadowToast.getTextOfLatestToast());
        // The PERSON row for the signed-in user 501 must hold is_auto_backup=3 after the change.
        assertEquals(1, count("select count(*) from PERSON where _id=501 and is_auto_backup=3"));

        // Reopened from the same settings screen, so the box must show the stored value,
        // unchecked.
        backup = open(settings, R.id.setting_tv_backup);
        assertFalse(((CheckBox) backup.findViewById(R.id.datebackup_cb_onoff)).isChecked());
        // Saving again without changes gives a different toast and must leave the stored 3 as it
        // is.
        backup.findViewById(R.id.titlebar_fl_right).performClick();
        assertEquals("您此次没有修改", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("select count(*) from PERSON where _id=501 and is_auto_backup=3"));
    }

    /** The time dialog shows hour 0 as 12. */
    @Test
    public void twelveInTheMorningIsMidnight() {
        // Started directly, without booting the app or passing an intent.
        AccountRemindActivity remind = Screens.start(AccountRemindActivity.class, null);
        remind.findViewById(R.id.jizhangtixing_sb_kaiguan).performClick();
        remind.findViewById(R.id.jizhangtixing_lin_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPickerView) time.findViewById(R.id.bs_timesel_np_shangwu)).setValue(0);
        ((NumberPickerView) time.findViewById(R.id.bs_timesel_np_hour)).setValue(12);
        ((NumberPickerView) time.findViewById(R.id.bs_timesel_np_minute)).setValue(5);
        // Confirms with the first wheel at 0, hour 12 and minute 5.
        time.findViewById(R.id.bs_timesel_btn_ok).performClick();
        // The screen shows the minute exactly as "12:5".
        assertTrue(Screens.texts(remind).contains("上午 12:5"));
        remind.findViewById(R.id.titlebar_fl_right).performClick();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf((AlarmManager) remind.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime);
        // Hour 12 in the first half of the day is stored as HOUR_OF_DAY 0.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
    }

    @Test
    public void clearingTheDataLeavesNoRecords() {
        AccountInputActivity input = start();
        // The first category of the current book with type 0, which is the list the record screen
        // shows.
        int food = AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0).get(0).getId();
        DataLayerTest.record("12.50", food, 0, System.currentTimeMillis());
        DataLayerTest.record("30.00", food, 0, System.currentTimeMillis());
        // From the record screen to settings, then to the clear screen.
        ClearDateActivity clear = open(open(input, R.id.homeleft_tv_sz), R.id.setting_tv_cleardate);
        clear.findViewById(R.id.cleardate_tv_yes).performClick();
        Screens.settle();
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(clear.isFinishing());
        // Only live rows (isDel=0) are counted, so the test passes whether clearing deletes rows
        // or marks them.
        assertEquals(0, count("select count(*) from ACCOUNT where isDel=0"));
    }

    @Test
    public void aSetPatternIsAskedForAfterTheAppReturnsFromTheBackgroundAndAWrongOneIsRefused() {
        AccountInputActivity input = start();
        login();
        // Reached from the drawer after login, since the gesture lock belongs to a signed-in user.
        GesturePassManagerActivity manager = open(open(input, R.id.homeleft_tv_sz), R.id.setting_tv_gesture);
        // The manager starts the pattern screen by itself when it opens, so follow needs no tap
        // first.
        GesturePassActivity set = Screens.follow(manager);
        // The same pattern is drawn twice, to set it and then to confirm it: the top row left to
        // right, then down the right column.
        draw(set.findViewById(R.id.lpv_lock), 0, 1, 2, 5, 8);
        draw(set.findViewById(R.id.lpv_lock), 0, 1, 2, 5, 8);
        assertEquals("手势密码设置成功！", ShadowToast.getTextOfLatestToast());
        // Moving within the app from the record screen to home must not raise the lock, which is
        // looked up by the tag "gespass".
        HomeActivity home = open(input, R.id.accountinput_iv_entermain);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("gespass"));

        // Home pressed: every screen in front stops; then the home screen comes back
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pauses and stops every activity that is still resumed, so that only home comes back to
        // the front.
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnStop(screen);
        }
        // Home goes through restart, start and resume in that order, the path of returning from
        // the background, and that path raises the lock.
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        Screens.settle();
        GesturePassDialog lock = (GesturePassDialog) home.getSupportFragmentManager().findFragmentByTag("gespass");
        // Four dots, leaving out 8, do not match: the toast reports the error and the dialog stays
        // open.
        draw(lock.getView().findViewById(R.id.lpv_lock), 0, 1, 2, 5);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.getDialog().isShowing());
        // The full pattern dismisses the lock and removes its fragment.
        draw(lock.getView().findViewById(R.id.lpv_lock), 0, 1, 2, 5, 8);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("gespass"));
    }

    /** Draws a pattern through the given dots (0..8, row by row) on a lock view of 900 x 900. */
    private void draw(View lock, int... dots) {
        // A 900 x 900 layout puts each of the 3 x 3 dots in a 300-pixel cell, with its centre at
        // 150, 450 or 750 on each axis.
        lock.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 900, 900);
        // Every event shares the timestamp t.
        long t = SystemClock.uptimeMillis();
        // Runs one step past the last dot. The first event is DOWN, the extra last one is UP, and
        // those between are MOVE. For dots 0,1,2,5,8: DOWN at 0, MOVE at 1, 2, 5 and 8, then UP at
        // 8.
        for (int i = 0; i <= dots.length; i++) {
            // Math.min keeps the index in range for the final UP event. With no dots at all the
            // index becomes -1 and throws.
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // A dot's column and row give its centre: dot 5 is at x = 5%3*300+150 = 750 and y =
            // 5/3*300+150 = 450.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, dot % 3 * 300 + 150, dot / 3 * 300 + 150, 0));
        }
        Screens.settle();
    }

    @Test
    public void aLocalBackupRestoredBringsADeletedRecordBack() {
        // Mounted external storage lets the backup file be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountInputActivity input = start();
        int food = AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0).get(0).getId();
        AccountInfo kept = DataLayerTest.record("25.00", food, 0, System.currentTimeMillis());
        SettingActivity settings = open(input, R.id.homeleft_tv_sz);
        // Writes the backup while the record is still live.
        hiddenBackupScreen(settings).findViewById(R.id.localbuckup_tv_buckup).performClick();

        // Marks the record deleted directly in the database, after the backup was taken.
        ContentValues deleted = new ContentValues();
        deleted.put("isDel", 1);
        DbManger.getInstence().updateData("ACCOUNT", deleted, "uuid=?", new String[]{kept.getUuid()});
        assertEquals(0, count("select count(*) from ACCOUNT where uuid=? and isDel=0", kept.getUuid()));

        // A restore from the earlier file must bring the record back as live.
        hiddenBackupScreen(settings).findViewById(R.id.localbuckup_tv_reset).performClick();
        assertEquals(1, count("select count(*) from ACCOUNT where uuid=? and isDel=0", kept.getUuid()));
    }

    @Test
    public void aRestoreWithNoSdCardIsReportedAsFailed() {
        // With storage unmounted, restoring must fail and report it in a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SettingActivity settings = open(start(), R.id.homeleft_tv_sz);
        hiddenBackupScreen(settings).findViewById(R.id.localbuckup_tv_reset).performClick();
        assertEquals("恢复数据库文件失败", ShadowToast.getTextOfLatestToast());
    }

    /** 关于 then 20 taps on its logo. */
    private LocalBuckUpActivity hiddenBackupScreen(SettingActivity settings) {
        // Each call opens 关于 again from settings, so the helper can be used more than once per
        // test.
        AboutusActivity about = open(settings, R.id.setting_tv_aboutus);
        for (int i = 0; i < 20; i++) {
            // Twenty taps on the logo make the about screen start the backup screen, which follow
            // returns.
            about.findViewById(R.id.aboutme_iv_image).performClick();
        }
        return Screens.follow(about);
    }

    @Test
    public void switchingTheThreeSecondExitOffStopsTheCountdown() throws InterruptedException {
        AccountInputActivity input = start();
        SettingActivity settings = open(input, R.id.homeleft_tv_sz);
        // The three-second exit option starts out checked.
        CheckBox threeExit = (CheckBox) settings.findViewById(R.id.setting_cb_threeexit);
        assertTrue(threeExit.isChecked());
        threeExit.performClick();

        // Back on the record screen, the first category is tapped and 1, 0 and OK enter an amount
        // of 10.
        layout(input.findViewById(R.id.accounttype_rv_main)).getChildAt(0).performClick();
        input.findViewById(R.id.num_tv_1).performClick();
        input.findViewById(R.id.num_tv_0).performClick();
        input.findViewById(R.id.num_tv_ok).performClick();
        Screens.settle();
        // Saving the record opens the exit screen.
        ExitActivity exit = Screens.follow(input);
        ImageView picture = (ImageView) exit.findViewById(R.id.exit_iv_time);
        // The shadow drawable keeps the resource id it was created from, so the picture is
        // identified by id.
        assertEquals(R.drawable.jizhang_tuichu_success, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Waits 4 s of wall time, past the three seconds, then drains the looper. The exit screen
        // must still not be finishing.
        Thread.sleep(4000);
        Screens.settle();
        assertFalse(exit.isFinishing());
    }
}
