/*
 * Shows the user's followed groups in a list, first filled from a locally cached copy and then
 * replaced by the server's follow list, which is fetched on load and on swipe refresh. Tapping a
 * row opens its detail screen, a long press asks to leave the group, and the header buttons open
 * the create and browse-more screens. A static instance field lets other screens add, remove or
 * update entries while this view exists. Each such change ends in refreshEmptyState, which keeps
 * the divider and the add-more prompt in line with the list size. Leaving a group stores the row
 * position in a field that the quit callback later removes.
 */
package fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.SuggestChannelAdapter;

import base.BaseFragment;
import base.EventLogger;

import bean.SuggestChannelBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ChannelDetailActivity;
import com.example.wls.demo.ChannelTranslateActivity;
import com.example.wls.demo.LogonDialog;
import com.example.wls.demo.MoreChannelActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConfig;
import util.DensityUtils;
import util.SettingsStore;
import util.ToastUtils;
import util.recyclerUtils.SwipeRefreshHelper;

public class CaegoryFragment extends BaseFragment implements View.OnClickListener, AdapterView
        .OnItemClickListener, AdapterView.OnItemLongClickListener, LogonDialog.OnSuccessListener, SwipeRefreshHelper.RefreshCallback {
    private SuggestChannelAdapter adapter;
    /**
     * Set in initView and cleared in onDestroyView, so callers must check it for null. While it is
     * set, other classes can reach addChannel, removeChannel, updateChannel and loadChannels
     * through it.
     */
    public static CaegoryFragment instance = null;
    /**
     * This is the list the adapter shows. ChannelListCallback swaps in a new list object, so code
     * must read this field each time and not keep an older reference.
     */
    public List<SuggestChannelBean> channels;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout addMoreLayout, loadingLayout;
    private View dividerView;
    /**
     * The row index chosen in the leave dialog, read by QuitGroupCallback when the server answers.
     * Only the most recent choice is held.
     */
    private int pendingRemovePosition;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_letter_layout;
    }

    @Override
    protected void initView(View view) {
        instance = this;
        channels = new ArrayList<>();
        // loadingLayout must be found before loadCachedChannels runs, because that method hides it
        // when a cached list exists. The list is also filled before the adapter is built, so
        // cached rows show on first draw.
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        dividerView = view.findViewById(R.id.line);
        loadCachedChannels();
        listView = (ListView) view.findViewById(R.id.drag_listView);
        adapter = new SuggestChannelAdapter(getActivity(), channels);
        listView.setAdapter(adapter);
        addMoreLayout = (LinearLayout) view.findViewById(R.id.add_more_linear);
        // Stays hidden until refreshEmptyState or a failed load finds the list short enough to
        // need the prompt.
        addMoreLayout.setVisibility(View.GONE);
        view.findViewById(R.id.add_more_img).setOnClickListener(this);

        TextView titleText = (TextView) view.findViewById(R.id.title_view);
        titleText.setText("社群");
        TextView btLeftView = (TextView) view.findViewById(R.id.left_view);
        btLeftView.setText("更多");
        btLeftView.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color
                .title_green_color));
        TextView btRight = (TextView) view.findViewById(R.id.bt_right_tv);
        btRight.setText("创建");
        btRight.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color
                .title_green_color));
        view.findViewById(R.id.bt_right_to).setOnClickListener(this);
        view.findViewById(R.id.bt_left_back).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // This fragment is passed as the RefreshCallback, so a pull gesture ends in onRefresh,
        // which reloads from the server.
        new SwipeRefreshHelper(refreshLayout, this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onRefresh() {
        loadChannels();
    }

    @Override
    protected void loadData() {
        loadChannels();
    }


    // The cache holds the list's toString() output, turned back into JSON here
    private void loadCachedChannels() {
        // When the key is missing or empty nothing is parsed, and the loading view stays until the
        // network callback hides it.
        String response = AppContext.getInstance().aCache.getAsString("usedClassify");
        if (!TextUtils.isEmpty(response)) {
            loadingLayout.setVisibility(View.GONE);
            // Every '=' is turned into ':', including any that appear inside a value, and the
            // class name is removed wherever it occurs.
            String jsonString = response.replaceAll("=", ":");
            jsonString = jsonString.replaceAll("SuggestChannelBean", "");
            try {
                // getString throws when a key is missing, which ends the loop at that element.
                // Beans added before it stay in the list.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SuggestChannelBean bean = new SuggestChannelBean();
                    bean.setId(jsonObject.getString("id"));
                    bean.setName(jsonObject.getString("name"));
                    bean.setGroup_type_id(jsonObject.getString("group_type_id"));
                    bean.setLocal(jsonObject.getString("local"));
                    bean.setArea_num(jsonObject.getString("area_num"));
                    bean.setLng(jsonObject.getString("lng"));
                    bean.setLat(jsonObject.getString("lat"));
                    bean.setCreate_time(jsonObject.getString("create_time"));
                    bean.setDesc(jsonObject.getString("desc"));
                    bean.setLogo(jsonObject.getString("logo"));
                    bean.setUser_id(jsonObject.getString("user_id"));
                    bean.setFollow_num(jsonObject.getString("follow_num"));
                    bean.setThread_num(jsonObject.getString("thread_num"));
                    bean.setIs_group_master(jsonObject.getString("is_group_master"));
                    channels.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadChannels() {
        HttpParams params = new HttpParams();
        // The user id comes from SettingsStore. The reply is parsed as a list of
        // SuggestChannelBean and handled by ChannelListCallback.
        params.put("user_id", SettingsStore.getInstance().getUserId());
        new HttpRequests(ApiConfig.Urls.userGroupFollowListUrl).postParams(params, new ChannelListCallback(new TypeToken
                <List<SuggestChannelBean>>() {
        }.getType()), false);
    }

    /**
     * Appends a bean supplied by another screen and redraws. The divider is shown once the list
     * holds two or more entries.
     */
    public void addChannel(SuggestChannelBean bean) {
        channels.add(bean);
        adapter.notifyDataSetChanged();
        if (channels.size() > 1 && dividerView.getVisibility() == View.GONE) {
            dividerView.setVisibility(View.VISIBLE);
        }
        refreshEmptyState();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes channels directly; this matches the rows because the adapter is given
        // this same list.
        SuggestChannelBean bean = channels.get(position);
        try {
            startActivity(new Intent(getActivity(), ChannelDetailActivity.class).putExtra("group_id", bean.getId())
                    .putExtra("group_name", bean.getName()));
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("forumId", channels.get(position).getId());
            attributes.put("forumName", channels.get(position).getName());
            EventLogger.logEvent(getActivity(), "ForumView", attributes);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            // Groups the user created cannot be left from this list; a channel followed during
            // the session carries no flag and can be left.
            if ("1".equals(channels.get(position).getIs_group_master())) {
                ToastUtils.showToast(AppContext.getInstance(), "不能删除自己创建的社群");
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage("是否退出改社群？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is saved before the request is sent so the callback
                                // knows which row to drop.
                                pendingRemovePosition = position;
                                // "0" is the type value sent when leaving; quitGroup posts it
                                // together with the group id.
                                quitGroup(channels.get(position).getId(), "0");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_right_to:
                // Creating a group needs a logged-in user. Otherwise a login dialog is shown, and
                // onSuccess runs after a successful login.
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), ChannelTranslateActivity.class));
                    EventLogger.logEvent(getActivity(), "CreateForum");
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener
                            (this);
                }
                break;
            // The add-more image and the left header button lead to the same screen and log the
            // same event.
            case R.id.add_more_img:
            case R.id.bt_left_back://更多分类
                EventLogger.logEvent(getActivity(), "EnterMoreFourm");
                startActivity(new Intent(getActivity(), MoreChannelActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess() {
        // MineFragment.instance is null when that screen has no view, and then nothing is
        // refreshed.
        if (MineFragment.instance != null) {
            MineFragment.instance.requestUserInfo();
        }
    }

    /**
     * Handles the reply to quitGroup. The body is parsed as a String and is not inspected.
     */
    private class QuitGroupCallback<T> extends JsonCallback<T> {

        public QuitGroupCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Removes by the stored index, not by id, so the list must not have been reordered or
            // shortened since the dialog was confirmed.
            channels.remove(pendingRemovePosition);
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        }
    }

    private class ChannelListCallback<T> extends JsonCallback<T> {

        public ChannelListCallback(Type type) {
            super(type);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // With no list from the server, the add-more prompt is shown one row (80 dp) from the
            // top.
            addMoreLayout.setVisibility(View.VISIBLE);
            setAddMoreMargin(1);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The old list is emptied and the field then points at the newly parsed list. The
            // adapter receives that list through setItems.
            channels.clear();
            channels = (List<SuggestChannelBean>) t;
            // The list's toString output is cached under usedClassify, for loadCachedChannels to
            // parse on the next start. 864000 is the expiry passed to the cache.
            AppContext.getInstance().aCache.put("usedClassify", t.toString(), 864000);
            adapter.setItems(channels);
            refreshEmptyState();
        }
    }

    /**
     * With more than one channel, the divider shows and the add-more prompt hides. With one
     * channel, the prompt sits 80 dp down, below that row. With none, setAddMoreMargin(0) is
     * overridden at once, so the prompt also sits at 80 dp. The divider is never hidden here.
     */
    public void refreshEmptyState() {
        if (channels.size() > 1) {
            dividerView.setVisibility(View.VISIBLE);
        }
        if (channels.size() > 1) {
            addMoreLayout.setVisibility(View.GONE);
        } else {
            addMoreLayout.setVisibility(View.VISIBLE);
            setAddMoreMargin(channels.size());
        }

        if (channels.size() == 0) {
            setAddMoreMargin(1);
        }
    }

    public void setAddMoreMargin(int size) {
        // The cast requires addMoreLayout's parent to be a RelativeLayout, and the existing params
        // object is changed in place. For example, size 2 gives 160 dp, converted to pixels for
        // the screen density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                addMoreLayout.getLayoutParams();
        params.topMargin = DensityUtils.dipToPx(AppContext.getInstance(), size * 80);
    }

    public void removeChannel(String groupId) {
        // Only the first entry with a matching id is removed. An unknown id changes nothing, but
        // the list still redraws.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(groupId)) {
                channels.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    public void updateChannel(SuggestChannelBean channel) {
        // Every entry with the matching id gets the new follow count; its other fields are left as
        // they are.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(channel.getId())) {
                channels.get(i).setFollow_num(channel.getFollow_num());
            }
        }
        adapter.setItems(channels);
        refreshEmptyState();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference stops other screens from calling into a fragment whose
        // views are gone.
        instance = null;
    }


    /**
     * Posts the group id and type to the follow endpoint. The reply goes to QuitGroupCallback,
     * which removes the row at pendingRemovePosition.
     */
    private void quitGroup(String groupId, String type) {
        HttpParams params = new HttpParams();
        params.put("group_id", groupId);
        params.put("type", type);
        new HttpRequests(ApiConfig.Urls.followGroupUrl).postParams(params, new QuitGroupCallback(String.class), false);
    }
}
