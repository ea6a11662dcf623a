/*
 * Screen listing the users the signed-in user follows, loaded page by page from the server.
 * loadAttentionList posts the user id and the current pageNumber. FollowListCallback then replaces
 * the shared attentions list for page 1 and appends to it for later pages, hands it to the adapter
 * and switches the empty view. Pull-to-refresh resets pageNumber to 1, load-more raises it, and a
 * failed later page lowers it back. Tapping a row's follow button asks for confirmation and then
 * unfollows that row, dropping it locally on success; tapping a row opens the profile screen,
 * whose result can trigger a reload from page 1.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FansAdapter;

import base.BaseActivity;

import bean.AttentionBean;

import com.bds.gzs.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.SettingsStore;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.SwipeRefreshHelper;

public class AttentionActivity extends BaseActivity implements FansAdapter.FansListener, MyRecyclerView.LoadMoreListener, SwipeRefreshHelper.RefreshCallback {
	
	private LinearLayout loadingLayout, emptyLayout;
	public TextView titleView;
	private MyRecyclerView listView;
	private SwipeRefreshLayout swipeRefresh;
	private FansAdapter adapter;
	/**
	 * The one list shared by the adapter and both callbacks; it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<AttentionBean> attentions;
	private static final String logTag = "print";

	/**
	 * Sent with the profile screen request so that onActivityResult can recognise its result.
	 */
	public static int followRequestCode = 312;
	
	/**
	 * Remembered by onAttentionClick; UnfollowCallback removes the row it was given instead, so a
	 * second dialog confirmed before the first reply arrives cannot make it remove the wrong row.
	 */
	private int selectedPosition=-1;
	
	/**
	 * The page that the next loadAttentionList requests; refresh sets it to 1, load-more raises
	 * it, and a failed later page lowers it.
	 */
	private int pageNumber=1;

	@Override
	protected int getViewResid() {
		return R.layout.activity_attention_layout;
	}

	@Override
	protected void init() {
		attentions = new ArrayList<>();
		emptyLayout = (LinearLayout) findViewById(R.id.content_null);
		// Stays hidden until a response or a code-400 error shows there is nothing to list.
		emptyLayout.setVisibility(View.GONE);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (MyRecyclerView) findViewById(R.id.attention_list);

		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.addItemDecoration(new RecyclerDivider(this, LinearLayoutManager.HORIZONTAL));
		adapter = new FansAdapter(this, attentions);
		listView.setAdapter(adapter);
		listView.setLoadingData(this);
		
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		// The helper is not kept; it links the swipe layout to this activity's onRefresh.
		new SwipeRefreshHelper(swipeRefresh, this);
		findViewById(R.id.button_id).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_view);
		findViewById(R.id.bt_right_to).setVisibility(View.GONE);
	}

	@Override
	protected void DownLoadData() {
		titleView.setText("我的关注");
		loadAttentionList();
		// The adapter only forwards clicks after this call, not from init.
		adapter.setListener(this);
	}
	
	public void btnClick(View v){
		finish();
	}
	
	public void loadAttentionList(){
		HttpParams params = new HttpParams();
		params.put("user_id", SettingsStore.getInstance().getUserId());
		// For example, after two load-mores the request carries page "3".
		params.put("page", String.valueOf(pageNumber));

		new HttpRequests(ApiConfig.Urls.userFollowListUrl).postParams(params,
				new FollowListCallback(new TypeToken<List<AttentionBean>>() {}.getType()), false);
	}

	@Override
	public void onAttentionClick(final int position, final TextView view) {
		selectedPosition=position;
		// The row object is captured now, so the dialog still unfollows this row even if the list
		// changes before it is confirmed.
		final AttentionBean row = attentions.get(position);

		new AlertDialog.Builder(this).setTitle("确定取消关注?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						unfollow(row);
						Log.d(logTag, "onClick: "+attentions.toString());
						dialog.dismiss();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();



	}

	@Override
	public void onItemClick(int position) {
		startActivityForResult(new Intent(this, OtherPeopleActivity.class)
				.putExtra("id", attentions.get(position).getId()).putExtra("attion", true),followRequestCode);
		
	}

	@Override
	public void onRefresh() {
		pageNumber=1;
		loadAttentionList();
		
	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored while a refresh is running, so pageNumber is not raised while it is
		// being reset to 1.
		if(swipeRefresh.isRefreshing())
			return;
		++pageNumber;
		loadAttentionList();
		
	}
	
	/**取消关注* */	
	private void unfollow(AttentionBean row){
		HttpParams params = new HttpParams();
		// Only the followed user's id is sent; the reply body is not used.
		params.put("follow_id", row.getId());
		
		new HttpRequests(ApiConfig.Urls.doFollowUserUrl).postParams(params,
				new UnfollowCallback(String.class, row), false);
		
	}
	
	/**取消关注界面更新* */
	private class UnfollowCallback<T> extends JsonCallback<T> {

		private final AttentionBean row;

		public UnfollowCallback(Class<T> clazz, AttentionBean row) {
			super(clazz);
			this.row = row;
		}
		
		 @Override
		 public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
		 
			 // The unfollowed row is dropped locally, wherever it now is, without reloading the list.
			 attentions.remove(row);
			 
			 adapter.notifyDataChanged();
		 }
		
	}

	/**关注列表回调* */
	private class FollowListCallback<T> extends JsonCallback<T> {

		public FollowListCallback(Type type) {
			super(type);

		}
		 @Override
		 public void onError(boolean isFromCache, Call call, @Nullable Response
	                response, @Nullable Exception e) {
		 	super.onError(isFromCache, call, response, e);
		 	loadingLayout.setVisibility(View.GONE);
		 	// A failed later page is asked for again by the next load-more.
		 	if(pageNumber>1)
		 		--pageNumber;
		 	
		 	 // Only code 400 switches to the empty view; other errors leave the current list
		 	 // shown.
		 	 if(getCode() == 400) {
		 		 Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
		 		 emptyLayout.setVisibility(View.VISIBLE);
		 		 listView.setVisibility(View.GONE);
		 		 
		 	 }
		 }
		 
		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

			loadingLayout.setVisibility(View.GONE);
			// Page 1 replaces the list, and later pages append to it: 10 rows on page 1 plus 10 on
			// page 2 gives 20.
			if(pageNumber==1){
				attentions.clear();
			}
			// The cast depends on the List<AttentionBean> type given to this callback in
			// loadAttentionList.
			List<AttentionBean> follows = (List<AttentionBean>) t;
			attentions.addAll(follows);
			// The check is on the whole list, so an empty later page keeps the rows already loaded
			// on screen.
			if(attentions.size()==0){
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			adapter.setData(attentions);
			adapter.notifyDataChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing follow extra counts as true, so any returned result without it also triggers a
		// reload from the first page.
		if(null !=data && requestCode==followRequestCode && data.getBooleanExtra("follow", true)){
			// Reloading from page 1 replaces the list, so a follow change made on the profile
			// screen shows up here.
			pageNumber=1;
			loadAttentionList();
		}
	}
}
