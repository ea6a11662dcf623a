/*
 * Describes a channel in the nearby or hot lists. Besides the follow flag, the id and both counts
 * have setters, so a list row can be rewritten in place after the viewer acts on it.
 */
package bean;

import java.io.Serializable;

/**
 * A nearby or hot channel, with my follow state.
 */
public class MoreChannelBean implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String logo;
    private String lat;
    private String lng;
    /**
     * A string flag, changed through setIs_follow when the viewer follows or leaves.
     */
    private String is_follow;
    private String follow_num;
    private String thread_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo() {
        return logo;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getFollow_num() {
        return follow_num;
    }

    /**
     * The count is a string, so a caller parses it, adjusts it and writes back the text.
     */
    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public String getThread_num() {
        return thread_num;
    }

    /**
     * The thread count can be updated the same way, for example after the viewer posts.
     */
    public void setThread_num(String thread_num) {
        this.thread_num = thread_num;
    }
}
