/*
 * These Robolectric tests drive the post detail screen and the picture viewer against the test
 * server that App.server starts. Each post is created through FeedSetup under one account, and the
 * screen is then opened as another account. open and click are the shared steps. open prepares the
 * server, optionally logs in, launches the screen with the post id and lets queued work run. click
 * taps a view, settles and returns the screen's text for contains checks. pickPictures returns
 * picture paths to the comment box as a picker result would. thread reads the post back, so tests
 * check stored counters as well as the screen.
 */
package jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.CommentListActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.PictureDetailActivity;
import com.example.wls.demo.ReportActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bean.AritcleListBean;
import bean.NewsBean;
import chat.ui.ChatActivity;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;
import fragment.RecommendFragment;
import fragment.RefreshPageFragment;
import imagelib.ImagePagerActivity;
import testutil.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Post detail (issue 11, job 4) and the picture viewer (job 5). */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /** Logs the app in as phone, then opens the post by id, as the news feed and the cover advert do. */
    static Activity open(Class<? extends Activity> screen, String extra, String threadId, String phone) {
        // The server must be ready before the login call or the screen's first request.
        App.server();
        // A null phone skips login and keeps the current session.
        // theAuthorDeletesThePostFromTheMenu relies on this after it logs in itself.
        if (phone != null) App.login(Robolectric.buildActivity(Activity.class).setup().get(), phone);
        // The extra key depends on the screen: thread_id for ArticalDetailActivity and id for
        // PictureDetailActivity. setup() runs the full lifecycle up to resumed.
        Activity a = Robolectric.buildActivity(screen, new Intent().putExtra(extra, threadId)).setup().get();
        // 800 ms gives the detail request time to answer and bind before the caller asserts.
        App.settle(800);
        return a;
    }

    /**
     * Returns the whole screen's text after 600 ms of settling, so callers can assert on a tap's
     * visible result in one expression.
     */
    static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        App.settle(600);
        return App.text(a);
    }

    /** Picks picture files as SelectPictureActivity would hand them back. */
    static void pickPictures(Activity a, String... names) throws IOException {
        // Permissions are granted on the application first, so tapping the add tile can start the
        // picker for a result, which the lines below expect.
        Shadows.shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The picture strip has to be opened before its add tile is tapped.
        a.findViewById(R.id.detail_choose_img).performClick();
        a.findViewById(R.id.add_pic).performClick();
        // Keeping the request intent lets the result be delivered to the same request.
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            // Each name becomes a four-byte file in the activity's cache directory, and its path
            // is what gets returned.
            File f = new File(a.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3, 4});
            }
            paths.add(f.getPath());
        }
        // Paths go back as an ArrayList under intent_selected_picture, as a successful pick.
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", paths));
    }

    static JsonObject thread(String id) {
        return FeedSetup.as("13922999999").call("threadDetail", "thread_id", id);
    }

    @Test
    public void detailOpenedByIdShowsThePostAndTakesLikeFollowAndComment() {
        FeedSetup author = FeedSetup.as("13922000001");
        String id = author.post("两张图的帖子", "2", 0, 0, "http://127.0.0.1:1/a.jpg,http://127.0.0.1:1/b.jpg");
        Activity detail = open(ArticalDetailActivity.class, "thread_id", id, "13922000002");
        assertTrue(App.text(detail).contains("两张图的帖子"));
        LinearLayout images = (LinearLayout) detail.findViewById(R.id.img_linear);
        assertEquals(2, images.getChildCount());
        // The second picture's id is 1 because each id equals its index. Its tap must start
        // ImagePagerActivity.
        images.getChildAt(1).findViewById(1).performClick(); // each picture's id is its index
        Intent pager = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());

        click(detail, R.id.prise_btn);
        assertEquals("1", ((TextView) detail.findViewById(R.id.detail_prise_num)).getText().toString());
        // The follow button's result shows in the screen text as already followed.
        assertTrue(click(detail, R.id.btn_attention_detail).contains("已关注"));
        ((EditText) detail.findViewById(R.id.detail_edit)).setText("写得好");
        // With the cookie gone, the next send meets a logged-out server, so the login dialog
        // appears instead of a posted comment.
        LoggerInterceptorPreference.getInstance().removeCookie(); // the session ended on the server
        click(detail, R.id.send_btn);
        // The latest dialog is the login prompt raised by the failed send. Logging in through it
        // must close it.
        Dialog login = ShadowDialog.getLatestDialog();
        App.login(login, "13922000002");
        assertFalse(login.isShowing());
        ((EditText) detail.findViewById(R.id.detail_edit)).setText("写得好");
        assertTrue(click(detail, R.id.send_btn).contains("写得好"));

        // The server stores the counters as strings, so "1" is compared rather than a number.
        JsonObject stored = thread(id);
        assertEquals("1", stored.get("praise_num").getAsString());
        assertEquals("1", stored.get("comment_num").getAsString());
        assertEquals("1", FeedSetup.as("13922000002").call("threadDetail", "thread_id", id).get("is_follow").getAsString());

        click(detail, R.id.btn_channel_tv);
        Intent chat = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the post author's user id, read from the stored post, under userId.
        assertEquals(stored.get("user_id").getAsString(), chat.getStringExtra("userId"));
    }

    @Test
    public void likeTogglesAndTheCountFollows() {
        // A post with type "1" and no image addresses.
        String id = FeedSetup.as("13922000003").post("点赞两次", "1", 0, 0, "");
        Activity detail = open(ArticalDetailActivity.class, "thread_id", id, "13922000004");
        TextView count = (TextView) detail.findViewById(R.id.detail_prise_num);
        assertEquals(View.GONE, count.getVisibility());
        click(detail, R.id.prise_btn);
        assertEquals("1", count.getText().toString());
        assertEquals("1", thread(id).get("praise_num").getAsString());
        click(detail, R.id.prise_btn);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals("0", thread(id).get("praise_num").getAsString());
    }

    @Test
    public void commentWithPicturesIsSentAfterTheyAreCompressedAndUploaded() throws IOException {
        // A text-only post that receives a comment with two pictures.
        String id = FeedSetup.as("13922000005").post("等图片", "1", 0, 0, "");
        Activity detail = open(ArticalDetailActivity.class, "thread_id", id, "13922000006");
        pickPictures(detail, "one.jpg", "two.jpg");
        // 2500 ms covers compressing and uploading both picked pictures before the text is sent.
        App.settle(2500);
        ((EditText) detail.findViewById(R.id.detail_edit)).setText("配图评论");
        click(detail, R.id.send_btn);
        App.settle(600);

        JsonObject list = FeedSetup.as("13922000005").call("threadDetail", "thread_id", id);
        assertEquals("1", list.get("comment_num").getAsString());
        // getView(0, null, null) builds the first comment row fresh. Its imgLinear holds one child
        // per attached picture, so 2 is expected.
        LinearLayout row = (LinearLayout) ((android.widget.ListView) detail.findViewById(R.id.listView_discuss))
                .getAdapter().getView(0, null, null).findViewById(R.id.imgLinear);
        assertEquals(2, row.getChildCount());
    }

    @Test
    public void tapsBeforeThePostHasArrivedWaitForIt() {
        String id = FeedSetup.as("13922000012").post("慢慢来", "2", 0, 0, "http://127.0.0.1:1/a.jpg");
        App.login(Robolectric.buildActivity(Activity.class).setup().get(), "13922000013");
        // Only create() is run and nothing settles, so the detail request has not answered when
        // the five buttons are tapped. Those taps must not fail, and the post must still show once
        // it arrives.
        Activity detail = Robolectric.buildActivity(ArticalDetailActivity.class, new Intent().putExtra("thread_id", id)).create().get();
        for (int button : new int[]{R.id.prise_btn, R.id.btn_attention_detail, R.id.btn_channel_tv, R.id.avatal_url, R.id.send_btn})
            detail.findViewById(button).performClick();
        // The viewer is likewise only created, then tapped before its data loads.
        Activity viewer = Robolectric.buildActivity(PictureDetailActivity.class, new Intent().putExtra("id", id)).create().get();
        viewer.findViewById(R.id.detail_diss).performClick();
        viewer.findViewById(R.id.detail_edit).performClick();
        // After 800 ms both screens must have bound the post title despite the early taps.
        App.settle(800);
        assertTrue(App.text(detail).contains("慢慢来"));
        assertTrue(App.text(viewer).contains("慢慢来"));
    }

    @Test
    public void aPictureRemovedWhileCompressingIsNotSentAndTheAddTileComesBackAfterThree() throws IOException {
        String id = FeedSetup.as("13922000014").post("去掉一张", "1", 0, 0, "");
        Activity detail = open(ArticalDetailActivity.class, "thread_id", id, "13922000015");
        pickPictures(detail, "p1.jpg", "p2.jpg", "p3.jpg");
        LinearLayout strip = (LinearLayout) detail.findViewById(R.id.detail_img_linear);
        // The view with id 2 inside the third tile removes p3 while it is still compressing.
        strip.getChildAt(2).findViewById(2).performClick(); // p3, still being compressed
        ((EditText) detail.findViewById(R.id.detail_edit)).setText("三张图");
        click(detail, R.id.send_btn); // not sent before the pictures are ready
        App.settle(2500);
        // p4 is added after p3 was removed. The sent comment must hold p1, p2 and p4, with p4's
        // upload name third.
        pickPictures(detail, "p4.jpg");
        App.settle(1500);
        click(detail, R.id.send_btn);
        App.settle(600);

        bean.CommentListBean sent = (bean.CommentListBean) ((android.widget.ListView) detail.findViewById(R.id.listView_discuss)).getAdapter().getItem(0);
        assertEquals(3, sent.getImage_url().size());
        assertTrue(sent.getImage_url().toString(), sent.getImage_url().get(2).endsWith("_p4.jpg"));
        assertEquals("1", thread(id).get("comment_num").getAsString());
        // After sending, reopening the picture strip must show the add tile again.
        detail.findViewById(R.id.detail_choose_img).performClick();
        assertTrue(detail.findViewById(R.id.add_pic).isShown());
    }

    @Test
    public void shareThroughTheMenuCountsTheShareAndTheMenuCollectsAndReports() {
        String id = FeedSetup.as("13922000007").post("分享我", "1", 0, 0, "");
        Activity detail = open(ArticalDetailActivity.class, "thread_id", id, "13922000008");
        detail.findViewById(R.id.detail_share).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Menu item1 opens the platform list. Choosing share_item2 must raise share_num to 1 on
        // the server.
        menu.findViewById(R.id.item1).performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        platforms.findViewById(R.id.share_item2).performClick();
        App.settle(800);
        assertEquals("1", thread(id).get("share_num").getAsString());

        detail.findViewById(R.id.detail_share).performClick();
        // Menu item2 collects the post, checked through collect_num.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        App.settle(600);
        assertEquals("1", thread(id).get("collect_num").getAsString());

        detail.findViewById(R.id.detail_share).performClick();
        // Menu item6 starts ReportActivity with the post id as thread_id.
        ShadowDialog.getLatestDialog().findViewById(R.id.item6).performClick();
        Intent report = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(id, report.getStringExtra("thread_id"));
    }

    @Test
    public void theAuthorDeletesThePostFromTheMenu() {
        String id = FeedSetup.as("13922000009").post("删掉我", "1", 0, 0, "");
        App.login(Robolectric.buildActivity(Activity.class).setup().get(), "13922000009");
        // Building MainActivity loads the feeds, which fills the lists held by
        // RecommendFragment.instance and RefreshPageFragment.instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // its "mine" tab loads the signed-in user
        main.findViewById(R.id.tab_news).performClick();
        App.settle(800);
        // The list objects themselves are kept, so the later size checks show the entries were
        // removed from those same lists.
        List<NewsBean> news = RecommendFragment.instance.newsList;
        List<AritcleListBean> cards = RefreshPageFragment.instance.articles;
        int newsCount = news.size(), cardCount = cards.size();
        ((RecyclerView) RecommendFragment.instance.getView().findViewById(R.id.list_item))
                .getLayoutManager().findViewByPosition(1).performClick(); // another user's post, tapped first
        Activity detail = open(ArticalDetailActivity.class, "thread_id", id, null);
        detail.findViewById(R.id.detail_share).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // For the author the delete entry, item3, is visible in the menu.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.item3).getVisibility());
        menu.findViewById(R.id.item3).performClick();
        App.settle(600);
        // A successful delete finishes the detail screen and drops the post from both feed lists
        // by id.
        assertTrue(detail.isFinishing());
        assertEquals(newsCount - 1, news.size());
        assertEquals(cardCount - 1, cards.size());
        for (NewsBean item : news) assertFalse(id.equals(item.getId()));
        for (AritcleListBean card : cards) assertFalse(id.equals(card.getId()));
        // thread is expected to fail with an AssertionError whose message carries the server's
        // error text. If the post still loads, the IllegalStateException escapes this catch and
        // fails the test.
        try {
            thread(id);
            throw new IllegalStateException("still there");
        } catch (AssertionError gone) {
            assertTrue(gone.getMessage().contains("帖子不存在"));
        }
    }

    @Test
    public void pictureViewerLoadsPagesLikesAndOpensTheCommentInput() {
        String id = FeedSetup.as("13922000010").post("三张图", "2", 0, 0,
                "http://127.0.0.1:1/1.jpg,http://127.0.0.1:1/2.jpg,http://127.0.0.1:1/3.jpg");
        Activity viewer = open(PictureDetailActivity.class, "id", id, "13922000011");
        TextView caption = (TextView) viewer.findViewById(R.id.number_change);
        // The caption is position/total followed by the title. setCurrentItem(2) selects the third
        // page, so it reads 3/3.
        assertEquals("1/3三张图", caption.getText().toString());
        ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("3/3三张图", caption.getText().toString());

        click(viewer, R.id.prise_btn);
        assertEquals("1", ((TextView) viewer.findViewById(R.id.detail_prise_num)).getText().toString());
        assertEquals("1", thread(id).get("praise_num").getAsString());

        // Tapping the comment field opens CommentListActivity, and that screen shows an input
        // dialog. Sending closes the dialog, lists the comment and raises comment_num.
        viewer.findViewById(R.id.detail_edit).performClick();
        Activity comments = App.next(viewer);
        assertTrue(comments instanceof CommentListActivity);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_discuss)).setText("好看");
        input.findViewById(R.id.btn_discuss).performClick();
        App.settle(600);
        assertFalse(input.isShowing());
        assertTrue(App.text(comments).contains("好看"));
        assertEquals("1", thread(id).get("comment_num").getAsString());
    }
}
