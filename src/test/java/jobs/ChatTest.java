/*
 * Robolectric test of a one-to-one chat. A second account is created through FeedSetup and its id
 * read from its "myHome" data. The test then logs in under another phone, opens that user's home
 * screen and follows the chat card into ChatActivity, where it sends a message. It then checks
 * that a reply sent from the other account through the EMClient chat service shows up once the
 * screen resumes. The ChatActivity controller is kept so the screen can be paused and resumed
 * around switching the shared EMClient login.
 */
package jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.bds.gzs.app.R;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.OtherPeopleActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import chat.ui.ChatActivity;
import testutil.App;
import util.SettingsStore;

import static org.junit.Assert.assertTrue;

/** Private chat (issue 14): from a user's home, send a message and see the other side's reply. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatFromAUsersHomeSendsAMessageAndShowsTheReply() {
        // The other user's id comes from his own "myHome" call. It is passed as the "id" extra of
        // his home screen and later used as his chat login.
        String hisId = FeedSetup.as("13900150031").call("myHome").get("id").getAsString();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, "13900150032");
        // Read after App.login so it is the id of the account now logged in. It becomes the
        // reply's recipient and the login switched back to.
        String myId = SettingsStore.getInstance().getUserId();
        Activity home = Robolectric.buildActivity(OtherPeopleActivity.class, new Intent().putExtra("id", hisId)).setup().get();
        App.settle(1000);

        home.findViewById(R.id.card_chat).performClick();
        // Robolectric records the started intent but does not start the screen, so the chat screen
        // is built from the intent the chat card click left behind.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup();
        ChatActivity chat = controller.get();
        assertTrue(App.text(chat).contains("用户0031"));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
        chat.findViewById(R.id.chat_send).performClick();
        App.settle(100);
        assertTrue(App.text(chat).contains("你好"));

        // he answers on his device through the chat service; the conversation shows it on return
        controller.pause();
        // The shared EMClient is switched to his account, with a null password, so the reply is
        // sent as him. The screen is paused first and resumed only after switching back at 56, so
        // it reloads the conversation as my side.
        EMClient.getInstance().login(hisId, null);
        App.settle(100);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好，收到", myId));
        EMClient.getInstance().login(myId, null);
        App.settle(100);
        controller.resume();
        App.settle(100);
        // The sent message must come before the reply.
        assertTrue(App.text(chat).contains("你好 | 你好，收到"));
    }
}
