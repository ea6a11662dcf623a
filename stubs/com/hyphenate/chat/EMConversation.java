// Stand-in for the chat SDK's conversation (EMConversation): the messages between the logged-in user
// and one other user, oldest first, as the chat service on this machine keeps them.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages;

    EMConversation(List<EMMessage> messages) {
        this.messages = messages;
    }

    public List<EMMessage> getAllMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
