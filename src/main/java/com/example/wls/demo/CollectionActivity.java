/*
 * Shows the current user's collected articles as a paged list. DownLoadData and pull-to-refresh
 * reset page to 1, and load-more increments it unless a refresh runs; each then calls loadArticles
 * with the user id and the page. CollectionCallback clears the shared articles list on page 1,
 * appends the page, sets the no-more flag on an empty page and switches between the list and the
 * empty layout. Tapping an article remembers its position, opens ArticalDetailActivity for a
 * result and logs a view event. When the detail screen returns "collect" true, the remembered item
 * is removed locally.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.CollectionAdapter;

import base.BaseActivity;
import base.EventLogger;

import bean.AritcleListBean;

import com.bds.gzs.app.R;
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
import util.SettingsStore;
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.SwipeRefreshHelper;

public class CollectionActivity extends BaseActivity implements MyRecyclerView.LoadMoreListener, RecyclerListeners.ItemClickListener ,SwipeRefreshHelper.RefreshCallback{

    private static final String PRINT_TAG ="print";
    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    public static int ARTICLE_REQUEST=123;

    private MyRecyclerView recyclerView;
    private List<AritcleListBean> articles;
    private CollectionAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private int page = 1;
    /**
     * Index of the last tapped article, used on return to remove that row; it is only right if the
     * list has not changed in the meantime.
     */
    private int position;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private TextView titleView;

    @Override
    protected int getViewResid() {
        return R.layout.activity_attention_layout;
    }

    @Override
    protected void init() {
        articles=new ArrayList<>();
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerDivider(this, LinearLayoutManager.HORIZONTAL));
        titleView= (TextView) findViewById(R.id.title_view);
        titleView.setText(R.string.collection_me);
        findViewById(R.id.button_id).setVisibility(View.GONE);
        emptyLayout= (LinearLayout) findViewById(R.id.content_null);
        // Hidden until the first response decides between the list and the empty layout.
        emptyLayout.setVisibility(View.GONE);
        loadingLayout= (LinearLayout) findViewById(R.id.loading_layout);
        adapter = new CollectionAdapter(this, articles);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingData(this);
        adapter.setOnItemClickListener(this);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        new SwipeRefreshHelper(refreshLayout,this);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
        }
    }

    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        // Resetting to page 1 makes the first response replace any old list instead of appending
        // to it.
        page=1;
        loadArticles();
    }

    /**
     * Sends user_id and the page, so load-more appends the next page.
     */
    private void loadArticles(){
        HttpParams params=new HttpParams();
        params.put("user_id",SettingsStore.getInstance().getUserId());
        params.put("page",String.valueOf(page));
        HttpRequests requests=new HttpRequests(ApiConfig.Urls.userThreadCollectListUrl);
        requests.postParams(params,new CollectionCallback<List<AritcleListBean>>(new TypeToken<List<AritcleListBean>>(){}.getType()),false);
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored during a refresh, so the refresh keeps page 1 and its results are
        // not mixed with the next page.
        if (!refreshLayout.isRefreshing()) {
            page++;
            loadArticles();
        }
    }

    @Override
    public void onRefresh() {
        page=1;
        loadArticles();
    }

    @Override
    public void onItemClick(View view, int position, Object obj) {
        this.position=position;
        AritcleListBean aritcleListBean = (AritcleListBean) obj;

        // The inherited intent is reused, with the tapped bean passed as a Serializable under
        // "AritcleListBean".
        intent.setClass(this,ArticalDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AritcleListBean", aritcleListBean);
        intent.putExtras(bundle);
        startActivityForResult(intent,ARTICLE_REQUEST);

        // Logs an "ArticleView" event with the article's id and its sketch as the name.
        HashMap<String,String> params=new HashMap<>();
        params.put("articleId",aritcleListBean.getId());
        params.put("articleName",aritcleListBean.getSketch());
        EventLogger.logEvent(this,"ArticleView",params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the detail screen closes without setting a result, and then nothing
        // changes.
        if(data!=null) {
            if (requestCode == ARTICLE_REQUEST) {
                boolean clicked = data.getBooleanExtra("collect",false);
                if (clicked) {
                    // Example: tapping position 2 of 5 articles and returning with "collect" true
                    // removes that row, leaving 4.
                    articles.remove(position) ;
                    adapter.notifyDataSetChanged();
                    changed=true;
                    // Removing the last row switches to the empty layout.
                    if(articles.size()>0){
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Object obj) {

    }

    private boolean changed =false;

    private class CollectionCallback<T> extends JsonCallback<T>{

        public CollectionCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
            // A failed later page is asked for again by the next load-more.
            if (page > 1) {
                page--;
            }
            // A 400 code from the callback shows its message and replaces the list with the empty
            // layout, even when earlier pages were already shown.
            if(getCode()== 400){
                Toast.makeText(AppContext.getInstance(),getMsg(),Toast.LENGTH_SHORT).show();
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // 下拉刷新后要清除已有记录，更换为新的记录
            if (page == 1) {
                articles.clear();
            }
            // This cast matches the TypeToken type given in loadArticles.
            List<AritcleListBean> pageArticles = (List<AritcleListBean>) t;
            articles.addAll(pageArticles);
            adapter.setData(articles);

            // An empty page marks the end; a later non-empty page clears the flag again.
            if (pageArticles.size() == 0) {
                adapter.setNoMore(true);
            } else {
                adapter.setNoMore(false);
            }

            // Visibility follows the whole list, not this page: an empty page 2 after 10 items on
            // page 1 keeps the list shown.
            if(articles.size()>0){
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }
    }

}
