/*
 * Renders comment rows for a BaseAdapter list. Each row shows a name or anonymous label, an
 * avatar, a time, emoji-rendered content, thumbnails, an author badge, a reply count and a praise
 * counter, and the last row gets extra bottom margin. setComments supplies both the list and the
 * user id that decides the badge. A praise tap stores that row's view, count, position and state
 * in adapter fields, and sends a request only when SettingsStore reports a login.
 * DiscussPraiseCallback then flips the state, moves the count by one, writes both into the bean
 * and calls notifyDataSetChanged so the list rebinds.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.CommentListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.hyphenate.easeui.emoji.EmojiUtil;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import imagelib.ImageLoader;
import imagelib.ImagePagerActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import util.ApiConfig;
import util.DensityUtils;
import util.SettingsStore;
import util.ToastUtils;

public class DiscussAdapter extends BaseAdapter {
    private List<CommentListBean> comments;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Null until setComments runs, so until then no author badge is shown.
     */
    private String userId;

    /**
     * 点赞数量
     */
    private int praiseCount;
    /**
     * 点赞的控件
     */
    private TextView praiseView;
    private int position;
    private int praiseState;

    public DiscussAdapter(Context context, List<CommentListBean> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(AppContext.getInstance());
    }

    /**
     * A null list is ignored, and so is the user id passed with it.
     */
    public void setComments(List<CommentListBean> comments, String userId) {
        if (comments != null) {
            this.comments = comments;
            this.userId = userId;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list. getItem and getView, however, need the list to be set.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DiscussHolder holder;
        final CommentListBean item = comments.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_discuss_list, null);
            holder = new DiscussHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DiscussHolder) convertView.getTag();
        }

        if (TextUtils.isEmpty(item.getUsername())) {
            holder.title.setText("匿名: ");
        } else {
            holder.title.setText(item.getUsername());
        }
        ImageLoader.loadAvatar(AppContext.getInstance(), item.getAvatar(), holder.head, R.drawable.head_icon);
        holder.time.setText(item.getCreate_time());

        // The whole content, including any "[img:" markers, is handed to the emoji renderer.
        // Thumbnails come only from the bean's URL list.
        final String content = item.getContent();
        if (item.getImage_url().size() > 0) {
            holder.imgLinear.setVisibility(View.VISIBLE);
            addImages(item.getImage_url(), holder.imgLinear);
        } else {
            holder.imgLinear.setVisibility(View.GONE);
        }

        // Posted so that it runs after the bind returns, and it then overwrites the content view's
        // text. An IOException is only logged.
        holder.content.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EmojiUtil.handlerEmojiTextView(holder.content,content,context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // getUser_id() must be non-null. With a null userId, equals is false and the badge is
        // hidden.
        if (item.getUser_id().equals(userId)) {
            holder.author.setVisibility(View.VISIBLE);
        } else {
            holder.author.setVisibility(View.GONE);
        }
        // A reply count of "2" shows an underlined "2条回复". A non-numeric string throws
        // NumberFormatException.
        if (Integer.parseInt(item.getReply_num()) > 0) {
            holder.backNum.setVisibility(View.VISIBLE);
            holder.backNum.setText(item.getReply_num() + "条回复");
            // The last row gets extra space under whichever view is lowest: 20dp under the reply
            // label, 20dp under the thumbnails, or 30dp under the content. For example, a last
            // comment with no replies and two pictures gets 20dp below its thumbnail row.
            if (position == comments.size() - 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.backNum.getLayoutParams();
                layoutParams.bottomMargin = DensityUtils.dipToPx(AppContext.getInstance(), 20);
            }
        } else {
            holder.backNum.setVisibility(View.GONE);
            if (position == comments.size() - 1) {
                if (item.getImage_url().size() > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imgLinear.getLayoutParams();
                    layoutParams.bottomMargin = DensityUtils.dipToPx(AppContext.getInstance(), 20);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.content.getLayoutParams();
                    layoutParams.bottomMargin = DensityUtils.dipToPx(AppContext.getInstance(), 30);
                }
            }
        }

        Drawable drawable;
        // Only "0" means not praised. Any other string shows the checked icon.
        if (item.getIs_praise().equals("0")) {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_huifu);
        } else {
            drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_huifu_check);
        }
        // Bounds must be set explicitly before setCompoundDrawables, or the icon has no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.num.setCompoundDrawables(drawable, null, null, null);
        holder.num.setText(item.getPraise_num() + "");
        holder.num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseView = holder.num;
                // Read at tap time from the bean, which an earlier callback may already have
                // updated.
                praiseCount = Integer.parseInt(item.getPraise_num());
                DiscussAdapter.this.position = position;
                praiseState = Integer.parseInt(item.getIs_praise());
                // Without a login, the tap still overwrites the shared praise fields but sends no
                // request.
                if (SettingsStore.getInstance().getIsLogin()) {
                    praise(item.getId());
                }
            }
        });

        // Every bind resets the row background to white, whatever a reused view had before.
        convertView.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
        return convertView;
    }


    /**
     * Builds thumbnails like the recycler comment list does. Each thumbnail loads its URL with
     * "-small" appended, while the pager receives the unmodified URLs.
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
            ImageLoader.loadImage(context, images.get(i) + "-small", imageView);
            imageView.setId(i);
            imgLinear.addView(view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view id set above is the index the pager opens on.
                    ImagePagerActivity.start(context, v.getId(), images.toArray(new String[size]));
                }
            });
        }
    }

    /**
     * Looked up once per inflated row and kept as the view tag.
     */
    class DiscussHolder {
        TextView title, author, time, num, content, backNum;
        ImageView head;
        LinearLayout allLinear, imgLinear;

        public DiscussHolder(View itemView) {
            title = (TextView) itemView.findViewById(R.id.title);
            author = (TextView) itemView.findViewById(R.id.author);
            time = (TextView) itemView.findViewById(R.id.time);
            num = (TextView) itemView.findViewById(R.id.num);
            content = (TextView) itemView.findViewById(R.id.content);
            content.setEllipsize(TextUtils.TruncateAt.END);
            // Long content is clipped to four lines with an ellipsis.
            content.setMaxLines(4);
            head = (ImageView) itemView.findViewById(R.id.head);
            allLinear = (LinearLayout) itemView.findViewById(R.id.all_linear);
            backNum = (TextView) itemView.findViewById(R.id.back_num);
            // setFlags leaves only the underline flag, so anti-aliasing is enabled again
            // afterwards.
            backNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            backNum.getPaint().setAntiAlias(true);
            imgLinear = (LinearLayout) itemView.findViewById(R.id.imgLinear);
        }
    }

    /**
     * 点赞
     */
    private void praise(String id) {
        HttpParams params = new HttpParams();
        params.put("comment_id", id);
        // This callback takes no Activity, so a praise request does not depend on the context
        // type.
        DiscussPraiseCallback callback = new DiscussPraiseCallback(String.class);
        new HttpRequests(ApiConfig.Urls.praiseCommentUrl).postParams(params, callback, false);
    }

    /**
     * Ignores the response body. It toggles from the state saved at tap time and applies the
     * result to the row stored in position.
     */
    private class DiscussPraiseCallback<T> extends JsonCallback<T> {

        public DiscussPraiseCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Drawable drawable;
            if (praiseState == 0) {
                drawable = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_huifu_check);
                ToastUtils.showToast(AppContext.getInstance(), "点赞成功");
                // A count of 7 with state 0 becomes 8 with state 1. Tapping again returns it to 7
                // with state 0.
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
            // The bean is updated first, so the rebind triggered below shows the same icon and
            // count.
            comments.get(position).setIs_praise(String.valueOf(praiseState));
            comments.get(position).setPraise_num(String.valueOf(praiseCount));
            praiseView.setText(praiseCount+"");
            // Rebinds every visible row from the beans, not just the tapped counter.
            notifyDataSetChanged();
        }
    }
}
