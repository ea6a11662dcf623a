// Stand-in for the push SDK's PushState (Getui internals): the push service's state flags.
package com.igexin.push.core;

public class PushState {
    public static volatile boolean sdkInitialized;
    public static volatile boolean pushEnabled;
    public static volatile boolean networkConnected;
    /** The long connection to the push server is up. */
    public static volatile boolean isOnline;
    public static volatile long lastHeartbeatTime;
    /** Wait before the next connection attempt, in milliseconds. */
    public static volatile long connectDelay = 10000L;
}
