/*
 * Lazily creates a single instance that starts the chat SDK and builds the settings model. init
 * must run once with a context before getModel returns anything but null. isLoggedIn asks the SDK
 * whether a session from an earlier login exists.
 */
package chat;

import android.content.Context;

import com.hyphenate.chat.EMClient;

/**
 * Starts the chat client with the application and holds the chat settings.
 */
public class ChatManager2 {
    private static ChatManager2 instance;
    private DemoModel model;

    public static synchronized ChatManager2 getInstance() {
        if (instance == null) instance = new ChatManager2();
        return instance;
    }

    public void init(Context context) {
        EMClient.getInstance().init(context);
        model = new DemoModel(context);
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public DemoModel getModel() {
        return model;
    }
}
