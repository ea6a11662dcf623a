/*
 * Shows a paged list of articles for one channel, whose id comes from the host activity's
 * channelId intent extra. Page 1 is requested on setup and on swipe refresh, and it replaces the
 * list. Scrolling to the end advances page and appends the next batch, unless a refresh is
 * running. ArticleListCallback fills the shared articles list, updates the adapter and sets the
 * empty and loading views, and tapping an item opens its detail screen.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import app.adapter.ArticleAdapter;

import base.BaseFragment;
import base.EventLogger;

import bean.AritcleListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ArticalDetailActivity;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.ToastUtils;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.SwipeRefreshHelper;

public class ChannelControlArticleFragment extends BaseFragment implements MyRecyclerView
        .LoadMoreListener, RecyclerListeners.ItemClickListener, SwipeRefreshHelper
        .RefreshCallback {

    private ArticleAdapter adapter;
    private List<AritcleListBean> articles;
    /**
     * The next page to request, starting at 1. ArticleListCallback reads it to decide between
     * replacing the list and appending to it.
     */
    private int page = 1;
    /**
     * Replaced in initView by the intent extra, which is null if the extra is absent.
     */
    private String channelId = "";

    private SwipeRefreshLayout refreshLayout;
    private MyRecyclerView recyclerView;
    private LinearLayout emptyView, loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_used_inter;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        channelId = getActivity().getIntent().getStringExtra("channelId");
        articles = new ArrayList<>();
        // The request is sent before the views below are bound; its callback uses loadingLayout,
        // emptyView and adapter.
        loadArticles();
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        emptyView = (LinearLayout) view.findViewById(R.id.content_null);
        emptyView.setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) view.findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color
                .white));
        recyclerView.setLoadingData(this);

        adapter = new ArticleAdapter(getActivity(), articles);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        new SwipeRefreshHelper(refreshLayout, this);

    }

    @Override
    public void onRefresh() {
        page = 1;
        loadArticles();
    }


    private void loadArticles() {
        HttpParams params = new HttpParams();
        params.put("group_id", channelId);
        params.put("page", String.valueOf(page));
        new HttpRequests(ApiConfig.Urls.groupThreadListUrl).postParams(params, new ArticleListCallback(new TypeToken
                <List<AritcleListBean>>() {
        }.getType()), false);
    }

    @Override
    public void onLoadMore() {
        // Skipping while a refresh is running keeps load-more from bumping page while page 1 is
        // being reloaded.
        if (!refreshLayout.isRefreshing()) {
            page++;
            loadArticles();
        }
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        AritcleListBean bean = (AritcleListBean) data;
        Intent intent = new Intent();
        intent.setClass(getActivity(), ArticalDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole bean is passed as a Serializable extra under the key AritcleListBean.
        bundle.putSerializable("AritcleListBean", bean);
        intent.putExtras(bundle);
        startActivity(intent);
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("articleId", bean.getId());
        // The sketch text is logged as the article name.
        attributes.put("articleName", bean.getSketch());
        EventLogger.logEvent(getActivity(), "ArticleView", attributes);
    }

    @Override
    public void onItemLongClick(View view, int position, Object data) {

    }

    private class ArticleListCallback<T> extends JsonCallback<T> {

        public ArticleListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // A first-page reply replaces the list, and any later page is appended.
            if (page == 1) {
                articles.clear();
            }
            List<AritcleListBean> beans = (List<AritcleListBean>) t;
            articles.addAll(beans);
            adapter.setData(articles);
            // Both checks below use the total list size. For example, after 20 items from page 1,
            // an empty page 2 keeps the empty view hidden and leaves noMoreData false.
            if (articles.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            if (articles.size() == 0) {
                adapter.setNoMoreData(true);
            } else {
                adapter.setNoMoreData(false);
            }
        }
    }
}
