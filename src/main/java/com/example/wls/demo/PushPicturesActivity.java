/*
 * Lets the user choose up to nine pictures and a title, then publishes them as one post with the
 * device's location. Picked paths go into imagePaths, and compressPictures turns each one into a
 * compressed file in imageFiles on a worker thread. The publish button uploads all the files in
 * one request only when every picture has a file. UploadCallback reads the returned image_path and
 * calls publishArticle, and PublishCallback updates other open screens and offers sharing. finish
 * stores a draft unless the post went out, and startLocation fills the coordinates that
 * publishArticle sends.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.PublishPictureAdapter;

import app.dialog.ProgressDialogHelper;
import app.dialog.SharePlatformDialog;

import app.update.PermissionChecker;

import base.BaseActivity;

import bean.AritcleListBean;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.gzs.app.R;
import com.hyphenate.easeui.db.PushCacheHelper;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.umeng.socialize.UMShareAPI;

import fragment.RefreshPageFragment;

import httputils.callback.JsonCallback;

import httputils.request.HttpRequests;

import imagelib.ImageCompressor;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConfig;
import util.FileCleaner;
import util.KeyboardUtils;
import util.SettingsStore;
import util.ToastUtils;

public class PushPicturesActivity extends BaseActivity implements SharePlatformDialog.ShareCallback {

    /**
     * Request code for the picture picker; onActivityResult does not compare against it and relies
     * on resultCode and the selected-picture extra instead.
     */
    private static final int REQUEST_PICK = 0;

    private EditText titleEdit;
    private GridView gridView;
    private TextView countText;
    private LinearLayout pushLayout;
    private PublishPictureAdapter imageAdapter;
    /**
     * Read from the classify_id extra; sent as group_id when publishing and saved with a draft.
     */
    private String groupId;
    /**
     * imagePaths feeds the grid and imageFiles holds the compressed files for upload; deleting by
     * position assumes both lists hold the same picture at the same index. Both are touched only
     * on the main thread.
     */
    private List<String> imagePaths;
    private List<File> imageFiles;

    @Override
    protected int getViewResid() {
        return R.layout.activity_push_pictures;
    }

    @Override
    public void init() {
        // Keeps the keyboard closed on entry even when a title is prefilled from the intent.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        titleEdit = (EditText) findViewById(R.id.push_title);
        groupId = getIntent().getStringExtra("classify_id");
        ((TextView) findViewById(R.id.title_view)).setText("图片");
        gridView = (GridView) findViewById(R.id.img_grid_view);
        imagePaths = new ArrayList<>();
        imageAdapter = new PublishPictureAdapter(imagePaths);
        gridView.setAdapter(imageAdapter);
        imageFiles = new ArrayList<>();
        countText = (TextView) findViewById(R.id.id_number_tv);
        pushLayout = (LinearLayout) findViewById(R.id.push_lin);
        titleEdit.setText(getIntent().getStringExtra("title"));
        // Uses the same extra key that the picker returns, so a caller can open this screen with
        // pictures already chosen, as a reopened draft does.
        ArrayList<String> selectedPicture = (ArrayList<String>) getIntent().getSerializableExtra("intent_selected_picture");
        if (selectedPicture != null) {
            imagePaths.addAll(selectedPicture);
            gridView.setAdapter(imageAdapter);
            imageAdapter.setItems(imagePaths);
            // Compression starts at once, so the files are usually ready before the user taps
            // publish.
            compressPictures(selectedPicture);
        }
        initPublishButton();
        startLocation();

        // Position 9 shows the nine-picture limit first. A position equal to imagePaths.size() is
        // treated as the add cell, and a lower position asks to delete that picture; e.g. with 3
        // pictures, tapping position 3 opens the picker with intent_max_num 6.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if (position == 9) {
                    Toast.makeText(AppContext.getInstance(), "最多9张", Toast.LENGTH_SHORT).show();
                } else if (position == imagePaths.size() && imagePaths.size() <= 9) {

                    PermissionChecker permissionChecker = new PermissionChecker();
                    // The picker opens only when both permission checks return true; otherwise
                    // this tap does nothing more.
                    if (permissionChecker.requestStoragePermission(PushPicturesActivity.this)
                            && permissionChecker.requestCameraPermission(PushPicturesActivity.this)) {
                        startActivityForResult(new Intent(PushPicturesActivity.this, SelectPictureActivity.class)
                                .putExtra("intent_max_num", 9 - imagePaths.size())
                                .putExtra("picture", true), REQUEST_PICK);
                    }
                } else if (imagePaths.size() <= 9) {
                    new AlertDialog.Builder(PushPicturesActivity.this)
                            .setTitle("确定删除这张图片？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A picture still compressing has no file yet; its file is
                                    // skipped once it arrives, as its path is gone.
                                    imagePaths.remove(position);
                                    if (position < imageFiles.size()) {
                                        imageFiles.remove(position);
                                    }
                                    imageAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                }
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw title length, spaces included, while the published content is
                // trimmed.
                countText.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A reopened draft's title was set before the watcher was added.
        countText.setText(titleEdit.length() + "");
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void initPublishButton() {
        ((TextView) findViewById(R.id.bt_right_tv)).setText(getString(R.string.push));
        findViewById(R.id.bt_right_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the soft keyboard, if it is showing, before the toast or upload dialog
                // appears.
                KeyboardUtils keyboardUtils = new KeyboardUtils(PushPicturesActivity.this, pushLayout);
                if (keyboardUtils.isKeyboardShown()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) PushPicturesActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Publishing needs at least one compressed file and none still compressing; a
                // title alone is refused.
                if (imageFiles.size() < imagePaths.size()) {
                    // E.g. 3 paths with 2 files so far means one picture is still compressing, so
                    // publishing waits.
                    Toast.makeText(AppContext.getInstance(), "图片正在压缩...", Toast.LENGTH_SHORT).show();
                } else if (imageFiles.size() > 0) {
                    uploadImage();
                } else {
                    Toast.makeText(AppContext.getInstance(), getString(R.string.content_null), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void uploadImage() {
        HttpRequests request = new HttpRequests(ApiConfig.Urls.imageUploadUrl);
        // Sends every compressed file in a single multipart request with no single-file argument;
        // the reply goes to UploadCallback.
        request.postFiles(new HttpParams(), null, imageFiles, new UploadCallback(String.class));
    }


    /**
     * Builds the post from the trimmed title and the uploaded image path. Type is 2 whenever
     * imagePath is non-empty, whatever the title, and 1 otherwise; e.g. an empty title with path
     * "p" gives 2, and the title "hi" with an empty path gives 1.
     */
    private void publishArticle(String imagePath) {
        String title = titleEdit.getText().toString().trim();
        HttpRequests request = new HttpRequests(ApiConfig.Urls.postThreadUrl);
        HttpParams params = new HttpParams();
        //1 只发文字
        //2 图文
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(imagePath)) {
            params.put("type", "2");
        } else if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(imagePath)) {
            params.put("type", "2");
        } else {
            params.put("type", "1");
        }
        params.put("group_id", groupId);
        params.put("content", title);
        // Both coordinates stay 0.0 until LocationReceiver gets a fix, and stay 0.0 if location
        // permission was refused.
        params.put("lng", String.valueOf(longitude));
        params.put("lat", String.valueOf(latitude));
        params.put("image_url", imagePath);
        request.postParams(params, new PublishCallback(AritcleListBean.class), false);
    }

    /**
     * Back goes through the overridden finish, so leaving this way can save a draft.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is passed to the share SDK first; picked pictures are taken
        // only on RESULT_OK.
        if (data != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                ArrayList<String> selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                if (selectedPicture != null) {
                    Log.e("selectedPicture", selectedPicture.toString());
                    // New paths are appended after existing ones, and only this new batch is
                    // compressed, so file order keeps matching path order.
                    imagePaths.addAll(selectedPicture);
                    gridView.setAdapter(imageAdapter);
                    imageAdapter.setItems(imagePaths);
                    compressPictures(selectedPicture);
                }
            }
        }
    }

    /**
     * Created with the main thread's looper when the activity is built, so its messages and the
     * runnables posted from compressPictures run on the main thread. Each message builds and shows
     * a fresh spinner and replaces the stored reference.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog = new ProgressDialog(PushPicturesActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("图片正在压缩...");
            progressDialog.show();

        }
    };

    /**
     * Shared by the handler, which creates it, and dismissProgress, which the compression thread
     * calls.
     */
    private ProgressDialog progressDialog;

    /**
     * Does nothing when no spinner was created or it has already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Compresses each path off the main thread and appends the file to imageFiles, on the main
     * thread, in the same order as the paths, unless the picture was deleted meanwhile.
     */
    private void compressPictures(final ArrayList<String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a looper, which lets it call into the
                // dialog dismissal from the loop; it is quit before Looper.loop at the end.
                Looper.prepare();
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // Only the first picture of a batch requests the spinner.
                        if (i == 0) {
                            handler.sendMessage(new Message());
                        }
                        final String path = paths.get(i);
                        // The worker does the compression; the file is handed to the main thread
                        // by handler.post, so imageFiles is only changed there.
                        final File file = ImageCompressor.compress(path, 220);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the file when the user deleted its path while it was
                                // compressing.
                                if (imagePaths.contains(path)) {
                                    imageFiles.add(file);
                                }
                            }
                        });
                        // Closes the spinner after the last picture of the batch; for a
                        // one-picture batch it is also closed again after the pause below.
                        if (i == (paths.size() - 1)) {//证明转换完成
                            dismissProgress();
                        }
                        // Pauses one second after each picture, so a batch of n pictures takes at
                        // least n seconds.
                        Thread.sleep(1000);
                        if (paths.size() == 1) {
                            dismissProgress();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Quit first, so Looper.loop returns and this thread ends after compression.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();

    }

    /**
     * Builds the shared upload dialog in its constructor; onBefore shows it and onAfter hides it,
     * so the dialog lasts exactly as long as the upload request.
     */
    private class UploadCallback<T> extends JsonCallback<T> {
        public UploadCallback(Class<T> clazz) {
            super(clazz);
            ProgressDialogHelper.getProgressDialog(PushPicturesActivity.this, "正在上传");
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            ProgressDialogHelper.show();
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            ProgressDialogHelper.dismiss();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
            // The raw response body is read as JSON; a missing image_path field is logged and
            // told to the user, and no post is created.
            String result = t.toString();
            // getString throws JSONException when image_path is absent, as does a body that is not
            // a JSON object; both land in the catch.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String imageUrl = jsonObject.getString("image_path");
                publishArticle(imageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AppContext.getInstance(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The message comes from JsonCallback's getErrorMessage after the base class handles
            // the error.
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    /**
     * Handles the create-post reply; a success leads through the share dialog to onShareFinished
     * and finish.
     */
    private class PublishCallback<T> extends JsonCallback<T> {
        public PublishCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            final AritcleListBean article = (AritcleListBean) t;
            Toast.makeText(AppContext.getInstance(), getString(R.string.upload_s), Toast.LENGTH_SHORT).show();
            // Set before any finish call, so the successful post is not also saved as a draft.
            pushed = true;
            setResult(RESULT_OK, new Intent().putExtra("isPush", true));
            // Reaches other screens through their static instances, and only when they exist, so
            // the new post appears without a reload.
            if (ChannelDetailActivity.instance != null)
                ChannelDetailActivity.instance.refresh();
            if (RefreshPageFragment.instance != null) {
                RefreshPageFragment.instance.addArticle(article);
            }
            // The share offer closes the screen through onShareFinished.
            new SharePlatformDialog(PushPicturesActivity.this, R.style.no_frame_dialog, article.getShare_url(),
                    imageFiles.get(0).getPath(), article.getSketch(), 1).setCallback(PushPicturesActivity.this);
        }
    }


    /**
     * Set once the post is published; a screen left before that keeps its title and pictures as a
     * draft (PushCache, keyed by the time it was first saved), and tells the draft box to reload.
     */
    private boolean pushed;

    @Override
    public void finish() {
        String title = titleEdit.getText().toString().trim();
        // A draft is saved only when nothing was published and there is a non-blank title or at
        // least one picture. Paths are joined with commas, and current_time from the intent, or
        // now, keys the entry so the same draft is replaced when saved again.
        if (!pushed && (title.length() > 0 || imagePaths.size() > 0)) {
            new PushCacheHelper(this).intsertPush(SettingsStore.getInstance().getUserPhone(), title, TextUtils.join(",", imagePaths),
                    null, groupId, getIntent().getLongExtra("current_time", System.currentTimeMillis()));
            setResult(RESULT_OK, new Intent().putExtra("isUpdate", true));
        }
        super.finish();
    }

    @Override
    public void onShareFinished(int result) {
        // Clears the cropImg folder under external storage once sharing ends, whatever the result,
        // then closes the screen.
        FileCleaner.deleteDirectory(new File(Environment.getExternalStorageDirectory(), "/bendishuo/cropImg/"));

        finish();

    }


    /**
     * Requests one high-accuracy fix in bd09ll coordinates; when the permission check returns
     * false, no client is made and the coordinates keep their defaults.
     */
    private void startLocation() {
        PermissionChecker checker = new PermissionChecker();
        if (!checker.requestLocationPermission(this)) {
            return;
        }
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener); // 注册监听类
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位
        option.setCoorType("bd09ll");  // 百度类型坐标系
        // 只定位一次
        option.setScanSpan(0);
        //设置需要地址信息
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        locationClient.start();// 开始定位

    }

    /**
     * Null when startLocation returned early, which is why onDestroy checks it.
     */
    public LocationClient locationClient = null; // 定位SDK的核心类
    public BDLocationListener locationListener = new LocationReceiver();// 定位监听函数类

    private double longitude;
    private double latitude;

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored; otherwise the fix updates both the fields that
            // publishArticle reads and the values held in SettingsStore.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                SettingsStore.getInstance().setLat(latitude);
                SettingsStore.getInstance().setLng(longitude);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the client only when startLocation created one.
        if (locationClient != null) {
            locationClient.stop();// -- stop location service
        }
        super.onDestroy();
    }
}
