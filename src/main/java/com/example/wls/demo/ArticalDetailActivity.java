/*
 * Shows one forum thread: the author header, the body text, either an image column or an inline
 * video player depending on the thread type, like, follow and share controls, and a paged comment
 * list with a composer that accepts text, emoji and up to three pictures. The thread arrives
 * either as a serialized bean in the launching Intent or through a detail request keyed by the
 * "thread_id" extra. DownLoadData routes to setData, which fills the views and starts the detail
 * refresh and the comment page load. Every network action posts through HttpRequests with its own
 * inner callback. That callback updates the shared aritcleListBean and the local flags, then
 * putBack pushes the new state to other live screens through their static instance fields. A
 * picture comment goes through background compression, then upload, then a comment post carrying
 * the returned path.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import base.EventLogger;

import bean.AritcleListBean;
import bean.CommentListBean;
import bean.PersonBeen;

import app.adapter.DiscussAdapter;
import app.dialog.ProgressDialogHelper;
import app.dialog.ShareDialog;
import app.player.PlayerCallbackAdapter;
import app.update.PermissionChecker;

import chat.ui.ChatActivity;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.emoji.Emoji;
import com.hyphenate.easeui.emoji.EmojiUtil;
import com.hyphenate.easeui.emoji.FaceFragment;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import fragment.MineFragment;
import fragment.RecommendFragment;
import fragment.RefreshPageFragment;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageCompressor;
import imagelib.ImageLoader;
import imagelib.ImagePagerActivity;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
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
import util.recyclerUtils.MyScrollView;

/**
 * 帖子详情
 */
