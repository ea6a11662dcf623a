/*
 * Binds a RecyclerView list of NewsBean items on top of RecyclerListeners, which supplies
 * dataList, context, inflater and onItemClickListener. Each row from channel_item shows the title
 * and view count. When the item has images, the first one is shown in the right_img area. Item
 * taps go to onItemClickListener with the position and bean.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.NewsBean;

import com.bds.gzs.app.R;

import imagelib.ImageLoader;

import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

public class NewsAdapter extends RecyclerListeners<NewsBean> {

    public List<NewsBean> news;
    private boolean hasMore = false;
    public OnRefreshListener refreshListener;

    public interface OnRefreshListener {
        void onRefreshFromTop();

    }

    public NewsAdapter(Context context, List<NewsBean> beans) {
        super(context, beans);
    }

    public void setNews(List<NewsBean> beans, boolean isEmpty) {
        // A null list is ignored, and news and hasMore keep their values.
        if (beans != null) {
            this.news = beans;
            hasMore = isEmpty;
        }
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, final int position) {
        NewsViewHolder viewHolder = (NewsViewHolder) holder;
        final NewsBean newsBean = dataList.get(position);
        viewHolder.titleText.setText(newsBean.getTitle());
        viewHolder.hitText.setText(newsBean.getCount_view());
        // The image block is hidden for items without images and shown otherwise. Setting it in
        // both cases matters because a recycled holder may have hidden it.
        viewHolder.itemLayout.setVisibility(newsBean.getImg_url().size() > 0 ? View.VISIBLE : View.GONE);
        if (newsBean.getImg_url().size() > 0) {
            // Only the first image's URL is loaded.
            ImageLoader.loadImage(context, newsBean.getImg_url().get(0).getUrl(), viewHolder.thumbImage);
        }
        // The click listener is attached only when one is set at bind time, and the position
        // passed is the one bound here.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position, newsBean);
                }
            });
        }
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.channel_item, parent, false);

        return new NewsViewHolder(view);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    class NewsViewHolder extends BaseViewHolder {

        TextView titleText;
        TextView sourceText;
        ImageView thumbImage;
        TextView timeText;
        RelativeLayout itemLayout;
        TextView commentText;
        TextView hitText;
        TextView tagText;

        LinearLayout bottomLayout;

        /**
         * Only titleText, thumbImage, itemLayout and hitText are looked up here; the other fields
         * stay null.
         */
        public NewsViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.textContent);
            thumbImage = (ImageView) itemView.findViewById(R.id.img_show);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.right_img);
            hitText = (TextView) itemView.findViewById(R.id.read_num);
        }


    }
}
