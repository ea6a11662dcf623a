package chat;

import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * Logs the app's user into the chat service after each app login, under the app's user id.
 */
public class ChatManager {

    public static void login(final String userId) {
        EMClient.getInstance().login(userId, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i("ChatManager", "chat login " + userId);
            }

            @Override
            public void onError(int code, String error) {
                Log.e("ChatManager", "chat login failed " + code + " " + error);
            }
        });
    }
}
