/*
 * Lists a user's channels, fetched from userGroupListUrl, in a recycler view with pull-to-refresh.
 * DownLoadData posts user_id, taken from the launching intent or else from SettingsStore.
 * ChannelListCallback then swaps the returned list into the adapter, hides the loading view, shows
 * the empty layout when nothing came back, and shows the unused_num count of the AppContext
 * profile. A row tap opens ChannelDetailActivity and logs a ForumView event, and the settings
 * button opens ChannelControlActivity. The empty layout either opens CreateChannelActivity or
 * offers a dialog leading to IntegralActivity. Screens started with REQUEST_CHANNEL reload the
 * list when they return a true toChange extra.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.MyChannelAdapter;

import base.BaseActivity;
import base.EventLogger;

import bean.MyChannelBean;
import bean.PersonBeen;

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
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * 我的社群
 */

public class MyChannelActivity extends BaseActivity implements MyChannelAdapter.OnMyChannelClickListener, RecyclerListeners.ItemClickListener, SwipeRefreshHelper.RefreshCallback {
    /**
     * Set in init and cleared in onDestroy, so it is non-null only between those two calls.
     */
    public static MyChannelActivity instance = null;
    /**
     * The list the adapter last received; the response callback replaces the object, so click
     * positions index the same rows the adapter shows.
     */
    private List<MyChannelBean> channels;
    private MyRecyclerView channelList;
    private MyChannelAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout emptyLayout;
    /**
     * Empty until DownLoadData fills it from SettingsStore when the intent gave none; once filled,
     * later refreshes reuse it.
     */
    private String userId;
    private ImageView authIcon, integralIcon;
    private TextView integralText;

    /**
     * Shared by the create and control screens; onActivityResult does not tell them apart.
     */
    public static final int REQUEST_CHANNEL = 203;

    @Override
    protected int getViewResid() {
        return R.layout.activity_my_channel;
    }

    @Override
    protected void init() {
        super.init();
        instance = this;
        channels = new ArrayList<>();
        // May be absent, in which case DownLoadData falls back to the stored user id.
        userId = getIntent().getStringExtra("user_id");
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.channel_null);
        authIcon = (ImageView) findViewById(R.id.img_renzheng);
        integralIcon = (ImageView) findViewById(R.id.img_jifen);
        integralText = (TextView) findViewById(R.id.tv_jifen);
        channelList = (MyRecyclerView) findViewById(R.id.attention_list);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyChannelAdapter(this, channels);
        channelList.setAdapter(adapter);
        // This activity receives both setting-button clicks, through onSettingClick, and row
        // clicks, through onItemClick.
        adapter.setListener(this);
        adapter.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // No reference is kept; this activity is passed as the RefreshCallback whose onRefresh
        // reloads the list.
        new SwipeRefreshHelper(refreshLayout, this);

        ((TextView) findViewById(R.id.title_view)).setText(R.string.my_channel);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        DownLoadData();
    }

    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        if (TextUtils.isEmpty(userId)) {
            userId = SettingsStore.getInstance().getUserId();
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id", userId);
        // The Gson TypeToken carries the generic List<MyChannelBean> type, which a class literal
        // can't express, so the callback can parse the JSON array into it.
        Type type = new TypeToken<List<MyChannelBean>>() {
        }.getType();
        HttpRequests httpRequests = new HttpRequests(ApiConfig.Urls.userGroupListUrl);
        httpRequests.postParams(httpParams, new ChannelListCallback(type), false);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.channel_null:
                PersonBeen personBeen = AppContext.getInstance().getPersonBeen();
                // The unused_num count decides the action. Zero shows the earn-points dialog, a
                // positive count opens the create screen, and a negative count does nothing.
                if (Integer.parseInt(personBeen.getUnused_num()) == 0) {
                    new AlertDialog.Builder(this)
                            .setMessage("您还没有社群创建卡，快去赚取积分领取吧！")
                            .setPositiveButton("立即去", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens IntegralActivity with currentId "1" and isOpen false,
                                    // then closes this screen, so no result comes back here.
                                    startActivity(new Intent(MyChannelActivity.this, IntegralActivity.class).putExtra("currentId", "1").putExtra("isOpen", false));
                                    finish();
                                }
                            }).setNegativeButton("再说吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else if (Integer.parseInt(personBeen.getUnused_num()) > 0) {
                    // The create screen gets isReturn true; a true toChange extra in its result
                    // reloads this list.
                    startActivityForResult(new Intent(this, CreateChannelActivity.class).putExtra("isReturn", true), REQUEST_CHANNEL);
                }
                break;
        }
    }

    @Override
    public void onSettingClick(int position, MyChannelBean data) {
        // Passes the row's description, logo and id; the control screen reports back through
        // REQUEST_CHANNEL.
        startActivityForResult(new Intent(this, ChannelControlActivity.class)
                .putExtra("channelDesc", data.getDesc())
                .putExtra("channelLogo", data.getLogo())
                .putExtra("channelId", data.getId()), REQUEST_CHANNEL);
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // Reads the row from channels rather than from the data argument; the event map repeats
        // the same id and name.
        MyChannelBean channelBean = channels.get(position);
        startActivity(new Intent(this, ChannelDetailActivity.class)
                .putExtra("group_id", channelBean.getId()).putExtra("group_name", channelBean.getName()));
        HashMap<String, String> map = new HashMap<>();
        map.put("forumId", channels.get(position).getId());
        map.put("forumName", channels.get(position).getName());
        EventLogger.logEvent(this, "ForumView", map);
    }

    @Override
    public void onItemLongClick(View view, int position, Object data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code isn't checked. Any returned intent whose toChange extra is true triggers
        // a reload, and a null intent is ignored.
        if (REQUEST_CHANNEL == requestCode && data != null) {
            if (data.getBooleanExtra("toChange", false)) {
                DownLoadData();
            }
        }
    }

    private class ChannelListCallback<T> extends JsonCallback<T> {

        public ChannelListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Only the loading view is hidden; the list, the adapter and the empty layout keep
            // their previous state.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Empties the previous list object before the field is pointed at the parsed response,
            // which is cast unchecked to List<MyChannelBean>.
            channels.clear();
            loadingLayout.setVisibility(View.GONE);
            channels = (List<MyChannelBean>) t;
            adapter.setData(channels);
            adapter.notifyDataSetChanged();
            // Shown exactly when the response list has no items.
            emptyLayout.setVisibility(channels.size() <= 0 ? View.VISIBLE : View.GONE);
            PersonBeen personBeen = AppContext.getInstance().getPersonBeen();
            if (null != personBeen) {
                // The icon shows one drawable when unused_num is above zero and another otherwise,
                // and the text embeds that same count.
                integralIcon.setBackgroundResource(Integer.parseInt(personBeen.getUnused_num()) > 0 ? R.drawable.channel_check : R.drawable.channel_uncheck);
                integralText.setText("社群卡X" + personBeen.getUnused_num() + "（用积分换）");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
