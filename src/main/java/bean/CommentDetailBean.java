/*
 * Describes one reply with an author, text, time and pictures. CommentListBean extends it, so
 * every field here is shared by top-level comments.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * One reply under a comment.
 */
public class CommentDetailBean implements Serializable {
    private String id;
    private String user_id;
    private String username;
    private String avatar;
    private String content;
    private String create_time;
    /**
     * Attached pictures of the reply; this list may be null when there are none.
     */
    private List<String> image_url;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<String> getImage_url() {
        return image_url;
    }
}
