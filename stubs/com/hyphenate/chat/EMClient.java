// Stand-in for the chat SDK's client (EMClient): the chat service on this machine. It keeps, in
// memory, the logged-in user and every user's conversations, so users who log in one after another
// on this machine read the messages the others sent them.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static EMClient instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private Context context;
    private String currentUser;

    public static synchronized EMClient getInstance() {
        if (instance == null) instance = new EMClient();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Logs userName in; the callback runs on the main looper. */
    public void login(final String userName, final EMCallBack callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    if (callback != null) callback.onError(1, "chat client not initialised");
                } else if (userName == null || userName.isEmpty()) {
                    if (callback != null) callback.onError(101, "empty user name");
                } else {
                    currentUser = userName;
                    if (callback != null) callback.onSuccess();
                }
            }
        });
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
