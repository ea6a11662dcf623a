/*
 * Lists the current user's own threads page by page in a recycler view with pull-to-refresh and
 * load-more. The page field is shared state: onRefresh resets it to 1, onLoadMore raises it unless
 * a refresh is running, and loadArticles posts the user id and page. ArticleListCallback replaces
 * the list on page 1 and appends on later pages. Tapping an item opens the detail screen for a
 * result, and onActivityResult then either removes the tapped row after a deletion or reloads from
 * page 1.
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

import app.adapter.PushListAdapter;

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
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.SwipeRefreshHelper;

public class PublishActivity extends BaseActivity 
		implements MyRecyclerView.LoadMoreListener, RecyclerListeners.ItemClickListener, SwipeRefreshHelper.RefreshCallback {
	private LinearLayout emptyLayout;
	private TextView titleView;
	private SwipeRefreshLayout swipeRefresh;
	private MyRecyclerView recyclerView;
	private PushListAdapter adapter;
	private List<AritcleListBean> articles;
	/**
	 * Page to request next; it is raised before loading and lowered again when a later page fails.
	 */
	private int page = 1;//起始页面值
	private LinearLayout loadingLayout;
	/**
	 * Static and non-final; PictureDetailActivity also uses it as a result code.
	 */
	public static int requestCode = 1234;
	/**
	 * Index of the last tapped row, used to remove that row after a deletion; it assumes the list
	 * has not changed since the tap.
	 */
	private int clickedPosition;
	public static PublishActivity instance = null;
	
	@Override
	protected int getViewResid() {
		return R.layout.activity_dynamic_layout;
	}
	@Override
	protected void init() {
		instance = this;
		articles = new ArrayList<AritcleListBean>();
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		
		emptyLayout = (LinearLayout) findViewById(R.id.content_null);
		emptyLayout.setVisibility(View.GONE);
		recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new RecyclerDivider(this, 0));
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText(R.string.dynamic);
		findViewById(R.id.bt_right_to).setVisibility(View.GONE);
		
		adapter = new PushListAdapter(this, articles);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
		recyclerView.setLoadingData(this);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		
		// The helper receives this as its RefreshCallback, so a pull gesture ends in onRefresh.
		new SwipeRefreshHelper(swipeRefresh, this);
	}
	@Override
	protected void DownLoadData() {
		loadArticles();
	}
	private void loadArticles() {
		HttpParams params = new HttpParams();
		params.put("user_id", SettingsStore.getInstance().getUserId());
		params.put("page", String.valueOf(page));
		new HttpRequests(ApiConfig.Urls.userThreadListUrl)
			.postParams(params, new ArticleListCallback<List<AritcleListBean>>(new TypeToken<List<AritcleListBean>>(){}.getType()), false);
	}
	public void btnClick(View view){
		switch (view.getId()) {
		case R.id.bt_left_back:
			finish();
			break;
		
		}
	}

	
	@Override
	public void onRefresh() {
		page = 1;
		loadArticles();
	}
	@Override
	public void onLoadMore() {
		// Skips load-more while a refresh is running, so page is not raised during a page-1
		// reload.
		if(!swipeRefresh.isRefreshing()){
			page++;
			loadArticles();
		}
	}
	@Override
	public void onItemClick(View itemView, int position, Object data) {
		clickedPosition = position;
		AritcleListBean article = (AritcleListBean) data;
		
		intent.setClass(PublishActivity.this, ArticalDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("AritcleListBean", article);
		intent.putExtras(bundle);
		// The request code lets onActivityResult tell this result apart from others.
		startActivityForResult(intent, requestCode);
		
		// Logs the view event with the article's sketch and id.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("articleName", article.getSketch());
		map.put("articleId", article.getId()+"");
		EventLogger.logEvent(this, "ArticleView", map);
		
	}
	@Override
	public void onItemLongClick(View itemView, int position, Object data) {
	}
	private class ArticleListCallback <T> extends JsonCallback<T> {
		public ArticleListCallback(Type type) {
			super(type);
		}

		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			super.onError(isFromCache, call, response, e);
			loadingLayout.setVisibility(View.GONE);
			// A failed later page is asked for again by the next load-more.
			if(page > 1){
				page--;
			}
			// On a 400 response, shows the server message and replaces the list with the empty
			// view.
			if(getCode() == 400){
				Toast.makeText(AppContext.getInstance(), getMsg(), Toast.LENGTH_SHORT).show();
				emptyLayout.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
		}
		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

			loadingLayout.setVisibility(View.GONE);
			// Page 1 clears the list first, so a refresh replaces the rows instead of appending to
			// them.
			if(page==1){
				articles.clear();
			}
			List<AritcleListBean> datalist = (List<AritcleListBean>) t;
			articles.addAll(datalist);
			adapter.setData(articles);
			adapter.notifyDataSetChanged();
			if(articles.size() == 0){
				emptyLayout.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}else{
				emptyLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
			// An empty page marks the end: if page 3 returns no items, the adapter is told that no
			// more data is coming.
			if(datalist.size() == 0){
				adapter.setNoMoreData(true);
			}else {
				adapter.setNoMoreData(false);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null && requestCode == PublishActivity.requestCode){
			boolean isDelete =  data.getBooleanExtra("isdelete", false);
			if(isDelete){
				// Removes the row at the index recorded in onItemClick, then switches between the
				// empty view and the list.
				articles.remove(clickedPosition);
				adapter.notifyDataSetChanged();
				if(articles.size() == 0){
					emptyLayout.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}else{
					emptyLayout.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				}
			}else{
				// Any other result reloads from the first page so the list reflects edits made on
				// the detail screen.
				page = 1;
				loadArticles();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
