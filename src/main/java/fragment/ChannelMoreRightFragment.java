/*
 * Shows the hot channels for the currently selected area. It posts the area id to the hot group
 * list endpoint and renders the result through ForumChannelAdapter. Loading, refresh and the
 * replace-or-append handling of results use the same page counter as the nearby list, but only the
 * area id is sent, so page decides only in the callback whether results replace the list. A static
 * instance field exposes the live view, and follow changes made here go to
 * CaegoryFragment.instance and ChannelMoreLeftFragment.instance. Tapping a row opens
 * ChannelDetailActivity and logs a ForumView event.
 */
package fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import app.adapter.ForumChannelAdapter;

import base.BaseFragment;
import base.EventLogger;

import bean.MoreChannelBean;
import bean.SuggestChannelBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ChannelDetailActivity;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;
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
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerListeners;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * Lists channels and acts as its adapter's follow, item click, load-more and refresh listener.
 */
public class ChannelMoreRightFragment extends BaseFragment implements ForumChannelAdapter.OnFollowChangedListener, MyRecyclerView.LoadMoreListener, RecyclerListeners.ItemClickListener, SwipeRefreshHelper.RefreshCallback {
    /**
     * Non-null only between initView and onDestroyView; ChannelMoreLeftFragment calls
     * updateChannel through it.
     */
    public static ChannelMoreRightFragment instance;
    private List<MoreChannelBean> channels;
    private ForumChannelAdapter adapter;
    private MyRecyclerView recyclerView;
    /**
     * Not sent with the request; the callback reads it, and a value of 1 means clear before
     * adding.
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
        // Set before the first request, so follow updates from the nearby list can arrive during
        // loading.
        instance = this;
        channels = new ArrayList<>();
        loadingView = (LinearLayout) parentView.findViewById(R.id.loading_layout);
        emptyView = (LinearLayout) parentView.findViewById(R.id.content_null);
        // Stays hidden until a response leaves the list empty.
        emptyView.setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) parentView.findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
        // The adapter is built on channels, the list the callback later clears and fills.
        adapter = new ForumChannelAdapter(getActivity(), channels);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setListener(this);
        refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeRefresh);
        // The helper is not stored; it routes pulls to onRefresh.
        new SwipeRefreshHelper(refreshLayout, this);
        loadChannels();
    }

    private void loadChannels() {
        HttpParams params = new HttpParams();
        // The area id is read from LoggerInterceptorPreference at call time, so a refresh after
        // the area changes asks for the new one.
        params.put("area_num", LoggerInterceptorPreference.getInstance().getCurrentLocationId());
        // The TypeToken keeps List<MoreChannelBean> at runtime for the JSON parser.
        new HttpRequests(ApiConfig.Urls.hotGroupListUrl).postParams(params, new ChannelListCallback(new TypeToken<List<MoreChannelBean>>() {
        }.getType()), false);

    }

    @Override
    public void onItemClick(View view, int position, Object tag) {
        // The row tag is cast to the channel bean; its id and name go to the detail screen and to
        // the ForumView event.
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
        // Skipped during a refresh, so page stays 1 until that reload is handled.
        if (!refreshLayout.isRefreshing()) {
            page++;
            loadChannels();
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the callback clear the old list.
        page = 1;
        loadChannels();
    }

    /**
     * Copies the follow flag and counts onto every entry with the same id, redrawing per match;
     * the nearby list calls this when a follow changes there.
     */
    public void updateChannel(MoreChannelBean moreChannelBean) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (channels.get(i).getId().equals(moreChannelBean.getId())) {
                channels.get(i).setIs_follow(moreChannelBean.getIs_follow());
                channels.get(i).setFollow_num(moreChannelBean.getFollow_num());
                channels.get(i).setThread_num(moreChannelBean.getThread_num());
                adapter.notifyDataSetChanged();
            }

        }


    }

    @Override
    public void onFollowChanged(MoreChannelBean channel) {
        // If CaegoryFragment.instance is null nothing is synced, not even the nearby list.
        if (CaegoryFragment.instance != null) {
            SuggestChannelBean bean = new SuggestChannelBean();
            bean.setId(channel.getId());
            bean.setDesc(channel.getDesc());
            bean.setName(channel.getName());
            bean.setLogo(channel.getLogo());
            // "1" means the channel is now followed, which adds the summary bean; any other value
            // removes the channel by id.
            if (channel.getIs_follow().equals("1")) {
                CaegoryFragment.instance.addChannel(bean);
            } else {
                CaegoryFragment.instance.removeChannel(channel.getId());
            }
            // Pushes the new state into the nearby list so both tabs agree.
            if (ChannelMoreLeftFragment.instance != null) {
                ChannelMoreLeftFragment.instance.updateChannel(channel);
            }

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so no fragment calls into this destroyed view.
        instance = null;
    }

    /**
     * Inner class, so it uses the fragment's page, list, adapter and views.
     */
    private class ChannelListCallback<T> extends JsonCallback<T> {
        public ChannelListCallback(Type type) {
            super(type);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // The loading view is hidden after any finished request and not shown again here.
            loadingView.setVisibility(View.GONE);

        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Page 1 clears first; any other page appends to what is shown.
            if (page == 1) {
                channels.clear();

            }
            // The parsed body is treated as the TypeToken's list type.
            List<MoreChannelBean> list = (List<MoreChannelBean>) t;
            channels.addAll(list);
            adapter.setData(channels);
            adapter.notifyDataSetChanged();
            // The empty view appears only when the whole list is empty.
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
