// Stand-in for the recording SDK's ApplicationGlue (qupai jni): hands the application context to
// the SDK's native side; the native libraries here are empty stand-ins, so it only keeps the context.
package com.duanqu.qupai.jni;

import android.content.Context;

public class ApplicationGlue {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
