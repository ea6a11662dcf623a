/*
 * Holds another user's profile page. It is read-only, with counts and follow state as strings.
 */
package bean;

import java.io.Serializable;

/**
 * Another user's home data.
 */
public class OtherPersonBeen implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private String sex;
    /**
     * The birthday is a raw string; any age shown has to be computed by the caller.
     */
    private String birthday;
    private String describe;
    private String fans_num;
    private String follow_num;
    private String thread_num;
    /**
     * The viewer's relation to this user, as a string and never parsed here.
     */
    private String follow_state;
    /**
     * Text for sharing this user's profile, as given by the server.
     */
    private String shareUserInfo;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescribe() {
        return describe;
    }

    public String getFans_num() {
        return fans_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getThread_num() {
        return thread_num;
    }

    public String getFollow_state() {
        return follow_state;
    }

    public String getShareUserInfo() {
        return shareUserInfo;
    }
}
