/*
 * Edits the signed-in user's profile, starting from the PersonBeen held by AppContext. init fills
 * the avatar, nickname, signature, sex, birthday and a masked phone number. Clicks open
 * SelectPictureActivity for a cropped avatar, EditActivity for the nickname or signature, choosers
 * for sex and birthday, the authentication screen, or a confirm dialog leading to
 * ChangePasswordDialog. onActivityResult previews and uploads a cropped avatar to setUserAvatarUrl
 * or writes edited text into the views, and updateInformation posts given fields to
 * setUserInfoUrl. profileChanged records any such change; leaving by the back button or back key
 * then asks MineFragment's static instance to request the user info again.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.PersonBeen;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import custem.DateChooser;
import custem.SexChooser;

import fragment.MineFragment;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.SelectPictureActivity;
import imagelib.ImageLoader;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import app.update.PermissionChecker;

import util.ApiConfig;
import util.SettingsStore;

/**
 * 个人资料
 */

public class MyInformationActivity extends BaseActivity implements ChangePasswordDialog.DismissListener {

    /**
     * Set in init and cleared in onDestroy.
     */
    public static MyInformationActivity instance = null;
    /**
     * Request code for the picture picker; the crop result is recognised by its result code
     * instead.
     */
    private static final int REQUEST_PICK_PICTURE = 0;
    /**
     * Request code for both nickname and signature edits; the returned type extra tells them
     * apart.
     */
    public static int REQUEST_EDIT = 231;
    private static final String PRINT_TAG = "print";

    private TextView nicknameText, signatureText, sexText, birthdayText, passwordText, statusText;
    private ImageView avatarView;
    private TextView titleText, phoneText;

    private PersonBeen person;
    private View contentView;
    /**
     * Stays empty unless the mobile number is exactly 11 characters; the password dialog shows it
     * in its message.
     */
    private String maskedPhone = "";

    private String passwordAction = "";

    private PermissionChecker permissionHelper = new PermissionChecker();
    /**
     * Set by edit results and by successful upload or modify responses; read when leaving to
     * decide whether MineFragment refreshes.
     */
    private boolean profileChanged = false;

    @Override
    public void init() {
        instance = this;
        // The lines below read this profile directly, so init expects AppContext to hold one.
        person = AppContext.getInstance().getPersonBeen();
        nicknameText = ((TextView) findViewById(R.id.nickname));
        signatureText = ((TextView) findViewById(R.id.signature));
        sexText = ((TextView) findViewById(R.id.sex));
        birthdayText = ((TextView) findViewById(R.id.date));
        statusText = ((TextView) findViewById(R.id.status));
        passwordText = ((TextView) findViewById(R.id.text_setpw));
        titleText = ((TextView) findViewById(R.id.title_view));
        titleText.setText("个人资料");
        avatarView = ((ImageView) findViewById(R.id.image_icon));
        phoneText = ((TextView) findViewById(R.id.phonenumer));
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        // The placeholder is set first and is replaced only when an avatar URL exists, with the
        // same drawable as the load fallback.
        avatarView.setImageResource(R.drawable.head_icon);

        if (!TextUtils.isEmpty(person.getAvatar())) {
            ImageLoader.load(AppContext.getInstance(), person.getAvatar(), avatarView, R.drawable.head_icon);
        }
        if (!TextUtils.isEmpty(person.getDescribe())) {
            signatureText.setText(person.getDescribe());
        }
        if (!TextUtils.isEmpty(person.getUsername())) {
            nicknameText.setText(person.getUsername());
        } else {
            // Without a username, the nickname becomes a fixed prefix followed by the user id.
            nicknameText.setText("用户" + person.getId());
        }
        if (!TextUtils.isEmpty(person.getMobile())) {
            phoneText.setText(person.getMobile());
        }
        if (!TextUtils.isEmpty(person.getSex())) {
            // "0" maps to the first label; any other non-empty value maps to the second.
            sexText.setText(person.getSex().equals("0") ? "男" : "女");
        }
        if (!TextUtils.isEmpty(person.getBirthday())) {
            birthdayText.setText(person.getBirthday());
        }
        // Example: the 11-character mobile "abcdefghijk" keeps substring(0,3) and substring(8,11),
        // giving "abc*****ijk", which replaces the plain number set above. Other lengths leave the
        // plain number showing.
        if (!TextUtils.isEmpty(person.getMobile()) && person.getMobile().length() == 11) {
            maskedPhone = person.getMobile().substring(0, 3) + "*****" + person.getMobile().substring(8, 11);
            phoneText.setText(maskedPhone);
        }

        // A non-null stored login password picks the alter label; null picks the set label.
        if (SettingsStore.getInstance().getUserLogonPass() != null) {
            passwordText.setText(R.string.alter_password);
        } else {
            passwordText.setText(R.string.set_password);
        }
    }

