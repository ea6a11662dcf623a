// Stand-in for the okhttputils library's DeleteRequest: params go in the query string, content()
// is the body.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.callback.AbsCallback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A null content sends a bodiless DELETE; otherwise it goes as a text/plain body, wrapped by
 * withProgress.
 */
public class DeleteRequest extends BaseRequest<DeleteRequest> {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private String content;

    public DeleteRequest(String url) {
        super(url);
    }

    public DeleteRequest content(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected Request generateRequest(Request.Builder builder, AbsCallback<?> callback) {
        builder.url(urlWithParams());
        if (content == null) return builder.delete().build();
        return builder.delete(withProgress(RequestBody.create(TEXT, content), callback)).build();
    }
}
