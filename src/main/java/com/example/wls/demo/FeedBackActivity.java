/*
 * Collects a feedback message and a contact string from two text fields and posts them to the
 * feedback endpoint. The submit path in btnClick checks the contact first and then the content, so
 * each tap shows at most one prompt. A successful post shows the server message and closes the
 * screen. A failed post shows a message and leaves the typed text in place so the user can try
 * again.
 */
package com.example.wls.demo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.bds.gzs.app.R;

import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.ToastUtils;

public class FeedBackActivity extends BaseActivity {
    private EditText contactEditText, contentEditText;
    private PackageInfo packageInfo;

    @Override
    protected int getViewResid() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void init() {
        super.init();
        // R.id.editText is the message body and R.id.editText2 is the contact field.
        contentEditText = ((EditText) findViewById(R.id.editText));
        contactEditText = ((EditText) findViewById(R.id.editText2));
        PackageManager manager = getPackageManager();
        try {
            // If the lookup fails, packageInfo stays null and init carries on.
            packageInfo = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.title_view)).setText("反馈");
        ((TextView) findViewById(R.id.bt_right_tv)).setText("提交");
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                this.finish();
                break;
            case R.id.bt_right_to: //提交
                // Both fields are trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String contact = contactEditText.getText().toString().trim();
                if (TextUtils.isEmpty(contact)) {
                    ToastUtils.showToast(AppContext.getInstance(), "请填写联系方式");
                } else if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                    ToastUtils.showToast(AppContext.getInstance(), "请填写内容");
                } else {
                    HttpParams params = new HttpParams();
                    params.put("content", contentEditText.getText().toString().trim());
                    params.put("contact", contact);
                    // The request runs asynchronously, and the screen closes only when
                    // SubmitCallback.onResponse runs, not here.
                    new HttpRequests(ApiConfig.Urls.feedbackUrl).postParams(params, new SubmitCallback<String>(String.class), false);
                }
                break;

        }
    }

    private class SubmitCallback<T> extends JsonCallback<T> {
        public SubmitCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Shows the message reported by the base callback, then closes the feedback screen.
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
            FeedBackActivity.this.finish();
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // The base handler runs first. Unlike onResponse, this path does not finish the
            // activity, so the typed text stays for a retry.
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }

    }
}
