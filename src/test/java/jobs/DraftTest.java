/*
 * Robolectric tests for the draft box. A picture or video publishing screen left with its back
 * button keeps a draft, and the box, opened from the mine tab, lists only the drafts of the
 * logged-in phone. The modify button reopens the matching publishing screen. Leaving it again or
 * publishing it changes the box only after returnTo hands the finished screen's result back. A
 * draft can also be deleted through a confirm dialog. The helpers run in order: leaveUnsent stores
 * a draft, openBox shows it, modify reopens it, returnTo refreshes the box.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.DraftBoxActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.PushPicturesActivity;
import com.example.wls.demo.PushVideoActivity;
import com.hyphenate.easeui.db.PushCacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import testutil.App;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Drafts (issue 12): a post left unsent is kept, listed for my phone, reopened, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void postLeftUnsentIsListedForMyPhoneAndReopensWithItsTitleAndPictures() throws Exception {
        ArrayList<String> pictures = PublishTest.pictures(2);
        MainActivity main = PublishTest.loggedIn("13900120020");
        // A draft is written straight into the cache under another phone, so the box must filter
        // it out.
        new PushCacheHelper(main).intsertPush("13900120029", "别人的草稿", "", null, "1", 5L);
        leaveUnsent(pictures, "没写完的");

        DraftBoxActivity box = openBox(main);
        assertTrue(App.text(box).contains("没写完的"));
        assertFalse(App.text(box).contains("别人的草稿"));
        PushPicturesActivity again = (PushPicturesActivity) modify(box);
        assertEquals("没写完的", ((EditText) again.findViewById(R.id.push_title)).getText().toString());
        assertEquals("4", ((TextView) again.findViewById(R.id.id_number_tv)).getText().toString());
        // The grid has three tiles: two pictures and the add tile.
        assertEquals(3, ((GridView) again.findViewById(R.id.img_grid_view)).getAdapter().getCount()); // 2 + add
    }

    @Test
    public void draftLeftAgainStaysOneDraftWithTheNewTitle() throws Exception {
        MainActivity main = PublishTest.loggedIn("13900120021");
        leaveUnsent(PublishTest.pictures(1), "初稿");
        DraftBoxActivity box = openBox(main);
        Activity again = modify(box);
        ((EditText) again.findViewById(R.id.push_title)).setText("二稿");
        // Going back again saves the draft. The box must then show one entry with the new title,
        // so the old draft was replaced, not copied.
        again.findViewById(R.id.bt_left_back).performClick();
        returnTo(box, again);
        assertTrue(App.text(box).contains("二稿"));
        assertFalse(App.text(box).contains("初稿"));
        assertEquals(1, ((ListView) box.findViewById(R.id.draft_listview)).getAdapter().getCount());
    }

    @Test
    public void publishedDraftLeavesTheBox() throws Exception {
        MainActivity main = PublishTest.loggedIn("13900120022");
        leaveUnsent(PublishTest.pictures(1), "终于发了");
        DraftBoxActivity box = openBox(main);
        Activity again = modify(box);
        PublishTest.compressed();
        // Publishing straight from the reopened draft. The first post of the logged-in user must
        // carry the draft's title as content.
        again.findViewById(R.id.bt_right_to).performClick();
        App.settle(1500);
        assertEquals("终于发了", PublishTest.posts(SettingsStore.getInstance().getUserId()).get(0).getAsJsonObject()
                .get("content").getAsString());
        // The dialog shown after publishing is closed with its cancel button before returning to
        // the box.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_cleanchache_cancle).performClick();
        returnTo(box, again);
        // The box is empty both right after the result comes back and when opened again from the
        // tab.
        assertTrue(App.text(box).contains("草稿箱空空如也"));
        assertTrue(App.text(openBox(main)).contains("草稿箱空空如也"));
    }

    @Test
    public void videoDraftReopensInTheVideoScreen() throws Exception {
        String video = PublishTest.video("draftclip");
        String cover = PublishTest.pictures(1).get(0);
        MainActivity main = PublishTest.loggedIn("13900120023");
        // The video screen is built with the video and cover paths in the same extras the draft
        // later restores.
        Activity push = Robolectric.buildActivity(PushVideoActivity.class, new Intent(main, PushVideoActivity.class)
                .putExtra("videoUrl", video).putExtra("pngUrl", cover).putExtra("classify_id", "1")).setup().get();
        ((EditText) push.findViewById(R.id.push_title)).setText("视频草稿");
        push.findViewById(R.id.bt_left_back).performClick();

        Activity again = modify(openBox(main));
        assertTrue(again instanceof PushVideoActivity);
        assertEquals("视频草稿", ((EditText) again.findViewById(R.id.push_title)).getText().toString());
        assertEquals("4", ((TextView) again.findViewById(R.id.id_number_tv)).getText().toString());
        // The reopened screen's intent must carry the same video and cover paths.
        assertEquals(video, again.getIntent().getStringExtra("videoUrl"));
        assertEquals(cover, again.getIntent().getStringExtra("pngUrl"));
    }

    @Test
    public void deletedDraftIsGone() throws Exception {
        MainActivity main = PublishTest.loggedIn("13900120024");
        leaveUnsent(PublishTest.pictures(1), "不要了");
        DraftBoxActivity box = openBox(main);
        ((ListView) box.findViewById(R.id.draft_listview)).getChildAt(0).findViewById(R.id.box_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertFalse(App.text(box).contains("不要了"));
        // A freshly opened box shows the empty text, so the delete was stored, not only hidden.
        assertTrue(App.text(openBox(main)).contains("草稿箱空空如也"));
    }

    /** The picture screen, as the picker opens it, left by its back button after typing a title. */
    private static void leaveUnsent(ArrayList<String> pictures, String title) {
        PushPicturesActivity push = PublishTest.openPictures(pictures);
        ((EditText) push.findViewById(R.id.push_title)).setText(title);
        push.findViewById(R.id.bt_left_back).performClick();
        // The back button must finish the screen, which is when the draft is kept.
        assertTrue(push.isFinishing());
    }

    /** The draft box, from the mine tab. */
    private static DraftBoxActivity openBox(MainActivity main) {
        // The mine tab must be shown, with a short settle, before its draft entry can be clicked.
        main.findViewById(R.id.tab_mine).performClick();
        App.settle(200);
        main.findViewById(R.id.draft).performClick();
        DraftBoxActivity box = (DraftBoxActivity) App.next(main);
        App.settle(100);
        return box;
    }

    /** The first draft's modify button: its publishing screen. */
    private static Activity modify(DraftBoxActivity box) {
        ((ListView) box.findViewById(R.id.draft_listview)).getChildAt(0).findViewById(R.id.box_modify).performClick();
        // Returns the publishing screen the modify click started.
        return App.next(box);
    }

    /** Hands the finished publishing screen's result back to the draft box. */
    private static void returnTo(DraftBoxActivity box, Activity from) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        assertTrue(from.isFinishing());
        // Robolectric does not pass a finished screen's result back by itself, so its result code
        // and data are handed to the box as if it had returned.
        Shadows.shadowOf(box).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        App.settle(100);
    }
}
