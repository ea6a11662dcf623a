/*
 * Wraps the login reply around one userinfo object that carries the signed-in user's fields as
 * strings. Like the channel bean, it has no setters, so reflection-based parsing fills it.
 */
package bean;

import java.io.Serializable;

/**
 * The login reply: the user's info.
 */
public class UserBean implements Serializable {
    /**
     * Stays null when the parsed reply has no userinfo, so callers of getUserinfo must check it.
     */
    private Userinfo userinfo;

    /** The signed-in user. */
    public static class Userinfo implements Serializable {
        private String id;
        private String avatar;
        private String username;
        private String describe;
        private String sex;
        private String mobile;
        private String password;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPassword() {
            return password;
        }
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }
}
