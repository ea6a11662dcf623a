/*
 * Robolectric tests for a post's comment list, the comment detail screen with its replies, comment
 * likes and reports. Each test seeds server data through FeedSetup under one phone, then logs in
 * under a different phone and opens the screen with the extras the app passes. Before reading
 * rendered text or adapter items, each waits with App.settle. The picture tests use
 * PostDetailTest.pickPictures and rely on the settle times to cover compressing and uploading.
 * Ordering checks compare indexOf positions within one text dump of the list.
 */
package jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.CommentDetailActivtiy;
import com.example.wls.demo.CommentListActivity;
import com.example.wls.demo.ReportActivity;
import com.hyphenate.easeui.emoji.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.dialog.ProgressDialogHelper;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;

import java.io.IOException;

import testutil.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** All comments of a post (issue 11, job 6), replies and comment likes (job 7), reports (job 8). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /** Opens a post's comment list as the picture viewer does (post id and author id). */
    private static CommentListActivity commentList(String threadId, String authorId, String phone) {
        // Logging in on a throwaway Activity before the list is built lets the list's first load
        // run under that session.
        App.login(Robolectric.buildActivity(Activity.class).setup().get(), phone);
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("id", threadId).putExtra("author", authorId)).setup().get();
        App.settle(800);
        return list;
    }

    /**
     * All text of the comment RecyclerView as one string, so tests can compare where two comments
     * appear.
     */
    private static String rows(Activity a) {
        return App.text(a.findViewById(R.id.attention_list));
    }

    @Test
    public void commentListSortsByLikesOrTimeAndTakesACommentWithEmoji() {
        FeedSetup author = FeedSetup.as("13933000001");
        String id = author.post("评论很多的帖子", "2", 0, 0, "http://127.0.0.1:1/x.jpg");
        author.comment(id, "最早的评论");
        String liked = author.comment(id, "最多赞的评论");
        author.comment(id, "最新的评论");
        // A different account likes only the middle comment. Sorted by likes it then comes before
        // the newest one, while sorted by time the order is newest, liked, earliest, so the two
        // sorts give different orders.
        FeedSetup.as("13933000002").call("praiseComment", "comment_id", liked);

        CommentListActivity list = commentList(id, author.call("myHome").get("id").getAsString(), "13933000003");
        String byLikes = rows(list);
        assertTrue(byLikes.indexOf("最多赞的评论") < byLikes.indexOf("最新的评论"));
        CheckBox byTime = (CheckBox) list.findViewById(R.id.btn_time);
        byTime.performClick();
        App.settle(600);
        String newest = rows(list);
        assertTrue(newest.indexOf("最新的评论") < newest.indexOf("最多赞的评论"));
        assertTrue(newest.indexOf("最多赞的评论") < newest.indexOf("最早的评论"));

        list.findViewById(R.id.detail_choose_emoji).performClick();
        GridView faces = (GridView) list.findViewById(R.id.face_grid);
        // The first emoji's text form is kept to compare with the sent content at 153.
        String face = ((Emoji) faces.getAdapter().getItem(0)).getContent();
        EditText box = (EditText) list.findViewById(R.id.detail_edit);
        box.setText("笑");
        // Clicking grid item 0 after typing "笑" must add exactly one ImageSpan, the emoji shown as
        // a picture.
        faces.performItemClick(null, 0, 0);
        ImageSpan[] shown = box.getText().getSpans(0, box.length(), ImageSpan.class);
        assertEquals(1, shown.length);
        // The emoji picture is kept no taller than a text line.
        assertTrue(shown[0].getDrawable().getBounds().height() <= box.getLineHeight()); // the text stays in sight
        list.findViewById(R.id.send_btn).performClick();
        App.settle(800);
        // Four is the three seeded comments plus the one just sent.
        assertEquals("4", PostDetailTest.thread(id).get("comment_num").getAsString());
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.attention_list);
        assertEquals(4, ((util.recyclerUtils.RecyclerListeners) recycler.getAdapter()).getItems().size());
        // The new comment is first in the time-sorted list. Its content is "笑" followed by the
        // emoji's text form, not the picture span.
        assertEquals("笑" + face, ((bean.CommentListBean) ((util.recyclerUtils.RecyclerListeners) recycler.getAdapter()).getItems().get(0)).getContent());
    }

    @Test
    public void commentWithPicturesIsPostedOnceAfterEveryPictureIsUploaded() throws IOException {
        FeedSetup author = FeedSetup.as("13933000004");
        String id = author.post("带图评论", "2", 0, 0, "http://127.0.0.1:1/x.jpg");
        // Author id "0" is passed because these tests do not depend on the post's author.
        CommentListActivity list = commentList(id, "0", "13933000005");
        PostDetailTest.pickPictures(list, "c1.jpg", "c2.jpg");
        // 2500 ms gives both picked pictures time to compress and upload before sending.
        App.settle(2500);
        ((EditText) list.findViewById(R.id.detail_edit)).setText("两张图");
        list.findViewById(R.id.send_btn).performClick();
        App.settle(1200);

        // A count of 1 shows the comment was posted once, not once per picture.
        assertEquals("1", PostDetailTest.thread(id).get("comment_num").getAsString());
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.attention_list);
        View row = recycler.getLayoutManager().findViewByPosition(0);
        assertTrue(App.text(row).contains("两张图"));
        // The row must not show the raw "[img:" text. Instead the two pictures appear as two child
        // views of imgLinear.
        assertFalse(App.text(row).contains("[img:"));
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.imgLinear)).getChildCount());
    }

    @Test
    public void aPictureRemovedWhileCompressingIsSkippedAndAFailedUploadClosesItsDialog() throws IOException {
        String id = FeedSetup.as("13933000009").post("传不上去", "2", 0, 0, "http://127.0.0.1:1/x.jpg");
        CommentListActivity list = commentList(id, "0", "13933000010");
        PostDetailTest.pickPictures(list, "d1.jpg", "d2.jpg");
        // View id 1 in the picture strip is the second picture, d2. Clicking it while it is still
        // compressing removes it.
        list.findViewById(R.id.detail_img_linear).findViewById(1).performClick(); // d2, still being compressed
        App.settle(2500);
        // Dropping the session cookie makes the send request come back as not logged in.
        LoggerInterceptorPreference.getInstance().removeCookie(); // the session ended on the server
        list.findViewById(R.id.send_btn).performClick();
        App.settle(800);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The dialog field may be null if no dialog was ever made, so either null or hidden
        // passes.
        assertFalse(ProgressDialogHelper.progressDialog != null && ProgressDialogHelper.progressDialog.isShowing());
    }

    @Test
    public void aReplyPictureRemovedWhileCompressingIsNotSentAndTheAddTileComesBack() throws IOException {
        FeedSetup author = FeedSetup.as("13933000011");
        String comment = author.comment(author.post("回复带图", "1", 0, 0, ""), "等图");
        App.login(Robolectric.buildActivity(Activity.class).setup().get(), "13933000012");
        CommentDetailActivtiy replies = Robolectric.buildActivity(CommentDetailActivtiy.class,
                new Intent().putExtra("id", comment).putExtra("author", "0")).setup().get();
        App.settle(800);
        PostDetailTest.pickPictures(replies, "r1.jpg", "r2.jpg", "r3.jpg");
        // View id 2 is r3, removed while it is still compressing.
        replies.findViewById(R.id.detail_img_linear).findViewById(2).performClick(); // r3, still being compressed
        ((EditText) replies.findViewById(R.id.detail_edit)).setText("三张图");
        // This send has to wait for r1 and r2 to finish. Then r4 is added and sent again.
        replies.findViewById(R.id.send_btn).performClick(); // waits for r1 and r2
        App.settle(2500);
        PostDetailTest.pickPictures(replies, "r4.jpg");
        App.settle(1500);
        replies.findViewById(R.id.send_btn).performClick();
        App.settle(1200);

        java.util.List<?> shown = ((util.recyclerUtils.RecyclerListeners) ((RecyclerView) replies.findViewById(R.id.attention_list)).getAdapter()).getItems();
        // The list holds two items. The second carries three image urls, the last from r4, so r3
        // was never sent.
        assertEquals(2, shown.size());
        java.util.List<String> images = ((bean.CommentDetailBean) shown.get(1)).getImage_url();
        assertEquals(3, images.size());
        assertTrue(images.toString(), images.get(2).endsWith("_r4.jpg"));
        // Reopening the picture chooser must show the add tile again after the removal.
        replies.findViewById(R.id.detail_choose_img).performClick();
        assertTrue(replies.findViewById(R.id.add_pic).isShown());
    }

    @Test
    public void aCommentIsLikedAndUnlikedAndItsRepliesTakeAReply() {
        FeedSetup author = FeedSetup.as("13933000006");
        String id = author.post("有回复的帖子", "1", 0, 0, "");
        String comment = author.comment(id, "楼主的评论");
        author.call("replyComment", "comment_id", comment, "content", "第一条回复");
        Activity detail = PostDetailTest.open(ArticalDetailActivity.class, "thread_id", id, "13933000007");
        ListView discuss = (ListView) detail.findViewById(R.id.listView_discuss);
        // The first comment row's "num" view is its like counter, and each click toggles the like.
        TextView likes = (TextView) discuss.getChildAt(0).findViewById(R.id.num);
        likes.performClick();
        App.settle(600);
        assertEquals("1", likes.getText().toString());
        likes.performClick();
        App.settle(600);
        // The row view is looked up again because the list may rebuild it after the update.
        assertEquals("0", ((TextView) discuss.getChildAt(0).findViewById(R.id.num)).getText().toString());

        discuss.performItemClick(discuss.getChildAt(0), 0, 0);
        // The post screen opens the comment detail for a result, so the test builds that screen
        // from the recorded intent.
        Intent open = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        CommentDetailActivtiy replies = Robolectric.buildActivity(CommentDetailActivtiy.class, open).setup().get();
        App.settle(800);
        String shown = App.text(replies);
        assertTrue(shown.indexOf("楼主的评论") < shown.indexOf("第一条回复"));
        ((EditText) replies.findViewById(R.id.detail_edit)).setText("第二条回复");
        replies.findViewById(R.id.send_btn).performClick();
        App.settle(800);
        shown = App.text(replies);
        assertTrue(shown.indexOf("楼主的评论") < shown.indexOf("第二条回复"));
        // After a reply is sent, the comment detail screen sets result code 123 for the post
        // screen.
        assertEquals(123, Shadows.shadowOf(replies).getResultCode());
    }

    @Test
    public void aReportWithoutAReasonIsRefusedAndOneWithReasonsIsSent() {
        String id = FeedSetup.as("13933000008").post("举报我", "1", 0, 0, "");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("thread_id", id)).setup().get();
        // Submitting with no reason checked shows a toast and leaves the screen open.
        report.findViewById(R.id.bt_right_to).performClick();
        App.settle(300);
        assertEquals("请选择举报内容", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        ((CheckBox) report.findViewById(R.id.report_item2)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.report_item5)).setChecked(true);
        // Two reasons are checked, so the report is sent and the screen finishes.
        report.findViewById(R.id.bt_right_to).performClick();
        App.settle(600);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}
