/*
 * Robolectric tests cover the points centre, daily tasks, card exchange, my cards, feedback and
 * the about pages against the stub server. mineScreen builds the main screen, logs in on the me
 * tab and reloads the profile. call sends API requests through the app's own HttpRequests and
 * JsonCallback and waits for the reply, so earnPoints and the tests can change server state as the
 * logged-in user. Each test then opens a screen by clicking, and checks shown text, toasts,
 * started intents and whether the screen is finishing.
 */
package jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AboutActivity;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.ChannelDetailActivity;
import com.example.wls.demo.CreateChannelActivity;
import com.example.wls.demo.FeedBackActivity;
import com.example.wls.demo.IntegralActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.MyInformationActivity;
import com.example.wls.demo.MyIntegralActivity;
import com.lzy.okhttputils.model.HttpParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ExchangeDialog;
import apistub.ApiServer;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import testutil.App;
import util.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points centre, daily tasks, card exchange, my cards, feedback and the about pages (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** The main screen on its "me" tab, logged in. */
    static FragmentActivity mine(String phone) {
        // Returns only the activity; tests that must pause and resume use mineScreen to keep the
        // controller.
        return mineScreen(phone).get();
    }

    static ActivityController<MainActivity> mineScreen(String phone) {
        App.server();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Switches to the me tab before logging in.
        main.findViewById(R.id.tab_mine).performClick();
        App.settle(300);
        App.login(main, phone);
        screen.pause().resume(); // back on the "me" tab, which loads the profile
        App.settle(500);
        return screen;
    }

    /** A call to the API as the logged-in app makes it; returns the reply's data text. */
    static String call(String url, HttpParams params, File file) {
        // One-element arrays let the anonymous callback write results that the waiting loop can
        // read.
        final String[] data = {null};
        final boolean[] done = {false};
        JsonCallback<String> callback = new JsonCallback<String>(String.class) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                data[0] = s;
            }

            @Override
            public void onAfter(boolean isFromCache, String s, okhttp3.Call call, Response response, Exception e) {
                done[0] = true;
            }
        };
        // Without a file the params are posted as a form; with a file the params go in an upload
        // with the file.
        if (file == null) new HttpRequests(url).postParams(params, callback, false);
        else new HttpRequests(url).postFiles(params, file, null, callback);
        // Polls in 50 ms settles, up to 40 times (about 2 s), until onAfter runs. If no reply
        // arrives, or onResponse never runs, the result is null.
        for (int i = 0; i < 40 && !done[0]; i++) App.settle(50);
        return data[0];
    }

    static HttpParams params(String... kv) {
        HttpParams p = new HttpParams();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    /** Does today's post task (5 points); returns the new post's id. */
    static String post() throws Exception {
        // The reply's data text is parsed as JSON to get the new post's id.
        return new JSONObject(call(ApiConfig.Urls.postThreadUrl, params("content", "今天的帖子"), null)).getString("id");
    }

    /** Earns all 25 of today's points through the calls the other screens make. */
    static void earnPoints() throws Exception {
        String thread = post();
        // The reply and the share reuse the thread just posted.
        call(ApiConfig.Urls.replyThreadUrl, params("thread_id", thread, "content", "好"), null);
        call(ApiConfig.Urls.shareThreadUrl, params("thread_id", thread), null);
        call(ApiConfig.Urls.setUserInfoUrl, params("describe", "你好", "birthday", "1990-01-01"), null);
        call(ApiConfig.Urls.setUserAvatarUrl, new HttpParams(), picture("avatar"));
    }

    static File picture(String name) throws IOException {
        File file = File.createTempFile(name, ".jpg");
        // A small 40×30 bitmap, written as JPEG at quality 90 into a temp file, is enough for an
        // avatar upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static IntegralActivity pointsCentre(FragmentActivity main) {
        main.findViewById(R.id.setting_btn_integral).performClick();
        // The points centre is the activity the click starts, as App.next returns it.
        IntegralActivity points = (IntegralActivity) App.next(main);
        App.settle(800);
        return points;
    }

    /** The go button of the task row named so on the daily tasks tab. */
    static void tapTask(IntegralActivity points, String name) {
        // fragmentList index 0 is the daily tasks tab; index 1 is the card list.
        ListView list = (ListView) points.fragmentList.get(0).getView().findViewById(R.id.listview);
        // Only rows laid out as children are searched; a name not found fails the test with that
        // name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.daily_read)).getText().toString().equals(name)) {
                list.getChildAt(i).findViewById(R.id.task_goto).performClick();
                return;
            }
        }
        throw new AssertionError("no task " + name);
    }

    @Test
    public void pointsCentreShowsScoreAndTodaysTasks() throws Exception {
        ActivityController<MainActivity> screen = mineScreen("13900150001");
        // The post earns 5 points; the resume then makes the tab reload the profile with the new
        // score.
        post();
        screen.pause().resume(); // back on the "me" tab, which reloads the profile
        App.settle(400);
        IntegralActivity points = pointsCentre(screen.get());
        String shown = App.text(points);
        assertEquals("5", ((TextView) points.findViewById(R.id.id_integral_num)).getText().toString());
        // One of the four daily tasks is done: 5 points claimed, 20 left.
        assertTrue(shown, shown.contains("1/4 | 今日已领取5积分，还可以领取20积分"));
        assertTrue(shown, shown.contains("发布帖子 | 完成1/1 | 在社群中发布一篇帖子 | 已完成"));
        assertTrue(shown, shown.contains("每日评论 | 完成0/1 | 评论一篇帖子 | 去完成"));
    }

    @Test
    public void eachTaskLeadsWhereItIsDone() throws Exception {
        FragmentActivity main = mine("13900150002");
        // The new post is where the share and comment tasks lead, by its thread_id.
        String thread = post();

        IntegralActivity points = pointsCentre(main);
        tapTask(points, "完成个人资料");
        assertEquals(MyInformationActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
        tapTask(points, "每日分享");
        Intent share = shadowOf(points).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(thread, share.getStringExtra("thread_id"));
        tapTask(points, "每日评论");
        Intent comment = shadowOf(points).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(thread, comment.getStringExtra("thread_id"));
        // Following a task finishes the points centre, so a fresh one is opened below.
        assertTrue(points.isFinishing());

        // a task done today opens nothing and says so
        points = pointsCentre(main);
        tapTask(points, "发布帖子");
        assertNull(shadowOf(points).getNextStartedActivity());
        // A finished task shows a toast and keeps the points centre open.
        assertEquals("你已经完成该任务了", ShadowToast.getTextOfLatestToast());
        assertFalse(points.isFinishing());
    }

    @Test
    public void exchangingPointsForACardLeadsToCreatingAChannel() throws Exception {
        FragmentActivity main = mine("13900150003");
        // 25 points cover the 20-point card.
        earnPoints();
        IntegralActivity points = pointsCentre(main);
        // radio2 switches to the card tab.
        points.findViewById(R.id.radio2).performClick();
        ListView cards = (ListView) points.fragmentList.get(1).getView().findViewById(R.id.listview);
        assertTrue(App.text(cards).contains("社群卡 | 可创建一个社群 | 20积分"));
        cards.getChildAt(0).findViewById(R.id.exchange_bt).performClick();
        App.settle(500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExchangeDialog);
        assertTrue(App.text(dialog).contains("社群卡"));
        // Going on from the dialog starts channel creation and finishes the points centre.
        dialog.findViewById(R.id.go_to).performClick();
        assertEquals(CreateChannelActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
        assertTrue(points.isFinishing());
        // the server took 20 of the 25 points and holds the card
        assertTrue(call(ApiConfig.Urls.myHomeUrl, new HttpParams(), null).contains("\"score_1\":\"5\""));
    }

    @Test
    public void exchangeWithTooFewPointsIsRefused() throws Exception {
        FragmentActivity main = mine("13900150004");
        // Only the post task gives 5 points, below the card's 20, so the exchange is refused with
        // a toast and no dialog.
        post();
        IntegralActivity points = pointsCentre(main);
        points.findViewById(R.id.radio2).performClick();
        ListView cards = (ListView) points.fragmentList.get(1).getView().findViewById(R.id.listview);
        cards.getChildAt(0).findViewById(R.id.exchange_bt).performClick();
        App.settle(500);
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExchangeDialog);
        assertFalse(points.isFinishing());
    }

    @Test
    public void myCardsShowUnusedAndUsedCards() throws Exception {
        FragmentActivity main = mine("13900150005");
        earnPoints();
        // Gets the card straight through the API, skipping the exchange screen.
        call(ApiConfig.Urls.exchangeCardUrl, params("card_id", "1"), null);

        main.findViewById(R.id.setting_btn_exchange).performClick();
        MyIntegralActivity mine = (MyIntegralActivity) App.next(main);
        App.settle(500);
        assertTrue(App.text(mine), App.text(mine).contains("社群卡 | 可创建一个社群 | 已使用：0 | 未使用：1 | 使用"));
        mine.findViewById(R.id.exchange_bt).performClick();
        assertEquals(CreateChannelActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUsedCardCannotBeUsedAgain() throws Exception {
        FragmentActivity main = mine("13900150006");
        earnPoints();
        call(ApiConfig.Urls.exchangeCardUrl, params("card_id", "1"), null);
        // Creating a group uses the card, moving it from unused to used.
        call(ApiConfig.Urls.createGroupUrl, params("group_type_id", "11", "name", "卡片社群", "logo", "", "lng", "0", "lat", "0", "local", "赣州"), null);

        main.findViewById(R.id.setting_btn_exchange).performClick();
        MyIntegralActivity mine = (MyIntegralActivity) App.next(main);
        App.settle(500);
        assertTrue(App.text(mine), App.text(mine).contains("社群卡 | 可创建一个社群 | 已使用：1 | 未使用：0 | 已使用"));
        // The button of a used card starts nothing.
        mine.findViewById(R.id.exchange_bt).performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void aCardUsedUpWhileListedCannotBeUsedAfterARefresh() throws Exception {
        FragmentActivity main = mine("13900150009");
        earnPoints();
        call(ApiConfig.Urls.exchangeCardUrl, params("card_id", "1"), null);
        main.findViewById(R.id.setting_btn_exchange).performClick();
        MyIntegralActivity mine = (MyIntegralActivity) App.next(main);
        App.settle(500);
        // The card is used after the list has loaded; onRefresh reloads it, and the button must
        // follow the new state.
        call(ApiConfig.Urls.createGroupUrl, params("group_type_id", "11", "name", "刷新社群", "logo", "", "lng", "0", "lat", "0", "local", "赣州"), null);
        mine.onRefresh();
        App.settle(500);
        assertTrue(App.text(mine), App.text(mine).contains("已使用：1 | 未使用：0 | 已使用"));
        mine.findViewById(R.id.exchange_bt).performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        FragmentActivity main = mine("13900150007");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.editText2)).setText("13900150007");
        feedback.findViewById(R.id.bt_right_to).performClick();
        App.settle(300);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.editText)).setText("希望增加夜间模式");
        // With content the feedback is sent, thanked in a toast, and the screen closes.
        feedback.findViewById(R.id.bt_right_to).performClick();
        App.settle(500);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutPagesComeFromTheWebSiteAndAnAdvertLeadsBackToMain() throws IOException {
        FragmentActivity main = mine("13900150008");
        IntegralActivity points = pointsCentre(main);
        // The right button opens the points help page at the checked web URL.
        points.findViewById(R.id.bt_right_to).performClick();
        Activity help = App.next(points);
        assertEquals(ApiConfig.WEB_BASE_URL + "heyuan/integratio/jifen.html",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        // For each title, AboutActivity loads a page whose URL is fetched over HTTP and must
        // return 200 with a title tag.
        String[] titles = {"关于", "社群创建说明", "积分说明", help.getString(R.string.app_name) + "协议"};
        for (String title : titles) {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                    new Intent().putExtra("titleName", title)).setup().get();
            String url = shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl();
            // try-with-resources closes the response after the body is read.
            try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(url, 200, page.code());
                assertTrue(url, page.body().string().contains("<title>"));
            }
        }

        String advert = ApiConfig.BASE_URL + "static/advert.html";
        // A welcome advert: its back button starts MainActivity and finishes the page.
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("ad_id", advert).putExtra("isWelcome", true)).setup().get();
        assertEquals(advert, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.bt_left_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** A cached call that fails is answered from its own cache only, never with another call's reply. */
    @Test
    public void failedCachedCallGetsNoOtherCallsReply() {
        App.server();
        final List<String> got = new ArrayList<>();
        JsonCallback<String> callback = new JsonCallback<String>(String.class) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                got.add(isFromCache ? "cache" : "network");
            }

            @Override
            public void onError(boolean isFromCache, okhttp3.Call call, Response response, Exception e) {
                got.add("error");
            }
        };
        // The first call reaches the server with caching on, storing its reply.
        new HttpRequests(ApiConfig.Urls.hotCityListUrl).getParams(params("page", "1"), callback, true);
        App.settle(500);
        // Same path and params on an unreachable local port, so the request fails. The callback
        // must get only an error, never the first call's cached reply.
        new HttpRequests("http://127.0.0.1:1/api/hotCityList").getParams(params("page", "1"), callback, true);
        App.settle(500);
        assertEquals("[network, error]", got.toString());
    }
}
