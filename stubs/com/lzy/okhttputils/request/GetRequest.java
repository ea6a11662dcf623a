// Stand-in for the okhttputils library's GetRequest: params go in the query string.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.callback.AbsCallback;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder, AbsCallback<?> callback) {
        return builder.url(urlWithParams()).get().build();
    }
}
