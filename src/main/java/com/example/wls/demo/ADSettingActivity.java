/*
 * Lets the user build a grid of pictures. A click on the cell just past the last picture opens a
 * picker, and the picked paths are appended to imagePaths and shown at once. Those paths are then
 * compressed one by one on a worker thread, and each result is added to imageFiles on the main
 * thread. A click on a picture asks for confirmation and removes it from both lists at the same
 * index. The handler shows a spinner when compression starts, and dismissProgress hides it after
 * the last picture.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.adapter.PictureGridAdapter;

import app.dialog.ChannelSelectDialog;

import base.BaseActivity;

import com.bds.gzs.app.R;

import imagelib.ImageCompressor;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ADSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, ChannelSelectDialog.ChannelCallback {

    /**
     * Request code passed to the picker; onActivityResult does not compare it, so any OK result
     * carrying the picture extra is handled.
     */
    private static final int pictureRequestCode = 0x00;
    private GridView gridView;
    private PictureGridAdapter imageAdapter;
    /**
     * Paths shown in the grid; the adapter is built over this list, so changes appear after
     * notifyDataSetChanged or a rebind.
     */
    private List<String> imagePaths;
    /**
     * Compressed files, filled asynchronously and removed at the same index as imagePaths, so the
     * two lists are kept aligned by position.
     */
    private List<File> imageFiles;
    /**
     * Replaced with a new dialog each time the handler receives a message.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getViewResid() {
        return R.layout.activity_ad_setting;
    }

    @Override
    protected void init() {
        super.init();
        imagePaths = new ArrayList<>();
        imageFiles = new ArrayList<>();
        // Scrolls the containing view back to the top when the screen opens.
        findViewById(R.id.scrollview).scrollTo(0, 0);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title_view)).setText(getString(R.string.ad_setting));

        gridView = (GridView) findViewById(R.id.gridview);
        imageAdapter = new PictureGridAdapter(imagePaths);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        imageAdapter.notifyDataSetChanged();

    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // An index equal to the list size means the click fell past the last picture, which this
        // code treats as a request to add more; the picker is told to allow at most 10. Example:
        // with 3 paths, positions 0 to 2 are pictures and position 3 opens the picker.
        if (position == imagePaths.size()) {
            startActivityForResult(new Intent(this,
                    SelectPictureActivity.class).putExtra("intent_max_num",
                    10)
                    .putExtra("picture", true), pictureRequestCode);
        } else if (position < imagePaths.size()) {
            // Deletion needs confirmation; position is final so the listener can use it after the
            // dialog closes.
            new AlertDialog.Builder(this).setTitle(
                    "确定删除这张图片？")
                    .setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    imagePaths.remove(position);
                                    // A picture still compressing has no file yet.
                                    if (position < imageFiles.size()) imageFiles.remove(position);
                                    imageAdapter.notifyDataSetChanged();
                                    Log.e("imgUrlList", "" + imageFiles.size());
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves both lists unchanged.
        if (data != null && resultCode == RESULT_OK) {
            @SuppressWarnings("unchecked")
            ArrayList<String> selectedPictures = (ArrayList<String>) data
                    .getSerializableExtra("intent_selected_picture");

            if (selectedPictures != null) {
                Log.e("selectedPicture", selectedPictures.toString());
                // Appended, so new pictures follow the existing ones in the grid.
                imagePaths.addAll(selectedPictures);
                // Setting the adapter again makes the grid redraw with the appended paths.
                gridView.setAdapter(imageAdapter);

                // Only the newly picked paths are compressed, not the whole list.
                compressImages(selectedPictures);
            }

        }
    }

    // Shows the compression progress dialog when a message arrives
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created while the activity is constructed, so this runs on the main
            // thread; the message content is ignored and a fresh dialog is built each time.
            progressDialog = new ProgressDialog(ADSettingActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Taps outside do not close it; it stays until dismissProgress.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("图片正在压缩...");
            progressDialog.show();
        }
    };

    /**
     * Does nothing when no dialog was built or it is already closed, so it can be called more than
     * once.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Required by ChannelSelectDialog.ChannelCallback; a picked channel causes no action here.
     */
    @Override
    public void onChannelPicked(String defChannelUid, String defChannelName) {

    }

    private void compressImages(final ArrayList<String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread its own looper, which is quit and run at the end of run.
                Looper.prepare();
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // Only the first iteration sends the message that shows the spinner.
                        if (i == 0) handler.sendMessage(new Message());
                        // Added on the main thread, and only while the picture is still chosen.
                        final String path = paths.get(i);
                        // Compression runs here, off the main thread, one picture at a time.
                        final File file = ImageCompressor.compress(path, 220);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imagePaths.contains(path)) imageFiles.add(file);
                            }
                        });

                        // Hides the spinner after the last picture is compressed. Example: with
                        // three paths it is hidden at i = 2, before the final pause.
                        if (i == paths.size() - 1) dismissProgress();

                        // One-second pause after each picture, so a batch of n pictures takes at
                        // least n seconds.
                        Thread.sleep(1000);
                        // With a single picture, dismissProgress runs a second time after the
                        // pause and then does nothing.
                        if (paths.size() == 1) dismissProgress();
                    } catch (InterruptedException e) {
                        // An interrupted pause is logged and the loop moves on to the next
                        // picture.
                        e.printStackTrace();
                    }
                }

                // Quit first, so Looper.loop returns and the thread ends.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

}
