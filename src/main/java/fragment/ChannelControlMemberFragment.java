/*
 * Shows a paged list of members for one channel, taking the id from the host activity's channelId
 * extra and also handing it to MemberAdapter. Page 1 loads on setup and on swipe refresh and
 * replaces the list. Load-more advances page and appends, unless a refresh is in progress.
 * MemberListCallback merges each reply into members, pushes the list to the adapter and sets the
 * empty and loading views.
 */
package fragment;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import app.adapter.MemberAdapter;

import base.BaseFragment;
import base.ForumUsersBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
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
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.SwipeRefreshHelper;

public class ChannelControlMemberFragment extends BaseFragment implements MyRecyclerView
        .LoadMoreListener, SwipeRefreshHelper.RefreshCallback {

    private MemberAdapter adapter;
    private List<ForumUsersBean> members;
    private String channelId = "";
    /**
     * The page to request next. MemberListCallback reads it to choose between replacing the list
     * and appending to it.
     */
    private int page = 1;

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
        members = new ArrayList<>();
        // Sent before the views are bound; the reply reaches loadingLayout, emptyView and adapter
        // through MemberListCallback.
        loadMembers();
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        emptyView = (LinearLayout) view.findViewById(R.id.content_null);
        emptyView.setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) view.findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color
                .white));
        recyclerView.setLoadingData(this);
        adapter = new MemberAdapter(getActivity(), members, channelId);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        new SwipeRefreshHelper(refreshLayout, this);

    }

    @Override
    public void onRefresh() {
        page = 1;
        loadMembers();
    }


    private void loadMembers() {
        HttpParams params = new HttpParams();
        params.put("group_id", channelId);
        params.put("page", String.valueOf(page));
        new HttpRequests(ApiConfig.Urls.groupUserListUrl).postParams(params, new MemberListCallback(new TypeToken
                <List<ForumUsersBean>>() {
        }.getType()), false);
    }

    @Override
    public void onLoadMore() {
        // While a refresh is running, page is not advanced, so the reload of page 1 is not
        // followed by a stray page bump.
        if (!refreshLayout.isRefreshing()) {
            page++;
            loadMembers();
        }
    }

    private class MemberListCallback<T> extends JsonCallback<T> {

        public MemberListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Errors only hide the loading view: no message is shown and the list is left as it
            // was.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // Page 1 clears the list first, and later pages are appended.
            if (page == 1) {
                members.clear();
            }
            List<ForumUsersBean> beans = (List<ForumUsersBean>) t;
            members.addAll(beans);
            adapter.setData(members);
            if (members.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // This checks only the page just received, while the empty view checks the whole list,
            // so an empty page marks the end of the data. For example, 20 members on page 1 and
            // then 0 on page 2 keeps the list shown and sets noMoreData true.
            if (beans.size() == 0) {
                adapter.setNoMoreData(true);
            } else {
                adapter.setNoMoreData(false);
            }
        }
    }

}
