/*
 * Lists forum channels with post and follower counts, distance and a follow toggle, and keeps
 * follow state in line with the server. onBindHolder formats each row and wires two taps. A tap on
 * the row goes to the base class's onItemClickListener. A tap on the follow area records the
 * tapped row in the adapter's fields and calls requestFollow. requestFollow posts group_id and
 * type with a FollowCallback that copies those fields on creation. On success the callback updates
 * the bean, button and count text, refreshes the list and notifies OnFollowChangedListener.
 */
package app.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.MoreChannelBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.lzy.okhttputils.model.HttpParams;

import base.EventLogger;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import imagelib.ImageLoader;
import util.ApiConfig;
import util.GeoDistance;
import util.SettingsStore;
import util.ToastUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ForumChannelAdapter extends RecyclerListeners<MoreChannelBean> {

    /**
     * These fields hold the most recently clicked row. Each FollowCallback copies them when its
     * request is sent, so a second click before the first response leaves the first row's update
     * to the first response.
     */
    private int followCount, clickedPosition;
    //关注数量,用于校正adapter里的数量
    private TextView followButton, followCountText;

    /**
     * Receives the updated bean after each successful follow or unfollow; it may stay null.
     */
    public OnFollowChangedListener listener;

    public ForumChannelAdapter(Context context, List<MoreChannelBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, final int position) {

        final ChannelViewHolder viewHolder = (ChannelViewHolder) holder;

        final MoreChannelBean tempBean = dataList.get(position);
        // Both counts must be integer strings; they are held as doubles so that dividing by 10000
        // keeps the fraction.
        double threadCount = Integer.parseInt(tempBean.getThread_num());
        double followerCount = Integer.parseInt(tempBean.getFollow_num());
        // Counts under 10000 show as given, and larger ones show in units of ten thousand with
        // "W"; for example, 12345 becomes formatCount(1.2345) + "W", which is "1.2W".
        String threadNum = threadCount < 10000 ? tempBean.getThread_num() : formatCount(threadCount / 10000) + "W";
        String followNum = followerCount < 10000 ? tempBean.getFollow_num() : formatCount(followerCount / 10000) + "W";
        viewHolder.articleText.setText("帖子:" + threadNum);
        viewHolder.followText.setText("关注:" + followNum);
        // A follow flag of "0" shows "关注"; any other value shows "已关注".
        if (tempBean.getIs_follow().equals("0")){
            viewHolder.channelText.setText("关注");
        }else{
            viewHolder.channelText.setText("已关注");
        }
        viewHolder.nameText.setText(tempBean.getName());

        ImageLoader.loadImage(AppContext.getInstance(), tempBean.getLogo(), viewHolder.logoImage, R.drawable.pic_lvyou);

        // 显示距离
        String distance = GeoDistance.formatDistance(
                SettingsStore.getInstance().getLat(),
                SettingsStore.getInstance().getLng(),
                Double.parseDouble(tempBean.getLat()),
                Double.parseDouble(tempBean.getLng()));
        viewHolder.distanceText.setText("距离" + distance);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, tempBean);
                }
            }
        });
        viewHolder.channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped views, position and follower count are stored first, because the
                // FollowCallback built inside requestFollow copies them when it is constructed.
                followButton = viewHolder.channelText;
                clickedPosition = position;
                followCountText = viewHolder.followText;
                followCount = Integer.parseInt(tempBean.getFollow_num());
                // The button's current text decides the request: "关注" sends type "1" to follow,
                // and anything else sends "0" to unfollow. Only follows are logged as an event,
                // with the forum id and name.
                if (viewHolder.channelText.getText().toString().equals("关注")) {
                    requestFollow(tempBean.getId(), "1");
                    HashMap<String, String> mapParams = new HashMap<>();
                    mapParams.put("forumId", tempBean.getId());
                    mapParams.put("forumName", tempBean.getName());
                    EventLogger.logEvent(context, "FollowFourm", mapParams);
                } else {
                    requestFollow(tempBean.getId(), "0");
                }
            }
        });
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.adapter_gridview2, parent, false);

        return new ChannelViewHolder(view);
    }

    public void setListener(OnFollowChangedListener listener) {
        this.listener = listener;
    }

    public class ChannelViewHolder extends BaseViewHolder {

        ImageView logoImage;
        TextView channelText, followText, articleText, nameText, distanceText;
        LinearLayout channelLayout;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_channel);
            followText = (TextView) itemView.findViewById(R.id.channel_follow);
            articleText = (TextView) itemView.findViewById(R.id.channel_article);
            distanceText = (TextView) itemView.findViewById(R.id.distance);
            logoImage = (ImageView) itemView.findViewById(R.id.grid_img);
            channelLayout = (LinearLayout) itemView.findViewById(R.id.cha_linear);
            channelText = (TextView) itemView.findViewById(R.id.cha_tv);
        }
    }


    /**
     * The pattern allows one optional decimal digit, so 1.0 prints "1", and 1.25 prints "1.2"
     * under DecimalFormat's default half-even rounding.
     */
    String formatCount(double count) {
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(count);
    }

    /**
     * 关注频道
     */
    private void requestFollow(String groupId, String isFollow) {
        HttpParams params = new HttpParams();
        params.put("group_id", groupId);
        params.put("type", isFollow);
        new HttpRequests(ApiConfig.Urls.followGroupUrl).postParams(params, new FollowCallback<String>(String.class), false);
    }

    private class FollowCallback<T> extends JsonCallback<T> {
        /**
         * Field initialisers run when requestFollow constructs the callback, so these values are
         * taken from the tap that sent this request.
         */
        private final int clickedPosition = ForumChannelAdapter.this.clickedPosition;
        private final TextView followButton = ForumChannelAdapter.this.followButton;
        private final TextView followCountText = ForumChannelAdapter.this.followCountText;
        private int followCount = ForumChannelAdapter.this.followCount;

        public FollowCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // On error only a toast is shown; the bean and the row keep their previous state.
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T model, Request request, @Nullable Response response) {
            // The row toggles based on its follow flag at the tap, not on the response body. Any
            // successful response flips the state.
            if (dataList.get(clickedPosition).getIs_follow().equals("0")) {
                ToastUtils.showToast(AppContext.getInstance(), "关注成功");
                followButton.setText("已关注");
                dataList.get(clickedPosition).setIs_follow("1");
                followCount++;
                dataList.get(clickedPosition).setFollow_num(followCount + "");
            } else {
                ToastUtils.showToast(AppContext.getInstance(), "已取消");
                followButton.setText("关注");
                dataList.get(clickedPosition).setIs_follow("0");
                followCount--;
                dataList.get(clickedPosition).setFollow_num(followCount + "");
            }
            // Dividing by 10000.0 keeps the fraction of the int count; for example, following at
            // 9999 gives 10000, shown as "1W".
            String follow = followCount < 10000 ? followCount + "" : formatCount(followCount / 10000.0) + "W";
            followCountText.setText("关注:" + follow);
            // Rebinds the rows in view, in case the tapped views now show another row.
            notifyDataSetChanged();

            if (listener != null){
                listener.onFollowChanged(dataList.get(clickedPosition));
            }
        }
    }

    public interface OnFollowChangedListener {
        //关注状态改变
        void onFollowChanged(MoreChannelBean channelBean);
    }

}