    @Override
    protected int getViewResid() {
        return R.layout.my_information_layout;
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.image_icon:
                // && short-circuits, so the camera permission is requested only after the storage
                // request returns true. The picker then asks for a single image with cropping.
                if (permissionHelper.requestStoragePermission(this) && permissionHelper.requestCameraPermission(this)) {
                    startActivityForResult(new Intent(this, SelectPictureActivity.class).putExtra("intent_max_num", 1).putExtra("crop", true), REQUEST_PICK_PICTURE);
                }
                break;
            case R.id.text_signature:
                // Passes the current signature, trimmed, as the starting text.
                startActivityForResult(new Intent(this, EditActivity.class)
                        .putExtra("title", "修改签名").putExtra("text", signatureText.getText().toString()
                                .trim()), REQUEST_EDIT);
                break;
            case R.id.bt_left_back:
                // Asks the mine screen to reload user info only when something changed, then
                // closes.
                if (profileChanged)
                    MineFragment.instance.requestUserInfo();
                finish();
                break;
            case R.id.my_iocn:
                // Same picker launch as a tap on the avatar image itself.
                if (permissionHelper.requestStoragePermission(this) && permissionHelper.requestCameraPermission(this)) {
                    startActivityForResult(new Intent(this, SelectPictureActivity.class).putExtra("intent_max_num", 1).putExtra("crop", true), REQUEST_PICK_PICTURE);
                }
                break;
            case R.id.text_nickname:
                startActivityForResult(new Intent(this, EditActivity.class)
                        .putExtra("title", "修改昵称").putExtra("text", nicknameText.getText().toString()
                                .trim()), REQUEST_EDIT);
                break;
            case R.id.text_sex:
                // The chooser receives sexText as its target view.
                new SexChooser().show(this, sexText);
                break;
            case R.id.text_date:
                // The current birthday text is passed as the chooser's starting value.
                new DateChooser().show(this, birthdayText, birthdayText.getText().toString().trim());
                break;
            case R.id.text_authentication:
                startActivity(new Intent(this, AuthenticationActivity.class));
                break;
            case R.id.text_alterpassword:
                if (SettingsStore.getInstance().getUserLogonPass() == null) {
                    passwordAction = "设置登录密码";
                } else {
                    passwordAction = "修改登录密码";
                }
                // The confirm dialog names the masked number. Only its positive button builds
                // ChangePasswordDialog, with the full mobile number and this activity as its
                // dismiss listener.
                new AlertDialog.Builder(this)
                        .setTitle("修改登录密码")
                        .setMessage("将给手机" + maskedPhone + "发送验证码")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new ChangePasswordDialog(MyInformationActivity.this, R.style.Dialog_Fullscreen, person.getMobile())
                                        .setListener(MyInformationActivity.this);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Posts the given fields to setUserInfoUrl; ModifyCallback toasts the outcome and marks the
     * profile changed on success.
     */
    public void updateInformation(HttpParams httpParams) {
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.setUserInfoUrl);
        httpRequests.postParams(httpParams, new ModifyCallback(String.class), false);
    }

    @Override
    public void onFinished() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handled result needs a returned intent, so a null one ends handling here.
        if (null == data) return;
        // A crop is detected by its result code alone, whatever the request code. The local file
        // is shown at once and then uploaded as a file with empty params.
        if (SelectPictureActivity.REQUEST_CROP == resultCode) {
            String selectedPicture = data.getStringExtra("PORTRAIT_FILE_PATH");
            Log.e("selectedPicture", selectedPicture);
            ImageLoader.load(AppContext.getInstance(), selectedPicture, avatarView,
                    R.drawable.head_icon);
            HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.setUserAvatarUrl);
            httpRequests.postFiles(new HttpParams(), new File(selectedPicture), null, new UploadCallback(this, String.class));
        } else if (requestCode == REQUEST_EDIT) {
            // 获取Intent中的值
            if (data.getBooleanExtra("type", false)) {
                // A true type extra means a nickname edit, and false or missing means a signature
                // edit. Either way the update extra is only written to the view here, and
                // profileChanged is set.
                nicknameText.setText(data.getStringExtra("update"));
                profileChanged = true;
            } else {
                signatureText.setText(data.getStringExtra("update"));
                profileChanged = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reloads the mine screen's info on back, as the back button does, then still hands the
        // key to super so normal back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (profileChanged)
                MineFragment.instance.requestUserInfo();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result handler for updateInformation; the response body is not read.
     */
    private class ModifyCallback<T> extends JsonCallback<T> {

        public ModifyCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), getString(R.string.modify_s), Toast.LENGTH_SHORT).show();
            profileChanged = true;
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // After super.onError, shows the message that JsonCallback's getErrorMessage provides.
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Avatar upload handler, tied to this activity through ActivityCallback; onBefore and onAfter
     * only delegate to super.
     */
    private class UploadCallback<T> extends ActivityCallback<T> {

        public UploadCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
            Toast.makeText(AppContext.getInstance(), getString(R.string.modify_s), Toast.LENGTH_SHORT).show();
            profileChanged = true;
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getString(R.string.modify_f), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // Logs each progress report with total size, sent size, fraction and speed, in that
            // order.
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
            Formatter.formatFileSize(getApplicationContext(), currentSize);
            Formatter.formatFileSize(getApplicationContext(), totalSize);
        }
    }

}
