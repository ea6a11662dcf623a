/*
 * Runs a third-party login through the Umeng share SDK in two stages, then logs the user into the
 * app server. init picks the platform from the "platform" extra and starts OAuth.
 * platformInfoListener keeps the openid and token and requests the profile. userInfoListener maps
 * name, avatar and gender, then calls postLogin with a platform code. On a successful server
 * reply, LogonCallback logs into chat, saves the user locally and in SettingsStore, notifies the
 * open login dialog, binds the push alias and closes the screen. A cancel or error at either SDK
 * stage also closes it.
 */
package com.example.wls.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.UserBean;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.db.UserHelper;
import com.igexin.sdk.PushManager;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import fragment.CaegoryFragment;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import chat.ChatManager;

import util.ApiConfig;
import util.SettingsStore;
import util.ToastUtils;

/**
 * 第三方登录授权
 */
public class LogonResultActivity extends BaseActivity {
    private UMShareAPI shareApi;
    private String openId;
    private String accessToken = "";
    private String nickname = "";
    private String avatarUrl = "";
    private String extraInfo = "";
    private String sex = "0";
    private SHARE_MEDIA platform;

    @Override
    protected int getViewResid() {
        return R.layout.activity_logon_result;
    }

    @Override
    protected void init() {
        super.init();
        ((TextView) findViewById(R.id.title_view)).setText("登录");
        shareApi = UMShareAPI.get(this);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("请稍等...");
        // Hands this progress dialog to the SDK through Config.dialog so it can show it while
        // working.
        Config.dialog = dialog;
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        String platformStr = getIntent().getStringExtra("platform");
        // The intent must carry "platform", since a missing extra throws here. "QQ" and "weixin"
        // select those platforms, and any other string falls back to Sina.
        if (platformStr.equals("QQ")) {
            platform = SHARE_MEDIA.QQ;
        } else if (platformStr.equals("weixin")) {
            platform = SHARE_MEDIA.WEIXIN;
        } else {
            platform = SHARE_MEDIA.SINA;
        }
        shareApi.doOauthVerify(LogonResultActivity.this, platform, platformInfoListener);

    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK receives the platform's login result only through this forwarding; without it
        // neither listener would be called.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取openId、token
     */
    private UMAuthListener platformInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA plat, int action, Map<String, String> data) {
            // The openid stored here is what postLogin later sends to identify the user.
            openId = data.get("openid");
            accessToken = data.get("access_token");
            shareApi.getPlatformInfo(LogonResultActivity.this, plat, userInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            finish();
        }
    };
    private UMAuthListener userInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA plat, int action, Map<String, String> data) {
            // Each platform has its own login_type: QQ 2, WeChat 3, Sina 5. QQ and Sina report
            // gender as the text 女, which maps to sex "1". For WeChat, a gender of "0" maps to
            // that same "1". Every other value gives "0". A profile with no gender entry throws
            // here.
            if (plat == SHARE_MEDIA.QQ) {
                nickname = data.get("screen_name");
                avatarUrl = data.get("profile_image_url");
                sex = data.get("gender").equals("女") ? "1" : "0";
                postLogin(2);
            } else if (plat == SHARE_MEDIA.WEIXIN) {
                nickname = data.get("screen_name");
                avatarUrl = data.get("profile_image_url");
                sex = data.get("gender").equals("0") ? "1" : "0";
                postLogin(3);
            } else if (plat == SHARE_MEDIA.SINA) {
                nickname = data.get("screen_name");
                avatarUrl = data.get("profile_image_url");
                sex = data.get("gender").equals("女") ? "1" : "0";
                postLogin(5);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils.showToast(AppContext.getInstance(), "授权失败，请重试");
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.showToast(AppContext.getInstance(), "取消");
            finish();
        }
    };

    private void postLogin(int loginType) {
        HttpParams params = new HttpParams();
        params.put("login_type", String.valueOf(loginType));
        params.put("openid", openId);
        params.put("username", nickname);
        params.put("avatar", avatarUrl);
        params.put("sex", sex);
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.loginUrl);
        // The raw LogonCallback is built with UserBean.class, which is why onResponse casts its
        // result to UserBean.
        httpRequests.postParams(params, new LogonCallback(UserBean.class), false);
    }

    private class LogonCallback<T> extends JsonCallback<T> {
        public LogonCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            UserBean userBean = (UserBean) t;
            final UserHelper userHelper = new UserHelper(LogonResultActivity.this);
            // Chat login, the local user row and SettingsStore all use the same server user id.
            ChatManager.login(userBean.getUserinfo().getId());
            //save user
            userHelper.intsertUser(userBean.getUserinfo().getId(),
                    userBean.getUserinfo().getMobile(), null,
                    userBean.getUserinfo().getAvatar(), null, null);
            SettingsStore.getInstance().setUserPhone(userBean.getUserinfo().getMobile());
            SettingsStore.getInstance().setIsLogin(true);
            SettingsStore.getInstance().setUserId(userBean.getUserinfo().getId());

            // Reloads channels in an existing category fragment so it reflects the newly logged-in
            // user.
            if (CaegoryFragment.instance != null) {
                CaegoryFragment.instance.loadChannels();
            }
            // Only one dialog is notified. OtherLogonDialog takes precedence over LogonDialog when
            // both are open.
            if (OtherLogonDialog.instance != null) {
                OtherLogonDialog.instance.onFinished();
            } else if (LogonDialog.instance != null) {
                LogonDialog.instance.onLogonSuccess();
            }
            bindPushAlias(userBean.getUserinfo().getId());
            LogonResultActivity.this.finish();
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // On a server error the activity stays open and shows the message from the base
            // callback.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void bindPushAlias(String alias) {
        // If binding with the application context fails, it retries once with the activity
        // context. Only the first result is logged.
        boolean result = PushManager.getInstance().bindAlias(getApplicationContext(), alias);
        if (!result) {
            PushManager.getInstance().bindAlias(LogonResultActivity.this, alias);
        }
        Log.e("bindAlias", result + "");
    }
}
