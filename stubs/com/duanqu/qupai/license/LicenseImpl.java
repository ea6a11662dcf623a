// Stand-in for the recording SDK's licence check (qupai license). The check stays in force: this
// stand-in holds no licence and ALWAYS refuses, so isLicenseCompletion() is always false.
package com.duanqu.qupai.license;

import android.content.Context;
import android.util.Log;

public class LicenseImpl {
    private final Context context;
    private boolean checked;

    public LicenseImpl(Context context) {
        this.context = context;
    }

    public void checkLicense() {
        checked = true;
        Log.w("LicenseImpl", "recording licence refused: no licence on this machine");
    }

    public boolean isLicenseCompletion() {
        return false;
    }
}
