// Stand-in for the chat SDK's chat manager (EMChatManager): sends text messages and keeps, in
// memory on this machine, each pair of users' conversation.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, List<EMMessage>> store = new HashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private static String key(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "\n" + b : b + "\n" + a;
    }

    private synchronized List<EMMessage> messagesBetween(String a, String b) {
        String k = key(a, b);
        List<EMMessage> list = store.get(k);
        if (list == null) {
            list = new ArrayList<>();
            store.put(k, list);
        }
        return list;
    }

    /** The logged-in user's conversation with username; null when nobody is logged in. */
    public EMConversation getConversation(String username) {
        String me = client.getCurrentUser();
        if (me == null || username == null) return null;
        return new EMConversation(messagesBetween(me, username));
    }

    /** Sends message from the logged-in user; false when nobody is logged in. */
    public boolean sendMessage(EMMessage message) {
        String me = client.getCurrentUser();
        if (me == null || message.getTo() == null) return false;
        message.setFrom(me);
        List<EMMessage> list = messagesBetween(me, message.getTo());
        synchronized (list) {
            list.add(message);
        }
        return true;
    }

    /** Conversations are kept in memory on this machine, so they are always loaded. */
    public void loadAllConversations() {
    }
}
