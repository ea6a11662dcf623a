/*
 * Exercises the settings screen after an SMS login made through LoginTest's helpers: font size,
 * cache clearing, update check, the notification switch, about, and log out. After log out it
 * checks that an action needing a user opens the login dialog. call() posts forms straight to the
 * API URLs with its own OkHttpClient, outside the app, to set up server state such as another
 * user's post or an ended session. LogonDialog.instance is a static field read by both tests, so
 * the second test clears it before the action it checks.
 */
package jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AboutActivity;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.LogonDialog;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.SettingActivity;
import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiServer;
import fragment.MineFragment;
import myview.SwitchButton;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import testutil.App;
import util.ApiConfig;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (font, cache, update, notifications, about, log out) and logged-out calls. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SettingActivity openSettings(MainActivity main) {
        // Opening settings goes through the mine fragment's view, so the mine tab must already be
        // shown.
        MineFragment.instance.getView().findViewById(R.id.setting).performClick();
        SettingActivity settings = (SettingActivity) App.next(main);
        App.settle(500); // the notification setting comes from the server
        return settings;
    }

    @Test
    public void settingsThenLogOut() throws Exception {
        MainActivity main = LoginTest.meTab();
        LoginTest.smsLogin(main, "13900000701");
        File junk = new File(main.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // A 20 KB file in the cache makes sure the reported size is not "0B" before clearing.
            out.write(new byte[20 * 1024]);
        }
        SettingActivity settings = openSettings(main);
        TextView cacheSize = (TextView) settings.findViewById(R.id.setting_text_most);
        assertFalse("0B".equals(cacheSize.getText().toString()));

        settings.findViewById(R.id.setting_btn_text_size).performClick();
        // clickOnItem(2) picks the third choice of the size list; the screen label and the stored
        // setting must both show it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("大", ((TextView) settings.findViewById(R.id.setting_text_size)).getText().toString());
        assertEquals("大", SettingsStore.getInstance().getStateSize());

        settings.findViewById(R.id.setting_btn_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(2700);
        assertEquals("0B", cacheSize.getText().toString());
        // The deleted junk file proves that clearing removes files from the app's cache directory.
        assertFalse(junk.exists());

        settings.findViewById(R.id.setting_btn_check_update).performClick();
        App.settle(500);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        SwitchButton notify = (SwitchButton) settings.findViewById(R.id.sb_default);
        assertTrue(notify.isChecked());
        notify.setChecked(false);
        App.settle(500);
        // A new SettingActivity reads the notification setting again; seeing it off shows the
        // change was saved outside the first activity.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        App.settle(500);
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_default)).isChecked());

        settings.findViewById(R.id.setting_btn_about).performClick();
        Activity about = App.next(settings);
        assertTrue(about instanceof AboutActivity);
        assertTrue(App.text(about).contains("关于"));

        settings.findViewById(R.id.text_backlogon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(800);
        assertTrue(settings.isFinishing());
        assertFalse(SettingsStore.getInstance().getIsLogin());
        // Log out leaves the cookie as an empty string and no chat user signed in.
        assertEquals("", LoggerInterceptorPreference.getInstance().getMyCookie());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(App.text(main).contains("请登录"));
        // The head image must still have a drawable after log out.
        assertNotNull(((ImageView) MineFragment.instance.getView().findViewById(R.id.image_head)).getDrawable());

        // Logged out, what needs a user ends in the login dialog.
        MineFragment.instance.getView().findViewById(R.id.liner_attention).performClick();
        assertNotNull(LogonDialog.instance);
        assertTrue(LogonDialog.instance.isShowing());
    }

    /** Posts a form with the given session cookie (or none); returns the reply, its Set-Cookie first. */
    static String[] call(String url, String cookie, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // keyValues alternate key and value; an odd count makes keyValues[i + 1] run past the end
        // of the array.
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (cookie != null) request.header("Cookie", cookie);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String setCookie = response.header("Set-Cookie");
            // Only the part before the first ';' is kept, so "sid=x; Path=/" becomes "sid=x",
            // ready to send back as a Cookie header. A reply without Set-Cookie gives null in slot
            // 0. The try block closes the Response.
            return new String[]{setCookie == null ? null : setCookie.split(";")[0], response.body().string()};
        }
    }

    @Test
    public void aCallRefusedForWantOfASessionOpensTheLoginDialog() throws Exception {
        App.server();
        // Someone else's post.
        call(ApiConfig.Urls.sendCodeUrl, null, "mobile", "13900000711");
        // login_type 4 logs in with the SMS code as the password, which is read back through
        // ApiServer.lastCode for that number.
        String cookie = call(ApiConfig.Urls.loginUrl, null, "login_type", "4", "mobile", "13900000711",
                "password", ApiServer.lastCode("13900000711"))[0];
        String reply = call(ApiConfig.Urls.postThreadUrl, cookie, "type", "1", "content", "一篇帖子")[1];
        // The thread id comes from data.id in the post reply and is handed to the detail screen
        // below.
        String threadId = new JSONObject(reply).getJSONObject("data").getString("id");

        // Logged in here, but the server has ended the session since.
        MainActivity main = LoginTest.meTab();
        LoginTest.smsLogin(main, "13900000712");
        // The server session is ended with the app's own cookie, while the app still counts itself
        // logged in.
        call(ApiConfig.Urls.logoutUrl, LoggerInterceptorPreference.getInstance().getMyCookie());
        assertTrue(SettingsStore.getInstance().getIsLogin());

        ArticalDetailActivity detail = Robolectric.buildActivity(ArticalDetailActivity.class,
                new android.content.Intent(main, ArticalDetailActivity.class).putExtra("thread_id", threadId)).setup().get();
        App.settle(800);
        // Clearing the static instance means a non-null dialog afterwards can only come from the
        // praise click.
        LogonDialog.instance = null;
        detail.findViewById(R.id.prise_btn).performClick();
        App.settle(600);
        assertNotNull(LogonDialog.instance);
        assertTrue(LogonDialog.instance.isShowing());
    }
}
