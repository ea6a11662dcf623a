/*
 * Binds cached comment notices (TuiComentCache) into item_comment rows. Each row shows the name,
 * the comment text with emoji rendering, the sketch of the commented post, the optional post and
 * comment images, the avatar and the formatted time. The comment text is cut at its first "[img:"
 * marker and then rendered by EmojiUtil in a task posted to the text view.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.hyphenate.easeui.db.TuiComentCache;
import com.hyphenate.easeui.emoji.EmojiUtil;

import imagelib.ImageLoader;

import java.io.IOException;
import java.util.List;

import util.DateUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

/**
 * 评论
 */
public class CommentAdapter extends RecyclerListeners<TuiComentCache> {
    /**
     * Marker searched for in the comment text. Everything from its first occurrence onward is
     * dropped from the text that is shown.
     */
    private String imgTag = "[img:";

    public CommentAdapter(Context context, List<TuiComentCache> list) {
        super(context, list);
    }

    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {
        final CommentViewHolder holder = (CommentViewHolder) viewHolder;
        final TuiComentCache bean = dataList.get(position);
        holder.nameText.setText(bean.getUsername());
        // An empty comment hides the text view. Otherwise the raw text is set here and is replaced
        // later by the emoji-rendered text from the posted task.
        if (TextUtils.isEmpty(bean.getComent_conent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(bean.getComent_conent());
        }
        holder.replyContentText.setText("评论我的：" + bean
                .getSketch());
        // Both image URLs get "-small" appended before they are loaded, and an empty URL hides its
        // view instead.
        if (TextUtils.isEmpty(bean.getImage_url())) {
            holder.replyImage.setVisibility(View.GONE);
        } else {
            holder.replyImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(AppContext.getInstance(), bean.getImage_url() + "-small",
                    holder.replyImage);
        }
        if (TextUtils.isEmpty(bean.getComent_image_url())) {
            holder.contentImage.setVisibility(View.GONE);
        } else {
            holder.contentImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(AppContext.getInstance(), bean.getComent_image_url() + "-small",
                    holder.contentImage);
        }
        // A null comment, hidden above, is taken as empty text.
        final String content = bean.getComent_conent() == null ? "" : bean.getComent_conent();
        // For example, "hello[img:x]" finds the marker at index 5 and shows "hello". A marker at
        // index 0 gives empty text, and text without the marker is kept whole.
        int contentIndex = content.indexOf(imgTag);
        final String text;
        if (contentIndex > -1) {
            //获取评论内容中的内容部分，不使用图片显示部分
            text = content.substring(0, contentIndex);
        } else {
            text = content;
        }
        // Rendering runs on the view's message queue after this bind returns, and it overwrites
        // the raw text. If it throws IOException, only the stack trace is printed and the raw text
        // stays.
        holder.contentText.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EmojiUtil.handlerEmojiTextView(holder.contentText, text, context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // create_time is parsed as a long, so a non-numeric value throws NumberFormatException
        // while the row is bound.
        holder.timeText.setText(DateUtils.formatTimestamp(Long.parseLong(bean
                .getCreate_time())));
        ImageLoader.loadAvatar(AppContext.getInstance(), bean.getAvatar(), holder.attentionImage,
                R.drawable.head_icon);
        // The click listener is attached only when a listener exists at bind time.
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
        itemView = inflater.inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(itemView);
    }

    class CommentViewHolder extends BaseViewHolder {
        TextView nameText;
        TextView timeText;
        TextView contentText;
        ImageView attentionImage;
        TextView replyContentText;
        TextView replyText;
        ImageView replyImage;
        ImageView contentImage;

        /**
         * Caches the row's views once per inflation, so onBindHolder does no lookups.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            timeText = (TextView) itemView.findViewById(R.id.time);
            contentText = (TextView) itemView.findViewById(R.id.content);
            attentionImage = (ImageView) itemView.findViewById(R.id.attention_img);
            replyContentText = (TextView) itemView.findViewById(R.id.reply_content);
            replyText = (TextView) itemView.findViewById(R.id.reply);
            replyImage = (ImageView) itemView.findViewById(R.id.reply_img);
            contentImage = (ImageView) itemView.findViewById(R.id.content_img);

        }
    }
}
