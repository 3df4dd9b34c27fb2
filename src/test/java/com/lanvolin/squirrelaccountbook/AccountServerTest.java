/*
 * Drives the app through Robolectric from its launcher, registering, logging in and out, changing
 * passwords and profiles, sending feedback and using WeChat and QQ sign-in, against a LocalServer
 * created on port 10889 before each test and stopped after it. Each test chains shared helpers:
 * home() walks the start screens, register() and logIn() fill in screens, and code() reads back
 * the verification code the server issued for a phone. until() repeats Screens.settle and, where
 * asked, runServices(), because replies and started IntentServices finish only after both.
 * Assertions read the drawer's name view, UserInfo's current user, PersonDbManger and the server's
 * stored feedback.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.BindAccountActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.UpdateActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.PersonDbManger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, log in, password, profile, feedback and WeChat and QQ sign-in, each from the app's start
 * against the local server, which the app's host names reach through stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    /**
     * A new server per test, so each test sees only the codes and feedback it produced itself.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        // The port must match the one in the file URL that aFeedbackReachesTheServer builds.
        server.start(10889);
    }

    @After
    public void stopServer() {
        // JUnit runs this even after a failed test, so the port is free for the next test's
        // server.
        server.stop();
    }

    @Test
    public void registerThenLogIn() {
        HomeActivity first = home();
        // register returns the home screen opened after the registration screen closes, a
        // different instance from first.
        HomeActivity home = register(first, "13800000001", "secret1", "松鼠甲");
        assertEquals("松鼠甲", text(home, R.id.heomoleft_tv_name));
        assertEquals("松鼠甲", text(first, R.id.heomoleft_tv_name)); // the home screen behind it too

        // Logging out changes the drawer name on the same home instance to the not-logged-in text.
        LoginActivity login = logOut(home);
        assertEquals("未登录", text(home, R.id.heomoleft_tv_name));
        logIn(login, "13800000001", "secret1");
        UserInfo user = UserInfo.getCurUserInfo(login);
        assertEquals("松鼠甲", user.getName());
        // The logged-in user and the row PersonDbManger stores for this phone must carry the same
        // token.
        assertEquals(user.getUserToken(), PersonDbManger.getInstence().getUserInfoByPhonecode("13800000001").getUserToken());
        // The home screen still alive behind the login screen picks up the new login as well.
        assertEquals("松鼠甲", text(home, R.id.heomoleft_tv_name));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        // Registering first makes sure the phone exists, so the refusal comes from the password
        // alone.
        LoginActivity login = logOut(register(home(), "13800000002", "secret2", "松鼠乙"));
        refused(login, "13800000002", "wrong22");
    }

    @Test
    public void aPasswordChangeMakesTheOldOneFail() {
        HomeActivity home = register(home(), "13800000003", "secret3", "松鼠丙");
        // Settings is opened from the drawer, and its password entry opens the change screen.
        home.findViewById(R.id.homeleft_tv_sz).performClick();
        Activity setting = Screens.follow(home);
        setting.findViewById(R.id.setting_tv_password).performClick();
        Activity change = Screens.follow(setting);
        // The old password, then the new one twice; the right title-bar button submits all three.
        type(change, R.id.changepass_et_mima, "secret3");
        type(change, R.id.changepass_et_mima1, "newpass3");
        type(change, R.id.changepass_et_mima2, "newpass3");
        change.findViewById(R.id.titlebar_fl_right).performClick();
        until(change::isFinishing);

        LoginActivity login = logOut(home);
        // refused leaves the login screen open, so the same screen then takes the new password.
        refused(login, "13800000003", "secret3");
        logIn(login, "13800000003", "newpass3");
        assertEquals("松鼠丙", UserInfo.getCurUserInfo(login).getName());
    }

    @Test
    public void aNewNicknameAndAvatarAreStoredOnTheServerAndShownInTheDrawer() throws Exception {
        HomeActivity home = register(home(), "13800000004", "secret4", "松鼠丁");
        // Tapping the name opens the name dialog, filled and confirmed like the one used in
        // registration.
        home.findViewById(R.id.heomoleft_tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addaccount_et_main)).setText("新名字");
        dialog.findViewById(R.id.addaccount_btn_ok).performClick();
        // Runs the IntentServices the rename queued; Robolectric only records started services and
        // never runs them.
        runServices();

        home.findViewById(R.id.homeleft_ib_head).performClick();
        // pick answers the gallery the head tap opened, and the app then starts the crop screen.
        File photo = pick(home);
        Activity crop = Screens.follow(home);
        crop.findViewById(R.id.titlebar_fl_right).performClick();
        // The crop screen's result is handed to home by hand; without it, home never receives the
        // cropped image.
        shadowOf(home).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        runServices();
        until(() -> UserInfo.getCurUserInfo(home).getRomoteImagePath().startsWith("http://"));

        // a new login reads both back from the server; the drawer fetches the avatar it names
        LoginActivity login = logOut(home);
        logIn(login, "13800000004", "secret4");
        UserInfo user = UserInfo.getCurUserInfo(login);
        assertEquals("新名字", user.getName());
        assertEquals("新名字", text(home, R.id.heomoleft_tv_name));
        // Fetches the URL the server returned and compares its bytes with the picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(user.getRomoteImagePath()));
        until(() -> new File(UserInfo.getCurUserInfo(home).getLocalImagePath()).isFile());
    }

    @Test
    public void aFeedbackReachesTheServer() throws Exception {
        // Feedback needs no login, so the test starts from the plain home screen.
        HomeActivity home = home();
        home.findViewById(R.id.homeleft_tv_sz).performClick();
        Activity setting = Screens.follow(home);
        setting.findViewById(R.id.setting_tv_feedback).performClick();
        Activity feedback = Screens.follow(setting);
        type(feedback, R.id.feedback_et_feed, "记账很好用");
        type(feedback, R.id.feedback_et_qq, "12345");
        feedback.findViewById(R.id.feedback_iv_feedimg).performClick();
        // Answers the gallery the image button opened, attaching the photo to the feedback.
        File photo = pick(feedback);
        feedback.findViewById(R.id.feedback_btn_commit).performClick();
        until(feedback::isFinishing);

        // Exactly one feedback must be stored, so a repeated submit would fail this check.
        assertEquals(1, server.getFeedback().size());
        JSONObject stored = server.getFeedback().get(0);
        assertEquals("记账很好用", stored.optString("content"));
        assertEquals("12345", stored.optString("contact"));
        // The stored record's file field names an upload that the server serves under /files/ at
        // the host and port used here.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get("http://api-a.example:10889/files/" + stored.optString("file")));
    }

    @Test
    public void weChatIsBoundToAPhoneAccountAndQqSignsInANewUserThatBindsAPhone() throws Exception {
        HomeActivity home = register(home(), "13800000005", "secret5", "松鼠戊");
        // WeChat, new to the server: 绑定 it to the phone account, which signs that account in
        LoginActivity login = logOut(home);
        // The WeChat button starts a screen that closes by itself, after which the login screen
        // asks whether to bind.
        login.findViewById(R.id.login_iv_wx).performClick();
        Activity weixin = Screens.follow(login);
        until(weixin::isFinishing);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The bind screen was started for a result, so it is built from that intent and its result
        // is fed back to login by hand.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        Activity bind = Screens.start(BindAccountActivity.class, started.intent);
        // The phone of the account registered above; the password typed next must be that
        // account's.
        code(bind, R.id.bindaccount_et_mobil, R.id.bindaccount_tv_yzm, R.id.bindaccount_et_yzm, "13800000005");
        type(bind, R.id.bindaccount_et_paw, "secret5");
        bind.findViewById(R.id.bindaccount_btn_commit).performClick();
        // runServices comes first and always returns true, so services run on every check before
        // the finish test.
        until(() -> runServices() && bind.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("松鼠戊", text(home, R.id.heomoleft_tv_name));
        // from then on WeChat signs that account straight in
        LoginActivity again = logOut(home);
        // The second WeChat sign-in shows no dialog; the login screen just closes once services
        // have run.
        again.findViewById(R.id.login_iv_wx).performClick();
        Screens.follow(again);
        until(() -> runServices() && again.isFinishing());
        assertEquals("13800000005", UserInfo.getCurUserInfo(home).getMobile());

        // QQ, new to the server: 取消 makes a new user, without a phone, with QQ's name and picture
        LoginActivity qq = logOut(home);
        qq.findViewById(R.id.login_iv_qq).performClick();
        // The negative button turns down binding, so a new user is created.
        answer(DialogInterface.BUTTON_NEGATIVE);
        until(() -> runServices() && qq.isFinishing());
        String name = text(home, R.id.heomoleft_tv_name);
        // The name is passed as the failure message, so a mismatch shows the actual name.
        assertTrue(name, name.startsWith("QQ用户"));
        // A user created through QQ has an empty mobile string, not null.
        assertEquals("", UserInfo.getCurUserInfo(home).getMobile());
        until(() -> new File(UserInfo.getCurUserInfo(home).getLocalImagePath()).isFile());
        home.findViewById(R.id.homeleft_tv_sz).performClick();
        Activity setting = Screens.follow(home);
        // The settings phone entry, then its right title-bar button, opens the bind-phone screen.
        setting.findViewById(R.id.setting_tv_phone).performClick();
        Activity phone = Screens.follow(setting);
        phone.findViewById(R.id.titlebar_fl_right).performClick();
        Activity bindPhone = Screens.follow(phone);
        // A new phone number, distinct from every account registered earlier in this test.
        code(bindPhone, R.id.bindphone_et_xinshouji, R.id.bindphone_tv_yzm, R.id.bindphone_et_yzm, "13800000006");
        type(bindPhone, R.id.bindphone_et_mima, "secret6");
        bindPhone.findViewById(R.id.titlebar_fl_right).performClick();
        until(bindPhone::isFinishing);
        // the phone and password now log in to the QQ user
        LoginActivity phoneLogin = logOut(home);
        logIn(phoneLogin, "13800000006", "secret6");
        // The phone login must reach the QQ user, which is checked by the name it carries.
        assertEquals(name, UserInfo.getCurUserInfo(phoneLogin).getName());
    }

    // ---------- helpers ----------

    /** The start: launcher, record screen, then the home screen with its drawer. */
    private static HomeActivity home() {
        // Passing 1500 ms lets the welcome screen move on to UpdateActivity, which then opens the
        // record screen.
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, null);
        Screens.passTime(1500);
        UpdateActivity update = Screens.follow(welcome);
        AccountInputActivity input = Screens.follow(update);
        input.findViewById(R.id.accountinput_iv_entermain).performClick();
        // The enter-main button on the record screen opens the home screen that is returned.
        return Screens.follow(input);
    }

    /** From the drawer's head to the login screen's 注册, with the code the server issued; the new home screen. */
    private HomeActivity register(HomeActivity home, String phone, String password, String name) {
        home.findViewById(R.id.homeleft_ib_head).performClick();
        Activity login = Screens.follow(home);
        login.findViewById(R.id.login_tv_regist).performClick();
        Activity regist = Screens.follow(login);
        // The name is set through its dialog before the code and password are filled in.
        regist.findViewById(R.id.regist_tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addaccount_et_main)).setText(name);
        dialog.findViewById(R.id.addaccount_btn_ok).performClick();
        code(regist, R.id.regist_et_mobil, R.id.regist_tv_yzm, R.id.regist_et_yzm, phone);
        type(regist, R.id.regist_et_paw, password);
        // Opens the terms screen, whose OK button must be tapped before commit; the follow finds
        // that screen.
        regist.findViewById(R.id.regist_tv_registdoc).performClick();
        Screens.follow(regist).findViewById(R.id.bottom_ok).performClick();
        regist.findViewById(R.id.regist_btn_commit).performClick();
        until(regist::isFinishing);
        // The registration screen closes and opens a home screen, which is the one returned.
        return Screens.follow(regist);
    }

    /** Types the phone, asks for a code and types the one the server issued for it. */
    private void code(Activity activity, int phoneId, int sendId, int codeId, String phone) {
        type(activity, phoneId, phone);
        activity.findViewById(sendId).performClick();
        // Waits until the server holds a code for this phone, so the code typed next is never
        // null.
        until(() -> server.lastCode(phone) != null);
        type(activity, codeId, server.lastCode(phone));
    }

    /** 退出登录 in the settings, which opens the login screen. */
    private static LoginActivity logOut(Activity home) {
        home.findViewById(R.id.homeleft_tv_sz).performClick();
        Activity setting = Screens.follow(home);
        setting.findViewById(R.id.setting_btn_exit).performClick();
        // The exit button in settings opens the login screen, which is returned for the next
        // sign-in.
        return Screens.follow(setting);
    }

    /**
     * Fills the fields and taps commit without waiting; logIn and refused each wait for their own
     * outcome.
     */
    private static void submit(LoginActivity login, String phone, String password) {
        type(login, R.id.login_et_mobil, phone);
        type(login, R.id.login_et_paw, password);
        login.findViewById(R.id.login_btn_commit).performClick();
    }

    /** Logs in; the screen closes once the download it starts has run. */
    private static void logIn(LoginActivity login, String phone, String password) {
        submit(login, phone, password);
        // The login screen closes only after the services it started have run, so both are checked
        // on each pass.
        until(() -> runServices() && login.isFinishing());
    }

    private static void refused(LoginActivity login, String phone, String password) {
        // Clears earlier toasts so an old one cannot satisfy the wait below.
        ShadowToast.reset();
        submit(login, phone, password);
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves no current user and keeps the login screen open.
        assertNull(UserInfo.getCurUserInfo(login));
        assertFalse(login.isFinishing());
    }

    /** Answers the login screen's 是否绑定已有账号 with 绑定 or 取消. */
    private static void answer(int button) {
        // The dialog may appear only after the server's reply, so this waits for a showing
        // AlertDialog before tapping.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Screens.settle();
    }

    /** Runs the services the app started, as the system would. Always true. */
    @SuppressWarnings("unchecked")
    private static boolean runServices() {
        Intent intent;
        // Drains the queue of started services in order; each call removes one intent.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // Expects each started intent to name its component class explicitly.
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // Only IntentService subclasses are run, synchronously on the test thread; other
                // services leave the queue without running.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        // Returns true so it can sit inside until's condition joined with &&.
        return true;
    }

    /** The gallery the activity just opened answers with a photo the user chose. */
    private static File pick(Activity activity) throws IOException {
        // A 64×48 black PNG written with ImageIO into the app's files directory.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // Answers the gallery intent with RESULT_OK and the photo's path under the "path" extra.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        return photo;
    }

    private static byte[] get(String url) throws IOException {
        // Reads the whole body of the URL, closing the stream even when the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Settles until the reply has arrived and done its work. */
    private static void until(BooleanSupplier done) {
        // Checks before each settle and settles at most 30 times; a condition already true causes
        // no settle at all.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Screens.settle();
        }
        // The message carries the latest toast, which shows what the app reported when the wait
        // ran out.
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
