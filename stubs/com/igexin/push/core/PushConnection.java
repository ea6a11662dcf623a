// Stand-in for the push SDK's long connection (Getui internals): a heartbeat keeps it up and fetches
// the notices waiting on the push cloud; when the cloud cannot be reached the connection drops.
package com.igexin.push.core;

public class PushConnection {
    public void sendHeartbeat() {
        PushServiceManager manager = PushServiceManager.getInstance();
        if (!LocalPushServer.isReachable()) {
            manager.disconnect();
            return;
        }
        manager.deliverWaiting();
    }
}
