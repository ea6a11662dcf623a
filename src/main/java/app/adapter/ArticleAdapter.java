/*
 * Binds post-moderation rows in a RecyclerView, each with a pin toggle, a reject button and a row
 * click forwarded to the item listener. Both buttons open a confirmation dialog whose positive
 * action posts the thread_id to a server URL. The confirmed row's position, and for pinning its
 * button, are stored in adapter fields so the callback inner classes can update that row when the
 * response arrives. A successful toggle flips the bean's top flag and restyles the button, and a
 * successful reject removes the row; both then ask ChannelDetailActivity's instance, when present,
 * to refresh.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.AritcleListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ChannelDetailActivity;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import imagelib.ImageLoader;
import util.ApiConfig;
import util.ToastUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @描述 管理：版块帖子适配器
 */
public class ArticleAdapter extends RecyclerListeners<AritcleListBean> {

    /**
     * Position of the row last confirmed in a dialog; the callbacks read this field when the
     * response arrives instead of capturing a value, so it holds whichever confirmation ran most
     * recently.
     */
    private int position;
    /**
     * Button of the row last confirmed for pinning; ArticleTopCallback restyles it directly
     * instead of rebinding the row.
     */
    private Button toTopButton;

    public ArticleAdapter(Context context, List<AritcleListBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_control_articel, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, final int position) {
        final ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        final AritcleListBean article = dataList.get(position);
        ImageLoader.loadAvatar(AppContext.getInstance(), article.getAvatar(),
                articleViewHolder.headView);
        final String title;
        // With no username the label is the prefix followed by the user id, e.g. user_id 42 gives
        // the prefix then 42, so neither the row nor the dialog message shows a blank name.
        if (TextUtils.isEmpty(article.getUsername())) {
            title = "用户" + article.getUser_id();
        } else {
            title = article.getUsername();
        }
        articleViewHolder.nameView.setText(title);
        articleViewHolder.contentView.setText(article.getSketch());
        articleViewHolder.timeView.setText(article.getCreate_time());
        // top "0" means unpinned and any other value counts as pinned; the background, label and
        // text colour all follow this one test, and getTop() must not be null.
        articleViewHolder.toTopButton.setBackgroundResource(article.getTop().equals("0") ? R.drawable.control_delete : R.drawable.has_been_complete);
        articleViewHolder.toTopButton.setText(article.getTop().equals("0") ? "置顶帖子" : "取消置顶");
        if (article.getTop().equals("0")) {
            articleViewHolder.toTopButton.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_gray_color));
        } else {
            articleViewHolder.toTopButton.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
        }
        articleViewHolder.toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read when the button is tapped, so after a successful toggle the
                // same listener offers the opposite action without a rebind.
                String action = article.getTop().equals("0") ? "确定置顶" : "取消置顶";
                new AlertDialog.Builder(context).setMessage(action + " ‘" + title + "’ 的帖子")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored only on confirmation, so cancelling the dialog leaves the
                                // previous target untouched.
                                ArticleAdapter.this.position = position;
                                ArticleAdapter.this.toTopButton = articleViewHolder.toTopButton;
                                HttpParams params = new HttpParams();
                                params.put("thread_id", article.getId());
                                // type asks for the opposite of the current state: "1" pins an
                                // unpinned post, "0" unpins.
                                if (article.getTop().equals("0")) {
                                    params.put("type", "1");
                                } else {
                                    params.put("type", "0");
                                }
                                // The dialog closes at once; the row changes only later, in
                                // ArticleTopCallback.onResponse.
                                new HttpRequests(ApiConfig.Urls.topThreadUrl).postParams(params, new ArticleTopCallback(String.class), false);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        articleViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setMessage("确定打回 ‘" + title + "’ 的帖子")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No button is recorded for a reject because a successful response
                                // removes the whole row.
                                ArticleAdapter.this.position = position;
                                HttpParams params = new HttpParams();
                                params.put("thread_id", article.getId());
                                new HttpRequests(ApiConfig.Urls.rejectThreadUrl).postParams(params, new ArticleDeleteCallback(String.class), false);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        articleViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the row view, its bound position and the bean to the listener held by
                // RecyclerListeners.
                onItemClickListener.onItemClick(articleViewHolder.rootView, position, article);
            }
        });
    }

    class ArticleViewHolder extends BaseViewHolder {

        TextView nameView;

        TextView contentView;

        TextView timeView;

        ImageView headView;

        Button toTopButton;

        Button deleteButton;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            headView = (ImageView) itemView.findViewById(R.id.head);
            deleteButton = (Button) itemView.findViewById(R.id.delete);
            toTopButton = (Button) itemView.findViewById(R.id.to_top);
        }
    }

    /**
     * Handles the pin toggle response: errors keep the base handling and then toast getMessage(),
     * while success updates the row through the stored position and button, so both must still
     * refer to the confirmed row.
     */
    private class ArticleTopCallback<T> extends JsonCallback<T> {

        public ArticleTopCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The local flag flips only after the server accepts, so a failed request leaves the
            // row as it was: "0" becomes "1" with pinned styling, anything else becomes "0" with
            // unpinned styling.
            if (dataList.get(position).getTop().equals("0")) {
                toTopButton.setText("取消置顶");
                dataList.get(position).setTop("1");
                toTopButton.setBackgroundResource(R.drawable.has_been_complete);
                toTopButton.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
            } else {
                toTopButton.setText("置顶帖子");
                dataList.get(position).setTop("0");
                toTopButton.setBackgroundResource(R.drawable.control_delete);
                toTopButton.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_gray_color));
            }
            // instance is a static reference that is null when that screen is not alive, in which
            // case the refresh is skipped.
            if (ChannelDetailActivity.instance != null) {
                ChannelDetailActivity.instance.refresh();
            }
        }
    }

    /**
     * Handles the reject response by toasting the server message, removing the stored position
     * from dataList and redrawing the list.
     */
    private class ArticleDeleteCallback<T> extends JsonCallback<T> {

        public ArticleDeleteCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
            // Removal by index shifts later rows down by one; removing index 2 of 5 rows makes the
            // old index 3 become 2.
            dataList.remove(position);
            // A full redraw rebinds every row, so each click listener captures its new position.
            notifyDataChanged();
            if (ChannelDetailActivity.instance != null) {
                ChannelDetailActivity.instance.refresh();
            }
        }
    }
}
