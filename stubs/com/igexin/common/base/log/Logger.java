// Stand-in for the push SDK's Logger (Getui internals).
package com.igexin.common.base.log;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("PushService", msg);
    }
}
