/*
 * Carries every field of a listed post as sent by the server. There are no derived values. The
 * setters exist only for the state a viewer can change on the spot: top, praise, follow and the
 * praise, comment and share counts. Collect state and collect count have no setters.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * One post (thread) as the API lists it: author, text, pictures or video, place and counts.
 * Counts and flags are strings, as the server sends them; callers parse them.
 */
public class AritcleListBean implements Serializable {
    private String id;
    private String user_id;
    private String username;
    private String avatar;
    private String sex;
    private String age;
    private String sketch;
    private String content;
    /**
     * The type is kept as a raw string, so callers decide between the picture and video layouts
     * themselves.
     */
    private String type;
    /**
     * A string flag; it is mutable through setTop so a list can re-mark a post after pinning it.
     */
    private String top;
    private String create_time;
    /**
     * Coordinates stay as strings; a caller has to parse them before any distance math.
     */
    private String lat;
    private String lng;
    private String video_url;
    private String share_url;
    private String group_name;
    private String group_id;
    /**
     * These yes/no flags arrive as strings, and the code here never turns them into booleans.
     */
    private String is_praise;
    private String is_collect;
    private String is_follow;
    private String is_group_master;
    /**
     * The counts are strings, so raising a count means parsing it, adding, and setting the new
     * text.
     */
    private String praise_num;
    private String comment_num;
    private String share_num;
    private String collect_num;
    /**
     * This list may be null when the post has no pictures, for example a text or video post.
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

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getSketch() {
        return sketch;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getIs_praise() {
        return is_praise;
    }

    /**
     * Changes only this copy. A caller usually pairs it with setPraise_num so the flag and the
     * count stay in step.
     */
    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getIs_group_master() {
        return is_group_master;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getShare_num() {
        return share_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public List<String> getImage_url() {
        return image_url;
    }
}
