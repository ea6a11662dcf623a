// Stand-in for the push SDK's TaskManager (Getui internals): on each heartbeat tick it checks the
// network, so the service goes offline (or back online) with it.
package com.igexin.push.core.manager;

import com.igexin.push.core.PushServiceManager;

public class TaskManager {
    private static final TaskManager instance = new TaskManager();

    public static TaskManager getInstance() {
        return instance;
    }

    public void onHeartbeatTimer() {
        PushServiceManager.getInstance().refreshNetwork();
    }
}
