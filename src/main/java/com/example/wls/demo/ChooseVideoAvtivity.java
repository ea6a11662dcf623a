/*
 * Lets the user pick a local video from the device media store in a grid and hand it on for
 * upload. init reads "classify_id" and shows the list from MediaStoreVideoProvider through a
 * VideoAdapter. Tapping a video that has a path sends its thumbnail path, video path and the
 * classify id to PushVideoActivity and closes this screen; a video without a path only shows a
 * toast.
 */
package com.example.wls.demo;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.adapter.VideoAdapter;

import base.BaseActivity;

import com.bds.gzs.app.R;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtils;

import videoutils.MediaStoreVideoProvider;
import videoutils.Video;

public class ChooseVideoAvtivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private VideoAdapter adapter;
    private List<Video> videos;
    private String classifyId;

    /**
     * Turns off the base activity's swipe-back for this screen.
     */
    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected int getViewResid() {
        return R.layout.activity_choose_video;
    }

    @Override
    protected void init() {
        super.init();

        TextView titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText("选择小视频");
        classifyId=getIntent().getStringExtra("classify_id");
        videos=new ArrayList<>();
        // This is the same list the adapter shows, so a grid position in onItemClick indexes
        // straight into it.
        videos=new MediaStoreVideoProvider(getApplicationContext()).getVideos();
        gridView= (GridView) findViewById(R.id.recyclerView);
        adapter=new VideoAdapter(this,videos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);


    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Video video = videos.get(position);
        if (!TextUtils.isEmpty(video.getPath())) {
            // When there is no thumbnail yet, the adapter is asked to create one before
            // getVideopng is read for the intent.
            if (video.getVideopng() == null) {
                adapter.createThumbnail(video);
            }
            // intent is the field inherited from BaseActivity, reused here to start the upload
            // screen.
            intent.setClass(this, PushVideoActivity.class);
            intent.putExtra("pngUrl", video.getVideopng() );
            intent.putExtra("videoUrl", video.getPath());
            intent.putExtra("classify_id", classifyId);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.showToast(AppContext.getInstance(), "该视频无法上传！");
        }

    }

}
