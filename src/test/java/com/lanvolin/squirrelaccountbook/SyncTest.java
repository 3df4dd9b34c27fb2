/*
 * End-to-end Robolectric tests of the app's network side (account sync, pushed messages, a forced
 * logout, network state and version updates), each run against a LocalServer started before the
 * test and stopped after it. Screens are driven through this class's own start and follow, which
 * record each ActivityController so that destroyFinished can tear down finished activities as the
 * system would. Services the app asks to start are not run on their own. runServices takes each
 * started service intent from the application shadow and runs it, repeating with settle until the
 * broadcasts gathered by listenToSync show that every started sync service has ended. freshInstall
 * resets the database, preferences and application to act as a second phone.
 */
package com.lanvolin.squirrelaccountbook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.activity.RegistActivity;
import com.lanvolin.squirrelaccountbook.activity.UpdateActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.db.SqliteHelper;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync, messages, push and new versions, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The app's requests go to this server, which is created anew for each test on the fixed
     * LocalServer.PORT.
     */
    private LocalServer server;
    /** The messages of the sync services' local broadcasts, in order. */
    private final List<String> syncMessages = new ArrayList<>();
    /** The activities started in this test and not yet destroyed. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The port is fixed, so stopServer must run after each test before the next one can bind.
        server = new LocalServer();
        server.start(LocalServer.PORT);
        // Registered before anything runs, because a local broadcast reaches only the receivers
        // registered when it is sent.
        listenToSync();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void twoRecordsBackedUpByAUserComeBackOnAFreshInstallAfterLogin() {
        // phone A: register, keep two records, sync from the drawer
        HomeActivity home = register(startApp());
        // The id given to the registered user, used later to filter the second phone's rows.
        int userId = UserInfo.getCurUserInfo(home).getId();
        List<CategoryInfo> categories = AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0);
        // Two records, 12.5 and 30, in the first two type-0 categories.
        AccountInfo first = DataLayerTest.record("12.5", categories.get(0).getId(), 0, System.currentTimeMillis());
        AccountInfo second = DataLayerTest.record("30", categories.get(1).getId(), 0, System.currentTimeMillis());
        // Cleared so that only this sync's messages are checked.
        syncMessages.clear();
        // The drawer's sync entry starts the sync services.
        home.findViewById(R.id.homeleft_tv_tb).performClick();
        // The download is the last step awaited; the backup must also have reported success by
        // then.
        runServices(() -> syncMessages.contains("数据下载成功"));
        assertTrue(syncMessages.toString(), syncMessages.contains("数据备份成功"));

        // phone B: a fresh install logs in as that user
        freshInstall();
        // freshInstall dropped the old LocalBroadcastManager, and the earlier receiver with it, so
        // the listener is registered again on the new one.
        syncMessages.clear();
        listenToSync();
        home = startApp();
        // Before login, the new phone holds neither record for that user.
        assertEquals(Arrays.asList(), amounts(userId, first, second));
        home.findViewById(R.id.homeleft_ib_head).performClick();
        LoginActivity login = follow(home);
        type(login, R.id.login_et_mobil, "13800000001");
        type(login, R.id.login_et_paw, "secret1");
        // Logging in as that user triggers a sync of its records.
        login.findViewById(R.id.login_btn_commit).performClick();
        runServices(() -> syncMessages.contains("数据下载成功"));
        // The amounts come back in the order the records are passed.
        assertEquals(Arrays.asList(12.5, 30.0), amounts(userId, first, second));
        // Home shows both amounts formatted to two decimals.
        assertTrue(Screens.texts(home).containsAll(Arrays.asList("12.50", "30.00")));
    }

    @Test
    public void theMigrationTo2_0RunsTheSyncForAStoredUserThenOpensTheRecordScreen() {
        // Registering leaves a stored user and data on the server.
        register(startApp());
        // an install updated from before 2.0, with its user still logged in
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("upldatesuccess2.0").commit();
        syncMessages.clear();

        // A new launcher start now finds the flag missing and goes through UpdateActivity's
        // migration.
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Screens.passTime(1500);
        UpdateActivity update = follow(welcome);
        // The migration runs the check, upload and download services, and all three must report
        // success.
        runServices(() -> syncMessages.contains("数据下载成功"));
        assertTrue(syncMessages.toString(), syncMessages.containsAll(Arrays.asList("数据校验成功", "数据备份成功")));
        // 500 ms lets UpdateActivity's delayed move to the record screen run.
        Screens.passTime(500);
        assertEquals(AccountInputActivity.class, follow(update).getClass());
        // Once the migration finishes, the flag is stored as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(update).getBoolean("upldatesuccess2.0", false));
    }

    @Test
    public void aPushedMessageShowsInTheMessageScreenAndSwipeDeleteRemovesIt() {
        HomeActivity home = startApp();
        // A type 0 payload is a message carrying a title and content.
        push("{\"type\":0,\"title\":\"记账提醒\",\"content\":\"今天记账了吗\"}");
        // The unread dot in the drawer shows once a message arrives.
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeleft_v_tx).getVisibility());

        home.findViewById(R.id.homeleft_tv_tx).performClick();
        MessageActivity messages = follow(home);
        assertTrue(Screens.texts(messages).contains("记账提醒"));
        ListView list = (ListView) messages.findViewById(R.id.meaasge_lv_main);
        View row = list.getChildAt(0);
        // dx = 0 is a plain tap, which opens the message's detail popup and clears the unread dot.
        touch(list, row, 0);
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("今天记账了吗", ((TextView) detail.getContentView().findViewById(R.id.messagedialog_tv_content)).getText());
        assertEquals(View.GONE, home.findViewById(R.id.homeleft_v_tx).getVisibility());
        detail.dismiss();
        // The row is read again after the popup, because the list may have rebound its children.
        row = list.getChildAt(0);
        // A 400-pixel swipe to the left moves the row's surface, child 1 of the swipe layout, past
        // its left edge to reveal delete.
        touch(list, row, 400);
        View surface = ((ViewGroup) row.findViewById(R.id.swipe)).getChildAt(1);
        assertTrue(surface.getLeft() < 0);
        row.findViewById(R.id.message_iv_del).performClick();
        Screens.settle();
        assertFalse(Screens.texts(messages).contains("记账提醒"));
        // The message row stays in the table with isDel set to 1.
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(
                "select isDel from MESSAGE where title=?", new String[]{"记账提醒"});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void aPushSayingTheUserLoggedInElsewhereLogsOutAndOffersTheLoginScreen() {
        register(startApp());
        Application app = RuntimeEnvironment.getApplication();
        // the user lets the app draw over other apps, which OtherLoginDialog needs
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Clears earlier starts so that the next started activity is the one the dialog opens.
        shadowOf(app).clearNextStartedActivities();
        // A type 2 push removes the stored user and shows the dialog.
        push("{\"type\":2,\"title\":\"下线通知\",\"content\":\"\"}");
        assertNull(UserInfo.getCurUserInfo(app));
        ShadowDialog.getLatestDialog().findViewById(R.id.otherlogin_btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNetworkReceiverKeepsTheNetworkState() {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setPackage limits the broadcast to this app, whose receiver updates NETWORK_STATE.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        Screens.settle();
        // While connected, the receiver stores the active network's type.
        assertEquals(ConnectivityManager.TYPE_WIFI, MeApplication.NETWORK_STATE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        Screens.settle();
        // With no connection, the receiver stores -1.
        assertEquals(-1, MeApplication.NETWORK_STATE);
    }

    @Test
    public void aPushedNewVersionIsOfferedAtHomeAndUpdateServiceDownloadsIt() throws Exception {
        byte[] apk = "the new version".getBytes(StandardCharsets.UTF_8);
        // saveFile returns the name under which the server serves the bytes from /files/.
        String url = "http://api-a.example:" + LocalServer.PORT + "/files/" + server.saveFile("songshu.apk", apk);
        // Pushed before the app starts, so the offer appears when home opens. newestVersion 21 and
        // the url ride along in the payload.
        push("{\"type\":5,\"title\":\"新版本\",\"content\":\"2.1\",\"newestVersion\":21,\"url\":\"" + url + "\"}");

        startApp();
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier starts, so the next recorded start is the install screen.
        shadowOf(app).clearNextStartedActivities();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs in a service, so services are run until an activity start has been
        // recorded.
        runServices(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the downloaded file, whose bytes must equal the served
        // ones.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    // ================== helpers ==================

    /** The start, as StartTest goes: launcher, record screen, home. */
    private HomeActivity startApp() {
        // The same path as StartTest, using this class's start and follow so that the controllers
        // are kept.
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Screens.passTime(1500);
        UpdateActivity update = follow(welcome);
        AccountInputActivity input = follow(update);
        input.findViewById(R.id.accountinput_iv_entermain).performClick();
        return follow(input);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so that destroyFinished can later pause, stop and destroy this activity.
        opened.add(controller);
        Screens.settle();
        return controller.get();
    }

    /** Screens.follow, keeping the controller so that the activity can be destroyed once it finishes. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from) {
        // Tears down finished screens before the next one is created, as the system would.
        destroyFinished();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        try {
            // The cast is unchecked: the caller's T must match the started class, or the caller
            // gets a ClassCastException.
            return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the system does with activities that have finished: destroys them. */
    private void destroyFinished() {
        // The iterator allows removal while the list is walked.
        for (Iterator<ActivityController<?>> it = opened.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (controller.get().isFinishing()) {
                // The lifecycle runs pause, then stop, then destroy, in the order the system uses.
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /** Registers 13800000001 from the drawer's head, as a person would; the app then opens home again. */
    private HomeActivity register(HomeActivity home) {
        home.findViewById(R.id.homeleft_ib_head).performClick();
        LoginActivity login = follow(home);
        login.findViewById(R.id.login_tv_regist).performClick();
        RegistActivity regist = follow(login);
        type(regist, R.id.regist_et_mobil, "13800000001");
        // Asks the server for a verification code, then settles so the request completes before
        // the code is read.
        regist.findViewById(R.id.regist_tv_yzm).performClick();
        Screens.settle();
        // lastCode returns the code the local server issued for that number.
        type(regist, R.id.regist_et_yzm, server.lastCode("13800000001"));
        type(regist, R.id.regist_et_paw, "secret1");
        // The agreement box must be ticked before the form is submitted.
        regist.findViewById(R.id.regist_cb_me).performClick();
        regist.findViewById(R.id.regist_btn_commit).performClick();
        Screens.settle();
        home = follow(regist);
        // The condition always holds, so this only waits until every sync service started by
        // registering has ended.
        runServices(() -> true);
        return home;
    }

    /** The Getui service hands a payload to the app's receiver. */
    private static void push(String payload) {
        // setPackage sends the broadcast only to the app's own receiver. The payload travels as
        // UTF-8 bytes, along with the action code and task and message ids.
        Intent intent = new Intent("com.igexin.sdk.action.squirrelaccountbook")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8))
                .putExtra("taskid", "t1").putExtra("messageid", "m1");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Screens.settle();
    }

    /** A finger on the row, near its right edge, moved dx pixels to the left (0: a tap). */
    private static void touch(View parent, View row, int dx) {
        // All events share this down time and carry their own event times.
        long time = SystemClock.uptimeMillis();
        // The finger starts 10 pixels inside the row's right edge, at its vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getRight() - 10;
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten MOVE events, 10 ms apart, each covering a tenth of dx. With dx = 400 the finger
        // moves 40 pixels per step, and UP comes at 110 ms, 400 pixels to the left.
        for (int i = 1; i <= 10; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x - dx, y, 0));
        // 500 ms of looper time lets work posted by the gesture run.
        Screens.passTime(500);
    }

    /**
     * The text is set directly, so no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void listenToSync() {
        // One filter for the three sync actions, the check, upload and download broadcasts.
        IntentFilter filter = new IntentFilter("com.squirrel.buckup.check");
        filter.addAction("com.squirrel.buckup.upload");
        filter.addAction("com.squirrel.buckup.download");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast's "message" extra is kept in arrival order.
                syncMessages.add(intent.getStringExtra("message"));
            }
        }, filter);
    }

    /**
     * Runs the services the app starts, in order, as the system would, until every sync service
     * started has broadcast its end and done holds (at most ~20 s).
     */
    @SuppressWarnings("unchecked")
    private void runServices(BooleanSupplier done) {
        // Only these three services are counted as sync services that must broadcast an end.
        List<String> syncServices = Arrays.asList(DateCheckedService.class.getName(),
                SyncUploadService.class.getName(), SyncDownloadService.class.getName());
        // An end is either a success or a failure message from one of the three steps.
        List<String> ends = Arrays.asList("数据校验成功", "数据校验失败", "数据备份成功", "数据备份失败", "数据下载成功", "数据下载失败");
        int started = 0;
        // Ends already collected before this call are subtracted, so an earlier sync does not
        // count toward this one.
        int endsBefore = (int) syncMessages.stream().filter(ends::contains).count();
        // At most 20 rounds of roughly one second of settle each. If they run out, this returns
        // without failing, and the caller's assertions report the problem.
        for (int i = 0; i < 20; i++) {
            Intent next;
            // Drains every queued service start, including services that a service ran in this
            // round started itself.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    Class<?> type = Class.forName(next.getComponent().getClassName());
                    started += syncServices.contains(type.getName()) ? 1 : 0;
                    // An IntentService's work runs synchronously here through handleIntent. Other
                    // services get a single startCommand.
                    if (IntentService.class.isAssignableFrom(type)) {
                        Robolectric.buildIntentService((Class<IntentService>) type, next).create().handleIntent();
                    } else {
                        Robolectric.buildService((Class<Service>) type, next).create().startCommand(0, 1);
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            Screens.settle();
            destroyFinished();
            // Returns only when new ends are at least the sync services started, done holds, and
            // no service is queued. For example, check, upload and download started means three
            // new end messages.
            if (syncMessages.stream().filter(ends::contains).count() - endsBefore >= started && done.getAsBoolean()
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null) {
                return;
            }
        }
    }

    /** Another phone: the app's database and settings are gone and the app starts anew. */
    private static void freshInstall() {
        // The current application instance, whose base context the replacement reuses.
        MeApplication app = MeApplication.getApplication();
        // The helper is closed before its database file is deleted.
        SqliteHelper.getInstence().close();
        app.deleteDatabase("info_db");
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // A new TestMeApplication set up on the same base context performs the app's start-up work
        // again on the emptied storage.
        TestMeApplication fresh = new TestMeApplication();
        fresh.attachBaseContext(app.getBaseContext());
        fresh.onCreate();
        try {
            // Clears LocalBroadcastManager's static instance so the next getInstance builds a new
            // manager. Receivers registered before are dropped, which is why tests call
            // listenToSync again afterwards.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The amounts of the given records that the user has in this phone's database. */
    private static List<Double> amounts(int userId, AccountInfo... records) {
        // One query per record, filtered by uuid, user and isDel=0. A record that is absent adds
        // nothing, so the result is empty when none are present, and its order follows the
        // arguments.
        List<Double> out = new ArrayList<>();
        for (AccountInfo record : records) {
            Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(
                    "select money from ACCOUNT where uuid=? and userId=? and isDel=0",
                    new String[]{record.getUuid(), "" + userId});
            while (cursor.moveToNext()) {
                out.add(cursor.getDouble(0));
            }
            cursor.close();
        }
        return out;
    }
}
