/*
 * Lists the user's own posts with sketch, time and comment count, plus a delete action behind a
 * confirmation dialog. Confirming sends the thread id to a delete URL. PushDeleteCallback, built
 * with the row's bean, removes that exact bean from dataList on success and redraws, or toasts a
 * failure. The category view is hidden on every row, and row clicks reach the item listener only
 * if one was set before the row was bound.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.AritcleListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.ActivityCallback;
import httputils.request.HttpRequests;
import util.ApiConfig;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @描述 发帖的帖子列表
 */
public class PushListAdapter extends RecyclerListeners<AritcleListBean> {

    /**
     * Starts at -1 and takes the confirmed row's position; the deletion itself goes by bean, not
     * by this index.
     */
    private int position = -1;

    public PushListAdapter(Context context, List<AritcleListBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_push, parent, false);
        return new PushViewHolder(v);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, final int position) {
        // Resets the row background on each bind, so recycled rows all look the same.
        holder.rootView.setBackgroundResource(R.drawable.recycler_bg);
        final PushViewHolder articleHolder = (PushViewHolder) holder;
        final AritcleListBean bean = dataList.get(position);
        articleHolder.classfyView.setVisibility(View.GONE);
        articleHolder.titleView.setText(bean.getSketch());
        articleHolder.timeView.setText(bean.getCreate_time());
        articleHolder.countView.setText("评论：" + bean.getComment_num());
        // positionView serves as this row's delete control.
        articleHolder.positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage("是否删除该内容？").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PushListAdapter.this.position = position;
                                deleteArticle(bean.getType(), bean.getId(), bean);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
        });
        // Checked at bind time, so a listener set later affects only rows bound afterwards.
        if (onItemClickListener != null)
            articleHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(articleHolder.rootView, position, bean);
                }
            });
    }

    class PushViewHolder extends BaseViewHolder {

        TextView titleView;

        TextView timeView;

        TextView countView;

        TextView positionView;

        TextView classfyView;

        public PushViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.view_title);
            timeView = (TextView) itemView.findViewById(R.id.creat_time);
            countView = (TextView) itemView.findViewById(R.id.count_comment);
            positionView = (TextView) itemView.findViewById(R.id.position_id);
            classfyView = (TextView) itemView.findViewById(R.id.classfy);
        }
    }

    /**
     * Only thread_id is posted; the bean goes with the callback so the success handler can find
     * its row.
     */
    private void deleteArticle(String type, String threadId, AritcleListBean bean) {
        HttpParams params = new HttpParams();
        params.put("thread_id", threadId);
        // context is cast to Activity, so the adapter must be built with an Activity context.
        new HttpRequests(ApiConfig.Urls.deleteThreadUrl).postParams(params, new PushDeleteCallback((Activity) context,
                String.class, bean), false);
    }

    private class PushDeleteCallback<T> extends ActivityCallback<T> {
        /** The row whose deletion this request confirms. */
        private final AritcleListBean bean;

        public PushDeleteCallback(Activity activity, Class<T> clazz, AritcleListBean bean) {
            super(activity, clazz);
            this.bean = bean;
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // The base ActivityCallback handling runs first, then a fixed failure toast is shown.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), "删除失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
            // Removes this request's own row, wherever earlier deletions have moved it, then
            // redraws the whole list.
            dataList.remove(bean);
            notifyDataChanged();
        }
    }
}
