/*
 * Shows another user's profile as the header of a RecyclerView whose rows are that user's
 * articles, loaded page by page. DownLoadData reads the user id and follow flag from the Intent
 * and posts two independent requests, one for the profile and one for the first article page.
 * Their inner callbacks fill the header views and the shared list that the adapter displays. The
 * page field is shared by refresh, load-more and the article callback, which reset, advance or
 * roll it back. Follow changes update the header and counts and set an activity result for the
 * caller, scrolling past the header background swaps the title bar from transparent to white, and
 * video playback follows the activity lifecycle.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ArticleListAdapter;
import app.adapter.ChannelDetailAdapter;
import app.dialog.ShareDialog2;

import base.BaseTitleActivity;
import base.EventLogger;

import bean.AritcleListBean;
import bean.OtherPersonBeen;

import chat.ui.ChatActivity;

import com.bds.gzs.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.umeng.socialize.UMShareAPI;

import fragment.MineFragment;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageLoader;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import solnora.HeaderLayoutManagerFixed;
import solnora.ParallaxRecyclerAdapter;

import util.ApiConfig.Urls;
import util.SettingsStore;
import util.ToastUtils;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * Acts as the callback target for share results, login success, row clicks, load-more and swipe
 * refresh, so all of these land on this one instance and share its fields.
 */
