/*
 * Binds a RecyclerView list of article items on top of RecyclerListeners, which supplies dataList,
 * context, inflater and onItemClickListener. onCreateHolder inflates adapter_collection1 and
 * caches its views in CollectionViewHolder. onBindHolder then fills the cover, avatar, title,
 * username, time and counts for one AritcleListBean and attaches the item click. Fallback texts
 * cover a missing username and a missing comment count.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.AritcleListBean;

import com.bds.gzs.app.R;

import imagelib.ImageLoader;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

public class CollectionAdapter extends RecyclerListeners<AritcleListBean> {

    public CollectionAdapter(Context context, List<AritcleListBean> beanList) {
        super(context, beanList);
    }

    @Override
    public void setData(List<AritcleListBean> items) {
        // Replaces the list without calling super and without sending a change notification, so
        // the RecyclerView redraws only after a notify call.
        dataList = items;
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        AritcleListBean aritcleListBean = dataList.get(position);
        CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
        // An empty image list hides the cover. Otherwise only the first URL is used, with "-small"
        // appended, so "x.jpg" is requested as "x.jpg-small".
        if (aritcleListBean.getImage_url().size() == 0) {
            viewHolder.coverImage.setVisibility( View.GONE );
        } else {
            viewHolder.coverImage.setVisibility( View.VISIBLE );
            ImageLoader.loadThumbnail(context, aritcleListBean.getImage_url().get(0) + "-small", viewHolder.coverImage, R.drawable.img_pinbg);
        }

        // With no username the row falls back to "用户" plus the id; for example, id 42 shows
        // "用户42".
        if (TextUtils.isEmpty( aritcleListBean.getUsername() )) {
            viewHolder.usernameText.setText( "用户" + aritcleListBean.getId() );
        } else {
            viewHolder.usernameText.setText( aritcleListBean.getUsername() );
        }

        ImageLoader.loadAvatar(context, aritcleListBean.getAvatar(), viewHolder.avatarImage, R.drawable.bendi_icon);
        viewHolder.titleText.setText(aritcleListBean.getSketch());
        viewHolder.timeText.setText(aritcleListBean.getCreate_time());
        // An empty or null comment count is shown as "评论：0" rather than a blank number.
        if (TextUtils.isEmpty(aritcleListBean.getComment_num())) {
            viewHolder.commentCountText.setText("评论：0");
        } else {
            viewHolder.commentCountText.setText("评论：" + aritcleListBean.getComment_num());
        }
        viewHolder.collectCountText.setText("收藏：" + aritcleListBean.getCollect_num());
        // The click listener is attached only when one is set at bind time. The click passes the
        // position and bean captured at this bind.
        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(viewHolder.itemView, position, aritcleListBean);
                }
            } );
        }

    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_collection1, parent, false);
        return new CollectionViewHolder(view);
    }

    class CollectionViewHolder extends BaseViewHolder {
        public CollectionViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.url);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatal_url);
            titleText = (TextView) itemView.findViewById(R.id.title);
            timeText = (TextView) itemView.findViewById(R.id.creat_time);
            usernameText = (TextView) itemView.findViewById(R.id.username);
            commentCountText = (TextView) itemView.findViewById(R.id.count_comment);
            collectCountText = (TextView) itemView.findViewById(R.id.count_collect);
        }

        ImageView coverImage;
        ImageView avatarImage;
        TextView titleText;
        TextView timeText;
        TextView usernameText;
        TextView commentCountText;
        TextView collectCountText;
    }
}
