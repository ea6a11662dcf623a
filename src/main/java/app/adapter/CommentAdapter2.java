/*
 * Binds comment rows for a RecyclerView: the author's name or an anonymous label, the avatar with
 * a placeholder, the time, the text and an optional strip of thumbnails. A badge shows only when
 * the comment's user_id equals the id given to the constructor. The text is first set plainly and
 * then rewritten with emoji handling on a posted Runnable. addImages builds the thumbnails, and
 * tapping one opens ImagePagerActivity at that image's index.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.CommentDetailBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.hyphenate.easeui.emoji.EmojiUtil;

import imagelib.ImageLoader;
import imagelib.ImagePagerActivity;
import util.DensityUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.io.IOException;
import java.util.List;

public class CommentAdapter2 extends RecyclerListeners<CommentDetailBean> {

    /**
     * Compared with each comment's user_id to decide whether the badge shows.
     */
    private String currentUserId;

    public CommentAdapter2(Context context, List<CommentDetailBean> dataList, String currentUserId) {
        super(context, dataList);
        this.currentUserId = currentUserId;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_discuss_list, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        final CommentDetailBean comment = dataList.get(position);
        CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        // equals is called on the comment's user_id, which must not be null; a null currentUserId
        // just means no badge is shown.
        if (comment.getUser_id().equals(currentUserId)) {
            commentViewHolder.authorView.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.authorView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(comment.getUsername())) {
            commentViewHolder.titleView.setText("匿名: ");
        } else {
            commentViewHolder.titleView.setText(comment.getUsername());
        }
        ImageLoader.loadWithPlaceholder(AppContext.getInstance(), comment.getAvatar(), commentViewHolder.headView, R.drawable.head_icon);
        commentViewHolder.timeView.setText(comment.getCreate_time());
        commentViewHolder.contentView.setText(comment.getContent());
        // The reply count view is hidden on every row of this list.
        commentViewHolder.numView.setVisibility(View.GONE);
        final String content = comment.getContent();
        // getImage_url() must return a non-null list; the strip is rebuilt on each bind because a
        // recycled row still holds the previous comment's thumbnails.
        if (comment.getImage_url().size() > 0) {
            commentViewHolder.imgLinear.setVisibility(View.VISIBLE);
            addImages(comment.getImage_url(), commentViewHolder.imgLinear);
        } else {
            commentViewHolder.imgLinear.setVisibility(View.GONE);
        }

        // Posted to the view's queue, so the emoji replacement runs after this bind returns and
        // the plain text set above shows until then; an IOException leaves that plain text in
        // place.
        commentViewHolder.contentView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EmojiUtil.handlerEmojiTextView(commentViewHolder.contentView, content, context);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Replaces the strip's children with one 70 dp square thumbnail per URL, each with 5 dp left,
     * top and bottom margins converted to pixels, and hides the delete badge that the shared item
     * layout carries.
     */
    private void addImages(final List<String> images, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        final int length = images.size();
        for (int i = 0; i < length; i++) {
            // Inflated without a parent, which is why the image's layout params are set explicitly
            // below.
            View view = inflater.inflate(R.layout.item_push_picture, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.push_img);
            ImageView deleteView = (ImageView) view.findViewById(R.id.delete_img);
            deleteView.setVisibility(View.GONE);
            int imageSize = DensityUtils.dipToPx(context, 70.0F);
            int margin = DensityUtils.dipToPx(context, 5.0F);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
            layoutParams.leftMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            imgView.setLayoutParams(layoutParams);
            // Loads the small variant by appending "-small" to the URL, while the pager gets the
            // full URLs.
            ImageLoader.loadImage(context, images.get(i) + "-small", imgView);
            // The view id doubles as the index: with three images the second thumbnail gets id 1,
            // and tapping it opens the pager at 1.
            imgView.setId(i);
            linearLayout.addView(view);
            imgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // length is fixed when the loop starts, so the array is sized to the list as
                    // it was then.
                    ImagePagerActivity.start(context, v.getId(), images.toArray(new String[length]));
                }
            });
        }
    }

    class CommentViewHolder extends BaseViewHolder {

        LinearLayout allLinear;
        ImageView headView;
        TextView titleView;
        TextView authorView;
        TextView timeView;
        TextView numView;
        TextView contentView;
        TextView backNumView;
        LinearLayout imgLinear;

        public CommentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            authorView = (TextView) itemView.findViewById(R.id.author);
            timeView = (TextView) itemView.findViewById(R.id.time);
            numView = (TextView) itemView.findViewById(R.id.num);
            contentView = (TextView) itemView.findViewById(R.id.content);
            headView = (ImageView) itemView.findViewById(R.id.head);
            allLinear = (LinearLayout) itemView.findViewById(R.id.all_linear);
            backNumView = (TextView) itemView.findViewById(R.id.back_num);
            backNumView.setVisibility(View.GONE);
            imgLinear = (LinearLayout) itemView.findViewById(R.id.imgLinear);
        }
    }
}
