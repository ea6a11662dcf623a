/*
 * Edits either the nickname or the description in a single text field. The title extra sets both
 * the screen title and which field is saved: "修改昵称" posts the text as "username", and any other
 * title posts it as "describe". On save, non-empty trimmed text goes to the user-info URL, and
 * ModifyCallback returns the text with a type flag (true for the nickname) before closing.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.KeyboardUtils;

public class EditActivity extends BaseActivity {

    private EditText editText;
    /**
     * Required in the starting intent; the save path compares it with equals, so it must not be
     * null.
     */
    private String title;

  
	@Override
	protected int getViewResid() {
		return R.layout.activity_edit;
	}

	@Override
	protected void init() {
        super.init();
        title = getIntent().getStringExtra("title");
        editText = (EditText) findViewById(R.id.set_edit);
        ((TextView) findViewById(R.id.bt_right_tv)).setText("保存");
        ((TextView) findViewById(R.id.title_view)).setText(title);

        String text = getIntent().getStringExtra("text");
        // Prefills the field only when text was passed in.
        if (!TextUtils.isEmpty(text))
            editText.setText(text);
        KeyboardUtils.showSoftInput(editText, this);
        // Puts the cursor after any prefilled text.
        editText.setSelection(editText.getText().length());
	}

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                finish();
                break;

            case R.id.bt_right_to:
                String text = editText.getText().toString().trim();
                HttpParams httpParams = new HttpParams();
                // Blank input sends nothing and shows no message.
                if (!TextUtils.isEmpty(text)) {
                    if (title.equals("修改昵称")) {
                        httpParams.put("username", text);
                        submitChanges(httpParams);
                    } else {
                        httpParams.put("describe", text);
                        submitChanges(httpParams);
                    }
                }
                break;
        }

    }

    /**
     * Posts the given parameters to the user-info URL; ModifyCallback handles the reply.
     */
    public void submitChanges(HttpParams httpParams) {
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.setUserInfoUrl);
        httpRequests.postParams(httpParams, new ModifyCallback(String.class),false);
    }

    private class ModifyCallback<T> extends JsonCallback<T> {
        public ModifyCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), getString(R.string.modify_s), Toast.LENGTH_SHORT).show();
            // Result code MyInformationActivity.REQUEST_EDIT is used as the marker, and type tells
            // the caller which field changed; the text is read again from the field when the reply
            // arrives.
            if (title.equals("修改昵称")) {
                setResult(MyInformationActivity.REQUEST_EDIT, new Intent()
                        .putExtra("update", editText.getText().toString().trim())
                        .putExtra("type", true));
            } else {
                setResult(MyInformationActivity.REQUEST_EDIT, new Intent()
                        .putExtra("update", editText.getText().toString().trim())
                        .putExtra("type", false));
            }
            finish();
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
