/*
 * Lets the user create a community by choosing a category, a name, an icon image and a location,
 * then submits it in two network steps. At start it fetches the category tree and preselects its
 * first subcategory. Dialogs, the picture picker and the location screen fill the fields through
 * listener callbacks and onActivityResult. Submit needs the agreement box, an image, a name and a
 * category; it uploads the image first, and ImageUploadCallback stores the returned image_path as
 * logoUrl before calling createChannel, so the create request always follows the upload's reply.
 * On success CreateCallback either returns result 203 to the caller or opens MyChannelActivity,
 * and it lowers the user's unused count by one.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ChannelChooserDialog;
import app.dialog.ChannelSelectDialog;
import app.update.PermissionChecker;

import base.BaseActivity;
import base.EventLogger;

import bean.ChannelBean;
import bean.PersonBeen;

import com.bds.gzs.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import fragment.CaegoryFragment;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageLoader;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import map.PoiSearchDemo;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConfig;
import util.ToastUtils;

public class CreateChannelActivity extends BaseActivity implements ChannelChooserDialog.ChannelSelectListener, ChannelSelectDialog.ChannelCallback {

    /**
     * Request code for the location search screen; onActivityResult reads address, lat and lng
     * from its result.
     */
    public static final int LOCATION_REQUEST_CODE = 120;
    /**
     * Request code for the picture picker; its result is accepted only when the result code is
     * also SelectPictureActivity.REQUEST_CROP.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private TextView classificationView, nameView, agreedView, locationView;
    private ChannelChooserDialog categoryPicker;
    private EditText nameInput;
    private ImageView iconView;
    private Button submitButton;
    private View dialogView;
    /**
     * imagePath is set by the picker and must be non-empty to submit; logoUrl is filled from the
     * upload reply; groupTypeId stays empty until the category list loads or the user picks one,
     * and submit refuses while it is empty.
     */
    private String imagePath, address, logoUrl = "", groupTypeId = "";
    /**
     * Both stay 0 until a location is chosen and are sent as text, so an unchosen location is
     * posted as "0.0".
     */
    private double lat, lng;
    /**
     * agreed mirrors the agreement checkbox and gates submit; isReturn comes from the starting
     * intent and decides what happens after a successful create.
     */
    private boolean agreed = false, isReturn = false;
    /**
     * Category tree from the server; it is handed to ChannelSelectDialog and is empty until
     * ChannelListCallback replaces it.
     */
    private List<ChannelBean> channels;
    private PermissionChecker permissionHelper;

    @Override
    protected int getViewResid() {
        return R.layout.acticity_create_clannel;
    }

    @Override
    protected void init() {
        super.init();
        // Created empty so the category dialog has a list even before the server replies.
        channels = new ArrayList<>();
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        isReturn = getIntent().getBooleanExtra("isReturn", false);
        permissionHelper = new PermissionChecker();
        nameView = (TextView) findViewById(R.id.channel_name);
        iconView = (ImageView) findViewById(R.id.image_icon);
        classificationView = (TextView) findViewById(R.id.classification);
        submitButton = (Button) findViewById(R.id.submit);
        locationView = (TextView) findViewById(R.id.location);
        agreedView = (TextView) findViewById(R.id.agreed);
        String appName = getResources().getString(R.string.app_name) + "用户使用协议";
        agreedView.setText("同意" + "《" + appName + "》");
        //改变指定textview字体颜色
        SpannableStringBuilder style = new SpannableStringBuilder(agreedView.getText().toString());
        // The span runs from index 3 up to, but not including, 6, which colours the three
        // characters that follow the opening "同意《".
        style.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(AppContext.getInstance(), R.color.title_green_color)), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreedView.setText(style);
        ((TextView) findViewById(R.id.title_view)).setText(R.string.create_clannel);
        ((TextView) findViewById(R.id.bt_right_tv)).setText(R.string.instructions);
        // Unchecking the box clears agreed, and submit then does nothing and shows no message.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submitButton.setBackgroundResource(R.drawable.logon_img);
                    agreed = true;
                } else {
                    submitButton.setBackgroundResource(R.drawable.logon_bg);
                    agreed = false;
                }
            }
        });
        // The category list is requested once at start; ChannelListCallback sets the default
        // category from it.
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.groupTypeListUrl);
        httpRequests.postParams(new HttpParams(), new ChannelListCallback(new TypeToken<List<ChannelBean>>() {
        }.getType()), false);
    }

    //创建社群
    private void createChannel() {
        // Called only from ImageUploadCallback.onResponse, so logoUrl already holds the uploaded
        // path; address is null if no location was chosen.
        HttpParams httpParams = new HttpParams();
        httpParams.put("group_type_id", groupTypeId);
        httpParams.put("name", nameView.getText().toString().trim());
        httpParams.put("logo", logoUrl);
        httpParams.put("lng", String.valueOf(lng));
        httpParams.put("lat", String.valueOf(lat));
        httpParams.put("local", address);

        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.createGroupUrl);
        httpRequests.postParams(httpParams, new CreateCallback(this, String.class),false);
    }


    /**
     * Both listener methods keep only the category id; the category label is not changed here.
     */
    @Override
    public void onChannelSelected(String groupTypeId) {
        this.groupTypeId = groupTypeId;
    }

    /**
     * Dispatches clicks by view id, for views whose onClick points at this method.
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                startActivity(new Intent(this, AboutActivity.class).putExtra("titleName", "社群创建说明"));
                break;
            case R.id.text_location:
                startActivityForResult(new Intent(this, PoiSearchDemo.class), LOCATION_REQUEST_CODE);
                break;
            case R.id.text_channel_name:
                showNameDialog();
                break;
            case R.id.text_classification:
                // The dialog gets the category list and the label view, and reports the choice
                // back through onChannelPicked.
                new ChannelSelectDialog(this, R.style.no_frame_dialog, channels, classificationView).setCallback(this);
                break;
            case R.id.agreed:
                startActivity(new Intent(this, AboutActivity.class).putExtra("titleName", getResources().getString(R.string.app_name) + "协议"));
                break;
            case R.id.image_icon:
                // If either permission check returns false the click ends there, and the user has
                // to tap again once permission is granted.
                if (!permissionHelper.requestStoragePermission(this)) return;
                //请求相机权限
                if (!permissionHelper.requestCameraPermission(this)) return;
                // The picker is limited to one image with cropping on, and it answers with the
                // REQUEST_CROP result code.
                startActivityForResult(new Intent(this, SelectPictureActivity.class).putExtra("intent_max_num", 1).putExtra("crop", true),
                        IMAGE_REQUEST_CODE);
                break;
            case R.id.submit:
                // Fields are checked in order (image, name, category), and only the first missing
                // one is reported.
                if (agreed) {
                    if (TextUtils.isEmpty(imagePath)) {
                        ToastUtils.showToast(getApplicationContext(), "请上传头像图片");
                    } else if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
                        ToastUtils.showToast(getApplicationContext(), "请填写社群名称");
                    } else if (TextUtils.isEmpty(groupTypeId)) {
                        ToastUtils.showToast(getApplicationContext(), "请选择分类");
                    } else {
                        EventLogger.logEvent(this,"CreateForum");
                        // Only the image is sent here; the create request is chained from the
                        // upload reply.
                        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.imageUploadUrl);
                        httpRequests.postFiles(new HttpParams(), new File(imagePath), null, new ImageUploadCallback(this, String.class));
                    }
                }
                break;
        }
    }

    @Override
    public void onChannelPicked(String classification, String groupTypeId) {
        this.groupTypeId = groupTypeId;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, such as from a cancelled screen, leaves every field unchanged.
        if (data != null) {
            if (SelectPictureActivity.REQUEST_CROP == resultCode && requestCode == IMAGE_REQUEST_CODE) {
                imagePath = data.getStringExtra("PORTRAIT_FILE_PATH");
                Log.e("selectedPicture", imagePath);
                ImageLoader.loadImage(AppContext.getInstance(), imagePath, iconView, R.drawable.pic_lvyou);
            } else if (requestCode == LOCATION_REQUEST_CODE) {
                address = data.getStringExtra("address");
                lat = data.getDoubleExtra("lat", 0);
                lng = data.getDoubleExtra("lng", 0);
                locationView.setText(address);
            }
        }
    }

    /**
     * Inflates a new view on each call, and the hint shows the name currently displayed.
     */
    public void showNameDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_item, null);
        nameInput = (EditText) dialogView.findViewById(R.id.edit_nickname);
        nameInput.setHint(nameView.getText().toString());

        new AlertDialog.Builder(this).setTitle("请输入社群名称").setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or blank entry shows a toast and leaves the displayed name as it was.
                if (!TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    // The trimmed name must be 1..20 characters; more than 20 is refused.
                    if (nameInput.getText().toString().trim().length() > 20) {
                        ToastUtils.showToast(AppContext.getInstance(), "不能超过20个字");
                    } else {
                        nameView.setText(nameInput.getText().toString().trim());
                    }
                } else {
                    ToastUtils.showToast(AppContext.getInstance(), "请输入社群名称");
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Turns the category list reply into the default choice.
     */
    private class ChannelListCallback<T> extends JsonCallback<T> {

        public ChannelListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // t is cast to the list type given through the TypeToken in init; for example, if the
            // first category's second-level list starts with an entry named "A" with id "5", the
            // label reads "A" and groupTypeId becomes "5", so submit works without opening the
            // dialog.
            channels = (List<ChannelBean>) t;
            classificationView.setText(channels.get(0).getSecond().get(0).getName());
            groupTypeId = channels.get(0).getSecond().get(0).getId();
        }
    }

    /**
     * Handles the reply to the create request; the reply body itself is not read.
     */
    private class CreateCallback<T> extends ActivityCallback<T> {

        public CreateCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), "创建成功", Toast.LENGTH_SHORT).show();
            if (isReturn) {
                // Result code 203 with toChange=true goes back to the caller that asked for
                // isReturn.
                setResult(203, new Intent().putExtra("toChange", true));
            } else {
                startActivity(new Intent(CreateChannelActivity.this, MyChannelActivity.class));
            }
            // Reloads the category fragment's channels when a static instance of it exists.
            if (CaegoryFragment.instance != null) {
                CaegoryFragment.instance.loadChannels();
            }
            PersonBeen personBeen = AppContext.getInstance().getPersonBeen();
            // The unused count is kept as a string, so it is parsed, lowered and written back, for
            // example "3" becomes "2".
            personBeen.setUnused_num("" + (Integer.parseInt(personBeen.getUnused_num()) - 1));
            finish();
        }
    }

    /**
     * Handles the icon upload and chains the create request.
     */
    private class ImageUploadCallback<T> extends ActivityCallback<T> {

        public ImageUploadCallback(Activity activity, Class<T> clazz) {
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
            // If the reply does not parse or has no image_path, logoUrl keeps its earlier value
            // ("" at first), and createChannel still runs.
            try {
                JSONObject jsonObject = new JSONObject(t.toString());
                logoUrl = jsonObject.getString("image_path");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            createChannel();
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // Upload progress is only written to the log.
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

}
