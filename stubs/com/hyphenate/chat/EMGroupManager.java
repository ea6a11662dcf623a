// Stand-in for the chat SDK's group manager (EMGroupManager): the app has no group chats, so the
// logged-in user's group list loads empty.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
