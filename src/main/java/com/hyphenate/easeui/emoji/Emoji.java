package com.hyphenate.easeui.emoji;

/**
 * One emoji: its drawable and the text code that stands for it in a message, e.g.
 * "[emoji2:可爱]".
 */
public class Emoji {
    private int imageUri;
    private String content;

    public int getImageUri() {
        return imageUri;
    }

    public void setImageUri(int imageUri) {
        this.imageUri = imageUri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
