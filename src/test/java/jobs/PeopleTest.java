/*
 * Robolectric tests drive the people screens against the stub API server: another user's home, the
 * mine tab, my follows, my fans and my collections. Each test first sets up accounts, posts,
 * follows or collects through FeedSetup calls made as the right user, then clicks views and checks
 * the shown text, adapter counts and started intents. App.settle lets pending asynchronous replies
 * arrive before each assertion. Server-side effects are confirmed by calling myHome or hisHome
 * again. The row and toggleFollowInFirstRowsProfile helpers are shared: row fetches a bound list
 * item, and the toggle helper goes through a profile and hands its result back with receiveResult.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bds.gzs.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.AttentionActivity;
import com.example.wls.demo.CollectionActivity;
import com.example.wls.demo.DraftBoxActivity;
import com.example.wls.demo.FansActivity;
import com.example.wls.demo.IntegralActivity;
import com.example.wls.demo.LogonDialog;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.MyChannelActivity;
import com.example.wls.demo.MyInformationActivity;
import com.example.wls.demo.MyIntegralActivity;
import com.example.wls.demo.OtherPeopleActivity;
import com.example.wls.demo.ProfitActivity;
import com.example.wls.demo.PublishActivity;
import com.example.wls.demo.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import chat.ui.ChatActivity;
import fragment.MineFragment;
import testutil.App;
import util.ApiConfig;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** People (issue 14): another user's home, my home tab, my follows, my fans, my collections. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Cover image URL on the stub server, passed as the last argument of every FeedSetup.post call
     * here.
     */
    static final String IMG = ApiConfig.BASE_URL + "static/cover.png";

    @Test
    public void anotherUsersHomeShowsProfileAndPagedPostsAndFollowToggles() {
        // Works as the profile owner; his myHome id is what OtherPeopleActivity takes as its id
        // extra.
        FeedSetup him = FeedSetup.as("13900140001");
        String hisId = him.call("myHome").get("id").getAsString();
        // Twelve posts span two pages of ten, so the list first holds the header plus 10 items
        // and, after paging, the header plus 12.
        for (int i = 1; i <= 12; i++) him.post("他的帖子" + i, "1", 0, 0, IMG);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second account views the home, so the follow button acts on someone else.
        App.login(main, "13900140002");

        // a home whose profile does not load: chat opens nothing
        Activity nobody = Robolectric.buildActivity(OtherPeopleActivity.class, new Intent().putExtra("id", "nobody")).setup().get();
        // Lets the failing profile request finish before chat is tapped; with no profile loaded,
        // the tap must start nothing.
        App.settle(500);
        nobody.findViewById(R.id.card_chat).performClick();
        assertNull(Shadows.shadowOf(nobody).getNextStartedActivity());

        Activity home = Robolectric.buildActivity(OtherPeopleActivity.class, new Intent().putExtra("id", hisId)).setup().get();
        App.settle(1500);
        // The expected text is the profile fields in screen order, joined the way App.text joins
        // them, with zero follows and fans before any tap.
        assertTrue(App.text(home).contains("用户0001 | 这人很懒，什么也没留下 | 关注0 | 粉丝0 | 关注 | 私信"));
        RecyclerView posts = (RecyclerView) home.findViewById(R.id.recyclerView);
        // One header item plus the first page of ten posts.
        assertEquals(1 + 10, posts.getAdapter().getItemCount());
        // Bringing the last item into view makes the list fetch the next page, giving 1 + 12 after
        // settling.
        posts.smoothScrollToPosition(posts.getAdapter().getItemCount() - 1);
        App.settle(1500);
        assertEquals(1 + 12, posts.getAdapter().getItemCount());
        // Back to the top before the follow taps.
        posts.scrollToPosition(0);
        App.settle(300);

        // follow, then unfollow: the label and the server follow each tap
        home.findViewById(R.id.card_follow_linear).performClick();
        App.settle(800);
        assertTrue(App.text(home).contains("已关注 | 私信"));
        // Read fresh from the server as the owner: one follow tap raises his fans_num from 0 to 1.
        assertEquals("1", him.call("myHome").get("fans_num").getAsString());
        home.findViewById(R.id.card_follow_linear).performClick();
        App.settle(800);
        assertTrue(App.text(home).contains("关注 | 私信"));
        // The second tap unfollows, so the server count is back to 0.
        assertEquals("0", him.call("myHome").get("fans_num").getAsString());

        home.findViewById(R.id.card_chat).performClick();
        // getNextStartedActivity pops the intent the chat tap started; it must carry the owner's
        // id as userId.
        Intent chat = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hisId, chat.getStringExtra("userId"));
    }

    @Test
    public void mineTabAsksToLogInFirstThenShowsMyCountsAndOpensEachEntry() {
        // One post and one fan give the counts checked after login: one post and one fan.
        FeedSetup me = FeedSetup.as("13900140012");
        me.post("我的帖子", "1", 0, 0, IMG);
        FeedSetup.as("13900140011").call("doFollowUser", "follow_id", me.call("myHome").get("id").getAsString());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the session after the activity is built, so the mine tab starts logged out and
        // asks to log in.
        SettingsStore.getInstance().clearSession();
        main.findViewById(R.id.tab_mine).performClick();
        App.settle(500);
        assertTrue(App.text(main).contains("请登录"));

        // logged out: the entry opens the login dialog, and logging in there fills the tab
        main.findViewById(R.id.liner_attention).performClick();
        // Logged out, the entry starts no screen; it opens LogonDialog instead.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LogonDialog);
        ((EditText) login.findViewById(R.id.phonenumer)).setText("13900140012");
        // Asking for a code makes the stub server record it, and ApiServer.lastCode reads it back
        // for the verification field.
        login.findViewById(R.id.btn_getvrification).performClick();
        App.settle(600);
        ((EditText) login.findViewById(R.id.verification)).setText(ApiServer.lastCode("13900140012"));
        login.findViewById(R.id.btn_logon_lv).performClick();
        App.settle(1500);
        // Login fills the tab in place: 5 points, 1 post, 0 follows, 1 fan and 0 collections.
        assertTrue(App.text(main).contains("用户0012 | 我就是我，颜色不一样的烟火 | 5 | 积分 | 1 | 发布 | 0 | 关注 | 1 | 粉丝 | 0 | 收藏"));

        // entries and screens are parallel arrays: tapping entries[i] must start screens[i]. Three
        // entries open MyInformationActivity and two open IntegralActivity.
        int[] entries = {R.id.bt_right_to, R.id.image_head, R.id.head_linear_all, R.id.id_integral, R.id.draft,
                R.id.setting_btn_channel, R.id.setting_btn_integral, R.id.setting_btn_exchange, R.id.setting_btn_profit,
                R.id.setting_btn_feedback, R.id.setting, R.id.liner_publish, R.id.liner_attention, R.id.liner_fans,
                R.id.liner_collection};
        Class<?>[] screens = {MyInformationActivity.class, MyInformationActivity.class, MyInformationActivity.class,
                IntegralActivity.class, DraftBoxActivity.class, MyChannelActivity.class, IntegralActivity.class,
                MyIntegralActivity.class, ProfitActivity.class, ChatActivity.class, SettingActivity.class,
                PublishActivity.class, AttentionActivity.class, FansActivity.class, CollectionActivity.class};
        // MineFragment.instance holds the current tab, whose view is searched for each entry.
        View tab = MineFragment.instance.getView();
        for (int i = 0; i < entries.length; i++) {
            tab.findViewById(entries[i]).performClick();
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            // When nothing starts, the actual value names the entry index, so a failure says which
            // tap opened nothing instead of throwing on a null intent.
            assertEquals(screens[i].getName(), started == null ? "entry " + i + ": nothing" : started.getComponent().getClassName());
        }
    }

    @Test
    public void myFollowsOpenOneAndUnfollowAfterConfirmRemovesThatRow() {
        FeedSetup first = FeedSetup.as("13900140021");
        FeedSetup second = FeedSetup.as("13900140022");
        String firstId = first.call("myHome").get("id").getAsString();
        String secondId = second.call("myHome").get("id").getAsString();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900140023");
        FeedSetup me = FeedSetup.as("13900140023");
        // first is followed before second, so the list shows second (newest) at row 0 and first at
        // row 1.
        me.call("doFollowUser", "follow_id", firstId);
        me.call("doFollowUser", "follow_id", secondId);

        Activity follows = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        App.settle(1000);
        assertTrue(App.text(follows).contains("我的关注 | 用户0022 | 这个人很懒，什么也没有留下 | 已关注 | 用户0021"));
        // Row 1 is the first-followed account; tapping its body opens its home with its id.
        row(follows, R.id.attention_list, 1).findViewById(R.id.fans_linear).performClick();
        Intent open = Shadows.shadowOf(follows).getNextStartedActivity();
        assertEquals(OtherPeopleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(firstId, open.getStringExtra("id"));

        // The follow button on a followed row asks for confirmation; only the positive button
        // sends the unfollow.
        row(follows, R.id.attention_list, 0).findViewById(R.id.attention_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(800);
        assertFalse(App.text(follows).contains("用户0022"));
        assertTrue(App.text(follows).contains("用户0021"));
        // Both sides change on the server: my follow_num falls from 2 to 1 and second's fans_num
        // from 1 to 0.
        assertEquals("1", me.call("myHome").get("follow_num").getAsString());
        assertEquals("0", second.call("myHome").get("fans_num").getAsString());
    }

    @Test
    public void myFollowsReloadFromTheTopAfterAProfileAndTwoQuickUnfollowsRemoveTheirOwnRows() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900140061");
        FeedSetup me = FeedSetup.as("13900140061");
        // Follows twelve accounts in order; the last one followed sorts first in the list.
        for (int i = 10; i < 22; i++) me.call("doFollowUser", "follow_id", FeedSetup.as("139001402" + i).call("myHome").get("id").getAsString());

        Activity follows = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        App.settle(1000);
        RecyclerView list = (RecyclerView) follows.findViewById(R.id.attention_list);
        // Reaching position 9, the last row of page one, loads page two: 10 + 2 = 12 rows.
        list.smoothScrollToPosition(9);
        App.settle(1000);
        assertEquals(12, list.getAdapter().getItemCount());

        // unfollowing in a profile reloads the list from its first page
        list.scrollToPosition(0);
        App.settle(300);
        // Unfollows the top account from its profile; the returned result makes the list reload
        // page one only, so it drops to 10 rows without that account.
        toggleFollowInFirstRowsProfile(follows);
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(App.text(follows).contains("用户0221"));

        // two confirms before either reply: each reply removes its own row
        row(follows, R.id.attention_list, 0).findViewById(R.id.attention_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(follows, R.id.attention_list, 1).findViewById(R.id.attention_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(800);
        assertEquals(8, list.getAdapter().getItemCount());
        assertFalse(App.text(follows).contains("用户0220"));
        assertFalse(App.text(follows).contains("用户0219"));
        assertTrue(App.text(follows).contains("用户0218"));
        // Twelve follows minus the three removed in this test leaves 9 on the server.
        assertEquals("9", me.call("myHome").get("follow_num").getAsString());
    }

    @Test
    public void myFansFollowBack() {
        FeedSetup fan = FeedSetup.as("13900140031");
        String fanId = fan.call("myHome").get("id").getAsString();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900140032");
        // The fan follows me only after login, so my user id is taken from SettingsStore.
        fan.call("doFollowUser", "follow_id", SettingsStore.getInstance().getUserId());

        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        App.settle(1000);
        assertTrue(App.text(fans).contains("我的粉丝 | 用户0031 | 这个人很懒，什么也没有留下 | 关注"));
        row(fans, R.id.attention_list, 0).findViewById(R.id.attention_btn).performClick();
        App.settle(800);
        assertTrue(App.text(fans).contains("用户0031 | 这个人很懒，什么也没有留下 | 已关注"));
        // Queried as the fan about himself: following back gives him one fan.
        assertEquals("1", fan.call("hisHome", "user_id", fanId).get("fans_num").getAsString());
    }

    @Test
    public void myFansPageOnUntilTheLastPage() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900140051");
        String me = SettingsStore.getInstance().getUserId();
        // Twenty-five fans make pages of 10, 10 and 5.
        for (int i = 10; i < 35; i++) FeedSetup.as("139001401" + i).call("doFollowUser", "follow_id", me);

        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        App.settle(1000);
        RecyclerView list = (RecyclerView) fans.findViewById(R.id.attention_list);
        assertEquals(10, list.getAdapter().getItemCount());
        // Each scroll to the last loaded row fetches one more page: 10, then 20, then the last 5
        // for 25. No further page is added after the short one.
        list.smoothScrollToPosition(9);
        App.settle(1000);
        assertEquals(20, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(19);
        App.settle(1000);
        assertEquals(25, list.getAdapter().getItemCount());

        // following back in a fan's profile reloads the first page
        list.scrollToPosition(0);
        App.settle(300);
        // Following the top fan back in the profile reloads page one, so 25 rows become 10.
        toggleFollowInFirstRowsProfile(fans);
        assertEquals(10, list.getAdapter().getItemCount());

        // two follow taps before either reply: each row shows its own follow
        row(fans, R.id.attention_list, 1).findViewById(R.id.attention_btn).performClick();
        row(fans, R.id.attention_list, 2).findViewById(R.id.attention_btn).performClick();
        App.settle(800);
        assertTrue(App.text(row(fans, R.id.attention_list, 1)).contains("已关注"));
        assertTrue(App.text(row(fans, R.id.attention_list, 2)).contains("已关注"));
    }

    @Test
    public void myCollectionsPageWithoutRepeatsAndUncollectingInThePostRemovesItsRow() {
        FeedSetup author = FeedSetup.as("13900140041");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900140042");
        FeedSetup me = FeedSetup.as("13900140042");
        // collectThread takes the id that post returns; the posts are collected in the order 1 to
        // 12.
        for (int i = 1; i <= 12; i++) me.call("collectThread", "thread_id", author.post("收藏帖" + i, "1", 0, 0, IMG));

        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        App.settle(1000);
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.attention_list);
        // Ten on the first page; scrolling to row 9 brings the last two, giving 12 with no
        // repeats.
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(9);
        App.settle(1500);
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        App.settle(300);

        // the newest collect is first; opening it and un-collecting it there removes its row here
        assertTrue(App.text(row(collection, R.id.attention_list, 0)).contains("收藏帖12"));
        row(collection, R.id.attention_list, 0).performClick();
        Intent open = Shadows.shadowOf(collection).getNextStartedActivity();
        // The post opens from the intent the row click started.
        Activity post = Robolectric.buildActivity(ArticalDetailActivity.class, open).setup().get();
        App.settle(1000);
        post.findViewById(R.id.detail_share).performClick();
        // The item in the share dialog that un-collects the post, as the server count below
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        App.settle(800);
        post.findViewById(R.id.bt_left_img).performClick();
        // Going back finishes the post; receiveResult hands its result code and intent to the
        // collection screen, which removes the row: 12 − 1 = 11.
        Shadows.shadowOf(collection).receiveResult(open, Shadows.shadowOf(post).getResultCode(), Shadows.shadowOf(post).getResultIntent());
        App.settle(300);
        assertEquals(11, list.getAdapter().getItemCount());
        assertFalse(App.text(row(collection, R.id.attention_list, 0)).contains("收藏帖12"));
        // The server agrees: 11 collections remain.
        assertEquals("11", me.call("myHome").get("collect_num").getAsString());
    }

    /** Opens the first row's profile, taps its follow button and hands the result back to the list. */
    private static void toggleFollowInFirstRowsProfile(Activity list) {
        // Opens the first row's profile through the row body.
        row(list, R.id.attention_list, 0).findViewById(R.id.fans_linear).performClick();
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(OtherPeopleActivity.class, open).setup().get();
        App.settle(1000);
        home.findViewById(R.id.card_follow_linear).performClick();
        App.settle(800);
        // Delivers the profile's result to the list screen as the system would on return; this is
        // what makes the list reload.
        Shadows.shadowOf(list).receiveResult(open, Shadows.shadowOf(home).getResultCode(), Shadows.shadowOf(home).getResultIntent());
        App.settle(800);
    }

    static View row(Activity screen, int listId, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // findViewHolderForAdapterPosition gives a holder only for bound rows, so callers scroll a
        // row into view first; an unbound position ends in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
