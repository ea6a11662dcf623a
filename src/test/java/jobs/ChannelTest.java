/*
 * Exercises the channel features under Robolectric. ChannelSetup sessions prepare users, channels,
 * follows and posts on the server; the tests then drive the activities and fragments and check
 * both the views and what the server reports afterwards. The helpers read the followed tab's
 * channel names, ask the server for a user's follow state, find a fragment's list, and start
 * MainActivity logged in. Another helper builds a channel feed with many posts for the paging
 * tests. Several checks read static instance fields of fragments and activities, so the screen
 * must have been created earlier in the same test.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ChannelDatumActivity;
import com.example.wls.demo.ChannelDetailActivity;
import com.example.wls.demo.CreateChannelActivity;
import com.example.wls.demo.IntegralActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.MoreChannelActivity;
import com.example.wls.demo.OtherPeopleActivity;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import bean.SuggestChannelBean;
import fragment.CaegoryFragment;
import fragment.ChannelMoreLeftFragment;
import fragment.ChannelMoreRightFragment;
import fragment.MineFragment;
import testutil.App;
import util.SettingsStore;
import util.recyclerUtils.MyRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Channels (issue 13): the followed tab, more channels, a channel's feed and profile, creating one, members, my channels, the city picker. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Each name is followed by one space, so one channel gives its name plus a space and an empty
     * list gives an empty string; the cache test compares against both.
     */
    private static String followed() {
        StringBuilder names = new StringBuilder();
        for (SuggestChannelBean c : CaegoryFragment.instance.channels) names.append(c.getName()).append(' ');
        return names.toString();
    }

    /**
     * Opens a new session as that phone on every call, so the answer comes from the server, not
     * the screen; the server reports 1 for followed and 0 for not.
     */
    private static String isFollow(String phone, String channel) {
        return ChannelSetup.as(phone).channel(channel).get("is_follow").getAsString();
    }

    private static RecyclerView list(android.support.v4.app.Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.attention_list);
    }

    private static FragmentActivity mainLoggedIn(String phone) {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, phone);
        return main;
    }

    /** A channel's feed with this many posts, opened by a member (phone + "2") who did not write them. */
    private static ChannelDetailActivity feedWithPosts(String phone, String name, String area, int posts) {
        // The owner's phone is the prefix plus 1 and the reader's is the prefix plus 2, so two
        // distinct users come from one prefix; posts are named by the channel name followed by 1
        // up to the count.
        ChannelSetup owner = ChannelSetup.as(phone + "1");
        String id = owner.createChannel(name, 58, 108, area);
        for (int i = 1; i <= posts; i++) owner.post(id, name + i);
        // The reader logs in before the feed is built, so the feed loads as that user and none of
        // the posts are theirs.
        mainLoggedIn(phone + "2");
        ChannelDetailActivity feed = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("group_id", id).putExtra("group_name", name)).setup().get();
        App.settle(800);
        return feed;
    }

    @Test
    public void followedTabShowsCacheFirstOpensAndLeavesByLongPress() {
        String me = "13579130101";
        // Another user owns the channel so that the tester can leave it; the owner test shows an
        // owner's long press is refused.
        String id = ChannelSetup.as("13579130102").createChannel("脐橙社", 50, 100, "990101");
        ChannelSetup.as(me).call("followGroup", "group_id", id, "type", "1");
        FragmentActivity main = mainLoggedIn(me);
        main.findViewById(R.id.tab_channel).performClick();
        App.settle(300);
        ListView rows = (ListView) CaegoryFragment.instance.getView().findViewById(R.id.drag_listView);
        assertTrue(App.text(rows).contains("脐橙社"));

        // Tapping row 0 starts ChannelDetailActivity with the channel id as group_id.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("group_id"));

        // The long press only asks; after confirming, the server reports the channel unfollowed
        // and the tab's list drops it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ChannelSetup.confirm();
        assertEquals("0", isFollow(me, id));
        assertFalse(followed().contains("脐橙社"));

        // The next start shows the cached list as the tab's view is made; the server's reply then
        // replaces it.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create().start();
        // After create and start, but before postCreate, the tab already shows the earlier list
        // from cache, exactly one channel with its trailing space. After the server's reply, the
        // list is empty because nothing is followed.
        assertEquals("脐橙社 ", followed());
        next.postCreate(null).resume().visible();
        App.settle(800);
        assertEquals("", followed());
    }

    @Test
    public void praisesOnTwoRowsBeforeEitherReplyEachLandOnTheirOwnRow() {
        ChannelSetup owner = ChannelSetup.as("13579130310");
        String id = owner.createChannel("双赞社", 30, 110, "990310");
        owner.post(id, "甲");
        owner.post(id, "乙");
        mainLoggedIn("13579130311");
        Activity feed = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("group_id", id).putExtra("group_name", "双赞社")).setup().get();
        App.settle(800);
        RecyclerView rows = (RecyclerView) feed.findViewById(R.id.attention_list);
        // Both rows are tapped before any reply is let in, so each reply must update the row it
        // belongs to; both counts must end at 1, not 2 on one row and 0 on the other.
        for (int row = 0; row < 2; row++) rows.getChildAt(row).findViewById(R.id.prise_linear).performClick();
        App.settle(700);
        for (int row = 0; row < 2; row++) {
            assertEquals("1", ((TextView) rows.getChildAt(row).findViewById(R.id.prise_img)).getText().toString());
        }
    }

    @Test
    public void followsOnTwoTilesBeforeEitherReplyEachLandOnTheirOwnTile() {
        ChannelSetup.as("13579130320").createChannel("甲社", 52, 102, "990320");
        ChannelSetup.as("13579130322").createChannel("乙社", 52, 102, "990320");
        // Location and area id match both channels, so each appears among nearby tiles and hot
        // rows.
        SettingsStore.getInstance().setLat(52);
        SettingsStore.getInstance().setLng(102);
        LoggerInterceptorPreference.getInstance().setCurrentLocationId("990320");
        FragmentActivity main = mainLoggedIn("13579130321");
        main.findViewById(R.id.tab_channel).performClick();
        App.settle(300);
        CaegoryFragment.instance.getView().findViewById(R.id.add_more_img).performClick();
        App.next(main);
        App.settle(800);
        // both nearby tiles follow; then both hot rows, followed by now, unfollow
        RecyclerView[] lists = {list(ChannelMoreLeftFragment.instance), list(ChannelMoreRightFragment.instance)};
        // Nearby tiles start unfollowed and end followed. The hot rows list the same channels,
        // already followed by then, so tapping them unfollows; shown[l] is the text each row of
        // list l must end with.
        String[] shown = {" | 已关注", " | 关注"};
        for (int l = 0; l < 2; l++) {
            for (int i = 0; i < 2; i++) lists[l].getChildAt(i).findViewById(R.id.cha_linear).performClick();
            App.settle(700);
            // The row's own text is the failure message, so a wrong row shows what it held.
            for (int i = 0; i < 2; i++) assertTrue(App.text(lists[l].getChildAt(i)), App.text(lists[l].getChildAt(i)).endsWith(shown[l]));
        }
    }

    @Test
    public void moreChannelsFollowFromNearbyShowsInHotAndTabAndOpensFeed() {
        String id = ChannelSetup.as("13579130202").createChannel("客家菜", 51, 101, "990201");
        SettingsStore.getInstance().setLat(51);
        SettingsStore.getInstance().setLng(101);
        // The area id matches the channel's area, so the hot list includes it.
        LoggerInterceptorPreference.getInstance().setCurrentLocationId("990201");
        FragmentActivity main = mainLoggedIn("13579130201");
        main.findViewById(R.id.tab_channel).performClick();
        App.settle(300);
        CaegoryFragment.instance.getView().findViewById(R.id.add_more_img).performClick(); // 关注更多社群
        Activity more = App.next(main);
        App.settle(800);
        View nearby = list(ChannelMoreLeftFragment.instance).getChildAt(0);
        View hot = list(ChannelMoreRightFragment.instance).getChildAt(0);
        // One follower (the owner), no posts, and a distance of 0 m because the stored location
        // equals the channel's coordinates.
        assertTrue(App.text(nearby).contains("客家菜 | 关注:1 | 帖子:0 | 距离0m | 关注"));

        nearby.findViewById(R.id.cha_linear).performClick();
        App.settle(700);
        assertEquals("1", isFollow("13579130201", id));
        // The hot row shows two followers and the followed label without being tapped itself, so
        // it reflects the follow made from the nearby tile.
        assertTrue(App.text(hot).contains("关注:2 | 帖子:0 | 距离0m | 已关注"));
        assertTrue(followed().contains("客家菜"));

        hot.performClick();
        Intent open = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("group_id"));
        assertEquals("客家菜", open.getStringExtra("group_name"));

        // The row added while following carries no master flag: a long press leaves the channel.
        ListView rows = (ListView) CaegoryFragment.instance.getView().findViewById(R.id.drag_listView);
        // A channel followed here sits at the end of the tab's list, at index size - 1. The
        // listener is called directly, so the row view passed in is null.
        int row = CaegoryFragment.instance.channels.size() - 1;
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
        ChannelSetup.confirm();
        assertEquals("0", isFollow("13579130201", id));
        assertFalse(followed().contains("客家菜"));
    }

    @Test
    public void channelFeedJoinLikeShareMenuProfileAndRefresh() {
        String me = "13579130301";
        ChannelSetup owner = ChannelSetup.as("13579130302");
        String id = owner.createChannel("摄影社", 52, 102, "990301");
        String post = owner.post(id, "晨光");
        mainLoggedIn(me);
        Activity feed = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("group_id", id).putExtra("group_name", "摄影社")).setup().get();
        App.settle(800);
        assertTrue(App.text(feed).contains("摄影社 | 用户0302"));
        assertTrue(App.text(feed).contains("晨光"));
        // A non-member sees no publish actions, only the join button.
        assertEquals(View.GONE, feed.findViewById(R.id.multiple_actions).getVisibility());

        feed.findViewById(R.id.join_btn).performClick();
        App.settle(700);
        assertEquals("1", isFollow(me, id));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.multiple_actions).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.join_btn).getVisibility());

        RecyclerView rows = (RecyclerView) feed.findViewById(R.id.attention_list);
        rows.getChildAt(0).findViewById(R.id.prise_linear).performClick();
        App.settle(700);
        rows.getChildAt(0).findViewById(R.id.share_item).performClick();
        // share_item1 picks the first target in the share dialog. Afterwards the server counts one
        // praise and one share, and the row shows the share count.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item1).performClick();
        App.settle(700);
        assertEquals("1", owner.call("threadDetail", "thread_id", post).get("praise_num").getAsString());
        assertEquals("1", owner.call("threadDetail", "thread_id", post).get("share_num").getAsString());
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.share_num)).getText().toString());

        // The publish action receives the channel id as classify_id.
        feed.findViewById(R.id.action_a).performClick();
        assertEquals(id, Shadows.shadowOf(feed).getNextStartedActivity().getStringExtra("classify_id"));
        feed.findViewById(R.id.bt_right_to).performClick();
        Intent profile = Shadows.shadowOf(feed).getNextStartedActivity();
        assertEquals(ChannelDatumActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id, profile.getStringExtra("groupId"));

        owner.post(id, "夕照");
        // A post is added after the feed loaded; refresh on the static instance, which is the feed
        // built above, must bring it in.
        ChannelDetailActivity.instance.refresh();
        App.settle(800);
        assertTrue(App.text(feed).contains("夕照"));
    }

    @Test
    public void aPostDeletedFromTheChannelFeedLeavesTheFeed() {
        String me = "13579131501";
        ChannelSetup owner = ChannelSetup.as(me);
        String id = owner.createChannel("读书会", 53, 103, "991501");
        owner.post(id, "要删的帖");
        owner.post(id, "留下的帖");
        mainLoggedIn(me);
        Activity feed = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("group_id", id).putExtra("group_name", "读书会")).setup().get();
        App.settle(800);
        ((RecyclerView) feed.findViewById(R.id.attention_list)).getChildAt(1).performClick();
        // The post screen is built from the intent the row tap started, because Robolectric
        // records started activities without launching them. Newest posts come first, so row 1 is
        // the older post, the one to delete.
        Activity post = Robolectric.buildActivity(com.example.wls.demo.ArticalDetailActivity.class,
                Shadows.shadowOf(feed).peekNextStartedActivity()).setup().get();
        App.settle(800);
        post.findViewById(R.id.detail_share).performClick();
        // item3 in the share dialog deletes the author's own post, as the checks below show.
        ShadowDialog.getLatestDialog().findViewById(R.id.item3).performClick();
        App.settle(600);
        // Passing the post screen's result back to the feed is what removes the deleted row.
        ChannelSetup.result(post, feed);
        App.settle(100);
        assertFalse(App.text(feed).contains("要删的帖"));
        assertTrue(App.text(feed).contains("留下的帖"));
    }

    @Test
    public void channelProfileShowsTheChannelAndLeavesAndJoins() {
        String me = "13579130401";
        String id = ChannelSetup.as("13579130402").createChannel("茶园社", 53, 103, "990401");
        ChannelSetup.as(me).call("followGroup", "group_id", id, "type", "1");
        SettingsStore.getInstance().setLat(53);
        // Longitude 103.01 against the channel's 103 at latitude 53 puts the user a few hundred
        // metres away, so the profile shows a whole number of metres, matched by \d+m.
        SettingsStore.getInstance().setLng(103.01);
        mainLoggedIn(me);
        Activity feed = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("group_id", id).putExtra("group_name", "茶园社")).setup().get();
        App.settle(700);
        feed.findViewById(R.id.bt_right_to).performClick();
        Activity profile = App.next(feed);
        App.settle(700);
        // The member count of 2 is the owner plus this user; the control button stays hidden for a
        // member.
        assertTrue(App.text(profile).matches(".* \\| 茶园社 \\| 这个群主很懒，什么也没有介绍 \\| 测试路 \\(\\d+m\\) \\| 社群成员 \\| 2 \\| 邀请好友 \\| 退出社群"));
        assertEquals(2, ((android.view.ViewGroup) profile.findViewById(R.id.channel_member)).getChildCount());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_control).getVisibility());

        profile.findViewById(R.id.btn_join).performClick();
        // Leaving needs a confirmation; joining again does not, so only a settle follows the
        // second tap.
        ChannelSetup.confirm();
        assertEquals("0", isFollow(me, id));
        assertEquals("关注社群", ((TextView) profile.findViewById(R.id.btn_join)).getText().toString());
        App.settle(500);
        // The feed still open behind the profile shows its join button again once the user has
        // left.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.join_btn).getVisibility());

        profile.findViewById(R.id.btn_join).performClick();
        App.settle(700);
        assertEquals("1", isFollow(me, id));
        assertEquals("退出社群", ((TextView) profile.findViewById(R.id.btn_join)).getText().toString());
    }

    @Test
    public void joinTappedOnAProfileNotLoadedOrTwiceQuicklyFollows() {
        String me = "13579131601";
        String id = ChannelSetup.as("13579131602").createChannel("桂花社", 57, 107, "991601");
        mainLoggedIn(me);
        // a profile whose detail has not come: the tap still asks the server
        Activity unloaded = Robolectric.buildActivity(ChannelDatumActivity.class, new Intent().putExtra("groupId", "none")).setup().get();
        App.settle(500);
        // No channel has the id none, yet the join tap still reaches the server, whose not-found
        // message is shown as a toast.
        unloaded.findViewById(R.id.btn_join).performClick();
        App.settle(500);
        assertEquals("社群不存在", ShadowToast.getTextOfLatestToast());

        Activity profile = Robolectric.buildActivity(ChannelDatumActivity.class, new Intent().putExtra("groupId", id)).setup().get();
        App.settle(700);
        // Two taps before any reply must still end followed, with the button offering to leave,
        // rather than the second tap undoing the first.
        profile.findViewById(R.id.btn_join).performClick();
        profile.findViewById(R.id.btn_join).performClick();
        App.settle(700);
        assertEquals("退出社群", ((TextView) profile.findViewById(R.id.btn_join)).getText().toString());
        assertEquals("1", isFollow(me, id));
    }

    @Test
    public void aPageAskedForWhileARefreshIsOnItsWayWaits() {
        ChannelDetailActivity feed = feedWithPosts("1357913140", "读书社", "991401", 12);
        RecyclerView rows = (RecyclerView) feed.findViewById(R.id.attention_list);
        // onLoadMore comes while the refresh is still outstanding and has to wait. After settling,
        // only the first page of 10 shows; the next onLoadMore adds the remaining 2 of 12.
        feed.onRefresh();
        feed.onLoadMore();
        App.settle(800);
        assertEquals(10, rows.getAdapter().getItemCount());
        feed.onLoadMore();
        App.settle(800);
        assertEquals(12, rows.getAdapter().getItemCount());
    }

    @Test
    public void channelFeedScrolledToItsEndPagesOnPastTheSecondPage() {
        ChannelDetailActivity feed = feedWithPosts("1357913130", "跑步社", "991301", 25);
        RecyclerView rows = (RecyclerView) feed.findViewById(R.id.attention_list);
        // Scrolling to row 9, the last of page one, loads page two for 20 rows; row 19 then loads
        // the last 5 of 25.
        rows.smoothScrollToPosition(9);
        App.settle(800);
        assertEquals(20, rows.getAdapter().getItemCount());
        rows.smoothScrollToPosition(19);
        App.settle(800);
        assertEquals(25, rows.getAdapter().getItemCount());
    }

    @Test
    public void createChannelWithACardThenTheCardIsUsedAndTheTabShowsIt() throws Exception {
        String me = "13579130501";
        // The card is earned in a separate session, and the app's own session is then cleared so
        // the flow starts logged out.
        ChannelSetup.as(me).earnCard();
        SettingsStore.getInstance().clearSession();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_channel).performClick();
        App.settle(300);
        View create = CaegoryFragment.instance.getView().findViewById(R.id.bt_right_to);
        create.performClick();
        // The first tap on create only brings up login; the second, now logged in, opens the card
        // gate, which shows one card.
        App.login(ShadowDialog.getLatestDialog(), me);
        create.performClick();
        Activity gate = App.next(main);
        assertTrue(App.text(gate).contains("社群卡X1"));
        gate.findViewById(R.id.channel_null).performClick();
        Activity form = App.next(gate);
        App.settle(700);
        assertTrue(App.text(form).contains("社群分类 | 美食"));

        form.findViewById(R.id.text_channel_name).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.edit_nickname)).setText("一二三四五六七八九十一二三四五六七八九十一");
        // A 21-character name is rejected with the limit toast; the retry below uses exactly 20
        // and is accepted.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertEquals("不能超过20个字", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.text_channel_name).performClick();
        name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.edit_nickname)).setText("一二三四五六七八九十一二三四五六七八九十");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle(100);

        form.findViewById(R.id.text_location).performClick();
        Activity place = App.next(form);
        App.settle(300);
        // Confirming the place picker and passing its result back fills in the form's location.
        place.findViewById(R.id.poi_confirm).performClick();
        ChannelSetup.result(place, form);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        form.findViewById(R.id.image_icon).performClick();
        // The picker (with its crop) hands back the cropped file as the picture screen does.
        File icon = File.createTempFile("icon", ".png");
        Files.write(icon.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The test answers the picker's request itself with code 200 and the file path extra, as
        // the picture screen would.
        Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivityForResult().intent, 200,
                new Intent().putExtra("PORTRAIT_FILE_PATH", icon.getPath()));
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
        form.findViewById(R.id.submit).performClick();
        // The longer settle lets the create call and its follow-up replies land. Afterwards the
        // form is finishing, the unused card count is 0 both in the app and on the server, and the
        // tab lists the 20-character name.
        App.settle(1500);

        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals("0", AppContext.getInstance().getPersonBeen().getUnused_num());
        assertTrue(followed().contains("一二三四五六七八九十一二三四五六七八九十"));
        assertEquals(0, ChannelSetup.as(me).call("myHome").get("unused_num").getAsInt());
    }

    @Test
    public void cardGateWithoutACardLeadsToThePointsCentre() {
        SettingsStore.getInstance().clearSession();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_channel).performClick();
        App.settle(300);
        View create = CaegoryFragment.instance.getView().findViewById(R.id.bt_right_to);
        create.performClick();
        App.login(ShadowDialog.getLatestDialog(), "13579130601");
        create.performClick();
        Activity gate = App.next(main);
        assertTrue(App.text(gate).contains("社群卡X0"));
        gate.findViewById(R.id.channel_null).performClick();
        // Without a card, the tap only opens a confirmation and nothing starts; once it is
        // confirmed, the points centre opens with currentId 1.
        assertEquals(null, Shadows.shadowOf(gate).peekNextStartedActivity());
        ChannelSetup.confirm();
        Intent next = Shadows.shadowOf(gate).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("currentId"));
    }

    @Test
    public void onlyTheOwnerManagesAndTheOwnerCannotLeave() {
        String owner = "13579130701";
        String id = ChannelSetup.as(owner).createChannel("龙舟社", 54, 104, "990701");
        ChannelSetup.as("13579130702").call("followGroup", "group_id", id, "type", "1");
        Intent profileOf = new Intent().putExtra("groupId", id);
        FragmentActivity main = mainLoggedIn("13579130702");
        Activity asMember = Robolectric.buildActivity(ChannelDatumActivity.class, profileOf).setup().get();
        App.settle(700);
        assertEquals(View.GONE, asMember.findViewById(R.id.btn_control).getVisibility());

        // Logging in as the owner on the same main activity makes the channel tab below load the
        // owner's channels.
        App.login(main, owner);
        Activity asOwner = Robolectric.buildActivity(ChannelDatumActivity.class, profileOf).setup().get();
        App.settle(700);
        assertEquals(View.VISIBLE, asOwner.findViewById(R.id.btn_control).getVisibility());
        asOwner.findViewById(R.id.btn_join).performClick();
        // The owner's leave tap is refused straight away with a toast; no confirmation is asked
        // for.
        assertEquals("你是群主，不能退出该社群！", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.tab_channel).performClick();
        App.settle(300);
        ListView rows = (ListView) CaegoryFragment.instance.getView().findViewById(R.id.drag_listView);
        // The latest dialog is kept so an identity check can show that the long press opened no
        // new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        assertEquals("不能删除自己创建的社群", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1", isFollow(owner, id));
    }

    @Test
    public void membersPagedOpenAHomeAndInvitationSharesTheLink() {
        String id = ChannelSetup.as("13579130801").createChannel("马拉松社", 55, 105, "990801");
        // Eleven users, suffixes 10 through 20, follow; with the owner that makes 12 members, so
        // one page of 10 and then 2 more.
        for (int i = 10; i < 21; i++) ChannelSetup.as("135791308" + i).call("followGroup", "group_id", id, "type", "1");
        Activity profile = Robolectric.buildActivity(ChannelDatumActivity.class, new Intent().putExtra("groupId", id)).setup().get();
        App.settle(700);
        profile.findViewById(R.id.btn_chengyuan).performClick();
        Activity members = App.next(profile);
        App.settle(700);
        RecyclerView rows = (RecyclerView) members.findViewById(R.id.attention_list);
        assertEquals(10, rows.getAdapter().getItemCount());
        ((MyRecyclerView.LoadMoreListener) members).onLoadMore();
        App.settle(700);
        assertEquals(12, rows.getAdapter().getItemCount());
        // Row 1 holds the first follower, whose nickname is the second field of the row text;
        // tapping the row opens their home screen.
        rows.getChildAt(1).performClick();
        Intent home = Shadows.shadowOf(members).getNextStartedActivity();
        assertEquals(OtherPeopleActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("用户0810", App.text(rows.getChildAt(1)).split(" \\| ")[1]);

        profile.findViewById(R.id.btn_invite).performClick();
        Activity invite = App.next(profile);
        invite.findViewById(R.id.invite_weixin).performClick();
        App.settle(300);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The last ShareAction log entry must carry the channel name as title and end with the
        // channel's share link and its image.
        ShadowLog.LogItem shared = ShadowLog.getLogsForTag("ShareAction").get(ShadowLog.getLogsForTag("ShareAction").size() - 1);
        assertTrue(shared.msg, shared.msg.contains("title=马拉松社") && shared.msg.endsWith("/share/group/" + id + " media=UMImage()"));
    }

    @Test
    public void myChannelsCreateWhenEmptyThenOpenOne() {
        String me = "13579130901";
        // The session keeps its earned card and is reused below to create a channel without going
        // through the screens.
        ChannelSetup session = ChannelSetup.as(me).earnCard();
        SettingsStore.getInstance().clearSession();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        App.settle(300);
        View mine = MineFragment.instance.getView();
        mine.findViewById(R.id.image_head).performClick();
        App.login(ShadowDialog.getLatestDialog(), me);
        mine.findViewById(R.id.setting_btn_channel).performClick();
        Activity my = App.next(main);
        App.settle(700);
        assertEquals(View.VISIBLE, my.findViewById(R.id.channel_null).getVisibility());
        my.findViewById(R.id.channel_null).performClick();
        Intent create = Shadows.shadowOf(my).getNextStartedActivityForResult().intent;
        assertEquals(CreateChannelActivity.class.getName(), create.getComponent().getClassName());
        // The create screen is started for a result, with isReturn set to true.
        assertTrue(create.getBooleanExtra("isReturn", false));

        // The channel is created directly on the server; onRefresh then reloads My channels, so
        // the empty view gives way to a row that opens the feed.
        String id = session.call("createGroup", "group_type_id", "21", "name", "我的摄影社", "lat", "56", "lng", "106")
                .get("id").getAsString();
        ((com.example.wls.demo.MyChannelActivity) my).onRefresh();
        App.settle(700);
        RecyclerView rows = (RecyclerView) my.findViewById(R.id.attention_list);
        assertTrue(App.text(rows.getChildAt(0)).contains("我的摄影社"));
        rows.getChildAt(0).performClick();
        Intent open = Shadows.shadowOf(my).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("group_id"));
    }

    @Test
    public void cityPickerListsCitiesLocatesAndSetsTheHotListArea() {
        // A channel in area 360900 is made so that the hot list has an entry once that city is
        // picked.
        ChannelSetup.as("13579131001").createChannel("明月山社", 27.8153, 114.4163, "360900");
        Activity more = Robolectric.buildActivity(MoreChannelActivity.class).setup().get();
        App.settle(500);
        more.findViewById(R.id.area_city).performClick();
        Activity city = App.next(more);
        App.settle(700);
        // The hot-city grid holds exactly six cities, the ones listed in the text check below.
        assertEquals(6, ((GridView) city.findViewById(R.id.gridview_city)).getAdapter().getCount());
        assertTrue(App.text(city).contains("当前定位城市 | 宜春 | 热门城市 | 赣州 | 南昌 | 北京 | 上海 | 广州 | 深圳 | B | 北京 | G | 赣州"));
        ListView cities = (ListView) city.findViewById(R.id.list_city);
        // Tapping the header row picks no city, so the screen must stay open.
        cities.performItemClick(cities.getChildAt(0), 0, 0); // the header row is no city
        assertFalse(city.isFinishing());

        city.findViewById(R.id.btn_gps).performClick(); // the location stand-in's default city
        // Passing the picker's result back sets the current location id and the city label on the
        // more-channels screen, and the hot list reloads with the new channel.
        ChannelSetup.result(city, more);
        App.settle(700);
        assertEquals("360900", LoggerInterceptorPreference.getInstance().getCurrentLocationId());
        assertEquals("宜春", ((TextView) more.findViewById(R.id.area_city)).getText().toString());
        assertTrue(App.text(list(ChannelMoreRightFragment.instance)).contains("明月山社"));
    }
}
