package jobs;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import testutil.App;

/**
 * What the channel tests share. On the API stand-in: another session (same server, its own cookie)
 * that earns a channel card the way a user does (profile, a post, a share, then the exchange; once
 * a day per user) and creates channels or posts in them. On the screens: confirming an alert,
 * handing an activity's result back to its caller.
 */
final class ChannelSetup extends FeedSetup {

    /** Logs in with an SMS code as the given phone (a new user the first time). */
    static ChannelSetup as(String phone) {
        App.server();
        return new ChannelSetup().login(phone);
    }

    /** Earns 20 points (profile, a post, a share) and exchanges them for one channel card. */
    ChannelSetup earnCard() {
        call("setUserInfo", "describe", "签名", "birthday", "1990-01-01");
        send("setUserAvatar", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files", "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build());
        String thread = call("postThread", "content", "帖子").get("id").getAsString();
        call("shareThread", "thread_id", thread);
        call("exchangeCard", "card_id", "1");
        return this;
    }

    /** Creates a channel in the given area with a card earned first; returns its id. */
    String createChannel(String name, double lat, double lng, String area) {
        earnCard();
        return call("createGroup", "group_type_id", "11", "name", name, "logo", "", "local", "测试路",
                "lat", String.valueOf(lat), "lng", String.valueOf(lng), "area_num", area).get("id").getAsString();
    }

    /** Posts a text thread into a channel; returns its id. */
    String post(String groupId, String content) {
        return call("postThread", "group_id", groupId, "content", content).get("id").getAsString();
    }

    /** The channel as this session sees it (groupDetail). */
    JsonObject channel(String groupId) {
        return call("groupDetail", "group_id", groupId);
    }

    /** Taps the positive button of the alert on screen and lets the reply come. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle(700);
    }

    /** Hands the finished activity's result to the one that started it for a result. */
    static void result(Activity from, Activity to) {
        Intent started = Shadows.shadowOf(to).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(to).receiveResult(started, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }
}
