/*
 * Runs under Robolectric and feeds JsonCallback ready-made okhttp responses, calling
 * parseNetworkResponse directly. A body code of 200 maps the data field onto the target class, or
 * gives the data's raw JSON text when the target is String. Any other code throws
 * IllegalStateException carrying the server's message. The last test calls onBefore on a GET
 * request and checks the sign parameter it adds against a hash of the other parameters.
 */
package httputils.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.GetRequest;

import java.util.List;
import java.util.Map;

import httputils.util.CacheFileNames;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** JsonCallback turns a {code, message, data} reply into the bean or String, or into an error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonCallbackTest {

    static class Bean {
        String name;
        int count;
    }

    /**
     * Minimal subclass with an empty onResponse, so the tests can build callbacks for any target
     * class and drive parseNetworkResponse and onBefore by hand.
     */
    static class Callback<T> extends JsonCallback<T> {
        Callback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
        }
    }

    /**
     * Wraps the JSON in an HTTP 200 response with an application/json body; okhttp's builder
     * refuses to build without a request, hence the placeholder URL.
     */
    private static Response reply(String json) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/api").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
    }

    @Test
    public void code200BecomesBean() throws Exception {
        Callback<Bean> callback = new Callback<>(Bean.class);
        Bean bean = callback.parseNetworkResponse(
                reply("{\"code\":200,\"message\":\"ok\",\"data\":{\"name\":\"tea\",\"count\":3}}"));
        assertEquals("tea", bean.name);
        assertEquals(3, bean.count);
        assertEquals(200, callback.getCode());
        assertEquals("ok", callback.getMessage());
    }

    @Test
    public void code200StringTargetGetsRawData() throws Exception {
        Callback<String> callback = new Callback<>(String.class);
        // Here data is an array, so a String target receives its JSON text verbatim instead of a
        // parsed object.
        assertEquals("[1,2]", callback.parseNetworkResponse(
                reply("{\"code\":200,\"message\":\"ok\",\"data\":[1,2]}")));
    }

    @Test
    public void otherCodeBecomesErrorWithServerMessage() {
        Callback<Bean> callback = new Callback<>(Bean.class);
        try {
            // The HTTP status is still 200, so the failure comes only from the code field inside
            // the body.
            callback.parseNetworkResponse(reply("{\"code\":500,\"message\":\"用户不存在\",\"data\":\"\"}"));
            fail("a non-200 code must throw");
        } catch (Exception e) {
            assertTrue(e instanceof IllegalStateException);
            assertTrue(e.getMessage().contains("用户不存在"));
        }
    }

    @Test
    public void requestIsSignedBeforeItGoesOut() {
        HttpParams params = new HttpParams();
        params.put("page", "1");
        GetRequest request = OkHttpUtils.get("http://127.0.0.1/api/newsList").params(params);
        new Callback<>(Bean.class).onBefore(request);
        Map<String, List<String>> sent = request.getParams().urlParamsMap;
        // The expected sign is the hash of nonce, page and timestamp joined as key=value in
        // alphabetical order with ampersands. Values show in List form, for example page=[1],
        // because urlParamsMap holds lists and string concatenation uses their toString; nonce and
        // timestamp must therefore have been added by onBefore.
        assertEquals(CacheFileNames.hash("nonce=" + sent.get("nonce") + "&page=[1]&timestamp=" + sent.get("timestamp")),
                sent.get("sign").get(0));
    }
}
