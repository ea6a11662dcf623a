/*
 * Binds article feed rows for a parallax recycler list. Each row shows either a video player or a
 * strip of up to three images, along with date, distance, keyword, text, and praise, comment and
 * share counts. createItemHolder inflates one layout for every view type. bindItemHolder fills
 * that layout from the bean at the position and hands player setup to setupVideo. The keyword from
 * setKeyword is shared by all rows, and each row's distance is measured from the coordinates
 * SettingsStore holds at bind time.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.AritcleListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import app.player.PlayerCallbackAdapter;
import imagelib.ImageLoader;
import solnora.ParallaxRecyclerAdapter;
import util.GeoDistance;
import util.SettingsStore;

import java.util.List;

/**
 * Rows come from the parallax base class's getItems(), so getDataCount and bindItemHolder read the
 * same list.
 */
public class ArticleListAdapter extends ParallaxRecyclerAdapter<AritcleListBean> {

    /**
     * Used to inflate rows, to build the player's thumbnail view and to open the fullscreen
     * window.
     */
    private Context context;
    /**
     * Shown unchanged in every row; setKeyword requests no refresh, so a new value appears only in
     * rows bound afterwards.
     */
    private String keyword = "";

    public ArticleListAdapter(Context context, List<AritcleListBean> dataList) {
        super(dataList);
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent,
                                             ParallaxRecyclerAdapter<AritcleListBean> adapter, int type) {
        // Passing the parent with attachToRoot false keeps the layout's own size attributes and
        // leaves attaching to the RecyclerView.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.adapter_other_home, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder viewHolder,
                                 ParallaxRecyclerAdapter<AritcleListBean> adapter, int position) {
        final AritcleListBean tempBean = getItems().get(position);
        final ArticleViewHolder holder = (ArticleViewHolder) viewHolder;

        // A type of "3" marks a video row, which hides the image strip and shows the player; any
        // other type value shows the images and hides the player.
        if (tempBean.getType().equals("3")) {
            holder.imageLayout.setVisibility(View.GONE);
            holder.videoPlayer.setVisibility(View.VISIBLE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.videoPlayer.setVisibility(View.GONE);
        }

        // The first image is requested unconditionally, so each bean needs at least one image URL.
        // "-middle" is appended to every strip URL, and img_pinbg is the placeholder.
        ImageLoader.displayImage(AppContext.getInstance(), tempBean.getImage_url().get(0) + "-middle", holder.image1, R.drawable.img_pinbg);

        // INVISIBLE keeps each slot's width so the row stays aligned.
        if (tempBean.getImage_url().size() > 1) {
            holder.image2.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(AppContext.getInstance(), tempBean.getImage_url().get(1) + "-middle", holder.image2, R.drawable.img_pinbg);
        } else {
            // INVISIBLE rather than GONE also clears a slot that a recycled holder filled for an
            // earlier row with more images.
            holder.image2.setVisibility(View.INVISIBLE);
        }

        if (tempBean.getImage_url().size() > 2) {
            holder.image3.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(AppContext.getInstance(), tempBean.getImage_url().get(2) + "-middle", holder.image3, R.drawable.img_pinbg);
        } else {
            holder.image3.setVisibility(View.INVISIBLE);
        }

        bindImageGroup(holder.image1, holder.image2, holder.image3, position, tempBean);
        // 置顶隐藏头部
        holder.headLayout.setVisibility(position==0 ? View.VISIBLE : View.GONE);

        // 绑定数据

        // 关键词搜索
        holder.numberText.setText(keyword);

        // 内容为空时，隐藏显示
        if (TextUtils.isEmpty(tempBean.getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
        }
        // The text is set even when hidden, so a recycled row never keeps another article's
        // content.
        holder.contentText.setText(tempBean.getContent());

        // 显示距离
        String distance = GeoDistance.formatDistance(
                SettingsStore.getInstance().getLat(),
                SettingsStore.getInstance().getLng(),
                Double.parseDouble(tempBean.getLat()),
                Double.parseDouble(tempBean.getLng()));
        // The bean's lat and lng must parse as doubles; the distance is recomputed on every bind,
        // so it follows changes to the stored position.
        holder.distanceText.setText(distance);

        // The badge shows the total count only when images exceed the three slots; for example,
        // five URLs show three images and the badge "5".
        if (tempBean.getImage_url().size() > 3) {
            holder.imageCountText.setText("" + tempBean.getImage_url().size());
            holder.imageCountText.setVisibility(View.VISIBLE);
        } else {
            holder.imageCountText.setVisibility(View.GONE);
        }

        // A create_time such as "03-15" splits into "03" and "15", so the day view shows "15" and
        // the month view "03月". An empty value, or one without a dash, goes into the day view
        // whole and clears the month.
        if (TextUtils.isEmpty(tempBean.getCreate_time()) || !tempBean.getCreate_time().contains("-")) {
            holder.dayText.setText(tempBean.getCreate_time());
            holder.monthText.setText("");
        } else {
            String[] times = tempBean.getCreate_time().split("-");
            holder.dayText.setText(times[1]);
            holder.monthText.setText(times[0] + "月");
        }

        // Runs for every row, video or not; for image rows the configured player simply stays
        // hidden.
        setupVideo(holder.videoPlayer, position, tempBean);

        // 喜欢
        Drawable drawable;
        // A praise flag of "0" picks the unliked icon; every other value picks the liked one.
        if (tempBean.getIs_praise().equals("0")) {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise);
        } else {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise_ok);
        }
        // setCompoundDrawables draws with the drawable's current bounds, so without this line the
        // icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.priseText.setCompoundDrawables(drawable, null, null, null);
        holder.priseText.setText(tempBean.getPraise_num());
        //阅读
        holder.readText.setText(tempBean.getComment_num());
        holder.shareText.setText(tempBean.getShare_num());
    }

