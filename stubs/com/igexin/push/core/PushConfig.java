// Stand-in for the push SDK's PushConfig (Getui internals): the push service's settings.
package com.igexin.push.core;

public class PushConfig {
    private static final PushConfig instance = new PushConfig();

    public static PushConfig getInstance() {
        return instance;
    }

    /** Time between heartbeats on the long connection, in milliseconds. */
    public long getHeartbeatInterval() {
        return 4 * 60 * 1000L;
    }
}
