/*
 * Shows a one-to-one conversation read from the chat SDK and sends text messages to the user whose
 * id arrives in the launching intent. onCreate reads the extras and wires the buttons. Each
 * onResume and each successful send reloads the whole message list from the SDK's conversation and
 * scrolls to the newest row. The adapter reads the shared messages list and, for each row,
 * compares the sender with the SDK's current user to choose the side and the avatar.
 */
package chat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bds.gzs.app.R;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation with the user named by the extras "userId", "userName", "userLogo" (that user's
 * avatar) and "myLogo" (the logged-in user's avatar): the messages so far, and a box to send more.
 */
public class ChatActivity extends AppCompatActivity {
    private String userId;
    private String userLogo;
    private String myLogo;
    private EditText input;
    private ListView list;
    private final List<EMMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        userLogo = getIntent().getStringExtra("userLogo");
        myLogo = getIntent().getStringExtra("myLogo");
        String userName = getIntent().getStringExtra("userName");
        ((TextView) findViewById(R.id.chat_title)).setText(TextUtils.isEmpty(userName) ? userId : userName);
        input = (EditText) findViewById(R.id.chat_input);
        list = (ListView) findViewById(R.id.chat_list);
        list.setAdapter(adapter);
        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Clears the list and fills it again rather than appending, so repeated calls never duplicate
     * rows. When there is no conversation yet for userId, the list stays empty.
     */
    private void refresh() {
        messages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) messages.addAll(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Jumps to the last row so the newest message is visible; it is skipped on an empty list,
        // where there is no row to select.
        if (!messages.isEmpty()) list.setSelection(messages.size() - 1);
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Input made only of whitespace trims to nothing and sends nothing.
        if (text.length() == 0) return;
        // When sendMessage returns false, the not-logged-in notice is shown and the typed text is
        // kept in the box, so the user can try again.
        if (!EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userId))) {
            Toast.makeText(this, R.string.device_chat_not_logged_in, Toast.LENGTH_SHORT).show();
            return;
        }
        input.setText("");
        // Reloads so that the message just sent shows at the bottom of the list.
        refresh();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one. The lines below set the gravity,
            // both avatar visibilities and the image again for every row, so nothing from the
            // row's previous message carries over.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, parent, false);
            EMMessage message = getItem(position);
            // A message counts as mine when its sender equals the SDK's current user; a null
            // sender is shown on the other user's side.
            boolean mine = message.getFrom() != null && message.getFrom().equals(EMClient.getInstance().getCurrentUser());
            ImageView other = (ImageView) view.findViewById(R.id.chat_item_avatar_other);
            ImageView me = (ImageView) view.findViewById(R.id.chat_item_avatar_me);
            TextView text = (TextView) view.findViewById(R.id.chat_item_text);
            text.setText(message.getBody().getMessage());
            ((LinearLayout) view).setGravity(mine ? Gravity.END : Gravity.START);
            other.setVisibility(mine ? View.GONE : View.VISIBLE);
            me.setVisibility(mine ? View.VISIBLE : View.GONE);
            ImageView avatar = mine ? me : other;
            String url = mine ? myLogo : userLogo;
            // Without an avatar URL the default drawable is set directly. Otherwise Glide loads
            // the URL and shows the same drawable until the image arrives.
            if (TextUtils.isEmpty(url)) avatar.setImageResource(R.drawable.device_chat_avatar);
            else Glide.with(ChatActivity.this).load(url).placeholder(R.drawable.device_chat_avatar).into(avatar);
            return view;
        }
    }
}
