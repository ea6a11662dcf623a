/*
 * Holds one recommended channel as strings: its name, place, description and logo, its owner's id,
 * name and avatar, and its thread and follower counts. It has no setters and no constructor
 * arguments, so its fields can only be filled by reflection, such as a JSON parser.
 */
package bean;

import java.io.Serializable;

/**
 * A recommended channel.
 */
public class RecommendGroupListBean implements Serializable {
    private String id;
    private String name;
    private String local;
    private String desc;
    private String logo;
    private String user_id;
    private String username;
    private String avatar;
    /**
     * Both counts are kept as text, so callers must parse them before comparing or adding.
     */
    private String thread_num;
    private String follow_num;

    public String getName() {
        return name;
    }

    public String getLocal() {
        return local;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo() {
        return logo;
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

    public String getThread_num() {
        return thread_num;
    }

    public String getFollow_num() {
        return follow_num;
    }
}
