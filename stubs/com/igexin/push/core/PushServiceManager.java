// Stand-in for the push SDK's PushServiceManager (Getui internals): the push service. Started by the
// first bindAlias, it follows the network: online (long connection up) it runs the SDK's
// HeartbeatTask, offline it runs the SDK's PollingTask, both through the SDK's TaskService
// (RequestCache). Notices fetched for the bound alias are broadcast to the app
// (PushManager.ACTION_RECEIVE_MESSAGE, extras "alias" and "payload").
package com.igexin.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.igexin.cache.RequestCache;
import com.igexin.common.base.log.Logger;
import com.igexin.push.task.HeartbeatTask;
import com.igexin.push.task.PollingTask;
import com.igexin.sdk.PushManager;

public class PushServiceManager {
    private static PushServiceManager instance;
    private final PushConnection connection = new PushConnection();
    private Context context;
    private String alias;
    private boolean polling;

    public static synchronized PushServiceManager getInstance() {
        if (instance == null) instance = new PushServiceManager();
        return instance;
    }

    /** Starts the service once per application, and watches the network from then on. */
    public synchronized void start(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (context == app) return;
        if (context != null) {
            // a new application in this VM (a new process, as each test makes): the service starts over
            RequestCache.getInstance().release();
            RequestCache.getInstance().enqueue(PollingTask.getInstance(), false);
            PollingTask.getInstance().resetTimer();
            PushState.isOnline = false;
            polling = false;
        }
        context = app;
        PushState.sdkInitialized = true;
        PushState.pushEnabled = true;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshNetwork();
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
        refreshNetwork();
    }

    public PushConnection getConnection() {
        return connection;
    }

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    public synchronized String getAlias() {
        return alias;
    }

    /** Reads the network state and connects or disconnects to match it. */
    public synchronized void refreshNetwork() {
        if (context == null) return;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        PushState.networkConnected = info != null && info.isConnected();
        if (PushState.networkConnected && !PushState.isOnline) connect();
        else if (!PushState.networkConnected && (PushState.isOnline || !polling)) disconnect();
    }

    /** Opens the long connection when the network and the push cloud allow it. */
    public synchronized void connect() {
        if (context == null) return;
        if (!PushState.networkConnected || !LocalPushServer.isReachable()) {
            disconnect();
            return;
        }
        if (PushState.isOnline) return;
        PushState.isOnline = true;
        polling = false;
        Logger.log("push connection online");
        PollingTask.getInstance().resetTimer();
        RequestCache.getInstance().enqueue(HeartbeatTask.getInstance(), false);
        deliverWaiting();
    }

    /** The long connection is down: polling takes over. */
    public synchronized void disconnect() {
        PushState.isOnline = false;
        if (polling) return;
        polling = true;
        Logger.log("push connection offline, polling");
        PollingTask.getInstance().startPolling();
    }

    /** Fetches the notices waiting for the alias and hands them to the app. */
    public synchronized void deliverWaiting() {
        if (context == null || alias == null) return;
        for (String payload : LocalPushServer.fetch(alias)) {
            Intent intent = new Intent(PushManager.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                    .putExtra("alias", alias).putExtra("payload", payload);
            context.sendBroadcast(intent);
        }
    }
}
