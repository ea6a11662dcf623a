/*
 * Drives the app from its main screen through a login on the mine tab and checks that the push
 * alias equals the stored user id. It then feeds notices into LocalPushServer and moves the main
 * looper's clock forward so that timed work runs without real waiting. The first notice must
 * arrive while the connection is online, and the second after the cloud is made unreachable and
 * polling takes over. A broadcast receiver collects the username from each delivered payload in
 * arrival order. The @After hook sets the server's reachability back through a static call, so the
 * next test does not begin with the cloud down.
 */
package jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.bds.gzs.app.R;
import com.example.wls.demo.MainActivity;
import com.igexin.push.core.LocalPushServer;
import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.PushState;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.App;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void cloudBack() {
        LocalPushServer.setReachable(true);
    }

    @Test
    public void loginBindsAliasThenHeartbeatOnlineAndPollingOfflineDeliverNotices() {
        final List<String> got = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The regex keeps only the username value from the JSON payload, so the payload
                // built by follow("online") is stored as "online".
                got.add(intent.getStringExtra("payload").replaceAll(".*\"username\":\"([^\"]*)\".*", "$1"));
            }
        }, new IntentFilter(PushManager.ACTION_RECEIVE_MESSAGE));

        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        App.login(main, "13900160001");
        String alias = SettingsStore.getInstance().getUserId();
        // Login must have bound the alias to the stored user id, because the notices below are
        // addressed to that id.
        assertEquals(alias, PushServiceManager.getInstance().getAlias());
        assertTrue(PushState.isOnline);

        // online: the next heartbeat (every 4 minutes) fetches what waits for the alias
        LocalPushServer.send(alias, follow("online"));
        // Four minutes covers one heartbeat interval, so exactly one heartbeat runs and collects
        // the waiting notice.
        idle(Duration.ofMinutes(4));
        assertEquals("[online]", got.toString());

        // the push cloud goes away: the heartbeat drops the connection and polling takes over
        LocalPushServer.setReachable(false);
        // A second heartbeat interval lets the next heartbeat meet the unreachable cloud; the
        // connection must be dropped before the polled notice is sent.
        idle(Duration.ofMinutes(4));
        assertFalse(PushState.isOnline);
        LocalPushServer.send(alias, follow("polled"));
        // One minute is enough for the test to expect polling to fetch the notice; the list holds
        // both names in the order they arrived.
        idle(Duration.ofMinutes(1));
        assertEquals("[online, polled]", got.toString());
    }

    /** A "followed me" notice from the named user, as the app's receiver reads it. */
    private static String follow(String username) {
        return "{\"push_type\":\"follow\",\"user_id\":\"1\",\"username\":\"" + username
                + "\",\"avatar\":\"\",\"sex\":\"0\",\"create_time\":\"1500000000\"}";
    }

    private static void idle(Duration d) {
        // idleFor runs every main-looper task that is due within d and advances the clock, so
        // scheduled heartbeats and polls fire immediately.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
