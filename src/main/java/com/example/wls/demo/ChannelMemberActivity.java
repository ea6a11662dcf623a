/*
 * Lists the members of one group, page by page, from the group-user list endpoint. init reads
 * "group_id", wires the recycler for load-more, swipe refresh and item clicks, and loads page 1.
 * onRefresh resets page to 1 and onLoadMore increments it, but only while no refresh runs; both
 * then call loadMembers. Its MemberListCallback clears the shared members list on page 1, appends
 * the returned page and sets the no-more flag when a page is empty. Tapping a member opens
 * OtherPeopleActivity with that member's id.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ForumMemberAdapter;

import base.BaseActivity;
import base.ForumUsersBean;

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

public class ChannelMemberActivity extends BaseActivity implements MyRecyclerView.LoadMoreListener, RecyclerListeners.ItemClickListener ,SwipeRefreshHelper.RefreshCallback{

    private MyRecyclerView recyclerView;
    private ForumMemberAdapter adapter;
    private List<ForumUsersBean> members;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The 1-based page sent to the server; the callback also reads it to decide whether to clear
     * the list first.
     */
    private int page = 1;
    private LinearLayout loadingLayout;

    private String groupId;

    @Override
    protected int getViewResid() {
        return R.layout.activity_channel_member;
    }

    @Override
    protected void init() {
        super.init();

        members = new ArrayList<>();
        TextView titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText("社群成员");
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);

        groupId=getIntent().getStringExtra("group_id");
        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadingData(this);
        // The adapter starts without data; the callback fills it through setData.
        adapter = new ForumMemberAdapter(this, null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        new SwipeRefreshHelper(refreshLayout, this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        loadMembers();

    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
        }
    }
    private void loadMembers(){
        HttpParams params=new HttpParams();
        params.put("group_id",groupId);
        params.put("page",String.valueOf(page));
        HttpRequests requests=new HttpRequests(ApiConfig.Urls.groupUserListUrl);
        // The TypeToken carries the generic List type, so JsonCallback can parse the body into a
        // List of ForumUsersBean.
        requests.postParams(params,new MemberListCallback<List<ForumUsersBean>>(new TypeToken<List<ForumUsersBean>>(){}.getType()),false);
    }


    private class MemberListCallback<T> extends JsonCallback<T>{
        public MemberListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The loading view is hidden on every response, whether or not the page had items.
            loadingLayout.setVisibility(View.GONE);
            // 下拉刷新后要清除已有记录，更换为新的记录
            if (page == 1) {
                members.clear();
            }
            // This cast matches the type given by the TypeToken in loadMembers.
            List<ForumUsersBean> pageMembers = (List<ForumUsersBean>) t;
            members.addAll(pageMembers);
            adapter.setData(members);

            // An empty page marks the end, e.g. page 3 returning 0 items sets no-more; any later
            // non-empty page clears the flag again.
            if (pageMembers.size() == 0) {
                adapter.setNoMore(true);
            } else {
                adapter.setNoMore(false);
            }
        }
    }


    @Override
    public void onLoadMore() {
        // Skipping load-more during a pull-to-refresh keeps page at 1, so a later page is not
        // mixed into the fresh list.
        if (!refreshLayout.isRefreshing()) {
            page++;
            loadMembers();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the callback clear the old members before adding the fresh ones.
        page=1;
        loadMembers();

    }

    @Override
    public void onItemClick(View view, int postion, Object obj) {
        // The clicked item is cast to ForumUsersBean, and its id is passed to the profile screen
        // as the "id" extra.
        ForumUsersBean bean= (ForumUsersBean) obj;
        startActivity(new Intent(this,OtherPeopleActivity.class).putExtra("id",bean.getId()));
    }

    @Override
    public void onItemLongClick(View view, int postion, Object obj) {
    }

}
