package bean;

import java.io.Serializable;
import java.util.List;

/**
 * A picture post.
 */
public class PictureBean implements Serializable {
    private String user_id;
    private String username;
    private String title;
    private String collect_state;
    private String follow_state;
    private String praise_state;
    private String count_follow;
    private String count_praise;
    private String count_comment;
    private List<Img> img_url;

    /** One picture with its text. */
    public static class Img implements Serializable {
        private String url;
        private String desc;

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getTitle() {
        return title;
    }

    public String getCollect_state() {
        return collect_state;
    }

    public String getFollow_state() {
        return follow_state;
    }

    public String getPraise_state() {
        return praise_state;
    }

    public String getCount_follow() {
        return count_follow;
    }

    public String getCount_praise() {
        return count_praise;
    }

    public String getCount_comment() {
        return count_comment;
    }

    public List<Img> getImg_url() {
        return img_url;
    }
}
