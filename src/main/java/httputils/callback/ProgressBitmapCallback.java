/*
 * Shows a spinner dialog while a Bitmap request runs. The constructor builds the dialog, onBefore
 * shows it, and onAfter forwards to onBitmapResult, which dismisses it. The class extends
 * BitmapCallback directly, so it adds no signing parameters, and neither hook calls the library's
 * super method.
 */
package httputils.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.Window;

import com.lzy.okhttputils.callback.BitmapCallback;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ===============Description===============
 * Bitmap网络请求回调的实现类
 * ===========================================
 */
public abstract class ProgressBitmapCallback extends BitmapCallback {
    private ProgressDialog progressDialog;


    @Override
    public void onAfter(boolean isFromCache, @Nullable Bitmap bitmap, Call call, @Nullable Response response, @Nullable Exception e) {
        onBitmapResult(isFromCache, bitmap, call, response, e);
    }


    public ProgressBitmapCallback(Activity context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求网络中...");
    }


    @Override
    public void onBefore(BaseRequest request) {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Runs for success and failure alike, because onAfter passes the bitmap and the exception on
     * unchanged.
     */
    public void onBitmapResult(boolean isFromCache, @Nullable Bitmap bitmap, Call call, @Nullable Response response, @Nullable Exception e) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
