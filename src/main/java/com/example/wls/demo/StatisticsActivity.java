/*
 * Statistics list screen. It holds a RecyclerView whose adapter starts with null data, an
 * empty-state layout hidden at start, and pull-to-refresh and load-more hooks. The activity
 * registers itself for both hooks: a refresh (also run once at start) hides the loading layout and
 * shows the empty state when the adapter has no rows; reaching the end marks the list complete.
 */
package com.example.wls.demo;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.StatisticsListAdapter;

import base.BaseActivity;

import com.bds.gzs.app.R;

import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.SwipeRefreshHelper;

public class StatisticsActivity extends BaseActivity implements MyRecyclerView.LoadMoreListener, SwipeRefreshHelper.RefreshCallback {

    private MyRecyclerView statisticsList;
    private LinearLayout contentNullLayout;
    private LinearLayout loadingLayout;
    private SwipeRefreshLayout swipeRefresh;
    private StatisticsListAdapter adapter;

    @Override
    protected int getViewResid() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.title_view);
        textView.setText(getString(R.string.statistics));
        contentNullLayout = (LinearLayout) findViewById(R.id.content_null);
        // The empty-state layout starts hidden; onRefresh shows it when there are no rows.
        contentNullLayout.setVisibility(View.GONE);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        statisticsList = (MyRecyclerView) findViewById(R.id.attention_list);
        statisticsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built with null as its initial data.
        adapter = new StatisticsListAdapter(this, null);
        statisticsList.setAdapter(adapter);
        // Registers this activity as the list's LoadMoreListener, so onLoadMore is called through
        // the list.
        statisticsList.setLoadingData(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper links swipeRefresh to this activity's onRefresh; the helper instance is not
        // kept.
        new SwipeRefreshHelper(swipeRefresh, this);
        onRefresh();
    }

    public void btnClick(View v) {
        // Only the back button is handled; the right button was hidden in init.
        switch (v.getId()) {
            case com.bds.gzs.app.R.id.bt_left_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadingLayout.setVisibility(View.GONE);
        contentNullLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadMore() {
        adapter.setEndReached(true);
    }
}
