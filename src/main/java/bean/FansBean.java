/*
 * Describes one follower; unlike the other profile fields, the follow-back state is an int that
 * can be changed.
 */
package bean;

import java.io.Serializable;

/**
 * A user who follows me; state 0 means I do not follow back.
 */
public class FansBean implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private String describe;
    /**
     * An int rather than a string, so it is compared numerically.
     */
    private int state;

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

    public int getState() {
        return state;
    }

    /**
     * Lets a follow-back tap update this row without reloading the list.
     */
    public void setState(int state) {
        this.state = state;
    }
}
