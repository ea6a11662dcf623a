/*
 * Screen for the replies to one comment: it pages through them from the server and lets a
 * logged-in user post a reply made of text, emoji and up to three pictures. DownLoadData reads the
 * comment id and calls loadComments; pull-to-refresh resets page to 1 and load-more increments it,
 * while CommentListCallback replaces the list on page 1 and appends otherwise. Chosen pictures are
 * appended to imagePaths and compressed on a background thread into imageFiles, and sending waits
 * until both counts match. With pictures, uploadImages runs first and UploadImageCallback passes
 * the returned image_path to postComment; text-only replies go straight to postComment.
 * CommentPostCallback inserts the new reply at position 1 and resets the text and picture state.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.CommentAdapter2;

import base.BaseActivity;

import bean.CommentDetailBean;

import com.bds.gzs.app.R;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.emoji.Emoji;
import com.hyphenate.easeui.emoji.EmojiUtil;
import com.hyphenate.easeui.emoji.FaceFragment;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import app.dialog.ProgressDialogHelper;

import fragment.MineFragment;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageCompressor;
import imagelib.ImageLoader;
import imagelib.SelectPictureActivity;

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

import app.update.PermissionChecker;

import util.ApiConfig;
import util.DensityUtils;
import util.KeyboardUtils;
import util.SettingsStore;
import util.ToastUtils;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.SwipeRefreshHelper;

public class CommentDetailActivtiy extends BaseActivity implements LogonDialog.OnSuccessListener, FaceFragment.OnEmojiClickListener, MyRecyclerView.LoadMoreListener, SwipeRefreshHelper.RefreshCallback {
    /**
     * Request code that marks the picture picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_PICTURE = 4;
    private MyRecyclerView recyclerView;
    private List<CommentDetailBean> comments;
    private CommentAdapter2 adapter;
    private EditText editText;
    private TextView titleView;
    private TextView sendView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * One-based page number sent to the server; onLoadMore increments it, onRefresh resets it to
     * 1, and a failed later page steps it back by one.
     */
    private int page = 1;
    private String commentId;
    private String objectType;
    private String author;
    /**
     * Captured when send is tapped and read again by UploadImageCallback after the upload, so the
     * posted text is what was in the box at tap time.
     */
    private String commentText = "";

    private ProgressDialog progressDialog;
    private FrameLayout emojiContainer;
    /**
     * Chosen picture paths in display order; imageFiles receives their compressed files
     * asynchronously, so fewer files than paths means compression is still running.
     */
    private List<String> imagePaths;
    private List<File> imageFiles;
    private PermissionChecker permissionHelper;
    private LinearLayout imgLinearLayout;
    private LinearLayout imageLayout;
    private ImageView chooseImage;
    //图片压缩
    Handler compressHandler = new Handler() {//图片正在压缩
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new dialog is built for every message and the field keeps only the latest, which
            // is the one dismissProgress closes.
            progressDialog = new ProgressDialog(CommentDetailActivtiy.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("图片正在压缩...");
            progressDialog.show();
        }
    };

    @Override
    protected int getViewResid() {
        return R.layout.activity_commentdetail_layout;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void init() {
        permissionHelper = new PermissionChecker();
        comments = new ArrayList<>();
        imagePaths = new ArrayList<>();
        imageFiles = new ArrayList<>();
        imageLayout = (LinearLayout) findViewById(R.id.detail_img_linear);
        chooseImage = (ImageView) findViewById(R.id.detail_choose_img);
        chooseImage.setBackgroundResource(R.drawable.pic_choose);
        imgLinearLayout = (LinearLayout) findViewById(R.id.imgLinear);
        emojiContainer = (FrameLayout) findViewById(R.id.Container);
        FaceFragment faceFragment = FaceFragment.Instance();
        // This activity implements the fragment's OnEmojiClickListener, and picks reach
        // onEmojiClick and onEmojiDelete.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.Container, faceFragment).commit();//显示表情界面
        imageLayout.setVisibility(View.GONE);
        emojiContainer.setVisibility(View.GONE);
        sendView = (TextView) findViewById(R.id.send);
        objectType = getIntent().getStringExtra("object_type");
        author = getIntent().getStringExtra("author");
        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerDivider(this, LinearLayoutManager.HORIZONTAL));
        titleView = (TextView) findViewById(R.id.title_view);
        // Registers onLoadMore as the list's load-more callback.
        recyclerView.setLoadingData(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper is not stored; it is built with this activity as the RefreshCallback, so a
        // pull calls onRefresh.
        new SwipeRefreshHelper(swipeRefreshLayout, this);
        // author is handed to the adapter for its rows.
        adapter = new CommentAdapter2(this, comments, author);
        // The footer reflects the end-of-list flag that CommentListCallback sets after each page.
        adapter.setHasFooter(true);
        recyclerView.setAdapter(adapter);
        // The add-picture view is inflated once and reused; refreshImageViews removes all children
        // and appends it again after the thumbnails on every call.
        addPicView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic_linear, null);
        addPicButton = (ImageView) addPicView.findViewById(R.id.add_pic);
        // With no paths yet, this hides the picture row and leaves only the add view inside it.
        refreshImageViews();
        editText = (EditText) findViewById(R.id.detail_edit);
        editText.setOnTouchListener(new View.OnTouchListener() {
            // Counts every touch event, so the emoji panel closes on each second event; a single
            // tap normally delivers a down and an up event. Returning false keeps the EditText's
            // own focus and cursor handling.
            int touchCount = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchCount++;
                if (touchCount == 2) {
                    if (emojiContainer.getVisibility() == View.VISIBLE) {
                        emojiContainer.setVisibility(View.GONE);
                    }
                    touchCount = 0;
                }
                return false;
            }
        });
    }

    @Override
    protected void DownLoadData() {
        titleView.setText(R.string.title_name);
        // commentId must be set here before the first loadComments; refresh and load-more reuse
        // it.
        commentId = getIntent().getStringExtra("id");
        loadComments();
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.detail_choose_img:
                // Toggles the picture row and swaps the icon to match its state.
                if (imageLayout.getVisibility() == View.GONE) {
                    imageLayout.setVisibility(View.VISIBLE);
                    chooseImage.setBackgroundResource(R.drawable.pic_choose_check);
                } else {
                    imageLayout.setVisibility(View.GONE);
                    chooseImage.setBackgroundResource(R.drawable.pic_choose);
                }

                break;
            case R.id.detail_choose_emoji:
                if (emojiContainer.getVisibility() == View.VISIBLE) {
                    emojiContainer.setVisibility(View.GONE);
                } else {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
                // The soft keyboard is hidden whether the emoji panel opens or closes.
                KeyboardUtils.hideSoftInput(editText, this);
                break;
            case R.id.send_btn:
                // Trimmed, so a whitespace-only entry counts as empty.
                commentText = editText.getText().toString().trim();
                if (SettingsStore.getInstance().getIsLogin()) {
                    // Nothing is sent while some picked images are still compressing.
                    if (imageFiles.size() < imagePaths.size()) {
                        ToastUtils.showToast(AppContext.getInstance(), "图片正在压缩...");
                    } else if (!TextUtils.isEmpty(commentText) && imageFiles.size() > 0) {
                        uploadImages();
                    } else if (!TextUtils.isEmpty(commentText) && imageFiles.size() == 0) {
                        postComment(commentText, "");
                    } else if (TextUtils.isEmpty(commentText) && imageFiles.size() > 0) {
                        uploadImages();
                    } else {
                        ToastUtils.showToast(AppContext.getInstance(), "请填写内容");
                    }
                } else {
                    // Not logged in: a login dialog is shown and nothing is sent; a later tap on
                    // send is needed.
                    new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
        }
    }

    /**
     * 获取评论
     */
    private void loadComments() {
        HttpParams params = new HttpParams();
        // The response is parsed into a List<CommentDetailBean> through the TypeToken type given
        // to the callback.
        params.put("comment_id", commentId);
        params.put("page", String.valueOf(page));
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.commentDetailUrl);
        httpRequests.postParams(params, new CommentListCallback<List<CommentDetailBean>>(new TypeToken<List<CommentDetailBean>>() {
        }.getType()), false);
    }

    @Override
    public void onSuccess() {
        // Only refreshes the user info on MineFragment when its instance exists; the pending reply
        // is not resent.
        if (MineFragment.instance != null)
            MineFragment.instance.requestUserInfo();
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored during a pull-to-refresh, so page is not incremented while the
        // first page is being reloaded.
        if (!swipeRefreshLayout.isRefreshing()) {
            page++;
            loadComments();
        }
    }

    @Override
    public void onRefresh() {
        // CommentListCallback clears the list when a page-1 response arrives.
        page = 1;
        loadComments();
    }

    private void postComment(String content, String uploadUrl) {
        HttpParams params = new HttpParams();
        params.put("comment_id", commentId);
        params.put("content", content);
        // A text-only reply omits image_url entirely.
        if (!TextUtils.isEmpty(uploadUrl)) {
            params.put("image_url", uploadUrl);
        }
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.replyCommentUrl);
        httpRequests.postParams(params, new CommentPostCallback<CommentDetailBean>(this, CommentDetailBean.class), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data changes nothing.
        if (data == null || resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CODE_PICTURE) {
            // New paths are appended after existing ones and thumbnails are redrawn before
            // compression starts, so they appear while their files are still pending.
            ArrayList<String> selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            if (selectedPicture != null) {
                Log.e("selectedPicture", selectedPicture.toString());
                imagePaths.addAll(selectedPicture);
                refreshImageViews();
                compressImages(selectedPicture);
            }
        }
    }

    private void dismissProgress() {
        // Calling this with no dialog, or one already closed, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //图片压缩
    private void compressImages(final ArrayList<String> selectedPicture) {
        // Compression runs off the main thread. Each file is appended to imageFiles on the main
        // thread in selection order, and only while its path is still chosen, keeping its index
        // aligned with imagePaths for removal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare lets this background thread run its own message loop; it is quit
                // before Looper.loop at the end, so the loop returns and the thread ends.
                Looper.prepare();
                // Trace with two pictures: index 0 shows the spinner, compresses and posts its
                // file; index 1 compresses, posts, calls dismissProgress and then pauses. With one
                // picture, index 0 is both first and last, so dismissProgress runs before and
                // after the pause.
                for (int i = 0; i < selectedPicture.size(); i++) {
                    try {
                        if (i == 0) {
                            compressHandler.sendMessage(new Message());
                        }
                        final String path = selectedPicture.get(i);
                        final File file = ImageCompressor.compressImage(path, 220);
                        compressHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imagePaths.contains(path)) {
                                    imageFiles.add(file);
                                }
                            }
                        });
                        if (i == selectedPicture.size() - 1) {
                            dismissProgress();
                        }
                        // One-second pause after each picture; three pictures take at least three
                        // seconds on top of compression.
                        Thread.sleep(1000);
                        if (selectedPicture.size() == 1) {
                            dismissProgress();
                        }
                    } catch (InterruptedException e) {
                        // An interruption is only logged and the loop continues with the next
                        // picture.
                        e.printStackTrace();
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }


    //图片服务器上传
    public void uploadImages() {
        // All files in imageFiles are sent in one request with empty params; the reply is expected
        // to carry one image_path.
        HttpParams params = new HttpParams();
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.imageUploadUrl);
        httpRequests.postFiles(params, null, imageFiles, new UploadImageCallback<String>(String.class));
    }

    View addPicView = null;
    ImageView addPicButton = null;

    //刷新图片信息
    private void refreshImageViews() {
        // The row is rebuilt from imagePaths on every call, so thumbnail indices always match the
        // current list.
        imageLayout.removeAllViews();
        if (imagePaths.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
            chooseImage.setBackgroundResource(R.drawable.pic_choose);
        }
        // Runs size+1 times: indices below size become thumbnails and the last index appends the
        // add view; for example, two paths give thumbnails 0 and 1, then the add view at 2.
        for (int i = 0; i < imagePaths.size() + 1; i++) {
            if (i == imagePaths.size()) {
                // With three pictures the add view stays hidden, because the thumbnail branch
                // already set it to GONE.
                if (imagePaths.size() < 3) {
                    addPicView.setVisibility(View.VISIBLE);
                }
                imageLayout.addView(addPicView);
                //图片下方单击事件
                addPicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens only if both calls return true; because of &&, the
                        // camera call is made only after the storage call returns true.
                        if (permissionHelper.requestStoragePermission(CommentDetailActivtiy.this) &&
                                permissionHelper.requestCameraPermission(CommentDetailActivtiy.this)) {
                            startActivityForResult(new Intent(CommentDetailActivtiy.this, SelectPictureActivity.class)
                                    .putExtra("intent_max_num", 3 - imagePaths.size()).putExtra("picture", true), REQUEST_CODE_PICTURE);
                        }
                    }
                });
            } else {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_push_picture, null);
                ImageView pushImage = (ImageView) view.findViewById(R.id.push_img);
                ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_img);
                // 90 dp square thumbnails with 5 dp left and top margins and 35 dp below,
                // converted to pixels for this device.
                int thumbSize = DensityUtils.dipToPx(getApplicationContext(), 90.0F);
                int margin = DensityUtils.dipToPx(getApplicationContext(), 5.0F);
                int bottomMargin = DensityUtils.dipToPx(getApplicationContext(), 35.0F);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumbSize, thumbSize);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = margin;
                layoutParams.bottomMargin = bottomMargin;
                pushImage.setLayoutParams(layoutParams);
                deleteImage.setPadding(0, margin, 0, 0);
                ImageLoader.loadImage(getApplicationContext(), imagePaths.get(i), pushImage);
                // The view id holds the list index so the click handler knows which entry to
                // remove.
                pushImage.setId(i);
                imageLayout.addView(view);
                pushImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing by index relies on imagePaths and imageFiles sharing the same
                        // order; an image still compressing has no file yet.
                        imagePaths.remove(v.getId());
                        // With three paths and two files, tapping thumbnail 2 removes only its
                        // path, while tapping thumbnail 0 removes the entry at index 0 from both
                        // lists.
                        if (v.getId() < imageFiles.size()) {
                            imageFiles.remove(v.getId());
                        }
                        refreshImageViews();
                    }
                });
                if (imagePaths.size() < 3) {
                    addPicView.setVisibility(View.VISIBLE);
                } else {
                    addPicView.setVisibility(View.GONE);
                }
            }
        }
    }


    //表情选择
    @Override
    public void onEmojiDelete() {
        // When the text ends with "]", everything from the last "[" to the end is removed as one
        // emoji; for example, "ab[xy]" becomes "ab". Otherwise a single DEL key press is
        // simulated. Either way the text is re-rendered.
        String text = editText.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        if ("]".equals(text.substring(text.length() - 1, text.length()))) {
            int index = text.lastIndexOf("[");
            if (index == -1) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                updateEmojiText();
                return;
            }
            editText.getText().delete(index, text.length());
            updateEmojiText();
            return;
        }
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        updateEmojiText();
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
            // The emoji text is appended at the end of the field, not at the cursor, and then the
            // whole text is re-rendered.
            editText.getEditableText().append(emoji.getContent());
        }
        updateEmojiText();
    }

    private void updateEmojiText() {
        try {
            // On an IOException the text is left as it was and the error is only logged.
            EmojiUtil.handlerEmojiText(editText, editText.getText().toString(), this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back press closes one open panel, emoji first and then pictures; only when neither
        // is open does the base class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emojiContainer.setVisibility(View.GONE);
                return false;
            }
            if (imageLayout.getVisibility() == View.VISIBLE) {
                imageLayout.setVisibility(View.GONE);
                chooseImage.setBackgroundResource(R.drawable.pic_choose);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles each page of replies for loadComments.
     */
    private class CommentListCallback<T> extends JsonCallback<T> {

        public CommentListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // A failed later page is asked for again by the next load-more.
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Page 1 replaces the list and later pages append; an empty page marks the end, so the
            // footer shows the end state.
            if (page == 1) {
                comments.clear();
            }
            List<CommentDetailBean> commentBeen = (List<CommentDetailBean>) t;
            comments.addAll(commentBeen);
            if (commentBeen.size() == 0) {
                adapter.setEndReached(true);
            } else {
                adapter.setEndReached(false);
            }
        }
    }

    private class CommentPostCallback<T> extends ActivityCallback<T> {

        public CommentPostCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
            // When getErrorCode reports 400, the login dialog is offered.
            if (getErrorCode() == 400) {
                new LogonDialog(CommentDetailActivtiy.this, R.style.Dialog_Fullscreen).setListener(CommentDetailActivtiy.this);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T model, Request request, @Nullable Response response) {
            CommentDetailBean comment = (CommentDetailBean) model;
            Toast.makeText(AppContext.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
            editText.setText("");
            // The new reply goes in at index 1, so [A, B, C] becomes [A, new, B, C]; this requires
            // the list to hold at least one item already.
            comments.add(1, comment);
            adapter.setData(comments);
            adapter.notifyDataSetChanged();
            // Both picture lists are emptied together so later sends start with matching counts,
            // and the row is redrawn empty.
            imageFiles.clear();
            imagePaths.clear();
            refreshImageViews();
            KeyboardUtils.hideSoftInput(editText, CommentDetailActivtiy.this);
            chooseImage.setBackgroundResource(R.drawable.pic_choose);
            // Result code DISCUSS_RESULT with an empty intent is reported back to the caller.
            setResult(ArticalDetailActivity.DISCUSS_RESULT, new Intent());
            setResult(ArticalDetailActivity.DISCUSS_RESULT, new Intent());
        }
    }

    private class UploadImageCallback<T> extends JsonCallback<T> {
        public UploadImageCallback(Class<T> clazz) {
            super(clazz);
            // The progress dialog is created here; onBefore shows it and onAfter dismisses it
            // around the request.
            ProgressDialogHelper.getProgressDialog(CommentDetailActivtiy.this, "提交中");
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
            // The response is parsed as a JSON object, and its image_path is posted together with
            // the text captured when send was tapped.
            String result = t.toString();
            String pathUrl = null;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The response must contain image_path; if parsing fails the reply is not posted,
                // the error is logged and the user is told.
                pathUrl = jsonObject.getString("image_path");
                postComment(commentText, pathUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AppContext.getInstance(), "上传失败", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // Upload progress is only logged.
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }
}
