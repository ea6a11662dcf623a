/*
 * Binds the article rows of a channel feed into a RecyclerView. onCreateHolder inflates
 * channel_item and caches its views in an ArticleViewHolder. onBindHolder fills those views from
 * the AritcleListBean at that position and uses the bean's type to choose a text-only, image or
 * video layout. A praise tap records the row and its count view, and requestPraise then posts the
 * thread id; when the reply arrives, PraiseCallback flips the bean's praise flag and count and
 * redraws that view. Share taps go to the OnShareClickListener given to setShareListener, and both
 * setMediaHidden and setData rebind every row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.AritcleListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.lzy.okhttputils.model.HttpParams;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import imagelib.ImageLoader;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.GeoDistance;
import util.SettingsStore;
import util.ToastUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

/**
 * 频道
 */
public class ChannelDetailAdapter extends RecyclerListeners<AritcleListBean> {
    /**
     * Play tag that onBindHolder gives to each row's video player.
     */
    public static String TAG = "ChannelDetailAdapter";
    /**
     * When true, onBindHolder skips loading the content image, the avatar and the video source.
     * setData sets it back to false whenever a non-null list arrives.
     */
    private boolean mediaHidden = false;
    /**
     * Remembers which row and view the last praise tap came from; each PraiseCallback copies them
     * when the request is sent, so a second tap before the reply does not redirect the first.
     */
    private int praisePosition;
    private TextView praiseTextView;
    /**
     * May be null. The share click handler checks it before calling, so share taps do nothing
     * until setShareListener has run.
     */
    public OnShareClickListener shareListener;

    public ChannelDetailAdapter(Context context, List<AritcleListBean> list) {
        super(context, list);
    }

    /**
     * Rebinds every row so that rows already on screen pick up the change. Hiding only skips
     * loading, so image views that were already filled keep their pictures.
     */
    public void setMediaHidden(boolean mediaHidden) {
        this.mediaHidden = mediaHidden;
        notifyDataSetChanged();
    }

