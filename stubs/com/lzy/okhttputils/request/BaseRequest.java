// Stand-in for the okhttputils library's BaseRequest: the settings of one request, and its run
// through okhttp3 with the cache mode and the callback order AbsCallback describes.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheEntity;
import com.lzy.okhttputils.cache.CacheManager;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.DEFAULT;
    protected String cacheKey;
    protected long cacheTime = -1;
    protected final HttpParams params = new HttpParams();

    protected BaseRequest(String url) {
        this.url = url;
        params.urlParamsMap.putAll(OkHttpUtils.getInstance().getCommonParams().urlParamsMap);
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /** How long (ms) a saved reply may be used; -1 means no limit. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        if (httpParams != null) {
            for (Map.Entry<String, List<String>> e : httpParams.urlParamsMap.entrySet()) {
                params.urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            for (Map.Entry<String, List<File>> e : httpParams.fileParamsMap.entrySet()) {
                params.fileParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    /** The URL with the plain params as its query string. */
    protected HttpUrl urlWithParams() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String value : e.getValue()) builder.addQueryParameter(e.getKey(), value);
        }
        return builder.build();
    }

    /** Builds the okhttp3 request; bodies are wrapped so that upload progress reaches callback. */
    protected abstract Request generateRequest(Request.Builder builder, AbsCallback<?> callback);

    protected RequestBody withProgress(RequestBody body, AbsCallback<?> callback) {
        return new ProgressRequestBody(body, callback, OkHttpUtils.getInstance().getDelivery());
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Handler delivery = utils.getDelivery();
        final Call call;
        final String key;
        try {
            // The key is taken before onBefore, which may add params (a signature) to the request.
            key = cacheKey != null ? cacheKey : urlWithParams().toString();
            callback.onBefore(this);
            Request.Builder builder = new Request.Builder().tag(tag);
            for (Map.Entry<String, String> h : utils.getCommonHeaders().headersMap.entrySet()) {
                builder.header(h.getKey(), h.getValue());
            }
            call = utils.getOkHttpClient().newCall(generateRequest(builder, callback));
        } catch (final RuntimeException e) {
            runOnMain(delivery, new Runnable() {
                @Override
                public void run() {
                    callback.onError(false, null, null, e);
                    callback.onAfter(false, null, null, null, e);
                }
            });
            return;
        }
        utils.getOkHttpClient().dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                    deliverCache(call, key, callback, null);
                }
                Response response = null;
                try {
                    response = call.execute();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && deliverCache(call, key, callback, e)) {
                        return;
                    }
                    deliverError(delivery, call, response, e, callback);
                    return;
                }
                try {
                    // DEFAULT saves and reads nothing in this stub, while the library's DEFAULT
                    // follows the HTTP caching rules and uses the saved reply on a 304.
                    if (cacheMode != CacheMode.DEFAULT) {
                        ResponseBody body = response.body();
                        MediaType type = body.contentType();
                        byte[] bytes = body.bytes();
                        response = response.newBuilder().body(ResponseBody.create(type, bytes)).build();
                        T data = callback.parseNetworkResponse(response);
                        CacheManager.put(key, bytes, type == null ? null : type.toString());
                        deliverSuccess(delivery, false, data, call, response, callback);
                    } else {
                        deliverSuccess(delivery, false, callback.parseNetworkResponse(response), call, response, callback);
                    }
                } catch (Exception e) {
                    deliverError(delivery, call, response, e, callback);
                }
            }
        });
    }

    /** Delivers the saved reply under key, if any; true when one was delivered. */
    private <T> boolean deliverCache(Call call, String key, AbsCallback<T> callback, Exception networkError) {
        CacheEntity entity = CacheManager.get(key, cacheTime);
        if (entity == null) return false;
        Handler delivery = OkHttpUtils.getInstance().getDelivery();
        Response cached = new Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK")
                .body(ResponseBody.create(entity.contentType == null ? null : MediaType.parse(entity.contentType), entity.body))
                .build();
        try {
            deliverSuccess(delivery, true, callback.parseNetworkResponse(cached), call, null, callback);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static <T> void deliverSuccess(Handler delivery, final boolean isFromCache, final T data, final Call call,
                                           final Response response, final AbsCallback<T> callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(isFromCache, data, call.request(), response);
                callback.onAfter(isFromCache, data, call, response, null);
            }
        });
    }

    private static <T> void deliverError(Handler delivery, final Call call, final Response response, final Exception e,
                                         final AbsCallback<T> callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
                callback.onAfter(false, null, call, response, e);
            }
        });
    }

    private static void runOnMain(Handler delivery, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else delivery.post(r);
    }
}
