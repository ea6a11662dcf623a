// Stand-in for the recording SDK's DebugUtil (qupai mini SDK): log helpers switched by a flag.
package com.duanqu.qupai.minisdk.util;

import android.util.Log;

public class DebugUtil {
    public static boolean debug = false;

    public static void logE(String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }

    public static void logI(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }
}
