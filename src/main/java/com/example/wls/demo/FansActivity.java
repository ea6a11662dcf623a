/*
 * Shows a paged list of the current user's fans, with pull-to-refresh and load-more. page holds
 * the last page requested: onRefresh resets it to 1, onLoadMore raises it unless a refresh is
 * running, and FansListCallback clears the rows on page 1 and appends on later pages. Tapping a
 * row's follow button sends a follow request, and FollowCallback switches that fan's state and
 * button. Tapping a row opens the profile screen, and the list reloads if that screen reports a
 * change.
 */
package com.example.wls.demo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FansAdapter2;

import base.BaseActivity;

import bean.FansBean;

import com.bds.gzs.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.ActivityCallback;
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

public class FansActivity extends BaseActivity implements FansAdapter2.OnFansActionListener, MyRecyclerView.LoadMoreListener, SwipeRefreshHelper.RefreshCallback {

    private MyRecyclerView recyclerView;
    private FansAdapter2 fansAdapter;
    private TextView titleView;
    private List<FansBean> fans;
    /**
     * page starts at 1, and selectedPosition is the row whose follow button was last tapped.
     */
    private int selectedPosition, page = 1;
    private TextView selectedButton;
    /**
     * Request code for the profile screen; its result is checked for a "fans" flag.
     */
    public static int profileRequestCode = 231;
    private LinearLayout emptyLayout ,loadingLayout;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected int getViewResid() {
        return R.layout.activity_attention_layout;
    }

    @Override
    protected void init() {
        // Shared with the adapter, so the callbacks change the rows in place.
        fans = new ArrayList<>();
        emptyLayout = (LinearLayout) findViewById(R.id.content_null);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerDivider(this, 0));
        fansAdapter = new FansAdapter2(this, fans);
        recyclerView.setAdapter(fansAdapter);
        recyclerView.setLoadingData(this);
        titleView = (TextView) findViewById(R.id.title_view);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper is given this activity as its refresh callback, which leads to onRefresh.
        new SwipeRefreshHelper(swipeRefresh, this);
        findViewById(R.id.button_id).setVisibility(View.GONE);
    }

    @Override
    protected void DownLoadData() {
        titleView.setText("我的粉丝");
        loadFans();
        fansAdapter.setListener(this);
    }

    /**
     * Every click routed here closes the screen.
     */
    public void btnClick(View v) {
        finish();
    }


    public void loadFans() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id", SettingsStore.getInstance().getUserId());
        // The page number is sent as text, for example "2" for the second page.
        httpParams.put("page", String.valueOf(page));
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.userFansListUrl);
        httpRequests.postParams(httpParams, new FansListCallback(new TypeToken<List<FansBean>>() {
        }.getType()),false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAttentionClick(int position, TextView textView) {
        selectedPosition = position;
        selectedButton = textView;
        // The position and its button are kept in fields, and each FollowCallback takes its own
        // row and button from them, so a second tap before the reply cannot redirect the first.
        followUser(fans.get(position).getId());
    }

    @Override
    public void onItemClick(int position) {
        startActivityForResult(new Intent(this, OtherPeopleActivity.class)
                .putExtra("id", fans.get(position).getId())
                .putExtra("isFans", true), profileRequestCode);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadFans();
    }

    @Override
    public void onLoadMore() {
        // Skipping load-more during a refresh keeps page from moving while page 1 is being
        // reloaded.
        if (!swipeRefresh.isRefreshing()) {
            page += 1;
            loadFans();
        }
    }

    private void followUser(String followId) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("follow_id", followId);
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.doFollowUserUrl);
        // The fan and button for the tapped row are captured when the request is made.
        httpRequests.postParams(httpParams, new FollowCallback(this, String.class, fans.get(selectedPosition), selectedButton),false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == profileRequestCode) {
                if (data.getBooleanExtra("fans", false)) {
                    // Reloads from page 1, which replaces the rows.
                    page = 1;
                    loadFans();
                }
            }
        }
    }

    private class FollowCallback<T> extends ActivityCallback<T> {

        private final FansBean fan;
        private final TextView button;

        public FollowCallback(Activity activity, Class<T> clazz, FansBean fan, TextView button) {
            super(activity, clazz);
            this.fan = fan;
            this.button = button;
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // State toggles between 0 and 1: a fan at 0 gets the no_attention look and becomes 1,
            // and any other value gets the attention look and becomes 0.
            if (fan.getState() == 0) {
                button.setBackgroundResource(R.drawable.button_indicator);
                button.setText(R.string.no_attention);
                button.setTextColor(android.support.v4.content.ContextCompat.getColor(AppContext.getInstance(), R.color.text_gray_color));
                fan.setState(1);
            } else {
                button.setBackgroundResource(R.drawable.has_been_complete);
                button.setText(R.string.attention);
                button.setTextColor(android.support.v4.content.ContextCompat.getColor(AppContext.getInstance(), R.color.white));
                fan.setState(0);
            }
        }
    }

    private class FansListCallback<T> extends JsonCallback<T> {

        public FansListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
            // A failed later page is asked for again by the next load-more.
            if (page > 1) page--;
            // Only error code 400 shows the toast and the empty layout; other errors just hide the
            // loading view.
            if(getErrorCode()==400){
                Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // Page 1 replaces the rows, and later pages append.
            if (page == 1) fans.clear();
            List<FansBean> result = (List<FansBean>) t;
            fans.addAll(result);
            fansAdapter.setData(fans);
            fansAdapter.notifyDataSetChanged();

            // Visibility follows the list as a whole, so an empty later page keeps the rows
            // already loaded visible.
            if (fans.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

}
