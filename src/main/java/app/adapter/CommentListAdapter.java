/*
 * Binds comment rows in a RecyclerListeners list. Each CommentListBean gets its author name or an
 * anonymous label, an avatar, a time, emoji-rendered text, a row of thumbnails, an author badge
 * when its user id matches the one passed in, a reply count and a praise counter. Tapping the
 * praise counter copies that row's view, count, position and state into adapter fields and posts a
 * praise request. CommentPraiseCallback reads those fields when the response arrives, flips the
 * state, moves the count by one and writes both back into the bean and the view. All rows share
 * those fields, so the callback acts on whichever row was tapped last.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.CommentListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.hyphenate.easeui.emoji.EmojiUtil;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.ActivityCallback;
import httputils.request.HttpRequests;
import imagelib.ImageLoader;
import imagelib.ImagePagerActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import util.ApiConfig;
import util.DensityUtils;
import util.ToastUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

public class CommentListAdapter extends RecyclerListeners<CommentListBean> {
    /**
     * Compared with each comment's user id to decide whether the author badge is shown. A null
     * value matches no comment.
     */
    private String userId;
    /**
     * 发文字的图片格式
     */
    private String imgTag = "[img:";
    /**
     * 是否有图片的标识
     */
    private boolean hasImage = false;

    /**
     * 点赞数量
     */
    private int praiseCount;
    /**
     * 点赞的控件
     */
    private TextView praiseView;
    /**
     * Index into dataList of the row whose praise counter was tapped last. The callback writes the
     * new state into that bean.
     */
    private int position;
    /**
     * State parsed from getIs_praise() at tap time. The callback treats 0 as not praised and any
     * other value as praised.
     */
    private int praiseState;

    /**
     * The context is cast to Activity when a praise request is built, so praise taps need this
     * adapter to be created with an Activity.
     */
    public CommentListAdapter(Context context, List<CommentListBean> dataList,String userId) {
        super(context, dataList);
        this.userId = userId;
    }

    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {
        final CommentHolder holder = (CommentHolder) viewHolder;
        final CommentListBean item = dataList.get(position);
        // TextUtils.isEmpty treats null as empty, so a missing username also gets the anonymous
        // label.
        if (TextUtils.isEmpty(item.getUsername())) {
            holder.title.setText("匿名: ");
        } else {
            holder.title.setText(item.getUsername());
        }
        ImageLoader.loadAvatar(AppContext.getInstance(), item.getAvatar(), holder.head, R.drawable.head_icon);
        holder.time.setText(item.getCreate_time());
        holder.content.setText(item.getContent());

        // The content must be non-null, since indexOf is called on it directly.
        final String content = item.getContent();
        // The text before the first "[img:" marker is what gets shown. For example, "hi[img:a]"
        // shows "hi". The picture row is shown when the comment has pictures.
        int index = content.indexOf(imgTag);
        final String text;
        if (index > -1) {
            text = content.substring(0, index);
            // 解析出的图片地址未被使用，图片取自 getImage_url()
            String images = content.substring(index, content.length() - 1);
            // For "hi[img:a][img:b]" the slice is "[img:a][img:b" (the last character is dropped).
            // Removing ']' and splitting on "[img:" then gives "", "a" and "b".
            String[] imges = images.replaceAll("]", "").split("\\[img:");
            hasImage = true;
        } else {
            text = content;
            hasImage = false;
        }
        if (item.getImage_url().size() > 0) {
            holder.imgLinear.setVisibility(View.VISIBLE);
            // The pictures come from getImage_url(), not from the content string.
            addImages(item.getImage_url(), holder.imgLinear);
        } else {
            // GONE collapses the row, so a recycled holder does not keep showing the previous
            // comment's thumbnails.
            holder.imgLinear.setVisibility(View.GONE);
        }

        // The emoji rendering is posted to the view's queue. It runs after this bind returns and
        // replaces the plain content set above. The IOException the helper declares is only
        // logged.
        holder.content.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EmojiUtil.handlerEmojiTextView(holder.content,text,context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // getUser_id() must be non-null. A null userId makes equals return false, which hides the
        // badge.
        if (item.getUser_id().equals(this.userId)) {
            holder.author.setVisibility(View.VISIBLE);
        } else {
            holder.author.setVisibility(View.GONE);
        }
        // Reply counts arrive as strings and are parsed. "3" shows an underlined "3条回复", while "0"
        // hides the label. A non-numeric value throws NumberFormatException.
        if (Integer.parseInt(item.getReply_num()) > 0) {
            holder.backNum.setVisibility(View.VISIBLE);
            holder.backNum.setText(item.getReply_num() + "条回复");
        } else {
            holder.backNum.setVisibility(View.GONE);
        }

        Drawable drawable;
        // Only the exact string "0" counts as not praised. Any other value shows the checked icon.
        if (item.getIs_praise().equals("0")) {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_huifu);
        } else {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_huifu_check);
        }
        // Compound drawables need explicit bounds. Using the minimum size draws the icon at its
        // natural size, to the left of the count.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.num.setCompoundDrawables(drawable, null, null, null);
        holder.num.setText(item.getPraise_num() + "");
        holder.num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentListAdapter.this.praiseView = holder.num;
                // Count and state are read from the bean at tap time. After a callback has updated
                // the bean, the next tap on the same row toggles the praise back.
                praiseCount = Integer.parseInt(item.getPraise_num());
                CommentListAdapter.this.position = position;
                praiseState = Integer.parseInt(item.getIs_praise());
                praise(item.getId());
            }
        });
        // Item clicks are wired only if a listener was set before this bind. Rows bound earlier
        // have no root click handler.
        if (onItemClickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.rootView, position, item);
                }
            });
        }
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the XML layout params. RecyclerView
        // attaches the view itself.
        View view = inflater.inflate(R.layout.item_discuss_list, parent, false);
        return new CommentHolder(view);
    }

    class CommentHolder extends BaseViewHolder {
        TextView title, author, time, num, content, backNum;
        ImageView head;
        LinearLayout allLinear, imgLinear;

        public CommentHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            author = (TextView) itemView.findViewById(R.id.author);
            time = (TextView) itemView.findViewById(R.id.time);
            num = (TextView) itemView.findViewById(R.id.num);
            content = (TextView) itemView.findViewById(R.id.content);
            // Long comments are cut to four lines, with a trailing ellipsis.
            content.setEllipsize(TextUtils.TruncateAt.END);
            content.setMaxLines(4);
            head = (ImageView) itemView.findViewById(R.id.head);
            allLinear = (LinearLayout) itemView.findViewById(R.id.all_linear);
            backNum = (TextView) itemView.findViewById(R.id.back_num);
            // setFlags replaces all paint flags with underline only, so the next line turns
            // anti-aliasing back on.
            backNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            backNum.getPaint().setAntiAlias(true);
            imgLinear = (LinearLayout) itemView.findViewById(R.id.imgLinear);
        }
    }

    /**
     * Rebuilds the thumbnail row from scratch on each bind. Each URL gets a 70dp square with 5dp
     * left, top and bottom margins, and its delete icon is hidden. A tap opens the pager with the
     * full URL list.
     */
    private void addImages(final List<String> images, LinearLayout imgLinear) {
        imgLinear.removeAllViews();
        final int size = images.size();
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.item_push_picture, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.push_img);
            ImageView delete = (ImageView) view.findViewById(R.id.delete_img);
            delete.setVisibility(View.GONE);
            int widthHeight = DensityUtils.dipToPx(context, 70);
            int padding = DensityUtils.dipToPx(context, 5);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthHeight, widthHeight);
            params.leftMargin = padding;
            params.topMargin = padding;
            params.bottomMargin = padding;
            imageView.setLayoutParams(params);
            ImageLoader.loadImage(context, images.get(i),imageView);
            // The id doubles as the picture index that the click handler reads back. For example,
            // the third thumbnail has id 2 and opens the pager on the third URL.
            imageView.setId(i);
            imgLinear.addView(view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePagerActivity.start(context, v.getId(), images.toArray(new String[size]));
                }
            });
        }
    }

    /**
     * 点赞
     */
    private void praise(String id) {
        HttpParams params = new HttpParams();
        params.put("comment_id", id);
        // The cast is why the adapter's context must be an Activity.
        CommentPraiseCallback<String> callback = new CommentPraiseCallback<String>((Activity) context, String.class);
        new HttpRequests(ApiConfig.Urls.praiseCommentUrl).postParams(params, callback, false);
    }

    /**
     * Acts only when onResponse runs. It ignores the returned body and toggles based on the state
     * saved at tap time.
     */
    private class CommentPraiseCallback<T> extends ActivityCallback<T> {

        public CommentPraiseCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Drawable drawable;
            if (praiseState == 0) {
                drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_huifu_check);
                ToastUtils.showToast(AppContext.getInstance(), "点赞成功");
                // A count of 4 with state 0 becomes 5 with state 1. A later tap on the same row
                // brings it back to 4 with state 0.
                praiseCount = praiseCount + 1;
                praiseState = 1;
            } else {
                drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_huifu);
                ToastUtils.showToast(AppContext.getInstance(), "取消点赞");
                praiseCount = praiseCount - 1;
                praiseState = 0;
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseView.setCompoundDrawables(drawable, null, null, null);
            // Writing the values back into the bean keeps the toggle when the row is rebound. No
            // notify call is made, so only the tapped view is updated here.
            dataList.get(position).setIs_praise(String.valueOf(praiseState));
            dataList.get(position).setPraise_num(String.valueOf(praiseCount));
            praiseView.setText(String.valueOf(praiseCount));
        }
    }
}
