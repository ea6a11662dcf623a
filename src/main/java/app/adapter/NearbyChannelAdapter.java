/*
 * Binds nearby channel tiles (MoreChannelBean) on top of RecyclerListeners and lets each tile
 * follow or unfollow its channel. onBindHolder fills the counts, name, logo, distance and follow
 * label. A tap on a tile's channelLayout records the tapped views and count in adapter fields,
 * then calls followChannel, which posts to followGroupUrl with a FollowCallback. The callback
 * copies those fields when it is built. On success it flips the bean's is_follow, adjusts
 * follow_num, updates the tapped views, rebinds and notifies OnChannelClickListener. Taps on the
 * whole item go to the base class's onItemClickListener.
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

public class NearbyChannelAdapter extends RecyclerListeners<MoreChannelBean> {

    /**
     * These fields record the last tapped tile. Each FollowCallback copies them when its request is
     * sent, so a second tap before the reply does not redirect the first reply.
     */
    private TextView clickedFollowCountView;
    private TextView clickedFollowButton;
    private int clickedPosition;
    /**
     * Holds the follower count parsed from the bean at tap time. Each FollowCallback works on its
     * own copy and never writes this field back.
     */
    private int followNum;

    public NearbyChannelAdapter(Context context, List<MoreChannelBean> beanList) {
        super(context, beanList);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        final NearbyViewHolder viewHolder = (NearbyViewHolder) holder;
        final MoreChannelBean channelBean = dataList.get(position);

        String threadNum;
        String followNum;
        // Both counts must be integer strings, as Integer.parseInt throws NumberFormatException
        // otherwise. The double type lets the division below keep a fraction.
        double threadNumTemp = Integer.parseInt(channelBean.getThread_num());
        double followNumTemp = Integer.parseInt(channelBean.getFollow_num());

        // For example, 12345 posts → 1.2345 → "1.2W", while 9876 stays "9876".
        if (threadNumTemp >= 10000) {
            threadNum = formatCount(threadNumTemp / 10000) + "W";
        } else {
            threadNum = channelBean.getThread_num();
        }
        if (followNumTemp >= 10000) {
            followNum = formatCount(followNumTemp / 10000) + "W";
        } else {
            followNum = channelBean.getFollow_num();
        }
        viewHolder.articleCountText.setText("帖子:" + threadNum);
        viewHolder.followCountText.setText("关注:" + followNum);

        // Only "0" means not followed and shows "关注"; any other value shows "已关注". The tap handler
        // later reads this label to choose the action.
        if (channelBean.getIs_follow().equals("0")) {
            viewHolder.followButton.setText("关注");
        } else {
            viewHolder.followButton.setText("已关注");
        }

        viewHolder.nameText.setText(channelBean.getName());
        ImageLoader.loadLogo(AppContext.getInstance(), channelBean.getLogo(), viewHolder.logoImage, R.drawable.pic_lvyou);

        // GeoDistance computes the distance from coordinates held in SettingsStore and the bean's
        // lat/lng strings, which Double.parseDouble must be able to read.
        viewHolder.distanceText.setText("距离" + GeoDistance.formatDistance(SettingsStore.getInstance().getLat(), SettingsStore.getInstance().getLng(),
                Double.parseDouble(channelBean.getLat()), Double.parseDouble(channelBean.getLng())));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, channelBean);
                }
            }
        });
        // The follow action is attached to channelLayout, separately from the item click set on
        // itemView just above.
        viewHolder.channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These assignments must come before followChannel, because the FollowCallback
                // created there copies the fields in its initialisers.
                clickedFollowButton = viewHolder.followButton;
                clickedPosition = position;
                clickedFollowCountView = viewHolder.followCountText;
                NearbyChannelAdapter.this.followNum = Integer.parseInt(channelBean.getFollow_num());
                // The action follows the label, not the bean. "关注" sends type "1" and logs a
                // FollowFourm event with the forum id and name; anything else sends type "0" with
                // no event.
                if (viewHolder.followButton.getText().toString().equals("关注")) {
                    followChannel(channelBean.getId(), "1");
                    HashMap<String, String> param = new HashMap<>();
                    param.put("forumId",channelBean.getId());
                    param.put("forumName",channelBean.getName());
                    EventLogger.logEvent(context,"FollowFourm",param);
                } else {
                    followChannel(channelBean.getId(), "0");
                }


            }
        });
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_gridview2, parent, false);

        return new NearbyViewHolder(view);
    }

    public class NearbyViewHolder extends BaseViewHolder {
        public NearbyViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.name_channel);
            followCountText = (TextView) itemView.findViewById(R.id.channel_follow);
            articleCountText = (TextView) itemView.findViewById(R.id.channel_article);
            distanceText = (TextView) itemView.findViewById(R.id.distance);
            logoImage = (ImageView) itemView.findViewById(R.id.grid_img);
            channelLayout = (LinearLayout) itemView.findViewById(R.id.cha_linear);
            followButton = (TextView) itemView.findViewById(R.id.cha_tv);
        }

        TextView nameText, followCountText, articleCountText;
        ImageView logoImage;
        TextView followButton, distanceText;
        LinearLayout channelLayout;
    }

    public OnChannelClickListener listener;

    public interface OnChannelClickListener {
        void onFollowChanged(MoreChannelBean channelBean);
    }

    public void setListener(OnChannelClickListener listener) {
        this.listener = listener;
    }


    String formatCount(double sourceNum) {
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(sourceNum);
    }

    private void followChannel(String groupId, String type) {
        HttpParams params = new HttpParams();
        params.put("group_id", groupId);
        params.put("type", type);
        // The FollowCallback is built here, so its field copies hold the values set by the tap
        // that led to this call.
        new HttpRequests(ApiConfig.Urls.followGroupUrl).postParams(params, new FollowCallback<String>(String.class), false);
    }

    private class FollowCallback<T> extends JsonCallback<T> {
        private final TextView clickedFollowCountView = NearbyChannelAdapter.this.clickedFollowCountView;
        private final TextView clickedFollowButton = NearbyChannelAdapter.this.clickedFollowButton;
        private final int clickedPosition = NearbyChannelAdapter.this.clickedPosition;
        private int followNum = NearbyChannelAdapter.this.followNum;

        public FollowCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // On failure only a toast is shown; the bean, labels and counts keep their old values.
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());


        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {


            // The tile's flag has not changed since the tap, so it still shows which action was
            // sent, even if scrolling has since handed the tapped views to another tile.
            if (dataList.get( clickedPosition ).getIs_follow().equals( "0" )) {
                ToastUtils.showToast(AppContext.getInstance(), "关注成功");
                clickedFollowButton.setText("已关注");
                dataList.get( clickedPosition ).setIs_follow( "1" );
                // For example, follow_num "41" before a follow becomes 42, is stored back into the
                // bean as "42" and is shown as "关注:42". An unfollow would give 40.
                followNum = followNum + 1;
                dataList.get( clickedPosition ).setFollow_num( followNum + "" );


            } else {
                ToastUtils.showToast(AppContext.getInstance(), "已取消");
                clickedFollowButton.setText("关注");
                dataList.get( clickedPosition ).setIs_follow( "0" );
                followNum = followNum - 1;
                dataList.get( clickedPosition ).setFollow_num( followNum + "" );


            }
            // Dividing by 10000.0 keeps the fraction even though followNum is an int, so 12345
            // shows "1.2W", as in onBindHolder.
            String num = followNum >= 10000 ? formatCount( followNum / 10000.0 ) + "W" : followNum + "";
            clickedFollowCountView.setText( "关注:" + num );
            // Rebinds the tiles in view, in case the tapped views now show another tile.
            notifyDataSetChanged();


            if (listener != null) {

                // The listener receives the bean after its flag and count have changed.
                listener.onFollowChanged( dataList.get( clickedPosition ) );

            }


        }
    }


}
