package jobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import apistub.ApiServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import testutil.App;
import util.ApiConfig;

/** Another user's session on the API stand-in (its own cookie), which posts what the feed tests read. */
class FeedSetup {

    private final OkHttpClient http = new OkHttpClient();
    private String cookie = "";

    /** Logs in with an SMS code as the given phone (a new user the first time). */
    static FeedSetup as(String phone) {
        App.server();
        return new FeedSetup().login(phone);
    }

    <T extends FeedSetup> T login(String phone) {
        call("sendCode", "mobile", phone);
        call("login", "login_type", "4", "mobile", phone, "password", ApiServer.lastCode(phone));
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    /** Posts a form to /api/route, asserts code 200, returns "data" (an empty object if it is none). */
    JsonObject call(String route, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return send(route, form.build());
    }

    JsonObject send(String route, RequestBody body) {
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "api/" + route)
                .header("Cookie", cookie).post(body).build();
        try (Response response = http.newCall(request).execute()) {
            String setCookie = response.header("Set-Cookie");
            if (setCookie != null) cookie = setCookie.split(";")[0];
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (reply.get("code").getAsInt() != 200) throw new AssertionError(route + ": " + reply);
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A post at the given place; returns its id. */
    String post(String content, String type, double lat, double lng, String images) {
        return call("postThread", "content", content, "type", type, "lat", String.valueOf(lat),
                "lng", String.valueOf(lng), "image_url", images).get("id").getAsString();
    }

    String comment(String threadId, String content) {
        return call("replyThread", "thread_id", threadId, "content", content).get("id").getAsString();
    }
}
