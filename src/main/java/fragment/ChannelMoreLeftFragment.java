package fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import app.adapter.NearbyChannelAdapter;

import base.BaseFragment;
import base.EventLogger;

import bean.MoreChannelBean;
import bean.SuggestChannelBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ChannelDetailActivity;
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
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * 附近的栏目
 */
public class ChannelMoreLeftFragment extends BaseFragment implements NearbyChannelAdapter.OnChannelClickListener, MyRecyclerView.LoadMoreListener, RecyclerListeners.ItemClickListener, SwipeRefreshHelper.RefreshCallback {
    /**
     * Static handle through which the right-hand list and the follow callback reach this fragment;
     * it is set in initView and cleared in onDestroyView, so callers must null-check it.
     */
    public static ChannelMoreLeftFragment instance;
    private List<MoreChannelBean> channels;
    private NearbyChannelAdapter adapter;
    private MyRecyclerView recyclerView;
    /**
     * One-based page number sent to the server; it is reset to 1 on refresh and advanced by one
     * per load-more, so page 1 is the only value that replaces the list.
     */
    private int page = 1;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_used_inter;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        // Publish this instance before anything can fire, so ChannelMoreRightFragment can push
        // follow changes into this list while both are shown.
        instance = this;
        channels = new ArrayList<>();
        loadingView = (LinearLayout) parentView.findViewById(R.id.loading_layout);
        emptyView = (LinearLayout) parentView.findViewById(R.id.content_null);
        emptyView.setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) parentView.findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
        recyclerView.setLoadingData(this);
        // The adapter gets the same list object that later responses fill, so appending to
        // channels changes what the adapter holds.
        adapter = new NearbyChannelAdapter(getActivity(), channels);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setListener(this);
        refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeRefresh);
        new SwipeRefreshHelper(refreshLayout, this);
        // Initial fetch uses page 1; loadingView stays visible until the first callback's onAfter
        // hides it.
        loadChannels();
    }

    //page 1,2,3...
    private void loadChannels() {
        HttpParams params = new HttpParams();
        // Location comes from SettingsStore at request time, so each page is fetched around the
        // position stored at that moment.
        params.put("lat", String.valueOf(SettingsStore.getInstance().getLat()));
        params.put("lng", String.valueOf(SettingsStore.getInstance().getLng()));
        params.put("page", String.valueOf(page));
        new HttpRequests(ApiConfig.Urls.distanceGroupListUrl)
                .postParams(params, new ChannelListCallback(new TypeToken<List<MoreChannelBean>>() {
                }.getType()), false);
    }

    @Override
    public void onItemClick(View view, int position, Object tag) {
        MoreChannelBean bean = (MoreChannelBean) tag;
        Intent intent = new Intent(getActivity(), ChannelDetailActivity.class);
        intent.putExtra("group_id", bean.getId()).putExtra("group_name", bean.getName());
        startActivity(intent);
        HashMap<String, String> args = new HashMap<>();
        args.put("forumId", bean.getId());
        args.put("forumName", bean.getName());
        EventLogger.logEvent(getActivity(), "ForumView", args);
    }

    @Override
    public void onItemLongClick(View view, int position, Object tag) {

    }

    @Override
    public void onLoadMore() {
        // Skip paging while the refresh layout reports an ongoing refresh, so a refresh and a page
        // request do not run together and append rows out of order.
        if (!refreshLayout.isRefreshing()) {
            page++;
            loadChannels();
        }
    }

    /**
     * Copies the follow state, follow count and thread count onto every row whose id matches; a
     * channel missing from this list is ignored.
     */
    public void updateChannel(MoreChannelBean moreChannelBean) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (channels.get(i).getId().equals(moreChannelBean.getId())) {
                channels.get(i).setIs_follow(moreChannelBean.getIs_follow());
                channels.get(i).setFollow_num(moreChannelBean.getFollow_num());
                channels.get(i).setThread_num(moreChannelBean.getThread_num());
                // The adapter is refreshed once per matching row rather than once after the loop.
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onRefresh() {
        page = 1;
        loadChannels();

    }

    /**
     * Called after the user changes a follow in this list: the followed category list gets the
     * channel added when is_follow is "1" and removed otherwise, then the right-hand list is
     * updated to match.
     */
    @Override
    public void onFollowChanged(MoreChannelBean cityBean) {
        if (CaegoryFragment.instance != null) {
            SuggestChannelBean bean = new SuggestChannelBean();
            bean.setId(cityBean.getId());
            bean.setDesc(cityBean.getDesc());
            bean.setName(cityBean.getName());
            bean.setLogo(cityBean.getLogo());
            if (cityBean.getIs_follow().equals("1")) {
                CaegoryFragment.instance.addChannel(bean);
            } else {
                CaegoryFragment.instance.removeChannel(cityBean.getId());
            }
            // The right-hand list is only updated when CaegoryFragment.instance also exists,
            // because this check is nested inside that branch.
            if (ChannelMoreRightFragment.instance != null) {
               ChannelMoreRightFragment.instance.updateChannel(cityBean);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the static handle so the other fragment stops calling into a destroyed view.
        instance = null;
    }

    private class ChannelListCallback<T> extends JsonCallback<T> {
        public ChannelListCallback(Type type) {
            super(type);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            // onAfter runs on success or failure, so the loading view is hidden either way.
            super.onAfter(isFromCache, t, call, response, e);
            loadingView.setVisibility(View.GONE);

        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // A page-1 response (first load or refresh) replaces the list; later pages are
            // appended.
            if (page == 1) {
                channels.clear();

            }
            List<MoreChannelBean> list = (List<MoreChannelBean>) t;
            // A null or empty page adds nothing; an empty page after earlier pages leaves the list
            // visible.
            channels.addAll(list);
            adapter.setData(channels);
            adapter.notifyDataSetChanged();
            // The empty view is shown only when no rows are held at all, such as when page 1 comes
            // back empty.
            if (channels.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }


        }
    }
}
