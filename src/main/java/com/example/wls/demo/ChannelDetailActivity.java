/*
 * Shows one group's article feed and lets a logged-in member follow the group or start a post in
 * it. init reads the group id and name from the launching intent, then wires the list,
 * pull-to-refresh and adapter. DownLoadData then sends two independent requests: onLoaded receives
 * the group detail and chooses between the join button and the posting menu. ArticleListCallback
 * either replaces or extends the shared articles list, depending on page. selectedPosition is set
 * on an item click or a share click, and later results (share count, deletion, praise state, top
 * flag) write back to that index. The live activity is exposed through the static instance until
 * onDestroy clears it.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ChannelDetailAdapter;

import app.dialog.ShareDialog;
import app.dialog.ShareDialog2;

import app.update.PermissionChecker;

import base.BaseActivity;
import base.EventLogger;
import base.GroupDetailLoader;

import bean.AritcleListBean;
import bean.GroupDetailBean;
import bean.MoreChannelBean;
import bean.SuggestChannelBean;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.umeng.socialize.UMShareAPI;

import custem.floatingactionbutton.FloatingActionButton;
import custem.floatingactionbutton.FloatingActionsMenu;

import fragment.CaegoryFragment;
import fragment.ChannelMoreLeftFragment;
import fragment.ChannelMoreRightFragment;
import fragment.MineFragment;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.SelectPictureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import teltaro.ui.RecordActivity;
import teltaro.ui.auth.TeltaroAuth;
import teltaro.ui.config.TeltaroConfig;

import util.ApiConfig;
import util.SettingsStore;
import util.ToastUtils;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.SwipeRefreshHelper;

public class ChannelDetailActivity extends BaseActivity
        implements ChannelDetailAdapter.OnShareClickListener, GroupDetailLoader.GroupDetailListener,
        ShareDialog.ShareListener, ShareDialog2.ShareResultListener,
        LogonDialog.OnSuccessListener, MyRecyclerView.LoadMoreListener,
        RecyclerListeners.ItemClickListener, SwipeRefreshHelper.RefreshCallback {

    private SwipeRefreshLayout swipeRefresh;
    private MyRecyclerView articleList;
    private TextView joinButton;
    private FloatingActionsMenu actionsMenu;
    private TextView titleView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;

    private ChannelDetailAdapter articleAdapter;
    /**
     * groupId keys every request from this screen; groupName is only the provisional title shown
     * until the detail arrives.
     */
    private String groupId, groupName;
    private List<AritcleListBean> articles;
    /**
     * Starts as an empty bean and is replaced wholesale in onLoaded; FollowCallback later edits
     * the loaded bean in place.
     */
    public GroupDetailBean groupDetail;
    /**
     * page is 1-based, and page 1 tells ArticleListCallback to drop the old rows; selectedPosition
     * indexes into articles.
     */
    private int page = 1, selectedPosition;
    /**
     * loading is set while an article request is out and reset to false by the article callbacks;
     * fromWelcome makes both back paths open MainActivity.
     */
    private boolean loading = false, fromWelcome = false;
    /**
     * Set in init and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static ChannelDetailActivity instance = null;

    /**
     * Compared against the request code in onActivityResult; deletion reports use one and publish
     * reports the other.
     */
    public static int deleteRequestCode = 321;
    public static int publishRequestCode = 432;

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected int getViewResid() {
        return R.layout.activity_channel_detail;
    }

    @Override
    protected void init() {
        super.init();
        instance = this;
        // A missing extra yields false, so an ordinary launch backs out without reopening
        // MainActivity.
        fromWelcome = getIntent().getBooleanExtra("isWelcome", false);
        groupId = getIntent().getStringExtra("group_id");
        groupName = getIntent().getStringExtra("group_name");
        groupDetail = new GroupDetailBean();
        articles = new ArrayList<>();

        actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        FloatingActionButton action_a = (FloatingActionButton) findViewById(R.id.action_a);
        action_a.setIcon(R.drawable.p_picture);
        FloatingActionButton action_b = (FloatingActionButton) findViewById(R.id.action_b);
        action_b.setIcon(R.drawable.p_video);
        FloatingActionButton action_c = (FloatingActionButton) findViewById(R.id.action_c);
        action_c.setIcon(R.drawable.p_video_b);

        joinButton = (TextView) findViewById(R.id.join_btn);
        emptyLayout = (LinearLayout) findViewById(R.id.content_null);
        // The empty view stays hidden until the first article response; it is raised above its
        // siblings so it draws over the list when shown.
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.bringToFront();
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        articleList = (MyRecyclerView) findViewById(R.id.attention_list);
        articleList.setLayoutManager(new LinearLayoutManager(this));
        // Registers this as the load-more listener, which routes list-end events to onLoadMore.
        articleList.setLoadingData(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper is kept only for its side effect of wiring the refresh gesture to onRefresh.
        new SwipeRefreshHelper(swipeRefresh, this);
        // The adapter receives the same list instance the callbacks mutate, so edits to articles
        // are what it renders.
        articleAdapter = new ChannelDetailAdapter(this, articles);
        articleList.setAdapter(articleAdapter);
        articleAdapter.setOnItemClickListener(this);
        articleAdapter.setShareListener(this);

        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText(groupName);

        ImageView right_img = (ImageView) findViewById(R.id.bt_right_img);
        right_img.setBackgroundResource(R.drawable.channel_ziliao);
        articleList.setOnMyScrollListener(new MyRecyclerView.ScrollPositionListener() {
            @Override
            public void onPositionChanged(int firstVisiblePositon, int visibleItemCount) {
                // The last visible index is first plus count: first 3 and count 5 give 8, so a
                // video at 2 or 9 is released while 3 through 8 keep playing.
                int lastVisiblePositon = firstVisiblePositon + visibleItemCount;
                // Nothing is checked unless the manager reports a non-negative play position.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if (GSYVideoManager.instance().getPlayTag().equals(ChannelDetailAdapter.TAG)
                            && (position < firstVisiblePositon || position > lastVisiblePositon)) {
                        GSYVideoPlayer.releaseAllVideos();
                    }
                }
            }
        });
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.join_btn://关注
                // Following needs a login; otherwise the login dialog is shown, and its success
                // reaches onSuccess, which only reloads the group detail.
                if (SettingsStore.getInstance().getIsLogin()) {
                    updateGroupType(groupId, "1");
                } else {
                    new LogonDialog(ChannelDetailActivity.this, R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.bt_left_back://返回
                // Coming from the welcome flow, MainActivity is started before finishing so a
                // screen remains beneath.
                if (fromWelcome)
                    returnToMain();
                finish();
                break;
            case R.id.action_a://图文发布
                if (SettingsStore.getInstance().getIsLogin()) {
                    // Posting is gated on allow_post being "1", a value FollowCallback also sets
                    // locally after a follow.
                    if (groupDetail.getAllow_post().equals("1")) {
                        // The same intent object is reused by every case, so extras put here stay
                        // on it for later launches.
                        intent.setClass(ChannelDetailActivity.this, SelectPictureActivity.class);
                        intent.putExtra("intent_max_num", 3);
                        intent.putExtra("picture", true);
                        intent.putExtra("noResult", true);
                        intent.putExtra("classify_id", groupDetail.getId());
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(AppContext.getInstance(), "你已经被该社群禁止发帖子了^_^");
                    }
                } else {
                    new LogonDialog(ChannelDetailActivity.this, R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.action_b://拍摄视频
                if (SettingsStore.getInstance().getIsLogin()) {
                    if (groupDetail.getAllow_post().equals("1")) {
                        PermissionChecker permission = new PermissionChecker();
                        // The recorder opens only when the permission check returns true;
                        // otherwise this click does nothing more.
                        if (permission.requestCameraPermission(ChannelDetailActivity.this)) {
                            intent.setClass(ChannelDetailActivity.this, RecordActivity.class);
                            intent.putExtra("classify_id", groupDetail.getId());
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(AppContext.getInstance(), "你已经被该社群禁止发帖子了^_^");
                    }
                } else {
                    new LogonDialog(ChannelDetailActivity.this, R.style.Dialog_Fullscreen).setListener(this);

                }
                break;
            case R.id.action_c://选择视频
                if (SettingsStore.getInstance().getIsLogin()) {
                    if (groupDetail.getAllow_post().equals("1")) {
                        intent.setClass(ChannelDetailActivity.this, ChooseVideoAvtivity.class);
                        intent.putExtra("classify_id", groupDetail.getId());
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(AppContext.getInstance(), "你已经被该社群禁止发帖子了^_^");
                    }
                } else {
                    new LogonDialog(ChannelDetailActivity.this, R.style.Dialog_Fullscreen).setListener(this);

                }
                break;
            case R.id.bt_right_to://社群资料
                // This screen passes the id under "groupId", unlike the "group_id" key used in
                // request parameters.
                intent.setClass(this, ChannelDatumActivity.class).putExtra("groupId", groupId);
                this.startActivity(intent);
                break;
        }
    }

    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        loadGroupDetail();
        loadArticles();
    }

    /**
     * 加载社团详情
     */
    public void loadGroupDetail() {
        // The loader delivers its result to onLoaded through the listener set here.
        new GroupDetailLoader(groupId).setListener(this);
    }

    @Override
    public void onLoaded(GroupDetailBean groupDetail) {
        // From here on, the posting checks in btnClick read server values instead of the empty
        // placeholder.
        this.groupDetail = groupDetail;
        // Authorization runs on every detail load, including the reload that follows a login.
        TeltaroAuth.getInstance().startAuth(ChannelDetailActivity.this,
                "YOUR_TELTARO_APP_KEY",
                "YOUR_TELTARO_APP_SECRET",
                TeltaroConfig.authSpace);//初始化短视频sdk
        titleView.setText(groupDetail.getName());
        // Only "0" counts as not following; any other value shows the posting menu.
        if (groupDetail.getIs_follow().equals("0")) {//未关注
            joinButton.setVisibility(View.VISIBLE);
            actionsMenu.setVisibility(View.GONE);
        } else {
            joinButton.setVisibility(View.GONE);
            actionsMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the group detail and the first page of articles.
     */
    public void refresh() {
        page = 1;
        loadGroupDetail();
        loadArticles();
    }

    /**
     * 加载社群文章
     */
    public void loadArticles() {
        // The current page value is sent, so callers set page before calling this.
        loading = true;
        HttpParams params = new HttpParams();
        params.put("group_id", groupId);
        params.put("page", String.valueOf(page));
        // The TypeToken keeps the full List<AritcleListBean> type so the callback can parse the
        // array into beans.
        new HttpRequests(ApiConfig.Urls.groupThreadListUrl).postParams(params,
                new ArticleListCallback(new com.google.gson.reflect.TypeToken<List<AritcleListBean>>() {
                }.getType()), false);
    }


    @Override
    public void onRefresh() {
        // Ignored while loading is true; resetting page to 1 makes the callback clear the list
        // before adding the fresh rows.
        if (!loading) {
            page = 1;
            loadArticles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFollowChanged(int isFollow) {
    }

    @Override
    public void onShareOk() {
        // Share counts are kept as strings, so "5" is parsed, incremented and stored back as "6"
        // on the row chosen in onShareClick.
        int num = Integer.parseInt(articles.get(selectedPosition).getShare_num());
        articles.get(selectedPosition).setShare_num("" + (num + 1));
        articleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCollect(int isCollect) {

    }

    @Override
    public void deleteBack(String threadId) {
        // Reports to the caller with PublishActivity.requestCode as the result code and isdelete
        // set to false.
        setResult(PublishActivity.requestCode, new Intent().putExtra("isdelete", false));
    }

    @Override
    public void forumTopBack(String top) {

    }

    @Override
    public void onSuccess() {
        // Reloading the detail after login brings back is_follow, which decides the join button
        // versus the posting menu.
        new GroupDetailLoader(groupId).setListener(this);
        if (MineFragment.instance != null)
            MineFragment.instance.requestUserInfo();
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // Stored so that updateArticleState, setArticleTop and a deletion result act on this row.
        selectedPosition = position;
        AritcleListBean aritcleListBean = (AritcleListBean) data;
        intent.setClass(this, ArticalDetailActivity.class);
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("AritcleListBean", aritcleListBean);
        intent.putExtras(mbundle);
        intent.putExtra("isDetail", true);
        startActivityForResult(intent, deleteRequestCode);

        // The view event carries the article id and its sketch text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("articleId", aritcleListBean.getId());
        params.put("articleName", aritcleListBean.getSketch());
        EventLogger.logEvent(this, "ArticleView", params);
    }

    @Override
    public void onItemLongClick(View view, int position, Object data) {

    }

    @Override
    public void onLoadMore() {
        // The page advances only when no refresh or other page is still on its way.
        if (!loading && !swipeRefresh.isRefreshing()) {
            page++;
            loadArticles();
        }
    }

    @Override
    public void onShareClick(int position, AritcleListBean articleBean) {
        selectedPosition = position;
        // Share completion comes back through the result listener set below, reaching onShareOk.
        ShareDialog2 dialog = new ShareDialog2(this, R.style.no_frame_dialog, 0, 0);
        dialog.setThreadId(articleBean.getId());
        // The first image is the share picture when the list has any; otherwise an empty string is
        // passed.
        if (articleBean.getImage_url().size() > 0)
            dialog.setShareInfo(articleBean.getShare_url(), articleBean.getSketch(), articleBean.getImage_url().get(0), articleBean.getGroup_name(), articleBean.getVideo_url());
        else dialog.setShareInfo(articleBean.getShare_url(), articleBean.getSketch(), "", articleBean.getGroup_name(), articleBean.getVideo_url());
        dialog.setFollowId(articleBean.getUser_id());
        dialog.setShareType(articleBean.getType());
        dialog.setButtonVisibility(false, false);
        dialog.setResultListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With null data, nothing is forwarded, not even to the share SDK.
        if (data != null) {
            UMShareAPI.get(ChannelDetailActivity.this).onActivityResult(requestCode, resultCode, data);
            // A successful publish reloads articles from page 1 and passes the caller the same
            // result deleteBack sends.
            if (requestCode == publishRequestCode) {
                if (data.getBooleanExtra("pushOK", false)) {
                    page = 1;
                    loadArticles();
                    setResult(PublishActivity.requestCode, new Intent().putExtra("isdelete", false));
                }
            } else if (requestCode == deleteRequestCode) {
                //返回删除信息
                if (data.getBooleanExtra("isdelete", false)) {
                    // Removes the row recorded in selectedPosition, so that index must still point
                    // at the article the result concerns.
                    articles.remove(selectedPosition);
                    articleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Copies all five counters and flags into the selected row as strings, exactly as given.
     */
    public void updateArticleState(String isPraise, String praiseNum, String commentNum, String shareNum, String isFollow) {
        articles.get(selectedPosition).setIs_praise(isPraise);
        articles.get(selectedPosition).setPraise_num(praiseNum);
        articles.get(selectedPosition).setComment_num(commentNum);
        articles.get(selectedPosition).setShare_num(shareNum);
        articles.get(selectedPosition).setIs_follow(isFollow);
        articleAdapter.setMediaHidden(true);
    }

    public void setArticleTop(String istop) {
        articles.get(selectedPosition).setTop(istop);
        articleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference and releasing all players keeps neither alive past this
        // screen.
        instance = null;
        GSYVideoPlayer.releaseAllVideos();
    }

    /**
     * Parses the article list response and refreshes the list and the empty view; both outcomes
     * hide the loading layout and clear loading.
     */
    private class ArticleListCallback<T> extends JsonCallback<T> {

        public ArticleListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception
                e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
            loading = false;
            // A failed later page is asked for again by the next load-more.
            if (page > 1) page--;
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // Page 1 replaces the rows; later pages append, so page 2 bringing 10 rows after 10
            // leaves 20.
            if (page == 1) articles.clear();
            loading = false;
            articles.addAll((List<AritcleListBean>) t);
            articleAdapter.setData(articles);
            // An empty result after a refresh swaps the list for the empty view.
            if (articles.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                articleList.setVisibility(View.VISIBLE);
            } else {
                articleList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The only caller passes "1".
     */
    private void updateGroupType(String groupId, String type) {//关注或者取消关注
        HttpParams params = new HttpParams();
        params.put("group_id", groupId);
        params.put("type", type);
        new HttpRequests(ApiConfig.Urls.followGroupUrl).postParams(params,
                new FollowCallback(String.class), false);
    }

    private class FollowCallback<T> extends JsonCallback<T> {

        public FollowCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception
                e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Follow state and posting permission are set locally, with no fresh detail request.
            groupDetail.setIs_follow("1");
            groupDetail.setAllow_post("1");
            // Other screens are updated only when their static instance is non-null.
            if (CaegoryFragment.instance != null) {
                SuggestChannelBean suggestChannelBean = new SuggestChannelBean();
                suggestChannelBean.setId(groupId);
                suggestChannelBean.setLogo(groupDetail.getLogo());
                suggestChannelBean.setName(groupDetail.getName());
                suggestChannelBean.setDesc(groupDetail.getDesc());
                CaegoryFragment.instance.addChannel(suggestChannelBean);
            }
            if (ChannelMoreLeftFragment.instance != null) {
                MoreChannelBean channelBean = new MoreChannelBean();
                channelBean.setId(groupId);
                // is_follow is already "1" here, while follow_num and thread_num are the counts
                // from the last detail load.
                channelBean.setIs_follow(groupDetail.getIs_follow());
                channelBean.setFollow_num(groupDetail.getFollow_num());
                channelBean.setThread_num(groupDetail.getThread_num());
                ChannelMoreLeftFragment.instance.updateChannel(channelBean);
            }
            if (ChannelMoreRightFragment.instance != null) {
                MoreChannelBean channelBean = new MoreChannelBean();
                channelBean.setId(groupId);
                channelBean.setIs_follow(groupDetail.getIs_follow());
                channelBean.setFollow_num(groupDetail.getFollow_num());
                channelBean.setThread_num(groupDetail.getThread_num());
                ChannelMoreRightFragment.instance.updateChannel(channelBean);
            }
            actionsMenu.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the welcome flow opens MainActivity, then the default handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromWelcome) {
            returnToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnToMain() {
        Intent intent = new Intent(ChannelDetailActivity.this, MainActivity.class);
        startActivity(intent);
    }

}
