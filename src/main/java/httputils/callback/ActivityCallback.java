/*
 * Shows a spinner dialog while a JSON request runs. Each constructor builds the dialog for the
 * given Activity, onBefore shows it, and onAfter dismisses it, while parsing stays with
 * JsonCallback. The dialog is built at construction, even if no request ever starts.
 */
package httputils.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.Nullable;
import android.view.Window;

import com.lzy.okhttputils.request.BaseRequest;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ===============Description===============
 * 带进度对话框的JSON数据回调
 * ===========================================
 */
public abstract class ActivityCallback<T> extends JsonCallback<T> {
    private ProgressDialog progressDialog;

    /**
     * Despite its name, this only builds and configures the dialog. It is shown in onBefore.
     */
    private void showProgress(Activity context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求网络中...");
    }

    public ActivityCallback(Activity context, Class<T> clazz) {
        super(clazz);
        showProgress(context);
    }

    public ActivityCallback(Activity context, Type type) {
        super(type);
        showProgress(context);
    }


    @Override
    public void onBefore(BaseRequest request) {
        // Calling super first lets SignedCallback add the signing parameters before the dialog
        // appears.
        super.onBefore(request);
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
        // Dismisses whether the request succeeded or failed, because onAfter receives both the
        // result and any exception.
        super.onAfter(isFromCache, t, call, response, e);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
    }
}
