/*
 * Shows a recorded video with its cover and a title field, and publishes them as a type 3 post
 * with the device's location. The publish button passes the local video and cover to
 * VideoAudioMuxer. setVideoPath, reachable through the static instance, stores the uploaded video
 * URL and starts the cover upload. UploadCallback takes the returned image_path and calls
 * publishVideo, and PublishCallback updates other screens, deletes the recording folder and closes
 * the screen. finish saves a draft unless the post went out.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ProgressDialogHelper;

import base.BaseActivity;

import bean.AritcleListBean;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.gzs.app.R;
import com.bumptech.glide.Glide;
import com.hyphenate.easeui.db.PushCacheHelper;
import com.lzy.okhttputils.model.HttpParams;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import fragment.RefreshPageFragment;

import httputils.callback.JsonCallback;

import httputils.request.HttpRequests;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import teltaro.ui.muxer.VideoAudioMuxer;

import util.ApiConfig;
import util.FileCleaner;
import util.SettingsStore;
import util.ToastUtils;

import app.update.PermissionChecker;

public class PushVideoActivity extends BaseActivity {

    private EditText titleEdit;
    private TextView countText;
    private String classifyId;
    private String videoUrl;
    private String coverUrl;
    /**
     * Empty until setVideoPath runs; publishVideo sends this value as video_url.
     */
    private String videoUploadUrl = "";

    @Override
    protected int getViewResid() {
        return R.layout.activity_push_video;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        // Static handle cleared in onDestroy, so it is non-null only while this screen exists.
        instance = this;
        coverUrl = getIntent().getStringExtra("pngUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");
        classifyId = getIntent().getStringExtra("classify_id");
        titleEdit = (EditText) findViewById(R.id.push_title);
        countText = (TextView) findViewById(R.id.id_number_tv);
        titleEdit.setText(getIntent().getStringExtra("title"));
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.video_png);
        // The cover thumbnail is attached only when the player accepts the video URL.
        boolean  isSuccess = videoPlayer.setUp(videoUrl, true, null, "");
        if (isSuccess) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            // coverUrl is a local file path, loaded center-cropped into the thumbnail.
            Glide.with(this).load(new File(coverUrl)).centerCrop().into(imageView);
            videoPlayer.setThumbImageView(imageView);
        }
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);

        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setLockLand(true);
        videoPlayer.setShowFullAnimation(false);
        ((TextView) findViewById(R.id.bt_right_tv)).setText(getString(R.string.push));
        ((TextView) findViewById(R.id.title_view)).setText("小视频");

        startLocation();
    }

    /**
     * Only videoUploadUrl is kept; the post is created later, once the cover upload returns.
     */
    public void setVideoPath(String videoPath, String videoUploadUrl) {
        this.videoUploadUrl = videoUploadUrl;
        uploadCover();
    }

    private void uploadCover() {
        HttpRequests request = new HttpRequests(ApiConfig.Urls.imageUploadUrl);
        // Uploads just the cover file, with a null file list, to the same image endpoint that the
        // picture screen uses.
        request.postFiles(new HttpParams(), new File(coverUrl), null, new UploadCallback(String.class));
    }

    /**
     * Always sends type 3, with the uploaded cover as image_url and the uploaded video as
     * video_url.
     */
    private void publishVideo(String imageUrl, String videoUrl) {
        String title = titleEdit.getText().toString().trim();
        HttpRequests request = new HttpRequests(ApiConfig.Urls.postThreadUrl);
        HttpParams params = new HttpParams();
        //3 视频
        params.put("type", "3");
        params.put("group_id", classifyId);
        params.put("content", title);
        // Coordinates are 0.0 when no location fix has arrived or location permission was refused.
        params.put("lng", String.valueOf(longitude));
        params.put("lat", String.valueOf(latitude));
        params.put("image_url", imageUrl);
        params.put("video_url", videoUrl);
        request.postParams(params, new PublishCallback(AritcleListBean.class), false);
    }


    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw title length, while the published content is trimmed.
                countText.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A reopened draft's title was set before the watcher was added.
        countText.setText(titleEdit.length() + "");
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // Publishing starts here with muxing the local video and cover paths; no network
                // request is made until setVideoPath is called.
                VideoAudioMuxer muxer = VideoAudioMuxer.instance();
                muxer.startVideoAudioMuxer(this, videoUrl, coverUrl);
                break;
        }
    }


    /**
     * Calls ProgressDialogHelper.dismiss on the paths that end the flow here, a parse failure or
     * an upload error; a successful parse hands over to publishVideo instead.
     */
    private class UploadCallback<T> extends JsonCallback<T> {
        public UploadCallback(Class<T> clazz) {
            super(clazz);
        }


        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
            String result = t.toString();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String imageUrl = jsonObject.getString("image_path");
                // Chains the second request: cover URL from this reply plus the video URL stored
                // by setVideoPath.
                publishVideo(imageUrl, videoUploadUrl);
            } catch (JSONException e) {
                // No publish follows, so the user is told here.
                e.printStackTrace();
                Toast.makeText(AppContext.getInstance(), "上传失败", Toast.LENGTH_SHORT).show();
                ProgressDialogHelper.dismiss();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
            ProgressDialogHelper.dismiss();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    private class PublishCallback<T> extends JsonCallback<T> {
        public PublishCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // Closes the shared dialog after the publish request ends, whether it succeeded or
            // failed.
            ProgressDialogHelper.dismiss();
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
            // Set before finish, so a published video is not also saved as a draft.
            pushed = true;
            setResult(RESULT_OK, new Intent().putExtra("isPush", true));
            if (ChannelDetailActivity.instance != null)
                ChannelDetailActivity.instance.refresh();

            // Deletes the recording folder under external storage only after a successful publish.
            FileCleaner.deleteDirectory(new File(Environment.getExternalStorageDirectory(), "/bendishuo/record/"));
            if (RefreshPageFragment.instance != null) {
                RefreshPageFragment.instance.addArticle(article);
            }
            finish();
        }
    }


    public static PushVideoActivity instance = null;

    /**
     * Set once the post is published; a screen left before that keeps its title, video and cover
     * as a draft (PushCache, keyed by the time it was first saved), and tells the draft box to
     * reload.
     */
    private boolean pushed;

    @Override
    public void finish() {
        // Unlike the picture screen, a draft is saved on every exit before publishing, even with
        // an empty title, storing the video path, the cover path and the current_time key.
        if (!pushed) {
            new PushCacheHelper(this).intsertPush(SettingsStore.getInstance().getUserPhone(), titleEdit.getText().toString().trim(),
                    videoUrl, coverUrl, classifyId, getIntent().getLongExtra("current_time", System.currentTimeMillis()));
            setResult(RESULT_OK, new Intent().putExtra("isUpdate", true));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        if (locationClient != null) {
            locationClient.stop();// -- stop location service
        }
        // Releases all player instances and the preview media player when the screen goes away.
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
    }

    private void startLocation() {
        PermissionChecker checker = new PermissionChecker();
        // When the permission check returns false, no client is made and the coordinates keep
        // their defaults.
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

    public LocationClient locationClient = null; // 定位SDK的核心类
    public BDLocationListener locationListener = new PushVideoActivity.LocationReceiver();// 定位监听函数类
    private StandardGSYVideoPlayer videoPlayer;
    private double longitude;
    private double latitude;

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored; otherwise the fix updates both publishVideo's fields and
            // the values held in SettingsStore.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                SettingsStore.getInstance().setLat(latitude);
                SettingsStore.getInstance().setLng(longitude);
            }
        }

    }

}
