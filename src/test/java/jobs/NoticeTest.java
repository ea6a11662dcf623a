/*
 * Checks that what other users do to my account — following me, collecting or commenting on my
 * post — comes back as notices. The other users act through FeedSetup sessions, and heartbeat
 * advances the main looper by four minutes so the pushed notices are fetched and stored. The tests
 * then open the notices tab's screens and check their text, their order, the local cache in
 * TuiFollowCacheHelper, the 消息通知 switch and the unread comment count. The opened helper reads the
 * intent that a row click started.
 */
package jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.bds.gzs.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.AttentionMeActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.OtherPeopleActivity;
import com.example.wls.demo.SettingActivity;
import com.hyphenate.easeui.db.TuiFollowCacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import myview.SwitchButton;
import testutil.App;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Notices (issue 14): what others do to me reaches the server, which pushes it; the app stores it
 * and lists it on the notices tab's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void followCollectAndCommentOnMyPostArriveAsNoticesThatOpenTheirTarget() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app logs in as 13900170001, and a separate FeedSetup session with the same phone
        // writes the post as that same user.
        App.login(main, "13900170001");
        String myPost = FeedSetup.as("13900170001").post("我的帖子", "1", 0, 0, PeopleTest.IMG);
        FeedSetup fan = FeedSetup.as("13900170002");
        // The fan's own id, taken from myHome, is what the followed-me row is expected to pass to
        // OtherPeopleActivity.
        String fanId = fan.call("myHome").get("id").getAsString();
        fan.call("doFollowUser", "follow_id", SettingsStore.getInstance().getUserId());
        fan.call("collectThread", "thread_id", myPost);
        fan.comment(myPost, "写得好");
        heartbeat();

        main.findViewById(R.id.tab_info).performClick();
        App.settle(300);
        main.findViewById(R.id.info_attention).performClick();
        Activity followedMe = App.next(main);
        assertTrue(App.text(followedMe).contains("关注我的 | 清空 | 用户0002"));
        // Each list's row 0 is expected to be the notice just made, since only one of each kind
        // was sent.
        PeopleTest.row(followedMe, R.id.attention_list, 0).performClick();
        assertEquals(fanId, opened(followedMe, OtherPeopleActivity.class).getStringExtra("id"));

        main.findViewById(R.id.info_collection).performClick();
        Activity collectedMine = App.next(main);
        assertTrue(App.text(collectedMine).contains("用户0002 收藏了我的帖子：我的帖子"));
        PeopleTest.row(collectedMine, R.id.attention_list, 0).performClick();
        assertEquals(myPost, opened(collectedMine, ArticalDetailActivity.class).getStringExtra("thread_id"));

        main.findViewById(R.id.info_comment).performClick();
        Activity commentedMine = App.next(main);
        assertTrue(App.text(commentedMine).contains("用户0002 | 回复"));
        assertTrue(App.text(commentedMine).contains("写得好 | 评论我的：我的帖子"));
        PeopleTest.row(commentedMine, R.id.attention_list, 0).performClick();
        assertEquals(myPost, opened(commentedMine, ArticalDetailActivity.class).getStringExtra("thread_id"));
    }

    @Test
    public void noticesAreListedNewestFirstAndClearingEmptiesThem() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900170011");
        String me = SettingsStore.getInstance().getUserId();
        FeedSetup.as("13900170012").call("doFollowUser", "follow_id", me);
        FeedSetup.as("13900170013").call("doFollowUser", "follow_id", me);
        heartbeat();

        Activity followedMe = Robolectric.buildActivity(AttentionMeActivity.class).setup().get();
        String shown = App.text(followedMe);
        // The later follower, 0013, must show before 0012.
        assertTrue(shown, shown.indexOf("用户0013") >= 0 && shown.indexOf("用户0013") < shown.indexOf("用户0012"));
        followedMe.findViewById(R.id.bt_right_to).performClick();
        // Clearing asks first; the positive button of the latest alert dialog confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertTrue(App.text(followedMe).contains("暂无消息"));
        assertFalse(App.text(followedMe).contains("用户0012"));
        // Clearing empties the local cache too, not only the screen.
        assertEquals(0, new TuiFollowCacheHelper(followedMe).queryList().size());

        // With 消息通知 off no notice comes; once it is on again, they do.
        SwitchButton notify = (SwitchButton) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.sb_default);
        App.settle(500);
        // The settle before this lets the settings screen finish loading before the switch is
        // turned.
        notify.setChecked(false);
        App.settle(500);
        FeedSetup.as("13900170014").call("doFollowUser", "follow_id", me);
        heartbeat();
        // The follow made while notices were off leaves the cache empty.
        assertEquals(0, new TuiFollowCacheHelper(followedMe).queryList().size());
        notify.setChecked(true);
        App.settle(500);
        FeedSetup.as("13900170015").call("doFollowUser", "follow_id", me);
        heartbeat();
        // Exactly one: the follow made while the switch was back on. The earlier one made while it
        // was off does not come later either.
        assertEquals(1, new TuiFollowCacheHelper(followedMe).queryList().size());
    }

    @Test
    public void eachCommentNoticeCountsAsUnreadUntilTheCommentsAreOpened() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900170021");
        // SettingsStore outlives a test, so the unread count is reset before the comments are
        // counted.
        SettingsStore.getInstance().setUnreadComment(0);
        String myPost = FeedSetup.as("13900170021").post("我的帖子", "1", 0, 0, PeopleTest.IMG);
        FeedSetup other = FeedSetup.as("13900170022");
        other.comment(myPost, "第一条");
        other.comment(myPost, "第二条");
        // A collect is a notice too, but the expected count of 2 below covers only the two
        // comments.
        other.call("collectThread", "thread_id", myPost);
        heartbeat();
        main.findViewById(R.id.tab_info).performClick();
        App.settle(300);
        assertTrue(App.text(main).contains("评论我的 | 2"));

        main.findViewById(R.id.info_comment).performClick();
        App.next(main);
        // Opening the comment notices brings the unread count back to 0.
        assertEquals(0, SettingsStore.getInstance().getUnreadComment());
    }

    /** Lets the push service's next heartbeat (every 4 minutes while online) fetch what waits for me. */
    static void heartbeat() {
        // idleFor moves the main looper's clock forward four minutes and runs the tasks due in
        // that time; the settle then gives the fetch time to finish.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        App.settle(100);
    }

    static Intent opened(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the next started intent off the queue. If none was started
        // it returns null, and the getComponent call then throws NullPointerException.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
