// Stand-in for the short-video SDK's authorisation (TeltaroAuth). The check stays in force: this
// stand-in holds no key and ALWAYS refuses; it logs the refusal.
package teltaro.ui.auth;

import android.content.Context;
import android.util.Log;

public class TeltaroAuth {
    private static TeltaroAuth instance;

    public static synchronized TeltaroAuth getInstance() {
        if (instance == null) instance = new TeltaroAuth();
        return instance;
    }

    public void init(Context context, String appKey, String appSecret, String space) {
        refuse(space);
    }

    public void startAuth(Context context, String appKey, String appSecret, String space) {
        refuse(space);
    }

    private void refuse(String space) {
        Log.w("TeltaroAuth", "authorisation refused for space " + space + ": no key on this machine");
    }
}
