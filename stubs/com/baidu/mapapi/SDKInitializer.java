// Stand-in for the Baidu map SDK's SDKInitializer: no map engine runs here; it only keeps the
// application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