public class ArticalDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ShareDialog.ShareListener, LogonDialog.OnSuccessListener, FaceFragment.OnEmojiClickListener,
        MyScrollView.ScrollBottomListener {

    /**
     * Set in init and cleared in onDestroy, so it refers to this screen only while the screen
     * exists.
     */
    public static ArticalDetailActivity instance = null;
    /**
     * Request code for SelectPictureActivity; onActivityResult acts on it only together with
     * RESULT_OK.
     */
    private static final int REQUEST_PICK = 4;
    /**
     * Model shared by every callback below; callbacks mutate it in place and putBack publishes it.
     * It stays null until DetailCallback stores a response when the screen is launched with only a
     * thread id.
     */
    private AritcleListBean aritcleListBean;
    //右上角图标
    private int isCollect;
    private TextView tv_prise;
    private ImageView img_prise, attention_img, mImageView;
    private TextView attention_tv, creat_time, mTextname, mTextcount;
    /**
     * 0/1 flags and a like count parsed from the bean's strings; PraiseCallback and FollowCallback
     * flip them from their current value rather than from the server reply.
     */
    private int isPrise, priseCount, isFollow;
    private LinearLayout btn_attention_detail;
    //listView
    private ListView listview_discuss;
    private DiscussAdapter discussAdapter;
    /**
     * Backing list handed to DiscussAdapter; comment pages are appended to it and new comments are
     * inserted at index 0.
     */
    private List<CommentListBean> commentListBeanList;
    private String avatal_url;
    private TextView discuss_null;
    /**
     * 1-based comment page; srollToBottom increments it, a DISCUSS_RESULT resets it to 1, and a
     * page-1 response clears the list first.
     */
    private int page = 1;
    /**
     * isOver becomes true when a page comes back empty and blocks further srollToBottom loads
     * until a later page is non-empty; isFullVideo is raised when the player goes fullscreen.
     */
    private boolean isFristInto = true, isFullVideo, isOver;
    private EditText edit_tv;
    private TextView content;
    private LinearLayout detail_img_linear, img_linear;
    private ImageView detail_choose_img;
    /**
     * Paths picked for the composer strip; its size caps further picks at three.
     */
    private List<String> chooseImgUrl;
    /**
     * Compressed files that uploadImg sends; thumbnail taps remove the same index from this list
     * and from chooseImgUrl.
     */
    private List<File> imgUrlList;
    /**
     * Trimmed composer text captured on send, so ImageUploadCallback can post it once the picture
     * upload returns.
     */
    private String commentString = "";
    private TextView sendImg;
    private PermissionChecker permissionManager;
    /**
     * Top flag string, "0" until setData or forumTopBack replaces it; passed to ShareDialog.
     */
    private String is_top = "0";
    /**
     * When true, the left button and the back key also start MainActivity.
     */
    private boolean isWelcome = false;
    /**
     * When true, putBack also updates ChannelDetailActivity.instance.
     */
    private boolean isDetail = false;
    /**
     * Becomes true only after the first detail response has been processed; from then on setData
     * stops requesting the detail again.
     */
    private boolean isGetHttp = false;

    /**
     * The single "add picture" tile, inflated once and re-attached as the last child each time the
     * strip is rebuilt.
     */
    View viewAdd = null;
    ImageView imgAdd = null;
    /**
     * Compared against resultCode, not requestCode, in onActivityResult, so the comment detail
     * screen must finish with this value as its result code.
     */
    public static final int DISCUSS_RESULT = 123;
    /**
     * Same as above for the other-user screen, which must return this result code with an
     * "isFollow" extra.
     */
    public static final int ISFOLLOW_RESULT = 124;
    /**
     * Hosts the emoji FaceFragment; hidden by default and toggled by the emoji button, the edit
     * box touch listener and the back key.
     */
    private FrameLayout Container;
    private MyScrollView scrollView;
    private StandardGSYVideoPlayer videocontroller;
    /**
     * Compression spinner; created by mhandler and dismissed by initClose.
     */
    private ProgressDialog dialog;
    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it
     * runs on the main thread. pictureYa posts here to show the spinner, because the dialog must
     * be built on the main thread.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message builds a fresh dialog and overwrites the field, so initClose only ever
            // dismisses the newest one.
            dialog = new ProgressDialog(ArticalDetailActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("图片正在压缩...");
            dialog.show();
        }
    };

    @Override
    protected int getViewResid() {
        return R.layout.activity_artical_detail_layout;
    }

    @Override
    protected void init() {
        instance = this;
        // Null when the caller passed only "thread_id"; DownLoadData uses that to pick between
        // setData and getDetail.
        aritcleListBean = (AritcleListBean) getIntent().getSerializableExtra("AritcleListBean");
        permissionManager = new PermissionChecker();
        chooseImgUrl = new ArrayList<>();
        imgUrlList = new ArrayList<>();
        isWelcome = getIntent().getBooleanExtra("isWelcome", false);
        isDetail = getIntent().getBooleanExtra("isDetail", false);
        commentListBeanList = new ArrayList<>();
        detail_img_linear = (LinearLayout) findViewById(R.id.detail_img_linear);
        detail_choose_img = (ImageView) findViewById(R.id.detail_choose_img);
        detail_choose_img.setBackgroundResource(R.drawable.pic_choose);
        content = (TextView) findViewById(R.id.content);
        videocontroller = (StandardGSYVideoPlayer) findViewById(R.id.video_item_player);
        videocontroller.setVisibility(View.GONE);
        img_linear = (LinearLayout) findViewById(R.id.img_linear);
        creat_time = (TextView) findViewById(R.id.creat_time);
        // This wait dialog is also handed to the share library's Config, which uses it while a
        // share runs.
        dialogProgress = new ProgressDialog(this);
        dialogProgress.setMessage("请稍等...");
        Config.dialog = dialogProgress;
        Container = (FrameLayout) findViewById(R.id.Container);
        // The fragment transaction puts the emoji panel inside Container, which is hidden two
        // lines below.
        FaceFragment fragment = FaceFragment.Instance();
        getSupportFragmentManager().beginTransaction().add(R.id.Container, fragment).commit();
        detail_img_linear.setVisibility(View.GONE);
        Container.setVisibility(View.GONE);
        sendImg = (TextView) findViewById(R.id.send);
        scrollView = (MyScrollView) findViewById(R.id.refresh_view);
        scrollView.setScrollListener(this);
        mImageView = (ImageView) findViewById(R.id.avatal_url);
        mTextname = (TextView) findViewById(R.id.text_name);
        mTextcount = (TextView) findViewById(R.id.title_view);
        btn_attention_detail = (LinearLayout) findViewById(R.id.btn_attention_detail);
        btn_attention_detail.setOnClickListener(this);
        attention_img = (ImageView) findViewById(R.id.btn_attention_detail_img);
        attention_tv = (TextView) findViewById(R.id.btn_attention_detail_tv);
        findViewById(R.id.btn_channel_tv).setOnClickListener(this);//私信
        //点赞数相关
        tv_prise = (TextView) findViewById(R.id.detail_prise_num);
        img_prise = (ImageView) findViewById(R.id.detail_prise);
        findViewById(R.id.prise_btn).setOnClickListener(this); //点赞
        //listView
        listview_discuss = (ListView) findViewById(R.id.listView_discuss);
        discussAdapter = new DiscussAdapter(this, commentListBeanList);
        listview_discuss.setAdapter(discussAdapter);
        listview_discuss.setOnItemClickListener(this);
        discuss_null = (TextView) findViewById(R.id.discuss_null);
        edit_tv = (EditText) findViewById(R.id.detail_edit);//评论框
        findViewById(R.id.detail_share).setOnClickListener(this);//分享图标的点击
        // Only a default; setData overwrites it from the bean's is_follow.
        isFollow = getIntent().getIntExtra("isFollow", 0);
        //添加图片的按钮
        viewAdd = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic_linear, null);
        imgAdd = (ImageView) viewAdd.findViewById(R.id.add_pic);
        // With no picks yet this shows only the add tile and hides the strip.
        chooseImgLinear();
        // Counts raw touch events, not taps: a tap usually delivers a down and an up event, so
        // every second event hides the emoji panel. Returning false keeps the EditText's own focus
        // and keyboard handling.
        edit_tv.setOnTouchListener(new View.OnTouchListener() {
            int touchCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchCount++;
                if (touchCount == 2) {
                    if (Container.getVisibility() == View.VISIBLE) {
                        Container.setVisibility(View.GONE);
                    }
                    touchCount = 0;
                }
                return false;
            }
        });
    }

    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        if (aritcleListBean != null) {
            setData();
        } else {
            getDetail();
        }

    }

    /**
     * Click handler for the header, share, composer and send buttons. For send there are four
     * cases: text with pictures, or pictures alone, uploads first and comments from
     * ImageUploadCallback; text alone comments directly; neither shows a toast.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_img:
                // Starts the main screen before this one finishes.
                if (isWelcome)
                    startIntentMainActivity();
                // A thread that is not collected makes the caller receive ARTICLE_REQUEST as the
                // result code, with collect=true.
                if (isCollect == 0)
                    setResult(CollectionActivity.ARTICLE_REQUEST, new Intent().putExtra("collect", true));
                finish();
                break;
            case R.id.avatal_url://跳转到他人
                if (aritcleListBean == null) break;
                // The result comes back through onActivityResult as ISFOLLOW_RESULT and updates
                // the follow label.
                startActivityForResult(new Intent(this, OtherPeopleActivity.class).putExtra("id", aritcleListBean.getUser_id()).putExtra("isFollow", isFollow), ISFOLLOW_RESULT);
                break;
            // Each of the four share buttons passes its platform constant to setShareType.
            case R.id.weixin_de://微信
                setShareType(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.peng_de://朋友
                setShareType(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.web_de://新浪微博
                setShareType(SHARE_MEDIA.SINA);
                break;
            case R.id.zone_de://QQ空间
                setShareType(SHARE_MEDIA.QZONE);
                break;
            // Toggles the picture strip and swaps the picker icon to match.
            case R.id.detail_choose_img:
                if (detail_img_linear.getVisibility() == View.GONE) {
                    detail_img_linear.setVisibility(View.VISIBLE);
                    detail_choose_img.setBackgroundResource(R.drawable.pic_choose_check);
                } else {
                    detail_img_linear.setVisibility(View.GONE);
                    detail_choose_img.setBackgroundResource(R.drawable.pic_choose);
                }
                break;
            // Toggles the emoji panel and hides the soft keyboard either way, so the two do not
            // overlap.
            case R.id.detail_choose_emoji:
                if (Container.getVisibility() == View.VISIBLE)
                    Container.setVisibility(View.GONE);
                else Container.setVisibility(View.VISIBLE);
                KeyboardUtils.hideSoftInput(edit_tv, this);
                break;
            case R.id.send_btn://是否登陆
                // Trimmed, so whitespace-only text counts as empty.
                commentString = edit_tv.getText().toString().trim();
                if (aritcleListBean == null) break;
                if (SettingsStore.getInstance().getIsLogin()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("articleId", aritcleListBean.getId() + "");
                    params.put("articleName", aritcleListBean.getSketch());
                    EventLogger.logEvent(this, "ArticleComment", params);
                    // The upload decision uses imgUrlList, the compressed files, not chooseImgUrl,
                    // the picked paths; while some picks are still compressing nothing is sent.
                    if (imgUrlList.size() < chooseImgUrl.size())
                        ToastUtils.showToast(AppContext.getInstance(), "图片正在压缩...");
                    else if (!TextUtils.isEmpty(commentString) && imgUrlList.size() > 0)
                        uploadImg();
                    else if (!TextUtils.isEmpty(commentString) && imgUrlList.size() == 0) {
                        comment(commentString, "");
                    } else if (TextUtils.isEmpty(commentString) && imgUrlList.size() > 0)
                        uploadImg();
                    else
                        ToastUtils.showToast(AppContext.getInstance(), "请填写内容");
                } else
                    new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                break;
        }
    }

    /**
     * Rebuilds the strip from chooseImgUrl: one thumbnail per path, then the add tile last.
     * Example: with 2 picks, i=0 and i=1 add thumbnails, i=2 adds the tile, the tile stays visible
     * because 2 < 3, and the picker opens with room for 3 - 2 = 1 more.
     */
    private void chooseImgLinear() {
        // Clearing first detaches viewAdd, so adding it again does not fail on a view that already
        // has a parent.
        detail_img_linear.removeAllViews();
        if (chooseImgUrl.size() > 0)
            detail_img_linear.setVisibility(View.VISIBLE);
        else {
            detail_img_linear.setVisibility(View.GONE);
            detail_choose_img.setBackgroundResource(R.drawable.pic_choose);
        }
        // Runs size + 1 times; the extra final pass is the add tile slot.
        for (int i = 0; i < chooseImgUrl.size() + 1; i++) {
            if (i == chooseImgUrl.size()) {
                if (chooseImgUrl.size() < 3)
                    viewAdd.setVisibility(View.VISIBLE);
                detail_img_linear.addView(viewAdd);
                imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both permission checks must return true; if either returns false,
                        // nothing opens on this tap.
                        if (permissionManager.requestStoragePermission(ArticalDetailActivity.this) && permissionManager.requestCameraPermission(ArticalDetailActivity.this))
                            startActivityForResult(new Intent(ArticalDetailActivity.this, SelectPictureActivity.class).putExtra("intent_max_num", 3 - chooseImgUrl.size()).putExtra("picture", true), REQUEST_PICK);
                    }
                });
            } else {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_push_picture, null);
                ImageView img = (ImageView) view.findViewById(R.id.push_img);
                ImageView imgDelete = (ImageView) view.findViewById(R.id.delete_img);
                // Each thumbnail is a 90dp square with 5dp left and top margins and a 35dp bottom
                // margin.
                int thumbSize = DensityUtils.dipToPx(getApplicationContext(), 90);
                int margin = DensityUtils.dipToPx(getApplicationContext(), 5);
                int bottom = DensityUtils.dipToPx(getApplicationContext(), 35);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbSize, thumbSize);
                params.leftMargin = margin;
                params.topMargin = margin;
                params.bottomMargin = bottom;
                img.setLayoutParams(params);
                imgDelete.setPadding(0, margin, 0, 0);
                ImageLoader.displayThumb(getApplicationContext(), chooseImgUrl.get(i), img);
                // The id is the list index, read back by the tap listener to know which pick to
                // remove.
                img.setId(i);
                detail_img_linear.addView(view);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getId() returns an int, so this calls List.remove(int) and removes by
                        // position, not by value; the rebuild then renumbers the ids. A pick still
                        // compressing has no file yet, and pictureYa skips it once it is removed.
                        chooseImgUrl.remove(v.getId());
                        if (v.getId() < imgUrlList.size())
                            imgUrlList.remove(v.getId());
                        chooseImgLinear();
                    }
                });
                // Only reached when at least one thumbnail exists; at three picks the add tile is
                // hidden.
                if (chooseImgUrl.size() < 3)
                    viewAdd.setVisibility(View.VISIBLE);
                else
                    viewAdd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Like, follow, message and share all act on the thread, so nothing happens until it has
        // loaded.
        if (aritcleListBean == null) return;
        switch (view.getId()) {
            case R.id.prise_btn://是否登陆
                if (SettingsStore.getInstance().getIsLogin()) {
                    // Sends a toggle; PraiseCallback decides between like and unlike from the
                    // local isPrise, and the analytics event is logged only when the thread id is
                    // non-empty.
                    prise();
                    if (!TextUtils.isEmpty(aritcleListBean.getId())) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("articleId", aritcleListBean.getId());
                        params.put("articleName", aritcleListBean.getSketch());
                        EventLogger.logEvent(this, "ArticleSupport", params);
                    }
                } else new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                break;
            case R.id.detail_share:
                // Nothing happens until the bean has loaded.
                if (aritcleListBean != null) {
                    PersonBeen personBeen = AppContext.getInstance().getPersonBeen();
                    ShareDialog shareDialog = new ShareDialog(this, R.style.no_frame_dialog, isFollow);
                    shareDialog.setThreadId(aritcleListBean.getId());
                    // The first image becomes the share picture; with no images an empty string is
                    // passed.
                    if (aritcleListBean.getImage_url().size() > 0) {
                        shareDialog.setShareInfo(aritcleListBean.getShare_url(),
                                aritcleListBean.getSketch(),
                                aritcleListBean.getImage_url().get(0),
                                aritcleListBean.getGroup_name(),
                                aritcleListBean.getVideo_url());
                    } else
                        shareDialog.setShareInfo(aritcleListBean.getShare_url(), aritcleListBean.getSketch(), "",
                                aritcleListBean.getGroup_name(),
                                aritcleListBean.getVideo_url());
                    shareDialog.setUserId(aritcleListBean.getUser_id());
                    // Self mode applies when the logged-in person's id matches the thread author.
                    if (!TextUtils.isEmpty(personBeen.getId()) && personBeen.getId().equals(aritcleListBean.getUser_id()))
                        shareDialog.setSelfMode(true);
                    else shareDialog.setSelfMode(false);
                    shareDialog.setCollectState(isCollect);
                    shareDialog.setShareTag(aritcleListBean.getType());
                    // Admin mode is set only when the flag is present, and is true only for "1";
                    // otherwise the dialog keeps its default.
                    if (!TextUtils.isEmpty(aritcleListBean.getIs_group_master()))
                        shareDialog.setAdminMode(aritcleListBean.getIs_group_master().equals("1"));
                    shareDialog.setGroupId(aritcleListBean.getGroup_id());
                    shareDialog.setTopFlag(is_top);
                    shareDialog.setShareFlags(false, false);
                    shareDialog.setListener(this);
                }
                break;
            case R.id.btn_attention_detail://是否登陆
                // Checked before the login test, so even a logged-out user gets this toast when
                // the stored user id matches the author.
                if (SettingsStore.getInstance().getUserId().equals(aritcleListBean.getUser_id())) {
                    ToastUtils.showToast(AppContext.getInstance(), "不能关注自己");
                    return;
                }
                if (SettingsStore.getInstance().getIsLogin())
                    Follow();
                else
                    new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                break;
            case R.id.btn_channel_tv://私信
                Log.e("userId", aritcleListBean.getUser_id());
                //是否登陆
                if (SettingsStore.getInstance().getIsLogin()) {
                    // Same fallback name rule as the header in setData: the fixed prefix plus the
                    // user id when the username is empty.
                    String userName = TextUtils.isEmpty(aritcleListBean.getUsername()) ? "用户" + aritcleListBean.getUser_id() : aritcleListBean.getUsername();
                    startActivity(new Intent(this, ChatActivity.class).putExtra("userId", aritcleListBean.getUser_id())
                            .putExtra("userName", userName)
                            .putExtra("userLogo", aritcleListBean.getAvatar())
                            .putExtra("myLogo", AppContext.getInstance().personBeen.getAvatar()));
                } else
                    new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                break;
        }
    }

    @Override
    public void srollToBottom() {
        if (!isOver) {
            page++;
            discussList();
        }
    }

    @Override
    public void onSuccess() {
        if (MineFragment.instance != null)
            MineFragment.instance.requestUserInfo();
        if (ChannelDetailActivity.instance != null)
            ChannelDetailActivity.instance.loadGroupDetail();
        getDetail();
    }

    /**
     * The ListView sits inside a scroll view, so it is sized to show every row. Each row is built
     * through getView and measured with measure(0, 0), which is UNSPECIFIED in both directions,
     * and the heights are summed along with the dividers. Example: 3 rows of 100px with a 2px
     * divider gives 300 + 2 * 2 = 304.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
// 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView); // 计算子项View 的宽高
            listItem.measure(0, 0);// 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With no rows this yields minus one divider height; CommentListCallback hides the list in
        // that case.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度 // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivityForResult(new Intent(this, CommentDetailActivtiy.class).putExtra("id", commentListBeanList.get(position).getId()).putExtra("author", aritcleListBean.getUser_id()), DISCUSS_RESULT);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onEmojiDelete() {
        String text = edit_tv.getText().toString();
        if (!text.isEmpty()) {
            String lastChar = text.substring(text.length() - 1, text.length());
            if ("]".equals(lastChar)) {
                int start = text.lastIndexOf("[");
                int end = text.length();
                if (start == -1) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    edit_tv.onKeyDown(KeyEvent.KEYCODE_DEL, event);

                    displayEditView();
                } else {
                    // Always cuts at the end of the text, whatever the cursor position.
                    edit_tv.getText().delete(start, end);

                    displayEditView();
                }

                return;
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                edit_tv.onKeyDown(KeyEvent.KEYCODE_DEL, event);

                displayEditView();
            }
        }
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
            edit_tv.getEditableText().append(emoji.getContent());
        }
        displayEditView();
    }

    private void displayEditView() {
        // Re-parses the full text and replaces emoji tokens with their images; an IOException is
        // only logged.
        try {
            EmojiUtil.handlerEmojiText(edit_tv, edit_tv.getText().toString(), this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
                return false;
            }
            if (Container.getVisibility() == View.VISIBLE) {
                Container.setVisibility(View.GONE);
                return false;
            }
            if (detail_img_linear.getVisibility() == View.VISIBLE) {
                detail_img_linear.setVisibility(View.GONE);
                detail_choose_img.setBackgroundResource(R.drawable.pic_choose);
                return false;
            }
            if (isCollect == 0)
                setResult(CollectionActivity.ARTICLE_REQUEST, new Intent().putExtra("collect", true));
            if (isWelcome)
                startIntentMainActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setData() {
        // Fills every view from the bean, chooses the media layout by type, then requests the
        // detail (until isGetHttp is set) and the current comment page.
        avatal_url = aritcleListBean.getAvatar();
        ImageLoader.display(this, avatal_url, mImageView, R.drawable.head_icon);
        // These fields are numeric strings; Integer.parseInt throws NumberFormatException on null
        // or non-numeric values.
        isCollect = Integer.parseInt(aritcleListBean.getIs_collect());
        isPrise = Integer.parseInt(aritcleListBean.getIs_praise());
        priseCount = Integer.parseInt(aritcleListBean.getPraise_num());
        isFollow = Integer.parseInt(aritcleListBean.getIs_follow());
        mTextname.setText(TextUtils.isEmpty(aritcleListBean.getUsername()) ? "用户" + aritcleListBean.getUser_id() : aritcleListBean.getUsername());
        is_top = aritcleListBean.getTop();
        content.setVisibility(TextUtils.isEmpty(aritcleListBean.getContent()) ? View.GONE : View.VISIBLE);
        content.setText(aritcleListBean.getContent());
        mTextcount.setText(aritcleListBean.getGroup_name());

        //判断是否是点过赞
        if (isPrise == 0)
            img_prise.setBackgroundResource(R.drawable.img_dianzan_no);
        else
            img_prise.setBackgroundResource(R.drawable.img_dianzan_ok);

        //点赞的数量和显隐性
        if (Integer.parseInt(aritcleListBean.getPraise_num()) > 0)
            tv_prise.setVisibility(View.VISIBLE);
        else
            tv_prise.setVisibility(View.GONE);
        tv_prise.setText(aritcleListBean.getPraise_num() + "");

        //是否关注
        if (isFollow == 0) {
            attention_img.setVisibility(View.VISIBLE);
            attention_tv.setText("关注");
        } else {
            attention_tv.setText("已关注");
            attention_img.setVisibility(View.GONE);
        }

        creat_time.setText("发帖时间：" + aritcleListBean.getCreate_time());
        // Type "3" shows the video player, "2" the image column, "1" neither; any other type
        // leaves both views as they were.
        if (aritcleListBean.getType().equals("3")) {
            videocontroller.setVisibility(View.VISIBLE);
            img_linear.setVisibility(View.GONE);
            // The thumbnail is set only when setUp succeeds and the thread has at least one image,
            // using the first image URL with "-large" appended.
            if (videocontroller.setUp(aritcleListBean.getVideo_url(), true, null, "")) {
                if (aritcleListBean.getImage_url().size() > 0) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (imageView.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) imageView.getParent();
                        viewGroup.removeView(imageView);
                    }
                    ImageLoader.displayThumb(AppContext.getInstance(), aritcleListBean.getImage_url().get(0) + "-large", imageView);
                    videocontroller.setThumbImageView(imageView);
                }
            }
            // Inline player settings: the title and back button are hidden and the remaining
            // options configure rotation, fullscreen and looping in the player library.
            videocontroller.getTitleTextView().setVisibility(View.GONE);
            videocontroller.getBackButton().setVisibility(View.GONE);
            videocontroller.setRotateViewAuto(true);
            videocontroller.setLockLand(true);
            videocontroller.setShowFullAnimation(true);
            videocontroller.setLooping(true);
            videocontroller.setNeedLockFull(true);
            videocontroller.setThumbPlay(true);
            // Replaces the default fullscreen action with resolveFullBtn.
            videocontroller.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接横屏
                    resolveFullBtn(videocontroller);
                }
            });
            // Each callback forces sound on: on prepare only when not fullscreen, and on entering
            // or leaving fullscreen.
            videocontroller.setStandardVideoAllCallBack(new PlayerCallbackAdapter() {
                @Override
                public void onPrepared(String url, Object... objects) {
                    super.onPrepared(url, objects);
                    Debuger.printfLog("onPrepared");
                    if (!videocontroller.isIfCurrentIsFullscreen()) {
                        GSYVideoManager.instance().setNeedMute(false);
                    }
                }

                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    super.onQuitFullscreen(url, objects);
                    GSYVideoManager.instance().setNeedMute(false);

                }

                @Override
                public void onEnterFullscreen(String url, Object... objects) {
                    super.onEnterFullscreen(url, objects);
                    //全屏不静音
                    GSYVideoManager.instance().setNeedMute(false);
                }
            });
        } else if (aritcleListBean.getType().equals("1")) {
            videocontroller.setVisibility(View.GONE);
            img_linear.setVisibility(View.GONE);
        } else if (aritcleListBean.getType().equals("2")) {
            videocontroller.setVisibility(View.GONE);
            img_linear.setVisibility(View.VISIBLE);
            setImg();
        }
        // The detail is requested until the first detail response sets isGetHttp; the comment page
        // is requested on every pass.
        if (!isGetHttp)
            getDetail();
        discussList();
    }

    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        // Opens the player in window fullscreen and records that in isFullVideo.
        standardGSYVideoPlayer.startWindowFullscreen(this, false, true);
        isFullVideo = true;
    }


    //关注接口
    private void Follow() {
        // The same endpoint serves follow and unfollow; FollowCallback flips the state from the
        // current isFollow. Nothing is sent when the author id is empty.
        if (!TextUtils.isEmpty(aritcleListBean.getUser_id())) {
            HttpParams param = new HttpParams();
            param.put("follow_id", aritcleListBean.getUser_id());
            new HttpRequests(ApiConfig.Urls.doFollowUserUrl).postParams(param, new FollowCallback(String.class), false);
        }
    }

    //评论列表
    private void discussList() {
        // Posts the thread id and the current page. The anonymous TypeToken subclass carries the
        // generic type List<CommentListBean> so the callback can parse a typed list.
        if (!TextUtils.isEmpty(aritcleListBean.getId())) {
            HttpParams param = new HttpParams();
            param.put("thread_id", aritcleListBean.getId());
            param.put("page", String.valueOf(page));
            new HttpRequests(ApiConfig.Urls.threadCommentListUrl).postParams(param, new CommentListCallback(new com.google.gson.reflect.TypeToken<List<CommentListBean>>() {
            }.getType()), false);
        }
    }

    //评论接口
    private void comment(String comment, String image_url) {
        // content may be empty when only pictures are sent; image_url is added only when
        // non-empty.
        HttpParams param = new HttpParams();
        param.put("thread_id", aritcleListBean.getId());
        param.put("content", comment);
        if (!TextUtils.isEmpty(image_url))
            param.put("image_url", image_url);
        new HttpRequests(ApiConfig.Urls.replyThreadUrl).postParams(param, new CommentCallback<>(this, CommentListBean.class), false);
    }

    //点赞帖子
    private void prise() {
        // The same endpoint toggles like and unlike; PraiseCallback flips the local state on
        // success.
        HttpParams param = new HttpParams();
        param.put("thread_id", aritcleListBean.getId());
        new HttpRequests(ApiConfig.Urls.praiseThreadUrl).postParams(param, new PraiseCallback(String.class), false);
    }

    @Override
    public void onFollowChanged(int isFollow) {
        if (isFollow == 0) {
            attention_img.setVisibility(View.VISIBLE);
            attention_tv.setText("关注");
        } else if (isFollow == 1) {
            attention_tv.setText("已关注");
            attention_img.setVisibility(View.GONE);
        }
        this.isFollow = isFollow;
        aritcleListBean.setIs_follow(String.valueOf(this.isFollow));
        putBack();
    }

    @Override
    public void setCollect(int isCollect) {
        // Stored for the back paths, which return the collect result only when this is 0.
        this.isCollect = isCollect;
    }

    @Override
    public void deleteBack(String threadId) {
        setResult(ChannelDetailActivity.deleteRequestCode, new Intent().putExtra("isdelete", true));
        setResult(PublishActivity.requestCode, new Intent().putExtra("isdelete", true));
        if (RecommendFragment.instance != null)
            RecommendFragment.instance.removeItem(threadId);
        if (RefreshPageFragment.instance != null)
            RefreshPageFragment.instance.removeArticle(threadId);
        finish();
    }

    @Override
    public void forumTopBack(String top) {
        is_top = top;
        if (ChannelDetailActivity.instance != null)
            ChannelDetailActivity.instance.setArticleTop(top);
    }

    @Override
    public void onShareOk() {
        aritcleListBean.setShare_num(String.valueOf(Integer.parseInt(aritcleListBean.getShare_num()) + 1));
        putBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            if (resultCode == DISCUSS_RESULT) {
                page = 1;
                discussList();
            } else if (resultCode == ISFOLLOW_RESULT) {
                isFollow = data.getIntExtra("isFollow", 0);
                if (isFollow == 0) {
                    attention_tv.setText("关注");
                    attention_img.setVisibility(View.VISIBLE);
                } else {
                    attention_img.setVisibility(View.GONE);
                    attention_tv.setText("已关注");
                }
                aritcleListBean.setIs_follow(String.valueOf(isFollow));
            } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK) {
                // Unchecked cast of the picker's serializable extra.
                ArrayList<String> selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                if (selectedPicture == null) {
                    return;
                }
                Log.e("selectedPicture", selectedPicture.toString());
                // Example: 1 existing pick plus 2 new ones gives 3 paths, the strip is rebuilt
                // with the add tile hidden, and compression of just the 2 new paths starts.
                chooseImgUrl.addAll(selectedPicture);
                chooseImgLinear();
                // Compression is asynchronous, so imgUrlList grows after this call returns.
                pictureYa(selectedPicture);
            } else if (requestCode == PublishActivity.requestCode && !data.getBooleanExtra("isdelete", false))
                setResult(PublishActivity.requestCode, new Intent().putExtra("isdelete", false));
            putBack();
        }
    }

    /**
     * General wait dialog built in init and also given to the share library's Config.
     */
    private ProgressDialog dialogProgress;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scrollView.removeScrollListener();
        instance = null;
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    private void initClose() {
        // Dismisses the compression spinner only if it exists and is showing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    //图片压缩
    private void pictureYa(final ArrayList<String> paths) {
        //开启子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker a message queue; it is quit before Looper.loop at the end, so
                // the loop returns and the thread ends once the pictures are done.
                Looper.prepare();

                for (int i = 0; i < paths.size(); i++) {
                    try {
                        if (i == 0)
                            mhandler.sendMessage(new Message());
                        // The meaning of 220 belongs to ImageCompressor; the returned File is
                        // added on the main thread in the same order as the paths, unless its
                        // thumbnail was removed meanwhile.
                        final String path = paths.get(i);
                        final File file = ImageCompressor.compress(path, 220);
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (chooseImgUrl.contains(path))
                                    imgUrlList.add(file);
                            }
                        });
                        if (i == paths.size() - 1)
                            initClose();
                        Thread.sleep(1000);
                        // With a single path this closes again after the sleep, in case the
                        // spinner appeared after the first close.
                        if (paths.size() == 1)
                            initClose();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }


    //上传已选图片
    public void uploadImg() {
        // Sends every compressed file with empty params; ImageUploadCallback reads the stored path
        // and then posts the comment.
        new HttpRequests(ApiConfig.Urls.imageUploadUrl).postFiles(new HttpParams(), null, imgUrlList, new ImageUploadCallback(String.class));
    }

    private void setImg() {
        // One view per image URL with "-detail" appended; tapping opens the pager at that index
        // over the plain URLs.
        img_linear.removeAllViews();
        // Kept final so the listener can size the array passed to the pager.
        final int imageCount = aritcleListBean.getImage_url().size();
        for (int i = 0; i < imageCount; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.img_detail, null);
            ImageView img = (ImageView) view.findViewById(R.id.img_detail);
            ImageLoader.displayDetail(getApplicationContext(), aritcleListBean.getImage_url().get(i) + "-detail", img);
            // The id is the image index, used as the pager's starting position.
            img.setId(i);
            img_linear.addView(view);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePagerActivity.startImagePagerActivity(ArticalDetailActivity.this, view.getId(), aritcleListBean.getImage_url().toArray(new String[imageCount]));
                }
            });
        }
    }

    private void startIntentMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setShareType(SHARE_MEDIA shareMedia) {
        // The title is the sketch, or an invitation built from the app name when the sketch is
        // empty. The picture is the first image, or the bundled share_logo. WEIXIN_CIRCLE uses the
        // title as the text, while the other platforms use the group name. Example: empty sketch,
        // no images and SINA give the fallback title, the group name as text and the logo.
        String shareTitle;
        if (TextUtils.isEmpty(aritcleListBean.getSketch()))
            shareTitle = "大家快来" + getString(R.string.app_name) + "一起玩吧！";
        else
            shareTitle = aritcleListBean.getSketch();
        String imageUrl = "";
        if (aritcleListBean.getImage_url().size() > 0)
            imageUrl = aritcleListBean.getImage_url().get(0);
        if (TextUtils.isEmpty(imageUrl)) {
            if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE)
                new ShareAction(this).setPlatform(shareMedia).setCallback(umShareListener).withText(shareTitle).withTitle(shareTitle).withTargetUrl(aritcleListBean.getShare_url()).withMedia(new UMImage(this, R.drawable.share_logo)).share();
            else
                new ShareAction(this).setPlatform(shareMedia).setCallback(umShareListener).withText(aritcleListBean.getGroup_name()).withTitle(shareTitle).withTargetUrl(aritcleListBean.getShare_url()).withMedia(new UMImage(this, R.drawable.share_logo)).share();
        } else {
            if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE)
                new ShareAction(this).setPlatform(shareMedia).setCallback(umShareListener).withText(shareTitle).withTitle(shareTitle).withTargetUrl(aritcleListBean.getShare_url()).withMedia(new UMImage(this, imageUrl)).share();
            else
                new ShareAction(this).setPlatform(shareMedia).setCallback(umShareListener).withText(aritcleListBean.getGroup_name()).withTitle(shareTitle).withTargetUrl(aritcleListBean.getShare_url()).withMedia(new UMImage(this, imageUrl)).share();
        }
    }

    /**
     * On success shows a toast, reports the share to the server, increments the local share count
     * and publishes it; error and cancel only show a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
            postHttp();
            aritcleListBean.setShare_num(String.valueOf(Integer.parseInt(aritcleListBean.getShare_num()) + 1));
            putBack();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AppContext.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    private void postHttp() {
        // Reports the share to the server; the reply is ignored.
        HttpParams param = new HttpParams();
        param.put("thread_id", aritcleListBean.getId());
        new HttpRequests(ApiConfig.Urls.shareThreadUrl).postParams(param, new IgnoreResponseCallback(String.class), false);
    }

    //刷新fragment
    private void putBack() {
        // Updates the channel screen only when opened from it (isDetail), and the refresh page
        // whenever it exists.
        if (ChannelDetailActivity.instance != null && isDetail)
            ChannelDetailActivity.instance.updateArticleState(aritcleListBean.getIs_praise(),
                    aritcleListBean.getPraise_num(),
                    aritcleListBean.getComment_num(),
                    aritcleListBean.getShare_num(),
                    aritcleListBean.getIs_follow());
        if (RefreshPageFragment.instance != null)
            RefreshPageFragment.instance.updateArticle(aritcleListBean, true);
    }

    //帖子详情
    private void getDetail() {
        // Keyed by the bean's id when a bean was passed in the Intent, else by the "thread_id" extra.
        String threadId = aritcleListBean != null ? aritcleListBean.getId() : getIntent().getStringExtra("thread_id");
        HttpParams param = new HttpParams();
        param.put("thread_id", threadId);
        new HttpRequests(ApiConfig.Urls.threadDetailUrl).postParams(param, new DetailCallback(AritcleListBean.class), false);
    }

    //回调  ---- ListView 填充值
    private class CommentListCallback<T> extends JsonCallback<T> {
        public CommentListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // A failed later page is asked for again by the next scroll to the bottom.
            if (page > 1)
                page--;
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (page == 1)
                commentListBeanList.clear();
            List<CommentListBean> commentList = (List<CommentListBean>) t;
            commentListBeanList.addAll(commentList);
            discussAdapter.setComments(commentListBeanList, aritcleListBean.getUser_id());
            // Setting the adapter again re-binds the list to the updated data.
            listview_discuss.setAdapter(discussAdapter);
            if (isFristInto)
                isFristInto = false;
            if (commentList.size() == 0)
                isOver = true;
            else
                isOver = false;
            if (commentListBeanList.size() > 0) {
                discuss_null.setVisibility(View.GONE);
                listview_discuss.setVisibility(View.VISIBLE);
            } else {
                discuss_null.setVisibility(View.VISIBLE);
                listview_discuss.setVisibility(View.GONE);
            }
            setListViewHeightBasedOnChildren(listview_discuss);
        }
    }

    //回调  --- 评论接口
    private class CommentCallback<T> extends ActivityCallback<T> {

        public CommentCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            if (getCode() == 400)
                new LogonDialog(ArticalDetailActivity.this, R.style.Dialog_Fullscreen).setListener(ArticalDetailActivity.this);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
            edit_tv.setText("");
            imgUrlList.clear();
            chooseImgUrl.clear();
            chooseImgLinear();
            detail_choose_img.setBackgroundResource(R.drawable.pic_choose);
            CommentListBean commentsItem = (CommentListBean) t;
            // Inserted at index 0 so the newest comment shows first without refetching the page.
            commentListBeanList.add(0, commentsItem);
            discussAdapter.setComments(commentListBeanList, aritcleListBean.getUser_id());
            listview_discuss.setAdapter(discussAdapter);
            KeyboardUtils.hideSoftInput(edit_tv, ArticalDetailActivity.this);
            setListViewHeightBasedOnChildren(listview_discuss);
            if (discuss_null.getVisibility() == View.VISIBLE)
                discuss_null.setVisibility(View.GONE);
            if (listview_discuss.getVisibility() == View.GONE)
                listview_discuss.setVisibility(View.VISIBLE);
            // comment_num is a numeric string; parseInt throws on anything else.
            aritcleListBean.setComment_num(String.valueOf(Integer.parseInt(aritcleListBean.getComment_num()) + 1));
            putBack();
        }
    }

    private class ImageUploadCallback<T> extends JsonCallback<T> {
        /**
         * The progress dialog is created with the callback, shown in onBefore and dismissed in
         * onAfter.
         */
        public ImageUploadCallback(Class<T> clazz) {
            super(clazz);
            ProgressDialogHelper.getProgressDialog(ArticalDetailActivity.this, "提交中");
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
            // The reply is read as JSON and image_path is taken from it. On a JSONException the
            // error is logged, no comment is posted and the user is told.
            String json = t.toString();
            try {
                String img = new JSONObject(json).getString("image_path");
                comment(commentString, img);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AppContext.getInstance(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // Upload progress is only logged.
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    //回调 --- 关注
    private class FollowCallback<T> extends JsonCallback<T> {
        /**
         * The reply body is not inspected; success simply inverts the current isFollow, updates
         * the label, stores the value in the bean and publishes it.
         */
        public FollowCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (isFollow == 0) {
                Toast.makeText(AppContext.getInstance(), "关注成功", Toast.LENGTH_SHORT).show();
                isFollow = 1;
                attention_tv.setText("已关注");
                attention_img.setVisibility(View.GONE);
            } else {
                Toast.makeText(AppContext.getInstance(), "取消关注", Toast.LENGTH_SHORT).show();
                isFollow = 0;
                attention_img.setVisibility(View.VISIBLE);
                attention_tv.setText("关注");
            }
            aritcleListBean.setIs_follow(String.valueOf(isFollow));
            putBack();
        }
    }

    //回调  ---- 获取帖子详情
    private class DetailCallback<T> extends JsonCallback<T> {
        /**
         * Stores the fetched bean and runs DownLoadData again, which now takes the setData branch.
         * isGetHttp is raised only after that pass has run.
         */
        public DetailCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            aritcleListBean = (AritcleListBean) t;
            DownLoadData();
            isGetHttp = true;
        }
    }

    //点赞回调
    private class PraiseCallback<T> extends JsonCallback<T> {

        /**
         * A 400 error opens the login dialog with this screen as listener. On success isPrise is
         * flipped and both priseCount and the bean's praise_num move by one. Example: not liked
         * with count 4 becomes liked at 5; unliking at 1 gives 0 and hides the counter.
         */
        public PraiseCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            if (getCode() == 400)
                new LogonDialog(ArticalDetailActivity.this, R.style.Dialog_Fullscreen).setListener(ArticalDetailActivity.this);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (isPrise == 0) {
                img_prise.setBackgroundResource(R.drawable.img_dianzan_ok);
                ToastUtils.showToast(AppContext.getInstance(), "点赞成功");
                priseCount += 1;
                isPrise = 1;
                aritcleListBean.setPraise_num(String.valueOf(Integer.parseInt(aritcleListBean.getPraise_num()) + 1));
                aritcleListBean.setIs_praise("1");
            } else {
                img_prise.setBackgroundResource(R.drawable.img_dianzan_no);
                ToastUtils.showToast(AppContext.getInstance(), "取消点赞");
                priseCount -= 1;
                isPrise = 0;
                aritcleListBean.setPraise_num(String.valueOf(Integer.parseInt(aritcleListBean.getPraise_num()) - 1));
                aritcleListBean.setIs_praise("0");
            }
            if (priseCount > 0)
                tv_prise.setVisibility(View.VISIBLE);
            else
                tv_prise.setVisibility(View.GONE);
            tv_prise.setText(String.valueOf(priseCount));
            putBack();
        }
    }

    private class IgnoreResponseCallback<T> extends JsonCallback<T> {

        public IgnoreResponseCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

        }
    }
}
