// Stand-in for the chat SDK's message (EMMessage): a text message from one user to another.
package com.hyphenate.chat;

public class EMMessage {
    private String from;
    private final String to;
    private final EMTextMessageBody body;

    private EMMessage(String to, String text) {
        this.to = to;
        this.body = new EMTextMessageBody(text);
    }

    public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
        return new EMMessage(toChatUsername, content);
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMTextMessageBody getBody() {
        return body;
    }
}
