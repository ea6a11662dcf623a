/*
 * Edits a group's description and logo. init fills the signature label and icon from the
 * channelId, channelDesc and channelLogo extras. The signature dialog checks the trimmed text and
 * posts a desc update. The icon row checks permissions, launches the picture picker and uploads
 * the file it returns. Both requests send channelId as group_id. A successful description update
 * sets result code 203 with toChange set to true.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.update.PermissionChecker;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageLoader;
import imagelib.SelectPictureActivity;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.ToastUtils;

public class ChannelEditActivity extends BaseActivity {
    private ImageView iconView;
    private TextView signatureView;
    private EditText signatureInput;
    private View dialogView;
    private PermissionChecker permissionHelper;
    /**
     * The empty defaults are overwritten by the extras in init, where any missing extra becomes
     * null.
     */
    private String channelId = "", channelDesc = "", channelLogo = "";
    /**
     * Only a result carrying this request code and result code 200 starts an upload.
     */
    private static final int PICK_REQUEST_CODE = 0;

    @Override
    protected int getViewResid() {
        return R.layout.acticity_clannel_edit;
    }

    @Override
    protected void init() {
        super.init();
        channelId = getIntent().getStringExtra("channelId");
        channelDesc = getIntent().getStringExtra("channelDesc");
        channelLogo = getIntent().getStringExtra("channelLogo");
        signatureView = (TextView) findViewById(R.id.signature);
        iconView = (ImageView) findViewById(R.id.image_icon);
        signatureView.setText(channelDesc);
        ImageLoader.loadLogo(getApplicationContext(), channelLogo, iconView, R.drawable.pic_lvyou);
        permissionHelper = new PermissionChecker();

        ((TextView) findViewById(R.id.title_view)).setText("编辑");
        findViewById(R.id.bt_right_tv).setVisibility(View.GONE);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.image_icon_linear:
                // Both permissions must already be granted; if either request returns false, the
                // click ends without opening the picker.
                if (!permissionHelper.requestStoragePermission(ChannelEditActivity.this))
                    return;
                if (!permissionHelper.requestCameraPermission(ChannelEditActivity.this))
                    return;
                // Asks the picker for a single image with crop enabled, returned to
                // onActivityResult.
                startActivityForResult(new Intent(ChannelEditActivity.this, SelectPictureActivity.class)
                                .putExtra("intent_max_num", 1)
                                .putExtra("crop", true),
                        PICK_REQUEST_CODE);
                break;
            case R.id.text_signature://修改签名
                showSignatureDialog();
                break;
        }
    }

    public void showSignatureDialog() {
        // A fresh view is inflated each time, so signatureInput always refers to the newest
        // dialog's field.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_item2, null);
        final TextView maxCountView = (TextView) dialogView.findViewById(R.id.max_tc);
        maxCountView.setText("0-50个字");
        signatureInput = (EditText) dialogView.findViewById(R.id.edit_signature);
        signatureInput.setText(signatureView.getText().toString());
        // Places the cursor at the end, using the label's length, which matches the copied text.
        signatureInput.setSelection(signatureView.length());
        new AlertDialog.Builder(this).setTitle("请输入社群签名").setView(dialogView)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only input gets a prompt; 50 characters pass, while
                        // 51 or more after trimming are rejected.
                        if (!TextUtils.isEmpty(signatureInput.getText().toString().trim())) {
                            if (signatureInput.getText().toString().trim().length() >= 51) {
                                ToastUtils.showToast(AppContext.getInstance(), "不能超过50个字");
                            } else {
                                // The label changes before the server replies, and the trimmed
                                // text is what gets sent.
                                signatureView.setText(signatureInput.getText().toString().trim());
                                updateChannelInfo("desc", signatureView.getText().toString().trim());
                            }
                        } else {
                            ToastUtils.showToast(AppContext.getInstance(), "请输入社群签名");
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
        // The counter uses the untrimmed length, so typing 12 characters, spaces included, shows
        // "12-50个字".
        signatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    maxCountView.setText(s.length() + "-50个字");
                } else {
                    maxCountView.setText("0-50个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked file path is read only when data is present and both codes match.
        if (data != null && SelectPictureActivity.REQUEST_CROP == resultCode && requestCode == PICK_REQUEST_CODE) {
            String path = data.getStringExtra("PORTRAIT_FILE_PATH");
            Log.e("selectedPicture", path);
            // The local image is previewed right away, before the upload finishes.
            ImageLoader.loadLogo(AppContext.getInstance(), path, iconView, R.drawable.pic_lvyou);
            HttpRequests request = new HttpRequests(ApiConfig.Urls.setGroupImageUrl);
            HttpParams httpParams = new HttpParams();
            httpParams.put("group_id", channelId);
            // Uploads the picked file along with group_id for this group.
            request.postFiles(httpParams, new File(path), null, new AvatarUploadCallback(ChannelEditActivity.this, String.class));
        }
    }

    private class AvatarUploadCallback<T> extends ActivityCallback<T> {

        public AvatarUploadCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response
                response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
            // Success and failure both show the server message from getMessage.
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            setResult(203, new Intent().putExtra("toChange", true));
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // Upload progress is only logged, never shown to the user.
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    /**
     * 修改社群信息
     */
    private void updateChannelInfo(String key, String value) {
        HttpParams params = new HttpParams();
        params.put("group_id", channelId);
        params.put(key, value);
        new HttpRequests(ApiConfig.Urls.setGroupUrl).postParams(params,
                new ChannelUpdateCallback(String.class), false);
    }

    private class ChannelUpdateCallback<T> extends JsonCallback<T> {

        public ChannelUpdateCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception
                e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
            // Result code 203 with toChange is set only on success; an error leaves the result
            // unchanged.
            setResult(203, new Intent().putExtra("toChange", true));
        }
    }
}
