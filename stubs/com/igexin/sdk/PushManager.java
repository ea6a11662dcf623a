// Stand-in for the push SDK's public PushManager (Getui): binds the logged-in user's alias to this
// device, starting the push service stand-in on first use.
package com.igexin.sdk;

import android.content.Context;

import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.PushState;

public class PushManager {
    /** Broadcast to the app for each notice, with extras "alias" and "payload" (text). */
    public static final String ACTION_RECEIVE_MESSAGE = "com.igexin.sdk.action.RECEIVE_MESSAGE";
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) instance = new PushManager();
        return instance;
    }

    /** Binds alias to this device; false for an empty alias. */
    public boolean bindAlias(Context context, String alias) {
        if (context == null || alias == null || alias.length() == 0) return false;
        PushServiceManager manager = PushServiceManager.getInstance();
        manager.start(context);
        manager.setAlias(alias);
        if (PushState.isOnline) manager.deliverWaiting();
        return true;
    }
}
