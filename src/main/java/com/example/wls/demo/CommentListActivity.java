/*
 * Shows a paged list of comments on one thread and a bottom bar for posting text, emoji and up to
 * three pictures. loadData posts the thread id, page and sort order, and CommentListCallback
 * merges each page into the shared comments list. Refresh, a sort change and a return from the
 * detail screen set pageIndex back to 1, load-more raises it, and a failed later page lowers it
 * again. Picked pictures are compressed on a worker thread into selectedPictureFiles. On send,
 * uploadNextPicture and UploadCallback upload them one at a time and append an image tag per
 * upload to content before submitComment runs. CommentPostCallback then clears the input and
 * picture state and puts the new comment at the top.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.CommentListBean;

import app.adapter.CommentListAdapter;
import app.dialog.DiscussEditDialog;
import app.dialog.ProgressDialogHelper;
import app.update.PermissionChecker;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.emoji.Emoji;
import com.hyphenate.easeui.emoji.EmojiUtil;
import com.hyphenate.easeui.emoji.FaceFragment;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import fragment.MineFragment;

import imagelib.ImageCompressor;
import imagelib.ImageLoader;
import imagelib.SelectPictureActivity;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConfig;
import util.DensityUtils;
import util.KeyboardUtils;
import util.SettingsStore;
import util.ToastUtils;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * Acts as its own listener for the sort checkbox, login success, emoji panel events, load-more,
 * item clicks and pull-to-refresh.
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener,LogonDialog.OnSuccessListener,
        FaceFragment.OnEmojiClickListener,MyRecyclerView.LoadMoreListener,RecyclerListeners.ItemClickListener,
        SwipeRefreshHelper.RefreshCallback{
    /**
     * Used as the request code when opening the detail screen, while onActivityResult compares it
     * against the result code instead.
     */
    public static final int REQUEST_COMMENT_DETAIL = 123;
    private TextView sendTextView;
    /**
     * One-based page number sent as "page"; the value 1 also tells CommentListCallback to replace
     * the list rather than append to it.
     */
    private int pageIndex = 1;
    /**
     * Either "0" or "1", following the checked state of timeCheckBox, and sent as "sort".
     */
    private String sortOrder = "0";
    private LinearLayout discussLayout;
    private EditText commentEdit;
    private String articleId;
    private LinearLayout emptyLayout;
    /**
     * The same list object is handed to the adapter constructor and to setData, and it is changed
     * in place by the callbacks.
     */
    private List<CommentListBean> comments;
    private MyRecyclerView recyclerView;
    private CommentListAdapter commentAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout loadingLayout;
    /**
     * Read from the "isOpen" intent extra; true makes init open the comment dialog right away.
     */
    private boolean isOpen = false;
    private LinearLayout pictureLayout;
    private ImageView chooseImageView;
    private FrameLayout emojiContainer;
    /**
     * Request code for the picture picker, checked together with RESULT_OK in onActivityResult.
     */
    private static final int REQUEST_SELECT_PICTURE = 4;
    /**
     * Paths are added as soon as the picker returns, and files only after each one is compressed,
     * so there are fewer files than paths while compression is still running.
     */
    private List<String> selectedPicturePaths;
    private List<File> selectedPictureFiles;
    private PermissionChecker permissionHelper;
    /**
     * Text of the comment being posted; each finished picture upload appends an "[img:aid]" tag to
     * it.
     */
    private String content = "";//输入的内容
    /**
     * Created with the no-argument Handler during construction, so it runs on the main thread. It
     * is used both to show the spinner when a message arrives and to run file-list updates posted
     * from the compression thread.
     */
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //进度条
            super.handleMessage(msg);
            // Each message builds a new dialog and stores it in progressDialog, which is the one
            // dismissProgress checks.
            progressDialog = new ProgressDialog(CommentListActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("图片正在压缩...");
            progressDialog.show();
        }
    };
    private ProgressDialog progressDialog;

    @Override
    protected int getViewResid() {
        return R.layout.activity_list_comment;
    }

    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        loadData();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void init() {
        super.init();
        permissionHelper = new PermissionChecker();
        selectedPicturePaths = new ArrayList<>();
        selectedPictureFiles = new ArrayList<>();
        pictureLayout = (LinearLayout) findViewById(R.id.detail_img_linear);
        chooseImageView = (ImageView) findViewById(R.id.detail_choose_img);
        chooseImageView.setBackgroundResource(R.drawable.pic_choose);
        emojiContainer = (FrameLayout) findViewById(R.id.Container);
        FaceFragment faceFragment = FaceFragment.Instance();
        // Puts the emoji panel into the Container frame, which stays hidden until the emoji button
        // toggles it.
        getSupportFragmentManager().beginTransaction().add(R.id.Container, faceFragment).commit();
        pictureLayout.setVisibility(View.GONE);
        emojiContainer.setVisibility(View.GONE);
        sendTextView = (TextView) findViewById(R.id.send);
        isOpen = getIntent().getBooleanExtra("isOpen", false);
        emptyLayout = (LinearLayout) findViewById(R.id.content_null);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        ((TextView) findViewById(R.id.title_view)).setText(getString(R.string.comment_list));
        // The thread id goes into every list and reply request, and the author id goes to the
        // adapter and to the detail screen.
        articleId = getIntent().getStringExtra("id");
        authorId = getIntent().getStringExtra("author");
        comments = new ArrayList<>();
        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerDivider(this,
                LinearLayoutManager.HORIZONTAL));
        // Registers this activity so the list calls onLoadMore.
        recyclerView.setLoadingData(this);
        commentAdapter = new CommentListAdapter(this, comments, authorId);
        // The footer row reflects the state set by setNoMoreData in CommentListCallback.
        commentAdapter.setHasFooter(true);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setOnItemClickListener(this);
        discussLayout = (LinearLayout) findViewById(R.id.id_discuss_linear);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper ties the refresh layout to onRefresh; no reference to it is kept.
        new SwipeRefreshHelper(swipeRefreshLayout, this);
        commentEdit = (EditText) findViewById(R.id.detail_edit);
        // The add tile is inflated once and reused on every rebuild, so it has to exist before
        // refreshPictureViews first runs.
        addPictureView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic_linear, null);
        addPictureButton = (ImageView) addPictureView.findViewById(R.id.add_pic);
        refreshPictureViews();
        // 每第二次触摸输入框时收起表情面板
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            // The counter belongs to this one listener and counts every touch event, not just
            // taps. Returning false lets the EditText still handle the touch for focus and cursor.
            int count = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                count++;
                if (count == 2) {
                    if (emojiContainer.getVisibility() == View.VISIBLE) {
                        emojiContainer.setVisibility(View.GONE);
                    }
                    count = 0;
                }
                return false;
            }
        });
        timeCheckBox = (CheckBox) findViewById(R.id.btn_time);
        timeCheckBox.setOnClickListener(this);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_id);
        // Opened from a comment box: the bottom comment input comes up at once.
        if (isOpen) {
            // Text submitted from this dialog goes straight to submitComment, without the login
            // check or picture upload that send_btn goes through.
            DiscussEditDialog editDialog = new DiscussEditDialog(this, R.style.no_frame_dialog);
            editDialog.setListener(new DiscussEditDialog.SubmitListener() {
                @Override
                public void onSubmit(String text) {
                    content = text;
                    submitComment(text);
                }
            });
            editDialog.show();
        }

    }

    /**
     * Handles clicks by view id for back, the picture-row toggle, the emoji-panel toggle and send.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.detail_choose_img:
                // Showing or hiding the picture row also switches the chooser icon between its
                // checked and unchecked drawables.
                if (pictureLayout.getVisibility() == View.GONE) {
                    pictureLayout.setVisibility(View.VISIBLE);
                    chooseImageView.setBackgroundResource(R.drawable.pic_choose_check);

                } else {
                    pictureLayout.setVisibility(View.GONE);
                    chooseImageView.setBackgroundResource(R.drawable.pic_choose);
                }
                break;
            case R.id.detail_choose_emoji:
                if (emojiContainer.getVisibility() == View.VISIBLE) {
                    emojiContainer.setVisibility(View.GONE);
                } else {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
                // The soft keyboard is hidden whether the emoji panel is being opened or closed.
                KeyboardUtils.hideSoftInput(commentEdit, this);
                break;
            case R.id.send_btn:
                // The text is trimmed, so input that is only whitespace counts as empty.
                content = commentEdit.getText().toString().trim();
                if (SettingsStore.getInstance().getIsLogin()) {
                    // With pictures attached, the upload chain runs first and submitComment is
                    // reached only after the last picture, with image tags appended to content.
                    // Nothing is sent while some pictures are still compressing.
                    if (selectedPictureFiles.size() < selectedPicturePaths.size()) {
                        ToastUtils.showToast(AppContext.getInstance(), "图片正在压缩...");
                    } else if (!TextUtils.isEmpty(content) && selectedPictureFiles.size() > 0) {
                        uploadNextPicture();
                    } else if (!TextUtils.isEmpty(content) && selectedPictureFiles.size() == 0) {
                        submitComment(content);
                    } else if (TextUtils.isEmpty(content) && selectedPictureFiles.size() > 0) {
                        uploadNextPicture();
                    } else {
                        ToastUtils.showToast(AppContext.getInstance(), "请填写内容");
                    }
                } else {
                    // After a login, onSuccess only refreshes MineFragment, so the user has to
                    // press send again.
                    new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
        }
    }

    private CheckBox timeCheckBox;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_time:
                if (timeCheckBox.isChecked()) {
                    // Any change to the sort order reloads from page 1.
                    sortOrder = "1";
                } else {
                    sortOrder = "0";
                }
                pageIndex = 1;
                loadData();
                break;
        }
    }

    private String authorId;

    /**
     * The response is parsed as a List<CommentListBean> through the TypeToken and handled by
     * CommentListCallback.
     */
    private void loadData() {
        HttpParams params = new HttpParams();
        params.put("thread_id", articleId);
        params.put("page", String.valueOf(pageIndex));
        params.put("sort", sortOrder);
        new HttpRequests(ApiConfig.Urls.threadCommentListUrl).postParams(params, new CommentListCallback(new TypeToken<List<CommentListBean>>() {
        }.getType()), false);
    }

    @Override
    public void onSuccess() {
        if (MineFragment.instance != null) {
            MineFragment.instance.requestUserInfo();
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while a pull-refresh is running, so the page counter does not move
        // past a pending page-1 reload.
        if (!swipeRefreshLayout.isRefreshing()) {
            pageIndex += 1;
            loadData();
        }
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // The position indexes comments directly; the comment id and the author id are passed to
        // the detail screen.
        Intent intent = new Intent(this, CommentDetailActivtiy.class).putExtra("id", comments.get(position).getId()).putExtra("author", authorId);
        startActivityForResult(intent, REQUEST_COMMENT_DETAIL);
    }

    @Override
    public void onItemLongClick(View view, int position, Object data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need a non-null intent, so a result with no data triggers neither a reload
        // nor a picture update.
        if (null != data) {
            //点击评论跳转详情返回
            if (resultCode == REQUEST_COMMENT_DETAIL) {
                pageIndex = 1;
                loadData();
            }
            else if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_PICTURE) {
                // The picker returns its paths under "intent_selected_picture". They are added and
                // shown at once as thumbnails, and compression starts in the background.
                ArrayList<String> pictures = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                if (pictures != null) {
                    Log.e("selectedPicture", pictures.toString());
                    selectedPicturePaths.addAll(pictures);
                    refreshPictureViews();
                    compressPictures(pictures);
                }
            }
        }
    }

    /**
     * The parameter hides the content field. The reply response is parsed as a single
     * CommentListBean for CommentPostCallback.
     */
    private void submitComment(String content) {
        HttpParams params = new HttpParams();
        params.put("thread_id", articleId);
        params.put("content", content);
        new HttpRequests(ApiConfig.Urls.replyThreadUrl).postParams(params, new CommentPostCallback(this, CommentListBean.class), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void dismissProgress() {
        // Does nothing when no spinner was ever created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs compression on a new thread so the main thread is not blocked, and sends results back
     * through progressHandler.
     */
    private void compressPictures(final ArrayList<String> pictures) {
        //压缩图片时弹出进度条
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The looper is quit before Looper.loop at the end, so the thread ends once the
                // pictures are done.
                Looper.prepare();
                for (int i = 0; i < pictures.size(); i++) {
                    try {
                        // The empty message on the first picture makes the main-thread handler
                        // build and show the spinner.
                        if (i == 0) {
                            progressHandler.sendMessage(new Message());
                        }
                        // Files are added on the main thread in picker order, skipping a picture
                        // removed meanwhile, so index i in selectedPictureFiles matches index i in
                        // selectedPicturePaths only while no other batch runs at the same time.
                        final String path = pictures.get(i);
                        // Blocking call that returns the compressed file for this path.
                        final File file = ImageCompressor.compressImage(path, 220);
                        // The file list is only changed on the main thread, and the contains check
                        // drops a picture that the user deleted while it was being compressed.
                        progressHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedPicturePaths.contains(path)) {
                                    selectedPictureFiles.add(file);
                                }
                            }
                        });
                        // The spinner is closed after the last picture starts its main-thread
                        // update; for a single picture it is closed again after the one-second
                        // pause.
                        if (i == pictures.size() - 1) {
                            dismissProgress();
                        }
                        Thread.sleep(1000L);
                        if (pictures.size() == 1) {
                            dismissProgress();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Index of the next file to upload, which is also the number of finished uploads. It goes back
     * to 0 after a successful post or an upload error, and UploadCallback shows its dialog only
     * while it is 0.
     */
    private int uploadedCount = 0;

    /**
     * Uploads the file at uploadedCount; each successful UploadCallback calls this again, so
     * uploads run one after another. With three files the indexes go 0, 1, 2, and when the count
     * reaches 3 the comment is submitted instead.
     */
    public void uploadNextPicture() {
        if (uploadedCount < selectedPictureFiles.size()) {
            new HttpRequests(ApiConfig.Urls.imageUploadUrl).postFiles(new HttpParams(), selectedPictureFiles.get(uploadedCount), null, new UploadCallback(String.class));
        }
    }

    //加载图片的Views
    private void refreshPictureViews() {
        // The row is rebuilt from selectedPicturePaths each time, with one thumbnail per path
        // followed by the add tile, so the loop runs size plus one times.
        pictureLayout.removeAllViews();
        // With no pictures the row is hidden and the chooser icon reset, even if the user had
        // opened the row by hand.
        if (selectedPicturePaths.size() > 0) {
            pictureLayout.setVisibility(View.VISIBLE);
        } else {
            pictureLayout.setVisibility(View.GONE);
            chooseImageView.setBackgroundResource(R.drawable.pic_choose);
        }
        for (int i = 0; i < selectedPicturePaths.size() + 1; i++) {
            //添加图片
            if (i == selectedPicturePaths.size()) {
                // At three pictures the thumbnail branch has already hidden the tile, so it is
                // still added but stays invisible.
                if (selectedPicturePaths.size() < 3) {
                    addPictureView.setVisibility(View.VISIBLE);
                }
                pictureLayout.addView(addPictureView);
                addPictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens only when the helper reports both storage and camera
                        // permission as granted.
                        if (permissionHelper.requestStoragePermission(CommentListActivity.this) && permissionHelper.requestCameraPermission(CommentListActivity.this)) {
                            // The picker is limited to the free slots, for example 3 - 1 = 2 when
                            // one picture is already chosen.
                            startActivityForResult(new Intent(CommentListActivity.this, SelectPictureActivity.class)
                                    .putExtra("intent_max_num", 3 - selectedPicturePaths.size())
                                    .putExtra("picture", true), REQUEST_SELECT_PICTURE);
                        }
                    }
                });
            } else {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_push_picture, null);
                ImageView pushImage = (ImageView) view.findViewById(R.id.push_img);
                ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_img);
                // Thumbnails are 90 dp squares with a 5 dp left and top margin and a 35 dp bottom
                // margin, converted to pixels.
                int thumbSize = DensityUtils.dipToPx(getApplicationContext(), 90.0F);
                int margin = DensityUtils.dipToPx(getApplicationContext(), 5.0F);
                int bottomMargin = DensityUtils.dipToPx(getApplicationContext(), 35.0F);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbSize, thumbSize);
                params.leftMargin = margin;
                params.topMargin = margin;
                params.bottomMargin = bottomMargin;
                pushImage.setLayoutParams(params);
                deleteImage.setPadding(0, margin, 0, 0);
                ImageLoader.loadImage(getApplicationContext(), selectedPicturePaths.get(i), pushImage);
                // The view id holds the thumbnail's index in selectedPicturePaths, and the delete
                // handler reads it back.
                pushImage.setId(i);
                pictureLayout.addView(view);
                //删除选中的图片
                pushImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal by int index removes the path and file at the same position,
                        // which relies on both lists being aligned; a picture still compressing
                        // has no file yet.
                        CommentListActivity.this.selectedPicturePaths.remove(v.getId());
                        if (v.getId() < selectedPictureFiles.size()) {
                            CommentListActivity.this.selectedPictureFiles.remove(v.getId());
                        }
                        // The rebuild gives ids 0 to size minus 1 again, so later deletes point at
                        // the right positions.
                        refreshPictureViews();
                    }
                });

                if (selectedPicturePaths.size() < 3) {
                    addPictureView.setVisibility(View.VISIBLE);
                } else {
                    addPictureView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shared add tile; removeAllViews detaches it, so it can be added again on each rebuild.
     */
    View addPictureView = null;
    ImageView addPictureButton = null;

    @Override
    public void onEmojiDelete() {
        String text = commentEdit.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        if ("]".equals(text.substring(text.length() - 1, text.length()))) {
            int index = text.lastIndexOf("[");
            if (index == -1) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                commentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                refreshEmojiText();
                return;
            } else {
                commentEdit.getText().delete(index, text.length());
                refreshEmojiText();
                return;
            }
        }
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        commentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        refreshEmojiText();
    }

    //点击表情时在输入框里添加表情
    @Override
    public void onEmojiClick(Emoji emoji) {
        // A null emoji adds nothing, but the text is still re-rendered.
        if (emoji != null) {
            commentEdit.getEditableText().append(emoji.getContent());
        }
        refreshEmojiText();
    }

    /**
     * Re-renders every emoji code in the whole input text as images; an IOException is only
     * logged.
     */
    private void refreshEmojiText() {
        try {
            EmojiUtil.handlerEmojiText(commentEdit, commentEdit.getText().toString(), this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //返回键关闭表情
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the emoji panel first, then the picture row, and only leaves the
        // screen when both are closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emojiContainer.setVisibility(View.GONE);
                return false;
            }
            if (pictureLayout.getVisibility() == View.VISIBLE) {
                pictureLayout.setVisibility(View.GONE);
                chooseImageView.setBackgroundResource(R.drawable.pic_choose);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Typed generically, but loadData always builds it with a List<CommentListBean> type.
     */
    private class CommentListCallback<T> extends JsonCallback<T> {
        public CommentListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The loading overlay is hidden whether the request succeeds or fails.
            loadingLayout.setVisibility(View.GONE);
            // A failed later page is asked for again by the next load-more.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T list, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // The response list is taken to hold CommentListBean items.
            List<CommentListBean> pageComments = (List) list;
            // Page 1 replaces the list and later pages append to it; for example, 10 loaded
            // comments plus a page 2 of 10 gives 20.
            if (pageIndex == 1) {
                comments.clear();
            }
            comments.addAll(pageComments);

            // The comment bar is only ever made visible in this class, never hidden.
            if (comments.size() > 0) {
                discussLayout.setVisibility(View.VISIBLE);
            }

            if (comments.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // An empty page turns on the no-more-data footer, and any non-empty page turns it off
            // again.
            if (pageComments.size() == 0) {
                commentAdapter.setNoMoreData(true);
            } else {
                commentAdapter.setNoMoreData(false);
            }
        }
    }

    private class CommentPostCallback<T> extends ActivityCallback<T> {
        public CommentPostCallback(Activity target, Type type) {
            super(target, type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The server error message is shown, and error code 400 also opens the login dialog.
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
            int code = getErrorCode();
            if (code == 400) {
                new LogonDialog(CommentListActivity.this, R.style.Dialog_Fullscreen).setListener(CommentListActivity.this);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
            pageIndex = 1;
            // Resetting the count lets the next post start from the first file and show the upload
            // dialog again.
            uploadedCount = 0;
            commentEdit.setText("");
            selectedPictureFiles.clear();
            selectedPicturePaths.clear();
            refreshPictureViews();
            chooseImageView.setBackgroundResource(R.drawable.pic_choose);
            // The returned comment is inserted at the top.
            comments.add(0, (CommentListBean) t);
            // Passes the same list the adapter already holds, after the new comment is put at
            // position 0.
            commentAdapter.setData(comments);
            KeyboardUtils.hideSoftInput(commentEdit, CommentListActivity.this);
            commentAdapter.notifyDataSetChanged();
            // A first comment on an empty thread switches from the empty view to the list.
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Result code DISCUSS_RET tells the caller that a comment was posted.
            CommentListActivity.this.setResult(PictureDetailActivity.DISCUSS_RET, getIntent());
        }
    }

    /**
     * One instance is created for each file upload, and the value of uploadedCount when it is
     * built decides whether it opens the shared dialog.
     */
    private class UploadCallback<T> extends JsonCallback<T> {
        public UploadCallback(Class<T> clazz) {
            super(clazz);
            // The dialog is only created here, for the first file, and shown in onBefore.
            if (uploadedCount == 0) {
                ProgressDialogHelper.getProgressDialog(CommentListActivity.this, "提交中");
            }
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            // Showing the dialog only for the first file keeps one dialog open across the whole
            // upload chain.
            if (uploadedCount == 0) {
                ProgressDialogHelper.show();
            }
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // Without an error the dialog closes only after the final upload, when the count has
            // reached the number of files; onError closes it on a failure.
            if (uploadedCount == selectedPictureFiles.size()) {
                ProgressDialogHelper.dismiss();
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
            // All square brackets are removed, so a one-element JSON array such as [{"aid":"7"}]
            // parses as the object {"aid":"7"}.
            String string = (String) t;
            string = string.replace("[", "");
            string = string.replace("]", "");
            // The count goes up before parsing, so a response that cannot be parsed still moves
            // the chain on, just without a tag.
            uploadedCount += 1;
            String aid;
            try {
                JSONObject imgObject = new JSONObject(string);
                aid = imgObject.getString("aid");
                // Tags are added in upload order, so "hi" with aids 7 and 9 becomes
                // "hi[img:7][img:9]".
                content = content + "[img:" + aid + "]";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (uploadedCount < selectedPictureFiles.size()) {
                uploadNextPicture();
            } else {
                submitComment(content);
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
            // The next send starts again from the first file, and content is rebuilt from the
            // input, so tags from this attempt are dropped.
            uploadedCount = 0;
            // onAfter no longer sees the full count, so the dialog is closed here.
            ProgressDialogHelper.dismiss();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // Upload progress is only logged.
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

}
