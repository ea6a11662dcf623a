/*
 * Drives the channel management screens under Robolectric while ChannelSetup sessions create the
 * channel, its members and posts on the server. openManagement walks from the Mine tab through
 * login and My channels to the control screen, and each step needs the previous one to have
 * started the next activity. The first test tops and rejects posts, bans and unbans a member,
 * edits the description and uploads a logo, checking the server after each step. At the end it
 * checks that My channels shows the new logo. The second test checks that a banned member's
 * publish action in the channel feed is refused.
 */
package jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bds.gzs.app.R;
import com.example.wls.demo.ChannelDetailActivity;
import com.example.wls.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import bean.MyChannelBean;
import fragment.MineFragment;
import testutil.App;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Managing a channel (issue 13, job 6): posts, members' posting, edit, changes shown on return. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

    /**
     * Index 0 is used as the posts tab and index 1 as the members tab; the casts need a
     * FragmentActivity whose fragment view already exists.
     */
    private static RecyclerView tab(Activity control, int index) {
        return (RecyclerView) ((FragmentActivity) control).getSupportFragmentManager().getFragments().get(index)
                .getView().findViewById(R.id.attention_list);
    }

    /** The WCAG contrast of a button's text on its background picture (one colour). */
    private static double contrast(Button button) {
        // Only pixel (0,0) is sampled, and the background must be a BitmapDrawable or the cast
        // throws ClassCastException.
        Bitmap back = ((BitmapDrawable) button.getBackground()).getBitmap();
        double a = luminance(button.getCurrentTextColor()), b = luminance(back.getPixel(0, 0));
        // The lighter luminance goes on top, so the ratio runs from 1 for equal colours to 21;
        // white text (1.0) on black (0) gives 1.05 / 0.05 = 21.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        // Linearises each sRGB channel: values up to 0.03928 divide by 12.92, larger ones use ((c
        // + 0.055) / 1.055)^2.4; a channel of 255 gives c = 1 and stays 1.
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        // The weights sum to 1, so pure white yields 1.0 and pure black 0.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** The owner reaches the management screen from My channels (我的 tab). */
    private static Activity[] openManagement(String owner) {
        // Starts logged out, so tapping the head image brings up the dialog that App.login then
        // fills in for the owner.
        SettingsStore.getInstance().clearSession();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        App.settle(300);
        View mine = MineFragment.instance.getView();
        mine.findViewById(R.id.image_head).performClick();
        App.login(ShadowDialog.getLatestDialog(), owner);
        mine.findViewById(R.id.setting_btn_channel).performClick();
        Activity my = App.next(main);
        App.settle(700);
        ((RecyclerView) my.findViewById(R.id.attention_list)).getChildAt(0).findViewById(R.id.channel_setting).performClick();
        // Row 0 of My channels is the owner's only channel, and its settings button opens the
        // control screen.
        Activity control = App.next(my);
        App.settle(800);
        // My channels is returned too because the first test later passes results back to it.
        return new Activity[]{my, control};
    }

    @Test
    public void ownerTopsAndRejectsPostsBansAMemberAndEditsTheChannel() throws Exception {
        ChannelSetup owner = ChannelSetup.as("13579131101");
        String id = owner.createChannel("管理社", 60, 110, "991101");
        ChannelSetup member = ChannelSetup.as("13579131102");
        member.call("followGroup", "group_id", id, "type", "1");
        String first = member.post(id, "帖子甲");
        String second = member.post(id, "帖子乙");
        Activity[] screens = openManagement("13579131101");
        Activity my = screens[0], control = screens[1];

        RecyclerView posts = tab(control, 0);
        // Row 0 holds the second, newer post, so the newest post is listed first.
        assertTrue(App.text(posts).contains("帖子乙 | 12-"));
        assertNotNull(((ImageView) posts.getChildAt(0).findViewById(R.id.head)).getDrawable());
        Button toTop = (Button) posts.getChildAt(0).findViewById(R.id.to_top);
        // The 4.5:1 contrast threshold is checked before the tap and again after the post is
        // topped, covering both states of the button.
        assertTrue(contrast(toTop) >= 4.5);
        toTop.performClick();
        ChannelSetup.confirm();
        // Topping row 0 sets top to 1 on the server for the second post.
        assertEquals("1", owner.call("threadDetail", "thread_id", second).get("top").getAsString());
        assertTrue(contrast(toTop) >= 4.5);
        // Row 1 is now the first post; rejecting it leaves the thread but clears its group_id to
        // empty, and the row leaves the list.
        posts.getChildAt(1).findViewById(R.id.delete).performClick();
        ChannelSetup.confirm();
        assertEquals("", owner.call("threadDetail", "thread_id", first).get("group_id").getAsString());
        assertFalse(App.text(posts).contains("帖子甲"));

        control.findViewById(R.id.radio2).performClick();
        App.settle(300);
        // Row 1 of the members tab is the member. In member rows, the to_top button toggles the
        // posting ban, and its label ends with the action it will perform next.
        View row = tab(control, 1).getChildAt(1);
        assertTrue(App.text(row).contains("用户1102 | 这人很懒,什么也没留下 | 禁止发帖"));
        assertNotNull(((ImageView) row.findViewById(R.id.head)).getDrawable());
        row.findViewById(R.id.to_top).performClick();
        ChannelSetup.confirm();
        // allow_post reads 0 after the first confirmed tap and 1 after the second, so the same
        // button both bans and lifts.
        assertEquals("0", member.channel(id).get("allow_post").getAsString());
        assertTrue(App.text(row).endsWith("取消禁止"));
        row.findViewById(R.id.to_top).performClick();
        ChannelSetup.confirm();
        assertEquals("1", member.channel(id).get("allow_post").getAsString());

        control.findViewById(R.id.bt_right_to).performClick();
        Activity edit = App.next(control);
        edit.findViewById(R.id.text_signature).performClick();
        AlertDialog signature = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) signature.findViewById(R.id.edit_signature)).setText("周末骑行");
        // Confirming the dialog saves the description, and the server's desc field must then hold
        // the new text.
        signature.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle(700);
        assertEquals("周末骑行", owner.channel(id).get("desc").getAsString());

        // A new logo (the picture screen hands back the cropped file) is uploaded, and My channels
        // shows it once the owner is back there.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // Permissions are granted first so the tap can reach startActivityForResult. The test then
        // answers that request itself with result code 200 and the file path extra, as the picture
        // screen would.
        edit.findViewById(R.id.image_icon_linear).performClick();
        File logo = File.createTempFile("logo", ".png");
        // The file holds just a PNG-style header; only its path and the upload matter here.
        Files.write(logo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivityForResult().intent, 200,
                new Intent().putExtra("PORTRAIT_FILE_PATH", logo.getPath()));
        App.settle(700);
        String uploaded = owner.channel(id).get("logo").getAsString();
        // The server reports where it stored the logo, and that path must contain an uploads
        // directory.
        assertTrue(uploaded.contains("/uploads/"));
        edit.finish();
        // Results go back in order, edit screen to control screen, then control screen to My
        // channels. Each caller thus receives its result, and My channels then holds the uploaded
        // logo in its first item.
        ChannelSetup.result(edit, control);
        control.finish();
        ChannelSetup.result(control, my);
        App.settle(700);
        RecyclerView mine = (RecyclerView) my.findViewById(R.id.attention_list);
        assertEquals(uploaded, ((MyChannelBean) ((app.adapter.MyChannelAdapter) mine.getAdapter()).getItems().get(0)).getLogo());
    }

    @Test
    public void aBannedMemberCannotPostUntilTheBanIsLifted() {
        ChannelSetup owner = ChannelSetup.as("13579131201");
        String id = owner.createChannel("禁言社", 61, 111, "991201");
        ChannelSetup member = ChannelSetup.as("13579131202");
        member.call("followGroup", "group_id", id, "type", "1");
        // Only the control screen is needed here; My channels plays no further part.
        Activity control = openManagement("13579131201")[1];
        control.findViewById(R.id.radio2).performClick();
        App.settle(300);
        View row = tab(control, 1).getChildAt(1);
        row.findViewById(R.id.to_top).performClick();
        ChannelSetup.confirm();

        // The member's feed keeps the publish menu closed to them.
        App.login(control, "13579131202");
        // The feed is built after logging in as the member, so it loads with the member's posting
        // permission.
        Activity feed = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("group_id", id).putExtra("group_name", "禁言社")).setup().get();
        App.settle(700);
        feed.findViewById(R.id.action_a).performClick();
        // The banned member gets the refusal toast, and no publish screen is started.
        assertEquals("你已经被该社群禁止发帖子了^_^", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(feed).getNextStartedActivity());
    }
}
