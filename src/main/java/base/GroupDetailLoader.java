/*
 * Fetches one channel's detail and delivers it through a single callback interface. setListener
 * stores the listener and sends the request at once, so the request never goes out until a
 * listener is set. The inner DetailCallback passes a non-null reply to whatever listener is stored
 * when the reply comes back. On failure it shows the error as a toast built from the application
 * context.
 */
package base;

import android.support.annotation.Nullable;

import com.example.wls.demo.AppContext;
import com.lzy.okhttputils.model.HttpParams;

import bean.GroupDetailBean;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import util.ApiConfig;
import util.ToastUtils;

/**
 * Loads one channel's detail from the API (groupDetailUrl, {group_id}) and hands it to the
 * listener; the request starts when the listener is set.
 */
public class GroupDetailLoader {

    public interface GroupDetailListener {
        void onLoaded(GroupDetailBean groupDetail);
    }

    private String groupId;
    private GroupDetailListener listener;

    public GroupDetailLoader(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Each call sends a new request, so calling it twice loads the detail twice.
     */
    public void setListener(GroupDetailListener listener) {
        this.listener = listener;
        // The listener is stored before the request is sent, so the reply always goes to the
        // latest listener.
        HttpParams params = new HttpParams();
        params.put("group_id", groupId);
        new HttpRequests(ApiConfig.Urls.groupDetailUrl).postParams(params, new DetailCallback<GroupDetailBean>(GroupDetailBean.class), false);
    }

    private class DetailCallback<T> extends JsonCallback<T> {
        public DetailCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The application context lets the toast show even when no screen is passed in.
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // A null listener or a null reply drops the result with no call and no message.
            if (listener != null && t != null) {
                listener.onLoaded((GroupDetailBean) t);
            }
        }
    }
}
