/*
 * Checks the server for a newer build and reacts to the reply. checkUpdate reads the installed
 * version name and posts it. The reply goes to the inner UpdateCallback. Its onResponse either
 * builds the update dialog through showUpdate or, only when showLatest is set, toasts that the app
 * is current; request errors are toasted under the same condition. The one activity field is used
 * at every step: package lookup, dialog, toasts and the browser intent.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.lzy.okhttputils.model.HttpParams;

import bean.UpdateInfo;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import util.ApiConfig;
import util.ToastUtils;

/**
 * Asks the API (checkUpdateUrl, {version}) whether a newer version exists. When there is one it
 * shows the server's message and, on consent, opens the download address; a forced update cannot
 * be put off. When the check was asked for by the user (showLatest), "already up to date" is shown
 * too.
 */
public class UpdateChecker {
    private Activity activity;
    /**
     * False makes a silent background check: the user sees something only when the server offers
     * an update.
     */
    private boolean showLatest;

    public UpdateChecker(Activity activity, boolean showLatest) {
        this.activity = activity;
        this.showLatest = showLatest;
    }

    public void checkUpdate() {
        HttpParams params = new HttpParams();
        params.put("version", versionName());
        // The callback is built with UpdateInfo.class, so the reply arrives in onResponse already
        // typed as UpdateInfo.
        new HttpRequests(ApiConfig.Urls.checkUpdateUrl).postParams(params, new UpdateCallback<UpdateInfo>(UpdateInfo.class), false);
    }

    private String versionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the version falls back to an empty string
            // and the request is still sent.
            return "";
        }
    }

    private void showUpdate(final UpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(info.getMsg())
                .setCancelable(!info.getIsForce())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no address, tapping the button opens nothing.
                        if (!TextUtils.isEmpty(info.getUpdateAddr())) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUpdateAddr())));
                        }
                    }
                });
        // Only an optional update gets the second button; its null listener means a tap just
        // closes the dialog.
        if (!info.getIsForce()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private class UpdateCallback<T> extends JsonCallback<T> {
        public UpdateCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Background checks (showLatest false) fail without a word to the user.
            if (showLatest) {
                ToastUtils.showToast(activity, getErrorMessage());
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The cast holds because checkUpdate creates this callback with UpdateInfo.class.
            UpdateInfo info = (UpdateInfo) t;
            // A null reply and a reply with getIsShow() false are handled alike, as "no update".
            if (info != null && info.getIsShow()) {
                showUpdate(info);
            } else if (showLatest) {
                ToastUtils.showToast(activity, "已是最新版本");
            }
        }
    }
}
