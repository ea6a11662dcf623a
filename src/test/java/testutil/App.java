package testutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.LogonDialog;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

import apistub.ApiServer;

/** What the tests share: the API stand-in, time on the main looper, the next screen, a screen's text, a login. */
public final class App {

    private App() {
    }

    /** Starts the API stand-in (once per JVM). */
    public static void server() {
        ApiServer.start();
    }

    /** Lets time pass on the main looper while the network threads answer. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible text of a view tree, " | " between the texts. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    public static String text(Dialog dialog) {
        return text(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }

    /** Logs in on the given screen as a user would: the login dialog, an SMS code, then log in. */
    public static void login(Activity host, String phone) {
        server();
        LogonDialog dialog = new LogonDialog(host);
        dialog.setListener(new LogonDialog.OnSuccessListener() {
            @Override
            public void onSuccess() {
            }
        });
        login(dialog, phone);
    }

    /** Logs in through a login dialog that is open: an SMS code, then log in. */
    public static void login(Dialog dialog, String phone) {
        ((EditText) dialog.findViewById(R.id.phonenumer)).setText(phone);
        dialog.findViewById(R.id.btn_getvrification).performClick();
        settle(600);
        ((EditText) dialog.findViewById(R.id.verification)).setText(ApiServer.lastCode(phone));
        dialog.findViewById(R.id.btn_logon_lv).performClick();
        settle(1500);
    }
}
