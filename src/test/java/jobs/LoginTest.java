package jobs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.bds.gzs.app.R;
import com.example.wls.demo.LogonDialog;
import com.example.wls.demo.LogonResultActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.OtherLogonDialog;
import com.hyphenate.chat.EMClient;
import com.igexin.push.core.PushServiceManager;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import apistub.ApiServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import testutil.App;
import util.ApiConfig;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign-in jobs: SMS code, password, third party, forgot password; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Static state that outlives a test (the settings singleton keeps the last test's preferences,
     * and the session cookie with them): each test starts logged out.
     */
    static void loggedOut() {
        // App.server() comes first, as in FeedSetup.as, before anything reaches the API.
        App.server();
        SettingsStore.getInstance().clearSession();
        LoggerInterceptorPreference.getInstance().removeCookie();
        // Setting the dialog instances to null makes openLogin's assertNotNull prove that this
        // test's tap opened a dialog, not that one was left by an earlier test.
        LogonDialog.instance = null;
        OtherLogonDialog.instance = null;
    }

    /** The main screen on its "me" tab, logged out. */
    static MainActivity meTab() {
        loggedOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        App.settle(300);
        return main;
    }

    /** Taps the avatar on the "me" tab, which opens the login dialog. */
    static LogonDialog openLogin(MainActivity main) {
        main.findViewById(R.id.image_head).performClick();
        assertNotNull(LogonDialog.instance);
        return LogonDialog.instance;
    }

    /** Logs in from the "me" tab with phone and SMS code, as a user would. */
    static LogonDialog smsLogin(MainActivity main, String phone) {
        LogonDialog dialog = openLogin(main);
        ((EditText) dialog.findViewById(R.id.phonenumer)).setText(phone);
        dialog.findViewById(R.id.btn_getvrification).performClick();
        App.settle(500);
        ((EditText) dialog.findViewById(R.id.verification)).setText(ApiServer.lastCode(phone));
        dialog.findViewById(R.id.btn_logon_lv).performClick();
        App.settle(1200);
        return dialog;
    }

    /** The password form the server keeps: Base64 (URL-safe, unpadded) of the MD5 hex of the typed text. */
    static String encoded(String password) throws Exception {
        // The 16 digest bytes become 32 lowercase hex characters, and Base64 of those 32 bytes
        // without padding gives 43 characters. The & 0xff turns each signed byte into 0–255, so
        // %02x always prints exactly two digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02x", b & 0xff));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A form post straight to the API stand-in; returns the reply's text. */
    static String post(String url, String... keyValues) throws IOException {
        // Arguments go in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        // Unlike FeedSetup.call, no cookie is sent and the reply's code is not checked.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build())
                .execute().body().string();
    }

    @Test
    public void smsCodeLoginStoresTheUserAndRefreshesTheMeTab() {
        MainActivity main = meTab();
        LogonDialog dialog = smsLogin(main, "13900000101");
        assertFalse(dialog.isShowing());
        SettingsStore store = SettingsStore.getInstance();
        assertTrue(store.getIsLogin());
        assertEquals("13900000101", store.getUserPhone());
        // After login the user id is expected to serve as the chat account and as the push alias.
        assertEquals(store.getUserId(), EMClient.getInstance().getCurrentUser());
        assertEquals(store.getUserId(), PushServiceManager.getInstance().getAlias());
        assertTrue(App.text(main).contains("用户0101"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndKeepsTheDialog() {
        MainActivity main = meTab();
        LogonDialog dialog = openLogin(main);
        ((EditText) dialog.findViewById(R.id.phonenumer)).setText("13900000102");
        dialog.findViewById(R.id.btn_getvrification).performClick();
        App.settle(500);
        String wrong = "000000".equals(ApiServer.lastCode("13900000102")) ? "111111" : "000000";
        ((EditText) dialog.findViewById(R.id.verification)).setText(wrong);
        dialog.findViewById(R.id.btn_logon_lv).performClick();
        App.settle(800);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(SettingsStore.getInstance().getIsLogin());
    }

    @Test
    public void passwordLoginSendsTheHashedEncodedPassword() throws Exception {
        loggedOut();
        // The account's password, as the server keeps it, set by the reset call.
        post(ApiConfig.Urls.sendCodeUrl, "mobile", "13900000201");
        post(ApiConfig.Urls.setPasswordUrl, "mobile", "13900000201", "captcha", ApiServer.lastCode("13900000201"),
                "password", encoded("pass201"));
        MainActivity main = meTab();
        LogonDialog smsDialog = openLogin(main);
        smsDialog.findViewById(R.id.btn_other_logon).performClick();
        OtherLogonDialog dialog = OtherLogonDialog.instance;
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText("13900000201");
        ((EditText) dialog.findViewById(R.id.edit_password)).setText("pass201");
        dialog.findViewById(R.id.btn_logon).performClick();
        App.settle(1200);
        assertTrue(SettingsStore.getInstance().getIsLogin());
        // The stored password is expected in the encoded form, not as typed.
        assertEquals(encoded("pass201"), SettingsStore.getInstance().getUserLogonPass());
        assertFalse(dialog.isShowing());
        assertFalse(smsDialog.isShowing());
        assertTrue(App.text(main).contains("用户0201"));
    }

    @Test
    public void sinaLoginGoesThroughTheSignInStandInToTheServer() {
        // The third-party sign-in is expected to report this uid and name; the name must then show
        // on the "me" tab. The finally block clears both so they do not reach later tests.
        System.setProperty("umeng.user.uid", "sina-0301");
        System.setProperty("umeng.user.name", "微博0301");
        try {
            MainActivity main = meTab();
            LogonDialog smsDialog = openLogin(main);
            smsDialog.findViewById(R.id.btn_other_logon).performClick();
            OtherLogonDialog dialog = OtherLogonDialog.instance;
            dialog.findViewById(R.id.web_login).performClick();
            Activity result = App.next(main);
            assertTrue(result instanceof LogonResultActivity);
            App.settle(1200);
            assertTrue(result.isFinishing());
            assertTrue(SettingsStore.getInstance().getIsLogin());
            assertEquals(SettingsStore.getInstance().getUserId(), EMClient.getInstance().getCurrentUser());
            assertFalse(dialog.isShowing());
            assertFalse(smsDialog.isShowing());
            assertTrue(App.text(main).contains("微博0301"));
        } finally {
            System.clearProperty("umeng.user.uid");
            System.clearProperty("umeng.user.name");
        }
    }

    @Test
    public void closingEitherLoginDialogTellsTheOpenerNothing() {
        MainActivity main = meTab();
        // A one-element array lets the lambdas change the count, since a local captured by a
        // lambda must be effectively final.
        int[] told = {0};
        // These dialogs are built directly with a listener, not through the avatar, so the test
        // can see whether closing calls it.
        LogonDialog sms = new LogonDialog(main, R.style.Dialog_Fullscreen);
        sms.setListener(() -> told[0]++);
        sms.findViewById(R.id.bt_right_to).performClick();
        LogonDialog first = new LogonDialog(main, R.style.Dialog_Fullscreen);
        first.setListener(() -> told[0]++);
        first.findViewById(R.id.btn_other_logon).performClick();
        OtherLogonDialog password = OtherLogonDialog.instance;
        password.findViewById(R.id.bt_right_to).performClick();
        App.settle(100);
        assertFalse(sms.isShowing() || first.isShowing() || password.isShowing());
        assertEquals(0, told[0]);
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() throws Exception {
        MainActivity main = meTab();
        openLogin(main).findViewById(R.id.btn_other_logon).performClick();
        OtherLogonDialog logon = OtherLogonDialog.instance;
        logon.findViewById(R.id.btn_forget_password).performClick();
        Dialog forget = ShadowDialog.getLatestDialog();
        ((EditText) forget.findViewById(R.id.edit_phonenum)).setText("13900000401");
        forget.findViewById(R.id.btn_logon_next).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        App.settle(500); // the code goes out as the dialog opens
        ((EditText) change.findViewById(R.id.edit_getvrft)).setText(ApiServer.lastCode("13900000401"));
        change.findViewById(R.id.btn_logon_report).performClick(); // no new password yet: nothing is sent
        App.settle(500);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isShowing());
        ((EditText) change.findViewById(R.id.edit_password)).setText("new401");
        change.findViewById(R.id.btn_logon_report).performClick();
        App.settle(800);
        assertFalse(change.isShowing());
        assertFalse(forget.isShowing());
        assertTrue(logon.isShowing());
        // The reset alone is expected to store the new password in its encoded form, before any
        // login with it.
        assertEquals(encoded("new401"), SettingsStore.getInstance().getUserLogonPass());

        ((EditText) logon.findViewById(R.id.edit_phone)).setText("13900000401");
        ((EditText) logon.findViewById(R.id.edit_password)).setText("new401");
        logon.findViewById(R.id.btn_logon).performClick();
        App.settle(1200);
        assertTrue(SettingsStore.getInstance().getIsLogin());
        assertTrue(App.text(main).contains("用户0401"));
        // After the login the stored password is still not the plain text.
        assertNotEquals("new401", SettingsStore.getInstance().getUserLogonPass());
    }
}
