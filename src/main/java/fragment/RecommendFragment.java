/*
 * Shows a paged news feed in a recycler list. The first page loads when the view is built, and
 * reaching the end loads the next page and appends it. A pull or the adapter's top-refresh request
 * fetches items newer than the first one and puts them at the front. newsList is the one list
 * shared with NewsAdapter; both callbacks change it, then call setNews and notifyDataChanged.
 * Tapping an item opens an article or picture screen by type, raises its local view count and logs
 * an event, and removeItem lets other screens drop a deleted post through the static instance.
 */
package fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.NewsAdapter;

import base.BaseFragment;
import base.EventLogger;

import bean.NewsBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.PictureDetailActivity;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.SettingsStore;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.SwipeRefreshHelper;

public class RecommendFragment extends BaseFragment implements View.OnClickListener, NewsAdapter.OnRefreshListener, MyRecyclerView.LoadMoreListener, RecyclerListeners.ItemClickListener, SwipeRefreshHelper.RefreshCallback {

    private LinearLayout rightLayout;
    public static RecommendFragment instance = null;
    public List<NewsBean> newsList;
    private MyRecyclerView recyclerView;
    private NewsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set to true when a refresh starts and passed to the adapter on every setNews call.
     */
    private boolean refreshing = false;
    private LinearLayoutManager layoutManager;
    /**
     * Page of the next load-more request; it starts at 1 for the first load and onLoadMore raises
     * it before each further request.
     */
    private int page = 1;
    private TextView tipView;
    private LinearLayout loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_layout;
    }

    @Override
    protected void initViews(View root) {
        setupViews(root);
    }

    private void setupViews(View root) {
        instance = this;
        // Created once here and handed to the adapter, so the adapter, both callbacks and
        // removeItem all work on this same list.
        newsList = new ArrayList<>();
        ((TextView) root.findViewById(R.id.title_view)).setText("赣州");
        ImageView rightImage = (ImageView) root.findViewById(R.id.bt_right_img);
        rightLayout = (LinearLayout) root.findViewById(R.id.bt_right_to);
        rightLayout.setOnClickListener(this);
        loadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout);
        tipView = (TextView) root.findViewById(R.id.tui_num);
        tipView.bringToFront();
        recyclerView = (MyRecyclerView) root.findViewById(R.id.list_item);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(getActivity(), newsList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingData(this);
        adapter.setRefreshListener(this);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        new SwipeRefreshHelper(refreshLayout, this);
        loadFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the stored size-change flag is set, the adapter is attached again so the list
        // rebinds its rows, and the flag is cleared so this happens once per change.
        if (SettingsStore.getInstance().getStateSizeChangr()) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataChanged();
            SettingsStore.getInstance().setStateSizeChangr(false);
        }
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    private void loadFirstPage() {
        Log.e("loadData", "loadData");
        loadPage(String.valueOf(page));
    }

    /**
     * The anonymous TypeToken subclass keeps the full List<NewsBean> type, so JsonCallback can
     * parse the reply as a list of items.
     */
    public void loadPage(String page) {
        HttpParams params = new HttpParams();
        params.put("page", page);
        new HttpRequests(ApiConfig.Urls.newsListUrl).postParams(params, new LoadMoreCallback(new TypeToken<List<NewsBean>>() {
        }.getType()), false);
    }

    private class LoadMoreCallback<T> extends JsonCallback<T> {

        public LoadMoreCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Hide the loading view on failure too, so it never stays on screen.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(boolean isFromCache, T o, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            List<NewsBean> list = (List<NewsBean>) o;
            // Pages are appended after the existing items.
            newsList.addAll(list);
            adapter.setNews(newsList, refreshing);
            adapter.notifyDataChanged();
            // An empty page marks the end of the data. Otherwise the footer is hidden while the
            // list holds fewer than 10 items; for example, a first page of 6 items hides it.
            if (list.size() == 0) {
                adapter.setNoMoreData(true);
            } else {
                if (newsList.size() < 10) {
                    adapter.setHasFooter(false);
                }
                adapter.setNoMoreData(false);
            }
        }
    }

    private class RefreshCallback<T> extends JsonCallback<T> {

        public RefreshCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // onAfter runs after success and after error, so the spinner always stops.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onResponse(boolean isFromCache, T o, Request request, @Nullable Response response) {
            List<NewsBean> list = (List<NewsBean>) o;

            int num = list.size();
            // Each item is inserted at index 0 in turn, so a reply of a, b, c ends up at the top
            // as c, b, a, followed by the old items.
            for (int i = 0; i < num; i++) {
                newsList.add(0, list.get(i));
            }
            adapter.setNews(newsList, refreshing);
            adapter.notifyDataChanged();
            // The tip animation plays after every successful refresh, even when the reply is
            // empty.
            showTipAnimation();
        }
    }

    @Override
    public void onRefresh() {
        refreshNews();
        // The flag is set after the request is sent; the reply arrives later on the callback.
        refreshing = true;
    }

    @Override
    public void onLoadMore() {
        // While a swipe refresh is running, load-more is ignored and the page counter does not
        // move.
        if (!refreshLayout.isRefreshing()) {
            page++;
            loadPage(String.valueOf(page));
        }
    }

    @Override
    public void onItemClick(View view, int position, Object o) {
        // The position indexes newsList directly, since it is the list the adapter shows.
        NewsBean bean = newsList.get(position);
        String imgUrl = "";
        // The share image is the first image URL, or empty when the item has no images.
        if (bean.getImg_url().size() > 0) {
            imgUrl = bean.getImg_url().get(0).getUrl();
        }
        // Type 0 opens the article screen with thread_id; any other type opens the picture screen
        // with id.
        if (bean.getType() == 0) {

            startActivity(new Intent(getActivity(), ArticalDetailActivity.class)
                    .putExtra("thread_id", bean.getId())
                    .putExtra("avatal_url", bean.getAvatar_url())
                    .putExtra("shareImg", imgUrl));
        } else {
            startActivity(new Intent(getActivity(), PictureDetailActivity.class)
                    .putExtra("id", bean.getId())
                    .putExtra("avatal_url", bean.getAvatar_url())
                    .putExtra("shareImg", imgUrl));
        }

        // The view count must be a decimal integer string; "15" becomes "16" locally, and a
        // non-numeric value throws NumberFormatException.
        int numView = Integer.parseInt(bean.getCount_view());
        bean.setCount_view((numView + 1) + "");
        HashMap<String, String> param = new HashMap<>();
        param.put("articleId", bean.getId());
        param.put("articleName", bean.getTitle());
        EventLogger.logEvent(getActivity(), "ArticleView", param);
    }

    @Override
    public void onItemLongClick(View view, int position, Object o) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_right_to:

                break;
        }
    }

    @Override
    public void onRefreshFromTop() {
        // This refresh was not started by a pull, so it scrolls to the top and turns the spinner
        // on itself.
        layoutManager.scrollToPositionWithOffset(0, 0);
        refreshLayout.setRefreshing(true);
        refreshNews();
        refreshing = true;
    }

    private void refreshNews() {
        HttpParams params = new HttpParams();
        // since_id is the id of the first item in the list, or "0" when the list is empty.
        params.put("since_id", newsList.size() > 0 ? newsList.get(0).getId() : "0");
        new HttpRequests(ApiConfig.Urls.newsListUrl).postParams(params, new RefreshCallback(new TypeToken<List<NewsBean>>() {
        }.getType()), false);

    }

    /**
     * The tip slides down by its own height over 1.5 s; a second move starting at 2.5 s slides it
     * back over 1.5 s, ending at 4 s. If the view has not been laid out yet its height is 0 and it
     * does not move.
     */
    private void showTipAnimation() {
        tipView.setText("随风引擎为你推荐8条更新");
        float height = tipView.getHeight();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setDuration(1500);
        animationSet.addAnimation(translateAnimation);

        TranslateAnimation translateAnimationDown = new TranslateAnimation(0, 0, 0, -height);
        translateAnimationDown.setStartOffset(2500);
        translateAnimationDown.setDuration(1500);
        animationSet.addAnimation(translateAnimationDown);
        tipView.startAnimation(animationSet);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }


    /**
     * Removes the deleted post's item, wherever it is in the list.
     */
    public void removeItem(String threadId) {
        // Only the first item with a matching id is removed.
        for (int i = 0; i < newsList.size(); i++) {
            if (newsList.get(i).getId().equals(threadId)) {
                newsList.remove(i);
                break;
            }
        }
        // The adapter is notified even when no item matched.
        adapter.notifyDataChanged();
    }
}
