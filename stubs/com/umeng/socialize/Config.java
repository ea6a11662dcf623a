// Stand-in for the UMeng social SDK's Config: global settings the app assigns.
package com.umeng.socialize;

import android.app.ProgressDialog;

public class Config {
    /** Shown by the SDK while it works (share, sign-in). */
    public static ProgressDialog dialog;
    public static String REDIRECT_URL;
}
