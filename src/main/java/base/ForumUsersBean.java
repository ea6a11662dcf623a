/*
 * Holds one member's profile as strings, and only the posting right can be changed after loading.
 */
package base;

import java.io.Serializable;

/**
 * A channel member; allow_post "1" means the member may post.
 */
public class ForumUsersBean implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private String describe;
    private String allow_post;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDescribe() {
        return describe;
    }

    public String getAllow_post() {
        return allow_post;
    }

    /**
     * Lets a caller grant or revoke posting in this local copy; nothing here sends the change
     * anywhere.
     */
    public void setAllow_post(String allow_post) {
        this.allow_post = allow_post;
    }
}