    public void setShareListener(OnShareClickListener listener) {
        this.shareListener = listener;
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(List<AritcleListBean> list) {
        // A null list is ignored and mediaHidden stays as it was. Rows that arrive end the load.
        if (list != null) {
            this.dataList = list;
            setLoading(false);
            mediaHidden = false;
            notifyDataSetChanged();
        }
    }


    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {
        // The cast holds because onCreateHolder builds only ArticleViewHolder.
        final AritcleListBean bean = dataList.get(position);
        final ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
        holder.contentText.setText(bean.getSketch());
        // With media shown, the first image URL, if there is one, is loaded into the right-side
        // image. An empty image list leaves that view as the recycled row had it.
        if (!mediaHidden) {
            if (bean.getImage_url().size() > 0) {
                ImageLoader.loadImage(AppContext.getInstance(), bean.getImage_url().get(0), holder.contentImage);
            }
            ImageLoader.loadAvatar(context, bean.getAvatar(), holder.avatarImage, R.drawable.head_icon);
            // setUp returns whether the player accepted the source. Only then is a thumbnail view
            // built from the first image URL.
            boolean isSet = holder.videoPlayer.setUp(bean.getVideo_url(), true, null, "");
            //设置缩略图
            if (isSet) {
                if (bean.getImage_url().size() > 0) {
                    // A new thumbnail ImageView is made on every bind and handed to the player.
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (imageView.getParent() != null) {
                        ((ViewGroup) imageView.getParent()).removeView(imageView); //<= 防止父控件重复添加！
                    }
                    ImageLoader.loadImage(AppContext.getInstance(), bean.getImage_url().get(0), imageView);
                    holder.videoPlayer.setThumbImageView(imageView);
                }
            }
        }
        //隐藏title
        holder.videoPlayer.getTitleTextView().setVisibility(View.GONE);
        //隐藏返回键
        holder.videoPlayer.getBackButton().setVisibility(View.GONE);
        //设置旋转
        holder.videoPlayer.setRotateViewAuto(true);
        //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        holder.videoPlayer.setLockLand(true);
        //设置播放标记
        holder.videoPlayer.setPlayTag(TAG);
        //设置全屏动画
        holder.videoPlayer.setShowFullAnimation(false);
        //防止错位setUp
        holder.videoPlayer.setPlayPosition(position);
        // Rows without a username show "用户" followed by the user id; for example, user id 42 shows
        // 用户42.
        if (TextUtils.isEmpty(bean.getUsername())) {
            holder.nameText.setText("用户" + bean.getUser_id());
        } else {
            holder.nameText.setText(bean.getUsername());
        }
        // The read-count view displays the bean's comment count.
        holder.readNumText.setText(bean.getComment_num());
        // The click listener is attached only if onItemClickListener was set when this row was
        // bound. Rows bound before that setter ran stay unclickable until they are bound again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.itemView, position, bean);
                }
            });
        }
        //判断布局
        if (bean.getType().equals("1")) {
            holder.rightImageLayout.setVisibility(View.GONE);
            holder.videoPlayer.setVisibility(View.GONE);
        } else if (bean.getType().equals("2")) {
            holder.rightImageLayout.setVisibility(View.VISIBLE);
            holder.videoPlayer.setVisibility(View.GONE);
        } else if (bean.getType().equals("3")) {
            holder.rightImageLayout.setVisibility(View.GONE);
            holder.videoPlayer.setVisibility(View.VISIBLE);
        }
        holder.contentText.setVisibility(TextUtils.isEmpty(bean
                .getSketch()) ? View.GONE : View.VISIBLE);
        Drawable drawable;
        // An is_praise of "0" shows the empty praise icon; any other value shows the filled one.
        if (bean.getIs_praise().equals("0")) {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise);
        } else {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise_ok);
        }
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
        // drawable's intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.praiseIcon.setCompoundDrawables(drawable, null, null, null);
        holder.praiseIcon.setText(bean.getPraise_num());
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be set before requestPraise, because the PraiseCallback that
                // requestPraise creates copies them as it is built.
                praisePosition = position;
                praiseTextView = holder.praiseIcon;
                requestPraise(bean.getId());
            }
        });
        holder.createTimeText.setText(bean.getCreate_time());
        // Computes the distance from the stored current location to the post's coordinates. The
        // post's lat and lng are strings parsed here, so a non-numeric value throws
        // NumberFormatException during bind.
        holder.distanceText.setText(GeoDistance.formatDistance(SettingsStore.getInstance().getLat(),
                SettingsStore.getInstance().getLng(), Double.parseDouble(bean.getLat()),
                Double.parseDouble(bean.getLng())));
        holder.readNumText.setText(bean.getComment_num());
        holder.shareNumText.setText(bean.getShare_num());
        // The position and bean passed to the listener are the ones captured when this row was
        // last bound.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShareClick(position, bean);
                }
            }
        });
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row take the RecyclerView's
        // layout params and leaves adding the row to the RecyclerView.
        View itemView = inflater.inflate(R.layout.channel_item, parent, false);
        return new ArticleViewHolder(itemView);
    }

    /**
     * Sends a praise toggle for the thread; the result is applied in PraiseCallback to the row
     * praisePosition held when it was sent.
     */
    private void requestPraise(String threadId) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("thread_id", threadId);
        new HttpRequests(ApiConfig.Urls.praiseThreadUrl).postParams(httpParams,
                new PraiseCallback<String>(String.class), false);
    }

    /**
     * The response body of type T is never read. onResponse toggles the row using only the local
     * bean state.
     */
    public class PraiseCallback<T> extends JsonCallback<T> {
        private final int praisePosition = ChannelDetailAdapter.this.praisePosition;
        private final TextView praiseTextView = ChannelDetailAdapter.this.praiseTextView;

        public PraiseCallback(Class<T> tClass) {
            super(tClass);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @android.support.annotation.Nullable Response response, @android.support.annotation.Nullable Exception e) {
            // On failure, a toast shows the callback's error message, and the bean and the view
            // are left unchanged.
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @android.support.annotation.Nullable Response response) {
            // The toggle works like this: is_praise "0" with praise_num "5" becomes "1" and "6",
            // and is_praise "1" with "5" becomes "0" and "4". Both values are parsed as integers,
            // so they must be numeric strings.
            int praiseNum = Integer.parseInt(dataList.get(praisePosition).getPraise_num());
            Drawable drawable;
            if (Integer.parseInt(dataList.get(praisePosition).getIs_praise()) == 0) {
                drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise_ok);
                praiseNum += 1;
                dataList.get(praisePosition).setIs_praise("1");
            } else {
                drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise);
                praiseNum -= 1;
                dataList.get(praisePosition).setIs_praise("0");
            }
            dataList.get(praisePosition).setPraise_num(String.valueOf(praiseNum));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The captured view is updated directly rather than through a rebind of the row.
            praiseTextView.setCompoundDrawables(drawable, null, null, null);
            praiseTextView.setText(String.valueOf(praiseNum));
        }
    }

    /**
     * viewholder
     */
    class ArticleViewHolder extends BaseViewHolder {
        ImageView avatarImage;
        TextView nameText;
        TextView distanceText;
        TextView contentText;
        StandardGSYVideoPlayer videoPlayer;
        RelativeLayout rightImageLayout;
        ImageView contentImage;
        TextView createTimeText;
        TextView praiseIcon;
        LinearLayout praiseLayout;
        TextView readNumText;
        TextView shareNumText;
        LinearLayout shareLayout;

        /**
         * Looks up each view once per inflated row, so onBindHolder never searches the view tree.
         */
        public ArticleViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.u_head);
            contentText = (TextView) itemView.findViewById(R.id.textContent);
            //设置TextView的形式,展示固定行数，多余的用省略号代替
            contentText.setEllipsize(TextUtils.TruncateAt.END);
            contentText.setMaxLines(2);
            contentImage = (ImageView) itemView.findViewById(R.id.img_show);
            rightImageLayout = (RelativeLayout) itemView.findViewById(R.id.right_img);
            nameText = (TextView) itemView.findViewById(R.id.headtext);
            readNumText = (TextView) itemView.findViewById(R.id.read_num);
            videoPlayer = (StandardGSYVideoPlayer) itemView.findViewById(R.id.video_item_player);
            praiseIcon = (TextView) itemView.findViewById(R.id.prise_img);
            praiseLayout = (LinearLayout) itemView.findViewById(R.id.prise_linear);
            createTimeText = (TextView) itemView.findViewById(R.id.creata_time);
            distanceText = (TextView) itemView.findViewById(R.id.distance);
            shareNumText = (TextView) itemView.findViewById(R.id.share_num);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.share_item);
        }
    }

    /**
     * Receives the adapter position captured at bind time and the bean of the tapped row.
     */
    public interface OnShareClickListener {
        public void onShareClick(int position, AritcleListBean bean);
    }
}
