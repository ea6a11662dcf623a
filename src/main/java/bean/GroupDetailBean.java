/*
 * Holds a channel's profile as the detail request returns it: the text fields, coordinates, counts
 * and the viewer's relation flags as strings, plus a short list of member avatars. Only is_follow
 * and allow_post can change after loading, so the screen can reflect a follow or a posting-right
 * change in place.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * A channel's detail: profile, place, counts, my relation to it and some members.
 */
public class GroupDetailBean implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String logo;
    /**
     * The place name to show; lat and lng below carry the coordinates as unparsed strings.
     */
    private String local;
    private String lat;
    private String lng;
    private String share_url;
    /**
     * These counts are display strings; a follow changes neither of them here, as they have no
     * setters.
     */
    private String follow_num;
    private String thread_num;
    private String is_follow;
    /**
     * These flags tell whether the viewer is the channel owner and whether the viewer may post.
     */
    private String is_group_master;
    private String allow_post;
    /**
     * Only id and avatar per member, enough for a row of avatars; this list may be null.
     */
    private List<FollowUser> follow_list;

    /** A member shown on the channel's profile. */
    public static class FollowUser implements Serializable {
        private String id;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public String getId() {
        return id;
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

    public String getLocal() {
        return local;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getThread_num() {
        return thread_num;
    }

    public String getIs_follow() {
        return is_follow;
    }

    /**
     * Changes only this copy after a follow or unfollow.
     */
    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getIs_group_master() {
        return is_group_master;
    }

    public String getAllow_post() {
        return allow_post;
    }

    public void setAllow_post(String allow_post) {
        this.allow_post = allow_post;
    }

    public List<FollowUser> getFollow_list() {
        return follow_list;
    }
}
