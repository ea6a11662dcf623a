// Stand-in for the push cloud, on this machine: it keeps, in memory, the notices waiting for each
// alias until the device fetches them (by heartbeat on the long connection, or by polling while that
// connection is down). It accepts long connections while reachable.
package com.igexin.push.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPushServer {
    private static final Map<String, List<String>> waiting = new HashMap<>();
    private static volatile boolean reachable = true;

    /** Queues a notice (its payload text) for the device bound to alias. */
    public static synchronized void send(String alias, String payload) {
        List<String> list = waiting.get(alias);
        if (list == null) {
            list = new ArrayList<>();
            waiting.put(alias, list);
        }
        list.add(payload);
    }

    /** Takes the notices waiting for alias, oldest first. */
    static synchronized List<String> fetch(String alias) {
        List<String> list = waiting.remove(alias);
        return list == null ? new ArrayList<String>() : list;
    }

    /** Whether the long connection can reach the push cloud. */
    public static void setReachable(boolean reachable) {
        LocalPushServer.reachable = reachable;
    }

    static boolean isReachable() {
        return reachable;
    }
}
