/*
 * Lists exchange records fetched from myCardUrl with status "0" in a recycler view with
 * pull-to-refresh. DownLoadData and onRefresh both call loadExchanges. Its callback swaps the
 * parsed list into the adapter, hides the loading view and shows the empty layout only when the
 * list came back empty. Tapping any row opens CreateChannelActivity and closes this screen.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ExchangeAdapter;

import base.BaseActivity;

import bean.AllExchangeBean;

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
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * 兑换记录
 */

public class MyIntegralActivity extends BaseActivity implements RecyclerListeners.ItemClickListener, SwipeRefreshHelper.RefreshCallback {
    /**
     * The list the adapter last received; each successful response replaces it.
     */
    private List<AllExchangeBean> exchanges;
    private MyRecyclerView exchangeList;
    private ExchangeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loadingLayout, emptyLayout;

    @Override
    protected int getViewResid() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void init() {
        super.init();
        exchanges = new ArrayList<>();
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.content_null);
        // Hidden until a response shows the list is empty.
        emptyLayout.setVisibility(View.GONE);
        exchangeList = (MyRecyclerView) findViewById(R.id.attention_list);
        exchangeList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExchangeAdapter(this, exchanges);
        exchangeList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // No reference is kept; this activity is the RefreshCallback.
        new SwipeRefreshHelper(refreshLayout, this);

        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_view)).setText(R.string.my_exchange);
        ((TextView) findViewById(R.id.bt_right_tv)).setText("记录");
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
        // Does not call super.DownLoadData; it starts the same load a pull-to-refresh does.
        loadExchanges();
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // The tapped row and its data are not used; every tap leads to the create screen.
        startActivity(new Intent(this, CreateChannelActivity.class));
        finish();
    }

    @Override
    public void onItemLongClick(View view, int position, Object data) {

    }

    @Override
    public void onRefresh() {
        loadExchanges();
    }

    private void loadExchanges() {
        HttpParams httpParams = new HttpParams();
        // The same status filter "0" is sent on every load.
        httpParams.put("status", "0");
        // The Gson TypeToken captures List<AllExchangeBean> so the callback can parse the JSON
        // array into that type.
        Type type = new TypeToken<List<AllExchangeBean>>() {
        }.getType();
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.myCardUrl);
        httpRequests.postParams(httpParams, new ExchangeListCallback(type), false);
    }

    private class ExchangeListCallback<T> extends JsonCallback<T> {

        public ExchangeListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Only the loading view is hidden on error; the list and the empty layout keep their
            // state.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Empties the old list, then points the field at the response list, cast unchecked,
            // before handing it to the adapter.
            exchanges.clear();
            loadingLayout.setVisibility(View.GONE);
            exchanges = (List<AllExchangeBean>) t;
            adapter.setData(exchanges);
            adapter.notifyDataSetChanged();
            emptyLayout.setVisibility(exchanges.size() <= 0 ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }
}
