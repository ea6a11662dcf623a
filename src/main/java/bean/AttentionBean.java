/*
 * Describes one followed user with an id, name, avatar and description, read-only once loaded.
 */
package bean;

import java.io.Serializable;

/**
 * A user I follow.
 */
public class AttentionBean implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private String describe;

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
}