public class OtherPeopleActivity extends BaseTitleActivity implements
        ShareDialog2.ShareResultListener, LogonDialog.OnSuccessListener, ParallaxRecyclerAdapter.ItemClickListener, MyRecyclerView.LoadMoreListener, SwipeRefreshHelper.RefreshCallback {
    private TextView follow_num, fans_num;
    private TextView user_name, user_desc, tv_age, tv_follow;
    private TextView tv_chat;
    private ImageView head_bg, head_img, img_sex, card_follow_img;
    private LinearLayout card_sex_linear, loading_layout, head_view, card_follow_linear;
    private View line;
    private ArticleListAdapter homeAdapter;
    /**
     * One-based number of the article page last requested; 1 means the list is replaced, higher
     * values append.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter in init; the callbacks change it in place and then pass
     * it again through setItems.
     */
    private List<AritcleListBean> list;
    private MyRecyclerView recyclerView;
    /**
     * Null until the profile request succeeds; chat and share act only once it is set.
     */
    private OtherPersonBeen otherPersonBeen;
    private SwipeRefreshLayout refreshLayout;
    private int isFollow; //0未关注 ,1已关注
    private int follow_count;//关注数量
    /**
     * Taken from the "id" extra in DownLoadData and sent as user_id or follow_id in every request.
     */
    private String userId;
    private int head_view_height;
    private ImageView leftimg;
    /**
     * Read from the Intent in init; they decide which result codes the follow handlers report back
     * to the caller.
     */
    private boolean isFans = false, attion = false;
    private TextView titleView;
    /**
     * Gate checked by onRefresh; the profile error path and the article success path reset it to
     * false.
     */
    private boolean isRefreshing = false;
    private static final String TAG = "print";

    @Override
    protected int getViewResid() {
        return R.layout.activity_other_people;
    }

    /**
     * All header views are looked up on headerView rather than on the activity, because the header
     * is inflated on its own and attached to the adapter, not to the activity layout.
     */
    @Override
    protected void init() {
        // The same list instance goes to the adapter constructor and to setItems, so later clear
        // and addAll calls change what the adapter shows.
        list = new ArrayList<>();
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        final HeaderLayoutManagerFixed layoutManager = new HeaderLayoutManagerFixed(this);
        recyclerView.setLayoutManager(layoutManager);
        homeAdapter = new ArticleListAdapter(this, list);
        View headerView = getLayoutInflater().inflate(R.layout.home_layout, recyclerView, false);
        // The same headerView goes to the layout manager and to attachHeader, so both refer to one
        // header view.
        layoutManager.setHeaderIncrementFixer(headerView);
        homeAdapter.setParallaxEnabled(false);
        homeAdapter.attachHeader(headerView, recyclerView);
        homeAdapter.setItems(list);
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(this);
        recyclerView.setAdapterMode(2);
        // Registers this activity as the load-more listener, so reaching the end of the list calls
        // onLoadMore.
        recyclerView.setLoadingData(this);
        head_bg = (ImageView) headerView.findViewById(R.id.card_bg);
        head_img = (ImageView) headerView.findViewById(R.id.card_head);
        head_img.bringToFront();
        img_sex = (ImageView) headerView.findViewById(R.id.card_sex_img);
        card_follow_img = (ImageView) headerView.findViewById(R.id.card_follow_img);
        user_name = (TextView) headerView.findViewById(R.id.card_name);
        user_desc = (TextView) headerView.findViewById(R.id.card_desc);
        follow_num = (TextView) headerView.findViewById(R.id.follow_num);
        fans_num = (TextView) headerView.findViewById(R.id.fans_num);
        tv_chat = (TextView) headerView.findViewById(R.id.card_chat);
        tv_follow = (TextView) headerView.findViewById(R.id.card_follow);
        tv_age = (TextView) headerView.findViewById(R.id.card_sex_tv);
        card_sex_linear = (LinearLayout) headerView.findViewById(R.id.card_sex_linear);
        card_follow_linear = (LinearLayout) headerView.findViewById(R.id.card_follow_linear);
        // Both flags are false when the caller sets no such extra.
        isFans = getIntent().getBooleanExtra("isFans", false);
        attion = getIntent().getBooleanExtra("attion", false);
        ((ImageView) findViewById(R.id.bt_left_img)).setImageResource(R.drawable.icon_fanhui);
        ((ImageView) findViewById(R.id.bt_right_img)).setImageResource(R.drawable.share);
        // Hides the share button; the bt_right_to branch of btnClick needs it visible to be
        // clicked.
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper is not kept in a field; it connects refreshLayout to this activity's
        // onRefresh.
        new SwipeRefreshHelper(refreshLayout, this);
        head_view = (LinearLayout) findViewById(R.id.head_view);
        leftimg = (ImageView) findViewById(R.id.bt_left_img);
        titleView = (TextView) findViewById(R.id.title_view);
        line = findViewById(R.id.line);
        titleView.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_normal_color));
        head_view.setBackgroundColor(Color.TRANSPARENT);
        // Top padding equal to the status bar height keeps the title bar content below the status
        // bar while the header image shows behind it.
        head_view.setPadding(0, AppContext.getStatusBarHeight(this), 0, 0);
        titleView.setVisibility(View.GONE);
        // getHeight returns 0 before layout, so the height is read in a Runnable posted to the
        // view, which runs later on the UI thread.
        head_bg.post(new Runnable() {
            @Override
            public void run() {
                head_view_height = head_bg.getHeight();
            }
        });

        // Tracks the visible range so an inline video is stopped when its row scrolls out of view.
        recyclerView.setOnMyScrollListener(new MyRecyclerView.ScrollPositionListener() {
            @Override
            public void onPositionChanged(int firstVisibleItem, int visibleItemCount) {
                int visibleEnd = firstVisibleItem + visibleItemCount;
                // A negative play position means no video is playing, so nothing is checked.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    int currentPosition = GSYVideoManager.instance().getPlayPosition();
                    if (GSYVideoManager.instance().getPlayTag().equals(ChannelDetailAdapter.TAG)) {
                        // The video is released once the playing item leaves the visible range.
                        // Only players tagged with ChannelDetailAdapter.TAG are affected. The
                        // range check includes visibleEnd, one past the last visible item.
                        if ((currentPosition < firstVisibleItem) || (currentPosition > visibleEnd)) {
                            GSYVideoPlayer.releaseAllVideos();
                        }
                    }
                }
            }
        });

        // Switches the title bar between two looks depending on how far the list has scrolled
        // compared with the header background's height.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The height is read again on every scroll rather than taken from the field set in
                // init.
                int head_view_height = head_bg.getHeight();
                int result = getScollYDistance(layoutManager);
                // Example: header 600 px and scrolled 650 px gives the white bar, back_icon, a
                // visible title and divider; scrolled 300 px gives the transparent bar and
                // icon_fanhui with title and divider hidden.
                if (result > head_view_height) {
                    head_view.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
                    leftimg.setImageResource(R.drawable.back_icon);
                    titleView.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                } else {
                    head_view.getBackground().setAlpha(result);
                    head_view.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.transparent));
                    leftimg.setImageResource(R.drawable.icon_fanhui);
                    titleView.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the target user and the starting follow state from the Intent, then starts the profile
     * and first-page requests; both send userId, so it is read first.
     */
    @Override
    protected void DownLoadData() {
        userId = getIntent().getStringExtra("id");
        // Only a starting value: the profile response replaces it with the server's follow_state.
        isFollow = getIntent().getIntExtra("isFollow", 0);

        getOtherHome();
        getArtcleList();
    }

    //获取他人信息
    private void getOtherHome() {
        // OtherPersonInfoCallback parses the reply into an OtherPersonBeen and fills the header.
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id",userId);
        new HttpRequests(Urls.hisHomeUrl).postParams(httpParams,new OtherPersonInfoCallback<OtherPersonBeen>(OtherPersonBeen.class), false);
    }

    //获取他人文章
    private void getArtcleList(){
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id",userId);
        // The current page field is sent as text, so refresh and load-more must set page before
        // calling this method.
        httpParams.put("page",String.valueOf(page));
        // A TypeToken gives the callback the generic List type, which a plain Class object cannot
        // carry.
        new HttpRequests(Urls.userThreadListUrl).postParams(httpParams,new ArticleListCallback<List<AritcleListBean>>(new TypeToken<List<AritcleListBean>>() {}.getType()), false);
    }

    //按钮事件
    public void btnClick(View view) {
        // Dispatches on the clicked view's id; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // The share text needs the loaded profile, so before it arrives this branch does
                // nothing; the dialog gets the current isFollow value and share type "2".
                if(null != otherPersonBeen){
                    ShareDialog2 dialog = new ShareDialog2(this, R.style.no_frame_dialog, isFollow, 3);
                    dialog.setFollowId(userId);
                    dialog.setShareType("2");
                    dialog.setShareInfo(otherPersonBeen.getShareUserInfo(), "《" + otherPersonBeen.getUsername() + "》的主页", otherPersonBeen.getAvatar(), "来自" + getString(R.string.app_name) + "用户", "");
                    dialog.setResultListener(this);
                }
                break;
            case R.id.card_follow_linear://关注
                // Guests get a login dialog instead; onSuccess after a login does not start the
                // follow, so the user taps again.
                if (SettingsStore.getInstance().getIsLogin()) {
                    Follow();
                } else {
                    new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.card_chat:
                 //私信聊天
                if (SettingsStore.getInstance().getIsLogin()) {
                    // The chat needs the profile's name and avatar, so it opens only once the
                    // profile has loaded.
                    if (null != otherPersonBeen) {
                        startActivity(new Intent(this, ChatActivity.class)
                                .putExtra("userId", userId)
                                .putExtra("userName", otherPersonBeen.getUsername())
                                .putExtra("userLogo", otherPersonBeen.getAvatar())
                                .putExtra("myLogo", AppContext.getInstance().personBeen.getAvatar()));
                    }
                } else {
                    new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies a follow state reported to this listener: 0 shows the follow button and lowers
     * follow_count by one, any other value shows the followed look and raises it by one.
     */
    @Override
    public void onFollowChanged(int isFollow) {
        if (isFollow == 0) {
            tv_follow.setText("关注");
            follow_count--;
            card_follow_img.setVisibility(View.VISIBLE);
            card_follow_linear.setBackgroundResource(R.drawable.card_follow_selector);
            tv_follow.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
        } else {
            tv_follow.setText("已关注");
            follow_count++;
            card_follow_img.setVisibility(View.GONE);
            tv_follow.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_normal_color));
            card_follow_linear.setBackgroundResource(R.drawable.card_chat_selector);
        }
        // Stored so that a later FollowResultCallback flips from the right state.
        this.isFollow = isFollow;
        Intent intent = new Intent();
        intent.putExtra("isFollow",this.isFollow);
        intent.putExtra("follow_count",follow_count);
        // When attion is true the next setResult replaces this one, so that caller gets only the
        // follow flag, not the count.
        setResult(ArticalDetailActivity.ISFOLLOW_RESULT, intent);
        if (attion) {
            setResult(AttentionActivity.followRequestCode,new Intent().putExtra("follow", true));
        }
    }

    @Override
    public void onShareOk() {

    }

    /**
     * After a login started here, MineFragment reloads its user info if its static instance is
     * set.
     */
    @Override
    public void onSuccess() {
        if (MineFragment.instance != null) {
            MineFragment.instance.requestUserInfo();
        }
    }

    /**
     * Opens the clicked article by passing its bean as a Serializable extra, then logs an
     * ArticleView event.
     */
    @Override
    public void onClick(View view, int position) {
        AritcleListBean info = list.get(position);
        Intent intent = new Intent();
        intent.setClass(OtherPeopleActivity.this, ArticalDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AritcleListBean", info);
        intent.putExtras(bundle);
        startActivity(intent);
        // The articleId entry holds the item's user id and articleName holds its sketch text.
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("articleId", info.getUser_id());
        eventMap.put("articleName", info.getSketch());
        EventLogger.logEvent(this, "ArticleView", eventMap);
    }

    /**
     * Skipped while the swipe spinner shows, so a load-more cannot move page away from 1 during a
     * refresh.
     */
    @Override
    public void onLoadMore() {
        if (!refreshLayout.isRefreshing()) {
            // Raised before the request; example: page 3 fails, the error callback sets it back to
            // 2, and the next load-more asks for 3 again.
            page++;
            getArtcleList();
        }
    }

    /**
     * Sends only follow_id; the reply carries no new state, so FollowResultCallback flips the
     * local isFollow on success.
     */
    private void Follow() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("follow_id",userId);
        new HttpRequests(Urls.doFollowUserUrl).postParams(httpParams,new FollowResultCallback<String>(String.class), false);
    }

    /**
     * One callback serves both follow and unfollow, since it toggles whatever state is current.
     */
    private class FollowResultCallback<T> extends JsonCallback<T> {
        public FollowResultCallback(Class<T> clazz) {
            super(clazz);
        }

        /**
         * Shows the base callback's message after it has handled the error; the follow state is
         * left unchanged.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }

        /**
         * On success toggles isFollow between 0 and 1 and moves follow_count by one to match, e.g.
         * 0 with count 5 becomes 1 with count 6.
         */
        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
            if (isFollow == 0) {
                isFollow = 1;
                follow_count++;
                tv_follow.setText("已关注");
                card_follow_img.setVisibility(View.GONE);
                tv_follow.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_normal_color));
                card_follow_linear.setBackgroundResource(R.drawable.card_chat_selector);
            } else {
                isFollow = 0;
                follow_count--;
                tv_follow.setText("关注");
                card_follow_img.setVisibility(View.VISIBLE);
                card_follow_linear.setBackgroundResource(R.drawable.card_follow_selector);
                tv_follow.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
            }
            Intent intent = new Intent();
            // Both results reuse one Intent, so extras build up on it. When isFans is true, the
            // later setResult replaces the attention result. Otherwise the ISFOLLOW_RESULT result
            // replaces it.
            if (attion) {
                setResult(AttentionActivity.followRequestCode, intent.putExtra("follow", true));
            }
            if (isFans) {
                setResult(FansActivity.profileRequestCode, intent.putExtra("fans", true));
            } else {
                // Debug log of the new state and count under the "print" tag.
                Log.d(TAG, "onResponse: "+isFollow+"---"+follow_count);
                intent.putExtra("isFollow",isFollow);
                intent.putExtra("follow_count",follow_count);
                setResult(ArticalDetailActivity.ISFOLLOW_RESULT, intent);
            }
        }
    }

    /**
     * 获取他人信息接口
     */
    private class OtherPersonInfoCallback<T> extends JsonCallback<T> {
        /**
         * The Class token lets the base callback parse the reply into an OtherPersonBeen.
         */
        public OtherPersonInfoCallback(Class<T> clazz) {
            super(clazz);
        }

        /**
         * The loading overlay is hidden on failure too, so it does not stay over the screen.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loading_layout.setVisibility(View.GONE);
            isRefreshing = false;
        }

        /**
         * Fills the header from the profile; isFollow and follow_count here come from the server
         * and override the Intent value.
         */
        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            loading_layout.setVisibility(View.GONE);
            otherPersonBeen = (OtherPersonBeen) data;
            // Both values go through Integer.parseInt, so a non-numeric follow_state or follow_num
            // throws before any header view is filled.
            isFollow = Integer.parseInt(otherPersonBeen.getFollow_state());
            follow_count = Integer.parseInt(otherPersonBeen.getFollow_num());
            homeAdapter.setKeyword(otherPersonBeen.getThread_num());
            //判断关注与否
            if (otherPersonBeen.getFollow_state().equals("0")) {//未关注
                tv_follow.setText("关注");
                card_follow_img.setVisibility(View.VISIBLE);
                card_follow_linear.setBackgroundResource(R.drawable.card_follow_selector);
                tv_follow.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
            } else {
                tv_follow.setText("已关注");
                card_follow_img.setVisibility(View.GONE);
                tv_follow.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_normal_color));
                card_follow_linear.setBackgroundResource(R.drawable.card_chat_selector);
            }
            //性别
            if (TextUtils.isEmpty(otherPersonBeen.getSex())) {
                img_sex.setBackgroundResource(R.drawable.card_nv);
                card_sex_linear.setBackgroundResource(R.drawable.card_sex);
            } else {
                if (otherPersonBeen.getSex().equals("0")) {
                    img_sex.setBackgroundResource(R.drawable.card_nan);
                    card_sex_linear.setBackgroundResource(R.drawable.card_sex_man);
                } else {
                    img_sex.setBackgroundResource(R.drawable.card_nv);
                    card_sex_linear.setBackgroundResource(R.drawable.card_sex);
                }
            }
            // A birthday that is null or not in yyyy-MM-dd form throws inside the try, and tv_age
            // keeps its layout text.
            try {
                int age = getAge(parse(otherPersonBeen.getBirthday()));
                tv_age.setText("" + age);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageLoader.displayImage(AppContext.getInstance(), otherPersonBeen.getAvatar(), head_img);
            // The background loads the avatar URL with "-blur" appended and shows picture1 by
            // default.
            ImageLoader.displayImageWithDefault(AppContext.getInstance(), otherPersonBeen.getAvatar() + "-blur", head_bg, R.drawable.picture1);
            user_name.setText(otherPersonBeen.getUsername());
            titleView.setText(otherPersonBeen.getUsername());
            // An empty or null description shows a fixed placeholder sentence instead.
            if (TextUtils.isEmpty(otherPersonBeen.getDescribe())) {
                user_desc.setText("这人很懒，什么也没留下");
            } else {
                user_desc.setText(otherPersonBeen.getDescribe());
            }
            // The follow label uses the parsed follow_count, while the fans label shows the server
            // string as received.
            follow_num.setText("关注" + follow_count);
            fans_num.setText("粉丝" + otherPersonBeen.getFans_num());
        }
    }

    /**
     * 获取他人文章接口
     */
    private class ArticleListCallback<T> extends JsonCallback<T> {
        /**
         * Takes a Type rather than a Class so the base callback can build a List of
         * AritcleListBean.
         */
        public ArticleListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // A failed later page is asked for again by the next load-more.
            if (page > 1) page--;
        }

        /**
         * Page 1 replaces the list, later pages are appended; example: page 1 with 10 items then
         * page 2 with 10 gives 20 rows.
         */
        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            isRefreshing = false;
            if (page == 1) {
                list.clear();
            }
            // Unchecked cast; the TypeToken passed in getArtcleList makes data a List of
            // AritcleListBean.
            list.addAll((List<AritcleListBean>) data);
            homeAdapter.setItems(list);
        }
    }

    /**
     * Forwards results to UMShareAPI so share flows started from this activity receive them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets to page 1 so the article callback clears the list before adding; the profile header
     * is not reloaded.
     */
    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            page = 1;
            getArtcleList();
        }
    }

    /**
     * When the back key takes a video out of full screen, false is returned without calling super,
     * so the activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the shared GSY video manager in step with the activity; onResume resumes it.
     */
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

    /**
     * Releases all players and the preview media player so no video keeps playing after the screen
     * closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
    }

    /**
     * A new formatter is built on each call; input not matching year-month-day with dashes throws
     * ParseException.
     */
    public Date parse(String dataStr) throws ParseException {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf1.parse(dataStr);
    }

    /**
     * Whole years between birthDay and now: the year difference, minus one if this year's birthday
     * has not come yet.
     */
    public int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // The current fields are read first because setTime reuses the same Calendar for the
        // birthday.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        // Example: year difference 30, same month, current day 10 and birth day 15 gives 29; a
        // later month keeps 30; an earlier month gives 29. Calendar.MONTH is zero-based on both
        // sides, so the comparison holds.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * Estimates scroll distance as the first visible position times that row's height minus its
     * top offset, treating earlier rows as the same height; example: position 0 with top -120
     * gives 120, position 2 with height 300 and top -50 gives 650.
     */
    public int getScollYDistance(HeaderLayoutManagerFixed linearLayoutManager) {
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = linearLayoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }
}
