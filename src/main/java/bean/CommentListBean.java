package bean;

import java.io.Serializable;
import java.util.List;

/**
 * One comment on a post, with its replies count and likes.
 */
public class CommentListBean implements Serializable {
    private String id;
    private String user_id;
    private String username;
    private String avatar;
    private String content;
    private String create_time;
    private String reply_num;
    private String is_praise;
    private String praise_num;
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

    public String getReply_num() {
        return reply_num;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public List<String> getImage_url() {
        return image_url;
    }
}
