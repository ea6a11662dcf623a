/*
 * Binds cached collection notices (TuiCollectCache) into item_collect rows. Each row shows the
 * collector's avatar, the sentence "<name> 收藏了我的帖子：<sketch>" with everything after the name
 * tinted, and the post image when there is one. Row taps go to the base class's
 * onItemClickListener with the position and the bean.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.hyphenate.easeui.db.TuiCollectCache;

import imagelib.ImageLoader;

import java.util.List;

import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

/**
 * 收藏
 */
public class CollectAdapter extends RecyclerListeners<TuiCollectCache> {

    public CollectAdapter(Context context, List<TuiCollectCache> list) {
        super(context, list);
    }

    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {
        final CollectViewHolder holder = (CollectViewHolder) viewHolder;
        final TuiCollectCache bean = dataList.get(position);
        holder.usernameText.setText(bean.getUsername()+" 收藏了我的帖子："+bean.getSketch());
        // The span starts at the username's length and ends at the full text length, so only the
        // suffix is tinted. For example, username "ab" and sketch "x" give 2 + 8 + 1 = 11
        // characters, and the span covers indices 2 to 11.
        SpannableStringBuilder sb = new SpannableStringBuilder(holder.usernameText.getText().toString());
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat
                .getColor(AppContext.getInstance(), R.color.home_normal));
        sb.setSpan(fcs, bean.getUsername().length(), holder.usernameText.getText().toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.usernameText.setText(sb);
        ImageLoader.loadAvatar(AppContext.getInstance(), bean.getAvatar(), holder.avatarImage, R
                .drawable.head_icon);
        // A null or empty image URL hides the image view; otherwise the view is made visible and
        // loaded. Both branches set visibility, so a recycled row never keeps a stale state.
        if (TextUtils.isEmpty(bean.getImage_url())) {
            holder.attenImage.setVisibility(View.GONE);
        } else {
            holder.attenImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(AppContext.getInstance(), bean.getImage_url(), holder.attenImage);
        }
        // The row background is set again on each bind.
        holder.itemView.setBackgroundResource(R.drawable.recycler_bg);
        // As in the other adapters, the listener is attached only if it exists at bind time.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.itemView, position, bean);
                }
            });
        }
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = inflater.inflate(R.layout.item_collect, parent, false);
        return new CollectViewHolder(itemView);
    }

    class CollectViewHolder extends BaseViewHolder {
        TextView usernameText;
        ImageView avatarImage;
        ImageView attenImage;

        /**
         * Caches the row's three views once, when the row is inflated.
         */
        public CollectViewHolder(View itemView) {
            super(itemView);
            usernameText = (TextView) itemView.findViewById(R.id.text_username);
            avatarImage = (ImageView) itemView.findViewById(R.id.atten_img);
            attenImage = (ImageView) itemView.findViewById(R.id.atten_image);
        }
    }
}
