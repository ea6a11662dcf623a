/*
 * Returns a signed request's body as a raw string while a spinner dialog shows. onBefore signs the
 * request through SignedCallback and shows the dialog. onAfter forwards to onStringResult, which
 * runs the inherited completion handling and dismisses the dialog. Subclasses can override
 * parseBody to change how the body becomes the result.
 */
package httputils.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.Nullable;
import android.view.Window;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ===============Description===============
 * String网络请求回调的实现类
 * ===========================================
 */
public abstract class ProgressStringCallback extends SignedCallback<String> {
    private ProgressDialog progressDialog;


    @Override
    public void onAfter(boolean isFromCache, @Nullable String s, Call call, Response response, @Nullable Exception e) {
        onStringResult(isFromCache, s, call, response, e);
    }

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return parseBody(response);
    }

    /**
     * OkHttp's ResponseBody.string() consumes the body, so an override must not read it a second
     * time.
     */
    public String parseBody(Response response) throws Exception {
        return response.body().string();
    }

    public ProgressStringCallback(Activity context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求网络中...");
    }


    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        // The dialog is shown after super.onBefore, so the request is already signed when the
        // spinner appears.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void onStringResult(boolean isFromCache, @Nullable String s, Call call, Response response, @Nullable Exception e) {
        // super here is SignedCallback's onAfter, not this class's override, so the call does not
        // loop back into onStringResult.
        super.onAfter(isFromCache, s, call, response, e);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