    @Override
    public int getDataCount(ParallaxRecyclerAdapter<AritcleListBean> adapter) {
        return getItems().size();
    }

    /**
     * Looks up the row views once per inflated layout, so binding does no view searches.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView numberText, distanceText, dayText, monthText, contentText, imageCountText;
        ImageView image1, image2, image3;
        RelativeLayout headLayout;
        LinearLayout imageLayout;
        StandardGSYVideoPlayer videoPlayer;
        TextView priseText, shareText, readText;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.number);
            distanceText = (TextView) itemView.findViewById(R.id.distance);
            dayText = (TextView) itemView.findViewById(R.id.time_day);
            monthText = (TextView) itemView.findViewById(R.id.time_month);
            contentText = (TextView) itemView.findViewById(R.id.view_content);
            imageCountText = (TextView) itemView.findViewById(R.id.card_image_num);
            image1 = (ImageView) itemView.findViewById(R.id.news_image1);
            image2 = (ImageView) itemView.findViewById(R.id.news_image2);
            image3 = (ImageView) itemView.findViewById(R.id.news_image3);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) image1.getLayoutParams();
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) image2.getLayoutParams();
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) image3.getLayoutParams();
            // Each image slot is a square with side (screenWidth - 84) / 3 in integer pixels; a
            // screen width of 1080 gives 996 / 3 = 332.
            layoutParams1.width = (AppContext.screenWidth - 84) / 3;
            layoutParams1.height = (AppContext.screenWidth - 84) / 3;
            layoutParams2.width = (AppContext.screenWidth - 84) / 3;
            layoutParams2.height = (AppContext.screenWidth - 84) / 3;
            layoutParams3.width = (AppContext.screenWidth - 84) / 3;
            layoutParams3.height = (AppContext.screenWidth - 84) / 3;

            image1.setLayoutParams(layoutParams1);
            image2.setLayoutParams(layoutParams2);
            image3.setLayoutParams(layoutParams3);

            headLayout = (RelativeLayout) itemView.findViewById(R.id.head_layout);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.img_show);
            videoPlayer = (StandardGSYVideoPlayer) itemView.findViewById(R.id.video_player);
            priseText = (TextView) itemView.findViewById(R.id.prise_img);
            shareText = (TextView) itemView.findViewById(R.id.share_num);
            readText = (TextView) itemView.findViewById(R.id.read_num);

        }
    }

    /**
     * Loads the bean's video URL into the player. When setUp succeeds and the bean has images, it
     * adds a centre-cropped thumbnail from the first image URL without the "-middle" suffix. It
     * then hides the title and back button, turns on auto rotation, landscape lock, looping and
     * fullscreen lock, and labels the player with the row position.
     */
    private void setupVideo(final StandardGSYVideoPlayer videoPlayer, final int position, AritcleListBean tempBean) {
        boolean setUp = videoPlayer.setUp(tempBean.getVideo_url(), true, null, "");
        if (setUp && tempBean.getImage_url().size() > 0) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) imageView.getParent();
                viewGroup.removeView(imageView);
            }
            ImageLoader.displayImage(AppContext.getInstance(), tempBean.getImage_url().get(0), imageView);
            videoPlayer.setThumbImageView(imageView);
        }

        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        //设置返回键
        videoPlayer.getBackButton().setVisibility(View.GONE);
        //设置旋转
        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setLockLand(true);
        //设置全屏按键功能
        videoPlayer.setPlayTag(String.valueOf(position));
        // Both the play tag and play position carry the adapter position, so they change whenever
        // the holder is rebound to another row.
        videoPlayer.setPlayPosition(position);
        // The listener is replaced on each bind, so it always opens the player of the row
        // currently bound to this holder.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFullscreen(videoPlayer);
            }
        });
        videoPlayer.setShowFullAnimation(true);
        videoPlayer.setLooping(true);
        videoPlayer.setNeedLockFull(true);
        videoPlayer.setThumbPlay(true);

        // Each callback unmutes the shared GSYVideoManager: on prepare only when this player is
        // not fullscreen, and on every entry to or exit from fullscreen.
        videoPlayer.setStandardVideoAllCallBack(new PlayerCallbackAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                Debuger.printfLog("onPrepared");

                if (!videoPlayer.isIfCurrentIsFullscreen()) {
                    GSYVideoManager.instance().setNeedMute(false);
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                GSYVideoManager.instance().setNeedMute(false);
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                GSYVideoManager.instance().setNeedMute(false);
            }
        });
    }

    /**
     * Opens the given player in a fullscreen window attached to the adapter's context.
     */
    private void startFullscreen(final StandardGSYVideoPlayer videoPlayer) {
        videoPlayer.startWindowFullscreen(this.context, false, true);
    }

    private void bindImageGroup(final ImageView image1,
                                final ImageView image2,
                                final ImageView image3,
                                final int position,
                                final AritcleListBean tempBean) {
    }


}
