// Stand-in for the UMeng social SDK's UMShareAPI: sign-in with a platform completes on the main
// looper with a user taken from Java system properties (umeng.user.uid, umeng.user.token,
// umeng.user.name, umeng.user.avatar, umeng.user.gender), with plain defaults.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Nothing is pending in another app here, so there is no result to take in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        data.put("openid", System.getProperty("umeng.user.uid", "openid-0001"));
        data.put("access_token", System.getProperty("umeng.user.token", "token-0001"));
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("openid", System.getProperty("umeng.user.uid", "openid-0001"));
        data.put("screen_name", System.getProperty("umeng.user.name", "user0001"));
        data.put("profile_image_url", System.getProperty("umeng.user.avatar", ""));
        data.put("gender", System.getProperty("umeng.user.gender", "男"));
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
