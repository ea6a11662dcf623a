// Stand-in for the push SDK's PollingManager (Getui internals): fetches the waiting notices while the
// long connection is down.
package com.igexin.push.polling;

import com.igexin.push.core.PushServiceManager;

public class PollingManager {
    private static final PollingManager instance = new PollingManager();

    public static PollingManager getInstance() {
        return instance;
    }

    public void poll() {
        PushServiceManager.getInstance().deliverWaiting();
    }
}
